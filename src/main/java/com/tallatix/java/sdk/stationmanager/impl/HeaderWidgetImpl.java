/*
 * Header widget that holds one header text. Construction goes through fromJSONObject, which fills
 * the base widget fields and then reads "headerText". The text is copied with new String on get
 * and set.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header widget within CategoriesCollection or StationsCollection (from the
 * widgetList JSONArray)
 * 
 */
public class HeaderWidgetImpl extends WidgetBaseImpl implements HeaderWidget,
		IJsonFieldNameConstants {

	protected String mHeaderText;

	public void setHeaderText(String value) {
		mHeaderText = (value != null) ? new String(value) : null;
	}

	@Override
	public String getHeaderText() {
		return (mHeaderText != null) ? new String(mHeaderText) : null;
	}

	@Override
	public void initializeFromJSONObject(JSONObject jObject)
			throws JSONException {
		// A null object leaves the widget empty, and getHeaderText then returns null.
		if (jObject != null) {
			super.initializeFromJSONObject(jObject);

			// A missing "headerText" key gives an empty string through optString, not null.
			setHeaderText(jObject.optString("headerText"));
		}
	}

	public static HeaderWidget fromJSONObject(JSONObject jObject)
			throws JSONException {
		HeaderWidgetImpl rv = new HeaderWidgetImpl();

		rv.initializeFromJSONObject(jObject);

		return rv;
	}
}
