package com.tallatix.java.sdk;

import java.net.URL;
import java.util.List;

/**
 * Station manager is responsible for managing the Stations. It
 * includes functionality like adding a Station, removing a Station, and listing
 * Preset and Quick Mix stations.
 * 
 */
public interface StationManager {

    /**
     * Takes a Content rather than a Station. The result is reported through both the
     * ResponseWaiter and the callback.
     */
    public ResponseWaiter addStation(Content content, CallbackAddStation callback);

    public ResponseWaiter removeStation(Station station,
            CallbackRemoveStation callback);

    public URL getLockScreenUrl();

    public List getPresetStationList();

    public List getQuickMixStationList();

    /**
     * Notified of changes to the manager as a whole, with an AhaError argument. It is registered
     * through addListener below.
     */
    public interface StationManagerListener {

        public void onStationManagerChange(StationManager stationManager, AhaError error);
    }

    public interface CallbackAddStation {

        public abstract void onAddStationResponse(final StationManager stationManager,
                final ResponseStatus responseStatus);
    }

    public interface CallbackRemoveStation {

        public abstract void onRemoveStationResponse(StationManager stationManager,
                ResponseStatus responseStatus);
    }

    public void addListener(StationManagerListener listener);

    public void removeListener(StationManagerListener listener);

}
