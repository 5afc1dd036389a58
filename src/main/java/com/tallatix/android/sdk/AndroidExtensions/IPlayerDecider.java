/*
 * Declares how a media player is chosen from a station type and loading type; station codes run 0
 * to 2 and player codes 10 to 12, so the two never collide.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.android.sdk.audiocache.LoadingType;

public interface IPlayerDecider {
    public static final int STATION_TYPE_PODCAST = 0;
    public static final int STATION_TYPE_PLAY_LIST = 1;
    public static final int STATION_TYPE_INTERNET_RADIO = 2;

    public static final int ANDROID_MEDIA_PLAYER = 10;
    public static final int FFMPEG_PLAYER_DIRECT_URL = 11;
    public static final int FFMPEG_PLAYER_META_DATA_STREAM_PROXY = 12;

    public int getMediaPlayerType(int stationType, LoadingType loadingType);
}
