/*
 * Storable form of a category widget. The copy constructor takes the source widget's server key,
 * sub-header, page base URL and sub-categories, turning each sub-category into a CategoryListItem
 * numbered by its position. The data URL is not copied there and is only set through setDataUrl.
 * isIndenticalTo compares all five values, checking the item lists entry by entry in order.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.SubCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryList extends SyncableModel implements CategoryWidget {

    protected String                mDataUrl;
    protected String                mServerKey;
    protected String                mSubHeader;
    protected String                mPageBaseURL;
    protected List<CategoryListItem> mSubCategoriesList;

    public CategoryList() {
    }

    public CategoryList(final CategoryWidget cw) {
        mServerKey = cw.getServerKey();
        mSubHeader = cw.getSubHeader();
        mPageBaseURL = cw.getPageBaseUrl();
        // The source must return a non-null sub-category list, or the loop below throws
        // NullPointerException.
        mSubCategoriesList = new ArrayList<CategoryListItem>();
        int index = 0;
        for (final Object entry : cw.getSubCategoriesList()) {
            // Each entry must be a SubCategory, or the cast throws ClassCastException.
            final SubCategory cat = (SubCategory) entry;
            // Null entries are skipped, and the index only grows on added items, so [a, null, b]
            // gives a index 0 and b index 1.
            if (cat != null) {
                mSubCategoriesList.add(new CategoryListItem(cat, index++));
            }
        }
    }
    
    @Override
    public String getDataUrl() {
        return mDataUrl;
    }

    public void setDataUrl(final String s) {
        mDataUrl = s;
    }

    @Override
    public String getServerKey() {
        return mServerKey;
    }
    
    public void setServerKey(final String s) {
        mServerKey = s;
    }

    @Override
    public String getSubHeader() {
        return mSubHeader;
    }
    
    public void setSubHeader(final String s) {
        mSubHeader = s;
    }

    @Override
    public String getPageBaseUrl() {
        return mPageBaseURL;
    }

    public void setPageBaseUrl(final String s) {
        mPageBaseURL = s;
    }

    @Override
    public List<CategoryListItem> getSubCategoriesList() {
        return mSubCategoriesList;
    }

    public void setSubCategoriesList(final List<CategoryListItem> list) {
        mSubCategoriesList = list;
    }
    
    /**
     * A null list matches only another null list; otherwise the sizes must match and the items
     * must match pairwise in order, so [x, y] against [y, x] is false.
     */
    private boolean listsAreEqual(final List<CategoryListItem> list1, final List<CategoryListItem> list2) {
        boolean r = true;
        if (list1 != null) {
            if (list2 != null) {
                if (list1.size() == list2.size()) {
                    int index = 0;
                    for (final CategoryListItem i1 : list1) {
                        final CategoryListItem i2 = list2.get(index++);
                        // A null item in list1 would throw here; the copy constructor never adds
                        // one.
                        if (!i1.isIndenticalTo(i2)) {
                            r = false;
                            break;
                        }
                    }
                } else {
                    r = false;
                }
            } else {
                r = false;
            }
        } else if (list2 != null) {
            r = false;
        }
        return r;
    }

    
    public boolean isIndenticalTo(final CategoryList item) {
        // TextUtils.equals treats two nulls as equal; item itself must be non-null.
        return TextUtils.equals(mDataUrl, item.mDataUrl) &&
                TextUtils.equals(mServerKey, item.mServerKey) &&
                TextUtils.equals(mSubHeader, item.mSubHeader) &&
                TextUtils.equals(mPageBaseURL, item.mPageBaseURL) &&            
                listsAreEqual(mSubCategoriesList, item.mSubCategoriesList);
    }
}
