/*
 * Static HTTP download helpers. downloadUrlToStream first calls disableConnectionReuseIfNecessary,
 * which sets the http.keepAlive system property to false when AndroidUtil.hasFroyo() is false. It
 * then opens the URL and copies the response body into the caller's stream, reporting the byte
 * count or -1.
 */
package com.tallatix.android.util;

import android.util.Log;

import com.tallatix.sdk.BuildConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Low level utility methods for interacting with the network.
 */
public class NetworkUtil
{

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = NetworkUtil.class.getSimpleName();

    private static void log(String message) {
        if(DEBUG) {
            Log.d(TAG,  Thread.currentThread().getId() + " " + message);
        }
    }

    /**
     * Disable HTTP connection reuse before Froyo, where it was buggy
     */
    public static void disableConnectionReuseIfNecessary() {
        if (!AndroidUtil.hasFroyo()) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Copies the content of the given URL into the output stream.
     *
     * @return the number of bytes downloaded, or -1 on failure
     */
    public static long downloadUrlToStream(String urlString, OutputStream outputStream, int bufferSize, boolean chkForError) {
		long totalRead = 0;
		boolean status = false;
		HttpURLConnection httpUrlConnection = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			NetworkUtil.disableConnectionReuseIfNecessary();
			
			URL url = new URL(urlString);
			httpUrlConnection = (HttpURLConnection)url.openConnection();
			// bufferSize sizes both buffers and must be positive, because the buffered streams
			// throw an uncaught IllegalArgumentException otherwise.
			bis = new BufferedInputStream(httpUrlConnection.getInputStream(), bufferSize);
			bos = new BufferedOutputStream(outputStream, bufferSize);
			
			int b;
			// Copies and counts one byte per read; an empty body ends with totalRead 0 and returns
			// 0, not -1.
			while ((b = bis.read()) != -1) {
				totalRead++;
				bos.write(b);
			}// while
			
			status = true;
		} catch (final MalformedURLException e) {
			if(DEBUG) {
				Log.e(TAG, "MalformedURLException-->"+e);
			}
		} catch (final IOException e) {
			if(DEBUG) {
				Log.e(TAG, "IOException-->"+e);
			}
		} finally {
			// Closing bos flushes pending bytes and also closes the caller's outputStream; a
			// failure here makes the result -1 even after a full read.
			if (bos != null) {
				try {
					bos.close();
				} catch (final IOException e) {
					status = false;
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (final IOException e) {
				}
			}
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		} // finally
		if(DEBUG) {
			Log.i(TAG,"Returning the status from NetworkUtil--->"+status);
		}
		// Example: a 1024-byte body read and closed cleanly returns 1024; a malformed URL or any
		// I/O error returns -1.
		return status ? totalRead : -1;
	}
}
