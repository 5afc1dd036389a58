/*
 * Records when audio last went idle and resumes playback when a session is created. initialize
 * registers a player-state listener that stamps AppSettings' last-active time whenever the state
 * becomes paused or stopped. setAppIsPausing stamps the time too. maybeStartAudioPlayback(true)
 * replays the current station only if the player is paused or stopped, or requests a plain play
 * action when no station is set, and it clears sIsLoggingIn.
 */
package com.tallatix.android.controller;

import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.settings.AppSettings;

public class AutoResumeAudioStateController {
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private static final String TAG = AutoResumeAudioStateController.class.getSimpleName();

	private static void log(String msg) {
		if (DEBUG) {
			ALog.d(TAG, msg);
		}
	}
	
	/**
	 * Any other state, including null, returns false.
	 */
	private static boolean isAudioPausedOrStopped(PlaybackState playbackState) {
		return PlaybackState.PLAYBACK_STATE_PAUSED == playbackState || PlaybackState.PLAYBACK_STATE_STOPPED == playbackState;
	}

	private static boolean isAudioPausedOrStopped() {
		PlaybackState playbackState = PlayerStateChangeNotifier.Instance.getPlayerState();
		return isAudioPausedOrStopped(playbackState);
	}
	
	public static void initialize() {
		PlayerStateChangeNotifier.Instance.addListener(new PlayerStateChangeNotifier.OnPlayerStateChangeListener() {
			
			@Override
			public void onStateChanged(PlaybackState playbackState) {
				if (DEBUG) {
					log("onStateChanged");
				}

				if (isAudioPausedOrStopped(playbackState)) {
					AppSettings.updateLastActiveTime();
				}

			}
		});
	}
	
	private static boolean sIsLoggingIn = false;

	public static void setIsLoggingIn(boolean isLoggingIn) {
		sIsLoggingIn = isLoggingIn;
	}	

	public static void setAppIsPausing() {
		AppSettings.updateLastActiveTime();
	}
	
	public static void maybeStartAudioPlayback(boolean isOnCreateSession) {
		if (DEBUG) {
			log("maybeStartAudioPlayback isOnCreateSession = " + isOnCreateSession + ", sIsLoggingIn = " + sIsLoggingIn);
		}
		if (isOnCreateSession && isAudioPausedOrStopped()) {
			log("maybeStartAudioPlayback calling requestPlayerPlayAction(null)");
			StationImpl currentStation = CurrentStation.Instance.getStation();
			if (currentStation != null) {
				// The id is recorded on the player before playStation is called with that same
				// station.
				NewStationPlayerImpl.getInstance().mLatestStationId = currentStation.getStationId();
			}
			if (currentStation != null) {
				NewStationPlayerImpl.getInstance().playStation(currentStation, true);
			} else {
				// With no current station, a play action with a null argument is requested
				// instead.
				NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
			}

		}
		// Cleared on every session creation, even when audio was already playing and nothing was
		// restarted.
		if (isOnCreateSession) {
			sIsLoggingIn = false;
		}
	}
	
	public static void maybeStartAudioPlayback() {
		// Passing false skips the resume and leaves sIsLoggingIn untouched, so this form never
		// starts audio.
		maybeStartAudioPlayback(false);
	}
}
