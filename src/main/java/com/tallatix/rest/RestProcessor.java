/*
 * Starts background fetches of widget lists and station details and records their progress in
 * content provider rows. Each async method spawns a thread that finds or creates the row for its
 * key, sets its rest status to "getting", and requests an expedited, forced sync for the signed-in
 * account. The listeners returned by the getters write fetched data back with status "atRest", or
 * on error only clear IsTransacting. initialize must run first: the fetch paths and the listeners
 * use mContext, and the fetch paths read the user name from mAhaApplication.
 */
package com.tallatix.rest;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.android.content.AhaContentProvider;
import com.tallatix.android.content.CategoryListCpHelper;
import com.tallatix.android.content.StationDetailCpHelper;
import com.tallatix.android.content.WidgetListModelCpHelper;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.CategoryListDao;
import com.tallatix.android.database.CategoryListManager;
import com.tallatix.android.database.StationDetailDao;
import com.tallatix.android.database.WidgetListManager;
import com.tallatix.android.database.WidgetListModelDao;
import com.tallatix.java.sdk.ICategoryWidgetRequestListener;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.model.CategoryList;
import com.tallatix.model.StationDetail;
import com.tallatix.model.WidgetListModel;

/**
 * Singleton that links callers, the content provider rows that record each request's status, and
 * sync requests to the provider authority.
 */
public class RestProcessor implements IConstants {

    private static final boolean DEBUG = BuildConfig.DEBUG;

    private static final String TAG = RestProcessor.class.getSimpleName();
    private static void log(String s) {
        if (DEBUG) {
            ALog.d(TAG, s);
        }
    }

    public static final RestProcessor Instance = new RestProcessor();

    /**
     * Set only by initialize; null until then, along with mAhaApplication.
     */
    private Context mContext;
    private IAhaApplication mAhaApplication;

    public void initialize(Context context, IAhaApplication ahaApplication) {
        mContext = context;
        mAhaApplication = ahaApplication;
    }

    /**
     * Starts a new plain thread for every call, with no pooling or queueing; the started Thread is
     * returned so callers can join or inspect it.
     */
    private static Thread runOnBackgroundThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }

    /**
     * Runs on the worker thread. Looks up the widget list row whose ServerKey equals categoryPath,
     * creates a placeholder if it is missing, and then asks for a sync that carries the path in
     * its extras.
     */
    private void getWidgetList(final String categoryPath) {
        if (DEBUG) {
            log("getWidgetList categoryPath = " + categoryPath);
        }

        WidgetListModel widgetListModel = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        // The path is passed as a selection argument, not concatenated into the where clause; only
        // the first matching row is read.
        Cursor cursor = contentResolver.query(WidgetListModelCpHelper.CONTENT_URI,
                WidgetListModelCpHelper.sAllColumns, "ServerKey = ?", new String[] {
                    categoryPath
                }, null);
        if (cursor != null) {
            try {
                // cursor.moveToFirst() returns false if there's not a row
                if (cursor.moveToFirst()) {
                    widgetListModel = WidgetListModelDao.Instance.asModel(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        // A new placeholder starts with HasBeenRetrievedFromServer false, RestStatus "getting" and
        // IsTransacting false.
        if (widgetListModel == null) {
            if (DEBUG) {
                log("getWidgetList not found so we're creating a placeholder");
            }
            widgetListModel = new WidgetListModel();
            widgetListModel.setServerKey(categoryPath);
            widgetListModel.setHasBeenRetrievedFromServer(false);
            widgetListModel.setRestStatus("getting");
            widgetListModel.setIsTransacting(false);

            ContentValues values = WidgetListModelDao.Instance.asContentValues(widgetListModel);
            Uri uri = contentResolver.insert(WidgetListModelCpHelper.CONTENT_URI, values);
            if (DEBUG) {
                log("getWidgetListModel after insert uri = " + uri);
            }
        } else {
            if (DEBUG) {
                log("getWidgetListModel found, isTransacting = " + widgetListModel.isTransacting());
            }
            // A row already marked as transacting is left unchanged. Otherwise only its rest
            // status becomes "getting" and the row is rewritten by ServerKey. The sync request
            // below is sent in both cases.
            if (!widgetListModel.isTransacting()) {
                widgetListModel.setRestStatus("getting");
                ContentValues values = WidgetListModelDao.Instance.asContentValues(widgetListModel);
                contentResolver.update(WidgetListModelCpHelper.CONTENT_URI, values,
                        "ServerKey = ?", new String[] {
                            categoryPath
                        });
            }
        }

        // SYNC_EXTRAS_FORCE and SYNC_EXTRAS_EXPEDITED ask the framework to run the sync right away
        // despite the automatic sync setting; the two custom keys tell the sync side which model
        // class and category path to fetch.
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putString("com.tallatix.android.app.syncClassName", WidgetListModel.class.getName());
        extras.putString("com.tallatix.android.app.categoryPath", categoryPath);

        // Without a user name no Account can be built, so the sync is skipped and the row keeps
        // its "getting" status.
        if (mAhaApplication.getUserName() != null) {
            if (DEBUG) {
                log("getWidgetListModel requesting sync");
            }
            // The account is the user name paired with the fixed account type
            // "com.tallatix.android.app".
            Account account = new Account(mAhaApplication.getUserName(), "com.tallatix.android.app");
            ContentResolver.requestSync(account, AhaContentProvider.AUTHORITY, extras);
        } else {
            if (DEBUG) {
                log("getWidgetListModel mAhaApplication.getUserName() returned null");
            }
        }
    }

    /**
     * Returns at once with the started worker thread; the database work and the sync request
     * happen on that thread.
     */
    public Thread getWidgetListAsync(final String categoryPath) {
        if (DEBUG) {
            log("getWidgetListAsync categoryPath = " + categoryPath);
        }

        return runOnBackgroundThread(new Runnable() {

            @Override
            public void run() {
                // Lowers the priority of this worker thread only, so the fetch competes less with
                // foreground work.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                getWidgetList(categoryPath);
            }
        });
    }

    /**
     * Same flow as getWidgetList but keyed by both categoryPath and stationId, so one category
     * path can hold rows for many stations.
     */
    private void getStationDetail(final String categoryPath, final String stationId) {
        if (DEBUG) {
            log("getStationDetail categoryPath = " + categoryPath + ", stationId = " + stationId);
        }

        StationDetail stationDetail = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(StationDetailCpHelper.CONTENT_URI,
                StationDetailCpHelper.sAllColumns, "CategoryPath = ? and StationId = ? ",
                new String[] {
                        categoryPath, stationId
                }, null);
        if (cursor != null) {
            try {
                // cursor.moveToFirst() returns false if there's not a row
                if (cursor.moveToFirst()) {
                    stationDetail = StationDetailDao.Instance.asModel(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        // Placeholder fields match the widget list case, plus the two key columns.
        if (stationDetail == null) {
            if (DEBUG) {
                log("getStationDetail not found so we're creating a placeholder");
            }
            stationDetail = new StationDetail();
            stationDetail.setCategoryPath(categoryPath);
            stationDetail.setStationId(stationId);
            stationDetail.setHasBeenRetrievedFromServer(false);
            stationDetail.setRestStatus("getting");
            stationDetail.setIsTransacting(false);

            ContentValues values = StationDetailDao.Instance.asContentValues(stationDetail);
            Uri uri = contentResolver.insert(StationDetailCpHelper.CONTENT_URI, values);
            if (DEBUG) {
                log("getStationDetail after insert uri = " + uri);
            }
        } else {
            if (DEBUG) {
                log("getStationDetail found, isTransacting = " + stationDetail.isTransacting());
            }
            if (!stationDetail.isTransacting()) {
                stationDetail.setRestStatus("getting");
                ContentValues values = StationDetailDao.Instance.asContentValues(stationDetail);
                contentResolver.update(StationDetailCpHelper.CONTENT_URI, values,
                        "CategoryPath = ? and StationId = ? ", new String[] {
                                categoryPath, stationId
                        });
            }
        }

        // Unlike getWidgetList, the force and expedited flags are added only inside the branch
        // that actually requests the sync.
        Bundle extras = new Bundle();
        extras.putString("com.tallatix.android.app.syncClassName", StationDetail.class.getName());
        extras.putString("com.tallatix.android.app.stationDetailCategoryPath", categoryPath);
        extras.putString("com.tallatix.android.app.stationId", stationId);

        if (mAhaApplication.getUserName() != null) {
            if (DEBUG) {
                log("getStationDetail requesting sync");
            }
            Account account = new Account(mAhaApplication.getUserName(), "com.tallatix.android.app");
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, AhaContentProvider.AUTHORITY, extras);
        } else {
            if (DEBUG) {
                log("getStationDetail mAhaApplication.getUserName() returned null");
            }
        }
    }

    public Thread getStationDetailAsync(final String categoryPath, final String stationId) {
        if (DEBUG) {
            log("getStationDetailAsync categoryPath = " + categoryPath + ", stationId = " + stationId);
        }

        return runOnBackgroundThread(new Runnable() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                getStationDetail(categoryPath, stationId);
            }
        });
    }

    /**
     * Receives station detail results; onResponse overwrites the matching row with the fetched
     * data and onErrorResponse only clears IsTransacting.
     */
    private IStationDetailWidgetRequestListener mStationDetailWidgetRequestListener = new IStationDetailWidgetRequestListener() {

        @Override
        public void onResponse(StationDetailWidget stationDetailWidget) {
            if (DEBUG) {
                log("onResponse");
            }
            // The row key comes from the converted model's getCategoryPath and getStationId, so it
            // reflects the widget's values, not the original request arguments.
            StationDetail stationDetail = new StationDetail(stationDetailWidget);
            stationDetail.setRestStatus("atRest");
            stationDetail.setIsTransacting(false);
            ContentValues values = StationDetailDao.Instance.asContentValues(stationDetail);
            ContentResolver contentResolver = mContext.getContentResolver();
            // Writes go to a URI carrying callerIsSyncAdapter=true, unlike the plain URI that
            // getStationDetail uses for its placeholder writes.
            Uri contentUri = StationDetailCpHelper.CONTENT_URI.buildUpon()
                    .appendQueryParameter("callerIsSyncAdapter", "true")
                    .build();
            contentResolver.update(contentUri, values, "CategoryPath = ? and StationId = ? ",
                    new String[] {
                            stationDetail.getCategoryPath(), stationDetail.getStationId()
                    });
        }

        @Override
        public void onErrorResponse(String categoryPath, String stationId) {
            if (DEBUG) {
                log("onErrorResponse");
            }
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri contentUri = StationDetailCpHelper.CONTENT_URI.buildUpon()
                    .appendQueryParameter("callerIsSyncAdapter", "true")
                    .build();
            // Only IsTransacting changes on error. RestStatus keeps whatever the row had, such as
            // "getting", and no fetched data is written.
            ContentValues values = new ContentValues();
            values.put("IsTransacting", false);
            contentResolver.update(contentUri, values, "CategoryPath = ? and StationId = ? ",
                    new String[] {
                            categoryPath, stationId
                    });
        }
    };

    /**
     * Receives widget list results for the row keyed by ServerKey, following the same success and
     * error pattern as station details.
     */
    private IWidgetListRequestListener mWidgetListRequestListener = new IWidgetListRequestListener() {

        @Override
        public void onResponse(WidgetList widgetList) {
            if (DEBUG) {
                log("onResponse");
            }
            WidgetListModel widgetListModel = new WidgetListModel(widgetList);
            // The manager is called before RestStatus and IsTransacting are set on the model; the
            // provider update below is what carries "atRest" and false.
            WidgetListManager.saveWidgetListByKey(widgetListModel);
            widgetListModel.setRestStatus("atRest");
            widgetListModel.setIsTransacting(false);
            ContentValues values = WidgetListModelDao.Instance.asContentValues(widgetListModel);
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri contentUri = WidgetListModelCpHelper.CONTENT_URI.buildUpon()
                    .appendQueryParameter("callerIsSyncAdapter", "true")
                    .build();
            contentResolver.update(contentUri, values, "ServerKey = ?", new String[] {
                widgetListModel.getServerKey()
            });
        }

        @Override
        public void onErrorResponse(String categoryPath) {
            if (DEBUG) {
                log("onErrorResponse");
            }
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri contentUri = WidgetListModelCpHelper.CONTENT_URI.buildUpon()
                    .appendQueryParameter("callerIsSyncAdapter", "true")
                    .build();
            // On error, only IsTransacting is reset for the row whose ServerKey equals
            // categoryPath.
            ContentValues values = new ContentValues();
            values.put("IsTransacting", false);
            contentResolver.update(contentUri, values, "ServerKey = ?", new String[] {
                categoryPath
            });
        }
    };

    /**
     * Same pattern for category lists, written to CategoryListCpHelper's table; no method in this
     * class starts a category fetch.
     */
    private ICategoryWidgetRequestListener mCategoryWidgetRequestListener = new ICategoryWidgetRequestListener() {

        @Override
        public void onResponse(CategoryWidget categoryWidget) {
            if (DEBUG) {
                log("onResponse");
            }
            CategoryList categoryList = new CategoryList(categoryWidget);
            CategoryListManager.saveCategoryListByKey(categoryList);
            categoryList.setRestStatus("atRest");
            categoryList.setIsTransacting(false);
            ContentValues values = CategoryListDao.Instance.asContentValues(categoryList);
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri contentUri = CategoryListCpHelper.CONTENT_URI.buildUpon()
                    .appendQueryParameter("callerIsSyncAdapter", "true")
                    .build();
            contentResolver.update(contentUri, values, "ServerKey = ?", new String[] {
                categoryList.getServerKey()
            });
        }

        @Override
        public void onErrorResponse(String categoryPath) {
            if (DEBUG) {
                log("onErrorResponse");
            }
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri contentUri = CategoryListCpHelper.CONTENT_URI.buildUpon()
                    .appendQueryParameter("callerIsSyncAdapter", "true")
                    .build();
            ContentValues values = new ContentValues();
            values.put("IsTransacting", false);
            contentResolver.update(contentUri, values, "ServerKey = ?", new String[] {
                categoryPath
            });
        }
    };

    /**
     * Each getter returns the listener field created along with the singleton, so repeated calls
     * return the same object.
     */
    public IStationDetailWidgetRequestListener getStationDetailWidgetRequestListener() {
        return mStationDetailWidgetRequestListener;
    }

    public IWidgetListRequestListener getWidgetListRequestListener() {
        return mWidgetListRequestListener;
    }

    public ICategoryWidgetRequestListener getCategoryWidgetRequestListener() {
        return mCategoryWidgetRequestListener;
    }

}
