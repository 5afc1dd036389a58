/*
 * Holds the description of one station and builds it from one of two JSON shapes. The newer shape
 * is keyed by "stationId" and gets an id prefixed "NEW". The older shape is keyed by "serviceId",
 * carries a nested "parameters" object and gets an id prefixed "OLD". Each initializer sets a
 * protocol flag, and getExplicit later reads that flag to decide where the explicit flag comes
 * from. getIconURL falls back to custom params when the stored URL is the empty string.
 * toJSONObject writes the newer shape back out, and isEqualTo compares field by field, stopping at
 * the first difference.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.util.TestUtil;
import com.tallatix.java.sdk.impl.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder: the initialize methods overwrite fields in place on an existing instance, and
 * any field a given path does not touch keeps its earlier value.
 */
public class StationDescriptionImpl implements StationDescription, IJsonFieldNameConstants {

  private static final boolean DEBUG = false;
  private static final String TAG = "StationDescriptionImpl";

  /**
   * Prefixed "NEW" or "OLD" by the initializers, and the String constructor reads that prefix.
   * isEqual calls equals on it, so it must be non-null before isEqual runs.
   */
  private String mStationId = null;

  /**
   * Starts as NEWPROTO. initializeFromJSONObject leaves it alone. The String constructor with a
   * non-"NEW" id and the old-protocol paths replace it.
   */
  public StationType mType = StationType.STATION_TYPE_NEWPROTO; // station type
  /**
   * Starts as NONE and is changed only by the constructors that take a subtype or JSON, by the
   * old-protocol initializer, or by setStationSubType.
   */
  public StationSubtype mSubtype = StationSubtype.STATION_SUBTYPE_NONE; // station
                                                                        // subtype

  private String mIconURL;

  /* Station Description */
  private String mDescriptionVersion; // station description version
  /**
   * Filled from "smId" by both initializeFromJSONObject and create, and written back by
   * toJSONObject when non-null.
   */
  private String mSmId; // service model id
  private String mName; // station name
  private String titleName;
  private String mLongName;
  /**
   * Defaults to 0, and missing JSON also yields 0 through optInt. toJSONObject treats -1 as
   * "unset" and omits it, so 0 is still written out.
   */
  private int mPresetIndex;
  private String mContentProviderLogoURL;
  private String mContentProviderName;
  /**
   * Must be non-null before setViewModeList runs. The value "lbs" switches the default view modes
   * to LIST only.
   */
  private String mStationClass;
  private String mTags;
  private boolean mIsFeatured;
  private boolean mIsExplicit;
  /**
   * Same -1 rule as mPresetIndex in toJSONObject. A missing "prefetchMax" becomes 0 and is
   * serialized.
   */
  private int mPrefetchMax;
  /**
   * Compared by reference in isEqualTo, and serialized through getHintString.
   */
  private CacheHint mCachePolicy;
  /**
   * Holds StationViewMode constants, compared with == in isEqualViewModes. It stays null until a
   * "viewModes" array or a setter fills it.
   */
  private List mViewModes; // of StationViewMode
  /**
   * Stays null when the JSON has no "actionDefs". isEqualActionDefs casts each element to
   * ActionDefinitionImpl.
   */
  private List mActionDefs; // of ActionDefinition
  /**
   * Stored without the copy step used by most other string setters.
   */
  private String mConfigAppUrl;
  // Station Custom Parameters - optional
  private CustomParams mStationCustomParams;
  // This is populated from the Station description custom params (if found)
  protected HashMap mCustomParams;
  /**
   * Read from "phoneticNames" only on the new-protocol path, and compared in isEqualTo.
   */
  private String mPhoneticNames;

  /**
   * The old-protocol path fills it from "displayName" or "areaName". The new-protocol path and
   * create set it to "".
   */
  private String mIconName; // station icon name
  /**
   * Filled from "desc" in old-protocol parameters, or from "about" in new-protocol JSON and in
   * create.
   */
  private String mAbout; // station description

  /**
   * These four URLs take precedence in the Station-taking getters when non-empty. A null or ""
   * value makes those getters fall back to the station's action definitions.
   */
  private String mLikeIconURL;
  private String mDislikeIconURL;
  private String mLikeSelectedIconURL;
  private String mDislikeSelectedIconURL;

  /**
   * When false, getExplicit may take the answer from the "explicit" custom param instead of
   * mIsExplicit.
   */
  private boolean mIsUsingNewProtocol = false;

  /**
   * For old-protocol descriptions, getExplicit may ignore this value when mCustomParams has an
   * "explicit" key.
   */
  public void setIsExplicit(boolean value) {
    mIsExplicit = value;
  }

  // **************************************************************************
  // Embedded class
  public static class StationType {
    /**
     * Integer code passed to the private constructor. valueOf maps codes back to the shared
     * instances below.
     */
    private final int stationType;

    /**
     * Each constant is a single shared instance, so callers compare types with == (see
     * isTypeSubTypeEqual).
     */
    public static final StationType STATION_TYPE_GROUP = new StationType(10000);
    public static final StationType STATION_TYPE_MAGNET = new StationType(10001);
    public static final StationType STATION_TYPE_TRAFFIC = new StationType(10002);
    public static final StationType STATION_TYPE_VOICENOTES = new StationType(10004);

    /**
     * valueOf returns INVISIBLE for every code it does not list, including 20000 and 50000, so
     * valueOf never yields NEWPROTO.
     */
    public static final StationType STATION_TYPE_INVISIBLE = new StationType(20000);
    public static final StationType STATION_TYPE_NEWPROTO = new StationType(50000);

    /**
     * Private, so only the static constants exist and identity comparison matches equal codes.
     */
    private StationType(int type) {
      stationType = type;
    }

    /**
     * Gets the station type
     * 
     * @return station type
     */
    public int getStationType() {
      return stationType;
    }

    /**
     * Examples: valueOf(10002) returns TRAFFIC. valueOf(0), which is what optInt gives for a
     * missing "type", falls to the default and returns INVISIBLE.
     */
    public static StationType valueOf(int type) {

      switch (type) {
        case 10000:
          return STATION_TYPE_GROUP;
        case 10001:
          return STATION_TYPE_MAGNET;
        case 10002:
          return STATION_TYPE_TRAFFIC;
        case 10004:
          return STATION_TYPE_VOICENOTES;
        default:
          return STATION_TYPE_INVISIBLE;
      }
    }

  }

  // **************************************************************************
  // Embedded class
  public static class StationSubtype {
    /**
     * Integer code for this subtype. Codes are grouped by hundreds/thousands per family: group
     * 1-7, magnet 1000-1010, traffic 2000-2004, voicenotes 4000-4999.
     */
    private final int stationSubtype;

    /**
     * Returned by valueOf for any unlisted code, including 0 from a missing "subtype" and gaps
     * such as 3 or 4002.
     */
    public static final StationSubtype STATION_SUBTYPE_NONE = new StationSubtype(0);

    // Group stations
    public static final StationSubtype STATION_SUBTYPE_GROUP_MAGNET = new StationSubtype(1);
    public static final StationSubtype STATION_SUBTYPE_GROUP_TRAFFIC = new StationSubtype(2);
    public static final StationSubtype STATION_SUBTYPE_GROUP_SHOUTS = new StationSubtype(4);
    public static final StationSubtype STATION_SUBTYPE_GROUP_NEARBY = new StationSubtype(6);
    public static final StationSubtype STATION_SUBTYPE_GROUP_MAX = new StationSubtype(7);

    // Magnet stations
    public static final StationSubtype STATION_SUBTYPE_MAGNET_BASE = new StationSubtype(1000);

    public static final StationSubtype STATION_SUBTYPE_MAGNET_FIND = new StationSubtype(1001);
    public static final StationSubtype STATION_SUBTYPE_MAGNET_HUNGRY = new StationSubtype(1002);
    public static final StationSubtype STATION_SUBTYPE_MAGNET_COFFEE = new StationSubtype(1003);
    public static final StationSubtype STATION_SUBTYPE_MAGNET_POLICE = new StationSubtype(1004);
    public static final StationSubtype STATION_SUBTYPE_MAGNET_ERRANDS = new StationSubtype(1005);
    public static final StationSubtype STATION_SUBTYPE_MAGNET_BATHROOM = new StationSubtype(1006);
    public static final StationSubtype STATION_SUBTYPE_MAGNET_GAS = new StationSubtype(1007);
    public static final StationSubtype STATION_SUBTYPE_MAGNET_CALENDAR = new StationSubtype(1008);
    public static final StationSubtype STATION_SUBTYPE_MAGNET_WEATHER = new StationSubtype(1009);
    public static final StationSubtype STATION_SUBTYPE_MAGNET_MAX = new StationSubtype(1010);

    // Traffic stations
    public static final StationSubtype STATION_SUBTYPE_TRAFFIC_BASE = new StationSubtype(2000);

    public static final StationSubtype STATION_SUBTYPE_TRAFFIC_EXPLICIT = new StationSubtype(2001);
    public static final StationSubtype STATION_SUBTYPE_TRAFFIC_AUTOMATIC = new StationSubtype(2002);
    public static final StationSubtype STATION_SUBTYPE_TRAFFIC_NEARBY = new StationSubtype(2003);
    public static final StationSubtype STATION_SUBTYPE_TRAFFIC_MAX = new StationSubtype(2004);

    // Voicenotes stations
    public static final StationSubtype STATION_SUBTYPE_VOICENOTES_BASE = new StationSubtype(4000);

    public static final StationSubtype STATION_SUBTYPE_VOICENOTES_CORRIDOR = new StationSubtype(
        4001);
    public static final StationSubtype STATION_SUBTYPE_VOICENOTES_CITY = new StationSubtype(4003);
    public static final StationSubtype STATION_SUBTYPE_VOICENOTES_TOPIC = new StationSubtype(4005);
    public static final StationSubtype STATION_SUBTYPE_VOICENOTES_FOLLOWING = new StationSubtype(
        4008);
    public static final StationSubtype STATION_SUBTYPE_VOICENOTES_FACEBOOK = new StationSubtype(
        4100);
    public static final StationSubtype STATION_SUBTYPE_VOICENOTES_TWITTERSELF = new StationSubtype(
        4102);
    public static final StationSubtype STATION_SUBTYPE_VOICENOTES_IPOD = new StationSubtype(4200);
    public static final StationSubtype STATION_SUBTYPE_VOICENOTES_MAX = new StationSubtype(4999);

    /**
     * Private for the same reason as StationType's constructor: subtypes are compared by reference
     * in isTypeSubTypeEqual.
     */
    private StationSubtype(int type) {
      stationSubtype = type;
    }

    /**
     * Gets the station subtype
     * 
     * @return station subtype
     */
    public int getStationSubtype() {
      return stationSubtype;
    }

    /**
     * Each case returns the shared constant for its exact code. There is no range check, so 1011
     * or 4150 map to NONE rather than to a family base.
     */
    public static StationSubtype valueOf(int type) {
      switch (type) {

        // Group station
        case 1:
          return STATION_SUBTYPE_GROUP_MAGNET;
        case 2:
          return STATION_SUBTYPE_GROUP_TRAFFIC;
        case 4:
          return STATION_SUBTYPE_GROUP_SHOUTS;
        case 6:
          return STATION_SUBTYPE_GROUP_NEARBY;
        case 7:
          return STATION_SUBTYPE_GROUP_MAX;

          // Magnet stations
        case 1000:
          return STATION_SUBTYPE_MAGNET_BASE;
        case 1001:
          return STATION_SUBTYPE_MAGNET_FIND;
        case 1002:
          return STATION_SUBTYPE_MAGNET_HUNGRY;
        case 1003:
          return STATION_SUBTYPE_MAGNET_COFFEE;
        case 1004:
          return STATION_SUBTYPE_MAGNET_POLICE;
        case 1005:
          return STATION_SUBTYPE_MAGNET_ERRANDS;
        case 1006:
          return STATION_SUBTYPE_MAGNET_BATHROOM;
        case 1007:
          return STATION_SUBTYPE_MAGNET_GAS;
        case 1008:
          return STATION_SUBTYPE_MAGNET_CALENDAR;
        case 1009:
          return STATION_SUBTYPE_MAGNET_WEATHER;
        case 1010:
          return STATION_SUBTYPE_MAGNET_MAX;

          // Traffic stations
        case 2000:
          return STATION_SUBTYPE_TRAFFIC_BASE;
        case 2001:
          return STATION_SUBTYPE_TRAFFIC_EXPLICIT;
        case 2002:
          return STATION_SUBTYPE_TRAFFIC_AUTOMATIC;
        case 2003:
          return STATION_SUBTYPE_TRAFFIC_NEARBY;
        case 2004:
          return STATION_SUBTYPE_TRAFFIC_MAX;

          // Voicenotes stations
        case 4000:
          return STATION_SUBTYPE_VOICENOTES_BASE;
        case 4001:
          return STATION_SUBTYPE_VOICENOTES_CORRIDOR;
        case 4003:
          return STATION_SUBTYPE_VOICENOTES_CITY;
        case 4005:
          return STATION_SUBTYPE_VOICENOTES_TOPIC;
        case 4008:
          return STATION_SUBTYPE_VOICENOTES_FOLLOWING;
        case 4100:
          return STATION_SUBTYPE_VOICENOTES_FACEBOOK;
        case 4102:
          return STATION_SUBTYPE_VOICENOTES_TWITTERSELF;
        case 4200:
          return STATION_SUBTYPE_VOICENOTES_IPOD;
        case 4999:
          return STATION_SUBTYPE_VOICENOTES_MAX;

        default:
          return STATION_SUBTYPE_NONE;
      }
    }
  }

  /**
   * Leaves the id null, the type NEWPROTO, the subtype NONE and the protocol flag false. The
   * static factories use it and then call an initialize method.
   */
  public StationDescriptionImpl() {}

  /**
   * Lets callers fix type and subtype up front. The id and every other field stay at their
   * defaults.
   */
  protected StationDescriptionImpl(StationType type, StationSubtype subtype) {
    setStationType(type);
    setStationSubType(subtype);
  }

  /**
   * Used by create. A null id throws NullPointerException at startsWith.
   */
  public StationDescriptionImpl(String stationId) {
    mStationId = stationId;
    // Requires a non-null id. Ids without the "NEW" prefix are forced to STATION_TYPE_INVISIBLE
    // and the flag stays false. "NEW"-prefixed ids keep the default STATION_TYPE_NEWPROTO type
    // and are flagged as new protocol.
    if (!mStationId.startsWith("NEW")) {
      setStationType(StationType.STATION_TYPE_INVISIBLE);
    } else {
      setIsUsingNewProtocol(true);
    }
  }

  // oldProtocolStation JSON
  protected StationDescriptionImpl(JSONObject serviceObject) {
    // Sets only type, subtype and id, and leaves the protocol flag false. A missing "type" or
    // "subtype" gives 0, which maps to INVISIBLE and NONE.
    setStationType(StationType.valueOf(serviceObject.optInt("type")));
    setStationSubType(StationSubtype.valueOf(serviceObject.optInt("subtype")));
    // Example: serviceId 42 gives "OLD42". A missing serviceId gives optLong's 0, so the id
    // becomes "OLD0".
    setStationId(new StringBuffer().append("OLD")
        .append(String.valueOf(serviceObject.optLong("serviceId"))).toString());
  }

  @SuppressWarnings("unchecked")
  public void initializeFromOldProtocolJSONObject(JSONObject jsonObject) throws JSONException {
    setIsUsingNewProtocol(false);

    if (jsonObject != null) {
      // from oldProtocolStation
      setStationId(new StringBuffer().append("OLD")
          .append(String.valueOf(jsonObject.optLong("serviceId"))).toString());
      setStationType(StationType.valueOf(jsonObject.optInt("type")));
      setStationSubType(StationSubtype.valueOf(jsonObject.optInt("subtype")));

      // getJSONObject throws JSONException when "parameters" is absent or is not an object, so
      // old-protocol input must carry it.
      JSONObject parametersObject = jsonObject.getJSONObject("parameters");
      if (parametersObject != null) {
        // Example: "displayName" empty and "areaName" "Downtown" give icon name, name and title
        // all "Downtown". The name always comes from areaName, and the title follows the icon
        // name.
        setAbout(parametersObject.optString("desc"));
        setIconName(parametersObject.optString("displayName"));
        String areaName = parametersObject.optString("areaName");
        if ("".equals(getIconName()))
          setIconName(areaName);
        setName(areaName);

        setTitleName(getIconName());

        // An empty "iconURL" falls back to "icon". If both are empty, mIconURL stays "" and
        // getIconURL later searches the custom params.
        setIconURL(parametersObject.optString("iconURL"));
        if ("".equals(getIconURL())) {
          setIconURL(parametersObject.optString("icon"));
        }

        // displayOrder is read as text and parsed, so a stored number 3 becomes "3" and then 3.
        // Non-numeric text throws NumberFormatException.
        if (parametersObject.has("displayOrder")) {
          setPresetIndex(Integer.parseInt(parametersObject.optString("displayOrder")));
        } else {
          setPresetIndex(0);
        }
        setLikeIconURL(parametersObject.optString("likeImageURL"));
        setDislikeIconURL(parametersObject.optString("dislikeImageURL"));
        setLikeSelectedIconURL(parametersObject.optString("likeSelectedURL"));
        setDislikeSelectedIconURL(parametersObject.optString("dislikeSelectedURL"));

        setStationContentProviderName(parametersObject.optString("contentProviderName"));

        setStationCachePolicy(Util.getCacheHint(parametersObject.optString("cachePolicy")));

        // Copy all legacy parameters into the custom params map
        JSONArray paramNames = parametersObject.names();
        // names() returns null for an object with no keys, so the loop count falls to 0 and the
        // map ends up empty.
        final int parametersLength = paramNames != null ? paramNames.length() : 0;
        // Replaces any existing map, so params from an earlier call do not survive.
        mCustomParams = new HashMap();
        for (int j = 0; j < parametersLength; j++) {
          // String values are stored as strings, and every other JSON value (numbers, booleans,
          // nested objects) is stored as the object itself. getExplicit and getIconURL expect
          // strings for "explicit", "icon_url" and "icon".
          String key = StringUtility.createCopy(paramNames.get(j).toString());
          Object value = parametersObject.opt(key);
          if (value instanceof String) {
            getCustomParams().put(key, String.valueOf(value));
          } else {
            getCustomParams().put(key, value);
          }
        }
      }
    }
  }

  /**
   * Sets the protocol flag before reading, so getExplicit returns mIsExplicit afterwards. A null
   * input leaves all other fields as they were. Type and subtype are never changed here.
   */
  public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException {

    setIsUsingNewProtocol(true);

    if (jsonObject != null) {
      // Example: stationId 123 gives "NEW123", and a missing stationId gives "NEW0".
      setStationId(new StringBuffer().append("NEW")
          .append(String.valueOf(jsonObject.optLong("stationId"))).toString());

      // Set fields
      setDescriptionVersion(jsonObject.optString("descriptionVer"));
      setSmId(jsonObject.optString("smId"));
      setName(jsonObject.optString("name"));
      setPhoneticNames(jsonObject.optString("phoneticNames"));
      setLongName(jsonObject.optString("longName"));
      // The title starts as the raw "name" and is replaced below along with the name when that is
      // empty.
      setTitleName(jsonObject.optString("name"));

      // Fall back to the long name when no name is given
      if (TextUtil.isEmpty(getName())) {
        // Example: name "" and longName "Jazz Hits" give name and title "Jazz Hits", while
        // mLongName also holds "Jazz Hits".
        setTitleName(jsonObject.optString("longName"));
        setName(jsonObject.optString("longName"));
      }

      setPresetIndex(jsonObject.optInt("presetIndex"));

      setIconURL(jsonObject.optString("iconURL"));

      setContentProviderLogoURL(jsonObject.optString("contentProviderLogoURL"));
      setStationContentProviderName(jsonObject.optString("contentProviderName"));
      setAbout(jsonObject.optString("about"));
      // Set before the view modes step because setViewModeList throws when this is null. optString
      // returns "" for a missing key, so this path always passes that check.
      setStationClass(jsonObject.optString("stationClass"));
      setTags(jsonObject.optString("tags"));
      setIsFeatured(jsonObject.optBoolean("featured"));
      // A missing key yields 0, not -1, so toJSONObject will then emit "prefetchMax": 0.
      setPrefetchMax(jsonObject.optInt("prefetchMax"));

      setStationCachePolicy(Util.getCacheHint(jsonObject.optString("cachePolicy")));

      setConfigAppUrl(jsonObject.optString("configAppURL"));

      setIsExplicit(jsonObject.optBoolean("explicit"));

      // Add Action Definitions
      JSONArray actionDefs = jsonObject.optJSONArray("actionDefs");
      // Without an "actionDefs" array, mActionDefs keeps its previous value (null on a fresh
      // instance).
      if (actionDefs != null) {
        populateActionDefsAsList(actionDefs);
      }
      // View Modes
      JSONArray viewModes = jsonObject.optJSONArray("viewModes");
      // Defaults (FILMSTRIP, LIST or LIST for "lbs") apply only when the array is present but
      // empty. A missing array leaves mViewModes unchanged.
      if (viewModes != null) {
        populateViewModesAsList(viewModes);
      }
      // Add Station custom params
      JSONObject customParams = jsonObject.optJSONObject("customParams");
      // Runs even when "customParams" is absent. The flat map then becomes empty rather than null,
      // so toJSONObject emits a "customParams" entry.
      populateCustomParamsForStation(customParams);
      // New-protocol stations get an empty icon name. Only the old-protocol path derives one.
      setIconName("");

      setLikeIconURL(jsonObject.optString("likeImageURL"));
      setDislikeIconURL(jsonObject.optString("dislikeImageURL"));
      setLikeSelectedIconURL(jsonObject.optString("likeSelectedURL"));
      setDislikeSelectedIconURL(jsonObject.optString("dislikeSelectedURL"));
    }
  }

  /**
   * Fills two views of the same data: the CustomParams object from fromJSONObject, and a flat
   * name-to-string map that replaces mCustomParams through setCustomParams.
   */
  private void populateCustomParamsForStation(JSONObject paramsObject) throws JSONException {
    mStationCustomParams = CustomParams.fromJSONObject(paramsObject);

    // Copy the custom params' key/value pairs into a hash map
    HashMap customParameters = new HashMap();
    // A null or key-less object still yields a non-null empty map.
    if (paramsObject != null) {
      JSONArray params = paramsObject.names();
      if (params != null) {
        for (int i = 0; i < params.length(); i++) {
          String paramName = params.getString(i);
          String value = paramsObject.getString(paramName);
          customParameters.put(paramName, value);
        }
      }
    }
    setCustomParams(customParameters);
  }

  // View modes arrive as strings and are converted into StationViewMode's,
  // ignoring case.
  public void setViewModeList(List viewModesListText) {
    // Need station class to ensure we set correct view mode for
    // lbs
    if (mStationClass == null) {
      // Precondition: the default choice below depends on the station class, so callers must set
      // it first (initializeFromJSONObject does so).
      throw new NullPointerException("mStationClass must be initialized before calling setViewModeList(List)");
    }

    // Always replaces the list. For example, null or [] with class "lbs" gives [LIST], and with
    // any other class gives [FILMSTRIP, LIST].
    mViewModes = new ArrayList();
    // If no viewModes given, populate defaults!
    if ((viewModesListText == null) || (viewModesListText.size() <= 0)) {
      // Look at local station class to set up view mode for LBS
      if ("lbs".equals(mStationClass)) {
        mViewModes.add(StationViewMode.LIST);
      } else {
        // For all other stations, default to filmstrip first.
        mViewModes.add(StationViewMode.FILMSTRIP);
        mViewModes.add(StationViewMode.LIST);
      }
    } else {
      int listLength = viewModesListText.size();
      for (int index = 0; index < listLength; index++) {
        // Elements must be Strings, or the cast throws ClassCastException. Matching ignores case
        // and unrecognized text is skipped, so ["map","grid"] gives [MAP], and a list of only
        // unknown names gives an empty list with no defaults.
        final String viewModeText = (String) viewModesListText.get(index);

        if ("LIST".equalsIgnoreCase(viewModeText)) {
          mViewModes.add(StationViewMode.LIST);
        } else if ("FILMSTRIP".equalsIgnoreCase(viewModeText)) {
          mViewModes.add(StationViewMode.FILMSTRIP);
        } else if ("MAP".equalsIgnoreCase(viewModeText)) {
          mViewModes.add(StationViewMode.MAP);
        }
      }
    }
  }

  /**
   * A null argument is ignored and keeps the current list. Otherwise the caller's list object
   * itself is stored, with no conversion from text.
   */
  public void setViewModes(List value) {
    if (value != null) {
      mViewModes = value;
    }
  }

  /**
   * Copies the raw array elements into a List so the text-to-mode conversion and the defaults in
   * setViewModeList apply. An empty array therefore yields the defaults.
   */
  private void populateViewModesAsList(JSONArray viewModesArray) throws JSONException {
    ArrayList list = new ArrayList();
    for (int i = 0; i < viewModesArray.length(); i++) {
      list.add(viewModesArray.get(i));
    }
    setViewModeList(list);
  }

  /**
   * Replaces mActionDefs with a fresh list in array order. Every element must be a JSON object, or
   * getJSONObject throws JSONException.
   */
  private void populateActionDefsAsList(JSONArray actionDefsArray) throws JSONException {
    ActionDefinition actionDef;
    mActionDefs = new ArrayList();
    for (int i = 0; i < actionDefsArray.length(); i++) {
      JSONObject actionDefObject = actionDefsArray.getJSONObject(i);
      actionDef = ActionDefinitionImpl.fromJSONObject(actionDefObject);
      mActionDefs.add(actionDef);
    }
  }

  /**
   * The result is flagged new-protocol even for null input, in which case its id stays null.
   */
  public static StationDescriptionImpl fromJSONObject(JSONObject jsonObject) throws JSONException {
    StationDescriptionImpl stationDescription = new StationDescriptionImpl();
    stationDescription.initializeFromJSONObject(jsonObject);
    return stationDescription;
  }

  /**
   * The result is flagged old-protocol. Input without "parameters" throws JSONException before any
   * parameter field is set.
   */
  public static StationDescriptionImpl fromOldProtocolJSONObject(JSONObject jsonObject)
      throws JSONException {
    StationDescriptionImpl stationDescription = new StationDescriptionImpl();
    stationDescription.initializeFromOldProtocolJSONObject(jsonObject);
    return stationDescription;
  }

  // map view modes to their text values
  private List textViewModeList(List viewModesListText) {
    // Returns null for a null or empty list. Modes other than LIST, FILMSTRIP and MAP are skipped,
    // and non-StationViewMode elements throw ClassCastException at the cast.
    List viewModesList = null;
    if ((viewModesListText != null) && (viewModesListText.size() > 0)) {
      viewModesList = new ArrayList();
      int listLength = viewModesListText.size();
      for (int index = 0; index < listLength; index++) {
        final StationViewMode viewModeText = (StationViewMode) viewModesListText.get(index);

        if (StationViewMode.LIST == viewModeText) {
          viewModesList.add("LIST");
        } else if (StationViewMode.FILMSTRIP == viewModeText) {
          viewModesList.add("FILMSTRIP");
        } else if (StationViewMode.MAP == viewModeText) {
          viewModesList.add("MAP");
        }
      }
    }
    return viewModesList;
  }

  /**
   * Writes the newer shape: null strings and -1 ints are left out, while "explicit" and "featured"
   * are always written. Id, type, subtype, title, icon name, the four like/dislike URLs and the
   * CustomParams object are not serialized.
   */
  public JSONObject toJSONObject() throws JSONException {
    JSONObject jsonStationDescription = new JSONObject();
    if (mDescriptionVersion != null) {
      jsonStationDescription.put("descriptionVer", getDescriptionVersion());
    }
    if (mSmId != null) {
      jsonStationDescription.put("smId", getSmId());
    }
    if (mName != null) {
      jsonStationDescription.put("name", getName());
    }
    if (mPhoneticNames != null) {
      jsonStationDescription.put("phoneticNames", getPhoneticNames());
    }
    if (mLongName != null) {
      jsonStationDescription.put("longName", getLongName());
    }
    if (mIconURL != null) {
      // This goes through getIconURL, so an empty mIconURL may be replaced by an "icon_url" or
      // "icon" custom param, and that lookup also stores the result into mIconURL.
      jsonStationDescription.put("iconURL", getIconURL());
    }
    if (mAbout != null) {
      jsonStationDescription.put("about", getAbout());
    }
    if (mConfigAppUrl != null) {
      jsonStationDescription.put("configAppURL", getConfigAppUrl());
    }
    if (mViewModes != null) {
      // An empty mViewModes makes textViewModeList return null, and org.json's put with a null
      // value drops the key.
      jsonStationDescription.put("viewModes", textViewModeList(getViewModes()));
    }
    if (mActionDefs != null) {
      jsonStationDescription.put("actionDefs", getActionDefs());
    }
    if (-1 != mPrefetchMax) {
      jsonStationDescription.put("prefetchMax", getPrefetchMax());
    }
    if (-1 != mPresetIndex) {
      jsonStationDescription.put("presetIndex", getPresetIndex());
    }
    if (mStationClass != null) {
      jsonStationDescription.put("stationClass", getStationClass());
    }

    if (mContentProviderLogoURL != null) {
      jsonStationDescription.put("contentProviderLogoURL", getContentProviderLogoURL());
    }
    if (mContentProviderName != null) {
      jsonStationDescription.put("contentProviderName", getStationContentProviderName());
    }
    if (mCachePolicy != null) {
      jsonStationDescription.put("cachePolicy", getStationCachePolicy().getHintString());
    }
    if (mTags != null) {
      jsonStationDescription.put("tags", getTags());
    }
    // Uses getExplicit, so for old-protocol data a custom param "explicit" decides the written
    // value.
    jsonStationDescription.put("explicit", getExplicit());
    jsonStationDescription.put("featured", isFeatured());
    if (mCustomParams != null) {
      jsonStationDescription.put("customParams", getCustomParams());
    }
    return jsonStationDescription;
  }

  /**
   * Builds a new-protocol-style description under a caller-supplied id. The id must be non-null
   * and its "NEW" prefix decides type and flag in the String constructor. Unlike
   * initializeFromJSONObject, no view modes, action defs, station class or CustomParams object are
   * read.
   */
  public static StationDescriptionImpl create(JSONObject descriptionObject, String usrStationId)
      throws JSONException {
    StationDescriptionImpl description = new StationDescriptionImpl(usrStationId);

    String name = descriptionObject.optString("name");
    String longName = descriptionObject.optString("longName");

    // optString gives "" for a missing key, so an absent or empty "name" falls back to "longName"
    // for both title and name.
    if (name.equalsIgnoreCase("")) {
      description.setTitleName(longName);
      description.setName(longName);
    } else {
      description.setTitleName(name);
      description.setName(name);
    }

    description.setAbout(descriptionObject.optString("about"));
    description.setIconURL(descriptionObject.optString("iconURL"));
    description.setSmId(descriptionObject.optString("smId"));
    description.setPresetIndex(descriptionObject.optInt("presetIndex"));
    description.setIsExplicit(descriptionObject.optBoolean("explicit"));

    // Without the key, the provider name stays null and toJSONObject omits it.
    if (descriptionObject.has("contentProviderName")) {
      description.setStationContentProviderName(descriptionObject
          .optString("contentProviderName"));
    }

    description.setStationCachePolicy(Util.getCacheHint(descriptionObject
        .optString("cachePolicy")));

    // Get custom params.
    JSONObject customParams = descriptionObject.optJSONObject("customParams");
    // Unlike populateCustomParamsForStation, an absent "customParams" leaves the map null here
    // until the tags step below.
    if (customParams != null) {
      HashMap customParameters = new HashMap();
      JSONArray params = customParams.names();
      if (params != null) {
        for (int i = 0; i < params.length(); i++) {
          String paramName = params.getString(i);
          String value = customParams.getString(paramName);
          customParameters.put(paramName, value);
        }
      }
      // Assigned directly rather than through setCustomParams.
      description.mCustomParams = customParameters;
    }

    // Tags go into the custom params map under "tags", creating the map if needed. mTags itself is
    // not set on this path, so getTags returns null.
    String tags = StringUtility.createCopy(descriptionObject.optString("tags"));
    if (tags != null) {
      if (description.mCustomParams == null) {
        description.mCustomParams = new HashMap();
      }
      description.mCustomParams.put("tags", tags);
    }

    description.setIconName("");

    return description;
  }

  public String getStationId() {
    return mStationId;
  }

  /**
   * Example: an old-protocol description with setIsExplicit(true) and custom param "explicit" =
   * "false" returns false. Only a value equal to the String "true" counts. With no such key, or on
   * the new protocol, the result is mIsExplicit.
   */
  public boolean getExplicit() {
    // Old protocol stations carry the explicit flag in their custom params.
    if (mIsUsingNewProtocol == false) {
      if ((mCustomParams != null) && mCustomParams.containsKey("explicit")) {
        return mCustomParams.get("explicit").equals("true");
      }
    }
    return mIsExplicit;
  }

  /**
   * Compares by reference, which matches equal codes because only the shared constants exist. It
   * returns false when either type is null, even if both are.
   */
  protected boolean isTypeSubTypeEqual(StationDescriptionImpl other) {
    boolean isTypeEqualSame = false;

    if ((mType != null) && (other.mType != null) && (mType == other.mType)
        && (mSubtype == other.mSubtype)) {
      isTypeEqualSame = true;
    }
    return isTypeEqualSame;
  }

  /**
   * Compares ids only, so two descriptions with the same id but different content count as equal
   * here (contrast isEqualTo).
   */
  protected boolean isEqual(StationDescriptionImpl other) {
    return mStationId.equals(other.mStationId);
  }

  public String getTitleName() {
    return this.titleName;
  }

  public String getDescriptionVersion() {
    return mDescriptionVersion;
  }

  public String getConfigAppUrl() {
    return mConfigAppUrl;
  }

  public String getSmId() {
    return mSmId;
  }

  public String getLongName() {
    return mLongName;
  }

  public boolean isFeatured() {
    return mIsFeatured;
  }

  public int getPrefetchMax() {
    return mPrefetchMax;
  }

  public int getPresetIndex() {
    return mPresetIndex;
  }

  /**
   * Returns a new String each call rather than the stored reference.
   */
  public String getContentProviderLogoURL() {
    return (mContentProviderLogoURL != null) ? new String(mContentProviderLogoURL) : null;
  }

  public String getTags() {
    return (mTags != null) ? new String(mTags) : null;
  }

  public StationType getType() {
    return mType;
  }

  public StationSubtype getSubtype() {
    return mSubtype;
  }

  public String getStationClass() {
    return mStationClass;
  }

  public HashMap getCustomParams() {
    return mCustomParams;
  }

  public String getName() {
    return mName;
  }

  public String getAbout() {
    return mAbout;
  }

  public String getIconName() {
    return mIconName;
  }

  /**
   * Only "" triggers the fallback. "icon_url" is preferred over "icon", and the found value is
   * written back into mIconURL, so later calls, toJSONObject and isEqualTo see it. Example: ""
   * with params {"icon":"a.png"} returns "a.png". A null mIconURL returns null with no lookup.
   * Non-String map values throw ClassCastException.
   */
  public String getIconURL() {

    String retVal = null;
    if ("".equals(mIconURL)) {
      if (mCustomParams != null) {
        // Search for both the legacy station icon url key and the "icon" key.
        if (mCustomParams.containsKey("icon_url")) {
          mIconURL = (String) mCustomParams.get("icon_url");
          retVal = mIconURL;
        } else if (mCustomParams.containsKey("icon")) {
          mIconURL = (String) mCustomParams.get("icon");
          retVal = mIconURL;
        } else {
          retVal = "";
        }
      } else {
        retVal = "";
      }
    } else {
      if (mIconURL == null) {
        retVal = null;
      } else {
        retVal = new String(mIconURL);
      }
    }
    return retVal;
  }

  /**
   * A non-empty defaultURL wins outright. Otherwise station must be non-null, and the result is
   * null when the station has no definition for the action, marks it NA, or has no icon URL.
   */
  private String getIconURL(Station station, StationAction action, String defaultURL) {
    String retVal = null;
    if ((defaultURL == null) || (defaultURL.equals(""))) {
      ActionDefinition ad = station.getActionDefinition(action);
      if ((ad == null) || (ad.getAvailability() == ActionAvailability.NA)
          || (ad.getIconURL() == null)) {
        retVal = null;
      } else {
        retVal = new String(ad.getIconURL().toString());
      }
    } else {
      retVal = new String(defaultURL);
    }
    return retVal;
  }

  /**
   * Same precedence as getIconURL(Station, ...), but reads the pressed-state URL from the action
   * definition.
   */
  private String getSelectedIconURL(Station station, StationAction action, String defaultURL) {
    String retVal = null;
    if ((defaultURL == null) || (defaultURL.equals(""))) {
      ActionDefinition ad = station.getActionDefinition(action);
      if ((ad == null) || (ad.getAvailability() == ActionAvailability.NA)
          || (ad.getIconURLPressed() == null)) {
        retVal = null;
      } else {
        retVal = new String(ad.getIconURLPressed().toString());
      }
    } else {
      retVal = new String(defaultURL);
    }
    return retVal;
  }

  /**
   * Resolves the LIKE icon: mLikeIconURL if non-empty, otherwise the station's LIKE action
   * definition.
   */
  public String getLikeIconURL(Station station) {
    return getIconURL(station, StationAction.LIKE, mLikeIconURL);
  }

  public String getDislikeIconURL(Station station) {
    return getIconURL(station, StationAction.DISLIKE, mDislikeIconURL);
  }

  /**
   * Resolves the pressed-state LIKE icon with the same precedence, using mLikeSelectedIconURL and
   * then the station's LIKE definition.
   */
  public String getLikeSelectedIconURL(Station station) {
    return getSelectedIconURL(station, StationAction.LIKE, mLikeSelectedIconURL);
  }

  public String getDislikeSelectedIconURL(Station station) {
    return getSelectedIconURL(station, StationAction.DISLIKE, mDislikeSelectedIconURL);
  }

  public String getStationContentProviderName() {
    return mContentProviderName;
  }

  public CacheHint getStationCachePolicy() {
    return mCachePolicy;
  }

  public void setStationClass(String stationClass) {
    mStationClass = StringUtility.createCopy(stationClass);
  }

  /**
   * Stores the caller's map object itself. create and the old-protocol path assign mCustomParams
   * directly instead.
   */
  public void setCustomParams(HashMap params) {
    mCustomParams = params;
  }

  public void setTags(String tags) {
    mTags = StringUtility.createCopy(tags);
  }

  public void setContentProviderLogoURL(String contentProviderLogoURL) {
    mContentProviderLogoURL = StringUtility.createCopy(contentProviderLogoURL);
  }

  public void setTitleName(String titleName) {
    this.titleName = StringUtility.createCopy(titleName);
  }

  /******************************************************************************/

  public void setStationType(StationType type) {
    // Not called by initializeFromJSONObject, so a new-protocol description keeps whatever type it
    // already had.
    mType = type;
  }

  public void setStationSubType(StationSubtype subType) {
    mSubtype = subType;
  }

  public void setConfigAppUrl(String configUrl) {
    mConfigAppUrl = configUrl;
  }

  public void setIsFeatured(boolean value) {
    mIsFeatured = value;
  }

  public void setPrefetchMax(int value) {
    mPrefetchMax = value;
  }

  /**
   * Changes how getExplicit resolves its answer.
   */
  public void setIsUsingNewProtocol(boolean value) {
    mIsUsingNewProtocol = value;
  }

  /**
   * The "NEW"/"OLD" prefix convention is not checked here, and the String constructor's type
   * choice is not rerun.
   */
  public void setStationId(String mStationId) {
    this.mStationId = StringUtility.createCopy(mStationId);
  }

  public void setDescriptionVersion(String mDescriptionVersion) {
    this.mDescriptionVersion = StringUtility.createCopy(mDescriptionVersion);
  }

  public void setSmId(String mSmId) {
    this.mSmId = StringUtility.createCopy(mSmId);
  }

  public void setPresetIndex(int mPresetIndex) {
    this.mPresetIndex = mPresetIndex;
  }

  public void setLongName(String mLongName) {
    this.mLongName = StringUtility.createCopy(mLongName);
  }

  public void setName(String name) {
    mName = StringUtility.createCopy(name);
  }

  public void setAbout(String about) {
    mAbout = StringUtility.createCopy(about);
  }

  public void setIconName(String iconName) {
    mIconName = StringUtility.createCopy(iconName);
  }

  public void setIconURL(String iconURL) {
    mIconURL = StringUtility.createCopy(iconURL);
  }

  public String getLikeIconURL() {
    return mLikeIconURL;
  }

  public void setLikeIconURL(String iconURL) {
    mLikeIconURL = StringUtility.createCopy(iconURL);
  }

  public String getDislikeIconURL() {
    return mDislikeIconURL;
  }

  public void setDislikeIconURL(String iconURL) {
    mDislikeIconURL = StringUtility.createCopy(iconURL);
  }

  public String getLikeSelectedIconURL() {
    return mLikeSelectedIconURL;
  }

  public void setLikeSelectedIconURL(String iconURL) {
    mLikeSelectedIconURL = StringUtility.createCopy(iconURL);
  }

  public String getDislikeSelectedIconURL() {
    return mDislikeSelectedIconURL;
  }

  public void setDislikeSelectedIconURL(String iconURL) {
    mDislikeSelectedIconURL = StringUtility.createCopy(iconURL);
  }

  public void setStationContentProviderName(String stationContentProviderName) {
    mContentProviderName = StringUtility.createCopy(stationContentProviderName);
  }

  public void setStationCachePolicy(CacheHint cacheHint) {
    mCachePolicy = cacheHint;
  }

  public List getViewModes() {
    return mViewModes;
  }

  public List getActionDefs() {
    return mActionDefs;
  }

  /**
   * Stores the caller's list object. isEqualActionDefs later casts each element to
   * ActionDefinitionImpl.
   */
  public void setActionDefs(List value) {
    mActionDefs = value;
  }

  public String getPhoneticNames() {
    return mPhoneticNames;
  }

  public void setPhoneticNames(String phoneticNames) {
    this.mPhoneticNames = StringUtility.createCopy(phoneticNames);
  }

  private static void log(String debug) {}

  // *****************************************************************************************

  private boolean isEqualActionDefs(List list1, List list2) {
    // The same reference, including both null, counts as equal, and one null counts as unequal.
    // Otherwise sizes must match and each pair must pass ActionDefinitionImpl.isEqualTo in order,
    // so [A,B] and [B,A] differ.
    boolean isEqual = false;
    if (list1 != list2) {
      if (list1 == null || list2 == null) {
        return isEqual;
      }
      int size1 = list1.size();
      int size2 = list2.size();
      if (size1 == size2) {
        for (int index = 0; index < size1; index++) {
          ActionDefinitionImpl adi1 = (ActionDefinitionImpl) list1.get(index);
          ActionDefinitionImpl adi2 = (ActionDefinitionImpl) list2.get(index);
          if (!adi1.isEqualTo(adi2)) {
            log(new StringBuffer().append("isEqualTo isEqualActionDefs index = ").append(index)
                .toString());
            return isEqual;
          }
        }
        isEqual = true;
      }
    } else {
      isEqual = true;
    }
    return isEqual;
  }

  /**
   * Same null and size rules as isEqualActionDefs. Elements are compared with == in order, which
   * matches because StationViewMode values are compared as constants.
   */
  private boolean isEqualViewModes(List list1, List list2) {
    boolean isEqual = false;

    if (list1 != list2) {
      if (list1 == null || list2 == null) {
        return isEqual;
      }
      int size1 = list1.size();
      int size2 = list2.size();
      if (size1 == size2) {
        for (int index = 0; index < size1; index++) {
          StationViewMode svm1 = (StationViewMode) list1.get(index);
          StationViewMode svm2 = (StationViewMode) list2.get(index);
          if (svm1 != svm2) {
            log(new StringBuffer().append("isEqualTo isEqualViewModes index = ").append(index)
                .toString());
            return isEqual;
          }
        }
        isEqual = true;
      }
    } else {
      isEqual = true;
    }
    return isEqual;
  }

  /**
   * Checks fields in a fixed order and returns false at the first mismatch. It compares raw
   * fields, not getters, so mIsExplicit is used rather than getExplicit, and mIconURL is compared
   * as currently stored. Type, subtype, description version, icon name, protocol flag and the
   * CustomParams object are not compared. that must be non-null.
   */
  public boolean isEqualTo(StationDescriptionImpl that) {
    boolean isEqual = false;

    if (!TextUtil.areEqual(mStationId, that.mStationId)) {
      log(new StringBuffer().append("isEqualTo mStationId ").append(mStationId).append(", ")
          .append(that.mStationId).toString());
    } else if (!TextUtil.areEqual(mSmId, that.mSmId)) {
      log("isEqualTo mSmId");
    } else if (!TextUtil.areEqual(mName, that.mName)) {
      log("isEqualTo mName");
    } else if (!TextUtil.areEqual(mPhoneticNames, that.mPhoneticNames)) {
      log("isEqualTo mPhoneticNames");
    } else if (!TextUtil.areEqual(mLongName, that.mLongName)) {
      log(new StringBuffer().append("isEqualTo mLongName ").append(mLongName).append(", ")
          .append(that.mLongName).toString());
    } else if (!TextUtil.areEqual(titleName, that.titleName)) {
      log("isEqualTo titleName");
    } else if (mPresetIndex != that.mPresetIndex) {
      log(new StringBuffer().append("isEqualTo mPresetIndex ").append(mPresetIndex).append(", ")
          .append(that.mPresetIndex).toString());
    } else if (!TextUtil.areEqual(mIconURL, that.mIconURL)) {
      log("isEqualTo mIconURL");
    } else if (!TextUtil.areEqual(mContentProviderLogoURL, that.mContentProviderLogoURL)) {
      log("isEqualTo mContentProviderLogoURL");
    } else if (!TextUtil.areEqual(mContentProviderName, that.mContentProviderName)) {
      log("isEqualTo mContentProviderName");
    } else if (!TextUtil.areEqual(mAbout, that.mAbout)) {
      log("isEqualTo mAbout");
    } else if (!TextUtil.areEqual(mStationClass, that.mStationClass)) {
      log("isEqualTo mStationClass");
    } else if (!TextUtil.areEqual(mTags, that.mTags)) {
      log("isEqualTo mTags");

    } else if (mIsFeatured != that.mIsFeatured) {
      log("isEqualTo mIsFeatured");

    } else if (mPrefetchMax != that.mPrefetchMax) {
      log("isEqualTo mPrefetchMax");

    } else if (mCachePolicy != that.mCachePolicy) {
      log("isEqualTo mCachePolicy");

    } else if (!TextUtil.areEqual(mConfigAppUrl, that.mConfigAppUrl)) {
      log("isEqualTo mConfigAppUrl");

    } else if (mIsExplicit != that.mIsExplicit) {
      log("isEqualTo mIsExplicit");

    } else if (!isEqualActionDefs(mActionDefs, that.mActionDefs)) {
      log("isEqualTo mActionDefs");

    } else if (!isEqualViewModes(mViewModes, that.mViewModes)) {
      log("isEqualTo mViewModes");

    } else if (!TestUtil.isMapsEqual(mCustomParams, that.mCustomParams)) {
      log("isEqualTo mCustomParams");

    } else if (!TextUtil.areEqual(mLikeIconURL, that.mLikeIconURL)) {
      log(new StringBuffer().append("isEqualTo mLikeIconURL ").append(mLikeIconURL).append(", ")
          .append(that.mLikeIconURL).toString());

    } else if (!TextUtil.areEqual(mDislikeIconURL, that.mDislikeIconURL)) {
      log("isEqualTo mDislikeIconURL");

    } else if (!TextUtil.areEqual(mLikeSelectedIconURL, that.mLikeSelectedIconURL)) {
      log("isEqualTo mLikeSelectedIconURL");

    } else if (!TextUtil.areEqual(mDislikeSelectedIconURL, that.mDislikeSelectedIconURL)) {
      log("isEqualTo mDislikeSelectedIconURL");

    } else {
      isEqual = true;
    }
    return isEqual;
  }

  /**
   * Set only by the new-protocol path or by the setter below. The old-protocol path and create
   * leave it unchanged.
   */
  public CustomParams getStationCustomParams() {
    return mStationCustomParams;
  }

  /**
   * Setting this does not update the flat mCustomParams map that toJSONObject, getExplicit and
   * getIconURL read.
   */
  public void setStationCustomParams(CustomParams customParamsObject) {
    mStationCustomParams = customParamsObject;
  }
}
