package com.tallatix.java.sdk;

import java.net.URL;

/**
 * Weather conditions for one segment of a day.
 */
public interface ExpandedWeatherConditions {

    public String getDescription();

    public URL getIconUrl();

    public int getProbabilityOfPrecipitation();

    public String getSegmentName();

    public int getTemperature();

    public int getSegmentId();
}
