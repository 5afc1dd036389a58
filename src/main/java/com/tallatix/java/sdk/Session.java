package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.AhaApiStaticFactory;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.Locale;

/**
 * A Session object, all though constructed by the AhaService, is the main point
 * of contact for anything other than session administration.
 *
 */
public interface Session {

    /*
	 * Get the SessionState
	 */
    public SessionState getSessionState();

    /**
     * Listener methods called here should do a minimum of work. (Processing, if necessary,
     * should be done in another thread)
     *
     */
    public interface SessionListener {
        public void onSessionChange(Session session, AhaError sessionError);
    }

    // Add a SessionListener
    public void addListener(SessionListener sessionListener);

    // Remove the SessionListener
    public void removeListener(SessionListener sessionListener);

    /**
     * Gets the Aha session id for the session.
     *
     * @return The id string
     */
    public String getSessionId();

    /**
     * Stops the session.
     */
    public void stop();

    /**
     * Pair this with setBackgroundMode so the session's mode follows the app's visibility.
     */
    public void setForegroundMode();

    public void setBackgroundMode();

    public void enableInternalGPSUpdates();

    /**
     * Supplies a GPS location update.
     */
    void supplyGPSUpdate(PlatformGeoLocation geoLocation);

    // Get the available User Accounts
    public String getAvailableUserRegions(String sessionId);

    /**
     * Returns a String result directly, unlike requestChangeLocale, which reports through a
     * callback.
     */
    public String requestChangeUserRegion(String regionName, int deleteAll);


    public interface CallbackChangeLocale {
        public void onChangeLocaleResponse(Session session, ResponseStatus responseStatus);
    }

    /**
     * A locale change is asynchronous: the result comes through CallbackChangeLocale, and the
     * returned ResponseWaiter tracks the request.
     */
    public ResponseWaiter requestChangeLocale(Locale locale, CallbackChangeLocale callback);

    /**
     * To make API call
     *
     * @param jsonApiCall json api call
     * @param apiKey api key
     * @return result
     */
    public String makeApiCall(String jsonApiCall, String apiKey);
    /**
     * this function is used for sending rest api call
     *
     * @param restApiCall rest api call
     * @return result
     */
    String requestHttpGet(String restApiCall);

    /**
     * get the players
     *
     * @return the station players
     */
    StationPlayer getStationPlayer();

    /**
     * The parameter is a Boolean rather than a boolean, so null can be passed as well as true or
     * false.
     */
    void savePlayExplicitContent(Boolean isExplicitValues);

    /**
     * Takes the device details of the accessory being connected.
     */
    void connectToExternalAccessory(DeviceInformation deviceInfo);

    /**
     * Takes no argument, so it cannot name a specific accessory.
     */
    void disconnectFromExternalAccessory();

    public interface CallbackSessionUpdate {
        /**
         * Called when the session update request is complete.
         *
         * @param service
         * @param responseStatus Contains the status of the request.
         */
        public void onSessionUpdateResponse(Session service, ResponseStatus responseStatus);
    }

    /**
     * The result arrives through the callback, whose first parameter is the Session even though it
     * is named service.
     */
    ResponseWaiter requestSessionUpdate(CallbackSessionUpdate callback);

    AhaApiStaticFactory getApiFactory();

    // ************************** A following Interface for  Weather Report ************************** //

    /**
     * Using callback method, the actual LatLongLocation is passed as the parameter.
     * using the geoLocation as parameter, get the current weather data.
     */
    interface CallbackWeatherRequest {

        /**
         * this callback method use for the weather report.
         *
         * @param weatherReport the current weather report
         * @param responseStatus contain status error of the request
         */
        void onWeatherResponse(WeatherReport weatherReport, ResponseStatus responseStatus);

    }

    /**
     * this method use for getting weather data.
     *
     * @param latitude the current latitude value
     * @param longitude the current longitude value
     * @param measureUnit the measurement unit
     * @param weatherForecast IncludeForecast
     * @param callback WeatherCallback
     */
    ResponseWaiter requestWeatherReport(double latitude, double longitude, MeasureUnits measureUnit,
                                        boolean weatherForecast, CallbackWeatherRequest callback);

    // ****************************** A end of the interface ************************************//

    /**
     * Get the latest known user location
     * @return the last known location
     */
    public PlatformGeoLocation getLastKnownLocation();

    public void stopBeacons();

    /**
     * This widget request and the two below return nothing. Results and errors arrive only through
     * the given listener.
     */
    public void requestCategoryWidget(String contentProviderName, ICategoryWidgetRequestListener categoryWidgetRequestListener);

    /**
     * stationDetailId and stationDetailType are both passed as plain strings. The response or
     * error comes back through the listener.
     */
    public void requestStationDetailWidget(String stationDetailId, String stationDetailType,IStationDetailWidgetRequestListener listener);

    public void requestWidgetList(String contentProvider, IWidgetListRequestListener listener);

    public Settings getSettings();
}
