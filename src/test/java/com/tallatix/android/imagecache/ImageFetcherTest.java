/*
 * Checks that the fetchers download an image over HTTP once, keep it in their caches and decode it
 * at the requested size. Each test serves a 200 by 100 PNG from a local HTTP server that counts
 * requests, so a count of 1 after several fetches shows the later ones came from a cache. The
 * server is stopped after each test.
 */
package com.tallatix.android.imagecache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import com.ralvivia.hondalink.AppTestRunner;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The fetchers: an image is downloaded once, cached and decoded at the requested size. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {
    private HttpServer mServer;
    private final AtomicInteger mRequests = new AtomicInteger();

    private String serveImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free loopback port, read back for the URL; backlog 0 takes
        // the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/logo.png", exchange -> {
            mRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/logo.png";
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void downloadsOnceAndDecodesScaledDown() throws Exception {
        String url = serveImage();
        ImageFetcher fetcher = new ImageFetcher(RuntimeEnvironment.getApplication());
        // The 200 by 100 image asked for at 50 by 25 comes back at exactly that size, a quarter on
        // each side.
        Bitmap bitmap = fetcher.processBitmap(url, 50, 25);
        assertEquals(50, bitmap.getWidth());
        assertEquals(25, bitmap.getHeight());
        // A larger size asked for later is still decoded from the first download.
        assertEquals(100, fetcher.processBitmap(url, 100, 50).getWidth());
        assertEquals(1, mRequests.get());
    }

    @Test
    public void simpleFetcherKeepsWhatItFetchedInMemoryAndOnDisk() throws Exception {
        String url = serveImage();
        Application app = RuntimeEnvironment.getApplication();
        SimpleBitmapFetcher fetcher = new SimpleBitmapFetcher(app, new ImageCache(app, "thumbs"));
        List<Bitmap> fetched = new ArrayList<Bitmap>();
        Bitmap placeholder = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        fetcher.fetchBitmap(url, placeholder, (data, bitmap) -> fetched.add(bitmap));
        fetcher.fetchBitmap(url, placeholder, (data, bitmap) -> fetched.add(bitmap));
        // The simple fetcher answers through callbacks on the main looper, so it is idled for up
        // to 1000 rounds of 10 ms until both have arrived.
        for (int i = 0; i < 1000 && fetched.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(50, fetched.get(0).getWidth());
        assertEquals(fetched.get(0), fetched.get(1));
        assertEquals(1, mRequests.get());
        // A new cache over the same name reads the image back from disk, so the first fetch was
        // written there.
        assertEquals(25, new ImageCache(app, "thumbs").getBitmapFromDiskCache(url + "4020").getHeight());
    }
}
