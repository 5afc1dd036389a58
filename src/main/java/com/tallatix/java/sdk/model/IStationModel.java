package com.tallatix.java.sdk.model;

import com.tallatix.java.sdk.StationDescription;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;

/**
 * Read-only view of one station. Numeric values use wrapper types, so any of them may be null.
 */
public interface IStationModel {

    String getUsrStationId();

    String getContentVersion();

    String getLastPlayedContent();

    Long getLastPlayedContentDate();

    Long getStationStateVer();

    String getStationStateStatus();

    String getStationStateExtAppStatus();

    String getStationStateExtAppUrl();

    Integer getPresetIndex();

    StationDescription getStationDescription();

    Integer getStationOrder();

    String getError();

    ContentUpdateModelImpl getContentUpdate();
}
