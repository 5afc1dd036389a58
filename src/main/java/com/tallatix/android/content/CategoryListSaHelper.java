/*
 * Handles a sync for one category path taken from the sync extras. It reads the matching
 * CategoryList row through the content provider, flagged as a sync adapter caller. If such a row
 * exists, it asks the Aha session to fetch that category widget again, and RestProcessor's
 * listener receives the response. No request is made when the extras or the path are missing, when
 * no row matches, or when the application has no session.
 */
package com.tallatix.android.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.CategoryListDao;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.CategoryList;
import com.tallatix.rest.RestProcessor;

/**
 * CategoryListSaHelper class provides implementations for synchronizing CategoryList REST calls.
 */
public class CategoryListSaHelper implements IConstants, IDbConstants {

    /**
     * Define Log tag.
     */
    private final static boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = CategoryListSaHelper.class.getSimpleName();

    private static void log(String msg) {
        if (DEBUG) {
            ALog.d(TAG, msg);
        }
    }
    
    /**
     * Selects the row whose ServerKey equals the category path and converts the first row to a
     * model. Returns null when the cursor is null or empty. The finally block closes the cursor
     * even if asModel throws.
     */
    private static CategoryList getCategoryList(ContentResolver contentResolver, Uri contentUri, String categoryPath) {
        if (DEBUG) log("getCategoryList categoryPath = " + categoryPath);

        CategoryList categoryList  = null;
        Cursor cursor = contentResolver.query(contentUri, 
                                               CategoryListDao.COLUMN_NAME_ARRAY, 
                                               "ServerKey = ?", 
                                               new String[] {categoryPath}, 
                                               null);
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    categoryList = CategoryListDao.Instance.asModel(cursor);
                } else {
                    if (DEBUG) log("getCategoryList cursor.moveToFirst() returned false");
                }
            } finally {
                cursor.close();
            }
        } else {
            if (DEBUG) log("getCategoryList cursor is null");
        }

        return categoryList;
    }

    /**
     * The REST call is only issued here; its result goes to RestProcessor's listener, not back to
     * this class.
     */
    private static void requestCategoryList(IAhaApplication ahaApplication, String categoryPath) {
        if (DEBUG) log("requestCategoryList categoryPath = " + categoryPath);

        Session session = ahaApplication.getAhaSession();
        if (null != session) {
            session.requestCategoryWidget(categoryPath,                
                                        RestProcessor.Instance.getCategoryWidgetRequestListener());
        } else {
            if (DEBUG) log("requestCategoryList ahaSession is null");
        }
    }
    
    private static void syncCategoryListByCategoryPath(IAhaApplication ahaApplication, Context context, String categoryPath) {
        if (DEBUG) log("syncCategoryListByCategoryPath categoryPath = " + categoryPath);

        ContentResolver contentResolver = context.getContentResolver();
        // The callerIsSyncAdapter=true query parameter makes CategoryListCpHelper.query skip its
        // projection check against sAllColumns on Honeycomb and later.
        Uri contentUri = CategoryListCpHelper.CONTENT_URI.buildUpon().appendQueryParameter(AhaContentProvider.CALLER_IS_SYNCADAPTER, "true").build();
        CategoryList categoryList = getCategoryList(contentResolver, contentUri, categoryPath);
        // Only a path already stored locally is refreshed; a path with no row is logged and
        // skipped.
        if (null != categoryList) {
            requestCategoryList(ahaApplication, categoryPath);
        } else {
            if (DEBUG) log("syncCategoryListByCategoryPath categoryList is null");
        }
        
    }
    
    /**
     * Entry point for a sync run; extras must map KEY_categoryPath to a path string, and that path
     * leads to one lookup and at most one request.
     */
    public static void onPerformSync(IAhaApplication ahaApplication, Context context, Bundle extras) {
        if (DEBUG) log("onPerformSync");
        
        if (null != extras) {
            String categoryPath = extras.getString(KEY_categoryPath);
            if (DEBUG) log("onPerformSync categoryPath = " + categoryPath);
            if (null != categoryPath) {
                syncCategoryListByCategoryPath(ahaApplication, context, categoryPath);
            }
        }
    }
    
}
