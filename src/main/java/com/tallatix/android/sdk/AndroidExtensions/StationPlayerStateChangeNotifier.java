/*
 * Keeps one current StationPlayerState and pushes every actual change to registered
 * StationPlayer.StationPlayerStateListener objects. Whoever drives playback calls
 * setStationPlayerState, and listeners hear about it through onStationPlayerStateChange on that
 * same thread; getStationPlayerState reads the stored value.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.StationPlayerState;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is used to report StationPlayer state changes.
 * Listeners receive this notification through onStationPlayerStateChange.
 * This is a singleton.
 */
public class StationPlayerStateChangeNotifier {
    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = StationPlayerStateChangeNotifier.class.getSimpleName();

    public static final StationPlayerStateChangeNotifier Instance = new StationPlayerStateChangeNotifier();
    /**
     * Starts at STOPPED and changes only through setStationPlayerState.
     */
    private StationPlayerState mStationPlayerState = StationPlayerState.STATION_PLAYER_STATE_STOPPED;
    /**
     * Iteration walks a snapshot, so a listener may add or remove listeners while being notified.
     * Adding the same listener twice means two callbacks per change.
     */
    private CopyOnWriteArrayList<StationPlayer.StationPlayerStateListener> mStationPlayerStateListeners = new CopyOnWriteArrayList<StationPlayer.StationPlayerStateListener>();

    private StationPlayerStateChangeNotifier(){
    }

    private static void log(String message){
        if(DEBUG)
            ALog.d(TAG, message);
    }

    /**
     * No current state is sent on registration, so a new listener sees nothing until the next
     * change unless it reads getStationPlayerState.
     */
    public void addListener(StationPlayer.StationPlayerStateListener stationPlayerStateListener){
        if(DEBUG)
            log("addStationPlayerStateListener");
        mStationPlayerStateListeners.add(stationPlayerStateListener);
    }

    public void removeListener(StationPlayer.StationPlayerStateListener stationPlayerStateListener){
        mStationPlayerStateListeners.remove(stationPlayerStateListener);
    }

    /**
     * Callbacks run in registration order; an exception from one propagates and skips the rest.
     */
    private void notifyListeners(StationPlayerState stationPlayerState){
        for(StationPlayer.StationPlayerStateListener listener : mStationPlayerStateListeners){
            listener.onStationPlayerStateChange(stationPlayerState);
        }
    }

    /**
     * This is where the mStationPlayerState variable gets changed and listeners are notified of
     * the new state.
     */
    public void setStationPlayerState(StationPlayerState newStationPlayerState){
        // Setting the same state again, e.g. STOPPED to STOPPED, changes nothing and notifies no
        // one.
        if(mStationPlayerState != newStationPlayerState) {
            if(DEBUG)
                ALog.d(TAG, "setStationPlayerState changing from old state " + mStationPlayerState + " to new state " + newStationPlayerState.toString());
            mStationPlayerState = newStationPlayerState;
            // The field is assigned first, so a listener calling getStationPlayerState sees the
            // new value.
            notifyListeners(mStationPlayerState);
        }
    }

    public StationPlayerState getStationPlayerState(){
        return mStationPlayerState;
    }

}
