package com.ralvivia.hir;

import static com.ralvivia.hir.RadioApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.PlaybackState;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J11: the radio session screen, from the token the account link saved. */
@RunWith(AppTestRunner.class)
public class RadioSessionTest {

    @Before
    public void start() throws Exception {
        RadioApp.start();
    }

    @After
    public void stop() {
        RadioApp.stop();
    }

    @Test
    public void aSavedTokenOpensHomeAndPlaysARefusedOneLinksTheAccountAgain() throws Exception {
        Intent home = RadioApp.session(ANN, "tok-ann");
        assertEquals(HondaHomeActivity.class.getName(), home.getComponent().getClassName());
        // Comedy Hour is left out by the policy the server gives a device with device info.
        List<String> names = new ArrayList<String>();
        for (Station station : AhaManager.getInstance().getStations()) {
            names.add(station.getStationDescription().getName());
        }
        assertEquals(List.of("Morning News", "Jazz Lounge", "Tech Talk", "Nearby Food"), names);
        RadioApp.waitFor("playback", () -> AhaManager.getInstance().getAhaPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        assertEquals("Morning News", AhaManager.getInstance().getStationPlayer().getStation().getStationDescription().getName());

        RadioApp.stop();
        Intent setup = RadioApp.session(ANN, "tok-nobody");
        assertEquals(AhaSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getStringExtra("URL"), setup.getStringExtra("URL").contains("/OauthService/authenticate_dialog?"));
    }
}
