package com.ralvivia.hir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.utils.HIRLog;

/**
 * Lock screen shown while the Bluetooth connection is up. It is dismissed
 * when the connection drops.
 * 
 */
public class LockScreen extends Activity  implements BluetoothConnectionService.ConnectionListener {

	View m_navRight;
	int m_savedStreamVolume = 0;
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate( savedInstanceState );
		
		setContentView(R.layout.lockscreen_layout);
		
		m_navRight =   findViewById(R.id.navRight);
		
		m_navRight.setVisibility(View.INVISIBLE);
		

	}
		
	/**
	 * Checked on every resume, so a connection that dropped while paused still dismisses the
	 * screen.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		
		// if Bluetooth is not connected (state 3), leave the lock screen
		if(BluetoothConnectionService.getInstance().getState() != BluetoothConnectionService.STATE_CONNECTED) {
			HIRLog.debug("LockScreen", "Dismissing lock screen");
			
			Intent listView = new Intent(this, AhaManager.getInstance().getCurrentStation() != null ? AhaContentListView.class : AhaHome.class);
			startActivity(listView);
			finish();
		} else {
			HIRLog.debug("LockScreen", "Entering lock screen");
			
			// listen for the connection dropping
			BluetoothConnectionService.getInstance().setConnectionListener(this);
		}
	}
	
	/**
	 * Clearing the listener here means disconnected() only fires while this screen is in the
	 * foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// remove ourselves
	    BluetoothConnectionService.getInstance().setConnectionListener(null);
	}
	
	/**
	 * Back is swallowed so the screen stays until the connection drops.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}

	@Override
	public void connected() {
	}

	/**
	 * Each branch calls finish(), so back navigation does not return to the lock screen.
	 */
	@Override
	public void disconnected() {
		// dismiss and return to the current station, or home if there is none
		if(AhaManager.getInstance().getCurrentStation() != null) {
			HIRLog.debug("LockScreen", "Dismissing lock screen");
			Intent listView = new Intent(this, AhaContentListView.class);
			startActivity(listView);
			finish();
		} else {
			HIRLog.debug("LockScreen", "Dismissing lock screen. no current station");
			Intent home = new Intent(this, AhaHome.class);
			startActivity(home);
			finish();
		}
	}
}
