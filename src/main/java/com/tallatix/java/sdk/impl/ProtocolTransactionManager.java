/*
 * Builds the JSON requests the client sends to its gateway, station-manager, widget and traffic
 * endpoints, and turns the replies into listener callbacks or return values. One shared instance,
 * made by initialize and fetched by getInstance, holds the endpoint URLs, the credentials, locale
 * and versions of the last sign-in, and a URLConnection that does the HTTP exchanges. Most entry
 * points only wrap their arguments in a ProtocolRequest runnable and pass it to
 * protocolRequestQueue; building, sending and answering the request all happen in that runnable's
 * run(). A few methods instead call URLConnection or HttpClient directly and return the reply to
 * their caller. The session id lives in SessionImpl, so most runnables read the id current when
 * they run rather than when they were queued.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.ICategoryWidgetRequestListener;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.TargetServer;
import com.tallatix.java.sdk.impl.enums.ConnectivityState;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.impl.util.PolicyFileCacheService;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.impl.CategoryWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.StationDetailWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetListImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each inner runnable keeps an owner reference to the enclosing instance and reads URLs,
 * credentials and the locale through it inside run(), so a later setTargetServer call or a session
 * renew that moves the gateway host also affects requests that were already queued but have not
 * yet run.
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants
{
    private static final String TAG = "ProtocolTransactionManager";
    /**
     * Compile-time constant; because it is true, the constructor turns on protocol logging in
     * URLConnection for every instance.
     */
    private static final boolean DEBUG = true;
    /**
     * Static monitor that SendBeaconRunnable takes before the instance monitor, so queued beacons
     * go out one at a time; onDemandBeaconRequest_SYNC takes only the instance monitor, so a
     * synchronous beacon waits only while an asynchronous one holds that second lock.
     */
    public static Object syncAsyncBeaconLock = new Object();
    /**
     * Counts SendBeaconRunnable runs that have entered run() and not yet left it, both those
     * waiting for the locks and the one holding them; every exit path of run() lowers it exactly
     * once, and in this class the value is only written to the log.
     */
    public static int syncAsyncBeaconLockCount = 0;
    /**
     * Set to true when a SessionRefreshRequestRunnable starts and to false when a
     * SessionRequestRunnable or SessionRenewRunnable starts, so it records which of these kinds of
     * session exchange began most recently; being static, it is shared across instances made by
     * initialize.
     */
    public static boolean isSessionRefresh = false;
    /**
     * Sent as protocolVersion in both the first session request and every session renew.
     */
    private final String protocolVer = "2.0.1";
    /**
     * Sent as sdkVersion in session requests and renews, and returned by getSDKVersion.
     */
    private final String sdkVersion = "4.10";
    /**
     * This field and OAuthToken, wasOAuthUsed and useWebIntegration are written by the
     * SessionRequestRunnable constructor, that is when a sign-in is queued, and
     * SessionRenewRunnable reads them later to sign in again without the caller supplying
     * anything.
     */
    private String username;
    /**
     * Kept by sessionRequestForUser so that SessionRenewRunnable can hash it again with a fresh
     * timestamp; the hash sent at sign-in contains that sign-in's timestamp and so cannot simply
     * be resent.
     */
    private String unhashedPassword;
    private String OAuthToken;
    private boolean wasOAuthUsed;
    private boolean useWebIntegration;
    /**
     * App version from the last session request, resent as appVersion by SessionRenewRunnable; it
     * stays empty until a SessionRequestRunnable has run.
     */
    private String reminderAppVersion = "";
    /**
     * Set by sessionRequestForUser and sent as appKey in session requests and renews; appId, set
     * at the same time, is sent only when it is not the empty string.
     */
    private String appKey = "";
    /**
     * Written by the SessionRequestRunnable constructor and reused by renews as deviceId.
     */
    private String deviceId;
    private String appId = "";
    /**
     * Receives the runnables built by the request methods; the network work of those methods
     * happens only when each runnable's run() is called.
     */
    private final ProtocolRequestQueue protocolRequestQueue;
    private final URLConnection urlConnection;
    /**
     * Main gateway for most JSON requests; setTargetServer replaces it per server, and a
     * successful session renew whose response carries a non-empty host replaces it with that host.
     */
    public String URLtoAhaServer = "https://iphonel1.svc.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
    /**
     * Ends with '?', so the sign-in code appends partner_id and access_token as query parameters
     * straight after it.
     */
    public String URLtoOAuthAhaServer = "https://authl1.svc.example/OauthService/session?";
    /**
     * Add and remove preset requests go here instead of to the main gateway, with a flat request
     * body and a top-level status in the reply.
     */
    public String URLtoAhaStationManager = "http://stamanl1.svc.example:4321/stationmanager-api/PresetStation";
    public String URLtoForgotPassword = "https://newpassl1.svc.example/web/site/passwordResetForm";
    public String URLtoUploadProfilePicture = "http://upload1.svc.example:4321";
    public String URLtoHelpSupport = "http://www.site.example/client_text/support.html";
    public String URLtoPrivacyPolicy = "http://www.site.example/client_text/privacy_policy_2.html";
    public String URLtoWebsiteFaq = "https://help.partner.example/faq/help.html";
    public String URLtoTermsOfService = "http://www.site.example/client_text/terms_of_service_2.html";
    public String URLtoInitialAlert = "http://www.app.example/notify/alert.json";
    public String URLtoKnownIssues = "http://app.example/help/issues";
    /**
     * Starts null and is not touched by setTargetServer; SendNewJSONShoutRunnable cuts its
     * sessionId and contentId parts off before uploading shout audio to it.
     */
    public String URLtoAudioServer = null;
    public String URLtoContentAudioServer = "https://audio.svc.example/LSAudioProcessorSvc/ContentUpload";

    /**
     * A server key or category path is appended directly after this base, followed by
     * "&sessionId=" and the id.
     */
    public String URLtoWidgetList = "http://stamanl1.svc.example:4321/stationmanager-api/app/sm/";
    /**
     * Ends with "sessionId=", so the station-detail request appends the id immediately and then
     * its other query parameters.
     */
    public String URLtoStationDetailWidget = "http://stamanl1.svc.example:4321/stationmanager-api/app/sm/StationPage?sessionId=";

    /**
     * Set only by initialize; getInstance refuses to hand out a null value.
     */
    private static ProtocolTransactionManager sInstance;
    /**
     * Sent as the platform field of every session request and renew.
     */
    private static final String AHA_PLATFORM = "android";
    /**
     * Defaults to US and is overwritten by setLocale, by each SessionRequestRunnable constructor
     * and by each UserCreationRequestRunnable constructor, whichever ran last.
     */
    private Locale locale = Locale.US;
    /**
     * Sent in session requests and renews as hardwareInfo with a leading "U" added.
     */
    private String hardwareInfo = "";
    /**
     * Last time-zone label computed by a session request or renew; SendBeaconRunnable compares its
     * own label against it and sends the timezone field only when the two differ.
     */
    private String currentTimeZone = "";

    /**
     * Retry count passed to URLConnection by most queued requests; event logs, user settings,
     * region calls and verification emails pass 1, and session requests and renews pass -1.
     */
    private static final int REQUEST_RETRY_COUNT = 3;

    /**
     * When null, every gpsAvailable value this class sends is false.
     */
    private AhaServiceImpl.LocationManagerHelper mLocationManagerHelper;

    private static final boolean SHOULD_USE_HARD_CODED_LOCATION = false;
    private static final String LOCATION = "[{\"timestamp\":1411469008,\"lon\":2.286887,\"accuracy\":0,\"speed\":0,\"heading\":0,\"altitude\":0,\"lat\":48.832452}]";

    /**
     * Private so that instances come only from initialize; each instance gets its own request
     * queue and its own URLConnection.
     */
    private ProtocolTransactionManager(Platform platform, AhaServiceImpl.LocationManagerHelper locationManagerHelper)
    {
        protocolRequestQueue = new ProtocolRequestQueue(platform);
        urlConnection = new URLConnection();
        mLocationManagerHelper = locationManagerHelper;
        ALog.d(TAG, "ProtocolTransactionManager() mLocationManagerHelper is "
                + (mLocationManagerHelper != null ? "not " : "") + "null");

        if (DEBUG) {
            enableProtocolLogger();
        }
    }

    /**
     * Each call builds a new instance with a fresh queue and connection and replaces the previous
     * one; runnables already queued on the earlier instance keep that instance as their owner and
     * still read its fields.
     */
    public static void initialize(Platform platform,
            AhaServiceImpl.LocationManagerHelper locationManagerHelper)
    {
        sInstance = new ProtocolTransactionManager(platform, locationManagerHelper);
    }

    /**
     * Throws NullPointerException with an explanatory message until initialize has been called
     * once.
     */
    public static ProtocolTransactionManager getInstance()
    {
        if (sInstance == null)
        {
            throw new NullPointerException("You must first call ProtocolTransactionManager.initialize()");
        }
        return sInstance;
    }

    /**
     * The session id is not stored in this class: both accessors go through SessionImpl statics,
     * so a renew or sign-in that sets the id is seen by every later request.
     */
    private String getSessionId()
    {
        return SessionImpl.getSessionIdKluge();
    }

    private void setSessionId(String sessionId)
    {
        SessionImpl.setSessionIdKluge(sessionId);
    }

    public Locale getLocale()
    {
        return locale;
    }

    protected void setHardwareInfo(String hardwareInfoIn)
    {
        hardwareInfo = hardwareInfoIn;
    }

    /**
     * PRODUCTION, STAGING1 and IP each select a full set of URLs, with STAGING1 and IP sharing one
     * set; any other value leaves the current URLs as they are, and the audio, content-audio, FAQ
     * and known-issues URLs are never changed here.
     */
    protected void setTargetServer(TargetServer externalTargetServer)
    {
        if(externalTargetServer == TargetServer.PRODUCTION)
        {
            URLtoAhaServer = "https://iphonel1.svc.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
            URLtoAhaStationManager = "http://stamanl1.svc.example:4321/stationmanager-api/PresetStation";
            URLtoForgotPassword = "https://newpassl1.svc.example/web/site/passwordResetForm";
            URLtoUploadProfilePicture = "http://upload1.svc.example:4321";
            URLtoHelpSupport = "http://www.site.example/client_text/support.html";
            URLtoPrivacyPolicy = "http://www.site.example/client_text/privacy_policy_2.html";
            URLtoTermsOfService = "http://www.site.example/client_text/terms_of_service_2.html";
            URLtoInitialAlert = "http://www.app.example/notify/alert.json";
            URLtoOAuthAhaServer = "https://authl1.svc.example/OauthService/session?";
            URLtoWidgetList = "http://stamanl1.svc.example:4321/stationmanager-api/app/sm/";
            URLtoStationDetailWidget = "http://stamanl1.svc.example:4321/stationmanager-api/app/sm/StationPage?sessionId=";
        }
        else if((externalTargetServer == TargetServer.STAGING1)||(externalTargetServer == TargetServer.IP))
        {
            URLtoAhaServer = "https://iphones1.svc.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
            URLtoAhaStationManager = "http://stamans1.svc.example:4321/stationmanager-api/PresetStation";
            URLtoForgotPassword = "https://newpasss1.svc.example/web/site/passwordResetForm";
            URLtoUploadProfilePicture = "http://iphones1.svc.example:4321";
            URLtoHelpSupport = "http://www.site.example/client_text/stg/support.html";
            URLtoPrivacyPolicy = "http://www.site.example/client_text/stg/privacy_policy_2.html";
            URLtoTermsOfService = "http://www.site.example/client_text/stg/terms_of_service_2.html";
            URLtoInitialAlert = "http://www.app.example/notify/alert.json";
            URLtoOAuthAhaServer = "https://auths1.svc.example/OauthService/session?";
            URLtoWidgetList = "http://stamans1.svc.example:4321/stationmanager-api/app/sm/";
            URLtoStationDetailWidget = "http://stamans1.svc.example:4321/stationmanager-api/app/sm/StationPage?sessionId=";
        }
        else if(externalTargetServer == TargetServer.STAGING2)
        {
            URLtoAhaServer = "https://iphones2.svc.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2";
            URLtoAhaStationManager = "http://stamans2.svc.example:4321/stationmanager-api/PresetStation";
            URLtoForgotPassword = "https://newpasss1.svc.example/web/site/passwordResetForm";
            URLtoUploadProfilePicture = "http://iphones2.svc.example:4321";
            URLtoHelpSupport = "http://www.site.example/client_text/stg/support.html";
            URLtoPrivacyPolicy = "http://www.site.example/client_text/stg/privacy_policy_2.html";
            URLtoTermsOfService = "http://www.site.example/client_text/stg/terms_of_service_2.html";
            URLtoInitialAlert = "http://www.app.example/notify/alert.json";
            URLtoOAuthAhaServer = "https://auths2.svc.example/OauthService/session?";
            URLtoWidgetList = "http://stamans2.svc.example:4321/stationmanager-api/app/sm/";
            URLtoStationDetailWidget = "http://stamans2.svc.example:4321/stationmanager-api/app/sm/StationPage?sessionId=";
        }
    }

    protected void setDebugIpAddress(String ipAddress)
    {
        urlConnection.setDebugHeaderIpAddr(ipAddress);
    }

    protected String getForgotPasswordURL()
    {
        return URLtoForgotPassword;
    }

    private void enableProtocolLogger()
    {
        urlConnection.setProtocolLogEnabled(true);
    }

    /**
     * A later queued session request or user creation replaces this value when its runnable is
     * constructed.
     */
    public void setLocale(Locale userLocale)
    {
        this.locale = userLocale;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public String getSDKVersion()
    {
        return sdkVersion;
    }

    /**
     * isGpsEnabled reads the helper at each call, so the new helper affects the gpsAvailable value
     * of every request built after this point.
     */
    public void setLocationManagerHelper(AhaServiceImpl.LocationManagerHelper locationManagerHelper)
    {
        mLocationManagerHelper = locationManagerHelper;
        ALog.d(TAG, "setLocationManagerHelper mLocationManagerHelper is "
                + (mLocationManagerHelper != null ? "not " : "") + "null");
    }

    /**
     * Sends one weather request to the main gateway and reports the outcome through exactly one of
     * the two WeatherRequestListener methods on every path through run().
     */
    private class SendWeatherRequestRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;

        private final double latitude;
        private final double longitude;
        private final MeasureUnits measureUnits;
        private final int detail;
        private final WeatherRequestListener listener;

        SendWeatherRequestRunnable(double latitudeIn, double longitudeIn, MeasureUnits measureUnitsIn,
                int detailIn, WeatherRequestListener listenerIn)
        {
            latitude = latitudeIn;
            longitude = longitudeIn;
            measureUnits = measureUnitsIn;
            detail = detailIn;
            listener = listenerIn;
        }

        /**
         * Builds a weatherRequest object, sends it with the standard retry count, checks the
         * reply's status and then hands the weatherResponse object to the listener; any failure,
         * including a JSON error, is reported as unsuccessful.
         */
        @Override
        public void run()
        {
            ALog.d(TAG, "SendWeatherRequestRunnable.run enter");

            JSONObject weatherRequestRoot = new JSONObject();
            JSONObject weatherRequestObject = new JSONObject();
            try {
                weatherRequestRoot.put("weatherRequest", weatherRequestObject);

                // The session id is optional here: when SessionImpl holds no id the key is left
                // out and the request is still sent.
                if (owner.getSessionId() != null)
                {
                    weatherRequestObject.put("sessionId", owner.getSessionId());
                }

                // Coordinates and detail travel as strings, for example a latitude of 48.5 is sent
                // as "48.5" and a detail of 2 as "2".
                weatherRequestObject.put("lat", String.valueOf(latitude));
                weatherRequestObject.put("lon", String.valueOf(longitude));
                weatherRequestObject.put("measureUnits", measureUnits.getMeasureUnitString());
                // Only the language part of the locale is sent, so a locale of en_GB is sent as
                // "en".
                weatherRequestObject.put("language", owner.locale.getLanguage());
                weatherRequestObject.put("detail", String.valueOf(detail));

                String respString =
                    owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer,
                            weatherRequestRoot, REQUEST_RETRY_COUNT);

                // A null reply means URLConnection returned no body, and it is reported the same
                // way as a bad status or a missing weatherResponse.
                if (respString == null)
                {
                    listener.weatherRequestUnsuccessful();
                }
                else
                {
                    // Status scans the raw reply text, so a non-OK status anywhere in the reply
                    // fails the request even when a weatherResponse object is present.
                    Status status = owner.new Status(respString);

                    if (status.type != StatusType.STATUS_TYPE_OK)
                    {
                        listener.weatherRequestUnsuccessful();
                    }
                    else
                    {
                        // optJSONObject returns null rather than throwing when the key is missing
                        // or not an object, which leads to the unsuccessful branch below.
                        JSONObject weatherResponse =
                            new JSONObject(respString).optJSONObject("weatherResponse");

                        if (weatherResponse == null)
                        {
                            listener.weatherRequestUnsuccessful();
                        }
                        else
                        {
                            listener.weatherRequestSuccessful(weatherResponse);
                        }
                    }
                }
            } catch (Exception e) {
                listener.weatherRequestUnsuccessful();
            }
        }
    }

    /**
     * Strips the "NEW" and "OLD" markers from the station id before sharing, so "NEW42" and
     * "OLD42" are both sent as serviceId "42"; this variant shares a location with an optional URL
     * and status text.
     */
    protected void shareRequest(StationImpl station, PlatformGeoLocation location, String url, String status)
    {
        String stationId = station.getStationId();

        stationId = Util.replace(stationId, "NEW", "");
        stationId = Util.replace(stationId, "OLD", "");

        ShareTransactionRunnable requestRunnable =
            new ShareTransactionRunnable(SessionImpl.getInstance().getSessionId(), stationId, location, url, status);

        protocolRequestQueue.addRequest(requestRunnable);
    }

    /**
     * Shares a single piece of content instead of a location; the station id markers are removed
     * as in the location variant.
     */
    protected void shareRequest(StationImpl station, ContentImpl content)
    {
        String stationId = station.getStationId();

        stationId = Util.replace(stationId, "NEW", "");
        stationId = Util.replace(stationId, "OLD", "");

        String contentId = content.getContentId();

        ShareTransactionRunnable requestRunnable = new ShareTransactionRunnable(
                SessionImpl.getInstance().getSessionId(), stationId, contentId);

        protocolRequestQueue.addRequest(requestRunnable);
    }

    /**
     * Both hashes are computed on the calling thread before queuing: the password is hashed with
     * Util.PKEY, and the creation hash covers email, password hash, timestamp and the key joined
     * as text; the clientId argument is what the request later sends as deviceId.
     */
    protected void userCreationRequest(String email, String password, String displayName, String gender,
            int yearBorn, long timestamp, PlatformGeoLocation location, Locale locale, boolean marketingOptIn, String clientId,
            String clientKey, UserCreationRequestListener listener)
    {
        String passwordHash = Util.md5(password + Util.PKEY);
        String creationHash = Util.md5(email + passwordHash + timestamp + Util.PKEY);

        UserCreationRequestRunnable requestRunnable = new UserCreationRequestRunnable(email, passwordHash,
                displayName, gender, yearBorn, timestamp, creationHash, location, locale, clientId, marketingOptIn, listener);

        protocolRequestQueue.addRequest(requestRunnable);
    }

    /**
     * Runs synchronously on the calling thread and returns URLConnection's reply text, which is
     * null when no body was received.
     */
    protected String postShoutToUrl(String defaultUrl, byte[] shoutData, JSONObject beaconRequestRoot)
    {
        return urlConnection.postDataToUrl(defaultUrl, shoutData, beaconRequestRoot);
    }

     /**
      * Only queues the shout; the beacon that announces it, the audio upload and the callback all
      * happen in SendNewJSONShoutRunnable.run().
      */
     protected void postNewShout(byte[] data, StationImpl host,
             JSONArray newProtocolActionRequests, String currentTrackingId,
             Station.CallbackPostMessageAction callback)
     {
         ALog.d(TAG, "postNewShout enter");
         SendNewJSONShoutRunnable shoutRunnable = new SendNewJSONShoutRunnable(host, data,
                 newProtocolActionRequests, currentTrackingId, callback);
         protocolRequestQueue.addRequest(shoutRunnable);
     }

     protected void sendEmailConfirmation(NewUserData user, EmailVerificationRequestListener callback)
     {
         SendVerificationEmailRunnable requestRunnable = new SendVerificationEmailRunnable(user, callback);
         protocolRequestQueue.addRequest(requestRunnable);
     }

     /**
      * Same synchronous delegation as postShoutToUrl, used for image data.
      */
     protected String postImageToUrl(String defaultUrl, byte[] shoutData, JSONObject beaconRequestRoot)
     {
         return urlConnection.postDataToUrl(defaultUrl, shoutData, beaconRequestRoot);
     }

     /**
      * This method and the two region methods below run synchronously on the caller's thread with
      * a retry count of 1 and return the raw reply, or null.
      */
     protected String sendUserSettings(String defaultUrl, JSONObject beaconRequestRoot)
     {
         return urlConnection.requestDataFromUrl(defaultUrl, beaconRequestRoot, 1);
     }

     protected String requestToGetUserRegions(String defaultUrl, JSONObject beaconRequestRoot)
     {
         return urlConnection.requestDataFromUrl(defaultUrl, beaconRequestRoot, 1);
     }

     protected String requestToChangeUserCurrentRegion(String defaultUrl, JSONObject beaconRequestRoot)
     {
         return urlConnection.requestDataFromUrl(defaultUrl, beaconRequestRoot, 1);
     }

     /**
      * Stores appKey, appId and the plain password immediately, before the request is queued, and
      * the runnable's constructor stores the remaining sign-in fields, so a renew queued
      * afterwards can reuse them even if this sign-in has not run yet; targetVersion becomes the
      * appVersion field.
      */
     protected void sessionRequestForUser(boolean useOAuthToken, String username, String password,
             String OAuthToken, boolean useWebIntegration, long timestamp,
             String deviceId, String targetType, String targetVersion, Locale locale,
             boolean gpsEnabled, String appKey, String appId, SessionRequestListener listener)
     {
         ALog.d(TAG, "sessionRequestForUser");
         this.appKey = appKey;
         this.appId = appId;

         // The hash is tied to this timestamp: for a timestamp of 12345 the input is the text
         // "12345" followed by md5(password + PKEY) and then PKEY, so the same password gives a
         // different hash for each timestamp.
         String passwordHash = Util.md5(timestamp + Util.md5(password + Util.PKEY) + Util.PKEY);

         unhashedPassword = password;

         SessionRequestRunnable requestRunnable = new SessionRequestRunnable(useOAuthToken, username,
                 passwordHash, OAuthToken, useWebIntegration,  timestamp, deviceId, targetVersion, locale, gpsEnabled, listener);
         protocolRequestQueue.addRequest(requestRunnable);
     }

    /**
     * Returns false when no location helper has been set, otherwise whatever the helper reports at
     * the moment of the call.
     */
    private boolean isGpsEnabled()
    {
        ALog.d(TAG, "isGpsEnabled mLocationManagerHelper is "
                + (mLocationManagerHelper != null ? "not " : "") + "null");
        return mLocationManagerHelper != null ? mLocationManagerHelper.getGPSEnabled() : false;
    }

    /**
     * The GPS flag captured here is only written to the renew's log line; the request itself calls
     * isGpsEnabled again when it runs.
     */
    protected void sessionRenew(SummaryResponseHandler summaryRespHandler, BeaconRefreshHandler beaconRefreshHandler, long now)
    {
        SessionRenewRunnable requestRunnable = new SessionRenewRunnable(summaryRespHandler,
                beaconRefreshHandler, now, isGpsEnabled());
        protocolRequestQueue.addRequest(requestRunnable);
    }

    protected void sessionRefresh(SummaryResponseHandler summaryRespHandler,
            BeaconRefreshHandler beaconRefreshHandler,
            Session.CallbackSessionUpdate newListener,
            long now)
    {
        SessionRefreshRequestRunnable requestRunnable = new SessionRefreshRequestRunnable(summaryRespHandler,
                beaconRefreshHandler, newListener, now);
        protocolRequestQueue.addRequest(requestRunnable);
    }

    /**
     * Synchronized on the instance, the same monitor SendBeaconRunnable and
     * onDemandBeaconRequest_SYNC take, but it holds it only while queuing; the locations list is
     * passed by reference and is emptied when the beacon runs.
     */
    protected synchronized void sendBeaconWithLocations(ArrayList locations,
            ConnectivityState connectivityState, Map moreDataDic, JSONArray newProtocolActionRequests, SendBeaconListener beaconListener)
    {
        ALog.d(TAG, "sendBeaconWithLocations enter");
        // clientState and connectivity are always sent as 0
        final long clientState = 0;
        final long connectivity = 0;

        SendBeaconRunnable requestRunnable = new SendBeaconRunnable(getSessionId(),
                clientState, connectivity, moreDataDic, locations, newProtocolActionRequests, beaconListener);
        protocolRequestQueue.addRequest(requestRunnable);
    }

    protected void addStationRequest(String serviceId, AddStationRequestListener listener)
    {
        AddStationRequestRunnable requestRunnable = new AddStationRequestRunnable(serviceId, listener);
        protocolRequestQueue.addRequest(requestRunnable);
    }

    protected void removeStationRequest(String stationId, RemoveStationRequestListener listener)
    {
        RemoveStationRequestRunnable requestRunnable = new RemoveStationRequestRunnable(stationId, listener);
        protocolRequestQueue.addRequest(requestRunnable);
    }

    protected void serviceChangeRequest(StationImpl station, StationImpl.CallbackServiceChange callback, HashMap newParams)
    {
        ServiceChangeRequestRunnable requestRunnable = new ServiceChangeRequestRunnable(station, callback, newParams);
        protocolRequestQueue.addRequest(requestRunnable);
    }

    /**
     * The marker-free id is sent as a string here, whereas ServiceChangeRequestRunnable parses the
     * id into a long.
     */
    protected void serviceActivationRequest(StationImpl station)
    {
        String stationId = station.getStationId();

        stationId = Util.replace(stationId, "NEW", "");
        stationId = Util.replace(stationId, "OLD", "");

        ServiceActivationRunnable serviceActivationRunnable = new ServiceActivationRunnable(stationId);
        protocolRequestQueue.addRequest(serviceActivationRunnable);
    }

    protected void rateContentRequest(String contentId, int rating, RateContentRequestListener listener)
    {
        RateContentRequestRunnable rateContentRequestRunnable = new RateContentRequestRunnable(contentId, rating, listener);
        protocolRequestQueue.addRequest(rateContentRequestRunnable);
    }

    protected void requestWeatherReport(double latitude, double longitude, MeasureUnits measureUnits,
            int detail, WeatherRequestListener listener)
    {
        SendWeatherRequestRunnable requestRunnable = new SendWeatherRequestRunnable(latitude, longitude, measureUnits,
                detail, listener);
        protocolRequestQueue.addRequest(requestRunnable);
    }

    /**
     * Queues a fire-and-forget event; the caller never learns whether it reached the server.
     */
    protected void sendEventLog(JSONObject rawData, boolean ignoreSession)
    {
        SendEventRunnable requestRunnable = new SendEventRunnable(rawData, ignoreSession);
        protocolRequestQueue.addRequest(requestRunnable);
    }

    /**
     * Wraps raw event data in an event object and posts it once, ignoring the reply.
     */
    private class SendEventRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;

        private final JSONObject dataObject;
        private final boolean ignoreSessionId;

        SendEventRunnable(JSONObject rawData, boolean ignoreSession)
        {
            dataObject = rawData;
            ignoreSessionId = ignoreSession;
        }

        @Override
        public void run()
        {
            ALog.d(TAG, "SendEventRunnable.run enter");
            JSONObject EventLogRoot = new JSONObject();
            JSONObject EventLogObject = new JSONObject();
            try
            {
                EventLogRoot.put("event", EventLogObject);
                // The session id is attached only when one exists and the caller did not ask for
                // it to be left out.
                if (owner.getSessionId() != null && (ignoreSessionId == false))
                    EventLogObject.put("sessionId", owner.getSessionId());
                EventLogObject.put("data", dataObject);
                // Retry count 1 and the reply is discarded, so a failed send is simply lost.
                owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer, EventLogRoot, 1);

            } catch (Exception e) {
                // Errors building or sending the event are swallowed without logging.
                return;
            }
         }

    }

    /**
     * Runs a beacon synchronously on the caller's thread and returns the beaconResponse object, or
     * null when there is no reply, no beaconResponse, or any exception; unlike SendBeaconRunnable
     * it does not check the reply's status and calls no listener.
     */
    protected JSONObject onDemandBeaconRequest_SYNC(long clientState, long connectivity,
        JSONArray requestJSONArray, ArrayList currentLocations, DeviceInformation headUnitInfo,
        String actionId)
    {
        JSONObject beaconResponse;
        ALog.i(TAG, "onDemandBeaconRequest_SYNC");
        // Holding the instance monitor keeps this beacon from overlapping an asynchronous one that
        // already holds it, but it does not take syncAsyncBeaconLock.
        synchronized (this)
        {
            JSONObject beaconRequestRoot = new JSONObject();
            JSONObject beaconRequestObject = new JSONObject();
            try {
                beaconRequestRoot.put("beacon", beaconRequestObject);

                  // With no session the id is null, and org.json's put then leaves the sessionId
                  // key out.
                  beaconRequestObject.put("sessionId", getSessionId());

                  JSONTranslateWriter.putDeviceInfoObject(beaconRequestObject, headUnitInfo);

                  beaconRequestObject.put("clientState", clientState);
                  beaconRequestObject.put("connectivity", connectivity);

                  // The stationUpdate array is attached only when the caller supplied one.
                  if (requestJSONArray != null )
                  {
                      beaconRequestObject.put("stationUpdate", requestJSONArray);
                  }

                  JSONArray locationsArray = new JSONArray();

                  // Locations are copied in reverse list order, so a list [a, b, c] becomes the
                  // array [c, b, a], and the caller's list is then cleared so those fixes are not
                  // sent again by a later beacon.
                  if (currentLocations != null)
                  {
                      int locationsSize = currentLocations.size();
                      for (int i = locationsSize - 1; i >=0; i--)
                      {
                          locationsArray.put(((PlatformGeoLocation) currentLocations.get(i)).getJSON());
                      }
                      currentLocations.clear();
                  }

                  // When the caller had no locations, BeaconManager's last known location is sent
                  // instead, so the array is empty only if no location has been seen at all.
                  if (locationsArray.length() == 0)
                  {
                      if (BeaconManager.getInstance().getLastLocation() != null)
                      {
                          locationsArray.put(BeaconManager.getInstance().getLastLocation().getJSON());
                      }
                  }
                  beaconRequestObject.put("locations", locationsArray);

                  beaconRequestObject.put("gpsAvailable", isGpsEnabled());

                  long syncStationOpenHttpRequestFired = 0;
                  // For a station open, the timing records how long the request waited and how
                  // long the server took: an open requested at 1000 ms and fired at 1250 ms gives
                  // a queue time of 250, and a reply at 1900 ms gives a response time of 650.
                  if ((actionId != null) && (actionId.equals("OPEN")))
                  {
                      syncStationOpenHttpRequestFired = System.currentTimeMillis();

                      ALog.e(TAG, "************************************Station open http request fired at" + syncStationOpenHttpRequestFired);
                      PerformanceData.Instance.setTimeInQueue(syncStationOpenHttpRequestFired - PerformanceData.Instance.getStationOpenRequestFired());
                  }
                  String respString =
                      urlConnection.requestDataFromUrl(URLtoAhaServer, beaconRequestRoot, REQUEST_RETRY_COUNT);
                  if ((actionId != null) && (actionId.equals("OPEN")))
                  {
                      long syncStationOpenHttpRequestComplete = System.currentTimeMillis();

                      ALog.e(TAG, "************************************Station open http response received at" + syncStationOpenHttpRequestComplete);
                      PerformanceData.Instance.setTimeToReceiveResponse(syncStationOpenHttpRequestComplete - syncStationOpenHttpRequestFired);
                    PerformanceData.Instance.setStationOpenHttpRequestComplete(syncStationOpenHttpRequestComplete);
                  }

                  // A null reply is returned as null with no error code, so the caller cannot tell
                  // a network failure from a missing beaconResponse.
                  if (respString == null)
                  {
                      return null;
                  }

                  // A reply that is not valid JSON throws here and ends in the catch below, which
                  // also returns null.
                  JSONObject response = new JSONObject(respString);

                  beaconResponse = response.optJSONObject("beaconResponse");

                  if (beaconResponse == null)
                  {
                      return null;
                  }


              } catch (Exception e) {
                  ALog.f(TAG, "Exception starting session :", e);
                  return null;
              }

             return beaconResponse;
       }
    }

    protected void requestWidgetList(String categoryPath, IWidgetListRequestListener listener)
    {
        WidgetListRequestRunnable widgetListRequestRunnable = new WidgetListRequestRunnable(categoryPath, listener);

        protocolRequestQueue.addRequest(widgetListRequestRunnable);
    }


    protected void requestCategoryWidget(String categoryPath, ICategoryWidgetRequestListener listener)
    {
        CategoryWidgetRequestRunnable categoryWidgetRequestRunnable = new CategoryWidgetRequestRunnable(categoryPath, listener);

        protocolRequestQueue.addRequest(categoryWidgetRequestRunnable);
    }


    protected void requestStationDetailWidget(String categoryPath, String stationId, IStationDetailWidgetRequestListener listener)
    {
        StationDetailWidgetRequestRunnable stationDetailWidgetRequestRunnable = new StationDetailWidgetRequestRunnable(categoryPath, stationId, listener);

        protocolRequestQueue.addRequest(stationDetailWidgetRequestRunnable);
    }

    /**
     * Only URLs that SessionConstants recognises are called; any other URL returns null without
     * touching the network.
     */
    public String makeApiCall(String apiUrl, String request)
    {
        return !validApiUrl(apiUrl) ? null : urlConnection.requestDataFromApiUrl(apiUrl, request, 1);
    }

    private boolean validApiUrl(String apiUrl)
    {
        return SessionConstants.containsUrl(apiUrl);
    }

    /**
     * Delegates to URLConnection and returns its reply text unchanged.
     */
    public String requestGenericHttpRequest(String url)
    {
        return urlConnection.requestGenericHttpRequest(url);
    }

    /**
     * Posts binary data with request metadata carried in HTTP headers and returns the body of a
     * 200 reply; any other status, or any exception, gives null.
     */
    public String getTrafficDataAvailablity(String url, JSONObject json, byte[] bFile)
    {
        ALog.i(TAG, "getTrafficDataAvailablity called::" + url + ":::Request::" + json);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try
        {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/binary; charset=UTF-8");
            // provider, dataFormat and curCountry are read with getString, which throws
            // JSONException when a key is missing, so a request without them is never sent and the
            // method returns null.
            httpPost.setHeader("provider", json.getString("provider"));
            httpPost.setHeader("dataformat", json.getString("dataFormat"));
            httpPost.setHeader("ahaSessionId", getSessionId());
            httpPost.setHeader("curCountry", json.getString("curCountry"));
            // optString returns an empty string for a missing key, so destCountry and the optional
            // headers below are sent with empty values rather than left out.
            httpPost.setHeader("destCountry", json.optString("destCountry"));

            String msgSize = json.optString("msgSize");
            if (msgSize != null)
            {
                httpPost.setHeader("msgSize", msgSize);
            }
            String rads1 = json.optString("rads1");
            if (rads1 != null)
            {
                httpPost.setHeader("rads1", rads1);
            }
            String rads2 = json.optString("rads2");
            if (rads2 != null)
            {
                httpPost.setHeader("rads2", rads2);
            }
            String rads3 = json.optString("rads3");
            if (rads3 != null)
            {
                httpPost.setHeader("rads3", rads3);
            }

            Header[] headers = httpPost.getAllHeaders();
            for (int i = 0; i < headers.length; i++)
            {
                // the session id header value is kept out of the log
                String headerValue = "ahaSessionId".equals(headers[i].getName()) ? "***" : headers[i].getValue();
                ALog.i(TAG, "Key : " + headers[i].getName() + " Value : " + headerValue);
            }

            // ByteArrayEntity can be read more than once, so turning it into a string for the log
            // does not use up the body that execute sends afterwards.
            HttpEntity entity = new ByteArrayEntity(bFile);
            httpPost.setEntity(entity);
            String content = EntityUtils.toString(entity);
            ALog.i(TAG, "Request Content::::" + content);

            HttpResponse httpResponse = httpclient.execute(httpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            // Only a 200 status returns the body; any other status is logged and falls through to
            // the null return.
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
                String string = Util.getString(inputStream);
                ALog.i(TAG, "getTrafficDataAvailablity Response:::" + string);
                return string;
            }
            ALog.i(TAG, "Server Response for getTrafficData is not 200! Received status as : "
                    + httpResponse.getStatusLine().getStatusCode());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ALog.i(TAG, "Encountered Exception in getting getTrafficData Response " + e.getMessage());
        }
        finally
        {
            // A new HttpClient is built on each call, and its connection manager is shut down here
            // on every path, including after the body has already been read for a successful
            // return.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Posts a JSON traffic query with connect and read timeouts of 10000 ms each and returns the
     * HttpResponse itself, or null when a protocol, I/O or JSON exception occurs.
     */
    public HttpResponse getTrafficData(String url, JSONObject json)
    {
        ALog.i(TAG, "getTrafficData called::" + json);
        HttpResponse httpResponse = null;
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpClient httpclient = new DefaultHttpClient(params);
        HttpPost httpPost = new HttpPost(url);
        try
        {
            // tid is required, like provider and every coordinate, speed and heading key read
            // below; a missing key throws JSONException and the method returns null.
            String txnID = json.getString("tid");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("provider", json.getString("provider"));
            httpPost.setHeader("ahaSessionId", getSessionId());
            httpPost.setHeader("tid", txnID);
            new StringEntity(json.toString());

            // The request body renames the caller's keys, for example curLong becomes cur_lon and
            // destLat becomes dest_lat; the values are copied as strings.
            JSONObject jsonForRequest = new JSONObject();
            jsonForRequest.put("cur_lon", json.getString("curLong"));
            jsonForRequest.put("cur_lat", json.getString("curLat"));
            jsonForRequest.put("dest_lon", json.getString("destLong"));
            jsonForRequest.put("dest_lat", json.getString("destLat"));
            jsonForRequest.put("speed", json.getString("speed"));
            jsonForRequest.put("heading", json.getString("heading"));

            StringEntity se = new StringEntity(jsonForRequest.toString());
            se.setContentType("application/json");
            ALog.i(TAG, "Request entity object :: " + jsonForRequest.toString());

            for (int i = 0; i < httpPost.getAllHeaders().length; i++)
            {
                Header header = httpPost.getAllHeaders()[i];
                // the session id header value is kept out of the log
                String headerText = "ahaSessionId".equals(header.getName()) ? header.getName() + ": ***" : header.toString();
                ALog.i(TAG, "Headers :: -->  " + headerText);
            }

            httpPost.setEntity(se);
            // The client is not shut down here, which leaves the response entity open for the
            // caller to read.
            httpResponse = httpclient.execute(httpPost);
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            ALog.i(TAG, "Exception in Sending Response to server. Client ProtocolException." + e.getMessage());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ALog.i(TAG, "Exception in Sending Response to server. IO Exception ." + e.getMessage());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            ALog.i(TAG, "Exception in Sending Response to server. JSON Exception." + e.getMessage());
        }
        return httpResponse;
    }



    /**
     * Status result of a gateway reply: type, code and message, parsed from the first "status"
     * text in the raw reply.
     */
    protected class Status
    {
        protected StatusType type;
        protected StatusCode code;
        protected String message;

        protected Status(String JSONResponse)
        {
            // The search is on raw text, so the first occurrence of "status" anywhere in the reply
            // is used, whichever object it sits in.
            int position = JSONResponse.indexOf("status");

            if (position < 0)
            {
                type = StatusType.STATUS_TYPE_OK;
                code = StatusCode.STATUS_CODE_OK;
                message = "";
            }

            try
            {
                // Parsing starts at the first '{' after "status", so for a reply ending in
                // "status":{"type":T,"code":C,"msg":"m"}} the object read has type T, code C and
                // message m.
                position = JSONResponse.indexOf('{', position);
                JSONObject statusObject =
                        new JSONObject(JSONResponse.substring(position));
                // optInt gives 0 when type or code is missing, and that 0 is what
                // StatusType.valueOf and StatusCode.valueOf then map.
                type = StatusType.valueOf(statusObject.optInt("type"));
                code = StatusCode.valueOf(statusObject.optInt("code"));
                message = statusObject.optString("msg");

            } catch (Exception e) {
                // Any parse failure marks the reply as an error and stores the exception text as
                // the message; code keeps whatever value it held before the failure.
                type = StatusType.STATUS_TYPE_ERROR;
                message = e.toString();
            }
        }
    }

/**
 * Sends one queued beacon with locations, extra counters and station updates, and reports through
 * SendBeaconListener; its fields are filled at queue time, but the session id in the request is
 * read again when it runs.
 */
private class SendBeaconRunnable implements ProtocolRequest
{
    private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
    public String sessionId;
    public long clientState;
    public long connectivity;
    /**
     * Keys must be Strings and values Longs; any other type makes the cast in run() throw, and the
     * beacon then fails as server-down.
     */
    public Map moreData;
    /**
     * Owned by the caller but cleared by run() once its entries have been copied into the request.
     */
    public ArrayList locations;
    public SendBeaconListener listener;
    public long latestUpdate;
    public JSONArray newProtocolActionRequests;

    public SendBeaconRunnable(
                              String _sessionId,
                              long _clientState,
                              long _connectivity,
                              Map _moreData,
                              ArrayList _locations,
                              JSONArray newProtocolActionRequests,
                              SendBeaconListener _listener)
    {
        sessionId = _sessionId;
        clientState = _clientState;
        connectivity = _connectivity;
        moreData = _moreData;
        locations = _locations;
        listener = _listener;
        this.newProtocolActionRequests = newProtocolActionRequests;
    }

    @Override
    public void run()
    {
        ALog.d(TAG, "SendBeaconRunnable.run enter");
        // Beacon requests are serialized on syncAsyncBeaconLock.
         syncAsyncBeaconLockCount ++;
         ALog.i(TAG,"SendBeaconRunnable::::syncAsyncBeaconLockCount::" +
                 "Before executing Synchronized block--->" + syncAsyncBeaconLockCount);

         // The locks are always taken in this order, static lock first and then the instance,
         // which keeps this path from deadlocking against another beacon that takes them the same
         // way.
         synchronized (syncAsyncBeaconLock) {
             synchronized (owner)
            {
                JSONObject beaconRequestRoot = new JSONObject();
                JSONObject beaconRequestObject = new JSONObject();
                JSONObject beaconResponse;
                try {

                   beaconRequestRoot.put("beacon", beaconRequestObject);

                   beaconRequestObject.put("sessionId", owner.getSessionId());


                   beaconRequestObject.put("clientState", clientState);
                   beaconRequestObject.put("connectivity", connectivity);


                   // Always sent as an empty object.
                   JSONObject serviceUpdateObject = new JSONObject();

                   // create timezone string, create json for timezone and add it into the beacon object
                   TimeZone tz = TimeZone.getDefault();
                   // The offset is truncated to whole hours: UTC-5 gives -18000000 ms and the
                   // label "GMT -5", UTC+5:30 gives "GMT +5", UTC-3:30 gives "GMT -3" because
                   // integer division rounds toward zero, and UTC itself gives "GMT +0".
                   long offsetMilli = tz.getOffset(System.currentTimeMillis());
                   int offsetHour = (int) (offsetMilli/(1000 * 3600));
                   String currTimeZone;
                   if (offsetHour < 0)
                    currTimeZone = "GMT " + offsetHour;
                  else 
                    currTimeZone = "GMT +" + offsetHour;
                   
                   // The label is sent only when it differs from the one stored by the last
                   // session request or beacon; after a clock change from "GMT +1" to "GMT +2" the
                   // next beacon sends "GMT +2" and stores it, and later beacons leave it out.
                   if (!currTimeZone.equals(currentTimeZone)){
                      currentTimeZone = currTimeZone;      
                      beaconRequestObject.put("timezone", currentTimeZone);
                   }
                   
                   beaconRequestObject.put("serviceUpdate", serviceUpdateObject);



                   // Each entry becomes a long field of moreData; a null map still yields an empty
                   // moreData object.
                   JSONObject moreDataObject = new JSONObject();
                   if (moreData != null)
                   {
                       Set set = moreData.entrySet();
                       for (Iterator i = set.iterator(); i.hasNext();)
                       {
                            Map.Entry m = (Map.Entry) i.next();
                            String key = (String) m.getKey();
                            Long value = (Long) m.getValue();
                            moreDataObject.put(key, value.longValue());
                       }
                   }
                   beaconRequestObject.put("moreData", moreDataObject);

                   JSONArray locationsArray = new JSONArray();

                   // Locations are copied newest-to-oldest by list index and the caller's list is
                   // emptied, exactly as in the synchronous beacon.
                   if (locations != null) {
                        int locationsSize = locations.size();
                        for (int i = locationsSize - 1; i >=0; i--)
                        {
                            locationsArray.put(((PlatformGeoLocation) locations.get(i)).getJSON());
                        }
                        locations.clear();
                   }

                   // With nothing queued, the last known location is sent so the server still gets
                   // a position whenever one has ever been recorded.
                   if (locationsArray.length() == 0 )
                   {
                       if (BeaconManager.getInstance().getLastLocation() != null)
                       {
                           locationsArray.put(BeaconManager.getInstance().getLastLocation().getJSON());
                       }
                   }

                   beaconRequestObject.put("locations", locationsArray);

                   beaconRequestObject.put("gpsAvailable", isGpsEnabled());

                   

                   // Errors inside this block are only logged, so the beacon still goes out with
                   // the station updates as far as they had been edited.
                   try
                   {
                   if (newProtocolActionRequests != null)
                   {
                       ALog.i(TAG,"Requested Station:::" + newProtocolActionRequests
                                       + ":::Lenght-->" + newProtocolActionRequests.length());

                       for (int i = 0; i < newProtocolActionRequests.length(); i++)
                       {
                          // For each update entry that asks for content, the station is looked up
                          // in StationManagerImpl, and when that station holds a content version,
                          // the entry's contentVer is replaced with the in-memory value.
                          JSONObject stationObject = newProtocolActionRequests.getJSONObject(i);
                          String requestedContentVersion = stationObject.optString("contentVer");

                          if ((requestedContentVersion != null) && (requestedContentVersion != ""))
                          {
                            String requestedStationId = stationObject.optString("usrStationId");

                            ALog.i(TAG,"Requested Content Version::" + requestedContentVersion + "  for Station::  " + requestedStationId);

                            StationDescriptionImpl stationToFind = new StationDescriptionImpl(requestedStationId);

                            StationImpl inMemoryStationObject = StationManagerImpl.Instance.requestStation(stationToFind);

                            if (inMemoryStationObject != null)
                            {
                              String inMemorycontentVersion = inMemoryStationObject.getContentVersion();

                              if ((inMemorycontentVersion != null) && (requestedContentVersion != inMemorycontentVersion))
                              {

                                ALog.e(TAG, "Content Version is not same. So update the content version from StationImpl");
                                stationObject.put("contentVer", inMemoryStationObject.getContentVersion());

                              }
                            }
                          }

                       }

                     ALog.i(TAG,"Station Update:::" + newProtocolActionRequests);
                   
                   }
                   } catch (Exception e)
                   {
                      ALog.e(TAG,"Exception occured on station update-->" + e);
                   }

                   if (newProtocolActionRequests != null) {
                           beaconRequestObject.put("stationUpdate", newProtocolActionRequests);
                       }
                       long AsyncStationOpenHttpRequestFired = 0;
                       boolean isAsyncOpen = false;
                       // When BeaconManager flags an asynchronous station open, this beacon is
                       // timed as the open request: the queue time is measured from the recorded
                       // open request until now.
                       if (BeaconManager.getInstance().mOpenAsyncActionType)
                       {
                           isAsyncOpen = true;
                           AsyncStationOpenHttpRequestFired = System.currentTimeMillis();
                           PerformanceData.Instance.setTimeInQueue(AsyncStationOpenHttpRequestFired - PerformanceData.Instance.getStationOpenRequestFired());
                           ALog.e(TAG, "************************************Station open http request fired at" + AsyncStationOpenHttpRequestFired);
                       }
                       String respString = owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer, beaconRequestRoot, REQUEST_RETRY_COUNT);

                       // The local isAsyncOpen guard ensures the response time is recorded only by
                       // a beacon that also recorded the start time; the flag is then cleared so
                       // later beacons are not timed.
                       if ((BeaconManager.getInstance().mOpenAsyncActionType) && (isAsyncOpen))
                       {
                           long AsyncStationOpenHttpRequestComplete = System.currentTimeMillis();
                           ALog.e(TAG, "************************************Station open http response received at" + AsyncStationOpenHttpRequestComplete);
                           PerformanceData.Instance.setTimeToReceiveResponse(AsyncStationOpenHttpRequestComplete - AsyncStationOpenHttpRequestFired);
                           PerformanceData.Instance.setStationOpenHttpRequestComplete(AsyncStationOpenHttpRequestComplete);
                           BeaconManager.getInstance().mOpenAsyncActionType = false;
                       }
                       // Each early return lowers the counter itself, because returning skips the
                       // decrement that follows the synchronized blocks.
                       if (respString == null) {
                           syncAsyncBeaconLockCount --;
                           ALog.i(TAG,"SendBeaconRunnable::::syncAsyncBeaconLockCount::" +
                                 "respString == null--->" + syncAsyncBeaconLockCount);


                           // A null reply is reported as no network connectivity, unlike the
                           // session request, which reports it as server-down.
                           listener.onBeaconUnsuccessful(ErrorCode.ERR_NO_NETWORK_CONNECTIVITY);
                           return;
                       }

                       Status status = owner.new Status(respString);

                       if (status.type != StatusType.STATUS_TYPE_OK) {
                           // Only an expired session gets its own error; every other non-OK status
                           // is reported as server-down.
                           if (status.code.getStatusCode() == ErrorCode.ERR_SESSION_EXPIRED.getErrorCode()) {
                               listener.onBeaconUnsuccessful(ErrorCode.ERR_SESSION_EXPIRED);
                           } else {
                           listener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                           }
                           syncAsyncBeaconLockCount --;
                           ALog.i(TAG,"SendBeaconRunnable::::syncAsyncBeaconLockCount::" +
                                           "status.type != StatusType.STATUS_TYPE_OK--->" + syncAsyncBeaconLockCount);

                           return;
                       }

                       JSONObject response = new JSONObject(respString);

                       beaconResponse = response.optJSONObject("beaconResponse");

                       if (beaconResponse == null) {
                           ALog.w(TAG,"Aha beacon failed");
                           listener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                           syncAsyncBeaconLockCount --;
                           ALog.i(TAG,"SendBeaconRunnable::::syncAsyncBeaconLockCount::" +
                                         "beaconResponse == null--->" + syncAsyncBeaconLockCount);

                           return;
                       }

                   } catch (Exception e)
                   {
                           ALog.e(TAG, "Exception starting session :", e);
                           listener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                           syncAsyncBeaconLockCount --;
                           ALog.i(TAG,"SendBeaconRunnable::::syncAsyncBeaconLockCount::" +
                                         "Exception--->" + syncAsyncBeaconLockCount);

                           return;
                   }

                   // The success callback is reached only after every check above passed, with
                   // false passed as the second argument.
                   if (listener != null) {
                       listener.onBeaconSuccessful(beaconResponse, false);
                   }
                }
            }
            // The success path lowers the counter here, after both locks have been released.
            syncAsyncBeaconLockCount --;
            ALog.i(TAG,"SendBeaconRunnable::::syncAsyncBeaconLockCount::" +
                           "After executing Synchronized block--->" + syncAsyncBeaconLockCount);
    }

}

/**
 * Announces a new shout in a beacon, finds the content id the server assigned to it, uploads the
 * audio under that id and reports the overall result to the post callback, while also feeding the
 * beacon reply to BeaconManager's listener.
 */
private class SendNewJSONShoutRunnable implements ProtocolRequest
{
    private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
    private final StationImpl hostStation;
    private final byte[] shoutData;
    private final JSONArray stationUpdate;
    private final String currentTrackingId;
    private final Station.CallbackPostMessageAction callback;

    SendNewJSONShoutRunnable(StationImpl host, byte[] data, JSONArray newProtocolActionRequests, String currentTrackingIdIn,
            Station.CallbackPostMessageAction callbackIn)
    {
        hostStation = host;
        shoutData = data;
        stationUpdate = newProtocolActionRequests;
        currentTrackingId = currentTrackingIdIn;
        callback = callbackIn;
    }

    @Override
    public void run()
    {
        ALog.d(TAG, "SendNewJSONShoutRunnable.run enter");
        JSONObject beaconRequestRoot = new JSONObject();
        JSONObject beaconRequestObject = new JSONObject();
        JSONObject beaconResponse;
        try {


            // Beacons are paused so that the beacon carrying the shout action is not mixed up with
            // a regular one; they are restarted at the end of run() only when the session is
            // connected.
            BeaconManager.getInstance().stopBeacons(false);
            beaconRequestRoot.put("beacon", beaconRequestObject);

            // Unlike most runnables, the session id here comes from the SessionImpl instance
            // rather than the static accessor.
            beaconRequestObject.put("sessionId", SessionImpl.getInstance().getSessionId());

            beaconRequestObject.put("clientState", ConnectivityState.CONN_CELL.getConnectivityState());
            beaconRequestObject.put("connectivity", 0);
            // Locations come from BeaconManager's pending updates instead of a caller-supplied
            // list.
            beaconRequestObject.put("locations", BeaconManager.getInstance().getLocationUpdateArrayAsJsonArray());
            beaconRequestObject.put("stationUpdate", stationUpdate);
            
            String respString =
                owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer, beaconRequestRoot, REQUEST_RETRY_COUNT);

            // On every failure the beacon listener, when present, is told first and the post
            // callback is answered afterwards; a missing listener is only logged.
            if (respString == null) {
                if (BeaconManager.getInstance().getBeaconListener() != null)
                {
                    BeaconManager.getInstance().getBeaconListener().onBeaconUnsuccessful(ErrorCode.ERR_NO_NETWORK_CONNECTIVITY);

                }
                else 
                    ALog.e(TAG, "beaconListener is null (1)");
                
                respond(ErrorCode.ERR_NO_NETWORK_CONNECTIVITY.getErrorCode());
                return;
            }

            Status status = owner.new Status(respString);

            if (status.type != StatusType.STATUS_TYPE_OK)
            {
                if (BeaconManager.getInstance().getBeaconListener() != null)
                {
                    if (status.code.getStatusCode() == ErrorCode.ERR_SESSION_EXPIRED.getErrorCode())
                    {
                        BeaconManager.getInstance().getBeaconListener().onBeaconUnsuccessful(ErrorCode.ERR_SESSION_EXPIRED);
                    }
                    else
                    {
                        BeaconManager.getInstance().getBeaconListener().onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                    }
                }
                else 
                    ALog.e(TAG, "beaconListener is null (2)");
                
                // The callback receives the server's own status code, while the beacon listener
                // receives only expired-session or server-down.
                respond(status.code.getStatusCode());
                return;
            }

            JSONObject response = new JSONObject(respString);

            beaconResponse = response.optJSONObject("beaconResponse");

            if (beaconResponse == null)
            {
                ALog.e(TAG, "Aha beacon failed");
                if (BeaconManager.getInstance().getBeaconListener() != null)
                {
                    BeaconManager.getInstance().getBeaconListener().onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                }
                else 
                    ALog.e(TAG, "beaconListener is null (3)");
                
                respond(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE.getErrorCode());
                return;
            }
        } catch (Exception e)
        {
            ALog.e(TAG, "Exception starting session :", e);
            if (BeaconManager.getInstance().getBeaconListener() != null)
            {
                BeaconManager.getInstance().getBeaconListener().onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
            }
            else 
                ALog.e(TAG, "beaconListener is null (4)");
       
            respond(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE.getErrorCode());
            return;
        }


        String contentId;
        try
        {
            // contentId stays null unless the station entry and action entry both match and the
            // action carries no error object; a missing stations array or parameters object throws
            // and also leaves it null.
            contentId = null;
            JSONArray stations = beaconResponse.getJSONArray("stations");
            int stationsLength = stations.length();
            
            for (int i = 0; i < stationsLength; i++)
            {
                JSONObject stationObj = stations.getJSONObject(i);

                // compare the station id with the host station id
                String stationId = stationObj.optString("usrStationId");
                // Only the "NEW" marker is stripped from the host station id before comparing, so
                // an id "NEW42" matches a station entry of "42".
                if (stationId.equals(Util.replace(hostStation.getStationId(), "NEW", "")))
                {
                    JSONArray actionsArray = stationObj.optJSONArray("actionResults");
                    if (actionsArray != null)
                    {
                        int actionsLength = actionsArray.length();
                        for (int j = 0; j < actionsLength; j++)
                        {
                            JSONObject actionObj = actionsArray.getJSONObject(j);

                            String trackingId = actionObj.getString("trackingId");

                            // The tracking id ties this action result to the shout; the first
                            // match ends the search whether or not it carried an error.
                            if (trackingId.equals(currentTrackingId))
                            {
                                if (actionObj.optJSONObject("error") == null) {
                               JSONObject contentObj = actionObj.optJSONObject("parameters");
                           contentId =  contentObj.optString("contentId");
                                }

                                break;
                            }
                        }

                    }
                }
            }
          
            
        } catch (Exception e)
        {
            ALog.w(TAG,"Session refresh request content id not found, setting it to null",e);
            contentId = null;
        }
        if (contentId != null)
        {
          // save the local shout content once the server has assigned a content id
          SessionImpl.getInstance().saveLocalShoutContent(shoutData, contentId);
        }
        // The beacon listener gets the reply as a success even when no content id was found,
        // because the beacon itself succeeded.
        if (BeaconManager.getInstance().getBeaconListener() != null)
        {
            BeaconManager.getInstance().getBeaconListener().onBeaconSuccessful(beaconResponse, false);
        }
        else 
            ALog.e(TAG, "beaconListener is null (5)");
        
        // The result is a failure unless the audio upload below succeeds, so a missing content id
        // is reported as server-down.
        int result = ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE.getErrorCode();
        if (contentId != null)
        {
        // remove additional parameters from audio server URL
        String  tempURL = replaceSessionString(owner.URLtoAudioServer,"&sessionId","");
        String updatedAudioServerURL = replaceString(tempURL,"?contentId={CONTENT_ID}","");
        String sessionId = owner.getSessionId();
        String uploaded = owner.urlConnection.postNewShoutToUrl(updatedAudioServerURL.trim(), shoutData, contentId, sessionId);
        // The upload succeeds only when it returns a reply whose Status parses as OK.
        if (uploaded != null && owner.new Status(uploaded).type == StatusType.STATUS_TYPE_OK)
            result = ErrorCode.ERR_OK.getErrorCode();
      }
      respond(result);
      if (SessionImpl.getInstance().getSessionState() == SessionState.CONNECTED) {
        // The beacon paused at the start is resumed with an immediate beacon (argument 5), but
        // only if the session is still connected.
        BeaconManager.getInstance().sendBeaconImmediately(5);
      }
    }
    
    /** Answers the callback, if one was given, with the shout's result: code 0 is a success. */
    private void respond(int code)
    {
        if (callback != null)
        {
            // An empty error list is how success is signalled; any other code adds one ErrorImpl
            // holding that code.
            List errors = new ArrayList();
            if (code != ErrorCode.ERR_OK.getErrorCode())
                errors.add(new ErrorImpl(code, "The shout could not be posted"));
            callback.onPostMessageActionResponse(hostStation, new ResponseStatusImpl(errors));
        }
    }

    /**
     * Replaces only the first occurrence: replaceString("a?x&b?x", "?x", "") gives "a&b?x", and a
     * source without the target is returned unchanged.
     */
    private String replaceString(String sourceString, String toBeReplaced, String replacedWith)
    {
    
      StringBuffer buff = new StringBuffer(sourceString);
      String result = buff.toString();
      int index = buff.indexOf(toBeReplaced);
      if(index != -1)  {
        buff.replace(index, index + toBeReplaced.length(), replacedWith);
        result = buff.toString();
      }
      return result;
    }

    /**
     * Removes everything from the first occurrence to the end of the string:
     * replaceSessionString("u?c=1&sessionId=9", "&sessionId", "") gives "u?c=1".
     */
    private String replaceSessionString(String sourceString, String toBeReplaced, String replacedWith)
    {
  
      StringBuffer buff = new StringBuffer(sourceString);
      String result = buff.toString();
      int index = buff.indexOf(toBeReplaced);
      if(index != -1)  {
        buff.replace(index, sourceString.length(), replacedWith);
        result = buff.toString();
      }
      return result;
    }


}

/**
 * Signs in with either account credentials or an OAuth token, stores the returned session id and
 * reports through SessionRequestListener; its constructor also saves the sign-in data on the owner
 * for later renews.
 */
private class SessionRequestRunnable implements ProtocolRequest
{
    private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
    private final String username;
    private final String password;
    private final String oAuthToken;
    private final boolean useWebIntegration;
    private final long timestamp;
    private final String deviceId;
    private final String appVersion;
    private final Locale locale;
    private final SessionRequestListener listener;
    private final boolean isOAuthUsed;
    private final boolean gpsEnabled;

    /**
     * The owner's fields are written here, when the request is queued, not when it runs, so a
     * renew built after this point uses these values even if this sign-in has not been sent yet.
     */
    SessionRequestRunnable(
                           boolean useOAuthToken,
                           String _username,
                           String _password,
                           String _oAuthToken,
                           boolean _useWebIntegration,
                           long   _timestamp,
                           String _deviceId,
                           String _appVersion,
                           Locale _locale,
                           boolean gpsEnabled,
                           SessionRequestListener _listener)
    {
        username = _username;
        owner.username = username;
        password = _password;
        oAuthToken = _oAuthToken;
        owner.OAuthToken = oAuthToken;
        useWebIntegration = _useWebIntegration;
        owner.useWebIntegration = useWebIntegration;
        timestamp = _timestamp;
        deviceId = _deviceId;
        appVersion = _appVersion;
        locale = _locale;
        owner.locale = locale;
        owner.deviceId = deviceId;
        listener = _listener;
        isOAuthUsed = useOAuthToken;
        owner.wasOAuthUsed = isOAuthUsed;
        this.gpsEnabled = gpsEnabled;
    }

    @Override
    public void run()
    {
        isSessionRefresh = false;
        // Service state is set to 1 at the start and back to 0 on each failure path that has a
        // status to act on; a successful sign-in leaves it at 1.
        AhaServiceImpl.getInstance().setServiceState(1); 
        ALog.d(TAG, "SessionRequestRunnable.run enter");
        JSONObject sessionRequestRoot = new JSONObject();
        JSONObject sessionRequestObject = new JSONObject();
        String urlToServer;
        try
        {
            sessionRequestRoot.put("sessionRequest", sessionRequestObject);
            // The credential branch goes to the main gateway and sends a hashed password with its
            // timestamp; the OAuth branch puts the user name and token into the query string of
            // the OAuth URL and sends neither.
            if (true != isOAuthUsed)
            {
                sessionRequestObject.put("userAccount", true);
                sessionRequestObject.put("userId", username);
                sessionRequestObject.put("password", password);
                // a social sign-in has no username: its token (null otherwise, then left out) identifies the user
                sessionRequestObject.put("fbOAuthToken", oAuthToken);

                sessionRequestObject.put("appKey", owner.appKey);
                if(!"".equals(owner.appId))
                    sessionRequestObject.put("appId", owner.appId);
                sessionRequestObject.put("platform", ProtocolTransactionManager.AHA_PLATFORM);
               

                                sessionRequestObject.put("appVersion", appVersion);

                // Remembered so that renews can resend the same appVersion without being told it
                // again.
                owner.reminderAppVersion = appVersion;
                sessionRequestObject.put("sdkVersion", owner.sdkVersion);
                sessionRequestObject.put("protocolVersion", owner.protocolVer);

                sessionRequestObject.put("timestamp", timestamp);



                sessionRequestObject.put("deviceId", deviceId);

                sessionRequestObject.put("activate", true);

                // web integration
                sessionRequestObject.put("webIntegrated", useWebIntegration);

                // hardware information
                sessionRequestObject.put("hardwareInfo", "U" + owner.hardwareInfo);

                sessionRequestObject.put("acceptsEncoding", "UTF-8");

                sessionRequestObject.put("locale", locale.toString());

                urlToServer = owner.URLtoAhaServer;
            }
            else
            {
                // Both values are URL-encoded, so a user name such as "a b" is sent as
                // partner_id=a+b.
                urlToServer = owner.URLtoOAuthAhaServer + "partner_id=" +
                    URLEncoder.encode(username) + "&access_token=" + URLEncoder.encode(oAuthToken);

                sessionRequestObject.put("appKey", owner.appKey);
                if(!"".equals(owner.appId))
                    sessionRequestObject.put("appId", owner.appId);
                sessionRequestObject.put("platform", ProtocolTransactionManager.AHA_PLATFORM);
                sessionRequestObject.put("appVersion", appVersion);

                owner.reminderAppVersion = appVersion;
                sessionRequestObject.put("sdkVersion", owner.sdkVersion);
                sessionRequestObject.put("protocolVersion", owner.protocolVer);

                sessionRequestObject.put("deviceId", deviceId);

                // web integration
                sessionRequestObject.put("webIntegrated", useWebIntegration);

                // hardware information
                sessionRequestObject.put("hardwareInfo", "U" + owner.hardwareInfo);

                sessionRequestObject.put("acceptsEncoding", "UTF-8");

                sessionRequestObject.put("locale", locale.toString());
            }

            // The gpsAvailable flag is read from the helper now, not from the value given to
            // sessionRequestForUser.
            sessionRequestObject.put("gpsAvailable", owner.isGpsEnabled());

            // Storing the label on the owner means the first beacon after this sign-in omits the
            // timezone field unless the offset has changed in the meantime.
            TimeZone tz = TimeZone.getDefault();
            long offsetMilli = tz.getOffset(System.currentTimeMillis());
            int offsetHour = (int) (offsetMilli/(1000 * 3600));
            if (offsetHour < 0)
                currentTimeZone = "GMT " + offsetHour;
            else
                currentTimeZone = "GMT +" + offsetHour;
            sessionRequestObject.put("timezone", currentTimeZone);

            // With no listener, device information is written with a null DeviceInformation.
            DeviceInformation deviceInformation =
                listener == null ? null : listener.getDeviceInformation();
            JSONTranslateWriter.putDeviceInfoObject(sessionRequestObject, deviceInformation);

            String respString =
                owner.urlConnection.requestDataFromUrl(urlToServer,
                        sessionRequestRoot, -1);

            if (respString == null)
            {
                AhaServiceImpl.getInstance().setServiceState(0); 
                listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, -1, null);
                return;
            }
            Status status = owner.new Status(respString);

            // Bad credentials and unvalidated email are passed through with their own codes; every
            // other error status becomes server-down, and the raw code and message are handed over
            // in each case.
            if (status.type != StatusType.STATUS_TYPE_OK)
            {
                AhaServiceImpl.getInstance().setServiceState(0); 
                if (status.code.getStatusCode() == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS.getErrorCode())
                {
                listener.onSessionRequestUnsuccessful(ErrorCode.ERR_BAD_LOGIN_CREDENTIALS, status.code.getStatusCode(), status.message);
                }
                else if (status.code.getStatusCode() == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION.getErrorCode())
                {
                listener.onSessionRequestUnsuccessful(ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION, status.code.getStatusCode(), status.message);
                }
                else
                {
                    listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, status.code.getStatusCode(), status.message);
                }

                return;
            }

            JSONObject response = new JSONObject(respString);

            JSONObject sessionResponse = response.optJSONObject("sessionResponse");

            // optString returns an empty string when the key is missing, so a reply without an id
            // counts as a failure through the emptiness check below.
            String sessionId = null;

            if (sessionResponse != null)
            {
                sessionId = sessionResponse.optString("sessionId");
            }

            // The id is stored before it is checked, so a failed sign-in replaces any earlier id
            // with null or empty.
            owner.setSessionId(sessionId);

            if (StringUtility.isEmpty(sessionId))
            {
                AhaServiceImpl.getInstance().setServiceState(0);
                ALog.t(TAG, "Aha server login failed");
               listener.onSessionRequestUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE, -1, null);
                return;
            }

            listener.onSessionRequestSuccessful(sessionResponse);

        } catch (Exception e) {
            ALog.f(TAG, "SessionRequestRunnable::  Exception starting session :", e);
               listener.onSessionRequestUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT, -1, null);
        }
    }
}

/**
 * Signs in again with the credentials saved by the last session request, then restores settings,
 * policy, station lists, playback and beaconing from the reply; failures set the service state to
 * 0 and report nothing to a listener.
 */
private class SessionRenewRunnable implements ProtocolRequest
{
    private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
    public SummaryResponseHandler summaryResponseHandler;
    public BeaconRefreshHandler beaconRefreshHander;
    public long timestamp;
    private final boolean mIsGpsEnabled;

    SessionRenewRunnable(
                           SummaryResponseHandler _summaryRespHandler,
                           BeaconRefreshHandler _beaconRefreshHandler,
                           long _timestamp,
                           boolean isGpsEnabled)
    {
        summaryResponseHandler = _summaryRespHandler;
        beaconRefreshHander = _beaconRefreshHandler;
        timestamp = _timestamp;
        mIsGpsEnabled = isGpsEnabled;
    }

    @Override
    public void run()
    {
        isSessionRefresh = false;
        AhaServiceImpl.getInstance().setServiceState(1);
        ALog.d(TAG, "SessionRenewRunnable.run enter isGpsEnabled = " + mIsGpsEnabled);

        // Stop sending beacons as we try to reestablish a session
        BeaconManager.getInstance().stopBeacons(false);

        JSONObject sessionRequestRoot = new JSONObject();
        JSONObject sessionRequestObject = new JSONObject();
        String urlToServer;

        try {
            // With wasOAuthUsed false the test true != false holds and the credential branch runs;
            // with wasOAuthUsed true it fails and the OAuth URL is used instead.
            boolean isNonOAuthUsed = true;


            sessionRequestRoot.put("sessionRequest", sessionRequestObject);
            if (isNonOAuthUsed != owner.wasOAuthUsed)
            {
                // if user account here is true then user id should be the users email address
                sessionRequestObject.put("userAccount", isNonOAuthUsed);
                sessionRequestObject.put("userId", owner.username);
                //password has to be hashed
                String unhashPassword = Util.md5(owner.unhashedPassword + Util.PKEY);
                String hashedPassword = Util.md5(timestamp + unhashPassword + Util.PKEY);
                sessionRequestObject.put("password", hashedPassword);
                // a social sign-in renews by its token, as it signed in (null otherwise, then left out)
                sessionRequestObject.put("fbOAuthToken", owner.OAuthToken);

                sessionRequestObject.put("timestamp", timestamp);

                sessionRequestObject.put("activate", true);


                urlToServer = owner.URLtoAhaServer;
            }
            else
            {
                // OAUTH USED => Get the OAuth URL string
                urlToServer = owner.URLtoOAuthAhaServer + "partner_id=" +
                URLEncoder.encode(owner.username) + "&access_token=" + URLEncoder.encode(owner.OAuthToken);
            }
            // These fields are sent on both branches, unlike in SessionRequestRunnable, where each
            // branch writes its own copy.
            sessionRequestObject.put("appKey", owner.appKey);
            if(!"".equals(owner.appId))
                sessionRequestObject.put("appId", owner.appId);

            sessionRequestObject.put("platform", ProtocolTransactionManager.AHA_PLATFORM);

            sessionRequestObject.put("appVersion", owner.reminderAppVersion);
            sessionRequestObject.put("sdkVersion", owner.sdkVersion);
            sessionRequestObject.put("protocolVersion", owner.protocolVer);

            sessionRequestObject.put("deviceId", owner.deviceId);

            // web integration
            sessionRequestObject.put("webIntegrated", owner.useWebIntegration);

            // hardware information
            sessionRequestObject.put("hardwareInfo", "U" + owner.hardwareInfo);

            sessionRequestObject.put("acceptsEncoding", "UTF-8");

            sessionRequestObject.put("locale", owner.locale.toString());

            sessionRequestObject.put("gpsAvailable", owner.isGpsEnabled());
            // create timezone string, create json for timezone and add it into the request object
            TimeZone tz = TimeZone.getDefault();
            long offsetMilli = tz.getOffset(System.currentTimeMillis());
            int offsetHour = (int) (offsetMilli/(1000 * 3600));
             if (offsetHour < 0)
                owner.currentTimeZone = "GMT " + offsetHour;
             else
                owner.currentTimeZone = "GMT +" + offsetHour;
            sessionRequestObject.put("timezone", owner.currentTimeZone);

            // Device information comes from the global DeviceInformation instance rather than from
            // a listener.
            JSONTranslateWriter.putDeviceInfoObject(sessionRequestObject, DeviceInformation.Instance);

            String respString =
                owner.urlConnection.requestDataFromUrl(urlToServer, sessionRequestRoot,
                        -1);

            // Failure paths here return without calling any handler, so callers learn of a failed
            // renew only through the service state.
            if (respString == null) {
                AhaServiceImpl.getInstance().setServiceState(0);
                return;
            }

            Status status = owner.new Status(respString);

            if (status.type != StatusType.STATUS_TYPE_OK)
            {
                AhaServiceImpl.getInstance().setServiceState(0);
                return;
            }

            JSONObject responseObject = new JSONObject(respString);

            JSONObject sessionResponse =  responseObject.optJSONObject("sessionResponse");

            String sessionId = null;

            if (sessionResponse != null)
            {
                sessionId = sessionResponse.optString("sessionId");
            }

            owner.setSessionId(sessionId);

            if (StringUtility.isEmpty(sessionId))
            {
                AhaServiceImpl.getInstance().setServiceState(0);
                return;
            }

            // getString cannot fail at this point because the emptiness check above already proved
            // the key is present.
            String updatedSessionId = sessionResponse.getString("sessionId");
            SessionImpl.getInstance().setSessionId(updatedSessionId);

            // A non-empty host moves all later main-gateway requests to that host, and it is
            // removed from the reply before the reply is passed to the handlers.
            if(!"".equals(sessionResponse.optString("host")))
            {
                owner.URLtoAhaServer = sessionResponse.getString("host");

                sessionResponse.remove("host");
            }
            // A reply without settings throws JSONException, which sets the service state to 0
            // after the new session id has already been stored.
            JSONObject userInfo = sessionResponse.getJSONObject("settings");
            SessionImpl.getInstance().setSettings(SettingsImpl.fromJSONObject(userInfo, updatedSessionId));
            ALog.i(TAG,"SessionRenewRunnable After load settings Object file");

            JSONObject policy = sessionResponse.optJSONObject("policy");

            // When a policy is present it is parsed, cached together with the device information
            // and applied to the station manager for this session.
            if (null != policy && !policy.equals(""))
            {
                ALog.i(TAG,"Policy Element is available in session response. So load the policy file");
                Policy policyFile = PolicyImpl.fromJSONObject(policy);

                ALog.i("tags","After load the policy file");
                PolicyFileCacheService.cachePolicyFile(policyFile, DeviceInformation.Instance);

                StationManagerImpl.Instance.setPolicyForSession(policyFile, true);
            }

            SessionImpl.getInstance().setSessionState(SessionState.CONNECTED);

            // Present the latest preset station list
            summaryResponseHandler.onSummaryResponse(sessionResponse);

            beaconRefreshHander.onBeaconRefresh(sessionResponse);

            // When a station was loaded in the player it is reselected and, unless the user
            // stopped playback, played again; the flag then pushes the next beacon back to 15000
            // instead of 10.
            boolean onDemandBeaconSent = false;
            StationPlayer stationPlayer;
            if (SessionImpl.getInstance() != null)
            {
                stationPlayer = SessionImpl.getInstance().getStationPlayer();
            }
            else
            {
                stationPlayer = null;
            }
            if (stationPlayer != null && stationPlayer.getStation() != null)
            {
                ALog.d(TAG,"SessionRenewRunnable.run before playStation()");
                StationImpl station = (StationImpl)stationPlayer.getStation();
                stationPlayer.setLatestSelectedStationId(station.getStationId());
                if (!stationPlayer.getIfUserStoppedPlayState())
                {
                  ALog.d(TAG,"SessionRenewRunnable.run calling playStation()");
                  stationPlayer.playStation(station, true);
                }
                onDemandBeaconSent = true;
            }

            int soonMilliSec;
            if (onDemandBeaconSent)
            {
                soonMilliSec = 15000;//15sec
            }
            else
            {
                soonMilliSec = 10;
            }
            BeaconManager.getInstance().sendBeaconImmediately(soonMilliSec);
            ALog.d(TAG,"SessionRenewRunnable.run calling sendBeaconImmediately(" + soonMilliSec + ")");

        } catch (JSONException e)
        {
            AhaServiceImpl.getInstance().setServiceState(0);
            return;
        }
        // Reached only when the whole renew succeeded, because every failure path above returns
        // first.
        StationManagerImpl.Instance.resetLists();
    }
}

/**
 * Refreshes an existing session by sending a beacon marked refresh that lists the content state of
 * every new-protocol preset and quick-mix station, then resets local station data and restarts
 * beaconing from the reply; the callback always receives a ResponseStatusImpl.
 */
private class SessionRefreshRequestRunnable implements ProtocolRequest
{
    private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
    public SummaryResponseHandler summaryResponseHandler;
    public BeaconRefreshHandler beaconRefreshHander;
    public Session.CallbackSessionUpdate refreshListener;
    public long timestamp;

    SessionRefreshRequestRunnable(
                           SummaryResponseHandler _summaryRespHandler,
                           BeaconRefreshHandler _beaconRefreshHandler,
                           Session.CallbackSessionUpdate _newListener,
                           long _timestamp)
    {
        summaryResponseHandler = _summaryRespHandler;
        beaconRefreshHander = _beaconRefreshHandler;
        refreshListener = _newListener;
        timestamp = _timestamp;
    }

    @Override
    public void run()
    {
        // Beacons are stopped while the refresh beacon is built, and setSessionStopped(false)
        // right after lets beaconing resume once the refresh reply is handled.
        isSessionRefresh = true;
        AhaServiceImpl.getInstance().setServiceState(1);
        ALog.d(TAG, "SessionRefreshRequestRunnable.run enter");

        // Stop sending beacons as we try to reestablish a session.
        BeaconManager.getInstance().stopBeacons(false);

        JSONObject sessionRequestRoot = new JSONObject();
        JSONObject sessionRequestObject = new JSONObject();
        JSONObject sessionRefreshBeaconRoot = new JSONObject();
        JSONObject sessionRefreshBeaconObject = new JSONObject();
        try
        {
            // Enable sending beacons now we are active again.
            BeaconManager.getInstance().setSessionStopped(false);

            sessionRefreshBeaconRoot.put("beacon", sessionRefreshBeaconObject);
            sessionRefreshBeaconObject.put("sessionId", owner.getSessionId());
            sessionRefreshBeaconObject.put("clientState", 0);
            sessionRefreshBeaconObject.put("connectivity", 0);

            JSONArray newProtoArray = new JSONArray();
            // add all loaded preset stations into the stationUpdate array
            List stationList = StationManagerImpl.Instance.getPresetStationListInternal();
            int size = stationList.size();
            for(int i = 0; i < size; i++)
            {
                StationImpl station = (StationImpl)stationList.get(i);
                // Only stations using the new protocol are listed; each entry carries the id
                // without its "NEW" marker, the state version, and the content and description
                // versions only when those are known.
                if (station.usingNewProtocol)
                {
                    try
                    {
                    JSONObject jsonObj = new JSONObject();
                    // add stripped station id
                    jsonObj.put("usrStationId", Util.replace(station.getStationId(), "NEW", ""));

                    // add state
                    jsonObj.put("stateVer", station.getStateVersion());

                    String contentVersion = station.getContentVersion();

                    // add fields only if they are available
                    if (contentVersion != null)
                    {
                        jsonObj.put("contentVer", station.getContentVersion());
                        ALog.i(TAG,"SessionRefreshRequestRunnable::PresetStationlist::Content Version:" + station.getContentVersion());
                    }

                    if (station.getStationDescription() != null
                            && station.getStationDescription().getDescriptionVersion() != null)
                    {
                        jsonObj.put("descriptionVer", station.getStationDescription().getDescriptionVersion());
                    }

                    // add to array
                    newProtoArray.put(jsonObj);
                    }
                    catch(Exception e)
                    {
                        ALog.w(TAG, "Updating station failed", e);
                    }
                }
            }

            // add all loaded quick mixes into the stationUpdate array
            List quickMixStationList = StationManagerImpl.Instance.getQuickMixStationList();
            int quickMixSize = quickMixStationList.size();
            for(int i = 0; i < quickMixSize; i++)
            {
                StationImpl station = (StationImpl)quickMixStationList.get(i);
                if (station.usingNewProtocol)
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject();
                        // add station id
                        jsonObj.put("usrStationId", Util.replace(station.getStationId(), "NEW", ""));

                        // add state
                        jsonObj.put("stateVer", station.getStateVersion());

                        String contentVersion = station.getContentVersion();

                        // add fields only if they are available
                        if (contentVersion != null)
                        {
                            jsonObj.put("contentVer", station.getContentVersion());
                            ALog.i(TAG,"SessionRefreshRequestRunnable::getQuickMixStationList::Requested Content Version::" + station.getContentVersion());
                        }

                        if (station.getStationDescription() != null
                                && station.getStationDescription().getDescriptionVersion() != null)
                        {
                            jsonObj.put("descriptionVer", station.getStationDescription().getDescriptionVersion());
                        }

                        // add to array
                        newProtoArray.put(jsonObj);
                    }
                    catch(Exception e)
                    {
                        ALog.w(TAG, "Updating station failed", e);
                    }
                }
            }

            sessionRefreshBeaconObject.put("stationUpdate", newProtoArray);
            sessionRefreshBeaconObject.put("refresh", true);

            // Device information is written with null here, unlike renews, which pass
            // DeviceInformation.Instance.
            JSONTranslateWriter.putDeviceInfoObject(sessionRefreshBeaconObject, null);

            sessionRefreshBeaconObject.put("locations", BeaconManager.getInstance().getLocationUpdateArrayAsJsonArray());

            sessionRefreshBeaconObject.put("gpsAvailable", owner.isGpsEnabled());

            // now send the beacon containing the refresh and information as to what must be refreshed...
            String respString =
                owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer, sessionRefreshBeaconRoot,
                        REQUEST_RETRY_COUNT);

            // A null reply or a missing beaconResponse sets service state 0 and reports one error
            // with code -1 to the refresh listener.
            if (respString == null) {
                AhaServiceImpl.getInstance().setServiceState(0);
                List errors =  new ArrayList();
                ErrorImpl error = new ErrorImpl(-1, "Response came back NULL sending session Refresh NEW Proto");
                errors.add(error);
                ResponseStatusImpl status = new ResponseStatusImpl(errors);
                refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), status);
                return;
            }

            // No Status check is made; the refresh counts as successful as long as a
            // beaconResponse object is present.
            JSONObject responseObject = new JSONObject(respString);
            JSONObject beaconResponse = responseObject.optJSONObject("beaconResponse");

            if (beaconResponse == null) {
                AhaServiceImpl.getInstance().setServiceState(0);
                List errors =  new ArrayList();
                ErrorImpl error = new ErrorImpl(-1, "No Summary Response sending session Refresh NEW Proto");
                errors.add(error);
                ResponseStatusImpl status = new ResponseStatusImpl(errors);
                refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), status);
                return;
            }

            // Station lists and the station cache are cleared only after a usable reply, so a
            // failed refresh keeps the old data.
            StationManagerImpl.Instance.resetLists();
            StationCache.Instance.sessionRefreshClear();

            // re-establish the beaconing...
            beaconRefreshHander.onBeaconRefresh(beaconResponse);

        } catch (Exception e)
        {
            ALog.e(TAG, "Exception refreshing session New PROTO:", e);
            List errors =  new ArrayList();
            ErrorImpl error = new ErrorImpl(-1, "JSON Exception sending session Refresh NEW Proto");
            errors.add(error);
            ResponseStatusImpl status = new ResponseStatusImpl(errors);
            refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), status);
            return;
        }
        // Success is reported as an empty error list, and an exception thrown by the listener here
        // is swallowed.
        try
        {
            List errors =  new ArrayList();
            ResponseStatusImpl status = new ResponseStatusImpl(errors);
            refreshListener.onSessionUpdateResponse(SessionImpl.getInstance(), status);
        } catch (Exception e) {}
    }
}

/**
 * Creates a new user account on the main gateway and reports success, an already-registered email,
 * or an unexpected-format error to the listener.
 */
private class UserCreationRequestRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
        public String email;
        public String password;
        public String displayName;
        public String gender;
        public int yearBorn;
        public long timestamp;
        public String creationKey;
        public PlatformGeoLocation location;
        private final Locale locale;
        public String deviceId;
        public boolean marketingOptIn;
        public UserCreationRequestListener listener;

        UserCreationRequestRunnable(
                                    String _email,
                                    String _password,
                                    String _displayName,
                                    String _gender,
                                    int _yearBorn,
                                    long _timestamp,
                                    String _creationKey,
                                    PlatformGeoLocation _location,
                                    Locale _locale,
                                    String _deviceId,
                                    boolean _marketingOptIn,
                                    UserCreationRequestListener _listener)
        {
            email = _email;
            password = _password;
            displayName = _displayName;
            gender = _gender;
            yearBorn = _yearBorn;
            timestamp = _timestamp;
            creationKey = _creationKey;
            location = _location;
            locale = _locale;
            // Like a session request, constructing this runnable sets the shared locale, so later
            // requests use the new user's locale.
            owner.locale = locale;
            // This value comes from the clientId argument of userCreationRequest and is sent as
            // deviceId.
            deviceId = _deviceId;
            marketingOptIn = _marketingOptIn;
            listener = _listener;
        }

        @Override
        public void run()
        {
            ALog.d(TAG, "UserCreationRequestRunnable.run enter");
			JSONObject userRequestRoot = new JSONObject();
			JSONObject userRequestObject = new JSONObject();
			try {
				userRequestRoot.put("userCreationRequest", userRequestObject);
				userRequestObject.put("email", email);
				userRequestObject.put("password", password);
				userRequestObject.put("displayName", displayName);
				userRequestObject.put("gender", gender);
				userRequestObject.put("yearBorn", yearBorn);
				userRequestObject.put("timestamp", timestamp);
				userRequestObject.put("creationKey", creationKey);
                userRequestObject.put("deviceId", deviceId);
                // The georef object is sent only when a location was given; its type field is
                // always 1.
                if(location != null)
                {
                    JSONObject locationObject = new JSONObject();
                    locationObject.put("type", 1);
                    locationObject.put("lat", location.getLatitude());
                    locationObject.put("lon", location.getLongitude());

                    userRequestObject.put("georef", locationObject);
                }
                userRequestObject.put("emarketingOptin", marketingOptIn);
				userRequestObject.put("locale", locale.toString());
				String respString =
                    owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer,
                            userRequestRoot, REQUEST_RETRY_COUNT);
				
				// Here a null reply is reported as an unexpected response format, not as a network
				// error.
				if (respString == null)
				{
					listener.UserCreationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
				JSONObject sessionResponse =
                    new JSONObject(respString).optJSONObject("userCreationResponse");
				 
				if (sessionResponse == null)
				{
					ALog.e(TAG, "Aha server login failed");
					listener.UserCreationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
				  
				  // The status is read from inside userCreationResponse; a missing status object
				  // throws and is reported as an unexpected response format.
				  JSONObject status = sessionResponse.getJSONObject("status");
				  StatusType type = StatusType.valueOf(status.optInt("type"));
				  StatusCode code = StatusCode.valueOf(status.optInt("code"));
				  
				  // Only an error status fails the request, and only the already-registered code
				  // gets its own error; any other status type falls through to success.
				  if (type == StatusType.STATUS_TYPE_ERROR)
				  {
					   if(code.getStatusCode() == StatusCode.STATUS_CODE_EMAIL_ALREADY_REGISTERED.getStatusCode()){
						listener.UserCreationUnSuccessful(ErrorCode.ERR_EMAIL_ALREADY_REGISTERED);
						return;
					   }
					listener.UserCreationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				  }
				 
			} catch (Exception e) {
				ALog.e(TAG, "Exception creating user :", e);
				listener.UserCreationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			listener.UserCreationSuccessful();
			return;
        }
    }
 /**
  * Asks the gateway to resend the account verification email, authenticating with the same
  * timestamped password hash a sign-in uses.
  */
 private class SendVerificationEmailRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
        public NewUserData user;
        public EmailVerificationRequestListener callback;

        SendVerificationEmailRunnable(
                                    NewUserData _user,
                                    EmailVerificationRequestListener _callback)
        {
            user = _user;
            callback = _callback;
        }

        @Override
        public void run()
        {
            ALog.d(TAG, "SendVerificationEmailRunnable.run enter");
			JSONObject emailConfirmationRoot = new JSONObject();
			JSONObject emailConfirmationObject = new JSONObject();
			try {
                emailConfirmationRoot.put("emailConfirmationRequest",
                        emailConfirmationObject);

                // The timestamp is in whole seconds, for example 1234567 ms becomes 1234, and it
                // is part of the hash input as well as being sent.
                long timestamp = System.currentTimeMillis() / 1000;

                String passwordMd5 = Util.md5(user.password + Util.PKEY);
                String hashedPassword = Util.md5(timestamp + passwordMd5 + Util.PKEY);

                emailConfirmationObject.put("userId", user.username);
                emailConfirmationObject.put("password", hashedPassword);

                emailConfirmationObject.put("timestamp", timestamp);
				// A single attempt is made, unlike most queued requests, which pass the standard
				// retry count.
				String respString =
                    owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer,
                            emailConfirmationRoot, 1);

				if (respString == null)
                {
                    callback.emailVerificationRequestFail();
					return;
				}
				JSONObject sessionResponse = new JSONObject(respString)
                        .optJSONObject("emailConfirmationResponse");

				if (sessionResponse == null)
                {
                    callback.emailVerificationRequestFail();
					return;
				}

				  StatusType type = StatusType.valueOf(sessionResponse.getJSONObject("status").optInt("type"));


				  // Only an explicit OK status succeeds; an error status, any other type, or an
				  // exception all end with the failure callback.
				  if (type == StatusType.STATUS_TYPE_ERROR)
                  {
                      callback.emailVerificationRequestFail();
					 return;
				  }

                  else if (type == StatusType.STATUS_TYPE_OK)
                  {
                      callback.emailVerificationRequestSuccess();
                      return;
                  }

			} catch (Exception e) {
				ALog.w(TAG, "Session verification email request failed.", e);
			}
			callback.emailVerificationRequestFail();
			return;
        }
    }
 /**
  * Sends one share to the main gateway, either a location with an optional URL and status or a
  * content id; the outcome is only logged and no caller is told.
  */
 private class ShareTransactionRunnable implements ProtocolRequest
 {
     private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
     public String serviceId;
     public String contentId;
     public String url;
     public String status;
     public PlatformGeoLocation location;
     public boolean postLocationFlag = true;
     public String sessionId;

     ShareTransactionRunnable(String _sessionId, String _serviceId,
             PlatformGeoLocation _location,
             String _url,
             String _status)
     {
         serviceId = _serviceId;
         // The location form never sends this empty content id, because run() checks
         // postLocationFlag first.
         contentId = new String("");
         url = _url;
         status = _status;
         location = _location;
         postLocationFlag = true;
         sessionId =_sessionId;
     }

     ShareTransactionRunnable(String _sessionId, String _serviceId,
             String _contentId)
     {
         serviceId = _serviceId;
         contentId = _contentId;
         url = null;
         status = null;
         location = null;
         postLocationFlag = false;
         sessionId = _sessionId;
     }

     @Override
     public void run()
     {
         ALog.d(TAG, "ShareTransactionRunnable.run enter");
        JSONObject sendUserShareRoot = new JSONObject();
        JSONObject sendUserShareObject = new JSONObject();
        try {
            sendUserShareRoot.put("share", sendUserShareObject);
            // The id attached is the one current when the share runs, read through the owner.
            sendUserShareObject.put("sessionId", owner.getSessionId());
            sendUserShareObject.put("serviceId", serviceId);

            if (postLocationFlag) {
                // Without a location, lat and lon are sent as 0.0 so both fields are always
                // present in the location form.
                if (location != null) {
                    sendUserShareObject.put("lat", location.getLatitude());
                    sendUserShareObject.put("lon", location.getLongitude());
                }
                else {
                    sendUserShareObject.put("lat", 0.0);
                    sendUserShareObject.put("lon", 0.0);
                }
                if (url != null) {
                    sendUserShareObject.put("url", url);
                }
                if (status != null) {
                    sendUserShareObject.put("status", status);
                }
            }
            else {
                sendUserShareObject.put("contentId", contentId);
            }
            String respString =
                owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer,
                    sendUserShareRoot, REQUEST_RETRY_COUNT);

            if (respString == null)
            {
                return;
            }
            JSONObject sessionResponse = new JSONObject(respString)
                   .optJSONObject("shareResponse");

            if (sessionResponse == null)
            {
                ALog.w(TAG, "Share Transaction Failed");
                return;
            }

            // A reply without a status object throws here and is logged by the catch below; an
            // error status is only logged as well.
            JSONObject status = sessionResponse.getJSONObject("status");
            StatusType type = StatusType.valueOf(status.optInt("type"));
            StatusCode code = StatusCode.valueOf(status.optInt("code"));

            if (type == StatusType.STATUS_TYPE_ERROR) {
                ALog.w(TAG,"" +
                        ": Failed to process share. Type: " + type.toString() +
                        " Code: " + code.toString());
            }
        }
         catch (Exception e) {
             ALog.e(TAG, "Exception on Share request :", e);
         }
     }
 }

    /**
     * Adds one station to the user's presets through the station-manager URL and reports the
     * result to AddStationRequestListener.
     */
    private class AddStationRequestRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
        public String stationId;
        public AddStationRequestListener listener;

        AddStationRequestRunnable(String _stationId, AddStationRequestListener _listener)
        {
            stationId = _stationId;
            listener = _listener;
        }

        @Override
        public void run()
        {
            ALog.d(TAG, "AddStationRequestRunnable.run enter");
            // The station-manager body is a flat object with no wrapper key, holding the session
            // id, an array with the one station id, and the action.
            JSONObject presetStationRequestRoot = new JSONObject();

            try {

                presetStationRequestRoot.put("sessionId", owner.getSessionId());
                JSONArray idArray = new JSONArray();

                // The id is sent as given, with no marker stripping, unlike the remove request.
                idArray.put(stationId);

                presetStationRequestRoot.put("stationId", idArray);

                presetStationRequestRoot.put("action", "add");

                String respString =
                    owner.urlConnection.requestDataFromUrl(owner.URLtoAhaStationManager,
                            presetStationRequestRoot, REQUEST_RETRY_COUNT);
                // No reply is reported as server-down; a reply without a top-level status object,
                // an error status or an exception is reported as an unexpected format.
                if (respString == null)
                {
                   listener.addStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                   return;
                }

                JSONObject statusResponse = new JSONObject(respString).optJSONObject("status");

                if (statusResponse == null)
                {
                    ALog.w(TAG, "add preset station failed");
                    listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                    return;
                }

                // Only an explicit error type fails; any other status type leads to the success
                // callback.
                StatusType type = StatusType.valueOf(statusResponse.optInt("type"));
                if (type == StatusType.STATUS_TYPE_ERROR)
                {
                    listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                    return;
                }


            } catch (Exception e)
            {
                   ALog.e(TAG, "Exception adding station :", e);
                   listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                   return;
            }

             listener.addStationSuccessful();
            }
        }

    /**
     * Removes one preset station through the station-manager URL and reports to
     * RemoveStationRequestListener with the same error mapping as the add request.
     */
    private class RemoveStationRequestRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
        public String stationId;
        public RemoveStationRequestListener listener;

        RemoveStationRequestRunnable(String _stationId, RemoveStationRequestListener _listener)
        {
            stationId = _stationId;
            listener = _listener;
        }

        @Override
        public void run()
        {
            ALog.d(TAG, "RemoveStationRequestRunnable.run enter");
            JSONObject presetStationRequestRoot = new JSONObject();

            try {
               presetStationRequestRoot.put("sessionId", owner.getSessionId());
               // The markers are rewritten rather than removed: "NEW42" becomes "n-42" and "OLD42"
               // becomes "o-42".
               String fixedStationId = Util.replace(stationId, "NEW", "n-");
               fixedStationId = Util.replace(fixedStationId, "OLD", "o-");
               JSONArray idArray = new JSONArray();
               idArray.put(fixedStationId);
               presetStationRequestRoot.put("stationId", idArray);

               presetStationRequestRoot.put("action", "delete");


               String respString =
                   owner.urlConnection.requestDataFromUrl(owner.URLtoAhaStationManager,
                           presetStationRequestRoot, REQUEST_RETRY_COUNT);

               if (respString == null)
               {
                  listener.RemoveStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                  return;
               }

               JSONObject statusResponse = new JSONObject(respString).optJSONObject("status");


               if (statusResponse == null)
               {
                   ALog.w(TAG, "add preset station failed");
                   listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                   return;
               }

               StatusType type = StatusType.valueOf(statusResponse.optInt("type"));
               if (type == StatusType.STATUS_TYPE_ERROR)
               {
                   listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                   return;
               }


           } catch (Exception e)
           {
                  ALog.e(TAG, "Exception adding station :", e);
                  listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                  return;
           }

            listener.RemoveStationSuccessful();
           }
       }

    /**
     * Changes a station's service parameters by sending three requests in order, a service change,
     * a deactivation and an activation, stopping at the first failure; the callback gets true only
     * when all three succeed.
     */
    private class ServiceChangeRequestRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
        public StationImpl station;
        public StationImpl.CallbackServiceChange callback;
        public HashMap newParams;

        ServiceChangeRequestRunnable(
                                    StationImpl _station,
                                    StationImpl.CallbackServiceChange _callback,
                                    HashMap _newParams)
        {
            station = _station;
            callback = _callback;
            newParams = _newParams;
        }

        @Override
        public void run()
        {
            ALog.d(TAG, "ServiceChangeRequestRunnable.run enter");
            JSONObject serviceChangeRequestRoot = new JSONObject();
            JSONObject serviceChangeRequestObject = new JSONObject();

            JSONObject serviceDeactivationRequestRoot = new JSONObject();
            JSONObject serviceDeactivationRequestObject = new JSONObject();

            JSONObject serviceActivationRequestRoot = new JSONObject();
            JSONObject serviceActivationRequestObject = new JSONObject();
            try {
                serviceChangeRequestRoot.put("serviceChange", serviceChangeRequestObject);

                serviceChangeRequestObject.put("sessionId", owner.getSessionId());
                // The id without markers must be numeric: "NEW42" parses to 42, while any
                // non-numeric remainder throws and the change is reported as failed.
                String stationId = station.getStationId();
                stationId = Util.replace(stationId, "NEW", "");
                stationId = Util.replace(stationId, "OLD", "");
                long serviceId = Long.parseLong(stationId);
                serviceChangeRequestObject.put("serviceId", serviceId);

                JSONObject serviceChangeParamsObject = new JSONObject();
                serviceChangeRequestObject.put("parameters", serviceChangeParamsObject);
                // New parameters are merged into the station's custom parameters, overwriting
                // equal keys, and the cached properties are dropped.
                if(newParams != null)
                {
                    Set set = newParams.entrySet();
                    Iterator i = set.iterator();
                    while(i.hasNext())
                    {
                        Map.Entry m = (Map.Entry)i.next();
                        String key = (String)m.getKey();
                        Object value = m.getValue();

                        station.stationDescription.getCustomParams().put(key, value);
                    }
                    station.properties = null;
                }

                // Every custom parameter, old or new, is copied into the request, so the server
                // receives the full parameter set and not just the changes.
                if (station.stationDescription.getCustomParams() != null)
                {
                    Set set = station.stationDescription.getCustomParams().entrySet();
                    Iterator i = set.iterator();
                    while(i.hasNext())
                    {
                        Map.Entry m = (Map.Entry)i.next();
                        String key = (String)m.getKey();
                        Object value = m.getValue();
                        if(value instanceof String )
                        {
                            serviceChangeParamsObject.put(key, value);
                        }
                        else
                        {

                            serviceChangeParamsObject.put(key, value);
                        }
                    }
                }

                String respString =
                    owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer,
                            serviceChangeRequestRoot, REQUEST_RETRY_COUNT);

                if (respString == null)
                {
                    callback.onServiceChangeCompleted(false);
                    return;
                }
                JSONObject serviceChangeReply = new JSONObject(respString);

                JSONObject response = serviceChangeReply.optJSONObject("serviceResponse");

                if (response == null)
                {
                    ALog.w(TAG, "service change failed");
                    callback.onServiceChangeCompleted(false);
                    return;
                }

                // A missing status object is treated as success; only an explicit error type stops
                // the sequence.
                JSONObject status = response.optJSONObject("status");
                if (status != null) {
                    StatusType type = StatusType.valueOf(status.optInt("type"));
                    if (type == StatusType.STATUS_TYPE_ERROR) {
                        callback.onServiceChangeCompleted(false);
                        return;
                    }
                }

                // Deactivation runs only after the change succeeded, and activation only after
                // deactivation succeeded.
                serviceDeactivationRequestRoot.put("serviceDeactivation", serviceDeactivationRequestObject);

                serviceDeactivationRequestObject.put("sessionId", owner.getSessionId());
                stationId = station.getStationId();
                stationId = Util.replace(stationId, "NEW", "");
                stationId = Util.replace(stationId, "OLD", "");
                serviceId = Long.parseLong(stationId);
                serviceDeactivationRequestObject.put("serviceId", serviceId);
                serviceDeactivationRequestObject.put("action", "deactivate");


                respString =
                    owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer,
                            serviceDeactivationRequestRoot, REQUEST_RETRY_COUNT);

                if (respString == null)
                {
                    callback.onServiceChangeCompleted(false);
                    return;
                }

                JSONObject serviceDeactivationReply = new JSONObject(respString);


                response = serviceDeactivationReply.optJSONObject("serviceResponse");

                if (response == null)
                {
                    ALog.w(TAG, "service deactivation failed");
                    callback.onServiceChangeCompleted(false);
                    return;
                }

                status = response.optJSONObject("status");
                if (status != null) {
                    StatusType type = StatusType.valueOf(status.optInt("type"));
                    if (type == StatusType.STATUS_TYPE_ERROR) {
                        callback.onServiceChangeCompleted(false);
                        return;
                    }
                }

                serviceActivationRequestRoot.put("serviceActivation", serviceActivationRequestObject);

                serviceActivationRequestObject.put("sessionId", owner.getSessionId());
                stationId = station.getStationId();
                stationId = Util.replace(stationId, "NEW", "");
                stationId = Util.replace(stationId, "OLD", "");
                serviceId = Long.parseLong(stationId);
                serviceActivationRequestObject.put("serviceId", serviceId);

                respString =
                    owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer,
                            serviceActivationRequestRoot, REQUEST_RETRY_COUNT);

                if (respString == null)
                {
                    callback.onServiceChangeCompleted(false);
                    return;
                }

                JSONObject serviceActivationReply = new JSONObject(respString);


                response = serviceActivationReply.optJSONObject("serviceResponse");

                if (response == null)
                {
                    ALog.w(TAG, "service activation failed");
                    callback.onServiceChangeCompleted(false);
                    return;
                }

                status = response.optJSONObject("status");
                if (status != null) {
                    StatusType type = StatusType.valueOf(status.optInt("type"));
                    if (type == StatusType.STATUS_TYPE_ERROR) {
                        callback.onServiceChangeCompleted(false);
                        return;
                    }
                }

            }
            catch (Exception e)
            {
                ALog.e(TAG, "Exception changing service :", e);
                callback.onServiceChangeCompleted(false);
                return;
            }

            callback.onServiceChangeCompleted(true);
            return;
        }
    }

    /**
     * Fire-and-forget activation of one service: the reply is checked but no result is reported to
     * anyone.
     */
    private class ServiceActivationRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
        public String serviceId;

        ServiceActivationRunnable(
                                    String _serviceId)
        {
            serviceId = _serviceId;
        }

        @Override
        public void run()
        {
            ALog.d(TAG, "ServiceActivationRunnable.run enter");
            JSONObject serviceActivationRoot = new JSONObject();
            JSONObject serviceActivationObject = new JSONObject();
            try {
                serviceActivationRoot.put("serviceActivation", serviceActivationObject);
                serviceActivationObject.put("sessionId", owner.getSessionId());
                // The id is sent as the string the caller stripped, whereas the service-change
                // sequence sends a parsed long.
                serviceActivationObject.put("serviceId", serviceId);

                String respString =
                    owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer,
                            serviceActivationRoot, REQUEST_RETRY_COUNT);

                if (respString == null)
                {
                    return;
                }
                JSONObject serviceActivationResponse = new JSONObject(respString).optJSONObject("serviceResponse");

                if (serviceActivationResponse == null)
                {
                    ALog.e(TAG, "Aha Service Activation Failed");
                    return;
                }

                JSONObject status = serviceActivationResponse.getJSONObject("status");
                StatusType type = StatusType.valueOf(status.optInt("type"));

                if (type == StatusType.STATUS_TYPE_ERROR)
                {
                    return;
                }
            }
            catch (Exception e) {
                ALog.e(TAG, "Exception on ServiceActivation :", e);
            }
        }
    }

    /**
     * Sends a rating for one content item and reports success or failure to
     * RateContentRequestListener.
     */
    private class RateContentRequestRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
        public String contentId;
        public RateContentRequestListener listener;
        public int rating;

        RateContentRequestRunnable(
                                    String _contentId,
                                    int _rating,
                                    RateContentRequestListener _listener)
        {
            contentId = _contentId;
            listener = _listener;
            rating = _rating;
        }

        @Override
        public void run()
        {
            ALog.d(TAG, "RateContentRequestRunnable.run enter");
			JSONObject rateContentRequestRoot = new JSONObject();
			JSONObject rateContentRequestObject = new JSONObject();
			try {
                rateContentRequestRoot.put("contentFeedback", rateContentRequestObject);

                rateContentRequestObject.put("sessionId", owner.getSessionId());
                // The content id must be numeric; a non-numeric id throws and is reported as an
                // unexpected response format.
                rateContentRequestObject.put("contentId", Long.parseLong(contentId));
				rateContentRequestObject.put("rating", rating);
				
				String respString =
                    owner.urlConnection.requestDataFromUrl(owner.URLtoAhaServer,
                            rateContentRequestRoot, REQUEST_RETRY_COUNT);
				
				if (respString == null)
				{
					listener.RateContentUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				// The reply is expected to carry a contentFeedback object, and its type is read
				// directly from that object rather than from a nested status.
				JSONObject contentFeedbackResponse =
                    new JSONObject(respString).optJSONObject("contentFeedback");

				if (contentFeedbackResponse == null)
				{
					ALog.e(TAG, "rate content failed");
					listener.RateContentUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}

                StatusType type = StatusType.valueOf(contentFeedbackResponse.optInt("type"));
                if (type == StatusType.STATUS_TYPE_ERROR)
                {
                    listener.RateContentUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                    return;
                }
                
                
			} catch (Exception e) {
				ALog.e(TAG, "Exception rating content :", e);
				listener.RateContentUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			
			listener.RateContentSuccessful();
			return;
        }
    }

    /**
     * Fetches a widget list with an HTTP GET and turns the JSON reply into a WidgetList tagged
     * with the server key it was requested for.
     */
    private class WidgetListRequestRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
        private final String mServerKey;
        private final IWidgetListRequestListener mListener;

        WidgetListRequestRunnable(String serverKey, IWidgetListRequestListener listener)
        {
            mServerKey = serverKey;
            mListener = listener;
        }

        /**
         * Fetches a widget list from the server and creates a WidgetListImpl object from its content.
         */
        @Override
        public void run()
        {
            ALog.d(TAG, "WidgetListRequestRunnable.run enter");

            // Without a session the listener gets onErrorResponse immediately and no request is
            // sent.
            if (owner.getSessionId() != null)
            {
                // The URL is the widget-list base, the server key as given, then "&sessionId=" and
                // the id; a key "Home?v=1" and id "s9" give base + "Home?v=1&sessionId=s9".
                StringBuffer urlText = new StringBuffer();
                urlText.append(owner.URLtoWidgetList);
                urlText.append(mServerKey);
                // an '&' is always appended before the sessionId parameter
                urlText.append('&');
                urlText.append("sessionId=");
                urlText.append(owner.getSessionId());

                try
                {
                    String respString = owner.urlConnection.httpGet(urlText.toString(), REQUEST_RETRY_COUNT);

                    // No reply, invalid JSON or any parse failure all end in onErrorResponse with
                    // the same server key.
                    if (respString != null)
                    {
                        JSONObject responseRoot = new JSONObject(respString);

                        WidgetList widgetList = WidgetListImpl.fromJSONObject(responseRoot);

                        ((WidgetListImpl) widgetList).setServerKey(mServerKey);

                        mListener.onResponse(widgetList);
                    }
                    else
                    {
                        mListener.onErrorResponse(mServerKey);
                    }
                }
                catch (Exception e)
                {
                    mListener.onErrorResponse(mServerKey);
                }
            }
            else
            {
                mListener.onErrorResponse(mServerKey);
            }
        }
    }

    /**
     * Same request pattern as the widget list, but the reply is parsed into a CategoryWidget
     * tagged with the category path.
     */
    private class CategoryWidgetRequestRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
        private final String mCategoryPath;
        private final ICategoryWidgetRequestListener mListener;

        CategoryWidgetRequestRunnable(String categoryPath, ICategoryWidgetRequestListener listener)
        {
            mCategoryPath = categoryPath;
            mListener = listener;
        }

        /**
         * The CategoryWidgetRequestRunnable fetches a WidgetList from a server, then creates
         * a CategoryWidget object from its content.
         */
        @Override
        public void run()
        {
            ALog.d(TAG, "CategoryWidgetRequestRunnable.run enter");

            // Without a session no request is made and the listener receives the category path in
            // onErrorResponse.
            if (owner.getSessionId() != null)
            {
                StringBuffer urlText = new StringBuffer();
                urlText.append(owner.URLtoWidgetList);
                urlText.append(mCategoryPath);
                // an '&' is always appended before the sessionId parameter
                urlText.append('&');
                urlText.append("sessionId=");
                urlText.append(owner.getSessionId());

                try
                {
                    String respString = owner.urlConnection.httpGet(urlText.toString(), REQUEST_RETRY_COUNT);

                    if (respString != null)
                    {
                        JSONObject responseRoot = new JSONObject(respString);

                        CategoryWidget categoryWidget = CategoryWidgetImpl.fromJSONObject(responseRoot);

                        ((CategoryWidgetImpl) categoryWidget).setServerKey(mCategoryPath);

                        mListener.onResponse(categoryWidget);
                    }
                    else
                    {
                        mListener.onErrorResponse(mCategoryPath);
                    }
                }
                catch (Exception e)
                {
                    mListener.onErrorResponse(mCategoryPath);
                }
            }
            else
            {
                mListener.onErrorResponse(mCategoryPath);
            }
        }
    }


    /**
     * Fetches the detail page of one station within a category and passes the first station-detail
     * widget found in the reply to the listener.
     */
    private class StationDetailWidgetRequestRunnable implements ProtocolRequest
    {
        private final ProtocolTransactionManager owner = ProtocolTransactionManager.this;
        private final String mCategoryPath;
        private final String mStationId;
        private final IStationDetailWidgetRequestListener mListener;

        StationDetailWidgetRequestRunnable(String categoryPath, String stationId, IStationDetailWidgetRequestListener listener)
        {
            mCategoryPath = categoryPath;
            mStationId = stationId;
            mListener = listener;
        }

        /**
         * The StationDetailWidgetRequestRunnable fetches a StationDetailWidget from a server, then creates
         * a StationDetailWidget object from its content.
         */
        @Override
        public void run()
        {
            ALog.d(TAG, "StationDetailWidgetRequestRunnable.run enter");

            if (owner.getSessionId() != null)
            {
                // The base already ends with "sessionId=", so the URL is base + id +
                // "&categoryPath=" + path + "&stationId=" + station id, with none of the values
                // URL-encoded.
                StringBuffer urlText = new StringBuffer();
                urlText.append(owner.URLtoStationDetailWidget);
                urlText.append(owner.getSessionId());
                urlText.append("&categoryPath=");
                urlText.append(mCategoryPath);
                urlText.append("&stationId=");
                urlText.append(mStationId);
                try
                {
                    String respString = owner.urlConnection.httpGet(urlText.toString(), REQUEST_RETRY_COUNT);

                    // A reply that is null, not valid JSON or contains a status object goes to
                    // onErrorResponse; otherwise onResponse receives the parsed widget, which is
                    // null when the list holds no station-detail widget.
                    if (respString != null && isOk(respString))
                    {
                        StationDetailWidget stationDetailWidget = readFromResponse(respString);
                        mListener.onResponse(stationDetailWidget);
                    }
                    else
                    {
                        mListener.onErrorResponse(mCategoryPath, mStationId);
                    }
                }
                catch (Exception e)
                {
                    mListener.onErrorResponse(mCategoryPath, mStationId);
                }
            }
            else
            {
                mListener.onErrorResponse(mCategoryPath, mStationId);
            }
        }

        /**
         * A status object marks an error reply here, so only parseable JSON without one counts as
         * OK.
         */
        private boolean isOk(String respText)
        {
            boolean result = false;
            try {
                // a response without a "status" object counts as successful
                JSONObject jsonStatus = new JSONObject(respText).optJSONObject("status");
                if(jsonStatus == null)
                {
                    result = true;
                }
            } catch (JSONException e) {
            }
            return result;
        }

        /**
         * Returns the first StationDetailWidgetImpl in the parsed list, or null when there is none
         * or the JSON cannot be parsed.
         */
        private StationDetailWidget readFromResponse(String respText)
        {
            StationDetailWidget stationDetailWidget = null;
            try
            {
                WidgetList widgetList = WidgetListImpl.fromJSONObject(new JSONObject(respText));

                // find the first widget in the list that is a StationDetailWidgetImpl
                Iterator iterator = widgetList.getWidgetList().iterator();
                while(iterator.hasNext())
                {
                    WidgetBase widget = (WidgetBase) iterator.next();
                    if(widget instanceof StationDetailWidgetImpl)
                    {
                        stationDetailWidget = (StationDetailWidget) widget;
                        break;
                    }
                }
            }
            catch (JSONException e)
            {
                ALog.e(TAG, "",e);
            }
            return stationDetailWidget;
        }
    }

}
