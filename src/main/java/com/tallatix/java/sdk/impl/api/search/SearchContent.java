/*
 * Adapts one local search result to the SDK Content interface. The constructor stores the place's
 * text fields, parses lat and lon into a LatLongLocation and copies the htmlAttributions string
 * into a custom-properties map. Only title, address parts, phone, location, thumbnail, ids and
 * custom properties are backed by data; the other Content members return fixed null, false or 0
 * values.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ContentColor;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.impl.CustomParams;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of Content interface
 */
public class SearchContent implements Content
{
    private String title;
    private String phone;
    private String address;
    private String city;
    private String zip;
    private String state;
    private String country;
    private String formattedAddress;
    private LatLongLocation latlongloc;
    private String thumbnail;
    /**
     * This is the position of the result in the response, as a decimal string starting at "0".
     */
    private String contentId;
    /**
     * Passed in by the caller; LocalSearchProcessor passes its counter after incrementing it.
     */
    private long uniqueThirdPartyId ;

    private String providerResultString;

    /**
     * Raw map exposed through getCustomProperties, seeded with the htmlAttributions entry.
     */
    private HashMap customParams;

    public SearchContent(
            String cid,
            String title,
            String phone,
            String address,
            String city,
            String zip,
            String state,
            String country,
            String formattedAddress,
            String lat,
            String lon,
            String thumbnail,
            long uniqueThirdPartyId,
            String providerResultString)
    {
        this.title = title;
        this.phone = phone;
        this.address = address;
        this.city = city;
        this.zip = zip;
        this.state = state;
        this.country = country;
        this.formattedAddress = formattedAddress;
        // Double.parseDouble throws NumberFormatException for an empty or non-numeric string, so a
        // result without lat or lon fails construction; for example lat "40.7" parses to 40.7.
        latlongloc = new LatLongLocationImpl(Double.parseDouble(lat), Double.parseDouble(lon));
        this.thumbnail = thumbnail;
        this.contentId = cid;
        this.uniqueThirdPartyId = uniqueThirdPartyId ;
        this.providerResultString = providerResultString;
        this.customParams = new HashMap();
        // The key matches the JSON field name the value was read from; the value is an empty
        // string when the result had none.
        customParams.put("htmlAttributions", this.providerResultString);
    }

    @Override
    public String getCountryCode()
    {
        // Returns the raw country string unchanged; no conversion to a code format happens here.
        return country;
    }

    @Override
    public String getFormattedAddress()
    {
        // This is the address already formatted by the service; the street, city, state and zip
        // parts are also kept separately.
        return formattedAddress;
    }

    @Override
    public String getContentId()
    {
        return contentId;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getSource()
    {
        // A search result has none of these fields, and these getters return null.
        return null;
    }

    @Override
    public String getDescription1()
    {
        return null;
    }

    @Override
    public String getDescription2()
    {
        return null;
    }

    @Override
    public String getRelevanceInfo()
    {
        return null;
    }

    @Override
    public String getRenderedContentInfoLine1()
    {
        return null;
    }

    @Override
    public String getRenderedContentInfoLine2()
    {
        return null;
    }

    @Override
    public String getRenderedContentInfoLine3()
    {
        return null;
    }

    @Override
    public URL getContentImageURL()
    {
        try
        {
            // The thumbnail string is parsed on every call, so each call returns a new URL object.
            return new URL(thumbnail);
        }
        catch (MalformedURLException e)
        {
            // An empty thumbnail, which optString gives for a missing key, ends up here and yields
            // null.
            return null;
        }
    }

    @Override
    public URL getContentURL()
    {
        return null;
    }

    @Override
    public LatLongLocation getLatLongLocation()
    {
        // Returns the same instance on every call, built once in the constructor.
        return latlongloc;
    }

    @Override
    public Date getExpirationTime()
    {
        return null;
    }

    public boolean isExplicit()
    {
        // Not marked @Override, unlike getIsExplicit below; both report false.
        return false;
    }

    @Override
    public String getPhone()
    {
        return phone;
    }

    @Override
    public String getStreetAddress()
    {
        return address;
    }

    @Override
    public ContentColor getColor()
    {
        return null;
    }

    @Override
    public String getCity()
    {
        return city;
    }

    @Override
    public String getState()
    {
        return state;
    }

    @Override
    public String getZip()
    {
        return zip;
    }

    @Override
    public URL getContentProviderURL()
    {
        return null;
    }

    @Override
    public URL getContentProviderImageURL()
    {
        return null;
    }

    @Override
    public LikeStatus getLikeStatus()
    {
        return null;
    }

    @Override
    public double getContentRating()
    {
        return 0.0;
    }

    @Override
    public ContentAction[] getAvailableActions()
    {
        // No actions are offered, and callers get null rather than an empty array.
        return null;
    }

    @Override
    public ActionDefinition getActionDefinition(ContentAction action)
    {
        return null;
    }

    @Override
    public Map getCustomProperties()
    {
        // Callers receive the live mutable map, not a copy, so entries they add show up in later
        // calls.
        if (customParams == null)
        {
            customParams = new HashMap();
        }
        return customParams;
    }

    @Override
    public ResponseWaiter requestContentShareAction(CallbackContentShareAction callback)
    {
        // None of the user actions are supported here. Each requestContent method returns null
        // instead of a ResponseWaiter and never invokes the callback.
        return null;
    }

    @Override
    public ResponseWaiter requestContentLikeAction(CallbackContentLikeAction callback)
    {
        return null;
    }

    @Override
    public ResponseWaiter requestContentUnLikeAction(CallbackContentUnLikeAction callback)
    {
        return null;
    }

    @Override
    public ResponseWaiter requestContentDislikeAction(CallbackContentDislikeAction callback)
    {
        return null;
    }

    @Override
    public ResponseWaiter requestContentNavigateAction(AppMode mode, CallbackContentNavigateAction callback)
    {
        return null;
    }

    @Override
    public ResponseWaiter requestContentCallAction(AppMode mode, CallbackContentCallAction callback)
    {
        return null;
    }

    @Override
    public ResponseWaiter requestContentViewWebUrlAction(AppMode mode, CallbackContentViewWebUrlAction callback)
    {
        return null;
    }

    public ResponseWaiter requestContentBookmarkAction(CallbackContentBookmarkAction callback)
    {
        return null;
    }

    @Override
    public ResponseWaiter requestContentFollowAction(CallbackContentFollowAction callback)
    {
        return null;
    }

    @Override
    public String getContentTextMessage()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getUniqueThirdPartyId()
     */
    @Override
    public long getUniqueThirdPartyId()
    {
        // Plain field read; no other member of this class uses the value.
        return uniqueThirdPartyId;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getMoreDetailsURL()
     */
    @Override
    public URL getMoreDetailsURL() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getIsExplicit()
     */
    @Override
    public boolean getIsExplicit() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getCanAddToPresets()
     */
    @Override
    public boolean getCanAddToPresets() {
        // Always false here, like getHideProgressBar and getIsExplicit.
        return false;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getHideProgressBar()
     */
    @Override
    public boolean getHideProgressBar() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getContentProviderLogoURL()
     */
    @Override
    public URL getContentProviderLogoURL() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getContentProviderName()
     */
    @Override
    public String getContentProviderName() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getContentReviewCount()
     */
    @Override
    public int getContentReviewCount() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getRenderedContentInfo()
     */
    @Override
    public String getRenderedContentInfo() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getContentCustomParams()
     */
    @Override
    public CustomParams getContentCustomParams() {
        // Returns null even though getCustomProperties holds the htmlAttributions map; the two are
        // separate.
        return null;
    }

    /* (non-Javadoc)
     * @see com.tallatix.java.sdk.Content#getPublishedTime()
     */
    @Override
    public long getPublishedTime() {
        // No publish time is known, and 0 is returned.
        return 0;
    }
}
