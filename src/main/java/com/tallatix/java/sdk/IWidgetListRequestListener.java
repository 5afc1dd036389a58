/*
 * Receives a widget list request's result: the list, or an error description.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.stationmanager.WidgetList;

public interface IWidgetListRequestListener {
    public void onResponse(WidgetList response);
    public void onErrorResponse(String errorDescription);
}
