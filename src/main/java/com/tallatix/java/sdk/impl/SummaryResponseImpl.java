/*
 * Holds no state: initializeFromJSONObject ignores its argument, fromJSONObject always returns
 * null, and toJSONObject always returns a new, empty JSONObject.
 */
package com.tallatix.java.sdk.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryResponseImpl implements IJsonFieldNameConstants
{

    /*
     * Default constructor
     */
    public SummaryResponseImpl()
    {

    }


    public void initializeFromJSONObject(JSONObject theSummaryResponseObject) throws JSONException
    {
     

    }
    
    public static SummaryResponseImpl fromJSONObject(JSONObject theJSONObject) throws JSONException
    {
        return null;
    }

    public JSONObject toJSONObject() throws JSONException
    {
        return new JSONObject();
    }

    

}
