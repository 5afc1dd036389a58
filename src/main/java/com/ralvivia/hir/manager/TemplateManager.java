package com.ralvivia.hir.manager;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.ralvivia.hir.R;
import com.ralvivia.hir.handler.DeviceDescriptionHandler;
import com.ralvivia.hir.irap.IRAPTemplateOp;
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.JSONHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the JSON map for each template ID pair from a raw resource plus the current AhaManager
 * state. The operand members are reused across calls, so any image ID, visibility or active state
 * set on them stays until a later call sets it again or setLanguageId recreates them.
 */
public class TemplateManager
{
    // Data Members
    // Singleton instance
    private static TemplateManager m_instance  = null;

    // Image Size Array, indexed by image size ID
    private Point[] m_supportedImageSizes      = new Point[10];
    // Bluetooth Adapter Object used for device name
    private BluetoothAdapter m_bluetoothAdapter = null;

    // Upper Operation Used to update static JSON strings
    private Map<String, Object> m_upperOpMap;

    // Individual Upper Operands used to control Template
    IRAPTemplateOp m_viewListUpperOp;
    IRAPTemplateOp m_15secBackUpperOp;
    IRAPTemplateOp m_navigateUpperOp;
    IRAPTemplateOp m_playPauseUpperOp;
    IRAPTemplateOp m_likeUpperOp;
    IRAPTemplateOp m_dislikeUpperOp;
    IRAPTemplateOp m_callUpperOp;
    IRAPTemplateOp m_30secSkipUpperOp;
    IRAPTemplateOp m_viewTextUpperOp;
    IRAPTemplateOp m_replyUpperOp;

    // Used to update static JSON strings
    private Map<String, Object> m_lowerOpMap;

    // Individual Lower Operands used to control Template
    IRAPTemplateOp m_timelineDownLowerOp;
    IRAPTemplateOp m_timelineUpLowerOp;
    IRAPTemplateOp m_15secBackLowerOp;
    IRAPTemplateOp m_30secSkipLowerOp;
    IRAPTemplateOp m_dislikeLowerOp;
    IRAPTemplateOp m_likeLowerOp;
    IRAPTemplateOp m_playPauseLowerOp;

    // Language variables
    private int    m_languageId         = 0;    // Supported Language: 0 =
                                                // English, 1 = French, 2 = Spanish

    // Contains the current template ID
    private int    m_templateId1        = 1;

    // Contains the second level template ID
    private int    m_templateId2;

    // Constructor/Instance Code
    private TemplateManager()
    {
        // Set supported image sizes
        m_supportedImageSizes[0] = new Point(100, 100); // 0: Large
        // Size IDs are the last decimal digit of a full image ID (see getFullImageId), so this
        // array can hold at most ten sizes, 0 to 9. Slots 5 to 9 stay null until
        // setImageSizeForIndex fills them.
        m_supportedImageSizes[1] = new Point(32, 32); // 1: Med (Station
        // Favorites)
        m_supportedImageSizes[2] = new Point(150, 50); // 2: Wide
        m_supportedImageSizes[3] = new Point(100, 24); // 3: Short
        m_supportedImageSizes[4] = new Point(48, 48); // 4: Small

        // Must run in the constructor because it loads the operand maps and creates every
        // IRAPTemplateOp member, and getUpperOpList and getLowerOpList dereference them.
        setLanguageId(0); // Set-up current language
    }

    public static TemplateManager getInstance()
    {
        // If instance is null, create it
        if (m_instance == null)
        {
            // Create the instance
            m_instance = new TemplateManager();
        }
        // Return instance
        return m_instance;
    }

    // Instance/Member Functions
    // Gets a template with the given template JSON object
    public Map<String, Object> getTemplate(int templateId1, int templateId2,
            Map<String, Object> json)
    {
        // Create empty map to ensure never null
        Map<String, Object> resultTemplateJson = new LinkedHashMap<String, Object>();

        // Only these eight (templateId1, templateId2) pairs are built; any other pair returns the
        // empty map created above. A call with json null never changes m_templateId1, even for
        // template 1 or 2.
        if (templateId1 == 1 && templateId2 == 1)
        {
            // If Template 1(1)
            resultTemplateJson = getTemplate1_1(json);
        }
        else if (templateId1 == 4 && templateId2 == 0)
        {
            // If Template 4(0)
            resultTemplateJson = getTemplate4_0(json);
        }
        else if (templateId1 == 5 && templateId2 == 0)
        {
            // If Template 5(0)
            resultTemplateJson = getTemplate5_0(json);
        }
        else if (templateId1 == 2 && templateId2 == 0)
        {
            // If Template 2(0)
            resultTemplateJson = getTemplate2_0(json);
        }
        else if (templateId1 == 0 && templateId2 == 2)
        {
            // If Template 0(2)
            resultTemplateJson = getTemplate0_2(json);
        }
        else if (templateId1 == 6 && templateId2 == 0)
        {
            // If Template 6(0)
            resultTemplateJson = getTemplate6_0(json);
        }
        else if (templateId1 == 7 && templateId2 == 0)
        {
            // If Template 7(0)
            resultTemplateJson = getTemplate7_0(json);
        }
        else if (templateId1 == 3 && templateId2 == 0)
        {

            // If Template 3(0)
            resultTemplateJson = getTemplate3_0(json);
        }

        // Only templates 1 and 2 are remembered as the current template
        if (json != null && (templateId1 == 1 || templateId1 == 2))
        {
            // Store new Template ID
            m_templateId1 = templateId1;
        }

        return resultTemplateJson;
    }

    // Gets the Template 1(1) JSON
    protected Map<String, Object> getTemplate1_1(Map<String, Object> json)
    {
        // Default template
        Map<String, Object> templateJson = JsonManager.getInstance()
                .getJsonResource(R.raw.template_1_1_1);

        // Placeholder Lists for updating data
        ArrayList<Object> imageList = new ArrayList<Object>();
        ArrayList<Object> informationList = new ArrayList<Object>();

        // Created on the first uncached image and stays null while every image is cached, which
        // skips the image fetch at the end.
        ArrayList<String> uncachedImageURLStrings = null;
        int uncachedImageCount = 0;

        // Everything below shares one try. An exception partway through leaves templateJson with
        // only what was already put (possibly just the default resource), which is still returned.
        // URLs already queued are still fetched.
        try
        {
            // Get AHA Data
            Content theContent = AhaManager.getInstance()
                    .getCurrentContent();
            Station theStation = AhaManager.getInstance()
                    .getCurrentStation();
            // Without a current station nothing else can be filled, so the default resource is
            // returned unchanged and no image fetch starts.
            if (theStation == null)
            {
                // Err case so just return the
                // default
                return templateJson;
            }
            URL providerURL = (theStation
                    .getStationProviderImageUrl());
            // Set when the provider image path contains the provider name, either all lowercase or
            // capitalized. It switches the like/dislike icons from the 1/2 pair to the 10/11 pair.
            boolean isSlacker = false; // flag for Slacker icon pair
            if (providerURL != null
                    && ((theStation.getStationProviderImageUrl()
                            .getPath().contains("slacker")) || (theStation
                            .getStationProviderImageUrl()
                            .getPath().contains("Slacker"))))
            {
                isSlacker = true; // this is Slacker Station,
                // use
                // Slacker like icons
            }

            // Top Left: New Content
            int newContentImageId = 0;
            // 9 when AhaManager reports new content, otherwise 0.
            if (AhaManager.getInstance().hasNewContent() == true)
            {
                newContentImageId = 9;
            }

            // Top Right: Like/Dislike
            int likeImageId = 0;
            // A like status icon is shown only when there is content. With no content, or a status
            // other than LIKE or DISLIKE, likeImageId stays 0.
            if (theContent != null
                    && AhaManager.getInstance()
                            .getCurrentLikeStatus() == LikeStatus.LIKE)
            {
                // If Slacker, use Slacker like foot
                if (isSlacker == true)
                {
                    likeImageId = 10;
                }
                else
                {
                    likeImageId = 1;
                }
            } 
            else if (theContent != null
                    && AhaManager.getInstance()
                            .getCurrentLikeStatus() == LikeStatus.DISLIKE)
            {
                // If Slacker, use Slacker dislike foot
                if (isSlacker == true)
                {
                    likeImageId = 11;
                }
                else
                {
                    likeImageId = 2;
                }
            }

            // STATION IMAGE / INFO AREA
            {
                // The order of additions fixes the informationList order: station, current title,
                // description 1, description 2, relevance, device.
                ArrayList<Object> stationImageList = new ArrayList<Object>();

                // Place holder map
                Map<String, Object> recordJson = new LinkedHashMap<String, Object>();

                // Station Name
                Map<String, Object> stationInfoValue = new LinkedHashMap<String, Object>();

                String stationName = theStation
                        .getStationDescription().getTitleName();

                // If content exists and isPlaying() is true but the playback state has not reached
                // PLAYBACK_STATE_PLAYING yet, "Loading..." replaces the station name.
                if (theContent != null
                        && AhaManager.getInstance().isPlaying())
                {
                    if (AhaManager.getInstance()
                        .getAhaPlaybackState() != PlaybackState.PLAYBACK_STATE_PLAYING)
                    {
                        stationName = "Loading...";
                    }
                }
                // Add the result to the sub list map
                stationInfoValue.put("value", stationName);

                // Add one image for station name
                recordJson.put("id", 20);
                stationImageList.add(recordJson);

                // Also add 1 image for station icon
                recordJson = new LinkedHashMap<String, Object>();
                // The station icon goes out with size ID 1 (32x32), so image 37 becomes full ID
                // 371. A malformed icon URL throws here, and the outer catch then ends the build
                // of this template.
                int imageId = ImageManager
                        .getInstance()
                        .getImageId(
                                new URL(theStation
                                        .getStationDescription()
                                        .getIconURL()));
                // Add the result to the sub list map
                recordJson.put(
                        "id",
                        TemplateManager.getInstance()
                                .getFullImageId(imageId, 1));
                stationImageList.add(recordJson);

                // Add the station image list to main image list
                stationInfoValue
                        .put("imageList", stationImageList);

                // Add to main list
                informationList.add(stationInfoValue);
            }

            // CURRENT TITLE INFO AREA
            {
                ArrayList<Object> currentTitleImageList = new ArrayList<Object>();
                Map<String, Object> recordJson = new LinkedHashMap<String, Object>();

                // Music Note Icon
                recordJson.put("id", 22);
                currentTitleImageList.add(recordJson);

                // Add current like status icon
                recordJson = new LinkedHashMap<String, Object>();
                recordJson.put("id", likeImageId);
                currentTitleImageList.add(recordJson);

                // Now add the record map to the full list
                Map<String, Object> currentTitleInfoValue = new LinkedHashMap<String, Object>();
                // No Content -> Loading...
                String currentTitle = "Loading...";

                // Without content the title row shows "Loading...". With content, a null title
                // becomes "" so the value is never null.
                if (theContent != null)
                {
                    currentTitle = theContent.getTitle();
                    if (currentTitle == null)
                    {
                        currentTitle = "";
                    }
                }
                currentTitleInfoValue.put("value",
                        currentTitle);
                // this is how you add the image list!
                currentTitleInfoValue.put("imageList",
                        currentTitleImageList);

                // Add the Current Title to the
                // information list
                informationList.add(currentTitleInfoValue);
            }

            // Description 1
            {
                Map<String, Object> description1InfoValue = new LinkedHashMap<String, Object>();
                String desc1Name = "";
                // A null description becomes "", the same as having no content.
                if (theContent != null)
                {
                    desc1Name = theContent.getDescription1();
                    if (desc1Name == null)
                    {
                        // Set to empty if not defined
                        desc1Name = "";
                    }
                }
                description1InfoValue.put("value",
                        desc1Name);
                ArrayList<Object> description1Images = new ArrayList<Object>();
                description1InfoValue.put("imageList",
                        description1Images);
                informationList
                        .add(description1InfoValue);
            }

            // Description 2
            {
                Map<String, Object> description2InfoValue = new LinkedHashMap<String, Object>();
                String desc2Name = "";
                if (theContent != null)
                {
                    desc2Name = theContent.getDescription2();
                    if (desc2Name == null)
                    {
                        // Set to empty if not defined
                        desc2Name = "";
                    }
                }
                description2InfoValue.put("value",
                        desc2Name);
                ArrayList<Object> description2Images = new ArrayList<Object>();
                description2InfoValue.put("imageList",
                        description2Images);
                informationList
                        .add(description2InfoValue);
            }

            // Relevance Info
            {
                Map<String, Object> relevanceInfoValue = new LinkedHashMap<String, Object>();
                String relevance = "";
                if (theContent != null)
                {
                    // Location-based stations show the content's own relevance text. All other
                    // stations show its published time translated for the protocol locale.
                    if (theStation.getStationClass() == StationClass.LBS)
                    {
                        relevance = theContent
                                .getRelevanceInfo();
                    }
                    else
                    {
                        relevance = ContentImplHelper
                                .getTranslatedTimeRelevanceInfo(
                                        ProtocolTransactionManager
                                                .getInstance()
                                                .getLocale(),
                                        theContent.getPublishedTime());
                    }
                    if (relevance == null)
                    {
                        // Set to empty if not defined
                        relevance = "";
                    }
                }
                relevanceInfoValue.put("value",
                        relevance);
                ArrayList<Object> relevanceImages = new ArrayList<Object>();
                relevanceInfoValue.put("imageList",
                        relevanceImages);
                informationList
                        .add(relevanceInfoValue);
            }

            // DEVICE IMAGE / INFO AREA
            {
                Map<String, Object> deviceInfoValue = new LinkedHashMap<String, Object>();
                // The adapter is fetched once and kept in the member for later calls.
                if (m_bluetoothAdapter == null)
                {
                    m_bluetoothAdapter = BluetoothAdapter
                            .getDefaultAdapter();
                }
                String deviceName = m_bluetoothAdapter
                        .getName();
                // Falls back to the device model name when the adapter reports no name.
                if (deviceName == null)
                {
                    deviceName = Build.MODEL;
                }
                // Add the result to the sub list map
                deviceInfoValue.put("value",
                        deviceName);

                ArrayList<Object> deviceInfoImages = new ArrayList<Object>();
                Map<String, Object> recordJson = new LinkedHashMap<String, Object>();
                // Add one image for device icon
                recordJson.put("id", 23);
                deviceInfoImages.add(recordJson);

                // Add the station image list to main image list
                deviceInfoValue.put("imageList",
                        deviceInfoImages);

                // Add to main list
                informationList.add(deviceInfoValue);
            }

            // Create the New Content Icon & Add to
            // list
            Map<String, Object> imageValue = new LinkedHashMap<String, Object>();
            // imageList always gets five entries in this order: new content, pause, rating,
            // content image, provider image. An entry with nothing to show still takes its slot,
            // with id 0 (id 3 for the rating).
            imageValue.put("id", newContentImageId);
            imageList.add(imageValue);

            // Create Pause Icon & Add to list
            int pauseImageId = 0;
            // 4 only when content exists and is not playing, otherwise 0.
            if (theContent != null
                    && AhaManager.getInstance().isPlaying() == false)
            {
                pauseImageId = 4;
            }
            imageValue = new LinkedHashMap<String, Object>();
            imageValue.put("id", pauseImageId);
            imageList.add(imageValue);

            // Create the Content Provider Icon
            // (Ratings) & Add to list
            imageValue = new LinkedHashMap<String, Object>();
            if (theContent != null)
            {
                // The rating icon uses size ID 3 (100x24). A missing URL, a lookup failure or
                // having no content all fall back to id 3.
                if (theContent.getContentProviderImageURL() != null)
                {
                    try
                    {
                        // Get the image ID
                        int imageId = ImageManager
                                .getInstance()
                                .getImageId(
                                        theContent
                                                .getContentProviderImageURL());
                        int fullImageId = TemplateManager
                                .getInstance()
                                .getFullImageId(imageId, 3);
                        imageValue.put("id",
                                fullImageId);
                        HIRLog.debug("RATINGPROBLEM","RATINGPROBLEM CALLED, imageId="+imageId+" fullImageId="+fullImageId);
                    }
                    catch (Exception e)
                    {
                        // Default No Image to catch
                        // exception
                        imageValue.put("id", 3);
                    }
                }
                else
                {
                    // Doesn't have a rating icon so
                    // use the
                    // default no image (only change
                    // IDs)
                    imageValue.put("id", 3);
                }
            }
            else
            {
                // Set to default to catch error
                imageValue.put("id", 3);
            }
            imageList.add(imageValue);

            // Create the Content Image & Add to list
            imageValue = new LinkedHashMap<String, Object>();
            if (theContent != null)
            {
                try
                {
                    // A null content image URL throws here and is caught, which leaves id 0. An
                    // empty URL string falls back to the station icon URL.
                    String contentIconULR = theContent
                            .getContentImageURL().toString();
                    if (contentIconULR == null
                            || contentIconULR.length() <= 0)
                    {
                        // Default to station URL
                        contentIconULR = theStation
                                .getStationDescription()
                                .getIconURL();
                    }
                    // Uncached images are not looked up now. Id 0 is sent and the URL is queued;
                    // after the template is built the queued images are fetched and a template
                    // update is sent.
                    if (ImageManager.getInstance()
                            .getImageCacheExists(contentIconULR) == false)
                    {
                        // The count is 0 only before the first queued URL, so the list is created
                        // once. The provider branch checks for null instead, which covers the same
                        // case.
                        if (uncachedImageCount == 0)
                        {
                            uncachedImageURLStrings = new ArrayList<String>();
                        }
                        uncachedImageCount++;
                        imageValue.put("id", 0);
                        uncachedImageURLStrings
                                .add(contentIconULR);
                    }
                    else
                    {
                        // The content image uses size ID 0 (100x100).
                        int imageId = ImageManager
                                .getInstance().getImageId(
                                        new URL(
                                                contentIconULR));
                        imageValue.put(
                                "id",
                                TemplateManager
                                        .getInstance()
                                        .getFullImageId(
                                                imageId,
                                                0));
                    }
                }
                catch (Exception e)
                {
                    // Default No Image to catch
                    // exception
                    imageValue.put("id", 0);
                }
            }
            else
            {
                // Set to default to catch error
                imageValue.put("id", 0);
            }
            imageList.add(imageValue);

            // Create the Third Party Image & Add to
            // list
            imageValue = new LinkedHashMap<String, Object>();
            if (theStation.getStationProviderImageUrl() == null)
            {
                imageValue.put("id", 0);
            }
            else
            {
                boolean setDefaultFlag = false;
                try
                {
                    if (ImageManager
                            .getInstance()
                            .getImageCacheExists(
                                    theStation
                                            .getStationProviderImageUrl()
                                            .toString()) == false)
                    {
                        imageValue.put("id", 0);
                        // Records that the id is already 0 and the URL already queued, so the
                        // catch below does not set the id again.
                        setDefaultFlag = true;
                        if (uncachedImageURLStrings == null)
                        {
                            uncachedImageURLStrings = new ArrayList<String>();
                        }
                        uncachedImageCount++;
                        uncachedImageURLStrings
                                .add(theStation
                                        .getStationProviderImageUrl()
                                        .toString());
                    }
                    else
                    {
                        // The provider image uses size ID 2 (150x50).
                        int imageId = ImageManager
                                .getInstance().getImageId(
                                        theStation
                                                .getStationProviderImageUrl());
                        int fullImageId = TemplateManager
                                .getInstance()
                                .getFullImageId(imageId, 2);
                        imageValue.put("id",
                                fullImageId);
                    }
                }
                catch (Exception e)
                {
                    if (setDefaultFlag == false) {
                        // Default No Image to catch
                        // exception
                        imageValue.put("id", 0);
                    }
                }
            }
            imageList.add(imageValue);

            // Add the new image list & info list
            // into the returned JSON
            @SuppressWarnings("unchecked")
            Map<String, Object> poi = (Map<String, Object>) templateJson
                    .get("poiInformation");

            // Create the Operation List
            if (theContent != null)
            {
                // Only create the operation lists when there is content
                ArrayList<Object> newUpperOpList = getUpperOpList();

                ArrayList<Object> newLowerOpList = getLowerOpList();

                // Now create the new operation list
                ArrayList<Object> newOpArray = new ArrayList<Object>();
                // operationList becomes a two-element array: upper list first, lower list second.
                // Without content, the operationList from the default resource is kept.
                newOpArray.add(newUpperOpList);
                newOpArray.add(newLowerOpList);
                templateJson.put("operationList", newOpArray);
            }

            // GPS is set only when NAVIGATE is available and the content has a location.
            // Coordinates go out as decimal strings, e.g. 37.5 becomes "37.5". poi comes from the
            // resource's poiInformation object; if that object is missing, this put throws and the
            // outer catch ends the build.
            if (theContent != null
                    && theContent.getActionDefinition(
                            ContentAction.NAVIGATE)
                            .getAvailability() != ActionAvailability.NA)
            {
                Map<String, Object> gpsPosition = new LinkedHashMap<String, Object>();
                LatLongLocation location = theContent
                        .getLatLongLocation();
                if (location != null)
                {
                    gpsPosition.put("latitude",
                            Double.toString(location.getLatitude()));
                    gpsPosition.put("longitude", Double.toString(location
                            .getLongitude()));
                    gpsPosition.put("isValid", true);

                    poi.put("gpsPosition", gpsPosition);
                }
            }

            // Set the phone number into the POI
            if (theContent != null
                    && theContent.getActionDefinition(
                            ContentAction.CALL).getAvailability() != ActionAvailability.NA)
            {
                // Set the phone number into the POI
                poi.put("callNumber", theContent
                        .getPhone());
            }

            // Put the play status if exists
            Map<String, Object> playStatus = AhaManager
                    .getInstance().getPlayStatusJson();
            // Added only when AhaManager supplies a play status; otherwise whatever the resource
            // holds remains.
            if (playStatus != null)
            {
                templateJson.put("playStatus", playStatus);
            }

            // Set the image list
            templateJson.put("imageList", imageList);
            // Set the information list
            templateJson.put("informationList",
                    informationList);
        }
        catch (Exception e)
        {
            // Only the message is logged. The partly built template is still returned below.
            HIRLog.error("TemplateManager", e.toString());
        }

        // Check if images need to be cached
        if (uncachedImageURLStrings != null
                && uncachedImageURLStrings.size() > 0)
        {
            // Start getting the templateJson with images
            getTemplateWithDownloadedImages(uncachedImageURLStrings);
        }

        return templateJson;
    }

    // Gets the Template Content List Details
    protected Map<String, Object> getTemplate2_0(Map<String, Object> json)
    {
        // First get the base template JSON
        Map<String, Object> templateJson = JsonManager.getInstance()
                .getJsonResource(R.raw.template_2_0);

        // Used to populate the information list
        ArrayList<Object> informationList = new ArrayList<Object>();
        Map<String, Object> recordJson = new LinkedHashMap<String, Object>();

        // Get the current track
        Content currentTrack = AhaManager.getInstance().getCurrentContent();
        if (currentTrack == null)
        {
            // No content yet, so return the default
            return templateJson;
        }

        // Concatenate the info
        String subMusicApp = new String();
        // Requires current content. Title and description 1 each end with a newline, while
        // description 2, address and phone each start with one. So title "A", description 1 "B"
        // and description 2 "C" give "A\nB\n\nC", with a blank line before the second group. Empty
        // fields are skipped, but the title is only null-checked, so an empty title still adds a
        // newline.
        if (currentTrack.getTitle()!= null) {
        	subMusicApp = subMusicApp + currentTrack.getTitle() + "\n";
        }
        if (currentTrack.getDescription1() != null && currentTrack.getDescription1().length()>0) {
        	subMusicApp = subMusicApp + currentTrack.getDescription1() + "\n";
        }
        if (currentTrack.getDescription2() != null && currentTrack.getDescription2().length()>0) {
        	subMusicApp = subMusicApp + "\n" + currentTrack.getDescription2();
        }
        if (currentTrack.getStreetAddress() != null && currentTrack.getStreetAddress().length()>0) {
        	subMusicApp = subMusicApp + "\n" + currentTrack.getStreetAddress();        
        }
        if (currentTrack.getPhone() != null && currentTrack.getPhone().length()>0) {
        	subMusicApp = subMusicApp + "\n" + currentTrack.getPhone();        
        }
        // Put the one and only info
        recordJson.put("value", subMusicApp);
        
        informationList.add(recordJson);

        // Added the informationList to the JSON
        templateJson.put("informationList", informationList);
        
        return templateJson;
    }

    // Gets the Template Current Track Player JSON
    protected Map<String, Object> getTemplate2_1(Map<String, Object> json)
    {
        // First get the base template JSON
        Map<String, Object> templateJson = getTemplate2_0(null);

        // Then create the empty upper operand list
        ArrayList<Object> opList = new ArrayList<Object>();
        // The upper list is left empty so only lower operands appear. It still takes the first
        // slot, so the lower list stays second.
        ArrayList<Object> upperOpList = new ArrayList<Object>();
        ArrayList<Object> lowerOpList = getLowerOpList();

        // Then add the upper and lower list and put to
        // template
        opList.add(upperOpList);
        opList.add(lowerOpList);
        templateJson.put("operationList", opList);

        return templateJson;
    }

    // Gets the Template Favorites Station List
    protected Map<String, Object> getTemplate0_2(Map<String, Object> json)
    {
        // First get the base template JSON
        Map<String, Object> templateJson = JsonManager.getInstance()
                .getJsonResource(R.raw.template_0_2);

        List<Object> favsList = new ArrayList<Object>();

        // Create the Operation List
        ArrayList<Object> newUpperOpList = getUpperOpList();
        ArrayList<Object> newLowerOpList = new ArrayList<Object>();
        ArrayList<Object> newOpArray = new ArrayList<Object>();
        // The upper operands come from the current content. In this template the lower list holds
        // the favorites rows, not operands.
        newOpArray.add(newUpperOpList); // Add the upper operation
        // list

        // Get the favorites list from AHA
        List<Station> favoritesList = AhaManager.getInstance()
        .getFavoriteStations();

        // At most 16 slots: favorites first, then "(empty)" placeholders. Hitting slot 8 with no
        // favorite ends the loop, so 0 to 8 favorites give 8 rows and 9 to 16 give 16 rows.
        // Favorites past 16 are not shown. For example, 3 favorites give 3 real rows and 5 empty
        // ones; 10 favorites give 10 real rows and 6 empty ones.
        for (int i = 0; i < 16; ++i)
        {
            Station currStation = null;
            if (i < favoritesList.size())
            {
                // This favorites list index is valid
                currStation = favoritesList.get(i);
            }

            // Create the record JSON to insert into favorites list
            Map<String, Object> recordJson = new LinkedHashMap<String, Object>();

            if (currStation != null)
            {
                StationDescription stationDesc = currStation
                        .getStationDescription();
                int stationId = AhaManager.getInstance().getStationId(
                        currStation);

                // If any step below throws, the error is logged and the record is still added to
                // the lower list with only the fields set before the failure.
                try
                {
                    recordJson.put("id", stationId);
                    recordJson.put("name", stationDesc.getTitleName());
                    String stationNameStr = stationDesc.getTitleName();

                    String escapedStr;
                    // The name is spliced into a JSON array literal, so backslashes and double
                    // quotes are backslash-escaped first: Rock "Hits" becomes ["Rock \"Hits\""].
                    stationNameStr = stationNameStr.replace("\\", "\\\\");
                    if (stationNameStr.contains("\""))
                    {
                        escapedStr = stationNameStr.replace("\"", "\\\"");
                        stationNameStr = escapedStr;
                    }

                    Object valueList = JSONHelper
                            .StringToJSONArray("[\"" + stationNameStr + "\"]");
                    recordJson.put("valueList", valueList);
                    recordJson.put("state", "active");
                    Object actionList = JSONHelper.StringToJSONArray("[{\"name\":\"select\",\"paramList\":[\"id\"]}]");
                    recordJson.put("actionList", actionList);

                    // Add the station records to map
                    favsList.add(recordJson);

                    // Add new list for image
                    List<Object> imageList = new ArrayList<Object>();
                    Map<String, Object> imageRecordJson = new LinkedHashMap<String, Object>();
                    // Retrieve the imageId of the current stations icon
                    int imageID = ImageManager.getInstance().getImageId(
                            new URL(currStation.getStationDescription()
                                    .getIconURL()));
                    // Add the station ID to the image list
                    imageRecordJson.put(
                            "id",
                            TemplateManager.getInstance().getFullImageId(
                                    imageID, 4));
                    // And add image list map to the master list
                    imageList.add(imageRecordJson);
                    // Placed Image list into parent record
                    recordJson.put("imageList", imageList);
                }
                catch (Exception e)
                {
                    HIRLog.error("TemplateManager", e.toString());
                }

            }
            else
            {
                // Case for empty favorite list index
                if (i == 8)
                {
                    // Quit the loop once eight slots have been filled
                    break;
                }

                // EMPTY CASE FOR A FAV INDEX
                recordJson.put("id", 0);
                // Placeholder rows have id 0 and no actionList or imageList.
                recordJson.put("name", "(empty)");
                Object valueList = JSONHelper.StringToJSONArray("[\"(empty)\"]");
                recordJson.put("valueList", valueList);
                recordJson.put("state", "active");
            }

            // Now add the record map to the full list
            newLowerOpList.add(recordJson);
        }

        // Add in the full list to the operation list
        newOpArray.add(newLowerOpList);

        // Replace the operationList in the JSON
        templateJson.put("operationList", newOpArray);

        // Return the Favorites List
        return templateJson;
    }
    
    // Gets the Template Contents Orientation
    protected Map<String, Object> getTemplate3_0(Map<String, Object> json)
    {
        // Get the base template JSON
        // Returned as loaded; json is not used.
        return JsonManager.getInstance()
                .getJsonResource(R.raw.template_3_0);
    }   

    // Gets the Template All Stations List
    protected Map<String, Object> getTemplate4_0(Map<String, Object> json)
    {
        // First get the base template JSON
        Map<String, Object> templateJson = JsonManager.getInstance()
                .getJsonResource(R.raw.template_4_0);

        List<Object> stationList = new ArrayList<Object>();

        Map<String, Object> listData = (Map<String, Object>) templateJson
                .get("list");

        // Get the list of all stations (we need to go though each list of
        // stationList
        List<Station> stations = AhaManager.getInstance().getStations();
        // Get the item index
        int itemIndex = JSONHelper.getInt(json, "itemIndex", 0);
        // Get the item count
        int itemCount = JSONHelper.getInt(json, "itemCount",
                DeviceDescriptionHandler.getInstance().getListCount());

        // itemIndex defaults to 0 and itemCount to the device's list count when json lacks them or
        // is null.
        listData.put("itemIndex", itemIndex);
        int totalSize = stations.size();

        if (totalSize > 0)
        {
            // itemCount becomes the exclusive end index. With itemIndex 10, itemCount 5 and 12
            // stations, only stations 10 and 11 are sent, itemCount reports 2 and totalCount 12.
            // An itemIndex past the end sends no rows.
            itemCount += itemIndex;

            for (int i = itemIndex; (i < totalSize) && (i < itemCount); ++i)
            {

                Station currStation = stations.get(i);

                StationDescription stationDesc = currStation
                        .getStationDescription();

                Map<String, Object> recordJson = new LinkedHashMap<String, Object>();

                int stationId = AhaManager.getInstance().getStationId(
                        currStation);
                // A malformed icon URL leaves image ID 0, which gives full ID 1.
                int imageID = 0;
                try
                {
                    // Retrieve the imageId of the current stations icon
                    imageID = ImageManager.getInstance().getImageId(
                            new URL(currStation.getStationDescription()
                                    .getIconURL()));
                }
                catch (MalformedURLException e)
                {
                    HIRLog.error("TemplateManager", e.toString());
                }
                int fullImageID = TemplateManager.getInstance().getFullImageId(
                        imageID, 1);
                recordJson.put("id", stationId);
                recordJson.put("value", stationDesc.getTitleName());
                recordJson.put("state", "active");
                // Add new list for image
                List<Object> imageListFinal = new ArrayList<Object>();
                Map<String, Object> imageRecordFinal = new LinkedHashMap<String, Object>();
                // Add the station ID to the image list
                imageRecordFinal.put("id", fullImageID);
                // And add image list map to the master list
                imageListFinal.add(imageRecordFinal);
                // Placed Image list into parent record
                recordJson.put("imageList", imageListFinal);

                stationList.add(recordJson);
            }
        }
        else
        {
            // With no stations, one "Stations Loading..." row is sent and totalCount reports 1
            // instead of 0.
            totalSize = 1;
            // Send the No Stations Message
            Map<String, Object> recordJson = new LinkedHashMap<String, Object>();
            recordJson.put("id", 0);
            recordJson.put("value", "Stations Loading...");
            recordJson.put("state", "active");
            stationList.add(recordJson);

        }

        listData.put("itemList", stationList);
        // Reports how many rows were actually sent, not how many were requested.
        listData.put("itemCount", stationList.size());
        listData.put("totalCount", totalSize);
        templateJson.put("list", listData);

        return templateJson;
    }

    // Gets the Template All Contents List
    protected Map<String, Object> getTemplate5_0(Map<String, Object> json)
    {
        // First get the base template JSON
        Map<String, Object> templateJson = JsonManager.getInstance()
                .getJsonResource(R.raw.template_5_0);

        ArrayList<Object> contentList = new ArrayList<Object>();

        Map<String, Object> listData = (Map<String, Object>) templateJson
                .get("list");

        // Get a reference to the list of content in AHA
        List<Content> currentAhaContentList = AhaManager.getInstance().getContentList();  
        // Get the item index
        int itemIndex = JSONHelper.getInt(json, "itemIndex", 0);
        // Get the item count
        int itemCount = JSONHelper.getInt(json, "itemCount",
                DeviceDescriptionHandler.getInstance().getListCount());
        listData.put("itemIndex", itemIndex);

        // Total number of contents
        int totalSize = currentAhaContentList.size();
        // Same paging as getTemplate4_0: itemCount becomes the exclusive end index, e.g. index 5
        // and count 4 send items 5 to 8.
        itemCount = itemCount + itemIndex;

        if (totalSize > 0)
        {
            for (int i = itemIndex; (i < totalSize)
                    && (i < itemCount); ++i)
            {

                Content currContent = currentAhaContentList.get(i);

                Map<String, Object> recordJson = new LinkedHashMap<String, Object>();

                int contentId = AhaManager.getInstance()
                        .getContentId(currContent);
                // Content icons use size ID 1 (32x32).
                int imageId = ImageManager.getInstance()
                        .getImageId(currContent.getContentImageURL());

                int fullContentImageID = TemplateManager.getInstance()
                        .getFullImageId(imageId, 1);

                recordJson.put("id", contentId);
                recordJson.put("value", currContent.getTitle());
                recordJson.put("tts", currContent.getTitle());
                recordJson.put("state", "active");

                ArrayList<Object> newContentImageListFinal = new ArrayList<Object>();

                Map<String, Object> recordJson1 = new LinkedHashMap<String, Object>();                
                // Add the content image ID to the image list
                recordJson1.put("id", fullContentImageID);                
                // And add image list map to the master list
                newContentImageListFinal.add(recordJson1);

                // Unread content gets a second image, id 9, after its content image.
                if (!AhaManager.getInstance().isContentRead(currContent))
                {
                    Map<String, Object> recordJson2 = new LinkedHashMap<String, Object>();
                    // Add the new content icon
                    recordJson2.put("id", 9);
                    newContentImageListFinal.add(recordJson2);
                }
                // Placed Image list into parent record
                recordJson.put("imageList", newContentImageListFinal);

                contentList.add(recordJson);
            }
        }
        else
        {
            // With no content, one placeholder row is sent and totalCount reports 1. Its tts text
            // has no trailing dots.
            totalSize = 1;
            Map<String, Object> recordJson = new LinkedHashMap<String, Object>();
            // Send the No Content Message
            recordJson.put("id", 0);
            recordJson.put("value", "Content Loading...");
            recordJson.put("tts", "Content Loading");
            recordJson.put("state", "active");
            contentList.add(recordJson);
        }        
        listData.put("itemList", contentList);
        listData.put("itemCount", contentList.size());
        listData.put("totalCount", totalSize);

        return templateJson;
    }

    // Gets the Template 6(0) JSON
    protected Map<String, Object> getTemplate6_0(Map<String, Object> json)
    {
        // First get the base template JSON
        return JsonManager.getInstance()
                .getJsonResource(R.raw.template_6_0);
    }

    // Gets the Template 7(0) JSON
    protected Map<String, Object> getTemplate7_0(Map<String, Object> json)
    {
        // First get the base template JSON
        return JsonManager.getInstance()
                .getJsonResource(R.raw.template_7_0);
    }

    // Sets the language and loads the matching operand resources
    public void setLanguageId(int language)
    {
        this.m_languageId = language;

        // 1 loads French, 2 loads Spanish, and any other value loads English. The value is stored
        // as given, so 7 is kept as the ID but English is loaded.
        if (this.m_languageId == 0x1)
        {
            m_upperOpMap = JsonManager.getInstance().getJsonResource(R.raw.upper_op_json_french);
        }
        else if (this.m_languageId == 0x2)
        {
            m_upperOpMap = JsonManager.getInstance().getJsonResource(R.raw.upper_op_json_spanish);
        }
        else
        {
            m_upperOpMap = JsonManager.getInstance().getJsonResource(R.raw.upper_op_json_english);
        }

        // Every operand is recreated from the freshly loaded map. This drops any image ID,
        // visibility or active state set on the old objects.
        m_viewListUpperOp = new IRAPTemplateOp(
                (Map<String, Object>) m_upperOpMap.get("viewList"));
        m_15secBackUpperOp = new IRAPTemplateOp(
                (Map<String, Object>) m_upperOpMap.get("15secBack"));
        m_navigateUpperOp = new IRAPTemplateOp(
                (Map<String, Object>) m_upperOpMap.get("navigate"));
        m_playPauseUpperOp = new IRAPTemplateOp(
                (Map<String, Object>) m_upperOpMap.get("playPause"));
        m_likeUpperOp = new IRAPTemplateOp(
                (Map<String, Object>) m_upperOpMap.get("like"));
        m_dislikeUpperOp = new IRAPTemplateOp(
                (Map<String, Object>) m_upperOpMap.get("dislike"));
        m_callUpperOp = new IRAPTemplateOp(
                (Map<String, Object>) m_upperOpMap.get("call"));
        m_30secSkipUpperOp = new IRAPTemplateOp(
                (Map<String, Object>) m_upperOpMap.get("30secSkip"));
        m_viewTextUpperOp = new IRAPTemplateOp(
                (Map<String, Object>) m_upperOpMap.get("viewText"));
        m_replyUpperOp = new IRAPTemplateOp(
                (Map<String, Object>) m_upperOpMap.get("reply"));

        if (this.m_languageId == 0x1)
        {
            m_lowerOpMap = JsonManager.getInstance().getJsonResource(R.raw.lower_op_json_french);
        }
        else if (this.m_languageId == 0x2)
        {
            m_lowerOpMap = JsonManager.getInstance().getJsonResource(R.raw.lower_op_json_spanish);
        }
        else
        {
            m_lowerOpMap = JsonManager.getInstance().getJsonResource(R.raw.lower_op_json_english);
        }

        m_timelineDownLowerOp = new IRAPTemplateOp(
                (Map<String, Object>) m_lowerOpMap.get("timelineDown"));
        m_timelineUpLowerOp = new IRAPTemplateOp(
                (Map<String, Object>) m_lowerOpMap.get("timelineUp"));
        m_15secBackLowerOp = new IRAPTemplateOp(
                (Map<String, Object>) m_lowerOpMap.get("15secBack"));
        m_30secSkipLowerOp = new IRAPTemplateOp(
                (Map<String, Object>) m_lowerOpMap.get("30secSkip"));
        m_dislikeLowerOp = new IRAPTemplateOp(
                (Map<String, Object>) m_lowerOpMap.get("dislike"));
        m_likeLowerOp = new IRAPTemplateOp(
                (Map<String, Object>) m_lowerOpMap.get("like"));
        m_playPauseLowerOp = new IRAPTemplateOp(
                (Map<String, Object>) m_lowerOpMap.get("playPause"));
    }

    public int getLanguageId()
    {
        return m_languageId;
    }

    // Gets the top operand list
    protected ArrayList<Object> getUpperOpList()
    {
        Content theContent = AhaManager.getInstance().getCurrentContent();
        Station theStation = AhaManager.getInstance().getCurrentStation();

        // Create the operand lists
        ArrayList<Object> newUpperOpList = new ArrayList<Object>();

        // Returns an empty list unless both content and station exist. The order of additions is
        // the operand order: view list, 15-second back, navigate, play/pause, like, dislike, call,
        // 30-second skip, view text.
        if (theContent != null && theStation != null)
        {
            URL providerURL = (theStation.getStationProviderImageUrl());
            boolean isSlacker = false; // flag for Slacker icon pair
            if (providerURL != null
                    && ((theStation.getStationProviderImageUrl()
                            .getPath().contains("slacker")) || (theStation
                            .getStationProviderImageUrl()
                            .getPath().contains("Slacker"))))
            {
                isSlacker = true; // this is Slacker Station,
                // use Slacker like icons
            }

            // ----- Create the View List upper operand -----
            // Only offer the list when there is more than one content
            if (AhaManager.getInstance().getContentList().size() > 1)
            {
                newUpperOpList.add(m_viewListUpperOp.getJsonMap());
            }

            // ----- Create the 15SecBack upper operand -----
            if (theContent != null)
            {
                // Both the 15-second back and the 30-second skip depend on TIMESHIFT, so they are
                // added or left out together.
                if (theContent
                        .getActionDefinition(ContentAction.TIMESHIFT)
                        .getAvailability() != ActionAvailability.NA)
                {
                    newUpperOpList.add(m_15secBackUpperOp
                            .getJsonMap());
                }

                // ----- Create the Navigate upper operand -----
                try
                {
                    // Check to ensure this station has content that is navigable
                    String streetAddress = theContent
                            .getStreetAddress();
                    // Navigate needs a non-empty street address and an available NAVIGATE action.
                    // An exception here is logged and only leaves out this operand.
                    if (streetAddress != null
                            && theContent
                            .getActionDefinition(ContentAction.NAVIGATE) != null
                            && streetAddress.length() > 0
                            && theContent
                            .getActionDefinition(ContentAction.NAVIGATE)
                            .getAvailability() != ActionAvailability.NA)
                    {
                        newUpperOpList
                        .add(m_navigateUpperOp
                                .getJsonMap());
                    }
                }
                catch(Exception ex)
                {
                    HIRLog.error("TemplateManager", "getUpperOpList: " + ex.toString());
                }

                // ----- Create the Play upper operand -----
                if (theContent.getActionDefinition(ContentAction.PLAY)
                        .getAvailability() != ActionAvailability.NA)
                {
                    newUpperOpList.add(m_playPauseUpperOp
                            .getJsonMap());
                }

                // ----- Create the Like upper operand -----
                if (theContent.getActionDefinition(ContentAction.LIKE)
                        .getAvailability() != ActionAvailability.NA)
                {
                    if (isSlacker == false)
                    {
                        // Uses the same icon pairs as the like status in getTemplate1_1: 1/2
                        // normally, 10/11 when the provider flag is set.
                        m_likeUpperOp.setImageId(1);
                    }
                    else
                    {
                        m_likeUpperOp.setImageId(10);
                    }
                    newUpperOpList.add(m_likeUpperOp
                            .getJsonMap());
                }

                // ----- Create the Dislike upper operand -----
                if (theContent
                        .getActionDefinition(ContentAction.DISLIKE)
                        .getAvailability() != ActionAvailability.NA)
                {
                    if (isSlacker == false)
                    {
                        m_dislikeUpperOp.setImageId(2);
                    }
                    else
                    {
                        m_dislikeUpperOp.setImageId(11);
                    }
                    newUpperOpList
                    .add(m_dislikeUpperOp
                            .getJsonMap());
                }

                // ----- Create the Call upper operand -----
                if (theContent
                        .getActionDefinition(ContentAction.CALL)
                        .getAvailability() != ActionAvailability.NA)
                {
                	// Call is offered only with a non-empty phone number, even when CALL is
                	// available.
                	if (theContent.getPhone() != null && theContent.getPhone().length()>0) {
                		newUpperOpList.add(m_callUpperOp.getJsonMap());
                	}
                }


                // ----- Create the 30SecSkip upper operand -----
                if (theContent
                        .getActionDefinition(ContentAction.TIMESHIFT)
                        .getAvailability() != ActionAvailability.NA)
                {
                    newUpperOpList.add(m_30secSkipUpperOp
                            .getJsonMap());
                }

                // ----- Create the ViewText upper operand -----
                if (theContent != null) {
                	// View text is always added. It is active only when description 1, street
                	// address or phone is non-empty.
                	if ((theContent.getDescription1() != null && theContent.getDescription1().length()>0) || (theContent.getStreetAddress() != null && theContent.getStreetAddress().length() > 0) || (theContent.getPhone() != null && theContent.getPhone().length()>0))
                	{
                		m_viewTextUpperOp.setActive(true);
                	}
                	else
                	{
                		m_viewTextUpperOp.setActive(false);
                	}
                }
                newUpperOpList.add(m_viewTextUpperOp
                        .getJsonMap());
            }
        }

        return newUpperOpList;
    }

    // Gets the bottom operand list
    protected ArrayList<Object> getLowerOpList()
    {
        Content theContent = AhaManager.getInstance()
                .getCurrentContent();
        Station theStation = AhaManager.getInstance()
                .getCurrentStation();

        // Create the operand lists
        ArrayList<Object> newLowerOpList = new ArrayList<Object>();

        // Unlike the upper list, this list always has seven entries when content and station
        // exist. Unavailable actions are hidden with setVisible(false) instead of being left out,
        // so positions stay fixed: timeline down, timeline up, 15-second back, 30-second skip,
        // dislike, like, play/pause.
        if (theContent != null && theStation != null)
        {
            URL providerURL = (theStation.getStationProviderImageUrl());
            boolean isSlacker = false; // flag for Slacker icon pair
            if (providerURL != null
                    && ((theStation.getStationProviderImageUrl()
                            .getPath().contains("slacker")) || (theStation
                            .getStationProviderImageUrl()
                            .getPath().contains("Slacker"))))
            {
                isSlacker = true; // this is Slacker Station,
                // use Slacker like icons
            }

            // ----- Create the TimelineDown lower operand -----
            if (theContent
                    .getActionDefinition(ContentAction.REVERSE)
                    .getAvailability() != ActionAvailability.NA)
            {
                this.m_timelineDownLowerOp.setVisible(true);
            }
            else
            {
                this.m_timelineDownLowerOp.setVisible(false);
            }
            newLowerOpList.add(this.m_timelineDownLowerOp
                    .getJsonMap());

            // ----- Create the TimelineUp lower operand -----
            if (theContent
                    .getActionDefinition(ContentAction.FORWARD)
                    .getAvailability() != ActionAvailability.NA)
            {
                this.m_timelineUpLowerOp.setVisible(true);
            }
            else
            {
                this.m_timelineUpLowerOp.setVisible(false);
            }
            newLowerOpList.add(this.m_timelineUpLowerOp
                    .getJsonMap());

            // ----- Create the 15SecBack lower operand -----
            if (theContent
                    .getActionDefinition(ContentAction.TIMESHIFT)
                    .getAvailability() != ActionAvailability.NA)
            {
                // TIMESHIFT controls both the 15-second back and the 30-second skip visibility.
                m_15secBackLowerOp.setVisible(true);
                m_30secSkipLowerOp.setVisible(true);
            }
            else
            {
                m_15secBackLowerOp.setVisible(false);
                m_30secSkipLowerOp.setVisible(false);
            }

            newLowerOpList.add(this.m_15secBackLowerOp
                    .getJsonMap());
            // ----- Create the 30SecSkip lower operand -----
            newLowerOpList.add(this.m_30secSkipLowerOp
                    .getJsonMap());

            // ----- Create the Dislike lower operand -----
            if (theContent
                    .getActionDefinition(ContentAction.DISLIKE)
                    .getAvailability() == ActionAvailability.NA)
            {
                this.m_dislikeLowerOp.setVisible(false);
            }
            else
            {
                this.m_dislikeLowerOp.setVisible(true);
            }
            if (isSlacker == false)
            {
                // The lower icons are 41/42 normally and 48/49 when the provider flag is set. They
                // are set even when the operand is hidden.
                m_dislikeLowerOp.setImageId(42);
            }
            else
            {
                m_dislikeLowerOp.setImageId(49);
            }
            newLowerOpList.add(this.m_dislikeLowerOp
                    .getJsonMap());

            // ----- Create the Like lower operand -----
            if (theContent
                    .getActionDefinition(ContentAction.LIKE)
                    .getAvailability() == ActionAvailability.NA)
            {
                this.m_likeLowerOp.setVisible(false);
            }
            else
            {
                this.m_likeLowerOp.setVisible(true);
            }
            if (isSlacker == false)
            {
                m_likeLowerOp.setImageId(41);
            }
            else
            {
                m_likeLowerOp.setImageId(48);
            }
            newLowerOpList.add(this.m_likeLowerOp
                    .getJsonMap());

            // ----- Create the PausePlay lower operand -----
            if (theContent
                    .getActionDefinition(ContentAction.PLAY)
                    .getAvailability() == ActionAvailability.NA)
            {
                this.m_playPauseLowerOp.setVisible(false);
            }
            else
            {
                this.m_playPauseLowerOp.setVisible(true);
            }
            newLowerOpList.add(this.m_playPauseLowerOp
                    .getJsonMap());
        }

        return newLowerOpList;
    }

    // Gets the current template
    public Map<String, Object> getCurrentTemplate()
    {
        // Get the content sqaure template
        Map<String, Object> templateJson = getTemplate1_1(null);

        // Builds 1(1) directly instead of going through getTemplate, so m_templateId1 is not
        // changed.
        return templateJson;
    }

    // Gets the bitmap image from the template image ID
    public Bitmap getBitmapFromFullImageId(int fullImageId)
    {
        // Local Vars
        Bitmap resultBitmap; // Result of the ImageManager's bitmap for the
        // given imageId

        // Get the size ID which is the last digit
        int sizeId = fullImageId % 10;

        // Get the actual image ID which is digits besides last one
        int imageId = fullImageId / 10;

        // Retrieve the original bitmap from the ImageManager
        resultBitmap = ImageManager.getInstance()
                .getBitmapFromImageId(imageId);

        // An id with no image gives null, which the car gets as an image without data
        if (resultBitmap == null)
        {
            return null;
        }

        // Scale & output the new result bitmap
        Point newSize = m_supportedImageSizes[sizeId];
        // Decodes a full ID: 371 gives size 1 (32x32) and image 37. The size digit must name a
        // filled slot, and the full ID must not be negative, since a negative remainder cannot
        // index the array. Scaling is done without filtering.
        resultBitmap = Bitmap.createScaledBitmap(resultBitmap, newSize.x,
                newSize.y, false);

        return resultBitmap;
    }

    // Set or add a new image size for the given imageSizeId
    public void setImageSizeForIndex(Point size, int imageSizeId)
    {
        // imageSizeId must be 0 to 9. It replaces any size already in that slot, and a larger ID
        // could not survive the encoding in getFullImageId anyway.
        m_supportedImageSizes[imageSizeId] = size;
    }

    // Gets the full image ID from an actual ID & sizeID used to pass to other
    // modules
    public int getFullImageId(int imageId, int imageSizeId)
    {
        // Local Vars
        int fullImageId = 0;

        // Add the immageSiztID to the image ID
        fullImageId = imageId * 10;
        // Image 37 with size 1 gives 371. imageSizeId must be 0 to 9 or it spills into the image
        // digit: 37 with 12 gives 382, which decodes as image 38 at size 2. Image IDs above
        // 214748364 overflow int.
        fullImageId += imageSizeId;

        return fullImageId;
    }

    protected void getTemplateWithDownloadedImages(ArrayList<String> imageURLStrings)
    {
        Thread t = new Thread(new RunnableTemplateUpdate(imageURLStrings));
        t.start();
    }

    // Called when an image contained in the template is not yet set
    protected class RunnableTemplateUpdate implements Runnable {
        private ArrayList<String> m_uncachedImageUrls;

        @SuppressWarnings("unused")
        private RunnableTemplateUpdate() { /* do nothing */ }
        RunnableTemplateUpdate(ArrayList<String> imageURLStringv) {
            m_uncachedImageUrls = imageURLStringv;
        }
        @Override
        public void run() {
            // Each URL is resolved to an image ID and its bitmap requested, which starts its
            // download. A malformed URL is printed and skipped. The update is sent only when an
            // image is now in the cache the template reads: otherwise (offline, or still loading)
            // the updated template would ask for the same images again.
            boolean loaded = false;
            for (String imageURLString : m_uncachedImageUrls)
            {
                try
                {
                    // Generate a bitmap from the current URL
                    int imageID = ImageManager.getInstance().getImageId(new URL(imageURLString));
                    ImageManager.getInstance().getBitmapFromImageId(imageID);
                    if (ImageManager.getInstance().getImageCacheExists(imageURLString))
                    {
                        loaded = true;
                    }
                } 
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
            }
            if (loaded)
            {
                AhaManager.getInstance().sendCurrentTemplateUpdate();
            }
        }
    }
}
