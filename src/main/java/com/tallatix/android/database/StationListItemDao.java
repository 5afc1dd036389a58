/*
 * Maps StationListItem objects to rows of one SQLite table and back, and runs the per-list queries
 * used when a station list is saved or read. asContentValues turns a model into column values for
 * writing, and asModel rebuilds a model from a cursor row after the base class's asModel has run.
 * onCreate builds the table from SQL_CREATE, and onUpgrade drops the table and calls onCreate
 * again. Items are tied to their list only through the StationListId column, so
 * deleteByStationListId and getAllByStationListId replace or read back one list's items at a time,
 * the latter in ListIndex order.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationListItem;

import java.util.ArrayList;
import java.util.List;

public class StationListItemDao extends BaseDao<StationListItem> implements IDbConstants {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = StationListItemDao.class.getSimpleName();

    public static final String STATION_LIST_ITEM_TABLE = "StationListItem";

    private static final String TABLE_NAME = STATION_LIST_ITEM_TABLE;
    /**
     * Schema: _id is the SQLite row key, StationListId links a row to its parent list, and
     * ListIndex keeps the row's position within that list. The boolean fields are integer columns
     * holding 0 or 1, and all integer columns default to 0.
     */
    private static final String SQL_CREATE = "create table " + STATION_LIST_ITEM_TABLE
            + " (_id integer primary key autoincrement"
            + ", StationListId integer default 0"
            + ", ListIndex integer default 0"
            + ", Name text"
            + ", StationId text"
            + ", Priority integer default 0"
            + ", IsDisabled integer default 0"
            + ", IsUserPreset integer default 0"
            + ", IsExplicit integer default 0"
            + ", ShortStationInfo text"
            + ", Nearby integer default 0"
            + ", StationQueryString text"
            + ", Highlight text"
            + ");";

    /**
     * Holds the same column set as SQL_CREATE, kept as a separate public constant.
     */
    public static final String SQL_CREATE_STATION_LIST_ITEM_TABLE_v01 = "create table " + STATION_LIST_ITEM_TABLE
            + " (_id integer primary key autoincrement"
            + ", StationListId integer default 0"
            + ", ListIndex integer default 0"
            + ", Name text"
            + ", StationId text"
            + ", Priority integer default 0"
            + ", IsDisabled integer default 0"
            + ", IsUserPreset integer default 0"
            + ", IsExplicit integer default 0"
            + ", ShortStationInfo text"
            + ", Nearby integer default 0"
            + ", StationQueryString text"
            + ", Highlight text"
            + ");";

    public static final String COLUMN_StationListId = "StationListId";
    public static final String COLUMN_ListIndex = "ListIndex";
    public static final String COLUMN_StationId = "StationId";
    public static final String COLUMN_Priority = "Priority";
    public static final String COLUMN_IsDisabled = "IsDisabled";
    public static final String COLUMN_IsUserPreset = "IsUserPreset";
    public static final String COLUMN_IsExplicit = "IsExplicit";
    public static final String COLUMN_ShortStationInfo = "ShortStationInfo";
    public static final String COLUMN_Nearby = "Nearby";
    public static final String COLUMN_StationQueryString = "StationQueryString";
    public static final String COLUMN_Highlight = "Highlight";

    /**
     * Sets the column order of every query built from getColumnNameArray. asModel looks columns up
     * by name, so reordering this array does not change how rows are read.
     */
    public static final String[] COLUMN_NAME_ARRAY = {"_id"
            , COLUMN_StationListId
            , COLUMN_ListIndex
            , "Name"
            , COLUMN_StationId
            , COLUMN_Priority
            , COLUMN_IsDisabled
            , COLUMN_IsUserPreset
            , COLUMN_IsExplicit
            , COLUMN_ShortStationInfo
            , COLUMN_Nearby
            , COLUMN_StationQueryString
            , COLUMN_Highlight
    };

    public static final String WHERE_ROWID_EQUALS = "_id = ? ";
    public static final String WHERE_STATION_LIST_ID = COLUMN_StationListId + " = ?";
    /**
     * The placeholders are bound in order: the list id first, then the index.
     */
    public static final String WHERE_STATION_LIST_ID_AND_INDEX = COLUMN_StationListId + " = ? and " + COLUMN_ListIndex + " = ?";

    /**
     * One shared instance, which StationListManager uses for all item reads and writes.
     */
    public static final StationListItemDao Instance = new StationListItemDao();

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNameArray() {
        return COLUMN_NAME_ARRAY;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        if (DEBUG) {
            log(SQL_CREATE);
        }
        // This is a plain create statement, so running it while the table already exists makes
        // execSQL throw an SQLException.
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (DEBUG) {
            log("Upgrading database from version " + oldVersion + " to " + newVersion +", old data is preserved");
        }

        // The table is dropped first so that the plain create statement in onCreate does not fail
        // on an existing table. Any stored items are gone after this step.
        db.execSQL("DROP TABLE IF EXISTS " + STATION_LIST_ITEM_TABLE);
        onCreate(db);
    }

    @Override
    public ContentValues asContentValues(final StationListItem model) {

        final ContentValues values = new ContentValues();
        // Booleans are put as Boolean values, which SQLite stores as 1 or 0 in the integer
        // columns. asModel turns them back by testing the stored integer against 0.
        values.put(COLUMN_StationListId, model.getStationListId());
        values.put(COLUMN_ListIndex, model.getIndex());
        values.put("Name", model.getName());
        values.put(COLUMN_StationId, model.getStationId());
        values.put(COLUMN_Priority, model.getPriority());
        values.put(COLUMN_IsDisabled, model.isDisabled());
        values.put(COLUMN_IsUserPreset, model.isUserPreset());
        values.put(COLUMN_IsExplicit, model.isExplicit());
        values.put(COLUMN_ShortStationInfo, model.getShortStationInfo());
        values.put(COLUMN_Nearby, model.getNearby());
        values.put(COLUMN_StationQueryString, model.getStationQueryString());
        values.put(COLUMN_Highlight, model.getHighlight());

        return values;
    }

    @Override
    public StationListItem asModel(final Cursor c) {

        StationListItem model = new StationListItem();
        // The base class fills in the fields it handles before the station-specific columns below
        // are read.
        model = super.asModel(model, c);

        if (c != null && model != null) {
            // getColumnIndex returns -1 when the cursor lacks a column. A projection with only
            // some columns therefore leaves the other fields at their defaults instead of failing.
            int index;
            if (-1 != (index = c.getColumnIndex(COLUMN_StationListId))) {
                model.setStationListId(c.getLong(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_ListIndex))) {
                model.setIndex(c.getInt(index));
            }
            if (-1 != (index = c.getColumnIndex("Name"))) {
                model.setName(c.getString(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_StationId))) {
                model.setStationId(c.getString(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_Priority))) {
                model.setPriority(c.getInt(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_IsDisabled))) {
                // Any non-zero integer reads as true, so a stored 1 gives true and a stored 0
                // gives false.
                model.setIsDisabled(c.getInt(index) != 0);
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_IsUserPreset))) {
                model.setIsUserPreset(c.getInt(index) != 0);
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_IsExplicit))) {
                model.setIsExplicit(c.getInt(index) != 0);
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_ShortStationInfo))) {
                model.setShortStationInfo(c.getString(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_Nearby))) {
                model.setNearby(c.getInt(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_StationQueryString))) {
                model.setStationQueryString(c.getString(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_Highlight))) {
                model.setHighlight(c.getString(index));
            }
        }

        return model;
    }


    private static void log(final String message) {
        if (DEBUG) {
            ALog.d(TAG, message);
        }
    }

    // ===========================================================================================
    // ============ App specific below =============
    // ===========================================================================================

    /**
     *
     * @return boolean true if anything deleted, false otherwise
     */
    public boolean deleteByStationListId(final long stationListId) {

        final String whereClause = WHERE_STATION_LIST_ID;
        final String whereArgs[] = {String.valueOf(stationListId)};

        final SQLiteDatabase database = getDatabase();
        String tableName = getTableName();
        // delete returns the number of rows removed. A list with no items, or an id that matches
        // nothing, gives 0 and so returns false.
        final int count = database.delete(tableName, whereClause, whereArgs);

        return count > 0;
    }

    /**
     *
     * @return cursor over the items of the given station list
     */
    private Cursor fetchAllByStationListId(final long stationListId, final String orderBy) {

        final String[] columns = getColumnNameArray();
        final String selection = WHERE_STATION_LIST_ID;
        final String selectionArgs[] = { String.valueOf(stationListId) };
        final String groupBy = null;
        final String having = null;
        // The caller owns the returned cursor and must close it; getAllByStationListId does this
        // in its finally block. A null orderBy would leave the row order to SQLite.
        return getDatabase().query(getTableName(), columns
                , selection, selectionArgs
                , groupBy, having, orderBy);
    }

    public List<StationListItem> getAllByStationListId(final long stationListId) {
        final List<StationListItem> list = new ArrayList<StationListItem>();
        Cursor cursor = null;
        try {
            // Ordering by ListIndex returns items by ascending position. For example, rows stored
            // with indexes 2, 0 and 1 come back as 0, 1, 2.
            cursor = fetchAllByStationListId(stationListId, COLUMN_ListIndex);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final StationListItem model = asModel(cursor);
                    list.add(model);
                }
            }

        } catch (final SQLException e) {
            // A query or read failure is only logged. The list built so far is still returned, and
            // it may be empty or partial.
            ALog.e(TAG, "", e);

        } finally {
            if(cursor != null) {
                // Closing the cursor in finally releases it on the normal path and also after a
                // caught SQLException.
                cursor.close();
            }
        }

        return list;
    }


}
