package com.tallatix.android.sdk.AndroidExtensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.sdk.audiocache.AhaStorageManager;
import com.tallatix.android.sdk.audiocache.AudioServer;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.model.manager.StationModelManager;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * J38: the station player as AhaSessionActivity sets it up (AhaServiceSingleton, then
 * NewStationPlayerImpl.getInstance()), playing stations whose audio comes from a loopback server.
 * The host's MediaPlayer decodes nothing: the test reads the proxy URL it was given, as a decoder
 * would, and moves the clock to play.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class NewStationPlayerImplTest {
    private AudioServer server;
    private Application app;
    private PlatformContext platformContext;
    private final List<String> dataSources = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The player is a process singleton: a new app gets a new one, as a new process would.
        Field instance = NewStationPlayerImpl.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        server = new AudioServer();
        app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field path = source.getClass().getDeclaredField("dataSource");
                path.setAccessible(true);
                dataSources.add((String) path.get(source));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });

        AhaSQLiteOpenHelper.initialize(app);
        StationModelManager.Instance.initialize(app);
        ContentModelManager.Instance.initialize(app);
        platformContext = new PlatformContext(Platform.ANDROID, new LocationService(),
                new NetworkService((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)));
        platformContext.setContext(app);
        AhaServiceSingleton.initialize(platformContext);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAppAndTheSingletonShareOneService() {
        assertSame(AhaServiceSingleton.getInstance(), AhaServiceFactory.Instance.getInstance(platformContext));
        assertSame(AhaServiceSingleton.getInstance(), AhaServiceSingleton.getImplInstance());
    }

    @Test
    public void playsContentsInTurnFromTheirBookmarksAndCachesThem() throws Exception {
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        player.addListener((stationPlayer, content, state, reason) ->
                events.add(content.getContentId() + " " + state + " " + reason));
        StationImpl station = station("42", "sm42", new JSONObject().put("audiopause", "true"), "c1", "c2");

        player.playStation(station, true);
        waitFor(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        assertEquals("[c1 PLAYBACK_STATE_PLAYING PLAY]", events.toString());

        // What the media player asks of the proxy is what the server holds.
        HttpURLConnection proxy = (HttpURLConnection) new URL(dataSources.get(0)).openConnection();
        proxy.setRequestProperty("Range", "bytes=100-199");
        assertEquals(206, proxy.getResponseCode());
        assertEquals("bytes 100-199/60000", proxy.getHeaderField("Content-Range"));
        try (InputStream in = proxy.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(server.audio, 100, 200), in.readAllBytes());
        }
        AhaStorageManager storage = new AhaStorageManager(app);
        String cached = AhaStorageManager.getRequestString(server.url("/audio/c1"), "c1");
        waitFor(() -> storage.isSaved(cached));
        assertEquals(60000, storage.getDoneSize(cached));

        // Three seconds in, a pause stops this content (it has no PAUSE action); play resumes it there.
        Thread.sleep(3000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        player.requestPlayerPauseAction(null);
        waitFor(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_STOPPED);
        assertEquals(3, BookmarkingManager.Instance.getSecondsOffset("42", "c1"));
        player.requestPlayerPlayAction(null);
        waitFor(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        double resumedAt = player.getAvailableTime().getCurrentTime();
        assertTrue("resumed at " + resumedAt, resumedAt >= 3 && resumedAt < 4);

        // At its end the next content plays, fetched ahead meanwhile; the finished one starts over next time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        waitFor(() -> "c2".equals(player.getCurrentContent().getContentId())
                && player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        assertTrue(events.toString(), events.contains("c2 PLAYBACK_STATE_PLAYING NEXT_CONTENT"));
        assertEquals(0, BookmarkingManager.Instance.getSecondsOffset("42", "c1"));
        assertTrue(server.requests.toString(), server.requests.indexOf("/audio/c2 null null") >= 0);
    }

    @Test
    public void aMetadataStationTakesItsTitlesFromTheStream() throws Exception {
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        StationImpl station = station("43", "sm43", new JSONObject().put("stream", "true").put("mediaType", "ICY"), "live");

        player.playStation(station, true);
        waitFor(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        URLConnection proxy = new URL(dataSources.get(0)).openConnection();
        proxy.setReadTimeout(10000);
        try (InputStream in = proxy.getInputStream()) {
            // the audio without its metadata blocks
            assertArrayEquals(Arrays.copyOf(server.audio, 5 * AudioServer.METAINT), in.readAllBytes());
        }
        waitFor(() -> "Song A".equals(player.getCurrentContent().getTitle()));
        assertEquals("[/icy/live null 1]", server.requests.toString());
    }

    /** A station with these contents; custom parameters give its kind. */
    private StationImpl station(String id, String smId, JSONObject customParams, String... contentIds) throws Exception {
        JSONObject description = new JSONObject().put("name", "Station " + id).put("smId", smId)
                .put("stationClass", "regular").put("customParams", customParams);
        StationImpl station = StationImpl.fromJSONObject(new JSONObject().put("usrStationId", id).put("description", description));
        List<ContentImpl> contents = new ArrayList<>();
        for (String contentId : contentIds) {
            String path = customParams.has("stream") ? "/icy/" : "/audio/";
            contents.add(ContentImpl.fromJSONObject(new JSONObject().put("contentId", contentId).put("title", contentId)
                    .put("contentURL", server.url(path + contentId)).put("cachePolicy", "CACHE"), station));
        }
        station.setContentList(contents);
        return station;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
