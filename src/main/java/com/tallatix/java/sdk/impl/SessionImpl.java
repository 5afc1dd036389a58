/*
 * Holds the state of one server session (id, host, versions, status map, settings and station
 * list), reads it from a JSON session object and writes most of it back out with toJSONObject. A
 * static holder publishes the current instance so other code can reach it. Most requests (weather,
 * widgets, user regions, user settings, HTTP GET, session refresh and renew) are forwarded to the
 * ProtocolTransactionManager singleton. Background and foreground switches, beacons and GPS go to
 * BeaconManager and an optional LocalGPSController. Weather requests are tracked in a waiter map
 * keyed by an increasing id under the instance lock, and the inner listener clears each entry when
 * its reply arrives. The constructor also prepares a local shout cache directory, prunes it, and
 * keeps a list of cached ids that the save methods extend and getLocalShoutContentPath searches.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.BinaryProtocolHelper;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.ICategoryWidgetRequestListener;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Settings;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.WeatherReport;
import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.util.PolicyFileCacheService;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the public Session contract; most methods are thin forwards to singletons, so an
 * instance mainly owns session data, session listeners, the waiter map and the shout cache list.
 */
public class SessionImpl implements Session, IJsonFieldNameConstants {

    /**
     * Written by setInstance and read by getInstance and the two static session id helpers;
     * volatile so a thread reading it sees the latest instance set by another thread.
     */
    private static volatile SessionImpl sSessionImpl;
    /**
     * Holds a session id only while no instance is registered; getSessionIdKluge and
     * setSessionIdKluge use it as their fallback.
     */
    private static String sSessionIdKluge;
    /**
     * Counter behind getUniqueStationId; because it starts at 1, the first id handed out is 1.
     */
    private long mUniqueStationId = 1;
    private static final boolean DEBUG = true;
    private static final String TAG = "SessionImpl";
    /**
     * Appended to every shout file name, so each path is SHOUT_LOCAL_PATH + contentId + ".3gp" in
     * both the lookup and the save methods.
     */
    private static final String SHOUT_LOCAL_EXT = ".3gp";

    /**
     * Lets the embedding code supply the player lazily; getStationPlayer asks it only while no
     * player is cached.
     */
    public interface StationPlayerRetrieval {
        StationPlayer getStationPlayerImplementation();
    }
    /**
     * Anything that car needs from the GPS
     * that needs to enable the GPS for car
     * should be placed in here
     *
     */
    public interface LocalGPSController {

    	/**
    	 * Enables internal GPS updates so that
    	 * all internal components of the SDK may be
    	 * executed
    	 */
        void enableLocalGPSUpdates();
        /**
         * Disables internal GPS updates so that car can
         * let the HU decide whether the internal GPS
         * should be used
         */
        void disableLocalGPSUpdates();

        /**
         * Reached through the protected enteredLbsStation and exitedLbsStation methods of this
         * class, and only when a controller has been set.
         */
        void enteredLbsStation();
        void exitedLbsStation();

    }

    /**
     * Filled on the first getStationPlayer call that finds a retriever; after that the cached
     * player is returned without asking the retriever again.
     */
    private StationPlayer mStationPlayer;
    private StationPlayerRetrieval mStationPlayerRetriever;
    /**
     * Raw list of StationModelImpl objects; null until a JSON session object with a stations array
     * is loaded, and replaced as a whole each time one is.
     */
    private List mStations;
    private boolean mIsActivated;
    private boolean mIsResuming;
    private SettingsImpl mSettings;
    /**
     * Copied key by key from the JSON status object; null until a session object with a status
     * entry is loaded.
     */
    private HashMap mStatus;
    private String mSessionId;
    private String mLastPlayedStation;
    private long mLastPlayedStationDate;
    private String mServerVersion;
    private String mHost;
    private String mConVersion;
    /**
     * Created by the first addListener call; while null, notifySessionListeners does nothing.
     */
    private List mSessionListeners;
    /**
     * Changed only through the package-private setSessionState. While it is still null it equals
     * neither CONNECTED nor DISCONNECTED, so the connect methods do nothing and
     * requestSessionUpdate goes ahead.
     */
    private SessionState mSessionState;
    private LocalGPSController mGpsController;
    /**
     * Set to true by setBackgroundMode and false by setForegroundMode; getInBackgroundMode reports
     * it to the rest of the package.
     */
    private boolean mBackgroundMode = false;
    private BinaryProtocolHelper.ContentDeletedListener mContentDeletedListener;
    private BinaryProtocolHelper.ThirdPartyConnectivityListener mThirdPartyConnectivityListener;

    /**
     * Both handlers are created once and passed to every sessionRefresh and sessionRenew call, so
     * refresh replies always arrive at this instance.
     */
    private final SummaryRespHandlerImpl mSummaryRespHandler = new
                                        SummaryRespHandlerImpl();
    private final BeaconRefreshHandlerImpl mBeaconRefreshHandler = new
                                        BeaconRefreshHandlerImpl();

    //------ Station Cab vars ------
    private final HashMap mWaiters = new HashMap();
    /**
     * Next weather request id, starting at 0; it is read and incremented under the lock on this,
     * together with the insertion into mWaiters.
     */
    private long mCurrentUniqueId = 0;

    /**
     * Static, yet reassigned by every constructor call, so all instances use the path computed by
     * the most recent construction.
     */
    private static String SHOUT_LOCAL_PATH;
    /**
     * Base names, without extension, of the shout files known to be cached; filled by the
     * constructor scan and by both saveLocalShoutContent methods.
     */
    private List mLocalShoutsList;
    /**
     * Clears the session id, resets the station id counter and prepares the shout cache, so each
     * construction, including one made by fromJSONObject, touches the file system.
     */
    public SessionImpl() {
        setSessionId(null);
        mUniqueStationId = 1;
        // The trailing slash lets a content id be appended directly; for example, id "abc" becomes
        // the data path + "/AhaShoutLocal/abc.3gp".
        SHOUT_LOCAL_PATH = new StringBuffer().append(AhaServiceImpl.getPlatform().getDataPath())
        		.append("/AhaShoutLocal/").toString();
        mLocalShoutsList = new ArrayList();
    	try {
    		File shout_content = new File(SHOUT_LOCAL_PATH);
    		// When the path is missing or is not a directory, it is created along with an empty
    		// marker file named .nomedia.
    		if(!shout_content.exists() || !shout_content.isDirectory()) {
    			shout_content.mkdir();
    			File nomedia = new File(new StringBuffer().append(SHOUT_LOCAL_PATH).append(".nomedia").toString());
    			nomedia.createNewFile();
    		}

        	// Checked again because mkdir can fail; only an existing directory is listed and
        	// pruned.
        	if(shout_content.isDirectory()) {

        		File[] files = shout_content.listFiles();


        		for(int i = 0; i < files.length; i++) {
        			File file = files[i];


        			//Remove older than 24 hours
        			if(file.lastModified() + 86400000L < System.currentTimeMillis()) {
        				file.delete();
        			}
        			else {
        				// Keeps the text before the first dot, so "abc.3gp" yields "abc". The
        				// marker ".nomedia" yields an empty name, which the length check skips.
        				String fileName = file.getName().substring(0, file.getName().indexOf("."));
        				if(fileName.length() > 0) mLocalShoutsList.add(fileName);
        			}
                }
        	}
    	}
    	catch(Exception e) {
    		// Any exception while creating or scanning the directory leaves the list empty, so
    		// every lookup returns null until a save method adds ids; the files themselves stay on
    		// disk.
    		mLocalShoutsList.clear();
    	}
    }

    /**
     * Saves off a reference to the SessionImpl instance
     * @param theSession
     *  A reference to the instance of the current session
     */
    public static void setInstance(SessionImpl theSession){
        // No checks are made; passing null unregisters the current instance, so the static session
        // id helpers fall back to the static field.
        sSessionImpl = theSession;
    }
    public static SessionImpl getInstance(){
        return sSessionImpl;
    }

    public static String getSessionIdKluge(){
        // A registered instance always takes precedence; the static field is read only while no
        // instance is registered.
        return ((sSessionImpl != null)  ?  sSessionImpl.getSessionId()  :  sSessionIdKluge);
    }

    public static void setSessionIdKluge(String theSessionId){
        // A value stored in the static field is not carried into an instance registered later,
        // because setInstance does not read it.
        if (sSessionImpl != null)
            sSessionImpl.setSessionId(theSessionId);
        else
            sSessionIdKluge = theSessionId;
    }

    public static SessionImpl fromJSONObject(JSONObject jsonObj) throws JSONException {
        // The new session is not registered with setInstance; callers that need getInstance to
        // return it must do that themselves.
        SessionImpl returnSession = new SessionImpl();
        returnSession.initializeFromJSONObject(jsonObj);
        return returnSession;
    }

    protected void setSessionId (String theSessionId) {
        mSessionId = StringUtility.createCopy(theSessionId);
    }

    void setSessionState (SessionState theSessionState) {
        mSessionState = theSessionState;
    }

    private void setStatus (JSONObject theStatusObject) throws JSONException {
        // Replaces the whole map rather than merging, and stores the raw JSON values, so nested
        // objects and arrays stay as org.json types.
        mStatus = new HashMap();
        Iterator keys = theStatusObject.keys();
        while (keys.hasNext()) {
            String keyString = (String)keys.next();
            mStatus.put(keyString, theStatusObject.get(keyString));
        }
    }

    SettingsImpl getSettingsImpl() {
        return mSettings;
    }

    protected boolean getInBackgroundMode(){
        return mBackgroundMode;
    }
    /**
     * @param theStationPlayerRetrieval the stationPlayerRetrieval to set
     */
    public void setStationPlayerRetrieval(StationPlayerRetrieval theStationPlayerRetrieval) {
        mStationPlayerRetriever = theStationPlayerRetrieval;
    }

    public void setSettings(SettingsImpl theSettings){
        mSettings = theSettings;
    }

    /**
     * Tells the session listeners that the settings changed. Iterates a copy, so a listener may
     * remove itself.
     */
    private void notifySessionListeners() {
        if (mSessionListeners != null) {
            List listeners = new ArrayList(mSessionListeners);
            for (int i = 0; i < listeners.size(); i++) {
                ((SessionListener) listeners.get(i)).onSessionChange(this, ErrorImpl.NO_ERROR);
            }
        }
    }

    /**
     * @return the isActivated
     */
    public boolean isActivated() {
        return mIsActivated;
    }
    /**
     * @param theIsActivated the isActivated to set
     */
    private void setIsActivated(boolean theIsActivated) {
        mIsActivated = theIsActivated;
    }
    /**
     * @return the isResuming
     */
    public boolean isResuming() {
        return mIsResuming;
    }
    /**
     * @param theIsResuming the isResuming to set
     */
    private void setIsResuming(boolean theIsResuming) {
        mIsResuming = theIsResuming;
    }

    /**
     * @return the lastPlayedStation
     */
    public String getLastPlayedStation() {
        return mLastPlayedStation;
    }

    /**
     * @param theLastPlayedStation the lastPlayedStation to set
     */
    private void setLastPlayedStation(String theLastPlayedStation) {
        mLastPlayedStation = StringUtility.createCopy(theLastPlayedStation);
    }

    /**
     * @return the lastPlayedStationDate
     */
    public long getLastPlayedStationDate() {
        return mLastPlayedStationDate;
    }

    /**
     * @param theLastPlayedStationDate the lastPlayedStationDate to set
     */
    private void setLastPlayedStationDate(long theLastPlayedStationDate) {
        mLastPlayedStationDate = theLastPlayedStationDate;
    }
    /**
     * @return the serverVersion
     */
    public String getServerVersion() {
        return mServerVersion;
    }
    /**
     * @param theServerVersion the serverVersion to set
     */
    private void setServerVersion(String theServerVersion) {
        mServerVersion = StringUtility.createCopy(theServerVersion);
    }
    /**
     * @return the host
     */
    public String getHost() {
        return mHost;
    }
    /**
     * @param theHost the host to set
     */
    private void setHost(String theHost) {
        mHost = StringUtility.createCopy(theHost);
    }
    /**
     * @return the conVersion
     */
    public String getConVersion() {
        return mConVersion;
    }
    /**
     * @param theConVersion the conVersion to set
     */
    private void setConVersion(String theConVersion) {
        mConVersion = StringUtility.createCopy(theConVersion);
    }

    public void setGPSController(LocalGPSController theGPSController){
        mGpsController = theGPSController;
    }

    public List getStations() {
        return mStations;
    }

    public HashMap getStatus() {
        return mStatus;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#getSessionId()
     */
    @Override
    public String getSessionId() {
        return mSessionId;
    }

    public void setContentDeletedListener(BinaryProtocolHelper.ContentDeletedListener l){
        mContentDeletedListener = l;
    }

    public void setThirdPartyConnectivityListener(BinaryProtocolHelper.ThirdPartyConnectivityListener l){
        mThirdPartyConnectivityListener = l;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#getSessionState()
     */
    @Override
    public SessionState getSessionState() {
        return mSessionState;
    }

    public StationManager getStationManager() {
        return StationManagerImpl.Instance;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#getSettings()
     */
    @Override
    public Settings getSettings() {
        return mSettings;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#getStationPlayer()
     */
    @Override
    public StationPlayer getStationPlayer() {
        // If the retriever returns null, it is asked again on the next call; with no retriever,
        // whatever is cached, possibly null, is returned.
        if(mStationPlayer == null && mStationPlayerRetriever != null) {
            mStationPlayer = mStationPlayerRetriever.getStationPlayerImplementation();
        }
        return mStationPlayer;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#setBackgroundMode()
     */
    @Override
    public void setBackgroundMode(){
    	if (DEBUG) ALog.d(TAG, "setBackgroundMode enter");
        // mSettings must already be set, by setSettings or by a settings entry in the loaded JSON,
        // because its background interval is read unconditionally here.
        BeaconManager.getInstance().setBeaconInterval(mSettings.getBackgroundBeaconInterval());
        if(mGpsController !=null){
            mGpsController.disableLocalGPSUpdates();
        }
        mBackgroundMode = true;
        ALog.i(TAG,"Setting Background Mode for application.");
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#setForegroundMode()
     */
    @Override
    public void setForegroundMode(){
    	if (DEBUG) ALog.d(TAG, "setForegroundMode enter");
        // Same precondition as background mode: the foreground interval comes from mSettings
        // before the GPS controller, if any, is re-enabled.
        BeaconManager.getInstance().setBeaconInterval(mSettings.getForegroundBeaconInterval());
        if(mGpsController != null){
            mGpsController.enableLocalGPSUpdates();
        }
        mBackgroundMode = false;
        ALog.i(TAG,"Setting Foreground Mode for application.");
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#stopBeacons()
     */
    @Override
    public void stopBeacons() {
    	if (DEBUG) ALog.d(TAG, "stopBeacons enter");
        // Also resets the bookmarking manager, unlike the stopBeacons(false) calls made before a
        // session refresh or renew.
        BeaconManager.getInstance().stopBeacons(true);
        BookmarkingManager.Instance.reset();
    }


    @Override
	public void stop() {
		// Stopping the session means only stopping beacons and resetting bookmarks; no session
		// fields are cleared.
		this.stopBeacons();

	}
    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#connectToExternalAccessory(com.tallatix.java.sdk.DeviceInformation)
     */
    @Override
    public void connectToExternalAccessory(final DeviceInformation deviceInformation){
        ALog.i(TAG, "connectToExternalAccessory enter");
        // Acts only in the CONNECTED state; in any other state, including an unset one, it only
        // logs.
        if (this.mSessionState == SessionState.CONNECTED) {
        	ALog.i(TAG, "connectToExternalAccessory state = CONNECTED" );
            // With a cached policy, the policy is applied at once and the beacon goes out on a new
            // thread so the caller is not blocked. Without one, the beacon is sent on the caller's
            // thread and a failure is only logged.
            if(PolicyFileCacheService.containsPolicy(deviceInformation) ){
            	ALog.i(TAG, "connectToExternalAccessory policy file exists" );
                final Policy policy = PolicyFileCacheService.getCachedPolicyFile(deviceInformation);
                StationManagerImpl.Instance.setPolicyForSession(policy, true);
                //still make sure we send our beacon asynchronously
                Thread t = new Thread(new Runnable(){
                    public void run(){
                        BeaconManager.getInstance().sendBeaconForPolicy(deviceInformation);
                    }
                });
                t.start();
            }else{
            	ALog.i(TAG, "connectToExternalAccessory policy file does not exist" );
                //send synchronously
                if(!BeaconManager.getInstance().sendBeaconForPolicy(deviceInformation)){
                	ALog.i(TAG, "connectToExternalAccessory sendBeaconForPolicy failed" );
                }
            }
        } else {
        	if (this.mSessionState != SessionState.CONNECTED) {
        		ALog.i(TAG, "connectToExternalAccessory this.state != SessionState.CONNECTED" );
        	}
        }
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#disconnectFromExternalAccessory()
     */
    @Override
    public void disconnectFromExternalAccessory(){
        if (this.mSessionState == SessionState.CONNECTED) {
            // The disconnect message is sent on a separate thread that also replaces
            // DeviceInformation.Instance, so it runs alongside the policy reset and preset check
            // below.
            Thread t = new Thread(new Runnable(){
                public void run(){
                    DeviceInformation.Instance = new DeviceInformation(true);
                    BeaconManager.getInstance().sendThirdPartyDisconnect(DeviceInformation.Instance);
                }
            });
            t.start();
            // Clears the session policy before the current station is checked against the presets.
            StationManagerImpl.Instance.setPolicyForSession(null, true);
            StationManagerImpl.Instance.getPresetStationList();

            try {
            	// If no player is available, this call throws and the catch below logs the error,
            	// leaving every station untouched.
            	Station s = getStationPlayer().getStation();
            	if (s != null) {
	                boolean bMatched = false;
	                List presets = StationManagerImpl.Instance.getPresetStationList();
	                // Linear search using Station.equals; the loop stops at the first match.
	                for (int i = 0, cnt = presets.size(); i < cnt; ++i) {
	                    Station ps = (Station) presets.get(i);
	                    if (s.equals(ps)) {
	                        bMatched = true;
	                        break;
	                    }
	                }

	                //close the current station if it is not one of the presets
	                if(bMatched != true) {
	                    // A station outside the presets is asked to close, then the player is
	                    // cleared; mStationPlayer is non-null here because getStationPlayer just
	                    // returned it.
	                    s.requestStationClose(null);
	                    mStationPlayer.setStation(null, false);
	                }
            	}
            }
            catch(Exception e) {
            	ALog.e(TAG,"Error during disconnect with HU and clearing last played Station",e);
            }

        }
    }

    //Set by Car for GPS data updates
    @Override
    public void supplyGPSUpdate(PlatformGeoLocation theNewPosition){
        // With no controller set, the position is ignored completely and is not passed to
        // BeaconManager either.
        if(mGpsController != null){

            //A location supplied by the HU disables the SDK internal GPS.

            ALog.t(this.TAG, "Latitude" + theNewPosition.getLatitude());
            ALog.t(this.TAG, "Longitude" + theNewPosition.getLongitude());
            ALog.t(this.TAG, "Speed" + theNewPosition.getSpeed());
            ALog.t(this.TAG, "Heading" + theNewPosition.getHeading());
            // Every update from the head unit disables internal GPS again before its position is
            // added to BeaconManager.
            mGpsController.disableLocalGPSUpdates();

            ALog.t(this.TAG, "Latitude" + theNewPosition.getLatitude());
            ALog.t(this.TAG, "Longitude" + theNewPosition.getLongitude());
            ALog.t(this.TAG, "Speed" + theNewPosition.getSpeed());
            ALog.t(this.TAG, "Heading" + theNewPosition.getHeading());
            BeaconManager.getInstance().addLocation(theNewPosition);
        }
    }

    //Set by car to explicitly tell the sdk to enable its internal gps
    @Override
    public void enableInternalGPSUpdates(){
        if(mGpsController != null){
            // Does nothing when no controller has been set.
            mGpsController.enableLocalGPSUpdates();
        }
    }
    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#getLastKnownLocation()
     */
    @Override
    public PlatformGeoLocation getLastKnownLocation(){
        return BeaconManager.getInstance().getLastLocation();
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#requestWeatherReport(double, double, com.tallatix.java.sdk.enums.MeasureUnits, boolean, com.tallatix.java.sdk.Session.CallbackWeatherRequest)
     */
    @Override
    public ResponseWaiter requestWeatherReport(double theLatitude,
            double theLongitude,MeasureUnits theMeasureUnit,
            boolean theIsDetail,
            CallbackWeatherRequest theCallback) {
        // Seconds since the epoch, found by integer division; for example 12,345 ms gives 12.
        long startTimeStamp = System.currentTimeMillis() / 1000;

        TM_WeatherRequestListener weatherRequestListener = new TM_WeatherRequestListener();
        weatherRequestListener.callback = theCallback;

        ResponseWaiterImpl waiter = new ResponseWaiterImpl();
        waiter.startWaitTime = startTimeStamp;
        waiter.hasFinished = false;

        long currId;
        // Taking the id and registering the waiter under one lock keeps ids distinct; two
        // concurrent requests get 0 and 1, never the same id.
        synchronized(this){
            currId = mCurrentUniqueId;
            ++mCurrentUniqueId;
            mWaiters.put(new Long(currId), waiter);
        }

        //set the id inside the listener
        weatherRequestListener.uniqueID = currId;

        ProtocolTransactionManager transactionMgr = ProtocolTransactionManager.getInstance();
        // The transaction manager takes the detail flag as an int: true is sent as 1, false as 0.
        int theIsDetailedValue = (theIsDetail)  ?  1 : 0;
        transactionMgr.requestWeatherReport(theLatitude, theLongitude, theMeasureUnit,
                theIsDetailedValue, weatherRequestListener);
        // Returned at once with hasFinished false; the listener sets it to true after the callback
        // has run.
        return waiter;
    }

    @Override
    public void requestWidgetList(String theAppContextUri, IWidgetListRequestListener theListener) 
    {
    		// The widget requests are passed straight through, with no waiter or id tracking.
    		ProtocolTransactionManager.getInstance().requestWidgetList(theAppContextUri, theListener); 	
    }    
    
    @Override
    public void requestCategoryWidget(String theAppContextUri, ICategoryWidgetRequestListener theListener) 
    {
    		ProtocolTransactionManager.getInstance().requestCategoryWidget(theAppContextUri, theListener); 	
    }    

    @Override
    public void requestStationDetailWidget(String theAppContextUri, String theContentUri, IStationDetailWidgetRequestListener theListener) 
    {
    		ProtocolTransactionManager.getInstance().
    				requestStationDetailWidget(theAppContextUri, theContentUri, theListener); 	
    }    
    
    /**
     * Each request gets its own listener holding its waiter id. The waiter is looked up under the
     * session lock and removed after the callback, so a second delivery for the same id finds
     * nothing and does not call the callback again.
     */
    private class TM_WeatherRequestListener
            implements WeatherRequestListener {

        public long uniqueID;
        public CallbackWeatherRequest callback;

        @Override
        public void weatherRequestSuccessful(JSONObject theWeatherResponse) {
            Long aLongObj = new Long(uniqueID);
            ResponseWaiterImpl aResponseWaiter;
            synchronized (SessionImpl.this) {
                aResponseWaiter = (ResponseWaiterImpl)mWaiters.get(aLongObj);
            }
            if (aResponseWaiter != null) {
                WeatherReport wr = null;
                try {
                    // A parse failure is only logged; the callback then receives a null report
                    // together with an empty error list.
                    wr = WeatherReportImpl.fromJSONObject(theWeatherResponse);
                } catch (JSONException e) {
                    ALog.e(TAG, "unable to fetch WeatherReport ", e);
                }
                List errorsList = new ArrayList();
                ResponseStatusImpl rs = new ResponseStatusImpl(errorsList);
                // The callback runs outside the lock, so it can start another request without
                // contention; the waiter is marked finished and removed only after it returns.
                callback.onWeatherResponse(wr, rs);

                aResponseWaiter.hasFinished = true;
                synchronized (SessionImpl.this) {
                    mWaiters.remove(aLongObj);
                }
            }
        }

        @Override
        public void weatherRequestUnsuccessful() {
            Long aLongObj = new Long(uniqueID);
            ResponseWaiterImpl aResponseWaiter;
            synchronized (SessionImpl.this) {
                aResponseWaiter = (ResponseWaiterImpl)mWaiters.get(aLongObj);
            }
            if (aResponseWaiter != null) {
                List errorsList = new ArrayList();
                // A failure always reports a single error with code -1 and a fixed message, and
                // passes a null report.
                ErrorImpl errorInfo = new ErrorImpl(-1, "Could not complete weather request");
                errorsList.add(errorInfo);
                ResponseStatusImpl rs = new ResponseStatusImpl(errorsList);
                callback.onWeatherResponse(null, rs);

                aResponseWaiter.hasFinished = true;
                synchronized (SessionImpl.this) {
                    mWaiters.remove(aLongObj);
                }
            }
        }
    }


    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#requestChangeLocale(java.util.Locale,
     * com.tallatix.java.sdk.Session.CallbackChangeLocale)
     */
    @Override
    public ResponseWaiter requestChangeLocale(Locale theLocale,
            CallbackChangeLocale theCallback) {
        return null;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#requestSessionUpdate
     * (com.tallatix.java.sdk.Session.CallbackSessionUpdate)
     */
    @Override
    public ResponseWaiter requestSessionUpdate(CallbackSessionUpdate theCallback) {

        // Always returns null, so the outcome reaches the caller only through theCallback and the
        // beacon refresh handler; when DISCONNECTED, beacons are left running and nothing is sent.
        if (getSessionState() == SessionState.DISCONNECTED) {
             return null;
        }
        BeaconManager.getInstance().stopBeacons(false);

        // Send time in whole seconds, computed the same way as the weather start time.
        long beaconSendingTime = System.currentTimeMillis() / 1000;

        ProtocolTransactionManager transactionMgr = ProtocolTransactionManager.getInstance();
        transactionMgr.sessionRefresh(mSummaryRespHandler, mBeaconRefreshHandler,
                theCallback, beaconSendingTime);

        return null;
    }

    private class SummaryRespHandlerImpl implements SummaryResponseHandler {
        @Override
        public void onSummaryResponse(JSONObject theJSONObject) {
        }

    }

    /**
     * Builds ids as "NEW" + usrStationId: "42" gives "NEW42", and a missing key gives "NEW"
     * because optString returns an empty string. Entries that are not objects are logged and
     * skipped, and the set drops duplicates; a null array yields an empty set.
     */
    private Set getStationIds(JSONArray theStationArray) {
        Set returnSet = new HashSet();
        if (theStationArray != null) {
            JSONObject currStationObj = null;
            int theSize = theStationArray.length();
            for (int i = 0; i < theSize; ++i) {
                try {
                    currStationObj = theStationArray.getJSONObject(i);
                    if (currStationObj != null) {
                        StringBuffer stationIdBuf = new StringBuffer();
                        stationIdBuf.append("NEW");
                        stationIdBuf.append(currStationObj.optString("usrStationId"));
                        String station = stationIdBuf.toString();
                        returnSet.add(station);
                    } else {
                        ALog.d(TAG, "getStationIds stationObject is null");
                    }
                } catch(JSONException ex) {
                    ALog.e(TAG, "", ex);
                }
            }
        }
        return returnSet;
    }

    private class BeaconRefreshHandlerImpl implements BeaconRefreshHandler {
        @Override
        public void onBeaconRefresh(JSONObject theJsonObject) {
            // A refresh received while disconnected only sets service state 0. Otherwise state 2
            // is set, the station list is pruned, the beacon listener is told, and session-created
            // listeners are notified.
            if (getSessionState() ==  SessionState.DISCONNECTED){
                    AhaServiceImpl.getInstance().setServiceState(0);
            } else {
                AhaServiceImpl.getInstance().setServiceState(2);
                JSONArray theStationJSONArray = theJsonObject.optJSONArray("stations");
                boolean didListChange = false;
                // Without a stations array the list is left as it is and no change notification is
                // sent; an empty array passes an empty set to the pruning call.
                if (theStationJSONArray != null) {
                    Set station_ids = getStationIds(theStationJSONArray);
                    didListChange = StationManagerImpl.Instance.removeAllStationsNotInSet(station_ids);
                }
                if (didListChange) {
                    StationManagerImpl.Instance.sendStationListChangeNotification();
                }
                BeaconManager.getInstance().getBeaconListener().onBeaconSuccessful(theJsonObject, true);
                AhaServiceImpl.getInstance().notifySessionCreatedListeners();
            }
        }

    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#addListener(com.tallatix.java.sdk.Session.SessionListener)
     */
    @Override
    public void addListener(SessionListener theListener) {
        // Duplicates are allowed, so a listener added twice is notified twice; removeListener
        // takes out one occurrence per call.
        if (mSessionListeners == null) {
            mSessionListeners = new ArrayList();
        }

        mSessionListeners.add(theListener);
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Session#removeListener(com.tallatix.java.sdk.Session.SessionListener)
     */
    @Override
    public void removeListener(SessionListener theListener) {
        if (mSessionListeners != null) {
            mSessionListeners.remove(theListener);
        }
    }

    @Override
    public String makeApiCall(String theRequestType, String theRequestBody){
        return ProtocolTransactionManager.getInstance().makeApiCall(theRequestType, theRequestBody);
    }

    @Override
    public AhaApiStaticFactory getApiFactory(){
    	return AhaApiStaticFactory.Instance;
    }
/**
* Performs a generic HTTP GET request; returns null on failure.
*/
	@Override
	public String requestHttpGet(String theUrl) {

		// Only a NullPointerException is turned into a null result; any other exception from the
		// transaction manager reaches the caller.
		String returnValue = null;
		try {
			ProtocolTransactionManager protcolTransactionMgr = ProtocolTransactionManager.getInstance();
			returnValue = protcolTransactionMgr.requestGenericHttpRequest(theUrl);
		} catch (NullPointerException e) {
		}
		return(returnValue);
	}

    @Override
    public void savePlayExplicitContent(Boolean allowExplicit){
        // Sends {"userSettings":{"sessionId":…,"playExplicit":…}}, then updates the local setting
        // and notifies listeners without checking any send result; mSettings must be set.
        JSONObject userSettings = new JSONObject();
        JSONObject userSettingsData = new JSONObject();
        try {
            userSettings.put("userSettings", userSettingsData);
            userSettingsData.put("sessionId", getSessionId());
            userSettingsData.put("playExplicit", allowExplicit);
        } catch (JSONException userSettingsException) {
            ALog.w(TAG, "user setting request for PlayExplicitContent has issue", userSettingsException);
        }
        String toAHAServer = ProtocolTransactionManager.getInstance().URLtoAhaServer;
        ProtocolTransactionManager.getInstance().sendUserSettings(toAHAServer, userSettings);
        mSettings.setPlayExplicit(allowExplicit);
        notifySessionListeners();
    }


    @Override
    public String getAvailableUserRegions(String sessionId) {
        // Sends {"availableUserRegionsRequest":{"sessionId":…}} using the sessionId argument and
        // returns the manager's response string.
        JSONObject availableUserRegionsRequest = new JSONObject();
        JSONObject sessionIdJsonPair = new JSONObject();
        String toAHAServer = ProtocolTransactionManager.getInstance().URLtoAhaServer;
        try {
            sessionIdJsonPair.put("sessionId", sessionId);
            availableUserRegionsRequest.put("availableUserRegionsRequest", sessionIdJsonPair);

        } catch(JSONException ex_getAvailableUserRegions) {
            ALog.w(TAG, "Could not create availableUserRegionsRequest due to Exception :",ex_getAvailableUserRegions);
        }
        return ProtocolTransactionManager.getInstance().requestToGetUserRegions(toAHAServer, availableUserRegionsRequest);
    }

    @Override
	public String requestChangeUserRegion(String sessionId, int regionId) {
		 // Sends {"changeUserRegionRequest":{"sessionId":…,"userRegionId":…}}; the session id
		 // comes from getSessionId(), not from the sessionId argument.
		 JSONObject changeUserRegionRequest = new JSONObject();
         JSONObject userRegionJsonPair = new JSONObject();
         String toAHAServer = ProtocolTransactionManager.getInstance().URLtoAhaServer;
		 try{
			 userRegionJsonPair.put("sessionId", getSessionId());
			 userRegionJsonPair.put("userRegionId", regionId);
			 changeUserRegionRequest.put("changeUserRegionRequest", userRegionJsonPair);

         } catch(JSONException ex_requestChangeUserRegion) {
             ALog.w(TAG, "Could not create changeUserRegionRequest due to Exception :",ex_requestChangeUserRegion);
         }
		return ProtocolTransactionManager.getInstance().requestToChangeUserCurrentRegion(toAHAServer, changeUserRegionRequest);
	}

    public void sendEventLog(JSONObject eventJson,boolean fromHU){
    	ProtocolTransactionManager.getInstance().sendEventLog(eventJson, fromHU);
    }
    public long getUniqueStationId() {
        synchronized (this) {
            // Returns the current value and then increments it under the lock, giving 1, 2, 3 and
            // so on; this counter is separate from the weather request ids.
            long currId = mUniqueStationId;
            ++mUniqueStationId;
            return currId;
        }
    }

    public void requestSessionRenew(){
        // Same steps as requestSessionUpdate, but without the DISCONNECTED check and without a
        // caller callback.
        BeaconManager.getInstance().stopBeacons(false);

        long beaconSendingTime = System.currentTimeMillis() / 1000;

        ProtocolTransactionManager transactionMgr = ProtocolTransactionManager.getInstance();
        transactionMgr.sessionRenew(mSummaryRespHandler, mBeaconRefreshHandler, beaconSendingTime);
    }


    public String getLocalShoutContentPath(String contentId) {
    	// A linear search over the recorded ids; the path is returned only for an id in the list,
    	// and whether the file still exists is not checked.
    	if(mLocalShoutsList.size() > 0) {
    		for(int i = 0; i < mLocalShoutsList.size(); i++) {
    			if(mLocalShoutsList.get(i).equals(contentId)) {
    				return new StringBuffer().append(SHOUT_LOCAL_PATH).append(contentId).append(SHOUT_LOCAL_EXT).toString();
    			}
    		}
    	}
    	return null;
    }

    public void saveLocalShoutContent(File file, String contentId) {

    	try {
			// An existing file with the same name is overwritten by the output stream, and saving
			// the same id twice records it twice in the list.
			File fileToSave = new File(new StringBuffer().append(SHOUT_LOCAL_PATH).append(contentId).append(SHOUT_LOCAL_EXT).toString());
			fileToSave.createNewFile();

			FileInputStream fis = new FileInputStream(file);
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(fileToSave);
				byte[] buffer = new byte[4096];
				int count;
				// Copies in 4096-byte chunks until read returns -1, which marks the end of the
				// input file.
				while((count = fis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}
				fout.flush();
			} finally {
				// The nested finally closes the output stream even when closing the input stream
				// throws.
				try {
					fis.close();
				} finally {
					if (fout != null) fout.close();
				}
			}

			// The id is recorded only after a complete copy; an IOException skips this line and is
			// ignored, so the id stays unknown.
			mLocalShoutsList.add(contentId);
		} catch (IOException e) {
		}
    }

    public void saveLocalShoutContent(byte[] theByteArray, String contentId) {
		try {
			File fileToSave = new File(new StringBuffer().append(SHOUT_LOCAL_PATH).append(contentId).append(SHOUT_LOCAL_EXT).toString());
			// Same path scheme as the file-based save; the whole array is written in one call.
			fileToSave.createNewFile();
			FileOutputStream fos = new FileOutputStream(fileToSave);
			try {
				fos.write(theByteArray);

				fos.flush();
			} finally {
				fos.close();
			}

			// As with the file copy, the id is recorded only if writing and closing succeed.
			mLocalShoutsList.add(contentId);
		} catch (IOException e) {
		}
    }

    protected void enteredLbsStation(){
        // Forwards to the GPS controller, if one is set, when a location-based station is entered
        // or exited.
        if(this.mGpsController != null){
            mGpsController.enteredLbsStation();
        }
    }

    protected void exitedLbsStation(){
        if(this.mGpsController != null){
            mGpsController.exitedLbsStation();
        }
    }

    public void initializeFromJSONObject(JSONObject theSessionObject)
            throws JSONException {
        // A null object changes nothing. Missing keys become empty strings, 0 or false through the
        // opt getters, while status, settings and stations are replaced only when present. The
        // session id is set before settings are built, because SettingsImpl.fromJSONObject
        // receives it.
        if (theSessionObject != null) {
            setSessionId(theSessionObject.optString("sessionId"));
            setHost(theSessionObject.optString("host"));
            setServerVersion(theSessionObject.optString("serverVersion"));
            setLastPlayedStation(theSessionObject.optString("lastPlayedStation"));
            setLastPlayedStationDate(theSessionObject.optLong("lastPlayedStationDate"));
            setConVersion(theSessionObject.optString("conVer"));
            setIsResuming(theSessionObject.optBoolean("resuming"));
            setIsActivated(theSessionObject.optBoolean("activated"));
            JSONObject status = theSessionObject.optJSONObject("status");
            if (status != null) {
                setStatus(status);
            }
            JSONObject settings = theSessionObject.optJSONObject("settings");
            if (settings != null) {
                setSettings(SettingsImpl.fromJSONObject(settings, getSessionId()));
            }
            setLastPlayedStation(theSessionObject.optString("lastPlayedStation"));
            setLastPlayedStationDate(theSessionObject.optLong("lastPlayedStationDate"));
            JSONArray stations = theSessionObject.optJSONArray("stations");
            if (stations != null) {
                populateStationsList(stations);
            }
        }
    }

    /**
     * Null string fields are left out; status and stations are never written, so a round trip
     * through fromJSONObject leaves them null.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObject = new JSONObject();
        if (mSessionId != null) {
            returnObject.put("sessionId", getSessionId());
        }
        //will always be set
        returnObject.put("activated", isActivated());
        //will always be set
        returnObject.put("resuming", isResuming());
        if (mLastPlayedStation != null) {
            returnObject.put("lastPlayedStation", getLastPlayedStation());
        }
        //will always be set
        returnObject.put("lastPlayedStationDate", getLastPlayedStationDate());
        if (mServerVersion != null) {
            returnObject.put("serverVersion", getServerVersion());
        }
        if (mConVersion != null) {
            returnObject.put("conVer", getConVersion());
        }
        if (mHost != null) {
            returnObject.put("host", getHost());
        }
        if (mSettings != null) {
            returnObject.put("settings", mSettings.toJSONObject());
        }

        return returnObject;
    }

    private void populateStationsList(JSONArray theStationsJSONArray)
            throws JSONException {
        // getJSONObject throws if an element is not an object; the exception propagates out of
        // initializeFromJSONObject and leaves mStations partly filled.
        if (theStationsJSONArray != null) {
            mStations = new ArrayList();
            for (int i = 0, count = theStationsJSONArray.length(); i < count; ++i) {
                JSONObject currJSONObj = theStationsJSONArray.getJSONObject(i);
                if (currJSONObj != null) {
                    mStations.add(StationModelImpl.fromJSONObject(currJSONObj));
                }
            }
        }
    }

}
