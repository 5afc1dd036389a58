package com.ralvivia.hir;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.R;
import com.ralvivia.stubs.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the user and the host do on the app's screens, shared by the screens' tests. */
final class Steps {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(HIR.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, while the stand-ins answer. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited 10 s", condition.getAsBoolean());
    }

    /** The message of the alert last shown, or null (also while a progress dialog shows). */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Clicks the shown view that says the text. */
    static void click(Activity activity, int text) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertTrue(activity.getString(text), view != null && view.performClick());
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The sign-in screen, filled in and sent; null when it shows an error instead of moving on. */
    static Intent signIn(LoginActivity login, String username, String password) throws Exception {
        StubServer.start();
        ShadowAlertDialog.reset();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> alert() != null || shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    static Intent signIn(String username, String password) throws Exception {
        return signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, password);
    }

    /** A radio session for the account's token, opened as the app opens it (AhaSessionActivity). */
    static void radioSession(String token) throws Exception {
        StubServer.start();
        // the host's media player plays the station-loading sound the session sets up
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse("android.resource://"
                + app().getPackageName() + "/" + R.raw.station_loading)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        prefs().edit().putString("keyAhaToken", token).commit();
        AhaSessionActivity session = Robolectric.buildActivity(AhaSessionActivity.class).setup().get();
        // the screen finishes once it has handed on
        waitFor(() -> AhaManager.getInstance().isLoggedIn && session.isFinishing());
        while (shadowOf((android.app.Application) app()).getNextStartedActivity() != null) {
            // the session screen's way on is not the test's
        }
    }
}
