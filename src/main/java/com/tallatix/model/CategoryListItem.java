/*
 * One sub-category entry holding its name, query URL, its position in the parent list and the
 * parent's id, built from a SubCategory plus that position. isIndenticalTo compares those four
 * values but not the id inherited from BaseModel.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.SubCategory;

public class CategoryListItem extends BaseModel {

    protected long   mCategoryListId;
    protected int    mIndex;
    protected String mName;
    protected String mQuery;

    public CategoryListItem() {
    }

    /**
     * The parent id is not set here and stays 0 until setCategoryListId is called, while the
     * inherited id starts at -1.
     */
    public CategoryListItem(final SubCategory sc, final int index) {
        mName = sc.getSubCategoryName();
        mQuery = sc.getQueryStringURL();
        mIndex = index;
    }

    public long getCategoryListId() {
        return mCategoryListId;
    }

    public void setCategoryListId(final long id) {
        mCategoryListId = id;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(final int index) {
        mIndex = index;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String s) {
        mName = s;
    }

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(final String s) {
        mQuery = s;
    }

    public boolean isIndenticalTo(final CategoryListItem item) {
        // TextUtils.equals treats two null names or queries as equal; item must be non-null.
        return mCategoryListId == item.mCategoryListId &&
                 mIndex == item.mIndex &&
                 TextUtils.equals(mName, item.mName) &&
                 TextUtils.equals(mQuery, item.mQuery);
    }
}
