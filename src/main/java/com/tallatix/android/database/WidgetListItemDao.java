/*
 * Maps WidgetListItem objects to rows of one SQLite table and back, and provides a per-list delete
 * and an ordered read. asContentValues writes a model's list id, position, type and five free-text
 * extras. asModel reads these back by column name after the base class's asModel has run. onCreate
 * builds the table, and onUpgrade drops and rebuilds it. Items belong to a widget list only
 * through the WidgetListId column, so deleteByWidgetListId and getAllByWidgetListId each work on
 * one list's items, the latter in ListIndex order.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.WidgetListItem;

import java.util.ArrayList;
import java.util.List;

public class WidgetListItemDao extends BaseDao<WidgetListItem> implements IDbConstants {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = WidgetListItemDao.class.getSimpleName();

    public static final String WIDGET_LIST_ITEM_TABLE = "WidgetListItem";

    private static final String TABLE_NAME = WIDGET_LIST_ITEM_TABLE;
    /**
     * WidgetListId links a row to its parent list, and ListIndex orders the row within that list.
     * WidgetType and Extra01 to Extra05 are text columns without defaults, so they hold NULL when
     * given no value.
     */
    private static final String SQL_CREATE = "create table " + WIDGET_LIST_ITEM_TABLE
            + " (_id integer primary key autoincrement"
            + ", WidgetListId integer default 0"
            + ", ListIndex integer default 0"
            + ", WidgetType text"
            + ", Extra01 text"
            + ", Extra02 text"
            + ", Extra03 text"
            + ", Extra04 text"
            + ", Extra05 text"
            + ");";

    /**
     * Holds the same column set as SQL_CREATE, kept as a separate public constant.
     */
    public static final String SQL_CREATE_WIDGET_LIST_ITEM_TABLE_v01 = "create table " + WIDGET_LIST_ITEM_TABLE
            + " (_id integer primary key autoincrement"
            + ", WidgetListId integer default 0"
            + ", ListIndex integer default 0"
            + ", WidgetType text"
            + ", Extra01 text"
            + ", Extra02 text"
            + ", Extra03 text"
            + ", Extra04 text"
            + ", Extra05 text"
            + ");";

    public static final String COLUMN_WidgetListId = "WidgetListId";
    public static final String COLUMN_WidgetType = "WidgetType";
    public static final String COLUMN_Extra01 = "Extra01";
    public static final String COLUMN_Extra02 = "Extra02";
    public static final String COLUMN_Extra03 = "Extra03";
    public static final String COLUMN_Extra04 = "Extra04";
    public static final String COLUMN_Extra05 = "Extra05";

    /**
     * ListIndex is written as a literal here and in several places below rather than as a
     * constant. Renaming the column means changing every occurrence.
     */
    public static final String[] COLUMN_NAME_ARRAY = {"_id"
            , COLUMN_WidgetListId
            , "ListIndex"
            , COLUMN_WidgetType
            , COLUMN_Extra01
            , COLUMN_Extra02
            , COLUMN_Extra03
            , COLUMN_Extra04
            , COLUMN_Extra05
    };

    public static final String WHERE_ROWID_EQUALS = "_id = ? ";
    public static final String WHERE_WIDGET_LIST_ID = COLUMN_WidgetListId + " = ?";
    /**
     * The placeholders are bound in order: the list id first, then the index.
     */
    public static final String WHERE_WIDGET_LIST_ID_AND_INDEX = COLUMN_WidgetListId + " = ? and ListIndex = ?";

    /**
     * One shared instance of this DAO.
     */
    public static final WidgetListItemDao Instance = new WidgetListItemDao();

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
        // This is a plain create statement, so running it while the table exists throws an
        // SQLException.
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (DEBUG) {
            log("Upgrading database from version " + oldVersion + " to " + newVersion +", old data is preserved");
        }

        // The table is dropped first so the plain create in onCreate can succeed. All stored
        // widget items are lost at this step.
        db.execSQL("DROP TABLE IF EXISTS " + WIDGET_LIST_ITEM_TABLE);
        onCreate(db);
    }

    @Override
    public ContentValues asContentValues(final WidgetListItem model) {

        final ContentValues values = new ContentValues();
        values.put(COLUMN_WidgetListId, model.getWidgetListId());
        values.put("ListIndex", model.getIndex());
        values.put(COLUMN_WidgetType, model.getWidgetType());
        values.put(COLUMN_Extra01, model.getExtra01());
        values.put(COLUMN_Extra02, model.getExtra02());
        values.put(COLUMN_Extra03, model.getExtra03());
        values.put(COLUMN_Extra04, model.getExtra04());
        values.put(COLUMN_Extra05, model.getExtra05());

        return values;
    }

    @Override
    public WidgetListItem asModel(final Cursor c) {

        WidgetListItem model = new WidgetListItem();
        model = super.asModel(model, c);

        if (c != null && model != null) {
            int index;
            // A -1 index means the cursor lacks that column. The field is then skipped and keeps
            // its default value.
            if (-1 != (index = c.getColumnIndex(COLUMN_WidgetListId))) {
                // The value is read as a long, matching the long id that deleteByWidgetListId and
                // getAllByWidgetListId take.
                model.setWidgetListId(c.getLong(index));
            }
            if (-1 != (index = c.getColumnIndex("ListIndex"))) {
                model.setIndex(c.getInt(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_WidgetType))) {
                model.setWidgetType(c.getString(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_Extra01))) {
                model.setExtra01(c.getString(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_Extra02))) {
                model.setExtra02(c.getString(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_Extra03))) {
                model.setExtra03(c.getString(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_Extra04))) {
                model.setExtra04(c.getString(index));
            }
            if (-1 != (index = c.getColumnIndex(COLUMN_Extra05))) {
                model.setExtra05(c.getString(index));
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
    public boolean deleteByWidgetListId(final long widgetListId) {

        final String whereClause = WHERE_WIDGET_LIST_ID;
        final String whereArgs[] = {String.valueOf(widgetListId)};

        final SQLiteDatabase database = getDatabase();
        String tableName = getTableName();
        // Returns true only when at least one row was removed. An unknown id, or a list with no
        // items, gives false.
        final int count = database.delete(tableName, whereClause, whereArgs);

        return count > 0;
    }

    /**
     *
     * @return cursor over the items of the given widget list
     */
    private Cursor fetchAllByWidgetListId(final long widgetListId, final String orderBy) {

        final String[] columns = getColumnNameArray();
        final String selection = WHERE_WIDGET_LIST_ID;
        final String selectionArgs[] = { String.valueOf(widgetListId) };
        final String groupBy = null;
        final String having = null;
        // The caller owns the returned cursor and must close it. A null orderBy would leave the
        // row order to SQLite.
        return getDatabase().query(getTableName(), columns
                , selection, selectionArgs
                , groupBy, having, orderBy);
    }

    public List<WidgetListItem> getAllByWidgetListId(final long widgetListId) {
        final List<WidgetListItem> list = new ArrayList<WidgetListItem>();
        Cursor cursor = null;
        try {
            // Ascending ListIndex order, so items stored at 1, 0 and 2 come back as 0, 1, 2.
            cursor = fetchAllByWidgetListId(widgetListId, "ListIndex");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final WidgetListItem model = asModel(cursor);
                    list.add(model);
                }
            }

        } catch (final SQLException e) {
            // A failure is only logged. Whatever was read before the error, possibly nothing, is
            // still returned.
            ALog.e(TAG, "", e);

        } finally {
            if(cursor != null) {
                // Closing here releases the cursor on both the normal path and the caught-failure
                // path.
                cursor.close();
            }
        }

        return list;
    }


}
