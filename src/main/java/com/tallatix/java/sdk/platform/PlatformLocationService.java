package com.tallatix.java.sdk.platform;

/**
 * Geographic calculations done by the platform.
 */
public interface PlatformLocationService 
{
	/**
	 * Distance between the two locations, in metres.
	 */
	public float distanceBetween(PlatformGeoLocation location1, PlatformGeoLocation location2);
	
	/**
	 * Bearing from the first location to the second, in degrees 0..360.
	 */
	public float bearingTo(PlatformGeoLocation location1, PlatformGeoLocation location2);
}
