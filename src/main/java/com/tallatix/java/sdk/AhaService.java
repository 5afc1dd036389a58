package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.TargetServer;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.Date;
import java.util.Locale;

/**
 * The AhaService interface defined by the AhaService.
 */
public interface AhaService
{
    /**
     * Defines the service as being in its logged out state.
     */
    public final static int SERVICE_STATE_LOGGED_OUT = 0;

    /**
     * Defines the service as being in its logging in state. In this state the
     * service is logging the user in, but no session is available.
     */
    public final static int SERVICE_STATE_LOGGING_IN = 1;

    /**
     * Defines the service as being in its logged in state.
     */
    public final static int SERVICE_STATE_LOGGED_IN = 2;

    /**
     * Callback for requestCreateUser. It receives the service that made the request and the result
     * status only. No user or session object is passed, so callers that need a session use one of
     * the requestCreateSession overloads.
     */
    public interface CallbackCreateUser {
        /**
         * Invoked when the create-user request completes. Check responseStatus before treating the
         * user as created.
         */
        public void onCreateUserResponse(AhaService service, ResponseStatus responseStatus);
    }

    /**
     * creates a new user
     *
     * @param userData new user data contains all the required fields in order to
     * create a new user object.
     * @param geoLocation the user geo location
     * @param userLocale the user locale
     * @param receiveEmail pass true if the user wants to have the email
     * @param callback the result callback method
     */
    public ResponseWaiter requestCreateUser(NewUserData userData,
                                            PlatformGeoLocation geoLocation,
                                            Locale userLocale,
                                            boolean receiveEmail,
                                            CallbackCreateUser callback);


    /**
     * Callback method use for send verification email
     */
    public interface CallbackSendVerificationEmail {
        /**
         * Called when the send verification email api call is complete.
         *
         * @param service
         * @param responseStatus Contains the status of the request.
         */
        public void onSendVerificationEmailResponse(AhaService service, ResponseStatus responseStatus);
    }

    /**
     * Asks the server to send a verification email for the given user data. The result arrives
     * through the callback, and the returned ResponseWaiter tracks the pending request. It lacks
     * the public modifier, but interface members are implicitly public, so it is called the same
     * way as the others.
     */
    ResponseWaiter requestSendVerificationEmail(NewUserData userData, CallbackSendVerificationEmail callback);

    /**
     * Returns an serialized object of the current session
     *
     * @param session the current session
     * @return the serialized session
     */
    public SessionHandle serialize(Session session);

    /**
     * Returns an session object of the input sessionHandle
     *
     * @param sessionHandle the current sessionhandle
     * @return the deserialized session
     */
    public Session deserialize(SessionHandle sessionHandle);

    /**
     * Callback method use to create Session for session request.
     */
    public interface CallbackCreateSession {
        /**
         * Called when the createSession API call is complete callback method
         *
         * @param service
         * @param responseStatus Contains the status of the request.
         * @param session the session object
         */
        public void onCreateSessionResponse(AhaService service, ResponseStatus responseStatus, Session session);
    }

    /**
     * requests a session.
     *
     * @param userName user name
     * @param userPassword user password
     * @param userLocale the user locale
     * @param appName the app name the user is using
     * @param appVersion the app version the user is using
     * @param callback callback method use for create session
     */
    public ResponseWaiter requestCreateSession(String userName,
                                               String userPassword,
                                               Locale userLocale,
                                               String appName,
                                               String appVersion,
                                               CallbackCreateSession callback);


    /**
     * requests a session.
     *
     * @param userName user name
     * @param userPassword user password
     * @param userLocale the user locale
     * @param isForced whether the session is forced
     * @param appName the app name the user is using
     * @param deviceInfo the device information
     * @param appVersion the app version the user is using
     * @param callback callback method use for create session
     */
    public ResponseWaiter requestCreateSession(String userName,
                                               String userPassword,
                                               Locale userLocale,
                                               boolean isForced,
                                               String appName,
                                               DeviceInformation deviceInfo,
                                               String appVersion,
                                               CallbackCreateSession callback);

    /**
     * requests a session.
     *
     * @param userName user name
     * @param userPassword user password
     * @param userLocale the user locale
     * @param isForced whether the session is forced
     * @param appName the app name the user is using
     * @param appVersion the app version the user is using
     * @param callback callback method use for create session
     */
    public ResponseWaiter requestCreateSession(String userName, String userPassword,
                                               Locale userLocale,
                                               boolean isForced,
                                               String appName,
                                               String appVersion,
                                               CallbackCreateSession callback);

    /**
     * requests a session.
     *
     * @param token user token
     * @param userLocale the user locale
     * @param isForced whether the session is forced
     * @param appName the app name the user is using
     * @param appVersion the app version the user is using
     * @param callback callback method use for create session
     */
    public ResponseWaiter requestCreateSession(String token,
                                               Locale userLocale,
                                               boolean isForced,
                                               String appName,
                                               String appVersion,
                                               CallbackCreateSession callback);

    /**
     * requests a session for an existing user (username, session token)
     *
     * @param userName user name
     * @param token user token session token
     * @param userLocale the user locale
     * @param isForced whether the session is forced
     * @param appName the app name the user is using
     * @param deviceInfo the device information
     * @param appVersion the app version the user is using
     * @param callback callback method use for create session
     */
    public ResponseWaiter requestCreateSessionByToken(String userName,
                                                      String token,
                                                      Locale userLocale,
                                                      boolean isForced,
                                                      String appName,
                                                      DeviceInformation deviceInfo,
                                                      String appVersion,
                                                      CallbackCreateSession callback);

    /**
     * Returns the service current state. Can be one of
     * SERVICE_STATE_LOGGED_OUT, SERVICE_STATE_LOGGING_IN,
     * SERVICE_STATE_LOGGED_IN.
     *
     * @return The state of the service.
     */
    public int getServiceState();

    /**
     * Returns whether the service is in a logged in state.
     *
     * @return Whether the service is logged in
     */
    public boolean isLoggedIn();

    /**
     * Returns whether the service is in the process of creating a session.
     *
     * @return Whether the service is creating a session
     */
    public boolean isCreatingSession();

    /**
     * Registers a listener for session creation on the service itself, separate from
     * Session.SessionListener, which is added on a Session object. The parameter name starts with
     * a capital letter but is an ordinary parameter.
     */
    public void addOnSessionCreatedListener(IOnSessionCreatedListener OnSessionCreatedListener);

    /**
     * Counterpart of addOnSessionCreatedListener. Pass the same instance that was added.
     */
    public void removeOnSessionCreatedListener(IOnSessionCreatedListener OnSessionCreatedListener);

    /**
     * Registers a listener for session invalidation on the service. Like the created-listener
     * pair, it is added and removed by instance.
     */
    public void addOnSessionInvalidatedListener(IOnSessionInvalidatedListener onSessionInvalidatedListener);

    /**
     * Counterpart of addOnSessionInvalidatedListener. Pass the same instance that was added.
     */
    public void removeOnSessionInvalidatedListener(IOnSessionInvalidatedListener onSessionInvalidatedListener);


    /**
     * Sets which server this api makes requests against.
     *
     * @param targetServer
     */
    public void setTargetServer(TargetServer targetServer);

    /**
     * Set the application version. This is used to construct the client User
     * Agent.
     *
     * @param appVersion The version of the app.
     */
    public void setAppVersion(String appVersion);

    /**
     * Returns the SDK version.
     *
     * @return AhaSDK's version of the app.
     */
    public String getSDKVersion();

    /**
     * Get the application version. This is used to construct the client User
     * Agent.
     *
     * @return Application version of the app.
     */
    public String getAppVersion();


    /**
     * Set the request timeout to the given value in milliseconds.
     *
     * @param timeout
     */
    public void setRequestTimeout(long timeout);

    /**
     * Allows apps to send Voice Recognition events to the server.
     */
    public void requestSendVoiceRecognitionEvent(String eventType, String eventStatus);

    /**
     * Tell server to collect registration analytics
     */
    public void requestSendEventStartRegistration();

    /**
     * Tell server to collect registration analytics
     */
    public void requestSendEventFinishRegistration();

    /**
     * Tell server to collect audio cache analytics
     *
     * @param value
     */
    public void requestSendEventAudioCacheToggled(Integer value);

    /**
     * Return the URL parameter for the "Forgot your password?" link to be
     * launched in a web browser.
     *
     * @return URL String
     */
    public String getForgotPasswordURL();

    /**
     * Return the URL parameter for the "Forgot your password?" link to be
     * launched in a web browser. URL is in the given locale
     *
     * @return URL String
     */
    public String getForgotPasswordURL(Locale locale);

    /**
     * Callback for a session refresh. Unlike the other callbacks here, it receives only the
     * status, with neither the service nor a session. The static modifier has no effect, because
     * member interfaces are implicitly static.
     */
    public static interface CallbackSendSessionRefresh {
        /**
         * Called when the session refresh api call is complete.
         *
         * @param responseStatus Contains the status of the request.
         */
        public void onSessionRefreshResponse(ResponseStatus responseStatus);
    }

    /**
     * Sends the given portrait id.
     *
     * @param portraitId the portrait id
     */
    String sendPortraitId(long portraitId);


    /**
     * This method serves as the first interface to place a request to upload the image data.
     *
     * @param portraitData JPEG image byte[] data
     * @param dateTaken
     * @param platformGeoLocation Additional param to let the PlatformLayer pass the geo location data
     * @return Asset ID of the uploaded image.
     */
    long requestUploadProfilePic(byte[] portraitData,
                                 Date dateTaken,
                                 PlatformGeoLocation platformGeoLocation);
}
