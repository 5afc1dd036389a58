/*
 * Maps one content item between org.json objects and typed fields. fromJSONObject creates an empty
 * instance and fills it through initializeFromJSONObject, which copies only keys present in the
 * input and translates JSON names such as contentURL, and the nested geoLocation lat and lon, into
 * the matching setters. toJsonObject writes the fields back under the same names. Fields start
 * null and stay null until parsed or set, and the getters return them directly, except
 * getCustomParams, which substitutes an empty map.
 */
package com.tallatix.java.sdk.model.impl;

import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.model.IContentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentModelImpl implements IContentModel, IJsonFieldNameConstants {

    /**
     * Each field is null until a setter or initializeFromJSONObject assigns it; the boxed types
     * let null stand for a key that was absent from the parsed JSON.
     */
    private String mContentId;
    private String mTitle;
    private String mDescription1;
    private String mDescription2;
    private String mRelevanceInfo;
    private String mContentUrl;
    private String mContentType;
    private String mImageUrl;
    private String mContentProviderLogoUrl;
    private String mContentProviderName;
    private String mContentProviderImageUrl;
    private String mContentProviderUrl;
    private Double mContentRating;
    private Long mContentReviewCount;
    private String mMoreDetailsUrl;
    private Long mDuration;
    private Long mElapsedTime;
    private Long mElapsedBytes;
    private Long mElapsedTimestamp;
    private Long mTime;
    private String mColor;
    private Long mExpiration;
    private String mCachePolicy;
    private Boolean mCanPrefetch;
    private Boolean mIsExplicit;
    private String mSourceSmId;
    private Double mLatitude;
    private Double mLongitude;
    private String mPhone;
    private String mStreetAddress;
    private String mLikeStatus;
    /**
     * Protected, unlike the other fields, so subclasses can read or replace the custom parameter
     * map and action definition list directly; the raw types mean their entries are plain Objects.
     */
    protected HashMap mCustomParams;
    protected List mActionDefs;

    /**
     * A null argument yields an instance with every field null; a JSONException raised while
     * parsing action definitions propagates to the caller.
     */
    public static ContentModelImpl fromJSONObject(JSONObject jsonObject) throws JSONException {

        ContentModelImpl contentModelImpl = new ContentModelImpl();
        contentModelImpl.initializeFromJSONObject(jsonObject);

        return contentModelImpl;
    }

    /**
     * Each key is tested with has() before it is read, so a missing key leaves the field as it was
     * instead of overwriting it with an opt default. Called on an instance that already holds
     * data, this therefore merges, keeping the old values for keys the new object lacks. A null
     * jsonObject changes nothing. JSON key names differ in case from the setters (contentURL and
     * setContentUrl), and toJsonObject uses the same names, so a renamed key must change in both
     * methods.
     */
    public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null) {
            if (jsonObject.has("contentId")) {
                setContentId(jsonObject.optString("contentId"));
            }

            if (jsonObject.has("title")) {
                setTitle(jsonObject.optString("title"));
            }

            if (jsonObject.has("description1")) {
                setDescription1(jsonObject.optString("description1"));
            }

            if (jsonObject.has("description2")) {
                setDescription2(jsonObject.optString("description2"));
            }

            if (jsonObject.has("relevanceInfo")) {
                setRelevanceInfo(jsonObject.optString("relevanceInfo"));
            }

            if (jsonObject.has("contentURL")) {
                setContentUrl(jsonObject.optString("contentURL"));
            }

            if (jsonObject.has("contentType")) {
                setContentType(jsonObject.optString("contentType"));
            }

            if (jsonObject.has("imageURL")) {
                setImageUrl(jsonObject.optString("imageURL"));
            }

            if (jsonObject.has("contentProviderLogoURL")) {
                setContentProviderLogoUrl(jsonObject.optString("contentProviderLogoURL"));
            }

            if (jsonObject.has("contentProviderName")) {
                setContentProviderName(jsonObject.optString("contentProviderName"));
            }

            if (jsonObject.has("contentProviderImageURL")) {
                setContentProviderImageUrl(jsonObject.optString("contentProviderImageURL"));
            }

            if (jsonObject.has("contentProviderURL")) {
                setContentProviderUrl(jsonObject.optString("contentProviderURL"));
            }

            if (jsonObject.has("contentRating")) {
                // When the key is present but its value is not numeric, optDouble yields NaN and
                // optLong yields 0, so "contentReviewCount":"many" is stored as 0 rather than
                // being skipped.
                setContentRating(new Double(jsonObject.optDouble("contentRating")));
            }

            if (jsonObject.has("contentReviewCount")) {
                setContentReviewCount(new Long(jsonObject.optLong("contentReviewCount")));
            }

            if (jsonObject.has("moreDetailsURL")) {
                setMoreDetailsUrl(jsonObject.optString("moreDetailsURL"));
            }

            if (jsonObject.has("duration")) {
                setDuration(new Long(jsonObject.optLong("duration")));
            }

            if (jsonObject.has("elapsedTime")) {
                setElapsedTime(new Long(jsonObject.optLong("elapsedTime")));
            }

            if (jsonObject.has("elapsedBytes")) {
                setElapsedBytes(new Long(jsonObject.optLong("elapsedBytes")));
            }

            if (jsonObject.has("elapsedTimestamp")) {
                setElapsedTimestamp(new Long(jsonObject.optLong("elapsedTimestamp")));
            }

            if (jsonObject.has("time")) {
                setTime(new Long(jsonObject.optLong("time")));
            }

            if (jsonObject.has("color")) {
                setColor(jsonObject.optString("color"));
            }

            if (jsonObject.has("expiration")) {
                setExpiration(new Long(jsonObject.optLong("expiration")));
            }

            if (jsonObject.has("cachePolicy")) {
                setCachePolicy(jsonObject.optString("cachePolicy"));
            }

            if (jsonObject.has("canPrefetch")) {
                // optBoolean returns false for a value that is neither a boolean nor the string
                // "true" or "false", so a present but malformed flag becomes false, not null.
                setCanPrefetch(jsonObject.optBoolean("canPrefetch"));
            }

            if (jsonObject.has("explicit")) {
                setIsExplicit(jsonObject.optBoolean("explicit"));
            }

            if (jsonObject.has("sourceSmId")) {
                setSourceSmId(jsonObject.optString("sourceSmId"));
            }

            // optJSONObject returns null when geoLocation is missing or is not an object, and then
            // both coordinates are left untouched; lat and lon are checked separately, so {"lat":
            // 1.5} sets only the latitude.
            JSONObject geoLocationObject = jsonObject.optJSONObject("geoLocation");

            if (geoLocationObject != null) {
                if (geoLocationObject.has("lat")) {
                    setLatitude(new Double(geoLocationObject.optDouble("lat")));
                }

                if (geoLocationObject.has("lon")) {
                    setLongitude(new Double(geoLocationObject.optDouble("lon")));
                }
            }

            if (jsonObject.has("phone")) {
                setPhone(jsonObject.optString("phone"));
            }

            if (jsonObject.has("streetAddress")) {
                setStreetAddress(jsonObject.optString("streetAddress"));
            }

            if (jsonObject.has("likeStatus")) {
                setLikeStatus(jsonObject.optString("likeStatus"));
            }

            // A present key replaces any earlier list or map entirely, even when its value is not
            // an array or object, because the populate methods then receive null and store an
            // empty collection.
            if (jsonObject.has("actionDefs")) {
                populateActionDefs(jsonObject.optJSONArray("actionDefs"));
            }

            if (jsonObject.has("customParams")) {
                populateCustomParams(jsonObject.optJSONObject("customParams"));
            }

        }
    }

    /**
     * A new HashMap is assigned before anything is read, so a null argument still leaves an empty
     * map, not null, in mCustomParams.
     */
    private void populateCustomParams(JSONObject customParamsObject) throws JSONException {

        mCustomParams = new HashMap();

        if (customParamsObject != null) {

            Iterator<String> keys = customParamsObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();

                // get returns the raw org.json value, so nested objects and arrays stay as
                // JSONObject and JSONArray, and a JSON null is stored as JSONObject.NULL, not as
                // Java null.
                mCustomParams.put(key, customParamsObject.get(key));
            }
        }
    }

    private void populateActionDefs(JSONArray actionDefsArray) throws JSONException {

        // The new list is stored before the loop, so if an element fails to parse, the field keeps
        // the entries added so far and the exception propagates.
        mActionDefs = new ArrayList();

        if (actionDefsArray != null) {

            for (int i = 0; i < actionDefsArray.length(); i++) {

                // getJSONObject throws JSONException when element i is not an object, for example
                // a plain string inside the array.
                JSONObject actionDef = actionDefsArray.getJSONObject(i);

                mActionDefs.add(ActionDefinitionImpl.fromJSONObject(actionDef));
            }
        }
    }

    /**
     * Builds a new JSONObject under the key names initializeFromJSONObject reads, so parsing the
     * result sets the same string, number and flag fields again.
     */
    public JSONObject toJsonObject() throws JSONException {

        JSONObject contentModelJson = new JSONObject();

        if (mContentId != null) {
            contentModelJson.put("contentId", getContentId());
        }

        if (mTitle != null) {
            contentModelJson.put("title", getTitle());
        }

        if (mDescription1 != null) {
            contentModelJson.put("description1", getDescription1());
        }

        if (mDescription2 != null) {
            contentModelJson.put("description2", getDescription2());
        }

        if (mRelevanceInfo != null) {
            contentModelJson.put("relevanceInfo", getRelevanceInfo());
        }

        if (mContentUrl != null) {
            contentModelJson.put("contentURL", getContentUrl());
        }

        if (mContentType != null) {
            contentModelJson.put("contentType", getContentType());
        }

        if (mImageUrl != null) {
            contentModelJson.put("imageURL", getImageUrl());
        }

        if (mContentProviderLogoUrl != null) {
            contentModelJson.put("contentProviderLogoURL", getContentProviderLogoUrl());
        }

        if (mContentProviderName != null) {
            contentModelJson.put("contentProviderName", getContentProviderName());
        }

        if (mContentProviderImageUrl != null) {
            contentModelJson.put("contentProviderImageURL", getContentProviderImageUrl());
        }

        if (mContentProviderUrl != null) {
            contentModelJson.put("contentProviderURL", getContentProviderUrl());
        }

        // The boxed getters bind to the put(String, Object) overload, and org.json drops a key
        // whose value is null. So, unlike the guarded string fields above, these keys are simply
        // left out when unset, with no unboxing into a NullPointerException.
        contentModelJson.put("contentRating", getContentRating());

        contentModelJson.put("contentReviewCount", getContentReviewCount());

        if (mMoreDetailsUrl != null) {
            contentModelJson.put("moreDetailsURL", getMoreDetailsUrl());
        }

        contentModelJson.put("duration", getDuration());

        contentModelJson.put("elapsedTime", getElapsedTime());

        contentModelJson.put("elapsedBytes", getElapsedBytes());

        contentModelJson.put("elapsedTimestamp", getElapsedTimestamp());

        contentModelJson.put("time", getTime());

        if (mColor != null) {
            contentModelJson.put("color", getColor());
        }

        contentModelJson.put("expiration", getExpiration());

        // cachePolicy is a string written without a null check; the same rule, that a null value
        // drops the key, keeps an unset policy out of the output.
        contentModelJson.put("cachePolicy", getCachePolicy());

        contentModelJson.put("canPrefetch", isCanPrefetch());

        contentModelJson.put("explicit", isExplicit());

        if (mSourceSmId != null) {
            contentModelJson.put("sourceSmId", getSourceSmId());
        }

        // The geoLocation object is written even when both coordinates are null, so an instance
        // with no location still produces "geoLocation":{}; parsing that back sets neither
        // coordinate.
        JSONObject jsonGeoLocation = new JSONObject();

        jsonGeoLocation.put("lat", getLatitude());

        jsonGeoLocation.put("lon", getLongitude());

        contentModelJson.put("geoLocation", jsonGeoLocation);

        if (mPhone != null) {
            contentModelJson.put("phone", getPhone());
        }

        if (mStreetAddress != null) {
            contentModelJson.put("streetAddress", getStreetAddress());
        }

        if (mLikeStatus != null) {
            contentModelJson.put("likeStatus", getLikeStatus());
        }

        // Because getCustomParams substitutes an empty map for null, customParams is present in
        // every output, as {} at minimum.
        contentModelJson.put("customParams", new JSONObject(getCustomParams()));

        // When no action defs were parsed or set, the key is left out.
        if (mActionDefs != null) {
            JSONArray jsonActionDefs = new JSONArray();
            for (Object actionDef : mActionDefs) {
                // Every element must be an ActionDefinitionImpl; a list set through setActionDefs
                // that holds other types fails here with ClassCastException.
                jsonActionDefs.put(((ActionDefinitionImpl) actionDef).toJSONObject());
            }
            contentModelJson.put("actionDefs", jsonActionDefs);
        }

        return contentModelJson;
    }

    @Override
    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String value) {
        mContentId = value;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String value) {
        mTitle = value;
    }

    @Override
    public String getDescription1() {
        return mDescription1;
    }

    public void setDescription1(String value) {
        mDescription1 = value;
    }

    @Override
    public String getDescription2() {
        return mDescription2;
    }

    public void setDescription2(String value) {
        mDescription2 = value;
    }

    @Override
    public String getRelevanceInfo() {
        return mRelevanceInfo;
    }

    public void setRelevanceInfo(String value) {
        mRelevanceInfo = value;
    }

    @Override
    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(String value) {
        mContentUrl = value;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String value) {
        mContentType = value;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String value) {
        mImageUrl = value;
    }

    @Override
    public String getContentProviderLogoUrl() {
        return mContentProviderLogoUrl;
    }

    public void setContentProviderLogoUrl(String value) {
        mContentProviderLogoUrl = value;
    }

    @Override
    public String getContentProviderName() {
        return mContentProviderName;
    }

    public void setContentProviderName(String value) {
        mContentProviderName = value;
    }

    @Override
    public String getContentProviderImageUrl() {
        return mContentProviderImageUrl;
    }

    public void setContentProviderImageUrl(String value) {
        mContentProviderImageUrl = value;
    }

    @Override
    public String getContentProviderUrl() {
        return mContentProviderUrl;
    }

    public void setContentProviderUrl(String value) {
        mContentProviderUrl = value;
    }

    @Override
    public Double getContentRating() {
        return mContentRating;
    }

    public void setContentRating(Double value) {
        mContentRating = value;
    }

    @Override
    public Long getContentReviewCount() {
        return mContentReviewCount;
    }

    public void setContentReviewCount(Long value) {
        mContentReviewCount = value;
    }

    @Override
    public String getMoreDetailsUrl() {
        return mMoreDetailsUrl;
    }

    public void setMoreDetailsUrl(String value) {
        mMoreDetailsUrl = value;
    }

    @Override
    public Long getDuration() {
        return mDuration;
    }

    public void setDuration(Long value) {
        mDuration = value;
    }

    @Override
    public Long getElapsedTime() {
        return mElapsedTime;
    }

    public void setElapsedTime(Long value) {
        mElapsedTime = value;
    }

    @Override
    public Long getElapsedBytes() {
        return mElapsedBytes;
    }

    public void setElapsedBytes(Long value) {
        mElapsedBytes = value;
    }

    @Override
    public Long getElapsedTimestamp() {
        return mElapsedTimestamp;
    }

    public void setElapsedTimestamp(Long value) {
        mElapsedTimestamp = value;
    }

    @Override
    public Long getTime() {
        return mTime;
    }

    public void setTime(Long value) {
        mTime = value;
    }

    @Override
    public String getColor() {
        return mColor;
    }

    public void setColor(String value) {
        mColor = value;
    }

    @Override
    public Long getExpiration() {
        return mExpiration;
    }

    public void setExpiration(Long value) {
        mExpiration = value;
    }

    @Override
    public String getCachePolicy() {
        return mCachePolicy;
    }

    public void setCachePolicy(String value) {
        mCachePolicy = value;
    }

    @Override
    public Boolean isCanPrefetch() {
        return mCanPrefetch;
    }

    public void setCanPrefetch(Boolean value) {
        mCanPrefetch = value;
    }

    @Override
    public Boolean isExplicit() {
        return mIsExplicit;
    }

    /**
     * Backs the value parsed from, and written under, the JSON key explicit.
     */
    public void setIsExplicit(Boolean value) {
        mIsExplicit = value;
    }

    @Override
    public String getSourceSmId() {
        return mSourceSmId;
    }

    public void setSourceSmId(String value) {
        mSourceSmId = value;
    }

    @Override
    public Double getLatitude() {
        return mLatitude;
    }

    /**
     * Latitude and longitude are read from and written to the nested geoLocation object, not to
     * top-level keys.
     */
    public void setLatitude(Double value) {
        mLatitude = value;
    }

    @Override
    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double value) {
        mLongitude = value;
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String value) {
        mPhone = value;
    }

    @Override
    public String getStreetAddress() {
        return mStreetAddress;
    }

    public void setStreetAddress(String value) {
        mStreetAddress = value;
    }

    @Override
    public String getLikeStatus() {
        return mLikeStatus;
    }

    public void setLikeStatus(String value) {
        mLikeStatus = value;
    }

    /**
     * While unset, this returns a new empty map on each call, and changes made to it are not kept.
     * Once set, it returns the stored map itself, so caller edits change this instance and the
     * next toJsonObject output.
     */
    @Override
    public HashMap getCustomParams() {
        return (mCustomParams == null ? new HashMap() : mCustomParams);
    }

    public void setCustomParams(HashMap value) {
        // Null is accepted and makes getCustomParams fall back to a fresh empty map again.
        mCustomParams = value;
    }

    @Override
    public List getActionDefs() {
        // Unlike getCustomParams, this returns null when no action definitions were parsed or set;
        // otherwise it returns the stored list itself.
        return mActionDefs;
    }

    public void setActionDefs(List value) {
        // The elements are expected to be ActionDefinitionImpl instances, since toJsonObject casts
        // each one.
        mActionDefs = value;
    }
}
