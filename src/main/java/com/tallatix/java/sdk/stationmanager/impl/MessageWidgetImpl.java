/*
 * Message widget holding one message string. It is parsed by fromJSONObject, which fills the base
 * fields and then "messageStr", and written back by toJSONObject. The string is copied with new
 * String on get and set.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.MessageWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MessageWidget object for the server defined page
 * 
 */
public class MessageWidgetImpl extends WidgetBaseImpl implements MessageWidget,
		IJsonFieldNameConstants {

	protected String mMessageStr;

	@Override
	public String getMessageStr() {
		return (mMessageStr != null) ? new String(mMessageStr) : null;
	}

	public void setMessageStr(String value) {
		mMessageStr = (value != null) ? new String(value) : null;
	}

	@Override
	public void initializeFromJSONObject(JSONObject jObject)
			throws JSONException {
		if (jObject != null) {
			super.initializeFromJSONObject(jObject);
			// A missing key is stored as "" through optString.
			setMessageStr(jObject.optString("messageStr"));
		}
	}

	public static MessageWidget fromJSONObject(JSONObject jObject)
			throws JSONException {
		MessageWidgetImpl rv = new MessageWidgetImpl();

		rv.initializeFromJSONObject(jObject);

		return rv;
	}

	/**
	 * Writes only the message and none of the base widget fields.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject rv = new JSONObject();

		// Null and empty messages are left out. A widget parsed from JSON without "messageStr"
		// therefore serializes to {}.
		if ((mMessageStr != null) && !mMessageStr.equals("")) {
			rv.put("messageStr", getMessageStr());
		}
		return rv;
	}
}
