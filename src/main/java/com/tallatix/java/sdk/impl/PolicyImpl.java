/*
 * Holds a policy parsed from a JSON object: two URL strings and three lists of ids or tags, each
 * list carried in JSON as one comma-separated string. fromJSONObject builds an instance and fills
 * it through initializeFromJSONObject, which splits each string with createList. toJSONObject
 * reverses this with join, writing a key only when its value is non-empty, and the count and
 * indexed getters read the lists directly. The lists are assigned only during parsing, so counts,
 * indexed getters and serialization rely on parsing having run with a non-null object.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyImpl implements Policy, IJsonFieldNameConstants
{
    private final static String TAG = "PolicyImpl";
    
    private String  mLockImageUrl;
    private String  mImagePackBaseUrl;
    private List    mIncludeStationIds;
    private List    mExcludeStationIds;
    private List    mExcludeTags;

    public static PolicyImpl fromJSONObject(JSONObject jsonObj) throws JSONException
    {
    	PolicyImpl policy = new PolicyImpl();
    	
    	policy.initializeFromJSONObject(jsonObj);
    	
    	return policy;
    } 

	@Override
	public JSONObject toJSONObject() 
	{
		JSONObject result = new JSONObject();
		
        try
        {
            // The key names here match those read in initializeFromJSONObject, so a parsed policy
            // serializes back under the keys it was read from, and empty or missing values are
            // left out.
            if (StringUtility.isEmpty(getLockImageUrl()) == false)
            {
                result.putOpt("lockImageURL", getLockImageUrl());
            }
            
            if (StringUtility.isEmpty(getImagePackBaseUrl()) == false)
            {
                result.putOpt("imagePackBaseUrl", getImagePackBaseUrl());
            }
            
            // Lists are joined with commas, so ["a","b"] becomes "a,b", and an empty list writes
            // no key at all.
            if (getIncludeStationCount() > 0)
            {
                result.putOpt("include", join(mIncludeStationIds, ","));
            }
            
            if (getExcludeStationCount() > 0)
            {
                result.putOpt("exclude", join(mExcludeStationIds, ","));
            }
            
            // The exclude tags list is reported through the provider count and provider getters,
            // but it is read and written under the excludeTags key.
            if (getExcludeProviderCount() > 0)
            {
                result.putOpt("excludeTags", join(mExcludeTags, ","));
            }
        }
        catch (JSONException e)
        {
            // On a JSON failure the error is logged and the object built so far is returned, so
            // callers may get a partial result rather than an exception.
            ALog.e(TAG, "Unable to create a json object", e);
        }
        
        return result;
	}
	
	private void initializeFromJSONObject(JSONObject jsonObj) throws JSONException
	{
        if (jsonObj != null)
        {
            // optString yields an empty string for an absent key, so missing fields reach the
            // setters and createList as empty strings rather than null.
            setLockImageUrl(jsonObj.optString("lockImageURL"));
            setImagePackBaseUrl(jsonObj.optString("imagePackBaseUrl"));
            mIncludeStationIds = createList(jsonObj.optString("include"), ",");
            mExcludeTags = createList(jsonObj.optString("excludeTags"), ",");
            mExcludeStationIds = createList(jsonObj.optString("exclude"), ",");
        }
	}
	
	/**
	 * Puts the delimiter only between elements: for ["x","y","z"] and "," the loop appends x, a
	 * comma, y, a comma, then z, giving "x,y,z". An empty list gives an empty string.
	 */
	private String join(List values, String delimeter)
	{
	    StringBuffer  joinedBuffer = new StringBuffer();
	    int           count = values.size();
	    
	    for(int i = 0; i < count; ++i)
	    {
	        joinedBuffer.append(values.get(i));
	        
	        if (i + 1 < count)
	        {
	            joinedBuffer.append(delimeter);
	        }
	    }
	    
	    return joinedBuffer.toString();
	}
	
	private List createList(final String string, final String delimeter)
	{
	    String[] split = Util.split(string, delimeter);
	    // A null result from Util.split is treated as zero elements, which yields an empty list
	    // rather than null.
	    int      count = split == null ? 0 : split.length;
	    List     result = new ArrayList(count);
	    
	    for (int i = 0; i < count; ++i)
	    {
	        result.add(split[i]);
	    }
	    
	    return result;
	}
	
	private void setLockImageUrl(String lockImageUrl)
	{
	    mLockImageUrl = StringUtility.createCopy(lockImageUrl);
	}
	
	private void setImagePackBaseUrl(String imagePackBaseUrl)
	{
	    mImagePackBaseUrl = StringUtility.createCopy(imagePackBaseUrl);
	}
	
	@Override
	public String getLockImageUrl() 
	{
	    return mLockImageUrl;
	}

	@Override
	public String getImagePackBaseUrl() 
	{
	    return mImagePackBaseUrl;
	}

	@Override
	public int getIncludeStationCount() 
	{
	    return mIncludeStationIds.size();
	}

	@Override
	public String getIncludeStationId(int index) throws IndexOutOfBoundsException
	{
        // Casts the raw list element. An index outside 0 to count minus one throws
        // IndexOutOfBoundsException from the list.
        return (String) mIncludeStationIds.get(index);
	}

	@Override
	public int getExcludeStationCount() 
	{
        return mExcludeStationIds.size();
	}

	@Override
	public String getExcludeStationId(int index) throws IndexOutOfBoundsException
	{
        return (String) mExcludeStationIds.get(index);
	}

	@Override
	public int getExcludeProviderCount() 
	{
        return mExcludeTags.size();
	}

	@Override
	public String getExcludeProvider(int index) throws IndexOutOfBoundsException
	{
        return (String) mExcludeTags.get(index);
	}
	
	/**
	 * Builds multi-line debug text with one line per field. Each list line holds the count, a
	 * dash, then every element followed by a comma and a space, so two include ids a and b give
	 * "IncludeStationCount: 2 - a, b, ".
	 */
	public String toStringFormatted()
	{
		StringBuffer buffer = new StringBuffer();

        buffer.append("LockImageUrl: ");
		buffer.append(getLockImageUrl());
        buffer.append("\n");
		
		buffer.append("ImagePackBaseUrl: ");
		buffer.append(getImagePackBaseUrl());
		buffer.append("\n");

        buffer.append("IncludeStationCount: ");
        
		String temp = new StringBuffer().append(getIncludeStationCount()).append(" - ").toString();
		buffer.append(temp);
		
		for(int i = 0; i < getIncludeStationCount(); ++i)
		{
			temp = new StringBuffer().append(getIncludeStationId(i)).append(", ").toString();
			buffer.append(temp);
		}
		
	    buffer.append("\n");

		buffer.append("ExcludeStationCount: ");
		temp = new StringBuffer().append(getExcludeStationCount()).append(" - ").toString();
		buffer.append(temp);
		
		for(int i = 0; i < getExcludeStationCount(); ++i)
		{
			temp = new StringBuffer().append(getExcludeStationId(i)).append(", ").toString();
			buffer.append(temp);
		}
		
	    buffer.append("\n");

		buffer.append("ExcludeProvider: ");
		temp = new StringBuffer().append(getExcludeProviderCount()).append(" - ").toString();
		buffer.append(temp);
		
		for(int i = 0; i < getExcludeProviderCount(); ++i)
		{
			temp = new StringBuffer().append(getExcludeProvider(i)).append(", ").toString();
			buffer.append(temp);
		}
		
	    buffer.append("\n");
		return buffer.toString();
	}
}
