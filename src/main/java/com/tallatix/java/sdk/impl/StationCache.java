/*
 * Keeps one shared in-memory set of stations, reached through the static Instance, indexed both by
 * SMID and by station id after KlugeUtil.mangleStationId. Stations are grouped as featured or
 * non-featured, and non-featured ones are also filtered by the current policy's include, exclude
 * and provider rules. Each group has a map as its source and a list rebuilt lazily from that map
 * on the next read. Adding or removing a station calls sessionRefreshClear so the lists are
 * rebuilt. The getters sort the cached list in place by preset index and return an unmodifiable
 * view of it.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StationCache {

   private static final String TAG = "StationCache";
   private static final boolean DEBUG = true;

   /**
    * Created eagerly; the constructor is private, so this is the only instance.
    */
   public static final StationCache Instance = new StationCache();

   /**
    * map of all station indexed by Station machine id/SMID.
    */
   private final HashMap mAllStationsMapBySmId = new HashMap();
   /**
    * map of all station indexed by StationId.
    */
   private final HashMap mAllStationsMapByStationId = new HashMap();

   /**
    * These lists are derived from the maps below, and an empty list means it is rebuilt from its
    * map on the next read.
    */
   private final List mFeaturedStationList = new ArrayList();
   private final List mUnFilteredPresetStationList = new ArrayList();
   private final List mFilteredPresetStationsList = new ArrayList();
   
   private final HashMap mFeaturedStationMap = new HashMap();
   private final HashMap mUnFilteredPresetStationMap = new HashMap();
   /**
    * Not final because getPresetStations replaces it with a freshly filtered map.
    */
   private HashMap mFilteredPresetStationMap = new HashMap();

   /**
    * private constructor of StationCache
    */
   private StationCache() {
   }

   /**
    * @param stationId
    * @return StationImpl by station id
    */
   private StationImpl getByStationId(String stationId) {
      ALog.d(TAG, "getByStationId = " + stationId);
      // Keys are stored in their mangled form, so the same function must be applied to any id
      // before a lookup.
      return (StationImpl)mAllStationsMapByStationId.get(KlugeUtil.mangleStationId(stationId));
   }

   private void putByStationId(String stationId, StationImpl station) {
      ALog.d(TAG, "putByStationId = " + stationId);
      mAllStationsMapByStationId.put(KlugeUtil.mangleStationId(stationId), station);
   }

   /**
    * Removes station only from the station id map of the station cache.
    *
    * @param stationId
    */
   private StationImpl localRemoveByStationId(String stationId) {
      ALog.d(TAG, "localRemoveByStationId = " + stationId);
      return (StationImpl)mAllStationsMapByStationId.remove(KlugeUtil.mangleStationId(stationId));
   }

   public void add(StationImpl station) {
      if(station != null) {
         StationDescriptionImpl stationDescription = (StationDescriptionImpl)station.getStationDescription();

         if(stationDescription != null) {
            String smId = stationDescription.getSmId();
            String stationId = stationDescription.getStationId();
            // A station without an SMID is still indexed by station id below, but it is not
            // counted by getSize.
            if(StringUtility.isNotEmpty(smId)) { // Ideally we should not check for smId as one of the base station category
               // is kitchensink stations and those stations can be added without an smid
               mAllStationsMapBySmId.put(smId, station);
            }

            if(StringUtility.isNotEmpty(stationId)) {
               putByStationId(stationId, station);
            } else {
               ALog.d(TAG, "add stationId is null for smId " + smId);
            }

            // The group maps use the raw station id as key, not the mangled one, and a station is
            // put here even when its id was empty.
            if(stationDescription.isFeatured()) {
               mFeaturedStationMap.put(stationId, station);
            } else {// check if they are eligible to be part of Preset and add filtered ones alone.
               mUnFilteredPresetStationMap.put(stationId, station);
               // The filter uses the policy in force at add time, and getPresetStations may check
               // it again later.
               if(!shouldExcludeFromPresetList(station)) {
                  mFilteredPresetStationMap.put(stationId, station);
               }
            }
            // the lists are rebuilt from the maps on their next read
            sessionRefreshClear();
         }
      }
   }

   public boolean removeStation(StationImpl station) {
      boolean isStationRemoved = false;
      if(station != null) {
         StationDescriptionImpl stationDescription = (StationDescriptionImpl)station.getStationDescription();
         isStationRemoved = removeByStationDescription(stationDescription);
      }
      return isStationRemoved;
   }

   /**
    * Clears the station from every index. Returns true whenever the description has a non-empty
    * station id, even if nothing was cached under it, and false for a null description or an empty
    * id.
    */
   public boolean  removeByStationDescription(StationDescriptionImpl stationDescription) {
      boolean isStationRemoved = false;
      if(stationDescription != null) {
         String stationId = stationDescription.getStationId();
         if(StringUtility.isNotEmpty(stationId)) {
            StationImpl removedStation = localRemoveByStationId(stationId);
            mFeaturedStationMap.remove(stationId);
            mFilteredPresetStationMap.remove(stationId);
            mUnFilteredPresetStationMap.remove(stationId);
            
            String smID = stationDescription.getSmId();
            if(StringUtility.isNotEmpty(smID)) {
               mAllStationsMapBySmId.remove(smID);
            }
            sessionRefreshClear();

            isStationRemoved = true;
         }
      }
      return isStationRemoved;
   }

   /**
    * Unlike sessionRefreshClear, this also empties the maps, so the next read rescans an empty
    * cache.
    */
   public void clear() {
      ALog.d(TAG, "clear");
      mAllStationsMapBySmId.clear();
      mAllStationsMapByStationId.clear();
      mFeaturedStationMap.clear();
      mFilteredPresetStationMap.clear();
      mUnFilteredPresetStationMap.clear();
      mFeaturedStationList.clear();
      mFilteredPresetStationsList.clear();
      mUnFilteredPresetStationList.clear();
   }

   /**
    * Drops only the derived lists, so the next getter call rebuilds them from the maps, which are
    * kept.
    */
   public void sessionRefreshClear() {
      ALog.d(TAG, "sessionRefreshClear");
      mFeaturedStationList.clear();
      mFilteredPresetStationsList.clear();
      mUnFilteredPresetStationList.clear();
   }
   
   public int getSize() {
      // Counts only stations that had a non-empty SMID when added.
      return mAllStationsMapBySmId.size();
   }

   public StationImpl getBySmId(String smId) {
      return (StationImpl)mAllStationsMapBySmId.get(smId);
   }

   public List getAllStationList() {
      List allStationsList = new ArrayList();
      // Copies the values, so the returned list does not change when the cache changes later;
      // HashMap gives no particular order.
      allStationsList.addAll(mAllStationsMapByStationId.values());

      return Collections.unmodifiableList(allStationsList);
   }

   /**
    * @return Set<sm_id> of all stations in the cache
    */
   public Set getAllStationsSmIds() {
      // The unmodifiable view is backed by the live key set, so it shows later adds and removals.
      return mAllStationsMapBySmId != null ? Collections.unmodifiableSet(mAllStationsMapBySmId.keySet()) : null;
   }

   /**
    * Removes the station with the given smId.
    *
    * @param smId
    * @return true if station is removed
    */
   public boolean removeBySmId(String smId) {
      boolean removeStation = false;
      if(StringUtility.isNotEmpty(smId)) {
         ALog.d(TAG, "removeBySmId smId = " + smId);

         StationImpl station = (StationImpl)mAllStationsMapBySmId.get(smId);
         // When no station has this SMID, removeStation gets null and returns false.
         removeStation = removeStation(station);
      }
      return removeStation;
   }

   /**
    * @param stationId
    * @return StationImpl - the removed station
    */
   public StationImpl removeByStationId(String stationId) {
      ALog.d(TAG, "removeBySmId stationId = " + stationId);
      StationImpl station = null;
      if(StringUtility.isNotEmpty(stationId)) {
         // Returns the station taken out of the station id map, or null when the id is empty or
         // nothing was found.
         station = localRemoveByStationId(KlugeUtil.mangleStationId(stationId));
         removeStation(station);
      }
      return station;
   }

   /**
    * Returns null for a null description.
    */
   public StationImpl getStationByDescription(StationDescriptionImpl stationDescription) {
      StationImpl station = null;
      if(stationDescription != null) {
         String stationId = stationDescription.getStationId();
         ALog.d(TAG, "Inside getStationByDescription for station:" + stationId);
         return getByStationId(stationId);
      }

      return station;
   }
   /**
    * 
    * @return all non-featured stations
    */
   public List getUnfilteredPresetStationList() {
	   // When the map is empty it is rebuilt by scanning all stations whose description is
	   // non-null and not featured. When the map has entries but the list was cleared, the list is
	   // refilled from the map. The cached list is then sorted in place, so its order changes with
	   // each call.
	   ArrayList tempList = new ArrayList();
	   // An empty map means that either no non-featured station was added or clear() ran, so the
	   // full scan recomputes it.
	   if(mUnFilteredPresetStationMap.size() == 0){
		  Iterator iterator = mAllStationsMapByStationId.entrySet().iterator();
	      
	      while(iterator.hasNext()){
	    	  Map.Entry entry = (Map.Entry)iterator.next();
	    	  StationImpl currStation = (StationImpl)entry.getValue();
	    	  String stationId = currStation.getStationId();
	    	  StationDescription stationDescription = currStation.getStationDescription();
	    	  if(stationDescription != null 
	    			  &&! stationDescription.isFeatured()){
	    		  mUnFilteredPresetStationMap.put(stationId, currStation);
	    	  }
	      }
	      tempList.addAll(mUnFilteredPresetStationMap.values());
	      mUnFilteredPresetStationList.clear();
	      mUnFilteredPresetStationList.addAll(tempList);
	   }else{
		   if(mUnFilteredPresetStationList.size() == 0){
			   tempList.addAll(mUnFilteredPresetStationMap.values());
		       mUnFilteredPresetStationList.clear();
		       mUnFilteredPresetStationList.addAll(tempList);
		   }
	   }
	   return Collections.unmodifiableList(getSortedStationList(mUnFilteredPresetStationList)); 
   }
   
   /**
    * 
    * @return list of preset stations filtered as per the policy
    */
   public List getPresetStations() {
	   // When the filtered map is empty, it is rebuilt from the unfiltered preset list through the
	   // policy filter. When only the list was cleared, the stations already in the map are
	   // checked again against the current policy. Stations dropped earlier are not reconsidered
	   // until the map is empty again.
	   if(mFilteredPresetStationMap.size()==0){
			 mFilteredPresetStationMap = getFilteredPolicyAndSignatureStations(getUnfilteredPresetStationList());
			 mFilteredPresetStationsList.clear();
			 mFilteredPresetStationsList.addAll(mFilteredPresetStationMap.values());
	   }else{ // filtered Preset Stations Map is generated, now try for list..
		   if(mFilteredPresetStationsList.size()==0){
			   List filteredStationList = new ArrayList(mFilteredPresetStationMap.values());
			   mFilteredPresetStationMap = getFilteredPolicyAndSignatureStations(filteredStationList);
			   // No clear is needed here because this branch runs only when the list is empty.
			   mFilteredPresetStationsList.addAll(mFilteredPresetStationMap.values());
		   }
	   }
	   return Collections.unmodifiableList(getSortedStationList(mFilteredPresetStationsList));   
   }
   
   /**
    * 
    * @param station
    * @return true if the station is policy based or a signature station
    */
   private boolean isPolicyOrSignatureStation(StationImpl station){
	   boolean isPolicyBased = false;
	   if(station != null){
		   if(station.isPolicyBased() || station.isSignatureStation()){
			   isPolicyBased = true;
		   }
	   }
	   return isPolicyBased;
   }

   /**
    * Policy or signature stations are excluded unless the policy includes them;
    * with a policy, stations in its exclude station or provider lists are excluded too.
    * @param station
    * @return true if the station should not be part of the preset list
    */
   private boolean shouldExcludeFromPresetList(StationImpl station) {
	  // Policy or signature stations start out excluded and other stations start out included.
	  // With a policy, a match in the include list wins over the exclude checks. For example, a
	  // signature station whose SMID is in the include list gives false, and a plain station whose
	  // SMID is in the exclude list gives true. With no policy, only policy or signature stations
	  // are excluded.
	  boolean shouldExclude = false;
	  if(station != null){
		  if(isPolicyOrSignatureStation(station)){
			  shouldExclude = true;
		  }
		  Policy policy = CurrentPolicy.Instance.getPolicy();
		  if(policy != null){
			  if(shouldIncludeAsInPolicyBasedFliter(station)){
				  shouldExclude = false;
			  }else if(shouldExcludeAsInStationIdsFilter(station)||
					   shouldExcludeAsInContentProvidersFilter(station)){
				  shouldExclude = true;
			  }
		  }
	  }
	  return shouldExclude;
   }
   
   /**
    * Builds a new map keyed by station id. A null list gives an empty map, null entries are
    * skipped, and excluded stations are logged and left out.
    */
   private HashMap getFilteredPolicyAndSignatureStations(List stations) {
	   /*Whenever an undesired Station is found no action will be taken, continuing for the other stations in same list*/
		   HashMap filteredStations = new HashMap();
		   if(stations != null){
			   Iterator  stationIter = stations.iterator();
				   while(stationIter.hasNext()){
					   StationImpl currStation = (StationImpl)stationIter.next();
					   if(currStation != null){
					    	   String stationId = currStation.getStationId();
					    	   if(!shouldExcludeFromPresetList(currStation)){
					    		   filteredStations.put(stationId, currStation);
					    	   }else{
					    		   ALog.d(TAG, "Preset Station with stationId " + currStation.getStationId() +" got excluded from PresetList.");
					    	   }
					   }
				   }
		   }
		   return filteredStations;
	}
   
   /**
    * @return all featured stations
    */
   public List getFeaturedStationList() {
      ArrayList tempList = new ArrayList();
      // Mirrors getUnfilteredPresetStationList for featured stations: rescan when the map is
      // empty, refill the list when only the list was cleared, then sort in place.
      if(mFeaturedStationMap.size() == 0){
         Iterator iterator = mAllStationsMapByStationId.entrySet().iterator();
         while(iterator.hasNext()){
        	 Map.Entry entry = (Map.Entry)iterator.next();
        	 StationImpl station = (StationImpl)entry.getValue();
        	 StationDescription stationDescription = station.getStationDescription();
        	 String stationId = station.getStationId();
        	 if(stationDescription != null
        			 && stationDescription.isFeatured()){
        		 mFeaturedStationMap.put(stationId, station);
        	 }
         }
         tempList.addAll(mFeaturedStationMap.values());
         mFeaturedStationList.clear();
         mFeaturedStationList.addAll(tempList);
      }else{
    	  if(mFeaturedStationList.size() == 0){
    		  tempList.addAll(mFeaturedStationMap.values());
    	      mFeaturedStationList.clear();
    	      mFeaturedStationList.addAll(tempList);
    	  }
      }
      return Collections.unmodifiableList(getSortedStationList(mFeaturedStationList));
   }

   /**
    * Stations are collected first and removed afterwards, because removing through removeStation
    * while iterating the entry set would throw ConcurrentModificationException. The given set is
    * checked against the keys of the station id map. Returns true if any removal reported success.
    * A null set throws NullPointerException when the cache is non-empty.
    */
   public boolean removeAllStationsNotInSet(Set smIds) {
      ALog.d(TAG, "entered removeAllStationsNotInSet");
      boolean isStationListChanged = false;
      LinkedList stationsToBeRemoved = new LinkedList();

      Iterator iterator = mAllStationsMapByStationId.entrySet().iterator();
      while(iterator.hasNext()){
         Map.Entry entry = (Map.Entry)iterator.next();
         if(!smIds.contains(entry.getKey())){
            ALog.d(TAG, "removeAllStationsNotInSet not in set " + entry.getKey());
            stationsToBeRemoved.add(entry.getValue());
         }
      }
      
      iterator = stationsToBeRemoved.iterator();
      while(iterator.hasNext()){
         StationImpl station = (StationImpl)iterator.next();
         if(removeStation(station)) {
            isStationListChanged = true;
         }
      }

      return isStationListChanged;
   }
   
   /**
    * @param currStation
    * @return true if the station's smId is in the policy's include station list
    */
   private boolean shouldIncludeAsInPolicyBasedFliter(StationImpl currStation){
	   boolean shouldFilter = false;
   		if(currStation == null){ // should never happen.
   			ALog.d(TAG, "The passed station argement is null, hence not proceeding ahead.");
   		}else{
   			Policy policy = CurrentPolicy.Instance.getPolicy();
		    if(policy!=null && policy.getIncludeStationCount() > 0){
		    	int count = policy.getIncludeStationCount();
		    	for(int j=0; j<count; j++){
		    		String stationId = policy.getIncludeStationId(j);
		    		if(StringUtility.isEmpty(stationId)){ // We should never encounter a empty stationID but still ..
		    			ALog.d(TAG, "The station ID is empty in the include station list.");
		    		}
		    		else{
		    			if((null != currStation.getStationDescription().getSmId())){
		    				 ALog.i(TAG, "shouldIncludeAsInPolicyBasedFliter:: SmId:::"+currStation.getStationDescription().getSmId());
			    			 if(currStation.getStationDescription().getSmId().equals(stationId)){
			    				 shouldFilter = true;
			    				 break;
			    		  }
		    			}
		    		}
		    	}
		    }	
   		}
	    return shouldFilter;
   }
   
   /**
    * 
    * @param currStation
    * @return true if the station's smId is in the policy's exclude station list
    */
   private boolean shouldExcludeAsInStationIdsFilter(StationImpl currStation){
	  // Compares the SMID with each id in the exclude list and returns at the first match. Null
	  // ids and a null SMID never match.
	  boolean shouldFilter  = false;
	  Policy policy = CurrentPolicy.Instance.getPolicy();
	  if(null != policy){
		  int count = policy.getExcludeStationCount();
		  for(int i= 0; i<count; i++){
		      String stationId = policy.getExcludeStationId(i);
		      if(null != stationId && (null != currStation.getStationDescription().getSmId())){
		    	  ALog.i(TAG, "shouldExcludeAsInStationIdsFilter:: SmId:::"+currStation.getStationDescription().getSmId());
		    	  if(currStation.getStationDescription().getSmId().equals(stationId)){
		    		  return true;
		    	  }
		      }
		  }
	  }
	  return shouldFilter;
   }
   
   /**
    * 
    * @param currStation
    * @return true if one of the station's tags is an excluded provider of the policy
    */
   private boolean shouldExcludeAsInContentProvidersFilter(StationImpl currStation){
	   // Splits the "tags" custom property on commas and compares each tag with each excluded
	   // provider using equals. For example, tags "a,b" with excluded provider "b" gives true. A
	   // station with no properties or no "tags" key is never excluded here.
	   boolean shouldFilter  = false;
	   Policy policy = CurrentPolicy.Instance.getPolicy();
	   Map properties = currStation.getCustomProperties();
	   if(null != policy && null != properties){
		  int count = policy.getExcludeProviderCount();
		  for(int i=0; i<count; i++){
			  String currProvider = policy.getExcludeProvider(i);
			  if(properties.containsKey("tags")){
				  String[] Tags = Util.split((String)properties.get("tags"), ",");
				  for(int k=0;k<Tags.length; k++){
					  String currTag = Tags[k];
					  if(currProvider.equals(currTag)){
						  shouldFilter = true;
						  break;
					  }
				  }
				  if(shouldFilter){
					  return shouldFilter;
				  }
			  }
		  }
	   }
	   return shouldFilter;
   }
   
   /**
    * Bubble sort in place, ascending by preset index, which returns the same list object. It swaps
    * only when strictly greater, so equal indexes keep their order, and it stops after a pass with
    * no swaps. For example, 3,1,2 becomes 1,3,2 and then 1,2,3 on the first pass, and the second
    * pass makes no swap and ends.
    */
   private List getSortedStationList(List currentList){
	   List modifiedPresetsList = currentList;
	   for(int i=0, listSize = modifiedPresetsList.size(); i < listSize; i++){
		   boolean isSwapped = false;
		   for(int j=0; j < listSize-1; j++){
			   StationImpl stationAtCurrentIndex = (StationImpl)modifiedPresetsList.get(j);
			   int currentPresetIndex = stationAtCurrentIndex.stationDescription.getPresetIndex();
			   StationImpl stationAtNextIndex = (StationImpl)modifiedPresetsList.get(j+1);
			   int nextPresetIndex = stationAtNextIndex.stationDescription.getPresetIndex();
			   
			   if(currentPresetIndex > nextPresetIndex){
				   StationImpl stationToSwap = (StationImpl)modifiedPresetsList.get(j+1);
				   modifiedPresetsList.set(j+1,modifiedPresetsList.get(j));
				   modifiedPresetsList.set(j,stationToSwap);
				   isSwapped = true;
			   }
		   }
		   if(isSwapped==false){
			   break;
		   }
	  }
	   return modifiedPresetsList;
   }
   
}
