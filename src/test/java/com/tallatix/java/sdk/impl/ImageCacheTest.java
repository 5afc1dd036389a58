/*
 * Uses an on-disk image cache with a 200-byte limit on images served by StubServer. The test fills
 * the cache with one short-term image and one long-term image and checks what a repeated request
 * and a request that does not fit return. It then adds a second long-term image and checks that
 * the short-term file is the one removed. A second cache opened over the same folder must find the
 * long-term image already there.
 */
package com.tallatix.java.sdk.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.stubs.StubServer;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The SDK's image cache: images fetched once, kept on disk, the short-term ones evicted first. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ImageCacheTest {

    /**
     * The expected first four bytes of every image file that the cache writes.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    @Test
    public void cachesAndEvictsImages() throws Exception {
        StubServer.start();
        File dir = Files.createTempDirectory("images").toFile();
        // room for two 79-byte images
        ImageCacheService cache = new ImageCacheService(dir.getPath(), 200);
        URL red = new URL("http://static.example/img/red.png");
        // requestImage downloads the image and returns the local file path. The file's first four
        // bytes must match PNG.
        String redPath = cache.requestImage(red, ImageCachePolicy.SHORT_TERM);
        assertArrayEquals(PNG, Arrays.copyOf(Files.readAllBytes(new File(redPath).toPath()), 4));
        String bluePath = cache.requestImage(new URL("http://static.example/img/blue.png"), ImageCachePolicy.LONG_TERM);
        // A URL that is already cached returns the same path, even when it is asked for with the
        // UNKNOWN policy.
        assertEquals(redPath, cache.requestImage(red, ImageCachePolicy.UNKNOWN));
        // With red and blue already held, the short-term purple request gets null instead of a
        // path.
        assertNull(cache.requestImage(new URL("http://static.example/img/purple.png"), ImageCachePolicy.SHORT_TERM));

        cache.requestImage(new URL("http://static.example/img/green.png"), ImageCachePolicy.LONG_TERM);
        // Adding green, which is long-term, removes the short-term red file from disk, while blue
        // stays.
        assertFalse(new File(redPath).exists());
        // a new cache over the same folder knows what is kept there
        assertEquals(bluePath, new ImageCacheService(dir.getPath(), 200).requestImage(new URL("http://static.example/img/blue.png"), ImageCachePolicy.LONG_TERM));
    }
}
