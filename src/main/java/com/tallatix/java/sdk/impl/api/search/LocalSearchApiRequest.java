/*
 * Holds one local search query as pre-formatted strings. SearchRequestBuilder fills it through the
 * package-private constructor, and LocalSearchProcessor copies the fields straight into the
 * request JSON.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.impl.api.ApiRequest;

public class LocalSearchApiRequest implements ApiRequest
{
    private static final String NAME = "LOCAL SEARCH" ;

    /**
     * Kept on the request, but the JSON that is sent carries the session id read from SessionImpl
     * instead.
     */
    String sessionId;

    String search ;
    String query ;
    String lat ;
    String lon ;
    String radius ;
    String maxResults ;
    String measure ;
    String locale ;

    LocalSearchApiRequest(String sid, String s, String q, String l, String lo, String r, String mr, String m, String loc)
    {
        sessionId = sid;

        search = s ;
        query = q ;
        lat = l ;
        lon = lo ;
        radius = r ;
        maxResults = mr ;
        measure = m ;
        locale = loc ;
    }

    @Override
    public String getRequestName()
    {
        return NAME;
    }
}
