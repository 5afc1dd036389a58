package com.tallatix.java.sdk.enums;

/**
 * Ways a station's content can be viewed: list, filmstrip or map.
 * 
 */
public class StationViewMode {

    /**
     * The constructor is private, so these are the only instances and may be compared with ==.
     * toString gives the constant's name.
     */
    public static final StationViewMode LIST = new StationViewMode("LIST");

    public static final StationViewMode FILMSTRIP = new StationViewMode("FILMSTRIP");

    public static final StationViewMode MAP = new StationViewMode("MAP");

    private String mName;

    private StationViewMode(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
