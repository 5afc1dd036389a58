/*
 * Runs account requests through the service from Radio. It creates a user twice, signs in as that
 * unverified user and asks for a verification email, then uploads a profile picture and changes
 * settings and region. A new sign-in then checks that the picture and the explicit-content setting
 * were kept. Reply.of gives a callback of the requested interface, and the assertions read its
 * status, code and arguments right after each call. Every test ends with logout so the next one
 * starts signed out.
 */
package com.tallatix.java.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.AhaService.CallbackCreateUser;
import com.tallatix.java.sdk.AhaService.CallbackSendVerificationEmail;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Session.SessionListener;
import com.tallatix.java.sdk.impl.Radio.Reply;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** New user, verification email, profile picture, user settings and regions. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AccountTest {

    @After
    public void logout() {
        AhaServiceImpl.getInstance().logout();
    }

    @Test
    public void createsAUserWhoMustVerifyTheEmail() throws Exception {
        AhaServiceImpl service = Radio.service();
        NewUserData dee = new NewUserData();
        // nanoTime makes the username new on every run, so the first create succeeds however many
        // users the server already holds.
        dee.username = "dee" + System.nanoTime() + "@mail.example";
        dee.password = "dee-pass";
        dee.nickname = "Dee";
        dee.gender = "f";
        dee.birthYear = 1990;
        Reply created = new Reply();
        service.requestCreateUser(dee, null, Locale.US, false, created.of(CallbackCreateUser.class));
        assertTrue(created.status().isSuccess());
        Reply again = new Reply();
        service.requestCreateUser(dee, null, Locale.US, false, again.of(CallbackCreateUser.class));
        // Creating the same user a second time is refused with code 505.
        assertEquals(505, again.code());

        // the email is asked for from the sign-in's answer, under the same user
        Reply mail = new Reply();
        CallbackSendVerificationEmail mailed = mail.of(CallbackSendVerificationEmail.class);
        int[] signIn = new int[1];
        // Sign-in answers this user with error code 1001, and the email request is made from
        // inside that callback with the same user data.
        service.requestCreateSession(dee.username, dee.password, Locale.US, "1.0", "key", (s, status, session) -> {
            signIn[0] = status.getFirstError().getCode();
            service.requestSendVerificationEmail(dee, mailed);
        });
        assertTrue(mail.status().isSuccess());
        assertEquals(1001, signIn[0]);
        // With a wrong password the same email request fails.
        dee.password = "wrong";
        Reply wrong = new Reply();
        service.requestSendVerificationEmail(dee, wrong.of(CallbackSendVerificationEmail.class));
        assertFalse(wrong.status().isSuccess());
    }

    @Test
    public void keepsPictureSettingsAndRegion() throws Exception {
        Session session = Radio.signIn();
        PlatformGeoLocation here = new PlatformGeoLocation();
        here.setLatitude(37.21);
        here.setLongitude(-93.29);
        // The upload returns a positive id, which the later sign-in must report as the portrait
        // id.
        long portrait = AhaServiceImpl.getInstance().requestUploadProfilePic(new byte[] {(byte) 0xff, (byte) 0xd8, 1}, new Date(), here);
        assertTrue(portrait > 0);

        Reply changed = new Reply();
        // The listener records the session it is handed when a setting changes.
        session.addListener(changed.of(SessionListener.class));
        session.savePlayExplicitContent(true);
        assertTrue(((Session) changed.arg(0)).getSettings().isPlayExplicit());

        String id = session.getSessionId();
        // Region 2 is accepted and reported back as current; region 9 is answered with status 404
        // inside the JSON reply.
        session.requestChangeUserRegion(id, 2);
        assertEquals(2, new JSONObject(session.getAvailableUserRegions(id)).getJSONObject("availableUserRegionsResponse").getInt("currentUserRegionId"));
        assertEquals(404, new JSONObject(session.requestChangeUserRegion(id, 9)).getJSONObject("changeUserRegionResponse")
                .getJSONObject("status").getInt("code"));

        // Logging out and signing in again shows the picture and the explicit setting were stored,
        // not just held by the old session.
        AhaServiceImpl.getInstance().logout();
        Session next = Radio.signIn();
        assertEquals(portrait, next.getSettings().getPortraitId());
        assertTrue(next.getSettings().isPlayExplicit());
        // Reset so later runs start with explicit content off.
        next.savePlayExplicitContent(false);
    }
}
