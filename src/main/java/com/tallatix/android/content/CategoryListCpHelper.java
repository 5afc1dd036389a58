package com.tallatix.android.content;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tallatix.IConstants;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.java.sdk.log.ALog;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The Category List content provider URI definitions.  Exposes those URI's on behalf of the AhaContentProvider.
 * This class also provides basic implementations for all of the described CRUD requirements.
 */
public class CategoryListCpHelper implements IConstants, IDbConstants {

    /**
     * Define Log tag.
     */
    private final static boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = CategoryListCpHelper.class.getSimpleName();

    private static void log(String msg) {
        if (DEBUG) {
            ALog.d(TAG, msg);
        }
    }

    /**
     * The Category List directory path on the content provider authority.
     */
    private static final String DIR_URI_PATH = "CategoryList";

    /**
     * The Category List item path on the content provider authority.
     */
    private static final String ITEM_URI_PATH = DIR_URI_PATH + "/#";

    /**
     * The Category List content URI.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI, DIR_URI_PATH);

    /**
     * The URI Matcher code for the all Category List Model content URI.
     */
    static final int DIR_URI_CODE = CATEGORY_LIST_DIR_URI_CODE;

    /**
     * The URI Matcher code for the given id Category List Model content URI.
     */
    static final int ITEM_URI_CODE = CATEGORY_LIST_ITEM_URI_CODE;

    /**
     * A projection of all columns in the Category List table.
     */
    public static final String[] sAllColumns = {
        "_id",
        "ServerKey",
        "SubHeader",
        "PageBaseURL"};

    /**
     * Columns available via the content provider.
     */
    private static final HashSet<String> sColumnsAvailableFromContentProvider = new HashSet<String>(Arrays.asList(sAllColumns));

    /**
     * The '#' wildcard matches a numeric segment only, so CategoryList/42 maps to ITEM_URI_CODE
     * and CategoryList/abc maps to no code. This reads AhaContentProvider.AUTHORITY, so call it
     * only after that field is set.
     */
    static void addURIs(UriMatcher uriMatcher) {
        uriMatcher.addURI(AhaContentProvider.AUTHORITY, DIR_URI_PATH, DIR_URI_CODE);
        uriMatcher.addURI(AhaContentProvider.AUTHORITY, ITEM_URI_PATH, ITEM_URI_CODE);
    }

    /**
     * Restrictive check for valid column names in a projection.
     * @param projection - The array of String columns.
     * @throws IllegalArgumentException - if any of the columns are not found.
     */
    private static void checkColumns(String[] projection) {

        // A null projection skips the check and selects every column.
        if (projection != null) {

            // Duplicates collapse in the set, so repeating a permitted column passes. A single
            // name outside sAllColumns fails the whole request.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));

            // Check if all columns which are requested are available
            if (!sColumnsAvailableFromContentProvider.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Notifies if the caller is a SyncAdapter.
     * @param uri - URI request for a Cursor.
     * @return true - only if the caller is a SyncAdapter.
     */
    @SuppressLint("NewApi")
    public static boolean callerIsSyncAdapter(Uri uri) {
        boolean byQueryParameter = false;
        // getBooleanQueryParameter exists from API 11, so on older devices every caller is treated
        // as not a sync adapter. A value of "false" or "0" reads as false and anything else reads
        // as true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            byQueryParameter = uri.getBooleanQueryParameter(AhaContentProvider.CALLER_IS_SYNCADAPTER, false);
        }
        return byQueryParameter;
    }

    static Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Sync adapter callers may request columns outside sAllColumns on directory queries, while
        // queryItem below checks the columns regardless.
        if (!callerIsSyncAdapter(uri)) {
            // Check if all columns which are requested are available
            checkColumns(projection);
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("CategoryList");

        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    static Cursor queryItem(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Check if all columns which are requested are available
        checkColumns(projection);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("CategoryList");
        // The matcher's '#' guarantees a numeric last segment. This clause is ANDed with
        // selection, so CategoryList/7 with "ServerKey = ?" filters on both _id=7 and the
        // ServerKey.
        queryBuilder.appendWhere("_id" + "=" + uri.getLastPathSegment());

        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        // Inserts a new row
        long id = db.insert("CategoryList", null, values);

    	if (DEBUG) log("insert id = " + id + ", for uri = " + uri);

        if (-1 != id) {
            // The new row's item URI; for example, row id 5 gives CONTENT_URI + "/5".
            return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
        } else {
            // db.insert returns -1 on failure, and null tells the provider to skip notifyChange.
            return null;  // Failed to insert row
        }
    }

    static int delete(SQLiteDatabase db, int uriCode, Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        String id;

        // Any other code deletes nothing and returns 0.
        switch (uriCode) {

            case DIR_URI_CODE:
                rowsDeleted = db.delete("CategoryList", selection, selectionArgs);
                break;

            case ITEM_URI_CODE:
                // Deletes a single row given by the ID in the URI
                id = uri.getLastPathSegment();
                // Without a selection, selectionArgs are dropped and only the id filters.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("CategoryList", "_id" + "=" + id, null);
                } else {
                    rowsDeleted = db.delete("CategoryList", "_id" + "=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;

        }

        return rowsDeleted;
    }

    static int update(SQLiteDatabase db, int uriCode, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        String id;

        switch (uriCode) {

            case DIR_URI_CODE:
                rowsUpdated = db.update("CategoryList", values, selection, selectionArgs);
                break;

            case ITEM_URI_CODE:
                // Single item update
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("CategoryList", values, "_id" + "=" + id, null);
                } else {
                    rowsUpdated = db.update("CategoryList", values, "_id" + "=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;

        }

    	if (DEBUG) log("update rowsUpdated = " + rowsUpdated);

        return rowsUpdated;
    }

}
