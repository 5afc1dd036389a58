package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.ActionAvailability;

import java.net.URL;
import java.util.Map;

/**
 * Definition of an action on a station or content: its availability, title, icons and
 * parameters.
 */
public interface ActionDefinition {

    public ActionAvailability getAvailability();

    public String getTitle();

    public URL getIconURL();

    public URL getIconURLPressed();

    public Map getParameters();
}
