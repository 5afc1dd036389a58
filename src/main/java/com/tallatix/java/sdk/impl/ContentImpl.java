/*
 * Holds one content item that a station delivers as JSON, and performs the user actions (like,
 * unlike, dislike, call, navigate, share) on it. The constructor copies the JSON into fields and
 * falls back to the parent station's description for provider name, cache policy, provider logo,
 * explicit flag and source station manager id. Display lines are built lazily and cached until
 * setDescription1 or setDescription2 clears them. Each request method first asks
 * getActionDefinition whether the action is available, then sends an on-demand beacon on a new
 * thread, queues an async beacon with BeaconManager, or uses the old-protocol
 * ProtocolTransactionManager path. Paths that wait for a reply store a ResponseWaiterImpl in the
 * shared waiters map; the matching inner listener or runnable finds it there, calls the callback,
 * marks it finished and removes it.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ContentColor;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.IEventType;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.impl.util.JsonHelper;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the waiters map is synchronized; likeStatus, trackingID and the other fields are plain
 * fields, read and written both by whichever thread calls a request method and by the listener
 * threads that deliver replies.
 */
public class ContentImpl implements Content, IJsonFieldNameConstants
{
    /**
     * Action parameter key read by getResultLikeStatus from the LIKE definition; when its value is
     * the string "true", repeating the current like or dislike clears the status back to NONE
     * instead of keeping it.
     */
    public static final String CAN_REPEAT = "canRepeat";
    private static final boolean DEBUG = false;
    public static final String LIKESTATUS = "likeStatus";
    /**
     * Wire values sent as the likeStatus request parameter: getLikeStatusString maps LIKE and
     * DISLIKE to the first two, and every other status, as well as every unlike request, to
     * NEUTRAL.
     */
    public static final String STATUS_DISLIKE = "DISLIKE";
    public static final String STATUS_LIKE = "LIKE";
    public static final String STATUS_NEUTRAL = "NEUTRAL";
    private static final String TAG = "ContentImpl";

    private String city;
    private String color;
    /**
     * Derived from the raw color text by setColor and never null after construction; the raw text
     * is kept separately in color so that toJSONObject can write it back unchanged.
     */
    protected ContentColor contentColor;
    private String contentId;
    private String contentType;
    private String countryCode;
    /**
     * Playback offsets in bytes and seconds; the constructor sets them only when the JSON has the
     * matching key, so they otherwise stay 0, and toJSONObject always writes them.
     */
    private long elapsedBytes;
    private long elapsedTime;
    private String formattedAddress;
    private long injectionPlayTime;
    private boolean isInjectedContent;
    /**
     * Old-protocol layered maps: getCustomProperties merges them in the order 0, 1, 2, so a key
     * found in a later layer overwrites the same key from an earlier one, and toJSONObject copies
     * fixed keys out of each layer.
     */
    protected HashMap layer0;
    protected HashMap layer1;
    protected HashMap layer2;
    /**
     * String form of the cache policy, separate from the contentCachePolicy enum; it is set only
     * through the private setter, and toJSONObject writes cachePolicy only when it is non-null.
     */
    private String mContentCachePolicy;
    private String phone;
    /**
     * Lazily built display lines; each getter builds its line on first use and reuses it
     * afterwards, and setDescription1 and setDescription2 reset all four to null so the next call
     * rebuilds them from the new text.
     */
    private StringBuffer renderedInfoLine;
    private String renderedInfoLine1;
    private String renderedInfoLine2;
    private String renderedInfoLine3;
    private String state;
    private String status;
    private String zip;
    /**
     * Pending requests keyed by tracking id (new protocol) or by content id (old protocol); get,
     * put and remove are synchronized because entries are added on the caller's thread and removed
     * from runnable or listener threads, while the other HashMap methods keep their unsynchronized
     * behaviour.
     */
    private HashMap waiters = new HashMap() {
        public synchronized Object get(Object key) { return super.get(key); }
        public synchronized Object put(Object key, Object value) { return super.put(key, value); }
        public synchronized Object remove(Object key) { return super.remove(key); }
    };
    /**
     * Chooses between the new-protocol beacon paths and the old-protocol paths in the request
     * methods, getCustomProperties and getHideProgressBar; it starts as true.
     */
    private boolean mIsUsingNewProtocol = true;
    /**
     * Counter that supplies waiter keys for new-protocol requests; each request takes its current
     * value as a string and then increments it, so requests on one content get "0", "1", "2" and
     * so on, unique only within this instance.
     */
    protected long trackingID = 0;
    /**
     * When true, every new-protocol request method marks its waiter finished at once and sends
     * nothing, without calling the callback.
     */
    protected boolean isGhostContent = false;
    private LikeStatus likeStatus = LikeStatus.NONE;
    /**
     * Set to -1 by the constructor when the JSON has no contentRating, so -1 marks content without
     * a rating.
     */
    protected double rating = 0.0;
    private long relevance;
    /**
     * Expiration in seconds; getExpirationTime multiplies by 1000 for a Date, so a value of 60
     * gives a Date 60000 ms after the epoch.
     */
    protected long expiresTime;
    private String relevanceInfo;
    /**
     * May be cleared with setParentStation(null); getActionDefinition then restores it from
     * mContentParentStation before using it, and the image, logo and preset methods check it for
     * null.
     */
    private StationImpl mParentStation;
    private StationImpl mContentParentStation;  // fallback when mParentStation has been cleared
    private long mUniqueThirdPartyId;
    /**
     * Raw text kept as received; getContentURL parses it into a URL on every call, and
     * getContentTextMessage derives the text-file address from it.
     */
    public String contentURL;
    private String contentImageURL;
    private String description1;
    private String description2;
    private String title;
    private String source;
    private String providerImage;
    private String mobileURL;
    protected long publishedTime;
    private long elapsedTimestamp;
    protected int contentReviewCount;
    protected String contentProviderName;
    protected CacheHint contentCachePolicy;
    protected String contentProviderLogo;
    private boolean isExplicit;
    /**
     * Null when the JSON has no moreDetailsURL or its value does not parse as a URL.
     */
    private URL moreDetailsUrl;
    private String streetAddress;
    /**
     * Raw sourceSmId text, or the placeholder "empty" when the JSON key is absent;
     * sourceStationManagerId holds the resolved id that the request methods send.
     */
    private String sourceSMId;
    private String sourceStationManagerId;
    protected LatLongLocationImpl location;
    private CustomParams mContentCustomParams;
    /**
     * Custom parameters map; the constructor always assigns it, setCustomProperties may replace
     * it, and getCustomProperties hands out a read-only view of it.
     */
    protected HashMap properties;
    /**
     * Actions this content supports, derived in the constructor from the parent station's action
     * definitions; getAvailableActions returns this array itself.
     */
    protected ContentAction[] contentActions;
    /**
     * Per-content action definitions parsed from the JSON actionDefs array; getActionDefinition
     * checks them before the station's definitions, and the list stays null when the JSON has no
     * valid entries.
     */
    private List overriddenActions;

    /**
     * Leaves every field at its Java default except the initialized ones, so relevance and
     * expiresTime are 0 rather than -1, contentActions is null (getAvailableActions then returns
     * an empty array) and properties is null until getCustomProperties builds it.
     */
    public ContentImpl()
    {
    }

    /**
     * Requires a non-null parentStation with a station description, since both are dereferenced
     * unconditionally; the content JSON is modified in place because several consumed keys are
     * removed from it below.
     */
    protected ContentImpl(JSONObject content, StationImpl parentStation)
    {
        this.relevance = -1;
        // Placeholder only: the expiration is overwritten from the JSON a few lines later, and
        // optLong returns 0 when the key is missing, so constructed content without an expiration
        // ends up with 0, not -1.
        this.expiresTime = -1;
        this.relevanceInfo = "";
        mParentStation = parentStation;
        mContentParentStation = mParentStation;

        this.setContentId(content.optString("contentId"));
        // Copies the station's unique third-party content id at construction time; later changes
        // on the station do not reach this content.
        mUniqueThirdPartyId = mParentStation.getUniqueThirdPartyContentId();
        this.expiresTime = content.optLong("expiration");
        this.setContentType(content.optString("contentType"));

        // optString returns an empty string for a missing key, so an absent contentURL or imageURL
        // is stored as "" rather than null; getContentURL then fails to parse it and returns null,
        // while getContentImageURL treats "" as missing and falls back to the station icon.
        this.contentURL = StringUtility.createCopy(content.optString( "contentURL" ));
        this.contentImageURL = StringUtility.createCopy(content.optString( "imageURL" ));

        this.description1 = StringUtility.createCopy(content.optString( "description1" ));
        this.description2 = StringUtility.createCopy(content.optString( "description2" ));

        this.relevanceInfo = StringUtility.createCopy(content.optString( "relevanceInfo" ));

        this.title = StringUtility.createCopy(content.optString( "title" ));
        this.source = StringUtility.createCopy(content.optString( "title" ));

        this.providerImage = StringUtility.createCopy(content.optString( "contentProviderImageURL" ));
        this.mobileURL = StringUtility.createCopy(content.optString("contentProviderURL"));

        this.publishedTime = content.optLong( "time" );

        // Each offset is set only when its key is present, so content without them keeps offsets
        // and date of 0.
        if (content.has("elapsedTime") )
            this.setContentOffsetSeconds(content.optLong("elapsedTime"));
        if ( content.has("elapsedBytes"))
            this.setContentOffsetBytes(content.optLong( "elapsedBytes"));
        if (content.has("elapsedTimestamp") )
            this.elapsedTimestamp = content.optLong( "elapsedTimestamp" );

        this.rating = -1;
        if (content.has("contentRating") )
        {
            this.rating =  content.optDouble("contentRating");
        }

        // A review count of 0 is skipped, which leaves the field at its default of 0 anyway.
        if (content.has("contentReviewCount") && content.optInt("contentReviewCount") != 0)
                this.contentReviewCount = content.optInt( "contentReviewCount" );

        this.contentProviderName = StringUtility.createCopy(content.optString("contentProviderName"));

        // An absent or empty contentProviderName becomes the station's content provider name.
        if("".equals(this.contentProviderName))
            contentProviderName = parentStation.getStationDescription().getStationContentProviderName();

        // Only the enum is derived here; mContentCachePolicy, the string form that toJSONObject
        // writes, is not set by the constructor.
        contentCachePolicy = Util.getCacheHint(StringUtility.createCopy(content
                .optString("cachePolicy")));

        // The content inherits the station's cache policy only when its own resolves to the
        // default no-cache hint and the station's differs; for example, content without
        // cachePolicy on a station with a caching hint takes the station's hint.
        if (contentCachePolicy.equals(CacheHint.CACHE_HINT_DEFAULT_NO_CACHE)
                && !parentStation.getStationDescription()
                        .getStationCachePolicy()
                        .equals(CacheHint.CACHE_HINT_DEFAULT_NO_CACHE))
            contentCachePolicy = parentStation.getStationDescription()
                    .getStationCachePolicy();

        contentProviderLogo = StringUtility.createCopy(content
                .optString("contentProviderLogoURL"));

        // An empty or null logo falls back to the station's provider image URL in external form,
        // or to null when the station has no such URL; the equals check comes first, so a null
        // logo is handled without an exception.
        if ("".equals(this.contentProviderLogo)
                || this.contentProviderLogo == null)
            if (parentStation.getStationProviderImageUrl() != null)
                contentProviderLogo = parentStation.getStationProviderImageUrl().toExternalForm();
            else
                contentProviderLogo = null;

        // Content without its own explicit key takes the station's explicit flag.
        if (content.has("explicit"))
            isExplicit = content.optBoolean("explicit");
        else
            isExplicit = mParentStation.getStationDescription().getExplicit();

        // A missing key gives an empty string, which new URL rejects, so moreDetailsUrl ends up
        // null in that case as well.
        try {
            moreDetailsUrl = new URL(StringUtility.createCopy(content.optString("moreDetailsURL")));
        }
        catch (MalformedURLException e) {
            moreDetailsUrl = null;
        }

        streetAddress =  StringUtility.createCopy(content.optString("streetAddress"));

        setPhone(StringUtility.createCopy(content.optString("phone")));

        // The placeholder "empty" stands for a missing key; it, and a real value of "empty",
        // resolve to the parent station's manager id, while any other value is used as the source
        // station manager id.
        sourceSMId = StringUtility.createCopy(content.optString("sourceSmId", "empty"));

        if ("empty".equals(sourceSMId))
            sourceStationManagerId = mParentStation.getStationManagerId();
        else
            sourceStationManagerId = sourceSMId;

        // These keys were already copied into fields above, so removing them does not affect this
        // object, but the caller's JSON loses them.
        content.remove("contentId");
        content.remove("expiration");
        content.remove("contentType");
        content.remove("contentURL");
        content.remove("imageURL");
        content.remove("description1");
        content.remove("description2");
        content.remove("title");

        // optDouble returns NaN for a missing lat or lon, so a geoLocation object without one of
        // them yields a location holding NaN.
        JSONObject geolocation = content.optJSONObject("geoLocation");
        if (geolocation != null) {
            location = new LatLongLocationImpl(
                    geolocation.optDouble("lat"),
                    geolocation.optDouble("lon"));
        }

        this.setColor(StringUtility.createCopy(content.optString("color")));
        content.remove("color");

        // customParams is null when absent; parseCustomParameters then returns an empty map, and a
        // JSONException from either call leaves properties as an empty map, which drops every
        // parameter, including ones parsed before the failure.
        JSONObject customParams = content.optJSONObject("customParams");

        try {
            mContentCustomParams = CustomParams.fromJSONObject(customParams);
            properties = parseCustomParameters(customParams);
        } catch (JSONException e) {
            properties = new HashMap();
        }

        // Translates the station's action definition types into ContentAction values in the
        // station's order; types with no branch below, such as CHANGE, are skipped, and a type
        // listed twice by the station gives a duplicate entry.
        ArrayList currContentActions = new ArrayList();

        // Convert the available actions to a ContentAction enum
        if(parentStation.getActionDefs() != null )
        {
            int actionDefsLength = parentStation.getActionDefs().size();

            for (int l = 0; l < actionDefsLength; l++) {
                // Each element of the station's action list is cast to ActionDefinitionImpl, so
                // the list must hold only that type.
                ActionDefinitionType currType = ((ActionDefinitionImpl)parentStation.getActionDefs().get(l)).ID;

                if (currType.equals(ActionDefinitionType.RESUME)) {
                    currContentActions.add(ContentAction.PLAY);
                } else if (currType.equals(ActionDefinitionType.PAUSE)) {
                    currContentActions.add(ContentAction.PAUSE);
                } else if (currType.equals(ActionDefinitionType.STOP))
                    currContentActions.add(ContentAction.STOP);
                else if (currType.equals(ActionDefinitionType.NEXT_TRACK))
                    currContentActions.add(ContentAction.FORWARD);
                else if (currType.equals(ActionDefinitionType.PREVIOUS_TRACK))
                    currContentActions.add(ContentAction.REVERSE);
                else if (currType.equals(ActionDefinitionType.TIME_SHIFT))
                    currContentActions.add(ContentAction.TIMESHIFT);
                else if (currType.equals(ActionDefinitionType.LIKE))
                    currContentActions.add(ContentAction.LIKE);
                else if (currType.equals(ActionDefinitionType.DISLIKE))
                    currContentActions.add(ContentAction.DISLIKE);
                else if (currType.equals(ActionDefinitionType.SHARE))
                    currContentActions.add(ContentAction.SHARE);
                else if (currType.equals(ActionDefinitionType.BOOKMARK))
                    currContentActions.add(ContentAction.BOOKMARK);
                else if (currType.equals(ActionDefinitionType.FOLLOW))
                    currContentActions.add(ContentAction.FOLLOW);
                else if (currType.equals(ActionDefinitionType.PLAY_POSITION))
                    currContentActions.add(ContentAction.PLAYPOSITION);
            }
        }

        // No matching station actions gives an empty array rather than null.
        if (currContentActions.size() == 0)
            this.contentActions = new ContentAction[0];
        else
        {
            int actionSize = currContentActions.size();
            this.contentActions = new ContentAction[actionSize];

            for (int l = 0; l < actionSize; l++)
                this.contentActions[l] = (ContentAction)currContentActions.get(l);
        }

        // Per-content action definitions that override the station's for this content only.
        if (content.optJSONArray("actionDefs") != null)
        {
            JSONArray actionDefs = content.optJSONArray("actionDefs");

            int actionDefsLength = actionDefs.length();
            for (int j = 0; j < actionDefsLength; j++)
            {
                try
                {
                    // getJSONObject and getString throw when the element or its actionId or
                    // availability is missing; that entry is logged and skipped, and the loop
                    // continues with the next one.
                    JSONObject actionElement = actionDefs.getJSONObject(j);
                    String actionId = actionElement.getString("actionId");
                    String actionAvailability = actionElement.getString("availability");
                    String actionTitle = actionElement.optString("title");

                    ActionDefinitionImpl actionDef = new ActionDefinitionImpl();
                    actionDef.ID = new ActionDefinitionType(actionId);

                    // Parameter values are copied into the definition's map; strings go through
                    // StringUtility.createCopy, and other values (numbers, booleans, nested JSON)
                    // are stored as returned by opt.
                    JSONObject parameters = actionElement.optJSONObject("params");
                    if (parameters != null)
                    {
                        actionDef.mParams = new HashMap();
                        JSONArray paramNames = parameters.names();

                        for (int k = 0; k < paramNames.length(); k++)
                        {
                            String key = StringUtility.createCopy(paramNames.get(k).toString());
                            Object value = parameters.opt(key);

                            if ( value instanceof String )
                            {
                                String realValue = StringUtility.createCopy((String)value);
                                actionDef.mParams.put(key, realValue);
                            }
                            else
                            {
                                actionDef.mParams.put(key, value);
                            }
                        }
                    }

                    // Matching is exact and case-sensitive; any other text, for example "sync",
                    // makes the action unavailable (NA).
                    if (actionAvailability.equals("SYNC")) {
                        actionDef.mAvailability = ActionAvailability.SYNC;
                    } else if (actionAvailability.equals("ASYNC")) {
                        actionDef.mAvailability = ActionAvailability.ASYNC;
                    } else // NA
                    {
                        actionDef.mAvailability = ActionAvailability.NA;
                    }

                    actionDef.mTitle = actionTitle;

                    // Created only on the first valid entry, so overriddenActions stays null when
                    // none parse, and getActionDefinition then skips the override search.
                    if (overriddenActions == null) {
                        overriddenActions = new ArrayList();
                    }

                    overriddenActions.add(actionDef);
                }
                catch (JSONException ex)
                {
                    ALog.e(TAG, ex);
                }
            }
        }

        // status keeps the raw text (an empty string when the key is absent); the enum becomes
        // LIKE or DISLIKE only on an exact match and NONE for anything else, including "NEUTRAL".
        String likeStatusText = StringUtility.createCopy(content.optString("likeStatus"));
        setStatus(likeStatusText);
        likeStatus = LikeStatus.NONE;
        if (likeStatusText != null)
        {
            if (likeStatusText.equals("LIKE"))
                likeStatus = LikeStatus.LIKE;
            else if (likeStatusText.equals("DISLIKE"))
                likeStatus = LikeStatus.DISLIKE;
        }
    }

    // Debug logging is disabled
    private static void log(String message) {
    }

    public boolean isUsingNewProtocol(){return mIsUsingNewProtocol; }

    public StationImpl getParentStation() {
        return mParentStation;
    }

    /**
     * Passing null makes getActionDefinition fall back to the station stored by
     * setContentParentStation, and makes the preset check return false.
     */
    public void setParentStation(StationImpl value) {
        mParentStation = value;
    }

    /**
     * Fallback station used by getActionDefinition, getContentImageURL and getHideProgressBar when
     * mParentStation is null.
     */
    public void setContentParentStation(StationImpl value)
    {
        mContentParentStation = value;
    }

    public String getCountryCode(){return countryCode;}
    public void setCountryCode(String value){countryCode = value;}

    public void setStatus(String value){status = value;}
    public String getFormattedAddress(){return formattedAddress;}
    public void setFormattedAddress(String value){formattedAddress = value;}

    public void setInjectionPlayTime(long value)
    {
        injectionPlayTime = value;
    }
    public long getInjectionPlayTime()
    {
        return injectionPlayTime;
    }

    public void setInjectedContent(boolean value)
    {
        isInjectedContent = value;
    }

    public boolean getInjectedContent()
    {
        return isInjectedContent;
    }
    public void setContentOffsetSeconds(long _elapsedtime)
    {
        elapsedTime = _elapsedtime;
    }
    public void setContentOffsetBytes(long _elapsedbytes)
    {
        elapsedBytes = _elapsedbytes;
    }
    public long getContentOffsetSeconds()
    {
        return elapsedTime;
    }
    public long getContentOffsetBytes()
    {
        return elapsedBytes;
    }

    /**
     * Sets the same elapsedTimestamp that the constructor reads and that toJSONObject writes under
     * elapsedTimestamp.
     */
    public void setContentDate(long _elapsedtime)
    {
        elapsedTimestamp = _elapsedtime;
    }
    public long getContentDate()
    {
        return elapsedTimestamp;
    }

    /**
     * Returns a new String with the raw like-status text, or null when none is stored.
     */
    public String getStatus()
    {
        return status != null ? new String(status) : null;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(long value) {
        publishedTime = value;
    }

    public LatLongLocationImpl getLocation() {
        return location;
    }

    public void setLocation(LatLongLocationImpl value) {
        location = value;
    }

    /**
     * Converts custom parameters to Java values: travelTime becomes an Integer, averageSpeed a
     * Double, and every other name a String read with getString; for example travelTime 15,
     * averageSpeed 42.5 and road "A1" give Integer 15, Double 42.5 and "A1". A null argument gives
     * an empty map, and a JSONException propagates to the constructor.
     */
    private HashMap parseCustomParameters( JSONObject customParams ) throws JSONException
    {
        HashMap ret = new HashMap();
        if ( customParams != null )
        {
            JSONArray params = customParams.names();
            int ii;
            for ( ii = 0; ii < params.length(); ii++ )
            {
                String name = params.getString(ii);
                if ( name.equals("travelTime") )
                {
                    int value = customParams.getInt("travelTime");
                    ret.put( name, new Integer( value ) );
                }
                else if (name.equals("averageSpeed") )
                {
                    double value = customParams.getDouble("averageSpeed");
                    ret.put( name, new Double( value ) );
                }
                else
                {
                    String value = customParams.getString(name);
                    ret.put( name, value );
                }
            }
        }

        return ret;
    }

    private String getContentCachePolicyInStringFormat(){
        return mContentCachePolicy != null ? new String(mContentCachePolicy) : null;
    }

    public String getContentId(){
        return contentId;
    }

    public long getUniqueThirdPartyId(){
        return mUniqueThirdPartyId;
    }

    private void setContentCachePolicyInStringFormat(String cachePolicy){
        mContentCachePolicy = cachePolicy;
    }

    public void setUniqueThirdPartyId(long _uniqueThirdPartyId){
        mUniqueThirdPartyId = _uniqueThirdPartyId;
    }

    public String getTitle(){
        return title;
    }

    public void setTitle(String _title){
        title = _title;
    }

    public String getSource(){
        return source;
    }

    public void setSource(String _source){
        source = _source;
    }

    public String getDescription1(){
        return description1 != null ? description1 : null;
    }

    public String getDescription2(){
        return description2 != null ? description2 : null;
    }

    /**
     * Not cached: the helper rebuilds the text on every call from the stored relevanceInfo, the
     * parent station, the transaction manager's locale, the published time and the location, so
     * the result can change with locale or station.
     */
    public String getRelevanceInfo(){
        return ContentImplHelper.getRelevanceInfo(relevanceInfo, getParentStation(), ProtocolTransactionManager.getInstance().getLocale(), getPublishedTime(), getLocation());
    }

    public void setRelevanceInfo(String _relevanceInfo){
        relevanceInfo = _relevanceInfo;
    }

    /**
     * Combines the relevance text with one description, preferring description1 when it is
     * non-empty; for example relevance "2 km" and description1 "Cafe" give "2 km . Cafe", and
     * without relevance just "Cafe". When both descriptions and the relevance are empty, it
     * returns null and caches nothing, so later calls try again.
     */
    public String getRenderedContentInfo()
    {
        String result = null;
        String localDesc1 = description1;
        String localDesc2 = description2;

        // Once built, the cached buffer is returned even if the relevance text would now differ,
        // until a description setter clears it.
        if( renderedInfoLine == null)
        {
            String localRelevanceString = getRelevanceInfo();

            if (StringUtility.isEmpty(localDesc1)  && StringUtility.isEmpty(localDesc2))
            {
                if (StringUtility.isNotEmpty(localRelevanceString))
                {
                    renderedInfoLine = new StringBuffer(localRelevanceString);
                    result = renderedInfoLine.toString();
                }
            }
            else
            {
                if (StringUtility.isNotEmpty(localRelevanceString))
                {
                    renderedInfoLine = new StringBuffer(localRelevanceString);
                    renderedInfoLine.append(" . ");
                }
                else
                {
                    renderedInfoLine = new StringBuffer();
                }

                if (!StringUtility.isEmpty(localDesc1))
                {
                    renderedInfoLine.append(description1);
                }
                else if(!StringUtility.isEmpty(localDesc2))
                {
                    renderedInfoLine.append(description2);
                }

                result = renderedInfoLine.toString();
            }
        }
        else
        {
            result = renderedInfoLine.toString();
        }

        return result;
    }

    public String getRenderedContentInfoLine1()
    {

        if ( renderedInfoLine1 == null )
        {
            if ( description2 == null )
            {
                if ((source == null) || (source.equals("")))
                    renderedInfoLine1 = new String( title );
                else
                    renderedInfoLine1 = new String( source );
            }
            else
            {
                renderedInfoLine1 = new String( description1 );
            }
        }

        return new String( renderedInfoLine1 );
    }

    public String getRenderedContentInfoLine2()
    {
        if ( renderedInfoLine2 == null )
        {
            if ( description2 == null )
            {
                String localRelevanceString = getRelevanceInfo();
                if ( description1 == null )
                {
                    // When description1 is null, the relevance text must be non-null, because new
                    // String rejects null.
                    renderedInfoLine2 = new String( localRelevanceString );
                }
                else
                {
                    if (StringUtility.isEmpty(localRelevanceString) )
                    {
                        renderedInfoLine2 = new String( description1 );
                    }
                    else
                    {
                        renderedInfoLine2 = new String( new StringBuffer().append(localRelevanceString).append(" : ").append(description1).toString()  );
                    }
                }
            }
            else
            {
                renderedInfoLine2 = new String( title );
            }
        }

        return new String( renderedInfoLine2 );
    }

    public String getRenderedContentInfoLine3()
    {
        if ( ( renderedInfoLine3 == null ) && ( description2 != null ) )
        {
            String localRelevanceString = getRelevanceInfo();
            if (StringUtility.isEmpty(localRelevanceString))
            {
                renderedInfoLine3 = new String( description2);
            }
            else
            {
                renderedInfoLine3 = new String( new StringBuffer().append(localRelevanceString).append(" : ").append(description2).toString() );
            }
        }
        else if ( description2 == null )
        {
          return null;
        }
        return new String( renderedInfoLine3 );
    }

    public boolean getIsExplicit()
    {
        return isExplicit;
    }

    public void setIsExplicit(boolean value )
    {
        isExplicit = value;
    }

    /**
     * The 3.11 variant always reports that the content cannot be added to presets.
     */
    public boolean getCanAddToPresets_3_11()
    {
        return false;
    }
    /**
     * Checks the preset state of the source station manager id resolved in the constructor.
     */
    public boolean getCanAddToPresets_4_1()
    {
        String id = getSourceStationManagerId();
        return canAddToPreset( id );
    }
    public boolean getCanAddToPresets(String stationid)
    {
        return canAddToPreset( stationid );
    }

    /**
     * True only when a parent station is set, the id is non-empty, and the id is neither already
     * in the presets nor waiting to be added; a null or empty id, or a cleared parent station,
     * gives false.
     */
    private boolean canAddToPreset( String id )
    {
        boolean value = false;
        if ((mParentStation != null) && (id != null) && (id.length() > 0) )
        {
            boolean found = StationManagerImpl.Instance.isStationInPresets(id);
            boolean pending = StationManagerImpl.Instance.isAddToPresetsPending(id);

            if (found || pending)
            {
                value = false;
            }
            else
            {
                value = true;
            }
        }
        return value;
    }
    /**
     * The plain variant uses the 4.1 rule.
     */
    public boolean getCanAddToPresets()
    {
        return getCanAddToPresets_4_1();
    }

    /**
     * Uses the content's own image unless the text is null, empty or contains "portrait", in which
     * case it falls back to the icon of the parent station or, failing that, the fallback station.
     * When the content's own text is present but malformed, the error is logged and null is
     * returned without trying the station icon.
     */
    public URL getContentImageURL()
    {
        URL _contentImageURL = null;
        if ( contentImageURL != null && (!contentImageURL.equalsIgnoreCase("")) && contentImageURL.indexOf("portrait") == -1 )
        {
            try
            {
                _contentImageURL =  new URL( contentImageURL );
            }
            catch( MalformedURLException e )
            {
                ALog.w(TAG, new StringBuffer().append("Error preparing content image url content id: ").append(contentId).toString(), e);
            }
        }
        else if (contentImageURL == null || contentImageURL.equalsIgnoreCase("") || contentImageURL.indexOf("portrait") != -1  )
        {
            // fall back to the station icon
            try
            {
                // With neither station set, the result stays null; a malformed station icon URL
                // also gives null.
                if (mParentStation != null)
                {
                    _contentImageURL = new URL(mParentStation.getStationDescription().getIconURL());
                }
                else if (mContentParentStation != null)
                {
                    _contentImageURL = new URL(mContentParentStation.getStationDescription().getIconURL());
                }
            }
            catch( MalformedURLException e )
            {
                _contentImageURL = null;
            }
        }
        return _contentImageURL;
    }

    public void setContentImageURL(String _contentImageURL){
        contentImageURL = _contentImageURL;
    }

    /**
     * Parses on every call and logs a malformed value with the content id; the empty string stored
     * for a missing contentURL also ends up here as malformed, and the result is then null.
     */
    public URL getContentURL(){
        URL _contentURL = null;
        if ( contentURL != null )
        {
            try
            {
                _contentURL = new URL( contentURL );
            }
            catch(MalformedURLException me)
            {
                ALog.w(TAG, new StringBuffer()
                                .append("Error preparing content url: ").append(contentURL)
                                .append(" content id: ").append(contentId).toString(), me);
            }
        }
        return _contentURL;
    }

    public void setContentURL(String _contentURL){
        contentURL = _contentURL;
    }

    /**
     * Performs a blocking HTTP GET on the caller's thread for a text companion of the content URL
     * and returns the message field of the JSON it holds, or null on a non-200 status or any
     * exception.
     */
    public String getContentTextMessage(){
        String ret = null;
        String _contentURL = contentURL;

        try
        {
            if ( _contentURL != null )
            {
                String url = contentURL;

                // replace a short file extension with ".txt"
                if (( contentURL.lastIndexOf( "." ) > 0 ) && ( ( contentURL.lastIndexOf( "." ) + 4 ) > contentURL.length() ) )
                {
                    url = contentURL.substring(0, contentURL.lastIndexOf( "." ) );
                }

                url = new StringBuffer().append(url).append(".txt").toString();
                HttpResponse resonse = ConnectionProxy.doGet(url, null );

                // On a non-200 status the body is consumed without being read, and the method
                // returns null.
                if ( resonse.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
                {
                    BufferedReader in = new BufferedReader(
                    new InputStreamReader(resonse.getEntity().getContent()) );
                    String str, lines = "";
                    try
                    {
                        while ((str = in.readLine()) != null)
                        {
                            // Lines are joined without separators, which is harmless for JSON but
                            // would merge text split across lines.
                            lines = new StringBuffer().append(lines).append(str).toString();
                        }
                    }
                    finally
                    {
                        in.close();
                    }

                    JSONObject result = new JSONObject(lines);
                    // A response without a message field yields an empty string rather than null.
                    ret = result.optString("message");
                }
                else
                {
                    Util.consumeContent(resonse.getEntity().getContent());
                }
            }
        } catch( Exception me )
        {
            ret = null;
        }

        return ret;
    }

    public LatLongLocation getLatLongLocation(){
        return location;
    }

    public ContentColor getColor() {
        return contentColor;
    }

    /**
     * Matching is exact and case-sensitive: "Yellow" gives YELLOW, while "yellow", an unknown name
     * or null gives NONE; the raw text is stored first so toJSONObject writes what was given.
     */
    public void setColor(String _color){
        color = _color;
        if (color != null)
        {
            if ( color.equals("Yellow"))
                contentColor = ContentColor.YELLOW;
            else if ( color.equals("Orange"))
                contentColor = ContentColor.ORANGE;
            else if (color.equals("Red"))
                contentColor = ContentColor.RED;
            else if (color.equals("Green"))
                contentColor = ContentColor.GREEN;
            else
                contentColor = ContentColor.NONE;
        }
        else
        {
            contentColor = ContentColor.NONE;
        }
    }

    /**
     * Builds a new Date on each call from the seconds value; content constructed without an
     * expiration gives the epoch.
     */
    public Date getExpirationTime(){
        return new Date(expiresTime * 1000);
    }

    public void setExpirationTime(long _expiresTime)
    {
         expiresTime = _expiresTime;
    }

    public long getExpirationTimeInLong(){
        return expiresTime;
    }

    public String getStreetAddress(){
        return streetAddress;
    }

    public void setStreetAddress(String _streetAddress){
        streetAddress  = _streetAddress;
    }

    public String getCity(){
        return city != null ? new String(city) : null;
    }

    public String getState(){
        return state != null ? new String(state) : null;
    }

    public String getZip(){
        return zip != null ? new String (zip) : null;
    }

    /**
     * The empty string stored for a missing contentProviderURL, or any unparseable text, gives
     * null.
     */
    public URL getContentProviderURL(){
        URL _contentProviderURL = null;
        if ( mobileURL != null )
        {
            try
            {
                _contentProviderURL = new URL( new String(mobileURL) );
            }
            catch( MalformedURLException e )
            {
                // Just return a null
            }
        }
        return _contentProviderURL;
    }

    public void setContentProviderURL(String _mobileURL){
        mobileURL = _mobileURL;
    }

    public String getPhone(){
        return phone != null ? new String(phone) : null;
    }

    public void setPhone(String _phone){
        phone = _phone;
    }

    /**
     * Parses on every call and returns null when the stored text is missing or malformed.
     */
    public URL getContentProviderImageURL(){
        URL _providerImageURL = null;
        try
        {
            _providerImageURL = new URL( providerImage );
        }
        catch( MalformedURLException e )
        {
            // Just return a null
        }
        return _providerImageURL;
    }

    public void setContentProviderImageURL(String _providerImageURL){
        providerImage = _providerImageURL;
    }

    /**
     * Content whose own logo text does not parse (for example the null the constructor stores when
     * neither the content nor the station supplies a logo) falls back to the parent station's
     * provider image URL, and to null when the parent is cleared.
     */
    public URL getContentProviderLogoURL(){
        URL _contentProviderLogoURL = null;
        try
        {
            _contentProviderLogoURL = new URL( contentProviderLogo );
        }
        catch( MalformedURLException e )
        {
            // Just return a null
        }

        if ( ( _contentProviderLogoURL == null ) && ( mParentStation != null ) )
        {
            _contentProviderLogoURL = mParentStation.getStationProviderImageUrl();
        }

        return _contentProviderLogoURL;
    }

    public void setContentProviderLogoURL(String _contentProviderLogo){
        contentProviderLogo = _contentProviderLogo;
    }

    public String getContentProviderName(){
        return contentProviderName;
    }

    public void setContentProviderName(String _contentProviderName){
        contentProviderName = _contentProviderName;
    }

    public CacheHint getContentCachePolicy(){
        return contentCachePolicy;
    }

    public void setContentCachePolicy(CacheHint contentCachePolicy)
    {
         this.contentCachePolicy = contentCachePolicy;
    }

    public double getContentRating(){
        return rating;
    }

    public void setContentRating(double _rating){
        rating = _rating;
    }

    public int getContentReviewCount(){
        return contentReviewCount;
    }

    public void setContentReviewCount(int _contentReviewCount){
            contentReviewCount = _contentReviewCount;
    }

    public URL getMoreDetailsURL(){
        return moreDetailsUrl;
    }

    /**
     * Unparseable text, including null or an empty string, leaves moreDetailsUrl null.
     */
    public void setMoreDetailsURL(String _moreDetailsUrl){
        try
        {
            moreDetailsUrl = new URL(_moreDetailsUrl);
        }
        catch(MalformedURLException me)
        {
            moreDetailsUrl = null;
        }
    }

    public LikeStatus getLikeStatus() {
        return likeStatus;
    }

    /**
     * Empty or null text resets the enum to NONE; "LIKE" or "DISLIKE" sets it; any other non-empty
     * text, such as "NEUTRAL", leaves the current value unchanged. The raw status field returned
     * by getStatus is not touched.
     */
    public void setLikeStatus(String _likeStatus)
    {
        if ( !TextUtil.isEmpty(_likeStatus) )
        {
            if ( _likeStatus.equals("LIKE") )
            {
                likeStatus = LikeStatus.LIKE;
            }
            else if ( _likeStatus.equals("DISLIKE") )
            {
                likeStatus = LikeStatus.DISLIKE;
            }
        }
        else
        {
            likeStatus = LikeStatus.NONE;
        }
    }

    /**
     * Replaces the per-content overrides; getActionDefinition casts each element to
     * ActionDefinitionImpl.
     */
    public void setOverriddenAction(List actionDefs){
        overriddenActions = actionDefs;
    }

    /**
     * The lazy path runs only when properties is null, for example after the no-argument
     * constructor or setCustomProperties(null); in the old protocol it then merges the three
     * layers. The returned view is read-only, but it reflects later changes to the underlying map.
     */
    public Map getCustomProperties(){
        if(properties == null)
        {
            properties = new HashMap();
            if( !mIsUsingNewProtocol )
            {
                if (layer0 != null)
                    properties.putAll(layer0);
                if (layer1 != null)
                    properties.putAll(layer1);
                if (layer2 != null )
                    properties.putAll(layer2);
            }
        }

        return Collections.unmodifiableMap(properties);
    }

    public void setCustomProperties(HashMap _properties){
        properties = _properties;
    }

    /**
     * Returns the internal array itself, so a caller changing an element changes this content's
     * actions; null gives a fresh empty array.
     */
    public ContentAction[] getAvailableActions(){
        return contentActions == null ? new ContentAction[0] : contentActions;
    }

    public void setAvailableActions(ContentAction[] _contentActions){
        contentActions = _contentActions;
    }

	/**
	 * Resolution order: restore a cleared parent station, use a matching per-content override,
	 * then look the action up on the station (new protocol) or derive it from station custom
	 * properties (old protocol). The result is never null; anything not found becomes a definition
	 * with availability NA.
	 */
	@Override
	public ActionDefinition getActionDefinition(ContentAction action) {
		ActionDefinitionImpl actionDef = null;

		// Both stations gone means the content has been detached; an NA definition is returned so
		// callers reject the action instead of failing on a null station.
		if (this.mParentStation == null)
		{
			if (this.mContentParentStation == null)
			{
				ALog.e(TAG, "Parent station became null, this content is no longer alive");
				actionDef = new ActionDefinitionImpl();
				actionDef.mAvailability = ActionAvailability.NA;
				return actionDef;
			}
			else {
				// The fallback is written back into mParentStation, so later calls and the request
				// methods use it too.
				this.mParentStation = this.mContentParentStation;
			}
		}

		if (this.overriddenActions != null) {
			int actionsSize = this.overriddenActions.size();
			for (int i = 0; i < actionsSize; i++) {
				// Overrides are matched by their action definition string; a match is returned as
				// is unless the station requires external authorization, in which case NA is
				// returned and the station's definitions are not consulted.
				if (((ActionDefinitionImpl)this.overriddenActions.get(i)).ID.getActionDefinitionString().equals(action.getActionDefinitionString())){

					if (!isStationAuthRequired()) {
						actionDef = (ActionDefinitionImpl) this.overriddenActions.get(i);
						return actionDef;
					}

					actionDef = new ActionDefinitionImpl();
					actionDef.mAvailability = ActionAvailability.NA;
					return actionDef;
				}
			}
		}

		// Maps ContentAction names to the station's definition strings (PLAY to RESUME, FORWARD to
		// NEXT_TRACK, REVERSE to PREVIOUS_TRACK, TIMESHIFT to TIME_SHIFT, PLAYPOSITION to
		// PLAY_POSITION). FORWARD, REVERSE and LIKE are withheld while the station requires
		// external authorization, whereas DISLIKE is not.
		if (mParentStation.usingNewProtocol) {
			if (action == ContentAction.PAUSE)
				actionDef = this.mParentStation.getActionDefinitionForString("PAUSE");
			else if (action == ContentAction.PLAY)
				actionDef = this.mParentStation.getActionDefinitionForString("RESUME");
			else if (action == ContentAction.STOP)
				actionDef = this.mParentStation.getActionDefinitionForString("STOP");
			else if (action == ContentAction.FORWARD) {
				if(!isStationAuthRequired())
					actionDef = this.mParentStation.getActionDefinitionForString("NEXT_TRACK");
			}
			else if (action == ContentAction.CHANGE)
				actionDef = this.mParentStation.getActionDefinitionForString("CHANGE");
			else if (action == ContentAction.REVERSE) {
				if(!isStationAuthRequired())
					actionDef = this.mParentStation.getActionDefinitionForString("PREVIOUS_TRACK");
			}
			else if (action == ContentAction.TIMESHIFT)
				actionDef = this.mParentStation.getActionDefinitionForString("TIME_SHIFT");
			else if (action == ContentAction.LIKE) {
				if(!isStationAuthRequired())
					actionDef = this.mParentStation.getActionDefinitionForString("LIKE");
			}
			else if (action == ContentAction.DISLIKE)
				actionDef = this.mParentStation.getActionDefinitionForString("DISLIKE");
			else if (action == ContentAction.NAVIGATE)
				actionDef = this.mParentStation.getActionDefinitionForString("NAVIGATE");
			else if (action == ContentAction.CALL)
				actionDef = this.mParentStation.getActionDefinitionForString("CALL");
			else if (action == ContentAction.SHARE)
				actionDef = this.mParentStation.getActionDefinitionForString("SHARE");
			else if (action == ContentAction.BOOKMARK)
				actionDef = this.mParentStation.getActionDefinitionForString("BOOKMARK");
			else if (action == ContentAction.FOLLOW)
				actionDef = this.mParentStation.getActionDefinitionForString("FOLLOW");
			else if (action == ContentAction.PLAYPOSITION)
				actionDef = this.mParentStation.getActionDefinitionForString("PLAY_POSITION");

			// Covers actions with no branch above, lookups that return null, and actions withheld
			// for authorization.
			if (actionDef == null) {
				actionDef = new ActionDefinitionImpl();
				actionDef.mAvailability = ActionAvailability.NA;
			}
		}
		//Old Protocol - Default availability check
		else {
			// Old protocol: each action below becomes ASYNC only when its station or content
			// condition holds, and any action not listed falls through to SYNC at the end.
			actionDef = new ActionDefinitionImpl();
			actionDef.mAvailability = ActionAvailability.NA;

			if (action == ContentAction.LIKE){
				// The property must equal the String "true" exactly; a Boolean true or "TRUE"
				// keeps the action unavailable.
				if (mParentStation.getCustomProperties().containsKey("canLike")
					&& mParentStation.getCustomProperties().get("canLike").equals("true")) {
					actionDef.mAvailability = ActionAvailability.ASYNC;
				}
				else {
					actionDef.mAvailability = ActionAvailability.NA;
				}
			}
			else if (action == ContentAction.DISLIKE){
				if (mParentStation.getCustomProperties().containsKey("canDislike")
					&& mParentStation.getCustomProperties().get("canDislike").equals("true")) {
					actionDef.mAvailability = ActionAvailability.ASYNC;
				}
				else {
					actionDef.mAvailability = ActionAvailability.NA;
				}
			}
			else if (action == ContentAction.SHARE){
				// Share needs only the twitter and accStatus keys to be present; their values are
				// not checked.
				if (mParentStation.getCustomProperties().containsKey("twitter")
					&& mParentStation.getCustomProperties().containsKey("accStatus")) {
					actionDef.mAvailability = ActionAvailability.ASYNC;
				}
				else {
					actionDef.mAvailability = ActionAvailability.NA;
				}
			}
			else if (action == ContentAction.TIMESHIFT  || action == ContentAction.PAUSE){
				if (mParentStation.getCustomProperties().containsKey("filestream")
					&& mParentStation.getCustomProperties().get("filestream").equals("true")) {
					actionDef.mAvailability = ActionAvailability.ASYNC;
				}
				else {
					actionDef.mAvailability = ActionAvailability.NA;
				}
			}
			else if (action == ContentAction.CALL){
				// getPhone returns null only when the phone field is null; the constructor stores
				// an empty string for a missing phone, so constructed content passes this check.
				if (this.getPhone() != null) {
					actionDef.mAvailability = ActionAvailability.ASYNC;
				}
				else {
					actionDef.mAvailability = ActionAvailability.NA;
				}
			}
			else if (action == ContentAction.NAVIGATE){
				// Navigation needs a location not at exactly (0, 0); for example latitude 0 and
				// longitude 12.5 passes because only one coordinate must be non-zero.
				actionDef.mAvailability = ActionAvailability.NA;
				if (location != null) {
					if (location.getLatitude() != 0.0 || location.getLongitude() != 0.0){
						actionDef.mAvailability = ActionAvailability.ASYNC;
					}
				}
			}
			else
				actionDef.mAvailability = ActionAvailability.SYNC;
		}
		return actionDef;
	}

	/**
	 * Reads mParentStation without a null check, so callers must have a parent station;
	 * getActionDefinition restores it before calling this.
	 */
	private boolean isStationAuthRequired()
	{
		boolean retVal = false;

		if (this.mParentStation.getExternalAppState() == StationAuthState.REQUIRED)
		{
			ALog.v(TAG, "Parent station getExternalAppState IN " + this.mParentStation.getExternalAppState());
			retVal = true;
		}
		return retVal;
	}

	public boolean getIsGhostContent() {
		return isGhostContent;
	}

	/**
	 * Unavailable: the waiter is finished and the callback gets an error status. New protocol:
	 * ghost content finishes silently; otherwise the request goes out as an on-demand beacon
	 * (SYNC) or a queued async beacon. Old protocol toggles the like through
	 * ProtocolTransactionManager. likeStatus is updated before any reply arrives.
	 */
	@Override
	public ResponseWaiter requestContentLikeAction(
			CallbackContentLikeAction callback) {
		ResponseWaiterImpl responseWaiter =  new ResponseWaiterImpl();
		if (getActionDefinition(ContentAction.LIKE).getAvailability() == ActionAvailability.NA) {
			responseWaiter.hasFinished = true;
			if (callback != null) {
				List errors = new ArrayList();
				errors.add(new ErrorImpl(-1,"The action 'like' is unavailble for this content"));
				ResponseStatusImpl status = new ResponseStatusImpl(errors);
				callback.onContentLikeActionResponse(this, status);
			}
		} else if( mIsUsingNewProtocol ) {
			if (isGhostContent) {
				responseWaiter.hasFinished = true;
			}
			else {
				ActionDefinitionImpl currentAction = (ActionDefinitionImpl) getActionDefinition(ContentAction.LIKE);
				if(currentAction.getAvailability() == ActionAvailability.SYNC){ //on-demand
					long currentTime = System.currentTimeMillis() / 1000;
					responseWaiter.startWaitTime = currentTime;

					// The id is taken before the increment, so the first request on a content uses
					// "0".
					String currentTrackingId = String.valueOf(this.trackingID);
					++this.trackingID;

					// The waiter must be in the map before the thread starts, because
					// OnDemandBeaconRunnable does nothing when it cannot find its waiter.
					this.waiters.put(currentTrackingId, responseWaiter);

					JSONObject parameters = null;

					try {
						parameters = new JSONObject();
						parameters.put("contentId", this.getContentId());
						// Playback position is added only when a session and a player exist and
						// playback is not stopped; elapsedBytes is added only when the player
						// reports a byte position above -1.
						if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getStationPlayer() != null && SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
								parameters.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
								if (this.getSourceStationManagerId() != null){
									parameters.put("sourceSmId", this.getSourceStationManagerId());
								}
								if (SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes() > -1)
									parameters.put("elapsedBytes", SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes());
						}
						// The new status depends on the current one; for example, if it is already
						// LIKE and the LIKE definition has canRepeat "true", it becomes NONE and
						// "NEUTRAL" is sent.
						likeStatus = getResultLikeStatus(LikeStatus.LIKE);
						parameters.put("likeStatus", this.getLikeStatusString(likeStatus));
					}
					catch (JSONException e) {
						// A JSONException is only logged, so the request still goes out with
						// whatever parameters were added before it.
						ALog.w( TAG,new StringBuffer().append("Issue in content Like action SYNC request ").append(contentId ).toString(), e);
					}

					OnDemandBeaconRunnable requestRunnable = new OnDemandBeaconRunnable(
	                                ActionDefinitionType.LIKE,
	                                mParentStation,
	                                currentTrackingId,
	                                callback,
	                                parameters,
	                                currentAction
	                                );

	                // One new thread per request; it sends the beacon, calls back and removes the
	                // waiter.
	                new Thread(requestRunnable).start();
				}
				else { //Async
					long currentTime = System.currentTimeMillis() / 1000;
					responseWaiter.startWaitTime = currentTime;

					String currentTrackingId = String.valueOf(this.trackingID);
					++this.trackingID;

					this.waiters.put(currentTrackingId, responseWaiter);

					JSONObject parameters = null;

					try {
						parameters = new JSONObject();
						parameters.put("contentId", this.getContentId());
						if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getStationPlayer() != null && SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
							parameters.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
							if (this.getSourceStationManagerId() != null){
								parameters.put("sourceSmId", this.getSourceStationManagerId());
							}
							if (SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes() > -1)
								parameters.put("elapsedBytes", SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes());
						}
						likeStatus = getResultLikeStatus(LikeStatus.LIKE);
						parameters.put("likeStatus", this.getLikeStatusString(likeStatus));
					} catch (JSONException e) {
						ALog.w( TAG,new StringBuffer().append("Issue in content Like action ASYNC request ").append(contentId ).toString(), e);
					}

	                // The result listener carries the tracking id so that BeaconManager's later
	                // onActionResult finds and finishes this waiter.
	                BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(mParentStation, currentAction, parameters, currentTime,
	                                new ContentActionsResultListener(ContentAction.LIKE, callback, currentTrackingId));

	                BeaconManager.getInstance().addAsyncAction(AsyncAction);
				}
			}
		}
		else { //Old protocol
			// Old protocol toggles: a content already liked is reset with rating -1, otherwise it
			// is liked with rating 1; the waiter is keyed by content id, so only one pending
			// rating per content can be tracked.
			long currentTime = System.currentTimeMillis() / 1000;
			//If already liked, undo the like
			if(likeStatus == LikeStatus.LIKE) {
				likeStatus = LikeStatus.NONE;
				TM_RateContentRequestListener listener = new TM_RateContentRequestListener();
				listener.contentId = this.getContentId();
				listener.likeCallback = callback;
				responseWaiter.startWaitTime = currentTime;
				responseWaiter.hasFinished = false;
				this.waiters.put(this.getContentId(), responseWaiter);
				ProtocolTransactionManager.getInstance().rateContentRequest(this.getContentId(), -1, listener);
			}
			else {
				likeStatus = LikeStatus.LIKE;
				TM_RateContentRequestListener listener = new TM_RateContentRequestListener();
				listener.contentId = this.getContentId();
				listener.likeCallback = callback;
				responseWaiter.startWaitTime = currentTime;
				responseWaiter.hasFinished = false;
				this.waiters.put(this.getContentId(), responseWaiter);
				ProtocolTransactionManager.getInstance().rateContentRequest(this.getContentId(), 1, listener);
			}
		}
		return responseWaiter;
	}

	/**
	 * Withdraws a like: availability is checked against the LIKE definition, and the request is
	 * sent as a LIKE action with likeStatus "NEUTRAL". The listeners recognise an unlike by the
	 * callback's type and answer through onContentUnLikeActionResponse.
	 */
	@Override
	public ResponseWaiter requestContentUnLikeAction(CallbackContentUnLikeAction callback) {
		ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();

		if (getActionDefinition(ContentAction.LIKE).getAvailability() == ActionAvailability.NA) {
			responseWaiter.hasFinished = true;
			if (callback != null) {
				List errors = new ArrayList();
				errors.add(new ErrorImpl(-1,"The action 'like' is unavailble for this content"));
				ResponseStatusImpl status = new ResponseStatusImpl(errors);
				callback.onContentUnLikeActionResponse(this, status);
			}
		}
		else {
			if( mIsUsingNewProtocol ) {
				if (isGhostContent) {
					responseWaiter.hasFinished = true;
				}
				else {
					ActionDefinitionImpl currentAction = (ActionDefinitionImpl) getActionDefinition(ContentAction.LIKE);
					if(currentAction.getAvailability() == ActionAvailability.SYNC){ //on-demand
						long currentTime = System.currentTimeMillis() / 1000;
						responseWaiter.startWaitTime = currentTime;

						String currentTrackingId = String.valueOf(this.trackingID);
						++this.trackingID;
						this.waiters.put(currentTrackingId, responseWaiter);

						JSONObject parameters = null;

						try {
							parameters = new JSONObject();
							parameters.put("contentId", this.getContentId());
							if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getStationPlayer() != null && SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
								parameters.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
								if (this.getSourceStationManagerId() != null){
									parameters.put("sourceSmId", this.getSourceStationManagerId());
								}
								if (SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes() > -1)
									parameters.put("elapsedBytes", SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes());
							}
							// An unlike always resets the status to NONE, independent of
							// canRepeat.
							likeStatus = LikeStatus.NONE;
							parameters.put("likeStatus", STATUS_NEUTRAL);
						} catch (JSONException e) {
							ALog.w( TAG,new StringBuffer().append("Issue in content UnLike action SYNC request ").append(contentId ).toString(), e);
						}

						OnDemandBeaconRunnable requestRunnable = new OnDemandBeaconRunnable(
	                                ActionDefinitionType.LIKE,
	                                mParentStation,
	                                currentTrackingId,
	                                callback,
	                                parameters,
	                                currentAction
	                                );

	                	new Thread(requestRunnable).start();
					}
					else { //Async
						long currentTime = System.currentTimeMillis() / 1000;
						responseWaiter.startWaitTime = currentTime;
						String currentTrackingId = String.valueOf(this.trackingID);

						++this.trackingID;
						this.waiters.put(currentTrackingId, responseWaiter);

						JSONObject parameters = null;
						// The async unlike sets the status before checking the player and sends no
						// elapsedBytes; it catches every Exception, not only JSONException.
						try {
							parameters = new JSONObject();
							parameters.put("contentId", this.getContentId());
							likeStatus = LikeStatus.NONE;
							parameters.put("likeStatus", STATUS_NEUTRAL);
							if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getStationPlayer() != null && SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
								parameters.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
								if (this.getSourceStationManagerId() != null){
									parameters.put("sourceSmId", this.getSourceStationManagerId());
								}
							}
						}
						catch (Exception e) {
							ALog.w( TAG,new StringBuffer().append("Issue in content UnLike action ASYNC request ").append(contentId ).toString(), e);
						}
		                BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(mParentStation, currentAction, parameters, currentTime,
		                                new ContentActionsResultListener(ContentAction.LIKE, callback, currentTrackingId));

		                BeaconManager.getInstance().addAsyncAction(AsyncAction);
					}
				}
			}
			//Old protocol
			else {
				likeStatus = LikeStatus.NONE;
				long currentTime = System.currentTimeMillis() / 1000;
				TM_RateContentRequestListener listener = new TM_RateContentRequestListener();
				listener.contentId = this.getContentId();
				listener.unlikeCallback = callback;
				responseWaiter.startWaitTime = currentTime;
				responseWaiter.hasFinished = false;
				this.waiters.put(this.getContentId(), responseWaiter);
				// Old protocol sends rating -1, the same value used to undo a like.
				ProtocolTransactionManager.getInstance().rateContentRequest(this.getContentId(), -1, listener);
			}
		}
		return responseWaiter;
	}

	/**
	 * Same structure as the like request, using the DISLIKE definition and getResultLikeStatus; in
	 * the new protocol a successful dispatch may also skip to the next track, depending on the
	 * definition's parameters.
	 */
	@Override
	public ResponseWaiter requestContentDislikeAction(
			CallbackContentDislikeAction callback) {
		ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();

		if (getActionDefinition(ContentAction.DISLIKE).getAvailability() == ActionAvailability.NA) {
			responseWaiter.hasFinished = true;
			if (callback != null) {
				List errors = new ArrayList();
				errors.add(new ErrorImpl(-1,"The action 'dislike' is unavailble for this content"));
				ResponseStatusImpl status = new ResponseStatusImpl(errors);
				callback.onContentDislikeActionResponse(this, status);
			}
		}
		else{
			if( mIsUsingNewProtocol ) {
				if (isGhostContent) {
					responseWaiter.hasFinished = true;
					// Returns early, so ghost content also skips the track-skip step below.
					return responseWaiter;
				}
				ActionDefinitionImpl currentAction = (ActionDefinitionImpl)getActionDefinition(ContentAction.DISLIKE);
				if(currentAction.getAvailability() == ActionAvailability.SYNC) {
					long currentTime = System.currentTimeMillis() / 1000;
					responseWaiter.startWaitTime = currentTime;
					String currentTrackingId = String.valueOf(this.trackingID);
					++this.trackingID;

					this.waiters.put(currentTrackingId, responseWaiter);

					JSONObject parameters = null;

					try {
						parameters = new JSONObject();
						parameters.put("contentId", this.getContentId());
						if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getStationPlayer() != null && SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
							parameters.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
							if (this.getSourceStationManagerId() != null){
								parameters.put("sourceSmId", this.getSourceStationManagerId());
							}
							if (SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes() > -1)
								parameters.put("elapsedBytes", SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes());
						}
						// For example, a current LIKE becomes DISLIKE; a current DISLIKE stays
						// DISLIKE, or becomes NONE when canRepeat is "true".
						likeStatus = getResultLikeStatus(LikeStatus.DISLIKE);
						parameters.put("likeStatus", this.getLikeStatusString(likeStatus));
					} catch (JSONException e) {
						ALog.w( TAG, new StringBuffer().append("Issue in content DisLike action SYNC request ").append(contentId ).toString(), e);
					}

					OnDemandBeaconRunnable requestRunnable = new OnDemandBeaconRunnable(
	                                ActionDefinitionType.DISLIKE,
	                                mParentStation,
	                                currentTrackingId,
	                                callback,
	                                parameters,
	                                currentAction
	                                );

	                new Thread(requestRunnable).start();
				}
				//Async
				else {
					long currentTime = System.currentTimeMillis() / 1000;
					responseWaiter.startWaitTime = currentTime;

					String currentTrackingId = String.valueOf(this.trackingID);
					++this.trackingID;
					this.waiters.put(currentTrackingId, responseWaiter);

					JSONObject parameters = null;

					try {
						parameters = new JSONObject();
						parameters.put("contentId", this.getContentId());
						if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getStationPlayer() != null && SessionImpl.getInstance().getStationPlayer().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED) {
							parameters.put("elapsedTime", (long)SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentTime());
							if (this.getSourceStationManagerId() != null){
								parameters.put("sourceSmId", this.getSourceStationManagerId());
							}
							if (SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes() > -1)
								parameters.put("elapsedBytes", SessionImpl.getInstance().getStationPlayer().getAvailableTime().getCurrentBytes());
						}
                        likeStatus = getResultLikeStatus(LikeStatus.DISLIKE);
						parameters.put("likeStatus", this.getLikeStatusString(likeStatus));
					}
					catch (Exception e) {
						 ALog.w( TAG,new StringBuffer().append("Issue in content DisLike action ASYNC request ").append(contentId ).toString(), e);
					}
	                BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(mParentStation, currentAction, parameters, currentTime,
	                                new ContentActionsResultListener(ContentAction.DISLIKE, callback, currentTrackingId));

	                BeaconManager.getInstance().addAsyncAction(AsyncAction);
                }

				// a dislike may also skip to the next track
				Map httpQueryParameter = getActionDefinition(ContentAction.DISLIKE).getParameters();
                // When the dislike definition's skipTrack parameter is "true", the player is asked
                // to move forward right after the dislike is dispatched, without waiting for its
                // reply, unless the FORWARD definition's reason parameter is "Skip limit reached".
                if (SessionImpl.getInstance() != null && httpQueryParameter != null && httpQueryParameter.containsKey("skipTrack") && httpQueryParameter.get("skipTrack").equals("true"))
                {
                    Map httpQueryParameter2 = getActionDefinition(ContentAction.FORWARD).getParameters();
                    if (SessionImpl.getInstance() != null && httpQueryParameter2 != null && httpQueryParameter2.containsKey("reason") && httpQueryParameter2.get("reason").equals("Skip limit reached"))
                    {
                        ALog.w( TAG," content Forwrd action request not happening, reason: Skip limit reached ");
                    }
                    else
                    {
                        SessionImpl.getInstance().getStationPlayer().requestPlayerForwardAction(null);
                    }
                }
			}
			else {
				// Old protocol sends rating 0 for a dislike and replaces the waiter created at the
				// top with a new one, which is the one returned and registered under the content
				// id.
				long currentTime = System.currentTimeMillis() / 1000;
				likeStatus = LikeStatus.DISLIKE;
				TM_RateContentRequestListener listener = new TM_RateContentRequestListener();
				listener.contentId = this.getContentId();
				listener.dislikeCallback = callback;
				responseWaiter = new ResponseWaiterImpl();
				responseWaiter.startWaitTime = currentTime;
				responseWaiter.hasFinished = false;
				this.waiters.put(this.getContentId(), responseWaiter);
				ProtocolTransactionManager.getInstance().rateContentRequest(this.getContentId(), 0, listener);
			}

		}
		return responseWaiter;
	}

	/**
	 * Transition table: from NONE, the requested LIKE or DISLIKE is taken as is; switching between
	 * LIKE and DISLIKE takes the requested one; repeating the current one gives NONE when
	 * canRepeat is "true" and keeps it otherwise. Any other requested value gives NONE. canRepeat
	 * is always read from the LIKE definition, including for dislikes.
	 */
	private LikeStatus getResultLikeStatus(LikeStatus action) {
		boolean canRepeat = false;
		LikeStatus resultStatus = LikeStatus.NONE;
		ActionDefinition actionDef = getActionDefinition(ContentAction.LIKE);

		if (actionDef.getParameters().containsKey(CAN_REPEAT)){
			canRepeat = "true".equals(actionDef.getParameters().get(CAN_REPEAT));
		}

		//if the current state is "LIKE"
		if(likeStatus == LikeStatus.LIKE) {
			if(action == LikeStatus.LIKE) {
				if (canRepeat)
					resultStatus = LikeStatus.NONE;
				else
					resultStatus = LikeStatus.LIKE;
			}
			else if(action == LikeStatus.DISLIKE) {
				resultStatus = LikeStatus.DISLIKE;
			}
		}
		//if the current state is "DISLIKE"
		else if(likeStatus == LikeStatus.DISLIKE) {
			if(action == LikeStatus.DISLIKE) {
				if (canRepeat)
					resultStatus = LikeStatus.NONE;
				else
					resultStatus = LikeStatus.DISLIKE;
			}
			else if(action == LikeStatus.LIKE) {
				resultStatus = LikeStatus.LIKE;
			}
		}
		//if the current state is "NONE"
		else {
			if(action == LikeStatus.LIKE) {
				resultStatus = LikeStatus.LIKE;
			}
			else if(action == LikeStatus.DISLIKE) {
				resultStatus = LikeStatus.DISLIKE;
			}
		}

		return resultStatus;
	}
	/**
	 * NONE and any other value map to NEUTRAL.
	 */
	private String getLikeStatusString(LikeStatus _likeStatus) {
		String result = STATUS_NEUTRAL;
		if( _likeStatus == LikeStatus.LIKE) {
			result = STATUS_LIKE;
		}
		else if( _likeStatus == LikeStatus.DISLIKE) {
			result = STATUS_DISLIKE;
		}
		return result;
	}

	/**
	 * Follow sends nothing, never calls the callback, and returns null instead of a waiter.
	 */
	@Override
	public ResponseWaiter requestContentFollowAction(
			CallbackContentFollowAction callback) {
		return null;
	}

	/**
	 * The new protocol sends only contentId and sourceSmId. The old protocol sends an action event
	 * log describing the call and then immediately reports success with an empty error list,
	 * whether or not the log could be built.
	 */
	@Override
	public ResponseWaiter requestContentCallAction(AppMode mode, CallbackContentCallAction callback) {
		ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();

		if (getActionDefinition(ContentAction.CALL).getAvailability() == ActionAvailability.NA) {
			responseWaiter.hasFinished = true;
			if (callback != null) {
				List errors = new ArrayList();
				errors.add(new ErrorImpl(-1,"The action 'call' is unavailble for this content"));
				ResponseStatusImpl status = new ResponseStatusImpl(errors);
				callback.onContentCallActionResponse(this, status);
			}
		} else if( mIsUsingNewProtocol ) {
			if (isGhostContent) {
				responseWaiter.hasFinished = true;
			}
			else {
				ActionDefinitionImpl currentAction = (ActionDefinitionImpl) getActionDefinition(ContentAction.CALL);
				if(currentAction.getAvailability() == ActionAvailability.SYNC){ //on-demand
					long currentTime = System.currentTimeMillis() / 1000;
					responseWaiter.startWaitTime = currentTime;

					String currentTrackingId = String.valueOf(this.trackingID);
					++this.trackingID;

					this.waiters.put(currentTrackingId, responseWaiter);

					JSONObject parameters = null;

					try {
						parameters = new JSONObject();
						parameters.put("contentId", this.getContentId());
						if (this.getSourceStationManagerId() != null){
							parameters.put("sourceSmId", this.getSourceStationManagerId());
						}
					}
					catch (JSONException e) {
						ALog.w( TAG,new StringBuffer().append("Issue in content Call action SYNC request ").append(contentId ).toString(), e);
					}

					OnDemandBeaconRunnable requestRunnable = new OnDemandBeaconRunnable(
	                                ActionDefinitionType.CALL,
	                                mParentStation,
	                                currentTrackingId,
	                                callback,
	                                parameters,
	                                currentAction
	                                );

	                new Thread(requestRunnable).start();
				}
				else { //Async
					long currentTime = System.currentTimeMillis() / 1000;
					responseWaiter.startWaitTime = currentTime;

					String currentTrackingId = String.valueOf(this.trackingID);
					++this.trackingID;

					this.waiters.put(currentTrackingId, responseWaiter);

					JSONObject parameters = null;

					try {
						parameters = new JSONObject();
						parameters.put("contentId", this.getContentId());
						if (this.getSourceStationManagerId() != null){
							parameters.put("sourceSmId", this.getSourceStationManagerId());
						}
					} catch (JSONException e) {
						ALog.w( TAG,new StringBuffer().append("Issue in content Call action SYNC request ").append(contentId ).toString(), e);
					}

	                BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(mParentStation, currentAction, parameters, currentTime,
	                    new ContentActionsResultListener(ContentAction.CALL, callback, currentTrackingId));

	                BeaconManager.getInstance().addAsyncAction(AsyncAction);
				}
			}
		}
		// Old protocol
		else {
			try{
				// The station id is sent with its "NEW" and "OLD" markers removed by Util.replace.
				String stationId = Util.replace(mParentStation.getStationId(), "NEW", "");
				stationId = Util.replace(stationId, "OLD", "");
				String event_desc;

 			        // Event description fields are separated by semicolons: the "phone" prefix,
 			        // channel id, content id, cleaned station id, then "headunit" for
 			        // BINARY_PROTOCOL mode and "walking" for any other mode.
 			        if (mode == AppMode.BINARY_PROTOCOL)
			            event_desc = new String(new StringBuffer().append("phone;").append(mParentStation.getChannelId()).append(";").append(contentId)
			        								.append(";").append(stationId).append(";").append("headunit").toString());
			        else
			        	event_desc = new String(new StringBuffer().append("phone;").append(mParentStation.getChannelId()).append(";").append(contentId)
			    				.append(";").append(stationId).append(";").append("walking").toString());

				ALog.i( TAG, "Call to send in content Call action ASYNC - EVENT_TYPE_ACTION request");

				ProtocolTransactionManager.getInstance().sendEventLog(JsonHelper.createEventLogJsonObject(IEventType.EVENT_TYPE_ACTION, 6, event_desc), false);
			}
			catch (JSONException e) {
				ALog.e( TAG,new StringBuffer().append("Error sending in content Call action ASYNC - EVENT_TYPE_ACTION - request ").append(contentId ).toString(), e);
			}
			responseWaiter.hasFinished = true;
			if (callback != null) {
				List errors = new ArrayList();
				ResponseStatusImpl status = new ResponseStatusImpl(errors);
				callback.onContentCallActionResponse(this, status);
			}
		}
		return responseWaiter;
	}

	/**
	 * Mirrors the call request: the same new-protocol paths and parameters, and in the old
	 * protocol an event log with the "map" prefix followed by an immediate success callback.
	 */
	@Override
	public ResponseWaiter requestContentNavigateAction(AppMode mode, CallbackContentNavigateAction callback) {
		ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();

		if (getActionDefinition(ContentAction.NAVIGATE).getAvailability() == ActionAvailability.NA) {
			responseWaiter.hasFinished = true;
			if (callback != null) {
				List errors = new ArrayList();
				errors.add(new ErrorImpl(-1,"The action 'navigate' is unavailble for this content"));
				ResponseStatusImpl status = new ResponseStatusImpl(errors);
				callback.onContentNavigateActionResponse(this, status);
			}
		} else if( mIsUsingNewProtocol ) {
			if (isGhostContent) {
				responseWaiter.hasFinished = true;
			}
			else {
				ActionDefinitionImpl currentAction = (ActionDefinitionImpl) getActionDefinition(ContentAction.NAVIGATE);
				if(currentAction.getAvailability() == ActionAvailability.SYNC){ //on-demand
					long currentTime = System.currentTimeMillis() / 1000;
					responseWaiter.startWaitTime = currentTime;

					String currentTrackingId = String.valueOf(this.trackingID);
					++this.trackingID;

					this.waiters.put(currentTrackingId, responseWaiter);

					JSONObject parameters = null;

					try {
						parameters = new JSONObject();
						parameters.put("contentId", this.getContentId());
						if (this.getSourceStationManagerId() != null){
							parameters.put("sourceSmId", this.getSourceStationManagerId());
						}
					}
					catch (JSONException e) {
						ALog.w( TAG,new StringBuffer().append("Issue in content navigation action SYNC request new protocol ").append(contentId ).toString(), e);
					}

					OnDemandBeaconRunnable requestRunnable = new OnDemandBeaconRunnable(
	                                ActionDefinitionType.NAVIGATE,
	                                mParentStation,
	                                currentTrackingId,
	                                callback,
	                                parameters,
	                                currentAction
	                                );

	                new Thread(requestRunnable).start();
				}
				else { //Async
					long currentTime = System.currentTimeMillis() / 1000;
					responseWaiter.startWaitTime = currentTime;

					String currentTrackingId = String.valueOf(this.trackingID);
					++this.trackingID;

					this.waiters.put(currentTrackingId, responseWaiter);

					JSONObject parameters = null;

					try {
						parameters = new JSONObject();
						parameters.put("contentId", this.getContentId());
						if (this.getSourceStationManagerId() != null){
							parameters.put("sourceSmId", this.getSourceStationManagerId());
						}
					} catch (JSONException e) {
						ALog.w( TAG,new StringBuffer().append("Issue in content navigation action ASYNC request new protocol ").append(contentId ).toString(), e);
					}

	                BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(mParentStation, currentAction, parameters, currentTime,
	                    new ContentActionsResultListener(ContentAction.NAVIGATE, callback, currentTrackingId));

	                BeaconManager.getInstance().addAsyncAction(AsyncAction);
				}
			}
		}
		// Old protocol
		else {
			try{
				String stationId = Util.replace(mParentStation.getStationId(), "NEW", "");
				stationId = Util.replace(stationId, "OLD", "");
				String event_desc;

 			        if (mode == AppMode.BINARY_PROTOCOL)
			            event_desc = new String(new StringBuffer().append("map;").append(mParentStation.getChannelId()).append(";").append(contentId)
			        								.append(";").append(stationId).append(";").append("headunit").toString());
			        else
			        	event_desc = new String(new StringBuffer().append("map;").append(mParentStation.getChannelId()).append(";").append(contentId)
			    				.append(";").append(stationId).append(";").append("walking").toString());

				ALog.i( TAG, "Call to send in content Call action ASYNC - EVENT_TYPE_ACTION request");

				ProtocolTransactionManager.getInstance().sendEventLog(JsonHelper.createEventLogJsonObject(IEventType.EVENT_TYPE_ACTION, 6, event_desc), false);
			}
			catch (JSONException e) {
				ALog.e( TAG,new StringBuffer().append("Error sending in content Call action ASYNC - EVENT_TYPE_ACTION - request ").append(contentId ).toString(), e);
			}
			responseWaiter.hasFinished = true;
			if (callback != null) {
				List errors = new ArrayList();
				ResponseStatusImpl status = new ResponseStatusImpl(errors);
				callback.onContentNavigateActionResponse(this, status);
			}
		}
		return responseWaiter;
	}

	/**
	 * Always sends the event log, whatever the action availability or protocol, never calls the
	 * callback, and returns null instead of a waiter.
	 */
	@Override
	public ResponseWaiter requestContentViewWebUrlAction(AppMode mode, CallbackContentViewWebUrlAction callback) {
		try{
			// The "NEW" and "OLD" markers are removed in one nested call, equivalent to the
			// two-step form used by call and navigate.
			String stationId = Util.replace(Util.replace(mParentStation.getStationId(), "NEW", ""), "OLD", "");
			String event_desc;

		        if (mode == AppMode.BINARY_PROTOCOL)
		            event_desc = new String(new StringBuffer().append("web;").append(mParentStation.getChannelId()).append(";").append(contentId)
		        								.append(";").append(stationId).append(";").append("headunit").toString());
		        else
		        	event_desc = new String(new StringBuffer().append("web;").append(mParentStation.getChannelId()).append(";").append(contentId)
		    				.append(";").append(stationId).append(";").append("walking").toString());

			ALog.i( TAG, "Call to send in content Call action ASYNC - EVENT_TYPE_ACTION request");

			ProtocolTransactionManager.getInstance().sendEventLog(JsonHelper.createEventLogJsonObject(IEventType.EVENT_TYPE_ACTION, 6, event_desc), false);
		}
		catch (JSONException e) {
			ALog.e( TAG,new StringBuffer().append("Error sending in content Call action ASYNC - EVENT_TYPE_ACTION - request ").append(contentId ).toString(), e);
		}
		return null;

	}

	/**
	 * The new protocol follows the same pattern as call and navigate. The old protocol hands the
	 * share to ProtocolTransactionManager and reports success at once with an empty error list.
	 */
	@Override
	public ResponseWaiter requestContentShareAction(CallbackContentShareAction callback) {
		ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();

		if (getActionDefinition(ContentAction.SHARE).getAvailability() == ActionAvailability.NA) {
			responseWaiter.hasFinished = true;
			if (callback != null) {
				List errors = new ArrayList();
				errors.add(new ErrorImpl(-1,"The action 'share' is unavailble for this content"));
				ResponseStatusImpl status = new ResponseStatusImpl(errors);
				callback.onContentShareActionResponse(this, status);
			}
		} else if( mIsUsingNewProtocol ) {
			if (isGhostContent) {
				responseWaiter.hasFinished = true;
			}
			else {
				ActionDefinitionImpl currentAction = (ActionDefinitionImpl) getActionDefinition(ContentAction.SHARE);
				if(currentAction.getAvailability() == ActionAvailability.SYNC){ //on-demand
					long currentTime = System.currentTimeMillis() / 1000;
					responseWaiter.startWaitTime = currentTime;

					String currentTrackingId = String.valueOf(this.trackingID);
					++this.trackingID;

					this.waiters.put(currentTrackingId, responseWaiter);

					JSONObject parameters = null;

					try {
						parameters = new JSONObject();
						parameters.put("contentId", this.getContentId());
						if (this.getSourceStationManagerId() != null){
							parameters.put("sourceSmId", this.getSourceStationManagerId());
						}
					}
					catch (JSONException e) {
						ALog.w( TAG,new StringBuffer().append("Issue in content share action SYNC request new protocol ").append(contentId ).toString(), e);
					}

					OnDemandBeaconRunnable requestRunnable = new OnDemandBeaconRunnable(
	                                ActionDefinitionType.SHARE,
	                                mParentStation,
	                                currentTrackingId,
	                                callback,
	                                parameters,
	                                currentAction
	                                );

	                new Thread(requestRunnable).start();
				}
				//Async
				else {
					long currentTime = System.currentTimeMillis() / 1000;
					responseWaiter.startWaitTime = currentTime;

					String currentTrackingId = String.valueOf(this.trackingID);
					++this.trackingID;

					this.waiters.put(currentTrackingId, responseWaiter);

					JSONObject parameters = null;

					try {
						parameters = new JSONObject();
						parameters.put("contentId", this.getContentId());
						if (this.getSourceStationManagerId() != null){
							parameters.put("sourceSmId", this.getSourceStationManagerId());
						}
					} catch (JSONException e) {
						ALog.w( TAG,new StringBuffer().append("Issue in content share action ASYNC request new protocol ").append(contentId ).toString(), e);
					}

	                BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(mParentStation, currentAction, parameters, currentTime,
	                    new ContentActionsResultListener(ContentAction.SHARE, callback, currentTrackingId));

	                BeaconManager.getInstance().addAsyncAction(AsyncAction);
				}
			}
		}
		//Old Protocol
		else {
			ProtocolTransactionManager.getInstance().shareRequest(mParentStation, this);
			responseWaiter.hasFinished = true;
			if (callback != null) {
				List errors = new ArrayList();
				ResponseStatusImpl status = new ResponseStatusImpl(errors);
				callback.onContentShareActionResponse(this, status);
			}
		}
		return responseWaiter;
	}

    /**
     * Clearing all four cached lines makes every rendered-line getter rebuild from the new
     * description on its next call.
     */
    public void setDescription1(String _description1){
        description1 = _description1;
        renderedInfoLine = null;
        renderedInfoLine1 = null;
        renderedInfoLine2 = null;
        renderedInfoLine3 = null;
    }

    public void setDescription2(String _description2){
        description2 = _description2;
        renderedInfoLine = null;
        renderedInfoLine1 = null;
        renderedInfoLine2 = null;
        renderedInfoLine3 = null;
    }

    /**
     * An overload, not an override: it compares content ids only and throws NullPointerException
     * when this content's id is null.
     */
    public boolean equals(ContentImpl other)
    {
        return getContentId().equals(other.getContentId());
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        // Anything other than a ContentImpl, including null, is unequal; two contents are equal
        // when their ids match, regardless of their other fields.
        if (other instanceof Content && other instanceof ContentImpl)
        {
            ContentImpl otherContent = (ContentImpl) other;
            result = getContentId().equals(otherContent.getContentId());
        }
        return result;
    }

    public void setContentId(String _contentId){this.contentId = StringUtility.createCopy(_contentId);}
    public void setContentType(String _contentType){this.contentType = StringUtility.createCopy(_contentType);}
    public String getContentType(){return contentType;}
    protected long getRelevanceWeight(){return relevance;}
    public void setRelevanceWeight(long _relevance){relevance = _relevance;}

    /**
     * The content's own filestream property takes precedence; only when the key is absent is the
     * parent station's consulted. The value must be a String and is compared with "true" ignoring
     * case.
     */
    public boolean isAFilestream()
    {
            boolean result = false;

            if ( getCustomProperties().containsKey("filestream") )
            {
                    result = "true".equalsIgnoreCase((String)getCustomProperties().get("filestream"));
            }
            else
            {
                    if ( ( mParentStation != null ) && (mParentStation.getCustomProperties().containsKey("filestream") ) )
                    {
                        result = "true".equalsIgnoreCase((String)mParentStation.getCustomProperties().get("filestream"));
                    }
            }

            return result;
    }

    /**
     * Same precedence as isAFilestream for the stream property: the content's key first, then the
     * parent station's, and false when neither has it or the parent is cleared.
     */
    public boolean isContentAStream() {
            return getCustomProperties().containsKey("stream") ? "true".equalsIgnoreCase((String) getCustomProperties()
                            .get("stream")) : mParentStation == null ? false
                            : mParentStation.getCustomProperties().containsKey("stream") ? "true"
                                            .equalsIgnoreCase((String) mParentStation.getCustomProperties().get(
                                                            "stream")) : false;
    }

    public boolean getAudiopause()
    {
            boolean result = false;

            if ( getCustomProperties().containsKey("audiopause") )
            {
                    result = "true".equalsIgnoreCase((String)getCustomProperties().get("audiopause"));
            }
            else
            {
                    if ( ( mParentStation != null ) && (mParentStation.getCustomProperties().containsKey("audiopause") ) )
                    {
                        result = "true".equalsIgnoreCase((String)mParentStation.getCustomProperties().get("audiopause"));
                    }
            }

            return result;
    }

    /**
     * Returns the content's mediaType if present, otherwise the parent station's, otherwise an
     * empty string.
     */
    public String getMediaType()
    {
            return getCustomProperties().containsKey("mediaType") ? (String)getCustomProperties().get("mediaType") :
                            ( mParentStation == null ? "" : mParentStation.getCustomProperties().containsKey("mediaType") ? (String)mParentStation.getCustomProperties().get("mediaType") : "" );
    }

    /**
     * New protocol: hide when the content's hideProgressBar is "true", or, only when the content
     * lacks the key, when the fallback station's is "true". Old protocol: hide for ICY media, or
     * when the fallback station's twitter or facebook property is "true". Any other case shows the
     * bar.
     */
    public boolean getHideProgressBar()
    {
            boolean result = true;
            if( mIsUsingNewProtocol )
            {
                    if ( getCustomProperties().containsKey("hideProgressBar") )
                    {
                            String hideProgressBar = (String)getCustomProperties().get("hideProgressBar");
                            if ("true".equals(hideProgressBar))
                            {
                                    return result;
                            }
                    }
                    else
                    {
                        if ( ( mContentParentStation != null ) && (mContentParentStation.getCustomProperties().containsKey("hideProgressBar") ) )
                        {
                                String hideProgressBar = (String)mContentParentStation.getCustomProperties().get("hideProgressBar");
                                if ("true".equals(hideProgressBar))
                                {
                                        return result;
                                }
                        }
                    }
            }
             else
             {
                if (getCustomProperties().containsKey("mediaType") && ("ICY".equals(getMediaType())))
                {
                    return result;
                }
                else if ( mContentParentStation != null )
                {
                   String twitter = (String)mContentParentStation.getCustomProperties().get("twitter");
                   String facebook = (String)mContentParentStation.getCustomProperties().get("facebook");
                   if ( (twitter != null && twitter.equals("true")) || (facebook != null && facebook.equals("true")) )
                   {
                       return result;
                   }
                }
             }
            return false;
    }

    public String getSourceStationManagerId()
    {
        return sourceStationManagerId;
    }
    public void setSourceStationManagerId(String _sourceStationManagerId)
    {
        sourceStationManagerId = _sourceStationManagerId;
    }

    /**
     * The passed JSON object is modified, since the constructor removes the keys it consumes.
     */
    public static ContentImpl fromJSONObject(JSONObject content, StationImpl _parentStation) throws JSONException {
        return new ContentImpl( content, _parentStation );
    }

    /**
     * Writes the new-protocol shape when asked, skipping null strings, or the old layered shape
     * built from layer0 to layer2; in the old shape an absent layer is simply left out.
     */
    public JSONObject toJSONObject(boolean usingNewProtocol) throws JSONException {
        JSONObject jsonContent = new JSONObject();
        if( usingNewProtocol )
        {
            if(contentId != null)
                jsonContent.put("contentId",getContentId());

            jsonContent.put("expiration",expiresTime);

            if (contentType != null)
                jsonContent.put("contentType", getContentType());

            if(contentURL != null)
                jsonContent.put("contentURL",contentURL);

            if(contentImageURL != null)
                jsonContent.put("imageURL",contentImageURL);

            if(description1 != null)
                jsonContent.put("description1", getDescription1());

            if(description2 != null)
                jsonContent.put("description2",getDescription2());

            // Writes the rendered relevance text from getRelevanceInfo, which depends on locale
            // and station, not the raw stored value.
            if(relevanceInfo != null)
                jsonContent.put("relevanceInfo",getRelevanceInfo());

            if(title != null)
                jsonContent.put("title",getTitle());

            if(providerImage != null)
                jsonContent.put("contentProviderImageURL",providerImage);

            if(mobileURL != null)
                jsonContent.put("contentProviderURL", mobileURL);

            // The published time is written under the key published.
            jsonContent.put("published",publishedTime);
            jsonContent.put("elapsedTime",getContentOffsetSeconds());
            jsonContent.put("elapsedBytes",getContentOffsetBytes());
            jsonContent.put("elapsedTimestamp",getContentDate());
            jsonContent.put("contentRating",getContentRating());
            jsonContent.put("contentProviderName",getContentProviderName());

            if (mContentCachePolicy != null)
                jsonContent.put("cachePolicy", getContentCachePolicyInStringFormat());

            if (contentProviderLogo != null)
                jsonContent.put("contentProviderLogoURL", contentProviderLogo);

            jsonContent.put("explicit", this.isExplicit);

            if (moreDetailsUrl != null)
                jsonContent.put("moreDetailsURL", getMoreDetailsURL().toString());

            if (streetAddress != null)
                jsonContent.put("streetAddress", getStreetAddress());

            if (sourceSMId != null)
                jsonContent.put("sourceSmId", sourceSMId);

            if (location != null)
             {
                JSONObject jsonGeoLocation = new JSONObject();
                jsonGeoLocation.put("lat", location.getLatitude());
                jsonGeoLocation.put("lon", location.getLongitude());
                jsonContent.put("geoLocation", jsonGeoLocation);
             }

            if (color != null)
                jsonContent.put("color", color);

            // Every custom property is copied as is, so Integer and Double values stay numeric in
            // the output.
            if( properties != null )
            {
                JSONObject jsonContentCustomParams = new JSONObject();
                Iterator it = properties.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry pairs = (Map.Entry)it.next();
                    jsonContentCustomParams.put(pairs.getKey().toString(), pairs.getValue());
                }
                jsonContent.put("customParams", jsonContentCustomParams);
            }

            JSONObject jsonContentActions = new JSONObject();
            jsonContentActions = (new ActionDefinitionImpl()).toJSONObject();
            if( jsonContentActions != null )
            {
                jsonContent.put( "actionDefs", jsonContentActions );
            }

            // Writes the raw status text captured at construction or by setStatus; the like and
            // dislike requests and setLikeStatus change only the enum, not this text.
            if (status != null)
                jsonContent.put("likeStatus", getStatus());

        }
       else
        {
            // The geo reference is always built from the lat and lon entries of layer0; the
            // content type is written only when contentType is non-null, but its value comes from
            // layer0.
            if( layer0 != null )
            {
                JSONObject jsonLayer0 = new JSONObject();
                JSONObject jsonGeoRef = new JSONObject();
                jsonGeoRef.put("lat", layer0.get("lat"));
                jsonGeoRef.put("lon", layer0.get("lon"));

                jsonLayer0.put("geoLocation", jsonGeoRef);

                if( contentType != null )
                    jsonLayer0.put("contentType", layer0.get("contentType"));

                jsonLayer0.put("relevance",relevance);
                jsonLayer0.put("mediaType",layer0.get("mediaType"));

                jsonContent.put("layer0",jsonLayer0);
            }

            JSONObject jsonLayer1 = new JSONObject();
            if( layer1 != null )
            {
                jsonLayer1.put("thumbnail",layer1.get("thumbnail"));
                jsonLayer1.put("title", layer1.get("title"));
                jsonLayer1.put("cacheable",layer1.get("cacheable"));
                jsonLayer1.put("locDesc",layer1.get("locDesc"));
                jsonLayer1.put("title2",layer1.get("title2"));

                jsonContent.put("layer1",jsonLayer1);
            }

            JSONObject jsonLayer2= new JSONObject();
            if( layer2 != null )
            {
                JSONObject serviceInfo = new JSONObject();
                serviceInfo.put("url",layer2.get("url"));
                serviceInfo.put("topic",layer2.get("topic"));
                serviceInfo.put("reference",layer2.get("reference"));
                serviceInfo.put("speed",layer2.get("speed"));
                serviceInfo.put("reference",layer2.get("reference"));
                serviceInfo.put("mobile_url",layer2.get("mobile_url"));
                serviceInfo.put("source",layer2.get("source"));
                serviceInfo.put("reviewCount",layer2.get("reviewCount"));

                jsonLayer2.put("serviceInfo",serviceInfo);
                jsonLayer2.put("expires",layer2.get("expires"));
                jsonLayer2.put("published",layer2.get("published"));

                JSONObject contactInfo = new JSONObject();
                contactInfo.put("userId",layer2.get("userId"));
                contactInfo.put("iRated",layer2.get("iRated"));
                contactInfo.put("closed",layer2.get("closed"));
                contactInfo.put("rating",layer2.get("rating"));
                contactInfo.put("user",layer2.get("user"));
                contactInfo.put("phone",layer2.get("phone"));
                contactInfo.put("ratingImage",layer2.get("ratingImage"));

                contactInfo.put("address",layer2.get("address"));
                contactInfo.put("city",layer2.get("city"));
                contactInfo.put("state",layer2.get("state"));
                contactInfo.put("zip",layer2.get("zip"));
                contactInfo.put("address",layer2.get("address"));

                jsonLayer2.put("contactInfo",contactInfo);
                jsonContent.put("layer2", jsonLayer2);
            }
        }

        return jsonContent;
    }

    /**
     * Compares text fields one by one with TextUtil.areEqual and stops at the first difference,
     * passing it to the no-op log. The cached rendered lines are compared too, so two contents
     * with the same data can differ when only one has built its display lines; location, times,
     * rating and actions are not compared.
     */
    public boolean isEqualTo(ContentImpl that)
    {
        boolean result = false;

        if (!TextUtil.areEqual(contentId , that.contentId))
        {
            log("isEqualTo contentId " + contentId + ", "+ that.contentId);
        }
        else if ( !TextUtil.areEqual(title , that.title))
        {
            log("isEqualTo title " + title + ", " + that.title);
        }
        else if (!TextUtil.areEqual(source , that.source))
        {
            log("isEqualTo source " + source + ", "+ that.source);
        }
        else if (!TextUtil.areEqual(description1 , that.description1))
        {
            log("isEqualTo description1 " + description1 + ", "+ that.description1);
        }
        else if (!TextUtil.areEqual(description2 , that.description2))
        {
            log("isEqualTo description2 " + description2 + ", "+ that.description2);
        }
        else if (!TextUtil.areEqual(relevanceInfo, that.relevanceInfo))
        {
            log("isEqualTo relevanceInfo " + relevanceInfo + ", "+ that.relevanceInfo);
        }
        else if (!TextUtil.areEqual(renderedInfoLine1, that.renderedInfoLine1))
        {
            log("isEqualTo renderedInfoLine1 " + renderedInfoLine1 + ", "+ that.renderedInfoLine1);
        }
        else if (!TextUtil.areEqual(renderedInfoLine2, that.renderedInfoLine2))
        {
            log("isEqualTo renderedInfoLine2 " + renderedInfoLine2 + ", "+ that.renderedInfoLine2);
        }
        else if (!TextUtil.areEqual(renderedInfoLine3, that.renderedInfoLine3))
        {
            log("isEqualTo renderedInfoLine3 " + renderedInfoLine3 + ", "+ that.renderedInfoLine3);
        }
        else if (!TextUtil.areEqual(contentImageURL, that.contentImageURL))
        {
            log("isEqualTo contentImageURL " + contentImageURL + ", "+ that.contentImageURL);
        }
        else if (!TextUtil.areEqual(contentURL , that.contentURL))
        {
            log("isEqualTo contentURL " + contentURL + ", "+ that.contentURL);
        }
        else if (!TextUtil.areEqual(streetAddress , that.streetAddress))
        {
            log("isEqualTo streetAddress " + streetAddress + ", "+ that.streetAddress);
        }
        else if (!TextUtil.areEqual(city , that.city))
        {
            log("isEqualTo city " + city + ", "+ that.city);
        }
        else if (!TextUtil.areEqual(state , that.state))
        {
            log("isEqualTo state " + state + ", "+ that.state);
        }
        else if (!TextUtil.areEqual(zip , that.zip))
        {
            log("isEqualTo zip " + zip+ ", "+ that.zip);
        }
        else if ( !TextUtil.areEqual(mobileURL , that.mobileURL))
        {
            log("isEqualTo mobileURL " + mobileURL + ", "+ that.mobileURL);
        }
        else if (!TextUtil.areEqual(phone , that.phone))
        {
            log("isEqualTo phone " + phone + ", "+ that.phone);
        }
        else if (!TextUtil.areEqual(contentProviderName , that.contentProviderName))
        {
            log("isEqualTo contentProviderName " + contentProviderName + ", "+ that.contentProviderName);
        }
        else if (!TextUtil.areEqual(mContentCachePolicy , that.mContentCachePolicy))
        {
            log("isEqualTo mContentCachePolicy " + mContentCachePolicy + ", "+ that.mContentCachePolicy);

        }
        else if (!TextUtil.areEqual(contentProviderLogo , that.contentProviderLogo))
        {
            log("isEqualTo contentProviderLogo " + contentProviderLogo + ", "+ that.contentProviderLogo);
        }
        else
        {
            result = true;
        }

        return result;
    }

    public CustomParams getContentCustomParams()
    {
        return mContentCustomParams;
    }

    public void setContentCustomParams(
            CustomParams customParamsObject) {
        this.mContentCustomParams = customParamsObject;
    }

        /**
         * Runs one on-demand request on its own thread. It acts only while its waiter is still
         * registered, sends the beacon through BeaconManager, passes success or failure to the
         * callback, and always marks the waiter finished and removes it, even when the station,
         * session or beacon manager is missing, in which case no callback is made.
         */
        private class OnDemandBeaconRunnable implements Runnable
        {
                private final ContentImpl owner = ContentImpl.this;
                public ActionDefinitionType type;
                public StationImpl parentStation;
                public String trackingID;
                public Object callback;
                public JSONObject extraParameters;
                public ActionDefinitionImpl actionDefinition;

                public OnDemandBeaconRunnable(
                        ActionDefinitionType type,
                        StationImpl parentStation,
                        String trackingId,
                        Object callback,
                        JSONObject extraParameters,
                        ActionDefinitionImpl actionDefinition
                )
                {
                        this.type = type;
                        this.parentStation = parentStation;
                        this.trackingID = trackingId;
                        this.callback = callback;
                        this.extraParameters = extraParameters;
                        this.actionDefinition = actionDefinition;
                }

                @Override
                public void run() {
                        // No waiter under this tracking id means the request was already
                        // completed, so the runnable returns without sending anything.
                        ResponseWaiterImpl waiter = (ResponseWaiterImpl) owner.waiters.get(trackingID);
                        if (waiter != null)
                        {
                                if( parentStation == null )
                                {
                                        ALog.e( TAG,"OnDemandBeaconRunnable.run parentStation is null");
                                }
                                else
                                {
                                        SessionImpl session = SessionImpl.getInstance();

                                        if( session  == null )
                                        {
                                                ALog.e( TAG, "OnDemandBeaconRunnable.run Session is null");
                                        }
                                        else
                                        {
                                                BeaconManager beaconManager = BeaconManager.getInstance();

                                                if( beaconManager  == null )
                                                {
                                                        ALog.e( TAG,"OnDemandBeaconRunnable.run session.bManager is null");
                                                }
                                                else
                                                {
                                                        if(actionDefinition != null)
                                                        {
                                                                // The boolean result alone decides the outcome: true
                                                                // gives an empty error list, false an error naming
                                                                // the action type.
                                                                boolean success = beaconManager.sendOnDemandBeacon( parentStation, owner, actionDefinition, extraParameters, false );
                                                                ResponseStatusImpl responseStatus;
                                                                if (success)
                                                                {
                                                                        List errors = new ArrayList();
                                                                        responseStatus = new ResponseStatusImpl( errors );
                                                                }
                                                                else
                                                                {
                                                                        List errors = new ArrayList();
                                                                        ErrorImpl errorTemp = new ErrorImpl( -1, new StringBuffer().append("Request for action: ").append(type.getActionDefinitionString()).append(" has FAILED").toString());
                                                                        errors.add(errorTemp);
                                                                        responseStatus = new ResponseStatusImpl( errors );
                                                                }

                                                                if (callback != null)
                                                                {
                                                                        // Only LIKE and DISLIKE types reach a callback here.
                                                                        // For CALL, NAVIGATE and SHARE the waiter finishes
                                                                        // without one. An unlike is sent as LIKE and gets
                                                                        // the unlike response.
                                                                        if(callback instanceof Content.CallbackContentUnLikeAction)
                                                                        {
                                                                                ((Content.CallbackContentUnLikeAction)callback).onContentUnLikeActionResponse(owner, responseStatus);
                                                                        }
                                                                        else if(type.equals(ActionDefinitionType.LIKE))
                                                                        {
                                                                                ((Content.CallbackContentLikeAction)callback).onContentLikeActionResponse(owner, responseStatus);
                                                                        }
                                                                        else if (type.equals(ActionDefinitionType.DISLIKE))
                                                                        {
                                                                                ((Content.CallbackContentDislikeAction)callback).onContentDislikeActionResponse(owner, responseStatus);
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                                // Finishing and removal happen on every path that found the
                                // waiter, so waiting callers are released even when nothing was
                                // sent.
                                waiter.hasFinished = true;
                                owner.waiters.remove(trackingID);
                        }
                }

        }

        /**
         * Results are looked up by content id. The like callback is called in preference to the
         * dislike callback, and the dislike callback in preference to the unlike callback.
         */
        private class TM_RateContentRequestListener implements RateContentRequestListener
        {
                /**
                 * Keys the waiter lookup; the request method sets it to the content id under which
                 * it stored the waiter.
                 */
                String contentId;
                Content.CallbackContentDislikeAction dislikeCallback;
                Content.CallbackContentLikeAction likeCallback;
                public Content.CallbackContentUnLikeAction unlikeCallback;
                private final ContentImpl owner = ContentImpl.this;

                /**
                 * Reports success with an empty error list to whichever callback is set, then
                 * finishes and removes the waiter; if it was already removed, nothing happens.
                 */
                @Override
                public void RateContentSuccessful() {
                        ResponseWaiterImpl responseWaiter = (ResponseWaiterImpl) owner.waiters.get(contentId);

                        if (responseWaiter != null) {
                                List errors = new ArrayList();
                                ResponseStatusImpl status = new ResponseStatusImpl(errors);
                                if (likeCallback != null) {
                                        likeCallback.onContentLikeActionResponse(owner, status);
                                }else if (dislikeCallback != null){
                                        dislikeCallback.onContentDislikeActionResponse(owner, status);
                                }else if (unlikeCallback != null){
                                        unlikeCallback.onContentUnLikeActionResponse(owner, status);
                                }
                                responseWaiter.hasFinished = true;
                                owner.waiters.remove(contentId);
                        }
                }

                @Override
                public void RateContentUnsuccessful(ErrorCode e) {
                        ResponseWaiterImpl responseWaiter = (ResponseWaiterImpl) owner.waiters.get(contentId);

                        if (responseWaiter != null) {
                                List retError = new ArrayList();
                                ErrorImpl error = new ErrorImpl(e.getErrorCode(), "Content could not be rated");
                                retError.add(error);
                                ResponseStatusImpl status = new ResponseStatusImpl(retError);

                                if (likeCallback != null) {
                                        likeCallback.onContentLikeActionResponse(owner, status);
                                }else if (dislikeCallback != null){
                                        dislikeCallback.onContentDislikeActionResponse(owner, status);
                                }else if (unlikeCallback != null){
                                        unlikeCallback.onContentUnLikeActionResponse(owner, status);
                                }

                                responseWaiter.hasFinished = true;
                                owner.waiters.remove(contentId);
                        }
                }
        }

	/**
	 * Receives async beacon results from BeaconManager and looks up the waiter by tracking id. The
	 * callback is cast according to the action, so it must be of the matching callback type; a
	 * LIKE action whose callback is not a like callback is treated as an unlike. The extra
	 * parameters passed with the result are not used.
	 */
	private class ContentActionsResultListener implements BeaconManager.AsynchronousActionResultListener {
			private final ContentImpl owner = ContentImpl.this;
			ContentAction action;
			Object callback;
			String trackingId;

		public ContentActionsResultListener(ContentAction action, Object callback, String trackingId) {
			this.action = action;
			this.callback = callback;
			this.trackingId = trackingId;
		}

		@Override
		public void onActionResult(boolean success, HashMap extraParams) {
			ResponseWaiterImpl responseWaiter = (ResponseWaiterImpl) owner.waiters.get(this.trackingId);
			if (responseWaiter != null) {
				if (this.callback != null) {
					if (success) {
						// An unlike is queued as a LIKE action, so a non-like callback identifies
						// it here and gets the unlike response.
						if (action == ContentAction.LIKE && !(this.callback instanceof CallbackContentLikeAction)){
							ResponseStatusImpl status = new ResponseStatusImpl(new ArrayList());
							((CallbackContentUnLikeAction)this.callback).onContentUnLikeActionResponse(owner, status);
						}
						else if (action == ContentAction.LIKE){
							ResponseStatusImpl status = new ResponseStatusImpl(new ArrayList());
							((CallbackContentLikeAction)this.callback).onContentLikeActionResponse(owner, status);
						}
						else if (action == ContentAction.DISLIKE){
							ResponseStatusImpl status = new ResponseStatusImpl(new ArrayList());
							((CallbackContentDislikeAction)this.callback).onContentDislikeActionResponse(owner, status);
						}
						else if (action == ContentAction.SHARE){
							ResponseStatusImpl status = new ResponseStatusImpl(new ArrayList());
							((CallbackContentShareAction)this.callback).onContentShareActionResponse(owner, status);
						}
						else if (action == ContentAction.CALL){
							ResponseStatusImpl status = new ResponseStatusImpl(new ArrayList());
							((CallbackContentCallAction)this.callback).onContentCallActionResponse(owner, status);
						}
						else if (action == ContentAction.NAVIGATE){
							ResponseStatusImpl status = new ResponseStatusImpl(new ArrayList());
							((CallbackContentNavigateAction)this.callback).onContentNavigateActionResponse(owner, status);
						}
					}
					else {
						// Failures mirror the success branches, each with error code -1 and a
						// message naming the failed action.
						if (action == ContentAction.LIKE && !(this.callback instanceof CallbackContentLikeAction)){
							List errors = new ArrayList();
							ErrorImpl error = new ErrorImpl(-1,"ASYNC Action 'Unlike' Failed");
							errors.add(error);
							ResponseStatusImpl status = new ResponseStatusImpl(errors);
							((CallbackContentUnLikeAction)this.callback).onContentUnLikeActionResponse(owner, status);
						}
						else if (action == ContentAction.LIKE){
							List errors = new ArrayList();
							ErrorImpl error = new ErrorImpl(-1,"ASYNC Action 'Like' Failed");
							errors.add(error);
							ResponseStatusImpl status = new ResponseStatusImpl(errors);
							((CallbackContentLikeAction)this.callback).onContentLikeActionResponse(owner, status);
						}
						else if (action == ContentAction.DISLIKE){
							List errors = new ArrayList();
							ErrorImpl error = new ErrorImpl(-1,"ASYNC Action 'Dislike' Failed");
							errors.add(error);
							ResponseStatusImpl status = new ResponseStatusImpl(errors);
							((CallbackContentDislikeAction)this.callback).onContentDislikeActionResponse(owner, status);
						}
						else if (action == ContentAction.SHARE){
							List errors = new ArrayList();
							ErrorImpl error = new ErrorImpl(-1,"ASYNC Action 'Share' Failed");
							errors.add(error);
							ResponseStatusImpl status = new ResponseStatusImpl(errors);
							((CallbackContentShareAction)this.callback).onContentShareActionResponse(owner, status);
						}
						else if (action == ContentAction.CALL){
							List errors = new ArrayList();
							ErrorImpl error = new ErrorImpl(-1,"ASYNC Action 'Call' Failed");
							errors.add(error);
							ResponseStatusImpl status = new ResponseStatusImpl(errors);
							((CallbackContentCallAction)this.callback).onContentCallActionResponse(owner, status);
						}
						else if (action == ContentAction.NAVIGATE){
							List errors = new ArrayList();
							ErrorImpl error = new ErrorImpl(-1,"ASYNC Action 'Navigate' Failed");
							errors.add(error);
							ResponseStatusImpl status = new ResponseStatusImpl(errors);
							((CallbackContentNavigateAction)this.callback).onContentNavigateActionResponse(owner, status);
						}
					}
				}
				// Finished and removed whether or not a callback was set, so a waiter is completed
				// exactly once by this listener.
				responseWaiter.hasFinished = true;
				owner.waiters.remove(this.trackingId);
			}
		}
	}
}
