/*
 * Holds account and service settings read from a JSON object and written back to one: mostly URLs,
 * plus a user name, rating, two flags, a portrait id and two beacon intervals. fromJSONObject
 * creates an instance and runs initializeFromJSONObject, which passes each JSON value to a
 * protected or public setter. Several URL setters first fill a {SESSION_ID} placeholder with the
 * session id, and the in-car URL setter also fills {LOCALE}. Getters return new String copies of
 * the stored strings, and toJSONObject writes them under the same keys the reader uses. Two pairs
 * of accessors share one field each: the portrait and profile URL pattern methods, and the presets
 * manager and station manager presets URL methods.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Settings;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new instance has null strings, false flags and a zero rating and portrait id, but its beacon
 * intervals start at their defaults, so an uninitialized instance already reports 15 and 120
 * seconds.
 */
public class SettingsImpl implements Settings, IJsonFieldNameConstants
{

    private String mWeatherApiUrl;
    private String mLocalSearchApiUrl;
    private String mStationManagerPresetsApiUrl;
    private String mStationManagerBrowseApiUrl;
    private String mStationManagerApiUrl;
    private String mAppUrl;
    private String mLocale;
    private String mIconVersion;

    private String mUsername;
    /**
     * initializeFromJSONObject fills this with optDouble, which yields NaN when the key is missing
     * or not numeric; toJSONObject then leaves the rating out.
     */
    private double mUserRating;

    private boolean mVerified;

    /**
     * Set through optLong, which gives 0 when the key is missing.
     */
    private long mPortraitId;
    private boolean mPlayExplicit;
    private String mInitialViewUrl;
    /**
     * getProfileURLPattern and getPortraitURLPattern both read this field, and
     * setProfileURLPattern and setPortraitURLPattern both write it, so whichever setter runs last
     * decides its value.
     */
    private String mPortraitUrlPattern;
    private String mImagePackBaseUrl;
    private String mPrivacyPolicyUrl;
    private String mPartnersInfoUrl;
    private String mSupportUrl;
    private String mKnownIssuesUrl;
    private String mTermsOfServiceUrl;
    private String mStationManagerAssociatedAccountsUrl;
    private String mUseInCarUrl;
    private String mAudioServiceShoutUrl;

    private String mStationManagerUrl;
    /**
     * getPresetsManagerUrl and getStationManagerPresetsUrl both read this field;
     * setPresetsManagerUrl fills the session id placeholder before storing, while
     * setStationManagerPresetsUrl stores its argument as given.
     */
    private String mStationManagerPresetsUrl;
    private String mRichStationManagerUrl;

    private String mTwitterAuthUrl;
    private String mFacebookAuthUrl;

    /**
     * The default foreground beacon interval in seconds, used when the setting is 0.
     */
    public static final int DEFAULT_FOREGROUND_BEACON_INTERVAL = 15;

    /**
     * These hold the effective interval in seconds and are never 0: they start at the defaults,
     * and the setters turn 0 into the default. Negative values are stored as given.
     */
    private int mForegroundBeaconInterval = DEFAULT_FOREGROUND_BEACON_INTERVAL;
    /**
     * The constant used here is declared further down, but it is a static constant and is
     * therefore set before any instance field initializer runs.
     */
    private int mBackgroundBeaconInterval = DEFAULT_BACKGROUND_BEACON_INTERVAL;

    private static final String TAG = "SettingsImpl";
    private static final boolean DEBUG = false;

    /**
     * The default background beacon interval in seconds, used when the setting is 0.
     */
    private static final int DEFAULT_BACKGROUND_BEACON_INTERVAL = 120;

    /**
     * Each string getter returns a new String with the same characters, or null when the field is
     * null, so callers never receive the stored reference itself.
     */
    @Override
	public String getWeatherApiUrl() { return mWeatherApiUrl != null ? new String(mWeatherApiUrl) : null; }

    @Override
	public String getLocalSearchApiUrl() { return mLocalSearchApiUrl != null ? new String(mLocalSearchApiUrl) : null; }

    @Override
    public String getStationManagerPresetsApiUrl() { return mStationManagerPresetsApiUrl != null ? new String(mStationManagerPresetsApiUrl) : null; }

    @Override
    public String getStationManagerBrowseApiUrl() { return mStationManagerBrowseApiUrl != null ? new String(mStationManagerBrowseApiUrl) : null; }

    @Override
	public String getStationManagerApiUrl() { return mStationManagerApiUrl != null ? new String(mStationManagerApiUrl) : null; }

    @Override
	public String getAppUrl() { return mAppUrl != null ? new String(mAppUrl) : null; }

    /**
     * toJSONObject reads this getter to write the locale key. This locale string is separate from
     * the Locale that setUseInCarUrl takes.
     */
    public String getLocale() {return mLocale != null ? new String(mLocale) : null; }

    @Override
	public String getIconVersion() { return mIconVersion != null ? new String(mIconVersion) : null; }

    @Override
	public String getInitialViewURL() { return mInitialViewUrl != null ? new String(mInitialViewUrl) : null; }

    /**
     * @return The portrait url pattern
     */
    @Override
	public String getProfileURLPattern() { return mPortraitUrlPattern != null ? new String(mPortraitUrlPattern) : null; }

    /**
     * The field is boxed into a Double and then unboxed straight back, so the result is the stored
     * value, NaN included.
     */
    @Override
	public double getUserRating() { return new Double(mUserRating); }

    @Override
	public String getUsername() { return mUsername != null ? new String(mUsername) : null; }

    @Override
	public long getPortraitId() {return mPortraitId; }

    @Override
	public String getStationManagerUrl() {return mStationManagerUrl != null ? new String(mStationManagerUrl) : null; }

    @Override
	public String getPresetsManagerUrl() {return mStationManagerPresetsUrl != null ? new String(mStationManagerPresetsUrl) : null; }

    @Override
    public String getRichStationManagerUrl() {return mRichStationManagerUrl != null ? new String(mRichStationManagerUrl) : null; }

    @Override
	public String getPartnersInfoUrl() {return mPartnersInfoUrl != null ? new String(mPartnersInfoUrl) : null; }

    @Override
	public String getPrivacyPolicyUrl() {return mPrivacyPolicyUrl != null ? new String(mPrivacyPolicyUrl) : null; }

    @Override
	public String getTermsOfServiceUrl() {return mTermsOfServiceUrl != null ? new String(mTermsOfServiceUrl) : null; }

    @Override
	public String getAssociatedAccountsManagerUrl() {return mStationManagerAssociatedAccountsUrl != null ? new String(mStationManagerAssociatedAccountsUrl) : null; }

    @Override
	public String getUseInCarUrl() {return mUseInCarUrl != null ? new String(mUseInCarUrl) : null; }

    @Override
    public int getForegroundBeaconInterval()
    {
        return mForegroundBeaconInterval;
    }

    @Override
    public int getBackgroundBeaconInterval()
    {
        return mBackgroundBeaconInterval;
    }

    @Override
    public String getAudioServiceShoutUrl() {
        return mAudioServiceShoutUrl != null ? new String(mAudioServiceShoutUrl) : null;
    }

    @Override
    public String getTwitterAuthUrl() {return mTwitterAuthUrl != null ? new String(mTwitterAuthUrl) : null; }

    @Override
    public String getFacebookAuthUrl() {return mFacebookAuthUrl != null ? new String(mFacebookAuthUrl) : null; }

    @Override
	public String getImagePackBaseUrl() { return mImagePackBaseUrl != null ? new String(mImagePackBaseUrl) : null; }

    @Override
    public String getKnownIssuesUrl() {return mKnownIssuesUrl != null ? new String(mKnownIssuesUrl) : null; }

    @Override
    public String getSupportUrl() {return mSupportUrl != null ? new String(mSupportUrl) : null; }

    /**
     * @return The portrait url pattern
     */
    public String getPortraitURLPattern() {return mPortraitUrlPattern != null ? new String(mPortraitUrlPattern) : null; }


	@Override
	public String getStationManagerPresetsUrl() { return mStationManagerPresetsUrl != null ? new String(mStationManagerPresetsUrl) : null; }

    /**
     * This setter and the plain ones below store their value through StringUtility.createCopy and
     * look for no placeholders.
     */
    protected void setKnownIssuesUrl(String value)
    {
        mKnownIssuesUrl = StringUtility.createCopy(value);
    }

    protected void setImagePackBaseUrl(String value)
    {
    	mImagePackBaseUrl = StringUtility.createCopy(value);
    }

    protected void setSupportUrl(String value)
    {
        mSupportUrl = StringUtility.createCopy(value);
    }

    /**
     * Writes the same field as setProfileURLPattern.
     */
    protected void setPortraitURLPattern(String value)
    {
    	mPortraitUrlPattern = StringUtility.createCopy(value);
    }

	/**
	 * Writes the same field as setPresetsManagerUrl but fills no placeholder, so a {SESSION_ID} in
	 * the value is kept as it is.
	 */
	protected void setStationManagerPresetsUrl(String value)
	{
		mStationManagerPresetsUrl = StringUtility.createCopy(value);
	}

   /**
     * Sets the portrait id.
     * @param portraitId the portraitId to set
     */
    public void setPortraitId(long portraitId)
    {
    	// Public, while most setters here are protected, so code outside the package can also
    	// change the portrait id.
    	this.mPortraitId = portraitId;
    }

    /**
     * Uses the same boxing round trip as getUserRating and returns the stored flag.
     */
    @Override
	public boolean isPlayExplicit() { return new Boolean(mPlayExplicit); }

    @Override
	public boolean isVerified() { return new Boolean(mVerified); }

    protected void setUsername(String username)
    {
        mUsername = StringUtility.createCopy(username);
    }

    /**
     * Sets the initial view url
     * @param initialViewURL the initialViewURL to set
     */
    protected void setInitialViewURL(String initialViewURL)
    {
    	mInitialViewUrl = StringUtility.createCopy(initialViewURL);
    }

    /**
     * Sets the user rating.
     * @param userRating the userRating to set
     */
    protected void setUserRating(double userRating)
    {
    	this.mUserRating = userRating;
    }


    /**
     * Sets whether explicit content is to be played.
     * @param playExplicit the playExplicit to set
     */
    protected void setPlayExplicit(boolean playExplicit)
    {
    	this.mPlayExplicit = playExplicit;
    }

    /**
     * Sets whether the user is verified.
     * @param verified
     */
    protected void setVerified(boolean verified)
    {
    	this.mVerified = verified;
    }

    /**
     * Sets the portrait url pattern.
     * @param profileURLPattern the portrait url pattern to set
     */
    protected void setProfileURLPattern(String profileURLPattern)
    {
    	mPortraitUrlPattern = StringUtility.createCopy(profileURLPattern);
    }

    /**
     * url must not be null, because toString is called on it. When url contains {SESSION_ID}, the
     * string returned by Util.replace with sessionId is stored; otherwise url itself is stored.
     * sessionId is only passed on when that placeholder is present.
     */
    protected void setStationManagerUrl(String url, String sessionId)
    {
    	String aUrl;

		// indexOf returns -1 when the placeholder is absent. For example, a url without
		// {SESSION_ID} skips Util.replace and is stored unchanged.
		if (url.toString().indexOf("{SESSION_ID}") != -1)
			aUrl = Util.replace(url.toString(), "{SESSION_ID}", sessionId);
		else
			aUrl = url.toString();

    	mStationManagerUrl = StringUtility.createCopy(aUrl);
    }

    /**
     * Uses the same placeholder check as setStationManagerUrl and stores into the field shared
     * with setStationManagerPresetsUrl.
     */
    protected void setPresetsManagerUrl(String url, String sessionId)
    {
    	String aUrl;

		if (url.toString().indexOf("{SESSION_ID}") != -1)
			aUrl = Util.replace(url.toString(), "{SESSION_ID}", sessionId);
		else
			aUrl = url.toString();

    	mStationManagerPresetsUrl = StringUtility.createCopy(aUrl);
    }

    /**
     * initializeFromJSONObject fills this from the richStationManagerBrowseApiUrl key, and
     * toJSONObject writes it back under that same key.
     */
    protected void setRichStationManagerUrl(String url, String sessionId)
    {
        String aUrl;

        if (url.toString().indexOf("{SESSION_ID}") != -1)
            aUrl = Util.replace(url.toString(), "{SESSION_ID}", sessionId);
        else
            aUrl = url.toString();

        mRichStationManagerUrl = StringUtility.createCopy(aUrl);
    }

    /**
     * The next four setters repeat the same {SESSION_ID} check and url non-null requirement, each
     * storing into its own field.
     */
    protected void setPartnersInfoUrl(String url, String sessionId)
    {
    	String aUrl;

    	if (url.toString().indexOf("{SESSION_ID}") != -1)
    		aUrl = Util.replace(url.toString(), "{SESSION_ID}", sessionId);
    	else
    		aUrl = url.toString();

    	mPartnersInfoUrl = StringUtility.createCopy(aUrl);
    }

    protected void setPrivacyPolicyUrl(String url, String sessionId)
    {
    	String aUrl;

    	if (url.toString().indexOf("{SESSION_ID}") != -1)
    		aUrl = Util.replace(url.toString(), "{SESSION_ID}", sessionId);
    	else
    		aUrl = url.toString();
    	mPrivacyPolicyUrl = StringUtility.createCopy(aUrl);
    }


    protected void setTermsOfServiceUrl(String url, String sessionId)
    {
    	String aUrl;

    	if (url.toString().indexOf("{SESSION_ID}") != -1)
    		aUrl = Util.replace(url.toString(), "{SESSION_ID}", sessionId);
    	else
    		aUrl = url.toString();
    	mTermsOfServiceUrl = StringUtility.createCopy(aUrl);
    }

    /**
     * Stores into mStationManagerAssociatedAccountsUrl, which getAssociatedAccountsManagerUrl
     * returns.
     */
    protected void setAssociatedAccountsManagerUrl(String url, String sessionId)
    {
    	String aUrl;

    	if (url.toString().indexOf("{SESSION_ID}") != -1)
    		aUrl = Util.replace(url.toString(), "{SESSION_ID}", sessionId);
    	else
    		aUrl = url.toString();
    	mStationManagerAssociatedAccountsUrl = StringUtility.createCopy(aUrl);
    }

  /**
   * The session id placeholder is handled first, and then {LOCALE} is looked for in the result and
   * replaced with locale.toString(), for example en_US for Locale.US. locale is only dereferenced
   * when {LOCALE} is present, so it may be null for URLs without that placeholder.
   */
  protected void setUseInCarUrl(String url, Locale locale, String sessionId)
    {
    	String aUrl;
    	if (url.toString().indexOf("{SESSION_ID}") != -1)
    		aUrl = Util.replace(url.toString(), "{SESSION_ID}", sessionId);
    	else
    		aUrl = url.toString();

    	if (aUrl.toString().indexOf("{LOCALE}") != -1)
    	{
    		aUrl = Util.replace(aUrl.toString(), "{LOCALE}", locale.toString());
    	}

    	mUseInCarUrl = StringUtility.createCopy(aUrl);
    }


	/**
	 * Sets the interval in seconds for the periodic foreground beacon events; 0 selects the default of 15 seconds.
	 * @param fgInterval
	 */
	protected void setForegroundBeaconInterval(int fgInterval)
	{
        // Only 0 is replaced. For example, 0 stores 15, 30 stores 30 and -5 stores -5.
        if (fgInterval == 0)
        {
            mForegroundBeaconInterval = DEFAULT_FOREGROUND_BEACON_INTERVAL;
        }
        else
        {
            mForegroundBeaconInterval = fgInterval;
        }
	}

    /**
     * Follows the same rule as the foreground setter with a default of 120: 0 stores 120 and 60
     * stores 60.
     */
    protected void setBackgroundBeaconInterval(int bgInterval)
    {
        if (bgInterval == 0)
        {
            mBackgroundBeaconInterval = DEFAULT_BACKGROUND_BEACON_INTERVAL;
        }
        else
        {
            mBackgroundBeaconInterval = bgInterval;
        }
    }

    /**
     * Public, like the two auth URL setters after it, while most other setters here are protected.
     */
    public void setAudioServiceShoutUrl(String url) {
        mAudioServiceShoutUrl = StringUtility.createCopy(url);
    }

    public void setTwitterAuthUrl(String url) {
        mTwitterAuthUrl = StringUtility.createCopy(url);
    }

    public void setFacebookAuthUrl(String url) {
        mFacebookAuthUrl = StringUtility.createCopy(url);
    }

    /**
     * @param value the weatherApiUrl to set
     */
    protected void setWeatherApiUrl(String value) { mWeatherApiUrl = StringUtility.createCopy(value); }

    protected void setLocalSearchApiUrl(String value) { mLocalSearchApiUrl = StringUtility.createCopy(value); }

    protected void setStationManagerPresetsApiUrl(String value) { mStationManagerPresetsApiUrl = StringUtility.createCopy(value); }


    protected void setStationManagerBrowseApiUrl(String value) { mStationManagerBrowseApiUrl = StringUtility.createCopy(value); }

	protected void setStationManagerApiUrl(String value) { mStationManagerApiUrl = StringUtility.createCopy(value); }

    protected void setAppUrl(String value) { mAppUrl = StringUtility.createCopy(value); }

    /**
     * Stores the locale string taken from the JSON. The in-car URL gets its locale from
     * ProtocolTransactionManager instead.
     */
    protected void setLocale(String value) {mLocale = StringUtility.createCopy(value); }

    protected void setIconVersion(String value) { mIconVersion = StringUtility.createCopy(value); }


    /**
     * Initialize the fields of this instance with the Json object's field values
     *
     * @param jsonObject
     * @param sessionId
     * @throws JSONException
     */
    public void initializeFromJSONObject(final JSONObject jsonObject, String sessionId) throws JSONException
    {
        // A null object leaves every field as it was, so fromJSONObject with null returns an
        // instance holding only the initial values.
        if (jsonObject != null)
        {
            // For a missing key, optString returns an empty string rather than null, so each
            // setter is passed a non-null value, and the session id setters can safely call
            // toString on it.
            setUsername(jsonObject.optString("username"));
            setUserRating(jsonObject.optDouble("userRating"));
            setVerified(jsonObject.optBoolean("verified"));
            setIconVersion(jsonObject.optString("iconVersion"));
            setPlayExplicit(jsonObject.optBoolean("playExplicit"));
            setPortraitId(jsonObject.optLong("portraitId"));
            setLocale(jsonObject.optString("locale"));
            setAppUrl(jsonObject.optString("appURL"));
            setAudioServiceShoutUrl(jsonObject.optString("audioServicesShoutURL"));
            setInitialViewURL(jsonObject.optString("initialViewURL"));
            // The key is read as portaitURLPattern, which is the same key toJSONObject writes.
            setProfileURLPattern(jsonObject.optString("portaitURLPattern"));
            setImagePackBaseUrl(jsonObject.optString("imagePackBaseUrl"));
            setPrivacyPolicyUrl(jsonObject.optString("privacyPolicyUrl"), sessionId);
            setPartnersInfoUrl(jsonObject.optString("partnersInfoUrl"), sessionId);
            setTermsOfServiceUrl(jsonObject.optString("termsOfServiceUrl"), sessionId);
            // ProtocolTransactionManager's locale is fetched before the setter runs, even when the
            // URL contains no {LOCALE}.
            setUseInCarUrl(jsonObject.optString("useInCarUrl"), ProtocolTransactionManager.getInstance().getLocale(), sessionId);

            // Unlike optString, getString throws JSONException when the key is missing. The fields
            // set above then keep their new values, while those below keep their earlier ones.
            setKnownIssuesUrl(jsonObject.getString("knownIssuesUrl"));
            // Read from the key getSupportUrl, which is also the key toJSONObject writes.
            setSupportUrl(jsonObject.getString("getSupportUrl"));

            setStationManagerApiUrl(jsonObject.optString("stationManagerApiUrl"));
            setAssociatedAccountsManagerUrl(jsonObject.optString("stationManagerAssociatedAccountsUrl"), sessionId);
            setStationManagerBrowseApiUrl(jsonObject.optString("stationManagerBrowseApiUrl"));
            setStationManagerPresetsApiUrl(jsonObject.optString("stationManagerPresetsApiUrl"));

            setPresetsManagerUrl(jsonObject.optString("stationManagerPresetsUrl"), sessionId);
            setStationManagerUrl(jsonObject.optString("stationManagerUrl"), sessionId);
            setRichStationManagerUrl(jsonObject.optString("richStationManagerBrowseApiUrl"), sessionId);
            setLocalSearchApiUrl(jsonObject.optString("localSearchApiUrl"));
            setWeatherApiUrl(jsonObject.optString("weatherApiUrl"));
            // optInt gives 0 for a missing key, and the setter turns that 0 into the default
            // interval.
            setForegroundBeaconInterval(jsonObject.optInt("defaultForegroundBeaconInterval"));
            setBackgroundBeaconInterval(jsonObject.optInt("defaultBackgroundBeaconInterval"));

            setTwitterAuthUrl(jsonObject.optString("twitterAuthURL"));
            setFacebookAuthUrl(jsonObject.optString("fbAuthUrl"));
        }
    }

    /**
     * A JSONException from initializeFromJSONObject passes straight through, and no instance is
     * returned in that case.
     */
    public static SettingsImpl fromJSONObject(JSONObject jsonObject, String sessionId) throws JSONException
    {
        SettingsImpl settings = new SettingsImpl();
        settings.initializeFromJSONObject(jsonObject, sessionId);
        return settings;
    }

    /**
     * Only non-null strings are written. A finite rating, flags, portrait id and beacon intervals
     * are always written. The beacon values are the effective ones, so a 0 read earlier comes back as
     * its default.
     */
    public JSONObject toJSONObject() throws JSONException
    {
        // Each key written here is one that initializeFromJSONObject reads. URLs are written as
        // stored, after any placeholder filling. Reading the result back with fromJSONObject
        // throws unless knownIssuesUrl and getSupportUrl were non-null, because they are written
        // only when non-null but are read with getString.
        JSONObject jsonSettings = new JSONObject();
        if (mUsername != null)
        {
            jsonSettings.put("username", getUsername());
        }
        // JSONObject.put rejects NaN and infinite doubles with JSONException, so such a rating
        // is not written.
        if (!Double.isNaN(mUserRating) && !Double.isInfinite(mUserRating))
        {
            jsonSettings.put("userRating", getUserRating());
        }
        // Booleans and the portrait id have no unset state, so they are always written, including
        // false and 0.
        jsonSettings.put("verified", isVerified());
        jsonSettings.put("playExplicit", isPlayExplicit());
        jsonSettings.put("portraitId", getPortraitId());

        if (mLocale != null)
        {
            jsonSettings.put("locale", getLocale());
        }
        if (mAppUrl != null)
        {
            jsonSettings.put("appURL", getAppUrl());
        }
        if (mAudioServiceShoutUrl != null)
        {
            jsonSettings.put("audioServicesShoutURL", getAudioServiceShoutUrl());
        }
        if (mInitialViewUrl != null)
        {
            jsonSettings.put("initialViewURL", getInitialViewURL());
        }
        if (mPortraitUrlPattern != null)
        {
            // Written under the same portaitURLPattern key that initializeFromJSONObject reads.
            jsonSettings.put("portaitURLPattern", getProfileURLPattern());
        }
        if (mPartnersInfoUrl != null)
        {
            jsonSettings.put("partnersInfoUrl", getPartnersInfoUrl());
        }
        if (mPrivacyPolicyUrl != null)
        {
            jsonSettings.put("privacyPolicyUrl", getPrivacyPolicyUrl());
        }
        if (mTermsOfServiceUrl != null)
        {
            jsonSettings.put("termsOfServiceUrl", getTermsOfServiceUrl());
        }
        if (mKnownIssuesUrl != null)
        {
            jsonSettings.put("knownIssuesUrl", getKnownIssuesUrl());
        }
        if (mSupportUrl != null)
        {
            jsonSettings.put("getSupportUrl", getSupportUrl());
        }
        if (mImagePackBaseUrl != null)
        {
            jsonSettings.put("imagePackBaseUrl", getImagePackBaseUrl());
        }
        if (mIconVersion != null)
        {
            jsonSettings.put("iconVersion", getIconVersion());
        }
        if (mLocalSearchApiUrl != null)
        {
            jsonSettings.put("localSearchApiUrl", getLocalSearchApiUrl());
        }
        if (mWeatherApiUrl != null)
        {
            jsonSettings.put("weatherApiUrl", getWeatherApiUrl());
        }
        if (mStationManagerApiUrl != null)
        {
            jsonSettings.put("stationManagerApiUrl", getStationManagerApiUrl());
        }
        if (mStationManagerAssociatedAccountsUrl != null)
        {
            jsonSettings.put("stationManagerAssociatedAccountsUrl", getAssociatedAccountsManagerUrl());
        }
        if (mStationManagerBrowseApiUrl != null)
        {
            jsonSettings.put("stationManagerBrowseApiUrl", getStationManagerBrowseApiUrl());
        }
        if (mStationManagerPresetsApiUrl != null)
        {
            jsonSettings.put("stationManagerPresetsApiUrl", getStationManagerPresetsApiUrl());
        }
        if (mStationManagerPresetsUrl != null)
        {
            // getPresetsManagerUrl returns the shared presets field, so the value written here may
            // have been set by either presets setter.
            jsonSettings.put("stationManagerPresetsUrl", getPresetsManagerUrl());
        }
        if (mStationManagerUrl != null)
        {
            jsonSettings.put("stationManagerUrl", getStationManagerUrl());
        }
        if (mRichStationManagerUrl != null)
        {
            jsonSettings.put("richStationManagerBrowseApiUrl", getRichStationManagerUrl());
        }
        if (mUseInCarUrl != null)
        {
            jsonSettings.put("useInCarUrl", getUseInCarUrl());
        }
        jsonSettings.put("defaultForegroundBeaconInterval", getForegroundBeaconInterval());
        jsonSettings.put("defaultBackgroundBeaconInterval", getBackgroundBeaconInterval());

        if (mTwitterAuthUrl != null)
        {
            jsonSettings.put("twitterAuthURL", getTwitterAuthUrl());
        }
        if (mFacebookAuthUrl != null)
        {
            jsonSettings.put("fbAuthUrl", getFacebookAuthUrl());
        }

        return jsonSettings;
    }

}
