/*
 * Holds a latitude/longitude pair for the LatLongLocation interface; the values are stored exactly
 * as given, with no range checks.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.LatLongLocation;

public class LatLongLocationImpl implements LatLongLocation
{
    private double lattitude;
    private double longitude;
    
    /**
     * Arguments are taken in latitude, longitude order; swapped values are accepted without any
     * error.
     */
    public LatLongLocationImpl(double lat, double lon)
    {
        this.lattitude = lat;
        this.longitude = lon;
    }

    @Override
    public double getLatitude()
    {
        return this.lattitude;
    }

    @Override
    public double getLongitude()
    {
        return this.longitude;
    }

}
