/*
 * Holds a weather report read from a JSON object and can write it back to JSON. The JSON
 * constructor and fromJSONObject fill the same fields through private setters, then build the
 * daily-report list from the "dailyReport" array. The constructor logs a JSONException from that
 * step, while fromJSONObject passes it to the caller. toJSONObject reverses the mapping and leaves
 * out numbers equal to -1 or NaN, as well as null strings or a null list.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.WeatherReport;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data information about WeatherReport
 * This class encapsulates other data information as the following
 * {
 *   "lat":<double>,
 *   "lon":<double>,
 *   "temp":"75",
 *   "descr":"Sunny",
 *   "icon":"url",
 *   "providerIconURL":  "url",
 *   "providerString":"provider",
 *   "dailyReport": [ {...}, {...} ]
 * }
 */
public class WeatherReportImpl implements WeatherReport, IJsonFieldNameConstants{
  private static final String TAG = "WeatherReportImpl";
   
  /**
   * Stays null until one of the JSON paths runs populateDailyReports; getDailyReports hands out
   * this list itself, not a copy.
   */
  private List mDailyReports;

  private String mDescription;

  private String mIconUrl;

  private double mLatitude;

  private double mLongitude;

  private String mProviderIconUrl;

  private String mProviderString;

  private int mTemperature;


  /**
   * Constructor/Parser of the WeatherReport from a JSON object.
   * 
   * @param weatherObject - the portion of the web service response containing the
   * weather report
   */
  public WeatherReportImpl(JSONObject weatherObject) {
    if( weatherObject != null ) {
      // optDouble yields NaN when "lat" is missing or not numeric, and toJSONObject later treats
      // NaN as no value.
      setLatitude(weatherObject.optDouble("lat"));
      setLongitude(weatherObject.optDouble("lon"));
      setTemperature(weatherObject.optString("temp"));
      setDescription(weatherObject.optString("descr"));
      setIconUrl(weatherObject.optString("icon"));
      setProviderIconUrl(weatherObject.optString("providerIconURL"));
      setProviderString(weatherObject.optString("providerString"));
      // Unlike initializeFromJSONObject, this constructor logs a daily-report parsing failure and
      // keeps the fields already set.
      try {
       populateDailyReports(weatherObject.optJSONArray("dailyReport"));
      }
      catch( JSONException e ) {
        ALog.e(TAG,"unable to fetch DAILY_REPORTs ",e);
      }
    }
  }

  /**
   * Leaves every field at its default and mDailyReports null, for fromJSONObject to fill.
   */
  public WeatherReportImpl() {
    super();
  }
  @Override
  public List getDailyReports() {
    return mDailyReports;
  }

  @Override
  public String getDescription() {
    return mDescription;
  }

  @Override
  public String getIconUrl() {
    return mIconUrl;
  }

  
  @Override
  public double getLatitude() {
    return mLatitude;
  }

  @Override
  public double getLongitude() {
    return mLongitude;
  }

  @Override
  public int getTemperature() {
    return mTemperature;
  }

  private void setLatitude(double latitude) {
    mLatitude = latitude;
  }

  private void setLongitude(double longitude) {
    mLongitude = longitude;
  }


  private void setTemperature(String value) {
    try {
      // A blank value or the literal text "null" leaves mTemperature unchanged, so a fresh object
      // keeps 0; for example "75" gives 75, while "75F" fails to parse, is logged and is stored as
      // 0.
      if( StringUtility.isNotEmpty(value) && !"null".equals(value) ) {
        mTemperature = value.length() == 0 ? 0 : Integer.parseInt(value);
      }
    }
    catch( NumberFormatException e ) {
      ALog.e(TAG,"unable to fetch temperature",e);
      mTemperature =0;
    }
  }

  private void setDescription(String description) {
    mDescription = StringUtility.createCopy(description);
  }

  private void setIconUrl(String value) {
    mIconUrl = value;
  }

  private void setProviderIconUrl(String value) {
    mProviderIconUrl = value;
  }

  private void setProviderString(String value) {
    mProviderString = value;
  }

  /**
   * Used by toJSONObject to read the provider fields.
   */
  private String getProviderString() {
    return mProviderString;
  }

  private String getProviderIconUrl() {
    return mProviderIconUrl;
  }

   public void initializeFromJSONObject( JSONObject jsonObject ) throws JSONException {
    if( jsonObject != null ) {
      setLatitude(jsonObject.optDouble("lat"));
      setLongitude(jsonObject.optDouble("lon"));
      setTemperature(jsonObject.optString("temp"));
      setDescription(jsonObject.optString("descr"));
      setIconUrl(jsonObject.optString("icon"));
      setProviderIconUrl(jsonObject.optString("providerIconURL"));
      setProviderString(jsonObject.optString("providerString"));
      populateDailyReports(jsonObject.optJSONArray("dailyReport"));
    }
  }


  /**
   * Always replaces the list, so a missing "dailyReport" array yields an empty list rather than
   * null; entries that are not JSON objects are skipped, e.g. [{...}, 5, {...}] gives two reports.
   */
  private void populateDailyReports(JSONArray dailyReportsArray) throws JSONException {
    mDailyReports = new ArrayList();
    if( dailyReportsArray != null ) {
      int dataLength = dailyReportsArray.length();
      for( int i = 0; i < dataLength; i++ ) {
        JSONObject currentObject = dailyReportsArray.optJSONObject(i);
        if( currentObject == null ) {
          continue;
        }
        mDailyReports.add(DailyWeatherReportImpl.fromJSONObject(currentObject));
      }
    }
  }
  public static WeatherReport fromJSONObject(JSONObject jsonObject) throws JSONException {
    WeatherReportImpl weatherReport = new WeatherReportImpl();
    weatherReport.initializeFromJSONObject(jsonObject);
    return weatherReport;
  }

  public JSONObject toJSONObject() throws JSONException {
    JSONObject weatherReportObject = new JSONObject();
    // -1 and NaN both count as no value, so a report parsed from JSON without "lat" writes no
    // "lat" key.
    if( mLatitude != -1 && !Double.isNaN(mLatitude) ) {
      weatherReportObject.put("lat", getLatitude());  
    }
    if( mLongitude != -1 && !Double.isNaN(mLongitude) ) {
      weatherReportObject.put("lon",getLongitude());  
    }
    // Only -1 is skipped, so the 0 left by a missing or unparseable temperature is written as
    // "temp": 0.
    if( mTemperature != -1 ) {
      weatherReportObject.put("temp",getTemperature());
    }
    if( mDescription != null ) {
      weatherReportObject.put("descr",getDescription());
    }
    if( mIconUrl != null ) {
      weatherReportObject.put("icon", getIconUrl());
    }
    if( mProviderIconUrl != null ) {
      weatherReportObject.put("providerIconURL", getProviderIconUrl());
    }
    if( mProviderString != null ) {
      weatherReportObject.put("providerString", getProviderString());
    }
    if( mDailyReports != null ) {
      JSONArray dailyReports = new JSONArray();
      // Each entry is cast to DailyWeatherReportImpl, so the list must hold only objects of that
      // class.
      for( Object dailyReport : mDailyReports ) {
        dailyReports.put(((DailyWeatherReportImpl)dailyReport).toJSONObject());
      }
      weatherReportObject.put("dailyReport", dailyReports);
    }
    return weatherReportObject;
  }


}
