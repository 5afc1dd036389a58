package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.TimeRange;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.BookmarkingManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.TimeRangeImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.manager.StationModelManager;
import com.tallatix.sdk.BuildConfig;

/**
 * The current bookmarking handler.
 *
 * This listens to changes in station and content and responds to playstate changes.
 */
public class BookmarkingControl implements CurrentStation.OnStationChangedListener, CurrentContent.OnContentChangedListener,
			PlayerStateChangeNotifier.OnPlayerStateChangeListener{
	
    /**
     * Debug logging and the debug-only consistency check below follow the build's DEBUG flag.
     */
    private final static boolean DEBUG = BuildConfig.DEBUG;
    private final static String TAG = BookmarkingControl.class.getSimpleName();

	private static void log(String string) {
		if(DEBUG) {
    		ALog.d(TAG, string);
    	}
	}
	
	/**
	 * Utility function that tells us whether to bookmark depending on the content.
	 */
	private static boolean getShouldBookmark(Content content) {
		boolean shouldBookmark = false;
		// Null content never gets a bookmark. Non-null content is cast, so it must be a
		// ContentImpl.
		if(content != null) {
			ContentImpl impl = (ContentImpl)content;
			boolean audioPause = impl.getAudiopause();
			if(audioPause) {
				shouldBookmark = true;
			}
		}
		return shouldBookmark;
	}

    //WORK AROUND CODE:
    // For each content we save the previous pause offset and its content id. When no stored
    // offset is available for that content, playback resumes from the saved pause offset.
	private boolean HACK_BEFORE_DATABASE = true;
	/**
	 * An offset of -1 and an empty id mean nothing is remembered. The getters only use a
	 * remembered offset above zero, and only for the matching content id.
	 */
	private int prevPauseOffset = -1;
	private long prevPauseByteOffset = -1;
	private String prevPauseContentId = "";
	//END HACK
	
	/**
	 * Public method to query the play offset in milliseconds
	 */
	public int getPlayOffset() {
		// Read mBookmark once so the whole method works on one object, even if onContentChanged
		// replaces the field.
		BookmarkInfo bookmarkInfo = mBookmark;
		int offsetInMsec = bookmarkInfo.getOffsetInMsec();
		log("getPlayOffset: "+offsetInMsec);
		
        // if there is no offset, keep playing from the last known pause position
		if (HACK_BEFORE_DATABASE && offsetInMsec == 0 && mContent.getContentId().equals(prevPauseContentId) 
				&& prevPauseOffset > 0) {
			// The remembered pause offset is used once, then cleared so later reads fall back to
			// the stored bookmark.
			offsetInMsec = prevPauseOffset;
			prevPauseOffset = -1;
			prevPauseContentId = "";
		}
		

		return offsetInMsec;
	}
	
	/**
     * Public method to query the play offset in bytes
	 */
	public long getByteOffset() {
		BookmarkInfo bookmarkInfo = mBookmark;
		long offsetInBytes = bookmarkInfo.getOffsetInBytes();    
		log("getByteOffset: "+offsetInBytes);
		
        // if there is no offset, keep playing from the last known pause position
        if (HACK_BEFORE_DATABASE && offsetInBytes == 0 && mContent.getContentId().equals(prevPauseContentId) 
        		&& prevPauseByteOffset > 0) {
        	offsetInBytes = prevPauseByteOffset;
        	prevPauseByteOffset = -1;
        }
        
		return offsetInBytes;
	}
	
	/**
	 * Used when there is no bookmark; must be initialized before the singleton
	 */
	private static final BookmarkInfo EMPTY_BOOKMARK = new BookmarkInfo(0, 0);
	
	/**
	 * Singleton 
	 */
	public final static BookmarkingControl Instance = new BookmarkingControl();
	
	/**
	 * Constructor initialization add themself to listen to station changes and content changes
	 */
	private BookmarkingControl() {
		// Both add calls notify at once, so onStationChanged and onContentChanged run inside this
		// constructor. EMPTY_BOOKMARK is declared before Instance so it is already set when they
		// run.
		CurrentStation.Instance.add(this);
		CurrentContent.Instance.add(this);
	}
	
	/**
	 * The bookmarking info for the current content.
	 */
	private static class BookmarkInfo {
		
		/**
		 * A start time of -1 marks "not playing". The time-range fields share the same marker
		 * until playback first starts.
		 */
		private static final int UNINITIALIZED = -1;
		
		//MEMBERS
		private long mSystemStartTimeInMsec;
		private int mOffsetInMsec;
		private long mOffsetInBytes;
		private double mStartPlaySecond;
		private double mDurationSecond;
		private long mTotalBytes;
		private PlaybackState mPlaystate = PlaybackState.PLAYBACK_STATE_STOPPED;
		
		//CONSTRUCTOR
		public BookmarkInfo(int offsetInMsec, long offsetInBytes) {
			mOffsetInMsec = offsetInMsec;
			mOffsetInBytes = offsetInBytes;
			mSystemStartTimeInMsec = UNINITIALIZED;
			mStartPlaySecond = UNINITIALIZED;
			mDurationSecond = UNINITIALIZED;
			mTotalBytes     = UNINITIALIZED;
		}

		/**
		 * Gets the byte off set info depending on whether it is playing or not.
		 * If it is not playing we simply return the stored byte offset. Otherwise
		 * we calculate it from the time played.
		 */
		public long getOffsetInBytes() {
			long bytesOffset;
			// A set start time means playback is running. The byte offset is then derived from the
			// duration, the total bytes and the live millisecond offset, not from the stored
			// value.
			if (mSystemStartTimeInMsec != UNINITIALIZED) {
				bytesOffset = TimeRangeImpl.calculateByteOffset(
						(long)(mDurationSecond*1000), mTotalBytes, getOffsetInMsec());
			} else {
				bytesOffset = mOffsetInBytes;
			}
			return bytesOffset;
		}
		
        /**
         * Gets the offset in milliseconds depending on whether it is playing or not.
         * If it is not playing we simply return the stored offset. Otherwise
         * we add the time played since playback started.
         */
		public int getOffsetInMsec() {
			int offsetInMsec = this.mOffsetInMsec;
			if(mSystemStartTimeInMsec != UNINITIALIZED) {
				// Adds wall-clock time since playback started. Example: stored 5000 ms, started
				// 3000 ms ago, gives 8000 ms.
				long timeSinceStart = System.currentTimeMillis() - mSystemStartTimeInMsec;
				offsetInMsec = offsetInMsec + (int)timeSinceStart;
			}
			return offsetInMsec;
		}
		
		/**
		 * Updates this bookmarking info based on the new playstate.
		 * TODO: Possibly synchronized
		 * 
		 * @return whether the play offset was updated
		 */
		public boolean setPlaybackState(PlaybackState playbackState) {
			
			log("From "+mPlaystate.toString() + " to " +playbackState.toString());
			boolean didUpdatePlayOffset = false;
			// Every change to PLAYING re-reads the player's time range and replaces the stored
			// offsets, even PLAYING to PLAYING.
			if (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING) {
				// just started playing! Pull the time range info from the player
				NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
				TimeRange timeRange = player.getAvailableTime();
				
				mDurationSecond = timeRange.getDuration();
				mTotalBytes     = timeRange.getTotalBytes();
				mStartPlaySecond= timeRange.getCurrentTime();
				// Converts seconds to milliseconds, truncating. Example: 12.3456 s becomes 12345
				// ms.
				mOffsetInMsec   = (int)(mStartPlaySecond*1000);
				mOffsetInBytes  = timeRange.getCurrentBytes();
				
				// From here getOffsetInMsec adds elapsed time to the snapshot above.
				mSystemStartTimeInMsec = System.currentTimeMillis();
				didUpdatePlayOffset = true;
			} 
			else if (this.mPlaystate == PlaybackState.PLAYBACK_STATE_PLAYING) {
				// just stopped playing!
				if(DEBUG && mSystemStartTimeInMsec == BookmarkInfo.UNINITIALIZED) {
					throw new InternalError("Should never happen");
				}
				
				// The live offset must be frozen before the start time is cleared below. Once it
				// is cleared, no elapsed time is added.
				mOffsetInMsec = getOffsetInMsec();
				mOffsetInBytes = TimeRangeImpl.calculateByteOffset(
						(long)(mDurationSecond*1000), mTotalBytes, mOffsetInMsec);
				
				mSystemStartTimeInMsec = BookmarkInfo.UNINITIALIZED;
				didUpdatePlayOffset = true;
			}

			// The new state is stored only after it has been compared with the old one above.
			mPlaystate = playbackState;
			return didUpdatePlayOffset;
		}
	}
	
	//Features
	private BookmarkInfo mBookmark = EMPTY_BOOKMARK;
	
	//References
	private StationImpl mStation;
	private ContentImpl mContent;
	
	private boolean mListeningToPlayerState = false;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStationChanged(StationImpl station) {
		// A station change always drops the current bookmark. A null station keeps the previous
		// mStation.
		mBookmark = EMPTY_BOOKMARK;
		
		if(station!=null) {
			mStation = station;
			BookmarkingManager.Instance.setLastPlayedStationId(mStation.getStationId());
			log("onStationChanged");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onContentChanged(ContentImpl content) {
		// Cleared first, so if the station check below throws, the old content's bookmark is not
		// left in place.
		mBookmark = EMPTY_BOOKMARK;

		BookmarkInfo bookmark = EMPTY_BOOKMARK;
		if(content!=null) {
			// This throws before mContent is updated, so the previous content stays current.
			if(mStation == null)
			{
				//many places in the SDK expect there to be a station wherever there is content
				throw new NullPointerException("Should have a station whenever there is content");
			}
			
			mContent = content;
			
		    BookmarkingManager.Instance.setLastPlayedContentId(mStation.getStationId(), mContent.getContentId());
		    StationModelManager.Instance.setLastPlayedContentForUsrStationId(mStation.getStationId(), mContent.getContentId());
			
			// READ bookmark information
			String stationId = mStation.getStationId();
			String contentId = content.getContentId();
			long secondsOffset = BookmarkingManager.Instance.getSecondsOffset(stationId, contentId);
			long byteOffset = BookmarkingManager.Instance.getByteOffset(stationId, contentId);
			// The stored offset is in whole seconds. Example: 42 becomes 42000 ms.
			secondsOffset = secondsOffset * 1000;
			
			//bookmark update
			bookmark = new BookmarkInfo((int)secondsOffset, byteOffset);
			
			log("onContentChanged: "+secondsOffset);
		}
		
		// Identity check: only null content leaves the shared empty bookmark in place.
		boolean doBookmarking = bookmark != EMPTY_BOOKMARK;
		mBookmark = bookmark;
		
		if (doBookmarking) {
			
			// The flag keeps this object from registering with the notifier twice.
			if(!mListeningToPlayerState) {
				PlayerStateChangeNotifier.Instance.addListener(this);
				mListeningToPlayerState = true;
			}
		}
		else {
			// Removal runs even when not registered. Resetting the flag lets the next content
			// register again.
			PlayerStateChangeNotifier.Instance.removeListener(this);
			mListeningToPlayerState = false;
		}
	}

	@Override
	public void onStateChanged(PlaybackState playbackState) {
		
		// Local copy so the checks and updates below act on one bookmark.
		BookmarkInfo bookmark = mBookmark;
		// State changes are ignored while no content is bookmarked.
		if (bookmark != EMPTY_BOOKMARK)
		{
			
			//Switch to new bookmark info
			boolean updated = bookmark.setPlaybackState(playbackState);
            
            // remember the pause position
            
            if (HACK_BEFORE_DATABASE && (playbackState == PlaybackState.PLAYBACK_STATE_PAUSED
                    || playbackState == PlaybackState.PLAYBACK_STATE_STOPPED)) {
                // Taken after setPlaybackState, so it covers time played up to the pause or stop.
                prevPauseOffset = bookmark.getOffsetInMsec();
                prevPauseByteOffset = bookmark.getOffsetInBytes();
                prevPauseContentId = mContent.getContentId();
            }

			//if offset was updated, save it
			if(updated) {
				// Saving happens only when playback has just started or just stopped.
				String stationId = mStation.getStationId();
				String contentId = mContent.getContentId();
				
				// getting bookmark information
				long bytes = bookmark.getOffsetInBytes();
				// Integer division drops partial seconds. Example: 12999 ms is saved as 12.
				long seconds = bookmark.getOffsetInMsec()/1000;

				// Only content flagged for audio pause is written.
				if(getShouldBookmark(mContent)){
					if (NewStationPlayerImpl.getInstance().getRepeatPlaybackMode()) {

						// Repeat mode is consumed here. The bookmark restarts at zero and the
						// remembered pause position is dropped.
						NewStationPlayerImpl.getInstance().setRepeatPlaybackMode(false);
						bytes = 0;
						seconds = 0;
						
			            // forget the remembered pause position
                        prevPauseOffset = -1;
                        prevPauseByteOffset = -1;
                        prevPauseContentId = "";
                        
						// WRITE bookmark information
						BookmarkingManager.Instance.setLastPlayedContentOffset(stationId, contentId, bytes, seconds);
					}else {
						//WRITE bookmark information
						BookmarkingManager.Instance.setLastPlayedContentOffset(stationId, contentId, bytes, seconds);
					}
				}
				
				log("updated play offset - seconds: "+seconds+" bytes: "+bytes);
			}
		}
		
		log("Playstate changed: "+ playbackState.toString());
	}
}
