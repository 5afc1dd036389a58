/*
 * Serves the ContentModel table for a content provider. addURIs registers a list path and a
 * numeric item path under AhaContentProvider.AUTHORITY. The matched code is then passed to delete
 * and update, while the caller chooses between query and queryItem itself. Every operation runs on
 * the SQLiteDatabase it is handed, against the table named by DIR_URI_PATH. Before reads,
 * projections are checked against sAllColumns, except for list queries whose URI carries
 * callerIsSyncAdapter=true.
 */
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

public class ContentModelCpHelper implements IConstants, IDbConstants {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = ContentModelCpHelper.class.getSimpleName();
    /**
     * This string serves both as the URI path segment and as the SQLite table name in every call
     * below, so changing it changes both.
     */
    private static final String DIR_URI_PATH = "ContentModel";
    /**
     * In a UriMatcher pattern "#" matches only a numeric segment, so "ContentModel/42" maps to
     * ITEM_URI_CODE while "ContentModel/abc" matches neither code.
     */
    private static final String ITEM_URI_PATH = DIR_URI_PATH + "/#";
    static final int DIR_URI_CODE = CONTENT_MODEL_DIR_URI_CODE;
    static final int ITEM_URI_CODE = CONTENT_MODEL_ITEM_URI_CODE;
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI, DIR_URI_PATH);
    /**
     * These names form the whitelist for checked projections. A table column missing here makes
     * any checked query that names it throw.
     */
    public static final String[] sAllColumns = {
        "_id",
        "RestStatus",
        "IsTransacting",
        "HasBeenRetrievedFromServer",
        "IsBeingDeleted",
        "UsrStationId",
        "ContentId",
        "IsLastPlayedContent",
        "LastPlayedDate",
        "Title",
        "Description1",
        "Description2",
        "RelevanceInfo",
        "ContentURL",
        "ContentType",
        "ImageURL",
        "ContentProviderLogoURL",
        "ContentProviderName",
        "ContentProviderImageURL",
        "ContentProviderURL",
        "ContentRating",
        "ContentReviewCount",
        "MoreDetailsURL",
        "Duration",
        "ElapsedTime",
        "ElapsedBytes",
        "ElapsedTimestamp",
        "Time",
        "Expiration",
        "CachePolicy",
        "CanPrefetch",
        "IsExplicit",
        "SourceSmId",
        "Latitude",
        "Longitude",
        "Phone",
        "StreetAddress",
        "LikeStatus",
        "CustomParams",
        "ActionDefs"
    };
    /**
     * Built once at class load, so each checkColumns call costs one hash lookup per requested
     * column.
     */
    private static final HashSet<String> sColumnsAvailableFromContentProvider = new HashSet<String>(Arrays.asList(sAllColumns));

    private static void log(String msg) {
        if (DEBUG) {
            ALog.d(TAG, msg);
        }
    }

    static void addURIs(UriMatcher urimatcher) {
        urimatcher.addURI(AhaContentProvider.AUTHORITY, DIR_URI_PATH, DIR_URI_CODE);
        urimatcher.addURI(AhaContentProvider.AUTHORITY, ITEM_URI_PATH, ITEM_URI_CODE);
    }

    /**
     * A null projection passes, and SQLiteQueryBuilder then returns every column. An empty array
     * also passes, and duplicate names collapse in the set. For example, {"_id","Title"} passes,
     * while {"_id","Foo"} throws IllegalArgumentException.
     */
    private static void checkColumns(String[] projection) {
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            // Check if all columns which are requested are available
            if (!sColumnsAvailableFromContentProvider.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * getBooleanQueryParameter exists only from API 11, so older devices always report false. The
     * flag reads false when the parameter is absent or equals "false" or "0", and true for any
     * other value, e.g. "callerIsSyncAdapter=true".
     */
    @SuppressLint("NewApi")
    public static boolean callerIsSyncAdapter(final Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return uri.getBooleanQueryParameter("callerIsSyncAdapter", /*defaultValue=*/false);
        } else {
            return false;
        }
    }

    /**
     * Callers flagged as sync adapters skip the column check, so their projections may name
     * columns outside sAllColumns.
     */
    static Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!callerIsSyncAdapter(uri)) {
            checkColumns(projection);
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(DIR_URI_PATH);
        return queryBuilder.query(db, projection,
                    selection, selectionArgs,
                    /*groupBy=*/null, /*having=*/null,
                    sortOrder);
    }

    /**
     * Unlike query, this always checks the projection, whatever the URI's callerIsSyncAdapter flag
     * says.
     */
    static Cursor queryItem(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkColumns(projection);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(DIR_URI_PATH);
        // SQLiteQueryBuilder ANDs this clause with selection. For example, ".../ContentModel/42"
        // with selection "Title=?" reads rows matching (_id=42) AND (Title=?).
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        return queryBuilder.query(db, projection,
                    selection, selectionArgs,
                    /*groupBy=*/null, /*having=*/null,
                    sortOrder);
    }

    static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        long id = db.insert(DIR_URI_PATH, null, values);
        if (DEBUG) {
            log("insert id = " + id + ", for uri = " + uri);
        }
        // db.insert returns -1 on failure, so null means no row was added. On success the result
        // is the row's item URI under CONTENT_URI, such as CONTENT_URI + "/42".
        return ((-1 != id) ? Uri.withAppendedPath(CONTENT_URI, String.valueOf(id)) : null);
    }

    /**
     * Returns the number of rows removed. A uriType other than the two codes deletes nothing and
     * returns 0. For the list code, a null selection removes every row in the table.
     */
    static int delete(SQLiteDatabase db, int uriType, Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        switch (uriType) {
            case DIR_URI_CODE:
                rowsDeleted = db.delete(DIR_URI_PATH,
                            selection,
                            selectionArgs);
                break;
            case ITEM_URI_CODE:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // With no selection, the row is chosen by the id from the URI alone, and
                    // selectionArgs are dropped because there are no placeholders to bind.
                    rowsDeleted = db.delete(DIR_URI_PATH,
                                "_id=" + id,
                                null);
                } else {
                    // Example: id 7 and selection "Title=?" give "_id=7 and (Title=?)", with
                    // selectionArgs bound to the "?".
                    rowsDeleted = db.delete(DIR_URI_PATH,
                                "_id=" + id
                                + " and (" + selection + ")",
                                selectionArgs);
                }
                break;
            default:
                break;
        }
        if (DEBUG) {
            log("Delete rowsDeleted = " + rowsDeleted);
        }
        return rowsDeleted;
    }

    /**
     * Follows the same dispatch as delete but writes values instead. The list code updates every
     * row matching selection, and an unknown code leaves the table untouched and returns 0.
     */
    static int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        switch (uriType) {
            case DIR_URI_CODE:
                rowsUpdated = db.update(DIR_URI_PATH,
                            values,
                            selection,
                            selectionArgs);
                break;
            case ITEM_URI_CODE:
                String id = uri.getLastPathSegment();
                // Without a selection, only the row whose _id equals the URI's last segment is
                // updated, e.g. 42 for ".../ContentModel/42".
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(DIR_URI_PATH,
                                values,
                                "_id=" + id,
                                null);
                } else {
                    rowsUpdated = db.update(DIR_URI_PATH,
                                values,
                                "_id=" + id
                                + " and (" + selection + ")",
                                selectionArgs);
                }
                break;
            default:
                break;
        }
        if (DEBUG) {
            log("update rowsUpdated = " + rowsUpdated);
        }
        return rowsUpdated;
    }
}
