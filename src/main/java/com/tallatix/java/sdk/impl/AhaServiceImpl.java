package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.IOnSessionCreatedListener;
import com.tallatix.java.sdk.IOnSessionInvalidatedListener;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.SessionHandle;
import com.tallatix.java.sdk.Settings;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.TargetServer;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.IEventSeverity;
import com.tallatix.java.sdk.impl.enums.IEventType;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.JsonHelper;
import com.tallatix.java.sdk.impl.util.PolicyFileCacheService;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.NetworkStatusListener;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* AhaService implementation performs the following:
 * 
 * - requestCreateSession: takes user credentials and return the session created for the user from the 
 *                         Aha server.
 * - requestCreateUser   : takes user profile information, station listener and return the user status.
 */

public class AhaServiceImpl implements AhaService, IEventType, IEventSeverity, AhaTargetServerURLs, IJsonFieldNameConstants {
	
	/////Constants

	private static final boolean DEBUG = false;
	private static final String TAG = "AhaServiceImpl";

	/////Data
	private final HashMap mWaiters = new HashMap();
	
	/** Timeout for server response */
	private long mRequestTimeout = -1L;
	private String mAppVersion = null;

	/** Singleton instance */
	private static AhaServiceImpl sAhaServiceImpl = null;

	/** Platform instance */
	private static PlatformContext sPlatformContext = null;
	
	/** List of on session created listeners */
	private final List mOnSessionCreatedListeners = new LinkedList();
	
	/** List of on session invalidated listeners */
	private final List mOnSessionInvalidatedListeners = new LinkedList();
	
	/** state of the service: 0 = none, 1 = creating session, 2 = logged in */
	private int mServiceState = 0;
	
	private String mAppId;
	private String mDeviceID;
	private BeaconInitailizedListener mBeaconReadyListener;

	private LocationManagerHelper mLocationHelper;
	
	/** initialize ProtocolTransactionManager */
	private AhaServiceImpl(PlatformContext platform, String hardwareInfo) {
		
		// initialize ProtocolTransactionManager
		ProtocolTransactionManager.initialize(platform.getPlatform(), mLocationHelper);
		// The transaction manager must be initialized before getInstance() is used here.
		// mLocationHelper is still null while the constructor runs, so the helper only reaches the
		// manager through setLocationHelper.
		ProtocolTransactionManager.getInstance().setHardwareInfo(hardwareInfo);
		
		sPlatformContext = platform;
		PolicyFileCacheService.setCachePath(platform.getDataPath());
		
		// Runs last, once the transaction manager and the policy cache path are set up.
		setAppId(hardwareInfo);
	}

	
	/**
	 * Creates a AhaService implementation with the given
	 * platform dependent code.
	 */
	public static AhaServiceImpl newInstance(PlatformContext platformContext, String hardwareInfo) {

		// Each call replaces the singleton and re-initializes ProtocolTransactionManager.
		// getInstance() and getPlatform() return null until the first call.
		sAhaServiceImpl = new AhaServiceImpl(platformContext, hardwareInfo);

		return sAhaServiceImpl;
	}
	
	/**
	 * Reads a ';'-separated hardware string. Index 1 is the make, index 2 the model and index 3 an
	 * optional device. Indexes 1 and 2 are read without a length check, so a non-empty string
	 * needs at least three fields.
	 */
	private void setAppId(String HardwareInfo){
		if(StringUtility.isNotEmpty(HardwareInfo)){
			// Example: "x;m;n" splits to length 3. Make is "m", model is "n", and device stays
			// null.
			String[] str = Util.split(HardwareInfo, ";");
			String make = str[1];
			String model = str[2];
			String device = null;
			
			if(str.length > 3){
				device = str[3];
			}
				
			if ("Nexus 7".equalsIgnoreCase(model) ||
				"14A-DA".equalsIgnoreCase(model)  ||
				"FUJITSU".equalsIgnoreCase(make)  ||
				"e1853".equalsIgnoreCase(device)){
				
				// mAppId stays null unless one of these matches. Every session request then sends
				// that null app id.
				mAppId = "10";
			
			}	
		}
		
	}
	
	
	public String getAppId(){
		return mAppId;
	}
	
	/**
	 * Returns the singleton instance of AhaSerivceImpl
	 */
	static AhaServiceImpl getInstance() {

		return sAhaServiceImpl;
	}

	/**
	 * Returns the platform context for this AHA service
	 */
	public static PlatformContext getPlatform() {

		return sPlatformContext;
	}

	/**
	 * Sets the debug IP address used for device to server communication.
	 * @param debugIpAddress
	 */
	public void setDebugIpAddress(String debugIpAddress){
		
		// set the IP Address
		ProtocolTransactionManager.getInstance().setDebugIpAddress(debugIpAddress);

	}
	
	public void setAppVersion(String appVersion){
		mAppVersion = appVersion;
	}
	
	/**
	 * Gets the current version of the SDK.
	 */
	public String getSDKVersion(){
		return ProtocolTransactionManager.getInstance().getSDKVersion();
	}
	
	/**
	 * 0 = none, 1 = creating session, 2 = logged in. A successful session response sets 2. A
	 * failed one, and logout, set 0.
	 */
	public int getServiceState(){
		return mServiceState;
	}
	
	public void setServiceState(int value){
		mServiceState = value;
	}
	
	public boolean isCreatingSession(){
		return (1 == mServiceState);
	}
	
	public boolean isLoggedIn(){
		return (2 == mServiceState);
	}
	
	/**
	* set the target server that the app is communicating with.
	* @param targetServer TargetServer type (e.g. staging, production etc. )
	*/
	public void setTargetServer(TargetServer targetServer){
		ProtocolTransactionManager.getInstance().setTargetServer(targetServer);
	}

	/**
	 * Set a listener to perform an action that is triggered upon a beacon response. 
	 * @param listener listener
	 */
	public void setOnBeaconResponseListener(BeaconManager.IOnBeaconResponseListener listener){
		BeaconManager.setOnBeaconResponseListener(listener);

	}
		
	
	/**
	 * Creates and returns the forgot password URL for the
	 * locale of the protocol transaction manager.
	 * 
	 * @return forgot password URL
	 */
	public String getForgotPasswordURL() {
		
		return getForgotPasswordURL(ProtocolTransactionManager.getInstance().getLocale());
	}
	
	/**
	 * Creates and returns the forgot password URL for the
	 * given locale.
	 * 
	 * @param locale locale for the returned URL
	 * 
	 * @return forgot password URL for the given locale
	 */
	public String getForgotPasswordURL(Locale locale) {
	
		
		// With Locale.US and no app version this gives base + "?locale=en_US&sdkVersion=" + the
		// SDK version. The one-argument URLEncoder.encode uses the platform default encoding, and
		// a null locale throws.
		StringBuffer forgotPasswordURL = new StringBuffer( new StringBuffer()
														   .append(ProtocolTransactionManager.getInstance().getForgotPasswordURL())
														   .append("?locale=")
														   .append(URLEncoder.encode(locale.toString()))
														   .toString());
		
		// Append AppVersion if not null
		if ( mAppVersion != null )
			forgotPasswordURL.append(new StringBuffer().append("&appVersion=").append( mAppVersion ).toString());

		// Append SDKVersion
		forgotPasswordURL.append(new StringBuffer().append("&sdkVersion=").append( getSDKVersion() ).toString());

		
		return forgotPasswordURL.toString();
	}
	
	/**
	 * Get the target server url based on the url type id
	 * 
	 * @param id The type id of the url target server you want to get
	 * 		Valid types are:
	 * 
	 * 	0  - Aha server
	 * 	1  - OAuth Aha server
	 * 	2  - forgot password
	 *  3  - audio server
	 *  4  - upload profile picture
	 *  5  - (empty string)
	 *  6  - (empty string)
	 *  7  - initial alert
	 *  8  - station manager
	 *  9  - help and support
	 *  10 - privacy policy
	 *  11 - terms of service
	 *  12 - known issues
	 *  
	 *  @return A String representing the target URL for the ID specified, or an empty string.
	*/
	public String getTargetServerUrl(int id){
	
		String url = "";
		
		// Ids 5, 6 and any unknown id all return "". A caller cannot tell an unused slot from an
		// invalid id.
		switch(id){
		case ID_AHA_SERVER_URL:
			url = ProtocolTransactionManager.getInstance().URLtoAhaServer;
			break;
		
		case ID_KNOWN_ISSUES_URL:
			url = ProtocolTransactionManager.getInstance().URLtoKnownIssues;
			break;
		
		case ID_OAUTH_SERVER_URL:
			url = ProtocolTransactionManager.getInstance().URLtoOAuthAhaServer;
			break;
		case ID_FORGOT_PASSWORD_URL:
			url = ProtocolTransactionManager.getInstance().URLtoForgotPassword;
			break;
		case ID_AUDIO_SERVER_URL:
			url = ProtocolTransactionManager.getInstance().URLtoAudioServer;
			break;
		case ID_PROFILE_PICTURE_UPLOAD_URL:
			url = ProtocolTransactionManager.getInstance().URLtoUploadProfilePicture;
			break;
		case ID_LOCAL_SEARCH_API_URL:
			url = "";
			break;
		case ID_WEATHER_MANAGER_API_URL:
			url = "";
			break;
		case ID_INITIAL_ALERT_URL:
			url = ProtocolTransactionManager.getInstance().URLtoInitialAlert;
			break;
		case ID_STATION_MANAGER_API_URL:
			url = ProtocolTransactionManager.getInstance().URLtoAhaStationManager;
			break;
		case ID_HELP_SUPPORT_URL:
			url = ProtocolTransactionManager.getInstance().URLtoHelpSupport;
			break;
		case ID_PRIVACY_POLICY_URL:
			url = ProtocolTransactionManager.getInstance().URLtoPrivacyPolicy;
			break;
		case ID_TERMS_OF_SERVICE_URL:
			url = ProtocolTransactionManager.getInstance().URLtoTermsOfService;
			break;
		default:
			url = "";
			break;
		}

		// return the url
		return url;
	} 

	/**
	 * Starts the timer for the request with the given key and callbacks
	 */
	private void startRequestTimeoutTimer(String uniqueID, CallbackCreateSession sessionCallback, CallbackCreateUser createUserCallback, CallbackSendVerificationEmail emailCallback){
		
		// mRequestTimeout starts at -1, so no timer is scheduled until setRequestTimeout has been
		// given a positive value.
		if (mRequestTimeout > 0) {

			// A new java.util.Timer, and so a new timer thread, is created for every request.
			// The task cancels its timer when it runs, which ends that thread.
			Timer requestTimer = new Timer(true);
			AhaServiceTimerTask timerTask = new AhaServiceTimerTask();
			timerTask.uniqueID = uniqueID;
			timerTask.requestWaiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);
			timerTask.sessionCallback = sessionCallback;
			timerTask.createUserCallback = createUserCallback;
			timerTask.emailCallback = emailCallback;
			timerTask.timer = requestTimer;

			// The timeout is kept in seconds and Timer wants milliseconds. For example, 30 becomes
			// 30000 ms.
			requestTimer.schedule(timerTask, mRequestTimeout * 1000);
		}
	}
	
	private boolean isGpsEnabled() {
		
		// Reports false when no helper has been set.
		return mLocationHelper!=null ? mLocationHelper.getGPSEnabled() : false;

	}


	/**
	 * Sets the server requests timeout. Sets the maximum amount time to wait for the server
	 * to respond to a request created with this service. Values that are not positive are ignored.
	 * 
	 * @param timeout	The maximum amount of time in seconds to wait for the server to respond
	 * to a request.
	 */
	public void setRequestTimeout(long timeout) {

		// Zero and negative values are ignored. Once a timeout is set, it can only be changed to
		// another positive value, never turned off.
		if (timeout > 0)
			mRequestTimeout = timeout;
	}
	
	/**
	 * Performs clean up actions for when session is invalidated
	 */
	public void logout() {
		
		// Listeners are dropped as well as the state, so callers must register again after logout.
		setServiceState(0);

		mOnSessionCreatedListeners.clear();
		mOnSessionInvalidatedListeners.clear();
		
		// clean up cache and session
		StationManagerImpl.Instance.resetAll();
		
		if (SessionImpl.getInstance() != null) {
			SessionImpl.getInstance().stop();
			SessionImpl.setInstance(null);
		}
	}
	
	/**
	 * Stops and clean up all the resources in the service.
	 */
	public void exit(){
		// Unlike logout, this leaves the service state and both listener lists untouched.
		if (SessionImpl.getInstance() != null){
			SessionImpl.getInstance().stop();
			SessionImpl.setInstance(null);
		}
	}
	
	/**
	 * Add a listener for when session is created. All on session created
	 * listeners will be notified at time of session creation.
	 * 
	 * @param listener listener to add
	 */
	public synchronized void addOnSessionCreatedListener(IOnSessionCreatedListener listener) {
		mOnSessionCreatedListeners.add(listener);
	}
	
	/**
	 * Remove the given listener from the on session created listeners.
	 * 
	 * @param listener listener
	 */
	public synchronized void removeOnSessionCreatedListener(IOnSessionCreatedListener listener) {
		mOnSessionCreatedListeners.remove(listener);
	}
	
	/**
	 * The copy is taken under the lock, so notification can iterate without holding the monitor.
	 */
	private synchronized List copyOnSessionCreatedListenersList() {
		
		List newList = new LinkedList();
		Iterator iter = mOnSessionCreatedListeners.iterator();
		
		while (iter.hasNext()) {
			newList.add(iter.next());
		}
		
		return newList;
	}
	
	/**
	 * Notifies all on session created listeners that 
	 * session has been created.
	 */
	public void notifySessionCreatedListeners() {
		
		// Iterates the copy, so a listener may add or remove listeners from inside its callback
		// without a ConcurrentModificationException.
		List listeners = copyOnSessionCreatedListenersList();
		Iterator iter = listeners.iterator();
		
		while (iter.hasNext()) {
			
			IOnSessionCreatedListener listener = (IOnSessionCreatedListener)iter.next();
			listener.onSessionCreated();
		}
	}
	
	/**
	 * Add a listener for when session is invalidated. All on session invalidated
	 * listeners will be notified when the session becomes invalid.
	 * 
	 * @param listener listener to add
	 */
	public synchronized void addOnSessionInvalidatedListener(IOnSessionInvalidatedListener listener) {
		
		ALog.d(TAG, new StringBuffer().append("addOnSessionInvalidatedListener enter count = ").append(mOnSessionInvalidatedListeners.size()).toString());
		
		mOnSessionInvalidatedListeners.add(listener);
		
		ALog.d(TAG, new StringBuffer().append("addOnSessionInvalidatedListener leave count = ").append(mOnSessionInvalidatedListeners.size()).toString());
	}
	
	/**
	 * Remove the given listener from the on session invalidated listeners.
	 * 
	 * @param listener listener
	 */
	public synchronized void removeOnSessionInvalidatedListener(IOnSessionInvalidatedListener listener) {
		
		ALog.d(TAG, new StringBuffer().append("removeOnSessionInvalidatedListener enter count = ").append(mOnSessionInvalidatedListeners.size()).toString());
		
		mOnSessionInvalidatedListeners.remove(listener);

		ALog.d(TAG, new StringBuffer().append("removeOnSessionInvalidatedListener leave count = ").append(mOnSessionInvalidatedListeners.size()).toString());
	}
	
	private synchronized List copyOnSessionInvalidatedListenersList() {
		
		List newList = new LinkedList();
		Iterator iter = mOnSessionInvalidatedListeners.iterator();
		
		while (iter.hasNext()) 
			newList.add(iter.next());
		
		return newList;
	}
	
	/**
	 * Notifies all on session invalidated listeners that 
	 * session has been invalidated.
	 */
	public void notifySessionInvalidatedListeners(boolean isCreatingNewSession) {
		
		// Same copy-then-notify pattern as for session created listeners.
		List listeners = copyOnSessionInvalidatedListenersList();
		Iterator iter = listeners.iterator();
		
		while (iter.hasNext()) {
			
			IOnSessionInvalidatedListener listener = (IOnSessionInvalidatedListener)iter.next();
			listener.onSessionInvalidated(isCreatingNewSession);
		}
	}

	/**
	 * Requests for a session to be created with the given user's username. 
	 * 
	 * @param username	username for the session
	 * @param password	password for the session
	 * @param locale 	The logged in users desired locale
	 * @param appVersion	
	 * @param appKey
	 * @param callback the function to invoke when session is created
	 * 
	 * @see AhaServiceTimerTask
	 * 
	 * @return a ResponseWaiter instance for the internal call that is sent to the server
	 */
	public ResponseWaiter requestCreateSession(String username, String password, Locale locale, String appVersion, String appKey, CallbackCreateSession callback) {
		// Username login without web integration.
		return requestCreateSession(username, password, locale, false, appVersion, appKey, callback);
	}
	
	/**
	 * Requests for a session to be created with the given partner id and access token. 
	 * 
	 * @param partnerID The partner id for the session
	 * @param accessToken The oauth token for the session
	 * @param locale 	The logged in users desired locale
	 * @param useWebIntegration	Whether the log in uses web integration
	 * @param appVersion	the application version 
	 * @param deviceInfo	the device capabilities from the headunit (may be null). 
	 * @param appKey
	 * @param callback the function to invoke when session is created
	 * 
	 * @see AhaServiceTimerTask
	 * 
	 * @return a ResponseWaiter instance for the internal call that is sent to the server
	 */
	public ResponseWaiter requestCreateSessionByToken(String partnerID, String accessToken, Locale locale, boolean useWebIntegration, String appVersion, DeviceInformation deviceInfo, String appKey, CallbackCreateSession callback) {	
		return requestCreateSessionWithOAuth(partnerID, accessToken, locale, useWebIntegration, appVersion, deviceInfo, appKey, callback);
	}
	
	/**
	 * Requests for a session to be created with the given user's username. 
	 * 
	 * @param username	username for the session
	 * @param password	password for the session
	 * @param locale 	The logged in users desired locale
	 * @param useWebIntegration	Whether the log in uses web integration
	 * @param appVersion	the application version 
	 * @param appKey
	 * @param callback the function to invoke when session is created
	 * 
	 * @see AhaServiceTimerTask
	 * 
	 * @return a ResponseWaiter instance for the internal call that is sent to the server
	 */
	public ResponseWaiter requestCreateSession(String username, String password, Locale locale, boolean useWebIntegration, String appVersion, String appKey, CallbackCreateSession callback) {
		// Passes null device information. The fuller overload stores it in JSONTranslateWriter, so
		// a null here replaces any earlier value.
		return requestCreateSession(username, password, locale, useWebIntegration, appVersion, null, appKey, callback);
	}
	
	/**
	 * Requests for a session to be created with the given user's username. 
	 * 
	 * @param username	username for the session
	 * @param password	password for the session
	 * @param locale 	The logged in users desired locale
	 * @param useWebIntegration	Whether the log in uses web integration
	 * @param appVersion	the application version 
	 * @param deviceInfo	the device capabilities from the headunit (may be null). 
	 * @param appKey
	 * @param callback the function to invoke when session is created
	 * 
	 * @see AhaServiceTimerTask		
	 * 
	 * @return a ResponseWaiter instance for the internal call that is sent to the server
	 */
	public ResponseWaiter requestCreateSession(String username, String password, Locale locale, boolean useWebIntegration, String appVersion, DeviceInformation deviceInfo, String appKey, CallbackCreateSession callback) {
	
		// One timestamp, in seconds, serves both as the waiter start time and as the time sent to
		// the server.
		long t = System.currentTimeMillis();
		// Username, password and social-token logins send false. Only the OAuth path sends true.
		boolean establishNewSession = false;
		
		TM_SessionRequestListener sessionListener = new TM_SessionRequestListener();
		sessionListener.uniqueID = username;
		sessionListener.callback = callback;
		sessionListener.user = new NewUserData();
		sessionListener.user.username = username;
		sessionListener.user.password = password;
		sessionListener.headUnitInfo = deviceInfo;  //check for headunitInfo when policy establish callBack 
		
		// Store away the Response Waiter
		ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();
		responseWaiter.startWaitTime = t / 1000;
		responseWaiter.hasFinished = false;
		// Waiters are keyed by username. A second request with the same key replaces the earlier
		// waiter. The first response, or the timeout, to find the key completes it and removes it.
		mWaiters.put(username, responseWaiter);
		// Set on every request through this overload, so the most recent call's device
		// information, possibly null, is what the writer holds.
		JSONTranslateWriter.setDeviceInformation(deviceInfo);
		
		// Send the Request to the server
		ProtocolTransactionManager.getInstance().sessionRequestForUser(establishNewSession, username, password, null, useWebIntegration, (t / 1000), mDeviceID, 
				             "key", appVersion, locale, isGpsEnabled(), appKey, mAppId, sessionListener);
		// The timer starts only after the request has been handed to the transaction manager.
		startRequestTimeoutTimer(username, callback, null, null);
		return responseWaiter;
	}

	public ResponseWaiter requestCreateSessionWithOAuth(String partnerID, String accessToken, Locale locale, boolean useWebIntegration, String appVersion, DeviceInformation deviceInfo, String appKey, CallbackCreateSession callback) {
		
		long t = System.currentTimeMillis();
		boolean establishNewSession = true;
		
		// Changes the JVM-wide default locale, not just this request. Locale.setDefault throws on
		// null.
		Locale.setDefault(locale);
		
		TM_SessionRequestListener sessionListener = new TM_SessionRequestListener();
		sessionListener.uniqueID = partnerID;
		sessionListener.callback = callback;
		sessionListener.user = new NewUserData();
		sessionListener.user.username = partnerID;
		// The access token goes in as the password and also as the token argument below.
		sessionListener.user.password = accessToken;
		sessionListener.headUnitInfo = deviceInfo;
		
		
		// Store away the Response Waiter
		ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();
		responseWaiter.startWaitTime = t / 1000;
		responseWaiter.hasFinished = false;
		// Keyed by partner ID, with the same replace-on-duplicate rule as the username path.
		mWaiters.put(partnerID, responseWaiter);
		
		// Send the Request to the server
		ProtocolTransactionManager.getInstance().sessionRequestForUser(establishNewSession, partnerID, accessToken, accessToken, useWebIntegration, (t / 1000), mDeviceID, 
				             "key", appVersion, locale, isGpsEnabled(), appKey, mAppId, sessionListener);
		startRequestTimeoutTimer(partnerID, callback, null, null);
		return responseWaiter;
	}

	/**
	 * Requests for a session to be created using the given credentials from a social network site such as Facebook. 
	 * 
	 * @param socialNetworkToken	token for the social networking site
	 * @param locale 	The logged in users desired locale
	 * @param useWebIntegration	Whether the log in uses web integration
	 * @param appVersion	
	 * @param appKey
	 * @param callback the function to invoke when session is created
	 * 
	 * @see AhaServiceTimerTask
	 * 
	 * @return a ResponseWaiter instance for the internal call that is sent to the server
	 */
	public ResponseWaiter requestCreateSession(String socialNetworkToken, Locale locale, boolean useWebIntegration, String appVersion, String appKey, CallbackCreateSession callback) {
		
		long t = System.currentTimeMillis();
		boolean establishNewSession = false;
		
		TM_SessionRequestListener sessionListener = new TM_SessionRequestListener();
		sessionListener.uniqueID = socialNetworkToken;
		sessionListener.callback = callback;
		sessionListener.user = new NewUserData();
		// Only the token is set. Username and password are sent as null, and the waiter is keyed
		// by the token itself.
		sessionListener.user.fbOAuthToken = socialNetworkToken;
		
		// Store away the Response Waiter
		ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();
		responseWaiter.startWaitTime = t / 1000;
		responseWaiter.hasFinished = false;
		mWaiters.put(socialNetworkToken, responseWaiter);
		
		// Send the Request to the server
		ProtocolTransactionManager.getInstance().sessionRequestForUser(establishNewSession, null, null, socialNetworkToken, useWebIntegration, (t / 1000), mDeviceID, 
				             "key", appVersion, locale, isGpsEnabled(), appKey, mAppId, sessionListener);
		startRequestTimeoutTimer(socialNetworkToken, callback, null, null);
		return responseWaiter;
	}
	
	/**
	 * Request for user creation.
	 * 
	 * @param user	the user information for creating a user
	 * @param location	the user's current location
	 * @param locale	the user's language preference
	 * @param allowMarketing	boolean true if the user allows aha to send marketing materials
	 * @param callback	    
	 * 
	 * @see AhaServiceTimerTask
	 * 
	 * @return a ResponseWaiter instance for the internal call that is sent to the server
	 */
	public ResponseWaiter requestCreateUser(NewUserData user, PlatformGeoLocation location, Locale locale, boolean allowMarketing, CallbackCreateUser callback) {
		
		long t = System.currentTimeMillis();		
		
		String gender = "male";
		
		// Case-sensitive. Only "f" maps to "female", so "F" or "" send "male". A null gender
		// throws.
		if(user.gender.compareTo("f") == 0)
			gender = "female";
		
		TM_UserCreationListener userCreationListener = new TM_UserCreationListener();
		userCreationListener.uniqueID = user.username;
		userCreationListener.callback = callback;
		
		// Store away the Response Waiter
		ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();
		responseWaiter.startWaitTime = t / 1000;
		responseWaiter.hasFinished = false;
		// Keyed by username, so it follows the same duplicate-key rule as session requests.
		mWaiters.put(user.username, responseWaiter);
		
		// Send the Request to the server
		ProtocolTransactionManager.getInstance().userCreationRequest(user.username, user.password, user.nickname, gender, user.birthYear, (t / 1000), location, locale, allowMarketing, mDeviceID, "key",userCreationListener);
		startRequestTimeoutTimer(user.username, null, callback, null);
		return responseWaiter;
	}
	
	/**
	 * Request for user account email verification is sent.
	 * 
	 * @param user	the user information for creating a user
	 * @param callback	    
	 * 
	 * @see AhaServiceTimerTask
	 * 
	 * @return a ResponseWaiter instance for the internal call that is sent to the server
	 */
	public ResponseWaiter requestSendVerificationEmail(NewUserData user, CallbackSendVerificationEmail callback) {
		
		long t = System.currentTimeMillis();
		
		TM_SendVerificationEmail sendVerification = new TM_SendVerificationEmail();
		sendVerification.uniqueID = user.username;
		sendVerification.callback = callback;
		
		// Store away the Response Waiter
		ResponseWaiterImpl responseWaiter = new ResponseWaiterImpl();
		responseWaiter.startWaitTime = t / 1000;
		responseWaiter.hasFinished = false;
		mWaiters.put(user.username, responseWaiter);
		
		// Send the Request to the server
		ProtocolTransactionManager.getInstance().sendEmailConfirmation(user, sendVerification);
		
		startRequestTimeoutTimer(user.username, null, null, callback);
		return responseWaiter;		
	}
	
	/**
	 * This method sends Event Start Registration to Aha Server.
	 */
	public void requestSendEventStartRegistration(){

		try {
			ALog.i(TAG, "Call to send EVENT_TYPE_REGISTRATION_START to Server.");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(
							EVENT_TYPE_REGISTRATION_START, 
							6, ""
							), 
					true);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending EVENT_TYPE_REGISTRATION_START ", e);
		}
	}
	
	/**
	 * This method sends voice recognition event log to the server.
	 * @param event_description  including ("understood" or "notUnderstood) plus the input
	 *          received from the voice recognition software.
	 * @param utterance 
	 */
	public void requestSendVoiceRecognitionEvent(String event_description, String utterance){
		
		StringBuffer eventDesc = new StringBuffer();
		
		// Anything other than "understood", in any case, is logged as NotUnderstood. Example:
		// ("UNDERSTOOD", "play news") gives "Understood play news". A null description throws.
		if (event_description.equalsIgnoreCase("Understood"))
			eventDesc.append(new StringBuffer().append("Understood ").append(utterance).toString());
		else
            eventDesc.append(new StringBuffer().append("NotUnderstood ").append(utterance).toString());
		
		try {
			ALog.i(TAG, "Call to send EVENT_TYPE_VOICE_RECOGNITION to Server.");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(
							EVENT_TYPE_VOICE_RECOGNITION,
							5, eventDesc.toString()
							), 
					false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending EVENT_TYPE_VOICE_RECOGNITION ", e);
		}
	}
	
	/**
	 * This sends the user's podcast cache state.
	 * @param state
	 */
	public void requestSendEventAudioCacheToggled(Integer state){
		
		// state must not be null, because its toString() is taken directly.
		try {
			ALog.i(TAG, "Call to send EVENT_TYPE_PODCAST_IS_CACHED to Server.");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(
							EVENT_TYPE_PODCAST_IS_CACHED,
							6, state.toString()
							), 
					false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending EVENT_TYPE_PODCAST_IS_CACHED ", e);
		}
	}
	
	/**
	 * This method sends registration complete message to the server.
	 */
	public void requestSendEventFinishRegistration(){
		
		try {
			ALog.i(TAG, "Call to send EVENT_TYPE_REGISTRATION_COMPLETE to Server.");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(
							EVENT_TYPE_REGISTRATION_COMPLETE, 
							6, ""
							), 
					false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending EVENT_TYPE_REGISTRATION_COMPLETE ", e);
		}

	}
	
	/**
	 * This method sends the error message to the server in case any error occurs 
	 * while playing the audio clip
	 */
	public void requestSendEventAudioPlaybackError(){
		
		try {
			ALog.i(TAG, "Call to send EVENT_TYPE_CLIENT_PLAYBACK_ERROR to Server.");
			ProtocolTransactionManager.getInstance().sendEventLog(
					JsonHelper.createEventLogJsonObject(
							EVENT_TYPE_CLIENT_PLAYBACK_ERROR, 
							2, "Client Audio Playback Error"
							), 
					false);
		} catch (JSONException e) {
			ALog.e(TAG, "Error sending EVENT_TYPE_CLIENT_PLAYBACK_ERROR ", e);
		}
	}
		

	/**
	 * Sends the given event log object to the server.
	 * @param eventType   the event type
	 * @param eventSeverity  the event severity
	 * @param jsonObject  the json object describing the event
	 */
	public void requestLogEventToServer( 
			int eventType, 
			int eventSeverity,
			JSONObject jsonObject)
	{
		ProtocolTransactionManager.getInstance().sendEventLog( 
				jsonObject,
				true);
	}
	
	public SessionHandle serialize(Session session) {
		
		return null;
	}
	
	public Session deserialize(SessionHandle handle) {
		
		return null;
	}
	
	public void setDeviceID(String id) {
		
		mDeviceID = id;
	}
	
	public void setBeaconReadyListener(BeaconInitailizedListener listener) {
		
		mBeaconReadyListener = listener;
	}
	
	public void setLocationHelper(final LocationManagerHelper helper) {
		
		mLocationHelper = helper;
        
        if (ProtocolTransactionManager.getInstance() != null)
			ProtocolTransactionManager.getInstance().setLocationManagerHelper(helper);
	}
	
	/**
	 * This method sends the given portrait id to the server as a user setting.
	 */
	
	public String sendPortraitId(long portId) {
		
		// Needs a current SessionImpl, because its session id is read directly. The reply string
		// is returned unparsed.
		JSONObject rootObject = new JSONObject();
		JSONObject userSettingsObject = new JSONObject();

		try {
			rootObject.put("userSettings", userSettingsObject);

			userSettingsObject.put("sessionId",
					SessionImpl.getInstance().getSessionId());
			userSettingsObject.put("portraitId", portId);

		} catch (JSONException e) {
			ALog.e(TAG, "Error sending portraitId: ", e);
		}

		// This is the host URL, which a successful session response may have replaced.
		String url = ProtocolTransactionManager.getInstance().URLtoAhaServer;
		
		return ProtocolTransactionManager.getInstance().sendUserSettings( url, rootObject);
	}

	/**
	 * This method uploads a profile picture to the server and, on success,
	 * sets the returned binary id as the user's portrait id.
	 */
	public long requestUploadProfilePic(byte[] imageData,
													Date creation_time,
													PlatformGeoLocation location) {
		
		JSONObject clientDataRoot = new JSONObject();
		JSONObject clientDataObject = new JSONObject();

		try {
			// Needs a current session, and location and creation_time must be non-null.
			clientDataObject.put("sessionId",
					SessionImpl.getInstance().getSessionId());
			JSONObject dataObject = new JSONObject();
			dataObject.put("type", 0);
			dataObject.put("subtype", 0);
			dataObject.put("dataType", "image/jpg");
			dataObject.put("ext", "jpg");
			dataObject.put("category", "portrait");
			dataObject.put("title", "User Portrait");
			// Milliseconds to seconds. For example, 1500 ms becomes 1.
			dataObject.put("timestamp", creation_time.getTime() / 1000);
			// The location is sent twice: as its full JSON on clientData, and as lat/lon under
			// data.georef with type 1.
			clientDataObject.put("location", location.getJSON());
			dataObject.put("delete", false);
			dataObject.put("areaId", "0");
			JSONObject geoObject = new JSONObject();
			geoObject.put("lat", location.getLatitude());
			geoObject.put("lon", location.getLongitude());
			geoObject.put("type", 1);
			dataObject.put("georef", geoObject);
			clientDataObject.put("data", dataObject);
			clientDataRoot.put("clientData", clientDataObject);
		} catch (JSONException e) {

			ALog.w(TAG, "Error creating request for profile Pic upload ", e);
		}
		String url = ProtocolTransactionManager.getInstance().URLtoAhaServer;
		String respString = 
    		ProtocolTransactionManager.getInstance().postImageToUrl( url, imageData, clientDataRoot);

		// -1 means no portrait id. That covers a null response, a non-OK status and any parse
		// failure.
		long returnPortraitId = -1;

		// Get the binary ID from the clientDataResponse
		if (respString != null) {

			try {
				
				// Stays an error when clientDataResponse or its status is missing, so those cases
				// also give -1.
				StatusType type = StatusType.STATUS_TYPE_ERROR;
				
				JSONObject rootJSON = new JSONObject(respString);

				JSONObject dataObject = rootJSON.optJSONObject("clientDataResponse");
				
				if (dataObject != null)
				{
					JSONObject statusObject = dataObject.optJSONObject("status");
					
					if (statusObject!=null)
						type = StatusType.valueOf( statusObject.optInt("type") );
					
				}

				// The type can only become OK inside the dataObject != null branch, so dataObject
				// is non-null here.
				if (type == StatusType.STATUS_TYPE_OK) {
					JSONObject rootObject1 = new JSONObject();
					JSONObject userSettingsObject = new JSONObject();

					// getLong throws when binaryId is absent, and the catch below then gives -1.
					returnPortraitId = dataObject.getLong("binaryId");
					
					rootObject1.put("userSettings", userSettingsObject);

					userSettingsObject.put("sessionId",
							SessionImpl.getInstance().getSessionId());
					userSettingsObject.put("portraitId", returnPortraitId);
					// The portrait id is returned whatever this settings call replies.
					ProtocolTransactionManager.getInstance().sendUserSettings( url, rootObject1);
				} 
				else{
					returnPortraitId = -1;
				}

			} catch (JSONException e) {

				ALog.w(TAG, "Error in response parsing for portraitId upload: ", e);
				returnPortraitId = -1;
			}
		}

		return returnPortraitId;
	}
	
	public String getAppVersion(){
		return mAppVersion;
	}
		
	/**
	 * Timer task that invokes the callback for a request.
	 * runs code for a timeout-type event
	 */
	private class AhaServiceTimerTask extends TimerTask {

		protected String uniqueID;
		protected CallbackCreateSession 	sessionCallback;
		protected CallbackCreateUser 		createUserCallback;
		protected CallbackSendVerificationEmail emailCallback;
		protected Timer timer;
		protected ResponseWaiterImpl requestWaiter;

		public void run() {

			timer.cancel();

			// Only acts while the request's own waiter is still registered. A response that has
			// already completed and removed it turns the timeout into a no-op.
			ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter != null && waiter == requestWaiter) {
				
				// At most one callback fires, checked in this order: session, then user, then
				// email.
				if(sessionCallback != null) {

					List errorList = new ArrayList();
					ErrorImpl error = new ErrorImpl(ErrorCode.ERR_SERVER_TIMEOUT.getErrorCode(), "Session could not be created");
					errorList.add(error);
					ResponseStatusImpl status = new ResponseStatusImpl(errorList);
					sessionCallback.onCreateSessionResponse(AhaServiceImpl.this, status, null);		
				}
				else if(createUserCallback != null) {

					List errorList = new ArrayList();
					ErrorImpl error = new ErrorImpl(ErrorCode.ERR_SERVER_TIMEOUT.getErrorCode(), "User could not be created");
					errorList.add(error);
					ResponseStatusImpl status = new ResponseStatusImpl(errorList);
					createUserCallback.onCreateUserResponse(AhaServiceImpl.this, status);		
				}
				else if(emailCallback != null){
					List errorList = new ArrayList();
					ErrorImpl error = new ErrorImpl(ErrorCode.ERR_SERVER_TIMEOUT.getErrorCode(), "Verification email could not be sent");
					errorList.add(error);
					ResponseStatusImpl status = new ResponseStatusImpl(errorList);
					emailCallback.onSendVerificationEmailResponse(AhaServiceImpl.this, status);		
				}
				
				waiter.hasFinished = true;
				// Removing the waiter means a server response that arrives after the timeout finds
				// no waiter and is dropped.
				AhaServiceImpl.this.mWaiters.remove(uniqueID, waiter);
			}
		}
	}
	
	// ** Handles the server message for creating a session */
	private class TM_SessionRequestListener implements SessionRequestListener{

		protected String 				uniqueID;
		protected NewUserData			user;
		protected CallbackCreateSession callback;
		protected DeviceInformation headUnitInfo;

		// gets the head unit data information.
		public DeviceInformation getDeviceInformation(){
			return headUnitInfo;
		}
		
		private void handleSessionRequestSuccessful(JSONObject json_message) {
			
			// Logged-in state is set before the waiter lookup. It therefore holds even when the
			// request has already timed out.
			setServiceState(2);
			
			// Get the Waiter from the list
			ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			// With no waiter left, no session is built and no callback runs.
			if (waiter != null) {

				// Create The Response
				SessionImpl session = null;
				try{
					session = SessionImpl.fromJSONObject(json_message);
				}catch(JSONException ex){
					ALog.d(TAG, "Exception while creating session.", ex);
				}
				// Set this session as current session.
				SessionImpl.setInstance(session);
				try{
					
					String sessionId = SessionImpl.getInstance().getSessionId();
					
					// optString returns "" when "host" is absent, so the server URL is only
					// replaced when the response names one.
					String updatedServer = json_message.optString("host");
					
					// See if the server provided a separate address for the host server
					if ( "".equals(updatedServer)==false) {
						
						// Later calls that read URLtoAhaServer, such as the portrait and picture
						// uploads, go to this host.
						ProtocolTransactionManager.getInstance().URLtoAhaServer = json_message.getString("host");
						
						// Remove the host key from the response
						json_message.remove("host");					
					}
					
					// Copies URLs from the session settings into SessionConstants and the audio
					// server URL, for use by later requests.
					Settings generalSetting= SessionImpl.getInstance().getSettings();
					SessionConstants.setSessionId(sessionId);
	    
					// Save the values in SessionConstants
					SessionConstants.setStationManagerPresetsUrl(generalSetting.getStationManagerPresetsApiUrl());
					SessionConstants.setStationManagerBrowseUrl(generalSetting.getStationManagerBrowseApiUrl());
					SessionConstants.setSearchApiUrl(generalSetting.getLocalSearchApiUrl());
					SessionConstants.setWeatherApiUrl(generalSetting.getWeatherApiUrl());
					ProtocolTransactionManager.getInstance().URLtoAudioServer = generalSetting.getAudioServiceShoutUrl();
	    
					// lastPlayedStationDate is only read when lastPlayedStation is present.
					if(json_message.has("lastPlayedStation")) {
						String station=json_message.optString("lastPlayedStation");
						BookmarkingManager.Instance.setLastPlayedStationId(station);	
						if(json_message.has("lastPlayedStationDate")){	
							long ts=json_message.optLong("lastPlayedStationDate");
							BookmarkingManager.Instance.setLastPlayedStationDate(ts);
						}
					}
	
					//********* New protocol code ************
					JSONArray stationsArray = json_message.optJSONArray("stations");
					
					if (stationsArray != null) {
						
						int stationsLength = stationsArray.length();
						ALog.i(TAG, new StringBuffer().append("Total number of New Protocol stations : ").append(stationsLength).toString());
						
						// Each station has its own try block, so one malformed entry is logged and
						// skipped without losing the rest.
						for (int i=0; i<stationsLength; i++) {
		
							try {
								JSONObject singleStation = stationsArray.getJSONObject(i);
								JSONObject description = singleStation.getJSONObject("description");
								StationDescriptionImpl newStationDesc = StationDescriptionImpl.fromJSONObject(description);
								// Station ids get a "NEW" prefix. For example, usrStationId "42"
								// becomes "NEW42".
								String stationID = "NEW" + singleStation.getString("usrStationId");
								newStationDesc.setStationId(stationID);
								StationManagerImpl.Instance.addStation(newStationDesc);
								StationImpl builStation = StationManagerImpl.Instance.requestStation(newStationDesc);
								builStation.update(singleStation, stationID);
								builStation.updateUniqueIds();				
								JSONObject newStations = singleStation.optJSONObject("contentUpdate");
								boolean updStation = JSONTranslateReader.receivedContentUpdate(newStations, builStation);
								
								JSONTranslateReader.updatedAddedContent(updStation, builStation);				
							}	
								
							catch (Exception e) {
		
								ALog.e(TAG, "Error while parsing new protocol station: ", e);
							}					
		
						}
					}
					
					//********* End code *********************
		
					//Check policy support of a device.
					
					Policy policyFile = null;
					boolean sendStationMajorUpdate = false; 
					// A policy is applied only when head unit information was supplied with the
					// request.
					if (headUnitInfo != null){
	
						// use the policy from the response, otherwise the cached one
						JSONObject policyFileObject = json_message.optJSONObject("policy");
						// A non-empty policy in the response wins. It is cached and applied with a
						// major update. Otherwise a cached policy is applied without one. With
						// neither, no policy is set.
						if ( policyFileObject != null && policyFileObject.length() > 0){	
							//prepare the policy
							sendStationMajorUpdate = true;
							policyFile = PolicyImpl.fromJSONObject(policyFileObject);
							// update the policy cache
							PolicyFileCacheService.cachePolicyFile(policyFile, headUnitInfo); 
							StationManagerImpl.Instance.setPolicyForSession(policyFile, sendStationMajorUpdate);
						}
						else if ( PolicyFileCacheService.containsPolicy(headUnitInfo)){
							//get policy from cache
							policyFile = PolicyFileCacheService.getCachedPolicyFile(headUnitInfo);
							StationManagerImpl.Instance.setPolicyForSession(policyFile, sendStationMajorUpdate);
						}
	
					}
	
					// Remove all keys from the JSONObject 
					Iterator iterEntries = json_message.keys();	
						
					iterEntries.next();
					iterEntries.remove();
								
					while (iterEntries.hasNext()) {
						iterEntries.next();
						iterEntries.remove();
					}
	
				} 
				catch (JSONException e) {
	
					// Create And Populate The Error
					List errorList = new ArrayList();
					// The caller gets ERR_UNEXPECTED_RESPONSE_FORMAT with the exception text and a
					// null session.
					ErrorImpl error = new ErrorImpl(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode(), e.toString());
					errorList.add(error);
	
					// Create The Response
					ResponseStatusImpl status = new ResponseStatusImpl(errorList);

					// Invoke The Callback Method
					callback.onCreateSessionResponse(AhaServiceImpl.this, status, null);
	
					return;
				}
	
				// Invoke beacon ready listener
				if(mBeaconReadyListener != null) {
					// Runs before the state becomes CONNECTED and before the caller's callback.
					mBeaconReadyListener.onInitialized(session, false);
				}

				// Set before the callback, so the caller receives an already connected session.
				session.setSessionState(SessionState.CONNECTED);
				
				// Create The Response
				ResponseStatusImpl status = new ResponseStatusImpl(new ArrayList());
	
				// Invoke The Callback Method
				callback.onCreateSessionResponse(AhaServiceImpl.this, status, session);
				
				// Update The Waiter
				waiter.hasFinished = true;
				AhaServiceImpl.this.mWaiters.remove(uniqueID, waiter);

			}

		}

		
		/** 
		 * Invoked when the session request is successful.
		 * 
		 * @param json_message the response obtained from the server.
		 */
		public void onSessionRequestSuccessful(JSONObject json_message) {
			// The per-request callback runs inside this call, before the session created listeners
			// are notified.
			handleSessionRequestSuccessful(json_message);
			
			AhaServiceImpl.this.notifySessionCreatedListeners();
		}

		/** 
		 * Invoked when the session request is unsuccessful.
		 */
		public void onSessionRequestUnsuccessful(ErrorCode errorCode, int real_httpCode, String message){
			
			// The state drops to none even when the request has already timed out.
			setServiceState(0);
			
			// Get the Waiter from the list
			ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter != null) {

				// Create And Populate The Error
				List errorList = new ArrayList();
		
				// A non-empty server message takes precedence over every per-code default text.
				if(message != null && !"".equals(message)) {
					
					ErrorImpl error = new ErrorImpl(errorCode.getErrorCode(), message);
					errorList.add(error);
			
				} else if(errorCode == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT) {
					
					ErrorImpl error = new ErrorImpl(errorCode.getErrorCode(), "Unexpected Session Response Format");
					errorList.add(error);
				
				} else if(errorCode == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION) {
					
					ErrorImpl error = new ErrorImpl(errorCode.getErrorCode(), "You need to verify your email/password");
					errorList.add(error);
				}
				else if(errorCode == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS) {
					
					ErrorImpl error = new ErrorImpl(errorCode.getErrorCode(), "We didn't recognize your username and/or password");
					errorList.add(error);
				}
				else if(errorCode == ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE) {
					
					NetworkStatusListener networkInfo = getPlatform().getNetworkStatusListener(); 
					// A maintenance code is reported as no network connectivity when the device is
					// offline. A missing network listener keeps the maintenance message.
					if ( networkInfo != null && !networkInfo.isConnected()) {
						ErrorImpl error = new ErrorImpl(ErrorCode.ERR_NO_NETWORK_CONNECTIVITY.getErrorCode(), "No Network Connectivity.");
						errorList.add(error);														
					}else {
						ErrorImpl error = new ErrorImpl(errorCode.getErrorCode(), "Server is down for Maintenance.");
						errorList.add(error);														
					}
				}
				else {
					
					// Any other code keeps its own error code but carries a generic message.
					ErrorImpl error = new ErrorImpl(errorCode.getErrorCode(), "Generic Error");
					errorList.add(error);
				}
				
		
				// Create The Response
				ResponseStatusImpl status = new ResponseStatusImpl(errorList);
		
				// Invoke The Callback Method
				callback.onCreateSessionResponse(AhaServiceImpl.this, status,  null);

				// Update The Waiter
				waiter.hasFinished = true;
				AhaServiceImpl.this.mWaiters.remove(uniqueID, waiter);

			}
				
		}
	}
	
	// ** Handles the server message for user creation */
	private class TM_UserCreationListener implements UserCreationRequestListener{

		protected String 					uniqueID;
		protected CallbackCreateUser 		callback;
		
		public void UserCreationSuccessful(){
			
			// Get the Waiter from the list
			ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter != null) {
				
				// Create The Response
				ResponseStatusImpl status = new ResponseStatusImpl(new ArrayList());
		
				// Invoke The Callback Method
				callback.onCreateUserResponse(AhaServiceImpl.this, status);

				// Update The Waiter
				waiter.hasFinished = true;
				AhaServiceImpl.this.mWaiters.remove(uniqueID, waiter);

			}
		}	
		
		public void UserCreationUnSuccessful(ErrorCode error){
			
			// Get the Waiter from the list
			ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter != null) {
				
				// Every code except unexpected response format is reported with this text. The
				// original error code is kept.
				String err = "This email address is already in use." ;
				
				if(error.getErrorCode() == ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode()){
					err = "There was an error processing your registration request. Please try again later.";
				}
				
				// Create And Populate The Error
				List errorList = new ArrayList();
				ErrorImpl errorTemp = new ErrorImpl(error.getErrorCode(),err);
				errorList.add(errorTemp);
		
				// Create The Response
				ResponseStatusImpl status = new ResponseStatusImpl(errorList);
		
				// Invoke The Callback Method
				callback.onCreateUserResponse(AhaServiceImpl.this, status);

				// Update The Waiter
				waiter.hasFinished = true;
				AhaServiceImpl.this.mWaiters.remove(uniqueID, waiter);
			}
		}		
	}
	
	// ** Handles the server message for Email Verification Request */
	private class TM_SendVerificationEmail implements EmailVerificationRequestListener{

		protected String 					uniqueID;
		protected CallbackSendVerificationEmail callback;
		
		public void emailVerificationRequestSuccess(){
			
			// Get the Waiter from the list
			ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter != null) {

				// Create The Response
				ResponseStatusImpl statuss = new ResponseStatusImpl(new ArrayList());
	
				// Invoke The Callback Method
				callback.onSendVerificationEmailResponse(AhaServiceImpl.this, statuss);
	
				// Update The Waiter
				waiter.hasFinished = true;
				AhaServiceImpl.this.mWaiters.remove(uniqueID, waiter);

			}
		}
		
		public void emailVerificationRequestFail(){

			// Get the Waiter from the list
			ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(uniqueID);

			if (waiter == null)
				return;

			// Create And Populate The Error
			List errorList = new ArrayList();
			
			// Always reported as unexpected response format, whatever the failure.
			ErrorCode error = ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT;
			ErrorImpl errorTemp = new ErrorImpl(error.getErrorCode(),"Response is not proper. Try Again");
			errorList.add(errorTemp);
	
			// Create The Response
			ResponseStatusImpl status = new ResponseStatusImpl(errorList);
	
			// Invoke The Callback Method
			callback.onSendVerificationEmailResponse(AhaServiceImpl.this, status);

			// Update The Waiter
			waiter.hasFinished = true;
			AhaServiceImpl.this.mWaiters.remove(uniqueID, waiter);
		}

	}	
	
	public interface BeaconInitailizedListener {
		
		/**
		 * The shown session path always passes false for isIPod.
		 */
		void onInitialized(SessionImpl session, boolean isIPod);
	}
	
	public interface LocationManagerHelper {
		
		boolean getGPSEnabled();
	}


}
