/*
 * Converts station view modes to and from their text names for storage, mapping LIST, FILMSTRIP
 * and MAP both ways and keeping list order.
 */
package com.tallatix.util;

import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of utility methods for object relational mapping.
 */
public final class OrmUtil implements IJsonFieldNameConstants {

	public static List<String> asListOfText( List<StationViewMode> viewModes ) {
		final List<String> newList = new ArrayList<String>();
		// Modes other than those three, and null elements, are skipped, so the result can be
		// shorter than the input.
		for ( final StationViewMode viewMode : viewModes ) {
			if ( StationViewMode.LIST == viewMode ) {
				newList.add( "LIST" );
			} else if ( StationViewMode.FILMSTRIP == viewMode ) {
				newList.add( "FILMSTRIP" );
			} else if ( StationViewMode.MAP == viewMode ) {
				newList.add( "MAP" );
			}
		}
		return newList;
	}
	
	public static List<StationViewMode> asListOfViewMode( List<String> viewModes ) {
		final List<StationViewMode> newList = new ArrayList<StationViewMode>();
		// Text must match exactly, including case; for example ["MAP", "list", "LIST"] yields
		// [MAP, LIST].
		for ( final String viewModeText : viewModes ) {
			if ( "LIST".equals( viewModeText ) ) {
				newList.add( StationViewMode.LIST );
			} else if ( "FILMSTRIP".equals( viewModeText ) ) {
				newList.add( StationViewMode.FILMSTRIP );
			} else if ( "MAP".equals( viewModeText ) ) {
				newList.add( StationViewMode.MAP );
			}
		}
		return newList;
	}
	
    private OrmUtil() {
    	// Do nothing, instantiation disabled
    }

}
