/*
 * Maps WidgetListModel to a SQLite table whose rows hold sync-state columns plus a server key,
 * through one shared instance. When the table is created, one row is seeded for the home
 * categories page and marked as being fetched. getByKey finds a row by server key. Row conversion
 * adds the server key on top of what SyncableDao writes and reads.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.WidgetListModel;

public class WidgetListModelDao extends SyncableDao<WidgetListModel> implements IDbConstants {

    public static final WidgetListModelDao Instance = new WidgetListModelDao();

    /** debug variables */
    private static final String TAG = WidgetListModelDao.class.getSimpleName();
    private static final boolean DEBUG = BuildConfig.DEBUG;

    private static final String TABLE_NAME = "WidgetListModel";

    /**
     * Lists each column of SQL_CREATE; fetchByKey uses it as the projection.
     */
    public static final String[] COLUMN_NAME_ARRAY =
            new String[]{
                         "_id",
                         "RestStatus",
                         "IsTransacting",
                         "HasBeenRetrievedFromServer",
                         "IsBeingDeleted",
                         "ServerKey",
                        };

    /**
     * Status columns default to "atRest" and 0, so a row inserted with only a server key starts
     * idle unless told otherwise.
     */
    private static final String SQL_CREATE =
            "create table " +  TABLE_NAME + " (" +
                "_id" + " integer primary key autoincrement, " +
                "RestStatus" + " text default '" + "atRest" + "', " +
                "IsTransacting" + " integer default 0, " +
                "HasBeenRetrievedFromServer" + " integer default 0, " +
                "IsBeingDeleted" + " integer default 0, " +
                "ServerKey" + " text" +
                ");";

    /**
     * Seeds the home categories page key so that saving that list finds an existing row;
     * RestStatus is set to "getting" instead of the default.
     */
    private static final String SQL_POPULATE =
            "insert into " + TABLE_NAME + " ( " +
                "ServerKey" + ", "  +
                "RestStatus" + " ) " +
                " values ( " +
                "'" + "CategoriesPage?categoryPath=home" + "', " +
                "'" + "getting" + "'" +
                " );";

    /**
     * Public aliases of the create statement and the table name for use outside this class.
     */
    public static final String SQL_WIDGET_LIST_MODEL_TABLE_v01 = SQL_CREATE;
    public static final String WIDGET_LIST_MODEL_TABLE = TABLE_NAME;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNameArray() {
        return COLUMN_NAME_ARRAY;
    }

    private static void log(String msg) {
        if (DEBUG) {
            ALog.d(TAG, msg);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (DEBUG)
            log( SQL_CREATE);
        db.execSQL(SQL_CREATE);
        // The seed insert has to follow table creation, since it writes into the new table.
        db.execSQL(SQL_POPULATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DEBUG)
            log( "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", old data is preserved");
        // Whatever the versions, the table is dropped, which discards every stored list, and then
        // rebuilt holding only the seed row.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public ContentValues asContentValues(WidgetListModel entity) {
        // The base values come from SyncableDao; only ServerKey is added here.
        ContentValues values = super.asContentValues(entity);
        values.put("ServerKey", entity.getServerKey());
        return values;
    }

    @Override
    public WidgetListModel asModel(Cursor cursor){
        WidgetListModel entity = new WidgetListModel();
        // The base class fills the shared columns into entity; the cursor must already be on a
        // row, as fetchByKey ensures.
        WidgetListModel model = super.asModel(entity, cursor);
        if ( null != cursor ) {
            model.setServerKey(cursor.getString(cursor
                    .getColumnIndex("ServerKey")));
        }
        return model;
    }

    /**
     * Returns a cursor on the first row whose ServerKey equals key, or null if no row matches. An
     * empty cursor is closed here, so callers only close a non-null result. With no ordering,
     * SQLite decides which of several rows with the same key comes first.
     */
    private Cursor fetchByKey(String key) throws SQLException {
          Cursor c = null;
          String selection = "ServerKey" + " = ?";
          String[] selectionArgs = new String[] { key };
          c = getDatabase()
                .query(getTableName(),
                        getColumnNameArray(),
                        selection,  // selection
                        selectionArgs,      // selectionArgs
                        null,       // groupby
                        null,       // having
                        null,       // orderby
                        null        // limit
                       );
        if (null != c && !c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;
    }

    /**
     * Returns the model for key, or null when no row matches or the query throws SQLException,
     * which is logged and not passed on; the cursor is closed in every case.
     */
    public WidgetListModel getByKey(String key) {
        WidgetListModel retval = null;
        Cursor c = null;
        try {
            c = fetchByKey(key);
            if (null != c) {
                retval = asModel(c);
            }
        } catch (SQLException e) {
            ALog.e(TAG, "", e);
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return retval;
    }
}
