package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One DAO per table: its schema, and the conversion between a model and a row.
 */
public interface IBaseDao<M> {

    String getTableName();

    String[] getColumnNameArray();

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    ContentValues asContentValues(M model);

    /**
     * Builds a model from the cursor's current row.
     */
    M asModel(Cursor cursor);

    int getRowCount();
}
