/*
 * Answers connectivity questions about the active network and the Wi-Fi radio through Android
 * system services. initialize must be called with a non-null context first. Each public method
 * calls verify, which throws IllegalStateException otherwise, and DEBUG builds log the boolean
 * results.
 */
package com.tallatix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;

public class NetworkUtils {
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private static final String TAG = NetworkUtils.class.getSimpleName();
	
	private static Context sContext;
	
	private static void log( String text ) {
		if ( DEBUG ) ALog.d( TAG, text );
	}

	/**
	 * Assigns before checking, so a null argument both clears any earlier context and throws.
	 */
	public static void initialize( Context context ) {
		sContext = context;
		if ( null == sContext ) {
			throw new IllegalStateException( "context must not be null." );
		}
	}
	
	private static void verify() {
		if ( null == sContext ) {
			throw new IllegalStateException( "NetworkUtils.initialize must be called before"
					+ " calling this method" );
		}
	}
	
	public static int getConnectivityType() {
		verify();
		
		// Check Network Info
		int type = -1;
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService( Context.CONNECTIVITY_SERVICE );
		// With no active network the result stays -1. Otherwise it is the NetworkInfo type, one of
		// the ConnectivityManager TYPE_ constants.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if ( null != activeNetwork ) {
			type = activeNetwork.getType();
		}
		
		return type;
	}
	
	public static String getConnectivityTypeName() {
		verify();
		
		// Check Network Info
		String type = "N/A";
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService( Context.CONNECTIVITY_SERVICE );
		// Returns "N/A" when there is no active network.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if ( null != activeNetwork ) {
			type = activeNetwork.getTypeName();
		}
		
		return type;
	}

	public static boolean isNetworkAvailable() {
		verify();

		boolean hasInternetConnectivity = false;

		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService( Context.CONNECTIVITY_SERVICE );
		
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Counts the network only when one is active, available and connected, so a network that
		// is still connecting gives false.
		if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
			hasInternetConnectivity = true;
		}
		
		if (DEBUG)
			log("Is Network connected ? " + hasInternetConnectivity);
		return hasInternetConnectivity;
	}
	
	public static boolean isWifiEnabled() {
		verify();

		WifiManager mng = (WifiManager) sContext.getSystemService( Context.WIFI_SERVICE );  
		// True when the Wi-Fi radio is switched on, whether or not it has joined a network.
		boolean result = mng.isWifiEnabled(); 
		if (DEBUG)
			log("Is Wifi enabled ? " + result);
		return result;
	}
}
