package com.tallatix.java.sdk.model;

import java.util.List;

/**
 * Read-only view of a station list. The list holds IStationModel items and has no declared
 * element type.
 */
public interface IStationModelList {

    String getStationListId();

    List getStationList();
}
