package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.StationListWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StationListWidgetImpl implements StationListWidget.
 */
public class StationListWidgetImpl extends WidgetBaseImpl implements StationListWidget, IJsonFieldNameConstants {


    protected String                        mSubHeader;
    protected String                        mBaseStationUrl;
    protected String                        mMoreStationText;
    protected String                        mMoreStationPageUrl;
    protected String                        mMoreStationDataUrl;
    protected int                           mTotalCount;
    /**
     * Raw list of StationImpl entries; null until a stationList array has been parsed.
     */
    protected List                          mStationList;
    /**
     * Never read from or written to JSON; only setServerKey sets it.
     */
    protected String                        mServerKey;

    /**
     * Initialize the StationListWidgetImpl from the specified JSONObject.
     *
     * @param json The JSONObject.
     * @throws JSONException
     */
    @Override
    public void initializeFromJSONObject(JSONObject json) throws JSONException {
        // Unlike the detail widget, the list fields sit at the top level of the same object the
        // base class reads dataURL from.
        if (json != null) {
            super.initializeFromJSONObject(json);
            setSubHeader(json.optString("subHeader"));
            setBaseStationURL(json.optString("baseStationUrl"));
            setMoreStationText(json.optString("moreStationText"));
            setMoreStationPageUrl(json.optString("moreStationPageUrl"));
            setMoreStationDataUrl(json.optString("moreStationDataUrl"));
            // totalCount is taken as sent and is not checked against the number of parsed
            // stations; a missing value gives 0.
            setTotalCount(json.optInt("totalCount"));

            // When stationList is missing or not an array, the previous list is kept, which is
            // null on a new widget.
            JSONArray stations = json.optJSONArray("stationList");
            if (stations != null) {
                populateStationList(stations);
            }
        }
    }

    /**
     * Returns a StationListWidget specified by the JSONObject.
     *
     * @param json The JSONObject.
     * @return The StationListWidget.
     * @throws JSONException
     */
    public static StationListWidget fromJSONObject(JSONObject json) throws JSONException {
        StationListWidgetImpl widget = new StationListWidgetImpl();
        widget.initializeFromJSONObject(json);
        return widget;
    }

    /**
     * Returns the JSONObject for this station list.
     */
    public JSONObject toJSONObject() throws JSONException {
        // Output nests fields under data, while initializeFromJSONObject reads them from the top
        // level, so this result can't be read back directly. dataURL and the server key are not
        // written.
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();

        if (mSubHeader != null) {
            data.put("subHeader", getSubHeader());
        }
        if (mBaseStationUrl != null) {
            data.put("baseStationUrl", getBaseStationURL());
        }
        if (mMoreStationText != null) {
            data.put("moreStationText", getMoreStationText());
        }
        if (mMoreStationPageUrl != null) {
            data.put("moreStationPageUrl", getMoreStationPageUrl());
        }
        if (mMoreStationDataUrl != null) {
            data.put("moreStationDataUrl", getMoreStationDataUrl());
        }
        data.put("totalCount", mTotalCount);
        if (mStationList != null) {
            // Built straight from the StationImpl objects; how each one becomes JSON is left to
            // the JSONArray constructor.
            JSONArray stationList = new JSONArray(mStationList);
            data.put("stationList", stationList);
        }
        json.put("data", data);
        return json;
    }

    /**
     * Creates a List of Stations from a JSONArray of Stations.
     *
     * @param stationList The JSONArray.
     * @throws JSONException
     */
    private void populateStationList(JSONArray stationList) throws JSONException {
        // A new list replaces any earlier one. getJSONObject throws JSONException on an element
        // that is not an object, which stops parsing and leaves the stations read so far in the
        // list.
        mStationList = new ArrayList();
        int length = stationList.length();
        for (int i = 0; i < length; i++) {
            StationImpl station = StationImpl.fromJSONObject(stationList.getJSONObject(i));
            mStationList.add(station);
        }
    }

    /**
     * Returns the server key.
     *
     * @return The server key.
     */
    @Override
    public String getServerKey() {
        return mServerKey;
    }

    /**
     * Sets the server key.
     *
     * @param serverKey The server key.
     */
    public void setServerKey(String serverKey) {
        mServerKey = serverKey;
    }

    /**
     * Returns the station subheader.
     *
     * @return The station subheader as a String.
     */
    @Override
    public String getSubHeader() {
        return (mSubHeader != null) ? new String(mSubHeader) : null;
    }

    /**
     * Sets the station subheader.
     *
     * @param subHeader The station subheader.
     */
    private void setSubHeader(String subHeader) {
        mSubHeader = (subHeader == null) ? null : new String(subHeader);
    }

    /**
     * Returns the base station URL.
     *
     * @return The base station URL as a String.
     */
    @Override
    public String getBaseStationURL() {
        return (mBaseStationUrl != null) ? new String(mBaseStationUrl) : null;
    }

    /**
     * Sets the base station URL.
     *
     * @param baseStationUrl The base station URL.
     */
    private void setBaseStationURL(String baseStationUrl) {
        mBaseStationUrl = (baseStationUrl == null) ? null : new String(baseStationUrl);
    }

    /**
     * Returns the "more station" text.
     *
     * @return The "more station" text as a String.
     */
    @Override
    public String getMoreStationText() {
        return (mMoreStationText != null) ? new String(mMoreStationText) : null;
    }

    /**
     * Sets the "more station" text.
     *
     * @param moreStationText The "more station" text.
     */
    private void setMoreStationText(String moreStationText) {
        mMoreStationText = (moreStationText == null) ? null : new String(moreStationText);
    }

    /**
     * Returns the URL for the "more station" page.
     *
     * @return The "more station" page URL as a String.
     */
    @Override
    public String getMoreStationPageUrl() {
        return (mMoreStationPageUrl != null) ? new String(mMoreStationPageUrl) : null;
    }

    /**
     * Sets the URL for the "more station" page.
     *
     * @param moreStationPageUrl The "more station" page URL.
     */
    private void setMoreStationPageUrl(String moreStationPageUrl) {
        mMoreStationPageUrl = (moreStationPageUrl == null) ? null : new String(moreStationPageUrl);
    }

    /**
     * Returns the URL for the "more station" data.
     *
     * @return The "more station" data URL as a String.
     */
    @Override
    public String getMoreStationDataUrl() {
        return (mMoreStationDataUrl != null) ? new String(mMoreStationDataUrl) : null;
    }

    /**
     * Sets the URL for the "more station" data.
     *
     * @param moreStationDataUrl The "more station" data URL.
     */
    private void setMoreStationDataUrl(String moreStationDataUrl) {
        mMoreStationDataUrl = (moreStationDataUrl == null) ? null : new String(moreStationDataUrl);
    }

    /**
     * Returns the total station count.
     *
     * @return The total station count.
     */
    @Override
    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * Sets the total station count.
     *
     * @param totalCount The total station count.
     */
    private void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    /**
     * Returns the list of stations.
     *
     * @return The list of stations as a List.
     */
    @Override
    public List getStationList() {
        // Returns the internal list itself, not a copy, so changes made by the caller alter this
        // widget. Null when no list was parsed.
        return (mStationList != null) ? mStationList : null;
    }

}
