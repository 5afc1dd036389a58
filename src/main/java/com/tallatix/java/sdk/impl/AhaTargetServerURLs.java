/*
 * Collects, as string constants, the server endpoints and web pages the program addresses, mostly
 * one per environment (production and two staging variants), plus integer ids that number the
 * kinds of endpoint. Any class that implements the interface can use these names unqualified. Some
 * entries are complete URLs, while others are relative paths or query-parameter pieces that are
 * joined onto a host, path or session id.
 */
package com.tallatix.java.sdk.impl;

/**
 * Interface fields are implicitly public, static and final compile-time constants, so their values
 * are inlined into classes that use them; a class compiled against an old value keeps it until
 * that class is recompiled.
 */
public interface AhaTargetServerURLs {
	
	// =============================================
	// PUBLIC CONSTANTS
	// =============================================
	
	public static final String AHA_SERVER_URL_PRODUCTION  = "https://iphonel1.backend.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
	
	/**
	 * Within each group of production and staging entries for one service, the URLs differ only in
	 * host name.
	 */
	public static final String AHA_SERVER_URL_STAGING1    = "https://iphones1.backend.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
	
	public static final String AHA_SERVER_URL_STAGING2    = "https://iphones2.backend.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
	
	/**
	 * These end in "?" so query parameters can be appended directly.
	 */
	public static final String OAUTH_SERVER_URL_PRODUCTION  = "https://authl1.backend.example/OauthService/session?";
	
	public static final String OAUTH_SERVER_URL_STAGING1    = "https://auths1.backend.example/OauthService/session?";
	
	public static final String OAUTH_SERVER_URL_STAGING2    = "https://auths2.backend.example/OauthService/session?";
	
	public static final String AUDIO_SERVER_URL_PRODUCTION  = "http://audiosvcl1.backend.example:4035/LSAudioProcessorSvc/ContentUpload";
	
	public static final String AUDIO_SERVER_URL_STAGING1    = "http://audiosvcs1.backend.example:4035/LSAudioProcessorSvc/ContentUpload";
	
	public static final String AUDIO_SERVER_URL_STAGING2    = "http://audiosvcs2.backend.example:4035/LSAudioProcessorSvc/ContentUpload";
	
	/**
	 * A fourth audio endpoint over HTTPS that stands outside the production/staging triple.
	 */
	public static final String AUDIO_SERVER_URL_CONTENT    = "https://audio.backend.example/LSAudioProcessorSvc/ContentUpload";
	
	public static final String FORGOT_PASSWORD_URL_PRODUCTION  = "https://newpassl1.backend.example/web/site/passwordResetForm";
	
	public static final String FORGOT_PASSWORD_URL_STAGING1    = "https://newpasss1.backend.example/web/site/passwordResetForm"; 
	
	public static final String FORGOT_PASSWORD_URL_STAGING2    = "https://newpasss1.backend.example/web/site/passwordResetForm";
	
	/**
	 * All three environments share the same alert URL.
	 */
	public static final String INITIAL_ALERT_URL_PRODUCTION  = "http://www.notify-site.example/notify/alert.json"; 
	
	public static final String INITIAL_ALERT_URL_STAGING1    = "http://www.notify-site.example/notify/alert.json"; 
	
	public static final String INITIAL_ALERT_URL_STAGING2    = "http://www.notify-site.example/notify/alert.json";
	
	/**
	 * These hold only scheme, host and port, with no path.
	 */
	public static final String PROFILE_PICTURE_UPLOAD_URL_PRODUCTION  = "http://media1.backend.example:4321";
	
	public static final String PROFILE_PICTURE_UPLOAD_URL_STAGING1    = "http://iphones1.backend.example:4321";
	
	public static final String PROFILE_PICTURE_UPLOAD_URL_STAGING2    = "http://iphones2.backend.example:4321";
	
	public static final String STATION_MANAGER_API_URL_PRODUCTION	  = "http://stamanl1.backend.example:4321/stationmanager-api/PresetStation";
	
	public static final String STATION_MANAGER_API_URL_STAGING1 	  = "http://stamans1.backend.example:4321/stationmanager-api/PresetStation";
	
	public static final String STATION_MANAGER_API_URL_STAGING2 	  = "http://stamans2.backend.example:4321/stationmanager-api/PresetStation";
	
	/**
	 * A relative path with no host; the _PRODUCTION and _STAGING variants below carry the full
	 * host and port.
	 */
	public static final String STATION_MANAGER_API_URL_BASE			  = "stationmanager-api/app/sm/";
	
	/**
	 * Holds the same text as STATION_MANAGER_API_URL_BASE.
	 */
	public static final String STATION_MANAGER_API_WIDGET_LIST_URL_BASE			  = "stationmanager-api/app/sm/";
	
	public static final String STATION_MANAGER_API_WIDGET_LIST_URL_BASE_PRODUCTION	  = "http://stamanl1.backend.example:4321/stationmanager-api/app/sm/";
	
	public static final String STATION_MANAGER_API_WIDGET_LIST_URL_BASE_STAGING1 	  = "http://stamans1.backend.example:4321/stationmanager-api/app/sm/";
	
	public static final String STATION_MANAGER_API_WIDGET_LIST_URL_BASE_STAGING2 	  = "http://stamans2.backend.example:4321/stationmanager-api/app/sm/";
	
	/**
	 * These end at "sessionId=", so the session id value is expected to come right after.
	 */
	public static final String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE_PRODUCTION  = "http://stamanl1.backend.example:4321/stationmanager-api/app/sm/StationPage?sessionId=";
	
	public static final String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE_STAGING1    = "http://stamans1.backend.example:4321/stationmanager-api/app/sm/StationPage?sessionId=";
	
	public static final String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE_STAGING2    = "http://stamans2.backend.example:4321/stationmanager-api/app/sm/StationPage?sessionId=";
	
	/**
	 * Resolves at compile time to "stationmanager-api/app/sm/StationPage?sessionId=", the relative
	 * form of the detail-page bases above.
	 */
	public static final String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_BASE	  = STATION_MANAGER_API_URL_BASE + "StationPage?sessionId=";
	
	/**
	 * Starts with "&" so it follows an existing query: the base, then "abc", then this, then "42"
	 * gives "...StationPage?sessionId=abc&stationId=42".
	 */
	public static final String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_STATION_ID_PARAM  = "&stationId=";
	
	public static final String STATION_MANAGER_API_STATION_DETAIL_WIDGET_URL_CATEGORY_PATH_PARAM = "&categoryPath=";
	
	/**
	 * Has no leading "?" or "&", so the caller supplies the separator.
	 */
	public static final String SESSION_ID_PATH_PARAM = "sessionId=";
	
	/**
	 * Like SESSION_ID_PATH_PARAM, this has no separator of its own.
	 */
	public static final String STATION_MANAGER_API_WIDGET_LIST_CATEGORY_PATH_PARAM = "categoryPath=";
	
	/**
	 * A bare page name, with no host, path or query.
	 */
	public static final String STATION_MANAGER_API_CATEGORIES_PAGE_URL = "CategoriesPage";
	
	public static final String HELP_SUPPORT_URL_PRODUCTION   = "http://www.portal-site.example/client_text/support.html";
	
	public static final String HELP_SUPPORT_URL_STAGING1     = "http://www.portal-site.example/client_text/stg/support.html";
	
	public static final String HELP_SUPPORT_URL_STAGING2     = "http://www.portal-site.example/client_text/stg/support.html";
	
	/**
	 * Each staging help, privacy and terms URL below starts with this prefix followed by "/"; both
	 * staging tags hold the same text.
	 */
	public static final String STAGING1_TAG     = "http://www.portal-site.example/client_text/stg";
	
	public static final String STAGING2_TAG     = "http://www.portal-site.example/client_text/stg";
	
	/**
	 * The staging variants insert "/stg" after "client_text"; production omits it.
	 */
	public static final String PRIVACY_POLICY_URL_PRODUCTION   = "http://www.portal-site.example/client_text/privacy_policy_2.html";
	
	public static final String PRIVACY_POLICY_URL_STAGING1     = "http://www.portal-site.example/client_text/stg/privacy_policy_2.html";
	
	public static final String PRIVACY_POLICY_URL_STAGING2     = "http://www.portal-site.example/client_text/stg/privacy_policy_2.html";
	
	public static final String TERMS_OF_SERVICE_URL_PRODUCTION   = "http://www.portal-site.example/client_text/terms_of_service_2.html";
	
	public static final String TERMS_OF_SERVICE_URL_STAGING1     = "http://www.portal-site.example/client_text/stg/terms_of_service_2.html";
	
	public static final String TERMS_OF_SERVICE_URL_STAGING2     = "http://www.portal-site.example/client_text/stg/terms_of_service_2.html";
	
	/**
	 * The common prefix of the help, privacy and terms pages in every environment.
	 */
	public static final String AHA_RADIO_CLIENT                  = "http://www.portal-site.example/client_text";
	
	/**
	 * This URL and the FAQ URL have no staging variants.
	 */
	public static final String HELP_KNOWN_ISSUES_URL   = "http://notify-site.example/help/issues";
	
	public static final String WEBSITE_FAQ_URL_PRODUCTION  = "https://help.partner-site.example/help/faq.html";
	
	/**
	 * The ids run consecutively from 0 to 12 with no gaps or repeats; the FAQ and station-manager
	 * widget URLs have no id of their own.
	 */
	public static final int ID_AHA_SERVER_URL = 0;
	
	public static final int ID_OAUTH_SERVER_URL = 1;

	public static final int ID_FORGOT_PASSWORD_URL = 2;
	
	public static final int ID_AUDIO_SERVER_URL = 3;
	
	public static final int ID_PROFILE_PICTURE_UPLOAD_URL = 4;
	
	public static final int ID_LOCAL_SEARCH_API_URL = 5;
	
	public static final int ID_WEATHER_MANAGER_API_URL = 6;
	
	public static final int ID_INITIAL_ALERT_URL = 7;
	
	public static final int ID_STATION_MANAGER_API_URL = 8;
	
	public static final int ID_HELP_SUPPORT_URL = 9;
	
	public static final int ID_PRIVACY_POLICY_URL = 10;
	
	public static final int ID_TERMS_OF_SERVICE_URL = 11;
	
	public static final int ID_KNOWN_ISSUES_URL = 12;
	
	
}
