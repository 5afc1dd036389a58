package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StationDetailWidgetImpl contains the details of a station.
 */
public class StationDetailWidgetImpl extends WidgetBaseImpl implements StationDetailWidget, IJsonFieldNameConstants {

    /**
     * Strings are read with org.json optString, which gives "" for a missing key, so after parsing
     * they are empty rather than null. Only mRegion and mLanguages stay null when their keys are
     * absent or of another type.
     */
    protected String                        mName;
    protected int                           mPriority;
    protected String                        mStationId;
    protected String                        mStationDescription;
    protected boolean                       mIsExplicit;
    protected boolean                       mIsDisabled;
    protected String                        mRegion;
    protected String                        mSubHeader;
    protected boolean                       mIsUserPreset;
    protected String                        mCategoryPath;
    protected String                        mPublisherName;
    protected boolean                       mIsDeletable;
    protected String                        mHighlight;
    protected String                        mLanguages;
    protected String                        mTags;
    protected String                        mStationTitleShort;
    protected String                        mLogoSmallUrl;
    protected String                        mStationHomePage;
    protected String                        mPartnerLogoUrl;
    protected String                        mContentType;
    protected String                        mContentUrl;

    /**
     * Initialize the StationDetailWidgetImpl from the specified JSONObject.
     *
     * @param json The JSONObject.
     * @throws JSONException
     */
    @Override
    public void initializeFromJSONObject(JSONObject json) throws JSONException {
        // A null argument leaves every field at its default: null strings, zero priority and false
        // flags. fromJSONObject relies on this to return an empty widget instead of throwing.
        if (json != null) {
            // The base class reads dataURL from the outer object, not from stationDetail.
            super.initializeFromJSONObject(json);
            // All station fields sit under the nested stationDetail object, the same key
            // toJSONObject writes. When it is absent, only the data URL is set.
            JSONObject stationDetail = json.optJSONObject("stationDetail");
            if (stationDetail != null) {
                setName(stationDetail.optString("name"));
                // A missing or unparsable priority becomes 0 and missing flags become false, so
                // these defaults can't be told apart from values really sent.
                setPriority(stationDetail.optInt("priority"));
                setStationId(stationDetail.optString("id"));
                setStationDescription(stationDetail.optString("description"));
                setIsExplicit(stationDetail.optBoolean("explicit"));
                setIsDisabled(stationDetail.optBoolean("disabled"));

                // Region is kept as the object's JSON text, and toJSONObject writes that text back
                // as a string value, not as an object. A missing or non-object region leaves the
                // previous value in place.
                JSONObject region = stationDetail.optJSONObject("region");
                if (region != null) {
                    setRegion(region.toString());
                }

                setSubHeader(stationDetail.optString("subHeader"));
                setIsUserPreset(stationDetail.optBoolean("preset"));
                setCategoryPath(stationDetail.optString("categoryPath"));
                setPublisherName(stationDetail.optString("publisher"));
                setIsDeletable(stationDetail.optBoolean("deletable"));
                setHighlight(stationDetail.optString("highlight"));
                setTags(stationDetail.optString("tags"));

                // When languages is missing or not an array, mLanguages keeps its previous value,
                // which is null on a new instance.
                JSONArray languageList = stationDetail.optJSONArray("languages");
                if (languageList != null) {
                    populateLanguageList(languageList);
                }

                setStationTitleShort(stationDetail.optString("stationTitleShort"));
                setLogoSmallUrl(stationDetail.optString("logoSmallUrl"));
                setStationHomePageUrl(stationDetail.optString("stationHomepage"));
                setPartnerLogoUrl(stationDetail.optString("partnerLogoUrl"));
                setContentType(stationDetail.optString("contentType"));
                setContentUrl(stationDetail.optString("contentURL"));
            }
        }
    }

    /**
     * Returns the StationDetailWidget specified by the JSONObject.
     *
     * @param json The JSONObject.
     * @return The StationDetailWidget.
     * @throws JSONException
     */
    public static StationDetailWidget fromJSONObject(JSONObject json) throws JSONException {
        // Always returns a new widget, even for null input.
        StationDetailWidgetImpl widget = new StationDetailWidgetImpl();
        widget.initializeFromJSONObject(json);
        return widget;
    }

    /**
     * Creates a comma space-delimited list of languages from a JSONArray of languages.
     *
     * @param languageList The JSONArray.
     * @throws JSONException
     */
    private void populateLanguageList(JSONArray languageList) throws JSONException {
        // Joins the entries with ", ": ["en","fr"] becomes "en, fr", a one-entry array gives just
        // that entry, and an empty array gives "" rather than null.
        StringBuffer languages = new StringBuffer();
        int length = languageList.length();
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                languages.append(languageList.getString(i));
            } else {
                languages.append(", ");
                languages.append(languageList.getString(i));
            }
        }
        // Replaces any earlier value instead of appending to it.
        mLanguages = languages.toString();
    }


    /**
     * Returns the JSONObject for this station.
     */
    public JSONObject toJSONObject() throws JSONException {
        // Null fields are left out. After parsing, missing strings are "", so those keys come back
        // as empty strings instead of disappearing. Primitive fields are always written, and the
        // base data URL is not written.
        JSONObject json = new JSONObject();
        JSONObject stationDetail = new JSONObject();
        if (mName != null) {
            stationDetail.put("name", getName());
        }
        stationDetail.put("priority", mPriority);

        if (mStationId != null) {
            stationDetail.put("id", getStationId());
        }
        if (mStationDescription != null) {
            stationDetail.put("description", getStationDescription());
        }
        stationDetail.put("explicit", mIsExplicit);
        stationDetail.put("disabled", mIsDisabled);
        if (mRegion != null) {
            stationDetail.put("region", mRegion);
        }
        if (mSubHeader != null) {
            stationDetail.put("subHeader", getSubHeader());
        }
        stationDetail.put("preset", mIsUserPreset);
        if (mCategoryPath != null) {
            stationDetail.put("categoryPath", getCategoryPath());
        }
        if (mPublisherName != null) {
            stationDetail.put("publisher", getPublisherName());
        }
        stationDetail.put("deletable", mIsDeletable);
        if (mHighlight != null) {
            stationDetail.put("highlight", getHighlight());
        }
        if (mLanguages != null) {
            // Splits on the same ", " separator that populateLanguageList joins with, turning the
            // string back into a JSON array.
            JSONArray languages = new JSONArray(Arrays.asList(Util.split(mLanguages, ", ")));
            stationDetail.put("languages", languages);
        }
        if (mTags != null) {
            stationDetail.put("tags", getTags());
        }
        if (mStationTitleShort != null) {
            stationDetail.put("stationTitleShort", getStationTitleShort());
        }
        if (mLogoSmallUrl != null) {
            stationDetail.put("logoSmallUrl", getLogoSmallUrl());
        }
        if (mStationHomePage != null) {
            stationDetail.put("stationHomepage", getStationHomePageUrl());
        }
        if (mPartnerLogoUrl != null) {
            stationDetail.put("partnerLogoUrl", getPartnerLogoUrl());
        }
        if (mContentType != null) {
            stationDetail.put("contentType", getContentType());
        }
        if (mContentUrl != null) {
            stationDetail.put("contentURL", getContentUrl());
        }
        // Wrapped under stationDetail to match the shape initializeFromJSONObject reads.
        json.put("stationDetail", stationDetail);
        return json;
    }


    /**
     * Returns the station name.
     *
     * @return The station name as a String.
     */
    @Override
    public String getName() {
        // Getters return a new String each time, so compare results with equals, not ==.
        return (mName != null) ? new String(mName) : null;
    }

    /**
     * Sets the station name.
     *
     * @param name The station name.
     */
    private void setName(String name) {
        mName = (name == null) ? null : new String(name);
    }

    /**
     * Returns the station priority.
     *
     * @return The station priority.
     */
    @Override
    public int getPriority() {
        return mPriority;
    }

    /**
     * Sets the station priority.
     *
     * @param priority The station priority.
     */
    private void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * Returns the station id.
     *
     * @return The station id as a String.
     */
    @Override
    public String getStationId() {
        return (mStationId != null) ? new String(mStationId) : null;
    }

    /**
     * Sets the station id.
     *
     * @param stationId The station id.
     */
    private void setStationId(String stationId) {
        mStationId = (stationId == null) ? null : new String(stationId);
    }
    
    /**
     * Returns the station description.
     *
     * @return The station description as a String.
     */
    @Override
    public String getStationDescription() {
        return (mStationDescription != null) ? new String(mStationDescription) : null;
    }

    /**
     * Sets the station description.
     *
     * @param stationDescription The station description.
     */
    private void setStationDescription(String stationDescription) {
        mStationDescription = (stationDescription == null) ? null : new String(stationDescription);
    }

    /**
     * Returns if station is explicit.
     *
     * @return boolean to indicate if station is explicit.
     */
    @Override
    public boolean isExplicit() {
        return mIsExplicit;
    }

    /**
     * Sets the flag indicating if the station is explicit.
     *
     * @param isExplicit True/False - if the station is explicit.
     */
    private void setIsExplicit(boolean isExplicit) {
        mIsExplicit = isExplicit;
    }

    /**
     * Returns if station is disabled.
     *
     * @return boolean to indicate if station is disabled.
     */
    @Override
    public boolean isDisabled() {
        return mIsDisabled;
    }

    /**
     * Sets the flag indicating if the station is disabled.
     *
     * @param isDisabled True/False - if the station is disabled.
     */
    private void setIsDisabled(boolean isDisabled) {
        mIsDisabled = isDisabled;
    }

    /**
     * Returns the station region.
     *
     * @return The station region as a String.
     */
    @Override
    public String getRegion() {
        return (mRegion != null) ? new String(mRegion) : null;
    }

    /**
     * Sets the station region.
     *
     * @param region The station region.
     */
    private void setRegion(String region) {
        // Unlike the other setters, this stores the given reference; only initializeFromJSONObject
        // calls it.
        mRegion = region;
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
     * Returns if station is user preset.
     *
     * @return boolean to indicate if station is user preset.
     */
    @Override
    public boolean isUserPreset() {
        return mIsUserPreset;
    }

    /**
     * Sets the flag indicating if the station is user preset.
     *
     * @param isUserPreset True/False - if the station is user preset.
     */
    private void setIsUserPreset(boolean isUserPreset) {
        mIsUserPreset = isUserPreset;
    }

    /**
     * Returns the station category path.
     *
     * @return The station category path as a String.
     */
    @Override
    public String getCategoryPath() {
        return (mCategoryPath != null) ? new String(mCategoryPath) : null;
    }

    /**
     * Sets the station category path.
     *
     * @param categoryPath The category path.
     */
    private void setCategoryPath(String categoryPath) {
        mCategoryPath = (categoryPath == null) ? null : new String(categoryPath);
    }

    /**
     * Returns the station publisher name.
     *
     * @return The station publisher name as a String.
     */
    @Override
    public String getPublisherName() {
        return (mPublisherName != null) ? new String(mPublisherName) : null;
    }

    /**
     * Sets the station publisher name.
     *
     * @param publisherName The station publisher name.
     */
    private void setPublisherName(String publisherName) {
        mPublisherName = (publisherName == null) ? null : new String(publisherName);
    }

    /**
     * Returns if station is deletable.
     *
     * @return boolean to indicate if station is deletable.
     */
    @Override
    public boolean isDeletable() {
        return mIsDeletable;
    }

    /**
     * Sets the flag indicating if the station is deletable.
     *
     * @param isDeletable True/False - if the station is deletable.
     */
    private void setIsDeletable(boolean isDeletable) {
        mIsDeletable = isDeletable;
    }

    /**
     * Returns the station highlight.
     *
     * @return The station highlight as a String.
     */
    @Override
    public String getHighlight() {
        return (mHighlight != null) ? new String(mHighlight) : null;
    }

    /**
     * Sets the station highlight.
     *
     * @param highlight The station highlight.
     */
    private void setHighlight(String highlight) {
        mHighlight = (highlight == null) ? null : new String(highlight);
    }

    /**
     * Returns a comma space-delimited list of the station languages.
     *
     * @return The comma space-delimited list of station languages as a String.
     */
    @Override
    public String getLanguages() {
        // Only populateLanguageList sets this value; there is no setter.
        return (mLanguages != null) ? new String(mLanguages) : null;
    }

    /**
     * Returns the short station title.
     *
     * @return The short station title as a String.
     */
    @Override
    public String getStationTitleShort() {
        return (mStationTitleShort != null) ? new String(mStationTitleShort) : null;
    }

    /**
     * Sets the short station title.
     *
     * @param stationTitleShort The short station title.
     */
    private void setStationTitleShort(String stationTitleShort) {
        mStationTitleShort = (stationTitleShort == null) ? null : new String(stationTitleShort);
    }

    /**
     * Returns the small logo URL.
     *
     * @return The small logo URL as a String.
     */
    @Override
    public String getLogoSmallUrl() {
        return (mLogoSmallUrl != null) ? new String(mLogoSmallUrl) : null;
    }

    /**
     * Sets the small logo URL.
     *
     * @param logoSmallUrl The small logo URL.
     */
    private void setLogoSmallUrl(String logoSmallUrl) {
        mLogoSmallUrl = (logoSmallUrl == null) ? null : new String(logoSmallUrl);
    }

    /**
     * Returns the station home page URL.
     *
     * @return The station home page URL as a String.
     */
    @Override
    public String getStationHomePageUrl() {
        return (mStationHomePage != null) ? new String(mStationHomePage) : null;
    }

    /**
     * Sets the station home page URL.
     *
     * @param stationHomePageUrl The station home page URL.
     */
    private void setStationHomePageUrl(String stationHomePageUrl) {
        mStationHomePage = (stationHomePageUrl == null) ? null : new String(stationHomePageUrl);
    }

    /**
     * Returns the partner logo URL.
     *
     * @return The partner logo URL as a String.
     */
    @Override
    public String getPartnerLogoUrl() {
        return (mPartnerLogoUrl != null) ? new String(mPartnerLogoUrl) : null;
    }

    /**
     * Sets the partner logo URL.
     *
     * @param partnerLogoUrl The partner logo URL.
     */
    private void setPartnerLogoUrl(String partnerLogoUrl) {
        mPartnerLogoUrl = (partnerLogoUrl == null) ? null : new String(partnerLogoUrl);
    }

    /**
     * Returns the station content type.
     *
     * @return The station content type as a String.
     */
    @Override
    public String getContentType() {
        return (mContentType != null) ? new String(mContentType) : null;
    }

    /**
     * Sets the station content type.
     *
     * @param contentType The station content type.
     */
    private void setContentType(String contentType) {
        mContentType = (contentType == null) ? null : new String(contentType);
    }

    /**
     * Returns the station content URL.
     *
     * @return The station content URL as a String.
     */
    @Override
    public String getContentUrl() {
        return (mContentUrl != null) ? new String(mContentUrl) : null;
    }

    /**
     * Sets the station content URL.
     *
     * @param contentUrl The station content URL.
     */
    private void setContentUrl(String contentUrl) {
        mContentUrl = (contentUrl == null) ? null : new String(contentUrl);
    }

    /**
     * Returns the station tags.
     *
     * @return The station tags as a String.
     */
    @Override
    public String getTags() {
        return (mTags != null) ? new String(mTags) : null;
    }

    /**
     * Sets the station tags.
     *
     * @param tags The station tags.
     */
    private void setTags(String tags) {
        mTags = (tags == null) ? null : new String(tags);
    }

}
