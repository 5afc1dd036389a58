/*
 * Holds one injected content entry: a ContentModelImpl parsed from the nested "content" object and
 * an optional start time, filled by initializeFromJSONObject when fromJSONObject creates the
 * instance.
 */
package com.tallatix.java.sdk.model.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class InjectedContentModelImpl implements IJsonFieldNameConstants {

	private ContentModelImpl mContentModelImpl;
	/**
	 * Null when the source had no startTime key, which keeps an absent time apart from zero.
	 */
	private Long mStartTime;

	public static InjectedContentModelImpl fromJSONObject(JSONObject jsonObject) throws JSONException {
		InjectedContentModelImpl contentModel = new InjectedContentModelImpl();
		contentModel.initializeFromJSONObject(jsonObject);
		return contentModel;

	}

	public ContentModelImpl getContentModelImpl() {
		return mContentModelImpl;
	}

	public void setContentModelImpl(ContentModelImpl contentModelImpl) {
		this.mContentModelImpl = contentModelImpl;
	}

	public Long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(Long startTime) {
		this.mStartTime = startTime;
	}

	public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException {

		if (jsonObject != null) {

			// optJSONObject yields null when "content" is missing or not an object, and that null
			// is passed on to ContentModelImpl.fromJSONObject.
			mContentModelImpl = ContentModelImpl.fromJSONObject(jsonObject.optJSONObject("content"));

			if (jsonObject.has("startTime")) {
				setStartTime(new Long(jsonObject.optLong("startTime")));
			}

		}

	}

}
