/*
 * Checks the signed-in user's preset list and how it changes through the station manager. The
 * list's order, the station class and the action order are compared with the server data. Adding
 * an unknown id fails through the callback's status, while a known id shows up only after a later
 * beacon. Removing a preset takes effect as soon as the callback arrives, and a fresh sign-in
 * shows that the server kept the removal.
 */
package com.tallatix.java.sdk.impl;

import static com.tallatix.java.sdk.impl.BeaconTest.preset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager.CallbackAddStation;
import com.tallatix.java.sdk.StationManager.CallbackRemoveStation;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.Radio.Reply;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The preset list, and adding and removing a preset through the station manager. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class PresetTest {

    /**
     * Logs out so the next test signs in against a fresh preset list.
     */
    @After
    public void logout() {
        AhaServiceImpl.getInstance().logout();
    }

    /**
     * Reads preset names in list order from the station manager singleton, so assertions can check
     * the order.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<String>();
        for (Object station : StationManagerImpl.Instance.getPresetStationList()) {
            names.add(((Station) station).getStationDescription().getName());
        }
        return names;
    }

    @Test
    public void listsAddsAndRemovesPresets() throws Exception {
        Radio.signIn();
        assertEquals(List.of("Morning News", "Jazz Lounge", "Comedy Hour", "Tech Talk", "Nearby Food"), names());
        assertEquals(StationClass.LBS, preset("Nearby Food").getStationClass());
        // The available actions are compared as an ordered list, so the server's order matters as
        // well as the set.
        assertEquals(Arrays.asList(StationAction.POST_AUDIO, StationAction.POST_TEXT, StationAction.OPEN, StationAction.CLOSE),
                Arrays.asList(preset("Tech Talk").getAvailableActions()));

        Reply unknown = new Reply();
        StationManagerImpl.Instance.addStation("sm-999", unknown.of(CallbackAddStation.class));
        // An unknown station id is reported as a failed status in the callback, not as an
        // exception.
        assertFalse(unknown.status().isSuccess());
        Reply add = new Reply();
        StationManagerImpl.Instance.addStation("sm-107", add.of(CallbackAddStation.class));
        assertTrue(add.status().isSuccess());
        // the new preset comes with the next beacon
        Radio.waitFor("the added preset", () -> names().contains("Kids Stories"));

        Reply remove = new Reply();
        StationManagerImpl.Instance.removeStation(preset("Kids Stories"), remove.of(CallbackRemoveStation.class));
        // Unlike an add, a removal is already reflected in the local list when the callback
        // arrives, as the next assertion checks.
        assertTrue(remove.status().isSuccess());
        assertFalse(names().contains("Kids Stories"));
        AhaServiceImpl.getInstance().logout();
        Radio.signIn();
        // After logging out and signing in again, the list is back to five presets, so the server
        // stored the removal.
        assertEquals(5, names().size());
    }
}
