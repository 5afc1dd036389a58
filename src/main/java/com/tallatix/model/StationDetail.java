/*
 * Holds the details of one station in mutable fields, filled either through the no-argument
 * constructor and the setters or by copying a StationDetailWidget through the copy constructor.
 * The class implements StationDetailWidget itself, so an instance can be read wherever that
 * interface is expected, including by another StationDetail's copy constructor. Most string
 * getters hand out a new String built from the stored value and return null when the field is
 * null. The setters store the given reference as is.
 */
package com.tallatix.model;

import com.tallatix.java.sdk.stationmanager.StationDetailWidget;

public class StationDetail extends SyncableModel implements StationDetailWidget
{
	/**
	 * Only setDataUrl assigns this field; the copy constructor does not read it, so a copied
	 * instance reports null until a caller sets it.
	 */
	protected String mDataUrl;
	protected String mName;
	protected int mPriority;
	protected String mStationId;
	protected String mStationDescription;
	protected boolean mIsExplicit;
	protected boolean mIsDisabled;
	protected String mRegion;
	protected String mSubHeader;
	protected boolean mIsUserPreset;
	protected String mCategoryPath;
	protected String mPublisherName;
	protected boolean mIsDeletable;
	protected String mHighlight;
	protected String mLanguages;
	protected String mStationTitleShort;
	protected String mLogoSmallUrl;
	protected String mStationHomePageUrl;
	protected String mPartnerLogoUrl;
	protected String mContentType;
	protected String mContentUrl;
	/**
	 * Like mDataUrl, only setTags fills this field, and the copy constructor leaves it null.
	 */
	protected String mTags;
		
	/**
	 * Leaves every reference field null, every boolean false and mPriority at zero until the
	 * setters are called.
	 */
	public StationDetail()
	{
	}
	
	/**
	 * Copies the widget's values one by one through its getters. The widget must not be null,
	 * because the first getter call is made on it. mDataUrl and mTags are not read from the
	 * widget.
	 */
	public StationDetail(StationDetailWidget stationDetails)
	{
		mName = stationDetails.getName();
		mPriority = stationDetails.getPriority();
		mStationId = stationDetails.getStationId();
		mStationDescription = stationDetails.getStationDescription();
		mIsExplicit = stationDetails.isExplicit();
		mIsDisabled = stationDetails.isDisabled();
		mRegion = stationDetails.getRegion();
		mSubHeader = stationDetails.getSubHeader();
		mIsUserPreset = stationDetails.isUserPreset();
		mCategoryPath = stationDetails.getCategoryPath();
		mPublisherName = stationDetails.getPublisherName();
		mIsDeletable = stationDetails.isDeletable();
		mHighlight = stationDetails.getHighlight();
		mLanguages = stationDetails.getLanguages();
		mStationTitleShort = stationDetails.getStationTitleShort();
		mLogoSmallUrl = stationDetails.getLogoSmallUrl();
		mStationHomePageUrl = stationDetails.getStationHomePageUrl();
		mPartnerLogoUrl = stationDetails.getPartnerLogoUrl();
		mContentType = stationDetails.getContentType();
		mContentUrl = stationDetails.getContentUrl();
	}
	
	@Override
	public String getDataUrl()
	{
		// Builds a fresh String with the same characters, so the caller gets a distinct object.
		// The null check is needed because the String copy constructor throws on null, so a null
		// field yields null instead.
		return mDataUrl != null ? new String(mDataUrl) : null;
	}

	public void setDataUrl(String value)
	{
		mDataUrl = value;
	}
	
	@Override
	public String getName() 
	{
		return mName != null ? new String(mName) : null;
	}

	public void setName(String value)
	{
		mName = value;
	}
	
	@Override
	public int getPriority()
	{
		return mPriority;
	}

	public void setPriority(int value)
	{
		mPriority = value;
	}
	
	@Override
	public String getStationId() 
	{
		return mStationId != null ? new String(mStationId) : null;
	}

	public void setStationId(String value)
	{
		mStationId = value;
	}
	
	@Override
	public String getStationDescription() 
	{
		return mStationDescription != null ? new String(mStationDescription) : null;
	}

	public void setStationDescription(String value)
	{
		mStationDescription = value;
	}
	
	@Override
	public boolean isExplicit() 
	{
		return mIsExplicit;
	}

	public void setIsExplicit(boolean value)
	{
		mIsExplicit = value;
	}
	
	@Override
	public boolean isDisabled() 
	{
		return mIsDisabled;
	}

	public void setIsDisabled(boolean value)
	{
		mIsDisabled = value;
	}
	
	@Override
	public String getRegion() 
	{
		return mRegion != null ? new String(mRegion) : null;
	}

	public void setRegion(String value)
	{
		mRegion = value;
	}
	
	@Override
	public String getSubHeader() 
	{
		return mSubHeader != null ? new String(mSubHeader) : null;
	}

	public void setSubHeader(String value)
	{
		mSubHeader = value;
	}
	
	@Override
	public boolean isUserPreset() 
	{
		return mIsUserPreset;
	}

	public void setIsUserPreset(boolean value)
	{
		mIsUserPreset = value;
	}
	
	@Override
	public String getCategoryPath() 
	{
		return mCategoryPath != null ? new String(mCategoryPath) : null;
	}

	public void setCategoryPath(String value)
	{
		mCategoryPath = value;
	}
	
	@Override
	public String getPublisherName() 
	{
		return mPublisherName != null ? new String(mPublisherName) : null;
	}

	public void setPublisherName(String value)
	{
		mPublisherName = value;
	}
	
	@Override
	public boolean isDeletable() 
	{
		return mIsDeletable;
	}

	public void setIsDeletable(boolean value)
	{
		mIsDeletable = value;
	}
	
	@Override
	public String getHighlight() 
	{
		return mHighlight != null ? new String(mHighlight) : null;
	}

	public void setHighlight(String value)
	{
		mHighlight = value;
	}

	@Override
	public String getLanguages() 
	{
		// Unlike the other string getters, this returns the stored reference itself rather than a
		// new String.
		return mLanguages;
	}

	public void setLanguages(String value)
	{
		mLanguages = value;
	}
	
	@Override
	public String getStationTitleShort() 
	{
		return mStationTitleShort != null ? new String(mStationTitleShort) : null;
	}

	public void setStationTitleShort(String value)
	{
		mStationTitleShort = value;
	}
	
	@Override
	public String getLogoSmallUrl() 
	{
		return mLogoSmallUrl != null ? new String(mLogoSmallUrl) : null;
	}

	public void setLogoSmallUrl(String value)
	{
		mLogoSmallUrl = value;
	}
	
	@Override
	public String getStationHomePageUrl() 
	{
		return mStationHomePageUrl != null ? new String(mStationHomePageUrl) : null;
	}

	public void setStationHomePageUrl(String value)
	{
		mStationHomePageUrl = value;
	}
	
	@Override
	public String getPartnerLogoUrl() 
	{
		return mPartnerLogoUrl != null ? new String(mPartnerLogoUrl) : null;
	}

	public void setPartnerLogoUrl(String value)
	{
		mPartnerLogoUrl = value;
	}
	
	@Override
	public String getContentType() 
	{
		return mContentType != null ? new String(mContentType) : null;
	}

	public void setContentType(String value)
	{
		mContentType = value;
	}
	
	@Override
	public String getContentUrl()
	{
		return mContentUrl != null ? new String(mContentUrl) : null;
	}

	public void setContentUrl(String value)
	{
		mContentUrl = value;
	}
	
	@Override
	public String getTags()
	{
		// Returns null unless setTags has stored a value, because neither constructor assigns
		// mTags.
		return mTags != null ? new String(mTags) : null;
	}
	
	public void setTags(String value)
	{
		mTags = value;
	}
}
