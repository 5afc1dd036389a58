/*
 * Routes each ApiRequest to a SearchProcessor chosen by the request's exact runtime class. Only
 * LocalSearchApiRequest is registered, mapped to LocalSearchProcessor. processRequest builds the
 * JSON and then sends it and packages the reply.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchApi extends AhaApi {

    private static final SearchApi INSTANCE = new SearchApi();

    /**
     * Raw map from request Class to SearchProcessor, filled once in the static initializer and
     * only read afterwards.
     */
    private static final Map processors = new HashMap();

    static Class localSearchApiRequestClass ;

    static
    {
        // The class is loaded by name through loadClass; the cached field is still null during
        // static initialization, so the lookup always runs here.
        processors.put(
            (localSearchApiRequestClass == null) ?
                (localSearchApiRequestClass = loadClass("com.tallatix.java.sdk.impl.api.search.LocalSearchApiRequest")):
                localSearchApiRequestClass,
            LocalSearchProcessor.getInstance());
    }


    public static AhaApi getInstance()
    {
        return INSTANCE ;
    }

    private SearchApi()
    {
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns a missing class into an Error, so class initialization of SearchApi fails
            // instead of leaving the map empty.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    @Override
    public JSONObject constructRequestObject(ApiRequest request) throws JSONException
    {
        // A request class with no entry gets null from the map, so the call throws
        // NullPointerException.
        return ((SearchProcessor)processors.get(request.getClass())).constructBrowseRequest(request);
    }

    @Override
    public JSONObject processApiRequest(JSONObject json, ApiRequest request) throws JSONException
    {
        return ((SearchProcessor) processors.get(request.getClass())).sendOffRequestAndProcessResponse(json);
    }

    @Override
    public ApiResponse processRequest(ApiRequest request) throws JSONException
    {
        JSONObject json = constructRequestObject(request);
        return ((SearchProcessor)processors.get(request.getClass())).sendOffRequestAndPackageResponse(json);

    }
}
