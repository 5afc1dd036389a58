package com.ralvivia.hir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.manager.JsonManager;
import com.ralvivia.hondalink.AppTestRunner;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import standin.car.StandInCar;

/** J24: the car link, HIRService's Bluetooth -> DMP -> IRAP chain against the stand-in car. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class, shadows = CarLinkTest.ListeningAdapter.class)
public class CarLinkTest {
    /** Keeps the server socket the app listens on, so the car can connect to it. */
    @Implements(BluetoothAdapter.class)
    public static class ListeningAdapter extends ShadowBluetoothAdapter {
        static volatile BluetoothServerSocket listening;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid)
                throws IOException {
            return listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
        }
    }

    private ServiceController<HIRService> service;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startService() {
        Application app = RuntimeEnvironment.getApplication();
        HIR.setAppContext(app);
        JsonManager.getInstance().init(app);
        ListeningAdapter.listening = null;
        service = Robolectric.buildService(HIRService.class).create();
        BluetoothConnectionService.getInstance().setConnectionListener(
                new BluetoothConnectionService.ConnectionListener() {
                    public void connected() {
                        events.add("connected");
                    }

                    public void disconnected() {
                        events.add("disconnected");
                    }
                });
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /** Connects a stand-in car to the socket the app listens on. */
    private StandInCar connectCar() throws Exception {
        BluetoothServerSocket server = null;
        for (int i = 0; i < 100 && (server = ListeningAdapter.listening) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("the app listens", server);
        ListeningAdapter.listening = null;
        BluetoothSocket socket = shadowOf(server).deviceConnected(
                ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        ShadowBluetoothSocket link = shadowOf(socket);
        StandInCar car = new StandInCar(link.getOutputStreamSink(), link.getInputStreamFeeder());
        waitForState(BluetoothConnectionService.STATE_CONNECTED);
        return car;
    }

    private void waitForState(int state) throws InterruptedException {
        for (int i = 0; i < 100 && BluetoothConnectionService.getInstance().getState() != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, BluetoothConnectionService.getInstance().getState());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void carLeavingIsADisconnectAndTheAppListensAgain() throws Exception {
        StandInCar car = connectCar();
        car.sendActionRequest("getOnScreenCommandTable", null);
        assertNotNull(car.takeResponse("getOnScreenCommandTable", 5000));

        car.close();
        waitForState(BluetoothConnectionService.STATE_LISTEN);
        assertEquals(List.of("connected", "disconnected"), events);

        StandInCar second = connectCar();
        second.sendActionRequest("getOverrideCommandTable", null);
        StandInCar.Message table = second.takeResponse("getOverrideCommandTable", 5000);
        assertEquals("ok", table.body().get("statusCode"));
    }

    @Test
    public void imageWithoutBitmapIsAnsweredWithoutData() throws Exception {
        StandInCar car = connectCar();
        car.sendActionRequest("getImage", Map.of("id", 99990));
        StandInCar.Message image = car.takeResponse("getImage", 5000);
        assertNotNull(image);
        assertEquals(Map.of("id", 99990), image.body().get("image"));
        assertNull(image.binary);
    }

    @Test
    public void frameWithoutAckIsSentAgainWhole() throws Exception {
        StandInCar car = connectCar();
        car.setAcking(false);
        car.sendActionRequest("getOnScreenCommandTable", null);
        StandInCar.Message first = car.takeResponse("getOnScreenCommandTable", 5000);
        // the app ACKs this request while its own frame still waits for the car's ACK
        car.sendActionRequest("getOverrideCommandTable", null);
        Thread.sleep(500);
        car.setAcking(true);

        StandInCar.Message again = car.take(m -> true, 15000);
        assertNotNull(again);
        assertEquals(first.json, again.json);
        assertTrue(car.takeResponse("getOverrideCommandTable", 5000) != null);
    }
}
