/*
 * Holds one segment of an expanded weather forecast: segment id and name, temperature, chance of
 * precipitation, description and icon URL, all read from a JSON object. It can be filled by the
 * JSON constructor, or by fromJSONObject, which builds an empty instance and runs
 * initializeFromJSONObject through the private setters. The setter path differs in that it logs
 * parse failures, passes strings through StringUtility.createCopy, and parses temperature as a
 * double. toJSONObject writes back only fields that differ from their missing markers (-1,
 * DEFAULT_TEMP, null), so a value that failed to parse is dropped on a round trip.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ExpandedWeatherConditions;
import com.tallatix.java.sdk.log.ALog;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandedWeatherConditionsImpl implements ExpandedWeatherConditions, IJsonFieldNameConstants
{
    private static final String TAG = "ExpandedWeatherConditionsImpl";
    /**
     * Marker for a missing or unparsable temperature; toJSONObject omits temp whenever mTemp
     * equals it, so a reading of exactly this value would also be left out.
     */
    private static final int DEFAULT_TEMP = 0x8000;

    private String      mDescription;
    private URL         mIconUrl;
    /**
     * -1 when absent or unparsable; otherwise any integer the JSON gave, with no range check.
     */
    private int         mProbOfPrecipitation;
    private String      mSegmentName;
    private int         mTemp;
    private int         mSegmentId;

    /**
     * Letter codes getSegment accepts alongside the digits: M maps to 1, A to 2, E to 3 and N to
     * 4.
     */
    private static final String SEGMENT_CODE_M = "M";
    private static final String SEGMENT_CODE_A = "A";
    private static final String SEGMENT_CODE_E = "E";
    private static final String SEGMENT_CODE_N = "N";
    
    /**
     * Used by fromJSONObject; every int field starts at 0 rather than at its missing marker until
     * initializeFromJSONObject runs.
     */
    protected ExpandedWeatherConditionsImpl()
    {
    }

    /**
     * optString returns "" for an absent key, so missing keys give segment -1, an empty name and
     * description, the markers for temp and probability, and a null icon because new URL("")
     * throws MalformedURLException.
     */
    protected ExpandedWeatherConditionsImpl(JSONObject expandedCondObject)
    {
        mSegmentId = getSegment(expandedCondObject.optString("segmentId"));
        mSegmentName = expandedCondObject.optString("segmentName");
        try
        {
            // Only whole numbers parse here. "72.5" or "" sets mTemp to DEFAULT_TEMP, so
            // toJSONObject leaves it out. A failed probability likewise becomes -1.
            mTemp = Integer.parseInt(expandedCondObject.optString("temp"));
        }
        catch (NumberFormatException exception)
        {
            mTemp = DEFAULT_TEMP;
        }
        try
        {
            mProbOfPrecipitation = Integer.parseInt(expandedCondObject.optString("probabilityOfPrecipitation"));
        }
        catch (NumberFormatException exception)
        {
            mProbOfPrecipitation = -1;
        }
        mDescription = expandedCondObject.optString("descr");
        try
        {
            mIconUrl = new URL(expandedCondObject.optString("icon"));
        }
        catch (MalformedURLException exception)
        {
            mIconUrl = null;
        }
    }

    // Maps the segment code (M, A, E, N) or the numeric id (1 to 4) to its id; -1 when unknown
    private int getSegment(final String segmentToken)
    {
        // A null or lowercase token also gives -1, since the match is exact and is called
        // on the constant.
        int segmentId = -1;
        
        if (SEGMENT_CODE_M.equals(segmentToken) || "1".equals(segmentToken))
        {
            segmentId = 1;
        }
        else if (SEGMENT_CODE_A.equals(segmentToken) || "2".equals(segmentToken))
        {
            segmentId = 2;
        }
        else if (SEGMENT_CODE_E.equals(segmentToken) || "3".equals(segmentToken))
        {
            segmentId = 3;
        }
        else if (SEGMENT_CODE_N.equals(segmentToken) || "4".equals(segmentToken))
        {
            segmentId = 4;
        }
        
        return segmentId;
    }
    
    @Override
    public String getDescription()
    {
        return mDescription;
    }

    @Override
    public URL getIconUrl()
    {
        return mIconUrl;
    }

    @Override
    public int getProbabilityOfPrecipitation()
    {
        return mProbOfPrecipitation;
    }

    @Override
    public String getSegmentName()
    {
        return mSegmentName;
    }

    @Override
    public int getTemperature()
    {
        return mTemp;
    }

    @Override
    public int getSegmentId()
    {
        return mSegmentId;
    }

    /**
     * Unlike the constructor, a bad URL is logged before falling back to null; an absent "icon"
     * key arrives as "" and takes that path.
     */
    private void setIconUrl(final String value)
    {
        try
        {
            mIconUrl = new URL(value);
        }
        catch (MalformedURLException exception)
        {
            ALog.t(TAG, "unable to fetch iconUrl", exception);
            mIconUrl = null;
        }
    }

    private void setDescription(String description)
    {
        mDescription = StringUtility.createCopy(description);
    }

    /**
     * Parses as a double and truncates toward zero, so "72.9" gives 72 and "-3.7" gives -3, where
     * the constructor would fall back to DEFAULT_TEMP for both; "NaN" parses and casts to 0.
     */
    private void setTemperature(String temp)
    {
        try
        {
            mTemp = (int)Double.parseDouble(temp);
        }
        catch (NumberFormatException exception)
        {
            ALog.w(TAG, "Issue in fetchin minTemp", exception);
            mTemp = DEFAULT_TEMP;
        }
    }

    private void setProbOfPrecipitation(String probOfPrecipitation)
    {
        try
        {
            mProbOfPrecipitation = Integer.parseInt(probOfPrecipitation);
        }
        catch (NumberFormatException exception)
        {
            ALog.w(TAG, "Issue in fetchin probOfPrecipitation", exception);
            mProbOfPrecipitation = -1;
        }
    }

    private void setSegmentName(String segmentName)
    {
        mSegmentName = StringUtility.createCopy(segmentName);
    }

    private void setSegmentId(int segmentId)
    {
        mSegmentId = segmentId;
    }
    
    /**
     * Overwrites all six fields when given an object; a null object leaves them untouched, which
     * for a fresh instance from fromJSONObject means the ints stay 0.
     */
    public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject != null)
        {
            setSegmentId(getSegment(jsonObject.optString("segmentId")));
            setSegmentName(jsonObject.optString("segmentName"));
            setTemperature(jsonObject.optString("temp"));
            setProbOfPrecipitation(jsonObject.optString("probabilityOfPrecipitation"));
            setDescription(jsonObject.optString("descr"));
            setIconUrl(jsonObject.optString("icon"));
        }
    }

    /**
     * With a null jsonObject the ints stay 0, so toJSONObject then writes segmentId, temp and
     * probabilityOfPrecipitation as 0.
     */
    public static ExpandedWeatherConditions fromJSONObject(final JSONObject jsonObject) throws JSONException
    {
        ExpandedWeatherConditionsImpl expandedWeatherCondition = new ExpandedWeatherConditionsImpl();

        expandedWeatherCondition.initializeFromJSONObject(jsonObject);
        return expandedWeatherCondition;
    }

    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject expandedWeatherConditionObject = new JSONObject();
        
        if (mSegmentId != -1)
        {
            // Written as the numeric id 1 to 4, which getSegment maps back when read.
            expandedWeatherConditionObject.put("segmentId", getSegmentId());
        }
        // After the JSON constructor an absent name is "" from optString, not null, so the key is
        // still written.
        if (mSegmentName != null)
        {
            expandedWeatherConditionObject.put("segmentName", getSegmentName());
        }
        if (mTemp != DEFAULT_TEMP)
        {
            expandedWeatherConditionObject.put("temp", getTemperature());
        }
        if (mProbOfPrecipitation != -1)
        {
            expandedWeatherConditionObject.put("probabilityOfPrecipitation", getProbabilityOfPrecipitation());
        }
        if (mDescription != null)
        {
            expandedWeatherConditionObject.put("descr", getDescription());
        }
        if (mIconUrl != null)
        {
            expandedWeatherConditionObject.put("icon", getIconUrl());
        }
        
        return expandedWeatherConditionObject;
    }
}
