/*
 * Sends the system's locale-change broadcast to the app twice and checks that only the second one,
 * made after a radio session is opened and with the sign-in flag set, signs out of the radio,
 * restarts the splash screen and kills the process. Each send is followed by draining the main
 * looper so that the receiver has run before the assertions.
 */
package com.ralvivia.hir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.hondalink.HIRApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Locale change: the manifest's receiver, as the system calls it (the Bluetooth one's is in CarLinkTest). */
@RunWith(AppTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * sendBroadcast only queues delivery on the main looper; idling it runs the receiver before
     * the caller asserts anything.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localeChangeSignsOutOfTheRadioAndRestartsTheApp() throws Exception {
        // The flag is a static that outlives a single test, so it is set here rather than taken
        // from whatever ran before.
        HIRApp.HIDAS_LOGGED_IN = false;
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertNull("not signed in: nothing to redo", shadowOf(app).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Opens a session so that there is something to sign out of; without it the isLoggedIn and
        // session checks below would prove nothing.
        Steps.radioSession("tok-ann");
        HIRApp.HIDAS_LOGGED_IN = true;
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertFalse(AhaManager.getInstance().isLoggedIn);
        assertNull(AhaManager.getInstance().getAhaSession());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(HIRMain.class.getName(), restart.getComponent().getClassName());
        // The flags are masked because other flags may be set alongside CLEAR_TOP.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the killed process takes its radio service with it
        RadioSession.close();
    }
}
