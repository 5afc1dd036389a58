/*
 * Covers each way of creating a session, plus session update, renewal and logout. One test rejects
 * bad credentials by their error codes and then signs in by partner token and by social token,
 * checking the user and first preset of each. Another forces the server to drop a session id,
 * which makes the SDK raise an invalidation and then renew the session. The last runs the same
 * renewal for a social sign-in.
 */
package com.tallatix.java.sdk.impl;

import static com.tallatix.java.sdk.impl.Radio.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.AhaService.CallbackCreateSession;
import com.tallatix.java.sdk.IOnSessionInvalidatedListener;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Session.CallbackSessionUpdate;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.Radio.Reply;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Sessions by password, token and social token; update; renewal after code 501; logout. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class SessionTest {

    @After
    public void logout() {
        // Logs out after each test so that no session or preset state carries over through the
        // singletons.
        AhaServiceImpl.getInstance().logout();
    }

    /** Checks the session's user and first preset, then logs out. */
    private static void check(Reply reply, String username, String firstPreset) throws Exception {
        assertTrue(reply.status().isSuccess());
        // Argument 2 of the create-session callback is the Session, as in Radio.signIn.
        assertEquals(username, ((Session) reply.arg(2)).getSettings().getUsername());
        Station first = (Station) StationManagerImpl.Instance.getPresetStationList().get(0);
        assertEquals(firstPreset, first.getStationDescription().getName());
        // Logs out right away so the next sign-in in the same test starts with no session.
        AhaServiceImpl.getInstance().logout();
    }

    @Test
    public void signsInEachWayAndRejectsBadCredentials() throws Exception {
        // Gets the service without signing in, so that the failing sign-ins below are the first
        // session requests.
        AhaServiceImpl service = Radio.service();
        Reply wrongPassword = new Reply();
        service.requestCreateSession(ANN, "sunny-night", Locale.US, "1.0", "key", wrongPassword.of(CallbackCreateSession.class));
        // A wrong password fails with code 504 and leaves the service state at 0.
        assertEquals(504, wrongPassword.code());
        assertEquals(0, service.getServiceState());
        Reply unverified = new Reply();
        service.requestCreateSession("cy@mail.example", "cy-pass", Locale.US, "1.0", "key", unverified.of(CallbackCreateSession.class));
        // An account that exists but is unverified fails with a different code, 1001.
        assertEquals(1001, unverified.code());

        Reply byToken = new Reply();
        service.requestCreateSessionByToken("partner", "tok-bob", Locale.US, false, "1.0", null, "key", byToken.of(CallbackCreateSession.class));
        // A partner token signs in a different user, whose preset list starts with another
        // station.
        check(byToken, "Bob", "Classic Rock Live");
        Reply bySocialToken = new Reply();
        service.requestCreateSession("fb-ann", Locale.US, false, "1.0", "key", bySocialToken.of(CallbackCreateSession.class));
        check(bySocialToken, "Ann", "Morning News");
    }

    /** Lets the server forget the session (code 501) and waits for the SDK to renew it. */
    private static void expireAndRenew(Session session) throws Exception {
        // The listener is registered before the session is broken, so the invalidation cannot be
        // missed.
        Reply invalidated = new Reply();
        AhaServiceImpl.getInstance().addOnSessionInvalidatedListener(invalidated.of(IOnSessionInvalidatedListener.class));
        // Replaces the session id with one the server does not know. The next beacon then returns
        // code 501.
        SessionImpl.setSessionIdKluge("expired");
        BeaconManager.getInstance().sendBeaconImmediately(0);
        // The listener's first argument is true for this invalidation.
        assertEquals(true, invalidated.arg(0));
        // Renewal happens on the SDK's threads, so the test polls until all three hold: a new id,
        // the CONNECTED state and logged-in.
        Radio.waitFor("a renewed session", () -> !"expired".equals(session.getSessionId())
                && session.getSessionState() == SessionState.CONNECTED && AhaServiceImpl.getInstance().isLoggedIn());
    }

    @Test
    public void updatesRenewsAndEnds() throws Exception {
        Session session = Radio.signIn();
        assertEquals(5, StationManagerImpl.Instance.getPresetStationList().size());
        // The session reports the station last played as "101".
        assertEquals("101", ((SessionImpl) session).getLastPlayedStation());
        expireAndRenew(session);

        Reply update = new Reply();
        session.requestSessionUpdate(update.of(CallbackSessionUpdate.class));
        assertTrue(update.status().isSuccess());
        // A session update after renewal still yields the same five presets.
        assertEquals(5, StationManagerImpl.Instance.getPresetStationList().size());

        AhaServiceImpl.getInstance().logout();
        assertNull(SessionImpl.getInstance());
        // Logout clears the session singleton and empties the preset list.
        assertTrue(StationManagerImpl.Instance.getPresetStationList().isEmpty());
    }

    @Test
    public void aSocialSignInRenewsByItsToken() throws Exception {
        Reply bySocialToken = new Reply();
        // Signs in by social token directly instead of through Radio.signIn, so beacons are
        // started here with the same call that signIn makes.
        Radio.service().requestCreateSession("fb-ann", Locale.US, false, "1.0", "key", bySocialToken.of(CallbackCreateSession.class));
        assertTrue(bySocialToken.status().isSuccess());
        BeaconManager.getInstance().sendBeaconImmediately(10);
        // The renewal must work for a session that was created from a social token.
        expireAndRenew((Session) bySocialToken.arg(2));
    }
}
