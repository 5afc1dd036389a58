package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper implements IJsonFieldNameConstants {

	/**
	 * Create Json Object for a Event To be logged...
	 * 
	 * @param eventType
	 * @param eventSeverity
	 * @param eventDesc
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject createEventLogJsonObject(int eventType, int eventSeverity, String eventDesc) throws JSONException {
		JSONObject jsonObject = new JSONObject();

        jsonObject.put("eventType", eventType);
        jsonObject.put("eventSeverity",eventSeverity);
        // String.valueOf turns a null description into the text "null", so the eventDesc key is
        // still present.
        jsonObject.put("eventDesc",String.valueOf(eventDesc));
        
        return jsonObject;
    }
}
