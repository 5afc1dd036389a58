package com.tallatix.java.sdk.impl.enums;

/**
 * ENUM for the various connectivity states
 */
public class ConnectivityState {
    private final int connectivityState;

    /** <em>MUST BE 0</em> - no connectivity */
    public static final ConnectivityState CONN_NONE = new ConnectivityState(0);
    
    /** <em>MUST BE 1</em> - WiFi connectivity */
    public static final ConnectivityState CONN_WIFI = new ConnectivityState(1);
    
    /** <em>MUST BE 2</em> - Cellular connectivity */
    public static final ConnectivityState CONN_CELL = new ConnectivityState(2);

    /**
     * The constructor is private, so the three constants are the only instances and == comparison
     * works. Their numbers 0, 1 and 2 are fixed by the javadoc above.
     */
    private ConnectivityState(int _connectivityState){
        connectivityState = _connectivityState;
    }

    public int getConnectivityState() {
        return this.connectivityState;
    }
}
