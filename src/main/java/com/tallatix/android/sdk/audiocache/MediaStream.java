package com.tallatix.android.sdk.audiocache;

import android.util.Log;

import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.sdk.AndroidExtensions.SerializedMostRecentExecutor;
import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.conn.EofSensorInputStream;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;

public class MediaStream {
    private static final String TAG = "MediaStream";
    private static final boolean DEBUG = true;

    private static final int SOCKET_TIMEOUT_MS = 10000;
    private static final int READ_BUFFER_SIZE = 32768; // 32k

    private static final byte[] IP_ADDRESS = {(byte)127, (byte)0, (byte)0, (byte)1};

    // singleton
    private static MediaStream sInstance = new MediaStream();
    public static synchronized MediaStream getInstance() { return sInstance; }

    private ServerSocket mSocket; // local socket to service connection
    private AtomicInteger mCurrId; // id of the current accepted stream

    // number of bytes streamed to the current client
    private long mTotalBytesStreamed;

    // read buffer
    private byte[] mReadBuffer;

    // listener that serves up the stream
    private Listener mListener;

    // local proxy server parameters
    private InetAddress mInetAddress; // address of local proxy server
    private int mPort; // port used by local proxy server

    // instance of the main server thread
    private ServerRunnable mServerRunnable;

    private SerializedMostRecentExecutor mServerExecutor;

    /**
     * One shared 32 KB read buffer is enough because responses never run concurrently.
     */
    private MediaStream() {
        mReadBuffer = new byte[READ_BUFFER_SIZE];
        mServerRunnable = new ServerRunnable();
        mCurrId = new AtomicInteger();
        mServerExecutor = new SerializedMostRecentExecutor();
    }

    /**
     * Start local proxy server if necessary
     * @param listener listener that will serve up a stream
     * @return url to local proxy server for MediaPlayer.setDataSource()
     */
    public synchronized String start(final Listener listener) {
        // Any previous server socket is closed and its loop flagged to stop before a new one is
        // bound.
        destroy();
        try {
            // initialize inet address
            mInetAddress = InetAddress.getByAddress(IP_ADDRESS);

            // initialize socket
            mSocket = new ServerSocket(0, 0, mInetAddress);
            // Accept waits at most 10 s, so the loop wakes up regularly to recheck mIsRunning even
            // when no client connects.
            mSocket.setSoTimeout(SOCKET_TIMEOUT_MS);

            // Port 0 asked the system for a free port, so the actual port is read back here.
            mPort = mSocket.getLocalPort();
        } catch (UnknownHostException e) {
            ALog.e(TAG, "Error initializing server");
            mSocket = null;
        } catch (IOException e){
            ALog.e(TAG, "Error initializing server");
            mSocket = null;
        }

        String proxyAddress = null;
        // If binding failed, no loop is started and the caller gets null.
        if (mSocket != null){
            // run the server loop on the executor, resetting mCurrId first

            mServerExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    // reset mCurrId to -1 because we're starting a new thread
                    mCurrId.set(-1);
                    mListener = listener;

                    if (DEBUG) {
                        ALog.d(TAG, "Starting a new server runnable");
                    }

                    mServerRunnable.run(); // runs the accept loop on the executor thread
                }
            });

            // The socket is already listening, so a client connecting before accept runs waits in
            // the backlog.
            proxyAddress = getProxyAddress();
        }

        return proxyAddress;
    }

    /**
     * force server to stop streaming to MediaPlayer, but keep server running in background
     *
     */
    public synchronized void stop() {
        if (DEBUG) {
            ALog.d(TAG, "Calling stop");
        }
        // disconnect the client if it's already connected, so its thread closes and the client stops stream to media player
        mServerRunnable.closeClient();
    }

    /**
     * stop service if necessary
     */
    public synchronized void destroy() {
        stop(); // disconnect client if it's already connected

        // The loop exits at its next check, after an accept timeout, a closed socket or the
        // current stream's next read.
        mServerRunnable.mIsRunning.set(false); // set running flag to false, so thread closes

        if (mSocket != null) {
            if (DEBUG) {
                ALog.d(TAG, "calling socket.stop()");
            }
            try {
                mSocket.close();
            } catch (IOException e) {
                ALog.e(TAG, "Failed when closing socket");
            }

        }
    }

    /**
     * @return address of local proxy server
     */
    private String getProxyAddress() {
        String host = mInetAddress.getHostAddress();
        return "http://" + host + ":" + mPort + "/mediaStreamService"; // 'mediaStreamService' is a stub endpoint
    }

    /**
     * read input HTTP request
     * @param client connected client
     */
    private HttpRequest readRequest(Socket client) {
        HttpRequest request = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
            String line = reader.readLine();

            if (line == null) {
                return request;
            }

            if (DEBUG) {
                ALog.d(TAG, line);
            }

            request = readRequestLine(line);

            // read remaining header
            while ((line = reader.readLine()) != null && !line.equals("")) {
                if (DEBUG) {
                    ALog.d(TAG, line);
                }

                Header header = readHeader(line);
                if (header != null && request != null) {
                    request.addHeader(header);
                }
            }
        } catch (IOException e) {
            ALog.e(TAG, "Failed to read request");
            request = null;
        }

        if (DEBUG) {
            ALog.d(TAG, "Finished reading header");
        }

        return request;
    }

    /**
     * Read an single header line
     * @param line input header line
     * @return header object for that line
     */
    private Header readHeader(String line) {
        Header header = null;
        if (line != null && !"".equals(line)) {
            // A header whose value itself contains ": " splits into more than two tokens and is
            // dropped.
            String[] tokens = line.split(": ");

            if (tokens.length == 2) {
                String name = tokens[0];
                String value = tokens[1];
                header = new BasicHeader(name, value);
            } else {
                ALog.e(TAG, "Method: " + line + " is not supported");
            }
        }
        return header;
    }


    /**
     * Read the initial request line
     * @param line initial request line
     * @return HttpRequest corresponding to input line
     */
    private BasicHttpRequest readRequestLine(String line) {
        BasicHttpRequest request = null;
        if (line != null && !"".equals(line)) {
            String[] tokens = line.split(" ");

            String method = tokens[0];

            // Only GET produces a request; for any other method no response is sent and the client
            // is just closed.
            if (method.equals("GET")) {
                // The leading '/' is dropped, e.g. "GET /mediaStreamService HTTP/1.1" gives uri
                // "mediaStreamService".
                String uri = tokens[1].substring(1);
                request = new BasicHttpRequest(method, uri, new ProtocolVersion("HTTP", 1, 1));
            } else {
                ALog.e(TAG, "HttpRequest: " + line + " is not supported");
            }
        }
        return request;
    }

    private Header getRangeHeader(HttpRequest request) {
        Header rangeHeader = null;
        // Only the first Range header is honoured.
        Header[] headers = request.getHeaders("Range");
        if (headers != null && headers.length > 0) {
            rangeHeader = headers[0];
        }
        return rangeHeader;
    }

    //-------------------------------------------------------------------------------------------
    // inner classes
    //-------------------------------------------------------------------------------------------

    public interface Listener {
        int getContentLength();

        /**
         * Each call gets a fresh id from mCurrId, and the same id is later passed to
         * streamStopped.
         */
        InputStream acceptedStream(int id, int start, int end);
        void streamStopped(int id, long totalBytesStreamed);
    }

    /**
     * When the server accepts a connection, a response must ba created for the client
     *
     */
    private class ResponseTask {
        protected Socket mClient;
        protected HttpRequest mRequest;

        public ResponseTask(Socket client, HttpRequest request) {
            mClient = client;
            mRequest = request;
        }

        public void run() {
            if (mClient != null && mRequest != null) {
                try {
                    respondToClient();
                } catch (IllegalStateException e) {
                    ALog.e(TAG, "Failed to stream to client: IllegalStateException "+e.toString());
                } catch (IOException e) {
                    ALog.e(TAG, "Failed to stream to client: IOException");
                } catch (NumberFormatException e) {
                    ALog.e(TAG, "Failed to stream to client: unsupported Range header");
                }
                if (DEBUG) {
                    ALog.d(TAG, "finished stream to client");
                }
            }
        }

        /**
         * Respond to the client
         * @throws IllegalStateException
         * @throws IOException
         */
        protected void respondToClient() throws IllegalStateException, IOException {
            if (DEBUG) {
                ALog.d(TAG, "StreamResponseTask: entering stream to client");
            }

            int start = 0;
            // end is the last byte to send. A content length of zero or less leaves it at -1: the
            // length is unknown, so the body is sent without a Content-Length until it ends.
            int end = mListener.getContentLength() - 1;
            // unknown content length
            if (end < 0) {
                end = -1;
            }


            // determine if response should be 206 or 200.
            boolean requestedPartialContent = false;
            Header rangeHeader = getRangeHeader(mRequest);

            // construct response
            StringBuilder builder = new StringBuilder();
            String rslt = null;

            if (rangeHeader != null) {
                String rangeStr = rangeHeader.getValue();
                // "bytes=100-199" splits into three tokens, giving start 100 and end 199;
                // "bytes=100-" leaves two tokens, so with a length of 1000 end becomes 999.
                String[] rangeTokens = rangeStr.split("-|=");
                start = Integer.parseInt(rangeTokens[1]);

                if (rangeTokens.length == 3) { // both endpoints specified
                    end = Integer.parseInt(rangeTokens[2]);
                }
                String byteRange = "bytes " + start + "-" + end + "/" + mListener.getContentLength();
                // With an unknown length there is no range to state: the bytes from start go out
                // as a 200.
                requestedPartialContent = end >= 0;

                rslt = "Content-Range: " + byteRange + "\r\n";
            } else { // case when no range is specified
                rslt = null;
            }

            // Both ends count: bytes 100 to 199 are 100 bytes.
            int contentLength = end - start + 1;

            // form return message

            if (requestedPartialContent) {
                builder.append("HTTP/1.0 206 Partial Content\r\n");
                builder.append(rslt);
            } else {
                builder.append("HTTP/1.0 200 OK\r\n");
            }

            builder.append("Content-Type: audio/mpeg\r\n");
            if (end >= 0) {
                builder.append("Content-Length: ").append(contentLength).append("\r\n");
            }
            builder.append("Accept-Ranges: bytes\r\n");
            builder.append("Connection: keep-alive\r\n");
            builder.append("\r\n");

            streamToClient(builder.toString(), start, end);
        }

        /**
         * Stream data to client
         * @param headers input HTTP header
         * @param start stream start index
         * @param end stream end index
         */
        protected void streamToClient(String headers, int start, int end) {
            if (DEBUG) {
                ALog.d(TAG, headers);
            }

            // Headers go out first, so an id is only consumed and the listener only asked for data
            // once the client is reachable; on failure the client is closed and streamStopped is
            // not called.
            boolean success = streamHeadersToClient(headers); // first write HTTP headers to client, if successful then write payload

            if (success) {
                int id = mCurrId.incrementAndGet(); // new acceptedStream id
                // With end -1 (unknown length) the source is read until it ends.
                InputStream source = mListener.acceptedStream(id, start, end);

                // read data from input stream
                mTotalBytesStreamed = 0;
                if (source != null) {
                    try {
                        // The flag is cleared before each stream and set to true below once the
                        // written bytes reach end.
                        NewStationPlayerImpl.getInstance().addURLToVectorIfAllBytesWritten(false);

                        // Checking the flag here lets destroy() end a long stream after the
                        // current chunk; stop() instead closes the client, so the next write
                        // throws.
                        while (mServerRunnable.mIsRunning.get()) {
                            // A known range ends at end: nothing past it goes out.
                            int toRead = READ_BUFFER_SIZE;
                            if (end >= 0) {
                                toRead = (int) Math.min(READ_BUFFER_SIZE, end + 1 - start - mTotalBytesStreamed);
                                if (toRead <= 0) {
                                    break;
                                }
                            }
                            int bytesRead = source.read(mReadBuffer, 0, toRead);

                            if (bytesRead == -1) {
                                break;
                            }

                            // write read data to client
                            mClient.getOutputStream().write(mReadBuffer, 0, bytesRead);
                            mTotalBytesStreamed += bytesRead;
                            // E.g. with start 100 and end 999 this fires once 900 bytes have been
                            // written.
                            if (end > 0 && start + mTotalBytesStreamed > end) {
                                ALog.e("MediaStream", "Full data written to MediaPlayer,start=" + start + ";;end=" + end);
                                NewStationPlayerImpl.getInstance().addURLToVectorIfAllBytesWritten(true);
                            }
                        }
                    } catch (IOException e) {
                        if (DEBUG) {
                            Log.d(TAG, "The client cut the connection. mClient.isConnected()=" + mClient.isConnected() + " mClient.isOutputShutdown()=" + mClient.isOutputShutdown());
                        }
                    }
                }

                // notify listener stream has ended
                mListener.streamStopped(id, mTotalBytesStreamed);
            }
        }

        /**
         * Write HTTP headers to client output stream
         * @param headers input HTTP header
         * @return true if headers were successfully written to client, false if a network error occurred
         */
        private boolean streamHeadersToClient(String headers) {
            // Uses the platform default charset; the header text is plain ASCII.
            byte[] headerBytes = headers.getBytes();

            boolean headersSuccessfullyWritten = false;

            if (DEBUG) {
                ALog.d(TAG, "writing to client");
            }

            try {
                mClient.getOutputStream().write(headerBytes, 0, headerBytes.length);
                headersSuccessfullyWritten = true;
            } catch (IOException e) {
                if (DEBUG) {
                    ALog.w(TAG, "Unable to write to client");
                }
                mServerRunnable.closeClient();
            }

            return headersSuccessfullyWritten;
        }
    }

//-------------------------------------------------------------------------------------------
    private class ServerRunnable implements Runnable {
        private AtomicBoolean mIsRunning;
        private volatile Socket mCurrClient;

        public ServerRunnable() {
            mIsRunning = new AtomicBoolean(false);
        }

        @Override
        public void run() {
            synchronized (MediaStream.this) {
                mIsRunning.set(mSocket != null && !mSocket.isClosed());
            }
            while (mIsRunning.get()) {
                try {
                    ServerSocket socket = mSocket;
                    if (socket == null) continue;

                    // The client is kept in a field so that stop() on another thread can close it
                    // mid-stream.
                    mCurrClient = socket.accept();
                    Socket client = mCurrClient;
                    if (client == null) continue;

                    ALog.d(TAG, "client connected");

                    HttpRequest request = readRequest(client);

                    if (request != null) {
                        ResponseTask tsk = new ResponseTask(client, request);
                        // The response runs inline on the accept thread, so only one client is
                        // served at a time and the next accept waits until streaming ends.
                        tsk.run();
                    }

                } catch (SocketTimeoutException e) {
                    // timeout, so continue to next iteration so thread can be halted if necessary
                    ALog.w(TAG, "Stream Proxy SocketTimeOutException, keep listening to the socket");
                } catch (IOException e) {
                    // This also catches the SocketException thrown when destroy() closes the
                    // server socket; the loop then sees the cleared flag and exits.
                    ALog.w(TAG, "Failed to connect to client");
                } finally {
                    // Every client is closed after its single response, so each connection serves
                    // exactly one request despite the keep-alive header.
                    closeClient();
                }
            }
            if (DEBUG) {
                ALog.d(TAG, "Proxy interrupted. Shutting down.");
            }
            mIsRunning.set(false);
        }

        /**
         * disconnects the currently connected client, if it is already connected
         */
        private synchronized void closeClient() {
            if (mCurrClient != null) {
                try {
                    InputStream is = mCurrClient.getInputStream();
                    if (is instanceof EofSensorInputStream) {
                        ((EofSensorInputStream)is).abortConnection();
                        is.close(); // force close stream
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        ALog.w(TAG, "Failed to close the InputStream as a EofSensorInputStream");
                    }
                }
                try {
                    mCurrClient.close();
                } catch (IOException e) {
                    if (DEBUG) {
                        ALog.w(TAG, "Failed to close the Socket client");
                    }
                }
                mCurrClient = null;
            }
        }
    }
}
