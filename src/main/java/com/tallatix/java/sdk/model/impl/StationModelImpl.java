/*
 * Maps one station JSON object onto flat fields: identity and last-played data, the nested
 * stationState values, preset and order positions, a StationDescriptionImpl and a
 * ContentUpdateModelImpl. initializeFromJSONObject reads each key only when present, so an absent
 * key leaves its field as it was, which is null on a fresh instance from fromJSONObject.
 * toJsonObject rebuilds the nested layout from the getters. The action results and error fields
 * are never read from JSON and change only through their setters.
 */
package com.tallatix.java.sdk.model.impl;

import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.model.IStationModel;

import org.json.JSONException;
import org.json.JSONObject;

public class StationModelImpl implements IStationModel, IJsonFieldNameConstants {

	protected String mUsrStationId;
	protected String mLastPlayedContent;
	/**
	 * Boxed types let null stand for a key that was absent.
	 */
	protected Long mLastPlayedContentDate;
	protected Long mStationStateVer;
	protected String mStationStateStatus;
	protected String mStationStateExtAppStatus;
	protected String mStationStateExtAppUrl;
	protected Integer mPresetIndex;
	protected Integer mStationOrder;
	protected StationDescriptionImpl mStationDescription;
	protected String mContentVersion;
	protected String mActionResults;
	protected ContentUpdateModelImpl mContentUpdate;
	protected String mError;

	public static StationModelImpl fromJSONObject(final JSONObject jsonObject) throws JSONException {
		StationModelImpl stationImpl = new StationModelImpl();
		stationImpl.initializeFromJSONObject(jsonObject);
		return stationImpl;
	}

	/**
	 * Public and does not reset anything: calling it on an already filled instance overwrites only
	 * the fields whose keys appear and keeps the rest.
	 */
	public void initializeFromJSONObject(final JSONObject jsonObject) throws JSONException {

		if (jsonObject != null) {

			if (jsonObject.has("usrStationId")) {
				setUsrStationId(jsonObject.optString("usrStationId"));
			}

			if (jsonObject.has("lastPlayedContent")) {
				setLastPlayedContent(jsonObject.optString("lastPlayedContent"));
			}

			if (jsonObject.has("lastPlayedContentDate")) {
				// getLong throws JSONException when the value cannot be read as a number, ending
				// the parse, while presetIndex and stationOrder below use optInt, which falls back
				// to 0.
				setLastPlayedContentDate(new Long(jsonObject.getLong("lastPlayedContentDate")));
			}

			// Without a stationState object all four state fields are left untouched.
			JSONObject stationState = jsonObject.optJSONObject("stationState");

			if (stationState != null) {

				if (stationState.has("stateVer")) {
					setStationStateVer(new Long(stationState.getLong("stateVer")));
				}

				if (stationState.has("status")) {
					setStationStateStatus(stationState.optString("status"));
				}

				if (stationState.has("extAppStatus")) {
					setStationStateExtAppStatus(stationState.optString("extAppStatus"));
				}

				if (stationState.has("extAppUrl")) {
					setStationStateExtAppUrl(stationState.optString("extAppUrl"));
				}

			}

			if (jsonObject.has("presetIndex")) {
				setPresetIndex(new Integer(jsonObject.optInt("presetIndex")));
			}

			if (jsonObject.has("stationOrder")) {
				setStationOrder(new Integer(jsonObject.optInt("stationOrder")));
			}

			JSONObject descriptionObject = jsonObject.optJSONObject("description");

			// The description is replaced only when the key holds an object; otherwise the field
			// keeps its prior value.
			if (descriptionObject != null) {

				StationDescriptionImpl descriptionImpl = StationDescriptionImpl.fromJSONObject(descriptionObject);
				setStationDescription(descriptionImpl);
			}

			JSONObject contentUpdate = new JSONObject();

			contentUpdate = jsonObject.optJSONObject("contentUpdate");

			// The parsed update's contentVer is copied into mContentVersion, so getContentVersion
			// reports it until setContentVersion is called again.
			if (contentUpdate != null) {
				mContentUpdate = ContentUpdateModelImpl.fromJSONObject(contentUpdate);
				setContentVersion(mContentUpdate.getContentVer());
			}

		}

	}

	/**
	 * org.json's put drops a key whose value is null, so absent fields are left out, while
	 * stationState is always written, as an empty object when all four state fields are null.
	 */
	public JSONObject toJsonObject() throws JSONException {

		JSONObject stationJsonObject = new JSONObject();

		stationJsonObject.put("usrStationId", getUsrStationId());
		stationJsonObject.put("lastPlayedContent", getLastPlayedContent());
		stationJsonObject.put("lastPlayedContentDate", getLastPlayedContentDate());

		JSONObject stationStateJsonObject = new JSONObject();
		stationStateJsonObject.put("stateVer", getStationStateVer());
		stationStateJsonObject.put("status", getStationStateStatus());
		stationStateJsonObject.put("extAppStatus", getStationStateExtAppStatus());
		stationStateJsonObject.put("extAppUrl", getStationStateExtAppUrl());
		stationJsonObject.put("stationState", stationStateJsonObject);
		stationJsonObject.put("presetIndex", getPresetIndex());
		stationJsonObject.put("stationOrder", getStationOrder());

		// The cast matches the field's declared type, StationDescriptionImpl, which
		// setStationDescription requires.
		StationDescriptionImpl stationDescriptionImpl = (StationDescriptionImpl) getStationDescription();
		stationJsonObject.put("description", stationDescriptionImpl.toJSONObject());
		stationJsonObject.put("contentUpdate", getContentUpdate().toJsonObject());

		return stationJsonObject;
	}

	public String getUsrStationId() {
		return mUsrStationId;
	}

	public String getContentVersion() {
		return mContentVersion;
	}

	public void setContentVersion(String value) {
		mContentVersion = value;
	}

	public String getLastPlayedContent() {
		return mLastPlayedContent;
	}

	public Long getLastPlayedContentDate() {
		return mLastPlayedContentDate;
	}

	public Long getStationStateVer() {
		return mStationStateVer;
	}

	public String getStationStateStatus() {
		return mStationStateStatus;
	}

	public String getStationStateExtAppStatus() {
		return mStationStateExtAppStatus;
	}

	public String getStationStateExtAppUrl() {
		return mStationStateExtAppUrl;
	}

	public Integer getPresetIndex() {
		return mPresetIndex;
	}

	/**
	 * Both description getters return the same object, typed as the interface here and as the
	 * implementation below.
	 */
	public StationDescription getStationDescription() {
		return mStationDescription;
	}

	public StationDescriptionImpl getStationDescriptionImpl() {
		return mStationDescription;
	}

	public String getActionResults() {
		return mActionResults;
	}

	public ContentUpdateModelImpl getContentUpdate() {
		return mContentUpdate;
	}

	public Integer getStationOrder() {
		return mStationOrder;
	}

	public String getError() {
		return mError;
	}

	public void setUsrStationId(final String usrStationId) {
		this.mUsrStationId = usrStationId;
	}

	public void setLastPlayedContent(final String lastPlayedContent) {
		this.mLastPlayedContent = lastPlayedContent;
	}

	public void setLastPlayedContentDate(final Long lastPlayedContentDate) {
		this.mLastPlayedContentDate = lastPlayedContentDate;
	}

	public void setStationStateVer(final Long stateVer) {
		this.mStationStateVer = stateVer;
	}

	public void setStationStateStatus(final String status) {
		this.mStationStateStatus = status;
	}

	public void setStationStateExtAppStatus(final String extAppStatus) {
		this.mStationStateExtAppStatus = extAppStatus;
	}

	public void setStationStateExtAppUrl(final String extAppUrl) {
		this.mStationStateExtAppUrl = extAppUrl;
	}

	public void setPresetIndex(final Integer presetIndex) {
		this.mPresetIndex = presetIndex;
	}

	public void setStationDescription(final StationDescriptionImpl stationDescription) {
		this.mStationDescription = stationDescription;
	}

	public void setActionResults(final String actionResults) {
		mActionResults = actionResults;
	}

	public void setContentUpdate(final ContentUpdateModelImpl contentUpdateModelImpl) {
		mContentUpdate = contentUpdateModelImpl;
	}

	public void setStationOrder(final Integer stationOrder) {
		mStationOrder = stationOrder;
	}

	public void setError(final String error) {
		mError = error;
	}

}
