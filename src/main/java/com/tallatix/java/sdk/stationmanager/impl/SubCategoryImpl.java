package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.SubCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryImpl implements SubCategory, IJsonFieldNameConstants {

    protected String mSubCategoryName;
    protected String mQueryStringURL;

    /**
     * Returns the subcategory name.
     *
     * @return The subcategory name as a String.
     */
    @Override
    public String getSubCategoryName() {
        return (mSubCategoryName != null) ? new String(mSubCategoryName) : null;
    }

    /**
     * Returns the query string URL.
     *
     * @return The query string URL as a String.
     */
    @Override
    public String getQueryStringURL() {
        return (mQueryStringURL != null) ? new String(mQueryStringURL) : null;
    }

    /**
     * Sets the subcategory name.
     *
     * @param subCategoryName The subcategory name.
     */
    public void setSubCategoryName(String subCategoryName) {
        mSubCategoryName = (subCategoryName == null) ? null : new String(subCategoryName);
    }

    /**
     * Sets the query string URL.
     *
     * @param queryStringURL The query string URL.
     */
    public void setQueryStringURL(String queryStringURL) {
        mQueryStringURL = (queryStringURL == null) ? null : new String(queryStringURL);
    }

    /**
     * Missing name or queryString keys become "", not null. A null argument gives an object with
     * both fields null.
     */
    public static SubCategory fromJSONObject(JSONObject json) throws JSONException {
        SubCategoryImpl subCategory = new SubCategoryImpl();
        if(json != null)
        {
            subCategory.setSubCategoryName(json.optString("name"));
            subCategory.setQueryStringURL(json.optString("queryString"));
        }
        return subCategory;
    }

    /**
     * Returns the JSONObject for this subcategory.
     */
    public JSONObject toJSONObject() throws JSONException {
        // Empty strings are skipped as well as nulls, so a key missing on input stays missing on
        // output instead of becoming "". The object is not wrapped, matching what fromJSONObject
        // reads.
        JSONObject json = new JSONObject();
        if(mSubCategoryName != null && !mSubCategoryName.equals(""))
            json.put("name", getSubCategoryName());
        if(mQueryStringURL != null && !mQueryStringURL.equals(""))
            json.put("queryString", getQueryStringURL());
        return json;
    }
}
