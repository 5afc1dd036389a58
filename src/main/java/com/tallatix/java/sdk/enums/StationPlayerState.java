/*
 * Defines two player states wrapping integer codes, 0 for stopped and 2 for playing, and toString
 * maps a code back to its text by comparing codes, falling back to "UNDEFINED".
 */
package com.tallatix.java.sdk.enums;

/**
 * Stations Player state--stopped or playing.
 * 
 */
public class StationPlayerState {

	public static final StationPlayerState STATION_PLAYER_STATE_STOPPED = new StationPlayerState(
			0);
	/**
	 * The text fields are compile-time constant strings, so declaring them after the instances
	 * causes no initialization-order problem.
	 */
	private static final String TEXT_STATION_PLAYER_STATE_STOPPED = "STATION_PLAYER_STATE_STOPPED";

	public static final StationPlayerState STATION_PLAYER_STATE_PLAYING = new StationPlayerState(
			2); 
	private static final String TEXT_STATION_PLAYER_STATE_PLAYING = "STATION_PLAYER_STATE_PLAYING";

	private final int sStationPlayerState;

	private StationPlayerState(int state) {
		sStationPlayerState = state;
	}

	public int getStationPlayerState() {
		return sStationPlayerState;
	}

	public String toString() {
		String theString = "UNDEFINED"; 
		if (sStationPlayerState == StationPlayerState.STATION_PLAYER_STATE_STOPPED
		.getStationPlayerState()) {
			theString = TEXT_STATION_PLAYER_STATE_STOPPED;
		} else if (sStationPlayerState == StationPlayerState.STATION_PLAYER_STATE_PLAYING
		.getStationPlayerState()) {
			theString = TEXT_STATION_PLAYER_STATE_PLAYING;
		}

		return theString;
	}

}
