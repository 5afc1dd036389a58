package com.tallatix.java.sdk.platform;

/**
 * Tells the SDK whether the platform currently has a network connection.
 */
public interface NetworkStatusListener 
{
	public boolean isConnected();
}
