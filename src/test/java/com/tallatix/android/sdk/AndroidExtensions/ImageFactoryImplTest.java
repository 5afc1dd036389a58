/*
 * Serves a 40 by 30 PNG from a local HTTP server and fetches it twice through the image factory
 * obtained from AhaServiceFactory, which is built from an Android PlatformContext. The first call
 * must download and decode the bitmap. The second must be answered without another download, which
 * the request counter proves by staying at one.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.sun.net.httpserver.HttpServer;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.platform.PlatformContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Android half of the image cache: the image factory the app takes from AhaServiceFactory turns an image URL
 * into a Bitmap, and keeps it in its cache.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ImageFactoryImplTest {
    @Test
    public void decodesAnImageFromItsUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The pixels are left at zero; only the dimensions are checked after decoding.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger requests = new AtomicInteger();
        server.createContext("/img/station.png", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The exact body length is announced, so the client gets a fixed-length response
            // rather than a chunked one.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PlatformContext platformContext = new PlatformContext(Platform.ANDROID, new LocationService(),
                    new NetworkService((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)));
            // Set before the service is requested, so the service and its image factory are
            // created with the application attached.
            platformContext.setContext(app);
            AhaService service = AhaServiceFactory.Instance.getInstance(platformContext);
            ImageFactory images = AhaServiceFactory.Instance.getNewImageFactory(service);

            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/img/station.png");
            Bitmap bitmap = (Bitmap) images.getImageFromURL(url, ImageCachePolicy.LONG_TERM);
            assertEquals(40, bitmap.getWidth());
            assertEquals(30, bitmap.getHeight());
            // the second time it comes from the cache on the app's storage
            assertEquals(40, ((Bitmap) images.getImageFromURL(url, ImageCachePolicy.LONG_TERM)).getWidth());
            // One request in total: had the second call missed the cache, the handler would have
            // counted two.
            assertEquals(1, requests.get());
        } finally {
            // Stopped with no delay in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
