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
     * Names the content to load by station and content id, together with how it is loaded.
     */
    public void setContentRequest(String stationId, String contentId, LoadingType loadingType);

    // Player control
    public void prepareAndPlay(int offsetInMilliSecs, int offsetInBytes);

    /**
     * Takes the same millisecond and byte offsets as prepareAndPlay. Byte offsets are int here but
     * long in the bookmark code.
     */
    public void prepareAndPlayThread(int offsetInMilliSecs, int offsetInBytes);

    public void destroy();

    public void destroySocket(); // destroy socket only.

    public void pause();

    public void resume();

    /**
     * save_socket chooses whether the connection is kept across the stop.
     */
    public void stop(boolean save_socket);

    public void seekTo(int offsetInMilliSecs);

    public boolean getIsLocalFile();

    public boolean isFileCached();

    public void setNetworkConnectivity(boolean online);

    public void deleteCurrentData();

    public long getDuration();

    public long getCurrentPosition();

    public TimeRange getTimeRange();

}
