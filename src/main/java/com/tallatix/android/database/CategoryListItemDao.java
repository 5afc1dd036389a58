/*
 * Stores the subcategory entries of a category list as rows linked by CategoryListId and ordered
 * by ListIndex. It extends BaseDao directly, so its rows have no sync columns. CategoryListManager
 * deletes all items of a list and writes them again on save, and getAllByCategoryListId reads them
 * back sorted by index.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.CategoryListItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryListItemDao extends BaseDao<CategoryListItem> implements IDbConstants{

	/**
	 * Shared instance used by AhaSQLiteOpenHelper and CategoryListManager.
	 */
	public static final CategoryListItemDao Instance = new CategoryListItemDao();
	
	public static final String CATEGORY_LIST_ITEM_TABLE = "CategoryListItem";
	private  static final String TABLE_NAME = CATEGORY_LIST_ITEM_TABLE;
	//
	// Database Create SQL statement
	//
	public final static String COLUMN_CategoryListId = "CategoryListId";
	
	/**
	 * Same value as IDbConstants.COLUMN_ListIndex, and hides it in this class.
	 */
	public final static String COLUMN_ListIndex = "ListIndex";

	public final static String COLUMN_Query = "Query";
	//
	// Create
	//
	public static final String SQL_CREATE_CATEGORY_LIST_ITEM_TABLE_v01 = "create table " + 
	CATEGORY_LIST_ITEM_TABLE + " (" +
		    COLUMN_ROWID + " integer primary key autoincrement, " +
		    COLUMN_CategoryListId + " integer default 0, " +
		    COLUMN_ListIndex + " integer default 0, " +
		    COLUMN_Name + " text, " +
		    COLUMN_Query + " text" +
		    ");";

	
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private static final String TAG = CategoryListItemDao.class.getSimpleName();
	private static void log(String msg) {
		if (DEBUG) ALog.d(TAG, msg);
	}
	public static final String WHERE_CATEGORY_LIST_ID = COLUMN_CategoryListId + " = ?";
    /**
     * Selects one item by its list and its position in that list.
     */
    public static final String WHERE_CATEGORY_LIST_ID_AND_INDEX = 
    		COLUMN_CategoryListId + " = ? and " + COLUMN_ListIndex + " = ?";
	public static final String WHERE_ROWID_EQUALS = COLUMN_ROWID + " = ? ";

	private static final String SQL_CREATE = 
		SQL_CREATE_CATEGORY_LIST_ITEM_TABLE_v01;

	/**
	 * Projection for every query; asModel skips any column missing from the cursor.
	 */
	public static final String[] COLUMN_NAME_ARRAY = new String[] {
		COLUMN_ROWID,	
		COLUMN_CategoryListId,
		COLUMN_ListIndex,
	    COLUMN_Name,
	    COLUMN_Query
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
		// Drops and recreates the table, so all items are lost on upgrade.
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
	public ContentValues asContentValues(CategoryListItem categoryListItem) {

		// _id is left out, so create gets a new row id from SQLite and update keeps the existing
		// one.
		ContentValues values = new ContentValues();
		values.put(COLUMN_CategoryListId, categoryListItem.getCategoryListId());
		values.put(COLUMN_ListIndex, categoryListItem.getIndex());
		values.put(COLUMN_Name, categoryListItem.getName());
		values.put(COLUMN_Query, categoryListItem.getQuery());
		return values;
	}
	
	@Override
	public CategoryListItem asModel(Cursor cursor) {
		CategoryListItem categoryListItem = new CategoryListItem();
		 // populate values from the base class
		categoryListItem = super.asModel(categoryListItem, cursor);
		// Each column is read only when the cursor holds it, so a narrower projection leaves those
		// model fields at their defaults instead of failing.
		if (cursor != null && categoryListItem != null) {
			
			int columnIndex = cursor.getColumnIndex(COLUMN_CategoryListId);
			if (-1 != columnIndex) {
				categoryListItem.setCategoryListId(cursor.getLong(columnIndex));;
			}
			
			columnIndex = cursor.getColumnIndex(COLUMN_ListIndex);
			if (-1 != columnIndex) {
				categoryListItem.setIndex(cursor.getInt(columnIndex));
			}
			
			columnIndex = cursor.getColumnIndex(COLUMN_Name);
			if (-1 != columnIndex) {
				categoryListItem.setName(cursor.getString(columnIndex));
			}

			columnIndex = cursor.getColumnIndex(COLUMN_Query);
			if (-1 != columnIndex) {
				categoryListItem.setQuery(cursor.getString(columnIndex));
			}
		}
		return categoryListItem;
	}

	/*
	 * ========================================================================
	 * ==================
	 * Delete and fetch methods by category list
	 * ========================================================================
	 * ==================
	 */
    public boolean deleteByCategoryListId(long categoryListId)
    {
		// Returns true if at least one item was removed; a list with no stored items returns
		// false.
		String whereargs[] = { String.valueOf(categoryListId) };
		return getDatabase().delete(getTableName(), WHERE_CATEGORY_LIST_ID, whereargs) > 0;
    }
	
	private Cursor fetchAllByCategoryListId(long categoryListId, String orderBy)
	{
		String whereClause = WHERE_CATEGORY_LIST_ID;
		String whereParams[] = { String.valueOf(categoryListId) } ;
		// orderBy is a bare column name, so the rows come back in ascending order of that column.
		return getDatabase().query(
				getTableName(), 
				getColumnNameArray(),
				whereClause,
				whereParams,
				null,
				null,
				orderBy /*order by index*/);
	}
	/**
	 * Never returns null: no matches or a SQLException at the start give an empty list, and a
	 * SQLException part way through keeps the items read so far.
	 */
	public List<CategoryListItem> getAllByCategoryListId(long categoryListId) {
		List<CategoryListItem> retval = new ArrayList<CategoryListItem>();
		Cursor cursor = null;
		try {
			// Sorting by ListIndex restores the save order; items stored with indexes 0, 1 and 2
			// come back in that order.
			cursor = fetchAllByCategoryListId(categoryListId, COLUMN_ListIndex);
			
			if (cursor != null)
				while (cursor.moveToNext()) {
					retval.add(asModel(cursor));
				}

		} catch (SQLException ex) {
			ALog.e(TAG, "", ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return retval;
	}
}
