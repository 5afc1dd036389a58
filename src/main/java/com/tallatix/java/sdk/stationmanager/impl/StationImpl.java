/*
 * Holds one station entry from a station list. fromJSONObject fills every field from a flat JSON
 * object through the public setters, and toJSONObject writes them back nested one level down under
 * a "stationList" key. Setters for the string fields store through StringUtility.createCopy. The
 * getters for name, id and query string return a new String, while the getters for
 * shortStationInfo and highlight return the stored field itself. Because the setters are public,
 * callers can change any field after parsing.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.stationmanager.Station;

import org.json.JSONException;
import org.json.JSONObject;

public class StationImpl implements Station, IJsonFieldNameConstants {

    protected String mName;
    protected String mId;
    protected int    mPriority;
    protected boolean mIsDisabled;
    protected boolean mIsPreset;
    protected boolean mIsExplicit;
    protected int    mNearby;
    protected String mHighlight;
    protected String mShortStationInfo;
    protected String mStationQueryString;

    /**
     * Never returns null: a null json yields a station with default values. org.json's optString
     * gives "" for a missing key, so string fields end up "" rather than null after parsing, and
     * optInt and optBoolean give 0 and false.
     */
    public static StationImpl fromJSONObject(JSONObject json) throws JSONException {
        StationImpl station = new StationImpl();
        if (json != null) {
            station.setName(json.optString("name"));
            station.setId(json.optString("id"));
            station.setPriority(json.optInt("priority"));
            station.setIsDisabled(json.optBoolean("disabled"));
            station.setIsPreset(json.optBoolean("preset"));
            station.setIsExplicit(json.optBoolean("explicit"));
            station.setNearby(json.optInt("nearby"));
            station.setHighlight(json.optString("highlight"));
            station.setShortStationInfo(json.optString("shortStationInfo"));
            station.setStationQueryString(json.optString("stationQueryString"));
        }
        return station;
    }

    /**
     * The result is not in the flat shape fromJSONObject reads, so a caller must unwrap the
     * "stationList" key before parsing it again.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject station = new JSONObject();
        if (mName != null) {
            station.put("name", getName());
        }
        if (mId != null) {
            station.put("id", getId());
        }
        // Primitive fields are always written, even when they hold the defaults 0 or false.
        station.put("priority", mPriority);
        station.put("disabled", mIsDisabled);
        station.put("preset", mIsPreset);
        station.put("explicit", mIsExplicit);
        // Unlike name and id, highlight and shortStationInfo are put without a null check;
        // org.json's put with a null value removes the key instead of writing it.
        station.put("highlight", mHighlight);
        station.put("nearby", getNearby());
        station.put("shortStationInfo", getShortStationInfo());
        // The query string key is omitted when the field is null, but an empty string from parsing
        // is still written as "".
        if (mStationQueryString != null) {
            station.put("stationQueryString", getStationQueryString());
        }
        json.put("stationList", station);
        return json;
    }


    @Override
    public String getName() {
        return (mName != null) ? new String(mName) : null;
    }

    public void setName(String name) {
        mName = StringUtility.createCopy(name);
    }

    @Override
    public String getId() {
        return (mId != null) ? new String(mId) : null;
    }

    public void setId(String id) {
        mId = StringUtility.createCopy(id);
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    @Override
    public boolean isDisabled() {
        return mIsDisabled;
    }

    public void setIsDisabled(boolean disabled) {
        mIsDisabled = disabled;
    }

    @Override
    public boolean isExplicit() {
        return mIsExplicit;
    }

    public void setIsExplicit(boolean explicit) {
        mIsExplicit = explicit;
    }

    @Override
    public boolean isPreset() {
        return mIsPreset;
    }

    public void setIsPreset(boolean preset) {
        mIsPreset = preset;
    }

    @Override
    public int getNearby() {
        return mNearby;
    }

    public void setNearby(int nearby) {
        mNearby = nearby;
    }

    @Override
    public String getStationQueryString() {
        return (mStationQueryString != null) ? new String(mStationQueryString) : null;
    }

    public void setStationQueryString(String stationQueryString) {
        mStationQueryString = StringUtility.createCopy(stationQueryString);
    }

    @Override
    public String getShortStationInfo() {
        return mShortStationInfo;
    }

    public void setShortStationInfo(String shortStationInfo) {
        mShortStationInfo = StringUtility.createCopy(shortStationInfo);
    }

    public void setHighlight(String highlight) {
        mHighlight = StringUtility.createCopy(highlight);
    }

    @Override
    public String getHighlight() {
        return mHighlight;
    }

}
