/*
 * Read-only view of one day's weather report: its day, icon, description, temperature range,
 * chance of precipitation, and per-segment ExpandedWeatherConditions returned by
 * getExpandedConditions.
 */
package com.tallatix.java.sdk;

import java.util.List;

/**
 * Weather report for one day.
 */
public interface DailyWeatherReport {

    public String getDay();

    /**
     * List of ExpandedWeatherConditions.
     */
    public List getExpandedConditions();

    public String getIconUrl();

    public int getMaxTemperature();

    public int getMinTemperature();

    public int getProbabilityOfPrecipitation();

    public String getReportDescription();

    public int getDayOfWeek();
}
