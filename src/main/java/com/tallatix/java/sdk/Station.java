/*
 * Defines the contract for a station: its identity, descriptive data, content list with paging in
 * both directions, available actions and listener registration. Requests such as open, close,
 * paging and posting a message or audio take a callback and return a ResponseWaiter, so the caller
 * gets a handle at once and the result later. StationListener, added and removed through
 * addListener and removeListener, receives change notifications that are separate from the
 * per-request callbacks.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.ContentListType;
import com.tallatix.java.sdk.enums.ContentType;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A Station is a continuous stream of Contents.
 * Refer {@link Content}
 * 
 */

public interface Station {

	/**
	 * Each change callback carries an AhaError next to the station, so a single notification can
	 * describe the change and any problem with it.
	 */
	public interface StationListener {

		public void onStationChange(Station station, AhaError error);

		public void onContentListChange(Station station, AhaError error);

		public void onContentDetailsChanged(Content content);

		/**
		 * The deleted content arrives only as its id, together with a stateVersion long.
		 */
		public void onContentDeleted(Station station, String contentID, long stateVersion);

	}

	public interface CallbackStationOpen {
		public abstract void onStationOpenResponse(final Station station, final ResponseStatus responseStatus);
	}

	public interface CallbackStationClose {
		public abstract void onStationCloseResponse(final Station station, final ResponseStatus responseStatus);
	}

	public interface CallbackMoreContent {
		public abstract void onMoreContentResponse(final Station station, final ResponseStatus responseStatus);
	}

	public interface CallbackStationRequestMoreData {
		public abstract void onStationMoreDataResponse(Station station, ResponseStatus responseStatus);
	}

	public interface CallbackPostMessageAction {
		public abstract void onPostMessageActionResponse(Station station, ResponseStatus responseStatus);
	}

	public interface CallbackPlayerPlayPositionAction {
		public abstract void onPlayerPlayPositionActionResponse(Station station, ResponseStatus responseStatus);
	}

	/**
	 * Unlike the other members, this takes the concrete ContentImpl rather than the Content
	 * interface, so callers need that implementation type.
	 */
	public ResponseWaiter requestPostAudioAction(byte[] audioData,
			ContentType contentType, ContentImpl content, String eventId,
			Date clientUtcTime, PlatformGeoLocation location,
			CallbackPostMessageAction callback);

	public ResponseWaiter requestPostMessageAction(String messageText, String action,
			Date clientUtcTime, PlatformGeoLocation location,
			CallbackPostMessageAction callback);

	public ResponseWaiter requestStationOpen(CallbackStationOpen callback);

	public ResponseWaiter requestStationClose(CallbackStationClose callback);

	public StationAuthState getExternalAppState();

	public URL getExternalAppUrl();

	public URL getStationProviderImageUrl();

	public URL getConfigUrl();

	/**
	 * This is a raw List with no declared element type, so callers must cast each element.
	 */
	public List getContentList();
	
	public ContentListType getContentListType();

	/**
	 * Both paging requests share CallbackMoreContent, and isMoreNextContentAvailable and
	 * isMorePreviousContentAvailable report whether each direction has more to fetch.
	 */
	public ResponseWaiter requestMoreNextContent(CallbackMoreContent callback);

	public ResponseWaiter requestMorePreviousContent(CallbackMoreContent callback);

	public boolean isMoreNextContentAvailable();

	public int getPresetIndex();

	public StationClass getStationClass();

	/**
	 * Each returned action can be passed to getActionDefinition to look up its details.
	 */
	public StationAction[] getAvailableActions();

	public void addListener(StationListener listener);

	public void removeListener(StationListener listener);

	public ActionDefinition getActionDefinition(StationAction action);

	public String getStationId();

	public String getRefsToParentID();

	public void setRefsToParentID(String refsToParentID);

	public boolean isMorePreviousContentAvailable();

	public int getContentListCount();

	public long getStateVersion();

	public String getLastPlayedContentId();
	
	public long getlastPlayedContentTimestamp();

	public String getStatus();
	
	public long getUniqueThirdPartyId(); 
	
	public StationState getStationState();
	
	public List getStationViewModes();
	
	/**
	 * This String accessor exists alongside getExternalAppUrl, which returns a java.net.URL.
	 */
	public String getExtAppUrl();
	
	public String getExtAppStatus();
	
	public StationDescription getStationDescription();
	
	public List getPhoneticNames();
	
	/**
	 * This is a raw Map with undeclared key and value types, like the raw lists from
	 * getStationViewModes and getPhoneticNames.
	 */
	public Map getCustomProperties();

}
