/*
 * Handles the create-session response. It checks initialization, then applies the session's
 * station list without treating it as a full renewal. It sets the server's last played station as
 * the auto-resume playback station only when the database has none yet.
 */
package com.tallatix.protocol;

import com.tallatix.android.database.IDbConstants;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.StationModel;
import com.tallatix.sdk.BuildConfig;

public class SessionResponseProcessor extends ServerResponseProcessorBase implements IDbConstants {

    private static final boolean DEBUG = BuildConfig.DEBUG;

    private static final String TAG = SessionResponseProcessor.class.getSimpleName();
    private static void log(String s) {
        if (DEBUG) {
            ALog.d(TAG, s);
        }
    }

    /**
     * Shared singleton; initialize, inherited from the base class, must be called on it before
     * onCreateSessionResponse.
     */
    public static final SessionResponseProcessor Instance = new SessionResponseProcessor();

    public void onCreateSessionResponse(SessionImpl session) {
        if (DEBUG) {
            log("onCreateSessionResponse");
        }

        verify();

        if (session != null) {
            // isRenewing is false, so stations absent from the session list are not marked
            // deleted; the last played id and date still mark the matching station as current.
            processStationList(session.getStations(), session.getLastPlayedStation(),
                    session.getLastPlayedStationDate(), false);

            // An auto-resume station already in the database takes priority, and the server's last
            // played station is then only logged as ignored.
            StationModel dbModel = StationModelDao.Instance.getAutoResumePlaybackStation();
            if (dbModel == null) {
                // If LastPlayedStation was defined during create session
                // let's sync our values to the datastore
                // and set it as the PlaybackStation
                String usrStationId = session.getLastPlayedStation();
                // A null or empty last played id leaves the database with no auto-resume station.
                if (!TextUtil.isEmpty(usrStationId)) {
                    // Mark that station as the playback station
                    StationModelDao.Instance.setAutoResumePlaybackStationByUsrStationId(usrStationId);
                }
            } else {
                log("onCreateSessionResponse session ignored lastPlayedStation from server");
            }
        } else {
            log("onCreateSessionResponse session is null");
        }
    }

}
