/*
 * Collects search parameters through chained setters, and build converts them into the string
 * fields of a LocalSearchApiRequest. build derives the unit system and locale from country and
 * language. It also maps the numeric search index to an engine code through a static table.
 */
package com.tallatix.java.sdk.impl.api.search;

import java.util.HashMap;
import java.util.Map;

public class SearchRequestBuilder
{

    private String mSessionID;
    /**
     * Index into searchEngines: 0 picks BING and 1 picks GOOGLE; any other value gives a null
     * engine.
     */
    private int mSearch;
    private String mQuery;
    private double mLatitude;
    private double mLongitude;
    private int mRadius;
    private int mMaxResults;
    private String mLanguage;
    private String mCountry;

    private static final String BING = "b";
    private static final String GOOGLE = "g";
    private static final String US = "US";
    private static final String METRIC = "metric";
    private static final String DASH = "-";

    private static final Map searchEngines = new HashMap();

    public SearchRequestBuilder setSession(String sessionID)
    {
        mSessionID = sessionID;
        return this;
    }

    public SearchRequestBuilder setSearch(int search)
    {
        mSearch = search;
        return this;
    }

    public SearchRequestBuilder setLat(double latitude)
    {
        mLatitude = latitude;
        return this;
    }

    public SearchRequestBuilder setLon(double longitude)
    {
        mLongitude = longitude;
        return this;
    }

    public SearchRequestBuilder setRadius(int radius)
    {
        mRadius = radius;
        return this;
    }

    public SearchRequestBuilder setMaxResults(int resultLimit)
    {
        mMaxResults = resultLimit;
        return this;
    }

    public SearchRequestBuilder setLang(String language)
    {
        mLanguage = language;
        return this;
    }

    public SearchRequestBuilder setCountry(String country)
    {
        mCountry = country;
        return this;
    }

    public SearchRequestBuilder setQuery(String query)
    {
        mQuery = query;
        return this;
    }

    public LocalSearchApiRequest build() throws IllegalArgumentException
    {
        // Only a country equal to US, ignoring case, selects US units; "de" or null gives metric.
        String measure = US.equalsIgnoreCase(mCountry) ? US : METRIC;
        // Language and country are joined and later lowercased, so "en" and "US" give "en-us"; an
        // unset field appears as the text null.
        String locale = mLanguage+DASH+mCountry;
        // Numbers become decimal strings: latitude 47.6 gives "47.6" and radius 5000 gives "5000",
        // while unset doubles give "0.0".
        return new LocalSearchApiRequest(mSessionID, (String) searchEngines.get(new Integer(mSearch)), mQuery, String.valueOf(mLatitude), String.valueOf(mLongitude), String.valueOf(mRadius), String.valueOf(mMaxResults), measure, locale.toLowerCase());
    }

    static
    {
        searchEngines.put(new Integer(0), BING);
        searchEngines.put(new Integer(1), GOOGLE);
    }}
