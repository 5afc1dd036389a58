/*
 * Parses the fields shared by server responses: a status object copied into a map, a list of
 * station models, and a conVer string. initializeFromJSONObject fills these from a JSON object,
 * and subclasses call it before reading their own fields. toJSONObject writes back only conVer.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.model.impl.StationModelImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseBase implements IJsonFieldNameConstants
{
    private static final String TAG = "ServerResponseBase";
    protected HashMap mStatus;
    protected String mConVer;
    protected List mStations;

    public ServerResponseBase()
    {
    }

    public HashMap getStatus()
    {
        return mStatus;
    }

    protected void setStatus(JSONObject jsonObj) throws JSONException
    {
        mStatus = new HashMap();
        
        // Copies every key of the status object with its value as returned by JSONObject.get, so
        // nested objects or arrays are stored as JSON types rather than converted.
        for (Iterator<String> it = jsonObj.keys(); it.hasNext();)
        {
            String key = it.next();
            Object value = jsonObj.get(key);
            mStatus.put(key, value);
        }
    }

    public List getStations()
    {
        return mStations;
    }

    public String getConVer()
    {
        return mConVer;
    }

    protected void setConVer(final String result)
    {
        mConVer = StringUtility.createCopy(result);
    }

    private void populateStationsList(JSONArray jsonArray) throws JSONException
    {
        if (jsonArray != null)
        {
            mStations = new ArrayList();
            
            for (int i = 0; i < jsonArray.length(); ++i)
            {
                // getJSONObject throws JSONException if an element is not an object, and that
                // aborts parsing of the whole response.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                
                if (jsonObject != null)
                {
                    mStations.add(StationModelImpl.fromJSONObject(jsonObject));
                }
            }
        }
    }

    public void initializeFromJSONObject(JSONObject jsonObj) throws JSONException
    {
        if (jsonObj != null)
        {
            JSONObject jsonStatus = jsonObj.optJSONObject("status");
            if (jsonStatus != null)
            {
                setStatus(jsonStatus);
            }

            // When stations is absent, mStations is left unchanged, which for a fresh instance
            // means null rather than an empty list.
            JSONArray jsonStations = jsonObj.optJSONArray("stations");
            if (jsonStations != null)
            {
                populateStationsList(jsonStations);
            }

            setConVer(jsonObj.optString("conVer"));
        }
    }

    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject result = new JSONObject();
        
        if (mConVer != null)
        {
            result.put("conVer", getConVer());
        }
        
        return result;
    }
}
