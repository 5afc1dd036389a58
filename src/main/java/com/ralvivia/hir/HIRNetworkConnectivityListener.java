/*
 * Pushes network up and down changes to the current station player while registered:
 * startListening registers one receiver for connectivity broadcasts on the given context, and
 * stopListening removes it from that same context.
 */
package com.ralvivia.hir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tallatix.java.sdk.StationPlayer;
import com.ralvivia.hir.manager.AhaManager;

/**
 * Follows the connectivity broadcasts between startListening and stopListening and tells the
 * station player, when there is one, whether a network is available.
 */
public class HIRNetworkConnectivityListener {
	private Context m_context;

	private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing EXTRA_NO_CONNECTIVITY extra counts as connected.
			boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			StationPlayer player = AhaManager.getInstance().getStationPlayer();
			if (player != null) {
				player.setNetworkConnectivity(connected);
			}
		}
	};

	public void startListening(Context context) {
		m_context = context;
		m_context.registerReceiver(m_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stopListening() {
		// Calling this without a start, or twice, does nothing.
		if (m_context != null) {
			m_context.unregisterReceiver(m_receiver);
			m_context = null;
		}
	}
}
