/*
 * Turns stored StationModel and ContentModel records into the SDK's StationImpl and ContentImpl
 * objects, and reloads the current station's content list from the database. stationImplFrom
 * copies station fields into a StationImpl and its StationDescriptionImpl, then queries
 * ContentModelDao for the station's content rows and maps each one through contentImplFrom, with
 * the new station as parent. Action definitions from a model are converted twice: into an
 * ActionDefinitionImpl list and into a ContentAction array. Station ids are mangled on the way in
 * and unmangled by getByUsrStationId before lookup. updateContentListForStationWithStationId works
 * on the shared CurrentStation and CurrentContent singletons.
 */
package com.tallatix.util;

import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.CustomParams;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ActionDefinitionModel;
import com.tallatix.model.ContentModel;
import com.tallatix.model.StationModel;
import com.tallatix.sdk.BuildConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and is final, so it is used without instances or subclasses.
 */
public final class StationUtil implements IJsonFieldNameConstants {
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private static final String TAG = StationUtil.class.getSimpleName();

	/**
	 * Writes at debug level only in DEBUG builds, so release builds drop these messages.
	 */
	private static void log(final String msg) {
		if (DEBUG) {
			ALog.d(TAG, msg);
		}
	}

	/**
	 * Makes a shallow copy into a new raw HashMap, with the same value references. A null map
	 * gives an empty map, never null, and a non-String key throws ClassCastException at the cast.
	 */
	private static HashMap asHashMap(final Map map) {
		HashMap out = new HashMap();
		if (map != null) {
			for (Object key : map.keySet()) {
				String sKey = (String) key;
				Object value = map.get(sKey);
				out.put(key, value);
			}
		}
		return out;
	}

	/**
	 * Returns an empty list, never null, when the models are null. The action id is used as both
	 * the type and the id of each ActionDefinitionImpl, and the list keeps the input order.
	 */
	private static List<ActionDefinitionImpl> actionDefinitionImplListFrom(final List<ActionDefinitionModel> actionDefinitionModels) {
		List<ActionDefinitionImpl> outList = new ArrayList<ActionDefinitionImpl>();
		if (actionDefinitionModels != null) {
			for (ActionDefinitionModel adModel : actionDefinitionModels) {
				// Only the exact string "SYNC" yields SYNC. Null, "sync" or any other value falls
				// to ASYNC.
				ActionAvailability availability = "SYNC".equals(adModel.getAvailability()) ? ActionAvailability.SYNC : ActionAvailability.ASYNC;
				ActionDefinitionImpl adImpl = new ActionDefinitionImpl(new ActionDefinitionType(adModel.getActionId()), adModel.getActionId(), adModel.getIconTag(), availability);
				// Routing params through asHashMap turns null params into an empty map.
				adImpl.setParameters(asHashMap(adModel.getParams()));
				outList.add(adImpl);
			}
		}
		return outList;
	}

	/**
	 * Returns null, not an empty array, for a null or empty list. For example, two models give a
	 * two-element array in list order. Each action id must exactly match a ContentAction constant
	 * name, or valueOf throws.
	 */
	private static ContentAction[] asContentActionArray(final List<ActionDefinitionModel> actionDefinitionModels) {
		ContentAction[] contentActions = null;
		if (actionDefinitionModels != null && actionDefinitionModels.size() > 0) {
			contentActions = new ContentAction[actionDefinitionModels.size()];
			int index = 0;
			for (ActionDefinitionModel adModel : actionDefinitionModels) {
				contentActions[index++] = ContentAction.valueOf(adModel.getActionId());
			}
		}
		return contentActions;
	}

	/**
	 * Returns null for a null model. parentStation may be null, which only skips the provider-name
	 * fallback below.
	 */
	public static ContentImpl contentImplFrom(final StationImpl parentStation, final ContentModel contentModel) {
		ContentImpl contentImpl = null;
		if (contentModel != null) {
			contentImpl = new ContentImpl();
			long contentUniqueMapperId = contentModel.getUniqueMapperId();
			contentImpl.setUniqueThirdPartyId(contentUniqueMapperId);
			// The -1 expiration is replaced a few steps later by the model's expiration, so only
			// the relevance weight keeps -1.
			contentImpl.setRelevanceWeight(-1);
			contentImpl.setExpirationTime(-1);
			contentImpl.setParentStation(parentStation);
			contentImpl.setContentParentStation(parentStation);
			contentImpl.setContentId(contentModel.getContentId());
			contentImpl.setExpirationTime(contentModel.getExpiration());
			contentImpl.setContentType(contentModel.getContentType());
			contentImpl.setContentURL(contentModel.getContentUrl());
			contentImpl.setContentImageURL(contentModel.getImageUrl());
			contentImpl.setDescription1(contentModel.getDescription1());
			contentImpl.setDescription2(contentModel.getDescription2());
			contentImpl.setRelevanceInfo(contentModel.getRelevanceInfo());
			contentImpl.setTitle(contentModel.getTitle());
			contentImpl.setInjectedContent(contentModel.isInjected());
			contentImpl.setInjectionPlayTime(contentModel.getStartTime());
			contentImpl.setSource(contentModel.getTitle());
			contentImpl.setContentProviderImageURL(contentModel.getContentProviderImageUrl());
			contentImpl.setContentProviderURL(contentModel.getContentProviderUrl());
			contentImpl.setPublishedTime(contentModel.getTime());
			contentImpl.setContentOffsetSeconds(contentModel.getElapsedTime());
			contentImpl.setContentOffsetBytes(contentModel.getElapsedBytes());
			contentImpl.setContentDate(contentModel.getElapsedTimestamp());
			contentImpl.setContentRating(contentModel.getContentRating());
			// The review count is boxed, so it is unboxed only when present; a null leaves
			// ContentImpl's own default.
			if (contentModel.getContentReviewCount() != null) {
				contentImpl.setContentReviewCount(contentModel.getContentReviewCount().intValue());
			}
			String contentProviderName = contentModel.getContentProviderName();
			// When the content has no provider name (null or empty), the parent station
			// description's name is used. This needs the station's description to be set already.
			if (parentStation != null && TextUtil.isEmpty(contentProviderName)) {
				contentProviderName = parentStation.getStationDescription().getStationContentProviderName();
			}
			contentImpl.setContentProviderName(contentProviderName);
			contentImpl.setContentCachePolicy(Util.getCacheHint(contentModel.getCachePolicy()));
			contentImpl.setContentProviderLogoURL(contentModel.getContentProviderLogoUrl());
			contentImpl.setIsExplicit(contentModel.isExplicit());
			contentImpl.setMoreDetailsURL(contentModel.getMoreDetailsUrl());
			contentImpl.setStreetAddress(contentModel.getStreetAddress());
			contentImpl.setPhone(contentModel.getPhone());
			contentImpl.setSourceStationManagerId(contentModel.getSourceSmId());
			contentImpl.setLocation(new LatLongLocationImpl(contentModel.getLatitude(), contentModel.getLongitude()));
			contentImpl.setColor(contentModel.getColor());
			JSONObject customParamsObject = new JSONObject(contentModel.getCustomParams());
			// A JSON mapping failure is only logged, which leaves the content custom params unset
			// while the rest of the mapping continues.
			try {
				contentImpl.setContentCustomParams(CustomParams.fromJSONObject(customParamsObject));
			} catch (JSONException e) {
				if (DEBUG) {
					log("JSONException : while mapping Content's CustomParams");
				}
			}
			contentImpl.setCustomProperties(contentModel.getCustomParams());
			// The same action definitions feed both fields. The available-actions array may be
			// null, while the overridden-action list is at least empty.
			contentImpl.setAvailableActions(asContentActionArray(contentModel.getActionDefs()));
			contentImpl.setOverriddenAction(actionDefinitionImplListFrom(contentModel.getActionDefs()));
			// The model's like status is written to both status and like status.
			contentImpl.setStatus(contentModel.getLikeStatus());
			contentImpl.setLikeStatus(contentModel.getLikeStatus());
		}
		return contentImpl;
	}

	/**
	 * Returns null for a null model. Several values, such as featured, preset index and config
	 * URL, are stored on both the StationImpl and its description.
	 */
	public static StationImpl stationImplFrom(final StationModel stationModel) {
		StationImpl stationImpl = null;
		if (stationModel != null) {
			stationImpl = new StationImpl(false);
			stationImpl.setUniqueThirdPartyId(stationModel.getUniqueMapperId());
			// The stored usr station id is mangled here. getByUsrStationId reverses this with
			// unmangleStationId before querying.
			stationImpl.setStationId(KlugeUtil.mangleStationId(stationModel.getUsrStationId()));
			stationImpl.setStateVersion(stationModel.getStationStateVer());
			stationImpl.setStatus(stationModel.getStationStateStatus());
			stationImpl.setExtAppStatus(stationModel.getStationStateExtAppStatus());
			stationImpl.setExternalAppState(stationModel.getStationStateExtAppStatus());
			// A missing external-app URL becomes "", so the station never receives a null here.
			String text = "";
			if (stationModel.getStationStateExtAppUrl() != null) {
				text = stationModel.getStationStateExtAppUrl();
			}
			stationImpl.setExtAppUrl(text);
			stationImpl.setPresetIndex(stationModel.getPresetIndex());
			stationImpl.setContentProviderLogoUrlText(stationModel.getContentProviderLogoUrl());
			StationDescriptionImpl stationDescription = new StationDescriptionImpl();
			stationDescription.setStationId(stationImpl.getStationId());
			stationDescription.setDescriptionVersion(stationModel.getDescriptionVer());
			stationDescription.setSmId(stationModel.getSmId());
			stationImpl.setStationManagerId(stationModel.getSmId());
			stationDescription.setName(stationModel.getName());
			stationDescription.setTitleName(stationModel.getName());
			stationDescription.setLongName(stationModel.getLongName());
			stationDescription.setPhoneticNames(stationModel.getPhoneticNames());
			stationDescription.setIconURL(stationModel.getIconURL());
			stationDescription.setContentProviderLogoURL(stationModel.getContentProviderLogoUrl());
			stationDescription.setStationContentProviderName(stationModel.getContentProviderName());
			stationDescription.setAbout(stationModel.getAbout());
			stationDescription.setStationClass(stationModel.getStationClass());
			// Matching is exact and case-sensitive: only "lbs" gives LBS, and every other value
			// gives REGULAR. The description keeps the raw string.
			stationImpl.setStationClass("lbs".equals(stationModel.getStationClass()) ? StationClass.LBS : StationClass.REGULAR);
			stationDescription.setTags(stationModel.getTags());
			stationDescription.setIsFeatured(stationModel.isFeatured());
			stationImpl.setIsFeatured(stationModel.isFeatured());
			stationDescription.setPresetIndex(stationModel.getPresetIndex());
			stationDescription.setPrefetchMax(stationModel.getPrefetchMax());
			stationDescription.setStationCachePolicy(Util.getCacheHint(stationModel.getCachePolicy()));
			stationDescription.setConfigAppUrl(stationModel.getConfigAppUrl());
			stationImpl.setConfigAppUrlText(stationModel.getConfigAppUrl());
			stationDescription.setIsExplicit(stationModel.isExplicit());
			stationDescription.setPhoneticNames(stationModel.getPhoneticNames());
			stationDescription.setTags(stationModel.getTags());
			stationDescription.setLikeIconURL(stationModel.getLikeImageUrl());
			stationDescription.setDislikeIconURL(stationModel.getDislikeImageUrl());
			stationDescription.setLikeSelectedIconURL(stationModel.getLikeSelectedUrl());
			stationDescription.setDislikeSelectedIconURL(stationModel.getDislikeSelectedUrl());
			List<StationViewMode> list = stationModel.getViewModes();
			stationDescription.setViewModes(list);
			// Without custom params, both description custom-param fields stay unset.
			if (stationModel.getCustomParams() != null) {
				JSONObject customParamsObject = new JSONObject(stationModel.getCustomParams());
				try {
					stationDescription.setStationCustomParams(CustomParams.fromJSONObject(customParamsObject));
				} catch (JSONException e) {
					log("JSONException : while mapping Station's CustomParams");
				}
				stationDescription.setCustomParams(asHashMap(stationModel.getCustomParams()));
			}
			// One list instance is shared by the description and the station, so changing it
			// through one is visible through the other.
			List<ActionDefinitionImpl> actionDefs = actionDefinitionImplListFrom(stationModel.getActionDefs());
			stationDescription.setActionDefs(actionDefs);
			stationImpl.setActionDefs(actionDefs);
			// The description must be attached before the content is mapped, because
			// contentImplFrom reads it for the provider-name fallback.
			stationImpl.setStationDescription(stationDescription);
			List<ContentImpl> contentList = new ArrayList<>();
			// The content query uses the model's unmangled id, unlike the mangled station id set
			// above. Each conversion runs this database read.
			List<ContentModel> contentModelList = ContentModelDao.Instance.getContentListByUsrStationId(stationModel.getUsrStationId(), false);
			for (ContentModel contentModel : contentModelList) {
				ContentImpl contentImpl = StationUtil.contentImplFrom(stationImpl, contentModel);
				contentList.add(contentImpl);
			}
			stationImpl.setContentList(contentList);
			stationImpl.setMoreNextContentAvailable(stationModel.isMoreNext());
			stationImpl.setMorePreviousContentAvailable(stationModel.isMorePrev());

		}
		return stationImpl;
	}

	/**
	 * Get the StationImpl from DB based on UsrStationId
	 * 
	 * @param usrStationId
	 * @return StationImpl
	 */
	public static StationImpl getByUsrStationId(final String usrStationId) {
		// Logs at info level on every call, not gated by DEBUG.
		ALog.i(TAG, "getByUsrStationId---->" + usrStationId);
		StationImpl stationImpl = null;
		// Expects the mangled form that stationImplFrom stores, and unmangles it to match the
		// database key.
		StationModel stationModel = StationModelDao.Instance.getByUsrStationId(KlugeUtil.unmangleStationId(usrStationId));
		// Returns null when no row matches.
		if (stationModel != null) {
			stationImpl = StationUtil.stationImplFrom(stationModel);
		}
		return stationImpl;
	}

	/**
	 * Updates the ContentList in the current StationImpl from contentmodel from DB
	 * 
	 * @param userStationId
	 */
	public static void updateContentListForStationWithStationId(final String userStationId) {
		ALog.i(TAG, "updateContentListForStationWithStationId-->" + userStationId);
		List<ContentImpl> contentList = new ArrayList<>();
		// The id goes to the content query unchanged, unlike in getByUsrStationId, so the caller
		// must pass the unmangled id.
		List<ContentModel> contentModelList = ContentModelDao.Instance.getContentListByUsrStationId(userStationId, false);
		ALog.i(TAG, "Returned contentModelList size from DB-->" + contentModelList.size());
		for (ContentModel contentModel : contentModelList) {
			// The parent is whatever station is current at this moment, and it may be null.
			ContentImpl contentImpl = StationUtil.contentImplFrom(CurrentStation.Instance.getStation(), contentModel);
			contentList.add(contentImpl);
		}
		// With no current station, the freshly mapped list is simply dropped.
		if (CurrentStation.Instance.getStation() != null) {
			CurrentStation.Instance.getStation().setContentList(contentList);
		}
		ContentImpl currentContent = CurrentContent.Instance.getContent();
		if (currentContent != null) {
			ALog.i(TAG, "currentContent.getIsGhostContent()-->" + currentContent.getIsGhostContent());
			// Ghost content is inserted at index 0 of the same list object that was already handed
			// to setContentList.
			if (currentContent.getIsGhostContent()) {
				ALog.i(TAG, "Currently playing content is Ghost Content.So add the content in content list at 0th index");
				contentList.add(0, currentContent);
			}
		}
	}
}
