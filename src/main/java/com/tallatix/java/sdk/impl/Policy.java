package com.tallatix.java.sdk.impl;

import org.json.JSONObject;

/**
 * Station filters read by NewStationManagerImpl. Include and exclude station ids carry a
 * two-character prefix that is stripped before comparing with channel ids. For exclusions, "n-"
 * and "o-" limit an entry to one protocol. Providers are compared exactly with a station's
 * comma-separated tags.
 */
public interface Policy {

  /**
   * Get the number of excluded providers.
   * 
   * @return the number of excluded providers
   */
  public int getExcludeProviderCount();

  /**
   * Get excluded provider identified by index.
   * 
   * @param index
   *          The index of the excluded provider
   * @return the id of the excluded provider identified by index.
   * @throws IndexOutOfBoundsException
   *           if index is less than 0 or greater than or equal to
   *           {@link #getExcludeProviderCount()}
   */
  public String getExcludeProvider(int index) throws IndexOutOfBoundsException;

  /**
   * Get the number of excluded stations.
   * 
   * @return the number of excluded stations
   */
  public int getExcludeStationCount();

  /**
   * Get excluded station identified by index.
   * 
   * @param index
   *          The index of the excluded station
   * @return the id of the excluded station identified by index.
   * @throws IndexOutOfBoundsException
   *           if index is less than 0 or greater than or equal to
   *           {@link #getExcludeStationCount()}
   */
  public String getExcludeStationId(int index) throws IndexOutOfBoundsException;

  /**
   * Get the number of included stations.
   * 
   * @return the number of included stations
   */
  public int getIncludeStationCount();

  /**
   * Get included station identified by index.
   * 
   * @param index
   *          The index of the included station
   * @return the id of the included station identified by index.
   * @throws IndexOutOfBoundsException
   *           if index is less than 0 or greater than or equal to
   *           {@link #getIncludeStationCount()}
   */
  public String getIncludeStationId(int index) throws IndexOutOfBoundsException;

  /**
   * A url of an image to display on client's locked screen.
   * 
   * @return A url of an image to display on client's locked screen.
   */
  public String getLockImageUrl();

  /**
   * Get the image pack base URL.
   * 
   * @return the image pack base URL.
   */
  public String getImagePackBaseUrl();
  
  
  /**
   * JSON form of this policy.
   */
  public JSONObject toJSONObject();

}
