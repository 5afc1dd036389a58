/*
 * Maps CategoryList models to the CategoryList table, whose rows carry sync-state columns plus a
 * server key, a sub header and a page base URL. The sync columns come from SyncableDao's content
 * values and model reading, and this class adds its own three fields. CategoryListManager uses
 * getByKey to find a stored list by its server key.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.CategoryList;

public class CategoryListDao extends SyncableDao<CategoryList> implements IDbConstants{
	
	/**
	 * Shared instance used by AhaSQLiteOpenHelper for schema work and by CategoryListManager for
	 * reads and writes.
	 */
	public static final CategoryListDao Instance = new CategoryListDao();
	
	public static final String CATEGORY_LIST_TABLE = "CategoryList";
	private  static final String TABLE_NAME = CATEGORY_LIST_TABLE;
	//
	// Database Create SQL statement
	//
	public final static String COLUMN_PageBaseURL = "PageBaseURL";


	/**
	 * New rows default to RestStatus 'atRest' and 0 for the three flags; ServerKey has no unique
	 * constraint, so getByKey takes whichever matching row comes first.
	 */
	public final static String SQL_CATEGORY_LIST_TABLE_v01 = "create table " +
		    CATEGORY_LIST_TABLE + " (" +
		    COLUMN_ROWID + " integer primary key autoincrement, " +
		    COLUMN_RestStatus + " text default 'atRest', " +
		    COLUMN_IsTransacting + " integer default 0, " +
		    COLUMN_HasBeenRetrievedFromServer + " integer default 0, " +
		    COLUMN_IsBeingDeleted + " integer default 0, " +
		    COLUMN_ServerKey + " text, " +
		    COLUMN_SubHeader + " text, " +
		    COLUMN_PageBaseURL + " text" +
		    ");";
	
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private static final String TAG = CategoryListDao.class.getSimpleName();
	private static void log(String msg) {
		if (DEBUG) ALog.d(TAG, msg);
	}

	public static final String WHERE_CATEGORY_PATH = COLUMN_ServerKey + " = ?";
	/**
	 * Same text as IDbConstants.WHERE_ROWID_EQUALS, and hides it inside this class.
	 */
	public static final String WHERE_ROWID_EQUALS = COLUMN_ROWID + " = ? ";

	private static final String SQL_CREATE = 
		SQL_CATEGORY_LIST_TABLE_v01;

	/**
	 * Projection for every query here; asModel reads ServerKey, SubHeader and PageBaseURL without
	 * checking the index, so those names must stay in this array.
	 */
	public static final String[] COLUMN_NAME_ARRAY = new String[] {
		COLUMN_ROWID,	
		COLUMN_RestStatus,
		COLUMN_IsTransacting,
		COLUMN_HasBeenRetrievedFromServer,
		COLUMN_IsBeingDeleted,
		COLUMN_ServerKey,
		// model fields
	    COLUMN_SubHeader,
	    COLUMN_PageBaseURL
	};
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	@Override
	public String[] getColumnNameArray() {
		return COLUMN_NAME_ARRAY;
	}
	
	@Override
	public void onCreate(SQLiteDatabase databse) {
		if (DEBUG) log(SQL_CREATE);
		databse.execSQL(SQL_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (DEBUG) log("Upgrading database from version " + oldVersion + " to " + newVersion + ", old data is preserved");
		// The table is dropped and recreated empty, so every stored category list is discarded on
		// upgrade.
		database.execSQL("DROP TABLE IF EXISTS "+getTableName());
		this.onCreate(database);	
	}

	
	/*
	 * ========================================================================
	 * ==================
	 * Model Transformation Methods
	 * ========================================================================
	 * ==================
	 */
	@Override
	public ContentValues asContentValues(CategoryList categoryList) {
		// Starts from the parent's values and adds the server key and model fields; _id is not
		// put, so inserts get a new id and updates keep the old one.
		ContentValues values = super.asContentValues(categoryList);
		values.put(COLUMN_ServerKey, categoryList.getServerKey());
		// model fields
		values.put(COLUMN_SubHeader, categoryList.getSubHeader());
		values.put(COLUMN_PageBaseURL, categoryList.getPageBaseUrl());

		return values;
	}

	@Override
	public CategoryList asModel(Cursor cursor) {
		// The parent's asModel fills its fields first, and then the three columns of this table
		// are read by name.
		CategoryList categoryList = new CategoryList();
		 // populate values from the base class
		categoryList = super.asModel(categoryList, cursor);
		if (cursor != null) {
			categoryList.setServerKey( cursor.getString(cursor.getColumnIndex(COLUMN_ServerKey) ));
			categoryList.setSubHeader( cursor.getString(cursor.getColumnIndex(COLUMN_SubHeader) ));
			categoryList.setPageBaseUrl( cursor.getString(cursor.getColumnIndex(COLUMN_PageBaseURL) ));
		}
		return categoryList;
	}
	
	//
	// CRUD HELPERS
	//
	private Cursor fetchByKey(String serverKey) throws SQLException
	{
		// Matches on the ServerKey column, with the key bound as the single argument.
		String whereClaus = WHERE_SERVER_KEY;
		String whereparms[] = { serverKey };
		Cursor cursor = getDatabase().query(getTableName(), 
				                            getColumnNameArray(), 
				                            whereClaus,
				                            whereparms,
				                            null, 
				                            null, 
				                            null, 
				                            null);		
		// A query with no match returns null instead of an empty cursor, so callers test only for
		// null.
		if (cursor != null && !cursor.moveToFirst())
		{
			cursor.close();
			cursor = null;
		}
		return cursor;
	}
	/**
	 * Returns the first row with this server key as a model, or null when none exists or the query
	 * throws SQLException.
	 */
	public CategoryList getByKey(String serverKey) {
		CategoryList retval = null;
		Cursor cursor = null;
		try {
			cursor = fetchByKey(serverKey);
			if (cursor != null)
				retval = asModel(cursor);
		} catch (SQLException ex) {
			ALog.e(TAG, "", ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return retval;
	}
}
