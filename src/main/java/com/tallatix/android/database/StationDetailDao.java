/*
 * Maps StationDetail objects to and from rows of a SQLite table, and looks rows up by the pair of
 * category path and station id. The DDL, COLUMN_NAME_ARRAY, asContentValues and asModel must name
 * the same columns, because queries project through the array and asModel finds each column by
 * name. updateByKey and getByCategoryPathAndStationId share one where clause, so an existing row
 * is found by category path plus station id rather than by _id. The database handle comes from
 * getDatabase(), inherited from SyncableDao.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.model.StationDetail;

public class StationDetailDao extends SyncableDao<StationDetail> implements IDbConstants {
	
    public static final String STATION_DETAIL_TABLE = "StationDetail";

	// When changing this also update asContentValues, asModel and any column names below
    private static final String SQL_CREATE = "create table StationDetail (_id integer primary key autoincrement, RestStatus text default 'atRest', IsTransacting integer default 0, HasBeenRetrievedFromServer integer default 0, IsBeingDeleted integer default 0" +
    	", Name text, Priority integer default 0, StationId text, StationDescription text, IsExplicit integer default 0, IsDisabled integer default 0" +
        ", Region text, SubHeader text, IsUserPreset integer default 0, CategoryPath text, PublisherName text, IsDeletable integer default 0" +
        ", Highlight text, Languages text, StationTitleShort text, LogoSmallUrl text, StationHomePage text, PartnerLogoUrl text, ContentType text" +
        ", ContentUrl text, Tags text);";   
    
    /**
     * Public alias holding the same DDL string as the private SQL_CREATE, so a schema change there
     * changes this too.
     */
    public static final String SQL_CREATE_STATION_DETAIL_TABLE_v02 = SQL_CREATE;
    
    public static final String COLUMN_Name = "Name";
    public static final String COLUMN_Priority = "Priority";
    public static final String COLUMN_StationId = "StationId";
    public static final String COLUMN_StationDescription = "StationDescription";
    public static final String COLUMN_IsExplicit = "IsExplicit";
    public static final String COLUMN_IsDisabled = "IsDisabled";
    public static final String COLUMN_Region = "Region";
    public static final String COLUMN_SubHeader = "SubHeader";
    public static final String COLUMN_IsUserPreset = "IsUserPreset";
    public static final String COLUMN_CategoryPath = "CategoryPath";
    public static final String COLUMN_PublisherName = "PublisherName";
    public static final String COLUMN_IsDeletable = "IsDeletable";
    public static final String COLUMN_Highlight = "Highlight";
    public static final String COLUMN_Languages = "Languages";
    public static final String COLUMN_StationTitleShort = "StationTitleShort";
    public static final String COLUMN_LogoSmallUrl = "LogoSmallUrl";
    public static final String COLUMN_StationHomePageUrl = "StationHomePage";
    public static final String COLUMN_PartnerLogoUrl = "PartnerLogoUrl";
    public static final String COLUMN_ContentType = "ContentType";
    public static final String COLUMN_ContentUrl = "ContentUrl";
    public static final String COLUMN_Tags = "Tags";

    /**
     * Projection used by every query in this class; the first five names match the leading DDL
     * columns and the rest follow the DDL order. asModel looks columns up by name, so a column
     * left out here is not found in the cursor.
     */
    public static final String[] COLUMN_NAME_ARRAY = new String[]{ "_id", "RestStatus", "IsTransacting", "HasBeenRetrievedFromServer", "IsBeingDeleted", 
        COLUMN_Name, COLUMN_Priority, COLUMN_StationId, COLUMN_StationDescription, COLUMN_IsExplicit, COLUMN_IsDisabled, 
        COLUMN_Region, COLUMN_SubHeader, COLUMN_IsUserPreset, COLUMN_CategoryPath, COLUMN_PublisherName, COLUMN_IsDeletable, 
        COLUMN_Highlight, COLUMN_Languages, COLUMN_StationTitleShort, COLUMN_LogoSmallUrl, COLUMN_StationHomePageUrl, COLUMN_PartnerLogoUrl, 
        COLUMN_ContentType, COLUMN_ContentUrl, COLUMN_Tags };

    private static final String TABLE_NAME = STATION_DETAIL_TABLE;
    
    /**
     * Shared instance; this class declares no instance fields of its own, so one object serves all
     * callers.
     */
    public static final StationDetailDao Instance = new StationDetailDao();
    
    /**
     * Taken from the build config, so log output happens only in debug builds.
     */
    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = StationDetailDao.class.getSimpleName();
    
    /**
     * Two positional placeholders bound in order, category path first and station id second. For
     * example whereArgs {"news/local", "s42"} selects rows where CategoryPath = 'news/local' and
     * StationId = 's42'.
     */
    public static final String WHERE_CATEGORY_PATH_AND_STATION_ID = COLUMN_CategoryPath + " = ? and " + COLUMN_StationId + " = ? ";
    
    /**
     * Prefixes each message with the current thread id so that interleaved calls from different
     * threads can be told apart in the log.
     */
    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, Thread.currentThread().getId() + " " + msg);        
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
        // Drops the table and recreates it from SQL_CREATE whatever oldVersion and newVersion are,
        // so every stored station row is discarded on any upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + STATION_DETAIL_TABLE);
        onCreate(db);
    }

    @Override
    public ContentValues asContentValues(StationDetail stationDetail) {        
        // Starts from the values the superclass builds for the model, then adds one entry per
        // station column; each key must match a DDL column name exactly or SQLite rejects the
        // statement.
        ContentValues contentValues = super.asContentValues(stationDetail);
        contentValues.put(StationDetailDao.COLUMN_Name, stationDetail.getName());
        contentValues.put(StationDetailDao.COLUMN_Priority, stationDetail.getPriority());
        contentValues.put(StationDetailDao.COLUMN_StationId, stationDetail.getStationId());
        contentValues.put(StationDetailDao.COLUMN_StationDescription, stationDetail.getStationDescription());
        // ContentValues stores Boolean values as SQLite integers 1 or 0, which asModel turns back
        // into booleans.
        contentValues.put(StationDetailDao.COLUMN_IsExplicit, stationDetail.isExplicit());
        contentValues.put(StationDetailDao.COLUMN_IsDisabled, stationDetail.isDisabled());
        contentValues.put(StationDetailDao.COLUMN_Region, stationDetail.getRegion());
        contentValues.put(StationDetailDao.COLUMN_SubHeader, stationDetail.getSubHeader());
        contentValues.put(StationDetailDao.COLUMN_IsUserPreset, stationDetail.isUserPreset());
        contentValues.put(StationDetailDao.COLUMN_CategoryPath, stationDetail.getCategoryPath());
        contentValues.put(StationDetailDao.COLUMN_PublisherName, stationDetail.getPublisherName());
        contentValues.put(StationDetailDao.COLUMN_IsDeletable, stationDetail.isDeletable());
        contentValues.put(StationDetailDao.COLUMN_Highlight, stationDetail.getHighlight());
        contentValues.put(StationDetailDao.COLUMN_Languages, stationDetail.getLanguages());
        contentValues.put(StationDetailDao.COLUMN_StationTitleShort, stationDetail.getStationTitleShort());
        contentValues.put(StationDetailDao.COLUMN_LogoSmallUrl, stationDetail.getLogoSmallUrl());
        contentValues.put(StationDetailDao.COLUMN_StationHomePageUrl, stationDetail.getStationHomePageUrl());
        contentValues.put(StationDetailDao.COLUMN_PartnerLogoUrl, stationDetail.getPartnerLogoUrl());
        contentValues.put(StationDetailDao.COLUMN_ContentType, stationDetail.getContentType());
        contentValues.put(StationDetailDao.COLUMN_ContentUrl, stationDetail.getContentUrl());
        contentValues.put(StationDetailDao.COLUMN_Tags, stationDetail.getTags());
        return contentValues;
    }

    @Override
    public StationDetail asModel(Cursor cursor) {
        StationDetail stationDetail = new StationDetail();
        // The superclass fills the fields it manages first, and its return value replaces the
        // local reference, so the object it returns is the one filled below.
        stationDetail = super.asModel(stationDetail, cursor);
    
        // Reads only the cursor's current row; the caller must already have moved it onto a row,
        // as fetchByCategoryPathAndStationId does with moveToFirst.
        if (cursor != null) {
            stationDetail.setName(cursor.getString(cursor.getColumnIndex(COLUMN_Name)));
            stationDetail.setPriority(cursor.getInt(cursor.getColumnIndex(COLUMN_Priority)));
            stationDetail.setStationId(cursor.getString(cursor.getColumnIndex(COLUMN_StationId)));
            stationDetail.setStationDescription(cursor.getString(cursor.getColumnIndex(COLUMN_StationDescription)));
            // Any nonzero integer reads as true; only 0 reads as false.
            stationDetail.setIsExplicit(cursor.getInt(cursor.getColumnIndex(COLUMN_IsExplicit)) == 0 ? false : true);
            stationDetail.setIsDisabled(cursor.getInt(cursor.getColumnIndex(COLUMN_IsDisabled)) == 0 ? false : true);
            stationDetail.setRegion(cursor.getString(cursor.getColumnIndex(COLUMN_Region)));
            stationDetail.setSubHeader(cursor.getString(cursor.getColumnIndex(COLUMN_SubHeader)));
            stationDetail.setIsUserPreset(cursor.getInt(cursor.getColumnIndex(COLUMN_IsUserPreset)) == 0 ? false : true);
            stationDetail.setCategoryPath(cursor.getString(cursor.getColumnIndex(COLUMN_CategoryPath)));
            stationDetail.setPublisherName(cursor.getString(cursor.getColumnIndex(COLUMN_PublisherName)));
            stationDetail.setIsDeletable(cursor.getInt(cursor.getColumnIndex(COLUMN_IsDeletable)) == 0 ? false : true);
            stationDetail.setHighlight(cursor.getString(cursor.getColumnIndex(COLUMN_Highlight)));
            stationDetail.setLanguages(cursor.getString(cursor.getColumnIndex(COLUMN_Languages)));
            stationDetail.setStationTitleShort(cursor.getString(cursor.getColumnIndex(COLUMN_StationTitleShort)));
            stationDetail.setLogoSmallUrl(cursor.getString(cursor.getColumnIndex(COLUMN_LogoSmallUrl)));
            stationDetail.setStationHomePageUrl(cursor.getString(cursor.getColumnIndex(COLUMN_StationHomePageUrl)));
            stationDetail.setPartnerLogoUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PartnerLogoUrl)));
            stationDetail.setContentType(cursor.getString(cursor.getColumnIndex(COLUMN_ContentType)));
            stationDetail.setContentUrl(cursor.getString(cursor.getColumnIndex(COLUMN_ContentUrl)));
            stationDetail.setTags(cursor.getString(cursor.getColumnIndex(COLUMN_Tags)));
        }
        
        return stationDetail;
    }

    /**
     * Inserts when the model's id is -1, otherwise updates the rows matched by category path and
     * station id, not by _id. Returns the id from create, the model's id when exactly one row was
     * updated, or -1 otherwise; e.g. no match gives a count of 0 and returns -1, and two rows
     * sharing the key are both updated yet the method still returns -1.
     */
    public long updateByKey(StationDetail stationDetail) {
        long id = -1;
        if (stationDetail.getId() == -1) {
            id = create(stationDetail);
        }
        else {
            // The order of whereArgs must follow the placeholders in
            // WHERE_CATEGORY_PATH_AND_STATION_ID.
            final String[] whereArgs = new String[] { stationDetail.getCategoryPath(), stationDetail.getStationId() };
            long updatedCount = getDatabase().update(getTableName(), this.asContentValues(stationDetail), 
                WHERE_CATEGORY_PATH_AND_STATION_ID, whereArgs);
            if (1L == updatedCount) {
                id = stationDetail.getId();
            }
        }
        return id;
    }
    
    /**
     * Returns a cursor already positioned on the first matching row, or null when nothing matches;
     * an empty cursor is closed here, so callers only have to close a non-null result.
     */
    private Cursor fetchByCategoryPathAndStationId(String categoryPath, String stationId) throws SQLException {
        Cursor cursor = null;
        final String[] whereArgs = new String[] { categoryPath, stationId };
        cursor = getDatabase().query(getTableName(), 
        		getColumnNameArray(), 
        		WHERE_CATEGORY_PATH_AND_STATION_ID,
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
     * Returns the first matching row as a model, or null when no row matches or the query throws
     * an SQLException, which is logged rather than rethrown. The finally block closes the cursor
     * on both paths.
     */
    public StationDetail getByCategoryPathAndStationId(String categoryPath, String stationId) {
        StationDetail stationDetail = null;
        Cursor cursor = null;
        try {
            cursor = fetchByCategoryPathAndStationId(categoryPath, stationId);
            if (cursor != null) {
                stationDetail = asModel(cursor);
            }
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stationDetail; 
    }
}
