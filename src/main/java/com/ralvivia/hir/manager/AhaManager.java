/*
 * Singleton that connects the SDK's session, station player and station manager to the IRAP link.
 * It turns head-unit commands into player requests and turns SDK callbacks into queued status
 * messages. Call setPlatformContent first, then init once to start the two sender threads, then
 * setAhaSession before any play, list or template call, because most of those use the session.
 * Callbacks record playback state and then notifyAll on m_sendStatusLock or m_sendPlayStatusLock.
 * The woken sender waits up to 15 s for the previous ack, keeps sends at least a second apart, and
 * sends. HIR ids are integers from 1000 kept in a two-way map to SDK string ids.
 */
package com.ralvivia.hir.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.AddStationRequestListener;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.ralvivia.hir.HIR;
import com.ralvivia.hir.R;
import com.ralvivia.hir.dmp.IAckDelegate;
import com.ralvivia.hir.irap.IRAPManager;
import com.ralvivia.hir.irap.IRAPMessage;
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.JSONHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * AhaManager manages and interprets calls to the Aha player. It holds the
 * official reference to the current and most recent Aha player.  
 *
 */
public class AhaManager implements StationPlayer.StationPlayerListener, Station.StationListener, CurrentContent.OnContentChangedListener, StationManager.StationManagerListener, AddStationRequestListener, StationManager.CallbackAddStation {
	public static final String DEFAULT_LIKE_URL = "http://wss.ahanet.net/action/like_unpressed.png";
	public static final String DEFAULT_LIKE_PRESSED_URL = "http://wss.ahanet.net/action/like_pressed.png";
	public static final String DEFAULT_DISLIKE_URL = "http://wss.ahanet.net/action/dislike_unpressed.png";
	public static final String DEFAULT_DISLIKE_PRESSED_URL = "http://wss.ahanet.net/action/dislike_pressed.png";
	/**
	 * Value m_lastId is reset to at each new session, so the first SDK id passed to getId maps to
	 * 1000, the next new one to 1001, and so on.
	 */
	public static final int STATION_ID = 1000;
	protected static final String TAG = "AhaManager";

	private static AhaManager m_instance = null; //static reference to singleton instance of this class
	/**
	 * setAhaSession replaces this with "AHA_" plus the session's username, so the 16 favorite
	 * slots and LAST_STATION are kept in a separate preferences file for each user; before any
	 * session it names one shared file.
	 */
	public static String USER_PREFS_NAME = "AHA_USER";
	
	private Session m_ahaSession = null; //the currently active Aha session
	/**
	 * Set to true by setAhaSession when given a session, and to false when given null and again in
	 * ahaLogout.
	 */
	public boolean isLoggedIn = false;
	/**
	 * True from each content-list change until the 15-second timer started in onContentListChange
	 * clears it; playAhaStation and playStation reset it when the station switches.
	 */
	public boolean m_hasNewContent = false;
	/**
	 * Set when a station is started with an empty content list; the first later content-list
	 * change that brings items clears it and cancels the 40-second no-content timer.
	 */
	public boolean m_playNewContent = false;
	public AhaService m_ahaService;
	public ImageFactory m_factory;
		
	/**
	 * SDK station manager singleton; the constructor registers this object on it, so
	 * station-manager callbacks arrive here.
	 */
	private StationManager stationManager = StationManagerImpl.Instance;
	/**
	 * Master switch for outgoing IRAP updates. setSendUpdates writes it under
	 * m_sendPlayStatusLock; both sender threads and every notify site read it.
	 */
	private boolean m_sendUpdates = false;
	/**
	 * Monitor the play-status thread blocks on; notifyAll on it lets that thread run one pass.
	 */
	private Object m_sendPlayStatusLock = new Object();
	/**
	 * Monitor the template thread blocks on at the top of every pass.
	 */
	private Object m_sendStatusLock = new Object();
	/**
	 * Details handed to connectToExternalAccessory when a session starts; five empty strings until
	 * setDeviceInformation replaces them.
	 */
	private DeviceInformation m_deviceInformation = new DeviceInformation("","","","","");
	/**
	 * Keys are SDK string ids and values are HIR Integer ids; getId fills it lazily and getAhaId
	 * looks it up in reverse. It is cleared at each new session, so HIR ids stay stable only
	 * within one session.
	 */
	private DualHashBidiMap m_idMap = new DualHashBidiMap(); // hashmap linking HIR ids to Aha content IDs

	/**
	 * Next HIR id getId will hand out; stations and content share this one counter.
	 */
	private int m_lastId;
	/**
	 * Favorite stations as rebuilt by getFavoriteStations; removeFavoriteStation edits this list,
	 * so getFavoriteStations must have run first.
	 */
	private List<Station> m_favorites;
	/**
	 * Favorite station ids by slot, with null marking an empty slot. setAhaSession replaces it
	 * with a 16-slot list from Arrays.asList, which allows set but not add or remove. Before that
	 * it is empty, so setFavoriteStationId ignores every index.
	 */
	private List<String> m_favoriteStationIdList = new ArrayList<String>();
	/**
	 * Countdown that clears m_hasNewContent 15 s after the latest content-list change.
	 */
	protected Timer m_newContentTimer = null;
	/**
	 * Countdown of 40 s from starting a station with no content to playing the no-content clip;
	 * invalidateStationLoadTimer cancels it.
	 */
	protected Timer m_stationLoadTimer = null;
	/**
	 * Looping loading sound, created for each session in setAhaSession; playAhaStation starts it
	 * while an empty station waits for content.
	 */
	private MediaPlayer m_stationLoadingPlayer;
	/**
	 * Spoken prompt such as the explicit-content message; playCommand, playAhaStation and
	 * reloadStation stop and release it first.
	 */
	private MediaPlayer m_ahaMessagePlayer;
	/**
	 * Clip played by the 40-second station-load timer.
	 */
	private MediaPlayer m_noContentPlayer;
	/**
	 * Raw resource ids picked by locale in setAhaSession; they stay 0 until a session is set.
	 */
	private int m_noContentResID;
	private int m_noExplicitContentID;
	private int m_needAccountLoginID;
	final String asyncLogMsg = "IRAP ASYNC Message Sent: ";
	
	/**
	 * Notified at the end of every onContentListChange.
	 */
	public interface ContentListUpdateListener
	{
		void contentListUpdate();
	}
	
	/**
	 * Notified from onStationChange.
	 */
	public interface StationChangedListener
	{
		void stationChanged();
	}
	
	/**
	 * Notified at the end of every onPlaybackStateChange.
	 */
	public interface PlaybackUpdateListener
	{
		void playbackUpdate();
	}

	/**
	 * Receives null for a manager change or a successful add, and an ErrorCode for each failure of
	 * an add.
	 */
	public interface StationManagerChangedListener
	{
		void stationManagerChanged(ErrorCode errorCode);
	}

	
	/**
	 * Station picked by playAhaStation (even one that was refused) or reported by a PLAY state
	 * change; getCurrentStation falls back to the player's station when this is null.
	 */
	private Station m_currentStation = null;

	/**
	 * Observable holder of the playing content; onPlaybackStateChange registers this object on it,
	 * and its changes come back through onContentChanged.
	 */
	private CurrentContent m_currentContent = CurrentContent.Instance;
	/**
	 * Set just before a play-status message is sent and cleared by m_playStatusAckDelegate on ack
	 * or nack; while it is true the play-status thread waits on m_ackLock for up to 15 s.
	 */
	public boolean m_waitingForAck = false;
	private Object m_ackLock = new Object();
	/**
	 * Same role as m_waitingForAck for template messages; it is set in sendCurrentTemplateUpdate
	 * and sendTemplateUpdatePopup and cleared by m_statusAckDelegate.
	 */
	public boolean m_waitingForStatusAck = false;
	private Object m_statusAckLock = new Object();
	/**
	 * Times in milliseconds of the last sends, used to keep each kind of message at least 1000 ms
	 * apart.
	 */
	public long m_lastPlayStatusSent = 0;
	public long m_lastStatusSent = 0;
	

	/**
	 * This class's own record of whether play was requested or reported, which playPause uses to
	 * choose pause or play. It is set by playCommand, a PLAY reason and the PLAYING state, and
	 * cleared by pauseCommand and the PAUSED state.
	 */
	private boolean m_isPlaying = false;

	/**
	 * Last state reported to onPlaybackStateChange; the play-status thread and getPlayStatusJson
	 * decide from it.
	 */
	PlaybackState m_ahaPlaybackState = PlaybackState.PLAYBACK_STATE_STOPPED;
	private PlaybackStateChangeReason m_lastReason = PlaybackStateChangeReason.ERROR;
	
	// threads to send asynchronous update notifications
	private Thread m_playStatusUpdate = new Thread() {
		// Play-status sender loop, started by init. Each pass blocks once on m_sendPlayStatusLock
		// if updates are off or the state is neither playing nor buffering. It then waits up to 15
		// s for the previous ack, keeps sends one second apart, and sends the playStatus update.
		// Each block is a single if, not a loop, so any notifyAll on that lock lets one pass run.
		// While playing with updates on it never blocks there, and only the ack wait and the
		// one-second gap set its pace.
		public void run() {
			
			this.setName("Aha play status update");
			
			while (true) {
				//block the thread until we get the message saying there is a change
				try{
					synchronized (m_sendPlayStatusLock) {
						if (!m_sendUpdates) {
								HIRLog.debug(TAG, "Play status waiting because updates set to false");
								m_sendPlayStatusLock.wait();
						}
						else {
							if (m_ahaPlaybackState != PlaybackState.PLAYBACK_STATE_PLAYING && m_ahaPlaybackState != PlaybackState.PLAYBACK_STATE_BUFFERING) {
								HIRLog.debug(TAG, "Play status waiting because state not playing");
								m_sendPlayStatusLock.wait();
							}
						}
					}
				}
				catch (InterruptedException e){
					HIRLog.error(TAG, e.toString());
				}
				
				try{
					synchronized(m_ackLock) {
						// Waits only while the previous message is unacknowledged; enabling
						// updates in setSendUpdates also wakes this wait early.
						if (m_waitingForAck) {
							//block up to 15 seconds until we get an ack, or timeout
							m_ackLock.wait(15000);
						}
					}
					
				}
				catch (InterruptedException e){
					HIRLog.error(TAG, e.toString());
				}
				
				//wait at least 1 seconds before sending another status
				long currentTime = System.currentTimeMillis();
				// Example: last sent at 10000 ms and now 10300 ms gives a 700 ms sleep; a gap of
				// 1000 ms or more sends at once.
				if (currentTime - m_lastPlayStatusSent < 1000) {
					try{
						Thread.sleep(1000 - (currentTime - m_lastPlayStatusSent));
					}
					catch (InterruptedException e){
						HIRLog.error(TAG, e.toString());
					}
				}
				
				//send the asynchronous update
				Map<String,Object> eventNotification = new LinkedHashMap<String,Object>();
				eventNotification.put("name","update");
				// paramList names the single field this update carries, the playStatus entry added
				// below.
				eventNotification.put("paramList",JSONHelper.StringToJSONArray("[\"playStatus\"]"));
				eventNotification.put("templateIdList",JSONHelper.StringToJSONArray("[1,0]"));
				
				// Null means the content is under 15 s long or the player is stopped, and nothing
				// is sent. An empty map, which means the SDK was not ready, is not null and is
				// still sent.
				Map<String,Object> playStatus= getPlayStatusJson();

				if (playStatus != null) {
					eventNotification.put("playStatus", playStatus);
					IRAPMessage eventMsg = new IRAPMessage("eventNotification",eventNotification,null);
					eventMsg.setAckDelegate(m_playStatusAckDelegate);
					// Checked again because updates may have been turned off during the waits
					// above; a message built while they are off is dropped and no timestamp
					// changes.
					if(m_sendUpdates){
						m_lastPlayStatusSent=System.currentTimeMillis();
						// Set before the send so that an ack arriving at once clears the flag,
						// instead of the flag being set again after the ack.
						m_waitingForAck = true;
						IRAPManager.getInstance().getIrapLayer().sendAsyncMessage(eventMsg);
					}	
				} 
				else {
					// nothing to send (content under 15 s): the next look waits out the second too
					m_lastPlayStatusSent = System.currentTimeMillis();
				}
			}
		}
	};

	private Thread m_statusUpdate = new Thread() {
		// Template sender loop, started by init. It blocks on m_sendStatusLock every pass, so it
		// sends only after a notifyAll from an SDK callback, a like or dislike response,
		// sendUpdateToVU or the new-content timer. A notify that arrives while it is busy is lost,
		// so a burst of changes becomes one send. With a session present it waits up to 15 s for
		// the previous ack, keeps sends one second apart and calls sendCurrentTemplateUpdate,
		// which checks m_sendUpdates itself.
		public void run() {
			
			this.setName("Aha status update");
			
			while (true) {
				//block the thread until Aha sends an update
				synchronized (m_sendStatusLock)  {
					try {
						m_sendStatusLock.wait();
					}
					catch (InterruptedException e) {
						HIRLog.error(TAG, e.toString());
					}
				}
		
				//send new viewstack data
				if (m_ahaSession!= null) {
					try{
						synchronized(m_statusAckLock) {
							if (m_waitingForStatusAck) {
								//block up to 15 seconds until we get an ack, or timeout
								m_statusAckLock.wait(15000);
							}
						}	
					}
					catch (InterruptedException e){
						HIRLog.error(TAG, e.toString());
					}
					
					//wait at least 1 seconds before sending another status
					long currentTime = System.currentTimeMillis();
					if (currentTime - m_lastStatusSent < 1000) {
						try{
							Thread.sleep(1000 - (currentTime - m_lastStatusSent));
						}
						catch (InterruptedException e){
							HIRLog.error(TAG, e.toString());
						}
					}
					
					sendCurrentTemplateUpdate();
					
					// Stamped even when sendCurrentTemplateUpdate sent nothing because updates
					// were off.
					m_lastStatusSent = System.currentTimeMillis();
					
				}
			}
		}
	};

	/**
	 * Copy-on-write lists let SDK callback threads walk the listeners while other threads add or
	 * remove them, with no ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<ContentListUpdateListener> m_contentListListener =  new CopyOnWriteArrayList<ContentListUpdateListener>();
	
	private CopyOnWriteArrayList<StationChangedListener> m_stationChangedListener =  new CopyOnWriteArrayList<StationChangedListener>();
	
	private CopyOnWriteArrayList<StationManagerChangedListener> m_stationManagerChangedListener =  new CopyOnWriteArrayList<StationManagerChangedListener>();
	
	private CopyOnWriteArrayList<PlaybackUpdateListener> m_playbackListener =  new CopyOnWriteArrayList<PlaybackUpdateListener>();	

	/**
	 * Private constructor for singleton pattern
	 */
	private AhaManager() {
		// add listeners for changes to Aha system
		stationManager.addListener(this);
	}

	/**
	 * Gets the current instance of AhaManager.
	 * 
	 * @return the AhaManager instance
	 */
	public static AhaManager getInstance() {
		// Creates the instance on the first call; the constructor registers it with the station
		// manager.
		if (m_instance == null) {
			m_instance = new AhaManager();
		}
		return m_instance;
	}
	
	public void setPlatformContent(PlatformContext context){
		// Builds the SDK service for the platform context and an image factory over it.
		// getTimelineList loads its images through m_factory, so this must run first.
		AhaServiceFactory serviceFactory = AhaServiceFactory.Instance;
		m_ahaService = serviceFactory.getInstance(context);
		m_factory=serviceFactory.getNewImageFactory(m_instance.m_ahaService);
	}
	
	public void init() {
		// Call once only: starting the same Thread twice throws IllegalThreadStateException.
		m_playStatusUpdate.start();
		m_statusUpdate.start();
	}
	
	/**
	 * Get list of Aha stations.
	 * 
	 * @return list of stations loaded for this user. Remember, a station could
	 *         be loaded and not have an internet connection.
	 */
	public List<Station> getStations() {
		// Without a session this returns a new empty list rather than null, so callers can loop
		// over it directly.
		if (m_ahaSession == null  || stationManager == null) {
			return new ArrayList<Station>();
		}
		
		return stationManager.getPresetStationList();
	}
	
	public List<Station> getNonfavoritesStations() {
		List<Station> stations = getStations();
		List<Station> nonFavStations = new ArrayList<Station>();
		
		// contains uses equals, so this match is case-sensitive, unlike the equalsIgnoreCase
		// station matches elsewhere; null favorite slots never match a real id.
		for(Station station : stations)
			if(!m_favoriteStationIdList.contains(station.getStationId()))
				nonFavStations.add(station);
		
		return nonFavStations;
	}
	
	public boolean isStationInFavorites(Station s)
	{
		return m_favoriteStationIdList.contains(s.getStationId());
	}
	
	/**
	 * Reload the current station
	 */
	public void reloadStation() {
		// Stops any prompt, pauses, closes the player's current station and plays it again on the
		// same player. With no session or no station only the prompt cleanup happens.
		if (m_ahaMessagePlayer != null) {
			m_ahaMessagePlayer.stop();
			m_ahaMessagePlayer.release();
			m_ahaMessagePlayer = null;
		}
		
		StationPlayer player = getStationPlayer();
		if (player != null) {
			Station currentStation = player.getStation();			
			pauseCommand();
			if (currentStation != null) {
				currentStation.requestStationClose(null);
				player.playStation(currentStation, true);
			}
		}
	}
	
	/**
	 * Play an Aha station.
	 * 
	 * @param station The station to play
	 */
	public boolean playAhaStation(Station station) {
		// Returns true only when the station was accepted for play. Choosing the station already
		// playing does nothing, but it is still refused when it is explicit and the user's
		// settings forbid explicit play. A different station closes the current one and becomes
		// m_currentStation even if refused. It then either starts playing, with the loading loop
		// and a 40 s no-content timer when its list is empty, or plays the explicit-content prompt
		// and clears the player.
		if (m_ahaMessagePlayer != null) {
			m_ahaMessagePlayer.stop();
			m_ahaMessagePlayer.release();
			m_ahaMessagePlayer = null;
		}
	
		boolean canPlayStation = true;
		if (station == null) {
			canPlayStation = false;
			HIRLog.error(TAG, "Try to play null station");
		}
		else {	
			StationPlayer player = getStationPlayer();
			Station currentStation = player.getStation();
			// Station ids are compared ignoring case.
			if (currentStation != null && station.getStationId().equalsIgnoreCase(currentStation.getStationId())) {
				HIRLog.debug(TAG, "Aha station already playing: " + station.getStationDescription().getName());
				if (!m_ahaSession.getSettings().isPlayExplicit() && currentStation.getStationDescription().getExplicit()) {
					canPlayStation = false;
					HIRLog.debug(TAG, "Station is explicit, return false");
				}
			}
			else {
				if (currentStation != null) {
					pauseCommand();
					currentStation.requestStationClose(null);				
				}
	
				if (!m_ahaSession.getSettings().isPlayExplicit() && station.getStationDescription().getExplicit()) {
					canPlayStation = false;
					// The prompt is kept in m_ahaMessagePlayer so the next play, reload or station
					// change stops and releases it.
					m_ahaMessagePlayer = MediaPlayer.create(HIR.getAppContext(), m_noExplicitContentID);
					m_ahaMessagePlayer.start();
				}
				
				m_currentStation = station;
				m_hasNewContent = false;
	
				// Example: an accepted station whose content list is empty starts the looping
				// loading sound. If no PLAY state or non-empty content list cancels the timer
				// within 40000 ms, playback is paused and the no-content clip plays.
				if (canPlayStation && (station.getContentList() == null || station.getContentList().size() <= 0)) {
					m_playNewContent = true;
					// The earlier countdown is cancelled first, so only one 40-second timer is
					// ever pending.
					invalidateStationLoadTimer();
					m_stationLoadTimer = new Timer();
					m_stationLoadTimer.schedule(new TimerTask(){
						@Override
						public void run() {
							pauseCommand();
							// m_stationLoadingPlayer is created in setAhaSession, so this path
							// needs a session to have been set.
							if (m_stationLoadingPlayer.isPlaying()) {
								m_stationLoadingPlayer.pause();
							}
							
							// The previous clip is released before a new one is created, so
							// repeated timeouts do not pile up players.
							if (m_noContentPlayer != null) {
								m_noContentPlayer.release();
							}
							m_noContentPlayer = MediaPlayer.create(HIR.getAppContext(), m_noContentResID);
							m_noContentPlayer.start();
						}
					}, 40000);
					m_stationLoadingPlayer.start();
				}
				
				if (canPlayStation) {
					HIRLog.debug(TAG, "Aha Playing station: " + station.getStationDescription().getName());
					// The id is recorded on the player before playStation so the player knows the
					// latest selection.
					player.setLatestSelectedStationId(station.getStationId());
					player.playStation(station, true);			
					// Registering here routes this station's content-list and station changes to
					// onContentListChange and onStationChange.
					station.addListener(this);
				}
				else {
					// On refusal the player is stopped and its content and station are cleared, so
					// no stale station keeps playing.
					player.requestPlayerStopAction(null);
					player.setCurrentContent(null);
					player.setStation(null, false);					
					HIRLog.debug(TAG, "Aha Playing station, can't play: " + station.getStationDescription().getName());
				}
			}
		}
		
		return canPlayStation;
	}
	
	/**
	 * Cancels the pending 40-second no-content timer and pauses the loading loop.
	 */
	protected void invalidateStationLoadTimer() {
		if (m_stationLoadTimer != null) {
			m_stationLoadTimer.cancel();
			m_stationLoadTimer = null;
		}
		// Any exception from the loading player, including a null one before the first session, is
		// swallowed, so ahaLogout and the PLAY callback can call this in any state.
		try {
			if (m_stationLoadingPlayer.isPlaying()) {
				m_stationLoadingPlayer.pause();
			}
		}
		catch (Exception e) {}		
	}
	
	/* 
	 * Play a station by its index in the station list
	 */
	public boolean playStation(int id) {
		// The argument is a position in getStations(), not an HIR id. Out-of-range values,
		// including -1, return false and leave the player alone. Example: with 5 stations, index 5
		// plays nothing.
		boolean canPlay = false;
		List<Station> stations = getStations();
		
		if (stations != null && stations.size() > id && id >= 0) {
			m_hasNewContent = false;
			Station theStation = stations.get(id);
			if (theStation != null) {
				canPlay = playAhaStation(theStation);
			}
		}
		
		return canPlay;
	}
	
	/* 
	 * Play the piece of content at the given index for the currently playing station.
	 */
	public void playContent(int index) {
		StationPlayer stationPlayer = getStationPlayer();
		if (stationPlayer != null) {
			// Moving from item 0 to item 1 uses the player's forward action instead of choosing
			// the content. Any other change sets the content and issues the play request on a new
			// thread, so this method returns without waiting for it. Asking for the current index
			// does nothing.
			int currIndex = getCurrentContentIndex();
			
			//seek forward when moving from the first to the second content item
			if (currIndex == 0 && index == 1) {
				playNextContent();
			}
			else if (currIndex != index) {
				Content theContent = getContentForIndex(index);
				if (theContent != null) { 				
					  // A paused player is stopped before the new content is set.
					  if (m_ahaPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
						  getStationPlayer().requestPlayerStopAction(null);
					  }

					  getStationPlayer().setCurrentContent(theContent);
					  Thread playThreadTemp = new Thread(new Runnable() { public void run() {
						  getStationPlayer().requestPlayerPlayAction(null);
					  }});
					  playThreadTemp.start();
				}
			}
		}
	}
	
	/**
	 * Get the contentList for the currently playing Aha station.
	 * 
	 * @return list of content loaded for the current station.
	 */
	public List<Content> getContentList() {
		// Reads m_currentStation, so the list follows the last chosen station rather than asking
		// the player.
		if (m_currentStation != null) {
			return m_currentStation.getContentList();
		}
		
		return new ArrayList<Content>();

	}

	/**
	 * Instruct Aha to navigate to it's Aha mobile app with the currently playing station
	 */
	public void navigateCommand() {
		HIRLog.debug(TAG, "navigateCommand");
		// Needs an active session with current content; the navigate, call, like and dislike
		// actions below all go through the player's current content.
		m_ahaSession.getStationPlayer().getCurrentContent().requestContentNavigateAction(AppMode.NORMAL, null);
	}
	
	/**
	 * Instruct Aha to call the current content advertiser
	 */
	public void callCommand() {
		HIRLog.debug(TAG, "callCommand");
		m_ahaSession.getStationPlayer().getCurrentContent().requestContentCallAction(AppMode.NORMAL, null);
	}
	
	/**
	 * Instruct Aha to like the currently playing content
	 */
	public void likeCurrentContent() {
		HIRLog.debug(TAG, "likeCurrentContent");
		// A successful like wakes the template thread so the sent template shows the new like
		// state; sendCurrentTemplateUpdate still drops it if updates are off.
		m_ahaSession.getStationPlayer().getCurrentContent().requestContentLikeAction(new Content.CallbackContentLikeAction() {
			@Override
			public void onContentLikeActionResponse(Content content,
					ResponseStatus responseStatus) {
				if (responseStatus.isSuccess()) {
					synchronized(m_sendStatusLock) {
						m_sendStatusLock.notifyAll();
					}
				}
			}
		});
	}
	
	/**
	 * Instruct Aha to dislike the currently playing content
	 */
	public void dislikeCurrentContent() {
		HIRLog.debug(TAG, "dislikeCurrentContent");
		m_ahaSession.getStationPlayer().getCurrentContent().requestContentDislikeAction(new Content.CallbackContentDislikeAction() {
			@Override
			public void onContentDislikeActionResponse(Content content,
					ResponseStatus responseStatus) {
				if (responseStatus.isSuccess()) {
					synchronized(m_sendStatusLock) {
						m_sendStatusLock.notifyAll();
					}
				}
			}
		});
	}
	
	public void fastForwardContent() {
		HIRLog.debug(TAG, "fastForwardContent");
		// The player is asked to shift by +30; reverseContent below asks for -15.
		m_ahaSession.getStationPlayer().requestPlayerTimeshiftAction(30, null);
	}
	
	public void reverseContent() {
		HIRLog.debug(TAG, "reverseContent");
		m_ahaSession.getStationPlayer().requestPlayerTimeshiftAction(-15, null);
	}
	
	/**
	 * Instruct Aha to play the next piece of content in the list, if possible
	 */
	public void playNextContent() {
		HIRLog.debug(TAG, "playNextContent");
		// Needs an active session; playContent and playContentForID also use this to step from one
		// item to the next.
		m_ahaSession.getStationPlayer().requestPlayerForwardAction(null);	   
	}
	
	/**
	 * Instruct Aha to play the previous piece of content in the list
	 */
	public void playPreviousContent() {
		HIRLog.debug(TAG, "playPreviousContent");
		m_ahaSession.getStationPlayer().requestPlayerReverseAction(3.0, null);
	}
	
	/**
	 * Instruct Aha to play the next station in the list, if possible
	 */
	public void playNextStation() {
		HIRLog.debug(TAG, "playNextStation");
		// Builds on getCurrentStationIndex. When the current station is not in the list that index
		// is -1, so the next station is index 0, while the previous one asks for -2 and is
		// refused. At the last station nothing plays.
		int stationIndex = getCurrentStationIndex() + 1;
		playStation(stationIndex);
	}
	
	/**
	 * Instruct Aha to play the previous station in the list, if possible
	 */
	public void playPreviousStation() {
		HIRLog.debug(TAG, "playPreviousStation");
		int stationIndex = getCurrentStationIndex() - 1;
		playStation(stationIndex);		
	}
	
	/**
	 * Gets the status of the current player in JSON format.
	 * 
	 * @return a map representing JSON object of the current player status
	 */
	public Map<String,Object> getPlayStatusJson() {
		// Returns an empty map when the SDK is not ready and null when the duration is under 15.
		// Otherwise it returns a map with state, plus playTime, totalTime and progress while
		// playing, paused or buffering. Times from the player are cast to int and treated as
		// seconds, formatted mm:ss. Exceptions are logged and the map built so far is returned.
		Map<String,Object> playStatus = new LinkedHashMap<String,Object>();
		try {
			if (isAhaReady()) {
				int playTime = 0;	
				int totalTime = 0;
				double progress = 0;
				// These defaults survive only if an exception stops the method before the final
				// values are written.
				playStatus.put("playTime","00:00");
				playStatus.put("totalTime","00:00");
				playStatus.put("progress",0);
				String playState = "stop";
				boolean addPlaytime = false;
					
				// Only the buffering, paused and playing branches read times, so a stopped player
				// keeps totalTime 0.
				if (m_ahaSession.getStationPlayer() != null) {

					if (m_ahaPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
						playState = "buffering";
						totalTime = (int)m_ahaSession.getStationPlayer().getContentDuration();
						playTime = (int)m_ahaSession.getStationPlayer().getAvailableTime().getCurrentTime();
						if(totalTime > 0) {
							progress = ((double)playTime/(double)totalTime)*100f;
						}
						addPlaytime = true;
					}
					else if (m_ahaPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
						totalTime = (int)m_ahaSession.getStationPlayer().getContentDuration();
						playTime = (int)m_ahaSession.getStationPlayer().getAvailableTime().getCurrentTime();
						if(totalTime > 0) {
							progress = ((double)playTime/(double)totalTime)*100f;
						}
						playState = "paused";
						addPlaytime = true;
					}
					else if(m_ahaPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
						totalTime = (int)m_ahaSession.getStationPlayer().getContentDuration();
						playTime = (int)m_ahaSession.getStationPlayer().getAvailableTime().getCurrentTime();
						if(totalTime > 0) {
							progress = ((double)playTime/(double)totalTime)*100f;
						}
						addPlaytime = true;
						playState = "play";
					}	
					else if (m_ahaPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
						playState = "stop";
					}
				}
				
				//if you're trying to send playtime to VU, content has to be at least 15 seconds
				if (totalTime < 15 || totalTime == 0) {
					// A zero total, which includes every stopped state, also leads here, so
					// stopped status is reported as null and the play-status thread skips the
					// send.
					playStatus = null;
				}
				else {
					// Adding 0.5 before the int cast rounds to the nearest percent, and the floor
					// of 1 keeps a just-started item above zero. Example: 75 of 200 s gives 37.5 +
					// 0.5 = 38, with "01:15" of "03:20".
					progress += .5;
					progress = Math.max(progress, 1);
					// Minutes are not capped, so 6000 s prints as "100:00".
					int playMinutes = playTime/60;
					int playSeconds = playTime%60;
					int totalMinutes = totalTime/60;
					int totalSeconds = totalTime%60;

					StringBuilder playTimeLine =  new StringBuilder();
					if (playMinutes < 10) {
						playTimeLine.append('0');
					}
					playTimeLine.append(playMinutes);
					playTimeLine.append(':');
					if (playSeconds < 10) {
						playTimeLine.append('0');
					}
					playTimeLine.append(playSeconds);


					StringBuilder totalTimeLine =  new StringBuilder();
					if (totalMinutes < 10) {
						totalTimeLine.append('0');
					}
					totalTimeLine.append(totalMinutes);
					totalTimeLine.append(':');
					if (totalSeconds < 10) {
						totalTimeLine.append('0');
					}
					totalTimeLine.append(totalSeconds);					
					
					if (addPlaytime) {
						playStatus.put("playTime",playTimeLine.toString());
						playStatus.put("totalTime",totalTimeLine.toString());
						playStatus.put("progress",(int)progress);
					}
					playStatus.put("state", playState);
				}

			}
		}
		catch (Exception e) {
			HIRLog.error(TAG, e.toString());
		}
		return playStatus;
	}
	
	/**
	 * Gets a list of content associated with the station given by station and the start index given by itemIndex.
	 * Returns at most seven items, starting at the index given. An out of range index starts the list at 0.
	 * 
	 * @param stationId the id of the station for which a timeline list is desired
	 * @param itemIndex the item count in which to start the sample
	 * @return a map representing JSON object of the timeline list
	 */
	@SuppressWarnings("deprecation")
	public Map<String, Object> getTimelineList(int stationId, int itemIndex) {
		// stationId here is a position in getStations(), and an out-of-range value throws. Item
		// ids are stationId * 1000 + content index. Example: station 2, itemIndex 5 and 9 items
		// give listSize 4 and ids 2005 to 2008. A start index outside 0 to size-1 is reset to 0,
		// and an empty list gives itemCount 0.
		Map<String, Object> timelineJson = new LinkedHashMap<String, Object>();	
		
		Station selectedStation = getStations().get(stationId);
		List<?> contentList = selectedStation.getContentList();
		int contentSize = contentList.size();
		int contentIndex = 0;
		int contentId = 0;
		int listSize = 7;
		
		if(itemIndex < 0 || itemIndex >= contentSize)
			itemIndex = 0;
		// Shrinks the window to the items left; for example, a start of 5 in 9 items leaves 4.
		if(listSize + itemIndex > contentSize) {
			listSize =  contentSize - itemIndex;
		}
		
		
		timelineJson.put("actionList", JSONHelper.StringToJSONArray("[{\"name\":\"select\",\"paramList\":[\"templateIdList\",\"id\"]}]"));
		timelineJson.put("itemIndex", itemIndex);
		timelineJson.put("itemCount", listSize);
		timelineJson.put("totalCount", contentSize);
		ArrayList<Object> itemListArray = new ArrayList<Object>();
		
		for (contentIndex = 0; contentIndex < listSize; contentIndex++) {
			int index = contentIndex + (itemIndex);
			contentId = ((stationId * 1000)+ index);
			Map<String, Object> contentJson;
			try {
				Content currContent = (Content) contentList.get(index);	
				contentJson = new LinkedHashMap<String, Object>();
				contentJson.put("id", contentId);
				contentJson.put("value", currContent.getTitle());
				contentJson.put("state", "active");
				
				List<Object> imageListJson = new ArrayList<Object>();
				Map<String, Object> imageJson = new LinkedHashMap<String, Object>();
				
				// Uses the content's image address, falling back to the station icon when that is
				// missing or empty.
				String s;
				if(currContent.getContentImageURL() != null)
					s = currContent.getContentImageURL().toString();
				else
					s = null;
				
				if(s == null || s.length() <= 0)
					s = selectedStation.getStationDescription().getIconURL();
				
				// The image comes through m_factory, so setPlatformContent must have run.
				Bitmap pic = (Bitmap)m_factory.getImageFromURL(new URL(s), ImageCachePolicy.SHORT_TERM);
				imageJson.put("id", contentId);
				imageJson.put("mimetype", "image/png");
				imageJson.put("width", pic.getWidth());
				imageJson.put("height", pic.getHeight());
				// size is bytes per row times rows, and depth is bytes per pixel; for example, a
				// 100-pixel row of 400 bytes gives depth 4.
				imageJson.put("size", pic.getRowBytes() * pic.getHeight());
				imageJson.put("depth", (pic.getRowBytes()/pic.getWidth()));
				
				imageListJson.add(imageJson);
				
				contentJson.put("imageList",imageListJson);
				itemListArray.add(contentJson);
				
			} catch (MalformedURLException e) {
				// An item with a bad image address is left out, so itemList can hold fewer entries
				// than itemCount.
				HIRLog.error(TAG, e.toString());
	
			}
				
		}
		timelineJson.put("itemList",itemListArray);
		
		return timelineJson;
	}	
	
	/**
	 * Gets a list of available stations associated with the start index given by itemIndex.
	 * Returns at most seven items, starting at the index given. An out of range index starts the list at 0.
	 * 
	 * @param itemIndex the item count in which to start the sample
	 * @return a map representing JSON object of the station list
	 */
	public Map<String, Object> getStationList(int itemIndex) {
		Map<String, Object> timelineJson = new LinkedHashMap<String, Object>();	

		int stationSize = getStations().size();
		int stationIndex = 0;
		int stationId = 0;
		int listSize = 7;
		
		// Same windowing as getTimelineList. Example: 10 stations with itemIndex 7 give 3 items
		// with ids 7000, 8000 and 9000, and itemIndex 12 starts again at 0.
		if(itemIndex < 0 || itemIndex >= stationSize)
			itemIndex = 0;
		if(listSize + itemIndex > stationSize) {
			listSize =  stationSize - itemIndex;
		}
		
		timelineJson.put("actionList", JSONHelper.StringToJSONArray("[{\"name\":\"select\",\"paramList\":[\"templateIdList\", \"id\"]}]"));
		timelineJson.put("itemIndex", itemIndex);
		timelineJson.put("itemCount", listSize);
		timelineJson.put("totalCount", stationSize);
		ArrayList<Object> itemListArray = new ArrayList<Object>();
		
		for (stationIndex = 0; stationIndex < listSize; stationIndex++) {
			int index = stationIndex + itemIndex;
			stationId = (index * 1000);
			// getStations is called again for each item; without a session it is empty and
			// listSize is 0, so no item is read.
			Station currStation = getStations().get(index);	
			Map<String, Object> contentJson = new LinkedHashMap<String, Object>();
			contentJson.put("id", stationId);
			contentJson.put("value", currStation.getStationDescription().getTitleName());
			contentJson.put("state", "active");		
			itemListArray.add(contentJson);	
		}
		timelineJson.put("itemList",itemListArray);
		
		return timelineJson;
	}
	
	/**
	 * Gets the player's current Aha content
	 * 
	 * @return the current Content
	 */
	public Content getCurrentContent() {
		if (m_ahaSession != null) {
			// Goes through the session's player; null when no session is set.
			return getStationPlayer().getCurrentContent();
		}
		
		return null;
	}
	
	/**
	 * Sets the current content. m_currentContent is an observable object.
	 * 
	 * @param content to set to current
	 */
	public void setCurrentContent(Content content) {
			// The cast requires SDK content of class ContentImpl. Setting it tells observers,
			// including this object once onPlaybackStateChange has registered it.
			m_currentContent.setContent((ContentImpl) content);
	}
	
	/**
	 * Get the player's current Aha station
	 * 
	 * @return the current Station
	 */
	public Station getCurrentStation() {
		// Prefers the station this class chose; otherwise it asks the session's player, and it
		// returns null with no session.
		if (m_currentStation != null) {
			return m_currentStation;
		}
		
		else {
			if(m_ahaSession!=null)
				return m_ahaSession.getStationPlayer().getStation();
			else
				return null;
		}
	}
	
	/**
	 * Set the current station to updated station.
	 * 
	 * @param station to set to current
	 */
	public void setCurrentStation(Station station) {
		m_currentStation = station;
	}
	
	public int getCurrentStationIndex() {
		int index = -1;
		
		// Needs a session. The index is found with indexOf on m_currentStation, so a null or
		// unlisted station gives -1.
		if (m_ahaSession.getStationPlayer() != null) {
			m_ahaSession.getStationPlayer().getStation();
			index = getStations().indexOf(m_currentStation);
		}
		
		return index;
		
	}
	
	public int getCurrentStationId() {		 
		// Maps through getId, so the first call for a station adds a new mapping; it needs a
		// non-null current station.
		Station station = getCurrentStation();
		return getStationId(station);
	}
	
	public StationPlayer getStationPlayer() {
		return m_ahaSession != null ? m_ahaSession.getStationPlayer() : null;
	}
	
	@Override
	 public void onPlaybackStateChange(StationPlayer stationPlayer, Content theContent, PlaybackState state, PlaybackStateChangeReason reason) {
		try{
			// SDK callback. It records the state and, for a PLAY reason, the station, and cancels
			// the no-content timer. It then publishes the content, saves LAST_STATION while
			// playing, wakes the senders if updates are on and tells playback listeners. Any
			// exception is logged and stops the rest of the method.
			m_ahaPlaybackState = state;
			
			//determine if we need to update any session state information
			if (reason == PlaybackStateChangeReason.PLAY) {
				m_currentStation = stationPlayer.getStation();
				HIRLog.debug(TAG,"Aha player state: play");
				invalidateStationLoadTimer();
				m_isPlaying = true;
			}
			else if (reason == PlaybackStateChangeReason.PAUSE) {	
				HIRLog.debug(TAG, "Aha player reason: pause");
			}
			else if (reason == PlaybackStateChangeReason.STOP) {	
				HIRLog.debug(TAG, "Aha player reason: stop");
			}
			else if (reason == PlaybackStateChangeReason.ERROR) {	
				HIRLog.debug(TAG, "Aha player reason: error");
			}
			else if (reason == PlaybackStateChangeReason.FORWARD) {	
				HIRLog.debug(TAG, "Aha player reason: forward");
			}
			else if (reason == PlaybackStateChangeReason.INSUFFICIENT_BUFFERING) {	
				HIRLog.debug(TAG, "Aha player reason: insufficient buffering");
			}
			else if (reason == PlaybackStateChangeReason.NEXT_CONTENT) {	
				HIRLog.debug(TAG, "Aha player reason: next content");
			}
			else if (reason == PlaybackStateChangeReason.REVERSE) {	
				HIRLog.debug(TAG, "Aha player reason: reverse");
			}
			else if (reason == PlaybackStateChangeReason.TIMESHIFT) {	
				HIRLog.debug(TAG, "Aha player reason: timeshift");
			}
			
			if (m_ahaPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
				HIRLog.debug(TAG, "Aha player state: buffering");
			}
			else if (m_ahaPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
				m_isPlaying = false;
				HIRLog.debug(TAG, "Aha player state: paused");
			}
			else if (m_ahaPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
				HIRLog.debug(TAG, "Aha player state: playing");
			}	
			else if (m_ahaPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
				HIRLog.debug(TAG, "Aha player state: stopped");
			}
			
			// when playing we have state change to update current content. 
			if (state == PlaybackState.PLAYBACK_STATE_PLAYING || state == PlaybackState.PLAYBACK_STATE_BUFFERING) {
				// Only playing and buffering carry content worth publishing to m_currentContent.
				setCurrentContent(theContent);
			}
			
			if (state == PlaybackState.PLAYBACK_STATE_PLAYING) {
				m_isPlaying = true;
				// Removing before adding keeps this object registered once, so each content change
				// gives one onContentChanged.
				m_currentContent.remove(this);
				m_currentContent.add(this);
				
				theContent.getContentId();
				Context context = HIR.getAppContext();		
				SharedPreferences sharedPrefs = context.getSharedPreferences(USER_PREFS_NAME,Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				String theStationId = stationPlayer.getStation().getStationId();
				// LBS stations are not saved as LAST_STATION, so playLastStationNonLBS resumes on
				// a station of another class.
				if (getCurrentStation().getStationClass() != StationClass.LBS) {
					editor.putString("LAST_STATION", theStationId);
					editor.commit();
				}						
				
				// Wakes the play-status thread, which is blocked while not playing.
				synchronized (m_sendPlayStatusLock) {
					if (m_sendUpdates) {
						m_sendPlayStatusLock.notifyAll();
					}
				}			
			}			
			
			// Every state change triggers a template refresh when updates are on.
			synchronized(m_sendStatusLock) {
				if (m_sendUpdates) {
					m_sendStatusLock.notifyAll();
				}
			}
			
			for (PlaybackUpdateListener playbackListener : m_playbackListener)
			{
				playbackListener.playbackUpdate();
			}
		}
		catch (Exception exception) {
			HIRLog.error(TAG, "Exception in aha station callback: " + exception.toString());
		}
	}
	
	public AhaService getAhaService() {
		return m_ahaService;
	}
	
	public void setAhaService(AhaService m_ahaService) {
		this.m_ahaService = m_ahaService;
	}
	
	/**
	 * Get the current Aha session
	 * 
	 * @return the active Aha session
	 */
	public Session getAhaSession() {
		return m_ahaSession;
	}
	
	/**
	 * Set the current Aha session and load the user's settings for it
	 * 
	 * @param session the session to use, or null when logged out
	 */
	public void setAhaSession(Session session) {
		// Stores the session, or with null only clears isLoggedIn and leaves the rest of the
		// state. For a session it resets the id map and favorites and switches to the user's
		// preferences file. It picks the locale clips, rebuilds the loading player and registers
		// as player listener. It then loads the 16 favorite slots and sends the device
		// information.
		m_ahaSession = session;
		
		if (m_ahaSession != null) {
		
			isLoggedIn = true;
			
			HIRLog.debug(TAG,"Starting aha session");
			
			// A fixed-size list of 16 nulls, filled from preferences below.
			m_favoriteStationIdList = Arrays.asList(new String[16]);
			m_lastId = STATION_ID;
			m_idMap.clear();
			Context context = HIR.getAppContext();
			// Must change before the preferences file below is opened, because the favorites and
			// LAST_STATION are read from and written to this name.
			USER_PREFS_NAME = "AHA_" + session.getSettings().getUsername();
			SharedPreferences sharedPrefs = context.getSharedPreferences(USER_PREFS_NAME,Context.MODE_PRIVATE);
			String langCode = Locale.getDefault().getLanguage();		
			
			// French outside Canada uses the fr clips and French in Canada the fr_ca clips; for
			// example, fr-BE gets fr and fr-CA gets fr_ca, and every other language gets en.
			if (langCode.equalsIgnoreCase("fr") && !Locale.getDefault().getCountry().equalsIgnoreCase("CA")) {
				m_noContentResID = R.raw.fr_nocontentavailable;
				m_noExplicitContentID = R.raw.fr_donotallowexplicitcontent;
				m_needAccountLoginID = R.raw.fr_needtoconnecttoyouraccount;
			}
			else if (langCode.equalsIgnoreCase("fr")) {
				m_noContentResID = R.raw.fr_ca_nocontentavailable;
				m_noExplicitContentID = R.raw.fr_ca_donotallowexplicitcontent;
				m_needAccountLoginID = R.raw.fr_ca_needtoconnecttoyouraccount;
			}
			else {
				m_noContentResID = R.raw.en_nocontentavailable;	
				m_noExplicitContentID = R.raw.en_donotallowexplicitcontent;
				m_needAccountLoginID = R.raw.en_needtoconnecttoyouraccount;
			}
			
			String noContentLocalize = String.format("%s_nocontentavailable", langCode);
			
				// The previous session's loading player is released before a new looping one is
				// made.
				if (m_stationLoadingPlayer != null) {
					m_stationLoadingPlayer.release();
				}
				m_stationLoadingPlayer = MediaPlayer.create(context, R.raw.station_loading);
				m_stationLoadingPlayer.setLooping(true);
			
			try{
				// Any Throwable from listener registration is swallowed, so the rest of the setup
				// still runs.
				m_ahaSession.getStationPlayer().addListener(this);
			}
			catch(Throwable t){}
			
			// Change the content playback delay
			m_ahaSession.getStationPlayer().setContentPlaybackDelay(20);
			
			
			// Slots are stored under the keys "0" to "15"; a missing key reads back as null, which
			// means an empty slot.
			for (int i = 0; i < 16; i++) {
				m_favoriteStationIdList.set(i, sharedPrefs.getString(Integer.toString(i), null));
			}
			
			getFavoriteStations();
			
			// The device information goes to the session unless setSentDeviceInfo(true) was called
			// earlier.
			if (m_deviceInformation!=null && !m_sentDeviceInfo)
			{
				HIRLog.debug("HIR", "Sending device info to Aha - Make: " + m_deviceInformation.getMake() + " Model: " + m_deviceInformation.getModel() + " vin: " + m_deviceInformation.getVin());
				getAhaSession().connectToExternalAccessory(m_deviceInformation);
			}
		} else {
			isLoggedIn = false;
		}
	}
	
	public boolean isContentRead(Content content) {
		boolean isRead = false;
		if (m_ahaSession != null) {
			// Content counts as read if the player reports a positive offset for it, or if it is
			// the playing item (ids compared ignoring case); with no session it is false.
			if (m_ahaSession.getStationPlayer().getContentOffset(content) > 0) {
				isRead = true;
			}
			else {
				Content playingContent = m_ahaSession.getStationPlayer().getCurrentContent();
				if (playingContent != null && playingContent.getContentId().equalsIgnoreCase(content.getContentId())) {
					isRead = true;
				}
			}
		}
		
		return isRead;
	}
	
	public boolean isAhaReady() {
		boolean isReady = false;
		try
		{
			// With no session these calls throw NullPointerException, which is caught so the
			// method returns false.
			m_ahaSession.getStationPlayer();			
			stationManager.toString();
			stationManager.getPresetStationList();
			if (m_ahaSession != null && m_ahaSession.getStationPlayer() != null && stationManager != null && stationManager.getPresetStationList() != null) {
				isReady = true;
			}
		}
		catch(NullPointerException mnpe)
		{
			
		}
		
		return isReady;
	}
	
	public void resumePlayback() {
		if (!isAhaReady()) {
			HIRLog.debug(TAG, "Aha not ready for playback");
		}
		else {
			HIRLog.debug(TAG,"Aha ready for playback");
			
			try{
				// Only a stopped player is restarted; a paused or playing one is left as it is.
				if (m_ahaPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
					playLastStationNonLBS();				
				}
			}
			catch (Exception e) {
				HIRLog.error(TAG, e.toString());
			}
		}
	}
		
	public void playLastStationNonLBS() {
		try {
			Context context = HIR.getAppContext();
			SharedPreferences sharedPrefs = context.getSharedPreferences(USER_PREFS_NAME,Context.MODE_PRIVATE);
			// The value was saved by onPlaybackStateChange under the current user's preferences
			// name; the empty default skips the first step.
			String lastStationId = sharedPrefs.getString("LAST_STATION", "");
			
			if (!lastStationId.contentEquals("")) {
				//first, try to play the last non-LBS station that was played in this account
				List<Station> stations = getStations();
				for (int i = 0; i <stations.size(); i++) {
					Station theStation = stations.get(i);
					if (theStation.getStationId().equalsIgnoreCase(lastStationId)) {				
						// Once the saved station is found the method returns, whether or not it
						// played, so a refused station does not fall through to the search below.
						if (!playStation(i)) {
							return;
						}
						else {
							HIRLog.debug(TAG, "Aha playback resumed");
							
							return;
						}
					}
				}
			}
			
			// Second choice: the first station that is not LBS, tried once, and the method returns
			// whatever the result.
			List<Station> stations = getStations();
			for (int i = 0; i <stations.size(); i++) {
				Station theStation = stations.get(i);
				//second, try to play the first non-LBS station
				if (theStation.getStationClass() != StationClass.LBS) {
					if(playStation(i))
						HIRLog.debug(TAG, "Aha playback resumed");
					return;
				}			
			}

			// Last resort when every station is LBS or the list is empty; playStation rejects
			// index 0 on an empty list.
			playStation(0);		
		}
		catch (Exception e) {
			HIRLog.error(TAG, e.toString());
		}			
	}
	
	
	public void playLastStation() {
		try {
			Context context = HIR.getAppContext();
			SharedPreferences sharedPrefs = context.getSharedPreferences(USER_PREFS_NAME,Context.MODE_PRIVATE);
			// Starts from m_currentStation, which must be non-null; otherwise the exception is
			// logged and nothing plays.
			String lastStationId = m_currentStation.getStationId();
			
			if (!lastStationId.contentEquals("")) {
				//first, try to play the current station again
				List<Station> stations = getStations();
				for (int i = 0; i <stations.size(); i++) {
					Station theStation = stations.get(i);
					if (theStation.getStationId().equalsIgnoreCase(lastStationId)) {				
						// Unlike playLastStationNonLBS, a refusal here falls through, and the loop
						// below tries each non-LBS station until one plays.
						if (playStation(i)) {
							HIRLog.debug(TAG, "Aha playback resumed");							
							return;
						}
					}
				}
			}
			
			List<Station> stations = getStations();
			for (int i = 0; i <stations.size(); i++) {
				Station theStation = stations.get(i);
				//second, try to play the first playable non-LBS station
				if (theStation.getStationClass() != StationClass.LBS) {
					if(playStation(i)) {
						HIRLog.debug(TAG, "Aha playback resumed");
						return;
					}
				}			
			}

			playStation(0);		
		}
		catch (Exception e) {
			HIRLog.error(TAG, e.toString());
		}			
	}
	
	public boolean isOnPhoneCall() {
		TelephonyManager telephonyManager = (TelephonyManager)HIR.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);				
		
		// Any state other than IDLE, such as ringing or off-hook, counts as being on a call.
		int callState = telephonyManager.getCallState();
		
		boolean onCall = true;
		
		if (callState == TelephonyManager.CALL_STATE_IDLE) {
			HIRLog.debug(TAG, "Phone call state idle");
			onCall= false;
		}
		else {
			HIRLog.debug(TAG, "Phone call state active");
			onCall = true;
		}
		
		return onCall;
	}
	
	/**
	 * Sets whether handled notifications (Say PlayStatus, Scroll TimeLineList, Select Timeline Item)
	 * should be sent when Aha status updates
	 * 
	 * @param sendStatus
	 */
	public void setSendUpdates(boolean sendStatus) {
		// Writes the flag under the play-status monitor, then takes the two ack monitors inside
		// it, so that lock order is sendPlayStatus first.
		synchronized(m_sendPlayStatusLock) {
			m_sendUpdates = sendStatus;
			if (m_sendUpdates) {
				//send status update right away if enabling
				HIRLog.debug(TAG, "Set sendupdates TRUE");
				// Enabling wakes the play-status thread and cuts both 15-second ack waits short,
				// so status goes out at once. Disabling only changes the flag, and each sender
				// drops its next message when it checks.
				m_sendPlayStatusLock.notifyAll();
				
				synchronized (m_ackLock) {
					m_ackLock.notifyAll();
				}
				
				synchronized (m_statusAckLock) {
					m_statusAckLock.notifyAll();
				}
			}
			else {
				HIRLog.debug(TAG, "Set sendupdates FALSE");
			}
		}
	}
	
	@Override
	public void onContentDetailsChanged(Content content) {
		// Changed content details only need a template refresh.
		synchronized(m_sendStatusLock) {
			if (m_sendUpdates) {
				m_sendStatusLock.notifyAll();
			}
		}
		
	}
	
	@Override
	public void onContentListChange(Station station, AhaError ahaError) {
		// The first list with items after an empty start ends the loading phase and cancels the
		// 40-second no-content timer.
		if (m_playNewContent && station.getContentList().size() > 0) {
			m_playNewContent = false;
			invalidateStationLoadTimer();
		}
		
		HIRLog.debug(TAG, "Aha content list has updated");
		m_hasNewContent = true;
		//immediately send update to Aha because of new content
		synchronized(m_sendStatusLock) {
			if (m_sendUpdates) {
				m_sendStatusLock.notifyAll();
			}
		}
		synchronized(m_sendPlayStatusLock) {
			if (m_sendUpdates) {
				m_sendPlayStatusLock.notifyAll();
			}
		}
		
		//invalidate new content timer if it exists
		if (m_newContentTimer != null) {
			// Each change restarts the 15-second window. Example: changes at 0 s and 10 s clear
			// m_hasNewContent at 25 s.
			m_newContentTimer.cancel();
			m_newContentTimer = null;
		}
		
		//reset the new content timer. When it fires, we will set hasnewcontent to false
		//this is so that windows that are currently open or that link to new content will be able to be played before we flush
		m_newContentTimer = new Timer();
		m_newContentTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				// When the timer fires it clears the flag and wakes the template thread, whatever
				// m_sendUpdates is, so the template drops the new-content state; the send itself
				// still checks the flag.
				m_newContentTimer = null;
				m_hasNewContent = false;
				
				synchronized(m_sendStatusLock) {
					m_sendStatusLock.notifyAll();
				}	
			}
		}, 15000);
		
		//notify content receivers
		for (ContentListUpdateListener listener : m_contentListListener) {
			// Listeners run on the callback thread after both senders have been woken.
			listener.contentListUpdate();
		}
	}

	public void sendCurrentTemplateUpdate()
	{
		// Does nothing while updates are off. It wraps TemplateManager's current template in an
		// update event with an ack delegate that releases the template thread's ack wait.
		if (m_sendUpdates) {
			Map<String, Object> templateJson = TemplateManager.getInstance().getCurrentTemplate();
			Map<String, Object> eventJson = new LinkedHashMap<String, Object>();
			eventJson.put("name", "update");
			List<Object> paramList = new ArrayList<Object>();
			paramList.add("template");
			eventJson.put("paramList", paramList);
			eventJson.put("template", templateJson);
			IRAPMessage eventNotification = new IRAPMessage("eventNotification",eventJson,null);
			eventNotification.setAckDelegate(m_statusAckDelegate);
			
			// Set before sending so an immediate ack clears it instead of the flag being set again
			// afterwards.
			m_waitingForStatusAck = true;
			IRAPManager.getInstance().getIrapLayer().sendAsyncMessage(eventNotification);		
			HIRLog.debug("IRAPLayer", asyncLogMsg);
			HIRLog.debug("IRAPLayer", eventNotification.toString());
		}				
	}
	
	public void sendTemplateUpdatePopup() {
		if (m_sendUpdates) {		
			// Same envelope as sendCurrentTemplateUpdate but carries the template TemplateManager
			// builds with getTemplate7_0(null).
			Map<String, Object> templateJson = TemplateManager.getInstance().getTemplate7_0(null);
			Map<String, Object> eventJson = new LinkedHashMap<String, Object>();
			List<Object> paramList = new ArrayList<Object>();
			paramList.add("template");
			eventJson.put("name", "update");
			eventJson.put("paramList", paramList);
			eventJson.put("paramList", paramList);
			eventJson.put("template", templateJson);

			IRAPMessage eventNotification = new IRAPMessage("eventNotification",eventJson,null);
			eventNotification.setAckDelegate(m_statusAckDelegate);
			

			m_waitingForStatusAck = true;
			IRAPManager.getInstance().getIrapLayer().sendAsyncMessage(eventNotification);		
			HIRLog.debug("IRAPLayer", asyncLogMsg);
			HIRLog.debug("IRAPLayer", eventNotification.toString());
		}
	}
	
	/**
	 * Called when a station is changed. Notifies the station change listeners
	 */
	@Override
	public void onStationChange(Station station, AhaError ahaError) {
		// Only logs and tells listeners; m_currentStation is not changed here.
		HIRLog.debug(TAG, "Station changed to: " + station.getStationDescription());
		
		//notify station receivers
		for (StationChangedListener listener : m_stationChangedListener) {
			listener.stationChanged();
		}
	}
	
	public int getContentId(Content content) {
		// getContentId and getStationId both map through getId, so they share one numbering and
		// add a mapping the first time an id is seen.
		String ahaContentId = content.getContentId();
		return getId(ahaContentId);
	}
	
	public int getStationId(Station station) {
		String ahaStationId = station.getStationId();
		return getId(ahaStationId);
	}
	
	public boolean hasNewContent() {
		return m_hasNewContent;
	}
	
	/**
	 * Get the like status for the current content
	 * 
	 * @return the current like status
	 */
	public LikeStatus getCurrentLikeStatus() {
		Content content = this.getCurrentContent();
		// NONE stands in when there is no session or no current content.
		return content != null ? content.getLikeStatus() : LikeStatus.NONE;
	}
	
	/*
	* Maps the Aha ID for a station/content to an HIR ID
	*/
	public int getId(String ahaId) {
		// Example: with m_lastId at 1000, the first call for an unseen SDK id returns 1000 and
		// moves m_lastId to 1001, and later calls for that id return 1000. Keys are exact strings,
		// so ids that differ only in case get different numbers.
		Integer theId = (Integer)m_idMap.get(ahaId);
		
		if (theId == null) {
			Integer newId = new Integer(m_lastId++);
			m_idMap.put(ahaId, newId);
			theId = newId;
		}
		
		return theId;
	}
	
	/**
	 * Maps the HIR ID for a station/content to Aha's ID
	 * @param theId
	 * @return the Aha ID, or an empty string if none is mapped
	 */
	public String getAhaId(int theId) {
		// Reverse lookup through the bidirectional map; an id not handed out by getId in this
		// session gives "".
		String ahaId = (String)m_idMap.getKey(new Integer(theId));
		
		if (ahaId == null) {
			ahaId = "";
		}
		
		return ahaId;
	}
	
	public Station getStationForId(int stationId) {
		// A linear scan that calls getStationId for each station, so it gives an HIR id to every
		// station it passes.
		List<Station> stations = getStations();
		if (stations != null) {
			for(Station station : stations) {
				int currStationId = getStationId(station);
				if (currStationId == stationId) {
					return station;
				}
			}
		}
	
		return null;
	}
	
	public Station getStationForIndex(int stationIndex) {
		List<Station> stations = getStations();
		
		if (stations == null) {
			return null;
		}
		
		Station station = null;
		
		try {
			// An out-of-range index is logged and gives null instead of throwing.
			station = stations.get(stationIndex);
		}
		catch(Exception e) {
			HIRLog.error(TAG, "Error getting station for index " + stationIndex);
		}
		
		return station;
	}
	
	public Content getContentForId(int contentId) {
		// Scans only the content of m_currentStation, giving HIR ids to items as it goes.
		List<Content> contentList = getContentList();
		if (contentList != null) {
			for(Content content : contentList) {
				int currContentId = getContentId(content);
				if (currContentId == contentId) {
					return content;
				}
			}
		}
		
		return null;
	}
	
	public Content getContentForIndex(int contentIndex) {
		
		Content theContent = null;
		try {
			List<Content> contentList = getContentList();
			// Any failure, such as an out-of-range index, is logged and gives null.
			theContent = contentList.get(contentIndex);
		}
		catch (Exception e) {
			HIRLog.error(TAG, e.toString());
		}
		return theContent;
	}
	
	public boolean playStationForId(int stationId) {
		// An unknown id gives a null station, which playAhaStation logs and refuses.
		Station station = getStationForId(stationId);
		return playAhaStation(station);
	}
	
	public void playContentForID(int contentId) {
		// If the item is already current, it only resumes when m_isPlaying is false. The second
		// item of a two-item list is reached with the forward action. Any other item is set and
		// played on a new thread, without the stop-if-paused step of playContent. An unknown id
		// does nothing.
		List<Content> contentList = getContentList();
		int contentSize = contentList.size();
		int playingContentIndex = getCurrentContentIndex();
		
		for (int i = 0; i < contentSize; i++) {
			Content content = contentList.get(i);
			int currContentId = getContentId(content);
			if (currContentId == contentId) {
				
				//if it is currently paused and this is the playing index, we should just start the play
				if (playingContentIndex == i) {
					if (!m_isPlaying) {
						playCommand();
					}
				}
				else {
					if (i == 1 && contentSize==2)
						playNextContent();
					else {
					       getStationPlayer().setCurrentContent(content);
					       Thread playThreadTemp = new Thread(new Runnable() {
					    	   public void run() {
					    		   getStationPlayer().requestPlayerPlayAction(null);
							   }
					       });
					       playThreadTemp.start();
					}
				}
				
				break;
			}
		}
	}
	
	
	public List<String> getFavoriteStationListId()
	{
		return m_favoriteStationIdList;
	}
	
	public String getFavoriteStationId(int index)
	{
		// An index past the end gives null; a negative index throws from List.get.
		return (index < m_favoriteStationIdList.size()) ? m_favoriteStationIdList.get(index) : null;
	}
	
	public List<Station> getFavoriteStations()
	{
		// Reads all 16 slots, so it needs the 16-slot list from setAhaSession. A slot whose
		// station is not in the current list is left out of the result but kept in its slot.
		m_favorites = new ArrayList<Station>();
		for (int i = 0; i < 16; i++)
		{
			String stationId = m_favoriteStationIdList.get(i);
			if(stationId != null) {
				Station faveStation = getStationForAhaId(stationId);
				if(faveStation != null)
					m_favorites.add(faveStation);
			}
		}
		
		return m_favorites;
	}
	
	public void removeFavoriteStation(Station theStation)
	{
		// Removing and rewriting squeezes out the gap. Example: favorites in slots 0, 1 and 2
		// minus slot 1 leave slot 2's station in slot 1 and slot 2 null.
		m_favorites.remove(theStation);
		setFavoriteStations(m_favorites);
	}
	
	/*
	 * Sets favorites list on HIR side and stores the station ids in the user preferences
	 */
	public void setFavoriteStations(List<Station> faveStations) {
		// Writes the stations into slots from 0 and clears the remaining slots up to 15. Stations
		// beyond the 16th are ignored because setFavoriteStationId skips indexes past the list
		// size.
		if (faveStations != null) {
			int stationCount = faveStations.size();
			int i = 0;
			
			for (i = 0; i < stationCount; i++) {
				Station currStation = faveStations.get(i);
				setFavoriteStationId(i, currStation.getStationId());
			}
			
			for (; i < 16; i++) {
				setFavoriteStationId(i, null);
			}
	
		}
	}
	
	public void setFavoriteStationId(int index, String stationId)
	{
		// Indexes outside the list are ignored, including every index before a session sets up the
		// 16 slots.
		if(index < m_favoriteStationIdList.size())
		{
			m_favoriteStationIdList.set(index, stationId);
			
			Context context = HIR.getAppContext();		
			SharedPreferences sharedPrefs = context.getSharedPreferences(USER_PREFS_NAME,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// Each slot is committed on its own; putString with null removes the key, which reads
			// back as the null default.
			editor.putString(Integer.toString(index), stationId);
			editor.commit();
		}
	}

	public Station getStationForAhaId(String stationId) {
		List<Station> stationList = getStations();
		
		for(Station station : stationList) {
			// Ids are matched ignoring case; no match gives null.
			if (station.getStationId().equalsIgnoreCase(stationId)) {
				return station;
			}
		}
		
		return null;
	}
	
	/*
	 *  Interface methods that deal with playing content
	 */
	public void playPause() {
		HIRLog.debug(TAG, "playPause");
		// Chooses from this class's m_isPlaying, not the player's reported state, and does nothing
		// without a player.
		if(getStationPlayer()!=null)
		{
			if (m_isPlaying) {
				pauseCommand();
			} else {
				playCommand();
			}
		}
	}
	
	/**
	 * Resume play (playCommand) of stopped content and Instruct Aha to play
	 */
	public void playCommand() {
		HIRLog.debug(TAG, "playCommand");
		
		// Stops any prompt first so it does not play over the station.
		if (m_ahaMessagePlayer != null) {
			m_ahaMessagePlayer.stop();
			m_ahaMessagePlayer.release();
			m_ahaMessagePlayer = null;
		}
		
		// During a call the request is ignored and m_isPlaying is not changed.
		if (isOnPhoneCall()) {
			HIRLog.debug(TAG, "Active phone call, ignoring play command");
		}
		else {
			m_isPlaying = true;
			
			//we play when we don't have a station set
			if (m_currentStation == null || getCurrentContent() == null) {
				// With no station or content yet, resumePlayback picks the last or first suitable
				// station, but only when the player is stopped.
				resumePlayback();
			}
			else {		
				if (getStationPlayer() != null) {
					getStationPlayer().requestPlayerPlayAction(new StationPlayer.CallbackPlayerPlayAction() {
							@Override
							public void onPlayerPlayActionResponse(StationPlayer stationPlayer, ResponseStatus responseStatus) {
								Log.d(TAG, "playeractionresponse - responseStatus = " + responseStatus.toString());					
							}});
				}
			}
		} 
	}
	
	/**
	 * Stop play and Instruct Aha to pause
	 */
	public void pauseCommand() {
		HIRLog.debug(TAG, "pauseCommand");
		// During a call the player is not paused; updates are turned off instead, so the senders
		// stop sending.
		if (isOnPhoneCall()) {
			HIRLog.debug(TAG, "Active phone call, ignoring pause command");
			setSendUpdates(false);
		}
		else {
			m_isPlaying = false;
			
			if (getStationPlayer() != null) {
				getStationPlayer().requestPlayerPauseAction(null);
			}
		}
	}
	
	public int getCurrentContentIndex() {
		// Matches the current content against the current station's list, ignoring case; -1 when
		// there is no content or it is not in the list.
		Content currContent = getCurrentContent();
		
		if (currContent != null) {
			List<Content> contentList = getContentList();
			int count = contentList.size();
			
			for(int retIndex = 0; retIndex < count; retIndex++) {
				if (currContent.getContentId().equalsIgnoreCase(contentList.get(retIndex).getContentId())) {
					return retIndex;
				}
			}
		}
		else {
			return -1;
		}
		
		return -1;
	}
	
	public void addPlaybackUpdateListener(PlaybackUpdateListener playbackListener)
	{
		m_playbackListener.add(playbackListener);
	}
	
	public void removePlaybackUpdateListener(PlaybackUpdateListener playbackListener)
	{
		m_playbackListener.remove(playbackListener);
	}
	
	public void addStationChangedListener(StationChangedListener stationChangedListener) {
		m_stationChangedListener.add(stationChangedListener);
	}
	
	public void removeStationChangedListener(StationChangedListener stationChangedListener) {
		m_stationChangedListener.remove(stationChangedListener);
	}
	
	public void addStationManagerChangedListener(StationManagerChangedListener stationManagerChangedListener) {
		m_stationManagerChangedListener.add(stationManagerChangedListener);
	}
	
	public void removeStationManagerChangedListener(StationManagerChangedListener stationManagerChangedListener) {
		m_stationManagerChangedListener.remove(stationManagerChangedListener);
	}

	/*
	 * Called when the station manager changes
	 */
	@Override
	public void onStationManagerChange(StationManager stationManager, AhaError ahaError) {
		HIRLog.debug(TAG, "onStationManagerChange ");
		
		for (StationManagerChangedListener listener : m_stationManagerChangedListener) {
			// null tells listeners the change is not an error.
			listener.stationManagerChanged(null);
		}
	}

	
	/*
	 * This callback is called when a station is added successfully
	 */
	@Override
	public void addStationSuccessful() {	
		HIRLog.debug(TAG,"addStationSuccessful ");
			
		// Same signal as onStationManagerChange: null means no error.
		for (StationManagerChangedListener listener : m_stationManagerChangedListener) {
			listener.stationManagerChanged(null);
		}
		}

	
	  /*
	  * This callback is called when adding a station fails
	  * type of error
	  */
	 @Override
	 public void addStationUnsuccessful(ErrorCode errorCode) {

		 HIRLog.debug(TAG, "addStationUnsuccessful. errorcode= "+ errorCode);
		 // The failure code is passed to every listener as it is.
		 for (StationManagerChangedListener stationManagerChangedListener : m_stationManagerChangedListener) {
		 stationManagerChangedListener.stationManagerChanged(errorCode);
		 	}
		 	}
	 
	 /*
	  * This callback is called with the response to adding a station; each error is passed to the listeners
	  */
	 @Override
	 public void onAddStationResponse(StationManager stationManager,ResponseStatus responseStatus) {
		 // On failure each error in the response goes to every listener in turn; a successful
		 // response is not passed on from here.
		 if (!responseStatus.isSuccess()) {
			 for(int i = 0; i<responseStatus.getErrors().size();i++){

				 for (StationManagerChangedListener stationManagerChangedListener : m_stationManagerChangedListener) {
					 stationManagerChangedListener.stationManagerChanged((ErrorCode) responseStatus.getErrors().get(i));
				 }

			 }
		 }
	  }
	
	
	public void sendUpdateToVU() {
		// Public trigger for a template refresh; it does nothing while updates are off.
		synchronized(m_sendStatusLock) {
			if (m_sendUpdates) {
				m_sendStatusLock.notifyAll();
			}
		}
	}
	
	public void postMessageToStation(String message) {
		getCurrentStation();
	}
	
	@Override
	public void onContentChanged(ContentImpl content) {
		// Observer callback from m_currentContent, registered in onPlaybackStateChange; it only
		// asks for a template refresh.
		synchronized(m_sendStatusLock) {
			if (m_sendUpdates) {
				m_sendStatusLock.notifyAll();
			}
		}	
	}

	@Override
	public void onContentDeleted(Station station, String contentID, long stateVersion) {

		
	}
	
	public void addContentListListener(ContentListUpdateListener contentListListener) {
		m_contentListListener.add(contentListListener);
	}
	
	public void removeContentListListener(ContentListUpdateListener contentListListener) {
		m_contentListListener.remove(contentListListener);
	}
	
	public void ahaLogout() {
		// The loading timer is stopped and playback paused while the session still exists, because
		// pauseCommand goes through the session's player. The session is then stopped and cleared.
		HIRLog.debug(TAG, "Logging out of Aha account");
		invalidateStationLoadTimer();
		pauseCommand();
		if (getAhaSession() != null) {
			getAhaSession().stop();
		}	
		// setAhaSession(null) already clears isLoggedIn, but it leaves favorites, the id map and
		// players as they are.
		setAhaSession(null);
		isLoggedIn = false;
	}

	
	/* ACK DELEGATES - THIS INFO DETERMINES IF OUR NOTIFICATIONS GETS ACK'D AND RELEASES SOME LOCKS */
	private IAckDelegate m_playStatusAckDelegate = new IAckDelegate()
	{
		public void messageNacked() {
			// A nack releases the wait just as an ack does, so a rejected message does not hold
			// the play-status thread for the full 15 s.
			synchronized(m_ackLock)
			{
				m_waitingForAck = false;
				m_ackLock.notifyAll();
			}
		}
		
		public void messageAcked() {
			synchronized(m_ackLock)
			{
				m_waitingForAck = false;
				m_ackLock.notifyAll();
			}
		}			
	};
	
	private IAckDelegate m_statusAckDelegate = new IAckDelegate() {

		public void messageNacked() {
			// Releases the template thread's ack wait on ack or nack alike.
			synchronized(m_statusAckLock)
			{
				m_waitingForStatusAck = false;
				m_statusAckLock.notifyAll();
			}
			
		}

		public void messageAcked() {
			synchronized(m_statusAckLock)
			{
				m_waitingForStatusAck = false;
				m_statusAckLock.notifyAll();
			}
			
		}
		
	};
	
	public boolean isPlaying()
	{
		return m_isPlaying;
	}
	
	public PlaybackState getAhaPlaybackState()
	{
		return m_ahaPlaybackState;
	}
	
	/**
	 * setAhaSession reads this and skips sending the device information when it is true; only
	 * setSentDeviceInfo changes it.
	 */
	private boolean m_sentDeviceInfo = false;
	
	public boolean isSentDeviceInfo() {
		return m_sentDeviceInfo;
	}

	public void setSentDeviceInfo(boolean m_sentDeviceInfo) {
		this.m_sentDeviceInfo = m_sentDeviceInfo;
	}

	public DeviceInformation getDeviceInformation() {
		return m_deviceInformation;
	}

	public void setDeviceInformation(DeviceInformation m_deviceInformation) {
		this.m_deviceInformation = m_deviceInformation;
	}

}
