package com.tallatix.java.sdk.stationmanager;

/**
 * Region of a station: a country and a location name.
 *
 */
public interface Region {

	public String getCountry();

	public String getLocationName();

}
