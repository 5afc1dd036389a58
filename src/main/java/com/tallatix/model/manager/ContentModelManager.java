/*
 * Applies server content-update instructions for one station to the local content store, through
 * ContentModelDao and, for single deletes, the app's ContentResolver. Incoming SDK items are
 * converted by asListOfContentModel or asListOfInjectedContentModel, which fill gaps from the
 * stored parent station, and then each item is merged or inserted by processContentModelUpdate.
 * Handlers report an int status where 0 means nothing changed, 1 means an existing row was merged,
 * and 2 means an insert, a deletion or a reorder. Per-item results are combined with
 * ModelManagerUtil.mergeUpdateStatus.
 */
package com.tallatix.model.manager;

import android.content.ContentResolver;
import android.content.Context;

import com.tallatix.android.content.ContentModelCpHelper;
import com.tallatix.sdk.BuildConfig;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.ContentModelImpl;
import com.tallatix.java.sdk.model.impl.InjectedContentModelImpl;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.util.ModelManagerUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentModelManager implements IDbConstants {
	/**
	 * Gates all debug logging. log() checks it again, so the callers' own checks only avoid
	 * building the message strings.
	 */
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private static final String TAG = ContentModelManager.class.getSimpleName();

	/**
	 * Shared instance. deleteContent requires initialize() to have run on it first, but the
	 * instruction handlers use the DAOs directly and never check that.
	 */
	public static final ContentModelManager Instance = new ContentModelManager();
	  
	private static void log(String msg) {
		if (DEBUG) {
			ALog.d(TAG, msg);
		}
	}
	  
	/**
	 * Null until initialize() runs; verify() throws IllegalStateException while it is null.
	 */
	private Context mApplicationContext;
	  
	private void verify() {
		if (mApplicationContext == null) {
			throw new IllegalStateException("call ContentModelManager.initialize() before calling this method");
		}
	}
	  
	/**
	 * Stores the context whose ContentResolver deleteContent uses; nothing else in this class
	 * reads it.
	 */
	public void initialize(Context applicationContext) {
		this.mApplicationContext = applicationContext;
	}
	  
	/**
	* delete content for a given station
	* @param usrStationId identifies a station
	* @param contentId identifies a content item to delete
	*/
	public void deleteContent(String usrStationId, String contentId) {
		// Fails fast with IllegalStateException if initialize() was not called, before the null
		// context is touched.
		verify();
		
		ContentResolver contentResolver = mApplicationContext.getContentResolver();
		String[] selectionArgs = new String[] {usrStationId, contentId};
		
		// Removes only rows that match both the station id and the content id, so the same content
		// id under another station is kept. This is a real delete, unlike the mark-as-deleted
		// calls in the handlers below.
		contentResolver.delete(ContentModelCpHelper.CONTENT_URI,
				"UsrStationId = ? and ContentId = ?", selectionArgs);
		
	}
	
	/**
	* method to handle DeleteAll update instruction
	* @param stationModel
	* @return update status
	*/
	public int contentUpdateInstructionDeleteAll(StationModel stationModel) {
		if (DEBUG) {
			log("contentUpdateInstructionDeleteAll usrStationId = " + (stationModel != null ? stationModel.getUsrStationId(): "station is null"));
		}
		int updateStatus = 0;
		if (stationModel != null) {
			// Status becomes 2 only when the DAO reports a change, so a station with nothing to
			// mark returns 0.
			boolean changed = ContentModelDao.Instance.markAsDeletedContentsByUsrStationId(stationModel.getUsrStationId());
			if (changed) {
				updateStatus = 2;
			}
		}
		return updateStatus;
	}
	
	/**
	* method to handle deleting list of content ids
	* @param stationModel
	* @return update status
	*/
	public int contentUpdateInstructionDeleteContentIds(StationModel stationModel) {
		if (DEBUG) {
			log("contentUpdateInstructionDeleteContentIds usrStationId = " + (stationModel != null ? stationModel.getUsrStationId(): "station is null"));
		}
		int updateStatus = 0;

		if (stationModel != null) {
			List<String> idsToDelete = stationModel.getContentUpdate().getContentIdsToBeDeletedList();
			// A null or empty list leaves the status at 0. Otherwise the status is 2 whether or
			// not each id matched a stored row.
			if (idsToDelete != null && idsToDelete.size() > 0) {
				for (String id : idsToDelete) {
					 ContentModelDao.Instance.markAsDeletedContentsByContentId(id);
				}
				updateStatus = 2;
			}
		}
		return updateStatus;
	}
	
	/**
	* method to handle injected content (for injected content list)
	* @param stationModel
	* @return update status
	*/
	public int contentUpdateInstructionInjected(StationModel stationModel) {
		if (DEBUG) {
			log("contentUpdateInstructionInjected usrStationId = " + (stationModel != null ? stationModel.getUsrStationId(): "station is null"));
		}
		int updateStatus = 0;
		
		if (stationModel != null) {
			List<InjectedContentModelImpl> injectedContentList = stationModel.getContentUpdate().getInjectedContentList();
			if (DEBUG) {
				log("contentUpdateInstructionInjected usrStationId = " + stationModel.getUsrStationId() + 
					(injectedContentList != null ? ", injectedContentList.size() = " + injectedContentList.size() : "injectedContentList is null"));
			}
			// Only a non-empty injected list is processed; asListOfInjectedContentModel then reads
			// the same list again from the station model.
			if (injectedContentList != null && injectedContentList.size() > 0) {
				List<ContentModel> injectedContentModel_list = asListOfInjectedContentModel(stationModel);
				for (ContentModel contentModel : injectedContentModel_list) {
					
					// handle content model that was marked as injected
					contentModel.setIsInjected(true);
					// Injected items get sort index -1, below every index the reorder handler
					// assigns, since those start at 0.
					contentModel.setSortOrderIndex(-1);
					int v = processContentModelUpdate(stationModel.getUsrStationId(), contentModel);
					updateStatus = ModelManagerUtil.mergeUpdateStatus(updateStatus, v);
					
					if (DEBUG) {
						log("contentUpdateInstructionInjected usrStationId = " + stationModel.getUsrStationId() + 
							", contentId = " + contentModel.getContentId());
					}
				}
			}
		}
		return updateStatus;
	}
	
	/**
	 * merges a content model into the db, or inserts it if it is not stored yet
	 * @param usrStationId identifies the station
	 * @param newContentModel the incoming content model
	 * @return 1 if an existing content was updated, 2 if a new one was inserted, else 0
	 */

	public int processContentModelUpdate(String usrStationId, ContentModel newContentModel) {
		// Looks up the stored row by both station id and content id. An incoming item identical to
		// the stored one makes mergeWith return false, so 0 is returned and nothing is written.
		int status = 0;
			
		ContentModel existingContentModel = ContentModelDao.Instance.getByContentId(usrStationId, newContentModel.getContentId());
		if (existingContentModel != null) {
			if (DEBUG) {
				log("processContentModelUpdate isDeleted = " + newContentModel.isDeleted());
			}
			boolean updated = existingContentModel.mergeWith(newContentModel);
			if (updated) {
				if (DEBUG) {
					log("processContentModelUpdate old contentId = " + existingContentModel.getContentId() + 
						", usrStationId = " + existingContentModel.getUsrStationId() + 
						", sortOrderIndex = " + existingContentModel.getSortOrderIndex());						
				}

				// The merged existing object is what gets written; newContentModel itself is
				// stored only in the insert branch.
				ContentModelDao.Instance.update(existingContentModel);
				status = 1;
			}
		} else {			
			ContentModelDao.Instance.create(newContentModel);
			if (DEBUG) {
				log("processContentModelUpdate new contentId = " + newContentModel.getContentId() + 
					", usrStationId = " + newContentModel.getUsrStationId() + 
					", sortOrderIndex = " + newContentModel.getSortOrderIndex());
			}
			status = 2;
		}
		return status;		
	}
	 
	/**
	 * Builds ContentModel objects bound to the parent station, which is read from StationModelDao
	 * by usrStationId rather than taken from the passed model. An empty source id, image URL or
	 * provider logo URL falls back to the parent's value. Relevance info is rebuilt from the
	 * item's own relevance text, the protocol locale, its time (0 when missing), and a location
	 * only when both latitude and longitude are set. A null update list yields an empty list.
	 */
	private List<ContentModel> asListOfContentModel(StationModel stationModel) {
		List<ContentModelImpl> contentModelImpl_list = stationModel.getContentUpdate().getContentUpdateList();
		StationModel parentStation = StationModelDao.Instance.getByUsrStationId(stationModel.getUsrStationId());

		List<ContentModel> contentModel_list = new ArrayList<ContentModel>();
		if (contentModelImpl_list != null) {
			int count = contentModelImpl_list.size();
			for (int i = 0; i < count; i++) {
				ContentModelImpl contentModelImpl = contentModelImpl_list.get(i);

				ContentModel contentModel = new ContentModel(parentStation, contentModelImpl);
				if (TextUtil.isEmpty(contentModel.getSourceSmId())) {
					contentModel.setSourceSmId(parentStation.getSmId());
				}
				if (TextUtil.isEmpty(contentModel.getImageUrl())) {
					contentModel.setImageUrl(parentStation.getIconURL());
				}
				if (TextUtil.isEmpty(contentModel.getContentProviderLogoUrl())) {
					contentModel.setContentProviderLogoUrl(parentStation.getContentProviderLogoUrl());
				}
				long time = 0;
				if (contentModel.getTime() != null) {
					time = contentModel.getTime();
				}
				LatLongLocationImpl latLongLocation = null;
				if (contentModel.getLatitude() != null && contentModel.getLongitude() != null) {
					latLongLocation = new LatLongLocationImpl(contentModel.getLatitude(), contentModel.getLongitude());
				}
				String relevanceInfo = ContentImplHelper.getRelevanceInfo(contentModel.getRelevanceInfo(), 
						ProtocolTransactionManager.getInstance().getLocale(), 
						time, 
						latLongLocation);
				contentModel.setRelevanceInfo(relevanceInfo);
				contentModel_list.add(contentModel);
			}
		}
		return contentModel_list;
	}
	
	private List<ContentModel> asListOfInjectedContentModel(StationModel stationModel) {
		List<InjectedContentModelImpl> injectedContentImpl_list = stationModel.getContentUpdate().getInjectedContentList();
		StationModel parentStation = StationModelDao.Instance.getByUsrStationId(stationModel.getUsrStationId());

		List<ContentModel> injectedContentModel_list = new ArrayList<ContentModel>();
		if (injectedContentImpl_list != null) {
			int count = injectedContentImpl_list.size();
			for (int i = 0; i < count; i++) {
				InjectedContentModelImpl inContentModelImpl = injectedContentImpl_list.get(i);
				
				ContentModel injectedContentModel = new ContentModel(parentStation, inContentModelImpl.getContentModelImpl());
				// The start time is copied only when the injected wrapper carries one; otherwise
				// the converted item keeps its own value.
				Long startTime = inContentModelImpl.getStartTime();
				if (startTime != null) {
					injectedContentModel.setStartTime(startTime);
				}
				// Unlike regular content, the source id is always overwritten with the parent
				// station's, not only when it is empty.
				injectedContentModel.setSourceSmId(parentStation.getSmId());
				if (TextUtil.isEmpty(injectedContentModel.getImageUrl())) {
					injectedContentModel.setImageUrl(parentStation.getIconURL());
				}
				if (TextUtil.isEmpty(injectedContentModel.getContentProviderLogoUrl())) {
					injectedContentModel.setContentProviderLogoUrl(parentStation.getContentProviderLogoUrl());
				}
				long time = 0;
				if (injectedContentModel.getTime() != null) {
					time = injectedContentModel.getTime();
				}
				LatLongLocationImpl latLongLocation = null;
				if (injectedContentModel.getLatitude() != null && injectedContentModel.getLongitude() != null) {
					latLongLocation = new LatLongLocationImpl(injectedContentModel.getLatitude(), injectedContentModel.getLongitude());
				}
				String relevanceInfo = ContentImplHelper.getRelevanceInfo(injectedContentModel.getRelevanceInfo(), 
						ProtocolTransactionManager.getInstance().getLocale(), 
						time, 
						latLongLocation);
				injectedContentModel.setRelevanceInfo(relevanceInfo);
				injectedContentModel_list.add(injectedContentModel);
			}
		}
		return injectedContentModel_list;
	}
	
	/**
	 * method to handle ContentUpdateList Instruction
	 * @param stationModel
	 * @return update status
	 */
	public DbUpdateStatus contentUpdateInstructionsUpdate(StationModel stationModel, boolean appendToTop) {
			if (DEBUG) {
				log("contentUpdateInstructionsUpdate usrStationId = " + (stationModel != null ? stationModel.getUsrStationId(): "station is null"));
			}
			
			long id = -1;
			int updateStatus = 0;
			
			if (stationModel != null) {

				String lastPlayedContent = stationModel.getLastPlayedContent();
				Long lastPlayedContentDate = stationModel.getLastPlayedContentDate();

				// Example: with appendToTop false and a stored maximum index of 4, three incoming
				// items get 5, 6 and 7. With appendToTop true they get 0, 1 and 2.
				int nextSortOrderIndex = 0; // default for appendToTop == true
				if (!appendToTop) {
					long maxOrderIndex = ContentModelDao.Instance.getMaxSortOrderIndex(stationModel.getUsrStationId());
					// The long maximum is narrowed to int before 1 is added.
					nextSortOrderIndex = (int) maxOrderIndex + 1;
				}
				
				List<ContentModel> contentModel_list = asListOfContentModel(stationModel);
				ALog.i(TAG, "ContentModelList Size = " + contentModel_list.size());

				for (ContentModel contentModel : contentModel_list) {

				// The item whose id equals the station's last played content id is flagged, and
				// the station's last played date is copied onto it.
				if (contentModel.getContentId().equals(lastPlayedContent)) {
					contentModel.setIsLastPlayedContent(true);
					contentModel.setLastPlayedDate(lastPlayedContentDate);
				}

				contentModel.setSortOrderIndex(nextSortOrderIndex++);
				
				int status = processContentModelUpdate(stationModel.getUsrStationId(), contentModel);
				updateStatus = ModelManagerUtil.mergeUpdateStatus(updateStatus, status);
				// The id is taken from the item just processed whenever the merged status is 1 at
				// that point. The last such item wins, and -1 remains if the status is never 1.
				if (1 == updateStatus) {
					id = contentModel.getId();
				}
				
				}
			}

			// Returns the merged status together with that id.
			return new DbUpdateStatus(updateStatus, id);
		}
	
	/**
	* method to handle ReorderContentUpdate instruction
	* @param stationModel
	* @return update status
	*/
	public int contentUpdateInstructionsReorder(StationModel stationModel) {
		if (DEBUG) {
			log("contentUpdateInstructionsReorder usrStationId = " + (stationModel != null ? stationModel.getUsrStationId(): "station is null"));
		}
		int updateStatus = 0;
		if (stationModel != null) {
			
			// Reads the new order of content ids, all stored content for the station and the
			// injected list. Stored content that is neither named in the new order nor injected
			// ends up marked as deleted.
			List<String> contentIdUpdated = stationModel.getContentUpdate().getUpdatedOrderedList();
			List<ContentModel> ContentModel_list
			= ContentModelDao.Instance.getContentListByUsrStationId(stationModel.getUsrStationId(), false); 
			List<InjectedContentModelImpl> injectedModel_list =  stationModel.getContentUpdate().getInjectedContentList();
			if (contentIdUpdated != null && contentIdUpdated.size() > 0) {
				// Example: stored A, B, C, D, new order [C, A], injected [D]. C gets index 0 and A
				// gets 1; C, A and then D leave the working list, so only B is marked as deleted.
				int orderIdx = 0;
				for (String id : contentIdUpdated) {
					// Every listed id gets its index, whether or not it appears in the stored
					// list.
					ContentModelDao.Instance.updateSortOrderIndexByContents(id, orderIdx++);
					try {
						// drop reordered ids; whatever is left gets marked as deleted below
						for (int i=0; i<ContentModel_list.size(); i++) {
							if (id.equals(ContentModel_list.get(i).getContentId())) {
								ContentModel_list.remove(i);
								break;
							}
						}
					} catch (Exception e) {
						if (DEBUG) {
							log("contentUpdateInstructionsReorder order out of bound exception");
						}
					}
				}
				
				// Injected items are spared from deletion even when the new order leaves them out.
				if (injectedModel_list != null && injectedModel_list.size() > 0) {
					for (int i=0; i<injectedModel_list.size(); i++) {
					for (int j=0; j<ContentModel_list.size(); j++) {
					if (injectedModel_list.get(i).getContentModelImpl().getContentId().equals(ContentModel_list.get(j).getContentId())) {
						ContentModel_list.remove(j);
						break;
					} 
			
					}
					}	
				}
				
				// Entries with a null content id are left alone. An exception stops the remaining
				// marks; it is only logged, and the method still returns 2.
				try {
					for (int no =0; no < ContentModel_list.size(); no++) {
						String content_id = ContentModel_list.get(no).getContentId();
						if (content_id != null) {
							ContentModelDao.Instance.markAsDeletedContentsByContentId(content_id);
						}
					}
				} catch (Exception e) {
					if (DEBUG) {
						log("contentUpdateInstructionsReorder something went wrong on markAsDeletedContent");
					}
				}
				
				// The status is 2 whenever the new order is non-empty. A null or empty order
				// changes nothing and returns 0.
				updateStatus = 2;
			}
		}
		return updateStatus;
	}
	
}
