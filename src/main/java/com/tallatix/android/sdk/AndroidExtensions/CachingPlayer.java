/*
 * Wraps either Android's MediaPlayer or an IjkMediaPlayer behind one playback state machine. The
 * engine is chosen by the static mPlayerType, and a LoadingManager feeds it either a local cached
 * file path or a remote URL. A caller first stores the content with setContentRequest, then starts
 * playback through prepareAndPlayThread, which runs prepareAndPlay on a dedicated looper thread so
 * the engine's callbacks have a looper to arrive on. The proxy listener classes turn engine
 * callbacks into state changes, and network changes, buffering stalls, early completions and
 * errors restart playback through startBufferingTimer from the position saved in mContentInfo.
 * State changes are published on the main thread to the Listener, to PlayerStateChangeNotifier and
 * to the NewStationPlayerImpl singleton, whose flags this class both reads and resets.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tallatix.android.sdk.audiocache.LoadingManager;
import com.tallatix.android.sdk.audiocache.LoadingType;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.TimeRangeImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements LoadingManager.Listener so the loading manager can report a finished download or a
 * failed connection back to this player.
 */
public class CachingPlayer implements CachingPlayerBase, LoadingManager.Listener {

	private static final String TAG = "CachingPlayer";
	private static final boolean DEBUG = true;
	/**
	 * Selects the engine for every instance, since it is static: a value equal to
	 * IPlayerDecider.ANDROID_MEDIA_PLAYER means MediaPlayer and any other value means
	 * IjkMediaPlayer; prepareAndPlay(int, int) overwrites it on each start.
	 */
	public static int mPlayerType = 0;

	/**
	 * Last percentage reported by the IjkMediaPlayer buffering callback; the MediaPlayer path
	 * never updates it.
	 */
	public static int mBufferingPercentage = 0;

	/**
	 * Duration meaning not yet known; while the duration is 0, seekTo rejects every request
	 * because any target in milliseconds is at least 0.
	 */
	private static final int UNINITIALIZED_DURATION = 0;

	private Listener mListener;
	private LoadingManager mLoadingManager;

	private String mCurrentUrl;
	private LoadingType mLoadingType;
	private String mCurrentCachingContentId;
	private MediaPlayer mMediaPlayer;
	private IjkMediaPlayer mFfmpegPlayer;

	private boolean mbIsLocalFile = false;
	private boolean mbPauseInBadNetwork = false;

	private boolean bIsMuted = false;
	/**
	 * Tag placed in Message.arg1 so messageHandler can tell metadata results from other messages.
	 */
	static int META_DATA = 101;
	/**
	 * Periodic metadata poller; cancelTimer stops it, and both preparePlayer and stop call that.
	 */
	private Timer timer = null;
	/**
	 * The single pending restart task; startBufferingTimer replaces it and cancelBufferingTimer
	 * clears it.
	 */
	private Timer bufferingTimer = null;
	private boolean mIsCachingEnabled = false;
	/**
	 * These two flags keep a network-restore event and a completion callback from both arming a
	 * restart. Whichever comes first sets its flag; the other sees it, clears it and skips its own
	 * timer. The timer task, the prepared handlers and the error handlers clear both.
	 */
	private boolean mPlaybackTimerStartedByNetworkEvent = false;
	private boolean mPlaybackTimerStartedByOnCompletion = false;
	private boolean isSeeking = false;


    /**
     * Created with the no-argument constructor, so it delivers on the looper of the thread that
     * first initializes this class; it forwards the title carried in msg.obj to the singleton.
     */
    static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == META_DATA) {
                String title = (String) msg.obj;
                msg.getData().getString("metadataURL");
		   NewStationPlayerImpl.getInstance().metaDataExtracted(title);
            }
        }
    };

	/**
	 * True when the current source was opened from a local path; the MediaPlayer completion
	 * listener uses it to accept an end of playback as genuine.
	 */
	@Override
	public boolean getIsLocalFile()
    {
		return mbIsLocalFile;
	}

	/**
	 * One listener set per engine, created once and attached again to each fresh player that
	 * preparePlayer builds.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new ProxyCompletionListener();
	private MediaPlayer.OnPreparedListener mPreparedListener = new ProxyPreparedListener();
	private MediaPlayer.OnErrorListener mErrorListener = new ProxyErrorListener();
	private MediaPlayer.OnInfoListener mInfoListener = new ProxyInfoListener();
	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new ProxySeekCompleteListener();

	private IMediaPlayer.OnCompletionListener mFfmpegCompletionListener = new FfmpegProxyCompletionListener();
	private IMediaPlayer.OnPreparedListener mFfmpegPreparedListener = new FfmpegProxyPreparedListener();
	private IMediaPlayer.OnErrorListener mFfmpegErrorListener = new FfmpegProxyErrorListener();
	private IMediaPlayer.OnInfoListener mFfmpegInfoListener = new FfmpegProxyInfoListener();
	private IMediaPlayer.OnSeekCompleteListener mFfmpegSeekCompleteListener = new FfmpegProxySeekCompleteListener();
	private IMediaPlayer.OnBufferingUpdateListener mFfmpegBufferingUpdateListeber = new FfmpegProxyOnBufferingUpdateListener();

	/**
	 * Lock held while cancelBufferingTimer cancels and clears bufferingTimer.
	 */
	private Object mLockTimer = new Object();

	/**
	 * Looper of the Timer thread currently running a timer-driven restart; the next restart or
	 * prepareAndPlayThread quits it and joins that thread before going on.
	 */
	private Looper mLooper = null;
	/**
	 * Handler bound to the looper of prepareAndPlayThread; quitting its looper lets that thread's
	 * Looper.loop return so the thread can end.
	 */
	private Handler mLooperHandler = null;
	Thread prepareAndPlayThread = null;

	/**
	 * Counts MediaPlayer info events seen at 1000 ms or less; at 5 the info listener seeks to 0.
	 * preparePlayer zeroes it.
	 */
	private int mCurrentPositionValidate = 0;
	/**
	 * Position returned by the previous getCurrentPosition call, and how many calls in a row have
	 * repeated it; together they detect a frozen MediaPlayer.
	 */
	private int mSaveCurrentPosition = 0;
	private int mSaveCurrentPositionToValidate = 0;

	/**
	 * Position and duration in milliseconds, held in atomics because timer threads, looper threads
	 * and the main thread all read and write them. The position is the checkpoint every restart
	 * resumes from.
	 */
	private class ContentInfo {
		public AtomicInteger durationMsec;
		public AtomicInteger position;

		public ContentInfo() {
			durationMsec = new AtomicInteger(0);
			position = new AtomicInteger();
		}
	}
	private ContentInfo mContentInfo = new ContentInfo();

	/**
	 * Slack in milliseconds by which an IjkMediaPlayer completion may fall short of the duration
	 * and still count as the real end.
	 */
	private static int PLAYER_CORRECTION_TIME = 1500;
	/**
	 * Completions in BUFFERING that the MediaPlayer path tolerates before reporting the end. It is
	 * static and so shared across instances, and it is reset to 3 by prepareAndPlayThread and
	 * again when the limit is reached.
	 */
	private static int mRetryCount = 3;

	private PlaybackState mPlaybackState;
	/**
	 * Set only by the two prepared handlers and cleared by preparePlayer, stop, errors and
	 * MediaPlayer completion; pause, resume and stop consult it before calling into the engine.
	 */
	private AtomicBoolean mIsPlayerPrepared;
	private boolean mHasActiveNetwork;
	/**
	 * Bound to the main looper; runOnUiThread posts through it.
	 */
	private final Handler mHandler;

	/**
	 * Starts STOPPED and unprepared, and assumes a network until setNetworkConnectivity reports
	 * otherwise.
	 */
	public CachingPlayer(Context context, Listener listener) {
		mListener = listener;
		mPlaybackState = PlaybackState.PLAYBACK_STATE_STOPPED;
		mIsPlayerPrepared  = new AtomicBoolean(false);
		mLoadingManager = new LoadingManager(context, this);
		mHasActiveNetwork = true;
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Tears down and rebuilds the selected engine before every start. For MediaPlayer it resets
	 * any IjkMediaPlayer, releases the old MediaPlayer and builds a new one; otherwise it resets
	 * the MediaPlayer, releases the old IjkMediaPlayer and builds a new one. Android's MediaPlayer
	 * delivers callbacks on the looper of the thread that creates it, which is why this runs on a
	 * looper thread. It then marks the player unprepared, cancels both timers and resets the
	 * singleton's repeat, stop, error and resume flags and its URL list.
	 */
	private void preparePlayer() {
		if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
				if (mFfmpegPlayer != null) {
					mFfmpegPlayer.reset();
				}

				if (mMediaPlayer != null) {
					ALog.i(TAG, "prepareThread, Before reset() android mediaplayer");
					mMediaPlayer.reset();
					ALog.i(TAG, "prepareThread, Before release() android mediaplayer");
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				ALog.i(TAG, "prepareThread, After reset/release() android mediaplayer");

				{
					// Music stream, no looping, and every proxy listener attached before a data
					// source is set or preparation begins.
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setLooping(false);
					mMediaPlayer.setOnCompletionListener(mCompletionListener);
					mMediaPlayer.setOnPreparedListener(mPreparedListener);
					mMediaPlayer.setOnErrorListener(mErrorListener);
					mMediaPlayer.setOnInfoListener(mInfoListener);
					mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
				}
		}
		else {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
			}
			if (mFfmpegPlayer != null) {
				mFfmpegPlayer.reset();
				mFfmpegPlayer.release();
			}

			{
				mFfmpegPlayer = new IjkMediaPlayer();
				mFfmpegPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mFfmpegPlayer.setOnCompletionListener(mFfmpegCompletionListener);
				mFfmpegPlayer.setOnPreparedListener(mFfmpegPreparedListener);
				mFfmpegPlayer.setOnErrorListener(mFfmpegErrorListener);
				mFfmpegPlayer.setOnInfoListener(mFfmpegInfoListener);
				mFfmpegPlayer.setOnSeekCompleteListener(mFfmpegSeekCompleteListener);
				mFfmpegPlayer.setOnBufferingUpdateListener(mFfmpegBufferingUpdateListeber);
			}
			// Cleared here only on the IjkMediaPlayer path; prepareAndPlay sets it again once it
			// knows whether the source is a file.
			setIsLocalFile(false);
		}

		mIsPlayerPrepared.set(false);
		NewStationPlayerImpl.getInstance().setRepeatPlaybackMode(false);
		cancelTimer();
		cancelBufferingTimer();
		NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
		NewStationPlayerImpl.getInstance().setHasError(false);
		NewStationPlayerImpl.getInstance().setIfPlayerShouldResumePlayback(false);
		NewStationPlayerImpl.getInstance().mPlayingURLVector.clear();

		mCurrentPositionValidate = 0;

	}
	public void setIsLocalFile(boolean isLocalFile) {
		mbIsLocalFile = isLocalFile;
	}

	@Override
	public boolean isFileCached() {
		// True once the loading manager reports any stored bytes for the current content; 0 or
		// less means nothing is cached.
		return mLoadingManager.getContentSize() > 0;
	}

	/**
	 * Does nothing when the new state has the same numeric value as the current one, so repeated
	 * calls publish only once. The field changes on the calling thread, while listeners are
	 * notified later on the main thread. When the state becomes PLAYING and the singleton holds a
	 * nonzero seekSkipped, that offset is replayed as a timeshift and then zeroed, so a seek
	 * requested before playback started is applied once playback begins.
	 */
	private void setPlaybackState(final PlaybackState state) {
		if (DEBUG) {
			ALog.e(TAG,"setPlaybackState inside cachingplayer runOnUithread,Player state changed from " + mPlaybackState.toString()
					+ " to " + state.toString());
		}
		if (mPlaybackState.getPlaybackState() != state.getPlaybackState()) {
			if (DEBUG) {
				ALog.d(TAG,"Player state changed from " + mPlaybackState.toString() + " to " + state.toString());
			}
			mPlaybackState = state;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mListener != null) {
						mListener.onStateChanged(mPlaybackState);
					}

					PlayerStateChangeNotifier.Instance.setPlayerState(state);
					if (state == PlaybackState.PLAYBACK_STATE_PLAYING) {
						if (NewStationPlayerImpl.getInstance().seekSkipped != 0){
							if (DEBUG) ALog.d(TAG, "Missed Value is Seeked " + NewStationPlayerImpl.getInstance().seekSkipped +"Secs");
							NewStationPlayerImpl.getInstance().requestPlayerTimeshiftAction(NewStationPlayerImpl.getInstance().seekSkipped, null);
							NewStationPlayerImpl.getInstance().seekSkipped = 0;
						}
					}

				}
			});
		}
	}

	/**
	 * Resets and rebuilds the player, then starts loading. Remote sources use prepareAsync and arm
	 * a 60 s timer that restarts only if the state is still BUFFERING when it fires. Local files
	 * on MediaPlayer use a synchronous prepare on a file descriptor, while IjkMediaPlayer gets the
	 * path and prepares asynchronously. The prepared handler later seeks to the stored starting
	 * position.
	 */
	private void prepareAndPlay(String requestPath, boolean isLocalFile,
								int startingMillisecond) {

		// Stored first because the prepared handler seeks to this value and every later restart
		// resumes from it.
		mContentInfo.position.set(startingMillisecond);

		preparePlayer();

		FileInputStream fis = null;

		// A pause caused by a lost network keeps PAUSED through the restart, so the prepared
		// handler won't start playback on its own.
		if (!mbPauseInBadNetwork) {
			setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
		}

		try {

			if (DEBUG) {
				ALog.d(TAG,"Preparing to play new content: " + requestPath + " url: " + mCurrentUrl + " isLocalFile: "
						+ Boolean.toString(isLocalFile));
			}

			if (!isLocalFile) {
				if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
					setIsLocalFile(false);
					mMediaPlayer.setDataSource(requestPath);
					NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading =  System.currentTimeMillis();
					ALog.d(TAG, "AHA prepareAndPlay() NOTLocalFile mTimeWhenContentStartedLoading=" + NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading);
					mMediaPlayer.prepareAsync();
					startBufferingTimer(60000,false); // Waiting 1min to recover
				}
				else  {
					setIsLocalFile(false);
					mFfmpegPlayer.setDataSource(requestPath);
					NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading =  System.currentTimeMillis();
					ALog.d(TAG, "AHA FFMPEG prepareAndPlay() NOTLocalFile mTimeWhenContentStartedLoading=" + NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading);
					mFfmpegPlayer.prepareAsync();
					startBufferingTimer(60000,false); // Waiting 1min to recover
				}
			} else {
				if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
					setIsLocalFile(true);
					// The stream is needed only while setDataSource takes its descriptor; finally
					// closes it after the synchronous prepare.
					fis = new FileInputStream(new File(requestPath));
					mMediaPlayer.setDataSource(fis.getFD());
					NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading =  System.currentTimeMillis();
					ALog.d(TAG, "AHA prepareAndPlay() isLocalFile mTimeWhenContentStartedLoading=" + NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading);
					mMediaPlayer.prepare();
				}
				else {
					setIsLocalFile(true);
					mFfmpegPlayer.setDataSource(requestPath);
					NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading =  System.currentTimeMillis();
					ALog.d(TAG, "AHA prepareAndPlay() isLocalFile mTimeWhenContentStartedLoading=" + NewStationPlayerImpl.getInstance().mTimeWhenContentStartedLoading);
					mFfmpegPlayer.prepareAsync();
				}
			}
		} catch (IOException ioe) {
			ALog.e(TAG,"We were unable to prepare the player " + mPlaybackState.getPlaybackState());
			// A cached file that fails to prepare is deleted and a restart is armed with no delay.
			// deleteData stops without publishing STOPPED, so the state stays BUFFERING, which the
			// timer task needs to restart.
			if (getIsLocalFile()) {
				deleteData(mCurrentUrl, mCurrentCachingContentId);
				startBufferingTimer(0,false);
			}
		} catch (IllegalStateException ise) {
			// A player call made in the wrong state is only logged; no restart is armed.
			ALog.e(TAG,"Trying to play in a bad state: " + mPlaybackState.getPlaybackState());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
					ALog.e(TAG,"Unable to close the fileInputStream " + ioe.getMessage());
				}
			}
		}
	}

    /**
     * Polls ICY metadata from metadataURL immediately and then every 10 s on the Timer's own
     * thread, posting each title to messageHandler. A failed fetch is printed and the next period
     * still runs. Any previous poller is cancelled first, so only one stays scheduled per
     * instance.
     */
    public void startMetaDataThread(final String metadataURL) {
        cancelTimer();

        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = messageHandler.obtainMessage();
                try {
                    URL url = new URL(metadataURL);
                    IcyStreamMetaDataExtractor icyMetaData = new IcyStreamMetaDataExtractor(url);
                    msg.arg1 = META_DATA;

                    msg.obj = icyMetaData.getTitle();
                    final Bundle data = new Bundle();
                    data.putString("metadataURL", metadataURL);
                    msg.setData(data);
                    messageHandler.sendMessage(msg);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 10000);
    }

    /**
     * Does nothing when no poller exists; otherwise cancels it, purges it and drops the reference.
     */
    public void cancelTimer(){
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

	/**
	 * Arms a one-shot restart after timeInMillis. When it fires, it clears both restart-origin
	 * flags. If the state is still BUFFERING, or bStartMediaPrepare forces it, it turns the
	 * Timer's thread into a looper thread: it quits and joins any earlier looper threads, runs
	 * prepareAndPlay from the saved position with the current engine, and blocks in Looper.loop so
	 * the new player's callbacks can be delivered. Example: a BUFFERING_START arms 30 s, and a
	 * BUFFERING_END within that time cancels it.
	 */
	private void startBufferingTimer( int timeInMillis, final boolean bStartMediaPrepare) {

		// Only one restart can be pending; a new request replaces the earlier one along with its
		// delay.
		cancelBufferingTimer();
		ALog.i(TAG,"startBufferingTimer() in " + timeInMillis + "msec");
		bufferingTimer = new Timer();

		bufferingTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				ALog.i(TAG,"startBufferingTimer() : started in " + timeInMillis + "msec");
				mPlaybackTimerStartedByNetworkEvent = false;
				mPlaybackTimerStartedByOnCompletion = false;
				// Checked when the task fires, not when it is armed, so a player that went back to
				// PLAYING meanwhile is left alone.
				if (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING || bStartMediaPrepare) {
					ALog.i(TAG,"startBufferingTimer() : Restart player");

					// Stop the previous looper thread before restarting playback on this one
					if (mLooperHandler != null) {
						mLooperHandler.getLooper().quit();
						try {
							ALog.i(TAG,"Timer, wait until previous looper quits");
							// Joining waits until that thread has finished its cleanup after
							// Looper.loop, before a new player is built here.
							mLooperHandler.getLooper().getThread().join();
							ALog.i(TAG,"Timer, previous looper exited");
						} catch (Exception e) {
							e.printStackTrace();
						}
						mLooperHandler = null;
					}
					if (mLooper != null) {
						mLooper.quit();
						try {
							ALog.i(TAG,"Timer, wait until previous looper quits");
							mLooper.getThread().join();
							ALog.i(TAG,"Timer, previous looper exited");
						} catch (Exception e) {
							e.printStackTrace();
						}
						mLooper = null;
					}
					// Each restart uses a new Timer and so a new thread, which keeps
					// Looper.prepare from being called twice on one thread.
					Looper.prepare();
					mLooper = Looper.myLooper();
					prepareAndPlay(mContentInfo.position.get(), mPlayerType);

					// Blocks until a later restart or prepareAndPlayThread quits mLooper.
					Looper.loop();
					// Runs only after the loop ends; an IjkMediaPlayer is left for the next
					// preparePlayer to release.
					if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
						if (mFfmpegPlayer != null) {
							mFfmpegPlayer.reset();
						}
						if (mMediaPlayer != null) {
							mMediaPlayer.reset();
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
					}
				}
			}
		}, timeInMillis);
	}

	private void cancelBufferingTimer() {
		synchronized (mLockTimer) {
			if (bufferingTimer != null) {
				ALog.i(TAG,"cancelBufferingTimer()");
				bufferingTimer.cancel();
				bufferingTimer.purge();
				bufferingTimer = null;
			}
		}
	}

	/**
	 * Stores what the next prepareAndPlay will request from the loading manager, and clears the
	 * known duration so seekTo ignores requests until the new content has been prepared.
	 */
	@Override
	public void setContentRequest(String url, String cachingContentId,LoadingType loadingType) {
		mCurrentUrl = url;
		mLoadingType = loadingType;
		mCurrentCachingContentId = cachingContentId;

		ALog.d(TAG,"setContentRequest: mLoadingType= " + loadingType.getValue() + " ContentId= " + cachingContentId);

		// Reset the duration of the video.
		mContentInfo.durationMsec.set(UNINITIALIZED_DURATION);
	}

	/**
	 * Delegates straight to the loading manager; playback state is untouched.
	 */
	@Override
	public void prefetch(String url, String cachingContentId,
						 int prefetchBytes, boolean keepLoading) {
		mLoadingManager.downloadData(url, cachingContentId, prefetchBytes,
				keepLoading);
	}

	/**
	 * Entry point for starting playback. It resets the retry budget and the bad-network pause,
	 * ends any previous looper thread and waits for it, then starts a new maximum-priority thread
	 * that creates the looper handler, runs prepareAndPlay and loops until quit. The caller blocks
	 * on the latch only until that handler exists, not until preparation finishes.
	 */
	@Override
	public void prepareAndPlayThread(final int offsetInMillisecond, final int whichPlayer) {
		mRetryCount = 3;
		mbPauseInBadNetwork = false;
		// This looper is quit without a join here; the join on prepareAndPlayThread below waits
		// for that same thread.
		if (mLooperHandler != null) {
			mLooperHandler.getLooper().quit();
			mLooperHandler = null;
		}
		// A looper left by a timer-driven restart lives on a Timer thread, so it gets its own quit
		// and join.
		if (mLooper != null) {
			mLooper.quit();
			try {
				ALog.i(TAG,"prepareThread, wait until previous looper quits");
				mLooper.getThread().join();
				ALog.i(TAG,"prepareThread, previous looper exited");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLooper = null;
		}
		if (prepareAndPlayThread != null) {
			try {
				ALog.i(TAG,"prepareThread, wait until previous looper thread exits");
				prepareAndPlayThread.join();
				ALog.i(TAG,"prepareThread, previous looper thread exited");
			} catch (Exception e) {
				e.printStackTrace();
			}
			prepareAndPlayThread = null;
		}
		final CountDownLatch looperReady = new CountDownLatch(1);
		prepareAndPlayThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				ALog.i(TAG,"prepareThread, starting looper thread");
				// Handles no messages; it exists so another thread can reach this thread's looper
				// and quit it.
				mLooperHandler = new Handler() {
					public void handleMessage(Message m) {
					}
				};
				looperReady.countDown();

				prepareAndPlay(offsetInMillisecond, whichPlayer);
				Looper.loop();

				// Runs once the looper has been quit; on the MediaPlayer engine the player is
				// released here, on its own thread.
				if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
					if (mFfmpegPlayer != null) {
						mFfmpegPlayer.reset();
					}
					if (mMediaPlayer != null) {
						mMediaPlayer.reset();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
				}
				ALog.i(TAG,"prepareThread, exiting looper thread");
			}

		});
		prepareAndPlayThread.setPriority(Thread.MAX_PRIORITY);
		prepareAndPlayThread.start();
		// A restart right after this one must find the handler to quit this thread's looper before
		// it joins the thread.
		try {
			looperReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Records the engine and treats any start at or below 2000 ms as the beginning. It then asks
	 * the loading manager for the current URL, which answers with either a local path or a remote
	 * one. Example: 1500 becomes 0, while 2500 is passed on and sought to after preparation. A
	 * null or empty URL does nothing, and a malformed one is only logged.
	 */
	@Override
	public void prepareAndPlay(int startingMillisecond, int whichPlayer) {
		// DEBUG is a constant true, so this always resets the engine not chosen by whichPlayer
		// before mPlayerType switches to the chosen one.
		if (DEBUG) {
			if(whichPlayer != IPlayerDecider.ANDROID_MEDIA_PLAYER) {
				if (mMediaPlayer != null) {
					mMediaPlayer.reset();
				}
			}
			else {
				if (mFfmpegPlayer != null) {
					mFfmpegPlayer.reset();
				}
			}
		}
		mPlayerType = whichPlayer;
		ALog.d(TAG,"Playing at starting millisecond: " + startingMillisecond
				+ " cacheHint: " + mLoadingType.getValue());

		if (startingMillisecond <= 2000) {
			startingMillisecond = 0;
		}

		// get url here
		if (mCurrentUrl != null && !"".equals(mCurrentUrl)) {
			// Any ongoing download is stopped before the new request is issued.
			mLoadingManager.stopDownload();

			try {
				final LoadingManager.DataResult dataResult = mLoadingManager.requestData(mCurrentUrl, mCurrentCachingContentId, mLoadingType, mListener);
				NewStationPlayerImpl.getInstance().currentPlayingURL = mCurrentUrl;
				prepareAndPlay(dataResult.requestPath, dataResult.isLocalFile,startingMillisecond);
			} catch (MalformedURLException e) {
				ALog.e(TAG, "Unable to access URL: " + mCurrentUrl);
			}
		}
	}

	/**
	 * Cancels both timers, stops the engine only when it reached the prepared state, and stops
	 * downloading. STOPPED is published only when asked and not already stopped; with false the
	 * state is left as it was, which lets a BUFFERING restart still follow after deleteData.
	 */
	@Override
	public void stop(boolean bPublishStopState) {
		if (DEBUG) ALog.d(TAG, "Called stop");

		cancelTimer();
		cancelBufferingTimer();

		if (mIsPlayerPrepared.get()) {
			if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
				if (mMediaPlayer != null) mMediaPlayer.stop();
			}
			else {
				if (mFfmpegPlayer != null) mFfmpegPlayer.stop();
			}
			mIsPlayerPrepared.set(false);
		} else {
			ALog.d(TAG, "Called stop before the player was prepared");
		}

		mLoadingManager.stopDownload();

		if ((mPlaybackState != PlaybackState.PLAYBACK_STATE_STOPPED) && bPublishStopState) {
			setPlaybackState(PlaybackState.PLAYBACK_STATE_STOPPED);
		}
	}

	/**
	 * Pauses from PLAYING, or from BUFFERING when the player exists. An unprepared player is not
	 * touched, but the state still becomes PAUSED, so the prepared handler will leave it paused.
	 * Without a network the pause is marked as network-caused, which lets setNetworkConnectivity
	 * reload playback when the network returns.
	 */
	@Override
	public void pause() {
		if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
			if (((mMediaPlayer != null)
					&& (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING)) || (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {

				if (mIsPlayerPrepared.get()) {
					mMediaPlayer.pause();
				} else {
					if (DEBUG)
						ALog.d(TAG, "Called pause before the player was prepared");
				}

				setPlaybackState(PlaybackState.PLAYBACK_STATE_PAUSED);

			} else if (mPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED) {
				ALog.e(TAG, "Paused when in bad state: " + mPlaybackState);
			}

			if (!mHasActiveNetwork) {
				// Entering into pause state because of this
				mbPauseInBadNetwork = true;
			}
		}
		else
		{
			if (((mFfmpegPlayer != null)
					&& (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING)) || (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)) {

				if (mIsPlayerPrepared.get()) {
					mFfmpegPlayer.pause();
				} else {
					if (DEBUG)
						ALog.d(TAG, "Called pause before the player was prepared");
				}

				setPlaybackState(PlaybackState.PLAYBACK_STATE_PAUSED);

			} else if (mPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED) {
				ALog.e(TAG, "Paused when in bad state: " + mPlaybackState);
			}

			if (!mHasActiveNetwork) {
				// Entering into pause state because of this
				mbPauseInBadNetwork = true;
			}
		}
	}

	/**
	 * Acts only from PAUSED. A prepared player starts at once; an unprepared one moves to
	 * BUFFERING so the prepared handler starts it when preparation finishes. From any other state
	 * it only logs.
	 */
	@Override
	public void resume() {
		if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
			if ((mMediaPlayer != null) && (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED)) {
				if (mIsPlayerPrepared.get()) {
					mbPauseInBadNetwork = false;
					mMediaPlayer.start();
					setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
				} else {
					if (DEBUG)
						ALog.d(TAG, "Called resume before the player was prepared");
					setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
				}


			} else {
				ALog.e(TAG, "Resumed when in bad state: " + mPlaybackState);
			}
		}
		else
		{
			if ((mFfmpegPlayer != null)&& (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED)) {
				if (mIsPlayerPrepared.get()) {
					mbPauseInBadNetwork = false;
					mFfmpegPlayer.start();
					setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
				} else {
					if (DEBUG)
						ALog.d(TAG, "Called resume before the player was prepared");
					setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
				}
			} else {
				ALog.e(TAG, "Resumed when in bad state: " + mPlaybackState);
			}
		}
	}


	/**
	 * Takes seconds. Example: newTime 90 gives 90000 ms, which is rejected if the known duration
	 * is 90000 or less, including the unknown duration of 0. The target becomes the stored
	 * position, and PLAYING turns into BUFFERING until seek completion confirms playback.
	 */
	@Override
	public void seekTo(int newTime) {
		if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
			if (mMediaPlayer == null)
				return;

			int newTimeMS = newTime * 1000;
			if (newTimeMS >= mContentInfo.durationMsec.get())
				return;

			mContentInfo.position.set(newTimeMS);
			int actualTime;
			if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
				setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
			}
			mMediaPlayer.seekTo(newTimeMS);
			if (DEBUG)
				ALog.d(TAG, "Seek to " + newTime);

			// Compares whole seconds. Example: asking for 90000 and reading 88500 gives 90 against
			// 88, so a restart from 90000 is armed 500 ms later.
			actualTime = mMediaPlayer.getCurrentPosition();

			// If the player did not land on the requested second, restart it shortly
			if (actualTime / 1000 != newTimeMS / 1000) {
				startBufferingTimer(500, false);
				ALog.w(TAG, "actualTime: " + actualTime + " newTimeMS: " + newTimeMS);
			}
		}
		else {
			if (mFfmpegPlayer == null) {
				return;
			}

			int newTimeMS = newTime * 1000;
			if (newTimeMS >= mContentInfo.durationMsec.get())
				return;

			mContentInfo.position.set(newTimeMS);
			int actualTime;
			if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
				setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
			}
			mFfmpegPlayer.seekTo(newTimeMS);
			if (DEBUG) ALog.d(TAG, "Seek to " + newTime);

			actualTime = (int)mFfmpegPlayer.getCurrentPosition();

			// If the player did not land on the requested second, prepare it again at that position
			if (actualTime / 1000 != newTimeMS / 1000) {
				// On this engine a missed target triggers a new preparation right away, on the
				// calling thread, instead of a delayed restart.
				prepareAndPlay(newTimeMS, mPlayerType);
				ALog.w(TAG, "actualTime: " + actualTime + " newTimeMS: " + newTimeMS);
			}
		}
	}

	/**
	 * Returns milliseconds. The stored position is the fallback, and the engine is queried only
	 * while PLAYING or PAUSED. On the MediaPlayer path the stored position only moves forward: a
	 * reading is accepted only if it is above 0, below the duration and not behind the stored
	 * value. Example: with 30000 stored and a duration of 180000, a reading of 31000 is accepted,
	 * while 500 is rejected and 30000 returned.
	 */
	@Override
	public long getCurrentPosition()
	{
		int currentPosition;
		if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
			currentPosition = mContentInfo.position.get();
			// Save some calls to the player if possible
			if ((mMediaPlayer != null)
					&& ((mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) || (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED))) {
				currentPosition = mMediaPlayer.getCurrentPosition();

				// A reading back in the first second, while the stored position lies further
				// inside the content, means the player went back to the top. It is paused and, if
				// it was PLAYING, a restart from the stored position is armed for 1 s later.
				if ((currentPosition <=  1000) && (mContentInfo.position.get() > currentPosition)
						&& (mContentInfo.durationMsec.get() > 0)
						&& (mContentInfo.position.get() < mContentInfo.durationMsec.get())
						&& (mMediaPlayer != null)
						&& (mIsPlayerPrepared.get())
						) {
					ALog.i(TAG,"Pause the player and start the timer");
					mMediaPlayer.pause();
					if(mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
						setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
						startBufferingTimer(1000, false);
					}
				}

				if ((currentPosition > 0)
						&& (currentPosition < mContentInfo.durationMsec.get())
						&& (currentPosition >= mContentInfo.position.get())) {
					mContentInfo.position.set(currentPosition);
				} else {
					currentPosition = mContentInfo.position.get();
				}
			}

			// Stall detector: each call while PLAYING that returns the same position as the
			// previous call adds one. On the 11th repeat in a row the player is paused, sought to
			// the stored position and started again, and the count returns to 0. How soon this
			// triggers depends on how often callers poll.
			if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
				if (currentPosition == mSaveCurrentPosition) {
					mSaveCurrentPositionToValidate++;
				} else {
					mSaveCurrentPositionToValidate = 0;
				}
				if (mSaveCurrentPositionToValidate > 10) {
					if ((mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) && (mMediaPlayer != null)
							&& (mIsPlayerPrepared.get())
							&& (mContentInfo.durationMsec.get() > 0) ) {
						setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
						ALog.e(TAG, "getCurrentPosition() returning same value, so pause and play again=" + mMediaPlayer.getCurrentPosition());
						mMediaPlayer.pause();
						mMediaPlayer.seekTo(mContentInfo.position.get());
						mMediaPlayer.start();
					}
					mSaveCurrentPositionToValidate = 0;
				}
			}

			mSaveCurrentPosition = currentPosition;
		}
		else
		{
			// The IjkMediaPlayer path accepts any positive reading, even one behind the stored
			// position, and has no stall detection.
			currentPosition = mContentInfo.position.get();
			// Save some calls to the player if possible
			if ((mFfmpegPlayer != null)
					&& ((mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) || (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED))) {
				currentPosition = (int)mFfmpegPlayer.getCurrentPosition();

				if ((currentPosition > 0)){
					mContentInfo.position.set(currentPosition);
					} else {
						currentPosition = mContentInfo.position.get();
					}
			}
		}
		return (long) currentPosition;
	}

	/**
	 * Milliseconds; 0 until a prepared handler records the duration.
	 */
	@Override
	public long getDuration() {
		return mContentInfo.durationMsec.get();
	}

	/**
	 * Publishes STOPPED, then releases only the player of the current engine; the other engine's
	 * player, if any, stays alive. The duration is zeroed only when a player was released.
	 */
	@Override
	public void destroy() {
		stop(true);
		if(mPlayerType == IPlayerDecider.ANDROID_MEDIA_PLAYER) {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();

				mMediaPlayer = null;
				mContentInfo.durationMsec.set(0);
			}
		}
		else
		{
			if (mFfmpegPlayer != null) {
				mFfmpegPlayer.release();

				mFfmpegPlayer = null;
				mContentInfo.durationMsec.set(0);
			}
		}

		mLoadingManager.stopDownload();
	}

	@Override
	public void destroySocket()
	{
		if(mLoadingManager != null) mLoadingManager.destroySocket();
	}

	/**
	 * Stops quietly when content is set, then removes its cached data; deleteData stops again
	 * without publishing STOPPED.
	 */
	@Override
	public void deleteCurrentData() {
		if (mCurrentUrl != null && !"".equals(mCurrentUrl)) {
			stop(false);
		}
		deleteData(mCurrentUrl, mCurrentCachingContentId);
	}

	/**
	 * Acts only on a change. When the network returns during BUFFERING, it arms a 1 s restart
	 * unless a completion already armed one, in which case it clears that mark and returns. When
	 * the network returns after a network-caused pause, it arms a forced 1 s reload that runs even
	 * though the state is PAUSED. prepareAndPlay keeps that state, so the reloaded player waits
	 * for resume.
	 */
	@Override
	public void setNetworkConnectivity(boolean hasActiveNetwork) {
		ALog.v(TAG,"setNetworkConnectivity,hasActiveNetwork=" + hasActiveNetwork  + "mHasActiveNetwork=" + mHasActiveNetwork);
		if (mHasActiveNetwork != hasActiveNetwork) {
			ALog.d(TAG,"mHasActiveNetwork changed: " + hasActiveNetwork
					+ " mPlaybackState: " + mPlaybackState.getPlaybackState());
			mHasActiveNetwork = hasActiveNetwork;
			if (hasActiveNetwork
					&& (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING)) {
				ALog.d(TAG, "prepareAndPlay() from setNetworkConnectivity() buffering state");
				if(mPlaybackTimerStartedByOnCompletion) {
					mPlaybackTimerStartedByOnCompletion = false;
					ALog.e(TAG, "StartBufferingTimer already started from onCompletion");
					return;
				}
				mPlaybackTimerStartedByNetworkEvent = true;
				ALog.e(TAG, "start startBufferingTimer from setNetworkConnectivity method");
				startBufferingTimer(1000, false);
			}
			if (hasActiveNetwork && mbPauseInBadNetwork && (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED)) {
				ALog.d(TAG, "prepareAndPlay() from setNetworkConnectivity() paused state");
				startBufferingTimer(1000, true);
			}
		}
	}

	/**
	 * Forwards the loading manager's finished download to the Listener.
	 */
	@Override
	public void onLoadCompleted() {
		if (mListener != null) {
			mListener.onDownloadCompleted();
		}
	}

	/**
	 * Called when the loading manager can't connect: playback falls back to the remote URL itself,
	 * from the saved position, without the cache.
	 */
	@Override
	public void onErrorConnecting() {
		ALog.w(TAG, "Playing without the loading manager at: " + mContentInfo.position.get());
		setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);

		prepareAndPlay(mCurrentUrl, false, mContentInfo.position.get());
	}

	/**
	 * Builds a TimeRange from the cached fraction and the current position. Example: 3 MB cached
	 * of 12 MB gives 0.25, and a position of 12345 ms gives 12 + 0.345 = 12.345 s. With an unknown
	 * total size the fraction stays 0. Calling getCurrentPosition here can also trigger its
	 * restart and stall handling.
	 */
	@Override
	public TimeRange getTimeRange() {
		long availableBytes = this.mLoadingManager.getAvailbleSize();
		long totalSize = this.mLoadingManager.getTotalSize();
		double availableBuffer = 0;

		if (totalSize > 0) {
			availableBuffer = availableBytes / (double) totalSize;
		}

		int currentPositionInMs = (int) this.getCurrentPosition();
		double currentTime = currentPositionInMs / 1000
				+ (currentPositionInMs % 1000) / (double) 1000;

		double durationSec = this.getDuration() / (double) 1000;
		TimeRangeImpl timeRange = new TimeRangeImpl(0, currentTime, totalSize, durationSec, availableBuffer);
		return timeRange;
	}

	/**
	 * Stops without publishing STOPPED, so the state stays as it was, then removes the cached
	 * content.
	 */
	private void deleteData(String url, String cachingContentId) {
		stop(false);
		mLoadingManager.deleteData(url, cachingContentId);
	}

	/**
	 * Content loaded as play-once is deleted from the cache when it finishes; other loading types
	 * keep theirs.
	 */
	private void doOnPlaybackCompleted() {
		if (DEBUG) ALog.d(TAG,"Playback completed");
		if (mLoadingType == LoadingType.STREAM_PROXY_FILE_PLAY_ONCE) {
			mLoadingManager.deleteData(mCurrentUrl, mCurrentCachingContentId);
		}

		if (mListener != null) {
			mListener.onPlaybackCompleted();
		}
	}

	/**
	 * Returns true only when NetworkUtils reports a network and an HTTP request to a fixed host
	 * answers 200 within the 1.5 s connect timeout; any IO failure gives false. It does network IO
	 * on the calling thread, which Android does not allow on the main thread.
	 */
	public static boolean hasActiveInternetConnection() {
		ALog.i(TAG, "Entered hasActiveInternetConnection");
		if (NetworkUtils.isNetworkAvailable()) {
			HttpURLConnection urlc = null;
			try {
				urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1500);
				urlc.connect();
				ALog.i(TAG, "Exited hasActiveInternetConnection==" + (urlc.getResponseCode() == 200));
				return (urlc.getResponseCode() == 200);
			} catch (IOException e) {
				ALog.e(TAG, "Error checking internet connection", e);
			} finally {
				if (urlc != null) urlc.disconnect();
			}
		} else {
			if (DEBUG) ALog.d(TAG, "No network available!");
		}
		return false;
	}

	/**
	 * Runs a single ping to a fixed host as a shell process and waits for it. Exit code 0 gives
	 * true, and any other code or exception gives false; the process is destroyed in every case.
	 */
	public Boolean isOnline() {
		ALog.i(TAG, "Entered isOnline()");
		Process p1 = null;
		try {
			p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.com");
			int returnVal = p1.waitFor();
			boolean reachable = (returnVal==0);
			ALog.i(TAG, "Exit isOnline()==" + reachable);
			return reachable;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (p1 != null) p1.destroy();
		}
		return false;
	}

	private class ProxyCompletionListener implements MediaPlayer.OnCompletionListener
	{
		/**
		 * Handles MediaPlayer's end of stream according to the state. In BUFFERING it is treated
		 * as a failed load: cached data that is already complete is deleted and one retry is used.
		 * Playback is reported finished only when the singleton says it was not playing, a network
		 * exists and the retries are spent; otherwise a 3 s restart is armed, unless a network
		 * event armed one. Example: from 3, the first two such completions leave 2 and 1 and
		 * restart, and the third reaches 0. PAUSED and STOPPED only log.
		 */
		public void onCompletion(MediaPlayer mp) {
			ALog.d(TAG, "Android onCompletion called");
			// Marked unprepared first, so info callbacks and pause or resume stop treating this
			// player as ready.
			mIsPlayerPrepared.set(false);

			if (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
				ALog.d(TAG, "mPlaybackState: BUFFERING");
				// Let the player keep buffering if the file isn't complete
				if (mLoadingManager.isDataComplete()) {
					ALog.w(TAG, "Deleting the file because the media player is having problems with it.");
					mLoadingManager.deleteData(mCurrentUrl, mCurrentCachingContentId);
				}

				--mRetryCount;
				if ((NewStationPlayerImpl.getInstance().IsPlayerWasPlaying() == false) && (NetworkUtils.isNetworkAvailable())
						&& (mRetryCount <= 0) )
				{
					ALog.i(TAG, "Android player onCompletion:doOnPlaybackCompleted()");
					mRetryCount = 3;
					doOnPlaybackCompleted();
				} else {
					ALog.i(TAG, "Android player onCompletion:prepareAndPlay()");
					//start only one timer
					if (mPlaybackTimerStartedByNetworkEvent) {
						mPlaybackTimerStartedByNetworkEvent = false;
						ALog.e(TAG, "StartBufferingTimer already started from network connectivity");
					}
					else {
						mPlaybackTimerStartedByOnCompletion = true;
						ALog.e(TAG, "start startBufferingTimer from onCompletion method");
						startBufferingTimer(3000, false);
					}
				}

			}
			else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
				ALog.d(TAG, "mPlaybackState: PAUSED");
			}

			else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
				ALog.d(TAG, "mPlaybackState: PLAYING");
				ALog.d(TAG, "Playback completed currentPositionInSec("
						+ ((mp.getCurrentPosition() / 1000)) + ") mCurrentDuration("
						+ mContentInfo.durationMsec.get() + ")");

				// Takes the larger of the two durations, so a 0 from either side doesn't hide the
				// other.
				int duration = Math.max(mContentInfo.durationMsec.get(), mp.getDuration());

				ALog.d(TAG, " duration=" + duration + " mp.duration=" + mp.getDuration()
						+ " mContentInfo.position=" +  mContentInfo.position.get()
						+ " mContentInfo.durationMsec=" + mContentInfo.durationMsec.get()
						+ " mp.getCurrentPosition=" + mp.getCurrentPosition()
						+ " mMediaPlayer.getCurrentPosition=" + mMediaPlayer.getCurrentPosition()
				);

				ALog.i(TAG,"CachingPlayer,mPlayingURLVector size=" + NewStationPlayerImpl.getInstance().mPlayingURLVector.size());
				// In PLAYING, the end is accepted only for a URL listed in the singleton's
				// mPlayingURLVector, or for a local file. Any other completion is treated as a
				// dropped stream and restarted 500 ms later from the saved position.
				if (duration > 0
						&& (NewStationPlayerImpl.getInstance().mPlayingURLVector.contains(mCurrentUrl)
				)) {
					ALog.e(TAG, "Streaming Playback completed");
					doOnPlaybackCompleted();
				}
				else if (duration > 0
						&& getIsLocalFile()
						) {
					ALog.e(TAG, "Local file Playback completed");
					doOnPlaybackCompleted();
				}
				else {
					ALog.e(TAG, "Some problem with internet...Retry");
					ALog.w(TAG, "Android player is calling complete even though it is still playing");
					setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
					startBufferingTimer(500, false);
				}
			}

			else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
				ALog.d(TAG, "mPlaybackState: STOPPED");
			}
		}
	}

	/**
	 * Cancels the 60 s prepare timer armed by prepareAndPlay, then hands over to doOnPrepared with
	 * the current state as the request.
	 */
	private class ProxyPreparedListener implements MediaPlayer.OnPreparedListener {
		public void onPrepared(MediaPlayer mp) {

			ALog.d(TAG, "AHA ProxyPreparedListener onPrepared() called" + System.currentTimeMillis());

			cancelBufferingTimer();
			doOnPrepared(mp, mPlaybackState);

		}
	}

	private class ProxyInfoListener implements MediaPlayer.OnInfoListener {

		/**
		 * Ignores every event until the player is prepared, and returns false in every case. A
		 * BUFFERING_START arms a 30 s restart and shows BUFFERING; a BUFFERING_END cancels it and
		 * shows PLAYING; neither overrides PAUSED.
		 */
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {


			if (!mIsPlayerPrepared.get()) {
				ALog.e(TAG,"return from onInfo as player not in prepare state");
				return false;
			}

			// API level 9 is where these buffering info codes were introduced.
			if (Build.VERSION.SDK_INT >= 9) {
				switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						/**
						 * Rather than immediately paused, we skip</br>
						 * to initiate a timer taks. Until the timer decides to
						 * kill the current playback and start</br>
						 * from last checkpoint. This may cause issues in Video
						 * playback. For audio this work properly.</br>
						 */
						startBufferingTimer(30000, false);

						if (mPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED && mIsPlayerPrepared.get()) {
							setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
						}
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						cancelBufferingTimer();

						if (mPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED
								&& mIsPlayerPrepared.get()) {
							setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
						}
						break;
				}
			}
			ALog.d(TAG, "onInfo what: " + what + " extra: " + extra);

			ALog.d(TAG, "mp.getCurrentPosition(): " + mp.getCurrentPosition());
			// Seek back to the start when the position keeps staying near zero
			if (mIsPlayerPrepared.get())
			{
				// Every info event seen at 1000 ms or less adds one, and after 5 such events the
				// player seeks to 0. Larger positions don't clear the count; only this seek and
				// preparePlayer do.
				if (mp.getCurrentPosition() <= 1000) {
					mCurrentPositionValidate++;
				}
				if (mCurrentPositionValidate >= 5) {
					ALog.e(TAG, "Seeking to 0 due to buffering and skipping getCurrentPosition()=" + mp.getCurrentPosition());
					mMediaPlayer.seekTo(0);
					mCurrentPositionValidate = 0;
				}
			}
			return false;
		}
	}

	/**
	 * Cancels pending restarts, clears both restart-origin flags, flags the error on the
	 * singleton, marks the player unprepared and reports code 0 to the Listener. Returning false
	 * makes MediaPlayer go on to call the completion listener, whose BUFFERING retry logic then
	 * applies.
	 */
	private class ProxyErrorListener implements MediaPlayer.OnErrorListener {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			cancelBufferingTimer();
			mPlaybackTimerStartedByNetworkEvent = false;
			mPlaybackTimerStartedByOnCompletion = false;
			NewStationPlayerImpl.getInstance().setHasError(true);
			ALog.e(TAG, "onError what: " + what + " extra: " + extra);
			mIsPlayerPrepared.set(false);


			if (mListener != null) {
				mListener.onCachingPlayerError(0);
			}
			return false;
		}
	}

	private class ProxySeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

		/**
		 * Tells the singleton the seek is done, then aligns the state with what the player
		 * actually does: BUFFERING becomes PLAYING when it is playing, and PLAYING becomes
		 * BUFFERING when it isn't.
		 */
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			NewStationPlayerImpl.getInstance().setSeekStatus(true);
			ALog.i(TAG, "onSeekComplete, Start playback at:"
					+ mp.getCurrentPosition() + "mplaybackstate=" + String.valueOf(mPlaybackState)+ "isplaying=" + mp.isPlaying());
			if (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING && mp.isPlaying()) {
				setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
			}
			else if ((mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) && (mp.isPlaying() == false))
			{
				ALog.i(TAG, "Move player state to buffering because mediaplayer actually not playing");
				setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
			}

		}
	}

	/**
	 * Finishes a MediaPlayer preparation: it stores the duration, seeks to the saved position when
	 * it is above 2000 ms and below the duration, and marks the player prepared. Only a BUFFERING
	 * request starts playback. From PAUSED, whether after a pause before preparation or a
	 * network-caused pause, the player stays prepared and waits for resume. Example: a saved 45000
	 * with a duration of 180000 seeks to 45000, while a saved 1500 starts from the top.
	 */
	private void doOnPrepared(MediaPlayer mp, PlaybackState requestedPlaybackState) {

		int duration;

		ALog.d(TAG, "AHA doOnPrepared() entered="+System.currentTimeMillis());

		NewStationPlayerImpl.getInstance().setPlayerWasPlaying(true);

		duration = mp.getDuration();

		mContentInfo.durationMsec.set(duration);

		if (DEBUG) ALog.d(TAG, "Prepared player, starting at " + mContentInfo.position.get() + " currentState=" +requestedPlaybackState.toString() + " Duration - " + duration);

		int position = mContentInfo.position.get();
		if (position < duration && position > 2000) {
			ALog.d(TAG,"AHA doOnPrepared() Initiating Seek - " + position);
			mp.seekTo(position);
		}
		ALog.d(TAG, "AHA doOnPrepared() after seek="+System.currentTimeMillis());

		mIsPlayerPrepared.set(true);
		if (requestedPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING)
		{
			// When the settings menu is open or the audio mode is in-call or ringtone, the player
			// is started and then handed to the singleton's pauseOrStopPlayer, with resume
			// requested for later.
			if((NewStationPlayerImpl.getInstance().getIsSettingsMenuLaunched() == false)
					&& (NewStationPlayerImpl.audioManager.getMode() != AudioManager.MODE_IN_CALL)
					&& (NewStationPlayerImpl.audioManager.getMode() != AudioManager.MODE_RINGTONE)
					) {
				// Start the player only if the settings menu is closed and no call is active
				if (DEBUG) ALog.d(TAG,"Android::Starting to play the player"+System.currentTimeMillis());
				mp.start();
				NewStationPlayerImpl.getInstance().mTimeWhenContentStartedPlaying = System.currentTimeMillis();
				setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
			}
			else
			{
				ALog.d(TAG, "Pausing player inside onPrepared() callback,settingsMenuLaunched="+NewStationPlayerImpl.getInstance().getIsSettingsMenuLaunched());
				ALog.d(TAG, "Can not play as Call is in Progress,audiomanager mode="+NewStationPlayerImpl.audioManager.getMode());
				NewStationPlayerImpl.getInstance().setIfPlayerShouldResumePlayback(true);
				NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
				mp.start();
				NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
			}
		}
		else if(requestedPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)
		{
			// A PLAYING request here is only logged; nothing is started or stopped.
			ALog.e(TAG,
					"Unexpected state for MediaPlayer onPrepared! state="
							+ mPlaybackState);
		}


		// This preparation answers any pending restart, so both origin flags are cleared.
		mPlaybackTimerStartedByNetworkEvent = false;
		mPlaybackTimerStartedByOnCompletion = false;

	}

	//--------------------------------------------------------------------------------------------------------------------------------
	//---------------------------------------------------Ffmpeg implementation Start----------------------------------------------------
	//--------------------------------------------------------------------------------------------------------------------------------
	private class FfmpegProxyCompletionListener implements IMediaPlayer.OnCompletionListener {

		/**
		 * Mirrors the MediaPlayer completion listener, with three differences: BUFFERING
		 * completions don't use the retry budget, the player is not marked unprepared, and in
		 * PLAYING the end is accepted when the position is within PLAYER_CORRECTION_TIME of the
		 * stored duration. Example: a duration of 180000 and a position of 178600 give 180100, so
		 * playback completes, while a position of 170000 arms a restart 500 ms later.
		 */
		@Override
		public void onCompletion(IMediaPlayer mp) {
			ALog.d(TAG, "FFMPEG onCompletion called");

			if (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
				ALog.d(TAG, "mPlaybackState: BUFFERING");
				// Let the player keep buffering if the file isn't complete
				if (mLoadingManager.isDataComplete()) {
					ALog.w(TAG, "Deleting the file because the media player is having problems with it.");
					mLoadingManager.deleteData(mCurrentUrl, mCurrentCachingContentId);
				}

				if ((NewStationPlayerImpl.getInstance().IsPlayerWasPlaying() == false) && (NetworkUtils.isNetworkAvailable())) {
					ALog.i(TAG, "Android player onCompletion:doOnPlaybackCompleted()");
					doOnPlaybackCompleted();
				} else {
					ALog.i(TAG, "Android player onCompletion:prepareAndPlay()");
					//start only one timer
					if (mPlaybackTimerStartedByNetworkEvent) {
						mPlaybackTimerStartedByNetworkEvent = false;
						ALog.e(TAG,"StartBufferingTimer already started from network connectivity");
					}
					else {
						mPlaybackTimerStartedByOnCompletion = true;
						ALog.e(TAG, "start startBufferingTimer from onCompletion method");
						startBufferingTimer(3000, false);
					}
				}

			}
			else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED) {
				ALog.d(TAG, "mPlaybackState: PAUSED");
			}

			else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
				ALog.d(TAG, "mPlaybackState: PLAYING");
				ALog.d(TAG, "Playback completed currentPositionInSec("
						+ ((mp.getCurrentPosition() / 1000)) + ") mCurrentDuration("
						+ mContentInfo.durationMsec.get() + ")");

				int duration = (int) Math.max(mContentInfo.durationMsec.get(), mp.getDuration());

				ALog.d(TAG, " duration=" + duration + " mp.duration=" + mp.getDuration()
						+ " mContentInfo.position=" +  mContentInfo.position.get()
						+ " mp.getCurrentPosition=" + mp.getCurrentPosition()
						+ " mFfmpegPlayer.getCurrentPosition=" + mFfmpegPlayer.getCurrentPosition()
				);

				if (duration > 0
						&& (mp.getCurrentPosition() + PLAYER_CORRECTION_TIME >= mContentInfo.durationMsec.get())) {
					doOnPlaybackCompleted();
				} else {
					ALog.w(TAG, "FFMPEG player is calling complete even though it is still playing");
					setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
					startBufferingTimer(500, false);
				}
			}

			else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_STOPPED) {
				ALog.d(TAG, "mPlaybackState: STOPPED");
			}
		}
	}

	private class FfmpegProxyErrorListener implements IMediaPlayer.OnErrorListener {

		/**
		 * Only error -10000 drives recovery. The player is marked unprepared and the state set to
		 * BUFFERING, and then the same finish-or-restart choice as a BUFFERING completion is made.
		 * Every other code only flags the error and clears the pending restart. Returns false in
		 * every case.
		 */
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			cancelBufferingTimer();
			mPlaybackTimerStartedByNetworkEvent = false;
			mPlaybackTimerStartedByOnCompletion = false;
			NewStationPlayerImpl.getInstance().setHasError(true);
			ALog.e(TAG, "onError what: " + what + " extra: " + extra);
			if(what == -10000) {
				mIsPlayerPrepared.set(false);
				setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
				if ((NewStationPlayerImpl.getInstance().IsPlayerWasPlaying() == false) && (NetworkUtils.isNetworkAvailable())) {
					ALog.i(TAG, "FFMPEG onError: doOnPlaybackCompleted()");
					doOnPlaybackCompleted();
				} else {
					setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
					ALog.i(TAG, "FFMPEG onError:prepareAndPlay()");
					if (mPlaybackTimerStartedByNetworkEvent) {
						mPlaybackTimerStartedByNetworkEvent = false;
						ALog.e(TAG,"StartBufferingTimer already started from network connectivity");
					}
					else {
						mPlaybackTimerStartedByOnCompletion = true;
						ALog.e(TAG, "start startBufferingTimer from ffmpeg onError method");
						startBufferingTimer(3000, false);
					}
				}
			}
			return false;
		}
	}

	private class FfmpegProxyInfoListener implements IMediaPlayer.OnInfoListener {

		/**
		 * Same buffering handling as the MediaPlayer info listener, but without the prepared check
		 * and without the near-zero position counter.
		 */
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {

			if (Build.VERSION.SDK_INT >= 9) {
				switch (what) {
					case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
						/**
						 * Rather than immediately paused, we skip</br>
						 * to initiate a timer taks. Until the timer decides to
						 * kill the current playback and start</br>
						 * from last checkpoint. This may cause issues in Video
						 * playback. For audio this work properly.</br>
						 */

						startBufferingTimer(30000,false);
						if (mPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED) {
							setPlaybackState(PlaybackState.PLAYBACK_STATE_BUFFERING);
						}
						break;
					case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
						cancelBufferingTimer();
						if(mPlaybackState != PlaybackState.PLAYBACK_STATE_PAUSED) {
							setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
						}
						break;
				}
			}
			ALog.d(TAG, "onInfo what: " + what + " extra: " + extra);

			ALog.d(TAG, "mp.getCurrentPosition(): " + mp.getCurrentPosition());
			return false;
		}
	}


	private class FfmpegProxySeekCompleteListener implements IMediaPlayer.OnSeekCompleteListener {

		/**
		 * Tells the singleton the seek is done. BUFFERING becomes PLAYING once the player plays,
		 * and if the state is PAUSED the player is paused again after the seek.
		 */
		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			NewStationPlayerImpl.getInstance().setSeekStatus(true);
			if (mPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING && mp.isPlaying()) {
				setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
			}
			else if (mPlaybackState == PlaybackState.PLAYBACK_STATE_PAUSED)
			{
				mp.pause();
			}
		}
	}

	/**
	 * Cancels the prepare-time restart timer and finishes in doFfmpegOnPrepared.
	 */
	private class FfmpegProxyPreparedListener implements IMediaPlayer.OnPreparedListener {
		public void onPrepared(IMediaPlayer mp) {

			ALog.d(TAG, "AHA FfmpegProxyPreparedListener onPrepared() called" + System.currentTimeMillis());

			cancelBufferingTimer();
			doFfmpegOnPrepared(mp, mPlaybackState);

		}
	}

	/**
	 * Pauses the freshly prepared IjkMediaPlayer first, so it plays only when this method starts
	 * it. The saved position is sought to only above 5000 ms, against 2000 on the MediaPlayer
	 * path. When the settings menu is open or a call or ringtone is active, the player is not
	 * started before pauseOrStopPlayer is called, unlike on the MediaPlayer path.
	 */
	private void doFfmpegOnPrepared(IMediaPlayer mp, PlaybackState requestedPlaybackState) {

		mp.pause();

		ALog.d(TAG, "AHA doFfmpegOnPrepared() entered="+System.currentTimeMillis());

		NewStationPlayerImpl.getInstance().setPlayerWasPlaying(true);

		int duration =(int)mp.getDuration();

		mContentInfo.durationMsec.set(duration);

		if (DEBUG) ALog.d(TAG, "Prepared ffmpeg player, starting at " + mContentInfo.position.get() + " currentState=" +requestedPlaybackState.toString());

		int position = mContentInfo.position.get();
		if (position < duration && position > 5000) {
			mp.seekTo(position);
		}
		ALog.d(TAG, "AHA doFfmpegOnPrepared() after seek="+System.currentTimeMillis());

		mIsPlayerPrepared.set(true);
		if (requestedPlaybackState == PlaybackState.PLAYBACK_STATE_BUFFERING)
		{
			if((NewStationPlayerImpl.getInstance().getIsSettingsMenuLaunched() == false)
					&& (NewStationPlayerImpl.audioManager.getMode() != AudioManager.MODE_IN_CALL)
					&& (NewStationPlayerImpl.audioManager.getMode() != AudioManager.MODE_RINGTONE)
					) {
				// Start the player only if the settings menu is closed and no call is active
				if (DEBUG) ALog.d(TAG,"FFMPEG::Starting to play the player"+System.currentTimeMillis());
				mp.start();
				NewStationPlayerImpl.getInstance().mTimeWhenContentStartedPlaying = System.currentTimeMillis();
				setPlaybackState(PlaybackState.PLAYBACK_STATE_PLAYING);
			}
			else
			{
				ALog.d(TAG, "Pausing player inside ffmpeg onPrepared() callback,settingsMenuLaunched="+NewStationPlayerImpl.getInstance().getIsSettingsMenuLaunched());
				ALog.d(TAG, "Can not play as Call is in Progress,audiomanager mode="+NewStationPlayerImpl.audioManager.getMode());
				NewStationPlayerImpl.getInstance().setIfPlayerShouldResumePlayback(true);
				NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(false);
				NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
			}
		}
		else if(requestedPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING)
		{
			ALog.e(TAG,
					"Unexpected state for ffmpegplayer doFfmpegOnPrepared! state="
							+ mPlaybackState);
		}


		mPlaybackTimerStartedByNetworkEvent = false;
		mPlaybackTimerStartedByOnCompletion = false;

	}

	private class FfmpegProxyOnBufferingUpdateListener implements IMediaPlayer.OnBufferingUpdateListener {

		/**
		 * Copies each percent into the static mBufferingPercentage, where it can be read through
		 * the class without a reference to this instance.
		 */
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			mBufferingPercentage = percent;
		}
	}

	//--------------------------------------------------------------------------------------------------------------------------------
	//---------------------------------------------------Ffmpeg implementation End ----------------------------------------------------
	//--------------------------------------------------------------------------------------------------------------------------------


	//--------------------------------------------------------------------------------------------------------------------------------
	//---------------------------------------------------Some utility methods------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------------------------------------

	private void runOnUiThread(Runnable runnable) {
		// Posts rather than runs, so even a call made on the main thread is delivered after the
		// current work finishes, in posting order.
		mHandler.post(runnable);
	}
}
