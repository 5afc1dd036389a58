/*
 * Maps StationModel objects to and from rows of one SQLite table, and provides the station lookups
 * and flag updates built on that mapping. asContentValues turns a model into column values, and
 * asModel reads a cursor row back, filling only the columns the cursor actually carries. Each
 * lookup runs the inherited fetchAll with one of the where-clause constants defined here, closes
 * its cursor in a finally block, and on SQLException logs it and returns null or whatever rows
 * were read so far. Rows are either hard-deleted, soft-marked through IsDeleted and IsExcluded, or
 * given the current or auto-resume flag. For those two flags, a transaction clears the flag on
 * every row and then sets it again on the rows that match the given id.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tallatix.sdk.BuildConfig;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;

import java.util.ArrayList;
import java.util.List;

public class StationModelDao extends BaseDao<StationModel> implements IDbConstants
{
	/**
	 * Copies the build flag, so log() and the count messages in the mark methods print only in
	 * debug builds.
	 */
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private static final String  TAG   = StationModelDao.class.getSimpleName();
	
    /**
     * The message is still concatenated by the caller in release builds; only the ALog call itself
     * is skipped when DEBUG is false.
     */
    private static void log(String message)
    {
        if (DEBUG)
        	ALog.d(TAG, message);
    }
    
	/**
	 * These constants are the actual SQL column names, shared by the create statement,
	 * COLUMN_NAME_ARRAY, asContentValues and asModel. Changing a value renames the column only in
	 * newly created tables, which onUpgrade produces by dropping and recreating the table.
	 */
	public final static String COLUMN_StationStateExtAppStatus = "StationStateExtAppStatus";
	public final static String COLUMN_StationStateExtAppUrl = "StationStateExtAppUrl";
	public final static String COLUMN_IsExplicit = "IsExplicit";
	public final static String COLUMN_CachePolicy = "CachePolicy";
	public final static String COLUMN_PrefectchMax = "PrefetchMax";
	public final static String COLUMN_StationOrder = "StationOrder";
	public final static String COLUMN_StationStateVer = "StationStateVer";
	public final static String COLUMN_ViewModes = "ViewModes";
	public final static String COLUMN_CustomParams = "CustomParams";
	public final static String COLUMN_ConfigAppUrl = "ConfigAppURL";
	public final static String COLUMN_StationClass = "StationClass";
	public final static String COLUMN_PhoneticNames = "PhoneticNames";
	public final static String COLUMN_UsrStationId = "UsrStationId";
	public final static String COLUMN_ContentVersion = "ContentVersion";
	public final static String COLUMN_LastPlayedContentDate = "LastPlayedContentDate";
	public final static String COLUMN_LastPlayedContent = "LastPlayedContent";
	public final static String COLUMN_StationStateStatus = "StationStateStatus";
	public final static String COLUMN_Error = "Error";
	public final static String COLUMN_DescriptionVer = "DescriptionVer";
	public final static String COLUMN_SmId = "SmId";
	public final static String COLUMN_Name = "Name";
	public final static String COLUMN_LongName = "LongName";
	public final static String COLUMN_IconUrl = "IconURL";
	public final static String COLUMN_ContentProviderLogoUrl = "ContentProviderLogoURL";
	public final static String COLUMN_ContentProviderName = "ContentProviderName";
	public final static String COLUMN_About = "About";
	public final static String COLUMN_Tags = "Tags";
	public final static String COLUMN_IsFeatured = "IsFeatured";
	public final static String COLUMN_LikeImageUrl = "LikeImageUrl";
	public final static String COLUMN_DislikeImageUrl = "DislikeImageUrl";
	public final static String COLUMN_LikeSelectedUrl = "LikeSelectedUrl";
	public final static String COLUMN_DislikeSelectedUrl = "DislikeSelectedUrl";
	public final static String COLUMN_IsCurrentStation = "IsCurrentStation";
	public final static String COLUMN_IsAutoResumePlaybackStation = "IsAutoResumePlaybackStation";
	public final static String COLUMN_PresetIndex = "PresetIndex";
	public final static String COLUMN_ActionDefs = "ActionDefs";
	public final static String COLUMN_IsExcluded = "IsExcluded";
	public final static String COLUMN_IsMorePrev = "IsMorePrev";
	public final static String COLUMN_IsMoreNext = "IsMoreNext";

	/**
	 * Lists all 49 columns in the same order as the create statement, ten of them as bare literals
	 * with no constant. getColumnNameArray returns this array. A new column must be added here, in
	 * the create statement, in asContentValues and in asModel, or it will not round-trip.
	 */
	public final static String[] COLUMN_NAME_ARRAY = new String[] {
        "_id", "RestStatus",
        "IsTransacting", "HasBeenRetrievedFromServer", "IsBeingDeleted", "StationListId",
        COLUMN_UsrStationId, COLUMN_ContentVersion, COLUMN_IsCurrentStation,
        COLUMN_IsAutoResumePlaybackStation, "LastPlayedDate",
        COLUMN_LastPlayedContent, COLUMN_LastPlayedContentDate, COLUMN_StationStateVer,
        COLUMN_StationStateStatus, COLUMN_StationStateExtAppStatus, COLUMN_StationStateExtAppUrl,
        COLUMN_StationOrder, COLUMN_Error, COLUMN_PresetIndex, COLUMN_DescriptionVer,
        COLUMN_SmId, COLUMN_Name, COLUMN_LongName, COLUMN_PhoneticNames, COLUMN_IconUrl,
        COLUMN_ContentProviderLogoUrl, COLUMN_ContentProviderName, COLUMN_About, COLUMN_StationClass,
        COLUMN_Tags, COLUMN_IsFeatured, COLUMN_PrefectchMax, COLUMN_CachePolicy, COLUMN_ConfigAppUrl,
        COLUMN_IsExplicit, COLUMN_LikeImageUrl, COLUMN_DislikeImageUrl, COLUMN_LikeSelectedUrl, COLUMN_DislikeSelectedUrl,
        COLUMN_ActionDefs, COLUMN_ViewModes, COLUMN_CustomParams, "ActionPlay",
        "IsDeleted", "DeletedTime", COLUMN_IsExcluded, COLUMN_IsMorePrev, COLUMN_IsMoreNext
        };
    
	/**
	 * A static instance created when the class is loaded, so callers can share one DAO rather than
	 * constructing their own.
	 */
	public final static StationModelDao Instance = new StationModelDao();
	
	public final static String STATION_MODEL_TABLE = "StationModel";

    /**
     * The delete, mark and flag methods pass this name to SQLiteDatabase, while the raw SQL
     * strings use TABLE_NAME. Both resolve to the same constant.
     */
    @Override
    public String getTableName()
    {
        return STATION_MODEL_TABLE;
    }
    
	final private static String TABLE_NAME = STATION_MODEL_TABLE;

	/**
	 * Boolean fields are integer columns defaulting to 0, so a row inserted without them reads
	 * back as false. PresetIndex has no default and can stay NULL. RestStatus defaults to
	 * 'atRest'. There is no "if not exists", so running this statement on a database that already
	 * has the table throws.
	 */
	public final static String SQL_CREATE_STATION_TABLE_v01 = "create table "
	        + TABLE_NAME
	        + " ("
	        + "_id" + " integer primary key autoincrement, "
	        + "RestStatus" + " text default 'atRest', "
	        + "IsTransacting" + " integer default 0, "
	        + "HasBeenRetrievedFromServer" + " integer default 0, "
	        + "IsBeingDeleted" + " integer default 0, "
	        + "StationListId" + " integer default 0, "
	        + COLUMN_UsrStationId + " text, "
	        + COLUMN_ContentVersion + " text, "
	        + COLUMN_IsCurrentStation + " integer default 0, "
	        + COLUMN_IsAutoResumePlaybackStation + " integer default 0, "
	        + "LastPlayedDate" + " integer default 0, "
	        + COLUMN_LastPlayedContent + " text, "
	        + COLUMN_LastPlayedContentDate + " text, "
	        + COLUMN_StationStateVer + " text, "
	        + COLUMN_StationStateStatus + " text, "
	        + COLUMN_StationStateExtAppStatus + " text, "
	        + COLUMN_StationStateExtAppUrl + " text, "
	        + COLUMN_StationOrder + " integer default 0, "
	        + COLUMN_Error + " text, "
	        + COLUMN_PresetIndex + " integer, "
	        + COLUMN_DescriptionVer + " text, "
	        + COLUMN_SmId + " text, "
	        + COLUMN_Name + " text, "
	        + COLUMN_LongName + " text, "
	        + COLUMN_PhoneticNames + " text, "
	        + COLUMN_IconUrl + " text, "
	        + COLUMN_ContentProviderLogoUrl + " text, "
	        + COLUMN_ContentProviderName + " text, "
	        + COLUMN_About + " text, "
	        + COLUMN_StationClass + " text, "
	        + COLUMN_Tags + " text, "
	        + COLUMN_IsFeatured + " integer default 0, "
	        + COLUMN_PrefectchMax + " integer default 0, "
	        + COLUMN_CachePolicy + " text, "
	        + COLUMN_ConfigAppUrl + " text, "
	        + COLUMN_IsExplicit + " integer default 0, "
	        + COLUMN_LikeImageUrl + " text, "
	        + COLUMN_DislikeImageUrl + " text, "
	        + COLUMN_LikeSelectedUrl + " text, "
	        + COLUMN_DislikeSelectedUrl + " text, "
	        + COLUMN_ActionDefs  + " text, "
	        + COLUMN_ViewModes + " text, "
	        + COLUMN_CustomParams + " text, "
	        + "ActionPlay" + " text, "
	        + "IsDeleted" + " integer default 0, "
	        + "DeletedTime" + " integer default 0, "
	        + COLUMN_IsExcluded + " integer default 0, "
	        + COLUMN_IsMorePrev + " integer default 0, "
	        + COLUMN_IsMoreNext + " integer default 0"
	        + ");";

	/**
	 * The only statement onCreate runs, so onUpgrade also rebuilds the table from this version-one
	 * schema.
	 */
	final private static String SQL_CREATE = SQL_CREATE_STATION_TABLE_v01;
    
	/**
	 * The ? is bound from the whereArgs array, so the id value needs no quoting.
	 */
	public final static String WHERE_SmId = COLUMN_SmId + " = ?"; 
	/**
	 * The {0} placeholder must be replaced by text before this string is used as a where clause.
	 * Values spliced in that way are not bound arguments, so whoever fills the placeholder must
	 * supply correctly quoted SQL.
	 */
	public final static String WHERE_SmId_IN = COLUMN_SmId + " in ({0})";
	public final static String WHERE_UsrStationId = COLUMN_UsrStationId + " = ?";
	public final static String WHERE_UsrStationId_NOT_IN = COLUMN_UsrStationId + " not in ({0})";
	public final static String WHERE_STATION_LIST_ID = "StationListId" + " = ?";
	/**
	 * The placeholder supplies everything that follows the Tags column name, meaning both the
	 * operator and its operand.
	 */
	public final static String WHERE_Tags_Like = COLUMN_Tags + " {0}";

	/**
	 * Used by getAllPresetStations: it selects non-featured, non-deleted, non-excluded rows of any
	 * StationClass. WHERE_ALL_PRESET_STATIONS below is stricter, also requiring StationClass
	 * 'regular'.
	 */
	public final static String WHERE_ALL_PRESET_STATIONS_AS_PER_POLICY = COLUMN_IsFeatured + " = 0 and " + "IsDeleted" + " = 0 and " + COLUMN_IsExcluded + " = 0";
	public final static String WHERE_ALL_PRESET_STATIONS = COLUMN_IsFeatured + " = 0 and " + COLUMN_StationClass + " = 'regular' and " + "IsDeleted" + " = 0 and " + COLUMN_IsExcluded + " = 0";
	public final static String WHERE_ALL_FEATURED_STATIONS = COLUMN_IsFeatured + " = 1 and " + "IsDeleted" + " = 0 and " + COLUMN_IsExcluded + " = 0";
	public final static String WHERE_ALL_LBS_STATIONS = COLUMN_StationClass + " = 'lbs' and " + "IsDeleted" + " = 0 and " + COLUMN_IsExcluded + " = 0";
	/**
	 * Unlike the filters above, this one has no IsExcluded test, so excluded rows that are not
	 * deleted still match.
	 */
	public final static String WHERE_ALL_PRESETS = COLUMN_IsFeatured + " = 0 and " + "IsDeleted" + " = 0";
	/**
	 * getCurrentStation builds the same clause inline instead of using this constant.
	 */
	public final static String WHERE_IsCurrentStation = COLUMN_IsCurrentStation + " = 1";
	public final static String WHERE_IsAutoResumePlaybackStation = COLUMN_IsAutoResumePlaybackStation + " = 1";
	public final static String WHERE_ROWID_EQUALS = "_id" + " = ? ";		

	/**
	 * This update has no where clause, so it resets the flag on every row. It is the first step of
	 * each set-by-id transaction.
	 */
	private final static String SQL_CLEAR_IsCurrentStation = "update "+TABLE_NAME+" set "+COLUMN_IsCurrentStation+" = 0";
	private final static String SQL_CLEAR_IsAutoResumePlaybackStation = "update "+TABLE_NAME+" set "+COLUMN_IsAutoResumePlaybackStation+" = 0";
	
	/**
	 * Creates the table on a fresh database. Any failure surfaces as an exception from execSQL.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	    log(SQL_CREATE);

		db.execSQL(SQL_CREATE);
	}

	/**
	 * Drops the table and recreates it empty from SQL_CREATE, whatever the two version numbers
	 * are. No rows are carried over by this method.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	    log("Upgrading database from version " + oldVersion + " to " + newVersion + ", old data is preserved");
	    
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);		
		onCreate(db);
	}
	
	@Override
	public String[] getColumnNameArray()
	{
		return COLUMN_NAME_ARRAY;
	}
	
	/**
	 * Writes every mapped column except the ten without a COLUMN_ constant that asModel does not
	 * read either (_id, RestStatus and the like) plus the two content-update flags handled below.
	 * Those columns are therefore untouched on update and take their defaults on insert. Boolean
	 * getters are stored as Boolean values, which SQLite saves as 1 or 0.
	 */
	@Override
	public ContentValues asContentValues(StationModel station)
	{
		ContentValues values = new ContentValues();

		values.put(COLUMN_UsrStationId, station.getUsrStationId());
		values.put(COLUMN_ContentVersion, station.getContentVersion());
		values.put(COLUMN_IsCurrentStation, station.isCurrentStation());		
		values.put(COLUMN_IsAutoResumePlaybackStation, station.isAutoResumePlaybackStation());		

		values.put("LastPlayedDate", station.getLastPlayedDate());
		values.put(COLUMN_LastPlayedContent, station.getLastPlayedContent());
		values.put(COLUMN_LastPlayedContentDate, station.getLastPlayedContentDate());

        values.put(COLUMN_StationStateVer, station.getStationStateVer());
        values.put(COLUMN_StationStateStatus, station.getStationStateStatus());
        values.put(COLUMN_StationStateExtAppStatus, station.getStationStateExtAppStatus());
        values.put(COLUMN_StationStateExtAppUrl, station.getStationStateExtAppUrl());

        values.put(COLUMN_StationOrder, station.getStationOrder());
        values.put(COLUMN_Error, station.getError());
        values.put(COLUMN_PresetIndex, station.getPresetIndex());

        values.put(COLUMN_DescriptionVer, station.getDescriptionVer());
        values.put(COLUMN_SmId, station.getSmId());
        values.put(COLUMN_Name, station.getName());
        values.put(COLUMN_LongName, station.getLongName());
        values.put(COLUMN_PhoneticNames, station.getPhoneticNames());
        values.put(COLUMN_IconUrl, station.getIconURL());
        values.put(COLUMN_ContentProviderLogoUrl, station.getContentProviderLogoUrl());
        values.put(COLUMN_ContentProviderName, station.getContentProviderName());
        values.put(COLUMN_About, station.getAbout());
        values.put(COLUMN_StationClass, station.getStationClass());
        values.put(COLUMN_Tags, station.getTags());
        values.put(COLUMN_IsFeatured, station.isFeatured());
        values.put(COLUMN_PrefectchMax, station.getPrefetchMax());
        values.put(COLUMN_CachePolicy, station.getCachePolicy());
        values.put(COLUMN_ConfigAppUrl, station.getConfigAppUrl());
        values.put(COLUMN_IsExplicit, station.isExplicit());
        values.put(COLUMN_LikeImageUrl, station.getLikeImageUrl());
        values.put(COLUMN_DislikeImageUrl, station.getDislikeImageUrl());
        values.put(COLUMN_LikeSelectedUrl, station.getLikeSelectedUrl());
        values.put(COLUMN_DislikeSelectedUrl, station.getDislikeSelectedUrl());
        // These three columns hold the JSON text produced by the ...AsJson getters. asModel hands
        // the same raw string back to the matching setter.
        values.put(COLUMN_ActionDefs,  station.getActionDefsAsJson());
        values.put(COLUMN_ViewModes,  station.getViewModesAsJson());
        values.put(COLUMN_CustomParams,  station.getCustomParamsAsJson());
        values.put("ActionPlay", station.getActionPlay());
        values.put("IsDeleted", station.isDeleted());
        values.put("DeletedTime", station.getDeletedTime());
        values.put(COLUMN_IsExcluded, station.isExcluded());

        // With no content update, IsMorePrev and IsMoreNext are left out of the values entirely.
        // An update then keeps the stored flags, and an insert gets the default 0.
        if (station.getContentUpdate() != null)
        {
            values.put(COLUMN_IsMorePrev, station.getContentUpdate().hasMorePreviousContent());
            values.put(COLUMN_IsMoreNext, station.getContentUpdate().hasMoreNextContent());
        }

		return values;
	}

	/**
	 * Returns null if the base class returns null. Otherwise it returns the base-filled model with
	 * each field below overwritten from the cursor's current row. The cursor must already be
	 * positioned on a row; this method never moves it.
	 */
	@Override
	public StationModel asModel(Cursor cursor)
	{
		StationModel model = new StationModel();

		// The base class fills the model first, and its result replaces the local model. Every
		// column below is read only if that result is non-null.
		model = super.asModel(model, cursor);

		if (cursor != null && model!= null)
		{
			int columnIndex;

			// getColumnIndex returns -1 when the column is not in the cursor's projection. In that
			// case the field keeps whatever value the model already has, so a query with a partial
			// projection still maps safely.
			columnIndex = cursor.getColumnIndex(COLUMN_UsrStationId);
			if (-1 != columnIndex)
				model.setUsrStationId(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_ContentVersion);
			if (-1 != columnIndex)
				model.setContentVersion(cursor.getString(columnIndex));
			
			columnIndex = cursor.getColumnIndex(COLUMN_IsCurrentStation);
			// Any non-zero stored integer becomes true, so a value of 2 maps to true just as 1
			// does.
			if (-1 != columnIndex)
				model.setIsCurrentStation(cursor.getInt(columnIndex) != 0);

			columnIndex = cursor.getColumnIndex(COLUMN_IsAutoResumePlaybackStation);
			if (-1 != columnIndex)
				model.setIsAutoResumePlaybackStation(cursor.getInt(columnIndex) != 0);			
			
			columnIndex = cursor.getColumnIndex("LastPlayedDate");
			if (-1 != columnIndex)
				model.setLastPlayedDate(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_LastPlayedContent);
			if (-1 != columnIndex)
				model.setLastPlayedContent(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_LastPlayedContentDate);
			if (-1 != columnIndex)
				model.setLastPlayedContentDate(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_StationStateVer);
			if (-1 != columnIndex)
				model.setStationStateVer(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_StationStateStatus);
			if (-1 != columnIndex)
				model.setStationStateStatus(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_StationStateExtAppStatus);
			if (-1 != columnIndex)
				model.setStationStateExtAppStatus(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_StationStateExtAppUrl);
			if (-1 != columnIndex)
				model.setStationStateExtAppUrl(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_StationOrder);
			if (-1 != columnIndex)
				model.setStationOrder(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_Error);
			if (-1 != columnIndex)
				model.setError(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_PresetIndex);
			if (-1 != columnIndex)
				model.setPresetIndex(cursor.getInt(columnIndex));
			
			columnIndex = cursor.getColumnIndex(COLUMN_DescriptionVer);
			if (-1 != columnIndex)
				model.setDescriptionVer(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_SmId);
			if (-1 != columnIndex)
				model.setSmId(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_Name);
			if (-1 != columnIndex)
				model.setName(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_LongName);
			if (-1 != columnIndex)
				model.setLongName(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_PhoneticNames);
			if (-1 != columnIndex)
				model.setPhoneticNames(cursor.getString(columnIndex));			
			
			columnIndex = cursor.getColumnIndex(COLUMN_IconUrl);
			if (-1 != columnIndex)
				model.setIconURL(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_ContentProviderLogoUrl);
			if (-1 != columnIndex)
				model.setContentProviderLogoUrl(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_ContentProviderName);
			if (-1 != columnIndex)
				model.setContentProviderName(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_About);
			if (-1 != columnIndex)
				model.setAbout(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_StationClass);
			if (-1 != columnIndex)
				model.setStationClass(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_Tags);
			if (-1 != columnIndex)
				model.setTags(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_IsFeatured);
			if (-1 != columnIndex)
				model.setIsFeatured(cursor.getInt(columnIndex) != 0);

			columnIndex = cursor.getColumnIndex(COLUMN_PrefectchMax);
			if (-1 != columnIndex)
				model.setPrefetchMax(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_CachePolicy);
			if (-1 != columnIndex)
				model.setCachePolicy(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_ConfigAppUrl);
			if (-1 != columnIndex)
				model.setConfigAppUrl(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_IsExplicit);
			if (-1 != columnIndex)
				model.setIsExplicit(cursor.getInt(columnIndex) != 0);
            
			columnIndex = cursor.getColumnIndex(COLUMN_LikeImageUrl);
			if (-1 != columnIndex)
				model.setLikeImageUrl(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_DislikeImageUrl);
			if (-1 != columnIndex)
				model.setDislikeImageUrl(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_LikeSelectedUrl);
			if (-1 != columnIndex)
				model.setLikeSelectedUrl(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(COLUMN_DislikeSelectedUrl);
			if (-1 != columnIndex)
				model.setDislikeSelectedUrl(cursor.getString(columnIndex));

    		columnIndex = cursor.getColumnIndex(COLUMN_ActionDefs);
    		if (-1 != columnIndex)
    			model.setActionDefs(cursor.getString(columnIndex));
		      
	         columnIndex = cursor.getColumnIndex(COLUMN_ViewModes);
	         if (-1 != columnIndex)
	             model.setViewModes(cursor.getString(columnIndex));
	          
	          columnIndex = cursor.getColumnIndex(COLUMN_CustomParams);
	          if (-1 != columnIndex)
	              model.setCustomParams(cursor.getString(columnIndex));
              
            columnIndex = cursor.getColumnIndex("ActionPlay");
            if (-1 != columnIndex)
                model.setActionPlay(cursor.getString(columnIndex));
            
    		columnIndex = cursor.getColumnIndex("IsDeleted");
    		if (-1 != columnIndex)
    			model.setIsDeleted(cursor.getInt(columnIndex) != 0);

            columnIndex = cursor.getColumnIndex("DeletedTime");
            if (-1 != columnIndex)
                model.setDeletedTime(cursor.getLong(columnIndex));

            columnIndex = cursor.getColumnIndex(COLUMN_IsExcluded);
            if (-1 != columnIndex)
                model.setIsExcluded(cursor.getInt(columnIndex) != 0);

            // The two content-update flags are read back as plain booleans on the model, through
            // setMorePrev and setMoreNext.
            columnIndex = cursor.getColumnIndex(COLUMN_IsMorePrev);
            if (-1 != columnIndex)
                model.setMorePrev(cursor.getInt(columnIndex) != 0);
            columnIndex = cursor.getColumnIndex(COLUMN_IsMoreNext);
            if (-1 != columnIndex)
                model.setMoreNext(cursor.getInt(columnIndex) != 0);
		}

		return model;
	}
	
	/**
	 * Returns the first matching row, or null if nothing matches or the query throws SQLException.
	 * No order is given, so if several rows share an SmId, which one is returned is not fixed.
	 * Soft-deleted and excluded rows are found too.
	 */
	public StationModel getBySmId(String smId) 
	{
		Cursor cursor = null;
		StationModel station = null;
		try
		{
			cursor = fetchAll(WHERE_SmId, new String[] {smId}, null);

			// moveToFirst is false on an empty result, which leaves station null.
			if (cursor != null && cursor.moveToFirst())
				station = asModel(cursor);
		}
		catch (SQLException e)
		{
			// Only SQLException is caught here. Any other runtime exception propagates after the
			// finally block closes the cursor.
			Log.e(TAG, "", e);
		}
		finally 
		{
			if (cursor != null)
				cursor.close();
		}
		
		return station;
	}
	
	/**
	 * Same as getBySmId, but matched on UsrStationId.
	 */
	public StationModel getByUsrStationId(String usrStationId) 
	{
		Cursor cursor = null;
		StationModel station = null;
		try
		{
			cursor = fetchAll(WHERE_UsrStationId, new String[] {usrStationId}, null);

			if (cursor != null && cursor.moveToFirst())
				station = asModel(cursor);
		}
		catch (SQLException e)
		{
			Log.e(TAG, "", e);
		}
		finally 
		{
			if (cursor != null)
				cursor.close();
		}
		
		return station;
	}
	
	/**
	 * Removes rows outright, as opposed to the IsDeleted soft mark. String.valueOf turns a null
	 * smId into the text "null", which matches only rows whose SmId is that literal text. Returns
	 * true when at least one row was removed.
	 */
	public boolean deleteBySmId(String smId) 
	{
		int count = getDatabase().delete(getTableName(), StationModelDao.WHERE_SmId, new String[] {String.valueOf(smId)});
		
		return (count > 0);
	}
	
	/**
	 * Hard-deletes every station row carrying this list id. The long is bound as its decimal text,
	 * so 42 binds as "42".
	 */
	public boolean deleteByStationListId(long stationListId) 
	{
		int count = getDatabase().delete(getTableName(), StationModelDao.WHERE_STATION_LIST_ID, new String[] {String.valueOf(stationListId)});
		
		return (count > 0);
	}
	
	/**
	 * Soft delete: the row stays in the table with IsDeleted set to 1. The WHERE_ALL_* filters
	 * skip such rows, but getBySmId still returns them. Returns true if any row changed.
	 */
	public boolean markAsDeletedContentsBySmId(String smId) 
	{
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1 );

		int count = getDatabase().update(getTableName(), values, StationModelDao.WHERE_SmId, new String[] {String.valueOf(smId)});
		
		return (count != 0);
	}
	
	/**
	 * where is raw SQL with no bound arguments, so it must not contain ? placeholders. A null
	 * where updates every row, because SQLiteDatabase.update treats a null clause as matching all
	 * rows.
	 */
	public boolean markAsDeletedWhere(String where) 
	{
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1 );

		int count = getDatabase().update(getTableName(), values, where, null);
		
		return (count != 0);
	}
	
	/**
	 * Sets IsExcluded to 1 on the rows matched by the raw where clause, which hides them from
	 * every filter that tests IsExcluded = 0. Returns true if any row changed.
	 */
	public boolean markAsExcludedWhere(String where) 
	{
        ContentValues values = new ContentValues();
        values.put(COLUMN_IsExcluded, 1 );

		int count = getDatabase().update(getTableName(), values, where, null);
		
		if (DEBUG) ALog.d(TAG, "Number of stations excluded = " + count);
		
		return (count != 0);
	}
	
	/**
	 * Sets IsExcluded back to 0 on the rows matched by the raw where clause, which undoes
	 * markAsExcludedWhere for them.
	 */
	public boolean markAsIncludedWhere(String where) 
	{
        ContentValues values = new ContentValues();
        values.put(COLUMN_IsExcluded, 0 );

		int count = getDatabase().update(getTableName(), values, where, null);
		
		if (DEBUG) ALog.d(TAG, "Number of stations included = " + count);
		
		return (count != 0);
	}

	/**
	 * Writes IsExcluded = 1, so its effect on the table matches markAsExcludedWhere.
	 */
	public boolean unmarkAsIncludedWhere(String where) 
	{
        ContentValues values = new ContentValues();
        values.put(COLUMN_IsExcluded, 1 );

		int count = getDatabase().update(getTableName(), values, where, null);
		
		if (DEBUG) ALog.d(TAG, "Number of stations excluded = " + count);
		
		return (count != 0);
	}
	
	/**
	 * Writes IsExcluded = 0, so its effect on the table matches markAsIncludedWhere.
	 */
	public boolean removeAsExcludedWhere(String where) 
	{
        ContentValues values = new ContentValues();
        values.put(COLUMN_IsExcluded, 0 );

		int count = getDatabase().update(getTableName(), values, where, null);
		
		if (DEBUG) ALog.d(TAG, "Number of stations excluded = " + count);
		
		return (count != 0);
	}
	
	/**
	 * Returns every row of one station list ordered by PresetIndex ascending, with NULL indexes
	 * first as SQLite sorts them. Deleted and excluded rows are not filtered out. The result is
	 * empty if nothing matches.
	 */
	public List<StationModel> getAllByStationListId(long stationListId) 
	{
		Cursor cursor = null;
		List<StationModel> stationList = new ArrayList<StationModel>();
		try
		{
			cursor = fetchAll(WHERE_STATION_LIST_ID, new String[] {String.valueOf(stationListId)}, COLUMN_PresetIndex);
			
			if (cursor != null)
			{
				// A new cursor starts before the first row, so moveToNext visits every row and the
				// loop body never runs on an empty result.
				while (cursor.moveToNext())
					stationList.add(asModel(cursor));
			}
		}
		catch (SQLException e)
		{
			ALog.e(TAG, "", e);
		}
		finally 
		{
			if (cursor != null)
				cursor.close();
		}
		
		return stationList;
	}

	
	/**
	 * A null where, args and order select every row, including soft-deleted and excluded ones.
	 */
	public List<StationModel> getAll()
	{
		return getAll(null, null, null);
	}
	
	/**
	 * Shared implementation behind the list getters. The clause, arguments and order are passed
	 * straight to fetchAll. The returned list is never null, though after an SQLException it may
	 * hold only the rows read before the failure.
	 */
	public List<StationModel> getAll(String where, String[] whereArgs, String orderBy) 
	{
		Cursor cursor = null;
		List<StationModel> stationList = new ArrayList<StationModel>();
		
		try
		{
			cursor = fetchAll(where, whereArgs, orderBy);
			
			if (cursor != null)
			{
				while (cursor.moveToNext())
					stationList.add(asModel(cursor));
			}
		}
		catch (SQLException e)
		{
			ALog.e(TAG, "", e);
		}
		finally 
		{
			if (cursor != null)
				cursor.close();
		}
		
		return stationList;
	}
	
	/**
	 * Uses the policy filter, so lbs and other non-regular classes are included as long as the row
	 * is not featured, deleted or excluded.
	 */
	public List<StationModel> getAllPresetStations() 
	{
		return getAll(WHERE_ALL_PRESET_STATIONS_AS_PER_POLICY, null, COLUMN_PresetIndex);
	}
	
	public List<StationModel> getAllFeaturedStations() 
	{
		return getAll(WHERE_ALL_FEATURED_STATIONS, null, null);
	}
	
	/**
	 * Sorted by PresetIndex like the preset list, and limited to rows whose StationClass is
	 * exactly 'lbs'.
	 */
	public List<StationModel> getAllLbsStations() 
	{
		return getAll(WHERE_ALL_LBS_STATIONS, null, COLUMN_PresetIndex);
	}
	
	/**
	 * Clears the flag on every row and then sets it on the matching row in one transaction. If the
	 * update throws, endTransaction runs without setTransactionSuccessful, so the clear is rolled
	 * back too and the old current station stays. If smId matches no row, the commit leaves
	 * no current station at all.
	 */
	public void setCurrentStationBySmId(String smId)
	{
		AhaSQLiteOpenHelper sqliteop = AhaSQLiteOpenHelper.Instance;
		SQLiteDatabase db = sqliteop.getDb();
		
		try
		{
			db.beginTransaction();
		
			// Clearing must come before setting. In the reverse order, the blanket update would
			// also wipe the flag just set on the chosen row.
			db.execSQL(SQL_CLEAR_IsCurrentStation);

			ContentValues values = new ContentValues();
			values.put(COLUMN_IsCurrentStation, 1);
			getDatabase().update(getTableName(), values, WHERE_SmId, new String[] {smId});

			db.setTransactionSuccessful();		
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Returns the first flagged row, or null if no row is flagged. If more than one row carries
	 * the flag, the flag is re-applied so that only rows with the first row's SmId keep it.
	 */
	public StationModel getCurrentStation()
	{
		StationModel    model    = null;
		Cursor          c        = null;
		// Same clause as WHERE_IsCurrentStation, built inline.
		String          whereCol = COLUMN_IsCurrentStation+" = 1";
		List<StationModel> stationList  = new ArrayList<StationModel>();
		
		try
		{
			c = fetchAll(whereCol, null, null);

			if(c!=null)
			{
				while(c.moveToNext())
				{
					stationList.add(asModel(c));
				}
			}
		}
		catch (SQLException e)
		{
			ALog.e(TAG, "", e);
		}
		finally
		{
			if (c!=null)
			{
				c.close();
			}
		}
		
		if(stationList.size()>0)
		{
			model = stationList.get(0);
		}
		
		// With rows A and B both flagged, A is returned, and setCurrentStationBySmId(A's SmId)
		// clears both and then re-flags A, so the next call finds one row. No order is given, so
		// which row counts as first is not fixed.
		if(stationList.size()>1)
		{
			//set the current station one more time
			ALog.e(TAG, "getCurrentStations there is more than one current station");
			// model is non-null here, because a size above 1 also passed the size > 0 check.
			setCurrentStationBySmId(model.getSmId());
		}
		
		return model;				
	}
	
    /**
     * Same clear-then-set transaction as setCurrentStationBySmId, applied to the auto-resume flag.
     * If smId matches no row, the commit leaves no auto-resume station.
     */
    public void setAutoResumePlaybackStationBySmId(String smId)
    {
        AhaSQLiteOpenHelper sqliteop = AhaSQLiteOpenHelper.Instance;
        SQLiteDatabase db = sqliteop.getDb();
        
        try
        {
            db.beginTransaction();
        
            db.execSQL(SQL_CLEAR_IsAutoResumePlaybackStation);

            ContentValues values = new ContentValues();
            values.put(COLUMN_IsAutoResumePlaybackStation, 1);
            getDatabase().update(getTableName(), values, WHERE_SmId, new String[] {smId});

            db.setTransactionSuccessful();        
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    /**
     * The clear step resets the flag on every row, so setting by UsrStationId also removes a flag
     * that was earlier set by SmId.
     */
    public void setAutoResumePlaybackStationByUsrStationId(String usrStationId)
    {
        AhaSQLiteOpenHelper sqliteop = AhaSQLiteOpenHelper.Instance;
        SQLiteDatabase db = sqliteop.getDb();
        
        try
        {
            db.beginTransaction();
        
            db.execSQL(SQL_CLEAR_IsAutoResumePlaybackStation);

            ContentValues values = new ContentValues();
            values.put(COLUMN_IsAutoResumePlaybackStation, 1);
            // Only this line differs from the SmId variant: the row is matched on UsrStationId.
            getDatabase().update(getTableName(), values, WHERE_UsrStationId, new String[] {usrStationId});

            db.setTransactionSuccessful();        
        }
        finally
        {
            db.endTransaction();
        }
    }
	
    /**
     * Works like getCurrentStation for the auto-resume flag: it returns the first flagged row or
     * null, and repairs duplicates.
     */
    public StationModel getAutoResumePlaybackStation()
    {
        StationModel    model    = null;
        Cursor          c        = null;
        String          whereCol = WHERE_IsAutoResumePlaybackStation;
        List<StationModel> stationList  = new ArrayList<StationModel>();
        
        try
        {
            c = fetchAll(whereCol, null, null);

            if(c!=null)
            {
                while(c.moveToNext())
                {
                    stationList.add(asModel(c));
                }
            }
        }
        catch (SQLException e)
        {
            ALog.e(TAG, "", e);
        }
        finally
        {
            if (c!=null)
            {
                c.close();
            }
        }
        
        if(stationList.size()>0)
        {
            model = stationList.get(0);
        }
        
        if(stationList.size()>1)
        {
            //set the auto-resume station one more time
            ALog.e(TAG, "getCurrentStations there is more than one current station");
            // The repair always goes through the SmId variant, even if the flag was set by
            // UsrStationId. It keeps the flag on every row sharing the first row's SmId.
            setAutoResumePlaybackStationBySmId(model.getSmId());
        }
        
        return model;               
    }	
}
