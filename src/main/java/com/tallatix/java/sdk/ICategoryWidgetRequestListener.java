package com.tallatix.java.sdk;

import com.tallatix.java.sdk.stationmanager.CategoryWidget;

public interface ICategoryWidgetRequestListener {
    public void onResponse(CategoryWidget response);
    /**
     * On error, only the requested category path is passed back, with no code or description.
     */
    public void onErrorResponse(String categoryPath);
}
