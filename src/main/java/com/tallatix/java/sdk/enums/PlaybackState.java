/*
 * Defines four playback states as constants wrapping distinct integer codes 0 to 3, which
 * getPlaybackState exposes and toString turns into names.
 */
package com.tallatix.java.sdk.enums;

public class PlaybackState {
	public static final PlaybackState PLAYBACK_STATE_STOPPED = new PlaybackState(
			0);

	public static final PlaybackState PLAYBACK_STATE_PAUSED = new PlaybackState(
			1);

	public static final PlaybackState PLAYBACK_STATE_PLAYING = new PlaybackState(
			2);

	public static final PlaybackState PLAYBACK_STATE_BUFFERING = new PlaybackState(
			3);

	/**
	 * The codes must stay distinct, since toString matches states by code.
	 */
	private final int playbackState;

	private PlaybackState(int state) {
		this.playbackState = state;
	}

	public int getPlaybackState() {
		return playbackState;
	}

	/**
	 * Compares this object's code with each constant's code in turn, so code 1 yields
	 * "PLAYBACK_STATE_PAUSED", and a code that matches none of the four stays "UNDEFINED".
	 */
	public String toString() {
		String theString = "UNDEFINED";

		if (playbackState == PlaybackState.PLAYBACK_STATE_STOPPED
		.getPlaybackState()) {
			theString = "PLAYBACK_STATE_STOPPED";
		} else if (playbackState == PlaybackState.PLAYBACK_STATE_PAUSED
		.getPlaybackState()) {
			theString = "PLAYBACK_STATE_PAUSED";
		} else if (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING
		.getPlaybackState()) {
			theString = "PLAYBACK_STATE_PLAYING";
		} else if (playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING
		.getPlaybackState()) {
			theString = "PLAYBACK_STATE_BUFFERING";
		}
		return theString;
	}
	

}
