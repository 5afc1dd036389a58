/*
 * Maps StationList objects to and from rows of a SQLite table and looks one row up by its
 * ServerKey column. The DDL, COLUMN_NAME_ARRAY, asContentValues and asModel must name the same
 * columns, since queries project through the array and asModel finds each column by name.
 * ServerKey and SubHeader are written as string literals rather than constants, so renaming either
 * means changing those literals everywhere they appear. getByKey wraps fetchByKey and turns a
 * missing row or an SQLException into null.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationList;

public class StationListDao extends SyncableDao<StationList> implements IDbConstants {
	
	public static final String STATION_LIST_TABLE = "StationList";

	/**
	 * Single placeholder compared against the ServerKey column; fetchByKey binds its key argument
	 * to it.
	 */
	public static final String WHERE_CATEGORY_PATH = "ServerKey = ?";
    // When changing this also update asContentValues, asModel and any column names below
    public static final String COLUMN_BaseStationUrl = "BaseStationUrl";
    public static final String COLUMN_MoreStationText = "MoreStationText";
    public static final String COLUMN_MoreStationPageUrl = "MoreStationPageUrl";
    public static final String COLUMN_MoreStationDataUrl = "MoreStationDataUrl";
    public static final String COLUMN_TotalCount = "TotalCount";

    private static final String SQL_CREATE = "create table StationList (_id integer primary key autoincrement, RestStatus text default 'atRest', IsTransacting integer default 0, HasBeenRetrievedFromServer integer default 0, IsBeingDeleted integer default 0" + 
            ", ServerKey text, SubHeader text, BaseStationUrl text" +
            ", MoreStationText text, MoreStationPageUrl text, MoreStationDataUrl text, TotalCount integer);";
    
    public static final String SQL_STATION_LIST_TABLE_v01 = SQL_CREATE;

    /**
     * Projection for every query here; the first five names match the leading DDL columns and the
     * rest follow the DDL order.
     */
    public static final String[] COLUMN_NAME_ARRAY = new String[]{ "_id", "RestStatus", "IsTransacting", "HasBeenRetrievedFromServer", "IsBeingDeleted", 
            "ServerKey", "SubHeader", COLUMN_BaseStationUrl, COLUMN_MoreStationText, COLUMN_MoreStationPageUrl, COLUMN_MoreStationDataUrl, COLUMN_TotalCount };

    public static final String WHERE_ROWID_EQUALS = "_id = ? ";
    
    private static final String TABLE_NAME = STATION_LIST_TABLE;
    
	/**
	 * Shared instance; this class declares no instance fields of its own.
	 */
	public static final StationListDao Instance = new StationListDao();
    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = StationListDao.class.getSimpleName();
    
    private static void log(String msg) {
        // Logs through ALog, without the thread id prefix.
        if (DEBUG) ALog.d(TAG, msg);        
    }
    
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    
    @Override
    public String[] getColumnNameArray() {
        return COLUMN_NAME_ARRAY;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (DEBUG) log(SQL_CREATE);
        // Database creation SQL statement 
        db.execSQL(SQL_CREATE);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DEBUG) log("Upgrading database from version " + oldVersion + " to "
                + newVersion + ", old data is preserved"); 
        // Drops and recreates the table on any version change, so all stored lists are discarded.
        db.execSQL("DROP TABLE IF EXISTS " + STATION_LIST_TABLE);
        onCreate(db);
    }

    @Override
    public ContentValues asContentValues(StationList list) {        
        // Adds the list's own columns to the values the superclass builds; TotalCount goes into an
        // integer column.
        ContentValues contentValues = super.asContentValues(list);
        contentValues.put("ServerKey", list.getServerKey());
        contentValues.put("SubHeader", list.getSubHeader());
        contentValues.put(StationListDao.COLUMN_BaseStationUrl, list.getBaseStationURL());
        contentValues.put(StationListDao.COLUMN_MoreStationText, list.getMoreStationText());
        contentValues.put(StationListDao.COLUMN_MoreStationPageUrl, list.getMoreStationPageUrl());
        contentValues.put(StationListDao.COLUMN_MoreStationDataUrl, list.getMoreStationDataUrl());
        contentValues.put(StationListDao.COLUMN_TotalCount, list.getTotalCount());
        return contentValues;
    }

    @Override
    public StationList asModel(Cursor cursor) {
        StationList list = new StationList();
        list = super.asModel(list, cursor);
    
        // Reads only the current row; the caller positions the cursor, as fetchByKey does with
        // moveToFirst.
        if (cursor != null) {
            list.setServerKey(cursor.getString(cursor.getColumnIndex("ServerKey")));
            list.setSubHeader(cursor.getString(cursor.getColumnIndex("SubHeader")));
            list.setBaseStationUrl(cursor.getString(cursor.getColumnIndex(COLUMN_BaseStationUrl)));
            list.setMoreStationPageUrl(cursor.getString(cursor.getColumnIndex(COLUMN_MoreStationPageUrl)));
            list.setMoreStationText(cursor.getString(cursor.getColumnIndex(COLUMN_MoreStationText)));
            list.setMoreStationDataUrl(cursor.getString(cursor.getColumnIndex(COLUMN_MoreStationDataUrl)));
            list.setTotalCount(cursor.getInt(cursor.getColumnIndex(COLUMN_TotalCount)));
        }
        
        return list;
    }
    
    /**
     * Returns a cursor on the first row whose ServerKey equals key, or null when none matches; an
     * empty cursor is closed before null is returned. If several rows share a key, getByKey reads
     * only the first.
     */
    private Cursor fetchByKey(String key) throws SQLException {
        Cursor cursor = null;
        final String[] whereArgs = new String[] { key };
        cursor = getDatabase().query(getTableName(), 
                getColumnNameArray(), 
                WHERE_CATEGORY_PATH, 
                whereArgs, null, null, null, null);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                cursor = null;
            }
        }
        return cursor;
    }

    /**
     * The categoryPath argument is compared with the ServerKey column. Returns null when no row
     * matches or the query throws an SQLException, which is logged; the cursor is closed in
     * finally either way.
     */
    public StationList getByKey(String categoryPath) {
        StationList stationList = null;
        Cursor cursor = null;
        try {
            cursor = fetchByKey(categoryPath);
            if (cursor != null) {
                stationList = asModel(cursor);
            }
        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stationList; 
    }
}
