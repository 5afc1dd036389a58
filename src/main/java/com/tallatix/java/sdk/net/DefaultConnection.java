package com.tallatix.java.sdk.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Default transport over HttpURLConnection (http and https). Redirects are followed as
 * HttpURLConnection does by default. The body is handed over as an unread stream and is not
 * decompressed here: a gzip body keeps its Content-Encoding for the caller to handle.
 */
public class DefaultConnection implements IConnect
{
	@Override
	public void initConnection()
	{
		// Nothing to set up; every request opens its own HttpURLConnection.
	}
	
	@Override
	public HttpResponse doGet(String url, Header [] headers) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		addHeaders(conn, headers);
		return toResponse(conn);
	}
	
	@Override
	public HttpResponse doPost(String url, HttpEntity requestEntity, Header [] headers) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if( requestEntity.getContentType() != null )
			conn.setRequestProperty("Content-Type", requestEntity.getContentType().getValue());
		if( requestEntity.getContentEncoding() != null )
			conn.setRequestProperty("Content-Encoding", requestEntity.getContentEncoding().getValue());
		addHeaders(conn, headers);
		OutputStream out = conn.getOutputStream();
		try
		{
			requestEntity.writeTo(out);
		}
		finally
		{
			out.close();
		}
		return toResponse(conn);
	}
	
	private static void addHeaders(HttpURLConnection conn, Header [] headers)
	{
		if( headers == null )
			return;
		for( int i = 0; i < headers.length; i++ )
		{
			conn.setRequestProperty(headers[i].getName(), headers[i].getValue());
		}
	}
	
	/**
	 * Wraps status, headers and body of the connection. For 4xx and 5xx the body comes from the
	 * error stream; a missing body becomes an empty stream.
	 */
	private static HttpResponse toResponse(HttpURLConnection conn) throws IOException
	{
		int code = conn.getResponseCode();
		BasicHttpResponse response = new BasicHttpResponse(
				new BasicStatusLine(HttpVersion.HTTP_1_1, code, conn.getResponseMessage()));
		
		// Index 0 is the status line, which has no key.
		for( int i = 0; conn.getHeaderField(i) != null; i++ )
		{
			String name = conn.getHeaderFieldKey(i);
			if( name != null )
				response.addHeader(name, conn.getHeaderField(i));
		}
		
		InputStream content = code >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
		if( content == null )
			content = new ByteArrayInputStream(new byte[0]);
		
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(content);
		entity.setContentLength(conn.getContentLength());
		entity.setContentType(conn.getContentType());
		entity.setContentEncoding(conn.getContentEncoding());
		response.setEntity(entity);
		return response;
	}
}
