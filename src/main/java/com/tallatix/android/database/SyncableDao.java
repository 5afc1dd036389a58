/*
 * Base class for DAOs of models that carry sync state. It adds four shared columns and a query for
 * rows still waiting to be synced. asContentValues and asModel(M, Cursor) handle RestStatus,
 * IsTransacting, HasBeenRetrievedFromServer and IsBeingDeleted. Subclasses supply the table name
 * and column list that the query uses.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.SyncableModel;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncableDao<M extends SyncableModel> extends BaseDao<M> implements IDbConstants{
    /**
     * Matches rows whose RestStatus differs from the first argument and whose IsTransacting equals
     * the second. A row with a NULL RestStatus never matches, because a comparison with NULL is
     * never true in SQL.
     */
    public static final String WHERE_REST_STATUS_NOT_EQUAL_AND_IS_TRANSACTING_EQUAL = "RestStatus != ? and IsTransacting = ?";
    private static final String TAG = SyncableDao.class.getSimpleName();

    /**
     *
     * @return cursor
     * @throws SQLException if the query fails
     */
    public Cursor fetchByNotAtRestAndNotTransacting() throws SQLException {
        String[] columns = getColumnNameArray();
        final String selection = WHERE_REST_STATUS_NOT_EQUAL_AND_IS_TRANSACTING_EQUAL;
        // Selects rows that are not in the atRest state and are not in a transaction; 0 stands for
        // false.
        final String selectionArgs[] = {"atRest", "0"};
        final String orderBy = null;
        final String groupBy = null;
        final String having = null;
        final String limit = null;
        // The caller owns the returned cursor and must close it.
        return getDatabase().query(getTableName(), columns
                , selection, selectionArgs
                , groupBy, having, orderBy, limit);
    }

    public List<SyncableModel> getByNotAtRestAndNotTransacting() {
        final List<SyncableModel> list = new ArrayList<SyncableModel>();
        Cursor cursor = null;
        try {
            cursor = fetchByNotAtRestAndNotTransacting();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SyncableModel model = asModel(cursor);
                    list.add(model);
                }
            }

        } catch (final SQLException e) {
            // A query or read failure is only logged, so the returned list can be empty or hold
            // only the rows read before the error.
            ALog.e(TAG, "", e);

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public ContentValues asContentValues(final M model) {

        final ContentValues values = new ContentValues();
        values.put("RestStatus", model.getRestStatus());
        // Booleans are stored as 1 or 0 and read back in asModel by comparing against 0.
        values.put("IsTransacting", model.isTransacting());
        values.put("HasBeenRetrievedFromServer", model.hasBeenRetrievedFromServer());
        values.put("IsBeingDeleted", model.isBeingDeleted());

        return values;
    }

    @Override
    public M asModel(final M model, final Cursor c) {

        M syncableModel = super.asModel(model, c);

        if (c != null && syncableModel != null) {
            int index;
            // Columns missing from the cursor are skipped, and those fields keep the values they
            // already held.
            if (-1 != (index = c.getColumnIndex("RestStatus"))) {
                syncableModel.setRestStatus(c.getString(index));
            }
            if (-1 != (index = c.getColumnIndex("IsTransacting"))) {
                syncableModel.setIsTransacting(c.getInt(index) != 0);
            }
            if (-1 != (index = c.getColumnIndex("HasBeenRetrievedFromServer"))) {
                syncableModel.setHasBeenRetrievedFromServer(c.getInt(index) != 0);
            }
            if (-1 != (index = c.getColumnIndex("IsBeingDeleted"))) {
                syncableModel.setIsBeingDeleted(c.getInt(index) != 0);
            }
        }

        return syncableModel;
    }


}
