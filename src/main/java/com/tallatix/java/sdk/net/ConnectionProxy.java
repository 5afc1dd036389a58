/*
 * Static front for HTTP GET and POST that hands each request to a replaceable IConnect
 * implementation. Before the first request it calls initConnection on that implementation once,
 * lazily, so setConnection should be called before any request is made.
 */
package com.tallatix.java.sdk.net;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public final class ConnectionProxy
{
	private static IConnect connect = new DefaultConnection();
	/**
	 * Volatile so a thread that reads true here also sees the setup done by initConnection. That
	 * makes the unlocked check in doGet and doPost valid.
	 */
	private static volatile boolean isInitialized = false;
	private static Object lock = new Object();
	
	public static void setConnection(IConnect c)
	{
		connect = c;
	}
	
	public static HttpResponse doGet(String url, Header [] headers) throws IOException
	{
		if( !isInitialized )
			init();
		return connect.doGet(url, headers);		
	}
	public static HttpResponse doPost(String url, HttpEntity requestEntity, Header [] headers) throws IOException
	{
		if( !isInitialized )
			init();		
		return connect.doPost(url, requestEntity, headers);		
	}
	private static void init()
	{
		synchronized (lock) 
		{
			// Checked again inside the lock because two threads can both see false before either
			// one enters. Only the first runs initConnection.
			if( !isInitialized )
			{
				connect.initConnection();
				isInitialized = true;
			}
				
		}
		
	}
}
