/*
 * Exercises the audio cache with the service and player singletons set up as the app does. The
 * first test seeds the cache with the first 2000 bytes of a StubServer file, serves them through
 * the LoadingManager's stream proxy, and waits for the rest to arrive. It also checks that a range
 * the proxy can't serve doesn't stop it serving the next request. The second test deletes a
 * partial file during a download and expects FileDownloader to report the download as incomplete.
 * Both locate the cached file by an AhaStorageManager request string built from URL and content
 * id.
 */
package com.tallatix.android.sdk.audiocache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.stubs.StubServer;
import com.sun.net.httpserver.HttpServer;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.CachingPlayer;
import com.tallatix.android.sdk.AndroidExtensions.IPlayerDecider;
import com.tallatix.android.sdk.AndroidExtensions.LocationService;
import com.tallatix.android.sdk.AndroidExtensions.NetworkService;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.Radio;
import com.tallatix.java.sdk.platform.PlatformContext;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The audio cache under the player: a partial file served through the proxy and completed, and a
 * download whose file disappears.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AudioCacheTest {
    private Application app;
    private AhaStorageManager storage;

    @Before
    public void setUp() throws Exception {
        Radio.newPlayer();
        app = RuntimeEnvironment.getApplication();
        // Nonzero block counts for the files directory, so StatFs queries made while caching
        // report room to write.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        PlatformContext platformContext = new PlatformContext(Platform.ANDROID, new LocationService(),
                new NetworkService((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)));
        platformContext.setContext(app);
        AhaServiceSingleton.initialize(platformContext);
        NewStationPlayerImpl.getInstance();
        storage = new AhaStorageManager(app);
    }

    @Test
    public void theProxyServesAPartialFileAndTheRestIsDownloaded() throws Exception {
        StubServer.start();
        byte[] audio = Files.readAllBytes(new File("stubs/data/audio/tone-a.wav").toPath());
        String url = "http://static.example:4035/media/1071/tone-a.wav";
        String request = AhaStorageManager.getRequestString(url, "1071");
        // Only 2000 bytes are written before the stream closes, leaving a partial cache file for
        // the proxy to serve first.
        try (OutputStream out = storage.openOutStream(request)) {
            out.write(audio, 0, 2000);
        }
        // The static player type is set before the proxy request is made.
        CachingPlayer.mPlayerType = IPlayerDecider.ANDROID_MEDIA_PLAYER;
        // The result's requestPath is the URL opened below to read through the proxy.
        LoadingManager.DataResult result = new LoadingManager(app, null).requestData(url, "1071", LoadingType.STREAM_PROXY, null);

        URLConnection proxy = new URL(result.requestPath).openConnection();
        proxy.setReadTimeout(10000);
        try (InputStream in = proxy.getInputStream()) {
            // readNBytes reads exactly 2000 bytes, the part that was already on disk.
            assertArrayEquals(Arrays.copyOf(audio, 2000), in.readNBytes(2000));
        }
        // Up to 200 checks at 50 ms, about 10 seconds, for the file to be marked as saved.
        for (int i = 0; i < 200 && !storage.isSaved(request); i++) {
            Thread.sleep(50);
        }
        // the rest came from where the file ended
        assertArrayEquals(audio, Files.readAllBytes(new File(storage.getDownloadedPath(request)).toPath()));

        // a suffix range it can't serve leaves the proxy serving the next request
        URLConnection suffix = new URL(result.requestPath).openConnection();
        // A suffix range asking for the last 100 bytes, with no start offset.
        suffix.setRequestProperty("Range", "bytes=-100");
        suffix.setReadTimeout(10000);
        // Whether this throws or returns, the proxy must still answer afterwards, which the next
        // request checks.
        try {
            suffix.getInputStream().close();
        } catch (IOException e) {
            // no answer to that range
        }
        URLConnection again = new URL(result.requestPath).openConnection();
        again.setReadTimeout(10000);
        try (InputStream in = again.getInputStream()) {
            // A plain request again gets the file from its first byte.
            assertArrayEquals(Arrays.copyOf(audio, 100), in.readNBytes(100));
        }
    }

    @Test
    public void aDownloadEndsWhenItsPartialFileIsGone() throws Exception {
        CountDownLatch halfSent = new CountDownLatch(1);
        CountDownLatch fileDeleted = new CountDownLatch(1);
        // 60000 zero bytes; only the split at 30000 matters.
        byte[] audio = new byte[60000];
        // Each answer breaks off after half the file, once the file is gone.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The full length is announced but only half is written, so the client sees a short
            // body when the handler throws.
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio, 0, audio.length / 2);
            exchange.getResponseBody().flush();
            halfSent.countDown();
            try {
                // Holds the connection open until the test has deleted the file, so the deletion
                // happens during the download.
                fileDeleted.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            throw new IOException("connection lost");
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/d1";
        String request = AhaStorageManager.getRequestString(url, "d1");
        AtomicReference<Boolean> complete = new AtomicReference<>();

        // complete stays null until the callback runs, then holds its isComplete argument.
        new FileDownloader().start(storage.openOutStream(request), new URL(url), 0, -1, request,
                (lastByte, isComplete) -> complete.set(isComplete), false);
        assertTrue(halfSent.await(10, TimeUnit.SECONDS));
        // Deleted only after half has been sent, so the downloader is mid-stream when its file
        // vanishes.
        storage.getFile(request).delete();
        fileDeleted.countDown();

        for (int i = 0; i < 200 && complete.get() == null; i++) {
            Thread.sleep(50);
        }
        // FALSE rather than null: the callback ran and reported the download as incomplete.
        assertEquals(Boolean.FALSE, complete.get());
        server.stop(0);
    }
}
