/*
 * Holds one entry of a station list: its position, its station id and display fields, and the id
 * of the list it belongs to. The Station-based constructor copies every field except
 * mStationListId, which stays 0 until setStationListId is called. isIndenticalTo, which
 * StationList uses when comparing item lists, looks only at that list id, the position, the
 * station id and the name.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.Station;

public class StationListItem extends BaseModel
{
	/**
	 * Neither constructor sets this field, so items built from stations all hold 0 here until one
	 * is assigned an id.
	 */
	protected long mStationListId;
	/**
	 * Position within the owning list; when StationList builds the items, only non-null stations
	 * are counted.
	 */
	protected int mIndex;
	protected String mName;
	protected String mStationId;
	protected int mPriority;
	protected boolean mIsDisabled;
	protected boolean mIsUserPreset;
	protected boolean mIsExplicit;
	protected String mShortStationInfo;
	protected int mNearby;
	protected String mStationQueryString;
	protected String mHighlight;
	
	public StationListItem()
	{
	}
	
	/**
	 * The station must not be null, because the first getter call is made on it.
	 */
	public StationListItem(Station station, int index)
	{
		mIndex = index;
		mName = station.getName();
		mStationId = station.getId();
		mPriority = station.getPriority();
		mIsDisabled = station.isDisabled();
		mIsUserPreset = station.isPreset();
		mIsExplicit = station.isExplicit();
		mShortStationInfo = station.getShortStationInfo();
		mNearby = station.getNearby();
		mStationQueryString = station.getStationQueryString();
		mHighlight = station.getHighlight();
	}
	
	public long getStationListId() 
	{
		return mStationListId;
	}

	public void setStationListId(long value)
	{
		mStationListId = value;
	}
	
	public int getIndex() 
	{
		return mIndex;
	}

	public void setIndex(int value)
	{
		mIndex = value;
	}
	
	public String getName() 
	{
		return mName;
	}

	public void setName(String value)
	{
		mName = value;
	}
	
	public String getStationId() 
	{
		return mStationId;
	}

	public void setStationId(String stationId)
	{
		mStationId = stationId;
	}
	
	public int getPriority() 
	{
		return mPriority;
	}

	public void setPriority(int priority)
	{
		mPriority = priority;
	}
	
	public boolean isDisabled() 
	{
		return mIsDisabled;
	}

	public void setIsDisabled(boolean isDisabled)
	{
		mIsDisabled = isDisabled;
	}

	public boolean isUserPreset() 
	{
		return mIsUserPreset;
	}

	public void setIsUserPreset(boolean isUserPreset)
	{
		mIsUserPreset = isUserPreset;
	}
	
	public boolean isExplicit() 
	{
		return mIsExplicit;
	}

	public void setIsExplicit(boolean value)
	{
		mIsExplicit = value;
	}

	public String getShortStationInfo() 
	{
		return mShortStationInfo;
	}

	public void setShortStationInfo(String value)
	{
		mShortStationInfo = value;
	}
	
	public int getNearby() 
	{
		return mNearby;
	}

	public void setNearby(int value)
	{
		mNearby = value;
	}
	
	public String getStationQueryString() 
	{
		return mStationQueryString;
	}

	public void setStationQueryString(String value)
	{
		mStationQueryString = value;
	}
	
	public String getHighlight() 
	{
		return mHighlight;
	}

	public void setHighlight(String value)
	{
		mHighlight = value;
	}
	
	/**
	 * Checks the list id and index first and compares the strings only when both match. Priority,
	 * the flags, info text, nearby, query string and highlight are ignored, so two items that
	 * differ only in priority are reported identical. TextUtils.equals makes two null ids or two
	 * null names count as equal.
	 */
	public boolean isIndenticalTo(StationListItem stationListItem)
	{
		boolean isIdentical = false;
		
		if (mStationListId == stationListItem.mStationListId && mIndex == stationListItem.mIndex)
		{
			if (TextUtils.equals(mStationId, stationListItem.mStationId))
			{
				if (TextUtils.equals(mName, stationListItem.mName))
				{
					isIdentical = true;
				}
			}
		}
		
		return isIdentical;
	}
}
