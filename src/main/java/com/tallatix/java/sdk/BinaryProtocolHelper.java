package com.tallatix.java.sdk;

/**
 * Helper for the binary protocol: reads station and content parameters by code, and registers
 * binary protocol listeners with a session.
 */
public interface BinaryProtocolHelper {

    public interface ContentDeletedListener {
    }

    public interface ThirdPartyConnectivityListener {
    }

    /**
     * Returns the value of the station parameter with the given code, or null for an unknown code.
     */
    public Object getParameter(Station station, int stationParamCode);

    /**
     * Returns the value of the content parameter with the given code, or null for an unknown code.
     */
    public Object getParameter(Content content, int contentParamCode);

    public void registerContentDeletedListener(Session session, ContentDeletedListener listener);

    public void registerThirdPartyConnectivityListener(Session session, ThirdPartyConnectivityListener listener);

    public boolean removeStationByChannelId(Session session, String removeStationId);
}
