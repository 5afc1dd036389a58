package com.tallatix.java.sdk.impl.api.stationmanager;

import com.tallatix.java.sdk.impl.api.ApiResponse;

/**
 * Reply to a station info request. InfoProcessor returns it empty: it carries no data.
 */
public class InfoResponse implements ApiResponse {
}
