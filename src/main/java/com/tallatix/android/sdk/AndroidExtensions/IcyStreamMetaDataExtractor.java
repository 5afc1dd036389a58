package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.log.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to extract meta data information out of the audio stream.
 * It uses the Shoutcast ICY protocol.
 */
public class IcyStreamMetaDataExtractor
{
    /**
     * Fixed to true, so log() always writes to ALog regardless of build type.
     */
    private static final String TAG = "IcyStreamMetaDataExtractor";
    private static final boolean DEBUG = true;
    protected URL streamUrl = null;

    private Map<String,String> metadata = null;
    private boolean isError = false;

    /**
     * No connection is made here; the stream is only opened on the first getMetadata() or
     * refreshMetaData() call.
     */
    public IcyStreamMetaDataExtractor(URL streamUrl)
    {
        setStreamUrl(streamUrl);
        isError = false;
    }

    private static void log(String text) {
        if (DEBUG) ALog.d(TAG, text);
    }

    /**
     * Retreive title of stream determined by ICY
     * @return
     * @throws IOException
     */
    public String getTitle() throws IOException
    {
        // Retreive metadata
        Map<String,String> data = getMetadata();

        // Returns null when no metadata was found (the error path leaves metadata null), and ""
        // when metadata exists but has no StreamTitle key.
        return data != null ? !(data.containsKey("StreamTitle")) ? "" : data.get("StreamTitle") : null;
    }

    /**
     * Retrieve Metadata associative array for stream (may trigger retrieval of metadata)
     * @return
     * @throws IOException
     */
    public Map<String,String> getMetadata() throws IOException
    {
        // Metadata is fetched once and cached; setStreamUrl() clears the cache, and
        // refreshMetaData() forces a new read.
        if( metadata == null ) refreshMetaData();
        return metadata;
    }

    /**
     * Refresh meatadata
     * @throws IOException
     */
    public void refreshMetaData() throws IOException
    {
        retreiveMetadata();
    }

    /**
     * Open stream and retreive Metadata
     * @throws IOException
     */
    private void retreiveMetadata() throws IOException
    {
        int metaDataOffset = 0;
        Map<String,List<String>> headers = null;
        InputStream stream = null;

        // Try to open stream
        URLConnection con = openConnection(streamUrl.toString());
        try {
        headers = con.getHeaderFields();
        stream = con.getInputStream();

        // An HTTP-style server sends icy-metaint as a header. Otherwise the ICY headers come at
        // the start of the body and are scanned for, up to a blank line or 4081 characters.
        if( headers.containsKey("icy-metaint") )
        {
            // Headers are sent via HTTP
            metaDataOffset = Integer.parseInt( headers.get("icy-metaint").get(0) );
        } else {
            // Headers are sent within a stream
            StringBuilder strHeaders = new StringBuilder();
            int c;
            do
            {
                c = stream.read();
                if (c == -1) break;
                strHeaders.append((char)c);
                if( strHeaders.length() > 5 && (strHeaders.substring((strHeaders.length()-4),strHeaders.length()).equals("\r\n\r\n")) )
                {
                    // end of headers
                    break;
                }
            } while( c != -1 && strHeaders.length() < 4081 );

            // Match headers to get metadata offset within a stream
            Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
            Matcher m = p.matcher( strHeaders.toString() );
            if( m.find() )
            {
                metaDataOffset = Integer.parseInt( m.group(2) );
            }
        }

        // Do we have metadata?
        if( metaDataOffset != 0 )
        {
            // Read byte by byte up to and through the metadata block
            int b, count = 0, metaDataLength = 4080;
            StringBuilder metaData = new StringBuilder();

            // Read metadata
            while((b = stream.read()) != -1)
            {
                count++;
                // The byte after metaDataOffset audio bytes gives the block length in 16-byte
                // units. For example, offset 16000 and length byte 2 give 32 bytes after byte
                // 16001.
                if(count == metaDataOffset + 1) metaDataLength = b * 16;
                boolean inData = count > metaDataOffset + 1 && count <= (metaDataLength + metaDataOffset + 1);
                if(inData)
                {
                    // Zero bytes are padding at the end of the block and are dropped.
                    if (b != 0)
                    {
                        metaData.append((char)b);
                    }
                }
                if(count > (metaDataLength + metaDataOffset))
                {
                    break;
                }
            }

            // Set the data
            metadata = IcyStreamMetaDataExtractor.parseMetadata( metaData.toString() );
            ALog.d(TAG, "MetaData="+metadata);

            // Close stream
            stream.close();
            return;
        }

        // Set only when no metadata offset was found; I/O failures propagate as IOException
        // instead.
        isError = true;

        stream.close();
        } finally {
            if (stream != null) {
                try { stream.close(); } catch (IOException e) { /* ignore */ }
            }
            if (con instanceof HttpURLConnection) ((HttpURLConnection) con).disconnect();
        }
    }

    public boolean isError()
    {
        return isError;
    }

    /**
     * Get stream url for stream reader
     * @return
     */
    public URL getStreamUrl(){ return this.streamUrl; }

    /**
     * Set stream url for stream reader - resets title and metadata
     * @param streamUrl
     */
    public void setStreamUrl(URL streamUrl)
    {
        // Clearing the cache here makes the next getMetadata() read from the new URL.
        this.metadata = null;
        this.streamUrl = streamUrl;
        isError = false;
    }

    /**
     * Parse meta data
     * @param metaString
     * @return
     */
    static public Map<String,String> parseMetadata( String metaString )
    {
        Map<String,String> metadata = new HashMap<String,String>();
        // Entries are separated by ';' and must look like key='value', with a letters-only key.
        // Parts that don't match are dropped, and an empty string gives an empty map.
        String[] metaParts = metaString.split(";");
        Matcher m;
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
        for( int i=0; i<metaParts.length; i++ )
        {
            m = p.matcher(metaParts[i]);
            if( m.find() )
            {
                metadata.put(m.group(1),m.group(2));
            }
        }
        return metadata;
    }

    /**
     * Prepare the connection with basic metadata retrieval headers
     * @param conn
     */
    protected void prepareConnection(URLConnection conn)
    {
        //-- Prepare connection ---------------------------------------------------------------------------------

        // Set request headers
        conn.setRequestProperty("Icy-MetaData", "1" );
        conn.setRequestProperty("Connection", "close" );
        conn.setRequestProperty("Accept", null );
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(15 * 1000);
    }

    /**
     * Try to open HTTP connection and ensure the connection is valid (ie it has headers).
     * If no headers are available then attempt to trigger ICY CASE conversion by using
     * the ICY:// URL handler.
     */
    protected URLConnection openConnection(String url) throws IOException
    {
        // The loop runs at most twice. An "http:" URL that fails is retried once as "icy:", and an
        // "icy:" URL that fails throws, because it does not start with "http:".
        boolean tryAgain = true;
        while(true)
        {
            URLConnection conn = null;
            if (url.startsWith("icy")) {
                conn = new IcyURLStreamHandler().openConnection(new URL(null, url, new IcyURLStreamHandler()));
                prepareConnection(conn);
                conn.connect();
            } else {
                // Open connection
                conn = (new URL(url)).openConnection();
                prepareConnection(conn);
                conn.connect();
            }

            tryAgain = true;

            try
            {
                // If we get no response code then we aren't talking HTTP! Try ICY case conversion
                if( conn instanceof HttpURLConnection )
                {
                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    try {
                        // A response code of -1 means the reply was not valid HTTP, as with an ICY
                        // server replying "ICY 200 OK".
                        int resp = httpConn.getResponseCode();
                        if (resp != -1) tryAgain = false;
                        else log("No response code for url " + url);
                    } catch (Exception e) {
                        log("Invalid response code for url " + url + " - " + e);
                    }
                }
                // Try fetching headers - if no headers are present try for ICY case
                else if(conn.getHeaderFields() != null)
                {
                    tryAgain = false;
                }
                else
                {
                    log("No header fields in response for url " + url);
                }

                // If we should try and re-establish the connection using the ICY url handler
                if (tryAgain)
                {
                    // We can only try convert HTTP
                    if (url.startsWith("http:"))
                    {
                        // Change to ICY url
                        url = "icy" + url.substring(4);
                        ALog.i(TAG,"Trying to re-connect as ICY url " + url);
                    }
                    else
                    {
                        throw new IOException("Invalid response - no response code / headers detected");
                    }
                }
                else
                {
                    return conn;
                }
            }
            finally
            {
                // Clean-up if needed
                if(tryAgain && conn instanceof HttpURLConnection)
                {
                    try
                    {
                        ((HttpURLConnection)conn).disconnect();
                    }
                    catch( Throwable t ) {
                        // ignore
                    }
                }
            }
        }
    }
}
