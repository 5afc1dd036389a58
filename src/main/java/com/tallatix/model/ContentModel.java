/*
 * Holds one content item of a station, filled either by copying an IContentModel with
 * station-level fallbacks or field by field through setters, and kept current by mergeWith. The
 * copying constructor and mergeWith are the two paths that fill many fields at once. The rest are
 * plain accessors plus JSON conversions for the custom-parameter map and the action-definition
 * list. mergeWith takes only non-null values that differ, so an update can add or change most data
 * but cannot clear it, and it reports whether anything changed. The station id and content id act
 * as keys: the constructor sets them, mergeWith never changes them, and it ignores the fields of
 * an update whose station id does not match.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.IConstants;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.model.IContentModel;
import com.tallatix.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseModel, which supplies the numeric id that getUniqueMapperId returns.
 */
public class ContentModel extends BaseModel implements IContentModel, IConstants {

    /**
     * Key of the owning station, taken from the station in the constructor; an update must carry
     * the same non-empty value before mergeWith takes any of its fields.
     */
    private String mUsrStationId;
    /**
     * Copied from the source model in the constructor; mergeWith never changes it and does not
     * compare it.
     */
    private String mContentId;

    /*
     * content information
     */
    private String mTitle;
    private String mDescription1;
    private String mDescription2;
    private String mRelevanceInfo;
    private String mContentUrl;
    private String mContentType;

    // if assigned the image url will override station icon.
    private String mImageUrl;
    /**
     * Falls back to the station's logo URL when the source leaves it null or empty.
     */
    private String mContentProviderLogoUrl;
    /**
     * Falls back to the station's provider name when the source leaves it empty.
     */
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
    /**
     * In the constructor an empty or NO_CACHE source value is replaced by the station's policy,
     * while mergeWith stores any non-null update as is.
     */
    private String mCachePolicy;

    /**
     * Boxed so that null can mean unset; mergeWith skips a null update, and a null current value
     * is replaced by any non-null update.
     */
    private Boolean mCanPrefetch;
    private Boolean mIsExplicit;

    private String mSourceSmId;

    private Double mLatitude;
    private Double mLongitude;
    private String mPhone;
    private String mStreetAddress;

    /**
     * Stored as given by the setters, but getCustomParams hands out a new map rather than this
     * one.
     */
    private Map<String, Object> mCustomParams;
    /**
     * The constructor fills it from the source's ActionDefinitionImpl entries; getActionDefs
     * returns this list itself, not a copy.
     */
    private List<ActionDefinitionModel> mActionDefs;
    /**
     * Set only through setActionPlay; neither the constructor nor mergeWith touches it.
     */
    private String mActionPlay;

    // custom fields:
    private String mLikeStatus;
    /**
     * Primitive, so it starts at 0 and the constructor leaves it there; mergeWith copies it
     * whenever it differs, an update holding 0 included.
     */
    private int mSortOrderIndex;

    /**
     * Changed only through setIsInjected; neither the constructor nor mergeWith sets it.
     */
    private boolean mIsInjected;

    /**
     * Primitive, starting at 0; mergeWith copies any differing value, 0 included.
     */
    private long mStartTime;

    /**
     * Changed only through setIsExpired; neither the constructor nor mergeWith sets it.
     */
    private boolean mIsExpired;
    /**
     * mergeWith clears this first and counts that as a change, then takes the update's value.
     */
    private boolean mIsDeleted;
    /**
     * Changed only through setDeletedTime; mergeWith leaves it as it is even when it clears or
     * sets the deleted flag.
     */
    private long mDeletedTime;

    /**
     * null = never played
     * true = last played content
     * false = not last played content
     */
    private Boolean mIsLastPlayedContent;
    /**
     * Primitive, though read and written as Long: the getter never returns null, and passing null
     * to setLastPlayedDate throws NullPointerException on unboxing.
     */
    private long mLastPlayedDate;

    /**
     * Leaves every field at its default, so all values, including the two keys, must come from
     * setters such as the string overloads of setCustomParams and setActionDefs.
     */
    public ContentModel() {
        // default constructor
    }

    /**
     * Copies the source content and adds the station key. When the station or source is null or
     * the station has no usrStationId, every field stays at its default and mActionDefs stays
     * null. Fields with no counterpart in the source (sort order, start time, the injected,
     * expired and deleted flags, deleted time, last-played state and action play) keep their
     * defaults either way.
     */
    public ContentModel(final StationModel station, final IContentModel contentModel) {

        // only create if station and contentModel are valid:
        if (station != null && contentModel != null && !TextUtils.isEmpty(station.getUsrStationId())) {
            setUsrStationId(station.getUsrStationId());
            setContentId(contentModel.getContentId());

            setTitle(contentModel.getTitle());
            setDescription1(contentModel.getDescription1());
            setDescription2(contentModel.getDescription2());
            setRelevanceInfo(contentModel.getRelevanceInfo());

            setContentUrl(contentModel.getContentUrl());
            setContentType(contentModel.getContentType());
            // The image falls back to the station icon when the source's image is null or empty;
            // for example, a source image of "" with a station icon X stores X.
            setImageUrl(TextUtils.isEmpty(contentModel.getImageUrl()) ? station.getIconURL() : contentModel.getImageUrl());

            setContentProviderLogoUrl(
                    TextUtils.isEmpty(contentModel.getContentProviderLogoUrl()) ? station.getContentProviderLogoUrl()
                            : contentModel.getContentProviderLogoUrl());
            // Same fallback for the provider name, with the SDK's TextUtil doing the emptiness
            // check.
            setContentProviderName(
                    TextUtil.isEmpty(contentModel.getContentProviderName()) ? station.getContentProviderName()
                            : contentModel.getContentProviderName());
            setContentProviderImageUrl(contentModel.getContentProviderImageUrl());
            setContentProviderUrl(contentModel.getContentProviderUrl());

            setContentRating(contentModel.getContentRating());
            setContentReviewCount(contentModel.getContentReviewCount());

            setMoreDetailsUrl(contentModel.getMoreDetailsUrl());
            setDuration(contentModel.getDuration());
            setElapsedTime(contentModel.getElapsedTime());
            setElapsedBytes(contentModel.getElapsedBytes());
            setElapsedTimestamp(contentModel.getElapsedTimestamp());

            setTime(contentModel.getTime());
            setColor(contentModel.getColor());

            setExpiration(contentModel.getExpiration());
            String cachePolicy = contentModel.getCachePolicy();
            // Example: a source policy of NO_CACHE or an empty one stores the station's policy,
            // and if that is null too the field ends null; any other source value is kept.
            setCachePolicy((TextUtil.isEmpty(cachePolicy) || "NO_CACHE".equals(cachePolicy)) ?
                            station.getCachePolicy() : cachePolicy);

            setCanPrefetch(contentModel.isCanPrefetch());
            setIsExplicit(contentModel.isExplicit());

            setSourceSmId(contentModel.getSourceSmId());

            setLatitude(contentModel.getLatitude());
            setLongitude(contentModel.getLongitude());
            setPhone(contentModel.getPhone());
            setStreetAddress(contentModel.getStreetAddress());

            setLikeStatus(contentModel.getLikeStatus());

            final Map<String, Object> customParams = contentModel.getCustomParams();
            // The map is stored as the source's getCustomParams returns it; no copy is made here.
            setCustomParams(customParams);

            final List<ActionDefinitionImpl> actionDefs = contentModel.getActionDefs();
            // Always a non-null list, empty when the source has no actions, so a constructor that
            // passes the validity check never leaves mActionDefs null.
            final List<ActionDefinitionModel> actionDefs2 = new ArrayList<>();
            if (actionDefs != null) {
                for(ActionDefinitionImpl actionDefinitionImpl : actionDefs){
                    // Each SDK action is wrapped in an ActionDefinitionModel, keeping source
                    // order.
                    actionDefs2.add(new ActionDefinitionModel(actionDefinitionImpl));
                }
            }
            setActionDefs(actionDefs2);
        }
    }

    /**
     * <code>mergeWith</code> updates this ContentModel with new values,
     * but only if non-null, from the supplied temp ContentModel.
     * Useful when the supplied Temp model represents some kind of
     * UPDATE for an existing ContentModel. Cannot change the primary keys.
     * Cannot change the associated station model.
     *
     * @param updatedModel a <code>ContentModel</code> value containing updated property values.
     * @return boolean true if there was a change, false otherwise.
     */
    public boolean mergeWith(final ContentModel updatedModel) {
        // A set deleted flag counts as a change and is cleared:
        boolean isUpdated = mIsDeleted;
        // Cleared before the station check, so even a null update or one from another station
        // revives a deleted item and the call returns true.
        mIsDeleted = false;

        // All field merging requires the update to name the same non-empty station id; a null
        // current station id never matches.
        if (updatedModel != null && !TextUtils.isEmpty(updatedModel.getUsrStationId())
                && updatedModel.getUsrStationId().equals(getUsrStationId())) {

            // Primitive, so unlike the boxed fields below it is copied whenever it differs, an
            // update holding 0 included.
            if (updatedModel.getSortOrderIndex() != getSortOrderIndex()) {
                setSortOrderIndex(updatedModel.getSortOrderIndex());
                isUpdated = true;
            }

            // isLastPlayedContent may be set to false to clear the true value.
            if (updatedModel.isLastPlayedContent() != null && isLastPlayedContent() != updatedModel.isLastPlayedContent()) {
                // A null current value counts as different from any non-null update, so the first
                // true or false always lands.
                setIsLastPlayedContent(updatedModel.isLastPlayedContent());
                isUpdated = true;
            }

            // The getter boxes a primitive, so this value is never null and any differing date is
            // taken, 0 included.
            if (updatedModel.getLastPlayedDate() != null && !updatedModel.getLastPlayedDate().equals(getLastPlayedDate())) {
                setLastPlayedDate(updatedModel.getLastPlayedDate());
                isUpdated = true;
            }

            // From here each boxed field follows one rule: a null in the update keeps the current
            // value, and a non-null value replaces it only when equals reports a difference.
            // Example: current title A, update title null keeps A; update title B stores B and
            // sets isUpdated.
            if (updatedModel.getTitle() != null) {
                if (!updatedModel.getTitle().equals(getTitle())) {
                    setTitle(updatedModel.getTitle());
                    isUpdated = true;
                }
            }

            if (updatedModel.getDescription1() != null) {
                if (!updatedModel.getDescription1().equals(getDescription1())) {
                    setDescription1(updatedModel.getDescription1());
                    isUpdated = true;
                }
            }

            if (updatedModel.getDescription2() != null) {
                if (!updatedModel.getDescription2().equals(getDescription2())) {
                    setDescription2(updatedModel.getDescription2());
                    isUpdated = true;
                }
            }

            if (updatedModel.getRelevanceInfo() != null) {
                if (!updatedModel.getRelevanceInfo().equals(getRelevanceInfo())) {
                    setRelevanceInfo(updatedModel.getRelevanceInfo());
                    isUpdated = true;
                }
            }

            if (updatedModel.getContentUrl() != null) {
                if (!updatedModel.getContentUrl().equals(getContentUrl())) {
                    setContentUrl(updatedModel.getContentUrl());
                    isUpdated = true;
                }
            }

            if (updatedModel.getContentType() != null) {
                if (!updatedModel.getContentType().equals(getContentType())) {
                    setContentType(updatedModel.getContentType());
                    isUpdated = true;
                }
            }

            // Unlike the constructor, no station icon fallback applies here; a non-null empty
            // string replaces the current image.
            if (updatedModel.getImageUrl() != null) {
                if (!updatedModel.getImageUrl().equals(getImageUrl())) {
                    setImageUrl(updatedModel.getImageUrl());
                    isUpdated = true;
                }
            }

            if (updatedModel.getContentProviderLogoUrl() != null) {
                if (!updatedModel.getContentProviderLogoUrl().equals(getContentProviderLogoUrl())) {
                    setContentProviderLogoUrl(updatedModel.getContentProviderLogoUrl());
                    isUpdated = true;
                }
            }

            if (updatedModel.getContentProviderName() != null) {
                if (!updatedModel.getContentProviderName().equals(getContentProviderName())) {
                    setContentProviderName(updatedModel.getContentProviderName());
                    isUpdated = true;
                }
            }

            if (updatedModel.getContentProviderImageUrl() != null) {
                if (!updatedModel.getContentProviderImageUrl().equals(getContentProviderImageUrl())) {
                    setContentProviderImageUrl(updatedModel.getContentProviderImageUrl());
                    isUpdated = true;
                }
            }

            if (updatedModel.getContentProviderUrl() != null) {
                if (!updatedModel.getContentProviderUrl().equals(getContentProviderUrl())) {
                    setContentProviderUrl(updatedModel.getContentProviderUrl());
                    isUpdated = true;
                }
            }

            // Double.equals compares bit patterns, so 0.0 and -0.0 count as different ratings
            // while NaN equals NaN.
            if (updatedModel.getContentRating() != null) {
                if (!updatedModel.getContentRating().equals(getContentRating())) {
                    setContentRating(updatedModel.getContentRating());
                    isUpdated = true;
                }
            }

            if (updatedModel.getContentReviewCount() != null) {
                if (!updatedModel.getContentReviewCount().equals(getContentReviewCount())) {
                    setContentReviewCount(updatedModel.getContentReviewCount());
                    isUpdated = true;
                }
            }

            if (updatedModel.getMoreDetailsUrl() != null) {
                if (!updatedModel.getMoreDetailsUrl().equals(getMoreDetailsUrl())) {
                    setMoreDetailsUrl(updatedModel.getMoreDetailsUrl());
                    isUpdated = true;
                }
            }

            if (updatedModel.getDuration() != null) {
                if (!updatedModel.getDuration().equals(getDuration())) {
                    setDuration(updatedModel.getDuration());
                    isUpdated = true;
                }
            }

            if (updatedModel.getElapsedTime() != null) {
                if (!updatedModel.getElapsedTime().equals(getElapsedTime())) {
                    setElapsedTime(updatedModel.getElapsedTime());
                    isUpdated = true;
                }
            }

            if (updatedModel.getElapsedBytes() != null) {
                if (!updatedModel.getElapsedBytes().equals(getElapsedBytes())) {
                    setElapsedBytes(updatedModel.getElapsedBytes());
                    isUpdated = true;
                }
            }

            if (updatedModel.getElapsedTimestamp() != null) {
                if (!updatedModel.getElapsedTimestamp().equals(getElapsedTimestamp())) {
                    setElapsedTimestamp(updatedModel.getElapsedTimestamp());
                    isUpdated = true;
                }
            }

            if (updatedModel.getTime() != null) {
                if (!updatedModel.getTime().equals(getTime())) {
                    setTime(updatedModel.getTime());
                    isUpdated = true;
                }
            }

            if (updatedModel.getColor() != null) {
                if (!updatedModel.getColor().equals(getColor())) {
                    setColor(updatedModel.getColor());
                    isUpdated = true;
                }
            }

            if (updatedModel.getExpiration() != null) {
                if (!updatedModel.getExpiration().equals(getExpiration())) {
                    setExpiration(updatedModel.getExpiration());
                    isUpdated = true;
                }
            }

            // No station fallback here: an update holding NO_CACHE or an empty string is stored as
            // it is.
            if (updatedModel.getCachePolicy() != null) {
                if (!updatedModel.getCachePolicy().equals(getCachePolicy())) {
                    setCachePolicy(updatedModel.getCachePolicy());
                    isUpdated = true;
                }
            }

            // A null current flag differs from any non-null update and is replaced by it.
            if (updatedModel.isCanPrefetch() != null) {
                if (isCanPrefetch() != updatedModel.isCanPrefetch()) {
                    setCanPrefetch(updatedModel.isCanPrefetch());
                    isUpdated = true;
                }
            }

            if (updatedModel.isExplicit() != null) {
                if (isExplicit() != updatedModel.isExplicit()) {
                    setIsExplicit(updatedModel.isExplicit());
                    isUpdated = true;
                }
            }

            if (updatedModel.getSourceSmId() != null) {
                if (!updatedModel.getSourceSmId().equals(getSourceSmId())) {
                    setSourceSmId(updatedModel.getSourceSmId());
                    isUpdated = true;
                }
            }

            // Latitude and longitude merge independently, so an update carrying only one of them
            // changes just that coordinate.
            if (updatedModel.getLatitude() != null) {
                if (!updatedModel.getLatitude().equals(getLatitude())) {
                    setLatitude(updatedModel.getLatitude());
                    isUpdated = true;
                }
            }

            if (updatedModel.getLongitude() != null) {
                if (!updatedModel.getLongitude().equals(getLongitude())) {
                    setLongitude(updatedModel.getLongitude());
                    isUpdated = true;
                }
            }

            if (updatedModel.getPhone() != null) {
                if (!updatedModel.getPhone().equals(getPhone())) {
                    setPhone(updatedModel.getPhone());
                    isUpdated = true;
                }
            }

            if (updatedModel.getStreetAddress() != null) {
                if (!updatedModel.getStreetAddress().equals(getStreetAddress())) {
                    setStreetAddress(updatedModel.getStreetAddress());
                    isUpdated = true;
                }
            }

            // Primitive, so it is copied whenever different, an update holding 0 included.
            if (getStartTime() != updatedModel.getStartTime()) {
                setStartTime(updatedModel.getStartTime());
                isUpdated = true;
            }

            // mIsDeleted was cleared above, so this copies true when the update is deleted,
            // leaving the item deleted and the result true.
            if (isDeleted() != updatedModel.isDeleted()) {
                setIsDeleted(updatedModel.isDeleted());
                isUpdated = true;
            }

            if (updatedModel.getLikeStatus() != null) {
                if (!updatedModel.getLikeStatus().equals(getLikeStatus())) {
                    setLikeStatus(updatedModel.getLikeStatus());
                    isUpdated = true;
                }
            }

            // Custom params are replaced only when there are none yet or the entries differ.
            // A null or empty update never clears them.
            final Map<String, Object> updatedCustomParams = updatedModel.getCustomParams();
            if (updatedCustomParams != null && updatedCustomParams.size() > 0) {
                if (mCustomParams == null || !mCustomParams.equals(updatedCustomParams)) {
                    // The update's getCustomParams already returns a new HashMap, so the stored
                    // map is not shared with updatedModel.
                    setCustomParams(updatedCustomParams);
                    isUpdated = true;
                }
            }

            // Action definitions are replaced only when the entry count differs. A same-length
            // list with different entries is not taken, and a null or empty list never clears
            // them.
            final List<ActionDefinitionModel> updatedActionDefs = updatedModel.getActionDefs();
            if (updatedActionDefs != null && updatedActionDefs.size() > 0) {
                if (mActionDefs == null || mActionDefs.size() != updatedActionDefs.size()) {
                    // getActionDefs returns the update's own list, so after this both models hold
                    // the same list instance.
                    setActionDefs(updatedActionDefs);
                    isUpdated = true;
                }
            }
        }
        // Fields never merged are the two ids, action play, the injected and expired flags and the
        // deleted time.
        return isUpdated;
    }

    /**
     * Returns the id inherited from BaseModel, not mContentId.
     */
    public long getUniqueMapperId() {
        return getId();
    }

    public String getUsrStationId() {
        return mUsrStationId;
    }

    public void setUsrStationId(final String value) {
        mUsrStationId = value;
    }

    @Override
    public String getContentId() {
        return mContentId;
    }

    public void setContentId(final String value) {
        mContentId = value;
    }

    public int getSortOrderIndex() {
        return mSortOrderIndex;
    }

    public void setSortOrderIndex(final int value) {
        mSortOrderIndex = value;
    }

    /**
     * Three-state, as the field describes; callers must handle null as well as true and false.
     */
    public Boolean isLastPlayedContent() {
        return mIsLastPlayedContent;
    }

    public void setIsLastPlayedContent(final Boolean isLastPlayedContent) {
        mIsLastPlayedContent = isLastPlayedContent;
    }

    public Long getLastPlayedDate() {
        return mLastPlayedDate;
    }

    public void setLastPlayedDate(final Long lastPlayedDate) {
        mLastPlayedDate = lastPlayedDate;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String value) {
        mTitle = value;
    }

    @Override
    public String getDescription1() {
        return mDescription1;
    }

    public void setDescription1(final String value) {
        mDescription1 = value;
    }

    @Override
    public String getDescription2() {
        return mDescription2;
    }

    public void setDescription2(final String value) {
        mDescription2 = value;
    }

    @Override
    public String getRelevanceInfo() {
        return mRelevanceInfo;
    }

    public void setRelevanceInfo(final String value) {
        mRelevanceInfo = value;
    }

    @Override
    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(final String value) {
        mContentUrl = value;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(final String value) {
        mContentType = value;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(final String value) {
        mImageUrl = value;
    }

    @Override
    public String getContentProviderLogoUrl() {
        return mContentProviderLogoUrl;
    }

    public void setContentProviderLogoUrl(final String value) {
        mContentProviderLogoUrl = value;
    }

    @Override
    public String getContentProviderName() {
        return mContentProviderName;
    }

    public void setContentProviderName(final String value) {
        mContentProviderName = value;
    }

    @Override
    public String getContentProviderImageUrl() {
        return mContentProviderImageUrl;
    }

    public void setContentProviderImageUrl(final String value) {
        mContentProviderImageUrl = value;
    }

    @Override
    public String getContentProviderUrl() {
        return mContentProviderUrl;
    }

    public void setContentProviderUrl(final String value) {
        mContentProviderUrl = value;
    }

    @Override
    public Double getContentRating() {
        return mContentRating;
    }

    public void setContentRating(final Double value) {
        mContentRating = value;
    }

    @Override
    public Long getContentReviewCount() {
        return mContentReviewCount;
    }

    public void setContentReviewCount(final Long value) {
        mContentReviewCount = value;
    }

    @Override
    public String getMoreDetailsUrl() {
        return mMoreDetailsUrl;
    }

    public void setMoreDetailsUrl(final String value) {
        mMoreDetailsUrl = value;
    }

    @Override
    public Long getDuration() {
        return mDuration;
    }

    public void setDuration(final Long value) {
        mDuration = value;
    }

    @Override
    public Long getElapsedTime() {
        return mElapsedTime;
    }

    public void setElapsedTime(final Long value) {
        mElapsedTime = value;
    }

    @Override
    public Long getElapsedBytes() {
        return mElapsedBytes;
    }

    public void setElapsedBytes(final Long value) {
        mElapsedBytes = value;
    }

    @Override
    public Long getElapsedTimestamp() {
        return mElapsedTimestamp;
    }

    public void setElapsedTimestamp(final Long value) {
        mElapsedTimestamp = value;
    }

    @Override
    public Long getTime() {
        return mTime;
    }

    public void setTime(final Long value) {
        mTime = value;
    }

    @Override
    public String getColor() {
        return mColor;
    }

    public void setColor(final String value) {
        mColor = value;
    }

    @Override
    public Long getExpiration() {
        return mExpiration;
    }

    public void setExpiration(final Long value) {
        mExpiration = value;
    }

    @Override
    public String getCachePolicy() {
        return mCachePolicy;
    }

    public void setCachePolicy(final String value) {
        mCachePolicy = value;
    }

    /**
     * Reads the same field as isCanPrefetch, so both always agree.
     */
    public Boolean getCanPrefetch() {
        return mCanPrefetch;
    }

    public void setCanPrefetch(final Boolean value) {
        mCanPrefetch = value;
    }

    @Override
    public Boolean isExplicit() {
        return mIsExplicit;
    }

    public void setIsExplicit(final Boolean value) {
        mIsExplicit = value;
    }

    @Override
    public String getSourceSmId() {
        return mSourceSmId;
    }

    public void setSourceSmId(final String value) {
        mSourceSmId = value;
    }

    @Override
    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(final Double value) {
        mLatitude = value;
    }

    @Override
    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(final Double value) {
        mLongitude = value;
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    public void setPhone(final String value) {
        mPhone = value;
    }

    @Override
    public String getStreetAddress() {
        return mStreetAddress;
    }

    public void setStreetAddress(final String value) {
        mStreetAddress = value;
    }

    @Override
    public String getLikeStatus() {
        return mLikeStatus;
    }

    public void setLikeStatus(final String value) {
        mLikeStatus = value;
    }

    /**
     * Copies the entries one by one into a new HashMap; values are not copied, so nested maps or
     * lists stay shared with the source. Each key is cast to String, so a non-String key throws
     * ClassCastException. A null map gives null.
     */
    private static HashMap asHashMap(final Map map) {
        if (map == null) {
            return null;
        }
        HashMap newMap = new HashMap();
        for (Object key : map.keySet()) {
            String sKey = (String) key;
            Object value = map.get(sKey);
            newMap.put(key, value);
        }
        return newMap;
    }

    @Override
    public HashMap getCustomParams() {
        return asHashMap(mCustomParams);
    }

    /**
     * Gives null when the map is null, but JSON text for an empty map when the map exists and is
     * empty.
     */
    public String getCustomParamsAsJson() {
        return mCustomParams != null ? GsonUtil.asJsonText(mCustomParams) : null;
    }

    /**
     * Stores the reference as given, so later edits to the caller's map show through this model.
     */
    public void setCustomParams(final Map<String, Object> value) {
        mCustomParams = value;
    }

    /**
     * Parses JSON text such as getCustomParamsAsJson produces; null or empty text clears the
     * params.
     */
    public void setCustomParams(final String value) {
        if (!TextUtils.isEmpty(value)) {
            mCustomParams = GsonUtil.asMapOfStringToObject(value);
        } else {
            mCustomParams = null;
        }
    }

    @Override
    public List<ActionDefinitionModel> getActionDefs() {
        return mActionDefs;
    }

    /**
     * Gives null when the list is null, otherwise the JSON that ActionDefinitionModel builds for
     * the whole list.
     */
    public String getActionDefsAsJson() {
        return mActionDefs != null ? ActionDefinitionModel.asJsonText(mActionDefs) : null;
    }

    /**
     * Stores the list reference as given, without copying.
     */
    public void setActionDefs(final List<ActionDefinitionModel> value) {
        mActionDefs = value;
    }

    public void setActionDefs(final String value) {
        if (!TextUtils.isEmpty(value)) {
            // Parses JSON text such as getActionDefsAsJson produces; null or empty text clears the
            // list, so the field can be null here even though the constructor always sets a list.
            mActionDefs = ActionDefinitionModel.asListFromJson(value);
        } else {
            mActionDefs = null;
        }
    }

    @Override
    public Boolean isCanPrefetch() {
        return mCanPrefetch;
    }

    public String getActionPlay() {
        return mActionPlay;
    }

    public void setActionPlay(final String value) {
        mActionPlay = value;
    }

    public boolean isInjected() {
        return mIsInjected;
    }

    public void setIsInjected(final boolean value) {
        mIsInjected = value;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(final long value) {
        mStartTime = value;
    }

    /**
     * Reflects only what setIsExpired stored; it is not derived from mExpiration anywhere in this
     * class.
     */
    public boolean isExpired() {
        return mIsExpired;
    }

    public void setIsExpired(final boolean value) {
        mIsExpired = value;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    /**
     * Writes only the flag; mDeletedTime is left for the caller to set.
     */
    public void setIsDeleted(final boolean value) {
        mIsDeleted = value;
    }

    public long getDeletedTime() {
        return mDeletedTime;
    }

    public void setDeletedTime(final long value) {
        mDeletedTime = value;
    }
}
