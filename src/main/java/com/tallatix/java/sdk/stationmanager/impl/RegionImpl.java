/*
 * Region made of a country and a location name. fromJSONObject reads both keys, and toJSONObject
 * writes back the fields that are set. The strings are copied with new String on get and set.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.Region;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Region made of a country and a location name.
 * 
 */
public class RegionImpl implements Region, IJsonFieldNameConstants {

	protected String mCountry;
	protected String mLocationName;

	public static Region fromJSONObject(JSONObject jObject)
			throws JSONException {
		RegionImpl rv = new RegionImpl();

		// A null object gives a region with both fields null. A present object with a key missing
		// gives "" for that key.
		if (jObject != null) {
			rv.setCountry(jObject.optString("country"));
			rv.setLocationName(jObject.optString("locationName"));
		}

		return rv;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject rv = new JSONObject();

		// Only null is left out, so "" is written back. A region parsed from {} serializes as
		// country "" and locationName "".
		if (mCountry != null) {
			rv.put("country", getCountry());
		}
		if (mLocationName != null) {
			rv.put("locationName", getLocationName());
		}
		return rv;
	}

	@Override
	public String getCountry() {
		return (mCountry != null) ? new String(mCountry) : null;
	}

	public void setCountry(String value) {
		mCountry = (value != null) ? new String(value) : null;
	}

	@Override
	public String getLocationName() {
		return (mLocationName != null) ? new String(mLocationName) : null;
	}

	public void setLocationName(String value) {
		mLocationName = (value != null) ? new String(value) : null;
	}
}
