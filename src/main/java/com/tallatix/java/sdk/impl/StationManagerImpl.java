/*
 * Keeps the SDK's station bookkeeping in one shared instance. It answers preset and quick-mix list
 * queries by caching lists fetched from StationCache, and it sends add and remove requests through
 * ProtocolTransactionManager. Each request stores a ResponseWaiterImpl in waiters under the
 * station id. The inner listener for that request later looks the waiter up, notifies
 * StationManagerListeners, calls the caller's callback, marks the waiter finished and removes it.
 * The cached lists are set to null whenever the cache or the policy changes, so the next getter
 * fetches them again.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.util.StopWatch;
import com.tallatix.java.sdk.log.ALog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class StationManagerImpl implements StationManager
{
    private static final boolean DEBUG = false;

    private static final String TAG = "StationManagerImpl";

    /**
     * Maps station id to the waiter of its outstanding add or remove request. A second request for
     * the same id overwrites the entry, so whichever transaction answers first completes that
     * shared waiter and removes it, and the other answer then finds nothing and does nothing.
     */
    private final HashMap waiters = new HashMap();

    /**
     * The constructor is private, so every caller shares this one object and the fields below.
     */
    public static final StationManagerImpl Instance = new StationManagerImpl();

    private StationManagerImpl()
    {
    }

    /**
     * Created on the first addListener call, and stays null until then.
     */
    private List stationManagerListeners;

    /**
     * Unfiltered preset list as returned by the cache, held without copying. Null means stale, so
     * getPresetStationListInternal fetches it again.
     */
    private List presetStationList;

    /**
     * Station ids whose add request has been sent. The list is created lazily by the add methods.
     */
    private ArrayList mStationsPendingAddToPresets;

    /**
     * Filtered list handed out by getPresetStationList. Null means it is fetched again on the next
     * call.
     */
    private List filteredPresetStationList;

    /**
     * Featured-station list handed out by getQuickMixStationList, fetched lazily in the same way.
     */
    private List quickMixStationList;

    /**
     * Scans the filtered preset list, which getPresetStationList may fetch first, comparing each
     * StationImpl's manager id with smId. Example: for smId "a" and stations with ids "b" then
     * "a", the loop stops at index 1 and returns true. A null smId or a null list gives false.
     */
    boolean isStationInPresets(String smId)
    {
        boolean rc = false;
        if (smId != null)
        {
            List presetStationList = getPresetStationList();
            if (presetStationList != null)
            {

                int size = presetStationList.size();

                for (int stationIndex = 0; stationIndex < size; stationIndex++)
                {
                    StationImpl station = (StationImpl) presetStationList
                            .get(stationIndex);
                    String managerId = station.getStationManagerId();
                    boolean match = smId.equals(managerId);
                    if (match)
                    {
                        rc = true;
                        break;
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Ids enter this list when an add request is sent and are cleared by resetLists. A failed
     * request removes its id.
     */
    boolean isAddToPresetsPending(String stationId)
    {
        boolean rc = false;
        // A null list means no add request has been sent since the last resetLists, so nothing can
        // be pending.
        if (stationId != null && mStationsPendingAddToPresets != null)
        {
            int size = mStationsPendingAddToPresets.size();

            for (int stationIndex = 0; stationIndex < size; stationIndex++)
            {
                String station = (String) mStationsPendingAddToPresets
                        .get(stationIndex);
                // Duplicates count as a match. The failure path removes only the first occurrence,
                // so an id added twice stays pending after a single failure.
                boolean match = stationId.equals(station);
                if (match)
                {
                    rc = true;
                    break;
                }
            }
        }
        return rc;
    }

    /**
     * <code>resetLists</code> sets all Lists to null. The Lists should only be
     * used in the Interface that Customers have with the StationManager.
     * 
     */
    public void resetLists()
    {
        presetStationList = null;
        // Clearing this also forgets ids whose add requests are still in flight, and a later
        // success does not add them back.
        mStationsPendingAddToPresets = null;
        filteredPresetStationList = null;
        quickMixStationList = null;
    }

    /**
     * Resets the StationManager.
     * <P>
     * Clears all Lists and Cache
     */
    public void resetAll()
    {
        // Just delete Everything, including pending ResponseWaiters
        if (waiters != null)
        {
            // Replies to requests still in flight will now find no waiter, and their listeners
            // will skip both the listener notification and the callback.
            waiters.clear();
        }
        StationCache.Instance.clear();
        if (stationManagerListeners != null)
        {
            stationManagerListeners.clear();
        }
        // With no policy, getLockScreenUrl returns null until setPolicyForSession is called again.
        CurrentPolicy.Instance.setPolicy(null);
        resetLists();

    }

    /**
     * Only the filtered list is dropped. The unfiltered presetStationList and the quick-mix list
     * are kept.
     */
    void clearFilteredPresetStationList()
    {
        filteredPresetStationList = null;
    }

    /**
     * Each registered listener gets onStationManagerChange with a fresh ErrorImpl of code 0, which
     * here carries a change notice rather than a failure.
     */
    void sendStationListChangeNotification()
    {
        if (stationManagerListeners != null)
        {
            for (int i = 0; i < stationManagerListeners.size(); i++)
            {
                ErrorImpl stopError = new ErrorImpl(0, "Station List Changed");

                ((StationManagerListener) stationManagerListeners.get(i)).onStationManagerChange(this, stopError);
            }
        }
    }

    /**
     * Descriptions without a manager id are ignored silently. Otherwise a new StationImpl wrapping
     * the description goes into the cache, and both preset lists are invalidated. The quick-mix
     * list is left as is.
     */
    public void addStation(StationDescriptionImpl stationDescription)
    {
        // make sure we have a ManagerId before adding
        if (stationDescription != null && stationDescription.getSmId() != null)
        {
        		StationImpl newStation = new StationImpl();
        		newStation.stationDescription = stationDescription;
        		
            StationCache.Instance.add(newStation);
            presetStationList = null;
            filteredPresetStationList = null;
        }
    }

    public StationImpl requestStation(StationDescriptionImpl stationDescription)
    {
        return StationCache.Instance.getStationByDescription(stationDescription);
    }

    public StationImpl getBySmId(String smId)
    {
        return StationCache.Instance.getBySmId(smId);
    }

    /**
     * Removes by the description's manager id. Both preset lists are invalidated even when the
     * description is null.
     */
    private void removeStation(StationDescriptionImpl stationDescription)
    {
        if(stationDescription != null)
        {
            StationCache.Instance.removeBySmId(stationDescription.getSmId());
        }
        presetStationList = null;
        filteredPresetStationList = null;
    }

    /**
     * Synchronized fetch of the unfiltered preset list. The field itself is returned, so callers
     * keep getting the same list object until something sets it to null.
     */
    synchronized List getPresetStationListInternal()
    {

        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        if (presetStationList == null)
        {
            // Return the list - do not create a copy. This is internal
            presetStationList = StationCache.Instance.getUnfilteredPresetStationList(); 
        }

        return presetStationList;
    }

    /**
     * The id is recorded as pending and the waiter is stored before the request is issued, so a
     * reply delivered during addStationRequest still finds both.
     */
    public ResponseWaiter addStation(String stationId,
            CallbackAddStation callback)
    {
        // Whole seconds since the epoch, e.g. 12345678 ms becomes 12345.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        ResponseWaiterImpl responseWaiterImpl = new ResponseWaiterImpl();

        TM_AddStationRequestListener tmAddStationRequestListener = new TM_AddStationRequestListener();

        if (mStationsPendingAddToPresets == null)
        {
            mStationsPendingAddToPresets = new ArrayList();
        }
        mStationsPendingAddToPresets.add(stationId);

        tmAddStationRequestListener.stationId = stationId;
        tmAddStationRequestListener.callback = callback;
        responseWaiterImpl.startWaitTime = currentTimeSeconds;
        responseWaiterImpl.hasFinished = false;
        waiters.put(stationId, responseWaiterImpl);
        
        ProtocolTransactionManager.getInstance().addStationRequest(stationId,
                tmAddStationRequestListener);
        

        return responseWaiterImpl;
    }

    /**
     * The cache and the pending-add list are not touched here. The cache entry is removed only
     * when the success callback runs.
     */
    public ResponseWaiter removeStation(String stationId,
            CallbackRemoveStation callback)
    {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        ResponseWaiterImpl responseWaiterImpl = new ResponseWaiterImpl();
        responseWaiterImpl.startWaitTime = currentTimeSeconds;

        TM_RemoveStationRequestListener tmRemoveStation = new TM_RemoveStationRequestListener();

        tmRemoveStation.stationId = stationId;
        tmRemoveStation.callback = callback;
        responseWaiterImpl.hasFinished = false;
        waiters.put(stationId, responseWaiterImpl);

        ProtocolTransactionManager.getInstance().removeStationRequest(stationId,
                tmRemoveStation);

        return responseWaiterImpl;
    }

    /**
     * Returns at once with an already-finished waiter, after calling the callback with error -1,
     * if the content cannot go into presets or has no parent station. In those cases nothing is
     * stored in waiters or the pending list, and callback must be non-null because it is called
     * directly.
     */
    @Override
    public ResponseWaiter addStation(Content content,
            CallbackAddStation callback)
    {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        ResponseWaiterImpl responseWaiterImpl = new ResponseWaiterImpl();
        ContentImpl realContent = (ContentImpl) content;

        if (!realContent.getCanAddToPresets())
        {
            // Content cannot be added to presets
            responseWaiterImpl.hasFinished = true;
            List errorList = new ArrayList();
            errorList.add(new ErrorImpl(-1,
                    "You cannot add the content source to your presets"));
            ResponseStatusImpl responseStatusImpl = new ResponseStatusImpl(
                    errorList);
            callback.onAddStationResponse(this, responseStatusImpl);
            return (responseWaiterImpl);
        } else if (realContent.getParentStation() == null)
        {
            responseWaiterImpl.hasFinished = true;
            List errorList = new ArrayList();
            errorList.add(new ErrorImpl(-1,
                    "Content's parent station cannot be found."));
            ResponseStatusImpl responseStatusImpl = new ResponseStatusImpl(
                    errorList);
            callback.onAddStationResponse(this, responseStatusImpl);
            return (responseWaiterImpl);
        } else
        {

            TM_AddStationRequestListener tmAddStation = new TM_AddStationRequestListener();
            // The request and the waiter key use the content's source station manager id, not an
            // id of the content itself.
            tmAddStation.stationId = realContent.getSourceStationManagerId();

            if (mStationsPendingAddToPresets == null)
            {
                mStationsPendingAddToPresets = new ArrayList();
            }
            mStationsPendingAddToPresets.add(realContent
                    .getSourceStationManagerId());
            tmAddStation.callback = callback;
            responseWaiterImpl.startWaitTime = currentTimeSeconds;
            responseWaiterImpl.hasFinished = false;
            waiters.put(realContent.getSourceStationManagerId(),
                    responseWaiterImpl);
            ProtocolTransactionManager.getInstance().addStationRequest(
                    realContent.getSourceStationManagerId(), tmAddStation);

        }
        return responseWaiterImpl;
    }
    

    /**
     * Removes by station id from the cache and reports whether anything was removed. Content on
     * the removed station's parent is cleared unless the parent is a shout group. Preset lists are
     * invalidated only when a station was removed.
     */
    boolean removeStationByChannelId(String stationId)
    {
        StationImpl removedStation = StationCache.Instance.removeByStationId(stationId);
        if (removedStation != null)
        {
            // if the removed station has a parent station that still holds
            // content, clear that content unless the parent is a shout group.
            // The parent station itself is kept.
            if (removedStation.parentStation != null)
            {
                if (removedStation.parentStation.getContentListCount() != 0)
                {
                    // check the parent station description and see if it's a
                    // shout group
                    StationDescriptionImpl stationDescription = new StationDescriptionImpl(
                            StationDescriptionImpl.StationType.STATION_TYPE_GROUP, StationDescriptionImpl.StationSubtype.STATION_SUBTYPE_GROUP_SHOUTS);
                    if (!removedStation.parentStation
                            .stationDescription.isTypeSubTypeEqual(
                                    stationDescription))
                    {
                        removedStation.parentStation.clearContentList();
                    }
                }
            }

            presetStationList = null;
            filteredPresetStationList = null;

        }
        return ((removedStation != null) ? true : false);
    }

    
    /**
     * Splits the stations that use the new protocol into those whose station id is in the set
     * (index 0 of the result) and those that are not (index 1). Stations on the old protocol
     * appear in neither list.
     */
    private ArrayList[] intersectionOf(List stationList, Set aRemoteSmIdSet)
    {
        ArrayList newStationList = new ArrayList();
        ArrayList stationsToBeRemove = new ArrayList();
        
        int listSize = stationList.size();

        for (int i = 0; i < listSize; i++)
        {
            StationImpl aStationImpl = (StationImpl) stationList.get(i);
            if (aStationImpl.usingNewProtocol)
            {
                String currStationId = aStationImpl.getStationId();

                // stations whose id is in the given set are part of the
                // intersection (and should be kept)
                if (aRemoteSmIdSet.contains(currStationId))
                {
                    // use this station
                    newStationList.add(aStationImpl);
                } else
                {
                    stationsToBeRemove.add(aStationImpl);
                }
            }
        }

        ArrayList[] results =
        {
                newStationList, stationsToBeRemove
        };
        return results;
    }
    
    boolean removeAllStationsNotInSet(Set aRemoteSmIdSet)
    {
        return StationCache.Instance.removeAllStationsNotInSet(aRemoteSmIdSet);
    }
    
    /**
     * Returns null when no policy is set or when the policy's lock image string cannot be parsed;
     * the parse error is swallowed.
     */
    @Override
    public URL getLockScreenUrl()
    {
        URL returnValue = null;
        try
        {
            Policy aPolicyHolder = CurrentPolicy.Instance.getPolicy();

            if (aPolicyHolder != null)
            {
                returnValue = new URL(aPolicyHolder.getLockImageUrl());
            }
        } catch (MalformedURLException me)
        {
        }

        return (returnValue);
    }

    /**
     * Fetched lazily from the cache. If the cache returns null, the field stays null and every
     * call asks the cache again.
     */
    @Override
    public List getPresetStationList()
    {
        if (filteredPresetStationList == null)
        {
            // uses a Cache
            filteredPresetStationList = StationCache.Instance.getPresetStations();
        }
        if (filteredPresetStationList != null)
        {
            ALog.d(TAG, "PresetStationList Size : "+ filteredPresetStationList.size());
        }
        return filteredPresetStationList;
    }

    @Override
    public List getQuickMixStationList()
    {
        if (quickMixStationList == null){
            quickMixStationList = StationCache.Instance.getFeaturedStationList();
        }
        if (quickMixStationList != null)
        {
            ALog.d(TAG, "FeaturedStationList Size : "+ quickMixStationList.size()); 
        }
        return quickMixStationList;
    }

    /**
     * The request names the station by its id, which the request turns into "n-"/"o-" form.
     */
    @Override
    public ResponseWaiter removeStation(Station station, CallbackRemoveStation callback)
    {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        ResponseWaiterImpl responseWaiterImpl = new ResponseWaiterImpl();
        responseWaiterImpl.startWaitTime = currentTimeSeconds;
        StationImpl realStation = (StationImpl) station;

        TM_RemoveStationRequestListener tmRemoveStation = new TM_RemoveStationRequestListener();

        tmRemoveStation.stationId = realStation.getStationId();
        tmRemoveStation.callback = callback;
        responseWaiterImpl.hasFinished = false;
        waiters.put(realStation.getStationId(), responseWaiterImpl);
        ProtocolTransactionManager.getInstance().removeStationRequest(
                realStation.getStationId(),
                tmRemoveStation);
        return (responseWaiterImpl);
    }
    
    /**
     * Duplicates are not checked, so a listener added twice is notified twice. Notification
     * follows registration order.
     */
    @Override
    public void addListener(StationManagerListener listener)
    {
        if (stationManagerListeners == null)
        {
            stationManagerListeners = new ArrayList();
        }
        stationManagerListeners.add(listener);
    }
    
    @Override
    public void removeListener(StationManagerListener listener)
    {
        if (stationManagerListeners != null)
        {
            // Removes only the first matching entry.
            stationManagerListeners.remove(listener);
        }
    }
    
    /**
     * Sets a policy for the current session
     * 
     * @param policyElement -
     *            the policy to be set
     */
    public void setPolicyForSession(Policy policyElement, boolean fireStationListChanged)
    {
        CurrentPolicy.Instance.setPolicy(policyElement);

        // All three lists are dropped so that none built under the previous policy is served.
        presetStationList = null;
        filteredPresetStationList = null;
        quickMixStationList = null;

        // rebuild the filtered preset list now
        getPresetStationList();

        // The filtered list is rebuilt before the notification, so listeners that read it during
        // the callback get the new one.
        if ( fireStationListChanged )
        {
            sendStationListChangeNotification();
        }
    }
    

    /*
     * below are the outstanding Transactions
     */

    private class TM_AddStationRequestListener implements AddStationRequestListener
    {
        /**
         * Both the key into waiters and the id sent with the request.
         */
        String stationId;

        CallbackAddStation callback;

        /**
         * Does nothing if the waiter is gone, e.g. after resetAll. Otherwise it notifies the
         * listeners, then the callback, then marks the waiter finished and removes it. The id
         * stays in the pending-add list, and the cache is not updated here.
         */
        @Override
        public void addStationSuccessful()
        {
            ResponseWaiterImpl responseWaiterImpl = (ResponseWaiterImpl) waiters.get(stationId);

            
            if (responseWaiterImpl != null)
            {

                // notify listeners
                if (stationManagerListeners != null)
                {
                    int numberOfListeners = stationManagerListeners.size();
                    for (int i = 0; i < numberOfListeners; i++)
                    {
                        ErrorImpl stopError = new ErrorImpl(0,
                                new StringBuffer().append("Station: ").append(
                                        stationId).append(
                                        " Added to Station Manager").toString());
                        ((StationManagerListener) stationManagerListeners.get(i))
                                .onStationManagerChange(StationManagerImpl.this, stopError);
                    }
                }

                // An empty error list is what signals success to the callback.
                List errorList = new ArrayList();
                ResponseStatusImpl responseStatusImpl = new ResponseStatusImpl(
                        errorList);

                if (callback != null)
                {
                    callback.onAddStationResponse(StationManagerImpl.this, responseStatusImpl);
                }

                responseWaiterImpl.hasFinished = true;
                waiters.remove(stationId);
            }
        }

        @Override
        public void addStationUnsuccessful(ErrorCode e)
        {
            // The pending id is removed even when no waiter is found, so isAddToPresetsPending
            // turns false after a failure.
            if (mStationsPendingAddToPresets != null)
            {
                mStationsPendingAddToPresets.remove(stationId);
            }
            ResponseWaiterImpl responseWaiterImpl = (ResponseWaiterImpl) waiters.get(stationId);
            if (responseWaiterImpl != null)
            {
                List errorList = new ArrayList();
                // Carries the protocol's numeric error code in place of the -1 used by the local
                // checks.
                ErrorImpl error = new ErrorImpl(e.getErrorCode(),
                        "Error trying to add station");
                errorList.add(error);
                ResponseStatusImpl responseStatusImpl = new ResponseStatusImpl(
                        errorList);
                if (callback != null)
                {
                    callback.onAddStationResponse(StationManagerImpl.this, responseStatusImpl);
                }
                responseWaiterImpl.hasFinished = true;
                waiters.remove(stationId);
            }
        }
    }

    private class TM_RemoveStationRequestListener implements RemoveStationRequestListener
    {
        String stationId;

        CallbackRemoveStation callback;

        /**
         * Does nothing when the waiter is gone. Otherwise the cache is updated, then listeners and
         * the callback run, and the waiter is finished last.
         */
        @Override
        public void RemoveStationSuccessful()
        {
            ResponseWaiterImpl responseWaiterImpl = (ResponseWaiterImpl) waiters.get(stationId);
            if (responseWaiterImpl != null)
            {

                // The station is removed from the cache and the lists are invalidated before
                // anyone is notified. Listeners that re-read the lists then see it gone.
                // Remove From Cache or any lists
                removeStationByChannelId(stationId);

                // notify listeners
                if (stationManagerListeners != null)
                {
                    int numberOfListeners = stationManagerListeners.size();
                    for (int i = 0; i < numberOfListeners; i++)
                    {
                        ErrorImpl stopError = new ErrorImpl(0,
                                "Station(s) Removed from Station Manager");
                        ((StationManagerListener) stationManagerListeners.get(i)).onStationManagerChange(StationManagerImpl.this, stopError);
                    }
                }

                List errorList = new ArrayList();
                ResponseStatusImpl responseStatusImpl = new ResponseStatusImpl(
                        errorList);

                if (callback != null)
                {
                    callback.onRemoveStationResponse(StationManagerImpl.this, responseStatusImpl);
                }

                responseWaiterImpl.hasFinished = true;
                // Removing the entry means any further reply for this id is ignored.
                waiters.remove(stationId);
            }
        }

        /**
         * The cache and lists stay unchanged. Only the callback learns of the failure, through an
         * error list holding the protocol's error code.
         */
        @Override
        public void RemoveStationUnsuccessful(ErrorCode e)
        {
            ResponseWaiterImpl responseWaiterImpl = (ResponseWaiterImpl) waiters.get(stationId);
            if (responseWaiterImpl != null)
            {
                List errorList = new ArrayList();
                ErrorImpl error = new ErrorImpl(e.getErrorCode(),
                        "Session could not be created");
                errorList.add(error);
                ResponseStatusImpl responseStatusImpl = new ResponseStatusImpl(
                        errorList);

                if (callback != null)
                {
                    callback.onRemoveStationResponse(StationManagerImpl.this, responseStatusImpl);
                }

                responseWaiterImpl.hasFinished = true;
                waiters.remove(stationId);
            }
        }
    }

}
