/*
 * Opens the single SQLite database named "aha" and hands table creation and upgrade to each
 * table's DAO singleton. initialize must run before any DAO is used, because BaseDao.getDatabase
 * reads the static Instance set here. Calling open inside initialize forces the file to open right
 * away, so onCreate or onUpgrade runs at that point and not on the first query.
 */
package com.tallatix.android.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AhaSQLiteOpenHelper extends SQLiteOpenHelper implements IDbConstants{

    private static final String DATABASE_NAME = "aha";

    /**
     * Set only by initialize and stays null until then, so a DAO call made earlier fails with a
     * NullPointerException.
     */
    public static AhaSQLiteOpenHelper Instance;
    
    public static void initialize(Context context){
    	AhaSQLiteOpenHelper.Instance = new AhaSQLiteOpenHelper(context);
    	AhaSQLiteOpenHelper.Instance.open();
    }
    
    private AhaSQLiteOpenHelper(Context context)
    {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public SQLiteDatabase getDb(){
      return getWritableDatabase();
    }

	/**
	 * Runs once, when the database file does not exist yet; each DAO executes its own create table
	 * statement on the same db.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		CategoryListDao.Instance.onCreate(db);
		CategoryListItemDao.Instance.onCreate(db);
		
		StationDetailDao.Instance.onCreate(db);
		StationListDao.Instance.onCreate(db);
		StationListItemDao.Instance.onCreate(db);
		
		ContentModelDao.Instance.onCreate(db);
		StationModelDao.Instance.onCreate(db);
		
		WidgetListModelDao.Instance.onCreate(db);
		WidgetListItemDao.Instance.onCreate(db);
	}

	/**
	 * Runs when the stored version is lower than DATABASE_VERSION; the two category DAOs drop and
	 * recreate their tables, so rows in those tables are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		CategoryListDao.Instance.onUpgrade(db, oldVersion, newVersion);
		CategoryListItemDao.Instance.onUpgrade(db, oldVersion, newVersion);
		
		StationDetailDao.Instance.onUpgrade(db, oldVersion, newVersion);
		StationListDao.Instance.onUpgrade(db, oldVersion, newVersion);
		StationListItemDao.Instance.onUpgrade(db, oldVersion, newVersion);
		
		ContentModelDao.Instance.onUpgrade(db, oldVersion, newVersion);
		StationModelDao.Instance.onUpgrade(db, oldVersion, newVersion);
		
		WidgetListModelDao.Instance.onUpgrade(db, oldVersion, newVersion);
		WidgetListItemDao.Instance.onUpgrade(db, oldVersion, newVersion);
	}
	

    /**
     * getWritableDatabase opens or creates the file and triggers onCreate or onUpgrade; its result
     * is discarded and this is returned so calls can be chained.
     */
    public AhaSQLiteOpenHelper open() throws SQLException {
        getWritableDatabase();
        return this;
    }

}
