/*
 * Builds a category widget from JSON. The static fromJSONObject creates an instance and calls
 * initializeFromJSONObject, which fills the base widget fields first and then the subheader, page
 * base URL and subcategory list. String fields are copied with new String on every get and set.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.SubCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category widget items on Category page (companion object)
 * 
 */
public class CategoryWidgetImpl extends WidgetBaseImpl implements
		CategoryWidget, IJsonFieldNameConstants {

	/**
	 * initializeFromJSONObject in this class does not set this field. It changes only through
	 * setServerKey here.
	 */
	protected String mServerKey;
	protected String mSubHeader;
	protected String mPageBaseURL;
	protected List mSubCategoriesList;

	@Override
	public String getServerKey() {
		return mServerKey;
	}

	public void setServerKey(String value) {
		mServerKey = value;
	}

	@Override
	public String getSubHeader() {
		return (mSubHeader != null) ? new String(mSubHeader) : null;
	}

	public void setSubHeader(String value) {
		mSubHeader = (value != null) ? new String(value) : null;
	}

	@Override
	public String getPageBaseUrl() {
		return (mPageBaseURL != null) ? new String(mPageBaseURL) : null;
	}

	public void setPageBaseURL(String value) {
		mPageBaseURL = (value != null) ? new String(value) : null;
	}

	@Override
	public List getSubCategoriesList() {
		// Returns the stored list itself, so changes a caller makes to it also change this widget.
		return mSubCategoriesList;
	}

	public void setSubCategoriesList(List value) {
		mSubCategoriesList = value;
	}

	@Override
	public void initializeFromJSONObject(JSONObject jObject)
			throws JSONException {
		// A null object is ignored, so fromJSONObject(null) returns a widget whose fields are all
		// null.
		if (jObject != null) {
			super.initializeFromJSONObject(jObject);
			// optString returns an empty string for a missing key, so an absent subHeader or
			// pageBaseUrl is stored as "" and not null.
			setSubHeader(jObject.optString("subHeader"));
			setPageBaseURL(jObject.optString("pageBaseUrl"));

			JSONArray array = jObject.optJSONArray("subCategories");
			// With no "subCategories" array the existing list is left alone. That list is null on
			// a new instance.
			if (array != null) {
				populateSubcategoriesList(array);
			}
		}
	}

	public static CategoryWidget fromJSONObject(JSONObject jObject)
			throws JSONException {
		CategoryWidgetImpl rv = new CategoryWidgetImpl();

		rv.initializeFromJSONObject(jObject);

		return rv;
	}

	private void populateSubcategoriesList(JSONArray array)
			throws JSONException {
		// Each call replaces the previous list instead of appending to it.
		mSubCategoriesList = new ArrayList();

		int c = array.length();

		for (int i = 0; i < c; ++i) {
			JSONObject jObj = array.optJSONObject(i);
			// Elements that are not JSON objects are skipped, so the list can be shorter than the
			// array.
			if (jObj != null) {
				SubCategory subCategory = SubCategoryImpl.fromJSONObject(jObj);
				mSubCategoriesList.add(subCategory);
			}
		}
	}
}
