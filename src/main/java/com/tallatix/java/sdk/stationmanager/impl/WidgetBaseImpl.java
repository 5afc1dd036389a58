package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.WidgetBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WidgetBaseImpl is the base class for Widgets.
 */
public class WidgetBaseImpl implements WidgetBase, IJsonFieldNameConstants {

    protected String                        mDataUrl;

    /**
     * Returns the URL for the data.
     *
     * @return The data URL as a String.
     */
    @Override
    public String getDataUrl() {
        return (mDataUrl != null) ? new String(mDataUrl) : null;
    }

    /**
     * Sets the data URL.
     *
     * @param dataUrl The data URL.
     */
    public void setDataUrl(String dataUrl) {
        mDataUrl = (dataUrl == null) ? null : new String(dataUrl);
    }

    /**
     * Subclasses call this first with the outer object. The key is spelled dataURL. A missing key
     * sets the data URL to "", while a null argument changes nothing.
     */
    public void initializeFromJSONObject(JSONObject json) throws JSONException {
        if (json != null) {
            setDataUrl(json.optString("dataURL"));
        }
    }

}
