package com.ralvivia.hir;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.stubs.StubServer;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.Radio;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test helper: the app on its way to the radio screens against the stand-in server, as a user
 * gets there: the sign-in, home and radio account link leave the user and token in HIR_PREFS,
 * then AhaSessionActivity makes the session.
 */
final class RadioApp {
    static final String ANN = "ann@mail.example";

    /** A new start of the app: its radio singletons and the screens' refresh flags begin anew, as in a new process. */
    static void start() throws Exception {
        StubServer.start();
        Radio.newPlayer();
        HondaHomeActivity.SHOULD_REFRESH_SESSION = false;
        AhaHome.SHOULD_REFRESH_SESSION = false;
        MyStationsActivity.SHOULD_REFRESH_SESSION = false;
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        // The host's media player decodes nothing: every source plays for 10 s of the shadow clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Signs out as the settings screen does, so the next test's app starts signed out. */
    static void stop() {
        RadioSession.close();
    }

    /** Runs AhaSessionActivity with the user's saved token; gives the screen it opens. */
    static Intent session(String user, String token) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("HIR_PREFS", Context.MODE_PRIVATE).edit()
                .putString("keyUsername", user).putString("keyTokenUsername", user)
                .putString("keyAhaToken", token).commit();
        return next(Robolectric.buildActivity(AhaSessionActivity.class).setup().get());
    }

    /** Ann's radio home, once her last station (Morning News) plays. */
    static HondaHomeActivity home() throws Exception {
        return home(ANN, "tok-ann");
    }

    /** The user's radio home, once the last station plays. */
    static HondaHomeActivity home(String user, String token) throws Exception {
        HondaHomeActivity home = open(HondaHomeActivity.class, session(user, token));
        waitFor("playback", () -> AhaManager.getInstance().getAhaPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        // Home's start keeps asking for playback once a second while the player is stopped; the
        // user acts once it has seen playback start.
        Thread.sleep(1100);
        return home;
    }

    /** The title of the content that plays, or null. */
    static String playing() {
        Content content = AhaManager.getInstance().getCurrentContent();
        return content == null ? null : content.getTitle();
    }

    /**
     * The next screen of the app that the activity starts, waiting for it while the main looper
     * runs; requests to other apps (such as the session screen's "turn Bluetooth on") are passed over.
     */
    static Intent next(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        waitFor("a screen started by " + activity, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        return started[0];
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
