/*
 * Holds a list identifier and a list of station models parsed from a JSON array. fromJSONArray
 * turns each array element into a StationModelImpl in array order; it never sets the identifier,
 * which has to be supplied through setStationListId.
 */
package com.tallatix.java.sdk.model.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.model.IStationModel;
import com.tallatix.java.sdk.model.IStationModelList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationModelListImpl implements IStationModelList, IJsonFieldNameConstants {

	protected String mStationListId;
	protected List mStationList;

	public void setStationListId(final String stationListId) {
		this.mStationListId = stationListId;
	}

	public String getStationListId() {
		return mStationListId;
	}

	public void setStationList(final List stationList) {
		this.mStationList = stationList;
	}

	public List getStationList() {
		// Returns a copy, so changes made by the caller do not reach the stored list.
		return new ArrayList(mStationList);
	}

	public static IStationModelList fromJSONArray(final JSONArray jsonArray) throws JSONException {

		StationModelListImpl listModelImpl = new StationModelListImpl();

		// A null array leaves the station list field null.
		if (jsonArray != null) {

			List list = new ArrayList();

			for (int index = 0; index < jsonArray.length(); index++) {

				// A non-object element makes getJSONObject throw, and because the list is stored
				// only after the loop, no partial list is kept.
				JSONObject stationJsonObject = jsonArray.getJSONObject(index);
				IStationModel stationModel = StationModelImpl.fromJSONObject(stationJsonObject);

				list.add(stationModel);

			}

			listModelImpl.setStationList(list);

		}

		return listModelImpl;

	}

	public JSONArray toJsonArray() throws JSONException {
		// Builds the array from the stored list's elements in order.
		return new JSONArray(mStationList);
	}
}
