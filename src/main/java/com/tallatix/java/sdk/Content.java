package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ContentColor;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.impl.CustomParams;

import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * Content is the encapsulation of actual content.
 *
 */
public interface Content {

    /**
     * Request server to perform requested action.
     *
     * @param appMode application mode
     * @param callback result called back after the operation has completed.
     * @return ResponseWaiter
     */
    public ResponseWaiter requestContentCallAction(AppMode appMode, CallbackContentCallAction callback);

    /**
     * Callback for requestContentCallAction. Every action callback in this interface receives the
     * Content the request was made on, so one listener can serve several items and tell them apart
     * by that argument.
     */
    public interface CallbackContentCallAction {
        /**
         * Check responseStatus before treating the action as performed. The AppMode passed to the
         * request is not handed back here, so keep it if the handling depends on it.
         */
        void onContentCallActionResponse(Content content, ResponseStatus responseStatus);
    }

    /**
     * Request server to perform requested action.
     *
     * @param callback result called back after the operation has completed.
     * @return ResponseWaiter
     */
    public ResponseWaiter requestContentDislikeAction(CallbackContentDislikeAction callback);

    /**
     * Callback for requestContentDislikeAction. The dislike, like, unlike, share and follow
     * requests take no AppMode, while call, navigate and view-web-url do.
     */
    public interface CallbackContentDislikeAction {
        /**
         * Receives the disliked content and the request status. Check the status before changing
         * anything shown for this item.
         */
        void onContentDislikeActionResponse(Content content, ResponseStatus responseStatus);
    }

    /**
     * Request server to perform requested action.
     *
     * @param appMode application mode
     * @param callback result called back after the operation has completed.
     * @return ResponseWaiter
     */
    public ResponseWaiter requestContentNavigateAction(AppMode appMode, CallbackContentNavigateAction callback);

    /**
     * Callback for requestContentNavigateAction. The request takes an AppMode, but this callback
     * receives only the content and the status.
     */
    public interface CallbackContentNavigateAction {
        /**
         * Invoked when the navigate request completes. Check responseStatus before acting on it.
         */
        void onContentNavigateActionResponse(Content content, ResponseStatus responseStatus);
    }

    /**
     * Request server to perform requested action.
     *
     * @param appMode application mode
     * @param callback result called back after the operation has completed.
     * @return ResponseWaiter
     */
    public ResponseWaiter requestContentViewWebUrlAction(AppMode appMode, CallbackContentViewWebUrlAction callback);

    /**
     * Callback for requestContentViewWebUrlAction. Like navigate and call, the request carries the
     * AppMode.
     */
    public interface CallbackContentViewWebUrlAction {
        /**
         * Invoked when the view-web-url request completes. Check responseStatus before acting on
         * it.
         */
        void onContentViewWebUrlActionResponse(Content content, ResponseStatus responseStatus);
    }

    /**
     * Request server to perform requested action.
     *
     * @param callback result called back after the operation has completed.
     * @return ResponseWaiter
     */
    public ResponseWaiter requestContentLikeAction(CallbackContentLikeAction callback);

    /**
     * Callback for requestContentLikeAction. The like state is read separately through
     * getLikeStatus; this callback does not carry it.
     */
    public interface CallbackContentLikeAction {
        /**
         * Receives the liked content and the request status.
         */
        void onContentLikeActionResponse(Content content, ResponseStatus responseStatus);
    }

    /**
     * Request server to perform requested action.
     *
     * @param callback result called back after the operation has completed.
     * @return ResponseWaiter
     */
    public ResponseWaiter requestContentUnLikeAction(CallbackContentUnLikeAction callback);

    /**
     * Callback for requestContentUnLikeAction. This is a separate interface from the like
     * callback, so one listener class can implement both and still tell the two responses apart.
     */
    public interface CallbackContentUnLikeAction {
        /**
         * Receives the content and the request status of the unlike request.
         */
        void onContentUnLikeActionResponse(Content content, ResponseStatus responseStatus);
    }

    /**
     * Request server to perform requested action.
     *
     * @param callback result called back after the operation has completed.
     * @return ResponseWaiter
     */
    public ResponseWaiter requestContentShareAction(CallbackContentShareAction callback);

    /**
     * Callback for requestContentShareAction. The request takes no AppMode.
     */
    public interface CallbackContentShareAction {
        /**
         * Invoked when the share request completes. Check responseStatus before reporting success.
         */
        void onContentShareActionResponse(Content content, ResponseStatus responseStatus);
    }

    /**
     * Request server to perform requested action.
     *
     * @param callback result called back after the operation has completed.
     * @return ResponseWaiter
     */
    public ResponseWaiter requestContentFollowAction(CallbackContentFollowAction callback);

    /**
     * Callback for requestContentFollowAction. It follows the same shape as the other action
     * callbacks.
     */
    public interface CallbackContentFollowAction {
        /**
         * Receives the followed content and the request status.
         */
        void onContentFollowActionResponse(Content content, ResponseStatus responseStatus);
    }

    /**
     * Get the available actions for this content.
     *
     * @return an enum of available actions for the given content.
     */
    public ContentAction[] getAvailableActions();

    /**
     * Get action definition for the given action.
     *
     * @param action the action to get the action definition on.
     * @return action definition
     */
    public ActionDefinition getActionDefinition(ContentAction action);

    /**
     * Get the content Id.
     *
     * @return Content ID, uniquely identifies the content with Aha backend service.
     */
    public String getContentId();

    /**
     * Get the unique Content Id from 3rd party content service.
     *
     * @return Unique 3rd party content identifier.
     */
    public long getUniqueThirdPartyId();

    /**
     * @return indicates whether the content can be added to Presets
     */
    public boolean getCanAddToPresets();

    /**
     * The title of this content.
     *
     * @return text representing the content.
     */
    public String getTitle();

    /**
     * Returns the first content description.
     */
    public String getDescription1();

    /**
     * The latitude and longitude of this content (if set).
     *
     * @return the latitude and longitude (if set).
     */
    public LatLongLocation getLatLongLocation();

    /**
     * Returns the second content description.
     */
    public String getDescription2();

    /**
     * get the street address.
     *
     * @return the street address of this content (if set).
     */
    public String getStreetAddress();

    /**
     * the formatted address details.
     *
     * @return the formatted address of this content (if set).
     */
    public String getFormattedAddress();

    /**
     * Returns the city of the Content.
     */
    public String getCity();

    /**
     * Returns the state of the Content.
     */
    public String getState();

    /**
     * Returns the zip of the Content.
     */
    public String getZip();

    /**
     * Returns the country code of the Content.
     *
     * @return The country code
     */
    public String getCountryCode();

    /**
     * get the phone number of this content (if set).
     *
     * @return the phone number of this content (if set).
     */
    public String getPhone();

    /**
     * content textMessage.
     *
     * @return the text message
     */
    public String getContentTextMessage();

    /**
     * Returns the rendered content info.
     *
     * @return the rendered content
     */
    public String getRenderedContentInfo();

    /**
     * Returns the first line of the rendered content info.
     *
     * @return the rendered content info line 1
     */
    public String getRenderedContentInfoLine1();

    /**
     * Returns the second line of the rendered content info.
     *
     * @return the rendered content info line 2
     */
    public String getRenderedContentInfoLine2();

    /**
     * Returns the third line of the rendered content info.
     *
     * @return the rendered content info line 3
     */
    public String getRenderedContentInfoLine3();

    /**
     * Returns the URL of the Content image.
     *
     * @return Content image URL
     */
    public URL getContentImageURL();

    /**
     * Returns the URL of the Content provider image.
     */
    public URL getContentProviderImageURL();

    /**
     * Returns the URL of the Content provider logo image.
     */
    public URL getContentProviderLogoURL();

    /**
     * Returns the name of the Content provider.
     */
    public String getContentProviderName();

    /**
     * Returns the URL for content provider.
     */
    public URL getContentProviderURL();

    /**
     * Returns the URL of this content item.
     *
     * @return URL of this content
     */
    public URL getContentURL();

    /**
     * Returns the URL for more details about this content.
     *
     * @return URL for more details
     */
    public URL getMoreDetailsURL();

    /**
     * Returns the rating of this content item.
     *
     * @return rating
     */
    public double getContentRating();

    /**
     * Returns the UGC review count.
     *
     * @return the number of ugc ratings
     */
    public int getContentReviewCount();

    /**
     *
     * @return data needed by the UI when rendering the content
     */
    public CustomParams getContentCustomParams();

    /**
     * Returns the primary color of the service.
     *
     * @return Content color
     */
    public ContentColor getColor();

    /**
     * Returns whether the progress bar should be hidden for this content.
     *
     * @return true if the progress bar should be hidden, otherwise false.
     */
    public boolean getHideProgressBar();

    /**
     * Returns the like status of the content.
     *
     * @return Content like status
     */
    public LikeStatus getLikeStatus();

    /**
     * Returns all the custom set properties on this content item.
     *
     * @return a <code>Map</code> of the custom properties on this content item
     */
    public Map getCustomProperties();

    /**
     * Callback for a bookmark action. It has the same shape as the other action callbacks: the
     * content the action was requested on, plus the response status.
     */
    public interface CallbackContentBookmarkAction {
        /**
         * Invoked when the bookmark request completes. Check responseStatus before acting on it.
         */
        void onContentBookmarkActionResponse(Content content, ResponseStatus responseStatus);
    }


    /**
     * @return True if the content is explicit. Otherwise false
     */
    public boolean getIsExplicit();

    /**
     * @return relevance info of the content
     */
    public String getRelevanceInfo();

    /**
     * @return source of the content
     */
    public String getSource();

    /**
     * Returns when the Content will no longer be valid
     *
     * @return when the Content will no longer be valid
     */
    public Date getExpirationTime();

    /**
     * Returns when the Content was published
     *
     * @return when the Content was published
     */
    public long getPublishedTime();
}
