/*
 * Runs the sync pass for station details. onPerformSync reads a category path and station id from
 * the extras. When both are present, the matching row is loaded through the ContentResolver and
 * synced. Otherwise every row the DAO reports as not at rest and not transacting is synced.
 * Syncing a row first sets isTransacting and writes it through StationDetailDao, then asks the
 * app's Session for the station detail widget using RestProcessor's listener.
 */
package com.tallatix.android.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.StationDetailDao;
import com.tallatix.java.sdk.Session;
import com.tallatix.model.StationDetail;
import com.tallatix.model.SyncableModel;
import com.tallatix.rest.RestProcessor;

import java.util.List;

public class StationDetailSaHelper implements IConstants {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = StationDetailSaHelper.class.getSimpleName();

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Returns the first row matching both categoryPath and stationId as a model, or null when the
     * resolver yields no cursor or no rows. The cursor is closed in finally even if asModel
     * throws.
     */
    private static StationDetail getStationDetail(ContentResolver cr, Uri uri, String categoryPath, String stationId) {
        if (DEBUG) {
            log("getStationDetail categoryPath = " + categoryPath + ", stationId = " + stationId);
        }
        StationDetail model = null;
        Cursor cursor = cr.query(uri,
                    StationDetailDao.COLUMN_NAME_ARRAY,
                    "CategoryPath = ? and StationId = ? ",
                    new String[]{categoryPath, stationId},
                    null);
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    model = StationDetailDao.Instance.asModel(cursor);
                } else {
                    if (DEBUG) {
                        log("getStationDetail cursor.moveToFirst() returned false");
                    }
                }
            } finally {
                cursor.close();
            }
        } else {
            if (DEBUG) {
                log("getStationDetail cursor is null");
            }
        }
        return model;
    }

    /**
     * If the application has no Session, nothing is requested and the call only logs.
     */
    private static void requestStationDetail(IAhaApplication app, String categoryPath, String stationId) {
        if (DEBUG) {
            log("requestStationDetail categoryPath = " + categoryPath + ", stationId = " + stationId);
        }
        Session ahaSession = app.getAhaSession();
        if (null != ahaSession) {
            ahaSession.requestStationDetailWidget(categoryPath, stationId,
                        RestProcessor.Instance.getStationDetailWidgetRequestListener());
        } else {
            if (DEBUG) {
                log("requestStationDetail ahaSession is null");
            }
        }
    }

    /**
     * The row is skipped when it is missing or already marked transacting, so a sync already in
     * flight is not started twice.
     */
    private static void syncStationDetailByCategoryPathAndStationId(IAhaApplication app, Context context, String categoryPath, String stationId) {
        if (DEBUG) {
            log("syncStationDetailByCategoryPathAndStationId categoryPath = " + categoryPath + ", stationId = " + stationId);
        }
        ContentResolver cr = context.getContentResolver();
        // StationDetailCpHelper.query skips its column check when this parameter is "true".
        Uri uri = StationDetailCpHelper.CONTENT_URI.buildUpon()
                    .appendQueryParameter("callerIsSyncAdapter", "true")
                    .build();
        StationDetail model = getStationDetail(cr, uri, categoryPath, stationId);
        if (null != model) {
            if (!(model.isTransacting())) {
                syncModel(app, model);
            } else {
                if (DEBUG) {
                    log("syncStationDetailByCategoryPathAndStationId stationDetail isTransacting is true");
                }
            }
        } else {
            if (DEBUG) {
                log("syncStationDetailByCategoryPathAndStationId stationDetail is null");
            }
        }
    }

    /**
     * Sets the flag on the in-memory model and persists the whole model through the DAO update.
     */
    private static void setIsTransactingInDb(StationDetail model, boolean isTransacting) {
        if (DEBUG) {
            log("setIsTransactingInDb");
        }
        model.setIsTransacting(isTransacting);
        StationDetailDao.Instance.update(model);
    }

    private static void requestModel(IAhaApplication app, StationDetail model) {
        if (DEBUG) {
            log("requestModel " + model.getCategoryPath() + ", " + model.getStationId());
        }
        requestStationDetail(app, model.getCategoryPath(), model.getStationId());
    }

    /**
     * The row is marked transacting before the request is sent, so a later pass sees isTransacting
     * as true and skips it.
     */
    private static void syncModel(IAhaApplication app, StationDetail model) {
        if (DEBUG) {
            log("syncModel");
        }
        setIsTransactingInDb(model, true);
        requestModel(app, model);
    }

    private static void syncAllNotAtRestAndNotTransacting(IAhaApplication app) {
        if (DEBUG) {
            log("syncAllNotAtRestAndNotTransacting");
        }
        // Each element is cast to StationDetail, so the DAO list must hold only that type, or a
        // ClassCastException stops the loop.
        List<SyncableModel> modelList = StationDetailDao.Instance.getByNotAtRestAndNotTransacting();
        for (SyncableModel model : modelList) {
            syncModel(app, (StationDetail) model);
        }
    }

    /**
     * Null extras do nothing. Bundle.getString returns null for a missing key, so supplying only
     * one of the two keys falls through to the sync-all branch.
     */
    public static void onPerformSync(IAhaApplication app, Context context, Bundle extras) {
        if (DEBUG) {
            log("onPerformSync");
        }
        String categoryPath;
        String stationId;
        if (null != extras) {
            categoryPath = extras.getString("com.tallatix.android.app.stationDetailCategoryPath");
            stationId = extras.getString("com.tallatix.android.app.stationId");
            if (DEBUG) {
                log("onPerformSync categoryPath = " + categoryPath + ", stationId = " + stationId);
            }
            if ((null != categoryPath) && (null != stationId)) {
                syncStationDetailByCategoryPathAndStationId(app, context, categoryPath, stationId);
            } else {
                syncAllNotAtRestAndNotTransacting(app);
            }
        }
    }
}
