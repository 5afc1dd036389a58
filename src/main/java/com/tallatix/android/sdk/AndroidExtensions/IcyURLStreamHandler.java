package com.tallatix.android.sdk.AndroidExtensions;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A URL stream handler for "icy://" URLs. It opens an ICY connection to a
 * stream hosted over HTTP so that the headers sent by ICY cast servers are
 * accessible.
 * 
 * Example: icy://somehost.example/somefile
 * 
 */
public class IcyURLStreamHandler extends URLStreamHandler
{
	/**
	 * Default port - ICY is sent over HTTP
	 * 
	 * @return int - default HTTP port
	 */
	protected int getDefaultPort()
	{
		return 80;
	}

	/**
	 * Attempt to open connection to stream
	 * 
	 * @param url
	 *            URL object of the stream
	 * 
	 * @return URLConnection
	 */
	public URLConnection openConnection(URL url) throws IOException
	{
		// Returns an unconnected connection; the caller sets request headers and then calls
		// connect().
		return new IcyURLConnection(url);
	}
}
