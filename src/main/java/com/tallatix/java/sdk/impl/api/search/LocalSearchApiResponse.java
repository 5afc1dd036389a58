/*
 * Wraps the SearchContent list built by LocalSearchProcessor and hands callers only a read-only
 * view of it.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.Collections;
import java.util.List;

public class LocalSearchApiResponse implements ApiResponse
{
    private final List mSearchResults ;
    LocalSearchApiResponse(List searchResults)
    {
        mSearchResults = searchResults ;
    }
    public List getSearchResults()
    {
        return Collections.unmodifiableList(mSearchResults);
    }
}
