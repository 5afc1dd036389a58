/*
 * Applies station lists from server responses to the local database and notifies observers of the
 * content URIs that changed. processStationList runs each station through the station manager
 * inside one database transaction and can mark stations missing from the list as deleted. It sends
 * one station notification chosen by the merged status. After that transaction ends, it applies
 * each station's content update instructions through processStationModelContentUpdate. Subclasses
 * must call initialize with a Context first, because notifications go through mContext's content
 * resolver and verify throws without it.
 */
package com.tallatix.protocol;

import android.content.ContentUris;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tallatix.android.content.ContentModelCpHelper;
import com.tallatix.android.content.StationModelCpHelper;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.model.StationModel;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.model.manager.DbUpdateStatus;
import com.tallatix.model.manager.StationModelManager;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.util.ModelManagerUtil;

import java.util.List;

/**
 * Base class for response processors; holds the Context that initialize sets and that both
 * processing methods use for notifications.
 */
public class ServerResponseProcessorBase implements IDbConstants {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = ServerResponseProcessorBase.class.getSimpleName();

    /**
     * Null until initialize runs; verify checks it, and both notification paths dereference it.
     */
    protected Context mContext;

    private static void log(String s) {
        if (DEBUG) {
            ALog.d(TAG, s);
        }
    }

    public void initialize(Context context) {
        mContext = context;
    }

    /**
     * Guard for subclass entry points: throws IllegalStateException when initialize has not
     * supplied a Context.
     */
    protected void verify() {
        if (mContext == null) {
            throw new IllegalStateException(TAG + ".Instance.initialize must be called first");
        }
    }

    /**
     * Wraps an SDK station in a new StationModel, and null in gives null out. Each call builds a
     * separate object, so the two loops in processStationList work on different instances of the
     * same station.
     */
    private StationModel asStationModel(StationModelImpl station) {
        StationModel stationModel = null;
        if (station != null) {
            stationModel = new StationModel(station);
        }

        return stationModel;
    }

    /**
     * Runs the content update instructions in a fixed order: delete all (only when the flag is
     * set), delete listed content ids, injected content, update, then reorder. Each step's status
     * code is merged into one value; the debug labels name 0 no change, 1 one row changed, 2
     * partial table and 3 full table. Nothing happens when the station carries no content update.
     */
    private void processStationModelContentUpdate(StationModel stationModel) {
        ContentUpdateModelImpl contentUpdate = stationModel.getContentUpdate();
        if (contentUpdate != null) {
            // Starts at 0 so that skipping the delete-all step adds nothing to the merge.
            int updateStatus = 0;
            if (contentUpdate.isDeleteAll()) {
                updateStatus = ContentModelManager.Instance.contentUpdateInstructionDeleteAll(stationModel);
            }

            int newStatus = ContentModelManager.Instance.contentUpdateInstructionDeleteContentIds(stationModel);
            updateStatus = ModelManagerUtil.mergeUpdateStatus(updateStatus, newStatus);
            newStatus = ContentModelManager.Instance.contentUpdateInstructionInjected(stationModel);
            updateStatus = ModelManagerUtil.mergeUpdateStatus(updateStatus, newStatus);
            // The update step is the only one that also reports a row id, kept for the single-row
            // notification below; it also receives the delete-all flag.
            DbUpdateStatus dbUpdateStatus = ContentModelManager.Instance.contentUpdateInstructionsUpdate(stationModel,
                    contentUpdate.isDeleteAll());
            newStatus = dbUpdateStatus.status;
            updateStatus = ModelManagerUtil.mergeUpdateStatus(updateStatus, newStatus);
            newStatus = ContentModelManager.Instance.contentUpdateInstructionsReorder(stationModel);
            updateStatus = ModelManagerUtil.mergeUpdateStatus(updateStatus, newStatus);

            Uri uri = null;
            switch (updateStatus) {
                case 0:
                    if (DEBUG) {
                        log("processStationModelContentUpdate updateStatus = PROCESS_MODEL_NO_CHANGE");
                    }
                    break;
                case 1:
                    if (DEBUG) {
                        log("processStationModelContentUpdate updateStatus = PROCESS_MODEL_NOTIFY_ROW_CHANGED");
                    }
                    // A merged status of 1 notifies just one content row, using the row id from
                    // the update step; row 42, for example, gives CONTENT_URI/42.
                    uri = ContentUris.withAppendedId(ContentModelCpHelper.CONTENT_URI, dbUpdateStatus.dbRowId);
                    break;
                case 2:
                    if (DEBUG) {
                        log("processStationModelContentUpdate updateStatus = PROCESS_MODEL_NOTIFY_PARTIAL_TABLE_CHANGED");
                    }
                    // Statuses 2 and 3 both notify the whole content table.
                    uri = ContentModelCpHelper.CONTENT_URI;
                    break;
                case 3:
                    if (DEBUG) {
                        log("processStationModelContentUpdate updateStatus = PROCESS_MODEL_NOTIFY_FULL_TABLE_CHANGED");
                    }
                    uri = ContentModelCpHelper.CONTENT_URI;
                    break;
                default:
                    break;
            }

            // The transaction encloses only the notify. It is marked successful only when a URI
            // was chosen, and endTransaction in finally closes it either way.
            SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
            try {
                db.beginTransaction();
                if (uri != null) {
                    if (DEBUG) {
                        log("processStationModelContentUpdate notifyChange uri = " + uri.getEncodedPath());
                    }
                    mContext.getContentResolver().notifyChange(uri, null);
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Applies a server station list. isRenewing true means the list is complete, so stored
     * stations whose user station id is not in it get marked deleted; false leaves other stations
     * alone. A non-empty lastPlayedStation picks the station to flag as current and stamp with
     * lastPlayedStationDate.
     */
    protected void processStationList(List<StationModelImpl> stations, String lastPlayedStation,
            long lastPlayedStationDate, boolean isRenewing) {
        int updateStatus = 0;

        // Holds the id of the last station in the loop whose update reported 1; stays -1 if none
        // did.
        long stationModelId = -1;

        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        try {
            db.beginTransaction();
            // One slot per input station, filled in input order, so the array is full once the
            // loop ends.
            String[] stationIdList = new String[stations.size()];
            int index = 0;
            for (StationModelImpl stationModelObj : stations) {
                StationModel stationModel = asStationModel(stationModelObj);
                // Example: lastPlayedStation "s7" matches only the station whose user station id
                // is "s7"; an empty or null value matches none.
                if (!TextUtil.isEmpty(lastPlayedStation) && lastPlayedStation.equals(stationModel.getUsrStationId())) {
                    // This station was the Last Played Station according to the cloud server metadata.
                    // Now let's apply the last played station attributes to this StationModel
                    stationModel.setIsCurrentStation(true);
                    stationModel.setLastPlayedDate(lastPlayedStationDate);
                }

                int newStatus = StationModelManager.Instance.processStationModelUpdate(stationModel);
                if (1 == newStatus) {
                    // Remember the changed row so a single-row notify can be sent
                    stationModelId = stationModel.getId();
                }

                // The per-station statuses fold into one value, which decides the single
                // notification sent after the loop.
                updateStatus = ModelManagerUtil.mergeUpdateStatus(updateStatus, newStatus);
                stationIdList[index++] = stationModel.getUsrStationId();
            }

            if (isRenewing) {
                StationModelManager.Instance.markAllStationsAsDeletedExcept(stationIdList);
            }

            Uri uri = null;
            // Only 1 and 3 notify here: 1 sends the row URI for stationModelId, 3 the whole
            // station table; 0, 2 and any other value send nothing.
            switch (updateStatus) {
                case 1:
                    uri = ContentUris.withAppendedId(StationModelCpHelper.CONTENT_URI, stationModelId);
                    break;
                case 3:
                    uri = StationModelCpHelper.CONTENT_URI;
                    break;
                default:
                    break;
            }

            if (uri != null) {
                if (DEBUG) {
                    log("processStationList uri = " + uri.getEncodedPath());
                }
                mContext.getContentResolver().notifyChange(uri, null);
            }

            // Reached whether or not a notification was sent, so station updates and deletions
            // commit regardless of status.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Content updates run after the station transaction has ended, one station at a time, each
        // converted afresh from the SDK object.
        for (StationModelImpl stationModelObj : stations) {
            StationModel stationModel = asStationModel(stationModelObj);
            processStationModelContentUpdate(stationModel);
        }
    }

}
