package com.tallatix.android.sdk.AndroidExtensions;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallatix.java.sdk.platform.NetworkStatusListener;

/**
 * Interface between the SDK and the Android connectivity API: reports
 * whether a network connection is available.
 */
public class NetworkService implements NetworkStatusListener {
	final ConnectivityManager mConnectivityManager;
	
	public NetworkService(ConnectivityManager connectivityManager) {
		this.mConnectivityManager = connectivityManager;
	}
	
    @Override
    public boolean isConnected() {

        boolean isConnected = false;
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        // A missing active network counts as not connected; both available and connected are
        // required.
        if (netInfo != null && netInfo.isAvailable() &&  netInfo.isConnected()) {
            
            isConnected = true;
        }

        return isConnected;
    }


}
