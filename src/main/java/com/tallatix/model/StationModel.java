/*
 * Holds one station's stored state on top of BaseModel: identity and play-state values copied from
 * an IStationModel, and descriptive values read from its StationDescription. The copying
 * constructor builds a model from those SDK objects, and mergeWith folds a newer model into an
 * existing one field by field, reporting whether anything changed. The list and map fields have
 * paired JSON accessors (getXAsJson and the String overload of setX), so they can be kept as text
 * and rebuilt later. Exclusion is derived from tags at construction and can only be switched on by
 * merges, while the deleted flag is cleared by every merge.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.IStationModel;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.util.GsonUtil;
import com.tallatix.util.OrmUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StationModel extends BaseModel {

  private static final String TAG = StationModel.class.getSimpleName();

  protected String mName;
  protected String mLongName;
  protected String mAbout;
  /**
   * Paging flags for content after and before the current position; the copying constructor leaves
   * both false, and mergeWith copies them from an incoming content update.
   */
  protected boolean mMoreNext;
  protected boolean mMorePrev;
  public boolean isMorePrev() {
    return mMorePrev;
  }

  public void setMorePrev(boolean mMorePrev) {
    this.mMorePrev = mMorePrev;
  }

  public boolean isMoreNext() {
    return mMoreNext;
  }

  public void setMoreNext(boolean mMoreNext) {
    this.mMoreNext = mMoreNext;
  }

  protected String mConfigAppURL;
  protected Integer mStationOrder;
  protected Integer mPrefetchMax;
  /**
   * Built in the constructor by wrapping each SDK action definition; stored as JSON text through
   * getActionDefsAsJson and rebuilt through setActionDefs(String).
   */
  protected List<ActionDefinitionModel> mActionDefs;
  /**
   * Kept as enums in memory; getViewModesAsJson and setViewModes(String) convert them to and from
   * JSON text.
   */
  protected List<StationViewMode> mViewModes;
  protected String mTags;
  protected String mCachePolicy;
  protected String mStationClass;
  protected String mIconURL;
  protected String mStationStateStatus;
  protected String mStationStateExtAppStatus;
  protected String mContentProviderName;
  protected String mContentProviderLogoUrl;
  protected String mLikeImageUrl;
  protected String mDislikeImageUrl;
  protected String mLikeSelectedUrl;
  protected String mDislikeSelectedUrl;

  protected String mError;
  protected String mStationStateExtAppUrl;
  protected String mContentVersion;
  protected String mLastPlayedContent;
  protected String mDescriptionVer;
  protected String mUsrStationId;
  protected String mStationId;

  /**
   * Boxed so that null can mean "not known"; the copying constructor never sets it.
   */
  protected Boolean mIsCurrentStation;
  protected boolean mIsAutoResumePlaybackStation;
  /**
   * Set by the constructor when the tags contain policyBased or signature; mergeWith can turn it
   * on but never off.
   */
  private boolean mIsExcluded;
  
  protected Long mLastPlayedDate;
  protected Long mLastPlayedContentDate;
  protected Long mStationStateVer;
  protected Integer mPresetIndex;
  protected Boolean mIsExplicit;
  protected Boolean mIsFeatured;
  protected String mSmId;
  protected String mPhoneticNames;

  protected String mActionResults;
  protected String mRecentUsage;

  protected ContentUpdateModelImpl mContentUpdate;
  /**
   * Written out by getCustomParamsAsJson and rebuilt by setCustomParams(String).
   */
  protected Map<String, Object> mCustomParams;

  private String mActionPlay;
  /**
   * Cleared at the start of every mergeWith call, and its previous value seeds that call's result.
   */
  private boolean mIsDeleted;
  private long mDeletedTime;

  public StationModel() {
  }

  /**
   * A null station leaves every field at its default (null objects, false flags). Station-level
   * values are copied first, then the description values, then order, error and content update.
   */
  public StationModel(IStationModel station) {
    if (station != null) {
      setUsrStationId(station.getUsrStationId());
      setContentVersion(station.getContentVersion());
      setLastPlayedContent(station.getLastPlayedContent());
      setLastPlayedContentDate(station.getLastPlayedContentDate());
      setStationStateVer(station.getStationStateVer());
      setStationStateStatus(station.getStationStateStatus());
      setStationStateExtAppStatus(station.getStationStateExtAppStatus());
      setStationStateExtAppUrl(station.getStationStateExtAppUrl());
      setPresetIndex(station.getPresetIndex());

      // Description values are filled only when a description is present; otherwise names, icons,
      // lists and the excluded flag keep their defaults. Several values below are read through a
      // cast to StationDescriptionImpl, so another StationDescription implementation would throw
      // ClassCastException.
      StationDescription stationDescription = station.getStationDescription();
      if (stationDescription != null) {
        setDescriptionVer(stationDescription.getDescriptionVersion());
        setSmId(stationDescription.getSmId());
        setName(stationDescription.getName());
        setLongName(stationDescription.getLongName());
        setPhoneticNames(stationDescription.getPhoneticNames());
        setIconURL(stationDescription.getIconURL());
        setContentProviderLogoUrl(stationDescription.getContentProviderLogoURL());
        setContentProviderName(stationDescription.getStationContentProviderName());
        setAbout(stationDescription.getAbout());
        setStationClass(stationDescription.getStationClass());
        setIsFeatured(stationDescription.isFeatured());
        setPrefetchMax(stationDescription.getPrefetchMax());
        // The cache policy is stored as its hint string, so this line expects
        // getStationCachePolicy to return a non-null policy.
        setCachePolicy(stationDescription.getStationCachePolicy().getHintString());
        setConfigAppUrl(stationDescription.getConfigAppUrl());
        setIsExplicit(stationDescription.getExplicit());
        setPhoneticNames(stationDescription.getPhoneticNames());
        String tags = stationDescription.getTags();
        setTags(tags);
        // This is a substring test, so tags text such as "a,signature,b" marks the station
        // excluded. The test runs only here: setTags and mergeWith do not rederive the flag.
        if (StringUtility.isNotEmpty(tags)) {
          if (tags.contains("policyBased") || tags.contains("signature")) {
            setIsExcluded(true);
          }
        }

        // optional icon urls
        String likeIcon = ((StationDescriptionImpl) stationDescription).getLikeIconURL();
        // A missing like-icon URL is stored as EMPTY_STRING rather than null; the three other icon
        // URLs below follow the same pattern.
        if (likeIcon == null) {
          likeIcon = EMPTY_STRING;
        }
        setLikeImageUrl(likeIcon);

        String dislikeIcon = ((StationDescriptionImpl) stationDescription).getDislikeIconURL();
        if (dislikeIcon == null) {
          dislikeIcon = EMPTY_STRING;
        }
        setDislikeImageUrl(dislikeIcon);

        String likeSelectedIcon =
            ((StationDescriptionImpl) stationDescription).getLikeSelectedIconURL();
        if (likeSelectedIcon == null) {
          likeSelectedIcon = EMPTY_STRING;
        }
        setLikeSelectedUrl(likeSelectedIcon);

        String dislikeSelectedIcon =
            ((StationDescriptionImpl) stationDescription).getDislikeSelectedIconURL();
        if (dislikeSelectedIcon == null) {
          dislikeSelectedIcon = EMPTY_STRING;
        }
        setDislikeSelectedUrl(dislikeSelectedIcon);

        List<StationViewMode> list = ((StationDescriptionImpl) stationDescription).getViewModes();
        setViewModes(list);

        Map<String, Object> customParamsMap = stationDescription.getCustomParams();
        setCustomParams(customParamsMap);

        List<ActionDefinitionImpl> inList = ((StationDescriptionImpl) stationDescription).getActionDefs();
        List<ActionDefinitionModel> outList = new ArrayList<ActionDefinitionModel>();
        // Each SDK definition is wrapped in order; the loop expects getActionDefs to return a
        // list, since a null would throw NullPointerException.
        for (ActionDefinitionImpl adi : inList) {
          outList.add(new ActionDefinitionModel(adi));
        }
        setActionDefs(outList);
      }

      // These values are copied whether or not a description was present.
      setStationOrder(station.getStationOrder());
      setError(station.getError());
      setContentUpdate(station.getContentUpdate());
    }
  }

  /**
   * Copies newer values from updatedModel and returns true when anything changed or when this
   * model had been flagged deleted. Scalar fields follow one rule: a null incoming value keeps the
   * current one, and only a non-null unequal value is copied. For example, with current name "A",
   * incoming "A" changes nothing, incoming "B" replaces it and counts as an update, and incoming
   * null keeps "A". A null updatedModel only clears the deleted flag.
   */
  public boolean mergeWith(StationModel updatedModel) {
    // Seeding the result with the old deleted flag makes a merge into a deleted station report an
    // update even when every field matches.
    boolean isUpdated = mIsDeleted;
    // The flag is cleared before the id check, so a rejected merge still leaves the station
    // undeleted while returning false.
    mIsDeleted = false;
    if (updatedModel != null) {
      // Both models must share a non-empty user station id; an empty, null or different incoming
      // id is logged and the merge returns false without touching any field.
      if (TextUtils.isEmpty(updatedModel.getUsrStationId())
          || !updatedModel.getUsrStationId().equals(getUsrStationId())) {
        ALog.e(TAG, "mergeWith ERROR merging mismatch old usrStationId = "
            + getUsrStationId() + ", new = " + updatedModel.getUsrStationId());
        return false;
      }
      if (updatedModel.getContentVersion() != null
          && !updatedModel.getContentVersion().equals(getContentVersion())) {
        setContentVersion(updatedModel.getContentVersion());
        isUpdated = true;
      }

      // The paging flags come from the incoming content update, not from updatedModel's own paging
      // flags; with no content update both keep their current values.
      if (updatedModel.getContentUpdate() != null
          && isMoreNext() != updatedModel.getContentUpdate().hasMoreNextContent()) {
        setMoreNext(updatedModel.getContentUpdate().hasMoreNextContent());
        isUpdated = true;
      }

      if (updatedModel.getContentUpdate() != null
          && isMorePrev() != updatedModel.getContentUpdate().hasMorePreviousContent()) {
        setMorePrev(updatedModel.getContentUpdate().hasMorePreviousContent());
        isUpdated = true;
      }

      // For this flag, and for featured and explicit below, a null incoming value keeps the
      // current value.
      if (updatedModel.isCurrentStation() != null && isCurrentStation() != updatedModel.isCurrentStation()) {
        setIsCurrentStation(updatedModel.isCurrentStation());
        isUpdated = true;
      }

      if (updatedModel.getLastPlayedDate() != null
          && !updatedModel.getLastPlayedDate().equals(getLastPlayedDate())) {
        setLastPlayedDate(updatedModel.getLastPlayedDate());
        isUpdated = true;
      }

      if (updatedModel.getLastPlayedContent() != null
          && !updatedModel.getLastPlayedContent().equals(getLastPlayedContent())) {
        setLastPlayedContent(updatedModel.getLastPlayedContent());
        isUpdated = true;
      }
      if (updatedModel.getLastPlayedContentDate() != null
          && !updatedModel.getLastPlayedContentDate().equals(getLastPlayedContentDate())) {
        setLastPlayedContentDate(updatedModel.getLastPlayedContentDate());
        isUpdated = true;
      }
      if (updatedModel.getStationStateVer() != null
          && !updatedModel.getStationStateVer().equals(getStationStateVer())) {
        setStationStateVer(updatedModel.getStationStateVer());
        isUpdated = true;
      }
      if (updatedModel.getStationStateStatus() != null
          && !updatedModel.getStationStateStatus().equals(getStationStateStatus())) {
        setStationStateStatus(updatedModel.getStationStateStatus());
        isUpdated = true;
      }
      if (updatedModel.getStationStateExtAppStatus() != null
          && !updatedModel.getStationStateExtAppStatus().equals(getStationStateExtAppStatus())) {
        setStationStateExtAppStatus(updatedModel.getStationStateExtAppStatus());
        isUpdated = true;
      }
      if (updatedModel.getStationStateExtAppUrl() != null
          && !updatedModel.getStationStateExtAppUrl().equals(getStationStateExtAppUrl())) {
        setStationStateExtAppUrl(updatedModel.getStationStateExtAppUrl());
        isUpdated = true;
      }
      if (updatedModel.getPresetIndex() != null
          && !updatedModel.getPresetIndex().equals(getPresetIndex())) {
        setPresetIndex(updatedModel.getPresetIndex());
        isUpdated = true;
      }
      if (updatedModel.getDescriptionVer() != null
          && !updatedModel.getDescriptionVer().equals(getDescriptionVer())) {
        setDescriptionVer(updatedModel.getDescriptionVer());
        isUpdated = true;
      }
      if (updatedModel.getSmId() != null && !updatedModel.getSmId().equals(getSmId())) {
        setSmId(updatedModel.getSmId());
        isUpdated = true;
      }
      if (updatedModel.getName() != null && !updatedModel.getName().equals(getName())) {
        setName(updatedModel.getName());
        isUpdated = true;
      }
      if (updatedModel.getLongName() != null && !updatedModel.getLongName().equals(getLongName())) {
        setLongName(updatedModel.getLongName());
        isUpdated = true;
      }
      if (updatedModel.getPhoneticNames() != null
          && !updatedModel.getPhoneticNames().equals(getPhoneticNames())) {
        setPhoneticNames(updatedModel.getPhoneticNames());
        isUpdated = true;
      }
      if (updatedModel.getIconURL() != null
          && !updatedModel.getIconURL().equals(getIconURL())) {
        setIconURL(updatedModel.getIconURL());
        isUpdated = true;
      }
      if (updatedModel.getContentProviderLogoUrl() != null
          && !updatedModel.getContentProviderLogoUrl().equals(getContentProviderLogoUrl())) {
        setContentProviderLogoUrl(updatedModel.getContentProviderLogoUrl());
        isUpdated = true;
      }
      if (updatedModel.getContentProviderName() != null
          && !updatedModel.getContentProviderName().equals(getContentProviderName())) {
        setContentProviderName(updatedModel.getContentProviderName());
        isUpdated = true;
      }
      if (updatedModel.getAbout() != null && !updatedModel.getAbout().equals(getAbout())) {
        setAbout(updatedModel.getAbout());
        isUpdated = true;
      }
      if (updatedModel.getStationClass() != null
          && !updatedModel.getStationClass().equals(getStationClass())) {
        setStationClass(updatedModel.getStationClass());
        isUpdated = true;
      }
      if (updatedModel.getTags() != null
          && !updatedModel.getTags().equals(getTags())) {
        setTags(updatedModel.getTags());
        isUpdated = true;
      }
      if (updatedModel.isFeatured() != null && isFeatured() != updatedModel.isFeatured()) {
        setIsFeatured(updatedModel.isFeatured());
        isUpdated = true;
      }
      if (updatedModel.getPrefetchMax() != null
          && !updatedModel.getPrefetchMax().equals(getPrefetchMax())) {
        setPrefetchMax(updatedModel.getPrefetchMax());
        isUpdated = true;
      }
      if (updatedModel.getCachePolicy() != null
          && !updatedModel.getCachePolicy().equals(getCachePolicy())) {
        setCachePolicy(updatedModel.getCachePolicy());
        isUpdated = true;
      }
      if (updatedModel.getConfigAppUrl() != null
          && !updatedModel.getConfigAppUrl().equals(getConfigAppUrl())) {
        setConfigAppUrl(updatedModel.getConfigAppUrl());
        isUpdated = true;
      }
      if (updatedModel.isExplicit() != null && isExplicit() != updatedModel.isExplicit()) {
        setIsExplicit(updatedModel.isExplicit());
        isUpdated = true;
      }
      // Unlike the scalar fields, view modes, custom params and action definitions are not
      // compared: any non-empty incoming collection replaces the current one and counts as an
      // update, while a null or empty one keeps it, so a merge can never clear these collections.
      if (updatedModel.getViewModes() != null && updatedModel.getViewModes().size() > 0) {
        setViewModes(updatedModel.getViewModes());
        isUpdated = true;
      }
      if (updatedModel.getCustomParams() != null && updatedModel.getCustomParams().size() > 0) {
        setCustomParams(updatedModel.getCustomParams());
        isUpdated = true;
      }
      if (updatedModel.getActionDefs() != null && updatedModel.getActionDefs().size() > 0) {
        setActionDefs(updatedModel.getActionDefs());
        isUpdated = true;
      }
      if (updatedModel.getStationOrder() != null
          && !updatedModel.getStationOrder().equals(getStationOrder())) {
        setStationOrder(updatedModel.getStationOrder());
        isUpdated = true;
      }
      if (updatedModel.getError() != null
          && !updatedModel.getError().equals(getError())) {
        setError(updatedModel.getError());
        isUpdated = true;
      }

      // Propagate excluded flag only if "true",
      // and only if currently not set.
      if (updatedModel.isExcluded() && !isExcluded()) {
        setIsExcluded(updatedModel.isExcluded());
        isUpdated = true;
      }
      
      // Any non-null content update replaces the current one and counts as a change, even when its
      // contents equal the old ones.
      if (updatedModel.getContentUpdate() != null) {
        setContentUpdate(updatedModel.getContentUpdate());
        isUpdated = true;
      }
    }
    return isUpdated;
  }

  /**
   * Returns the BaseModel id, not the user station id or the station id.
   */
  public long getUniqueMapperId() {
    return getId();
  }

  public String getUsrStationId() {
    return mUsrStationId;
  }

  public void setUsrStationId(String usrStationId) {
    mUsrStationId = usrStationId;
  }

  public String getContentVersion() {
    return mContentVersion;
  }

  public void setContentVersion(String value) {
    mContentVersion = value;
  }

  /**
   * Returns null until a value is set through mergeWith or the setter, because the copying
   * constructor leaves it unset.
   */
  public Boolean isCurrentStation() {
    return mIsCurrentStation;
  }

  public void setIsCurrentStation(Boolean value) {
    mIsCurrentStation = value;
  }

  public boolean isAutoResumePlaybackStation() {
    return mIsAutoResumePlaybackStation;
  }

  public void setIsAutoResumePlaybackStation(boolean value) {
    mIsAutoResumePlaybackStation = value;
  }

  /**
   * Like the current-station flag, this stays null until set, since the copying constructor does
   * not fill it.
   */
  public Long getLastPlayedDate() {
    return mLastPlayedDate;
  }

  public void setLastPlayedDate(Long value) {
    mLastPlayedDate = value;
  }

  public String getLastPlayedContent() {
    return mLastPlayedContent;
  }

  public void setLastPlayedContent(String lastPlayedContent) {
    mLastPlayedContent = lastPlayedContent;
  }

  public Long getLastPlayedContentDate() {
    return mLastPlayedContentDate;
  }

  public void setLastPlayedContentDate(Long lastPlayedContentDate) {
    mLastPlayedContentDate = lastPlayedContentDate;
  }

  public Long getStationStateVer() {
    return mStationStateVer;
  }

  public void setStationStateVer(Long stationStateVer) {
    mStationStateVer = stationStateVer;
  }

  public String getStationStateStatus() {
    return mStationStateStatus;
  }

  public void setStationStateStatus(String stationStateStatus) {
    mStationStateStatus = stationStateStatus;
  }

  public String getStationStateExtAppStatus() {
    return mStationStateExtAppStatus;
  }

  public void setStationStateExtAppStatus(String stationStateExtAppStatus) {
    mStationStateExtAppStatus = stationStateExtAppStatus;
  }

  public String getStationStateExtAppUrl() {
    return mStationStateExtAppUrl;
  }

  public void setStationStateExtAppUrl(String stationStateExtAppUrl) {
    mStationStateExtAppUrl = stationStateExtAppUrl;
  }

  public Integer getStationOrder() {
    return mStationOrder;
  }

  public void setStationOrder(Integer stationOrder) {
    mStationOrder = stationOrder;
  }

  public String getError() {
    return mError;
  }

  public void setError(String error) {
    mError = error;
  }

  public Integer getPresetIndex() {
    return mPresetIndex;
  }

  public void setPresetIndex(Integer presetIndex) {
    mPresetIndex = presetIndex;
  }

  public String getDescriptionVer() {
    return mDescriptionVer;
  }

  public void setDescriptionVer(String descriptionVer) {
    mDescriptionVer = descriptionVer;
  }

  public String getSmId() {
    return mSmId;
  }

  public void setSmId(String smId) {
    mSmId = smId;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public String getPhoneticNames() {
    return mPhoneticNames;
  }

  public void setPhoneticNames(String phoneticNames) {
    mPhoneticNames = phoneticNames;
  }

  public String getIconURL() {
    return mIconURL;
  }

  public void setIconURL(String iconURL) {
    mIconURL = iconURL;
  }

  public String getContentProviderLogoUrl() {
    return mContentProviderLogoUrl;
  }

  public void setContentProviderLogoUrl(String contentProviderLogoUrl) {
    mContentProviderLogoUrl = contentProviderLogoUrl;
  }

  public String getContentProviderName() {
    return mContentProviderName;
  }

  public void setContentProviderName(String contentProviderName) {
    mContentProviderName = contentProviderName;
  }

  public String getAbout() {
    return mAbout;
  }

  public void setAbout(String about) {
    mAbout = about;
  }

  public String getStationClass() {
    return mStationClass;
  }

  public void setStationClass(String stationClass) {
    mStationClass = stationClass;
  }

  public String getTags() {
    return mTags;
  }

  /**
   * Changing tags here does not update the excluded flag; only the copying constructor derives it
   * from tags.
   */
  public void setTags(String tags) {
    mTags = tags;
  }

  public Boolean isFeatured() {
    return mIsFeatured;
  }

  public void setIsFeatured(Boolean isFeatured) {
    mIsFeatured = isFeatured;
  }

  public Integer getPrefetchMax() {
    return mPrefetchMax;
  }

  public void setPrefetchMax(Integer prefetchMax) {
    mPrefetchMax = prefetchMax;
  }

  public String getCachePolicy() {
    return mCachePolicy;
  }

  /**
   * The constructor stores the policy's hint string here.
   */
  public void setCachePolicy(String cachePolicy) {
    mCachePolicy = cachePolicy;
  }

  public String getConfigAppUrl() {
    return mConfigAppURL;
  }

  public void setConfigAppUrl(String configAppURL) {
    mConfigAppURL = configAppURL;
  }

  public Boolean isExplicit() {
    return mIsExplicit;
  }

  public void setIsExplicit(Boolean isExplicit) {
    mIsExplicit = isExplicit;
  }

  /**
   * The four like and dislike icon URLs are set by the constructor but left unchanged by
   * mergeWith.
   */
  public String getLikeImageUrl() {
    return mLikeImageUrl;
  }

  public void setLikeImageUrl(String value) {
    this.mLikeImageUrl = value;
  }

  public String getDislikeImageUrl() {
    return mDislikeImageUrl;
  }

  public void setDislikeImageUrl(String value) {
    this.mDislikeImageUrl = value;
  }

  public String getLikeSelectedUrl() {
    return mLikeSelectedUrl;
  }

  public void setLikeSelectedUrl(String value) {
    this.mLikeSelectedUrl = value;
  }

  public String getDislikeSelectedUrl() {
    return mDislikeSelectedUrl;
  }

  public void setDislikeSelectedUrl(String value) {
    this.mDislikeSelectedUrl = value;
  }

  public List<ActionDefinitionModel> getActionDefs() {
    return mActionDefs;
  }

  /**
   * Yields null when no definitions are held, which setActionDefs(String) turns back into a null
   * list.
   */
  public String getActionDefsAsJson() {
    return mActionDefs != null ? ActionDefinitionModel.asJsonText(mActionDefs) : null;
  }

  public void setActionDefs(List<ActionDefinitionModel> value) {
    mActionDefs = value;
  }

  /**
   * Rebuilds the list from text written by getActionDefsAsJson; null or empty text sets the list
   * to null rather than to an empty list.
   */
  public void setActionDefs(String value) {
    if (!TextUtils.isEmpty(value)) {
      mActionDefs = ActionDefinitionModel.asListFromJson(value);
    } else {
      mActionDefs = null;
    }
  }

  public List<StationViewMode> getViewModes() {
    return mViewModes;
  }

  public String getViewModesAsJson() {
    // Stays null when no view modes are held, which setViewModes(String) maps back to null.
    String jsonText = null;
    if (mViewModes != null) {
      // First convert the view mode enums to strings, then to Json!
      List<String> list = OrmUtil.asListOfText(mViewModes);
      jsonText = GsonUtil.asJsonText(list);
    }
    return jsonText;
  }

  public void setViewModes(List<StationViewMode> value) {
    mViewModes = value;
  }

  /**
   * Reverses getViewModesAsJson: JSON text to a list of strings through GsonUtil, then to
   * view-mode enums through OrmUtil; null or empty text clears the list.
   */
  public void setViewModes(String value) {
    if (!TextUtils.isEmpty(value)) {
      List<String> list = GsonUtil.asListOfString(value);
      mViewModes = OrmUtil.asListOfViewMode(list);
    } else {
      mViewModes = null;
    }
  }

  public Map<String, Object> getCustomParams() {
    return mCustomParams;
  }

  /**
   * Yields null when no map is held, so a round trip through setCustomParams(String) keeps it
   * null.
   */
  public String getCustomParamsAsJson() {
    return mCustomParams != null ? GsonUtil.asJsonText(mCustomParams) : null;
  }

  public void setCustomParams(Map<String, Object> value) {
    mCustomParams = value;
  }

  /**
   * Null or empty text sets the map to null instead of an empty map.
   */
  public void setCustomParams(String value) {
    if (!TextUtils.isEmpty(value)) {
      mCustomParams = GsonUtil.asMapOfStringToObject(value);
    } else {
      mCustomParams = null;
    }
  }

  public String getLongName() {
    return mLongName;
  }

  public void setLongName(String LongName) {
    this.mLongName = LongName;
  }

  /**
   * Separate from the user station id checked by mergeWith; merging neither compares nor copies
   * this value.
   */
  public String getStationId() {
    return mStationId;
  }

  public void setStationId(String stationId) {
    this.mStationId = stationId;
  }

  /**
   * Like the action results, action play, auto-resume flag and deleted time, this value is neither
   * set by the copying constructor nor touched by mergeWith.
   */
  public String getRecentUsage() {
    return mRecentUsage;
  }

  public void setRecentUsage(String recentUsage) {
    mRecentUsage = recentUsage;
  }

  public String getActionResults() {
    return mActionResults;
  }

  public void setActionResults(String actionResults) {
    mActionResults = actionResults;
  }

  public ContentUpdateModelImpl getContentUpdate() {
    return mContentUpdate;
  }

  public void setContentUpdate(ContentUpdateModelImpl contentUpdate) {
    mContentUpdate = contentUpdate;
  }

  public String getActionPlay() {
    return mActionPlay;
  }

  public void setActionPlay(String value) {
    mActionPlay = value;
  }

  /**
   * mergeWith resets this flag, so a station marked deleted becomes active again on its next
   * merge.
   */
  public boolean isDeleted() {
    return mIsDeleted;
  }

  public void setIsDeleted(boolean value) {
    mIsDeleted = value;
  }

  public long getDeletedTime() {
    return mDeletedTime;
  }

  public void setDeletedTime(long value) {
    mDeletedTime = value;
  }

  public boolean isExcluded() {
    return mIsExcluded;
  }

  public void setIsExcluded(boolean mIsExcluded) {
    this.mIsExcluded = mIsExcluded;
  }

  /**
   * Compares the station class with lbs ignoring case, so "LBS" or "Lbs" match; a null class gives
   * false.
   */
  public boolean isLbs() {
    return "lbs".equalsIgnoreCase(mStationClass);
  }

  public StationDescription getStationDescription() {
    throw new UnsupportedOperationException();
  }

}
