/*
 * Reacts to a locale change broadcast: when both the app login flag and the aha manager's login
 * flag are set, it logs out of aha, starts the package's launch activity with the top cleared, and
 * kills its own process so the app restarts.
 */
package com.ralvivia.hir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.HIRApp;
import com.ralvivia.utils.HIRLog;

/**
 * Broadcast receiver to handle changes in locale
 * 
 */
public class LocaleChangedReceiver  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		HIRLog.debug("LocaleChangedReceiver", "Locale changed receiver called");
		
		// Both flags must be true; otherwise the broadcast is only logged.
		if(HIRApp.HIDAS_LOGGED_IN && AhaManager.getInstance().isLoggedIn) {
			
			HIRLog.debug("LocaleChangedReceiver", "logging out of aha");
			
			AhaManager.getInstance().ahaLogout();
			
			// The launch is requested before killProcess runs, while this process can still start
			// it.
			Intent i = context.getPackageManager()
				.getLaunchIntentForPackage( context.getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
			
			// relaunch the app fresh and end this process
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
