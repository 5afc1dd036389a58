/*
 * An immutable station entry that BrowseProcessor builds from one element of a reply's stations
 * array; there the description is always passed as an empty string.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

public class Station {
  private final String mTitle;
  private final String mStationId;
  /**
   * Filled from the reply's logoSmallUrl field, which optString turns into an empty string when
   * absent.
   */
  private final String mIconUrl;  
  private final String mDescription;
  private final String mContentProviderLogoUrl;
  /**
   * False when the reply omits preset, since optBoolean defaults to false.
   */
  private final boolean mIsPreset;

  public Station(String title, String stationid, String iconUrl, String description,
        String contentProviderLogoUrl, boolean isPreset) {
      this.mTitle = title;
      this.mStationId = stationid;
      this.mIconUrl = iconUrl;
      this.mDescription = description;
      this.mContentProviderLogoUrl = contentProviderLogoUrl;
      this.mIsPreset = isPreset;
    }
  
    public String getTitle() {
      return mTitle;
    }
  
    public String getStationid() {
      return mStationId;
    }
  
    public String getIconUrl() {
      return mIconUrl;
    }
  
    public String getDescription() {
      return mDescription;
    }
  
    public String getContentProviderLogoUrl() {
      return mContentProviderLogoUrl;
    }
  
    public boolean isPreset() {
      return mIsPreset;
    }
  
}
