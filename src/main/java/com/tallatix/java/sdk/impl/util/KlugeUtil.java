/*
 * Converts station ids between a plain form and a prefixed form. Both methods pass null through,
 * and mangling an already-prefixed id changes nothing.
 */
package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;

/**
 * Adds or strips the "NEW" prefix on station ids.
 */
public final class KlugeUtil implements IJsonFieldNameConstants {
        
    public static String mangleStationId (String id) {
        String newId = id;
        if (id != null) {
            // An id that already has the prefix is kept, so "NEW42" stays "NEW42" and does not get
            // a second prefix.
            if (!id.startsWith ("NEW")) {
                newId = "NEW" + id;
            }
        } 
        return newId;
    }
    
    public static String unmangleStationId (String id) {
        String unmangledId = id;
        if (id != null) {
            if (id.startsWith ("NEW")) {
                // Strips only one leading prefix: "NEWNEW7" becomes "NEW7".
                unmangledId = id.substring ("NEW".length());
            }
        }
        return unmangledId;
    }

    private KlugeUtil () {
    }
    
}
