/*
 * Generic base for table DAOs: subclasses supply the table name, the column array, asContentValues
 * and asModel, and this class builds the queries, row-id lookups, inserts, updates and deletes on
 * the shared database. Fetch methods return open cursors that the caller must close. The get and
 * count wrappers close the cursor themselves, log any SQLException and return 0 or null instead of
 * throwing.
 */
package com.tallatix.android.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.BaseModel;

public abstract class BaseDao<M extends BaseModel> implements IBaseDao<M>,IDbConstants{

	private static final String TAG = BaseDao.class.getSimpleName();

	/**
	 * Asks the helper for its writable database on every call; SQLiteOpenHelper keeps it open
	 * after the first call, so later calls reuse it.
	 */
	static SQLiteDatabase getDatabase() {
		return AhaSQLiteOpenHelper.Instance.getDb();
	}

	/*
	 * ========================================================================
	 * ==================
	 * Base class does not implement onCreate and onUpgrade.
	 * The inheriting dao classes must do that.
	 * ========================================================================
	 * ==================
	 */

	/*
	 * ========================================================================
	 * ==================
	 * Counting the number of records in a table.
	 * ========================================================================
	 * ==================
	 */

	@Override
	public int getRowCount() {
		// The count is found by loading every row through fetchAll and reading getCount; it stays
		// 0 if the query throws SQLException.
		int retval = 0;
		Cursor cursor = null;
		try {
			cursor = fetchAll();
			if (cursor != null)
				retval = cursor.getCount();
		} catch (SQLException ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return retval;
	}

	/*
	 * ========================================================================
	 * ==================
	 * Fetch methods return a cursor from which the model must be populated by
	 * the derived class.
	 * ========================================================================
	 * ==================
	 */

	public Cursor fetchAll(String whereClause, String[] queryParameters, String orderByClaus)
	{
		// The where clause uses ? placeholders, filled in order from queryParameters; grouping and
		// having are not used.
		return getDatabase().query(
				getTableName(), 
				getColumnNameArray(),
				whereClause,
				queryParameters,
				null,
				null,
		        orderByClaus
		);
	}	

	public Cursor fetchAll(String orderByClaus) {
		return getDatabase().query(
				getTableName(),
				getColumnNameArray(),
				null,
				null,
				null,
				null,
				orderByClaus
		);
	}
	
	public Cursor fetchAll()
	{
		String orderByClaus = null;
		return fetchAll(orderByClaus);
	}

	/**
	 * Returns a cursor already moved to the first matching row, or null when no row has this id; a
	 * non-null cursor must be closed by the caller.
	 */
	public Cursor fetchById(long id) throws SQLException
	{
		String whereClause = WHERE_ROWID_EQUALS;
		String whereParms[] = { String.valueOf(id) };  

		Cursor cursor = getDatabase().query(getTableName() /*table*/, 
				                            getColumnNameArray() /*columNames*/, 
				                            whereClause /*where clause*/,
				                            whereParms /*parameters*/,
				                            null /*groupBy*/, 
				                            null /*having*/, 
				                            null /*order by*/, 
				                            null /*limit*/);		
		if (cursor != null && !cursor.moveToFirst())
		{
			cursor.close();
			cursor = null;
		}
		return cursor;
	}
	

	/*
	 * ========================================================================
	 * ==================
	 * GetById methods run the query and return the 1st found value as a Model.
	 * ========================================================================
	 * =================
	 */
	public M getById(long id) {
		// Returns null both when no row matches and when the query throws SQLException.
		M retval = null;
		Cursor cursor = null;
		try {
			cursor = fetchById(id);
			if (cursor != null)
				retval = asModel(cursor);
		} catch (SQLException ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return retval;
	}


	/*
	 * ========================================================================
	 * ==================
	 * Create and Update Methods
	 * ========================================================================
	 * ==================
	 */

	public long create(M model) {
		// Returns the new row id, or -1 if insertOrThrow throws; the model's id is set only when
		// the insert succeeds.
		long retval = -1;
		try {
			retval =  getDatabase().insertOrThrow(getTableName(), null, asContentValues(model));
			model.setId(retval);
		} catch (SQLException e) {
			Log.e(TAG, "", e);
		}
		return retval;
	}

	/** This method will do a create if id is -1 else will do an update*/
	public long update(M model) {

		long retval = -1;
		// An id of -1 marks a model not yet stored. Otherwise the id is returned only if exactly
		// one row changed, so a model with id 7 whose row was already deleted gives 0 rows,
		// returns -1 and is not inserted.
		if (model.getId() == -1) {
			retval = create(model);
		} else {
			String whereClaus = WHERE_ROWID_EQUALS;
			String[] whereargs = { String.valueOf(model.getId()) };
			long rowsAffected = getDatabase().update(getTableName(), asContentValues(model), whereClaus, whereargs);
			if (1 == rowsAffected) {
				retval = model.getId();
			}
		}
		return retval;
	}

	/*
	 * ========================================================================
	 * ==================
	 * Delete and Truncate methods
	 * ========================================================================
	 * ==================
	 */

	public boolean delete(long id) {
		String whereClaus = WHERE_ROWID_EQUALS;
		String[] whereargs = { String.valueOf(id) };
		// True when at least one row was removed; an unknown id returns false.
		return getDatabase().delete(getTableName(), whereClaus, whereargs) > 0;
	}

	/**
	 * Removes all rows but keeps the table; nothing happens when the table is not in the schema.
	 */
	public void truncate() {
		if(isExists(getDatabase(),getTableName())){
			ALog.i(TAG, "Table exists. So delete the table");
			getDatabase().execSQL("delete from "+getTableName());
		}
		
	}

	private boolean isExists(SQLiteDatabase db,String tableName){

		boolean state = false;
		try{
	
		// Looks the name up in sqlite_master; the cursor is closed in both branches, and a
		// SQLException leaves the result false.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
		if(cursor != null){
			ALog.i(TAG, "Table name::"+tableName +"::::Count::"+cursor.getCount());
			if(cursor.getCount()>0){
				cursor.close();
				state = true;
			}else{
				cursor.close();
			}
		
		}
		}catch(android.database.SQLException e){
			ALog.e(TAG,"Exception:"+e);
		}
		return state;

	}

	/**
	 * Fills only the id; subclasses call this and then read their own columns. A null cursor or
	 * model returns m unchanged, and a cursor without the _id column throws RuntimeException.
	 */
	public M asModel(M m, Cursor cursor) {

		if (cursor != null && m != null) {
			// Table should always have a _id column
			int idColumnIndex = cursor.getColumnIndex(COLUMN_ROWID);
			if (-1 != idColumnIndex) {
				m.setId( cursor.getLong(idColumnIndex) );
			} else {
				ALog.e(TAG, "asModel: _id is not in result set");
				throw new RuntimeException("_id is not in result set");
			}
		}
		return m;
	}


}
