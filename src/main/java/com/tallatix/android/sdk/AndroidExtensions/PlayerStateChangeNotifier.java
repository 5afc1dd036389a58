package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * Manages the player state variable so that parts of the SDK can subscribe to receive notifications when the player state changes. Also performs
 * the actual player state variable change. This is a public singleton.
 */

public class PlayerStateChangeNotifier {
    private static final boolean DEBUG_LOGGING_ON = BuildConfig.DEBUG;
    private static final String TAG = PlayerStateChangeNotifier.class.getSimpleName();

    public static final PlayerStateChangeNotifier Instance = new PlayerStateChangeNotifier();
    private PlaybackState mPlaybackState = PlaybackState.PLAYBACK_STATE_STOPPED;
    private CopyOnWriteArrayList<OnPlayerStateChangeListener> mListeners = new CopyOnWriteArrayList<OnPlayerStateChangeListener>();

    public interface OnPlayerStateChangeListener {
        public void onStateChanged(PlaybackState playbackState);
    }

    private PlayerStateChangeNotifier(){

    }

    private static void log(String message){
        if(DEBUG_LOGGING_ON){
            ALog.d(TAG, message);
        }
    }

    public PlaybackState getPlayerState() {
        return mPlaybackState;
    }

    public void setPlayerState(PlaybackState value) {
        // Compares the getPlaybackState() values rather than the objects, so setting an equal
        // state notifies nobody.
        if(mPlaybackState.getPlaybackState() != value.getPlaybackState()) {
            mPlaybackState = value;
            notifyListeners(mPlaybackState);
        }
    }

    public void addListener(OnPlayerStateChangeListener listener) {
        mListeners.add(listener);
        // A new listener is told the current state right away, even if no change has happened yet,
        // so it never needs to read it separately.
        listener.onStateChanged(mPlaybackState); // send the current state to the listener just added
    }

    public void removeListener(OnPlayerStateChangeListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners(PlaybackState playbackState){
        // CopyOnWriteArrayList iterates a snapshot, so a listener may add or remove listeners
        // inside its callback without disturbing this loop.
        for (OnPlayerStateChangeListener listener : mListeners) {
            listener.onStateChanged(playbackState);
        }
    }
}
