/*
 * Holds one day of a weather forecast (day, temperatures, precipitation chance, description, icon
 * and a list of expanded conditions) and converts it from and to JSON. There are two read paths.
 * The JSONObject constructor falls back to 32768 for missing temperatures and logs instead of
 * throwing when the conditions fail to parse. fromJSONObject goes through
 * initializeFromJSONObject, which has no temperature defaults and lets JSONException propagate.
 * Numbers arrive as doubles and are truncated to int when stored, and toJSONObject leaves out
 * fields that are null or equal to -1.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.DailyWeatherReport;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyWeatherReportImpl implements DailyWeatherReport, IJsonFieldNameConstants
{
   private static final String  TAG                         = "DailyWeatherReportImpl";

   /**
    * Fallback for a missing maxTemp, used by the JSON constructor only.
    */
   private final int          DEFAULT_MAX_TEMP  = 32768;
   private final int          DEFAULT_MIN_TEMP  = 32768;

   private int                 mDayOfWeek;                            // this is integer format day of the week
   private String              mDayOfWeekString;
   private int               mMaxTemp;
   private int               mMinTemp;
   private int                 mProbOfPrecipitation;
   private String              mDescription;
   private String              mIconUrl;
   /**
    * Replaced as a whole on each parse; no path shown here leaves it null.
    */
   private List mExpandedConditions;

   protected DailyWeatherReportImpl()
   {
      mExpandedConditions = new ArrayList();
   }

   protected DailyWeatherReportImpl(JSONObject dailyReportObject)
   {
      mExpandedConditions = new ArrayList();
      // A null object leaves every number at 0 and every string null, with an empty conditions
      // list.
      if (dailyReportObject != null)
      {
         setDayOfWeekString(dailyReportObject.optString("day"));
         setDayOfWeek(dailyReportObject.optInt("dayOfWeek"));
         // optDouble returns the default when the key is missing or not numeric, so an absent
         // maxTemp is stored as 32768.
         setMaxTemp(dailyReportObject.optDouble("maxTemp", DEFAULT_MAX_TEMP));
         setMinTemp(dailyReportObject.optDouble("minTemp", DEFAULT_MIN_TEMP));
         setProbOfPrecipitation(dailyReportObject.optDouble("probabilityOfPrecipitation"));
         setDescription(dailyReportObject.optString("descr"));
         setIconUrl(dailyReportObject.optString("icon"));

         try
         {
            populatedExpandedWeatherConditionsList(dailyReportObject.optJSONArray("expandedConditions"));
         }
         catch (JSONException e)
         {
            ALog.e(TAG, "unable to fetch EXPANDED_CONDITIONS ", e);
         }

      }
   }

   public String getDay()
   {
      return mDayOfWeekString;
   }

   public List  getExpandedConditions()
   {
      return mExpandedConditions;
   }

   public String getIconUrl()
   {
      return mIconUrl;
   }

   public int getMaxTemperature()
   {
      return mMaxTemp;
   }

   public int getMinTemperature()
   {
      return mMinTemp;
   }

   public int getProbabilityOfPrecipitation()
   {
      return mProbOfPrecipitation;
   }

   public String getReportDescription()
   {
      return mDescription;
   }

   public int getDayOfWeek()
   {
      return mDayOfWeek;
   }

   private void setDayOfWeek(int dayOfWeek)
   {
      this.mDayOfWeek = dayOfWeek;
   }
   
   private void setDayOfWeekString(String dayOfWeekString)
   {
      this.mDayOfWeekString = dayOfWeekString;
   }

   private void setMaxTemp(double maxTemp)
   {
      // The cast truncates toward zero, so 21.7 becomes 21 and -3.5 becomes -3.
      this.mMaxTemp = (int) maxTemp;
   }

   private void setMinTemp(double minTemp)
   {
      this.mMinTemp = (int) minTemp;
   }

   private void setProbOfPrecipitation(double probOfPrecipitation)
   {
      // Same truncation applies, so 45.9 is stored as 45.
      this.mProbOfPrecipitation = (int) probOfPrecipitation;
   }

   private void setDescription(String description)
   {
      this.mDescription = description;
   }

   private void setIconUrl(String value)
   {
      mIconUrl = value;
   }

   public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException
   {
      if (jsonObject != null)
      {
         setDayOfWeekString(jsonObject.optString("day"));
         setDayOfWeek(jsonObject.optInt("dayOfWeek"));
         // Without a default, optDouble gives NaN for a missing key, and casting NaN to int gives
         // 0, so a missing maxTemp is stored as 0 on this path.
         setMaxTemp(jsonObject.optDouble("maxTemp"));
         setMinTemp(jsonObject.optDouble("minTemp"));
         setProbOfPrecipitation(jsonObject.optDouble("probabilityOfPrecipitation"));
         setDescription(jsonObject.optString("descr"));
         setIconUrl(jsonObject.optString("icon"));
         populatedExpandedWeatherConditionsList(jsonObject.optJSONArray("expandedConditions"));
      }
      
   }

   private void populatedExpandedWeatherConditionsList(JSONArray expandedConditionsArray) throws JSONException
   {

      // A new list is made before the null check, so a missing array clears any earlier
      // conditions.
      mExpandedConditions = new ArrayList();
      if (expandedConditionsArray != null)
      {
         int dataLength = expandedConditionsArray.length();
         for (int i = 0; i < dataLength; i++)
         {
            JSONObject currentObject = expandedConditionsArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (currentObject != null)
               mExpandedConditions.add(ExpandedWeatherConditionsImpl.fromJSONObject(currentObject));
         }
      }
   }

   public static DailyWeatherReport fromJSONObject(JSONObject jsonObject) throws JSONException
   {
      DailyWeatherReportImpl dailyWeatherReport = new DailyWeatherReportImpl();

      dailyWeatherReport.initializeFromJSONObject(jsonObject);

      return dailyWeatherReport;
   }

   public JSONObject toJSONObject() throws JSONException
   {
      JSONObject dailyWeatherReportObject = new JSONObject();
      // Only fields at -1 count as absent and are left out; a value of 0 or 32768 is still
      // written.
      if (mDayOfWeek != -1)
      {
         dailyWeatherReportObject.put("dayOfWeek", getDayOfWeek());
      }

      if (mDayOfWeekString != null)
      {
         dailyWeatherReportObject.put("day", getDay());
      }
      
      if (mMaxTemp != -1)
      {
         dailyWeatherReportObject.put("maxTemp", getMaxTemperature());
      }

      if (mMinTemp != -1)
      {
         dailyWeatherReportObject.put("minTemp", getMinTemperature());
      }
      
      if (mProbOfPrecipitation != -1)
      {
         dailyWeatherReportObject.put("probabilityOfPrecipitation", getProbabilityOfPrecipitation());
      }
      if (mDescription != null)
      {
         dailyWeatherReportObject.put("descr", getReportDescription());
      }
      if(mIconUrl != null)
      {
         dailyWeatherReportObject.put("icon", getIconUrl());
      }
      if(mExpandedConditions != null)
      {
         JSONArray expandedConditions = new JSONArray();
         // Each element is cast to ExpandedWeatherConditionsImpl, so the list must hold only that
         // type or a ClassCastException is thrown.
         for (Object conditions : mExpandedConditions)
         {
            expandedConditions.put(((ExpandedWeatherConditionsImpl)conditions).toJSONObject());
         }
         dailyWeatherReportObject.put("expandedConditions", expandedConditions);
      }
      return dailyWeatherReportObject;
   }
}
