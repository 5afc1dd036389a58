/*
 * Opens a GET HttpURLConnection with 10 s connect and 15 s read timeouts, an optional byte Range
 * and an optional Icy-MetaData header. It follows 302 and 307 redirects by recursion. A
 * ProtocolException triggers one retry through IcyURLStreamHandler, with an http: URL rewritten to
 * the icy scheme. Callers get either null or a connected object whose response code is below 400
 * and is not 302 or 307.
 */
package com.tallatix.android.sdk.audiocache;

import com.tallatix.android.sdk.AndroidExtensions.IcyURLStreamHandler;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.sdk.BuildConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpUrlConnectionUtil {
    private static final String TAG = "HttpUrlConnectionUtil";
    private final static boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Counts attempts, not redirects: the first request plus at most three redirects, after which
     * the next hop returns null.
     */
    private final static int MAX_RECURSIVE_DEPTH = 4;

    private HttpUrlConnectionUtil() {
    }

    /**
     * -1 means no bound, and a start of 0 or less sends no Range header.
     */
    public static HttpURLConnection openHttpURLConnection(URL url) {
        return openHttpURLConnection(url, -1, -1);
    }

    public static HttpURLConnection openHttpURLConnection(URL url, int start) {
        return openHttpURLConnection(url, start, -1);
    }

    public static HttpURLConnection openHttpURLConnection(URL url, int start, int end) {
        return openHttpURLConnectionRec(url, start, end, MAX_RECURSIVE_DEPTH, false);
    }

    /**
     * Always starts at offset 0, so the request is never ranged; it asks the server to interleave
     * ICY metadata.
     */
    public static HttpURLConnection openHttpURLConnectionWithMetaData(URL url) {
        return openHttpURLConnectionRec(url, 0, -1, MAX_RECURSIVE_DEPTH, true);
    }

    private static HttpURLConnection openHttpURLConnectionRec(URL url, int start, int end, int depth, boolean addMetaDataHeader) {
        HttpURLConnection connection;

        if (depth == 0 || url == null) {
            if (DEBUG) ALog.e(TAG, "No url or too many redirects, not connecting : " + depth + " " + url);
            return null;
        }

        connection = null;
        // Every path that leaves this value unset also nulls the connection, so it is never
        // checked with this value.
        int responseCode = Integer.MAX_VALUE;
        String strUrl = url.toString();

        try {
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            // The ICY retry below uses the same timeouts.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(15 * 1000);

            if (start > 0) {
                // Set the range HTTP Header
                String rangeHeader = "bytes=" + start + "-";
                if (end > 0) {
                    rangeHeader = rangeHeader + end;
                }
                connection.addRequestProperty("Range", rangeHeader);
            }

            if (addMetaDataHeader) {
                // Tell the server we can handle metadata
                connection.addRequestProperty("Icy-MetaData", "1");
            }

            ALog.i(TAG, "HTTP request properties:::: " + connection.getRequestProperties());

            connection.connect();

            ALog.i(TAG, "HTTP response headers:::: " + connection.getHeaderFields());

            responseCode = connection.getResponseCode();

            if (DEBUG) ALog.d(TAG, "Response Code: " + responseCode + " " + connection.getResponseMessage());

        } catch (IOException e) {
            if (DEBUG) ALog.e(TAG, "IOException, failed to connect", e);
            if (connection != null) {
                connection.disconnect();
            }
            connection = null;

            // Handle a bug with icy - http protocol
            if (e instanceof ProtocolException) {

                if (strUrl.startsWith("http:")) {
                    // May be an ICY url with a bad protocol - try to reconnect as an Icy URL
                    strUrl = "icy" + strUrl.substring(4);
                    if (DEBUG) ALog.d(TAG, "Trying to re-connect as ICY url " + url);
                }

                try {
                    // Passing the handler to the URL constructor lets the icy scheme parse without
                    // a registered stream handler.
                    connection = (HttpURLConnection) new IcyURLStreamHandler().openConnection(new URL(null, strUrl, new IcyURLStreamHandler()));

                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(15 * 1000);

                    if (start > 0) {
                        // Set the range HTTP Header
                        String rangeHeader = "bytes=" + start + "-";
                        if (end > 0) {
                            rangeHeader = rangeHeader + end;
                        }
                        connection.addRequestProperty("Range", rangeHeader);
                    }

                    if (addMetaDataHeader) {
                        // Tell the server we can handle metadata
                        connection.addRequestProperty("Icy-MetaData", "1");
                    }

                    connection.connect();
                    responseCode = connection.getResponseCode();

                    if (DEBUG) ALog.d(TAG, "Response Code: " + responseCode + " " + connection.getResponseMessage());

                } catch (Exception e1) {
                    if (DEBUG) ALog.d(TAG, "Exception, failed to connect with Icy" + e1.getMessage());
                    if (connection != null) {
                        connection.disconnect();
                    }
                    connection = null;
                }
            }
        }

        // Redirects are checked after either path, so a 302 from the ICY retry is followed too.
        if (null != connection) {
            // Now check that the response is ok
            if (responseCode < 300) {
                if (DEBUG) ALog.d(TAG, "Response is ok - responseCode=" + responseCode);
            } else if (responseCode == 302 || responseCode == 307) {
                //found or temp redirect - grab location header and try again
                String redirect = connection.getHeaderField("Location");
                connection.disconnect();
                connection = null;
                try {
                    URL redirectUrl = new URL(redirect);
                    connection = openHttpURLConnectionRec(redirectUrl, start, end, depth - 1, addMetaDataHeader);
                } catch (MalformedURLException e) {
                    if (DEBUG) ALog.w(TAG, "Temporary redirect failed!" + responseCode);
                }
            } else if (responseCode < 400) {
                if (DEBUG) ALog.w(TAG, "Might have an unhandled response - responseCode=" + responseCode);
            } else {
                // 4xx and 5xx responses are closed here, so callers only need to check for null.
                if (DEBUG) ALog.w(TAG, "Bad respsonse code, disconnecting - responseCode=" + responseCode);
                connection.disconnect();
                connection = null;
            }
        }
        return connection;
    }
}
