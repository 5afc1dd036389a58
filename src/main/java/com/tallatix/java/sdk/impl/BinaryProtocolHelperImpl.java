/*
 * Answers integer parameter codes with values read from a station or a content item. Each lookup
 * draws on custom properties, the station description, the availability of actions, the parent
 * station, or for some codes a fixed default. `getParameter(Station, int)` and
 * `getParameter(Content, int)` share one shape: a switch fills `value` and returns it. Flags come
 * back as `Boolean`, counts and ids mostly as `Long` or `Integer`, coordinates and ratings as
 * `Double`, and text as `String`; an unknown code gives null. The remaining methods pass listeners
 * and station removal on to the session or to `StationManagerImpl.Instance`. They rely on the
 * arguments being the SDK's `Impl` classes.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.BinaryProtocolHelper;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.api.search.SearchContent;
import com.tallatix.java.sdk.impl.enums.ISDKConstants;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.log.ALog;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * The `SP_` and `CP_` case labels are constants reached through the implemented interfaces. Java
 * requires them to be compile-time constants with distinct values within each switch.
 */
public class BinaryProtocolHelperImpl implements BinaryProtocolHelper, IBinaryProtocolParameters, IJsonFieldNameConstants {
    /**
     * Tag passed to `ALog` so the debug line written for `CP_ADD_TO_PRESET_STATE` can be traced to
     * this class.
     */
    private static final String TAG = "BinaryProtocolHelperImpl";

	
    /**
     * The class declares no instance fields, so this one shared instance can serve every caller.
     */
    public static final BinaryProtocolHelperImpl Instance = new BinaryProtocolHelperImpl();

	/**
	 * The station must be a `StationImpl`, or the cast throws `ClassCastException`. Every case
	 * sets `value` and breaks, except `SP_SIGNATURE` and `SP_HIDE_LIST`, which can return from
	 * inside their loops.
	 */
	@Override
	public Object getParameter(Station station, int stationParamCode) {
		StationImpl realStation = (StationImpl)station;
		Object value;
		// Shared scratch variable for the cases that build an icon or image address.
		String url;
		switch(stationParamCode){
			// Both follow flags are constant FALSE, whatever the station holds.
			case SP_CAN_FOLLOW:{
				value = Boolean.FALSE;
				break;
			}
			case SP_CAN_UNFOLLOW:{
				value = Boolean.FALSE;
				break;
			}
			case SP_LIKE_ALLOWED:{
				
				// New-protocol stations always allow likes. Old ones read `canLike`: any non-null
				// text other than "false" in any case counts as allowed. For example "yes" gives
				// TRUE, while "FALSE" or a missing key gives FALSE.
				if (realStation.usingNewProtocol) {
					value = Boolean.TRUE;
				}
				else {
					String canLike = (String)realStation.stationDescription.getCustomParams().get("canLike");
					if ((canLike != null) && (!canLike.equalsIgnoreCase("false"))) { 
						value = Boolean.TRUE;
					}
					else {
						value = Boolean.FALSE;
					}
				}
				break;
			}
			case SP_READ_ONLY:{
				// A station counts as read-only exactly when its `POST_AUDIO` action is marked NA.
				if (realStation.getActionDefinition(StationAction.POST_AUDIO)
                    .getAvailability() == ActionAvailability.NA) {
					value = Boolean.TRUE;
				}
				else {
					value = Boolean.FALSE;
				}
				
				break;
			}	
			case SP_IS_PODCAST:{
				boolean hasParent;
				if (realStation.parentStation != null) 
					hasParent = true; 
				else 
					hasParent = false;
				// The parent is consulted only when the child has no "podcast" key at all. A child
				// holding "false" therefore hides a parent holding "true".
				String isPodcast = (String) realStation.getCustomProperties().get("podcast");
				if((isPodcast == null) && hasParent){
					//If 'IsPodcast' is not defined for this (child) station, then search the parent for it
					isPodcast = (String) realStation.parentStation.getCustomProperties().get("podcast");
				}
				
				// The match is case-insensitive, so "TRUE" also counts. Any other text, or none,
				// gives FALSE.
				if(isPodcast != null && isPodcast.equalsIgnoreCase("true")){
					value = Boolean.TRUE;
				}else{
					value = Boolean.FALSE;
				}
				
				break;
			}
			case SP_TWITTER:{
				boolean hasParent;
				if (realStation.parentStation != null) 
					hasParent = true; 
				else 
					hasParent = false;
				// Same child-then-parent lookup as `SP_IS_PODCAST`, using the "twitter" key.
				String isTwitter = (String) realStation.getCustomProperties().get("twitter");
				if((isTwitter == null) && hasParent){
					//If 'Istwitter' is not defined for this (child) station, then search the parent for it
					isTwitter = (String) realStation.parentStation.getCustomProperties().get("twitter");
				}
				
				if(isTwitter != null && isTwitter.equalsIgnoreCase("true")){
					value = Boolean.TRUE;
				}else{
					// The hint is read from this station only and is never looked up on the
					// parent.
					Object stationHint = realStation.getCustomProperties().get("stationHint");
					
					//a PUBLIC_TWITTER or TWITTER hint also marks a twitter station.
					if("PUBLIC_TWITTER".equals(stationHint)){
						value = Boolean.TRUE;
					} else if("TWITTER".equals(stationHint)){
						value = Boolean.TRUE;
					} else {		
						value = Boolean.FALSE;
					}
				}
				
				break;
			}
			case SP_LBS:{
				// True only for stations whose class is `StationClass.LBS`.
				if (realStation.getStationClass() == StationClass.LBS) {
					value = Boolean.TRUE;
				}
				else {
					value = Boolean.FALSE;
				}
				
				break;
			}
			case SP_TIME_SHIFT:{
				// New-protocol stations decide from the first content item: TRUE when its
				// `TIMESHIFT` action is anything but NA. An empty list gives FALSE.
				if(realStation.usingNewProtocol){
					int contentCount = realStation.getContentListCount();
					// Guards the `get(0)` below, which would fail on an empty content list.
					if(contentCount < 1){
						value = Boolean.FALSE;
						break;
					}
					
					// Only the first item is checked. It must be a `ContentImpl`.
					ContentImpl tempContent = (ContentImpl)realStation.getContentList().get(0);
					if(tempContent.getActionDefinition(ContentAction.TIMESHIFT).getAvailability() != ActionAvailability.NA){
						value = Boolean.TRUE;
						
					}
					else{
						value = Boolean.FALSE;
					}
					
				}else{
					// Old-protocol stations instead read the "filestream" property,
					// case-insensitively.
					String valueString = (String) realStation.getCustomProperties().get("filestream");
					if(valueString != null && valueString.equalsIgnoreCase("true")){
						value = Boolean.TRUE;
					}else{
						value = Boolean.FALSE;
					}
				}
				
				break;
			}
			case SP_P_TWITTER:{
				//tells a subscribed twitter station (with account status) apart from the initial one
				
				String isTwitterStation = (String) realStation.getCustomProperties().get("twitter");
				if(isTwitterStation != null && isTwitterStation.equalsIgnoreCase("true")){
					String accStatus = (String) realStation.getCustomProperties().get("accStatus");
					// Any non-null "accStatus" value, even an empty string, yields TRUE.
					if (accStatus != null) {
						//an account status means it is the second twitter station
						value = Boolean.TRUE;
					}else{
						//no account status, so it is the initial twitter station
						value = Boolean.FALSE;
					}
				}else{
					Object stationHint = realStation.getCustomProperties().get("stationHint");
					//a TWITTER hint marks a twitter station.
					if("TWITTER".equals(stationHint)){
						value = Boolean.TRUE;
					} else {		
						value = Boolean.FALSE;		
					}
				}		
				break;
			}	
			case SP_DYNAMIC:{
				// This case and the two after it share one pattern: TRUE only when the named
				// property equals "true" ignoring case, and FALSE when it is missing or holds
				// other text.
				String valueString = (String) realStation.getCustomProperties().get("dynamic");
				if(valueString != null && valueString.equalsIgnoreCase("true")){
					value = Boolean.TRUE;
				}else{
					value = Boolean.FALSE;
				}
				break;
			}	
			case SP_ON_DEMAND_SEARCH:{
                String valueString = (String) realStation.getCustomProperties().get("search");
                if(valueString != null && valueString.equalsIgnoreCase("true")){
                    value = Boolean.TRUE;
                }else{
                    value = Boolean.FALSE;
                }
                break;
			}
            
      case SP_CONFIG:{
                String valueString = (String) realStation.getCustomProperties().get("config");
                if(valueString != null && valueString.equalsIgnoreCase("true")){
                    value = Boolean.TRUE;
                }else{
                  value = Boolean.FALSE;
                }
                break;
      } 
            
      case SP_FACEBOOK:{
                // A "facebook" property of "true", or failing that a "FACEBOOK" station hint,
                // marks the station.
                String isFBStation = (String) realStation.getCustomProperties().get("facebook");
                if(isFBStation != null && isFBStation.equalsIgnoreCase("true")){
                       //we present this as a facebook initial station
                       value = Boolean.TRUE;
                }else{
                    Object stationHint = realStation.getCustomProperties().get("stationHint");
                    //a FACEBOOK hint marks a facebook station.
                    if("FACEBOOK".equals(stationHint)){
                            value = Boolean.TRUE;
                    } else {        
                            value = Boolean.FALSE;      
                    }
                }       
                break;
      }
            
      case SP_POST_TEXT:{
                // TRUE whenever `POST_TEXT` is offered in any form other than NA.
                if (realStation.getActionDefinition(StationAction.POST_TEXT)
                    .getAvailability() != ActionAvailability.NA) {
                    value = Boolean.TRUE;
                }
                else {
                    value = Boolean.FALSE;
                }
                break;
      }
        
      case SP_SIGNATURE:{
          // Tags are split on commas and each piece is compared exactly and case-sensitively. For
          // example "news,signature" gives TRUE, while "Signature" gives FALSE.
          if (station.getCustomProperties().containsKey("tags")) {
            String allTags = (String) station.getCustomProperties().get("tags");
            String[] tags = Util.split(allTags, ",");
            
            for ( int k = 0; k < tags.length; k++ ) {
                String currTag = tags[k];                
                
                if ("signature".equals(currTag)) {
                    value = Boolean.TRUE;
                    // Returns at once on the first match, so the FALSE below is reached only when
                    // no tag matched.
                    return value;
                }
            }
          }
          
          value = Boolean.FALSE;
          break;
      }
        
      case SP_HIDE_LIST: {
          
          // The list is hidden (TRUE) unless the view modes include `LIST`. A null or empty mode
          // list therefore also gives TRUE.
          List viewModes = station.getStationViewModes();
          
          if (viewModes != null) {
              for ( int i = 0; i < viewModes.size(); i++ ) {
                  // Comparing with `==` is enough because `StationViewMode` constants are enum
                  // singletons.
                  if (viewModes.get(i) == StationViewMode.LIST) {
                      value = Boolean.FALSE;
                      return value;
                  }
              }
          }
          
          value = Boolean.TRUE;
          break;
      }
                
			case SP_TYPE:{
				// The station type and subtype are boxed as `Long` to match the numeric type of
				// the other integer codes.
				value = new Long(realStation.stationDescription.mType.getStationType());
				break;
			}
			case SP_SUB_TYPE:{
				value = new Long(realStation.stationDescription.mSubtype.getStationSubtype());
				break;
			}
			case SP_ROOM_ID:{
				// The stored "roomId" must be an `Integer`, or the cast throws. A missing key
				// gives 0.
				if(realStation.getCustomProperties().get("roomId") != null)
					value = new Long(((Integer)realStation.getCustomProperties().get("roomId")).longValue());
				else
					value = new Long(0);
				break;
			}
			case SP_RECORD_TIME:{
				// A missing "recordTime" falls back to `ISDKConstants.DEFAULT_SHOUT_RECORD_TIME`.
				// A stored value must be an `Integer`.
				if(realStation.getCustomProperties().get("recordTime") != null)
					value = new Long(((Integer)realStation.getCustomProperties().get("recordTime")).longValue());
				else
					value = new Long(ISDKConstants.DEFAULT_SHOUT_RECORD_TIME);
				break;
			}
			case SP_ST_DESC:{
				// This case and the three text cases after it turn a null description field into
				// "", so callers never receive null for these codes.
				if (realStation.getStationDescription().getAbout() == null)
					value = "";
				else
					value = realStation.getStationDescription().getAbout();
				break;
			}		
			case SP_ST_ICON:{
				if (realStation.getStationDescription().getIconURL() == null)
					value = "";
				else
					value = realStation.getStationDescription().getIconURL();
				break;
			}	
			case SP_FULL_NAME:{
				if (realStation.getStationDescription().getName() == null)
					value = "";
				else
					value = realStation.getStationDescription().getName();
				break;
			}
			case SP_SHORT_NAME:{
				if (realStation.getStationDescription().getTitleName() == null)
					value = "";
				else
					value = realStation.getStationDescription().getTitleName();
				break;
			}
			case SP_PARTNER_URL:{
				// Gives the provider image address only when the URL exists and its text is
				// non-empty; otherwise it gives "".
				URL imageURL = realStation.getStationProviderImageUrl();
				if(imageURL != null){
					url = imageURL.toString();
					value = url;
					// `value` is never null at this point, so the empty-string test alone decides
					// whether to keep it.
					if(value != null && !url.equals("")){ 
						break;
					}
				}	
				// Reached when the URL is null or its text is empty.
				value = "";
				break;
			}	
		    case SP_LIKE_U_URL:{
		        // The description builds the icon address from the station passed in. This case
		        // and the three after it share that shape.
		        url = realStation.getStationDescription().getLikeIconURL(realStation);
		        
				value = url;
				
				// A null or empty address is replaced by a fixed default icon. The other three
				// icon cases do the same with their own defaults.
				if(StringUtility.isEmpty(url)){
					value = new String("http://static.example/action/like_unpressed_new.png");
				}      
				break;
		    }
            
            case SP_DISLIKE_U_URL:{
                url = realStation.getStationDescription().getDislikeIconURL(realStation);
                
                value = url;
                
                if(StringUtility.isEmpty(url)){
                    value = new String("http://static.example/action/dislike_unpressed_new.png");
                }      
                break;
            }
            
            case SP_LIKE_S_URL:{
                url = realStation.getStationDescription().getLikeSelectedIconURL(realStation);
                
                value = url;
                
                if(StringUtility.isEmpty(url)){
                    value = new String("http://static.example/action/like_pressed_new.png");
                }      
                break;
            }
            
            case SP_DISLIKE_S_URL:{
                url = realStation.getStationDescription().getDislikeSelectedIconURL(realStation);
                
                value = url;
                
                if(StringUtility.isEmpty(url)){
                    value = new String("http://static.example/action/dislike_pressed_new.png");
                }      
                break;
            }
            
            case SP_ST_ID_STRING:{
                // Empty or null station-manager ids become "", so the caller always gets a
                // `String`.
                String stationManagerStationId = realStation.getStationManagerId();
                if (StringUtility.isNotEmpty(stationManagerStationId)) {
                    value = stationManagerStationId;
                }
                else {
                    value = "";
                }
                break;
            }
			default:{
				// Unknown codes give null, which callers must handle.
				value = null;
				break;
			}		
		}
		
		return value;
	}

	/**
	 * Most cases work through the `Content` interface. `CP_NORMAL_SPEED`,
	 * `CP_ADD_TO_PRESET_STATE`, `CP_TIMESTAMP`, `CP_RATING_IMG_URL`, `CP_RELEVANCE_INFO`,
	 * `CP_STATION_ID` and the icon codes cast to `ContentImpl`, so content of another class throws
	 * there.
	 */
	@Override
	public Object getParameter(Content content, int contentParamCode) {
		Content realContent = content;
		Object value;
		
		switch(contentParamCode){
			case CP_TOTAL_LIKES:{
				// The cast to long truncates the rating; for example 4.7 becomes 4. `CP_RATING`
				// returns the full `Double`.
				value = new Long((long)realContent.getContentRating());
				break;
			}
			case CP_SPEED:{
				// speed is read from the content's custom properties
				value = (realContent.getCustomProperties().get("speed") != null) ? (Integer) realContent.getCustomProperties().get("speed") : new Integer(-1);
				break;
			}
			case CP_NORMAL_SPEED:{
				int retVal = -1;
				
				// Only new-protocol content with an "averageSpeed" entry gets a real value; all
				// other content keeps -1. The entry must be a `Double`.
				if(((ContentImpl)realContent).isUsingNewProtocol() && ((ContentImpl)realContent).properties.get("averageSpeed") != null) 
				{
					/* Scale by 0.44704 (miles per hour to metres per second) */
					Double avgSpeed = (Double) ((ContentImpl)realContent).properties.get("averageSpeed");
					// The int cast truncates toward zero. For example 60.0 × 0.44704 = 26.8224,
					// which gives 26.
					retVal = (int) ((avgSpeed) * 0.44704);										
				}			
				value = new Integer(retVal);
				break;
			}
			case CP_NUM_REVIEWS:{
				value = new Long(realContent.getContentReviewCount());
				break;
			}
			case CP_LIKED:{
				value = (realContent.getLikeStatus()==LikeStatus.LIKE) ? Boolean.TRUE : Boolean.FALSE;
				break;
			}
			
			case CP_ADD_TO_PRESET_STATE:{
				// The state is 0 when the parent station is not featured, 1 when featured and
				// adding is allowed, and 2 when featured but adding is not allowed.
				int addToPresetState = 0;
				// Assumes the content has a parent station; a null parent throws here.
				boolean isFeatured = ((ContentImpl)realContent).getParentStation().isFeatured();
				boolean canAddToPresets = ((ContentImpl)realContent).getCanAddToPresets();
				
		                  if(isFeatured && canAddToPresets){
		                	  addToPresetState = 1;
		                  }else if(isFeatured && !canAddToPresets){
		                	  addToPresetState = 2;
		                  }
		                  
		                  ALog.d(TAG, "returned CAN_ADD_TO_PRESET_STATE value is : " + String.valueOf(addToPresetState));
		                  value = new Integer(addToPresetState);
		                  break;
			}
			
			case CP_TIMESTAMP:{
				value = new Long(((ContentImpl)realContent).publishedTime);
				break;
			}
			case CP_CAN_PLAY:{
				// This case and the following action flags are TRUE whenever the named action's
				// availability is anything other than NA.
				value = ( realContent.getActionDefinition(ContentAction.PLAY)
                    .getAvailability() != ActionAvailability.NA)
					? Boolean.TRUE
					: Boolean.FALSE;
				break;
			}
			case CP_CAN_PAUSE:{
				value = ( realContent.getActionDefinition(ContentAction.PAUSE)
                    .getAvailability() != ActionAvailability.NA)
					? Boolean.TRUE
					: Boolean.FALSE;
				break;
			}
			case CP_CAN_NEXT:{
				value = ( realContent.getActionDefinition(ContentAction.FORWARD)
                    .getAvailability() != ActionAvailability.NA)
					? Boolean.TRUE
					: Boolean.FALSE;
				break;
			}
			case CP_CAN_BACK:{
				value = ( realContent.getActionDefinition(ContentAction.REVERSE)
                    .getAvailability() != ActionAvailability.NA)
					? Boolean.TRUE
					: Boolean.FALSE;
				break;
			}
			case CP_CAN_CHANGE:{
				value = ( realContent.getActionDefinition(ContentAction.CHANGE)
                    .getAvailability() != ActionAvailability.NA)
					? Boolean.TRUE
					: Boolean.FALSE;
				break;
			}
			case CP_CAN_TIMESHIFT:{
				value = (realContent.getActionDefinition(ContentAction.TIMESHIFT)
                    .getAvailability() != ActionAvailability.NA) ? Boolean.TRUE
					: Boolean.FALSE;
				break;
			}
			case CP_CAN_LIKE:{
                // the like button is shown when the LIKE action exists
                    value = ( realContent.getActionDefinition(ContentAction.LIKE)
                        .getAvailability() != ActionAvailability.NA)
                    ? Boolean.TRUE
                    : Boolean.FALSE;
				break;
			}
			case CP_CAN_DISLIKE:{
                // the dislike button is shown when the DISLIKE action exists
                    value = ( realContent.getActionDefinition(ContentAction.DISLIKE)
                        .getAvailability() != ActionAvailability.NA)
                    ? Boolean.TRUE
                    : Boolean.FALSE;
                break;
			}
			case CP_CAN_UNVOTE:{
				// Reads the `LIKE` action, so it always matches `CP_CAN_LIKE`.
				value = ( realContent.getActionDefinition(ContentAction.LIKE)
                    .getAvailability() != ActionAvailability.NA)
					? Boolean.TRUE
					: Boolean.FALSE;
				break;
			}
			
			case CP_DISLIKED:{
				LikeStatus status = realContent.getLikeStatus();
				value = (status == LikeStatus.DISLIKE) ? Boolean.TRUE : Boolean.FALSE;
				break;
			}
			
			case CP_HIDE_PROGRESS_BAR:{			    
				value = realContent.getHideProgressBar() ? Boolean.TRUE : Boolean.FALSE;
				break;
			}
			
			case CP_LON: {
                    // Content without a location reports 0.0 for both longitude and latitude.
                    LatLongLocation loc = realContent.getLatLongLocation();
                    value = (loc != null) ? new Double(loc.getLongitude()) : new Double(0);
                    break;
            }
    
             case CP_LAT: {
                    LatLongLocation loc = realContent.getLatLongLocation();
                    value = (loc != null) ? new Double(loc.getLatitude()) : new Double(0);
                    break;
             }
			
			case CP_RATING: {
			    value = new Double(realContent.getContentRating());
			    break;
			}
			
			case CP_AUDIO_URL:{
				// Null URLs become "". A non-null one is returned as its string form.
				value = (realContent.getContentURL() != null)?realContent.getContentURL().toString():"";
				break;
			}
			case CP_TITLE:{
				value = (realContent.getTitle() != null)?realContent.getTitle():"";
				break;
			}
			case CP_IMAGE_URL:{
				value = (realContent.getContentImageURL() != null) ? realContent.getContentImageURL().toString():"";
				break;
			}
			case CP_LOC_STRING:{
				value = (realContent.getDescription1() != null)?realContent.getDescription1():"";
				break;
			}
			case CP_USERNAME: {
				// Falls back from source to title, then to "". A name that is present but empty is
				// skipped just like null.
				value = StringUtility.isNotEmpty(realContent.getSource()) ? realContent.getSource() : (StringUtility.isNotEmpty(realContent.getTitle()) ? realContent.getTitle() : "");
				break;
			}
			case CP_ZIP: {
				value = StringUtility.isNotEmpty(realContent.getZip()) ? realContent.getZip() : "";
				break;
			}
			case CP_ADDRESS1: {
				// Uses the street address, then description line one, then "".
				value = StringUtility.isNotEmpty(realContent.getStreetAddress()) ? realContent.getStreetAddress() : (StringUtility.isNotEmpty(realContent.getDescription1()) ? realContent.getDescription1() : "");
				break;
			}
			case CP_STATE: {
				value = StringUtility.isNotEmpty(realContent.getState()) ? realContent.getState() : "";
				break;
			}
			case CP_CITY: {
				value = StringUtility.isNotEmpty(realContent.getCity()) ? realContent.getCity() : "";
				break;
			}
			case CP_PHONE: {				
				value = StringUtility.isNotEmpty(realContent.getPhone()) ? realContent.getPhone() : "";
				break;
			}
			case CP_FULL_ADDRESS: {
				value = StringUtility.isNotEmpty(realContent.getFormattedAddress()) ? realContent.getFormattedAddress() : "";
				break;
			}
			case CP_ADDRESS2: {
				// Always empty; there is no second address line to read.
				value = "";
				break;
			}
			case CP_COUNTRY_CODE: {
				// Defaults to "us" when no country code is present.
				value = StringUtility.isNotEmpty(realContent.getCountryCode()) ? realContent.getCountryCode() : "us";
				break;
			}

			case CP_LANG_CODE: {
				// The language code is fixed at "en" for all content.
				value = "en";
				break;
			}
			
			case CP_RATING_IMG_URL: {
				// Only content on an LBS parent station gets a rating image; all others get "". A
				// non-empty "ratingImage" property wins outright.
				if( ((ContentImpl)realContent).getParentStation().getStationClass() == StationClass.LBS) {
				    if ((realContent.getCustomProperties().get("ratingImage") != null) && (!realContent.getCustomProperties().get("ratingImage").equals(""))) {
				                value = (String)realContent.getCustomProperties().get("ratingImage");
				            } else {
				                double rating = realContent.getContentRating();
				                // Without a stored image, a rating of 0 or below gives "".
				                if (rating > 0) {
				                    String url = null;
				                    // The provider's own image URL is preferred over the address
				                    // built below.
				                    URL tempURL = ((ContentImpl) realContent).getContentProviderImageURL(); 
				                    if (tempURL != null) {
				                        url = tempURL.toString();
				                    }
				                    if (url == null || "".equals(url.toString())) {
				                        // The "#.0" pattern keeps one decimal: 4.5 gives "4.5", 4
				                        // gives "4.0", and 0.5 gives ".5", which becomes part of
				                        // the built address.
				                        NumberFormat formatter = new DecimalFormat("#.0");
				                        url = "http://images.example:4321/button_img/yelp_stars_" + formatter.format(rating) + ".png";
				                    }
				                    value = url;
				                } else {
				                    value = "";
				                }
				            }
				} else {
				    value = "";             
				}
				
				break;
			}
			case CP_CONTENT_PROVIDER: {
				value = "";
				// Search results report their "htmlAttributions" property, which may be any
				// object. Other content reports the provider name or "".
				if(realContent instanceof SearchContent){
				    if(realContent.getCustomProperties() != null && realContent.getCustomProperties().containsKey("htmlAttributions")){
				        value = realContent.getCustomProperties().get("htmlAttributions");
				    }
				} else {
					value = StringUtility.isNotEmpty(realContent.getContentProviderName()) ? realContent.getContentProviderName(): "";
				}
				break;
			}
			case CP_CONTENT_PROVIDER_URL: {
				value = realContent.getContentProviderLogoURL() != null ? realContent.getContentProviderLogoURL().toString() : "";
				break;
			}
			case CP_RELEVANCE_INFO: {
			    String relText = "";
			    
				// Only content on an LBS parent station gets relevance text; all other content
				// yields "".
				if(((ContentImpl)realContent).getParentStation().getStationClass() == StationClass.LBS) {
                    relText = realContent.getRelevanceInfo();
                    long publishTime = realContent.getPublishedTime();
				    // When the text contains the `%TIME%` marker, the whole text is replaced by
				    // the translated time for the current locale and publish time, rather than the
				    // marker being substituted in place.
				    if ((relText != null) && (relText.indexOf("%TIME%") != -1)) {                       
				        relText = ContentImplHelper.getTranslatedTimeRelevanceInfo(ProtocolTransactionManager.getInstance().getLocale(), publishTime);
				    }
				}
				
				value = StringUtility.isNotEmpty(relText) ? relText : "";      
				break;
			}
			case CP_STATION_ID: {
                // Null or empty source ids become "".
                String stationManagerSourceId = ((ContentImpl)realContent).getSourceStationManagerId();
                value = StringUtility.isNotEmpty(stationManagerSourceId) ? stationManagerSourceId : "";
                break;
			}
	        case CP_LIKE_U_URL:{
	            // The icons come from the parent station's description. With no parent or no
	            // description the result is "" rather than the default icon.
	            StationImpl station = ((ContentImpl)realContent).getParentStation();
	            
	            if(station != null && station.getStationDescription() != null) {
		            String likeIconURL = station.getStationDescription().getLikeIconURL(station);
		            value = likeIconURL;
		            
		            // True when the address is null or empty. The fixed default icon is then used;
		            // the next three cases follow the same rule.
		            if(!StringUtility.isNotEmpty(likeIconURL)){
		                value = new String("http://static.example/action/like_unpressed_new.png");
		            }
	            } else {
	                value = "";
	            }
	            
	            break;
	        }
	        
            case CP_DISLIKE_U_URL:{                
                StationImpl station = ((ContentImpl)realContent).getParentStation();
                
                if(station != null && station.getStationDescription() != null) {
                    
                    String dislikeIconURL = station.getStationDescription().getDislikeIconURL(station);
                    value = dislikeIconURL;
                    
                    if(!StringUtility.isNotEmpty(dislikeIconURL)){
                        value = new String("http://static.example/action/dislike_unpressed_new.png");
                    }
                } else {
                    value = "";
                }
                
                break;
            }
	        
            case CP_LIKE_S_URL:{                
                StationImpl station = ((ContentImpl)realContent).getParentStation();
                
                if(station != null && station.getStationDescription() != null) {
                    
                    String likeSelectedIconURL = station.getStationDescription().getLikeSelectedIconURL(station);
                    value = likeSelectedIconURL;
                    
                    if(!StringUtility.isNotEmpty(likeSelectedIconURL)){
                        value = new String("http://static.example/action/like_pressed_new.png");
                    }
                } else {
                    value = "";
                }
                
                break;
            }
	        
            case CP_DISLIKE_S_URL:{
                StationImpl station = ((ContentImpl)realContent).getParentStation();
                
                if(station != null && station.getStationDescription() != null) {
                    
                    String dislikeSelectedIconURL = station.getStationDescription().getDislikeSelectedIconURL(station);
                    value = dislikeSelectedIconURL;
                    
                    if(!StringUtility.isNotEmpty(dislikeSelectedIconURL)){
                        value = new String("http://static.example/action/dislike_pressed_new.png");
                    }
                } else {
                    value = "";
                }
                
                break;
            }
            default:{
				// Unknown content codes give null.
				value = null;
				break;
			}		
		}
		
		return value;
	}

	/**
	 * Stores the listener on the session, which must be a `SessionImpl`.
	 */
	@Override
	public void registerContentDeletedListener(Session session, ContentDeletedListener listener) {
		((SessionImpl)session).setContentDeletedListener(listener);	
	}
	
	@Override
	public void registerThirdPartyConnectivityListener(Session session,
	                 ThirdPartyConnectivityListener listener) {
		((SessionImpl)session).setThirdPartyConnectivityListener(listener);
	}

	/**
	 * The session argument is not read. The id goes straight to the station manager singleton, and
	 * its result is returned.
	 */
	@Override
	public boolean removeStationByChannelId(Session session, String removeStationId) {
		return StationManagerImpl.Instance.removeStationByChannelId(removeStationId);
	}

    
}
