/*
 * Runs the periodic beacon exchange with the server and applies each reply to local station state.
 * A Timer calls beaconTimerHandler, which packs queued asynchronous actions and the version
 * numbers of tracked stations into an update array, sends it with the latest location, and arms a
 * fallback timer. BeaconListener then parses the reply, fires the per-action listeners, updates
 * stations and content, and schedules the next beacon. On-demand, policy and disconnect beacons
 * are sent synchronously under ProtocolTransactionManager's shared lock and pass their replies
 * through the same success handler. The two timers, the tracking counter, the pending queue and
 * the sent-listener map are shared state guarded by the instance monitor.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.enums.ConnectivityState;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.impl.util.PolicyFileCacheService;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconManager implements IJsonFieldNameConstants{




	private static final String CUSTOM_PARAMS = "customParams";
	private static final boolean DEBUG = false; // DO NOT CHECK IN AS TRUE!
	private static final String TAG2 = "BeaconListener";
	private static final String TAG = "BeaconManager";
	/** Default beacon interval in seconds */
	private int mCurrentBeaconInterval = 15;
	/**
	 * Next tracking number for an action request. addAsyncAction and sendOnDemandBeacon both take
	 * it and increment it under the instance monitor, so within one instance the numbers handed
	 * out rise from 0 and are distinct.
	 */
	private long mTrackingNumber = 0;
	/**
	 * When true, the success and failure handlers schedule no further beacon and
	 * beaconTimerHandler sends nothing. stopBeacons sets it; sendBeaconImmediately and
	 * setBeaconInterval clear it.
	 */
	private boolean mSessionStopped = false;
	/**
	 * Holds only the most recent location, because addLocation clears it before adding. The same
	 * list is handed to every beacon send.
	 */
	private ArrayList mLocationUpdateArray = new ArrayList();
	private HashMap mStationLastUpdateTimes = new HashMap();
	/**
	 * Set when a beacon fails with no network connectivity or with server maintenance, and cleared
	 * by the next successful reply.
	 */
	private boolean mConnectivityIssues = false;
	/**
	 * Keyed by a station id without the "OLD" prefix and passed along with every timer beacon. On
	 * a successful reply, each listed station has moreNextContentAvailable reset before the map is
	 * cleared.
	 */
	private HashMap mMoreDataRequests = new HashMap();
	/**
	 * Maps a tracking id, written as the decimal string of the long, to the listener waiting for
	 * that action's result. An entry is added when its action is packed into a request and removed
	 * once its result arrives in a reply.
	 */
	private HashMap mAsyncActionsSent;
	/**
	 * Actions queued by addAsyncAction that have not yet been packed into a request. Each builder
	 * that packs them removes or clears them while holding the instance monitor.
	 */
	private Vector mPendingAsyncActions;
	public boolean mOpenAsyncActionType = false;
	private PlatformGeoLocation mLastLocation;
	private BeaconListener mBeaconListener;
	/**
	 * This field and those down to mServerUpdateTime are filled only by initializeFromJSONObject,
	 * for instances built from a parsed reply, and are read back by toJSONObject. The singleton's
	 * beacon loop does not use them.
	 */
	private String mConVersion;
	private ArrayList mStation;
	private HashMap mStatus;
	private HashMap mMoreDataList;
	private ArrayList mData;
	private long mServerUpdateTime; 
	private BeaconsStoppedListener mBeaconsStoppedListener;
	/**
	 * Watchdog armed after each timer beacon. If no reply cancels it first, it reports
	 * ERR_CONTROLREQUEST_TIMEOUT through onBeaconUnsuccessful, which schedules the next regular
	 * beacon.
	 */
	private Timer mFfallbackBeaconTriggerTimer;

	/**
	 * Timer for the next regular beacon. A cancelled Timer cannot be reused, so every path that
	 * reschedules cancels the old one and creates a new Timer.
	 */
	private Timer mBeaconTriggerTimer;

	/**
	 * Created eagerly when the class loads, so the constructor reads the session settings as they
	 * stand at that moment.
	 */
	private static final BeaconManager sInstance = new BeaconManager();
	/**
	 * Static, so a single listener receives the parsed BeaconResponseImpl for replies handled by
	 * any instance's listener, together with the isRenewing flag of the send.
	 */
	private static IOnBeaconResponseListener sOnBeaconResponseListener;


	/**
	 * Receives each successful reply from onBeaconSuccessful once it is parsed into a
	 * BeaconResponseImpl, before any station is updated.
	 */
	public interface IOnBeaconResponseListener{
		public void onBeaconResponse(BeaconResponseImpl responseImpl , boolean isRenewing);
	}

	/**
	 * Uses the foreground beacon interval from the session settings when a session and its
	 * settings exist; otherwise it keeps 15 seconds. It creates a Timer but schedules nothing, so
	 * no beacon runs until one of the send or interval methods is called.
	 */
	private BeaconManager(){
		mSessionStopped = false;

		if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettingsImpl() != null) {
			mCurrentBeaconInterval = SessionImpl.getInstance().getSettingsImpl().getForegroundBeaconInterval();
		}
		mBeaconTriggerTimer = new Timer();
		mBeaconListener = new BeaconListener(this);
		mAsyncActionsSent = new HashMap();
		mPendingAsyncActions = new Vector();
		
		ALog.d(TAG,"BeaconManager initialized with beaconInterval : " +  mCurrentBeaconInterval );
	}


	/**
	 * Returns the singleton instance of the BeaconManager
	 */
	public static BeaconManager getInstance() {
		if (sInstance == null) {
			throw new NullPointerException("You must first call BeaconManager.initialize()");
		}
		return sInstance;
	}


	/**
	 * Replaces any earlier listener. Passing null stops the delivery of parsed replies.
	 */
	public static void setOnBeaconResponseListener(IOnBeaconResponseListener value) {
		BeaconManager.sOnBeaconResponseListener = value;
	}


	/**
	 * Inner class definitions
	 */

	public interface BeaconsStoppedListener {
		void onBeaconsStopped();
	}


	/**
	 * Receives the outcome of each beacon send and updates the owning manager's fields directly.
	 * Both success handlers cancel the fallback watchdog and end by scheduling the next beacon.
	 * The failure handler stops both timers and then either renews the session or retries.
	 */
	public static class BeaconListener implements SendBeaconListener {

		private BeaconManager mBeaconManager;

		public BeaconListener(BeaconManager beaconManager) {
			mBeaconManager = beaconManager;
		}

		/**
		 * Handles a reply that may carry the older "data" and "moreData" form, keyed by serviceId,
		 * as well as the newer "stations" form, keyed by usrStationId. In order, it cancels the
		 * watchdog, resets the more-data flags, adjusts the interval, marks stations that have
		 * more data, merges content items with a computed action list, updates or adds stations,
		 * fires action listeners, and schedules the next beacon.
		 */
		public void onBeaconSuccessful3_11_unused(JSONObject response , boolean isRenewing) {
			ALog.d(TAG2, "BeaconSuccessful3_11 enter");

			// Synchronized because beaconTimerHandler arms this watchdog under the same monitor,
			// on the timer thread.
			synchronized(mBeaconManager){
				if (mBeaconManager.mFfallbackBeaconTriggerTimer != null) {
					mBeaconManager.mFfallbackBeaconTriggerTimer.cancel();
					mBeaconManager.mFfallbackBeaconTriggerTimer = null;
				}
			}

			if (response == null) {
				ALog.d(TAG, "BeaconResponse came back NULL!");
			}

			if (mBeaconManager.mConnectivityIssues) {
				mBeaconManager.mConnectivityIssues = false;
			}

			if (SessionImpl.getInstance() == null) {
				ALog.d(TAG2, "BeaconSuccessful exit session is null");
				return;
			}

			// Got a good response back from the server - let's parse it.
			JSONObject dataObject = null;

			try {
				// If the beacon was successful, it means we were not waiting on a More Data request.
				if (mBeaconManager.mMoreDataRequests != null) {
					Set set = mBeaconManager.mMoreDataRequests.entrySet();
					Iterator it = set.iterator();
					while (it.hasNext()) {
						Map.Entry m = (Map.Entry)it.next();
						String stationId = (String)m.getKey();
						// Stations from the older protocol are looked up under "OLD" followed by
						// the server id.
						StationDescriptionImpl stationToFind = new StationDescriptionImpl("OLD" + stationId);
						StationImpl station = StationManagerImpl.Instance.requestStation(stationToFind);
						if (station != null) {
							station.moreNextContentAvailable = false;
						}
					}
					mBeaconManager.mMoreDataRequests.clear();			
				}

				// optInt yields 0 when the key is absent, so a missing key and an explicit 0 are
				// handled alike. A positive value that differs from the current one is applied
				// directly. A 0 restores the foreground or background setting when the current
				// value differs from it. A negative value changes nothing. Example: the current
				// interval is 30, the reply has no key, and the session is in the foreground with
				// a setting of 15, so setBeaconInterval(15) is called.
				int newBeaconInterval = response.optInt("beaconInterval");

				if (newBeaconInterval >= 0) {
					if (newBeaconInterval != mBeaconManager.mCurrentBeaconInterval) {
						if (newBeaconInterval != 0 && SessionImpl.getInstance() != null) {
							// setBeaconInterval starts a repeating timer. This handler later
							// cancels mBeaconTriggerTimer and replaces it with a single delayed
							// run at the new interval.
							mBeaconManager.setBeaconInterval(newBeaconInterval);
						}
						else if (SessionImpl.getInstance() != null && 
								SessionImpl.getInstance().getInBackgroundMode() == false && 
								mBeaconManager.mCurrentBeaconInterval != SessionImpl.getInstance().getSettingsImpl().getForegroundBeaconInterval()) {
							mBeaconManager.setBeaconInterval(SessionImpl.getInstance().getSettingsImpl().getForegroundBeaconInterval());
						}
						else if (SessionImpl.getInstance().getInBackgroundMode() == true && 
								mBeaconManager.mCurrentBeaconInterval != SessionImpl.getInstance().getSettingsImpl().getBackgroundBeaconInterval()) {
							mBeaconManager.setBeaconInterval(SessionImpl.getInstance().getSettingsImpl().getBackgroundBeaconInterval());
						}
					}					
				}

				long updateTime = response.optLong("updateTime");

				try {
					// Parse through the "moreData" items.
					JSONObject moreDataObject = response.optJSONObject("moreData");

					// Each name in "moreData" is a serviceId whose value must be an Integer. A
					// value above 0 marks the matching "OLD" station as having more content. A
					// value of another type throws ClassCastException, which skips to the outer
					// catch; that catch still reschedules.
					if (moreDataObject != null) {
						JSONArray moreDataNames = moreDataObject.names();
						JSONArray moreDataArray = moreDataObject.toJSONArray(moreDataNames);
						int moreDataLength = moreDataArray.length();
						for (int k = 0; k < moreDataLength; k++) {
							String key = (String) moreDataNames.get(k);
							Integer value = (Integer) moreDataArray.get(k);
							int hasMoreData = value.intValue();
							if (hasMoreData > 0) {
								String stationId = key;
								// We have more data - so set it on the station
								StationDescriptionImpl stationToFind = new StationDescriptionImpl("OLD" + stationId);
								StationImpl station = StationManagerImpl.Instance.requestStation(stationToFind);
								if (station == null) {
									ALog.w(TAG, "AhaSDK: Recieved MoreData for contentId: " + stationId + " Not in StationManager");
								} else {
									station.moreNextContentAvailable = true;
								}
							}
						}
					}

					// Get a JSONArray of the station's object (regular OLD protocol)
					JSONArray dataArray = response.optJSONArray("data");

					// Each entry's "serviceId" becomes the key "OLD" followed by the number.
					// Entries for stations that StationManagerImpl does not know are skipped. A
					// missing "content" array throws JSONException, which abandons the rest of the
					// parsing while still scheduling the next beacon.
					if (dataArray != null) {
						int dataLength = dataArray.length();
						for (int d = 0; d < dataLength; d++) {

							dataObject = dataArray.getJSONObject(d);

							String stationId = "OLD" + String.valueOf(dataObject.optLong("serviceId"));
							StationDescriptionImpl stationToFind = new StationDescriptionImpl(stationId);
							StationImpl station = StationManagerImpl.Instance.requestStation(stationToFind);

							if (station != null) {
								JSONArray contentArray = dataObject.getJSONArray("content");
								int contentLength = contentArray.length();
								boolean contentAdded = false;
								for (int j = 0; j < contentLength; j++) {

									JSONObject currentContent = contentArray.getJSONObject(j);
									// The item is built against its station, and the actions
									// computed below are attached before the item is placed in the
									// list.
									ContentImpl newContent = new ContentImpl(currentContent, station);
									boolean replacedContent = false;
									// Content is normally kept newest first by publishedTime. LBS
									// stations, and children of an LBS parent, are appended in
									// arrival order instead. publishOrderPosition starts at the
									// end of the list, so an item older than all the others is
									// appended.
									boolean shouldOrderByPublish = true;
									int publishOrderPosition = station.getContentListCount();

									// Make sure the content list is in the correct order ("most recent" first?) 
									int currContentListSize = station.getContentListCount();
									if (station.getStationClass() == StationClass.LBS) {
										shouldOrderByPublish = false; // set the flag so we don't order by last updated
									} else if (station.parentStation != null &&
											station.parentStation.getStationClass() == StationClass.LBS) {
										shouldOrderByPublish = false; // set the flag so we don't order by last updated
									}

									ArrayList currContentActions = new ArrayList();

									//Add basic actions
									currContentActions.add(ContentAction.PLAY);
									currContentActions.add(ContentAction.REVERSE);
									currContentActions.add(ContentAction.FORWARD);
									currContentActions.add(ContentAction.CHANGE);

									boolean hasParent = false;
									if (station.parentStation != null) {
										hasParent = true;
									}

									//parse "filestream", if it's true, enable TIMESHIFT
									String hasFilestream = (String)station.stationDescription.getCustomParams().get("filestream");
									if (hasFilestream == null && hasParent == true) {
										hasFilestream = (String)station.parentStation.stationDescription.getCustomParams().get("filestream");
									}

									if (hasFilestream != null) {
										if (hasFilestream.equals("true")) {
											//We have a filestream so enable TIMESHIFT
											currContentActions.add(ContentAction.TIMESHIFT);				
										}
									}			

									//parse "audiopause", if it's true, enable PAUSE
									String hasAudiopause = (String)station.stationDescription.getCustomParams().get("audiopause");

									if (hasAudiopause == null && hasParent == true) {
										hasAudiopause = (String)station.parentStation.stationDescription.getCustomParams().get("audiopause");								
									}

									// Only the exact string "true" enables PAUSE. Any other value,
									// or no value on either the child or the parent, yields STOP,
									// so every item gets exactly one of the two.
									if (hasAudiopause != null) {
										if (hasAudiopause.equals("true")) {
											currContentActions.add(ContentAction.PAUSE);
										} else {
											currContentActions.add(ContentAction.STOP);				
										}
									} else {
										//Unless new customParam is explicitely set to true,  don't support PAUSE and use STOP instead
										currContentActions.add(ContentAction.STOP);				
									}

									//Add LIKE/DISLIKE unless it's a magnet, facebook or traffic station; in that case the parent station decides
									if (station.stationDescription.mType != StationDescriptionImpl.StationType.STATION_TYPE_MAGNET && 
											station.stationDescription.mType.getStationType() != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_GROUP_MAGNET.getStationSubtype() && 
											station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_VOICENOTES_FACEBOOK &&
											station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_BASE && 
											station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_EXPLICIT &&
											station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_AUTOMATIC &&
											station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_NEARBY &&
											station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_MAX &&
											station.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_VOICENOTES_CITY) {
										// Reached when the station's own type and subtype fall
										// outside the magnet, group magnet, Facebook voice note,
										// traffic and city voice note set. Otherwise the parent,
										// if there is one, is tested against the same set.
										currContentActions.add(ContentAction.LIKE);
										currContentActions.add(ContentAction.DISLIKE);
									} else if (hasParent == true &&
											station.parentStation.stationDescription.mType != StationDescriptionImpl.StationType.STATION_TYPE_MAGNET &&
											station.parentStation.stationDescription.mType.getStationType() != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_GROUP_MAGNET.getStationSubtype() && 
											station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_VOICENOTES_FACEBOOK &&
											station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_BASE && 
											station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_EXPLICIT &&
											station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_AUTOMATIC &&
											station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_NEARBY &&
											station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_TRAFFIC_MAX &&
											station.parentStation.stationDescription.mSubtype != StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_VOICENOTES_CITY) {
										currContentActions.add(ContentAction.LIKE);
										currContentActions.add(ContentAction.DISLIKE);
									}

									//Facebook voice notes always get LIKE
									if (station.stationDescription.mSubtype == StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_VOICENOTES_FACEBOOK) {
										currContentActions.add(ContentAction.LIKE);
									}

									//Get the room Type parent/child
									String room = (String)station.stationDescription.getCustomParams().get("roomType");			
									if (room == null && hasParent == true) {
										room = (String)station.parentStation.stationDescription.getCustomParams().get("roomType");
									}

									//Get the twitter handle
									String twitter = (String)station.stationDescription.getCustomParams().get("twitter");
									if (twitter == null && hasParent == true) {
										twitter = (String)station.parentStation.stationDescription.getCustomParams().get("twitter");
									}

									//Get category type, traffic/weather/sports
									String category = (String)station.stationDescription.getCustomParams().get("category");
									if (category == null && hasParent == true) {
										category = (String)station.parentStation.stationDescription.getCustomParams().get("category");
									}

									//Add CALL if there is a phone number
									if (newContent.layer2.get("phone") != null) {
										currContentActions.add(ContentAction.CALL);
										newContent.setPhone((String)newContent.layer2.get("phone"));
									}

									//Add Navigate if there is an address
									if (newContent.layer2.get("address") != null) {
										currContentActions.add(ContentAction.NAVIGATE);
									}

									//Finally - parse for generic commands from the server

									//Look for share
									String canShare = (String)station.stationDescription.getCustomParams().get("share");
									if (canShare == null && hasParent == true) {
										canShare = (String)station.parentStation.stationDescription.getCustomParams().get("share");
									}
									if (canShare != null) {
										if (canShare.equals("true")) {
											//We have a share so enable share
											currContentActions.add(ContentAction.SHARE);				
										}
									}			

									//Look for bookmark
									String canBookmark = (String)station.stationDescription.getCustomParams().get("bookmark");
									if (canBookmark == null && hasParent == true) {
										canBookmark = (String)station.parentStation.stationDescription.getCustomParams().get("bookmark");
									}
									if (canBookmark != null) {
										if (canBookmark.equals("true")) {
											//We have a bookmark so enable bookmark
											currContentActions.add(ContentAction.BOOKMARK);				
										}
									}			

									//Look for follow
									String canFollow = (String)station.stationDescription.getCustomParams().get("follow");
									if (canFollow == null && hasParent == true) {
										canFollow = (String)station.parentStation.stationDescription.getCustomParams().get("follow");
									}
									if (canFollow != null) {
										if (canFollow.equals("true")) {
											//We have a follow so enable follow
											currContentActions.add(ContentAction.FOLLOW);				
										}
									}			


									//Pass actions to new content from station
									if (currContentActions.size() == 0) {
										newContent.contentActions = new ContentAction[0];
									} else {
										int actionSize = currContentActions.size();
										newContent.contentActions = new ContentAction[actionSize];
										for (int k = 0; k < actionSize; k++) {
											newContent.contentActions[k] = (ContentAction)currContentActions.get(k);
										}
									}



									// Scans the existing list once. An item with a different
									// contentId may lower publishOrderPosition to the first index
									// that holds an older item. An item with the same contentId is
									// replaced in place. Example: with publish times [300, 200,
									// 100], a new item at 250 first beats index 1, so it is
									// inserted between 300 and 200.
									for (int l = 0; l < currContentListSize; l++) {
										if (!((ContentImpl)station.getContentList().get(l)).getContentId().equals(newContent.getContentId())) {
											if (shouldOrderByPublish == true &&
													newContent.publishedTime > 0 &&
													newContent.publishedTime > ((ContentImpl)station.getContentList().get(l)).publishedTime &&
													l < publishOrderPosition) {
												publishOrderPosition = l;
											}
											continue;
										}
										// Get the ThirdPartyId() from the previous item, put it into the new one, then remove the old one
										long prevId = ((ContentImpl)station.getContentList().get(l)).getUniqueThirdPartyId();
										newContent.setUniqueThirdPartyId(prevId);

										station.removeFromContentList(l);
										station.addToContentList(l, newContent);
										if (station.parentStation != null) {
											// Mirrors the replacement into the parent's list at
											// the index with the same contentId. Any exception
											// raised while doing so is ignored.
											if (station.parentStation.getContentList() != null) try {
												currContentListSize = station.getContentListSize();
												for (int m = 0; m < currContentListSize; m++) {
													if (((ContentImpl)station.parentStation.getContentList().get(m)).getContentId().equals(newContent.getContentId())) {
														station.parentStation.removeFromContentList(m);
														station.parentStation.addToContentList(m, newContent);
														break;
													}
												}
											} catch (Exception ex) {
											}
										}
										shouldOrderByPublish = false;
										replacedContent = true;
										break;
									}
									// A new item goes into the child list, either at its
									// publish-time position or at the end. It is appended to the
									// parent's list unless it is already there. Only additions,
									// not in-place replacements, set contentAdded and so trigger
									// the change notifications below.
									if (replacedContent == false) { // We are adding the newContent
										// Insert at the position found by publish time, or append
										if (shouldOrderByPublish == true) {
											station.addToContentList(publishOrderPosition, newContent);
										} else {
											station.addToContentList(newContent);
										}
										contentAdded = true;
										if (station.parentStation != null) {
											if (station.parentStation.getContentList() == null) {
												station.parentStation.clearContentList();
											}
											if (!station.parentStation.contentListContains(newContent)) {
												station.parentStation.addToContentList(newContent);											
											}
										}
									}
								}
								if (contentAdded == true) {
									station.notifyContentListChange(ErrorImpl.NO_ERROR);
									// The parent is notified as well, because additions are
									// mirrored into its list.
									if (station.parentStation != null) {
										station.parentStation.notifyContentListChange(ErrorImpl.NO_ERROR);						
									}
								}
							}
						}
					}

					/*
					 * Now, let's parse AND broadcast the stations array.
					 */
					JSONArray stationsArray = response.optJSONArray("stations");

					// The newer protocol keys stations by "NEW" followed by usrStationId. An
					// unknown station is created from its "description", added to
					// StationManagerImpl, and announced at once; without a "description",
					// JSONException skips the entry. A known station has its state and description
					// applied only where the reply carries those objects.
					if (stationsArray != null) {
						int l = stationsArray.length();
						ALog.d(TAG,"BeaconManager :New Proto stations size: " + l );


						for (int i = 0; i < l; i++) {

							try {
								JSONObject stationObject = stationsArray.getJSONObject(i);
								/*
								 * First check to see if this station is in our already in the StationManager
								 * 
								 * If not, add the received value.
								 * 
								 * Remember: the usrStationId must be passed on all future invocations to the server and it belongs to a station
								 */
								String stationId = "NEW" + stationObject.optString("usrStationId");
								StationDescriptionImpl stationToFind = new StationDescriptionImpl(stationId);
								StationImpl station = StationManagerImpl.Instance.requestStation(stationToFind);

								if (station == null) {
									JSONObject descriptionObject = stationObject.getJSONObject("description");
									// The key is rebuilt from the raw id through
									// StringUtility.createCopy, and the description is parsed with
									// StationDescriptionImpl.create.
									String usrStationId = "NEW" + StringUtility.createCopy(stationObject.getString("usrStationId"));
									StationDescriptionImpl description = StationDescriptionImpl.create(descriptionObject, usrStationId);

									StationManagerImpl.Instance.addStation(description);
									StationImpl addedStation = StationManagerImpl.Instance.requestStation(description);
									// The full station object is applied to the new station before
									// its unique ids are refreshed and the change to the station
									// list is announced.
									addedStation.update(stationObject, usrStationId);
									addedStation.updateUniqueIds();
									StationManagerImpl.Instance.sendStationListChangeNotification();
									station = addedStation;
								} else {
									boolean updateStation = false;

									ErrorImpl theChange = null;

									// Check fot the stationState change from the server
									JSONObject stationStateObject = stationObject.optJSONObject("stationState");
									// A status of "ACTIVE" sets ACTIVE, with authState REQUIRED
									// when extAppStatus is "REQUIRED" and OK otherwise. Any other
									// status sets INACTIVE and leaves authState unchanged. The
									// state version and the external app URL are stored in either
									// case.
									if (stationStateObject != null) {
										station.setStateVersion(stationStateObject.getLong("stateVer"));
										String status = stationStateObject.getString("status");
										String authStatus = stationStateObject.optString("extAppStatus");
										String authUrl = stationStateObject.optString("extAppUrl");
										station.setExtAppUrl(authUrl);

										if (status.equals("ACTIVE")) {
											station.state = StationState.ACTIVE;
											if (authStatus != null && authStatus.equals("REQUIRED")) {
												station.authState = StationAuthState.REQUIRED;
											} else {
												station.authState = StationAuthState.OK;
											}
										} else {
											station.state = StationState.INACTIVE;
										}

										updateStation = true;
										theChange = new ErrorImpl(-1, "Station State has changed.");
									}

									// Check for the stationDescription change from the server
									JSONObject descriptionObject = stationObject.optJSONObject("description");
									// Description fields overwrite the stored ones. When
									// customParams is present it replaces the whole map, and
									// "tags" is then written into that map. A missing name or
									// iconURL throws before anything changes. A missing actionDefs
									// throws after the other fields are set and the old action
									// definitions are cleared.
									if (descriptionObject != null) {
										String name = descriptionObject.getString("name");
										String iconURL = descriptionObject.getString("iconURL");
										String likeIconURL = descriptionObject.optString("likeImageURL");
										String dislikeIconURL = descriptionObject.optString("dislikeImageURL");
										String likeSelectedURL = descriptionObject.optString("likeSelectedURL");
										String dislikeSelectedURL = descriptionObject.optString("dislikeSelectedURL");
										String providerImageUrl = StringUtility.createCopy(descriptionObject.optString("contentProviderLogoURL"));
										String about = descriptionObject.optString("about");
										String configURL = descriptionObject.optString("configAppURL");
										String stationClass = descriptionObject.optString("stationClass");
										boolean isFeatured = descriptionObject.optBoolean("featured");
										String smId = StringUtility.createCopy(descriptionObject.optString("smId"));
										String tags = StringUtility.createCopy(descriptionObject.optString("tags"));
										JSONArray viewModes = descriptionObject.optJSONArray("viewModes");

										station.stationDescription.setName(name);
										station.stationDescription.setIconURL(iconURL);
										station.stationDescription.setLikeIconURL(likeIconURL);
										station.stationDescription.setDislikeIconURL(dislikeIconURL);
										station.stationDescription.setLikeSelectedIconURL(likeSelectedURL);
										station.stationDescription.setDislikeSelectedIconURL(dislikeSelectedURL);
										station.stationDescription.setAbout(about);
										station.stationDescription.setIsExplicit(descriptionObject.optBoolean("explicit"));
										//presetIndex defaults to Integer.MAX_VALUE when absent
										station.mPresetIndex = descriptionObject.has("presetIndex")
												? descriptionObject.getInt("presetIndex") : Integer.MAX_VALUE;
										station.stationDescription.setPresetIndex(station.getPresetIndex());
										JSONObject customParams = descriptionObject.optJSONObject("customParams");
										if (customParams != null) {
											HashMap customParameters = mBeaconManager.parseCustomParameters(customParams);
											station.stationDescription.mCustomParams = customParameters;
										}
										if (tags != null) {
											if (station.stationDescription.getCustomParams() == null) {
												station.stationDescription.mCustomParams = new HashMap();
											}
											station.stationDescription.getCustomParams().put("tags", tags);

										}
										station.setContentProviderLogoUrlText(providerImageUrl);
										station.setConfigAppUrlText(configURL);
										station.setStationClass(stationClass.equals("lbs") ? StationClass.LBS : StationClass.REGULAR);
										station.setIsFeatured(isFeatured);
										station.setStationManagerId(smId);
										// A null viewModes keeps the existing list instead of
										// clearing it.
										if (viewModes != null) {
											ArrayList viewModeLocalList = new ArrayList();
											for (int viewArrayIndex = 0; viewArrayIndex < viewModes.length(); viewArrayIndex++) {
												viewModeLocalList.add(viewModes.get(viewArrayIndex));
											}

											((StationDescriptionImpl)station.getStationDescription()).setViewModeList(viewModeLocalList);

										} else {
											ALog.d(TAG, "Server sent view mode is NULL, not changing the present view modes as the station already exists");
										}
										station.clearActionDefs(); // Remove the old action definitions

										// Add the new action definitions (if available)
										JSONArray actionDefs = descriptionObject.getJSONArray("actionDefs");
										int actionDefsLength = actionDefs.length();
										if (actionDefsLength > 0) {
											for (int j = 0; j < actionDefsLength; j++) {
												ActionDefinitionImpl actionDef = ActionDefinitionImpl.fromJSONObject(actionDefs.getJSONObject(j));
												station.addActionDef(actionDef);
											}
										}

										updateStation = true;
										theChange = new ErrorImpl(-1, "Station Description has changed.");
									}

									// Notifies through notifyContentListChange with an ErrorImpl
									// whose text names the last change applied. When both state
									// and description change, the description message is the one
									// reported.
									if (updateStation == true) {			
										station.notifyContentListChange(theChange);
									}
								}

								// If this was an action response, call the onSuccessful
								JSONArray actionResults = stationObject.optJSONArray("actionResults");

								// Each result is matched by trackingId to the listener stored when
								// its action was sent, and success is false when the result has an
								// "error" object. The entry is removed after the listener fires,
								// so a repeated result for the same id calls nobody. Listeners run
								// while this manager's monitor is held.
								if (actionResults != null) {
									int actionResultsLength = actionResults.length();

									for (int j = 0; j < actionResultsLength; j++) {
										JSONObject actionResultElement = actionResults.getJSONObject(j);
										String trackingId = actionResultElement.getString("trackingId");
										synchronized(mBeaconManager) {
											AsynchronousActionResultListener listener = (AsynchronousActionResultListener)
													mBeaconManager.mAsyncActionsSent.get(trackingId);

											if (listener != null) {
												// We have a listener, so we need to fire
												JSONObject error = actionResultElement.optJSONObject("error");
												if (error != null) {
													listener.onActionResult(false, null);													
												} else {
													listener.onActionResult(true, null);											
												}
												mBeaconManager.mAsyncActionsSent.remove(trackingId);						
											}
										}
									}
								}

								//Now we have the contentUpdate
								JSONObject contentList = stationObject.optJSONObject("contentUpdate");
								// JSONTranslateReader merges the "contentUpdate" object into the
								// station and reports whether content was added, which decides the
								// notification.
								boolean contentAdded = JSONTranslateReader.receivedContentUpdate(contentList, station);

								// Notify about the added content
								JSONTranslateReader.updatedAddedContent(contentAdded, station);

							} catch (JSONException e) {
								e.printStackTrace();
								ALog.e(TAG, "Error in parsing returned new protocol data for Beacon successful.",e);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ALog.e(TAG, "Error in parsing return data for Beacon successful.", e);
				}

				// Replaces whatever timer is running, including a repeating one started by
				// setBeaconInterval above, with a single run after mCurrentBeaconInterval seconds.
				// When the session is stopped, the timer stays cleared. Example: an interval of 15
				// gives a delay of 15000 ms.
				if (mBeaconManager.mBeaconTriggerTimer != null) {
					mBeaconManager.mBeaconTriggerTimer.cancel();
					mBeaconManager.mBeaconTriggerTimer = null;
				}
				if (mBeaconManager.mSessionStopped == true) {
					ALog.d(TAG2, "BeaconSuccessful exit session stopped");
					return;
				}
				mBeaconManager.mBeaconTriggerTimer = new Timer();
				mBeaconManager.mBeaconTriggerTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mBeaconManager.beaconTimerHandler();
					}	
				}, mBeaconManager.mCurrentBeaconInterval * 1000
						);
			} catch (Exception e) {
				e.printStackTrace();
				ALog.w(TAG,"Beacon successfull, response failed and scheduling for next.",e);
				if (mBeaconManager.mBeaconTriggerTimer != null) {
					mBeaconManager.mBeaconTriggerTimer.cancel();
					mBeaconManager.mBeaconTriggerTimer = null;
				}
				mBeaconManager.mBeaconTriggerTimer = new Timer();
				mBeaconManager.mBeaconTriggerTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mBeaconManager.beaconTimerHandler();
					}	
				}, mBeaconManager.mCurrentBeaconInterval * 1000
						);	
			}
			// If we get here, we parsed any actions.
			ALog.d(TAG2, "BeaconSuccessful exit");
		}

		@Override
		public void onBeaconSuccessful(JSONObject response , boolean isRenewing) {
			ALog.d(TAG2, "BeaconSuccessful enter");

			//Make sure that the session is connected!
			if(SessionImpl.getInstance() != null){
				SessionImpl.getInstance().setSessionState(SessionState.CONNECTED);
			}

			

			synchronized(mBeaconManager){
				if (mBeaconManager.mFfallbackBeaconTriggerTimer != null) {
					mBeaconManager.mFfallbackBeaconTriggerTimer.cancel();
					mBeaconManager.mFfallbackBeaconTriggerTimer = null;
				}
			}

			if (response == null) {
				 ALog.d(TAG, "BeaconResponse came back NULL!");
			}

			if (mBeaconManager.mConnectivityIssues) {
				mBeaconManager.mConnectivityIssues = false;
			}

			if (SessionImpl.getInstance() == null) {
				ALog.d(TAG2, "BeaconSuccessful exit session is null");
				return;
			}

			// Got a good response back from the server - let's parse it.
			try {
				// A parse failure here is logged and does not stop the station updates below.
				BeaconResponseImpl beaconResponse = BeaconResponseImpl.fromJSONObject(response);
				if (sOnBeaconResponseListener != null) {
					sOnBeaconResponseListener.onBeaconResponse(beaconResponse,isRenewing);
				}
			} catch (JSONException e1) {
				ALog.e(TAG, "error parsing beaconResponse",e1);
			}

			try {
				// If the beacon was successful, it means we were not waiting on a More Data request.
				if (mBeaconManager.mMoreDataRequests != null) {
					Set set = mBeaconManager.mMoreDataRequests.entrySet();
					Iterator it = set.iterator();
					while (it.hasNext()) {
						Map.Entry m = (Map.Entry)it.next();
						String stationId = (String)m.getKey();
						StationDescriptionImpl stationToFind = new StationDescriptionImpl("OLD" + stationId);
						StationImpl station = StationManagerImpl.Instance.requestStation(stationToFind);
						if (station != null) {
							station.moreNextContentAvailable = false;
						}
					}
					mBeaconManager.mMoreDataRequests.clear();			
				}

				/** 
				 * Retrieve the beacon interval from the received beaconResponse.
				 * Check for following three cases
				 * 1) beaconInterval = 0
				 * 2) beaconInterval > 0
				 * 3) beaconInterval is null /not present in the response.
				 */
				int newBeaconInterval = response.optInt("beaconInterval");

				// Example: in background mode with a background setting of 60 and a current
				// interval of 15, a reply with 0 or no key calls setBeaconInterval(60), while a
				// reply with 20 calls setBeaconInterval(20).
				if (newBeaconInterval >= 0) {
					if (newBeaconInterval != mBeaconManager.mCurrentBeaconInterval) {
						if (newBeaconInterval != 0 && SessionImpl.getInstance() != null) {
							mBeaconManager.setBeaconInterval(newBeaconInterval);
						}
						else if (SessionImpl.getInstance() != null && 
								SessionImpl.getInstance().getInBackgroundMode() == false && 
								mBeaconManager.mCurrentBeaconInterval != SessionImpl.getInstance().getSettingsImpl().getForegroundBeaconInterval()) {
							mBeaconManager.setBeaconInterval(SessionImpl.getInstance().getSettingsImpl().getForegroundBeaconInterval());
						}
						else if (SessionImpl.getInstance() != null && 
								SessionImpl.getInstance().getInBackgroundMode() == true && 
								mBeaconManager.mCurrentBeaconInterval != SessionImpl.getInstance().getSettingsImpl().getBackgroundBeaconInterval()) {
							mBeaconManager.setBeaconInterval(SessionImpl.getInstance().getSettingsImpl().getBackgroundBeaconInterval());
						}
					}					
				}

				long updateTime = response.optLong("updateTime");

				/*
				 * Now, let's parse AND broadcast the stations array.New Protocol
				 */
				JSONArray stationsArray = response.optJSONArray("stations");

				if (stationsArray != null) {
					// Collected across the whole loop so that the station-list notification is
					// sent once, after every entry. It is also sent whenever isRenewing is true,
					// even if no station was added.
					boolean isNewStation = false;
					int l = stationsArray.length();
					ALog.d(TAG,"New Proto stations size: " + l );


					for (int i = 0; i < l; i++) {

						StationImpl station = null;
						try {
							JSONObject stationObject = stationsArray.getJSONObject(i);
							/*
							 * First check to see if this station is in our already in the StationManager
							 * 
							 * If not, add the received value.
							 * 
							 * Remember: the usrStationId must be passed on all future invocations to the server and it belongs to a station
							 */
							String stationId = "NEW" + stationObject.optString("usrStationId");
							StationDescriptionImpl stationToFind = new StationDescriptionImpl(stationId);
							StationImpl stationImpl = StationManagerImpl.Instance.requestStation(stationToFind);
							
							// An unknown station is added only when the entry carries
							// "description". Otherwise station stays null, and the entry's action
							// results and content update are skipped.
							if (stationImpl == null) {
								ALog.w(TAG,"station NOT found usrStationId = " + stationId);
								// Currently only broadcast new stations when we have ALL of the data
								if (stationObject.has("description")) {
									JSONObject descriptionObject = stationObject.getJSONObject("description");
									// The description is built with fromJSONObject, and the
									// prefixed id is set on it afterwards.
									StationDescriptionImpl description = StationDescriptionImpl.fromJSONObject(descriptionObject);
									description.setStationId(stationId);

									StationManagerImpl.Instance.addStation(description);
									StationImpl addedStation = StationManagerImpl.Instance.requestStation(description);
									addedStation.update(stationObject, stationId);
									addedStation.updateUniqueIds();
									addedStation.updateUniqueIds();
									station = addedStation;
									isNewStation = true;
								}
							} else {
								station = stationImpl;

								boolean updateStation = false;

								ErrorImpl theChange = null;

								// Check fot the stationState change from the server
								JSONObject stationStateObject = stationObject.optJSONObject("stationState");
								if (stationStateObject != null) {
									station.setStateVersion(stationStateObject.getLong("stateVer"));
									String status = stationStateObject.getString("status");
									String authStatus = stationStateObject.optString("extAppStatus");
									String authUrl = stationStateObject.optString("extAppUrl");
									station.setExtAppUrl(authUrl);

									if (status.equals("ACTIVE")) {
										station.state = StationState.ACTIVE;
										if (authStatus != null && authStatus.equals("REQUIRED")) {
											station.authState = StationAuthState.REQUIRED;
										} else {
											station.authState = StationAuthState.OK;
										}
									} else {
										station.state = StationState.INACTIVE;
									}

									updateStation = true;
									theChange = new ErrorImpl(-1, "Station State has changed.");
								}

								// Check for the stationDescription change from the server
								JSONObject descriptionObject = stationObject.optJSONObject("description");
								if (descriptionObject != null) {
									String name = descriptionObject.getString("name");
									String iconURL = descriptionObject.getString("iconURL");
									String likeIconURL = descriptionObject.optString("likeImageURL");
									String dislikeIconURL = descriptionObject.optString("dislikeImageURL");
									String likeSelectedURL = descriptionObject.optString("likeSelectedURL");
									String dislikeSelectedURL = descriptionObject.optString("dislikeSelectedURL");
									String providerImageUrl = StringUtility.createCopy(descriptionObject.optString("contentProviderLogoURL"));
									String about = descriptionObject.optString("about");
									String configURL = descriptionObject.optString("configAppURL");
									String stationClass = descriptionObject.optString("stationClass");
									boolean isFeatured = descriptionObject.optBoolean("featured");
									String smId = StringUtility.createCopy(descriptionObject.optString("smId"));
									String tags = StringUtility.createCopy(descriptionObject.optString("tags"));
									JSONArray viewModes = descriptionObject.optJSONArray("viewModes");

									station.stationDescription.setName(name);
									station.stationDescription.setIconURL(iconURL);
									station.stationDescription.setLikeIconURL(likeIconURL);
									station.stationDescription.setDislikeIconURL(dislikeIconURL);
									station.stationDescription.setLikeSelectedIconURL(likeSelectedURL);
									station.stationDescription.setDislikeSelectedIconURL(dislikeSelectedURL);
									station.stationDescription.setAbout(about);
									station.stationDescription.setIsExplicit(descriptionObject.optBoolean("explicit"));
									//presetIndex defaults to Integer.MAX_VALUE when absent
									station.mPresetIndex = descriptionObject.has("presetIndex")
											? descriptionObject.getInt("presetIndex") : Integer.MAX_VALUE;
									station.stationDescription.setPresetIndex(station.getPresetIndex());
									JSONObject customParams = descriptionObject.optJSONObject("customParams");
									if (customParams != null) {
										HashMap customParameters = mBeaconManager.parseCustomParameters(customParams);
										station.stationDescription.mCustomParams = customParameters;
									}
									if (tags != null) {
										if (station.stationDescription.getCustomParams() == null) {
											station.stationDescription.mCustomParams = new HashMap();
										}
										station.stationDescription.getCustomParams().put("tags", tags);

									}
									station.setContentProviderLogoUrlText(providerImageUrl);
									station.setConfigAppUrlText(configURL);
									station.setStationClass(stationClass.equals("lbs") ? StationClass.LBS : StationClass.REGULAR);
									station.setIsFeatured(isFeatured);
									station.setStationManagerId(smId);
									if(viewModes!=null)
									{
										ArrayList viewModeLocalList = new ArrayList();
										for (int viewArrayIndex = 0; viewArrayIndex < viewModes.length(); viewArrayIndex++) {
											viewModeLocalList.add(viewModes.get(viewArrayIndex));
										}

										((StationDescriptionImpl)station.getStationDescription()).setViewModeList(viewModeLocalList);
									}else{
										ALog.d(TAG, "Server sent view mode is NULL, not changing the present view modes as the station already exists");
									}
                                    station.clearActionDefs(); // Remove the old action definitions
									// Add the new action definitions (if available)
									JSONArray actionDefs = descriptionObject.getJSONArray("actionDefs");
									int actionDefsLength = actionDefs.length();
									if (actionDefsLength > 0) {
										for (int j = 0; j < actionDefsLength; j++) {
											ActionDefinitionImpl actionDef = ActionDefinitionImpl.fromJSONObject(actionDefs.getJSONObject(j));
											station.addActionDef(actionDef);
										}
									}

									updateStation = true;
									theChange = new ErrorImpl(-1, "Station Description has changed.");
								}

								// Known stations report field changes through
								// notifyOnStationChanged here, not through the content-list
								// notification.
								if (updateStation == true) {			
									station.notifyOnStationChanged(theChange);
								}
							}

							// If this was an action response, call the onSuccessful
							if (station != null) {
								JSONArray actionResults = stationObject.optJSONArray("actionResults");

								if (actionResults != null) {
									int actionResultsLength = actionResults.length();

									for (int j = 0; j < actionResultsLength; j++) {
										JSONObject actionResultElement = actionResults.getJSONObject(j);
										String trackingId = actionResultElement.getString("trackingId");
										synchronized(mBeaconManager) {
											AsynchronousActionResultListener listener = (AsynchronousActionResultListener)
													mBeaconManager.mAsyncActionsSent.get(trackingId);

											if (listener != null) {
												// We have a listener, so we need to fire
												JSONObject error = actionResultElement.optJSONObject("error");
												if (error != null) {
													listener.onActionResult(false, null);													
												} else {
													listener.onActionResult(true, null);											
												}
												mBeaconManager.mAsyncActionsSent.remove(trackingId);						
											}
										}
									}
								}

								//Now we have the contentUpdate
								JSONObject contentList = stationObject.optJSONObject("contentUpdate");
								boolean contentAdded = JSONTranslateReader.receivedContentUpdate(contentList, station);

								// Notify about the added content
								JSONTranslateReader.updatedAddedContent(contentAdded, station);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ALog.e(TAG, "Error in parsing returned new protocol data for Beacon successful.",e);
						}
					}
					if (isRenewing || isNewStation) {
						StationManagerImpl.Instance.sendStationListChangeNotification();						
					}
				}

				// A stopped session leaves no timer. Otherwise one beacon is scheduled after the
				// current interval.
				if (mBeaconManager.mBeaconTriggerTimer != null) {
					mBeaconManager.mBeaconTriggerTimer.cancel();
					mBeaconManager.mBeaconTriggerTimer = null;
				}
				if (mBeaconManager.mSessionStopped == true) {
					ALog.d(TAG2, "BeaconSuccessful exit session stopped");
					return;
				}
				mBeaconManager.mBeaconTriggerTimer = new Timer();
				mBeaconManager.mBeaconTriggerTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mBeaconManager.beaconTimerHandler();
					}	
				}, mBeaconManager.mCurrentBeaconInterval * 1000
						);
			} catch (Exception e) {
				e.printStackTrace();
				ALog.w(TAG,"Beacon successfull, response failed and scheduling for next.",e);
				if (mBeaconManager.mBeaconTriggerTimer != null) {
					mBeaconManager.mBeaconTriggerTimer.cancel();
					mBeaconManager.mBeaconTriggerTimer = null;
				}
				mBeaconManager.mBeaconTriggerTimer = new Timer();
				mBeaconManager.mBeaconTriggerTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mBeaconManager.beaconTimerHandler();
					}	
				}, mBeaconManager.mCurrentBeaconInterval * 1000
						);	
			}
			
			ALog.d(TAG2, "onBeaconSuccessful exit");
		}

		@Override
		public void onBeaconUnsuccessful(ErrorCode error) {

			//Stop further schedules until we renew session
			synchronized(mBeaconManager){
				if (mBeaconManager.mFfallbackBeaconTriggerTimer != null) {
					mBeaconManager.mFfallbackBeaconTriggerTimer.cancel();
					mBeaconManager.mFfallbackBeaconTriggerTimer = null;
				}
				if (mBeaconManager.mBeaconTriggerTimer != null) {
					mBeaconManager.mBeaconTriggerTimer.cancel();
					mBeaconManager.mBeaconTriggerTimer = null;
				}
			}

			// Session expiry marks the session DISCONNECTED, which also stops beaconTimerHandler
			// from sending, and requests a renewal. With no session, the service state is set to 0
			// and the listeners are told that no new session is being created.
			if (error == ErrorCode.ERR_SESSION_EXPIRED) {
				boolean isCreatingNewSession = true;

				if (SessionImpl.getInstance() != null) {
					SessionImpl.getInstance().setSessionState(SessionState.DISCONNECTED);
					// Here, we need to renew the session

					SessionImpl.getInstance().requestSessionRenew();
				} else {
					// No session to renew
					isCreatingNewSession = false;
					AhaServiceImpl.getInstance().setServiceState(0);
				}

				// Tell the listeners that the session was invalidated
				if (AhaServiceImpl.getInstance() != null) {
					AhaServiceImpl.getInstance().notifySessionInvalidatedListeners(isCreatingNewSession);
				}
			}
			else{	

				// Only the no-connectivity and maintenance errors set mConnectivityIssues. A
				// timeout or any other code reschedules without touching it.
				if (error == ErrorCode.ERR_NO_NETWORK_CONNECTIVITY) {
					mBeaconManager.mConnectivityIssues = true;
				} else if (error == ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE) {
					mBeaconManager.mConnectivityIssues = true;
				}

				if(mBeaconManager.mSessionStopped==false){
					mBeaconManager.mBeaconTriggerTimer = new Timer();
					mBeaconManager.mBeaconTriggerTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							mBeaconManager.beaconTimerHandler();
						}
					}, mBeaconManager.mCurrentBeaconInterval * 1000);
				}
			}
		}
	}

	/**
	 * The same listener instance is handed to the transport for timer beacons and is called
	 * directly by the synchronous sends.
	 */
	protected BeaconListener getBeaconListener() {
		return mBeaconListener;
	}

	/**
	 * Sets only the flag and leaves the timers alone. A timer already scheduled still fires, but
	 * beaconTimerHandler then sends nothing.
	 */
	public void setSessionStopped(boolean value){
		mSessionStopped = value;
	}

	public void setBeaconsStoppedListener(BeaconsStoppedListener listener){
		mBeaconsStoppedListener = listener;
	}

	public String getConVersion(){
		return mConVersion;
	}

	public void setConVersion(String conVER)
	{
		mConVersion=conVER;
	}

	public ArrayList getStations(){
		return mStation;
	}

	public void setStations(ArrayList stations){
		mStation=stations;
	}

	public HashMap getStatus(){
		return mStatus;
	}

	public void setStatus(HashMap status)
	{
		mStatus=status;
	}

	public HashMap getMoreDataList(){
		return mMoreDataList;
	}

	public void setMoreDataList(HashMap moreDataList){
		mMoreDataList=moreDataList;
	}

	protected PlatformGeoLocation getLastLocation() {
		return mLastLocation;
	}

	public long getServerUpdateTime(){
		return mServerUpdateTime;
	}

	public void setServerUpdateTime(long updateTime)
	{  
		mServerUpdateTime=updateTime;
	}

	/**
	 * Walks mLocationUpdateArray from its last element to its first and adds each location's JSON.
	 * Because addLocation keeps a single entry, this is normally just the newest location. An
	 * empty list falls back to mLastLocation when that is set. A JSONException is logged, and the
	 * array built so far is returned.
	 */
	protected JSONArray getLocationUpdateArrayAsJsonArray() {
		JSONArray locationsArray = new JSONArray();

		try {
			if (mLocationUpdateArray != null) {

				int locationsSize = mLocationUpdateArray.size();
				PlatformGeoLocation loc;
				for (int index = locationsSize - 1; index >= 0; index--) {
					loc = (PlatformGeoLocation) mLocationUpdateArray.get(index);
					locationsArray.put(loc.getJSON());
				}
				if (locationsSize == 0 && mLastLocation != null) {
					locationsArray.put(mLastLocation.getJSON());
				}
			}
		} catch (JSONException e) {
			ALog.e(TAG, "",e);
		}
		return locationsArray;
	}

	/**
	 * Ignores null. Otherwise it stores the location as the last known one, records latitude and
	 * longitude joined by "-" in PerformanceData, and makes it the only entry in
	 * mLocationUpdateArray, so each beacon carries just the newest fix. Example: latitude 10.5 and
	 * longitude 20.25 are recorded as "10.5-20.25".
	 */
	public void addLocation(PlatformGeoLocation location) {
		StringBuffer latLongLocation = new StringBuffer();		
		if (location == null) {
			return;
		}
		mLastLocation = location;
		latLongLocation.append(location.getLatitude());
		latLongLocation.append("-");
		latLongLocation.append(location.getLongitude());
		PerformanceData.Instance.setGeoLocation(latLongLocation.toString());


		if (mLocationUpdateArray.size() > 0) {
			mLocationUpdateArray.clear();
		}
		mLocationUpdateArray.add(location);
	}

	/**
	 * The delay is in milliseconds. Both timers are cancelled and mSessionStopped is cleared
	 * before one beaconTimerHandler run is scheduled, so this restarts beaconing after
	 * stopBeacons. Exceptions, such as the one from a negative delay, are swallowed and leave no
	 * beacon scheduled.
	 */
	public void sendBeaconImmediately(final int delay) { 
		try {
			if (mBeaconTriggerTimer != null) {
				mBeaconTriggerTimer.cancel();
				mBeaconTriggerTimer = null;
			}
			if (mFfallbackBeaconTriggerTimer != null) {
				mFfallbackBeaconTriggerTimer.cancel();
				mFfallbackBeaconTriggerTimer = null;
			}
			mSessionStopped = false;
			mBeaconTriggerTimer = new Timer();
			mBeaconTriggerTimer.schedule( new TimerTask() {
				@Override
				public void run() {
					beaconTimerHandler();
				}
			}, delay);
		} catch (Exception ex) {
		}
	}

	/**
	 * Cancels both timers, calls the stopped listener when asked to, and sets mSessionStopped
	 * last. Beaconing resumes only through sendBeaconImmediately or setBeaconInterval, which clear
	 * the flag.
	 */
	protected void stopBeacons(boolean notifyListener) {
		//Stop further schedules until we renew session
		if (mBeaconTriggerTimer != null) {
			mBeaconTriggerTimer.cancel();
			mBeaconTriggerTimer = null;
		}
		synchronized(this){ 
			if (mFfallbackBeaconTriggerTimer != null) {
				mFfallbackBeaconTriggerTimer.cancel();
				mFfallbackBeaconTriggerTimer = null;
			}
		}
		if (notifyListener == true && mBeaconsStoppedListener != null) {
			mBeaconsStoppedListener.onBeaconsStopped();
		}
		mSessionStopped = true;
	}

	/**
	 * Sends one action for a station synchronously and returns true only when the reply holds a
	 * result with this call's tracking id. The static lock count is raised before waiting on
	 * ProtocolTransactionManager.syncAsyncBeaconLock and lowered on each of the four return paths.
	 * Queued async actions for the same station travel in the same request, and the full reply
	 * then goes to onBeaconSuccessful.
	 */
	protected boolean sendOnDemandBeacon(
			StationImpl station, 
			ContentImpl content,
			ActionDefinitionImpl action, 
			JSONObject extraParameters, 
			boolean isRenewing) {

		// Stop our beacon timers just in case we get hung up in here
		//Lets wait till previous sync thread completes!
		ProtocolTransactionManager.syncAsyncBeaconLockCount++;
		ALog.i(TAG,"sendOnDemandBeacon:::syncAsyncBeaconLockCount: Before executing synchronized block-->"+ProtocolTransactionManager.syncAsyncBeaconLockCount);
		synchronized(ProtocolTransactionManager.syncAsyncBeaconLock){

			synchronized(this){

				// The timers are stopped so that no timer beacon runs while this request is in
				// flight. A beacon is scheduled again near the end.
				if (mBeaconTriggerTimer != null) {
					mBeaconTriggerTimer.cancel();
					mBeaconTriggerTimer = null;
				}

				if (mFfallbackBeaconTriggerTimer != null) {
					mFfallbackBeaconTriggerTimer.cancel();
					mFfallbackBeaconTriggerTimer = null;
				}
			}


			boolean handledAction = false;
			long usedSyncTrackingId = 0;
			JSONArray stationUpdateArray = new JSONArray();
			JSONObject stationUpdate = new JSONObject();

			try {

				String internalStationId = station.getStationId();
				// Internal ids carry a "NEW" prefix; the server expects the id without it.
				String serverStationId = Util.replace(internalStationId, "NEW", "");


				JSONArray actionRequestArray = null;
				JSONObject currObject = null;
				// Pending actions whose station resolves to this same internal id are moved into
				// actionRequestArray, registered in mAsyncActionsSent, and removed from the queue.
				// The station header comes from the first match. When that station has no content
				// version and this call's action is OPEN or MORE_DATA, the literal string "null"
				// is sent as contentVer.
				if (mPendingAsyncActions.size() > 0) {
					synchronized(this) {
						for (Iterator iter = mPendingAsyncActions.iterator(); iter.hasNext(); ) {
							AsyncActionsBuilder currAction = (AsyncActionsBuilder)iter.next();

							if (currAction.refStation != null) {
								StationDescriptionImpl stationDescription = (StationDescriptionImpl)currAction.refStation.getStationDescription();

								if (stationDescription != null) {
									StationImpl refStation = StationManagerImpl.Instance.requestStation(stationDescription);
									if (refStation != null) {
										try {
											String internalRefStationId = refStation.getStationId();

											if (internalStationId.equals(internalRefStationId)) {
												String serverRefStationId = Util.replace(internalRefStationId, "NEW", "");
												// The station fields are only filled in for the first matching action
												if (currObject == null) {
													currObject = new JSONObject();

													currObject.put("usrStationId", serverRefStationId);
													currObject.put("stateVer", refStation.getStateVersion());

													if (refStation.getContentVersion() != null) {
														currObject.put("contentVer", refStation.getContentVersion());
														ALog.i(TAG, "sendOnDemandBeacon::Requested content Version::" + refStation.getContentVersion() +" for "+serverRefStationId);
													}else if (action.ID.getActionDefinitionString().equals("OPEN") 
															|| action.ID.getActionDefinitionString().equals("MORE_DATA")) {
														//get station for content version from station manager
														if(refStation!=null && refStation.getContentVersion() != null){
															ALog.i(TAG, "sendOnDemandBeacon::adding Content version for action OPEN - sending Contentversion - " + refStation.getContentVersion());
															currObject.put("contentVer", refStation.getContentVersion());
														}
														else{
															ALog.i(TAG, "sendOnDemandBeacon::adding Content version for action OPEN - sending Contentversion - null");
															currObject.put("contentVer", "null");
														}
													}
												}

												if (actionRequestArray == null) {
													actionRequestArray = new JSONArray();
												}

												JSONObject actionRequest = new JSONObject();
												actionRequest.put("actionId", currAction.action.ID.getActionDefinitionString());
												actionRequest.put("trackingId", currAction.trackingId);
												actionRequest.put("creationTime", currAction.creationTime);
												if (currAction.params != null) {
													actionRequest.put("parameters", currAction.params);
												}

												actionRequestArray.put(actionRequest);

												// Registered before the request is sent, so a result
												// that arrives in any later reply, including a timer
												// beacon, still finds its listener.
												mAsyncActionsSent.put(String.valueOf(currAction.trackingId), currAction.listener);

												iter.remove();
											}
										} catch (Exception ex) {
											ALog.w(TAG, "Error while sendOnDemandBeacon. ", ex);
											continue;
										}
									}
								}
							}
						}
					}
				}

				if (!handledAction) {

					// When pending actions were merged, this call's action is appended to the same
					// station object with a fresh tracking number. currObject is set whenever
					// actionRequestArray is, because both are created for the first match.
					if (actionRequestArray != null) {
			
						JSONObject actionRequest = new JSONObject();
						actionRequest.put("actionId", action.ID.getActionDefinitionString());

						// usedSyncTrackingId keeps the number so that the matching result can be
						// found in the reply below.
						synchronized(this) {
							actionRequest.put("trackingId", mTrackingNumber);
							usedSyncTrackingId = mTrackingNumber;
							mTrackingNumber = mTrackingNumber + 1;

						}

						if (extraParameters != null) {
							actionRequest.put("parameters", extraParameters);
						}

						actionRequestArray.put(actionRequest);
						currObject.put("actionRequests", actionRequestArray);
						stationUpdateArray.put(currObject);
					}
					else {

						// usrStationId
						stationUpdate.put("usrStationId", serverStationId);

						// stateVer
						stationUpdate.put("stateVer", station.getStateVersion());

						//Search for content version for current station
						StationDescriptionImpl stationToFind = new StationDescriptionImpl(serverStationId);
						StationImpl station_impl = StationManagerImpl.Instance.requestStation(stationToFind);
						if(station_impl!=null && station_impl.getContentVersion()!=null){
							stationUpdate.put("contentVer", station_impl.getContentVersion());
							ALog.i(TAG,"sendOnDemandBeacon::!placedAlready:Requested content Version::" + station_impl.getContentVersion() +" for "+serverStationId);
						}
						//Otherwise fall back to the content version of the given station
						else if(station!=null && station.getContentVersion()!=null){
							ALog.i(TAG, "sendOnDemandBeacon::adding Content version for action " + action.ID.getActionDefinitionString() +" - sending Contentversion - " + station.getContentVersion());
							stationUpdate.put("contentVer", station.getContentVersion());
						}
						else{
							ALog.i(TAG, "sendOnDemandBeacon::adding Content version for action " + action.ID.getActionDefinitionString() +" - sending Contentversion - null");
							stationUpdate.put("contentVer", "null");
						}

						// actionRequests
						JSONArray actionRequestArrayDuplicate = new JSONArray();

						JSONObject actionRequest = new JSONObject();
						actionRequest.put("actionId", action.ID.getActionDefinitionString());

						synchronized(this) {
							actionRequest.put("trackingId", mTrackingNumber);
							usedSyncTrackingId = mTrackingNumber;
							mTrackingNumber = mTrackingNumber + 1;
						}

						if (extraParameters != null) {
							actionRequest.put("parameters", extraParameters);
						}

						actionRequestArrayDuplicate.put(actionRequest);
						stationUpdate.put("actionRequests", actionRequestArrayDuplicate);
						stationUpdateArray.put(stationUpdate);
					}
				}

				// invoke onDemandBeaconRequest_SYNC
				ProtocolTransactionManager ptm =ProtocolTransactionManager.getInstance();
				// Blocks until the reply arrives. The location list and this action's id are sent
				// with the station array; no device information is sent.
				JSONObject response = ptm.onDemandBeaconRequest_SYNC(ConnectivityState.CONN_CELL.getConnectivityState(), 0L, stationUpdateArray, mLocationUpdateArray, null, action.ID.getActionDefinitionString());


				if (response == null) {
					ProtocolTransactionManager.syncAsyncBeaconLockCount--;
					ALog.i(TAG,"sendOnDemandBeacon:::syncAsyncBeaconLockCount:: response == null-->"+ProtocolTransactionManager.syncAsyncBeaconLockCount);
					return false;
				} else {

					// A non-OK status is routed to onBeaconUnsuccessful. The session-expired code
					// triggers a renewal, and every other code is reported as maintenance and
					// reschedules. The method then returns false without processing stations.
					JSONObject statusObject = response.optJSONObject("status");
					if (statusObject != null) {
						StatusType type = StatusType.valueOf(statusObject.optInt("type"));
						StatusCode code = StatusCode.valueOf(statusObject.optInt("code"));
						if (type != StatusType.STATUS_TYPE_OK) {

							if (code.getStatusCode() == ErrorCode.ERR_SESSION_EXPIRED.getErrorCode()) {
								mBeaconListener.onBeaconUnsuccessful (ErrorCode.ERR_SESSION_EXPIRED);
							}
							else {
								mBeaconListener.onBeaconUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
							}
							ProtocolTransactionManager.syncAsyncBeaconLockCount--;
							ALog.i(TAG,"sendOnDemandBeacon:::syncAsyncBeaconLockCount:: statusObject != null-->"+ProtocolTransactionManager.syncAsyncBeaconLockCount);
							return false;
						}
					}
					// Only the entry whose usrStationId equals the stripped id is checked.
					// handledAction becomes true when one of its results carries
					// usedSyncTrackingId, with or without an "error" object. Example: a request
					// sent with tracking id 7 matches a result whose trackingId string is "7".
					JSONArray stationsArray = response.optJSONArray("stations");

					if (stationsArray != null) {
						int size = stationsArray.length();
						JSONObject stationObject;

						for (int i = 0; i < size; i ++) {
							stationObject = stationsArray.getJSONObject(i);
							String stationId = stationObject.optString("usrStationId");
							if(stationId.equals(serverStationId)){
								JSONArray actionResults = stationObject.optJSONArray("actionResults");
								if (actionResults != null) {
									int actionResultsLength = actionResults.length();

									for (int j = 0; j < actionResultsLength; j++) {
										JSONObject actionResultElement = actionResults.getJSONObject(j);
										String trackingId = actionResultElement.getString("trackingId");


										if (Long.parseLong(trackingId) == usedSyncTrackingId) {
											// The result for our own action request
											JSONObject error = actionResultElement.optJSONObject("error");
											if (error != null) {
												handledAction = true;										
											} else {
												handledAction = true;
											}
											break;

										}
									}
								}
							}
						}
					}
					// The whole reply is still processed by the normal success handler, which also
					// schedules a beacon. That includes other stations and the results for the
					// merged async actions.
					mBeaconListener.onBeaconSuccessful(response, isRenewing);
				}
			}catch(Exception ex) {
				ALog.e(TAG, "Error while sendOnDemandBeacon. ", ex);
				ProtocolTransactionManager.syncAsyncBeaconLockCount--;
				ALog.i(TAG,"sendOnDemandBeacon:::syncAsyncBeaconLockCount::Exception-->"+ProtocolTransactionManager.syncAsyncBeaconLockCount);
				return false;
			}

			// Replaces the timer that onBeaconSuccessful just set with a single beacon after the
			// current interval. Skipped when the session is stopped.
			if (mSessionStopped == false) {
				sendBeaconImmediately(mCurrentBeaconInterval * 1000);
			}

			ProtocolTransactionManager.syncAsyncBeaconLockCount--;
			ALog.i(TAG,"sendOnDemandBeacon:::syncAsyncBeaconLockCount:: After executing Synchronized block-->"+ProtocolTransactionManager.syncAsyncBeaconLockCount);
			return handledAction;
		}
	}



	/**
	 * protected boolean sendBeaconForPolicy()
	 *  
	 * Sends a beacon so we can get a new Policy (in JSONObject format)
	 */
	protected boolean sendBeaconForPolicy(DeviceInformation headUnitInfo) {

		// Sends a beacon with no station updates and the head unit's device information, processes
		// the reply like a timer beacon, and then reads its "policy" object. When the policy is
		// present, it is built, cached through PolicyFileCacheService together with headUnitInfo,
		// applied to the current session, and the method returns true. In every outcome a beacon
		// is rescheduled unless the session is stopped.
		synchronized(this) {
			if (mBeaconTriggerTimer != null) {
				mBeaconTriggerTimer.cancel();
				mBeaconTriggerTimer = null;
			}

			if (mFfallbackBeaconTriggerTimer != null) {
				mFfallbackBeaconTriggerTimer.cancel();
				mFfallbackBeaconTriggerTimer = null;
			}
		}

		JSONArray stationUpdateArray = null;


		boolean requestSuccess = false;
		// Records whether the lock count is currently raised, so the catch block lowers it only
		// when this call raised it and has not yet lowered it.
		boolean lockCountRaised = false;
		//Lets wait till previous sync thread completes!
		try {
		// invoke onDemandBeaconRequest_SYNC
			ProtocolTransactionManager.syncAsyncBeaconLockCount++;
			lockCountRaised = true;
			ALog.i(TAG,"sendBeaconForPolicy::::syncAsyncBeaconLockCount:: Before executing synchronized block-->"+ProtocolTransactionManager.syncAsyncBeaconLockCount);
			JSONObject response;
			synchronized(ProtocolTransactionManager.syncAsyncBeaconLock){
				ProtocolTransactionManager ptm =ProtocolTransactionManager.getInstance();
				// Passes a null station array, so only the locations and the head unit information
				// are sent.
				response = ptm.onDemandBeaconRequest_SYNC(ConnectivityState.CONN_CELL.getConnectivityState(), 0L, stationUpdateArray, mLocationUpdateArray, headUnitInfo, null);

				// Got a good response back from the server - let's parse it.
				if (response == null) {
					if (mSessionStopped == false) {
						sendBeaconImmediately(mCurrentBeaconInterval * 1000);
					}
					ProtocolTransactionManager.syncAsyncBeaconLockCount--;
					ALog.i(TAG,"sendBeaconForPolicy::::syncAsyncBeaconLockCount:: response == null-->"+ProtocolTransactionManager.syncAsyncBeaconLockCount);
					return false;
				} else {

					mBeaconListener.onBeaconSuccessful(response, false);

				}
		}
		ProtocolTransactionManager.syncAsyncBeaconLockCount--;
		lockCountRaised = false;
		ALog.i(TAG,"sendBeaconForPolicy::::syncAsyncBeaconLockCount:: After executing synchronized block-->"+ProtocolTransactionManager.syncAsyncBeaconLockCount);

		Policy policy;
		JSONObject policyElement = response.optJSONObject("policy");
		if (policyElement != null && !policyElement.equals("")) {
			policy = PolicyImpl.fromJSONObject(policyElement);
			PolicyFileCacheService.cachePolicyFile(policy, headUnitInfo);
			// Assign it to the current session ONLY!
			StationManagerImpl.Instance.setPolicyForSession(policy, true);
			requestSuccess = true;
		}
		} catch (Exception ex) {
			ALog.w(TAG, "Error while send Beacon for policy. ", ex);
			if (lockCountRaised) {
				ProtocolTransactionManager.syncAsyncBeaconLockCount--;
			}
			if (mSessionStopped == false) {
				sendBeaconImmediately(mCurrentBeaconInterval * 1000);
			}
			return false;
		}

		if (mSessionStopped == true) {
			return requestSuccess;
		}

		sendBeaconImmediately(mCurrentBeaconInterval * 1000);

		return requestSuccess;
	}

	/**
	 * Flushes every queued async action to the server with the given device information, then
	 * reschedules. Each pending action becomes its own station object, even when several target
	 * the same station, and its listener is registered in mAsyncActionsSent.
	 */
	protected void sendThirdPartyDisconnect(DeviceInformation deviceInformation) {
		//Stop further schedules
		synchronized(this) {
			if (mBeaconTriggerTimer != null) {
				mBeaconTriggerTimer.cancel();
				mBeaconTriggerTimer = null;
			}

			if (mFfallbackBeaconTriggerTimer != null) {
				mFfallbackBeaconTriggerTimer.cancel();
				mFfallbackBeaconTriggerTimer = null;
			}
		}

		JSONArray stationUpdateArray = new JSONArray();



		boolean lockCountRaised = false;
		try {
		synchronized(this) {
		// The whole queue is read and cleared under the instance monitor, so addAsyncAction cannot
		// add an action between packing and clearing. Actions whose station could not be resolved
		// are dropped by the clear as well.
		if (mPendingAsyncActions.size() > 0) {
			int actionRequestsSize = mPendingAsyncActions.size();
			for (int i = 0; i < actionRequestsSize; i++) {
				AsyncActionsBuilder currAction = (AsyncActionsBuilder)mPendingAsyncActions.get(i);

				if (currAction.refStation != null) {
					StationDescriptionImpl stationDescription = (StationDescriptionImpl)currAction.refStation.getStationDescription();

					if (stationDescription != null) {
						StationImpl refStation = StationManagerImpl.Instance.requestStation(stationDescription);
						if (refStation != null) {
							try {
								String currentStationId = Util.replace(refStation.getStationId(), "NEW", "");

								JSONObject currObject = new JSONObject();

								currObject.put("usrStationId", currentStationId);


								currObject.put("stateVer", refStation.getStateVersion());

								if (refStation.getContentVersion() != null) {
									currObject.put("contentVer", refStation.getContentVersion());
									ALog.i(TAG,"sendThirdPartyDisconnect:: Request Content Version::" + refStation.getContentVersion()+" for "+currentStationId);
								}

								JSONArray actionRequestArray = new JSONArray();
								JSONObject actionRequestAsync = new JSONObject();
								actionRequestAsync.put("actionId", currAction.action.ID.getActionDefinitionString());
								actionRequestAsync.put("trackingId", currAction.trackingId);
								actionRequestAsync.put("creationTime", currAction.creationTime);
								if (currAction.params != null) {
									actionRequestAsync.put("parameters", currAction.params);
								}

								actionRequestArray.put(actionRequestAsync);
								currObject.put("actionRequests", actionRequestArray);

								mAsyncActionsSent.put(String.valueOf(currAction.trackingId), currAction.listener);
								stationUpdateArray.put(currObject);
							} catch (Exception ex) {
								ALog.w(TAG, "Error while send Beacon for policy. ", ex);
								continue;
							}
						}
					}
				}
			}

			mPendingAsyncActions.clear();
		}
		}
		//Lets wait till previous sync thread completes!
		ProtocolTransactionManager.syncAsyncBeaconLockCount++;
		lockCountRaised = true;
		ALog.i(TAG,"sendThirdPartyDisconnect::::syncAsyncBeaconLockCount:: Before executing synchronized block--->"+ProtocolTransactionManager.syncAsyncBeaconLockCount);
		// Waits on the shared lock like the other synchronous sends. A null reply lowers the count
		// and only reschedules, without calling the success handler.
		synchronized(ProtocolTransactionManager.syncAsyncBeaconLock){
			// invoke onDemandBeaconRequest_SYNC
			ProtocolTransactionManager ptm =ProtocolTransactionManager.getInstance();
			JSONObject response = ptm.onDemandBeaconRequest_SYNC(ConnectivityState.CONN_CELL.getConnectivityState(), 0L, stationUpdateArray, mLocationUpdateArray, deviceInformation, null);

			// Got a good response back from the server - let's parse it.
			if (response == null) {
				ProtocolTransactionManager.syncAsyncBeaconLockCount--;
				if (mSessionStopped == true) {
					return;
				}
				sendBeaconImmediately(mCurrentBeaconInterval * 1000);
				return;
			} else {
				mBeaconListener.onBeaconSuccessful(response, false);
			}
	}
	ProtocolTransactionManager.syncAsyncBeaconLockCount--;
	lockCountRaised = false;
	ALog.i(TAG,"sendThirdPartyDisconnect::::syncAsyncBeaconLockCount:: After executing synchronized block--->"+ProtocolTransactionManager.syncAsyncBeaconLockCount);
		} catch (Exception ex) {
			ALog.w(TAG, "Error while send Beacon HU disconnect for policy. ");
			if (lockCountRaised) {
				ProtocolTransactionManager.syncAsyncBeaconLockCount--;
			}
			if (mSessionStopped == true) {
				return;
			}
			sendBeaconImmediately(mCurrentBeaconInterval * 1000);
			return;
		}

		if (mSessionStopped == true) {
			return;
		}

		sendBeaconImmediately(mCurrentBeaconInterval * 1000);
	}

	//Function to fetch Current Station Bookmark Information from NowPlaying
	private void currentStationBookmarkInfo()
	{
		StationPlayer mPlayer=null;
		if(SessionImpl.getInstance() != null){
			mPlayer = SessionImpl.getInstance().getStationPlayer();
		}

		// Acts only while a new-protocol station is playing with current content. It asks that
		// station for a play-position request using the player's current time and byte offset.
		// Runs at the start of every timer tick, before the update array is built.
		if (mPlayer != null) {
			if(mPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING)
			{
				if(mPlayer.getStation()!=null && ((StationImpl)mPlayer.getStation()).usingNewProtocol == true)
				{
					if(mPlayer.getCurrentContent()!=null)
					{
						TimeRange timeRange = mPlayer.getAvailableTime();
						((StationImpl)mPlayer.getStation()).requestPlayerPlayPosition(null, (ContentImpl) mPlayer.getCurrentContent(), (long)timeRange.getCurrentTime(),timeRange.getCurrentBytes());
					} else {
						ALog.w(TAG, "Play Position, content null but playstate is: " + mPlayer.getPlaybackState().getPlaybackState());
					}
				}
				else{
					ALog.w(TAG, "Play Position, station null but playstate is: " + mPlayer.getPlaybackState().getPlaybackState());
				}
			}
		}
	}

	/**
	 * Runs on a Timer thread for each regular beacon. It first requests the play position and
	 * builds the station update array, which drains the pending queue. It then sends only when a
	 * session exists, is not stopped and is not DISCONNECTED. The send is asynchronous, so the
	 * watchdog is armed for twice the interval with a 10 s floor. Example: 3 s gives 6000 ms,
	 * raised to 10000; 15 s gives 30000 ms.
	 */
	private void beaconTimerHandler() {

		currentStationBookmarkInfo();
		JSONArray newProtoArray = updateNewProtocolStationUpdateArray();

		// No beacon is sent while the session is disconnected, since it is about to be renewed
		if ((mSessionStopped == false) && (SessionImpl.getInstance() != null) &&
				(SessionImpl.getInstance() != null ? !SessionImpl.getInstance().getSessionState().equals(SessionState.DISCONNECTED) : false)) {
			ProtocolTransactionManager.getInstance().sendBeaconWithLocations(mLocationUpdateArray, ConnectivityState.CONN_CELL, mMoreDataRequests, newProtoArray, mBeaconListener);
			synchronized(this){
				if (mFfallbackBeaconTriggerTimer != null) {
					mFfallbackBeaconTriggerTimer.cancel();
					mFfallbackBeaconTriggerTimer = null;
				}
				//Start the timer to handle a case when there is no reply for the current beacon
				mFfallbackBeaconTriggerTimer = new Timer();

				long timeoutInterval = mCurrentBeaconInterval * 2 * 1000;
				if(timeoutInterval < 10000){
					mFfallbackBeaconTriggerTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							mBeaconListener.onBeaconUnsuccessful(ErrorCode.ERR_CONTROLREQUEST_TIMEOUT);
						}
					}, 10000);
				}
				else{
					mFfallbackBeaconTriggerTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							mBeaconListener.onBeaconUnsuccessful(ErrorCode.ERR_CONTROLREQUEST_TIMEOUT);
						}
					}, timeoutInterval);
				}
			}
		}
	}

	/**
	 * Builds the station entries for a timer beacon. Pending actions come first: actions for the
	 * same station are merged into one entry and registered in mAsyncActionsSent, their station
	 * ids are recorded, and the queue is cleared. Active new-protocol preset and quick-mix
	 * stations follow, plus the playing station even when inactive, with only id and version
	 * fields, skipping recorded ids. Example: pending [A on s1, B on s2, C on s1] yields s1 with A
	 * and C, then s2 with B.
	 */
	private JSONArray updateNewProtocolStationUpdateArray() {
		JSONArray newProtoArray = new JSONArray();

		try {
			ArrayList stationIdsAlreadySent = null;
			synchronized(this) {
			if (mPendingAsyncActions.size() > 0) {
				stationIdsAlreadySent = new ArrayList();

				for (int i = 0; i < mPendingAsyncActions.size(); i++) {
					AsyncActionsBuilder currAction = (AsyncActionsBuilder)mPendingAsyncActions.get(i);

					if (currAction.refStation != null) {
						StationDescriptionImpl stationDescription = (StationDescriptionImpl)currAction.refStation.getStationDescription();

						if (stationDescription != null) {
							StationImpl refStation = StationManagerImpl.Instance.requestStation(stationDescription);
							if (refStation != null) {
								stationIdsAlreadySent.add(refStation.getStationId());

								try {
									JSONObject currObject = new JSONObject();

									currObject.put("usrStationId", Util.replace(refStation.getStationId(), "NEW", ""));

									currObject.put("stateVer", refStation.getStateVersion());

									if (refStation.getContentVersion() != null) {
										currObject.put("contentVer", refStation.getContentVersion());
										ALog.i(TAG,"updateNewProtocolStationUpdateArray:: Getting Content Version::" + refStation.getContentVersion());
									}
									else if(currAction.action.ID.getActionDefinitionString().equals("OPEN") 
											|| currAction.action.ID.getActionDefinitionString().equals("MORE_DATA")){
										String serverStationId = Util.replace(refStation.getStationId(), "NEW", "");
										StationDescriptionImpl stationToFind = new StationDescriptionImpl(serverStationId);
										StationImpl station_impl = StationManagerImpl.Instance.requestStation(stationToFind);
										if(station_impl!=null && station_impl.getContentVersion()!=null){
											ALog.i(TAG, "sendDemandBeacon::adding Content version for action OPEN - sending Contentversion - " + station_impl.getContentVersion());
											currObject.put("contentVer", station_impl.getContentVersion());
										}else{
											ALog.i(TAG, "sendDemandBeacon::adding Content version for action OPEN - sending Contentversion - null");
											currObject.put("contentVer", "null");
										}		
									}

									JSONArray actionRequestArray = new JSONArray();
									JSONObject actionRequest = new JSONObject();
									actionRequest.put("actionId", currAction.action.ID.getActionDefinitionString());
									actionRequest.put("trackingId", currAction.trackingId);
									actionRequest.put("creationTime", currAction.creationTime);
									if (currAction.params != null) {
										actionRequest.put("parameters", currAction.params);
									}
									actionRequestArray.put(actionRequest);
									mAsyncActionsSent.put(String.valueOf(currAction.trackingId), currAction.listener);

									// Merge the later pending actions for the same station into this request
									for (int j = i + 1; j < mPendingAsyncActions.size(); j++) {
										AsyncActionsBuilder nextAction = (AsyncActionsBuilder)mPendingAsyncActions.get(j);
										if (nextAction.refStation != null && nextAction.refStation.getStationId().equals(refStation.getStationId())) {
											JSONObject nextActionRequest = new JSONObject();
											nextActionRequest.put("actionId", nextAction.action.ID.getActionDefinitionString());
											nextActionRequest.put("trackingId", nextAction.trackingId);
											nextActionRequest.put("creationTime", nextAction.creationTime);
											if (nextAction.params != null) {
												nextActionRequest.put("parameters", nextAction.params);
											}
											actionRequestArray.put(nextActionRequest);
											mAsyncActionsSent.put(String.valueOf(nextAction.trackingId), nextAction.listener);
											mPendingAsyncActions.remove(j);
											j--;
										}
									}
									currObject.put("actionRequests", actionRequestArray);

									newProtoArray.put(currObject);

								} catch (Exception ex) {
									ALog.w(TAG, "Error in BeaconTimeHandler", ex);
								}
							}	
						}
					}
				}
				// Every action still in the queue is dropped here, including any whose station
				// could not be resolved and so was not packed.
				mPendingAsyncActions.clear();
			}
			}

			/***
			 * Do the play position/now playing info here
			 */
			StationPlayer mPlayer=null;
			if(SessionImpl.getInstance() != null){
				mPlayer = SessionImpl.getInstance().getStationPlayer();
			}

			if (mPlayer != null) {
				if(mPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING)
				{
					if(mPlayer.getStation()!=null && ((StationImpl)mPlayer.getStation()).usingNewProtocol == true)
					{
						// Unlike currentStationBookmarkInfo, this play-position request also
						// requires the station's audiopause setting.
						if(((StationImpl)mPlayer.getStation()).getAudiopause())
						{
							if(mPlayer.getCurrentContent()!=null)
							{
								TimeRange timeRange = mPlayer.getAvailableTime();
								((StationImpl)mPlayer.getStation()).requestPlayerPlayPosition(null, (ContentImpl) mPlayer.getCurrentContent(), (long)timeRange.getCurrentTime(),timeRange.getCurrentBytes());
							} else {
								ALog.w(TAG, "Play Position, content null but playstate is: " + mPlayer.getPlaybackState().getPlaybackState());
							}
						}
					} else {
						ALog.w(TAG, "Play Position, station null but playstate is: " + mPlayer.getPlaybackState().getPlaybackState());
					}
				} 
			}

			// Preset stations are collected first and quick-mix stations second, each filtered the
			// same way.
			List stationList = StationManagerImpl.Instance.getPresetStationListInternal();

			if (stationList != null && !stationList.isEmpty() ) {

				for (int i = 0, len = stationList.size(); i < len; i++) {
					StationImpl currStation = (StationImpl)stationList.get(i);

					if (currStation.usingNewProtocol == true) {

						// An inactive station is sent only when it is the station the player
						// currently holds.
						if (currStation.getStationState() != StationState.INACTIVE ||
								(mPlayer != null && mPlayer.getStation() != null && mPlayer.getStation().getStationId().equals(currStation.getStationId()))) {

							boolean skip = false;

							//Note:skip this station if we already addded current station
							if (stationIdsAlreadySent != null) {
								for (int j = 0; j < stationIdsAlreadySent.size(); j ++) {
									if (currStation.getStationId().equals(stationIdsAlreadySent.get(j))) {
										skip = true;
										break;
									}
								}
							}

							if (!skip) {
								try {
									JSONObject currObject = new JSONObject();

									currObject.put("usrStationId", Util.replace(currStation.getStationId(), "NEW", ""));

									currObject.put("stateVer", currStation.getStateVersion());

									//GetContentVersion for current station
									if (currStation.getContentVersion() != null) {
										currObject.put("contentVer", currStation.getContentVersion());
										ALog.i(TAG,"updateNewProtocolStationUpdateArray:InActive: Getting Content Version::" + currStation.getContentVersion());
									}
									newProtoArray.put(currObject);

								} catch (Exception ex) {
									ALog.w(TAG, "Error in BeaconTimeHandler", ex);
								}
							}
						}
					}
				}
			}
			else {
				ALog.d(TAG, "The preset station list is empty, lets proceed with the featured list");
			}


			List quickMixStationList = StationManagerImpl.Instance.getQuickMixStationList();
			if (quickMixStationList != null && !quickMixStationList.isEmpty() ) {
				for (int i = 0, len = quickMixStationList.size(); i < len; i++) {
					StationImpl currStation = (StationImpl)quickMixStationList.get(i);

					if (currStation.usingNewProtocol == true) {
						if (currStation.getStationState() != StationState.INACTIVE ||
								(mPlayer != null && mPlayer.getStation() != null && mPlayer.getStation().getStationId().equals(currStation.getStationId()))) {
							boolean skip = false;

							//Note:skip this station if we already addded current station
							if (stationIdsAlreadySent != null) {
								for (int j = 0; j < stationIdsAlreadySent.size(); j ++) {
									if (currStation.getStationId().equals(stationIdsAlreadySent.get(j))) {
										skip = true;
										break;
									}
								}
							}

							if (!skip) {
								try {
									JSONObject currObject = new JSONObject();

									currObject.put("usrStationId", Util.replace(currStation.getStationId(), "NEW", ""));

									currObject.put("stateVer", currStation.getStateVersion());

									//GetContentVersion for current station
									if (currStation.getContentVersion() != null) {
										currObject.put("contentVer", currStation.getContentVersion());
										ALog.i(TAG,"updateNewProtocolStationUpdateArray:skip: Getting Content Version::" + currStation.getContentVersion());
									}
									newProtoArray.put(currObject);
								} catch (Exception ex) {
									ALog.w(TAG, "Error in BeaconTimeHandler", ex);
								}
							}
						}
					}
				}
			}
			else {
				ALog.d(TAG, "The quickmix station list is empty, hence retruning with the available stations in proto array");
			}
		} catch (Exception ex) {
			ALog.w(TAG, "Error in BeaconTimeHandler", ex);
		}
		return newProtoArray;
	}


	/**
	 * The value is in seconds. A negative value cancels the current timer. Otherwise the value is
	 * stored, mSessionStopped is cleared, and a repeating timer fires beaconTimerHandler at once
	 * and then every interval. Example: 20 fires now and then every 20000 ms, until another path
	 * replaces the timer.
	 */
	protected void setBeaconInterval(int beaconInterval) {
		if (beaconInterval < 0) {
			mBeaconTriggerTimer.cancel();
			mBeaconTriggerTimer = null;
		} else {
			mCurrentBeaconInterval = beaconInterval;
			if (mBeaconTriggerTimer != null) {
				mBeaconTriggerTimer.cancel();
			}
			mSessionStopped = false;
			int interval = mCurrentBeaconInterval*1000;
			mBeaconTriggerTimer = new Timer();
			mBeaconTriggerTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					beaconTimerHandler();

				}	
			},0, interval);
		}
	}



	/**
	 * Copies each key of the JSON object into a map of name to string value. An object with no
	 * keys gives an empty map.
	 */
	private HashMap parseCustomParameters(JSONObject customParams) throws JSONException {
		HashMap ret = new HashMap();
		JSONArray params = customParams.names();

		if (params != null) {
			for (int i = 0; i < params.length(); i++) {
				String name = params.getString(i);
				String value = customParams.getString(name);
				ret.put(name, value);
			}
		}

		return ret;
	}
	
	
	/**
	 * Assigns the next tracking number and queues the action under the same monitor the packing
	 * code uses, so the numbering and the queue order stay consistent. The action is sent by
	 * whichever timer, on-demand or disconnect beacon packs it next.
	 */
	public void addAsyncAction(AsyncActionsBuilder asyncAction) {
		synchronized(this) {
			asyncAction.trackingId = mTrackingNumber;
			mPendingAsyncActions.add(asyncAction);
			mTrackingNumber = mTrackingNumber + 1;
		}
	}

	public interface AsynchronousActionResultListener {
		/**
		 * 
		 * onActionResult
		 * 
		 * Callback that the results of the actual action
		 * 
		 * @param success The success state of the action
		 * @param actionResultData The data returned from the server, may be null
		 */		
		public void onActionResult(boolean success, HashMap actionResultData);
	}
	
	/**
	 * Queued form of one asynchronous action. It holds the target station, the action definition,
	 * optional parameters, the caller-supplied creation time, and the listener to call when the
	 * result arrives. trackingId is filled in by addAsyncAction.
	 */
	public static class AsyncActionsBuilder {
		
		protected long trackingId;
		protected Station refStation;
		protected ActionDefinitionImpl action;
		protected JSONObject params;
		protected long creationTime;
		protected AsynchronousActionResultListener listener;

		public AsyncActionsBuilder(Station refStation, ActionDefinitionImpl action, JSONObject extraParams, long creationTime, AsynchronousActionResultListener listener) {
			this.refStation = refStation;
			this.action = action;
			this.params = extraParams;
			this.creationTime = creationTime;
			this.listener = listener;
		}
	}

	public ArrayList getData() {
		return mData;
	}


	public void setData(ArrayList data) {
		mData=data;
	}

	/**
	 * Builds a separate manager holding a parsed beacon reply. It is not the singleton, so the
	 * Timer its constructor creates is cancelled here.
	 */
	public static BeaconManager fromJSONObject(JSONObject jsonObject) throws JSONException{
		BeaconManager beaconManager = new BeaconManager();
		beaconManager.mBeaconTriggerTimer.cancel();
		beaconManager.mBeaconTriggerTimer = null;
		beaconManager.initializeFromJSONObject(jsonObject);

		return beaconManager;
	}

	/**
	 * Copies a reply into this instance's data fields: "moreData" as name-to-Integer entries,
	 * "updateTime" (0 when absent), "status" as a type and code map, and each "data" entry as its
	 * serviceId string plus ContentImpl items built against the "OLD" station, which may be null.
	 * Every "stations" entry goes through StationImpl.fromJSONObject, and "conVer" is copied last.
	 * A missing "stations" throws JSONException after the earlier fields are set. A null argument
	 * changes nothing.
	 */
	public void initializeFromJSONObject(JSONObject jsonObject ) throws JSONException
	{
		if(jsonObject !=null)
		{  
			//Get moreData and set in BeaconManager
			JSONObject moreDataJsonObject=jsonObject.optJSONObject("moreData");
			// Reset on every call, so a reply without "moreData" leaves an empty map rather than
			// the previous entries.
			mMoreDataList=new HashMap();
			if(moreDataJsonObject!=null){
				JSONArray moreDataNames = moreDataJsonObject.names();
				JSONArray moreDataArray = moreDataJsonObject.toJSONArray(moreDataNames);
				int moreDataLength = moreDataArray.length();
				for (int k = 0; k < moreDataLength; k++) {
					String key = (String) moreDataNames.get(k);
					Integer value = (Integer) moreDataArray.get(k);
					mMoreDataList.put(key, value);
				}
				setMoreDataList(mMoreDataList);
			} 


			long updateTime = jsonObject.optLong("updateTime");
			setServerUpdateTime(updateTime);

			//Get status and set in BeaconManager
			JSONObject  statusObject = jsonObject.optJSONObject("status");
			if(statusObject!=null)
			{
				HashMap statusList=new HashMap();
				statusList.put("type", StatusType.valueOf(statusObject.optInt("type")));
				statusList.put("code", StatusCode.valueOf(statusObject.optInt("code")));
				setStatus(statusList);
			}
			

			//Get data and set in BeaconManager
			JSONArray dataArray = jsonObject.optJSONArray("data");
			if(dataArray!=null){
				JSONObject dataObject = null;
				int dataLength = dataArray.length();

				ArrayList dataListAl = new ArrayList();

				for (int d = 0; d < dataLength; d++) {
					ArrayList contenList = new ArrayList(); 
					HashMap DataList = new HashMap();
					dataObject = dataArray.getJSONObject(d);

					String stationId = "OLD" + String.valueOf(dataObject.optLong("serviceId"));
					StationDescriptionImpl stationToFind = new StationDescriptionImpl(stationId);
					StationImpl station = StationManagerImpl.Instance.requestStation(stationToFind);

					JSONArray contentArray = dataObject.getJSONArray("content");
					int contentLength = contentArray.length();
					for (int j = 0; j < contentLength; j++) {
						JSONObject currentContent = contentArray.getJSONObject(j);
						ContentImpl newContent = new ContentImpl(currentContent, station);
						contenList.add(newContent);
					}

					DataList.put("serviceId",String.valueOf(dataObject.optLong("serviceId")));
					DataList.put("content",contenList);
					dataListAl.add(DataList);
				}
				setData(dataListAl);
			}

            //Get stations 
			JSONArray stationListJsonArray = jsonObject.getJSONArray("stations");
			ArrayList stationList = new ArrayList();
			JSONObject stationObject = new JSONObject();
			int size = stationListJsonArray.length();

			for (int i = 0; i < size; i ++) {
				stationObject = (JSONObject)stationListJsonArray.get(i);
				StationImpl newProtoStation = StationImpl.fromJSONObject(stationObject);
				stationList.add(newProtoStation);
			}
			setStations(stationList);

            //Get connversion
			String conVersion = jsonObject.optString("conVer");
			setConVersion(conVersion);
		}
	}

	/**
	 * Writes the parsed fields back under the key names used by initializeFromJSONObject, so the
	 * two methods map the same six fields.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonBeaconManager = new JSONObject();

		jsonBeaconManager.put("moreData",this.getMoreDataList());
		jsonBeaconManager.put("updateTime",this.getServerUpdateTime());
		jsonBeaconManager.put("status",this.getStatus());
		jsonBeaconManager.put("data",this.getData());
		jsonBeaconManager.put("stations",this.getStations());
		jsonBeaconManager.put("conVer",this.getConVersion());
		return jsonBeaconManager;
	}	
}
