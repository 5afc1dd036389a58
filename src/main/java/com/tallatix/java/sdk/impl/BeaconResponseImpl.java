/*
 * Adds an update time and a beacon interval to the fields that ServerResponseBase reads and
 * writes, parsing both from JSON and writing them back under the same keys.
 */
package com.tallatix.java.sdk.impl;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server response for a request to get beacon data.
 */
public class BeaconResponseImpl extends ServerResponseBase implements IJsonFieldNameConstants { 
	
	private long mUpdateTime;
	private int mBeaconInterval;
	private List mData;
	
	/**
	 * Builds an empty response and fills it through initializeFromJSONObject, so the parsing rules
	 * live in one place.
	 */
	public static BeaconResponseImpl fromJSONObject(JSONObject jsonResponse) throws JSONException {
		BeaconResponseImpl response = new BeaconResponseImpl();
		response.initializeFromJSONObject(jsonResponse);
		return response;
	}
	
	private static final String TAG="BeaconResponseImpl";
	
	
	public long getUpdateTime() {
		return mUpdateTime;
	}
	public void setUpdateTime(long lUpdateTime) {
		this.mUpdateTime = lUpdateTime;
	}
	
	public int getBeaconInterval() {
		return mBeaconInterval;
	}
	public void setBeaconInterval(int mBeaconInterval) {
		this.mBeaconInterval = mBeaconInterval;
	}
	
	public List getData() {
		return mData;
	}
	public void setData(List mData) {
		this.mData = mData;
	}

	@Override
	public void initializeFromJSONObject(JSONObject jsonResponse)
			throws JSONException {
		// A null object skips all parsing, including the base class's, and leaves both values at
		// zero.
		if (jsonResponse != null) {
			super.initializeFromJSONObject(jsonResponse);
			
			// optLong and optInt return 0 when a key is missing or not numeric, so an absent field
			// reads as zero instead of throwing.
			setUpdateTime(jsonResponse.optLong("updateTime"));
			setBeaconInterval(jsonResponse.optInt("beaconInterval"));
		}

	}
	
	@Override
	public JSONObject toJSONObject() throws JSONException {
		// Uses the same two keys that initializeFromJSONObject reads, so a round trip keeps both
		// values.
		JSONObject rootObject = super.toJSONObject();
		rootObject.put("updateTime", getUpdateTime());
		rootObject.put("beaconInterval", getBeaconInterval());
		return rootObject;
	}
	
}
