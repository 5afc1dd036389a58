/*
 * Converts the SDK's geo locations into Android Location objects that carry only latitude and
 * longitude, then lets Android compute the distance and bearing between two of them.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.location.Location;

import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.java.sdk.platform.PlatformLocationService;

/**
 * Interface between the SDK and the Android location API: the SDK's
 * geo locations are converted to Android Location objects here.
 */
public class LocationService implements PlatformLocationService {

    @Override
    public float distanceBetween(PlatformGeoLocation location1,
            PlatformGeoLocation location2) {
 	// Both methods build fresh Location objects on each call, so nothing is shared between calls.
 	Location loc1 = new Location("");
 	loc1.setLatitude(location1.getLatitude());
 	loc1.setLongitude(location1.getLongitude());
 	
 	Location loc2 = new Location("");
 	loc2.setLatitude(location2.getLatitude());
 	loc2.setLongitude(location2.getLongitude());
     
     // The result is in meters; altitude is never set, so it plays no part.
     return loc1.distanceTo(loc2);
    }

    @Override
    public float bearingTo(PlatformGeoLocation location1, PlatformGeoLocation location2) {
    	Location loc1 = new Location("");
    	loc1.setLatitude(location1.getLatitude());
    	loc1.setLongitude(location1.getLongitude());
    	
    	Location loc2 = new Location("");
    	loc2.setLatitude(location2.getLatitude());
    	loc2.setLongitude(location2.getLongitude());
        
        // Android's bearing is in degrees and may be negative; adding 360 maps, for example, -90
        // to 270.
        float bearingValue = loc1.bearingTo(loc2);

        // Normalize to 0..360
        if (bearingValue < 0)
        	bearingValue += 360.0;
        
        return bearingValue;
    }

}
