/*
 * Models one station on the client and turns user and player requests for it into server actions.
 * The station's server state, description, content list, injected content and action definitions
 * all live here. Each request method looks up an action definition, stores a ResponseWaiterImpl
 * under a fresh tracking id in the shared waiters map, and then does one of two things. For SYNC
 * availability it starts a thread running OnDemandBeaconRunnable; for ASYNC it queues a
 * BeaconManager action that StationActionsResultListener completes later. Both paths find the
 * waiter by tracking id, call the typed callback, and then mark the waiter finished and remove it.
 * The usingNewProtocol flag switches many methods between the current protocol and an older path
 * driven by custom properties.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ContentListType;
import com.tallatix.java.sdk.enums.ContentType;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.impl.enums.ISDKConstants;
import com.tallatix.java.sdk.impl.util.TestUtil;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are reached from caller threads, from worker threads started here and from
 * BeaconManager callbacks. So the waiters map, the tracking id counter and the third-party content
 * id counter each get their own locking, described where they are used.
 */
public class StationImpl implements Station, IJsonFieldNameConstants {
   private static final String TAG = "StationImpl";
   private static final boolean DEBUG = false;
   /**
    * Direction words that match the "next" and "previous" literals the more-content requests put
    * into their parameters.
    */
   public static final String NEXT = "next";
   public static final String PREVIOUS = "previous";
   /**
    * Same text as the actionId the POST_AUDIO request writes and the name that getActionDefinition
    * looks up for StationAction.POST_AUDIO.
    */
   public static final String POST_AUDIO = "POST_AUDIO";
   /**
    * Server action definitions, which getActionDefinitionForString,
    * requestStationFinishedTrack_SYNC and OnDemandBeaconRunnable search by ID. It stays null until
    * getActionDefs, addActionDef or update creates it.
    */
   private List mActionDefs;
   /**
    * Cached station id. initializeFromJSONObject sets it from usrStationId, and getStationId fills
    * it lazily from the description while it is null.
    */
   private String mStationId;
   /**
    * Server state version, written back as stateVer by toJSONObject and in the POST_AUDIO station
    * update.
    */
   private long mStateVersion;
   private String mStatus;
   private String mExtAppStatus;
   private String mExtAppUrl;
   private String mConfigAppUrlText;
   private String mContentProviderLogoUrlText;
   /**
    * Raw content-update JSON, written under "contentUpdate" by toJSONObject only when it is
    * non-null.
    */
   private JSONObject contentUpdateJsonObject;
   private ContentUpdateModelImpl mContentUpdateModel;
   /**
    * Third-party ids. updateUniqueIds seeds the content counter from the station id, and each
    * content id request returns the current value and then advances it under the instance lock.
    */
   private long mUniqueThirdPartyStationId;
   private long mUniqueThirdPartyContentId;
   /**
    * Only read by getStationClass on the new protocol; both update methods set it from the
    * description's class text.
    */
   private StationClass stationClass;
   protected ContentListType contentListType;
   protected boolean isGroup;
   protected List childStations;
   /**
    * Parent and referenced station links, used by the old-protocol room id and LBS lookups, by
    * listener registration and by getContentList. Both update methods reset them to null.
    */
   protected StationImpl parentStation;
   protected StationImpl refsTo;
   private String refsToParentID;
   protected StationDescriptionImpl stationDescription;
   protected StationState state;
   /**
    * Set by setExternalAppState, and by the update methods only when the status is active.
    */
   public StationAuthState authState;
   /**
    * Set under the instance lock when a SYNC MORE_DATA request starts, so a second request in the
    * same direction returns at once. OnDemandBeaconRunnable clears both flags when a MORE_DATA run
    * ends.
    */
   private boolean morePreviousFlagSyncInProgress;
   private boolean moreNextFlagSyncInProgress;
   /**
    * Maps tracking id strings to pending ResponseWaiterImpl objects. Request methods,
    * BeaconManager result listeners and worker threads all read and remove entries, so the three
    * map operations are synchronized on the map.
    */
   protected HashMap waiters;
   /**
    * Counter behind nextTrackingID; ids are decimal strings starting at "0".
    */
   protected long trackingID;
   /**
    * True selects the current protocol and false the older custom-property path. The constructor
    * and both update methods set it to true.
    */
   public boolean usingNewProtocol;
   private boolean featured;
   private String stationManagerId;
   /**
    * This station's own items in play order. The more-content requests anchor on its first or last
    * entry, and a referencing station's getContentList reads the referenced station's list
    * instead.
    */
   private List contentList;
   /**
    * Only the next and previous flags have accessors here; they are set from outside through the
    * setters.
    */
   protected boolean moreContentAvailable;
   protected boolean moreNextContentAvailable;
   protected boolean morePreviousContentAvailable;
   /**
    * Preset slot. The update methods default it to Integer.MAX_VALUE when the server sends none;
    * initializeFromJSONObject defaults it to 0.
    */
   protected int mPresetIndex;
   private String channelId;
   /**
    * String copy of the description's custom parameters, built lazily by getCustomProperties and
    * exposed only as a read-only view.
    */
   protected HashMap properties;
   /**
    * Fixed list returned by getAvailableActions; isEqualTo compares it element by element.
    */
   protected StationAction[] stationActions;
   /**
    * True from requestStationOpen(callback) until requestStationClose. A SYNC OPEN result reaches
    * its callback only while this is still true.
    */
   private boolean stationRequestedOpen;
   private long mServiceType;
   private long mServiceSubType;
   /**
    * Content version that requestPostAudioAction sends as contentVer when the manager's station
    * has none.
    */
   private String mContentVersion;
   private long stationCloseTS;
   private List mPhoneticNames;
   /**
    * Items waiting to enter contentList. The reference is final, so the list is only ever edited
    * in place.
    */
   private final List injectedContent;

   /**
    * Starts INACTIVE on the new protocol, with empty content and injected lists and the four
    * default actions POST_AUDIO, POST_TEXT, OPEN and CLOSE.
    */
   protected StationImpl() {
      this.stationCloseTS = 0L;
      this.injectedContent = new ArrayList();
      this.state = StationState.INACTIVE;
      this.morePreviousFlagSyncInProgress = false;
      this.moreNextFlagSyncInProgress = false;
      // The anonymous subclass locks each of get, put and remove on the map itself. Iteration and
      // any other method are not covered.
      this.waiters = new HashMap() {
         @Override
         public synchronized Object get(Object key) {
            return super.get(key);
         }

         @Override
         public synchronized Object put(Object key, Object value) {
            return super.put(key, value);
         }

         @Override
         public synchronized Object remove(Object key) {
            return super.remove(key);
         }
      };
      this.trackingID = 0L;
      this.usingNewProtocol = true;
      this.featured = false;
      this.stationManagerId = null;
      this.contentList = new ArrayList();
      this.stationActions = new StationAction[4];
      this.stationActions[0] = StationAction.POST_AUDIO;
      this.stationActions[1] = StationAction.POST_TEXT;
      this.stationActions[2] = StationAction.OPEN;
      this.stationActions[3] = StationAction.CLOSE;
      this.stationRequestedOpen = false;
   }

   /**
    * The body is empty, so the isEqualTo diagnostics that call it produce no output.
    */
   private static void log(String msg) {
   }

   /**
    * Returns the next tracking id as a string, under the instance lock so ids stay distinct.
    */
   private synchronized String nextTrackingID() {
      return String.valueOf(this.trackingID++);
   }

   /**
    * Public way to reach the protected constructor; the boolean is ignored.
    */
   public StationImpl(boolean kluge) {
      this();
   }

   @Override
	public long getStateVersion() {
      return this.mStateVersion;
   }

   public void setStateVersion(long version) {
      this.mStateVersion = version;
   }

   @Override
	public String getStatus() {
      return this.mStatus;
   }

   public void setStatus(String status) {
      this.mStatus = status;
   }

   @Override
	public String getExtAppStatus() {
      return this.mExtAppStatus != null ? this.mExtAppStatus : null;
   }

   public void setExtAppStatus(String status) {
      this.mExtAppStatus = status;
   }

   @Override
	public String getExtAppUrl() {
      return this.mExtAppUrl != null ? this.mExtAppUrl : null;
   }

   public void setExtAppUrl(String url) {
      this.mExtAppUrl = url;
   }

   /**
    * Stored as given and read back by toJSONObject.
    */
   public void setContentUpdateInJSONFormat(JSONObject contentUpdate) {
      this.contentUpdateJsonObject = contentUpdate;
   }

   public JSONObject getContentUpdateInJSONFormat() {
      return this.contentUpdateJsonObject != null ? this.contentUpdateJsonObject : null;
   }

   public void setStationContentUpdateModel(ContentUpdateModelImpl contentUpdate) {
      this.mContentUpdateModel = contentUpdate;
   }

   public ContentUpdateModelImpl getStationContentUpdateModel() {
      return this.mContentUpdateModel != null ? this.mContentUpdateModel : null;
   }

   /**
    * Does nothing when no session exists. Otherwise it takes a new station id from the session and
    * seeds the content counter at that id times THIRD_PARTY_CONTENT_ID_MULTIPLIER. For example,
    * with station id 3 and multiplier M, the first content id handed out is 3M and the next is
    * 3M+1.
    */
   void updateUniqueIds() {
      if (SessionImpl.getInstance() != null) {
         this.mUniqueThirdPartyStationId = SessionImpl.getInstance().getUniqueStationId();
         this.mUniqueThirdPartyContentId = this.mUniqueThirdPartyStationId * ISDKConstants.THIRD_PARTY_CONTENT_ID_MULTIPLIER;
      }

   }

   @Override
	public long getUniqueThirdPartyId() {
      return this.mUniqueThirdPartyStationId;
   }

   public void setUniqueThirdPartyId(long id) {
      this.mUniqueThirdPartyStationId = id;
   }

   /**
    * Post-increment under the instance lock, so two threads never receive the same value from this
    * station.
    */
   public long getUniqueThirdPartyContentId() {
      synchronized(this) {
         long ret = this.mUniqueThirdPartyContentId;
         ++this.mUniqueThirdPartyContentId;
         return ret;
      }
   }

   /**
    * Only for a child of an old-protocol LBS parent does it delegate to the preset station whose
    * refsTo is that parent, so those ids come from the preset's counter. In every other case,
    * including when no preset matches, it draws from this station's own counter under the instance
    * lock. An exception while searching returns 0.
    */
   public long getUniqueContentIdForParentStation() {
	   long ret = 0;
      try {
    	  if (this.parentStation != null && !this.parentStation.usingNewProtocol) {
    		  if (this.parentStation.getStationClass() == StationClass.LBS) {
    		         // Walks the preset list in order and delegates to the first preset that
    		         // references the parent.
    		         List presetStationList = StationManagerImpl.Instance.getPresetStationList();
    		         int stationListSize = presetStationList.size();
    		         for(int i = 0; i < stationListSize; ++i) {
    		            StationImpl currStation = (StationImpl)presetStationList.get(i);
    		            if (currStation.refsTo == this.parentStation) {
    		               return currStation.getUniqueContentIdForParentStation();
    		            }
    		         }
    		      }
    	  }
      } catch (Exception e) {
         return ret;
      }

      synchronized(this) {
         ret = this.mUniqueThirdPartyContentId;
         ++this.mUniqueThirdPartyContentId;
         return ret;
      }
   }

   @Override
	public String getRefsToParentID() {
      return this.refsToParentID;
   }

   @Override
	public void setRefsToParentID(String id) {
      this.refsToParentID = id;
   }

   /**
    * Reads the description the first time and keeps the result, so later description changes do
    * not change the cached id.
    */
   @Override
	public String getStationId() {
      if (this.mStationId == null) {
         this.mStationId = this.stationDescription.getStationId();
      }

      return this.mStationId;
   }

   public void setStationId(String stationId) {
      this.mStationId = stationId;
   }

   /**
    * On the new protocol it returns the channel id set by update, or empty text when that is null.
    * On the old protocol it returns this station's roomId property, then the parent's roomId, then
    * refsTo's when the parent's value is empty. When a parent exists without a roomId and refsTo
    * is null, the result is null.
    */
   public String getChannelId() {
      String stationId = "";
      if (this.usingNewProtocol) {
         if (this.channelId == null) {
            stationId = "";
         } else {
            stationId = this.channelId;
         }
      } else if (this.getCustomProperties().get("roomId") == null) {
         stationId = "";
         if (this.parentStation != null) {
            stationId = (String)this.parentStation.getCustomProperties().get("roomId");
         }

         if (TextUtil.isEmpty(stationId) && this.refsTo != null) {
            stationId = (String)this.refsTo.getCustomProperties().get("roomId");
         }
      } else {
         stationId = (String)this.getCustomProperties().get("roomId");
      }

      return stationId;
   }

   public void setChannelId(String string) {
      this.channelId = string;
   }

   /**
    * A substring test on the tag text, so any tag that contains policyBased matches, for example
    * one named policyBasedPlaylist. A missing description or empty tags give false.
    */
   public boolean isPolicyBased() {
      boolean ifPolicyBase = false;
      if (this.stationDescription != null) {
         String tag = this.stationDescription.getTags();
         if (StringUtility.isNotEmpty(tag) && tag.indexOf("policyBased") != -1) {
            ifPolicyBase = true;
         }
      }

      return ifPolicyBase;
   }

   /**
    * Same substring rule as isPolicyBased, looking for signature in the tag text.
    */
   public boolean isSignatureStation() {
      boolean ifSignatureStation = false;
      if (this.stationDescription != null) {
         String tag = this.stationDescription.getTags();
         if (StringUtility.isNotEmpty(tag) && tag.indexOf("signature") != -1) {
            ifSignatureStation = true;
         }
      }

      return ifSignatureStation;
   }

   @Override
	public StationDescription getStationDescription() {
      return this.stationDescription;
   }

   protected void setPhoneticNames(List names) {
      this.mPhoneticNames = names;
   }

   /**
    * Creates and keeps an empty list on first use, so callers never receive null.
    */
   @Override
	public List getPhoneticNames() {
      if (this.mPhoneticNames == null) {
         this.mPhoneticNames = new ArrayList();
      }

      return this.mPhoneticNames;
   }

   public String getContentProviderLogoUrlText() {
      return this.mContentProviderLogoUrlText;
   }

   public void setContentProviderLogoUrlText(String url) {
      this.mContentProviderLogoUrlText = url;
   }

   public String getConfigAppUrlText() {
      return this.mConfigAppUrlText;
   }

   public void setConfigAppUrlText(String url) {
      this.mConfigAppUrlText = url;
   }

   /**
    * Returns null when the logo text is empty or is not a valid URL. A malformed value is logged
    * as a warning, not thrown.
    */
   @Override
	public URL getStationProviderImageUrl() {
      URL imageURL = null;
      if (!TextUtil.isEmpty(this.mContentProviderLogoUrlText)) {
         try {
            imageURL = new URL(this.mContentProviderLogoUrlText);
         } catch (MalformedURLException e) {
            ALog.w("StationImpl", "get station provider Iamge url failed for station id: " + this.getStationId(), e);
            imageURL = null;
         }
      }

      return imageURL;
   }

   @Override
	public ContentListType getContentListType() {
      return this.contentListType;
   }

   @Override
	public int getContentListCount() {
      // Counts only this station's own list, even when refsTo is set.
      return this.contentList != null ? this.contentList.size() : 0;
   }

   /**
    * Returns an unmodifiable snapshot that callers cannot use to change the station. When a
    * session exists and explicit play is off, the station's own list is copied even if refsTo is
    * set. Otherwise a referencing station copies the referenced station's list through the same
    * method, and a null own list yields an empty list.
    */
   @Override
	public List getContentList() {
      if (SessionImpl.getInstance() != null) {
         boolean isExplicitOk = SessionImpl.getInstance().getSettings().isPlayExplicit();
         if (!isExplicitOk) {
            return Collections.unmodifiableList(new ArrayList(this.contentList));
         }
      }

      return this.refsTo != null ? Collections.unmodifiableList(new ArrayList(this.refsTo.getContentList())) : (this.contentList != null ? Collections.unmodifiableList(new ArrayList(this.contentList)) : Collections.unmodifiableList(new ArrayList()));
   }

   public void setContentList(List list) {
      this.contentList = list;
   }

   /**
    * True when any injected item has play time 0, or has a play time at or before the current time
    * in milliseconds. For example, times [5000, 0] return true in the first loop. A single time of
    * now plus 60000 returns false until that moment passes.
    */
   public boolean getInjectionContentAvailable() {
      if (this.injectedContent.size() > 0) {
         int i;
         for(i = 0; i < this.injectedContent.size(); ++i) {
            if (((ContentImpl)this.injectedContent.get(i)).getInjectionPlayTime() == 0L) {
               return true;
            }
         }

         long currTime = System.currentTimeMillis();

         for(i = 0; i < this.injectedContent.size(); ++i) {
            if (((ContentImpl)this.injectedContent.get(i)).getInjectionPlayTime() <= currTime) {
               return true;
            }
         }
      }

      return false;
   }

   public void clearInjectedContent() {
      this.injectedContent.clear();
   }

   public int getInjectedContentCount() {
      return this.injectedContent.size();
   }

   public void addInjectedContent(ContentImpl theContent) {
      this.injectedContent.add(theContent);
   }

   /**
    * Index-based edits go straight to the ArrayList, so an out-of-range position throws
    * IndexOutOfBoundsException.
    */
   public void addInjectedContent(int position, ContentImpl theContent) {
      this.injectedContent.add(position, theContent);
   }

   public ContentImpl removeInjectedContent(int position) {
      return (ContentImpl)this.injectedContent.remove(position);
   }

   public ContentImpl getInjectedContent(int position) {
      return (ContentImpl)this.injectedContent.get(position);
   }

   /**
    * Assumes the description is a StationDescriptionImpl and is already set.
    */
   @Override
	public List getStationViewModes() {
      StationDescriptionImpl description = (StationDescriptionImpl)this.getStationDescription();
      return description.getViewModes();
   }

   /**
    * Always reads the LBS property, but uses it only on the old protocol. There, the station's own
    * value wins, the parent's is the fallback when it is missing, and only the exact text "true"
    * gives LBS. The new protocol returns the field set by update, which is null until then.
    */
   @Override
	public StationClass getStationClass() {
      String val = (String)this.getCustomProperties().get("LBS");
      StationClass theValue;
      if (this.usingNewProtocol) {
         theValue = this.stationClass;
      } else {
         if (val == null) {
            if (this.parentStation != null) {
               val = (String)this.parentStation.getCustomProperties().get("LBS");
            }
         }

         if (val != null && val.equals("true")) {
            theValue = StationClass.LBS;
         } else {
            theValue = StationClass.REGULAR;
         }
      }

      return theValue;
   }

   public void setStationClass(StationClass stationClass) {
      this.stationClass = stationClass;
   }

   @Override
	public StationState getStationState() {
      return this.state;
   }

   @Override
	public StationAuthState getExternalAppState() {
      return this.authState;
   }

   /**
    * Only the exact text REQUIRED gives REQUIRED; null or any other value gives OK.
    */
   public void setExternalAppState(String authStateFromServer) {
      if (authStateFromServer != null && "REQUIRED".equals(authStateFromServer)) {
         this.authState = StationAuthState.REQUIRED;
      } else {
         this.authState = StationAuthState.OK;
      }

   }

   /**
    * Puts the session id in place of the {SESSION_ID} placeholder, or the literal NOTHING when no
    * session exists. Used by the external app and config URL getters.
    */
   private String fixed(String authUrlText) {
      String sessionId = SessionImpl.getInstance() != null ? SessionImpl.getInstance().getSessionId() : "NOTHING";
      return Util.replace(authUrlText, "{SESSION_ID}", sessionId);
   }

   /**
    * Returns null when the stored text is empty or does not form a valid URL after session
    * substitution.
    */
   @Override
	public URL getExternalAppUrl() {
      URL url = null;
      if (!TextUtil.isEmpty(this.mExtAppUrl)) {
         String authUrlText = this.fixed(this.mExtAppUrl);

         try {
            url = new URL(authUrlText);
         } catch (MalformedURLException e) {
            ALog.w("StationImpl", "getExternalAppUrl failed for station id: " + this.getStationId(), e);
            url = null;
         }
      }

      return url;
   }

   /**
    * Same substitution and null rules as getExternalAppUrl, applied to the config app URL text.
    */
   @Override
	public URL getConfigUrl() {
      URL url = null;
      if (!TextUtil.isEmpty(this.mConfigAppUrlText)) {
         String configurl = this.fixed(this.mConfigAppUrlText);

         try {
            url = new URL(configurl);
         } catch (MalformedURLException e) {
            ALog.w("StationImpl", "getConfigUrl failed for station id: " + this.getStationId(), e);
            url = null;
         }
      }

      return url;
   }

   /**
    * Rebuilds the cache when it is null, empty, or has a different key count than the
    * description's parameters. Each value is stored as its toString text, so a Boolean true
    * becomes "true". While the key count matches, the existing cache is kept.
    */
   @Override
	public Map getCustomProperties() {
      if (this.properties == null || this.properties.size() == 0 || this.properties.keySet().size() != this.stationDescription.getCustomParams().keySet().size()) {
         this.properties = new HashMap();
         if (this.stationDescription != null && this.stationDescription.getCustomParams() != null) {
            Set set = this.stationDescription.getCustomParams().entrySet();
            Iterator i = set.iterator();

            while(i.hasNext()) {
               Map.Entry m = (Map.Entry)i.next();
               String name = (String)m.getKey();
               Object value = m.getValue();
               this.properties.put(name, value.toString());
            }
         }
      }

      return Collections.unmodifiableMap(this.properties);
   }

   /**
    * Creates and keeps an empty list on first call, so later direct reads of mActionDefs see a
    * non-null list.
    */
   public List getActionDefs() {
      if (this.mActionDefs == null) {
         this.mActionDefs = new ArrayList();
      }

      return this.mActionDefs;
   }

   public void setActionDefs(List actionDefs) {
      this.mActionDefs = actionDefs;
   }

   /**
    * Leaves a null list null; it only empties an existing one.
    */
   public void clearActionDefs() {
      if (this.mActionDefs != null) {
         this.mActionDefs.clear();
      }

   }

   public void addActionDef(ActionDefinitionImpl action) {
      if (this.mActionDefs == null) {
         this.mActionDefs = new ArrayList();
      }

      this.mActionDefs.add(action);
   }

   @Override
	public StationAction[] getAvailableActions() {
      return this.stationActions;
   }

   /**
    * On the new protocol, the action's name is looked up in the server definitions. A new NA
    * definition comes back when none matches or the action is not one of the eight listed. On the
    * old protocol, POST_AUDIO is ASYNC only when readonly exists and is not "true". POST_TEXT is
    * ASYNC when facebook exists, or when both twitter and accStatus exist. Every other action is
    * ASYNC.
    */
   @Override
	public ActionDefinition getActionDefinition(StationAction action) {
      Object definition = null;
      String isReadOnly;
      if (this.usingNewProtocol) {
         definition = null;
         if (action == StationAction.POST_AUDIO) {
            definition = this.getActionDefinitionForString("POST_AUDIO");
         } else if (action == StationAction.POST_TEXT) {
            definition = this.getActionDefinitionForString("POST_TEXT");
         } else if (action == StationAction.OPEN) {
            definition = this.getActionDefinitionForString("OPEN");
         } else if (action == StationAction.CLOSE) {
            definition = this.getActionDefinitionForString("CLOSE");
         } else if (action == StationAction.MORE_DATA) {
            definition = this.getActionDefinitionForString("MORE_DATA");
         } else if (action == StationAction.LIKE) {
            definition = this.getActionDefinitionForString("LIKE");
         } else if (action == StationAction.DISLIKE) {
            definition = this.getActionDefinitionForString("DISLIKE");
         } else if (action == StationAction.PLAY_POSITION) {
            definition = this.getActionDefinitionForString("PLAY_POSITION");
         }

         // Returning an NA definition instead of null lets every caller read getAvailability
         // without a null check.
         if (definition == null) {
            definition = new ActionDefinitionImpl();
            ((ActionDefinitionImpl)definition).mAvailability = ActionAvailability.NA;
         }
      } else {
         ActionDefinitionImpl newDefinition;
         if (action == StationAction.POST_AUDIO) {
            isReadOnly = (String)this.stationDescription.getCustomParams().get("readonly");
            // A missing readonly parameter falls to the else branch, so an old-protocol station
            // without it cannot post audio.
            if (isReadOnly != null && !isReadOnly.equals("true")) {
               newDefinition = new ActionDefinitionImpl();
               newDefinition.mAvailability = ActionAvailability.ASYNC;
               definition = newDefinition;
            } else {
               newDefinition = new ActionDefinitionImpl();
               newDefinition.mAvailability = ActionAvailability.NA;
               definition = newDefinition;
            }
         } else if (action == StationAction.POST_TEXT) {
            newDefinition = new ActionDefinitionImpl();
            if (this.stationDescription.getCustomParams().containsKey("facebook")) {
               newDefinition.mAvailability = ActionAvailability.ASYNC;
            } else if (this.stationDescription.getCustomParams().containsKey("twitter") && this.stationDescription.getCustomParams().containsKey("accStatus")) {
               newDefinition.mAvailability = ActionAvailability.ASYNC;
            } else {
               newDefinition.mAvailability = ActionAvailability.NA;
            }

            definition = newDefinition;
         } else {
            newDefinition = new ActionDefinitionImpl();
            newDefinition.mAvailability = ActionAvailability.ASYNC;
            definition = newDefinition;
         }
      }

      return (ActionDefinition)definition;
   }

   /**
    * Registers under the referenced station's smId when refsTo is set, so this station's listeners
    * hear the events of the station it references.
    */
   @Override
	public void addListener(StationListener listener) {
      if (this.refsTo != null) {
         StationNotificationManager.Instance.addListener(this.refsTo.getStationDescription().getSmId(), listener);
      } else {
         StationNotificationManager.Instance.addListener(this.getStationDescription().getSmId(), listener);
      }

   }

   /**
    * Must use the same smId choice as addListener, or the listener would not be found for removal.
    */
   @Override
	public void removeListener(StationListener listener) {
      if (this.refsTo != null) {
         StationNotificationManager.Instance.removeListener(this.refsTo.getStationDescription().getSmId(), listener);
      } else {
         StationNotificationManager.Instance.removeListener(this.getStationDescription().getSmId(), listener);
      }

   }

   /**
    * The package-level list helpers below act on this station's own list without locking. The
    * clear and remove variants log the station name first.
    */
   int getContentListSize() {
      return this.contentList.size();
   }

   ContentImpl getContentImplAt(int index) {
      return (ContentImpl)this.contentList.get(index);
   }

   void clearContentList() {
      ALog.i("StationImpl", "Station Name-->" + this.getStationDescription().getName());
      this.contentList.clear();
   }

   boolean contentListContains(ContentImpl theContent) {
      return this.contentList.contains(theContent);
   }

   void removeFromContentList(ContentImpl theContent) {
      ALog.i("StationImpl", "Station Name-->" + this.getStationDescription().getName() + "::Content Name-->" + theContent.getTitle());
      this.contentList.remove(theContent);
   }

   void removeFromContentList(int theContentIndex) {
      ALog.i("StationImpl", "removeFromContentList called-->" + this.getStationDescription().getName());
      this.contentList.remove(theContentIndex);
   }

   void addToContentList(ContentImpl newContent) {
      this.contentList.add(newContent);
   }

   void addToContentList(int index, ContentImpl newContent) {
      this.contentList.add(index, newContent);
   }

   /**
    * Loads the id, state, preset index and description from a stored station object; null input
    * leaves the station unchanged. Missing keys give org.json's opt defaults: empty text, 0L or 0.
    */
   public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException {
      if (jsonObject != null) {
         this.mStationId = jsonObject.optString("usrStationId");
         JSONObject stationStateJSONObject = jsonObject.optJSONObject("stationState");
         if (stationStateJSONObject != null) {
            this.setStateVersion(stationStateJSONObject.optLong("stateVer"));
            this.setStatus(stationStateJSONObject.optString("status"));
            this.setExtAppStatus(stationStateJSONObject.optString("extAppStatus"));
            this.setExtAppUrl(stationStateJSONObject.optString("extAppUrl"));
         }

         this.setPresetIndex(jsonObject.optInt("presetIndex"));
         JSONObject descriptionJsonObject = jsonObject.optJSONObject("description");
         // Builds a new description from the nested object and replaces the current one, then
         // copies its logo URL into the field read by getStationProviderImageUrl.
         StationDescriptionImpl description = StationDescriptionImpl.fromJSONObject(descriptionJsonObject);
         this.setStationDescription(description);
         this.setContentProviderLogoUrlText(description.getContentProviderLogoURL());
      }

   }

   /**
    * Factory that runs the protected constructor and then the JSON loader.
    */
   public static StationImpl fromJSONObject(JSONObject jsonObject) throws JSONException {
      StationImpl station = new StationImpl();
      station.initializeFromJSONObject(jsonObject);
      return station;
   }

   /**
    * Produces the layout initializeFromJSONObject reads, plus last-played bookmark data and the
    * stored content update. usrStationId comes from the description, not the cached mStationId.
    * The status, extAppStatus and extAppUrl keys are written only when non-null, and extAppUrl is
    * the raw stored text.
    */
   public JSONObject toJSONObject() throws JSONException {
      JSONObject stationJSONObject = new JSONObject();
      StationDescriptionImpl stationDescription = this.stationDescription;
      JSONObject descriptionJsonObject = stationDescription != null ? stationDescription.toJSONObject() : null;
      stationJSONObject = new JSONObject();
      if (stationDescription != null) {
         stationJSONObject.put("usrStationId", stationDescription.getStationId());
      }

      // Bookmark values come from BookmarkingManager, keyed by this station's id.
      stationJSONObject.put("lastPlayedContent", this.getLastPlayedContentId());
      stationJSONObject.put("lastPlayedContentDate", this.getlastPlayedContentTimestamp());
      JSONObject stationStateJSONObject = new JSONObject();
      stationStateJSONObject.put("stateVer", this.getStateVersion());
      if (this.mStatus != null) {
         stationStateJSONObject.put("status", this.getStatus());
      }

      if (this.mExtAppStatus != null) {
         stationStateJSONObject.put("extAppStatus", this.getExtAppStatus());
      }

      if (this.mExtAppUrl != null) {
         stationStateJSONObject.put("extAppUrl", this.getExtAppUrl());
      }

      stationJSONObject.put("stationState", stationStateJSONObject);
      if (descriptionJsonObject != null) {
         stationJSONObject.put("description", descriptionJsonObject);
      }

      if (this.contentUpdateJsonObject != null) {
         stationJSONObject.put("contentUpdate", this.getContentUpdateInJSONFormat());
      }

      return stationJSONObject;
   }

   /**
    * Asks for items before the first one in the list. It returns a finished waiter, with an error
    * to the callback, when there is no session or MORE_DATA is NA. It returns a finished waiter
    * without a callback when the list is empty or a SYNC request in this direction is in flight.
    * On the old protocol nothing is sent and the waiter is returned unfinished.
    */
   @Override
	public ResponseWaiter requestMorePreviousContent(CallbackMoreContent theCallback) {
      ResponseWaiterImpl waiter = new ResponseWaiterImpl();
      ActionDefinitionImpl currentAction = (ActionDefinitionImpl)this.getActionDefinition(StationAction.MORE_DATA);
      // The callback runs on the caller's thread for these early failures, before this method
      // returns.
      if (SessionImpl.getInstance() == null) {
         waiter.hasFinished = true;
         if (theCallback != null) {
            List requestErrors = new ArrayList();
            ErrorImpl theError = new ErrorImpl(-1, "No Host Session for this station found");
            requestErrors.add(theError);
            ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
            theCallback.onMoreContentResponse(this, theStatus);
         }
         return waiter;
      }

      if (currentAction.getAvailability() == ActionAvailability.NA) {
         waiter.hasFinished = true;
         if (theCallback != null) {
            List requestErrors = new ArrayList();
            ErrorImpl theError = new ErrorImpl(-1, "The action 'MORE_DATA' is unavailble for this station");
            requestErrors.add(theError);
            ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
            theCallback.onMoreContentResponse(this, theStatus);
         }
      } else if (this.usingNewProtocol) {
         JSONObject parameters = new JSONObject();

         try {
            // An empty list has no anchor item, so the request is dropped without any callback.
            if (this.contentList.size() <= 0) {
               waiter.hasFinished = true;
               return waiter;
            }

            // The first item anchors the request: for a list [A, B, C] the server is asked for
            // items before A.
            parameters.put("direction", "previous");
            parameters.put("contentId", ((ContentImpl)this.contentList.get(0)).getContentId());
            parameters.put("sourceSmId", this.getStationManagerId());
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestMorePreviousContent parameter parselling got some issue station id: " + this.getStationId(), e);
         }

         if (currentAction.getAvailability() == ActionAvailability.SYNC) {
            // The check and the set are one locked step, so two callers racing here cannot both
            // start a previous-direction request.
            synchronized(this) {
               if (this.morePreviousFlagSyncInProgress) {
                  waiter.hasFinished = true;
                  return waiter;
               }
               this.morePreviousFlagSyncInProgress = true;
            }

            // Request times are whole seconds; for example, 1700000000999 ms becomes 1700000000.
            long requestTimestamp = System.currentTimeMillis() / 1000L;
            waiter.startWaitTime = requestTimestamp;
            String trackingIDString = this.nextTrackingID();
            // The waiter must be in the map before the thread starts. If it were missing,
            // OnDemandBeaconRunnable would send nothing and only clear the flags.
            this.waiters.put(trackingIDString, waiter);
            synchronized(this) {
               this.morePreviousFlagSyncInProgress = true;
            }

            StationImpl.OnDemandBeaconRunnable requestStationMoreDataRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.MORE_DATA, trackingIDString, theCallback, parameters, false);
            Thread requestThread = new Thread(requestStationMoreDataRunnable);
            requestThread.start();
         } else {
            // ASYNC path: BeaconManager sends the action later, and StationActionsResultListener
            // completes the waiter with the same tracking id.
            long requestTimestamp = System.currentTimeMillis() / 1000L;
            waiter.startWaitTime = requestTimestamp;
            String trackingIDString = this.nextTrackingID();
            this.waiters.put(trackingIDString, waiter);
            BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(this, currentAction, parameters, requestTimestamp, new StationImpl.StationActionsResultListener(StationAction.MORE_DATA, theCallback, trackingIDString));
            BeaconManager.getInstance().addAsyncAction(AsyncAction);
         }
      }

      return waiter;
   }

   /**
    * Mirror of requestMorePreviousContent that anchors on the last item and uses the
    * next-direction flag. For a list [A, B, C] the server is asked for items after C.
    */
   @Override
	public ResponseWaiter requestMoreNextContent(CallbackMoreContent theCallback) {
      ResponseWaiterImpl waiter = new ResponseWaiterImpl();
      ActionDefinitionImpl currentAction = (ActionDefinitionImpl)this.getActionDefinition(StationAction.MORE_DATA);
      if (SessionImpl.getInstance() == null) {
         waiter.hasFinished = true;
         if (theCallback != null) {
            List requestErrors = new ArrayList();
            ErrorImpl theError = new ErrorImpl(-1, "No Host Session for this station found");
            requestErrors.add(theError);
            ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
            theCallback.onMoreContentResponse(this, theStatus);
         }
         return waiter;
      }

      if (currentAction.getAvailability() == ActionAvailability.NA) {
         waiter.hasFinished = true;
         if (theCallback != null) {
            List requestErrors = new ArrayList();
            ErrorImpl theError = new ErrorImpl(-1, "The action 'MORE_DATA' is unavailble for this station");
            requestErrors.add(theError);
            ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
            theCallback.onMoreContentResponse(this, theStatus);
         }
      } else if (this.usingNewProtocol) {
         JSONObject parameters = new JSONObject();

         try {
            if (this.contentList.size() <= 0) {
               waiter.hasFinished = true;
               return waiter;
            }

            parameters.put("direction", "next");
            // size() - 1 is safe here because the empty-list case returned above.
            parameters.put("contentId", ((ContentImpl)this.contentList.get(this.contentList.size() - 1)).getContentId());
            parameters.put("sourceSmId", this.getStationManagerId());
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestMoreNextContent parameter parselling got some issue station id: " + this.getStationId(), e);
         }

         if (currentAction.getAvailability() == ActionAvailability.SYNC) {
            // Locked check-and-set for the next direction, so a second next request while one runs
            // returns a finished waiter.
            synchronized(this) {
               if (this.moreNextFlagSyncInProgress) {
                  waiter.hasFinished = true;
                  return waiter;
               }
               this.moreNextFlagSyncInProgress = true;
            }

            long requestTimestamp = System.currentTimeMillis() / 1000L;
            waiter.startWaitTime = requestTimestamp;
            String trackingIDString = this.nextTrackingID();
            this.waiters.put(trackingIDString, waiter);
            synchronized(this) {
               this.moreNextFlagSyncInProgress = true;
            }

            StationImpl.OnDemandBeaconRunnable requestStationMoreDataRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.MORE_DATA, trackingIDString, theCallback, parameters, false);
            Thread requestThread = new Thread(requestStationMoreDataRunnable);
            requestThread.start();
         } else {
            long requestTimestamp = System.currentTimeMillis() / 1000L;
            waiter.startWaitTime = requestTimestamp;
            String trackingIDString = this.nextTrackingID();
            this.waiters.put(trackingIDString, waiter);
            BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(this, currentAction, parameters, requestTimestamp, new StationImpl.StationActionsResultListener(StationAction.MORE_DATA, theCallback, trackingIDString));
            BeaconManager.getInstance().addAsyncAction(AsyncAction);
         }
      }

      return waiter;
   }

   /**
    * On the new protocol it builds one station update holding a POST_AUDIO action request and
    * passes it, with the audio bytes and the callback, to postNewShout. On the old protocol it
    * posts synchronously and calls the callback at once; the status carries one error when the
    * response lacks clientDataResponse, status or binaryId. Both paths return null instead of a
    * waiter.
    */
   @Override
   public ResponseWaiter requestPostAudioAction(byte[] clientData, ContentType contentType, ContentImpl customCut, String title, Date creationDate, PlatformGeoLocation theLocation, CallbackPostMessageAction theCallback) {
      if (this.usingNewProtocol) {
         org.json.JSONArray stationUpdateArray = new org.json.JSONArray();
         // Stays "0" when building fails before a tracking id is drawn, and that value is still
         // passed to postNewShout.
         String trackingIDString = "0";

         try {
            // The NEW marker that usesNewProtocol tests for is removed from the id sent to the
            // server.
            String stationId = Util.replace(this.getStationId(), "NEW", "");
            JSONObject currObject = new JSONObject();
            currObject.put("usrStationId", stationId);
            currObject.put("stateVer", this.mStateVersion);
            // contentVer comes from the manager's station for this id when it has one, then from
            // this station, and otherwise is the literal text "null".
            StationDescriptionImpl desc = new StationDescriptionImpl(stationId);
            StationImpl station_impl = StationManagerImpl.Instance.requestStation(desc);
            if (station_impl != null && station_impl.getContentVersion() != null) {
               currObject.put("contentVer", station_impl.getContentVersion());
               ALog.i("StationImpl", "requestPostAudioAction: content Version::" + station_impl.getContentVersion() + " for " + stationId);
            } else if (this.getContentVersion() != null) {
               currObject.put("contentVer", this.getContentVersion());
               ALog.i("StationImpl", "requestPostAudioAction::Content Version:::" + this.getContentVersion());
            } else {
               currObject.put("contentVer", "null");
            }

            org.json.JSONArray actionRequestArray = new org.json.JSONArray();
            JSONObject actionRequestAsync = new JSONObject();
            actionRequestAsync.put("actionId", "POST_AUDIO");
            trackingIDString = this.nextTrackingID();
            long requestTimestamp = System.currentTimeMillis() / 1000L;
            actionRequestAsync.put("trackingId", trackingIDString);
            actionRequestAsync.put("creationTime", requestTimestamp);
            JSONObject shoutParameter = new JSONObject();

            shoutParameter.put("creationTimestamp", requestTimestamp);
            // customCut must be non-null here; its source smId is added only when present.
            if (customCut.getSourceStationManagerId() != null) {
               shoutParameter.put("sourceSmId", customCut.getSourceStationManagerId());
            }

            actionRequestAsync.put("parameters", shoutParameter);
            actionRequestArray.put(actionRequestAsync);
            currObject.put("actionRequests", actionRequestArray);
            stationUpdateArray.put(currObject);
         } catch (Exception e) {
            ALog.w("StationImpl", "requestMPostAudioAction parameter parselling got some issue for new protocol, station id: " + this.getStationId(), e);
         }

         // Runs even when building failed, with whatever was added to the update array, which may
         // be empty.
         ProtocolTransactionManager.getInstance().postNewShout(clientData, this, stationUpdateArray, trackingIDString, theCallback);
      } else {
         // Old protocol: the audio goes in one synchronous post, with room, topic and location
         // metadata in a clientData object.
         JSONObject baseJSON = new JSONObject();
         JSONObject clientDataJSON = new JSONObject();

         try {
            baseJSON.put("clientData", clientDataJSON);
            clientDataJSON.put("sessionId", SessionImpl.getInstance().getSessionId());
            JSONObject data = new JSONObject();
            data.put("dataType", "binary/octet-stream");
            data.put("ext", "3gp");
            data.put("category", "shout/group");
            String myTopic = null;
            if (this.getCustomProperties().containsKey("topic")) {
               myTopic = (String)this.getCustomProperties().get("topic");
            }

            if (myTopic != null) {
               data.put("topic", myTopic);
            }

            String myRoomID = null;
            if (this.getCustomProperties().containsKey("roomId")) {
               myRoomID = (String)this.getCustomProperties().get("roomId");
            }

            if (myRoomID != null) {
               data.put("roomId", myRoomID);
            }

            data.put("dataType", "audio/3gpp");
            data.put("title", title);
            // The creation date is sent in whole seconds, for example 1500 ms becomes 1.
            data.put("timestamp", creationDate.getTime() / 1000L);
            clientDataJSON.put("location", theLocation.getJSON());
            data.put("delete", false);
            data.put("areaId", "0");
            JSONObject geoJSON = new JSONObject();
            geoJSON.put("lat", theLocation.getLatitude());
            geoJSON.put("lon", theLocation.getLongitude());
            geoJSON.put("type", 1);
            data.put("georef", geoJSON);
            clientDataJSON.put("data", data);
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestMPostAudioAction parameter parselling got some issue for old protocol, station id: " + this.getStationId(), e);
         }

         String url = ProtocolTransactionManager.getInstance().URLtoAhaServer;
         // The caller's thread blocks here until the post returns.
         String respString = ProtocolTransactionManager.getInstance().postShoutToUrl(url, clientData, baseJSON);
         List requestErrors = new ArrayList();

         try {
            JSONObject clientDataResponse = new JSONObject(respString);
           clientDataResponse = clientDataResponse
					.optJSONObject("clientDataResponse");
            // These reads only check that the keys exist. A missing key or missing
            // clientDataResponse throws, and the catch turns that into the failure error.
            clientDataResponse.getJSONObject("status");
            clientDataResponse
					.getJSONObject("binaryId");
         } catch (Exception e) {
            ALog.w("StationImpl", "requestMPostAudioAction parameter response for old protocol, station id: " + this.getStationId(), e);
            requestErrors.add(new ErrorImpl(-1, "Request for action: POST_AUDIO has FAILED"));
         }

         if (theCallback != null) {
            theCallback.onPostMessageActionResponse(this, new ResponseStatusImpl(requestErrors));
         }
      }

      return null;
   }

   /**
    * Posts audio the way the old-protocol branch of requestPostAudioAction does, but to the
    * content audio server. The URL-encoded content id (prefixed fbShout) and session id go in the
    * query string. Response problems are only logged, the callback is not called, and the result
    * is null.
    */
   public ResponseWaiter requestPostShoutAudioAction(byte[] clientData, ContentType contentType, ContentImpl customCut, String title, Date creationDate, PlatformGeoLocation theLocation, CallbackPostMessageAction theCallback) {
      JSONObject baseJSON = new JSONObject();
      JSONObject clientDataJSON = new JSONObject();

      try {
         baseJSON.put("clientData", clientDataJSON);
         clientDataJSON.put("sessionId", SessionImpl.getInstance().getSessionId());
         JSONObject data = new JSONObject();
         data.put("dataType", "binary/octet-stream");
         data.put("ext", "3gp");
         data.put("category", "shout/group");
         String myTopic = null;
         if (this.getCustomProperties().containsKey("topic")) {
            myTopic = (String)this.getCustomProperties().get("topic");
         }

         if (myTopic != null) {
            data.put("topic", myTopic);
         }

         String myRoomID = null;
         if (this.getCustomProperties().containsKey("roomId")) {
            myRoomID = (String)this.getCustomProperties().get("roomId");
         }

         if (myRoomID != null) {
            data.put("roomId", myRoomID);
         }

         data.put("dataType", "audio/3gpp");
         data.put("title", title);
         data.put("timestamp", creationDate.getTime() / 1000L);
         clientDataJSON.put("location", theLocation.getJSON());
         data.put("delete", false);
         data.put("areaId", "0");
         JSONObject geoJSON = new JSONObject();
         geoJSON.put("lat", theLocation.getLatitude());
         geoJSON.put("lon", theLocation.getLongitude());
         geoJSON.put("type", 1);
         data.put("georef", geoJSON);
         clientDataJSON.put("data", data);
      } catch (JSONException e) {
         ALog.w("StationImpl", "requestMPostAudioAction parameter parselling got some issue for old protocol, station id: " + this.getStationId(), e);
      }

      String theContentId = null;
      String ourSessionId = null;

      try {
         // UTF-8 is always available on the Java platform, so this encode does not fail on the
         // charset. If it did, the missing values would appear as "null" in the URL.
         theContentId = "fbShout" + URLEncoder.encode(customCut.getContentId(), "UTF-8");
         ourSessionId = URLEncoder.encode(SessionImpl.getInstance().getSessionId(), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      // For content id "a b" the query becomes contentId=fbShouta+b&sessionId= followed by the
      // encoded session id.
      String url = ProtocolTransactionManager.getInstance().URLtoContentAudioServer + "?" + "contentId=" + theContentId + "&" + "sessionId=" + ourSessionId;
      String respString = ProtocolTransactionManager.getInstance().postShoutToUrl(url, clientData, baseJSON);
      ALog.d("StationImpl", "response for postShoutToUrl , respString: " + respString);

      try {
         JSONObject clientDataResponse = new JSONObject(respString);
         clientDataResponse = clientDataResponse.optJSONObject("clientDataResponse");
         clientDataResponse.getJSONObject("status");
         clientDataResponse.getJSONObject("binaryId");
      } catch (JSONException e) {
         ALog.w("StationImpl", "requestMPostAudioAction parameter response for old protocol, station id: " + this.getStationId(), e);
      }

      return null;
   }

   /**
    * It reports an error through the callback when there is no session or POST_TEXT is NA. The old
    * protocol goes through shareRequest, SYNC starts a worker thread and ASYNC queues a
    * BeaconManager action. Parameters hold non-empty text, creation time in seconds and lat/lon
    * only when given. A JSON error sends null parameters.
    */
   @Override
	public ResponseWaiter requestPostMessageAction(String messageData, String title, Date creationDate, PlatformGeoLocation theLocation, CallbackPostMessageAction theCallback) {
      ResponseWaiterImpl waiter = new ResponseWaiterImpl();
      ActionDefinitionImpl currentAction = (ActionDefinitionImpl)this.getActionDefinition(StationAction.POST_TEXT);
      if (SessionImpl.getInstance() == null) {
         waiter.hasFinished = true;
         if (theCallback != null) {
            List requestErrors = new ArrayList();
            ErrorImpl theError = new ErrorImpl(-1, "No Host Session for this station found");
            requestErrors.add(theError);
            ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
            theCallback.onPostMessageActionResponse(this, theStatus);
         }
         return waiter;
      }

      if (currentAction.getAvailability() == ActionAvailability.NA) {
         waiter.hasFinished = true;
         if (theCallback != null) {
            List requestErrors = new ArrayList();
            ErrorImpl theError = new ErrorImpl(-1, "The action 'POST_TEXT' is unavailble for this station");
            requestErrors.add(theError);
            ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
            theCallback.onPostMessageActionResponse(this, theStatus);
         }
      } else if (!this.usingNewProtocol) {
         ProtocolTransactionManager.getInstance().shareRequest(this, theLocation, null, messageData);
         // Success is reported right after shareRequest returns, and this waiter is never marked
         // finished.
         ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
         if (theCallback != null) {
            theCallback.onPostMessageActionResponse(this, theStatus);
         }
      } else if (currentAction.getAvailability() == ActionAvailability.SYNC) {
         long requestTimestamp = System.currentTimeMillis() / 1000L;
         waiter.startWaitTime = requestTimestamp;
         String trackingIDString = this.nextTrackingID();
         // Registered before the worker starts, so OnDemandBeaconRunnable finds it and finishes
         // it.
         this.waiters.put(trackingIDString, waiter);
         JSONObject parameters = null;

         try {
            parameters = new JSONObject();
            if (messageData != null && !"".equals(messageData)) {
               parameters.put("text", messageData);
            }

            if (creationDate != null) {
               // Whole seconds by integer division, for example 59999 ms becomes 59.
               parameters.put("creationTimestamp", creationDate.getTime() / 1000L);
            }

            if (theLocation != null) {
               parameters.put("lat", theLocation.getLatitude());
               parameters.put("lon", theLocation.getLongitude());
            }
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestPostMessageAction parameter parselling got some issue for SYNC, station id: " + this.getStationId(), e);
            parameters = null;
         }

         StationImpl.OnDemandBeaconRunnable requestStationPostMessageRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.POST_TEXT, trackingIDString, theCallback, parameters, false);
         Thread requestThread = new Thread(requestStationPostMessageRunnable);
         requestThread.start();
      } else {
         try {
            long requestTimestamp = System.currentTimeMillis() / 1000L;
            waiter.startWaitTime = requestTimestamp;
            String trackingIDString = this.nextTrackingID();
            this.waiters.put(trackingIDString, waiter);
            JSONObject parameters = null;

            try {
               parameters = new JSONObject();
               if (messageData != null && !"".equals(messageData)) {
                  parameters.put("text", messageData);
               }

               if (creationDate != null) {
                  parameters.put("creationTimestamp", creationDate.getTime() / 1000L);
               }

               if (theLocation != null) {
                  parameters.put("lat", theLocation.getLatitude());
                  parameters.put("lon", theLocation.getLongitude());
               }
            } catch (JSONException e) {
               ALog.w("StationImpl", "requestPostMessageAction parameter parselling got some issue for ASYNC, station id: " + this.getStationId(), e);
               parameters = null;
            }

            BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(this, currentAction, parameters, requestTimestamp, new StationImpl.StationActionsResultListener(StationAction.POST_TEXT, theCallback, trackingIDString));
            BeaconManager.getInstance().addAsyncAction(AsyncAction);
         } catch (NullPointerException e) {
         }
      }

      return waiter;
   }

   @Override
	public ResponseWaiter requestStationClose(CallbackStationClose theCallback) {
      // Public form; a close not issued from an open starts its SYNC thread without delay.
      return this.requestStationClose(theCallback, false);
   }

   /**
    * Clears stationRequestedOpen first, so a pending SYNC open result no longer reaches its
    * callback. With a session and CLOSE available, it leaves LBS mode for LBS stations, registers
    * a waiter, and sends the player's current position as parameters. Without a player or current
    * content the parameters stay null.
    */
   public ResponseWaiter requestStationClose(CallbackStationClose theCallback, boolean isCalledFromStationOpen) {
      this.stationRequestedOpen = false;
      ResponseWaiterImpl waiter = new ResponseWaiterImpl();
      ActionDefinitionImpl currentAction = (ActionDefinitionImpl)this.getActionDefinition(StationAction.CLOSE);
      if (SessionImpl.getInstance() != null && currentAction.getAvailability() != ActionAvailability.NA) {
         if (this.getStationClass() == StationClass.LBS && SessionImpl.getInstance() != null) {
            SessionImpl.getInstance().exitedLbsStation();
         }

         try {
            long requestTimestamp = System.currentTimeMillis() / 1000L;
            waiter.startWaitTime = requestTimestamp;
            String trackingIDString = this.nextTrackingID();
            this.waiters.put(trackingIDString, waiter);
            if (SessionImpl.getInstance() != null) {
               StationPlayer myPlayer = SessionImpl.getInstance().getStationPlayer();
               ContentImpl myContent = myPlayer != null ? (ContentImpl)myPlayer.getCurrentContent() : null;
               JSONObject parameters = null;
               if (myPlayer != null && myContent != null) {
                  try {
                     parameters = new JSONObject();
                     parameters.put("contentId", myContent.getContentId());
                     // elapsedTime and listenTime both come from the player's current time, cast
                     // to long, while elapsedBytes is added only when known (above -1).
                     parameters.put("elapsedTime", (long)myPlayer.getAvailableTime().getCurrentTime());
                     if (myPlayer.getAvailableTime().getCurrentBytes() > -1L) {
                        parameters.put("elapsedBytes", myPlayer.getAvailableTime().getCurrentBytes());
                     }

                     parameters.put("listenTime", (long)myPlayer.getAvailableTime().getCurrentTime());
                     parameters.put("sourceSmId", myContent.getSourceStationManagerId());
                  } catch (JSONException e) {
                     ALog.w("StationImpl", "requestStationClosed parameter parselling had an issue, station id: " + this.getStationId(), e);
                     parameters = null;
                  }
               }

               if (currentAction.getAvailability() == ActionAvailability.SYNC) {
                  StationImpl.OnDemandBeaconRunnable requestStationCloseRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.CLOSE, trackingIDString, theCallback, parameters, false);
                  // When called from an open, the SYNC close thread starts after a 1000 ms timer,
                  // so the open request is sent first; the timer cancels itself after firing.
                  if (isCalledFromStationOpen) {
                     ALog.i("StationImpl", "Since Open request is pending, make Close request 1 sec delay");
                     Timer t = new Timer();
                     t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                           new Thread(requestStationCloseRunnable).start();
                           t.cancel();
                        }
                     }, 1000L);
                  } else {
                     Thread requestThread = new Thread(requestStationCloseRunnable);
                     requestThread.start();
                  }
               } else {
                  BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(this, currentAction, parameters, requestTimestamp, new StationImpl.StationActionsResultListener(StationAction.CLOSE, theCallback, trackingIDString));
                  BeaconManager.getInstance().addAsyncAction(AsyncAction);
               }
            }
         } catch (Exception e) {
            ALog.e("StationImpl", "Exception", e);
         }
      } else {
         waiter.hasFinished = true;
         if (theCallback != null) {
            List requestErrors = new ArrayList();
            ErrorImpl theError = new ErrorImpl(-1, "The action 'CLOSE' is unavailble for this station");
            requestErrors.add(theError);
            ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
            theCallback.onStationCloseResponse(this, theStatus);
         }
      }

      return waiter;
   }

   /**
    * It reports an error when OPEN is NA. Otherwise it enters LBS mode for LBS stations, marks the
    * station as requested open, and sends sourceSmId as the only parameter. SYNC sends it on a new
    * thread; ASYNC sends it through BeaconManager.
    */
   @Override
	public ResponseWaiter requestStationOpen(CallbackStationOpen theCallback) {
      ResponseWaiterImpl waiter = new ResponseWaiterImpl();
      ActionDefinitionImpl currentAction = (ActionDefinitionImpl)this.getActionDefinition(StationAction.OPEN);
      if (currentAction.getAvailability() == ActionAvailability.NA) {
         waiter.hasFinished = true;
         if (theCallback != null) {
            List requestErrors = new ArrayList();
            ErrorImpl theError = new ErrorImpl(-1, "The action 'OPEN' is unavailble for this station");
            requestErrors.add(theError);
            ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
            theCallback.onStationOpenResponse(this, theStatus);
         }
      } else {
         if (this.getStationClass() == StationClass.LBS && SessionImpl.getInstance() != null) {
            SessionImpl.getInstance().enteredLbsStation();
         }

         // Set before any send, so a SYNC result that arrives quickly still passes the
         // stationRequestedOpen check in OnDemandBeaconRunnable.
         this.stationRequestedOpen = true;
         JSONObject parameters = null;

         try {
            parameters = new JSONObject();
            parameters.put("sourceSmId", this.getStationManagerId());
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestStationClosed parameter parselling had an issue, station id: " + this.getStationId(), e);
            parameters = null;
         }

         long requestTimestamp = System.currentTimeMillis() / 1000L;
         waiter.startWaitTime = requestTimestamp;
         String trackingIDString = this.nextTrackingID();
         this.waiters.put(trackingIDString, waiter);
         if (currentAction.getAvailability() == ActionAvailability.SYNC) {
            StationImpl.OnDemandBeaconRunnable requestStationOpenRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.OPEN, trackingIDString, theCallback, parameters, false);
            Thread requestThread = new Thread(requestStationOpenRunnable);
            requestThread.start();
         } else {
            BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(this, currentAction, parameters, requestTimestamp, new StationImpl.StationActionsResultListener(StationAction.OPEN, theCallback, trackingIDString));
            BeaconManager.getInstance().addAsyncAction(AsyncAction);
            // With nothing in the list, the queued open is followed by sendBeaconImmediately(0)
            // instead of waiting in the queue.
            if (this.getContentListCount() == 0) {
               BeaconManager.getInstance().sendBeaconImmediately(0);
            }
         }
      }

      return waiter;
   }

   /**
    * Internal open without a callback. The waiter is marked finished before sending, and
    * stationRequestedOpen and LBS state are left untouched. It returns true only when the SYNC
    * path starts a thread; ASYNC and NA return false.
    */
   boolean requestStationOpen() {
      boolean isStationOpenActionSent = false;
      ResponseWaiterImpl waiter = new ResponseWaiterImpl();
      ActionDefinitionImpl currentAction = (ActionDefinitionImpl)this.getActionDefinition(StationAction.OPEN);
      if (currentAction.getAvailability() != ActionAvailability.NA) {
         waiter.hasFinished = true;
         long requestTimestamp = System.currentTimeMillis() / 1000L;
         waiter.startWaitTime = requestTimestamp;
         String trackingIDString = this.nextTrackingID();
         this.waiters.put(trackingIDString, waiter);
         JSONObject parameters = null;

         try {
            parameters = new JSONObject();
            parameters.put("sourceSmId", this.getStationManagerId());
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestStationClosed parameter parselling had an issue, station id: " + this.getStationId(), e);
            parameters = null;
         }

         if (currentAction.getAvailability() == ActionAvailability.SYNC) {
            isStationOpenActionSent = true;
            // With a null callback, OnDemandBeaconRunnable only sends and then removes the waiter.
            StationImpl.OnDemandBeaconRunnable requestStationOpenRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.OPEN, trackingIDString, null, parameters, false);
            Thread requestThread = new Thread(requestStationOpenRunnable);
            requestThread.start();
         } else {
            BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(this, currentAction, parameters, requestTimestamp, new StationImpl.StationActionsResultListener(StationAction.OPEN, null, trackingIDString));
            BeaconManager.getInstance().addAsyncAction(AsyncAction);
         }
      }

      return isStationOpenActionSent;
   }

   /**
    * On the new protocol it registers the caller's waiter under a new tracking id and starts a
    * PAUSE request on its own thread. On the old protocol it finishes the waiter and reports
    * success to the listener on the caller's thread.
    */
   public void requestStationPauseTrack_SYNC(ResponseWaiterImpl responseWaiter, ContentImpl theContent, long elapseTimeInSeconds, long elapsedTimeInBytes, long listenTime, PlayerSyncActionListener theListener) {
      StationImpl.OnDemandBeaconRunnable requestRunnable;
      if (this.usingNewProtocol) {
         String trackingIDString = this.nextTrackingID();
         this.waiters.put(trackingIDString, responseWaiter);
         JSONObject parameters = null;

         try {
            parameters = new JSONObject();
            parameters.put("contentId", theContent.getContentId());
            parameters.put("elapsedTime", elapseTimeInSeconds);
            if (theContent.getSourceStationManagerId() != null) {
               parameters.put("sourceSmId", theContent.getSourceStationManagerId());
            }

            // -1 marks an unknown value: elapsedBytes -1 is left out, while 0 is sent.
            if (elapsedTimeInBytes > -1L) {
               parameters.put("elapsedBytes", elapsedTimeInBytes);
            }

            if (listenTime > -1L) {
               parameters.put("listenTime", listenTime);
            }
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestStationPauseTrack_SYNC parameter parselling got some issue, station id: " + this.getStationId(), e);
            parameters = null;
         }

         requestRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.PAUSE, trackingIDString, theListener, parameters, false);
         Thread requestThread = new Thread(requestRunnable);
         requestThread.start();
      } else {
         responseWaiter.hasFinished = true;
         if (theListener != null) {
            ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
            theListener.onActionResult(theStatus);
         }
      }

   }

   /**
    * Same steps and parameter rules as the pause request, but sends STOP.
    */
   public void requestStationStopTrack_SYNC(ResponseWaiterImpl responseWaiter, ContentImpl theContent, long elapseTimeInSeconds, long elapsedTimeInBytes, long listenTime, PlayerSyncActionListener theListener) {
      StationImpl.OnDemandBeaconRunnable requestRunnable;
      if (this.usingNewProtocol) {
         String trackingIDString = this.nextTrackingID();
         this.waiters.put(trackingIDString, responseWaiter);
         JSONObject parameters = null;

         try {
            parameters = new JSONObject();
            parameters.put("contentId", theContent.getContentId());
            parameters.put("elapsedTime", elapseTimeInSeconds);
            if (theContent.getSourceStationManagerId() != null) {
               parameters.put("sourceSmId", theContent.getSourceStationManagerId());
            }

            if (elapsedTimeInBytes > -1L) {
               parameters.put("elapsedBytes", elapsedTimeInBytes);
            }

            if (listenTime > -1L) {
               parameters.put("listenTime", listenTime);
            }
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestStationStopTrack_SYNC parameter parselling got some issue, station id: " + this.getStationId(), e);
            parameters = null;
         }

         requestRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.STOP, trackingIDString, theListener, parameters, false);
         Thread requestThread = new Thread(requestRunnable);
         requestThread.start();
      } else {
         responseWaiter.hasFinished = true;
         if (theListener != null) {
            ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
            theListener.onActionResult(theStatus);
         }
      }

   }

   /**
    * Runs on the caller's thread and returns BeaconManager's send result for the FINISH_TRACK
    * definition. It returns false when no such definition exists, and true on the old protocol
    * without sending anything.
    */
   public boolean requestStationFinishedTrack_SYNC(ContentImpl theContent, long elapseTimeInSeconds, long elapsedTimeInBytes, long listenTime) {
      if (!this.usingNewProtocol) {
         return true;
      } else {
         // getActionDefs creates the list when null, so the direct mActionDefs reads in the loop
         // are non-null.
         int actionDefsLength = this.getActionDefs().size();

         for(int i = 0; i < actionDefsLength; ++i) {
            if (((ActionDefinitionImpl)this.mActionDefs.get(i)).ID.equals(ActionDefinitionType.FINISH_TRACK)) {
               ActionDefinitionImpl currentAction = (ActionDefinitionImpl)this.mActionDefs.get(i);
               JSONObject parameters = null;

               try {
                  parameters = new JSONObject();
                  parameters.put("contentId", theContent.getContentId());
                  parameters.put("elapsedTime", elapseTimeInSeconds);
                  if (theContent.getSourceStationManagerId() != null) {
                     parameters.put("sourceSmId", theContent.getSourceStationManagerId());
                  }

                  if (elapsedTimeInBytes > -1L) {
                     parameters.put("elapsedBytes", elapsedTimeInBytes);
                  }

                  if (listenTime > -1L) {
                     parameters.put("listenTime", listenTime);
                  }
               } catch (JSONException e) {
                  ALog.w("StationImpl", "requestStationFinishedTrack_SYNC parameter parselling got some issue, station id: " + this.getStationId(), e);
                  parameters = null;
               }

               return BeaconManager.getInstance().sendOnDemandBeacon(this, theContent, currentAction, parameters, false);
            }
         }

         return false;
      }
   }

   /**
    * Same as the pause request with NEXT_TRACK. The worker runs at priority 9, above
    * Thread.NORM_PRIORITY (5).
    */
   public void requestStationSkipTrack_SYNC(ResponseWaiterImpl responseWaiter, ContentImpl theContent, long elapseTimeInSeconds, long elapsedTimeInBytes, long listenTime, PlayerSyncActionListener theListener) {
      StationImpl.OnDemandBeaconRunnable requestRunnable;
      if (this.usingNewProtocol) {
         String trackingIDString = this.nextTrackingID();
         this.waiters.put(trackingIDString, responseWaiter);
         JSONObject parameters = null;

         try {
            parameters = new JSONObject();
            parameters.put("contentId", theContent.getContentId());
            parameters.put("elapsedTime", elapseTimeInSeconds);
            if (theContent.getSourceStationManagerId() != null) {
               parameters.put("sourceSmId", theContent.getSourceStationManagerId());
            }

            if (elapsedTimeInBytes > -1L) {
               parameters.put("elapsedBytes", elapsedTimeInBytes);
            }

            if (listenTime > -1L) {
               parameters.put("listenTime", listenTime);
            }
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestStationSkipTrack_SYNC parameter parselling got some issue, station id: " + this.getStationId(), e);
            parameters = null;
         }

         requestRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.NEXT_TRACK, trackingIDString, theListener, parameters, false);
         Thread requestThread = new Thread(requestRunnable);
         requestThread.setPriority(9);
         requestThread.start();
      } else {
         responseWaiter.hasFinished = true;
         if (theListener != null) {
            ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
            theListener.onActionResult(theStatus);
         }
      }

   }

   /**
    * Same as the pause request with PREVIOUS_TRACK.
    */
   public void requestStationPrevTrack_SYNC(ResponseWaiterImpl responseWaiter, ContentImpl theContent, long elapseTimeInSeconds, long elapsedTimeInBytes, long listenTime, PlayerSyncActionListener theListener) {
      StationImpl.OnDemandBeaconRunnable requestRunnable;
      if (this.usingNewProtocol) {
         String trackingIDString = this.nextTrackingID();
         this.waiters.put(trackingIDString, responseWaiter);
         JSONObject parameters = null;

         try {
            parameters = new JSONObject();
            parameters.put("contentId", theContent.getContentId());
            parameters.put("elapsedTime", elapseTimeInSeconds);
            if (theContent.getSourceStationManagerId() != null) {
               parameters.put("sourceSmId", theContent.getSourceStationManagerId());
            }

            if (elapsedTimeInBytes > -1L) {
               parameters.put("elapsedBytes", elapsedTimeInBytes);
            }

            if (listenTime > -1L) {
               parameters.put("listenTime", listenTime);
            }
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestStationPrevTrack_SYNC parameter parselling got some issue, station id: " + this.getStationId(), e);
            parameters = null;
         }

         requestRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.PREVIOUS_TRACK, trackingIDString, theListener, parameters, false);
         Thread requestThread = new Thread(requestRunnable);
         requestThread.start();
      } else {
         responseWaiter.hasFinished = true;
         if (theListener != null) {
            ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
            theListener.onActionResult(theStatus);
         }
      }

   }

   /**
    * Same as the pause request with TIME_SHIFT, plus newPositionTime as the target position in
    * seconds.
    */
   public void requestStationTimeshiftTrack_SYNC(ResponseWaiterImpl responseWaiter, ContentImpl theContent, long elapseTimeInSeconds, long elapsedTimeInBytes, long newTimeInSeconds, long listenTime, PlayerSyncActionListener theListener) {
      StationImpl.OnDemandBeaconRunnable requestRunnable;
      if (this.usingNewProtocol) {
         String trackingIDString = this.nextTrackingID();
         this.waiters.put(trackingIDString, responseWaiter);
         JSONObject parameters = null;

         try {
            parameters = new JSONObject();
            parameters.put("contentId", theContent.getContentId());
            parameters.put("elapsedTime", elapseTimeInSeconds);
            if (theContent.getSourceStationManagerId() != null) {
               parameters.put("sourceSmId", theContent.getSourceStationManagerId());
            }

            if (elapsedTimeInBytes > -1L) {
               parameters.put("elapsedBytes", elapsedTimeInBytes);
            }

            if (listenTime > -1L) {
               parameters.put("listenTime", listenTime);
            }

            parameters.put("newPositionTime", newTimeInSeconds);
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestStationTimeshiftTrack_SYNC parameter parselling got some issue, station id: " + this.getStationId(), e);
            parameters = null;
         }

         requestRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.TIME_SHIFT, trackingIDString, theListener, parameters, false);
         Thread requestThread = new Thread(requestRunnable);
         requestThread.start();
      } else {
         responseWaiter.hasFinished = true;
         if (theListener != null) {
            ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
            theListener.onActionResult(theStatus);
         }
      }

   }

   /**
    * Resume sends only the content id and, when present, its source smId; no timing values are
    * sent.
    */
   public void requestStationResumeTrack_SYNC(ResponseWaiterImpl responseWaiter, ContentImpl theContent, PlayerSyncActionListener theListener) {
      StationImpl.OnDemandBeaconRunnable requestRunnable;
      if (this.usingNewProtocol) {
         String trackingIDString = this.nextTrackingID();
         this.waiters.put(trackingIDString, responseWaiter);
         JSONObject parameters = null;

         try {
            parameters = new JSONObject();
            parameters.put("contentId", theContent.getContentId());
            if (theContent.getSourceStationManagerId() != null) {
               parameters.put("sourceSmId", theContent.getSourceStationManagerId());
            }
         } catch (JSONException e) {
            ALog.w("StationImpl", "requestStationResumeTrack_SYNC parameter parselling got some issue, station id: " + this.getStationId(), e);
            parameters = null;
         }

         requestRunnable = new StationImpl.OnDemandBeaconRunnable(ActionDefinitionType.RESUME, trackingIDString, theListener, parameters, false);
         Thread requestThread = new Thread(requestRunnable);
         requestThread.start();
      } else {
         responseWaiter.hasFinished = true;
         if (theListener != null) {
            ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
            theListener.onActionResult(theStatus);
         }
      }

   }

   /**
    * Uses the content's PLAYPOSITION definition, or builds an ASYNC one when that definition has
    * no ID. Both SYNC and ASYNC availability are queued through BeaconManager, never on a thread.
    * NA sends nothing, and the old protocol returns the waiter unfinished.
    */
   public ResponseWaiter requestPlayerPlayPosition(CallbackPlayerPlayPositionAction theCallback, ContentImpl content, long elapsedTime, long elapsedBytes) {
      ResponseWaiterImpl waiter = new ResponseWaiterImpl();
      if (this.usingNewProtocol) {
         ActionDefinitionImpl currentAction = (ActionDefinitionImpl)content.getActionDefinition(ContentAction.PLAYPOSITION);
         JSONObject theActionObject;
         if (currentAction.ID == null) {
            theActionObject = new JSONObject();

            try {
               theActionObject.put("actionId", "PLAY_POSITION");
               theActionObject.put("availability", "ASYNC");
               theActionObject.put("title", "PLAY_POSITION");
               currentAction = ActionDefinitionImpl.fromJSONObject(theActionObject);
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         if (currentAction.getAvailability() == ActionAvailability.SYNC || currentAction.getAvailability() == ActionAvailability.ASYNC) {
            long requestTimestamp = System.currentTimeMillis() / 1000L;
            waiter.startWaitTime = requestTimestamp;
            String trackingIDString = this.nextTrackingID();
            this.waiters.put(trackingIDString, waiter);
            JSONObject parameters = null;

            try {
               parameters = new JSONObject();
               parameters.put("contentId", content.getContentId());
               parameters.put("elapsedTime", elapsedTime);
               if (content.getSourceStationManagerId() != null) {
                  parameters.put("sourceSmId", content.getSourceStationManagerId());
               }

               if (elapsedBytes > -1L) {
                  parameters.put("elapsedBytes", elapsedBytes);
               }
            } catch (JSONException e) {
               ALog.w("StationImpl", "requestPlayerPlayPosition parameter parselling got some issue for new protocol, station id: " + this.getStationId(), e);
               parameters = null;
            }

            BeaconManager.AsyncActionsBuilder AsyncAction = new BeaconManager.AsyncActionsBuilder(this, currentAction, parameters, requestTimestamp, new StationImpl.StationActionsResultListener(StationAction.PLAY_POSITION, theCallback, trackingIDString));
            BeaconManager.getInstance().addAsyncAction(AsyncAction);
         }

         return waiter;
      } else {
         return waiter;
      }
   }

   /**
    * Moves the item from the injected list into contentList at index and notifies listeners. An
    * index above the list size throws before the injected list is touched.
    */
   public void requestInjectContent(ContentImpl theContent, int index) {
      this.contentList.add(index, theContent);
      this.injectedContent.remove(theContent);
      this.notifyContentListChange(ErrorImpl.NO_ERROR);
   }

   /**
    * Identity-or-equals removal from contentList; listeners are notified only when something was
    * removed.
    */
   public void requestRemoveInjectContent(ContentImpl theContent) {
      boolean removed = this.contentList.remove(theContent);
      if (removed) {
         this.notifyContentListChange(ErrorImpl.NO_ERROR);
      }

   }

   public ActionDefinitionImpl getActionDefinitionForString(String definitionString) {
      // A linear scan that returns the first definition whose ID string matches, or null.
      // An unset mActionDefs is created empty first.
      int actionsSize = this.getActionDefs().size();

      for(int i = 0; i < actionsSize; ++i) {
         if (((ActionDefinitionImpl)this.mActionDefs.get(i)).ID.getActionDefinitionString().equals(definitionString)) {
            return (ActionDefinitionImpl)this.mActionDefs.get(i);
         }
      }

      return null;
   }

   /**
    * Content detail notifications are keyed by the description's smId; the other notifications
    * pass the station itself to StationNotificationManager.
    */
   public void notifyContentDetailsChangedListeners(ContentImpl theContent) {
      StationNotificationManager.Instance.notifyContentDetailsChangedListeners(this.getStationDescription().getSmId(), theContent);
   }

   public void notifyContentDeletedListeners(ContentImpl theContent) {
      StationNotificationManager.Instance.notifyContentDeletedListeners(this, theContent);
   }

   public void notifyContentListChange(ErrorImpl theChange) {
      StationNotificationManager.Instance.notifyContentListChange(this, theChange);
   }

   public void notifyOnStationChanged(ErrorImpl theChange) {
      StationNotificationManager.Instance.notifyOnStationChanged(this, theChange);
   }

   /**
    * Matches by content id rather than by object, and removes only the first match after notifying
    * deletion listeners. A list-change notification follows even when nothing matched.
    */
   public void removeGhostContent(ContentImpl theContent) {
      for(int i = 0; i < this.contentList.size(); ++i) {
         if (((ContentImpl)this.contentList.get(i)).getContentId().equals(theContent.getContentId())) {
            this.notifyContentDeletedListeners(theContent);
            this.contentList.remove(i);
            break;
         }
      }

      this.notifyContentListChange(ErrorImpl.NO_ERROR);
   }

   /**
    * Delegates completely; the callback is invoked by ProtocolTransactionManager.
    */
   public void requestServiceChange(CallbackServiceChange theCallback, HashMap params) {
	   ProtocolTransactionManager.getInstance().serviceChangeRequest(this, theCallback, params);
   }

   @Override
	public boolean isMorePreviousContentAvailable() {
      return this.morePreviousContentAvailable;
   }

   @Override
	public boolean isMoreNextContentAvailable() {
      return this.moreNextContentAvailable;
   }

   public void setMorePreviousContentAvailable(boolean value) {
      this.morePreviousContentAvailable = value;
   }

   public void setMoreNextContentAvailable(boolean value) {
      this.moreNextContentAvailable = value;
   }

   /**
    * Case-insensitive test for "true"; a missing key gives false.
    */
   public boolean getAudiopause() {
	      return this.getCustomProperties().containsKey("audiopause") ? "true".equalsIgnoreCase((String)this.getCustomProperties().get("audiopause")) : false;
   }

   /**
    * Same rule as getAudiopause for the resume property.
    */
   public boolean getResume() {
	      return this.getCustomProperties().containsKey("resume") ? "true".equalsIgnoreCase((String)this.getCustomProperties().get("resume")) : false;

   }

   public void setIsFeatured(boolean value) {
      this.featured = value;
   }

   public boolean isFeatured() {
      return this.featured;
   }

   public void setStationManagerId(String id) {
      this.stationManagerId = id;
   }

   public String getStationManagerId() {
      return this.stationManagerId;
   }

   public void setPresetIndex(int index) {
      this.mPresetIndex = index;
   }

   @Override
	public int getPresetIndex() {
      return this.mPresetIndex;
   }

   /**
    * Applies a full new-protocol station record from the server. It replaces phonetic names,
    * bookmarks, state, preset, channel, URLs, class, smId and view modes, resets group and parent
    * links, and appends the action definitions. The description must already be set, because view
    * modes are written into it.
    */
   public void update(JSONObject json, String stationId) throws JSONException {
      int j;
      JSONObject descriptionJsonObject;
      JSONObject stationState;
      JSONArray actionDefs;
      ActionDefinitionImpl actionDef;
      JSONObject actionElement;
      // A missing description throws JSONException before any field changes.
      descriptionJsonObject = json.getJSONObject("description");
      String phoneticNames = StringUtility.createCopy(descriptionJsonObject.optString("phoneticNames"));
      String[] names = Util.split(phoneticNames, ",");
      // The phonetic names list is replaced every time and stays empty when splitting returns
      // null.
      mPhoneticNames = new ArrayList();
      if (names != null) {
         for (j = 0; j < names.length; j++) {
            mPhoneticNames.add(names[j]);
         }
      }

      // Bookmarks are recorded only when the server sends lastPlayedContent; the date needs that
      // id as its key.
      if (json.has("lastPlayedContent")) {
         String id = json.optString("lastPlayedContent");
         BookmarkingManager.Instance.setLastPlayedContentId(stationId, id);
         if (json.has("lastPlayedContentDate")) {
            long timestamp = json.optLong("lastPlayedContentDate");
            BookmarkingManager.Instance.setLastPlayedContentDate(id, timestamp);
         }
      }

      stationState = json.optJSONObject("stationState");
      if (stationState != null) {
         mStateVersion = stationState.getLong("stateVer");
         setStateVersion(mStateVersion);
         String status = StringUtility.createCopy(stationState
					.getString("status"));
         setStatus(status);
         String authenticationStatusOfExternalApp = StringUtility
				.createCopy(stationState
						.optString("extAppStatus"));
         setExtAppStatus(authenticationStatusOfExternalApp);
         String extAppUrlText = StringUtility.createCopy(stationState
					.optString("extAppUrl"));
         setExtAppUrl(extAppUrlText);
         // Status is matched case-insensitively, so "Active" also gives ACTIVE. The auth state
         // changes only for an active station and keeps its earlier value otherwise.
         if (status.equalsIgnoreCase("active")) {
            state = StationState.ACTIVE;
            if (authenticationStatusOfExternalApp != null
						&& authenticationStatusOfExternalApp.equals("REQUIRED")) {
               authState = StationAuthState.REQUIRED;
            } else {
               authState = StationAuthState.OK;
            }
         } else {
            state = StationState.INACTIVE;
         }
      }

      // A missing presetIndex gives Integer.MAX_VALUE, while initializeFromJSONObject gives 0 in
      // the same case.
      int presetIndex = Integer.MAX_VALUE;
      if (json.has("presetIndex"))
			presetIndex = json.getInt("presetIndex");
      setPresetIndex(presetIndex);

      setChannelId(descriptionJsonObject
				.optString("stationId"));
      String imageUrlText = descriptionJsonObject
				.optString("contentProviderLogoURL");
      // Empty logo or config values keep the previous URLs instead of clearing them.
      if (imageUrlText != null && imageUrlText.length() > 0) {
         setContentProviderLogoUrlText(imageUrlText);
      }

      String configUrlText = StringUtility.createCopy(descriptionJsonObject
				.optString("configAppURL"));
      if (configUrlText != null && configUrlText.length() > 0) {
         setConfigAppUrlText(configUrlText);
      }

      String tmpStationClass = StringUtility.createCopy(descriptionJsonObject
				.optString("stationClass"));

      usingNewProtocol = true;
      // Only the exact lower-case text "lbs" selects LBS.
      stationClass = tmpStationClass.equals("lbs") ? StationClass.LBS
				: StationClass.REGULAR;


      setIsFeatured(descriptionJsonObject.optBoolean("featured"));

      String stationManagerId = StringUtility.createCopy(descriptionJsonObject
				.optString("smId"));
      setStationManagerId(stationManagerId);
      JSONArray viewModes = descriptionJsonObject
				.optJSONArray("viewModes");
      // Stays null when the server sends no viewModes, and that null is written into the
      // description.
      ArrayList<Object> viewModeLocalList = null;
      if (viewModes != null) {
         viewModeLocalList = new ArrayList<Object>();
         for (int viewArrayIndex = 0; viewArrayIndex < viewModes.length(); ++viewArrayIndex) {
            viewModeLocalList.add(viewModes.get(viewArrayIndex));
         }
      } else {
         ALog.d("StationImpl","Server sent view mode is NULL hence initialising it to default modes");
      }

      StationDescriptionImpl impl = (StationDescriptionImpl)this.getStationDescription();
      impl.setViewModeList(viewModeLocalList);


      this.isGroup = false;
      this.childStations = null;
      this.parentStation = null;
      this.refsTo = null;
      this.contentListType = ContentListType.EXPANDABLE;

      actionDefs = descriptionJsonObject.getJSONArray("actionDefs");
      int actionDefsLength = actionDefs.length();
      // Definitions are appended to any already present. The list is created here only when the
      // array is non-empty, so an empty array leaves a null list null.
      if (actionDefsLength > 0 && mActionDefs == null) {
         mActionDefs = new ArrayList();
      }

      for (j = 0; j < actionDefsLength; j++) {
         actionElement = actionDefs.getJSONObject(j);
         actionDef = ActionDefinitionImpl
					.fromJSONObject(actionElement);

         this.mActionDefs.add(actionDef);
      }
   }

   /**
    * Same update built from a parsed model instead of raw JSON. Here a missing state version gives
    * 0 and a missing preset gives Integer.MAX_VALUE. The logo and config URLs are overwritten even
    * when empty, and the action definitions are appended to the existing list.
    */
   public void update(StationModelImpl newStationModel, String stationId,
			String transactionSessionId) {
      mPhoneticNames = TextUtil.asList(newStationModel
				.getStationDescription().getPhoneticNames());

      if (!TextUtil.isEmpty(newStationModel.getLastPlayedContent())) {
         BookmarkingManager.Instance.setLastPlayedContentId(stationId,
					newStationModel.getLastPlayedContent());

         if (newStationModel.getLastPlayedContent() != null
					&& newStationModel.getLastPlayedContentDate() != null) {
            BookmarkingManager.Instance.setLastPlayedContentDate(
						newStationModel.getLastPlayedContent(),
						newStationModel.getLastPlayedContentDate());
         }
      }

      mStateVersion = newStationModel.getStationStateVer() != null ? newStationModel
				.getStationStateVer().longValue() : 0L;
      mStatus = newStationModel.getStationStateStatus();
      mExtAppStatus = newStationModel.getStationStateExtAppStatus();
      mExtAppUrl = newStationModel.getStationStateExtAppUrl();
      // Same active rule as the JSON update; the auth state changes only for an active station.
      if (mStatus.equalsIgnoreCase("active")) {
         state = StationState.ACTIVE;
         if (mExtAppStatus != null && mExtAppStatus.equals("REQUIRED"))
				authState = StationAuthState.REQUIRED;
         else
				authState = StationAuthState.OK;
      } else {
         state = StationState.INACTIVE;
      }

      mPresetIndex = newStationModel.getPresetIndex() != null ? newStationModel
				.getPresetIndex().intValue() : Integer.MAX_VALUE;
      channelId = newStationModel.getStationDescriptionImpl()
				.getStationId();
      setContentProviderLogoUrlText(newStationModel.getStationDescription()
				.getContentProviderLogoURL());
      setConfigAppUrlText(newStationModel.getStationDescription()
				.getConfigAppUrl());
      usingNewProtocol = true;
      stationClass = "lbs".equals(newStationModel.getStationDescription()
				.getStationClass()) ? StationClass.LBS
				: StationClass.REGULAR;
      featured = newStationModel.getStationDescription().isFeatured();
      stationManagerId = newStationModel.getStationDescription().getSmId();
      isGroup = false;
      childStations = null;
      parentStation = null;
      refsTo = null;
      contentListType = ContentListType.EXPANDABLE;
      mActionDefs.addAll(newStationModel.getStationDescriptionImpl()
				.getActionDefs());
   }

   public void setStationDescription(StationDescription mStationDescription) {
      stationDescription = (StationDescriptionImpl) mStationDescription;
   }

   public long getServiceType() {
      return mServiceType;
   }

   public void setServiceType(long mServiceType) {
      this.mServiceType = mServiceType;
   }

   public long getServiceSubType() {
      return mServiceSubType;
   }

   public void setServiceSubType(long mServiceSubType) {
      this.mServiceSubType = mServiceSubType;
   }

   @Override
	public String getLastPlayedContentId() {
      // The last-played content is stored per station id in BookmarkingManager, not on this
      // object.
      return BookmarkingManager.Instance.getLastPlayedContentId(this
				.getStationId());
   }

   /**
    * Looks up the last-played id first, then that item's timestamp, both keyed by this station's
    * id.
    */
   @Override
	public long getlastPlayedContentTimestamp() {
      String contentId = BookmarkingManager.Instance
				.getLastPlayedContentId(this.getStationId());

      return BookmarkingManager.Instance.getTimestamp(
				this.getStationId(), contentId);
   }

   /**
    * Decides by the NEW prefix of the description's id, independently of the usingNewProtocol
    * field.
    */
   public boolean usesNewProtocol() {
      return this.stationDescription.getStationId().startsWith("NEW");
   }

   /**
    * The same reference, including both null, counts as equal, and one null list as unequal.
    * Otherwise the lists must have the same size and ContentImpl.isEqualTo must hold for each pair
    * in order; for example [A, B] and [B, A] differ.
    */
   private boolean isEqualContent(List list1, List list2) {
      boolean isSame = false;
      if (list1 == list2) {
         isSame = true;
      } else if (list1 == null) {
         log("isEqualTo isEqualContent list1 is null");
      } else if (list2 == null) {
         log("isEqualTo isEqualContent list2 is null");
      } else {
         int size1 = list1.size();
         int size2 = list2.size();
         if (size1 != size2) {
            log("isEqualTo isEqualContent sizes don't match " + size1 + ", " + size2);
         } else {
            for(int i = 0; i < size1; ++i) {
               ContentImpl one = (ContentImpl)list1.get(i);
               ContentImpl two = (ContentImpl)list2.get(i);
               if (!one.isEqualTo(two)) {
                  log("isEqualTo isEqualContent index = " + i);
                  return false;
               }
            }

            isSame = true;
         }
      }

      return isSame;
   }

   /**
    * Compares id, actions, the open-request flag, state version and status, external app fields,
    * preset, logo, description, content and injected content in that order. It returns false at
    * the first difference.
    */
   public boolean isEqualTo(StationImpl theStation) {
      if (!TextUtil.areEqual(this.mStationId, theStation.mStationId)) {
         log("isEqualTo mStationId " + this.mStationId + ", " + theStation.mStationId);
         return false;
      } else if (this.stationActions != theStation.stationActions && (this.stationActions == null || this.stationActions.length != theStation.stationActions.length)) {
         log("isEqualTo stationActions");
         return false;
      } else {
         for(int i = 0; i < this.stationActions.length; ++i) {
            if (this.stationActions[i] != theStation.stationActions[i]) {
               log("isEqualTo stationActions");
               return false;
            }
         }

         if (this.stationRequestedOpen != theStation.stationRequestedOpen) {
            log("isEqualTo stationRequestedOpen " + this.stationRequestedOpen + ", " + theStation.stationRequestedOpen);
            return false;
         }
         if (this.mStateVersion != theStation.mStateVersion) {
            log("isEqualTo mStateVersion " + this.mStateVersion + ", " + theStation.mStateVersion);
            return false;
         }
         if (!TextUtil.areEqual(this.mStatus, theStation.mStatus)) {
            log("isEqualTo mStatus");
            return false;
         }
         // Different extAppStatus texts still pass when both are empty, so null and empty text
         // count as equal here.
         if (!TextUtil.areEqual(this.mExtAppStatus, theStation.mExtAppStatus)
               && (!TextUtil.isEmpty(this.mExtAppStatus) || !TextUtil.isEmpty(theStation.mExtAppStatus))) {
            log("isEqualTo mExtAppStatus");
            return false;
         }
         if (!TextUtil.areEqual(this.mExtAppUrl, theStation.mExtAppUrl)) {
            log("isEqualTo mExtAppUrl [" + this.mExtAppUrl + "], [" + theStation.mExtAppUrl + "]");
            return false;
         }
         if (this.mPresetIndex != theStation.mPresetIndex) {
            log("isEqualTo mPresetIndex");
            return false;
         }
         // Equal references, including both null, or equal text pass.
         if (this.mContentProviderLogoUrlText != theStation.mContentProviderLogoUrlText && (this.mContentProviderLogoUrlText == null || !this.mContentProviderLogoUrlText.equals(theStation.mContentProviderLogoUrlText))) {
            log("isEqualTo contentProviderLogoUrlText " + this.mContentProviderLogoUrlText + ", " + theStation.mContentProviderLogoUrlText);
            return false;
         }
         if (!this.stationDescription.isEqualTo(theStation.stationDescription)) {
            log("isEqualTo stationDescription");
            return false;
         }
         if (!this.isEqualContent(this.contentList, theStation.contentList)) {
            log("isEqualTo contentList");
            return false;
         }
         if (!TestUtil.isListsEqual(this.injectedContent, theStation.injectedContent)) {
            log("isEqualTo injectedContent");
            return false;
         }
         return true;
      }
   }

   /**
    * Read by requestPostAudioAction to fill contentVer.
    */
   public String getContentVersion() {
      return this.mContentVersion;
   }

   public void setContentVersion(String version) {
      if (version != null) {
         ALog.i("StationImpl", "Setting the Content Version ::" + version);
      }

      this.mContentVersion = version;
   }

   /**
    * Completes ASYNC actions for BeaconManager. It finds the waiter by tracking id and calls the
    * OPEN, CLOSE, POST_AUDIO or POST_TEXT callback with an empty status on success or one error on
    * failure. Then it marks the waiter finished and removes it. A result for an unknown or already
    * removed tracking id does nothing.
    */
   private class StationActionsResultListener implements BeaconManager.AsynchronousActionResultListener {
	  private final StationImpl station = StationImpl.this;
      StationAction action;
      Object callback;
      String trackingId;

      public StationActionsResultListener(StationAction theAction, Object theCallback, String theTrackingId) {
         this.action = theAction;
         this.callback = theCallback;
         this.trackingId = theTrackingId;
         // Creating a listener for OPEN sets BeaconManager's mOpenAsyncActionType flag as a side
         // effect.
         if (this.action == StationAction.OPEN) {
            BeaconManager.getInstance().mOpenAsyncActionType = true;
         }

      }

      @Override
      public void onActionResult(boolean status, HashMap extraParams) {
         // Looking up by tracking id lets a late or repeated result be ignored once the waiter has
         // been removed.
         ResponseWaiterImpl waiter = (ResponseWaiterImpl)this.station.waiters.get(this.trackingId);
         if (waiter != null) {
            if (this.callback != null) {
               if (status) {
                  if (this.action == StationAction.OPEN) {
                     ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
                     ((CallbackStationOpen)this.callback).onStationOpenResponse(this.station, theStatus);
                  } else if (this.action == StationAction.CLOSE) {
                     ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
                     ((CallbackStationClose)this.callback).onStationCloseResponse(this.station, theStatus);
                  } else if (this.action == StationAction.POST_AUDIO) {
                     ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
                     ((CallbackPostMessageAction)this.callback).onPostMessageActionResponse(this.station, theStatus);
                  } else if (this.action == StationAction.POST_TEXT) {
                     ResponseStatusImpl theStatus = new ResponseStatusImpl(new ArrayList());
                     ((CallbackPostMessageAction)this.callback).onPostMessageActionResponse(this.station, theStatus);
                  }
               } else if (this.action == StationAction.OPEN) {
                  List requestErrors = new ArrayList();
                  ErrorImpl error = new ErrorImpl(-1, "ASYNC Action 'Open' Failed");
                  requestErrors.add(error);
                  ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
                  ((CallbackStationOpen)this.callback).onStationOpenResponse(this.station, theStatus);
               } else if (this.action == StationAction.CLOSE) {
                  List requestErrors = new ArrayList();
                  ErrorImpl error = new ErrorImpl(-1, "ASYNC Action 'Close' Failed");
                  requestErrors.add(error);
                  ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
                  ((CallbackStationClose)this.callback).onStationCloseResponse(this.station, theStatus);
               } else if (this.action == StationAction.POST_AUDIO) {
                  List requestErrors = new ArrayList();
                  ErrorImpl error = new ErrorImpl(-1, "ASYNC Action 'Post_Audio' Failed");
                  requestErrors.add(error);
                  ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
                  ((CallbackPostMessageAction)this.callback).onPostMessageActionResponse(this.station, theStatus);
               } else if (this.action == StationAction.POST_TEXT) {
                  List requestErrors = new ArrayList();
                  ErrorImpl error = new ErrorImpl(-1, "ASYNC Action 'Post_Text' Failed");
                  requestErrors.add(error);
                  ResponseStatusImpl theStatus = new ResponseStatusImpl(requestErrors);
                  ((CallbackPostMessageAction)this.callback).onPostMessageActionResponse(this.station, theStatus);
               }
            }

            waiter.hasFinished = true;
            this.station.waiters.remove(this.trackingId);
         }

      }
   }

   /**
    * Worker body for SYNC actions. It finds the first definition whose ID equals the type and
    * sends the on-demand beacon on this thread. It then builds an empty status or one failure
    * error, calls the callback matching the type, and finishes and removes the waiter. When no
    * definition matches, no callback runs but the waiter is still finished.
    */
   class OnDemandBeaconRunnable implements Runnable {
	   private final StationImpl station = StationImpl.this;
      public ActionDefinitionType type;
      public String trackingID;
      public Object callback;
      public JSONObject extraParameters;
      public boolean isRenewing;

      public OnDemandBeaconRunnable(ActionDefinitionType reqType, String theTrackingID, Object theCallback, JSONObject theParameters, boolean isRenewing) {
         this.type = reqType;
         this.trackingID = theTrackingID;
         this.callback = theCallback;
         this.extraParameters = theParameters;
         this.isRenewing = isRenewing;
      }

      @Override
      public void run() {
         ResponseWaiterImpl waiter = (ResponseWaiterImpl)this.station.waiters.get(this.trackingID);
         // The isRenewing flag lets a run proceed without a registered waiter.
         if (waiter != null || this.isRenewing) {
            try {
               int actionDefsLength = this.station.mActionDefs.size();

               for(int i = 0; i < actionDefsLength; ++i) {
                  if (((ActionDefinitionImpl)this.station.mActionDefs.get(i)).ID.equals(this.type)) {
                     boolean success = BeaconManager.getInstance().sendOnDemandBeacon(this.station, null, (ActionDefinitionImpl)this.station.mActionDefs.get(i), this.extraParameters, this.isRenewing);
                     ResponseStatusImpl theStatus;
                     List requestErrors;
                     if (success) {
                        requestErrors = new ArrayList();
                        theStatus = new ResponseStatusImpl(requestErrors);
                     } else {
                        requestErrors = new ArrayList();
                        ErrorImpl errorTemp = new ErrorImpl(-1, "Request for action: " + this.type.getActionDefinitionString() + " has FAILED");
                        requestErrors.add(errorTemp);
                        theStatus = new ResponseStatusImpl(requestErrors);
                     }

                     if (this.callback != null) {
                        if (this.type.equals(ActionDefinitionType.OPEN)) {
                           // An OPEN callback runs only while the station is still requested open,
                           // so a close issued meanwhile suppresses it.
                           if (this.station.stationRequestedOpen) {
                              ((CallbackStationOpen)this.callback).onStationOpenResponse(this.station, theStatus);
                           }
                        } else if (this.type.equals(ActionDefinitionType.CLOSE)) {
                           ((CallbackStationClose)this.callback).onStationCloseResponse(this.station, theStatus);
                        } else if (this.type.equals(ActionDefinitionType.POST_TEXT)) {
                           ((CallbackPostMessageAction)this.callback).onPostMessageActionResponse(this.station, theStatus);
                        } else if (this.type.equals(ActionDefinitionType.POST_AUDIO)) {
                           ((CallbackPostMessageAction)this.callback).onPostMessageActionResponse(this.station, theStatus);
                        } else if (this.type.equals(ActionDefinitionType.PAUSE)) {
                           ((PlayerSyncActionListener)this.callback).onActionResult(theStatus);
                        } else if (this.type.equals(ActionDefinitionType.NEXT_TRACK)) {
                           ((PlayerSyncActionListener)this.callback).onActionResult(theStatus);
                        } else if (this.type.equals(ActionDefinitionType.PREVIOUS_TRACK)) {
                           ((PlayerSyncActionListener)this.callback).onActionResult(theStatus);
                        } else if (this.type.equals(ActionDefinitionType.TIME_SHIFT)) {
                           ((PlayerSyncActionListener)this.callback).onActionResult(theStatus);
                        } else if (this.type.equals(ActionDefinitionType.RESUME)) {
                           ((PlayerSyncActionListener)this.callback).onActionResult(theStatus);
                        } else if (this.type.equals(ActionDefinitionType.STOP)) {
                           ((PlayerSyncActionListener)this.callback).onActionResult(theStatus);
                        } else if (this.type.equals(ActionDefinitionType.MORE_DATA)) {
                           ((CallbackMoreContent)this.callback).onMoreContentResponse(this.station, theStatus);
                        }
                     }

                     // Both direction flags are cleared together after any MORE_DATA send, so
                     // either direction can start a new request.
                     if (this.type.equals(ActionDefinitionType.MORE_DATA)) {
                        this.station.moreNextFlagSyncInProgress = false;
                        this.station.morePreviousFlagSyncInProgress = false;
                     }
                     break;
                  }
               }
            } catch (Exception e) {
               ALog.e("StationImpl", "Unhandled exception", e);
            }

            if (waiter != null) {
               waiter.hasFinished = true;
               this.station.waiters.remove(this.trackingID);
            }

         } else {
            // With no waiter and no renewal nothing is sent, but the MORE_DATA flags are still
            // cleared so later requests are not blocked.
            if (this.type.equals(ActionDefinitionType.MORE_DATA)) {
               this.station.moreNextFlagSyncInProgress = false;
               this.station.morePreviousFlagSyncInProgress = false;
            }

         }
      }
   }

   /**
    * Passed through requestServiceChange to ProtocolTransactionManager.serviceChangeRequest, which
    * reports the outcome.
    */
   public interface CallbackServiceChange {
      void onServiceChangeCompleted(boolean success);
   }

   /**
    * Receives the results of the track _SYNC requests: from OnDemandBeaconRunnable on its worker
    * thread on the new protocol, or on the caller's thread on the old protocol.
    */
   public interface PlayerSyncActionListener {
      void onActionResult(ResponseStatusImpl status);
   }
}
