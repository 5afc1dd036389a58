/*
 * Checks two utilities by their effects: that HIRLog's debug, error and binary calls reach the
 * java.util.logging logger named HIRLog and come out as that logger's file handler formats them,
 * and that ImageDownloader fills an ImageView, keeps the image for the next view and shows a
 * default tile for an image it cannot get. The log test adds a second handler that borrows the
 * file handler's formatter, so it reads the formatted lines without opening the file. The image
 * steps share the ImageDownloader singleton, so the cache check depends on the first download
 * having run.
 */
package com.ralvivia.hir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.stubs.StubServer;
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The app's log file (HIRLog), and image download and cache (ImageDownloader). */
@RunWith(AppTestRunner.class)
public class LogAndImagesTest {

    @Test
    public void logRecordsAndDumpsReachTheLogFileInItsFormat() throws Exception {
        Logger logger = Logger.getLogger("HIRLog");
        // get() throws if the logger has no FileHandler, so the test needs HIRLog to have set one
        // up before it runs.
        Handler file = Arrays.stream(logger.getHandlers()).filter(h -> h instanceof FileHandler).findFirst().get();
        List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        Handler tap = new Handler() {
            public void publish(LogRecord record) {
                // Keeping only records from the LogTest source stops other code logging at the
                // same time from shifting the three indexes read below.
                if ("LogTest".equals(record.getSourceClassName())) {
                    lines.add(file.getFormatter().format(record));
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        logger.addHandler(tap);
        try {
            HIRLog.debug("LogTest", "signed in");
            // A null message must still produce a line, checked below as the text null.
            HIRLog.error("LogTest", null);
            // Seventeen bytes is one more than a 16-byte dump row, so the dump needs a second row,
            // which starts at offset 0010.
            HIRLog.binary("LogTest", "frame", new byte[] {0x41, 0x42, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, 17);
            // Publishing may come from another thread, which is why the list is synchronized and
            // the test waits for all three lines.
            Steps.waitFor(() -> lines.size() == 3);
        } finally {
            // Removed in finally so the tap cannot outlive this test even when the wait times out.
            logger.removeHandler(tap);
        }
        // debug is logged at FINEST, in the form date, time with milliseconds, level, source,
        // colon and message.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} FINEST LogTest: signed in\n"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" SEVERE LogTest: null\n"));
        assertTrue(lines.get(2), lines.get(2).contains(" INFO LogTest: frame: Raw data, 17 bytes:\n0000 41 42 00 01"));
        // The 17th byte, 14, is hex 0e and opens the row at offset 0x10; rows are joined by CRLF,
        // while the header line ends with a plain newline.
        assertTrue(lines.get(2), lines.get(2).contains("\r\n0010 0e"));
    }

    /** An album image view as the now-playing screen has it: fixed size, in a RelativeLayout. */
    private static ImageView album() {
        ImageView view = new ImageView(Steps.app());
        // The parent gives the view fixed 300 by 300 layout params; the parent itself is never
        // attached to a window.
        new RelativeLayout(Steps.app()).addView(view, new RelativeLayout.LayoutParams(300, 300));
        return view;
    }

    private static Bitmap shown(ImageView view) throws Exception {
        // Downloads finish asynchronously, so this polls until a bitmap drawable is set.
        Steps.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void imagesDownloadIntoTheirViewAndComeFromTheCacheAfterwards() throws Exception {
        StubServer.start();
        String url = "http://static.example/img/red.png";
        ImageView first = album();
        ImageDownloader.getInstance().downloadAndFit(url, first);
        assertEquals(16, shown(first).getWidth());
        assertTrue(ImageDownloader.getInstance().getImageExistsInCache(url));

        ImageView second = album();
        ImageDownloader.getInstance().downloadAndFit(url, second);
        // Read with no wait: an image already cached must be set during the downloadAndFit call
        // itself.
        assertTrue("from the cache at once", second.getDrawable() instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) second.getDrawable()).getBitmap().getHeight());

        ImageView missing = album();
        ImageDownloader.getInstance().download("http://static.example/img/none.png", missing);
        // A width of 64, against the 16 of the real image, tells the default tile apart.
        assertEquals("the default tile", 64, shown(missing).getWidth());
        assertFalse("the default tile is not kept as the image", ImageDownloader.getInstance().getImageExistsInCache("http://static.example/img/none.png"));
    }
}
