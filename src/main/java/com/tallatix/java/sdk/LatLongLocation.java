package com.tallatix.java.sdk;

/**
 * A latitude and longitude pair.
 */
public interface LatLongLocation {

    public double getLatitude();

    public double getLongitude();
}
