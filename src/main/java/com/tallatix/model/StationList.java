/*
 * Models a list of stations together with its paging text and URLs, built either empty for the
 * setters or by copying a StationListWidget. The copy constructor turns each non-null Station from
 * the widget into a StationListItem that carries its position, so the items are numbered without
 * gaps. isIndenticalTo compares two lists by data URL, server key, sub header and items, and hands
 * item comparison to StationListItem.isIndenticalTo through listsAreEqual. The total count, base
 * URL and more-station fields do not affect that result.
 */
package com.tallatix.model;

import android.text.TextUtils;

import com.tallatix.java.sdk.stationmanager.Station;
import com.tallatix.java.sdk.stationmanager.StationListWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StationList extends SyncableModel implements StationListWidget
{	
	protected String mDataUrl;
	protected String mServerKey;
	protected String mSubHeader;
	protected String mBaseStationUrl;
	protected String mMoreStationText;
	protected String mMoreStationPageUrl;
	protected String mMoreStationDataUrl;
	protected int mTotalCount;
	/**
	 * Items in list order; when the copy constructor builds them, each item's index matches its
	 * position here.
	 */
	protected List<StationListItem> mStationList;
	
	public StationList()
	{
	}
	
	/**
	 * mDataUrl is not taken from the widget and stays null until setDataUrl is called.
	 */
	public StationList(StationListWidget stationListWidget)
	{
		mServerKey = stationListWidget.getServerKey();
		mSubHeader = stationListWidget.getSubHeader();
		mBaseStationUrl = stationListWidget.getBaseStationURL();
		mMoreStationText = stationListWidget.getMoreStationText();
		mMoreStationPageUrl = stationListWidget.getMoreStationPageUrl();
		mMoreStationDataUrl = stationListWidget.getMoreStationDataUrl();
		mTotalCount = stationListWidget.getTotalCount();
		mStationList = new ArrayList<StationListItem>();
		// Counts only the stations that are added, so skipped nulls leave no gap: for widget
		// entries [A, null, B], A gets index 0 and B gets index 1.
		int index = 0;
		Iterator iterator = stationListWidget.getStationList().iterator();
		while (iterator.hasNext())
		{
			// The iterator is raw, so each element is cast to Station; an element of any other
			// type throws ClassCastException here.
			Station station = (Station) iterator.next();
			if (station != null)
			{
				mStationList.add(new StationListItem(station, index++));
			}
		}
	}
	
	@Override
	public String getServerKey() 
	{
		return mServerKey != null ? new String(mServerKey) : null;
	}
	
	public void setServerKey(String value)
	{
		mServerKey = value;
	}
	
	@Override
	public String getSubHeader() 
	{
		return mSubHeader != null ? new String(mSubHeader) : null;
	}

	public void setSubHeader(String subHeader) 
	{
		mSubHeader = subHeader;
	}
		
	@Override
	public String getBaseStationURL() 
	{
		return mBaseStationUrl != null ? new String(mBaseStationUrl) : null;
	}

	public void setBaseStationUrl(String baseStationUrl)
	{
		mBaseStationUrl = baseStationUrl;
	}
	
	@Override
	public String getMoreStationText() 
	{
		return mMoreStationText != null ? new String(mMoreStationText) : null;
	}

	public void setMoreStationText(String moreStationText) 
	{
		mMoreStationText = moreStationText;
	}
	
	@Override
	public String getMoreStationPageUrl() 
	{
		return mMoreStationPageUrl != null ? new String(mMoreStationPageUrl) : null;
	}

	public void setMoreStationPageUrl(String moreStationPageUrl) 
	{
		mMoreStationPageUrl = moreStationPageUrl;
	}
	
	@Override
	public String getDataUrl()
	{
		return mDataUrl != null ? new String(mDataUrl) : null;
	}

	public void setDataUrl(String dataUrl)
	{
		mDataUrl = dataUrl;
	}
	
	@Override
	public String getMoreStationDataUrl() 
	{
		return mMoreStationDataUrl != null ? new String(mMoreStationDataUrl) : null;
	}

	public void setMoreStationDataUrl(String moreStationDataUrl) 
	{
		mMoreStationDataUrl = moreStationDataUrl;
	}
	
	@Override
	public int getTotalCount() 
	{
		return mTotalCount;
	}

	public void setTotalCount(int totalCount) 
	{
		mTotalCount = totalCount;
	}
		
	@Override
	public List<StationListItem> getStationList()
	{
		// Returns the stored list itself, so changes a caller makes to it change this model.
		return mStationList;
	}
	
	public void setStationList(List<StationListItem> stationList)
	{
		mStationList = stationList;
	}
	
	/**
	 * Two null lists count as equal, and one null list or differing sizes count as unequal.
	 * Otherwise the items are compared pairwise in order, and the first mismatch ends the loop.
	 * For example, two lists of size 3 whose second items have different names return false after
	 * two comparisons.
	 */
	private boolean listsAreEqual(List<StationListItem> stationList1, List<StationListItem> stationList2)
	{
		boolean isEqual = true;
		
		if (stationList1 != null && stationList2 != null && stationList1.size() == stationList2.size())
		{
			int index = 0;
			for (StationListItem stationListItem : stationList1)
			{
				if (!stationListItem.isIndenticalTo(stationList2.get(index++)))
				{
					isEqual = false;
					
					break;
				}
			}
		}
		else if (stationList1 == null && stationList2 == null)
		{
			// both lists are null
		}
		else
		{
			isEqual = false;
		}
		
		return isEqual;
	}
	
	public boolean isIndenticalTo(StationList stationList)
	{
		boolean isIdentical = false;
		
		// TextUtils.equals treats two nulls as equal, so fields left unset on both sides do not
		// block a match. The item lists are only walked once all three strings agree.
		if (TextUtils.equals(mDataUrl, stationList.mDataUrl))
		{
			if (TextUtils.equals(mServerKey, stationList.mServerKey))
			{
				if (TextUtils.equals(mSubHeader, stationList.mSubHeader))
				{
					if (listsAreEqual(mStationList, stationList.mStationList))
					{
						isIdentical = true;
					}
				}
			}
		}
		
		return isIdentical;
	}
}
