package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.android.sdk.audiocache.LoadingType;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.PlaybackState;

/**
 * Controls for a caching audio player. State, errors and completion are pushed to a Listener.
 */
public interface CachingPlayerBase {
    /**
     * This is to be implemented by item listening to underlying player.
     * 
     */
    public interface Listener extends MetaDataReceiver {

        /**
         * This is called to provide the current player state.
         * 
         * @param state
         *            Current state of player.
         */
        public void onStateChanged(PlaybackState state);

        /**
         * This is called to provide the media player error.
         * 
         * @param errorType
         *            current playing media player error.
         */
        public void onCachingPlayerError(int errorType);

        /**
         * This is called when content download is completed.
         */
        public void onDownloadCompleted();

        /**
         * This is called when the playback is completed
         */
        public void onPlaybackCompleted();

    }

    // File manipulation
    public void prefetch(String url, String contentId, int max_preload_size, boolean keep_file_around);

    /**
     * Names the content to load by URL and content id, together with how it is loaded.
     */
    public void setContentRequest(String url, String contentId, LoadingType loadingType);

    // Player control
    public void prepareAndPlay(int offsetInMilliSecs, int whichPlayer);

    /**
     * Takes the same millisecond offset and player choice as prepareAndPlay.
     */
    public void prepareAndPlayThread(int offsetInMilliSecs, int whichPlayer);

    public void destroy();

    public void destroySocket(); // destroy socket only.

    public void pause();

    public void resume();

    /**
     * publishStopState chooses whether STOPPED is published for the stop.
     */
    public void stop(boolean publishStopState);

    public void seekTo(int offsetInSeconds);

    public boolean getIsLocalFile();

    public boolean isFileCached();

    public void setNetworkConnectivity(boolean online);

    public void deleteCurrentData();

    public long getDuration();

    public long getCurrentPosition();

    public TimeRange getTimeRange();

}
