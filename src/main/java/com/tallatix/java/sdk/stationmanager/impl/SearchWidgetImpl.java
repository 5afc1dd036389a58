/*
 * Search widget holding a results page URL and prefill text. fromJSONObject fills the base widget
 * fields and then both strings. toJSONObject writes back only the non-empty strings. The strings
 * are copied with new String on get and set.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.SearchWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SearchWidget object for the server defined page
 * 
 */
public class SearchWidgetImpl extends WidgetBaseImpl implements SearchWidget,
		IJsonFieldNameConstants {

	protected String mSearchResultsPageURL;
	protected String mPrefillText;

	@Override
	public String getSearchResultsPageURL() {
		return (mSearchResultsPageURL != null) ? new String(
				mSearchResultsPageURL) : null;
	}

	@Override
	public String getPrefillText() {
		return (mPrefillText != null) ? new String(mPrefillText) : null;
	}

	public void setSearchResultsPageURL(String value) {
		mSearchResultsPageURL = (value != null) ? new String(value) : null;
	}

	public void setPrefillText(String value) {
		mPrefillText = (value != null) ? new String(value) : null;
	}

	@Override
	public void initializeFromJSONObject(JSONObject jObject)
			throws JSONException {
		if (jObject != null) {
			super.initializeFromJSONObject(jObject);
			// The JSON key spells "Url" where the field and getter spell "URL". Any new parsing or
			// writing must keep the JSON spelling.
			setSearchResultsPageURL(jObject.optString("searchResultsPageUrl"));
			// optString stores a missing key as "", which toJSONObject then leaves out.
			setPrefillText(jObject.optString("prefillText"));
		}
	}

	public static SearchWidget fromJSONObject(JSONObject jObject)
			throws JSONException {
		SearchWidgetImpl rv = new SearchWidgetImpl();

		rv.initializeFromJSONObject(jObject);

		return rv;
	}

	/**
	 * Writes only these two strings and none of the base widget fields.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject rv = new JSONObject();

		// Null and empty strings are both left out. A widget parsed from {} serializes to {}.
		if ((mSearchResultsPageURL != null) && !mSearchResultsPageURL.equals("")) {
			rv.put("searchResultsPageUrl", getSearchResultsPageURL());
		}
		if ((mPrefillText != null) && !mPrefillText.equals("")) {
			rv.put("prefillText", getPrefillText());
		}
		return rv;
	}
}
