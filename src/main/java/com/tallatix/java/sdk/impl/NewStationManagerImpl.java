/*
 * Singleton station manager that keeps three cached lists over the shared StationCache: featured
 * stations, non-featured stations, and presets, which are the non-featured stations minus those
 * the current policy excludes. Each list is built lazily from StationCache when it is empty, and
 * addStation and the removal paths then patch it in place; setPolicyForSession and resetAll clear
 * lists to force a rebuild. Asynchronous add and remove requests go to ProtocolTransactionManager
 * with a ResponseWaiterImpl stored in mWaiters under the station id. The inner listener classes
 * look that waiter up, notify the StationManagerListeners and the caller's callback, mark the
 * waiter finished and drop it from the map.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.util.TextUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NewStationManagerImpl implements StationManager 
{
  @SuppressWarnings("unused")
  private final static String TAG  = "NewStationManagerImpl";
  @SuppressWarnings("unused")
  private static final boolean DEBUG = false;

  /**
   * Created lazily by addListener, so it stays null until the first listener arrives, and every
   * reader checks it for null first; resetAll empties it.
   */
  private List mStationManagerListeners;

  /**
   * The only instance, because the constructor is private.
   */
  public static final NewStationManagerImpl Instance = new NewStationManagerImpl();

  // A map of stations on which the user has called addStation or removeStation, but do not
  // yet have the response, mapped by the stationId.
  private final HashMap mWaiters = new HashMap();

  // cache used by getPresetStationList; cleared when the policy changes
  private List mPresetStationsList = new ArrayList();
  
  // cache used by getQuickMixStationList
  private final List mFeaturedStationList = new ArrayList();
  /**
   * Holds stations that are not featured and whose preset index is not Integer.MAX_VALUE;
   * getPresetStationList filters this list to build the presets.
   */
  private final List mExcludingFeaturedStationsList = new ArrayList();

  /**
   * Created on the first add request that passes the content checks; an id is taken out again when
   * that add fails.
   */
  private ArrayList mStationsPendingAddToPresets; // list of stationIds with addStation pending
  
  private NewStationManagerImpl()
  {
  }

  /** 
   * May return null if the station is not found.
   */
  public StationImpl getBySmId(String smId)
  {
    // A null or empty smId returns null without querying the cache.
    return !TextUtil.isEmpty(smId) ? StationCache.Instance.getBySmId(smId) : null;
  }

  /**
   * Returns the same read-only non-featured view as getStationsExcludingFeatured, without the
   * policy filtering that getPresetStationList applies.
   */
  public synchronized List getPresetStationListInternal() 
  {
    return getStationsExcludingFeatured();
  }
  
  /**
   * Rebuilds only when the non-featured list is empty, so an empty cache causes a rescan on every
   * call. A rebuild also refills mFeaturedStationList with the featured stations.
   */
  private List getStationsExcludingFeatured() 
  {
    if (mExcludingFeaturedStationsList.size() == 0) {
      mFeaturedStationList.clear();
      Iterator iter = StationCache.Instance.getAllStationList().iterator();
      while (iter.hasNext()) {
        StationImpl currStation = (StationImpl) iter.next();
        StationDescription stationDescription = currStation.getStationDescription();
        if (stationDescription != null) {
            if (stationDescription.isFeatured()) {
                mFeaturedStationList.add(currStation);
            } else if (stationDescription.getPresetIndex() != Integer.MAX_VALUE) {
                mExcludingFeaturedStationsList.add(currStation);
            }
        }
      }
    }
    // The unmodifiable view is backed by the live list, so later additions and removals on the
    // field show through a view a caller already holds.
    return Collections.unmodifiableList(mExcludingFeaturedStationsList);
  }
  
  /**
   * In-place bubble sort by ascending preset index that returns the same list object it was given,
   * so every station in it needs a non-null stationDescription. Each pass pushes the largest
   * remaining index to the end, and a pass with no swap stops the sort. For indexes [3,1,2], pass
   * one gives [1,3,2] and then [1,2,3]; pass two swaps nothing and ends the sort. Equal indexes
   * are never swapped, so their order is kept.
   */
  private List getSortedStationsList(List currentList)
  {
    List modifiedPresetsList = currentList;
    int listSize = modifiedPresetsList.size();
    for (int i = 0; i < listSize; i++) {
      boolean isSwapped = false;
      for (int j = 0; j < listSize - 1; j++) {
        StationImpl stationAtCurrentIndex = (StationImpl)(modifiedPresetsList.get(j));
        int currentPresetIndex = stationAtCurrentIndex.stationDescription.getPresetIndex();
        StationImpl stationAtNextIndex = (StationImpl)(modifiedPresetsList.get(j+1));
        int nextPresetIndex = stationAtNextIndex.stationDescription.getPresetIndex();
        if (currentPresetIndex > nextPresetIndex) {
          StationImpl stationToSwap = (StationImpl)(modifiedPresetsList.get(j+1));
          modifiedPresetsList.set(j+1,modifiedPresetsList.get(j));
          modifiedPresetsList.set(j, stationToSwap);
          isSwapped = true;
        }
      }
      if (!isSwapped) {
        break;
      }
    }
    return modifiedPresetsList;
  }
  
  public void sortStationList()
  {
    // The return values are ignored because the sort mutates each list in place; presets are a
    // separate copy, so sorting them leaves the non-featured list's order alone.
    getSortedStationsList(mPresetStationsList);
    getSortedStationsList(mFeaturedStationList);
    getSortedStationsList(mExcludingFeaturedStationsList);
  }

  /**
   * Change the policy for this session.
   * 
   * @param policyElement
   *          the policy to apply
   * @param fireStationListChanged this needs to be false if used in a callback
   */
  public void setPolicyForSession(Policy policyElement, boolean fireStationListChanged)
  {
    CurrentPolicy.Instance.setPolicy(policyElement);
    // force getPresetStationList to recalculate
    mPresetStationsList.clear(); 
    if (fireStationListChanged)
    {
      sendStationListChangeNotification();
    }
  }
    
  // check if current station is in presets
  // look at current user presets list
  boolean isStationInPresets(String stationId)
  {
    boolean isStationInPresets = false;
    if (stationId != null) {
      // getPresetStationList is called for the size and again on every iteration, and it may
      // rebuild the cache; matching uses the station manager id, and a null id gives false.
      int stationListSize = getPresetStationList().size();
      for (int i = 0; i < stationListSize; i++) {
        StationImpl station = (StationImpl) getPresetStationList().get(i);
        if (stationId.equals(station.getStationManagerId())) {
          return true;
        }
      }
    }
    return isStationInPresets;
  }

  // check if current station is pending addToPresets
  boolean isAddToPresetsPending(String stationId)
  {
    boolean isAddToPresetsPending = false;
    // A null pending list means no add request has been accepted yet, so nothing is pending.
    if (stationId != null && mStationsPendingAddToPresets != null) {
      int pendingSize = mStationsPendingAddToPresets.size();
      for (int i = 0; i < pendingSize; i++) {
        String pendingStation = (String)mStationsPendingAddToPresets.get(i);
        if (stationId.equals(pendingStation)) {
          return true;
        }
      }
    }
    return isAddToPresetsPending;
  }

  /**
   * Needs a non-null smId, otherwise nothing happens. Featured stations go only to the featured
   * list. Others go to the non-featured list and, unless policy-based, to the presets. A list not
   * yet built is left empty so it is rebuilt from the cache. There is no
   * duplicate check, so the same description added twice appears twice.
   */
  public void addStation(StationDescriptionImpl stationDescription)
  {
    if (stationDescription != null && stationDescription.getSmId()!=null){
        StationImpl newStation = new StationImpl();
        newStation.stationDescription = stationDescription;
        // The station enters the cache before any local list, so a list left empty here picks it
        // up on its next rebuild.
        StationCache.Instance.add(newStation);
        
        if (stationDescription.isFeatured()) {
            if (mFeaturedStationList.size() > 0) {
                mFeaturedStationList.add(newStation);
            }
        } else {
            if (mExcludingFeaturedStationsList.size() > 0) {
                mExcludingFeaturedStationsList.add(newStation);
            }
            if (!isPolicyBasedStation(newStation)){ 
                if (mPresetStationsList.size() > 0) {
                    mPresetStationsList.add(newStation);
                }
            }
        }
    }
  }

  /**
   * The lookup is delegated entirely to StationCache by description.
   */
  public StationImpl requestStation(StationDescriptionImpl stationDescription)
  {
    return StationCache.Instance.getStationByDescription(stationDescription);
  }
  
  /**
   * With a policy set, a station is policy based if any of the policy filters
   * excludes it; without one, the station's own flag decides.
   * @param station
   * @return
   */
  private boolean isPolicyBasedStation(StationImpl station)
  {
    boolean isPolicybasedStation = false;
    if (station != null){
        Policy policy = CurrentPolicy.Instance.getPolicy();
        if (policy != null){
            // The three filters run in order with short-circuit evaluation, so any later filter is
            // skipped once one excludes the station.
            if ( 
                shouldExcludeAsInPolicyBasedFliter(station) == true ||
                shouldExcludeAsInStationIdsFilter(station) == true  ||
                shouldExcludeAsInContentProvidersFilter(station) == true
              ){
               isPolicybasedStation = true;
            }
        }
        else if (station.isPolicyBased()){
            isPolicybasedStation = true ;
        }
    }
    return isPolicybasedStation;
  }
  

  private List filterOutPolicyBasedStations(List stations)
  {
    // A new list is built, so the result does not share storage with the input; null entries are
    // skipped.
    List filteredStations = new ArrayList();
    Iterator iter = stations.iterator();
    while (iter.hasNext())
    {
      StationImpl currStation = (StationImpl) iter.next();
      if (currStation != null && 
        !isPolicyBasedStation(currStation))
      {
        filteredStations.add(currStation);
      }
    }
    return filteredStations;
  }
  
  /**
   * Include filter: once the policy lists any include ids, a station is excluded unless its
   * channel id equals one of them with its first two characters dropped. For example, include id
   * "n-123" admits channel "123". With zero include ids nothing is excluded, and every include id
   * needs at least two characters for the substring call.
   */
  private boolean shouldExcludeAsInPolicyBasedFliter(StationImpl currStation)
  {
    boolean shouldFilter = false;
    Policy policyHolder = CurrentPolicy.Instance.getPolicy();
    if (policyHolder != null && policyHolder.getIncludeStationCount() > 0)
    {
      shouldFilter = true;
      int count = policyHolder.getIncludeStationCount();
      for (int j = 0; j < count; j++)
      {
        String stationId = policyHolder.getIncludeStationId(j);
        String channelId = stationId.substring(2, stationId.length());
        if (currStation.getChannelId().equals(channelId))
        {
          shouldFilter = false;
          break;
        }
      }
    }
    return shouldFilter;
  }

  /**
   * Exclude ids carry a two-character prefix; new-protocol stations skip entries that start with
   * "o-", other stations skip entries that start with "n-", and any other prefix applies to both.
   * For example, "o-77" excludes an old-protocol station on channel "77" but not a new-protocol
   * one on the same channel.
   */
  private boolean shouldExcludeAsInStationIdsFilter(StationImpl currStation)
  {
    boolean shouldFilter = false;
    Policy policyHolder = CurrentPolicy.Instance.getPolicy();
    if (policyHolder != null)
    {
      int count = policyHolder.getExcludeStationCount();
      if (currStation.usingNewProtocol == true)
      {
        for (int i = 0; i < count; i++)
        {
          String stationId = policyHolder.getExcludeStationId(i);
          if (!stationId.startsWith("o-")){
              String channelId = stationId.substring(2, stationId.length());
              if (currStation.getChannelId().equals(channelId))
              {
                shouldFilter = true;
                break;
              }
          }
        }
      }
      else
      {
        for (int i = 0; i < count; i++)
        {
          String stationId = policyHolder.getExcludeStationId(i);
          if (!stationId.startsWith("n-")){
              String channelId = stationId.substring(2, stationId.length());
              if (currStation.getChannelId().equals(channelId))
              {
                shouldFilter = true;
                break;
              }
          }
        }
      }
    }
    return shouldFilter;
  }

  /**
   * A station is excluded when its "tags" custom property, split on commas, holds an entry exactly
   * equal to any excluded provider; stations with no "tags" key never match.
   */
  private boolean shouldExcludeAsInContentProvidersFilter(StationImpl currStation)
  {
    boolean shouldFilter = false;
    Policy policyHolder = CurrentPolicy.Instance.getPolicy();
    if (policyHolder != null)
    {
      int count = policyHolder.getExcludeProviderCount();
      for (int i = 0; i < count; i++)
      {
        String currProvider = policyHolder.getExcludeProvider(i);
        if (currStation.getCustomProperties().containsKey("tags"))
        {
          String[] Tags = Util.split((String) currStation.getCustomProperties().get("tags"), ",");
          for (int k = 0; k < Tags.length; k++)
          {
            String currTag = Tags[k];
            if (currProvider.equals(currTag))
            {
              shouldFilter = true;
              break;
            }
          }
          // Leaves the provider loop as soon as one tag has matched, since one match decides the
          // result.
          if (shouldFilter)
          {
            break;
          }
        }
      }
    }
    return shouldFilter;
  }

  
  private void removeStation(StationDescriptionImpl stationDescription)
  {
    // The cache entry is removed first; the station is then looked up again by description, and if
    // that lookup returns null the local lists are left unchanged.
    StationCache.Instance.removeByStationDescription(stationDescription);
    StationImpl removedStation = requestStation(stationDescription);
    removeStationFromLocalLists(removedStation);
  }
  
  /**
   * Featured stations are removed only from the featured list; other stations are removed from the
   * non-featured list and, when the current policy does not exclude them, from presets.
   */
  private void removeStationFromLocalLists(StationImpl removedStation)
  {
    if (removedStation != null) {
      String stationId = removedStation.getStationId();
      if (removedStation.isFeatured()) {
        removeFromList(mFeaturedStationList, stationId);  
      } else { 
          removeFromList(mExcludingFeaturedStationsList, stationId);  
          if (!isPolicyBasedStation(removedStation)){
              removeFromList(mPresetStationsList, stationId);  
          }
      }
    }
  }
  
  /**
   * Removes every entry whose station id matches ignoring case and returns whether any was
   * removed. For [A, a, B] with "a": index 0 is removed and stepped back, index 0 (now "a") is
   * removed again, then B does not match, leaving [B].
   */
  private boolean removeFromList(List list, String stationId)
  {
    boolean removed = false;
    if (list != null && stationId != null) {
      int size = list.size();
      for (int i = 0; i < size; i++) {
        StationImpl station = (StationImpl)list.get(i);
        if (stationId.equalsIgnoreCase(station.getStationId())) {
          list.remove(i);
          // stay on the same index, the list has shrunk
          i--;
          size--;
          removed = true;
        }
      }
    }
    return removed;
  }
  
  boolean removeStationByChannelId(String stationId) 
  {
      boolean stationListChange = false;
      if (!TextUtil.isEmpty(stationId)) {
          // The result is true only when the cache actually returned a removed station.
          StationImpl station = StationCache.Instance.removeByStationId(stationId);
          removeStationFromLocalLists(station);
          stationListChange = station != null;
      }
      return stationListChange;
  }

  /**
   * Removes every cached station whose smId is not in the given set, from the cache and from the
   * local lists; an empty set removes all of them, a null set removes none. The result is true
   * when at least one station went.
   */
  boolean removeAllStationsNotInSet(Set smIds)
  {
      boolean stationListChange = false;
      if (smIds != null) {
        ArrayList removedStationsList 
          = new ArrayList(StationCache.Instance.getAllStationsSmIds());
        removedStationsList.removeAll(smIds); 
        for (int i =0; i < removedStationsList.size(); i++) {
          String smId = (String)removedStationsList.get(i);
          // The station is read before its cache entry is removed, so it can still be taken out of
          // the local lists.
          StationImpl removedStation = StationCache.Instance.getBySmId(smId);
          StationCache.Instance.removeBySmId(smId);
          removeStationFromLocalLists(removedStation);
          stationListChange = true;
        }
      }
      return stationListChange;
  }

  void sendStationListChangeNotification()
  {
    if (mStationManagerListeners != null) {
      for (int i = 0; i< mStationManagerListeners.size(); i++){
          // Every listener gets its own error object with code 0 that carries the change message
          // rather than a failure.
          final ErrorImpl stopError = new ErrorImpl(0, "Station List Changed");
          ((StationManagerListener) mStationManagerListeners.get(i)).onStationManagerChange(this, stopError);
      }
    }
  }
  
  /*
   * reset the local cache of available stations 
   */
  private void resetLocalLists()
  {
    mFeaturedStationList.clear();
    mPresetStationsList.clear();
    mExcludingFeaturedStationsList.clear();
  }

  /**
   * @hide
   */
  public void resetAll()
  {
    if (mWaiters != null) {
      // Pending waiters are dropped without being marked finished or reported to their callbacks,
      // so any later response for them is ignored by the listeners.
      mWaiters.clear();
    }
    
    if (mStationManagerListeners != null) {
      mStationManagerListeners.clear();
    }
    // The policy is cleared before the cache and lists, so the next rebuild runs with no policy
    // and falls back to each station's own policy-based flag.
    CurrentPolicy.Instance.setPolicy(null);
    StationCache.Instance.clear();
    resetLocalLists();
  }
  
  /**
   * Sends a request to ProtocolTransactionManager to remove a Station from Station Manager
   * The request will be performed asynchronously. The response waiter will be notified when the response is
   * available. The listener will be notified in the case of an error.
   * @param station 
   *  The station to remove from Station Manager.
   * @param callback
   *  the callback to notify when station has been removed from Station Manager. If the station could not be
   *  removed, a response status with errors is passed.
   * @return ResponseWaiter
   */
  @Override
  public ResponseWaiter removeStation(Station station, CallbackRemoveStation callback) {
      // record the start-time of the request
      String stationId = station.getStationId();
      // The start time is stored in whole seconds, not milliseconds.
      final long currentTime = System.currentTimeMillis() / 1000;
      final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
      waiter.startWaitTime = currentTime;
      final TM_RemoveStationRequestListener listener = new TM_RemoveStationRequestListener();
      listener.stationId = stationId;
      listener.callback = callback;
      waiter.hasFinished = false;
      // The waiter replaces any waiter already stored for this id; it is stored before the request
      // goes out so that even an immediate response finds it.
      mWaiters.put(stationId, waiter);
      ProtocolTransactionManager.getInstance().removeStationRequest(stationId, listener);
      return waiter;
  }
  
  /**
   * Sends a request to ProtocolTransactionManager to add a Station with the specified content to Station Manager
   * The request will be performed asynchronously. The response waiter will be notified when the response is
   * available. The listener will be notified in the case of an error.
   * @return ResponseWaiter
   */
  @Override
  public ResponseWaiter addStation(Content content, CallbackAddStation callback) {
    final long currentTime = System.currentTimeMillis() / 1000;
    final ResponseWaiterImpl waiter = new ResponseWaiterImpl();
    final ContentImpl realContent = (ContentImpl) content;

    // Both rejection branches call the callback synchronously, before the method returns, with one
    // error of code -1, and send no request; the callback therefore must be non-null here.
    if (!realContent.getCanAddToPresets()) {
      waiter.hasFinished = true;
      List errors = new ArrayList();
      errors.add(new ErrorImpl(-1, "You cannot add the content source to your presets"));
      ResponseStatusImpl status = new ResponseStatusImpl(errors);
      callback.onAddStationResponse(this, status);

    } else if (realContent.getParentStation() == null) {
      waiter.hasFinished = true;
      List errors = new ArrayList();
      errors.add(new ErrorImpl(-1, "Content's parent station cannot be found."));
      ResponseStatusImpl status = new ResponseStatusImpl(errors);
      callback.onAddStationResponse(this, status);
      
    } else {
      final TM_AddStationRequestListener listener = new TM_AddStationRequestListener();
      // The source station manager id is the one key shared by the listener, the pending list and
      // the waiter map.
      listener.stationId = realContent.getSourceStationManagerId();
      if (mStationsPendingAddToPresets == null) {
          mStationsPendingAddToPresets = new ArrayList();
      }
      // The id is recorded as pending before the request is sent, so isAddToPresetsPending reports
      // it while the request is in flight.
      mStationsPendingAddToPresets.add(realContent.getSourceStationManagerId());
      listener.callback = callback;
      waiter.startWaitTime = currentTime;
      waiter.hasFinished = false;
      mWaiters.put(realContent.getSourceStationManagerId(),waiter);
      
      ProtocolTransactionManager.getInstance().addStationRequest(
          realContent.getSourceStationManagerId(),
          listener);
      
    }
    return waiter;
  }
  
  @Override
  public URL getLockScreenUrl() {
      URL url = null;
      try {
          Policy holder = CurrentPolicy.Instance.getPolicy();
          if (holder != null) {
              // Returns null when there is no policy or when the image URL is malformed.
              url = new URL(holder.getLockImageUrl());
          }
      } catch (MalformedURLException e) {
      }
      return url;
  }

  @Override
  public List getPresetStationList() 
  {
    if (mPresetStationsList.size() == 0) {
       // Builds a fresh filtered copy and replaces the field with it; when every station is
       // excluded the list stays empty and is rebuilt on each call.
       mPresetStationsList = filterOutPolicyBasedStations(getStationsExcludingFeatured());
    }
    return Collections.unmodifiableList(mPresetStationsList);
  }
  
  @Override
  public List getQuickMixStationList() 
  {
    // Rebuilds the featured list by itself when empty; getStationsExcludingFeatured also refills
    // it as a side effect of its own rebuild.
    if (mFeaturedStationList.size() == 0) {
      Iterator iter = StationCache.Instance.getAllStationList().iterator();
      while (iter.hasNext()) {
        StationImpl currStation = (StationImpl) iter.next();
        StationDescription stationDescription = currStation.getStationDescription();
        if (stationDescription != null 
                && stationDescription.isFeatured()) {
                mFeaturedStationList.add(currStation);
           }
        }
   }
    return Collections.unmodifiableList(mFeaturedStationList);
  }

  /**
   * Add a listener to the Station Manager
   * @param listener
   *  The listener the SDK should notify when the Station Manager changes. This may be called outside of the caller's thread. 
   */
  @Override
  public void addListener(StationManagerListener listener)
  {
    if (mStationManagerListeners == null) {
        mStationManagerListeners = new ArrayList();
    }
    // Duplicates are not checked, so a listener added twice is notified twice and removeListener
    // takes out one occurrence per call.
    mStationManagerListeners.add(listener);
  }

  /**
   * Remove a listener from the Station Manager
   * @param listener
   *  the listener to remove.
   */
  @Override
  public void removeListener(StationManagerListener listener)
  {
    if (mStationManagerListeners != null) {
        mStationManagerListeners.remove(listener);
    }
  }
  
  /**
   * Receives the protocol response for one remove request; removeStation fills in its id and
   * callback before sending the request.
   */
  private class TM_RemoveStationRequestListener implements RemoveStationRequestListener
  {
    String stationId;
    CallbackRemoveStation callback;

    @Override
    public void RemoveStationSuccessful()
    {
      // With no waiter, because resetAll cleared the map or it was already removed, the response
      // is ignored and the station stays in the cache.
      ResponseWaiterImpl waiter = (ResponseWaiterImpl)mWaiters.get(stationId);
      if (waiter != null) {
        // A description built from the id alone is enough to drive the private removal path
        // through the cache and the local lists.
        StationDescriptionImpl stationToRemove = new StationDescriptionImpl(this.stationId);
        removeStation(stationToRemove);
        // On success the station is removed first, then listeners are told, then the callback gets
        // an empty error list, and only then is the waiter finished and dropped.
        if (mStationManagerListeners != null) {
          int listenersSize = mStationManagerListeners.size();
          for (int i = 0; i < listenersSize; i++) {
            ErrorImpl error = new ErrorImpl(0, "Station(s) Removed from Station Manager");
            ((StationManager.StationManagerListener) mStationManagerListeners.get(i)).onStationManagerChange(NewStationManagerImpl.this, error);
          }
        }
        List errorList = new ArrayList();
        ResponseStatusImpl status = new ResponseStatusImpl(errorList);
        if (callback != null) {
            callback.onRemoveStationResponse(NewStationManagerImpl.this, status);
        }
        waiter.hasFinished = true;
        mWaiters.remove(this.stationId);
      }
    }

    @Override
    public void RemoveStationUnsuccessful(ErrorCode e)
    {
      // On failure the station lists are untouched; the callback gets one error that carries the
      // protocol error code.
      ResponseWaiterImpl waiter = (ResponseWaiterImpl) mWaiters.get(stationId);
      if (waiter != null) {
        List errorList = new ArrayList();
        ErrorImpl error = new ErrorImpl(e.getErrorCode(), "Session could not be created");
        errorList.add(error);
        ResponseStatusImpl status = new ResponseStatusImpl(errorList);
        if (callback != null) {
            callback.onRemoveStationResponse(NewStationManagerImpl.this, status);
        }
        waiter.hasFinished = true;
        mWaiters.remove(this.stationId);
      }
    }

  }
  private class TM_AddStationRequestListener implements AddStationRequestListener
  {
    private String stationId;
    private CallbackAddStation callback;
     
    @Override
    public void addStationSuccessful()
    {
      // The success path changes no station list and leaves the id in the pending list; it only
      // notifies listeners, sends the callback an empty error list and retires the waiter.
      ResponseWaiterImpl waiter = (ResponseWaiterImpl)mWaiters.get(stationId);
      if (waiter != null) {
        if (mStationManagerListeners!=null){
            int listenersSize = mStationManagerListeners.size();
            for (int i = 0; i < listenersSize; i++){
                ErrorImpl error = new ErrorImpl(0, ("Station: " + stationId + " Added to Station Manager"));
                ((StationManager.StationManagerListener) mStationManagerListeners.get(i)).onStationManagerChange(NewStationManagerImpl.this, error);
            }
        }

        List errorList = new ArrayList();
        ResponseStatusImpl status = new ResponseStatusImpl(errorList);
        if (callback != null)
        {
          callback.onAddStationResponse(NewStationManagerImpl.this, status);
        }
        
        waiter.hasFinished = true;
        mWaiters.remove(this.stationId);
      }
    }

    @Override
    public void addStationUnsuccessful(ErrorCode e)
    {
      // The pending id is removed before the waiter lookup, so it is dropped even when no waiter
      // is found; the list is non-null here because addStation created it before sending the
      // request.
      mStationsPendingAddToPresets.remove(stationId);
      ResponseWaiterImpl waiter = (ResponseWaiterImpl)mWaiters.get(stationId);
      if (waiter != null) {
        List errorList = new ArrayList(); 
        ErrorImpl error = new ErrorImpl(e.getErrorCode(), "Error trying to add station");
        errorList.add(error);
        ResponseStatusImpl status = new ResponseStatusImpl(errorList);
        if (callback != null)
          callback.onAddStationResponse(NewStationManagerImpl.this, status);
        waiter.hasFinished = true;
        mWaiters.remove(this.stationId);
      }
    }
  }
}
