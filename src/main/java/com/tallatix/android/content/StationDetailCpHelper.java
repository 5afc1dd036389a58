/*
 * Serves the StationDetail table for a content provider. addURIs registers a list path and a
 * numeric item path under AhaContentProvider.AUTHORITY. Matched codes drive delete and update,
 * while query and queryItem handle list and single-row reads. Each call works directly on the
 * supplied SQLiteDatabase. Projections are validated against sAllColumns, except for list queries
 * from a sync adapter; StationDetailSaHelper builds exactly such a URI.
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
import android.util.Log;

import com.tallatix.IConstants;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.IDbConstants;

import java.util.Arrays;
import java.util.HashSet;

public class StationDetailCpHelper implements IConstants, IDbConstants {

    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = StationDetailCpHelper.class.getSimpleName();
    /**
     * The same string names the URI segment and the database table used by every operation here.
     */
    private static final String DIR_URI_PATH = "StationDetail";
    /**
     * The "#" wildcard accepts only digits, so "StationDetail/3" is an item URI but
     * "StationDetail/x" is not matched.
     */
    private static final String ITEM_URI_PATH = DIR_URI_PATH + "/#";
    static final int DIR_URI_CODE = STATION_DETAIL_DIR_URI_CODE;
    static final int ITEM_URI_CODE = STATION_DETAIL_ITEM_URI_CODE;
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AhaContentProvider.BASE_CONTENT_URI, DIR_URI_PATH);
    /**
     * Whitelist for checked projections. Sync-adapter list queries bypass it, so they can still
     * read columns not listed here.
     */
    public static final String[] sAllColumns = {
        "_id",
        "Name",
        "Priority",
        "StationId",
        "StationDescription",
        "IsExplicit",
        "IsDisabled",
        "Region",
        "SubHeader",
        "IsUserPreset",
        "CategoryPath",
        "PublisherName",
        "IsDeletable",
        "Highlight",
        "Languages",
        "StationTitleShort",
        "LogoSmallUrl",
        "StationHomePage",
        "PartnerLogoUrl",
        "ContentType",
        "ContentUrl",
        "Tags"
    };
    private static final HashSet<String> sColumnsAvailableFromContentProvider = new HashSet<String>(Arrays.asList(sAllColumns));

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    static void addURIs(UriMatcher urimatcher) {
        urimatcher.addURI(AhaContentProvider.AUTHORITY, DIR_URI_PATH, DIR_URI_CODE);
        urimatcher.addURI(AhaContentProvider.AUTHORITY, ITEM_URI_PATH, ITEM_URI_CODE);
    }

    /**
     * A null projection skips the check and leads to all columns being returned. Otherwise every
     * requested name must appear in sAllColumns; for example, {"Name","Bogus"} throws
     * IllegalArgumentException without saying which name failed.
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
     * Before API 11, getBooleanQueryParameter is unavailable and the method returns false. From
     * API 11 on, an absent parameter, "false" or "0" give false, and any other value gives true.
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
     * Only callers that do not set callerIsSyncAdapter have their projection validated.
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

    static Cursor queryItem(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkColumns(projection);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(DIR_URI_PATH);
        // Combined with selection by AND, so ".../StationDetail/3" plus "Name=?" restricts to
        // (_id=3) AND (Name=?).
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        return queryBuilder.query(db, projection,
                    selection, selectionArgs,
                    /*groupBy=*/null, /*having=*/null,
                    sortOrder);
    }

    /**
     * db.insert returns -1 on failure, which leaves rtn null. Otherwise rtn is the new row's item
     * URI, e.g. CONTENT_URI + "/15".
     */
    static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        Uri rtn = null;
        long id = db.insert(DIR_URI_PATH, null, values);
        if (DEBUG) {
            log("insert id = " + id + ", for uri = " + uri);
        }
        if (-1 != id) {
            rtn = Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
        }
        return rtn;
    }

    /**
     * Returns how many rows were deleted, or 0 for an unrecognised uriType. A list-code delete
     * with null selection clears the whole table.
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
                    rowsDeleted = db.delete(DIR_URI_PATH,
                                "_id=" + id,
                                null);
                } else {
                    // Example: id 3 and selection "Name=?" produce "_id=3 and (Name=?)".
                    rowsDeleted = db.delete(DIR_URI_PATH,
                                "_id=" + id
                                + " and (" + selection + ")",
                                selectionArgs);
                }
                break;
            default:
                break;
        }
        return rowsDeleted;
    }

    /**
     * Handles uriType the same way as delete, applying values to the matched rows and returning
     * how many changed. Unknown codes return 0.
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
                // With an empty selection, the update targets only the row whose _id is the URI's
                // last path segment.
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
