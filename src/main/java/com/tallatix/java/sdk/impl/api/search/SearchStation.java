/*
 * Acts as a parent station for search results. It holds a station id, a description built from
 * that id, a content list set from outside and a counter that hands out unique content ids. The
 * counter starts at the station's unique third-party id times THIRD_PARTY_CONTENT_ID_MULTIPLIER
 * and is advanced under the instance lock. Most other Station members return null, false or 0, or
 * do nothing.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.ContentListType;
import com.tallatix.java.sdk.enums.ContentType;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.enums.ISDKConstants;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This is the 'parent station' representing search API requests
 * which return a list of items.
 */
public class SearchStation implements Station
{

    private final String mStationId;
    private final StationDescription mStationDescription;
    /**
     * Stays null until setContentList is called; until then getContentList returns null while
     * getContentListCount reports 0.
     */
    private List mContentList;
    /**
     * The constructor replaces the initializer value; the field then counts upward from the
     * station's block.
     */
    private long mUniqueContentId = 0L;
    private final long mUniqueThirdPartyId ;

    /**
     * @param id String for a valid stationId
     */
    public SearchStation(String id, long uniqueThirdPartyId)
    {
        mStationId = id;
        mStationDescription = new StationDescriptionImpl(mStationId);
        // With unique id 3, the first ids handed out are 3 times the multiplier, then that value
        // plus 1, and so on. The product is plain long arithmetic and wraps on overflow.
        mUniqueThirdPartyId = uniqueThirdPartyId ;
        // content ids handed out by this station start at a block derived from its unique id
        mUniqueContentId = mUniqueThirdPartyId * ISDKConstants.THIRD_PARTY_CONTENT_ID_MULTIPLIER ;
    }

    /**
     * Returns the current id and then advances it, so successive calls give consecutive values.
     */
    public long getUniqueContentIdForParentStation()
    {
        // The lock makes the read and the increment one step, so two threads never receive the
        // same id.
        synchronized(this)
        {
            long idToReturn = mUniqueContentId ;
            mUniqueContentId++ ;
            return idToReturn ;
        }
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Station#getStationId()
     */
    @Override
    public String getStationId()
    {
        return mStationId;
    }

    @Override
    public StationClass getStationClass()
    {
        return null;
    }

    @Override
    public StationState getStationState()
    {
        return null;
    }

    @Override
    public StationAuthState getExternalAppState()
    {
        return null;
    }

    @Override
    public URL getExternalAppUrl()
    {
        return null;
    }

    @Override
    public URL getConfigUrl()
    {
        return null;
    }

    @Override
    public ContentListType getContentListType()
    {
        return null;
    }

    @Override
    public StationDescription getStationDescription()
    {
        return mStationDescription;
    }

    @Override
    public URL getStationProviderImageUrl()
    {
        return null;
    }

    @Override
    public int getContentListCount()
    {
        // Guards the null content list before any setContentList call.
        if (mContentList != null)
        {
            return mContentList.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public List getContentList()
    {
        // Returns the stored list itself, not a copy, so the caller sees and can change the same
        // list the station holds.
        return mContentList;
    }

    @Override
    public boolean isMorePreviousContentAvailable()
    {
        // There is no paging: both more-content checks report false, and the matching request
        // methods return null.
        return false;
    }

    @Override
    public boolean isMoreNextContentAvailable()
    {
        return false;
    }

    @Override
    public Map getCustomProperties()
    {
        // Shared immutable empty map; callers cannot add properties here, unlike SearchContent's
        // map.
        return Collections.EMPTY_MAP;
    }

    @Override
    public StationAction[] getAvailableActions()
    {
        return null;
    }

    @Override
    public String getRefsToParentID()
    {
        return null;
    }

    /**
     * Ignores the value, and getRefsToParentID keeps returning null.
     */
    @Override
    public void setRefsToParentID(String parentName)
    {
    }

    @Override
    public ActionDefinition getActionDefinition(StationAction action)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Station#requestMorePreviousContent(com.tallatix.java.sdk.Station.CallbackMoreContent)
     */
    @Override
    public ResponseWaiter requestMorePreviousContent(CallbackMoreContent callback)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Station#requestMoreNextContent(com.tallatix.java.sdk.Station.CallbackMoreContent)
     */
    @Override
    public ResponseWaiter requestMoreNextContent(CallbackMoreContent callback)
    {
        return null;
    }

    @Override
    public ResponseWaiter requestStationOpen(CallbackStationOpen callback)
    {
        // Opening and closing the station are not supported; both return null without invoking the
        // callback.
        return null;
    }

    @Override
    public ResponseWaiter requestStationClose(CallbackStationClose callback)
    {
        return null;
    }

    @Override
    public ResponseWaiter requestPostAudioAction(byte[] arrayOfBytes, ContentType type, ContentImpl contentImpl, String string, Date date,
                                                 PlatformGeoLocation location, CallbackPostMessageAction callback)
    {
        return null;
    }

    @Override
    public ResponseWaiter requestPostMessageAction(String text, String providerId, Date date, PlatformGeoLocation location, CallbackPostMessageAction callback)
    {
        return null;
    }

    /**
     * Listeners are neither stored nor notified.
     */
    @Override
    public void addListener(StationListener listener)
    {
    }

    @Override
    public void removeListener(StationListener listener)
    {
    }

    /**
     * Replaces the list reference without copying it; passing null makes the count 0 again.
     */
    public void setContentList(List cl)
    {
        mContentList = cl ;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Station#getUniqueThirdPartyId()
     */
    @Override
    public long getUniqueThirdPartyId() {
        // This is the same value the content id block was derived from in the constructor.
        return mUniqueThirdPartyId;
    }

    @Override
    public List getStationViewModes() {
        return null;
    }

    @Override
    public List getPhoneticNames() {
        return null;
    }

    public ResponseWaiter requestPlayerPlayPosition(CallbackPlayerPlayPositionAction callback, ContentImpl content,
            long elapsedtime) {
        return null;
    }

    @Override
    public String getLastPlayedContentId() {
        return null;
    }

    @Override
    public long getlastPlayedContentTimestamp() {
        return 0;
    }

    @Override
    public long getStateVersion() {
        return 0;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public String getExtAppStatus() {
        return null;
    }

    @Override
    public String getExtAppUrl() {
        return null;
    }

    @Override
    public int getPresetIndex() {
        // State getters such as this preset index return fixed defaults.
        return 0;
    }


}
