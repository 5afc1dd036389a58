package com.tallatix.android.sdk.AndroidExtensions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A GET over a plain socket for "icy://" URLs (see IcyURLStreamHandler). ICY cast servers answer
 * "ICY 200 OK" instead of an HTTP status line, which HttpURLConnection does not accept; this
 * connection accepts both and exposes the status, the headers (icy-metaint and the others) and the
 * body as an HttpURLConnection does.
 */
public class IcyURLConnection extends HttpURLConnection {

	private Socket mSocket;
	private InputStream mInputStream;
	private String mStatusLine;
	private final Map<String, List<String>> mHeaders = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

	public IcyURLConnection(URL url) {
		super(url);
	}

	/**
	 * Sends the request line, Host and the request properties (null values are left out), then
	 * reads the status line and headers up to the blank line. The body stays in the stream.
	 */
	@Override
	public void connect() throws IOException {
		if (connected) {
			return;
		}
		int port = url.getPort() != -1 ? url.getPort() : 80;
		String path = url.getFile().length() > 0 ? url.getFile() : "/";

		StringBuilder request = new StringBuilder();
		request.append(getRequestMethod()).append(' ').append(path).append(" HTTP/1.0\r\n");
		request.append("Host: ").append(url.getHost()).append("\r\n");
		for (Map.Entry<String, List<String>> property : getRequestProperties().entrySet()) {
			for (String value : property.getValue()) {
				if (property.getKey() != null && value != null) {
					request.append(property.getKey()).append(": ").append(value).append("\r\n");
				}
			}
		}
		request.append("\r\n");

		mSocket = new Socket();
		mSocket.connect(new InetSocketAddress(url.getHost(), port), getConnectTimeout());
		mSocket.setSoTimeout(getReadTimeout());
		OutputStream out = mSocket.getOutputStream();
		out.write(request.toString().getBytes("ISO-8859-1"));
		out.flush();

		mInputStream = new BufferedInputStream(mSocket.getInputStream());
		mStatusLine = readLine(mInputStream);
		String line;
		while ((line = readLine(mInputStream)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				String name = line.substring(0, colon).trim();
				List<String> values = mHeaders.get(name);
				if (values == null) {
					values = new ArrayList<String>();
					mHeaders.put(name, values);
				}
				values.add(line.substring(colon + 1).trim());
			}
		}
		connected = true;
	}

	/**
	 * One header line in ISO-8859-1 without its CR LF, or null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return line.toString("ISO-8859-1");
	}

	@Override
	public InputStream getInputStream() throws IOException {
		connect();
		return mInputStream;
	}

	/**
	 * The number after the protocol in "ICY 200 OK" or "HTTP/1.1 200 OK", or -1.
	 */
	@Override
	public int getResponseCode() throws IOException {
		connect();
		String[] parts = mStatusLine != null ? mStatusLine.split(" ", 3) : new String[0];
		try {
			return parts.length >= 2 ? Integer.parseInt(parts[1]) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public String getResponseMessage() throws IOException {
		connect();
		String[] parts = mStatusLine != null ? mStatusLine.split(" ", 3) : new String[0];
		return parts.length == 3 ? parts[2] : null;
	}

	@Override
	public String getHeaderField(String name) {
		List<String> values = name != null ? mHeaders.get(name) : null;
		return values != null ? values.get(values.size() - 1) : null;
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		return Collections.unmodifiableMap(mHeaders);
	}

	@Override
	public void disconnect() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	public boolean usingProxy() {
		return false;
	}
}
