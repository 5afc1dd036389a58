/*
 * Reads a station's custom settings from a JSON object into flags and values, and writes them back
 * to JSON. fromJSONObject builds an empty instance and fills it through initializeFromJSONObject.
 * toJSONObject writes every boolean, but it writes media type, travel time, average speed and
 * station hint only when they hold a value. While reading, the station hint string is also turned
 * into one of three platform flags.
 */
package com.tallatix.java.sdk.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal representation of custom parameters associated with the stations.
 */
public class CustomParams implements IJsonFieldNameConstants
{
   private static final String TAG = "CustomParams";
   private boolean mIsFeatured;
   private boolean mCanAudioPause;
   private boolean mShouldHideProgressBar;
   private boolean mCanResume;
   private boolean mIsDynamic;
   private String mMediaType;
   private boolean mIsStream;
   private boolean mIsFacebookStation;
   private boolean mIsTwitterStation;
   private boolean mIsPublicTwitterStation;
   private String mStationHint;
   // -1 means the value is not set
   private int mTravelTime = -1;
   // -1 means the value is not set
   private double mAverageSpeed = -1;

   /**
    * Generate the CustomParams object from the custom params object
    * from the JSONObject.
    * 
    * @param jsonObject
    * @return new object representing the custom params.
    * @throws JSONException
    */
   public static CustomParams fromJSONObject(JSONObject jsonObject) throws JSONException
   {
      CustomParams customParamsObject = new CustomParams();
      customParamsObject.initializeFromJSONObject(jsonObject);

      return customParamsObject;
   }

   /**
    * Initialize this object using the param JSONObject
    * 
    * @param jsonObject
    * @throws JSONException
    */
   public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException
   {
      // A null object leaves every field at its current value, so fromJSONObject(null) gives all
      // flags false and both numbers at -1.
      if (jsonObject != null)
      {
         // optBoolean yields false when a key is missing or is not a boolean, so absent flags read
         // as off.
         setIsFeatured(jsonObject.optBoolean("featured"));
         setIsDynamic(jsonObject.optBoolean("dynamic"));
         setCanAudioPause(jsonObject.optBoolean("audiopause"));
         setCanResume(jsonObject.optBoolean("resume"));
         setShouldHideProgressBar(jsonObject.optBoolean("hideProgressBar"));
         setMediaType(jsonObject.optString("mediaType"));
         setIsStream(jsonObject.optBoolean("stream"));

         // Extract the average speed param and update it
         setAverageSpeed(jsonObject.optDouble("averageSpeed", -1));

         // Extract the travel time param and update it
         setTravelTime(jsonObject.optInt("travelTime", -1));

         setStationHint(jsonObject.optString("stationHint"));
         
         // Matching ignores case, so a hint of "twitter" sets the Twitter flag. At most one flag
         // is set per call, and only to true; an unknown hint sets none.
         if (!StringUtility.isEmpty(mStationHint))
         {
            if("FACEBOOK".equalsIgnoreCase(mStationHint))
               setIsFacebook(true);
            else if("TWITTER".equalsIgnoreCase(mStationHint))
               setIsTwitter(true);
            else if("PUBLIC_TWITTER".equalsIgnoreCase(mStationHint))
               setIsPublicTwitter(true);
         }
      }
   }

   /**
    * Generates a JSON representation of the custom params
    * 
    * @return
    * @throws JSONException
    */
   public JSONObject toJSONObject() throws JSONException
   {
      JSONObject stationCustomParamsObject = new JSONObject();

      stationCustomParamsObject.put("dynamic", isDynamic());
      stationCustomParamsObject.put("featured", isFeatured());
      stationCustomParamsObject.put("audiopause", canAudioPause());
      stationCustomParamsObject.put("hideProgressBar", shouldHideProgressBar());
      stationCustomParamsObject.put("resume", canResume());
      stationCustomParamsObject.put("stream", isStream());

      // mMediaType is null only when it was never set, since reading always stores the optString
      // result.
      if (null != mMediaType)
      {
         stationCustomParamsObject.put("mediaType", getMediaType());
      }

      // -1 marks an unset value, so the key is left out; a real travel time of -1 would be dropped
      // as well.
      if (-1 != mTravelTime)
      {
         stationCustomParamsObject.put("travelTime", getTravelTime());
      }
      // This is an exact comparison with -1.0 on a double, so an average speed of -1.5 is still
      // written.
      if (-1 != mAverageSpeed)
      {
         stationCustomParamsObject.put("averageSpeed", getAverageSpeed());
      }

      // The hint is written only when a flag is set, either by a known hint matched on reading or
      // by a setter; any other hint is dropped from the output.
      if(isFacebook() || isTwitter() || isPublicTwitter())
         stationCustomParamsObject.put("stationHint", getStationHint());

      return stationCustomParamsObject;
   }

   public boolean isFeatured()
   {
      return mIsFeatured;
   }

   public void setIsFeatured(boolean value)
   {
      mIsFeatured = value;
   }

   public boolean canAudioPause()
   {
      return mCanAudioPause;
   }

   public void setCanAudioPause(boolean value)
   {
      mCanAudioPause = value;
   }

   public boolean shouldHideProgressBar()
   {
      return mShouldHideProgressBar;
   }

   public void setShouldHideProgressBar(boolean value)
   {
      mShouldHideProgressBar = value;
   }

   public boolean canResume()
   {
      return mCanResume;
   }

   public void setCanResume(boolean value)
   {
      mCanResume = value;
   }

   public boolean isDynamic()
   {
      return mIsDynamic;
   }

   public void setIsDynamic(boolean value)
   {
      mIsDynamic = value;
   }

   public void setMediaType(String value)
   {
      mMediaType = value;
   }

   public String getMediaType()
   {
      return mMediaType;
   }

   public void setIsStream(boolean value)
   {
      mIsStream = value;
   }

   public boolean isStream()
   {
      return mIsStream;
   }

   public void setAverageSpeed(double value)
   {
      mAverageSpeed = value;
   }

   public double getAverageSpeed()
   {
      return mAverageSpeed;
   }

   public void setTravelTime(int value)
   {
      mTravelTime = value;
   }

   public int getTravelTime()
   {
      return mTravelTime;
   }

   public void setIsFacebook(boolean value)
   {
      mIsFacebookStation = value;
   }

   public boolean isFacebook()
   {
      return mIsFacebookStation;
   }

   public void setIsTwitter(boolean value)
   {
      mIsTwitterStation = value;
   }

   public boolean isTwitter()
   {
      return mIsTwitterStation;
   }
   
   public void setIsPublicTwitter(boolean value)
   {
      mIsPublicTwitterStation = value;
   }

   public boolean isPublicTwitter()
   {
      return mIsPublicTwitterStation;
   }
   
   public void setStationHint(String value)
   {
      mStationHint = value;
   }

   public String getStationHint()
   {
      return mStationHint;
   }
}
