/*
 * Keeps session-wide values in static fields: a session id and four service URLs. A set mirrors
 * their current values so that containsUrl can tell whether a given string is one of them. The
 * package-private setters update a field and the set together, and the getters read the fields
 * directly.
 */
package com.tallatix.java.sdk.impl;

import java.util.HashSet;
import java.util.Set;

/**
 * A simple session class containing some of the states
 */
public final class SessionConstants
{
	private static Set urls = new HashSet();
	
	// Station Manager urls
	private static String sessionId;
	private static String stamansBrowseUrl;
	private static String stamansPresetUrl;
	
	//weather api
	private static String weatherUrl;
	
	//search api
	private static String searchUrl;
	
	public static String getStamansBrowseUrl()
	{
		return stamansBrowseUrl;
	}
	
	public static String getStamansPresetUrl()
	{
		return stamansPresetUrl;
	}
	
	public static String getStamansWeatherUrl()
	{
		return weatherUrl;
	}
	
	public static String getStamansSearchUrl()
	{
		return searchUrl;
	}
	
	public static String getSessionId()
	{
		return sessionId;
	}
	
	/**
	 * Every setter removes the previous value from urls, unless another field still holds it, before adding the new one, keeping the set
	 * in step with the current fields.
	 */
	static void setSessionId(String sessionId)
	{
		// isShared runs before the field is replaced, so the old value counts itself once, and a
		// count above one means another field still holds it. For example, if browse and preset
		// both hold u1, setting browse to u2 keeps u1 in the set for preset.
		if(SessionConstants.sessionId != null && !isShared(SessionConstants.sessionId)) {
			urls.remove(SessionConstants.sessionId);
		}
		SessionConstants.sessionId = sessionId;
		urls.add(sessionId);
	}
	
	static void setStationManagerBrowseUrl(String stampba)
	{
		if(stamansBrowseUrl != null && !isShared(stamansBrowseUrl)) {
			urls.remove(stamansBrowseUrl);
		}
		SessionConstants.stamansBrowseUrl = stampba;
		urls.add(stampba);
	}
	
	static void setStationManagerPresetsUrl(String stampba)
	{
		if(stamansPresetUrl != null && !isShared(stamansPresetUrl)) {
			urls.remove(stamansPresetUrl);
		}
		SessionConstants.stamansPresetUrl = stampba;
		urls.add(stamansPresetUrl);
	}
	
	static void setWeatherApiUrl(String weUrl)
	{
		if(weatherUrl != null && !isShared(weatherUrl)) {
			urls.remove(weatherUrl);
		}
		SessionConstants.weatherUrl = weUrl;
		urls.add(weatherUrl);
	}
	
	static void setSearchApiUrl(String searchUrl)
	{
		if(SessionConstants.searchUrl != null && !isShared(SessionConstants.searchUrl)) {
			urls.remove(SessionConstants.searchUrl);
		}
		SessionConstants.searchUrl = searchUrl;
		urls.add(searchUrl);
	}
	
	
	public static boolean containsUrl(String api)
	{
		// A null argument returns false, even though a setter called with null puts null into the
		// set.
		return api != null && urls.contains(api);
	}
	
	private static boolean isShared(String value)
	{
		int n = 0;
		String[] all = {sessionId, stamansBrowseUrl, stamansPresetUrl, weatherUrl, searchUrl};
		for (String s : all) {
			if (value.equals(s)) {
				n++;
			}
		}
		return n > 1;
	}

}
