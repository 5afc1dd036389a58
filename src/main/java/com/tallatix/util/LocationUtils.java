/*
 * Returns the device's last known location and reports whether GPS is among the allowed location
 * providers, using a context stored once by initialize.
 */
package com.tallatix.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.tallatix.java.sdk.log.ALog;

public class LocationUtils {
	private static final String TAG = LocationUtils.class.getSimpleName();
	private static Context sContext;
	
	/**
	 * Stores the context before checking it, so a null argument leaves sContext null and throws,
	 * and later calls still fail in verify.
	 */
	public static void initialize( Context context ) {
		sContext = context;
		if ( null == sContext ) {
			throw new IllegalStateException( "context must not be null." );
		}
	}
	
	private static void verify() {
		if ( null == sContext ) {
			throw new IllegalStateException( "LocationUtils.initialize must be called before"
					+ " calling this method" );
		}
	}
	
	public static Location getLocation() {
		verify();
		
		LocationManager locationManager = (LocationManager) sContext.getSystemService( Context.LOCATION_SERVICE );
		
		// Simple Strategy:  Get the best provider's values
		Location temp = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		// Falls back from GPS to network to passive providers and takes the first non-null fix.
		// Returns null if no provider has a cached location.
		if ( null == temp ) {
			temp = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
		}
		if ( null == temp ) {
			temp = locationManager.getLastKnownLocation( LocationManager.PASSIVE_PROVIDER );
		}
		if ( null != temp ) {
			ALog.d( TAG, temp.getSpeed() + "" );
		}
		return temp;
	}
	
	public static boolean isGPSEnabled()
	{
		String allowedLocationProviders = Settings.Secure.getString( sContext.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED );
		ALog.d( TAG, allowedLocationProviders );
		if ( allowedLocationProviders == null ) {
			allowedLocationProviders = "";
		}
		
		// Plain substring test on the allowed-providers setting; a null setting is treated as
		// empty, so the result is false.
		return allowedLocationProviders.contains( LocationManager.GPS_PROVIDER );
	}
}
