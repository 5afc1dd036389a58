package com.ralvivia.hir;

import static com.ralvivia.hir.RadioApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.PlaybackState;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import standin.car.StandInCar;

/** The radio session screen, from the token the account link saved, and the lock screen. */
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

    /** Keeps the server socket the app listens on, so the stand-in car can connect to it. */
    @Implements(BluetoothAdapter.class)
    public static class ListeningAdapter extends ShadowBluetoothAdapter {
        static volatile BluetoothServerSocket listening;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            return listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
        }
    }

    /** The lock screen comes when the car connects and goes when it leaves. */
    @Test
    @Config(shadows = ListeningAdapter.class)
    public void theLockScreenShowsWhileTheCarIsConnected() throws Exception {
        HondaHomeActivity home = RadioApp.home();
        ListeningAdapter.listening = null;
        Robolectric.buildService(HIRService.class).create();
        try {
            RadioApp.waitFor("the app listening for the car", () -> ListeningAdapter.listening != null);
            ShadowBluetoothSocket link = shadowOf(shadowOf(ListeningAdapter.listening).deviceConnected(
                    ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
            StandInCar car = new StandInCar(link.getOutputStreamSink(), link.getInputStreamFeeder());
            Intent locking = RadioApp.next(home);
            assertEquals(LockScreen.class.getName(), locking.getComponent().getClassName());
            LockScreen lock = RadioApp.open(LockScreen.class, locking);
            assertEquals(BluetoothConnectionService.STATE_CONNECTED, BluetoothConnectionService.getInstance().getState());

            car.close();
            assertEquals(AhaContentListView.class.getName(), RadioApp.next(lock).getComponent().getClassName());
            assertTrue(lock.isFinishing());
        } finally {
            // The car link stops listening; the service stays, as destroying it would close the log
            // file of the whole JVM (HIRLog.shutdown), which only a new process opens again.
            BluetoothConnectionService.getInstance().stop();
        }
    }
}
