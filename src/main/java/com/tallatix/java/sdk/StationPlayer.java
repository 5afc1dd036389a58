package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.StationPlayerState;

/**
 * A station Player represents the station playback control, station navigation,
 * station playback state information etc. Refer {@link StationPlayer}
 * 
 */

public interface StationPlayer {

	//Interfaces

	/**
	 * Listener for station player state changes.
	 */
	public interface StationPlayerStateListener {
		/**
		 * Receives only the new StationPlayerState and not the player. A listener registered with
		 * several players cannot tell which one changed.
		 */
		public void onStationPlayerStateChange(StationPlayerState state);
	}

	/**
	 * Separate from StationPlayerStateListener. It is registered with addListener rather than
	 * addStationPlayerStateListener, and each call receives the player, the content and the
	 * reason.
	 */
	public interface StationPlayerListener {
		/**
		 * Callback invoked when the playback state changes. 
		 * 
		 * @param content The content that is currently playing or paused in the Content Player
		 * @param playbackState the media playback state when it was changed
		 * @param reason specifies the reason why the playback state is changed  
		 */
		public void onPlaybackStateChange(StationPlayer streamPlayer,
				Content content, 
				PlaybackState playbackState, 
				PlaybackStateChangeReason reason);


	}

	/**
	 * Returns the response in form of {@link ResponseStatus}
	 */
	public interface CallbackPlayerPauseAction {

		/**
		 * Each action callback receives the player the request was made on, so one callback object
		 * can serve several players.
		 */
		public abstract void onPlayerPauseActionResponse(
				final StationPlayer streamPlayer,
				final ResponseStatus responseStatus);
	}

	/**
	 * Returns the response in form of {@link ResponseStatus}
	 */
	public interface CallbackPlayerPlayAction {

		/**
		 * Play, pause and stop each have their own callback type, so responses to these three
		 * requests cannot be mixed up.
		 */
		public abstract void onPlayerPlayActionResponse(
				final StationPlayer streamPlayer,
				final ResponseStatus responseStatus);
	}

	/**
	 * Returns the response in form of {@link ResponseStatus}
	 */
	public interface CallbackPlayerStopAction {

		public abstract void onPlayerStopActionResponse(
				final StationPlayer streamPlayer,
				final ResponseStatus responseStatus);
	}

	/**
	 * Returns the response in form of {@link ResponseStatus}
	 */
	public interface CallbackPlayerForwardAction {

		/**
		 * Used by requestPlayerForwardAction, which takes no position argument.
		 */
		public abstract void onPlayerForwardActionResponse(
				final StationPlayer streamPlayer,
				final ResponseStatus responseStatus);
	}

	/**
	 * Returns the response in form of {@link ResponseStatus}
	 */
	public interface CallbackPlayerReverseAction {

		/**
		 * Used by requestPlayerReverseAction, which, unlike forward, also takes the current
		 * elapsed position as a double.
		 */
		public abstract void onPlayerReverseActionResponse(
				final StationPlayer streamPlayer,
				final ResponseStatus responseStatus);
	}

	/**
	 * Returns the response in form of {@link ResponseStatus}
	 */
	public interface CallbackPlayerTimesetAction {

		/**
		 * Shared by requestPlayerTimeshiftAction, which takes an int skip delta, and
		 * requestPlayerTimesetAction, which takes a double time. The response does not by itself
		 * say which of the two requests it answers.
		 */
		public abstract void onPlayerTimesetActionResponse(
				final StationPlayer streamPlayer,
				final ResponseStatus responseStatus);
	}

	//Methods
	/**
	 * Sets whether content may be cached.
	 */
	public void setCacheAbility(boolean shouldCache);

	/**
	 * Play the given station.
	 * 
	 * @param station the station.
	 * @param bAutoPlay whether to start playback automatically
	 */
	public void playStation(Station station, boolean bAutoPlay);

	/**
	 * Informs the player whether the network is available.
	 */
	public void setNetworkConnectivity(boolean connectivity);

	/**
	 * Finish stream playback.
	 */
	public void finishStationPlayer();

	/**
	 * Set the current station.
	 * 
	 * @param station
	 */
	public void setStation(Station station, boolean bAutoPlay);

	/**
	 * Read-side counterpart of setStation(Station, boolean).
	 */
	public Station getStation();

	/**
	 * Takes only a station id, whereas setStation and playStation take the Station object.
	 */
	public void setLatestSelectedStationId(String stationId);

	/**
	 * Read-only boolean query. No setter for it appears in this interface.
	 */
	public boolean getIfUserStoppedPlayState();
	
	/**
	 * Request player play action.
	 * 
	 * @param callback the station player play callback
	 */
	public ResponseWaiter requestPlayerPlayAction(final CallbackPlayerPlayAction callback);

	/**
	 * Request player pause action.
	 * 
	 * @param callback the station player pause callback
	 */
	public ResponseWaiter requestPlayerPauseAction(final CallbackPlayerPauseAction callback);

	/**
	 * Request player stop action.
	 * 
	 * @param callback the station player stop callback
	 */
	public ResponseWaiter requestPlayerStopAction(final CallbackPlayerStopAction callback);

	/**
	 * Request player forward action.
	 * 
	 * @param callback the content player forward callback
	 */
	public ResponseWaiter requestPlayerForwardAction(final CallbackPlayerForwardAction callback);

	/**
	 * Request player reverse action.
	 * 
	 * @param callback the content player reverse callback
	 */
	public ResponseWaiter requestPlayerReverseAction(double currentElapsePosition,CallbackPlayerReverseAction callback);

	/**
	 * Request player timeshift action.
	 * 
	 * @param callback the content player timeshift callback
	 */
	public ResponseWaiter requestPlayerTimeshiftAction(int aProposedSkipDelta, final CallbackPlayerTimesetAction callback);

	/**
	 * Request player timeset action.
	 * @param ProposedTimeset proposed time to set
	 *
	 * @param callback the content player timeset callback
	 */
	public ResponseWaiter requestPlayerTimesetAction(final double ProposedTimeset,final CallbackPlayerTimesetAction callback);

	/**
	 * Add a listener.
	 * 
	 * @param listener
	 */
	public void addListener(final StationPlayerListener listener);

	/**
	 * Add a station player state listener.
	 * 
	 * @param listener
	 */
	public void addStationPlayerStateListener(final StationPlayerStateListener listener);

	/**
	 * Remove a listener.
	 * 
	 * @param listener
	 */

	public void removeListener(final StationPlayerListener listener);

	/**
	 * Remove a station player state listener.
	 */

	public void removeStationPlayerStateListener(final StationPlayerStateListener listener);

	/**
	 * Get the playback state.
	 * 
	 * @return {@link PlaybackState}
	 */
	public PlaybackState getPlaybackState();

	/**
	 * Get the available time.
	 * 
	 * @return {@link TimeRange}
	 */
	public TimeRange getAvailableTime();

	/**
	 * Get the content duration.
	 * 
	 * @return a double value
	 */
	public double getContentDuration();

	/**
	 * Get the content offset.
	 * 
	 * @param content the content 
	 * @return a double value
	 */
	public double getContentOffset(Content content);
	
	/**
	 * Get the current content what is playing
	 * @return {@link Content}
	 */
	public Content getCurrentContent();

	/**
	 * Set the current content what is playing
	 */
	public void setCurrentContent(Content content);

	/**
	 * Sets the content playback delay.
	 */
	public void setContentPlaybackDelay( int timeInSeconds);

	/**
	 * Get the cache hint.
	 * 
	 * @return {@link CacheHint}
	 */
	public CacheHint getCacheHint();
}
