/*
 * Drives the app's station player from start to finish against StubServer. setUp follows the app's
 * start-up order, a session is created by token, and the single NewStationPlayerImpl plays preset
 * stations while the test checks playback events, proxy output and the audio cache. Robolectric's
 * MediaPlayer never fetches audio, so a media-info provider records each data source URL and the
 * test reads those proxy URLs itself. Progress is polled with waitFor, which idles the main looper
 * so posted callbacks run. The shadow clock is advanced to make playback time pass. Both lists are
 * written from the player's threads and read from the test thread, hence the copy-on-write lists.
 */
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
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.stubs.StubServer;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.sdk.audiocache.AhaStorageManager;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.Radio;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.model.manager.StationModelManager;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Stations of the stand-in server played as the app plays them: AhaSessionActivity's set-up
 * (AhaServiceSingleton, then NewStationPlayerImpl.getInstance()), a session by token, the session's
 * station player and the preset stations. The host's MediaPlayer decodes nothing: the test reads
 * the proxy URL it was given, as a decoder would, and moves the clock to play.
 */
@RunWith(AppTestRunner.class)
public class NewStationPlayerImplTest {
    /**
     * Proxy URLs handed to the media player, in the order they were set; index 0 is read right
     * after the first station starts.
     */
    private final List<String> dataSources = new CopyOnWriteArrayList<>();
    /** State changes and the answers to the player's requests, in turn. */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Radio.newPlayer();
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Gives the files directory nonzero total, free and available block counts, so code
        // querying StatFs on it sees room to write.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // The provider receives a DataSource whose private dataSource field holds the URL
                // string, read here by reflection.
                Field path = source.getClass().getDeclaredField("dataSource");
                path.setAccessible(true);
                dataSources.add((String) path.get(source));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Every source reports a 10000 ms duration with no preparation delay, which is why
            // advancing the clock by 11 seconds later ends a content.
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });

        // Database, model managers, service singleton, then player, in the app's order; the player
        // instance created here is the one the session hands back.
        AhaSQLiteOpenHelper.initialize(app);
        StationModelManager.Instance.initialize(app);
        ContentModelManager.Instance.initialize(app);
        PlatformContext platformContext = new PlatformContext(Platform.ANDROID, new LocationService(),
                new NetworkService((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)));
        platformContext.setContext(app);
        AhaServiceSingleton.initialize(platformContext);
        NewStationPlayerImpl.getInstance();
        // Gives AhaManager the same platform context; the test then checks that its service is the
        // singleton's.
        AhaManager.getInstance().setPlatformContent(platformContext);
    }

    @After
    public void tearDown() {
        // Ends the player and logs out so the next test starts with no session and no playback.
        NewStationPlayerImpl.getInstance().finishStationPlayer();
        AhaServiceSingleton.getImplInstance().logout();
    }

    @Test
    public void playsPresetStationsOfTheSession() throws Exception {
        assertSame(AhaServiceSingleton.getInstance(), AhaManager.getInstance().m_ahaService);
        Session[] session = new Session[1];
        // The callback stores the session in a one-element array because a lambda can only capture
        // effectively final locals; waitFor polls until it is set.
        AhaServiceSingleton.getInstance().requestCreateSessionByToken("partner", "tok-bob", Locale.US, false, "1.0", null, "key",
                (service, status, created) -> session[0] = created);
        waitFor(() -> session[0] != null);
        StationPlayer player = session[0].getStationPlayer();
        assertSame(NewStationPlayerImpl.getInstance(), player);
        // Each event is recorded as "contentId state reason", with "none" when there is no
        // content, which is the form the waits below match.
        player.addListener((stationPlayer, content, state, reason) ->
                events.add((content != null ? content.getContentId() : "none") + " " + state + " " + reason));

        player.playStation(preset("Sports Desk"), true);
        waitFor(() -> events.contains("1061 PLAYBACK_STATE_PLAYING PLAY"));
        // What the media player reads from the proxy is the server's file, and the cache keeps it.
        assertArrayEquals(audio("tone-b.wav"), read(dataSources.get(0)));
        // A ranged request to the same proxy URL must answer 206 with just that slice of the
        // 4044-byte file.
        HttpURLConnection range = (HttpURLConnection) new URL(dataSources.get(0)).openConnection();
        range.setRequestProperty("Range", "bytes=100-199");
        assertEquals(206, range.getResponseCode());
        assertEquals("bytes 100-199/4044", range.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(audio("tone-b.wav"), 100, 200), range.getInputStream().readAllBytes());
        // cached returns an empty array until the file is saved, so this waits for the complete
        // download to equal the server's file.
        waitFor(() -> Arrays.equals(audio("tone-b.wav"), cached(player.getCurrentContent())));

        // Three seconds in, a pause; play resumes there. The station answers each request.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // Pause is requested after 3 simulated seconds, so the position kept must fall between 3
        // and 4.
        player.requestPlayerPauseAction((p, status) -> events.add("pause " + status.isSuccess()));
        waitFor(() -> events.contains("pause true") && player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED);
        player.requestPlayerPlayAction((p, status) -> events.add("play " + status.isSuccess()));
        waitFor(() -> events.contains("play true") && player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        double resumedAt = player.getAvailableTime().getCurrentTime();
        assertTrue("resumed at " + resumedAt, resumedAt >= 3 && resumedAt < 4);

        // Shifting by 4 from about 3 seconds gives about 7, hence the check that the position lies
        // between 7 and 8.
        player.requestPlayerTimeshiftAction(4, (p, status) -> events.add("timeshift " + status.isSuccess()));
        waitFor(() -> events.contains("timeshift true") && player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        double shiftedTo = player.getAvailableTime().getCurrentTime();
        assertTrue("shifted to " + shiftedTo, shiftedTo >= 7 && shiftedTo < 8);

        player.requestPlayerForwardAction((p, status) -> events.add("forward " + status.isSuccess()));
        // Waits for both the action's callback and the event for the next content with reason
        // FORWARD.
        waitFor(() -> events.contains("forward true") && events.contains("1062 PLAYBACK_STATE_PLAYING FORWARD"));
        // fetched ahead while the first one played, so it plays from the cache
        assertArrayEquals(audio("tone-a.wav"), cached(player.getCurrentContent()));

        // At its end the next content plays.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // 11 seconds exceed the 10-second duration the media-info provider reports, so the current
        // content completes and the next starts with reason NEXT_CONTENT.
        waitFor(() -> events.contains("1063 PLAYBACK_STATE_PLAYING NEXT_CONTENT"));

        // Content that can't pause stops, and play starts it again from its bookmark.
        player.playStation(preset("Fuel Stops"), true);
        waitFor(() -> events.contains("1101 PLAYBACK_STATE_PLAYING PLAY"));
        Thread.sleep(3000); // the bookmark counts real time
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // For this content a pause request ends in STOPPED with reason STOP instead of PAUSED,
        // while its callback still reports success.
        player.requestPlayerPauseAction((p, status) -> events.add("stop " + status.isSuccess()));
        waitFor(() -> events.contains("stop true") && events.contains("1101 PLAYBACK_STATE_STOPPED STOP"));
        // No callback is passed; only the state change is awaited.
        player.requestPlayerPlayAction(null);
        waitFor(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        double restartedAt = player.getAvailableTime().getCurrentTime();
        // Restarting from the bookmark puts the position between 3 and 4 seconds, matching the 3
        // seconds of both real and simulated time that passed.
        assertTrue("restarted at " + restartedAt, restartedAt >= 3 && restartedAt < 4);

        // A live station with ICY metadata: the proxy passes the audio on without the titles, and
        // the title of the stream becomes the content's.
        player.playStation(preset("Classic Rock Live"), true);
        waitFor(() -> events.contains("1051 PLAYBACK_STATE_PLAYING PLAY"));
        // The newest data source belongs to the live station; its proxied bytes must equal the
        // plain audio file, with no metadata blocks left in.
        assertArrayEquals(audio("tone-c.wav"), read(dataSources.get(dataSources.size() - 1)));
        Content live = player.getCurrentContent();
        // The title is set once the stream's metadata has been read, so it is polled rather than
        // checked once.
        waitFor(() -> "Rock 101 - Live: Rock 101".equals(live.getTitle()));
    }

    /**
     * Looks a preset up by its description name and fails the test instead of returning null when
     * none matches.
     */
    private static Station preset(String name) {
        for (Object station : StationManagerImpl.Instance.getPresetStationList()) {
            if (name.equals(((Station) station).getStationDescription().getName())) {
                return (Station) station;
            }
        }
        throw new AssertionError("no preset " + name);
    }

    private static byte[] audio(String file) throws Exception {
        // The path is relative to the directory the tests run from.
        return Files.readAllBytes(new File("stubs/data/audio", file).toPath());
    }

    /** The cached file of the content, or nothing while it is incomplete. */
    private static byte[] cached(Content content) throws Exception {
        AhaStorageManager storage = new AhaStorageManager(RuntimeEnvironment.getApplication());
        // The cache is keyed by a request string built from the content URL and its id.
        String request = AhaStorageManager.getRequestString(content.getContentURL().toExternalForm(), content.getContentId());
        // An empty array for an unsaved file lets callers compare with Arrays.equals inside a
        // polling loop instead of throwing.
        return storage.isSaved(request) ? Files.readAllBytes(new File(storage.getDownloadedPath(request)).toPath()) : new byte[0];
    }

    private static byte[] read(String url) throws Exception {
        URLConnection proxy = new URL(url).openConnection();
        // A 10-second read timeout makes a stalled proxy fail the test instead of hanging it.
        proxy.setReadTimeout(10000);
        try (InputStream in = proxy.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Polls up to 200 times at 50 ms intervals, about 10 seconds in all, idling the main looper
     * before each sleep so handler posts run. The final assert checks the condition once more, so
     * a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
