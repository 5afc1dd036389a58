package com.tallatix.java.sdk;

import java.util.List;

/**
 * Weather report for a location.
 */
public interface WeatherReport {

    /**
     * List of DailyWeatherReport's.
     */
    public List getDailyReports();

    public String getDescription();

    public String getIconUrl();

    public double getLatitude();

    public double getLongitude();

    public int getTemperature();
}
