/*
 * Receives a station detail widget request's result: the widget, or an error code and description.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.stationmanager.StationDetailWidget;

public interface IStationDetailWidgetRequestListener {
    public void onResponse(StationDetailWidget response);
    public void onErrorResponse(String errorCode, String errorDescription);
}
