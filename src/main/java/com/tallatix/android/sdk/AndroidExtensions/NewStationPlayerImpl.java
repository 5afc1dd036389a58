package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.tallatix.android.sdk.audiocache.LoadingType;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationPlayerState;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ErrorImpl;
import com.tallatix.java.sdk.impl.ResponseStatusImpl;
import com.tallatix.java.sdk.impl.ResponseWaiterImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.TimeRangeImpl;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.util.MetaDataUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's StationPlayer on Android (AhaServiceFactory hands it to SessionImpl). It plays the
 * current station's contents one after another through one CachingPlayer, starts each content from
 * its bookmark, reports every state change with its reason, and sends the station's track actions.
 * Requests may come from any thread; content changes, state reports and the station's answers are
 * handled on the main thread.
 */
public class NewStationPlayerImpl implements StationPlayer, CachingPlayerBase.Listener, IPlayerDecider,
		Station.StationListener {
	private static final String TAG = NewStationPlayerImpl.class.getSimpleName();
	private static final boolean DEBUG = BuildConfig.DEBUG;

	/**
	 * How much of the next content is fetched ahead while the current one plays.
	 */
	private static final int PREFETCH_SIZE_IN_BYTES = 256 * 1024;

	private static NewStationPlayerImpl sInstance;

	/**
	 * CachingPlayer reads its mode and starts no audio during a call or while the phone rings.
	 */
	public static AudioManager audioManager;

	public Context mContext;
	public String mLatestStationId;
	/**
	 * The content URL CachingPlayer last loaded.
	 */
	public String currentPlayingURL;
	/**
	 * URLs whose every byte reached the media player through the proxy: CachingPlayer takes their
	 * completion as the real end.
	 */
	public final Vector<String> mPlayingURLVector = new Vector<String>();
	/**
	 * Seconds of timeshift asked for while not playing; CachingPlayer applies them once playback
	 * starts.
	 */
	public int seekSkipped = 0;
	public long mTimeWhenContentStartedLoading;
	public long mTimeWhenContentStartedPlaying;

	private final CachingPlayer mCachingPlayer;
	private final BookmarkingControl mBookmarking;
	private final Handler mHandler;
	private final CopyOnWriteArrayList<StationPlayerListener> mListeners = new CopyOnWriteArrayList<StationPlayerListener>();

	private StationImpl mStation;
	private ContentImpl mContent;
	/**
	 * The content handed to the CachingPlayer. setCurrentContent changes mContent only.
	 */
	private ContentImpl mLoadedContent;
	private LoadingType mLoadingType;
	private PlaybackState mPlaybackState = PlaybackState.PLAYBACK_STATE_STOPPED;
	/**
	 * Why the next state change happens; null when the player changed state by itself.
	 */
	private PlaybackStateChangeReason mReason;
	private boolean mAutoPlay;
	/**
	 * Set while the station has no content to start (or to follow mNextAfter) yet.
	 */
	private boolean mWaitingForContent;
	private ContentImpl mNextAfter;
	private boolean mLoadedContentStarted;

	private int mContentPlaybackDelay;
	private Timer mPrefetchTimer;
	private boolean mPrefetchDue;
	private boolean mCurrentFileDone;

	private boolean mRepeatPlaybackMode;
	private boolean mUserStoppedPlayState;
	private boolean mHasError;
	private boolean mShouldResumePlayback;
	private boolean mPlayerWasPlaying;
	private boolean mSeekStatus = true;
	private boolean mStreamCacheEnabled = true;

	private static void log(String text) {
		if (DEBUG) {
			ALog.d(TAG, text);
		}
	}

	/**
	 * Built on first use, with the application context AhaServiceFactory holds.
	 */
	public static synchronized NewStationPlayerImpl getInstance() {
		if (sInstance == null) {
			sInstance = new NewStationPlayerImpl(AhaServiceFactory.getApplicationContext());
		}
		return sInstance;
	}

	private NewStationPlayerImpl(Context context) {
		mContext = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mHandler = new Handler(context.getMainLooper());
		mCachingPlayer = new CachingPlayer(context, this);
		// The bookmarks follow the current station and content from here on.
		mBookmarking = BookmarkingControl.Instance;
	}

	//=======
	//STATION
	//=======

	/**
	 * Selects the station without starting it: what played stops, and the first content comes with
	 * playStation or requestPlayerPlayAction.
	 */
	@Override
	public void setStation(Station station, boolean bAutoPlay) {
		StationImpl newStation = (StationImpl) station;
		mAutoPlay = bAutoPlay;
		if (newStation == mStation) {
			return;
		}
		if (mLoadedContent != null) {
			mReason = PlaybackStateChangeReason.STOP;
			mCachingPlayer.stop(true);
		}
		if (mStation != null) {
			mStation.removeListener(this);
		}
		mStation = newStation;
		mContent = null;
		mLoadedContent = null;
		if (mPrefetchTimer != null) {
			mPrefetchTimer.cancel();
			mPrefetchTimer = null;
		}
		mWaitingForContent = false;
		mNextAfter = null;
		CurrentContent.Instance.setContent(null);
		CurrentStation.Instance.setStation(newStation);
		if (newStation != null) {
			newStation.addListener(this);
		}
	}

	@Override
	public Station getStation() {
		return mStation;
	}

	@Override
	public void setLatestSelectedStationId(String stationId) {
		mLatestStationId = stationId;
	}

	/**
	 * Opens the station and plays its current content, else its last played one, else its first;
	 * with no content yet it plays the first that the open brings.
	 */
	@Override
	public void playStation(Station station, boolean bAutoPlay) {
		if (station == null) {
			return;
		}
		log("playStation " + station.getStationId());
		setStation(station, bAutoPlay);
		mLatestStationId = station.getStationId();

		PerformanceData.Instance.resetValues();
		PerformanceData.Instance.setStationManagerId(mStation.getStationManagerId());
		PerformanceData.Instance.setStationName(mStation.getStationDescription().getName());
		PerformanceData.Instance.setStationOpenRequestFired(System.currentTimeMillis());
		mStation.requestStationOpen(null);

		if (mContent == null) {
			ContentImpl start = getStartContent(mStation);
			if (start == null) {
				mWaitingForContent = true;
				return;
			}
			setCurrentContent(start);
		}
		if (bAutoPlay) {
			startOrResume(PlaybackStateChangeReason.PLAY);
		}
	}

	private static ContentImpl getStartContent(StationImpl station) {
		List list = station.getContentList();
		if (list == null || list.isEmpty()) {
			return null;
		}
		String lastPlayedId = BookmarkingManager.Instance.getLastPlayedContentId(station.getStationId());
		if (lastPlayedId == null) {
			lastPlayedId = station.getLastPlayedContentId();
		}
		for (Object content : list) {
			if (((ContentImpl) content).getContentId().equals(lastPlayedId)) {
				return (ContentImpl) content;
			}
		}
		return (ContentImpl) list.get(0);
	}

	/**
	 * The content step places after the given one in its station's list, or null.
	 */
	private ContentImpl getContentAfter(ContentImpl content, int step) {
		List list = mStation != null ? mStation.getContentList() : null;
		if (content == null || list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			if (((ContentImpl) list.get(i)).getContentId().equals(content.getContentId())) {
				int index = i + step;
				return index >= 0 && index < list.size() ? (ContentImpl) list.get(index) : null;
			}
		}
		return null;
	}

	//=======
	//CONTENT
	//=======

	@Override
	public Content getCurrentContent() {
		return mContent;
	}

	/**
	 * Selects the content without playing it; requestPlayerPlayAction plays it.
	 */
	@Override
	public void setCurrentContent(Content content) {
		ContentImpl impl = (ContentImpl) content;
		if (impl != null && mStation == null) {
			setStation(impl.getParentStation(), mAutoPlay);
		}
		mContent = impl;
		CurrentContent.Instance.setContent(impl);
	}

	/**
	 * Resumes the loaded content when it is paused, else (re)starts the current content.
	 *
	 * @return whether a paused content was resumed
	 */
	private boolean startOrResume(PlaybackStateChangeReason reason) {
		if (mContent == mLoadedContent && mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
			mReason = reason;
			mCachingPlayer.resume();
			return true;
		}
		if (mContent != mLoadedContent || mPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
			switchTo(mContent, reason, true);
		}
		return false;
	}

	/**
	 * Stops what plays (listeners hear STOPPED with the reason, and the bookmark of that content is
	 * saved), then starts the content on the main thread.
	 */
	private void switchTo(final ContentImpl content, final PlaybackStateChangeReason reason, final boolean fromBookmark) {
		mReason = reason;
		mCachingPlayer.stop(true);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				playContent(content, reason, fromBookmark);
			}
		});
	}

	private void playContent(ContentImpl content, PlaybackStateChangeReason reason, boolean fromBookmark) {
		URL url = content.getContentURL();
		setCurrentContent(content);
		if (url == null) {
			ALog.e(TAG, "Content has no URL: " + content.getContentId());
			notifyListeners(mPlaybackState, PlaybackStateChangeReason.ERROR);
			return;
		}
		mReason = reason;
		mLoadedContent = content;
		mLoadedContentStarted = false;
		mPlayerWasPlaying = false;
		mLoadingType = getLoadingType(content);
		int playerType = getMediaPlayerType(getStationType(content), mLoadingType);

		if (mPrefetchTimer != null) {
			mPrefetchTimer.cancel();
			mPrefetchTimer = null;
		}
		mPrefetchDue = false;
		mCurrentFileDone = !isFileLoading(mLoadingType);

		int offsetInMsec = fromBookmark ? mBookmarking.getPlayOffset() : 0;
		log("playContent " + content.getContentId() + " type " + mLoadingType.getValue() + " player " + playerType + " at " + offsetInMsec);
		mCachingPlayer.setContentRequest(url.toExternalForm(), content.getContentId(), mLoadingType);
		mCachingPlayer.prepareAndPlayThread(offsetInMsec, playerType);
	}

	/**
	 * Live streams go through the proxy with metadata when they are ICY, else straight; files by
	 * their cache hint: cached, cached for one play, or only streamed through the proxy.
	 */
	private static LoadingType getLoadingType(ContentImpl content) {
		if (content.isContentAStream()) {
			return "ICY".equals(content.getMediaType()) ? LoadingType.STREAM_PROXY_METADATA : LoadingType.STREAM;
		}
		CacheHint hint = content.getContentCachePolicy();
		if (hint == CacheHint.CACHE_HINT_CACHE) {
			return LoadingType.STREAM_PROXY_FILE;
		}
		if (hint == CacheHint.CACHE_HINT_SESSION) {
			return LoadingType.STREAM_PROXY_FILE_PLAY_ONCE;
		}
		return LoadingType.STREAM_PROXY;
	}

	private static boolean isFileLoading(LoadingType loadingType) {
		return loadingType == LoadingType.STREAM_PROXY_FILE || loadingType == LoadingType.STREAM_PROXY_FILE_PLAY_ONCE;
	}

	private static int getStationType(ContentImpl content) {
		if (content.isContentAStream()) {
			return STATION_TYPE_INTERNET_RADIO;
		}
		return content.isAFilestream() ? STATION_TYPE_PODCAST : STATION_TYPE_PLAY_LIST;
	}

	/**
	 * Files play on Android's MediaPlayer; live streams on the ijk player, through the metadata
	 * proxy when they carry ICY metadata, else from their URL.
	 */
	@Override
	public int getMediaPlayerType(int stationType, LoadingType loadingType) {
		if (stationType != STATION_TYPE_INTERNET_RADIO) {
			return ANDROID_MEDIA_PLAYER;
		}
		return loadingType == LoadingType.STREAM_PROXY_METADATA ? FFMPEG_PLAYER_META_DATA_STREAM_PROXY : FFMPEG_PLAYER_DIRECT_URL;
	}

	private static boolean isActionAvailable(ContentImpl content, ContentAction action) {
		return CurrentContent.isActionAvailable(content, action);
	}

	//==============
	//PLAYER ACTIONS
	//==============

	@Override
	public ResponseWaiter requestPlayerPlayAction(final CallbackPlayerPlayAction callback) {
		ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		setIfUserStoppedPlayState(false);
		if (mContent == null) {
			if (mStation != null) {
				playStation(mStation, true);
			}
			respond(waiter, mStation != null ? null : "There is no station to play", callback);
			return waiter;
		}
		final ContentImpl content = mContent;
		if (startOrResume(PlaybackStateChangeReason.PLAY) && isActionAvailable(content, ContentAction.PLAY)) {
			mStation.requestStationResumeTrack_SYNC(waiter, content, new TrackActionListener(waiter) {
				@Override
				void onResult(ResponseStatusImpl status) {
					respond(status, callback);
				}
			});
			return waiter;
		}
		respond(waiter, null, callback);
		return waiter;
	}

	/**
	 * Content that can pause is paused; live content is stopped.
	 */
	@Override
	public ResponseWaiter requestPlayerPauseAction(final CallbackPlayerPauseAction callback) {
		ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		setIfUserStoppedPlayState(true);
		ContentImpl content = mLoadedContent;
		if (content == null || mPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED
				|| mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
			respond(waiter, null, callback);
			return waiter;
		}
		long elapsedTime = getElapsedSeconds();
		long elapsedBytes = getAvailableTime().getCurrentBytes();
		boolean canPause = isActionAvailable(content, ContentAction.PAUSE);
		pauseOrStopPlayer();

		TrackActionListener listener = new TrackActionListener(waiter) {
			@Override
			void onResult(ResponseStatusImpl status) {
				respond(status, callback);
			}
		};
		if (canPause) {
			mStation.requestStationPauseTrack_SYNC(waiter, content, elapsedTime, elapsedBytes, elapsedTime, listener);
		} else if (isActionAvailable(content, ContentAction.STOP)) {
			mStation.requestStationStopTrack_SYNC(waiter, content, elapsedTime, elapsedBytes, elapsedTime, listener);
		} else {
			respond(waiter, null, callback);
		}
		return waiter;
	}

	@Override
	public ResponseWaiter requestPlayerStopAction(final CallbackPlayerStopAction callback) {
		ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		setIfUserStoppedPlayState(true);
		ContentImpl content = mLoadedContent;
		boolean wasActive = content != null && mPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED;
		long elapsedTime = getElapsedSeconds();
		long elapsedBytes = getAvailableTime().getCurrentBytes();
		mReason = PlaybackStateChangeReason.STOP;
		mCachingPlayer.stop(true);
		if (wasActive && isActionAvailable(content, ContentAction.STOP)) {
			mStation.requestStationStopTrack_SYNC(waiter, content, elapsedTime, elapsedBytes, elapsedTime, new TrackActionListener(waiter) {
				@Override
				void onResult(ResponseStatusImpl status) {
					respond(status, callback);
				}
			});
			return waiter;
		}
		respond(waiter, null, callback);
		return waiter;
	}

	/**
	 * Skips to the next content once the station accepts the skip.
	 */
	@Override
	public ResponseWaiter requestPlayerForwardAction(final CallbackPlayerForwardAction callback) {
		ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		final ContentImpl content = mLoadedContent != null ? mLoadedContent : mContent;
		if (content == null || !isActionAvailable(content, ContentAction.FORWARD)) {
			respond(waiter, "The action 'NEXT_TRACK' is unavailable", callback);
			return waiter;
		}
		long elapsedTime = getElapsedSeconds();
		mStation.requestStationSkipTrack_SYNC(waiter, content, elapsedTime, getAvailableTime().getCurrentBytes(), elapsedTime,
				new TrackActionListener(waiter) {
					@Override
					void onResult(ResponseStatusImpl status) {
						if (status.isSuccess()) {
							playContentAfter(content, PlaybackStateChangeReason.FORWARD);
						}
						respond(status, callback);
					}
				});
		return waiter;
	}

	/**
	 * Goes back to the previous content when less than currentElapsePosition seconds have played,
	 * else (or with no previous content) starts the current one again.
	 */
	@Override
	public ResponseWaiter requestPlayerReverseAction(double currentElapsePosition, final CallbackPlayerReverseAction callback) {
		ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		final ContentImpl content = mLoadedContent != null ? mLoadedContent : mContent;
		if (content == null || !isActionAvailable(content, ContentAction.REVERSE)) {
			respond(waiter, "The action 'PREVIOUS_TRACK' is unavailable", callback);
			return waiter;
		}
		long elapsedTime = getElapsedSeconds();
		final boolean restart = elapsedTime > currentElapsePosition;
		mStation.requestStationPrevTrack_SYNC(waiter, content, elapsedTime, getAvailableTime().getCurrentBytes(), elapsedTime,
				new TrackActionListener(waiter) {
					@Override
					void onResult(ResponseStatusImpl status) {
						if (status.isSuccess()) {
							ContentImpl previous = restart ? null : getContentAfter(content, -1);
							switchTo(previous != null ? previous : content, PlaybackStateChangeReason.REVERSE, previous != null);
						}
						respond(status, callback);
					}
				});
		return waiter;
	}

	/**
	 * Moves the play position by aProposedSkipDelta seconds. Asked while the content is not playing,
	 * the move waits in seekSkipped until it plays.
	 */
	@Override
	public ResponseWaiter requestPlayerTimeshiftAction(int aProposedSkipDelta, CallbackPlayerTimesetAction callback) {
		if (mLoadedContent != null && (mPlaybackState != PlaybackState.PLAYBACK_STATE_PLAYING || !mSeekStatus)
				&& isActionAvailable(mLoadedContent, ContentAction.TIMESHIFT)) {
			seekSkipped += aProposedSkipDelta;
			ResponseWaiterImpl waiter = new ResponseWaiterImpl();
			respond(waiter, null, callback);
			return waiter;
		}
		return requestPlayerTimesetAction(getElapsedSeconds() + aProposedSkipDelta, callback);
	}

	/**
	 * Moves the play position to ProposedTimeset seconds, kept inside the content.
	 */
	@Override
	public ResponseWaiter requestPlayerTimesetAction(double ProposedTimeset, final CallbackPlayerTimesetAction callback) {
		ResponseWaiterImpl waiter = new ResponseWaiterImpl();
		final ContentImpl content = mLoadedContent;
		if (content == null || !isActionAvailable(content, ContentAction.TIMESHIFT)) {
			respond(waiter, "The action 'TIME_SHIFT' is unavailable", callback);
			return waiter;
		}
		long elapsedTime = getElapsedSeconds();
		final int newTime = (int) Math.max(0, Math.min(ProposedTimeset, getContentDuration() - 1));
		mStation.requestStationTimeshiftTrack_SYNC(waiter, content, elapsedTime, getAvailableTime().getCurrentBytes(), newTime, elapsedTime,
				new TrackActionListener(waiter) {
					@Override
					void onResult(ResponseStatusImpl status) {
						if (status.isSuccess() && content == mLoadedContent && newTime < getContentDuration()) {
							mReason = PlaybackStateChangeReason.TIMESHIFT;
							mSeekStatus = false;
							mCachingPlayer.seekTo(newTime);
						}
						respond(status, callback);
					}
				});
		return waiter;
	}

	/**
	 * Plays the content after the given one; at the end of the list it asks the station for more,
	 * and with none left it stays stopped.
	 */
	private void playContentAfter(ContentImpl content, PlaybackStateChangeReason reason) {
		ContentImpl next = getContentAfter(content, 1);
		if (next != null) {
			switchTo(next, reason, true);
			return;
		}
		mReason = reason;
		mCachingPlayer.stop(true);
		if (mStation != null && mStation.isMoreNextContentAvailable()) {
			mWaitingForContent = true;
			mNextAfter = content;
			mStation.requestMoreNextContent(null);
		}
	}

	/**
	 * Pauses content that allows it and stops the rest.
	 */
	public void pauseOrStopPlayer() {
		if (isActionAvailable(mLoadedContent, ContentAction.PAUSE)) {
			mReason = PlaybackStateChangeReason.PAUSE;
			mCachingPlayer.pause();
		} else {
			mReason = PlaybackStateChangeReason.STOP;
			mCachingPlayer.stop(true);
		}
	}

	/**
	 * Stops, closes the station and lets go of it.
	 */
	@Override
	public void finishStationPlayer() {
		mReason = PlaybackStateChangeReason.STOP;
		mCachingPlayer.destroy();
		if (mStation != null) {
			mStation.requestStationClose(null);
		}
		setStation(null, false);
	}

	//=====
	//STATE
	//=====

	@Override
	public PlaybackState getPlaybackState() {
		return mPlaybackState;
	}

	/**
	 * The play position of the loaded content, with its byte offset worked out from the duration and
	 * the size.
	 */
	@Override
	public TimeRange getAvailableTime() {
		if (mLoadedContent == null) {
			return new TimeRangeImpl();
		}
		TimeRangeImpl timeRange = (TimeRangeImpl) mCachingPlayer.getTimeRange();
		timeRange.setCurrentBytes(TimeRangeImpl.calculateByteOffset((long) (timeRange.getDuration() * 1000),
				timeRange.getTotalBytes(), (long) (timeRange.getCurrentTime() * 1000)));
		return timeRange;
	}

	private long getElapsedSeconds() {
		return (long) getAvailableTime().getCurrentTime();
	}

	/**
	 * In seconds.
	 */
	@Override
	public double getContentDuration() {
		return mCachingPlayer.getDuration() / 1000.0;
	}

	/**
	 * The bookmark of the content in seconds, 0 when it has none.
	 */
	@Override
	public double getContentOffset(Content content) {
		StationImpl station = ((ContentImpl) content).getParentStation();
		if (station == null) {
			station = mStation;
		}
		return station == null ? 0 : BookmarkingManager.Instance.getSecondsOffset(station.getStationId(), content.getContentId());
	}

	@Override
	public CacheHint getCacheHint() {
		if (mContent != null) {
			return mContent.getContentCachePolicy();
		}
		return mStation != null ? mStation.getStationDescription().getStationCachePolicy() : CacheHint.CACHE_HINT_DEFAULT_NO_CACHE;
	}

	@Override
	public void setCacheAbility(boolean shouldCache) {
		mStreamCacheEnabled = shouldCache;
	}

	public boolean getIsStreamCacheEnabled() {
		return mStreamCacheEnabled;
	}

	/**
	 * Seconds a content plays before the next one is fetched ahead.
	 */
	@Override
	public void setContentPlaybackDelay(int timeInSeconds) {
		mContentPlaybackDelay = timeInSeconds;
	}

	@Override
	public void setNetworkConnectivity(boolean connectivity) {
		mCachingPlayer.setNetworkConnectivity(connectivity);
	}

	@Override
	public boolean getIfUserStoppedPlayState() {
		return mUserStoppedPlayState;
	}

	public void setIfUserStoppedPlayState(boolean userStopped) {
		mUserStoppedPlayState = userStopped;
	}

	public boolean getRepeatPlaybackMode() {
		return mRepeatPlaybackMode;
	}

	/**
	 * Set when a content has played to its end, so its bookmark goes back to the start.
	 */
	public void setRepeatPlaybackMode(boolean repeat) {
		mRepeatPlaybackMode = repeat;
	}

	public void setHasError(boolean hasError) {
		mHasError = hasError;
	}

	public void setIfPlayerShouldResumePlayback(boolean shouldResume) {
		mShouldResumePlayback = shouldResume;
	}

	public boolean IsPlayerWasPlaying() {
		return mPlayerWasPlaying;
	}

	public void setPlayerWasPlaying(boolean wasPlaying) {
		mPlayerWasPlaying = wasPlaying;
	}

	public void setSeekStatus(boolean seekCompleted) {
		mSeekStatus = seekCompleted;
	}

	/**
	 * Nothing opens a settings menu over playback, so playback never waits for one.
	 */
	public boolean getIsSettingsMenuLaunched() {
		return false;
	}

	/**
	 * MediaStream clears the current URL before each stream and adds it back once every byte of it
	 * is written.
	 */
	public void addURLToVectorIfAllBytesWritten(boolean allBytesWritten) {
		String url = currentPlayingURL;
		if (url == null) {
			return;
		}
		if (!allBytesWritten) {
			mPlayingURLVector.remove(url);
		} else if (!mPlayingURLVector.contains(url)) {
			mPlayingURLVector.add(url);
		}
	}

	//=========
	//LISTENERS
	//=========

	@Override
	public void addListener(StationPlayerListener listener) {
		mListeners.addIfAbsent(listener);
	}

	@Override
	public void removeListener(StationPlayerListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void addStationPlayerStateListener(StationPlayerStateListener listener) {
		StationPlayerStateChangeNotifier.Instance.addListener(listener);
	}

	@Override
	public void removeStationPlayerStateListener(StationPlayerStateListener listener) {
		StationPlayerStateChangeNotifier.Instance.removeListener(listener);
	}

	private void notifyListeners(PlaybackState state, PlaybackStateChangeReason reason) {
		for (StationPlayerListener listener : mListeners) {
			listener.onPlaybackStateChange(this, mContent, state, reason);
		}
	}

	//=====================
	//CACHINGPLAYER.LISTENER
	//=====================

	/**
	 * Runs on the main thread. CachingPlayer hands over its newest state, so a state can come twice:
	 * listeners hear it once.
	 */
	@Override
	public void onStateChanged(PlaybackState state) {
		if (state == mPlaybackState) {
			return;
		}
		PlaybackStateChangeReason reason = mReason;
		if (reason == null) {
			if (state == PlaybackState.PLAYBACK_STATE_BUFFERING) {
				reason = mHasError ? PlaybackStateChangeReason.ERROR : PlaybackStateChangeReason.INSUFFICIENT_BUFFERING;
			} else if (state == PlaybackState.PLAYBACK_STATE_PAUSED) {
				reason = PlaybackStateChangeReason.PAUSE;
			} else if (state == PlaybackState.PLAYBACK_STATE_STOPPED) {
				reason = PlaybackStateChangeReason.STOP;
			} else {
				reason = PlaybackStateChangeReason.PLAY;
			}
		}
		if (state != PlaybackState.PLAYBACK_STATE_BUFFERING) {
			mReason = null;
		}
		mPlaybackState = state;
		log("onStateChanged " + state + " reason " + reason);

		if (state == PlaybackState.PLAYBACK_STATE_PLAYING) {
			StationPlayerStateChangeNotifier.Instance.setStationPlayerState(StationPlayerState.STATION_PLAYER_STATE_PLAYING);
			// a start that comes after the content was let go (another station chosen) starts nothing
			if (!mLoadedContentStarted && mLoadedContent != null) {
				mLoadedContentStarted = true;
				onContentStartedPlaying();
			}
		} else if (state == PlaybackState.PLAYBACK_STATE_STOPPED) {
			StationPlayerStateChangeNotifier.Instance.setStationPlayerState(StationPlayerState.STATION_PLAYER_STATE_STOPPED);
		}
		notifyListeners(state, reason);
	}

	/**
	 * Reports the start-up times, polls the titles of a stream played from its URL, and fetches the
	 * next content ahead once this one has played for the content playback delay.
	 */
	private void onContentStartedPlaying() {
		ContentImpl content = mLoadedContent;
		PerformanceData data = PerformanceData.Instance;
		data.setContentId(content.getContentId());
		data.setContentUrlHost(content.getContentURL().getHost());
		data.setPlayerType(String.valueOf(CachingPlayer.mPlayerType));
		data.setTimeToLoadContent((mTimeWhenContentStartedPlaying - mTimeWhenContentStartedLoading) / 1000.0);
		if (data.getStationOpenRequestFired() > 0) {
			data.mTotalTimeToStartPlay = mTimeWhenContentStartedPlaying - data.getStationOpenRequestFired();
			data.setTimeToPlayContent(data.mTotalTimeToStartPlay / 1000.0);
		}
		if (SessionImpl.getInstance() != null) {
			data.logPerfomanceData(data.toString());
		}
		data.resetValues();

		if (CachingPlayer.mPlayerType == FFMPEG_PLAYER_DIRECT_URL) {
			mCachingPlayer.startMetaDataThread(currentPlayingURL);
		}

		mPrefetchTimer = new Timer();
		mPrefetchTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPrefetchDue = true;
						prefetchNextContent();
					}
				});
			}
		}, mContentPlaybackDelay * 1000L);
	}

	/**
	 * Fetches the start of the next content when it is cached by file, once the delay has passed and
	 * the loaded content's own file is complete (one download runs at a time).
	 */
	private void prefetchNextContent() {
		if (!mPrefetchDue || !mCurrentFileDone) {
			return;
		}
		mPrefetchDue = false;
		ContentImpl next = getContentAfter(mLoadedContent, 1);
		if (next != null && next.getContentURL() != null && isFileLoading(getLoadingType(next))) {
			log("prefetch " + next.getContentId());
			mCachingPlayer.prefetch(next.getContentURL().toExternalForm(), next.getContentId(), PREFETCH_SIZE_IN_BYTES, true);
		}
	}

	@Override
	public void onCachingPlayerError(int errorType) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyListeners(mPlaybackState, PlaybackStateChangeReason.ERROR);
			}
		});
	}

	@Override
	public void onDownloadCompleted() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCurrentFileDone = true;
				prefetchNextContent();
			}
		});
	}

	/**
	 * Tells the station the content finished, lets its bookmark go back to the start, and plays
	 * the next content.
	 */
	@Override
	public void onPlaybackCompleted() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final ContentImpl finished = mLoadedContent;
				final StationImpl station = mStation;
				if (finished == null || station == null) {
					return;
				}
				final long duration = (long) getContentDuration();
				final long bytes = getAvailableTime().getTotalBytes();
				new Thread(new Runnable() {
					@Override
					public void run() {
						station.requestStationFinishedTrack_SYNC(finished, duration, bytes, duration);
					}
				}).start();
				setRepeatPlaybackMode(true);
				playContentAfter(finished, PlaybackStateChangeReason.NEXT_CONTENT);
			}
		});
	}

	@Override
	public void onMetaDataReceived(HashMap<String, String> metaData) {
		metaDataExtracted(metaData.get(MetaDataUtils.STREAM_TITLE));
	}

	/**
	 * A stream's new title becomes the title of the content that plays it.
	 */
	public void metaDataExtracted(final String title) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ContentImpl content = mLoadedContent;
				if (content != null && title != null && title.length() > 0 && !title.equals(content.getTitle())) {
					log("stream title: " + title);
					content.setTitle(title);
					if (content.getParentStation() != null) {
						content.getParentStation().notifyContentDetailsChangedListeners(content);
					}
				}
			}
		});
	}

	//===============
	//STATIONLISTENER
	//===============

	/**
	 * Plays what the station was waiting for once its contents arrive.
	 */
	@Override
	public void onContentListChange(final Station station, AhaError error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only the station chosen last, and still the player's, goes on.
				if (!mWaitingForContent || mStation == null || !station.getStationId().equals(mLatestStationId)
						|| !mStation.getStationId().equals(mLatestStationId)) {
					return;
				}
				ContentImpl next = mNextAfter != null ? getContentAfter(mNextAfter, 1) : getStartContent(mStation);
				if (next == null) {
					return;
				}
				PlaybackStateChangeReason reason = mNextAfter != null ? PlaybackStateChangeReason.NEXT_CONTENT : PlaybackStateChangeReason.PLAY;
				mWaitingForContent = false;
				mNextAfter = null;
				if (mAutoPlay) {
					switchTo(next, reason, true);
				} else {
					setCurrentContent(next);
				}
			}
		});
	}

	@Override
	public void onStationChange(Station station, AhaError error) {
		// Not used
	}

	@Override
	public void onContentDetailsChanged(Content content) {
		// Not used
	}

	@Override
	public void onContentDeleted(Station station, String contentID, long stateVersion) {
		// The reader keeps a deleted content that is playing, as ghost content
	}

	//=======
	//REPLIES
	//=======

	/**
	 * Finishes the waiter of a track action and hands the station's answer on, on the main thread.
	 */
	private abstract class TrackActionListener implements StationImpl.PlayerSyncActionListener {
		private final ResponseWaiterImpl mWaiter;

		TrackActionListener(ResponseWaiterImpl waiter) {
			mWaiter = waiter;
		}

		@Override
		public void onActionResult(final ResponseStatusImpl status) {
			mWaiter.hasFinished = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onResult(status);
				}
			});
		}

		abstract void onResult(ResponseStatusImpl status);
	}

	private void respond(ResponseWaiterImpl waiter, String error, Object callback) {
		waiter.hasFinished = true;
		List errors = new ArrayList();
		if (error != null) {
			errors.add(new ErrorImpl(-1, error));
		}
		respond(new ResponseStatusImpl(errors), callback);
	}

	private void respond(ResponseStatusImpl status, Object callback) {
		if (callback instanceof CallbackPlayerPlayAction) {
			((CallbackPlayerPlayAction) callback).onPlayerPlayActionResponse(this, status);
		} else if (callback instanceof CallbackPlayerPauseAction) {
			((CallbackPlayerPauseAction) callback).onPlayerPauseActionResponse(this, status);
		} else if (callback instanceof CallbackPlayerStopAction) {
			((CallbackPlayerStopAction) callback).onPlayerStopActionResponse(this, status);
		} else if (callback instanceof CallbackPlayerForwardAction) {
			((CallbackPlayerForwardAction) callback).onPlayerForwardActionResponse(this, status);
		} else if (callback instanceof CallbackPlayerReverseAction) {
			((CallbackPlayerReverseAction) callback).onPlayerReverseActionResponse(this, status);
		} else if (callback instanceof CallbackPlayerTimesetAction) {
			((CallbackPlayerTimesetAction) callback).onPlayerTimesetActionResponse(this, status);
		}
	}
}
