/*
 * Parses the response to a session request. On top of the shared status, stations and conVer, it
 * reads a session id, host, server version, resume and activation flags, the last played station
 * with its date, and an optional settings object. initializeFromJSONObject also pushes the last
 * played station into the BookmarkingManager singleton, so parsing has an effect beyond this
 * object. toJSONObject writes these fields back on top of the base object.
 */
package com.tallatix.java.sdk.impl;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionResponseImpl extends ServerResponseBase implements IJsonFieldNameConstants
{
    protected String mHost;
    protected List mServices;
    protected String mServerVersion;
    protected boolean mIsResuming;
    protected boolean mIsActivated;
    protected String mLastPlayedStation;
    protected long mLastPlayedStationDate;
    protected SettingsImpl mSettings;
    protected String mSessionId;
    
    private void setSessionId(String sessionId)
    {
    	mSessionId = StringUtility.createCopy(sessionId);
    }

    private void setHost(String host)
    {
        mHost = StringUtility.createCopy(host);
    }

    private void setIsActivated(boolean value)
    {
    	mIsActivated = value;
    }  

    private void setIsResuming(boolean value)
    {
        mIsResuming = value;
    }
    
    private void setLastPlayedStation(String value)
    {
        mLastPlayedStation = StringUtility.createCopy(value);
    }
    
    private void setLastPlayedStationDate(long value)
    {
    	mLastPlayedStationDate = value;
    }
    
    private void setServerVersion(String version)
    {
    	mServerVersion = StringUtility.createCopy(version);
    }

    public SettingsImpl getSettings()
    {
        return mSettings;
    }
    
    public String getSessionId()
    {
    	return mSessionId;
    }
    
    public String getHost()
    {
    	return mHost;
    }

    public boolean isActivated()
    {
        return mIsActivated;
    }

    public boolean isResuming()
    {
        return mIsResuming;
    }

    public String getLastPlayedStation()
    {
        return mLastPlayedStation;
    }

    public long getLastPlayedStationDate()
    {
        return mLastPlayedStationDate;
    }

    public String getServerVersion()
    {
        return mServerVersion;
    }
    

    
    public List getServices()
    {
    	return mServices;
    }

    public void initializeFromJSONObject(JSONObject jsonObj) throws JSONException
    {
		if(jsonObj != null)
		{
			// The base fields are parsed first. A null object skips both base and subclass
			// parsing, leaving every field at its default.
			super.initializeFromJSONObject(jsonObj);
			
	        // The session id must be set before settings are parsed below, because getSessionId is
	        // passed to SettingsImpl.fromJSONObject.
	        setSessionId(jsonObj.optString("sessionId"));
	        setHost(jsonObj.optString("host"));
            setServerVersion(jsonObj.optString("serverVersion"));
            setLastPlayedStation(jsonObj.optString("lastPlayedStation"));
	        // Absent keys give 0 for the date and false for the flags, so a missing value cannot
	        // be told apart from an explicit zero or false.
	        setLastPlayedStationDate(jsonObj.optLong("lastPlayedStationDate"));
            setIsResuming(jsonObj.optBoolean("resuming"));
            setIsActivated(jsonObj.optBoolean("activated"));
	        
	        // settings
	        JSONObject jsonSettings = jsonObj.optJSONObject("settings");
	        if (jsonSettings != null)
	        {
	            mSettings = SettingsImpl.fromJSONObject(jsonSettings, getSessionId());
	        }

	        // The bookmarking manager is updated only when the key is present, so a response
	        // without it leaves the previously recorded station and date untouched. The date is
	        // stored only alongside a station.
	        if (jsonObj.has("lastPlayedStation"))
	        {
	        	// atleast take care of the last played station and its date offsets
	            BookmarkingManager.Instance.setLastPlayedStationId(jsonObj.optString("lastPlayedStation"));
	            
		        if (jsonObj.has("lastPlayedStationDate"))
		        {
		            BookmarkingManager.Instance.setLastPlayedStationDate(jsonObj.optLong("lastPlayedStationDate"));
		        }
	        }
		}
    }
    
    public static SessionResponseImpl fromJSONObject(JSONObject jsonObj) throws JSONException
    {
    	SessionResponseImpl session = new SessionResponseImpl();
    	session.initializeFromJSONObject(jsonObj);
    	return session;
    }   

    public JSONObject toJSONObject() throws JSONException
    {
    	JSONObject result = super.toJSONObject();
    	
        if (mSessionId != null)
        {
            result.put("sessionId", getSessionId());
        }
        
        if(mHost != null)
        {
            result.put("host", getHost());
        }
        
        if(mServerVersion != null)
        {
            result.put("serverVersion", getServerVersion());
        }
        
        // The flags and the date are written on every call, even when they came from absent keys,
        // whereas the strings and settings are written only when non-null.
        result.put("activated", isActivated());
        result.put("resuming", isResuming());
        
        if(mLastPlayedStation != null)
        {
            result.put("lastPlayedStation", getLastPlayedStation());
        }
        
        result.put("lastPlayedStationDate", getLastPlayedStationDate());
        
        if(mSettings != null)
        {
            result.put("settings", mSettings.toJSONObject());
        }

        return result;
    }    
}
