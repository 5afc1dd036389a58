/*
 * Exposes read-only configuration values through getters: an initial view URL, foreground and
 * background beacon intervals, an explicit-play flag, many service and page URLs, an icon version,
 * and user profile values such as portrait id, username, rating and verification.
 */
package com.tallatix.java.sdk;

public interface Settings {

	public String getInitialViewURL();

	/**
	 * The units of both beacon intervals are not fixed by this interface, so implementations and
	 * callers must agree on them.
	 */
	public int getForegroundBeaconInterval();

	public int getBackgroundBeaconInterval();

	public boolean isPlayExplicit();

	public String getFacebookAuthUrl();

	public String getAudioServiceShoutUrl();

	public String getPartnersInfoUrl();

	public String getWeatherApiUrl();

	public String getStationManagerPresetsUrl();

	public String getStationManagerPresetsApiUrl();

	public String getStationManagerBrowseApiUrl();

	public String getIconVersion();

	public String getAssociatedAccountsManagerUrl();

	public String getStationManagerApiUrl();

	public String getRichStationManagerUrl();

	public String getTwitterAuthUrl();

	public String getStationManagerUrl();

	public long getPortraitId();

	public String getUsername();

	public double getUserRating();

	public String getSupportUrl();

	public String getPrivacyPolicyUrl();

	public String getTermsOfServiceUrl();

	public String getKnownIssuesUrl();

	public String getUseInCarUrl();

	public String getLocalSearchApiUrl();

	public boolean isVerified();

	public String getPresetsManagerUrl();

	public String getAppUrl();
	
	public String getProfileURLPattern();

	public String getImagePackBaseUrl();

}
