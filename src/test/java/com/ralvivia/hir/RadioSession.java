package com.ralvivia.hir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.ralvivia.hir.manager.AhaManager;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helper: Ann's radio session, opened as the app opens it with a saved token. */
public final class RadioSession {
    private RadioSession() {
    }

    /**
     * Runs AhaSessionActivity and returns its hand-over to the given screen (the splash screen's
     * hand-over to sign-in and requests to other apps may come meanwhile). Contents play for a minute.
     */
    public static Intent open(Class<?> next) throws Exception {
        RadioApp.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("HIR_PREFS", 0).edit().putString("keyAhaToken", "tok-ann").commit();
        Robolectric.buildActivity(AhaSessionActivity.class).setup();
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(next.getName())) {
                return started;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("the session screen did not hand over to " + next.getSimpleName());
    }

    /** Signs out as the settings screen does, so the next test's app starts signed out. */
    public static void close() {
        AhaManager.getInstance().ahaLogout();
        AhaServiceSingleton.getImplInstance().logout();
    }
}
