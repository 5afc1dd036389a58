/*
 * Singleton facade over StationModelDao. It creates or merges station rows, records the last
 * played content, and sets deleted, included and excluded flags on station rows through SQL where
 * clauses built from id lists. initialize must supply a Context before the notifying methods run,
 * because they use its ContentResolver to signal StationModelCpHelper.CONTENT_URI after each
 * write. The list-based methods wrap each value in single quotes and double any quote inside it,
 * which is how SQL string literals are escaped.
 */
package com.tallatix.model.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.android.content.StationModelCpHelper;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;

import java.text.MessageFormat;
import java.util.List;

public class StationModelManager implements IDbConstants
{
    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = StationModelManager.class.getSimpleName();

    /**
     * Shared instance; initialize sets its context once, and every method that notifies observers
     * reads it.
     */
    public static final StationModelManager Instance = new StationModelManager();

    /**
     * Set by initialize; verify() throws while it is still null.
     */
    private Context mApplicationContext;

    private static void log(String message)
    {
        if (DEBUG)
        {
            ALog.d(TAG, message);
        }
    }

    /**
     * Enforces the initialize-first precondition with a clear IllegalStateException instead of a
     * later NullPointerException on mApplicationContext.
     */
    private void verify()
    {
        if (mApplicationContext == null)
        {
            throw new IllegalStateException("call StationModelManager.initialize() before calling this method");
        }
    }

    public void initialize(Context applicationContext)
    {
        mApplicationContext = applicationContext;
    }
    
    /**
     * Upserts one station keyed by usrStationId and returns a status code: 0 for no change, 1 when
     * mergeWith changed a stored row, 3 when a new row was created. A null model or a null
     * usrStationId returns 0, and the null id also logs an error. No notifyChange is sent here, so
     * the returned code is the only report of what happened.
     */
    public int processStationModelUpdate(StationModel sm)
    {
        if (sm != null)
        {
            if (sm.getUsrStationId() != null)
            {
                final int PROCESS_MODEL_NO_CHANGE = 0;
                final int PROCESS_MODEL_NOTIFY_SINGLE_STATION_CHANGED = 1;
                final int PROCESS_MODEL_NOTIFY_SINGLE_STATION_ADDED = 3;
                
                int updateStatus = PROCESS_MODEL_NO_CHANGE;
                
                StationModel dbSM = StationModelDao.Instance.getByUsrStationId(sm.getUsrStationId());
                if (dbSM != null)
                {
                    // mergeWith folds the incoming fields into the stored model and reports
                    // whether anything differed, so an identical update causes no write and
                    // returns 0.
                    boolean bNotify = dbSM.mergeWith(sm);
                    if (bNotify)
                    {
                        StationModelDao.Instance.update(dbSM);
                        updateStatus = PROCESS_MODEL_NOTIFY_SINGLE_STATION_CHANGED;

                        // set new StationMode Id in memory. Database is already updated
                        sm.setId(dbSM.getId());
                    }
                }
                else
                {
                    // No stored row has this usrStationId, so the incoming model is inserted as it
                    // is.
                    StationModelDao.Instance.create(sm);
                    updateStatus = PROCESS_MODEL_NOTIFY_SINGLE_STATION_ADDED;
                }
                return updateStatus;
            }
            else
            {
                ALog.e(TAG, "processStationModelUpdate usrStationId is null");
            }
        }

        // no change
        return 0;
    }

    public List<StationModel> getAllPresetStations()
    {
        return StationModelDao.Instance.getAllPresetStations();
    }

    public List<StationModel> getAllFeaturedStations()
    {
        return StationModelDao.Instance.getAllFeaturedStations();
    }

    public List<StationModel> getAllLBSStations()
    {
        return StationModelDao.Instance.getAllLbsStations();
    }

    /**
     * Writes the last played content id in two places: to the content table through
     * ContentModelDao, and to the LastPlayedContent column of the station row. Both writes share
     * one transaction, and the change notification is sent from inside it.
     */
    public void setLastPlayedContentForUsrStationId(String usrStationId, String lastPlayedContentId)
    {
        verify();

        SQLiteDatabase db = AhaSQLiteOpenHelper.Instance.getDb();
        {
            try
            {
                // endTransaction in finally commits only if setTransactionSuccessful was reached,
                // so an exception in either write rolls back both.
                db.beginTransaction();

                // remove station id mangling
                String smId = KlugeUtil.unmangleStationId(usrStationId);

                ContentModelDao.Instance.setLastPlayedContentForUsrStationId(smId, lastPlayedContentId, false);

                // set the last played content in the StationModel
                ContentValues contentValues = new ContentValues();
                contentValues.put("LastPlayedContent", lastPlayedContentId);

                String whereClause = "UsrStationId = ?";
                String[] whereArgs = {smId};
                // The unmangled id is bound as a ? argument, so unlike the IN lists built below it
                // needs no manual quoting.
                db.update(StationModelDao.Instance.getTableName(), contentValues, whereClause, whereArgs);

                mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);

                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Marks as deleted every station whose UsrStationId is not in the array. For example,
     * {"a","b"} gives UsrStationId not in ('a','b'). A null or empty array does nothing at all, so
     * it can never produce a clause that would match every row.
     */
    public void markAllStationsAsDeletedExcept(String[] usrStationIds)
    {
        if ((usrStationIds != null) && (usrStationIds.length > 0))
        {
            StringBuilder sb = new StringBuilder();
            for (String usrStationId : usrStationIds)
            {
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append('\'');
                // String.valueOf turns a null element into the text null. Doubling quotes keeps an
                // id such as o'k inside its literal as 'o''k'.
                sb.append(String.valueOf(usrStationId).replace("'", "''"));
                sb.append('\'');
            }

            // MessageFormat puts the builder's text in place of {0}. The pattern holds no single
            // quotes, which MessageFormat would otherwise treat as escapes.
            String whereClause = MessageFormat.format("UsrStationId not in ({0})", sb);
            if (DEBUG)
            {
                log("markAllStationsAsDeletedExcept: " + whereClause);
            }

            StationModelDao.Instance.markAsDeletedWhere(whereClause);

            mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
        }
    }

    /**
     * Sets the excluded flag on rows whose SmId appears in the list, then notifies observers. The
     * list must be non-null because it is iterated directly.
     */
    public void markStationsAsExcluded(List<String> notIncludedStationIds)
    {
        StringBuilder sb = new StringBuilder();
        for (String sId : notIncludedStationIds)
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append('\'');
            sb.append(String.valueOf(sId).replace("'", "''"));
            sb.append('\'');
        }

        String whereClause = MessageFormat.format("SmId in ({0})", sb);
        if (DEBUG)
        {
            log("markStationsAsExcluded: " + whereClause);
        }

        StationModelDao.Instance.markAsExcludedWhere(whereClause);

        mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
    }

    /**
     * Sets the included flag on rows whose SmId is in the list. unmarkStationAsIncluded builds the
     * same clause to reverse it.
     */
    public void markStationAsIncluded(List<String> includedStationIds)
    {
        if (DEBUG)
        {
            ALog.i(TAG, "markStationAsIncluded::" + includedStationIds);
        }
        StringBuilder sb = new StringBuilder();
        for (String sId : includedStationIds)
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append('\'');
            sb.append(String.valueOf(sId).replace("'", "''"));
            sb.append('\'');
        }

        String whereClause = MessageFormat.format("SmId in ({0})", sb);
        if (DEBUG)
        {
            log("markStationAsIncluded: " + whereClause);
        }

        StationModelDao.Instance.markAsIncludedWhere(whereClause);

        mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
    }

    /**
     * Clears the included flag on the same SmId set that markStationAsIncluded would mark for this
     * list.
     */
    public void unmarkStationAsIncluded(List<String> includedStationIds)
    {
        if (DEBUG)
        {
            ALog.i(TAG, "unmarkStationAsIncluded::" + includedStationIds);
        }
        StringBuilder sb = new StringBuilder();
        for (String sId : includedStationIds)
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append('\'');
            sb.append(String.valueOf(sId).replace("'", "''"));
            sb.append('\'');
        }

        String whereClause = MessageFormat.format("SmId in ({0})", sb);
        if (DEBUG)
        {
            log("unmarkStationAsIncluded: " + whereClause);
        }

        StationModelDao.Instance.unmarkAsIncludedWhere(whereClause);

        mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
    }

    /**
     * Excludes every station whose Tags column contains any of the given provider strings. It
     * builds one Tags like '%provider%' test per provider and joins the tests with OR.
     */
    public void markStationsAsExcludedForProviders(List<String> providersToExclude)
    {
        StringBuilder sb = new StringBuilder();
        for (String provider : providersToExclude)
        {
            if (sb.length() > 0)
            {
                sb.append("OR ");
            }

            sb.append("Tags like '%");
            sb.append(String.valueOf(provider).replace("'", "''"));
            sb.append("%'");
        }
        String whereClause = sb.toString();

        log("markStationsAsExcludedForProviders: " + whereClause);

        StationModelDao.Instance.markAsExcludedWhere(whereClause);

        mApplicationContext.getContentResolver().notifyChange(
                StationModelCpHelper.CONTENT_URI, null);
    }

    /**
     * Clears the excluded flag through removeAsExcludedWhere on rows whose Tags neither start with
     * policyBased nor contain signature. Rows carrying those tags keep their exclusion whichever
     * method set it. It takes no input, so it resets every other row at once.
     */
    public void unmarkStationsAsExcluded()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Tags not like '");
        sb.append("policyBased");
        sb.append("%' AND Tags not like '%");
        sb.append("signature");
        sb.append("%'");

        String whereClause=sb.toString();

        log("unmarkStationsAsExcluded: " + whereClause);

        StationModelDao.Instance.removeAsExcludedWhere(whereClause);

        mApplicationContext.getContentResolver().notifyChange(StationModelCpHelper.CONTENT_URI, null);
    }
}
