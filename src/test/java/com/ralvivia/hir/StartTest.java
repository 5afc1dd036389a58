/*
 * Checks what the application sets up at start and how the splash screen behaves, stepping
 * Robolectric's main looper through time in fixed slices. The first test reads state that HIRApp
 * prepares at boot. The second walks the splash's two-second timer, its cancellation when the
 * screen is left, and the service start that depends on Bluetooth.
 */
package com.ralvivia.hir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.ralvivia.hir.manager.JsonManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.hondalink.R;
import com.ralvivia.hondalink.HIRApp;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Boot and splash: the app as the launcher starts it. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void bootSetsUpContextLoggingResourcesAndAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HIRApp);
        // assertSame requires the very Application object, not an equal one or a wrapper.
        assertSame(app, HIR.getAppContext());
        // FINEST being loggable shows that the HIRLog logger is set to its most verbose level.
        assertTrue(Logger.getLogger("HIRLog").isLoggable(Level.FINEST));
        assertNotNull(JsonManager.getInstance().getJsonResource(R.raw.device_description_json).get("template"));
        // This configuration message is the entry that SignInTest counts as index 0 under the same
        // tag.
        assertTrue(ShadowLog.getLogsForTag("ADMS_Measurement").get(0).msg.startsWith("configured HONDALINK"));
    }

    @Test
    public void splashStartsTheCarLinkWhenBluetoothIsOnAndOpensSignInAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals("the splash is the app's first launcher entry", HIRMain.class.getName(), launch.getComponent().getClassName());
        HIRMain splash = Robolectric.buildActivity(HIRMain.class, launch).setup().get();
        // The shadow adapter is not enabled here, so the splash starts no service.
        assertNull("Bluetooth is off", shadowOf(app).getNextStartedService());
        // 1900 ms and then 100 ms bracket the delay: nothing has started at 1.9 s, and sign-in
        // starts at 2.0 s.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // a splash left before its two seconds opens nothing afterwards
        ActivityController<HIRMain> left = Robolectric.buildActivity(HIRMain.class, launch).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The splash is destroyed at 0.5 s; idling a further 2 s, past its deadline, shows that
        // its pending hand-over never fires.
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // Only after the adapter is enabled does a fresh splash start HIRService.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(HIRMain.class, launch).setup();
        assertEquals(HIRService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
