package com.tallatix.java.sdk.net;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * HTTP transport used by ConnectionProxy. The returned response keeps the server's status,
 * headers and body; the caller reads and closes the entity's content.
 */
public interface IConnect
{
	/**
	 * Called once by ConnectionProxy, before the first request.
	 */
	public void initConnection();
	
	/**
	 * headers may be null.
	 */
	public HttpResponse doGet(String url, Header [] headers) throws IOException;
	
	/**
	 * headers may be null. The entity's content type and encoding are sent with it.
	 */
	public HttpResponse doPost(String url, HttpEntity requestEntity, Header [] headers) throws IOException;
}
