/*
 * Wraps a LocationManager so each call first logs its method name in debug builds, then passes its
 * arguments unchanged to the wrapped manager and returns its result. The wrapped manager is the
 * only state and must be set before any call.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;

/**
 * This a wrapper helper to logging methods in LocationManager.
 * 
 * Theses calls are written as follows:
 * 
 * LoggingLocationManager localLoggingLocationManager			=	new LoggingLocationManager(mLocationManager);
		localLoggingLocationManager.removeUpdates(serviceLocationListener);
 * 
 *
 */
public class LoggingLocationManager {

    /**
     * Tied to the build type, so release builds log nothing.
     */
    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = LoggingLocationManager.class.getSimpleName();

    private static void log(String text) {
        if (DEBUG) ALog.d(TAG, text);
    }
    
    
    /**
     * Public and never checked: a null manager makes every forwarding method throw a
     * NullPointerException.
     */
    public LocationManager mLocationManager = null;
    
    public LoggingLocationManager(LocationManager mLocationManager){
    	this.mLocationManager = mLocationManager;
    }

	public LocationProvider getProvider(String provider) {
        // The DEBUG check repeats the one inside log, so the message is skipped early either way.
        if (DEBUG) log("getProvider");
		return this.mLocationManager.getProvider(provider);
	}

	public void addTestProvider(String name, boolean requiresNetwork,
			boolean requiresSatellite, boolean requiresCell,
			boolean hasMonetaryCost, boolean supportsAltitude,
			boolean supportsSpeed, boolean supportsBearing, int powerRequirement,
			int accuracy) {
        if (DEBUG) log("addTestProvider");
		// Arguments are forwarded in the same order they are received.
		this.mLocationManager.addTestProvider(name, requiresNetwork, requiresSatellite, requiresCell, hasMonetaryCost,
				supportsAltitude, supportsSpeed, supportsBearing, powerRequirement, accuracy);
	}
	
	
	public void removeUpdates(LocationListener listener) {
        if (DEBUG) log("removeUpdates");
		this.mLocationManager.removeUpdates(listener);
	}

	public void setTestProviderEnabled(String provider, boolean enabled) {
        if (DEBUG) log("setTestProviderEnabled");
		this.mLocationManager.setTestProviderEnabled(provider, enabled);
	}

	public void requestLocationUpdates(String provider, long minTime,
			float minDistance, LocationListener listener) {
        // Unlike the other methods, this one logs the arguments too; for a null listener the text
        // reads "listener is  null", otherwise "listener is NOT null".
        if (DEBUG) ALog.d(TAG, "requestLocationUpdates provider = " + provider + ", minTime = " + minTime + ", minDistance = " + minDistance + ", listener is " + (listener != null ? "NOT" : "") + " null");
			this.mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public Location getLastKnownLocation(String provider) {
        if (DEBUG) log("getLastKnownLocation");		
		// Returns the manager's cached fix, which can be null when the provider has none.
		return this.mLocationManager.getLastKnownLocation(provider);
	}

	public boolean isProviderEnabled(String provider) {
        if (DEBUG) log("isProviderEnabled");		
		return this.mLocationManager.isProviderEnabled(provider);
	}

}
