package com.tallatix.android.controller;

import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;
import com.tallatix.util.StationUtil;

public class Player {

	private final static String TAG = Player.class.getSimpleName();

	/**
	 * Restores the auto-resume station into the player at startup, or sets no station. A station
	 * already chosen (the app plays one as soon as its session is made, and the user may have
	 * picked another since) is kept.
	 */
	public static void initialize() {
		if (NewStationPlayerImpl.getInstance().getStation() != null) {
			return;
		}

		// Initialize Player
		StationModel station = StationModelDao.Instance.getAutoResumePlaybackStation();

		StationImpl stationImpl = null;

		// The station the SDK holds, which its contents reach; a copy from the database only when
		// none is held.
		if (station != null) {
			stationImpl = StationManagerImpl.Instance.getBySmId(station.getSmId());
			if (stationImpl == null) {
				stationImpl = StationUtil.stationImplFrom(station);
			}
		}


		// Flag that determines whether or not to start playing
		boolean state = true;

		// Flag to determine whether the users selected "Play Explicit Content"
		boolean userExplicit = false;

		// If the session or its settings are absent, explicit content counts as not allowed.
		if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null) {
			userExplicit = SessionImpl.getInstance().getSettings().isPlayExplicit();
		}

		// Don't restore a station that requires authorization, or an explicit one the user hasn't allowed
		if ((stationImpl != null && stationImpl.getExternalAppState() == StationAuthState.REQUIRED) || (station != null && station.isExplicit() && !userExplicit)) {
			stationImpl = null;
			state = false;
		}

		ALog.d(TAG, "Player Initialize - station - " + stationImpl + " state - " + state + " userExplicit - " + userExplicit);

		// With no auto-resume station, this passes a null station with state still true.
		NewStationPlayerImpl.getInstance().setStation(stationImpl, state);
	}
}
