/*
 * Parses a content update JSON object into a version string, two paging flags, a delete-all flag
 * and four lists built from its instructions array, and writes a reduced form back out.
 * fromJSONObject creates an empty instance and hands the object to initializeFromJSONObject. That
 * method reads the top-level fields, then routes each instruction to one of four populate methods
 * by the first key it carries. Each populate method creates its list on first use and appends to
 * it, so several instructions of one kind accumulate into one list. Getters return a new empty
 * list for any kind that never appeared.
 */
package com.tallatix.java.sdk.model.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentUpdateModelImpl implements IJsonFieldNameConstants{

	/**
	 * The four lists stay null until an instruction of their kind is parsed; the getters below
	 * turn null into a fresh empty list.
	 */
	private List mContentUpdateList;
	private List mInjectedContentList;
	private List mContentIdsToBeDeletedList;
	private List mUpdatedOrderedList;
	private String mContentVer;
	private boolean mIsDeleteAll;
	private boolean mMoreNext;
	private boolean mMorePrev;

	public static ContentUpdateModelImpl fromJSONObject(final JSONObject jsonObject) throws JSONException {
		ContentUpdateModelImpl contentUpdateModelImpl = new ContentUpdateModelImpl();
		contentUpdateModelImpl.initializeFromJSONObject(jsonObject);
		return contentUpdateModelImpl;
	}

	private void initializeFromJSONObject(JSONObject jsonObject)	throws JSONException {

		// A null object yields an instance with a null version, false flags and no lists.
		if (jsonObject != null) {

			// optString and optBoolean do not throw on a missing key; optBoolean falls back to
			// false.
			setContentVer(jsonObject.optString("contentVer"));
			setHasMorePreviousContent(jsonObject.optBoolean("morePrev"));
			setHasMoreNextContent(jsonObject.optBoolean("moreNext"));

			// A missing instructions key leaves all four lists null.
			JSONArray instructionsJSONArray = jsonObject.optJSONArray("instructions");

			if (instructionsJSONArray != null) {

				int instructionsJSONArrayLength = instructionsJSONArray.length();

				for (int index = 0; index < instructionsJSONArrayLength; index++) {

					// getJSONObject throws JSONException when an element is not an object, which
					// aborts the whole parse.
					JSONObject instructionJSONObject = instructionsJSONArray.getJSONObject(index);

					// The checks run in a fixed order and only the first matching key is handled,
					// so an instruction such as {"delete":[...],"update":[...]} feeds only the
					// delete list, and objects with none of the five keys are skipped. A later
					// deleteAll instruction overwrites the value set by an earlier one.
					if (instructionJSONObject.has("deleteAll")) {
						setIsDeleteAll(instructionJSONObject.optBoolean("deleteAll"));
					} else if (instructionJSONObject.has("delete")) {
						populateContentIdsToBeDeleted(instructionJSONObject.optJSONArray("delete"));
					} else if (instructionJSONObject.has("update")) {
						populateContentUpdateList(instructionJSONObject.optJSONArray("update"));
					} else if (instructionJSONObject.has("inject")) {
						populateInjectedContentList(instructionJSONObject.optJSONArray("inject"));
					} else if (instructionJSONObject.has("order")) {
						populateContentIdsOrder(instructionJSONObject.optJSONArray("order"));
					}

				}

			}

		}

	}

	private void populateContentIdsOrder(JSONArray updatedOrderArray) throws JSONException {

		int length = updatedOrderArray.length();

		if( mUpdatedOrderedList == null ) {
			mUpdatedOrderedList = new ArrayList();
		}

		// Elements are appended as the raw values get returns, with no conversion; for example
		// order arrays ["a","b"] and then ["c"] give ["a","b","c"].
		for( int index = 0; index < length; index++ ) {
			mUpdatedOrderedList.add(updatedOrderArray.get(index));
		}

	}

	private void populateContentIdsToBeDeleted( JSONArray deletedContentIdsArray ) throws JSONException {

		int length = deletedContentIdsArray.length();

		if( mContentIdsToBeDeletedList == null ) {
			mContentIdsToBeDeletedList = new ArrayList();
		}

		for( int index = 0; index < length; index++ ) {
			mContentIdsToBeDeletedList.add(deletedContentIdsArray.get(index));
		}

	}

	private void populateContentUpdateList(final JSONArray contentUpdateArray) throws JSONException {

		int contentUpdateLength = contentUpdateArray.length();

		if( mContentUpdateList == null ) {
			mContentUpdateList = new ArrayList();
		}

		for( int index = 0; index < contentUpdateLength; index++ ) {

			JSONObject contentUpdateObject = contentUpdateArray.getJSONObject(index);

			// Each element is parsed into its own ContentModelImpl; the injected list below wraps
			// its elements in InjectedContentModelImpl instead.
			mContentUpdateList.add(ContentModelImpl.fromJSONObject(contentUpdateObject));

		}

	}

	private void populateInjectedContentList(final JSONArray injectedContentArray) throws JSONException {

		int injectedContentLength = injectedContentArray.length();

		if( mInjectedContentList == null ) {
			mInjectedContentList = new ArrayList();
		}

		for( int index = 0; index < injectedContentLength; index++ ) {

			JSONObject injectedContentObject = injectedContentArray.getJSONObject(index);

			mInjectedContentList.add(InjectedContentModelImpl.fromJSONObject(injectedContentObject));

		}

	}

	/**
	 * Writes the version and both paging flags, plus an instructions array holding one object with
	 * the deleteAll flag. The four lists are not written, so parsing this output again restores
	 * the flags and version with every list empty.
	 */
	public JSONObject toJsonObject() throws JSONException {

		JSONObject config = new JSONObject();

		config.put("contentVer", getContentVer());
		config.put("moreNext", hasMoreNextContent());
		config.put("morePrev", hasMorePreviousContent());

		JSONArray instructionArray = new JSONArray();
		instructionArray.put(0, new JSONObject().put("deleteAll", isDeleteAll()));

		config.putOpt("instructions", instructionArray);

		return config;
	}

	public boolean hasMoreNextContent() {
		return mMoreNext;
	}

	protected void setHasMoreNextContent(final boolean more) {
		mMoreNext = more;
	}

	public boolean hasMorePreviousContent() {
		return mMorePrev;
	}

	protected void setHasMorePreviousContent(final boolean more) {
		mMorePrev = more;
	}

	public boolean isDeleteAll() {
		return mIsDeleteAll;
	}

	protected void setIsDeleteAll(boolean isDeleteAll) {
		mIsDeleteAll = isDeleteAll;
	}

	public String getContentVer() {
		return mContentVer;
	}

	protected void setContentVer(String contentVer) {
		mContentVer = contentVer;
	}

	/**
	 * Returns the internal list when present, so a caller that modifies it changes this model; the
	 * empty list returned otherwise is not kept. The three getters below work the same way.
	 */
	public List getContentUpdateList() {

		if (mContentUpdateList == null) {
			return new ArrayList();
		}

		return mContentUpdateList;

	}

	public List getContentIdsToBeDeletedList() {
		if (mContentIdsToBeDeletedList == null) {
			return new ArrayList();
		}
		return mContentIdsToBeDeletedList;
	}

	public List getInjectedContentList() {
		if (mInjectedContentList == null) {
			return new ArrayList();
		}
		return mInjectedContentList;
	}

	public List getUpdatedOrderedList() {
		if (mUpdatedOrderedList == null) {
			return new ArrayList();
		}
		return mUpdatedOrderedList;
	}
}
