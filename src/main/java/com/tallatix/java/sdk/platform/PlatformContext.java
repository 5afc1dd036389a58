/*
 * Holds the platform dependencies the SDK code passes around together: the platform kind, a
 * location service, a network status listener, a data path and an untyped context object.
 * Everything can be replaced through setters after construction, and nothing is synchronized.
 */
package com.tallatix.java.sdk.platform;

import com.tallatix.java.sdk.enums.Platform;

public class PlatformContext 
{
	private Platform mPlatform;
	private PlatformLocationService mPlatformLocationService;
	/**
	 * Untyped on purpose, so callers must cast it back to whatever they stored. Neither
	 * constructor sets it, so it stays null until setContext is called.
	 */
	private Object mContext;
	private NetworkStatusListener mNetworkStatusListener;
	private String mDataPath;
	    
	public PlatformContext(Platform platform, PlatformLocationService locationService,String dataPath,NetworkStatusListener networkStatusListener )
	{  
		mPlatform = platform;
		mPlatformLocationService = locationService;
		mDataPath = dataPath;
		mNetworkStatusListener = networkStatusListener;
	}    
	
	/**
	 * Leaves mDataPath null. Code that calls getDataPath after using this constructor must handle
	 * null or call setDataPath first.
	 */
	public PlatformContext(Platform platform, PlatformLocationService locationService, NetworkStatusListener networkStatusListener)
	{  
		mPlatform = platform;
		mPlatformLocationService = locationService;		
		mNetworkStatusListener = networkStatusListener;
	}

	public PlatformLocationService getPlatformLocationService()
	{
		return mPlatformLocationService;
	}
	
	public void setPlatformLocationService( PlatformLocationService value)
	{
		mPlatformLocationService = value;
	}
	
	public Object getContext()
	{
		return mContext;
	}
	
	public NetworkStatusListener getNetworkStatusListener()
	{
		return mNetworkStatusListener;
	}
	
	public void setNetworkStatusListener(NetworkStatusListener networkStatusListener)
	{
		mNetworkStatusListener = networkStatusListener;
	}
	
	public void setContext( Object value )
	{
		mContext = value;
	}
	
	public Platform getPlatform() 
	{
		return mPlatform;
	}
	
	public void setPlatform(Platform mPlatform) 
	{
		this.mPlatform = mPlatform;
	}
 
	public String getDataPath()
	{
		return mDataPath;
	} 
	
	public void setDataPath( String mDataPath )
	{
		this.mDataPath = mDataPath;
	}
	
	
}
