/*
 * Drives HIRService's Bluetooth link under Robolectric, with a StandInCar reading and writing the
 * app's socket. Each test's setup builds HIRMain, checks that it asks for HIRService, and starts
 * that service. connectCar then waits for the ListeningAdapter shadow to record the server socket
 * the app listens on, connects a device to it, and wraps the CarSocket pipes in a StandInCar. The
 * static ListeningAdapter.listening is shared between the app's threads and the test thread, and
 * is cleared before each wait so that every connect uses a fresh listen. The helpers poll the
 * car's messages while idling the main looper, and teardown closes every car before it stops the
 * service.
 */
package com.ralvivia.hir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import com.ralvivia.hir.bluetooth.BluetoothConnectionService;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.PlaybackState;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowMediaPlayer;
import standin.car.StandInCar;

/** The car link, HIRService's Bluetooth -> DMP -> IRAP chain against the stand-in car. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CarLinkTest.ListeningAdapter.class, CarLinkTest.CarSocket.class})
public class CarLinkTest {
    /** Keeps the server socket the app listens on, so the car can connect to it. */
    @Implements(BluetoothAdapter.class)
    public static class ListeningAdapter extends ShadowBluetoothAdapter {
        /**
         * Written on whichever app thread calls listen, and read by the test thread in connectCar.
         * It is volatile so the polling loop sees the write, and static so it survives across
         * shadow instances and tests, which is why it is cleared in setup and after each connect.
         */
        static volatile BluetoothServerSocket listening;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid)
                throws IOException {
            // Hands the app the same server socket the parent shadow creates, while keeping it for
            // connectCar.
            return listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
        }
    }

    /**
     * The app's end of the car's socket: what the app writes reaches the car at once, as on a
     * real link (a pipe wakes its reader only on flush, which the app's stream never calls).
     */
    @Implements(BluetoothSocket.class)
    public static class CarSocket extends ShadowBluetoothSocket {
        /**
         * Holds up to 65536 bytes the app has written until the car reads them. A writer blocks
         * once the buffer is full.
         */
        final PipedInputStream fromApp = new PipedInputStream(1 << 16);

        public CarSocket() throws IOException {
            // Becomes the socket's output stream, so everything the app sends lands in fromApp.
            setOutputStream(new PipedOutputStream(fromApp) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    super.write(b, off, len);
                    // Flushing after every block write wakes a car that is blocked reading the
                    // pipe.
                    flush();
                }
            });
        }
    }

    private Application app;
    private ServiceController<HIRService> service;
    // Every car connected in a test, so teardown can close all of them, including cars a test left
    // open.
    private final List<StandInCar> cars = new ArrayList<>();

    @Before
    public void startTheLinkAsTheSplashScreenDoes() throws IOException {
        // Kept so the Bluetooth-off test can send broadcasts to the app.
        app = RuntimeEnvironment.getApplication();
        // Robolectric's native runtime looks up its JNI classes on the first file it reads (here an
        // image file); on one of the app's threads that lookup fails, so the test thread goes first
        File file = new File(app.getCacheDir(), "one.png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The decode reads the file on the test thread, so the native lookup happens here and not
        // on an app thread.
        BitmapFactory.decodeFile(file.getPath());
        // Clears a socket recorded in an earlier test, so connectCar waits for this test's service
        // to listen.
        ListeningAdapter.listening = null;
        // the phone's Bluetooth is on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Only creating HIRMain must be enough to request HIRService. Robolectric records that
        // start without running it, so the service is built by hand from the recorded intent.
        Robolectric.buildActivity(HIRMain.class).create();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(HIRService.class.getName(), start.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // for a first start.
        service = Robolectric.buildService(HIRService.class, start).create().startCommand(0, 1);
    }

    @After
    public void stopService() throws Exception {
        // the cars leave first: the app's end of a pipe notices a closed end at once, a dead one
        // only seconds later, when a late read failure would pause the next test's player
        for (StandInCar car : cars) {
            car.close();
        }
        // The radio session is closed after the cars and before the service is destroyed.
        RadioSession.close();
        service.destroy();
        // Waits up to 100 × 20 ms = 2 s for the app's BluetoothRead thread to end, so it cannot
        // act in the next test.
        for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("BluetoothRead")); i++) {
            Thread.sleep(20);
        }
    }

    /** Connects a stand-in car to the socket the app listens on. */
    private StandInCar connectCar() throws Exception {
        BluetoothServerSocket server = null;
        // Polls up to 100 × 50 ms = 5 s for the app to call listen. The assignment inside the
        // condition keeps the last value read.
        for (int i = 0; i < 100 && (server = ListeningAdapter.listening) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("the app listens", server);
        // Cleared at once, so a later connectCar in the same test, after the app listens again,
        // cannot reuse this socket.
        ListeningAdapter.listening = null;
        // The accept on the app's server socket now returns a socket to this device.
        BluetoothSocket socket = shadowOf(server).deviceConnected(
                ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        // The CarSocket shadow of that socket gives the car both directions: fromApp carries what
        // the app writes, and the input-stream feeder carries what the car writes for the app to
        // read.
        CarSocket link = Shadow.extract(socket);
        StandInCar car = new StandInCar(link.fromApp, link.getInputStreamFeeder());
        cars.add(car);
        // connectCar returns only after the link service reports STATE_CONNECTED, so callers can
        // send at once.
        waitForState(BluetoothConnectionService.STATE_CONNECTED);
        return car;
    }

    private void waitForState(int state) throws InterruptedException {
        // Polls up to 100 × 50 ms = 5 s. The assertion after the loop then fails with both states
        // if the target was not reached.
        for (int i = 0; i < 100 && BluetoothConnectionService.getInstance().getState() != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, BluetoothConnectionService.getInstance().getState());
        // Runs the main-looper work queued by the state change, such as listener callbacks and
        // activity changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first message from the app that matches, while the app's main thread runs. */
    private static StandInCar.Message take(StandInCar car, Predicate<StandInCar.Message> match)
            throws InterruptedException {
        // Up to 200 rounds, each idling the main looper and then waiting 50 ms for a match. That
        // gives roughly 10 s before the error, and the app's main-thread work keeps running all
        // the while.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StandInCar.Message m = car.take(match, 50);
            if (m != null) {
                return m;
            }
        }
        throw new AssertionError("the car got no such message");
    }

    private static StandInCar.Message response(StandInCar car, String name) throws InterruptedException {
        StandInCar.Message m = take(car, r -> "actionResponse".equals(r.command()) && name.equals(r.body().get("name")));
        // Asserting the status here makes any action the app rejects fail at the request that
        // caused it.
        assertEquals("ok", m.body().get("statusCode"));
        return m;
    }

    private static boolean isScreenUpdate(StandInCar.Message m) {
        // Play-status notifications carry playStatus and no template, so this separates pushed
        // screens from them.
        return "eventNotification".equals(m.command()) && m.body().get("template") != null;
    }

    /**
     * The car's screen (template 1/1) as the car asks for it, once it matches: the app pushes a
     * change only when its update thread waits for one, so the car asks again meanwhile.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> screen(StandInCar car, Predicate<Map<String, Object>> match)
            throws Exception {
        // Up to 50 requests 200 ms apart, each waiting for its own response, before the test gives
        // up.
        for (int i = 0; i < 50; i++) {
            car.sendActionRequest("getTemplate", Map.of("templateIdList", List.of(1, 1)));
            Map<String, Object> template = (Map<String, Object>) response(car, "getTemplate").body().get("template");
            if (match.test(template)) {
                return template;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("the car's screen did not change");
    }

    /** informationList[row].value, informationList[row].imageList[image].id */
    @SuppressWarnings("unchecked")
    private static Object info(Map<String, Object> template, int row, int image) {
        Map<String, Object> info = ((List<Map<String, Object>>) template.get("informationList")).get(row);
        // A negative image index selects the row's text. Otherwise it selects an image id: info(t,
        // 1, 1) is informationList[1].imageList[1].id.
        return image < 0 ? info.get("value") : ((List<Map<String, Object>>) info.get("imageList")).get(image).get("id");
    }

    private static Predicate<Map<String, Object>> playing(String station) {
        // Row 0 must name the station and row 1 must have finished loading, so a station that is
        // only selected does not yet count.
        return t -> station.equals(info(t, 0, -1)) && !"Loading...".equals(info(t, 1, -1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theCarDrivesThePlayerOverTheLink() throws Exception {
        StandInCar car = connectCar();
        // with the car there, the session screen hands over to the lock screen
        Intent next = RadioSession.open(LockScreen.class);
        // Built from the intent RadioSession.open returns, as the session screen would start it.
        Activity lockScreen = Robolectric.buildActivity(LockScreen.class, next).setup().get();
        List<Station> stations = AhaManager.getInstance().getStations();
        String first = stations.get(0).getStationDescription().getTitleName();
        String second = stations.get(1).getStationDescription().getTitleName();

        car.sendDeviceDescription(0, 5, "Model X", "VIN-1");
        Map<String, Object> description = (Map<String, Object>) take(car, m -> "deviceDescription".equals(m.command())).body();
        assertEquals("Android " + Build.VERSION.RELEASE, description.get("os"));
        assertEquals(Build.MODEL, description.get("modelName"));
        // The description the app sends back names the main template, 1/1, which the screen helper
        // asks for.
        assertEquals(List.of(1, 1), ((Map<String, Object>) description.get("template")).get("templateIdList"));

        // the app has started a station (the one played last); the car picks the second from the list
        screen(car, t -> !"Loading...".equals(info(t, 1, -1)));
        // The station list must have the same order as AhaManager's stations, so index 1 is the
        // second title.
        car.sendActionRequest("getStationList", null);
        Map<String, Object> list = (Map<String, Object>) ((Map<String, Object>) response(car, "getStationList")
                .body().get("templateList")).get("list");
        Map<String, Object> item = ((List<Map<String, Object>>) list.get("itemList")).get(1);
        assertEquals(second, item.get("value"));
        // Selecting uses template 4/0, the station list, with the item's own id and not its index.
        car.sendActionRequest("select", Map.of("templateIdList", List.of(4, 0), "id", item.get("id")));
        response(car, "select");
        // the app pushes the car's screen as the player changes, and its play status while it plays
        assertEquals(List.of(1, 1), ((Map<String, Object>) take(car, CarLinkTest::isScreenUpdate).body()
                .get("template")).get("templateIdList"));
        screen(car, playing(second));
        // Skips pushed screens and play statuses that are not in the play state, and waits for the
        // first one that plays.
        Map<String, Object> status = (Map<String, Object>) take(car, m -> "eventNotification".equals(m.command())
                && m.body().get("playStatus") != null
                && "play".equals(((Map<String, Object>) m.body().get("playStatus")).get("state"))).body().get("playStatus");
        assertEquals("01:00", status.get("totalTime"));

        // stationDown from the second station reaches the first and stationUp returns to it, so
        // both step through list order.
        car.sendActionRequest("stationDown", null);
        response(car, "stationDown");
        screen(car, playing(first));
        car.sendActionRequest("stationUp", null);
        response(car, "stationUp");
        screen(car, playing(second));

        // a like shows beside the title
        car.sendActionRequest("like", null);
        response(car, "like");
        // The like shows as image id 1 at row 1, image 1, and this screen's row 0 also carries the
        // station icon id.
        Map<String, Object> liked = screen(car, t -> Integer.valueOf(1).equals(info(t, 1, 1)));

        // the station icon, as the radio server has it, at the car's small size; the car asks
        // again while the app still fetches it
        int iconId = (Integer) info(liked, 0, 1);
        StandInCar.Message image = null;
        // Asks again until the answer carries binary data, up to 50 tries. It sleeps 100 ms only
        // while the data is missing.
        for (int i = 0; i < 50 && (image == null || image.binary == null); i++) {
            car.sendActionRequest("getImage", Map.of("id", iconId));
            image = response(car, "getImage");
            Thread.sleep(image.binary == null ? 100 : 0);
        }
        assertEquals("image/png", ((Map<String, Object>) image.body().get("image")).get("mimetype"));
        Bitmap sent = BitmapFactory.decodeByteArray(image.binary, 0, image.binary.length);
        assertEquals(32, sent.getWidth());
        assertEquals(32, sent.getHeight());
        Bitmap icon;
        try (InputStream in = new URL(stations.get(1).getStationDescription().getIconURL()).openStream()) {
            icon = BitmapFactory.decodeStream(in);
        }
        // Comparing a pixel of the server's icon with one of the sent image checks that the car
        // gets that icon at 32 × 32 and not some other image.
        assertEquals(icon.getPixel(8, 8), sent.getPixel(16, 16));

        // the car leaves: the lock screen gives way to the station's contents
        car.close();
        waitForState(BluetoothConnectionService.STATE_LISTEN);
        // Closing the car alone finishes the lock screen, and the next activity started is the
        // content list.
        assertTrue(lockScreen.isFinishing());
        assertEquals(AhaContentListView.class.getName(),
                shadowOf(lockScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theStationListIsPagedAsTheCarAsks() throws Exception {
        StandInCar car = connectCar();
        RadioSession.open(LockScreen.class);
        List<Station> stations = AhaManager.getInstance().getStations();

        // itemIndex is zero-based here: index 1 with count 2 must return the second and third
        // stations, while totalCount still counts the whole list.
        car.sendActionRequest("getTemplate", Map.of("templateIdList", List.of(4, 0), "itemIndex", 1, "itemCount", 2));
        Map<String, Object> list = (Map<String, Object>) ((Map<String, Object>) response(car, "getTemplate")
                .body().get("template")).get("list");
        assertEquals(1, list.get("itemIndex"));
        assertEquals(2, list.get("itemCount"));
        assertEquals(stations.size(), list.get("totalCount"));
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) list.get("itemList")) {
            names.add(item.get("value"));
        }
        assertEquals(List.of(stations.get(1).getStationDescription().getTitleName(),
                stations.get(2).getStationDescription().getTitleName()), names);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void contentUnderFifteenSecondsHasNoPlayStatusAndIsNotPolledWithoutPause() throws Exception {
        StandInCar car = connectCar();
        RadioSession.open(LockScreen.class);
        car.sendDeviceDescription(0, 5, "Model X", "VIN-1");
        take(car, m -> "deviceDescription".equals(m.command()));
        // the car picks a station whose contents last 10 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        car.sendActionRequest("getStationList", null);
        Map<String, Object> item = ((List<Map<String, Object>>) ((Map<String, Object>) ((Map<String, Object>)
                response(car, "getStationList").body().get("templateList")).get("list")).get("itemList")).get(2);
        car.sendActionRequest("select", Map.of("templateIdList", List.of(4, 0), "id", item.get("id")));
        response(car, "select");
        // Waits up to 100 × 50 ms for playback to run with the duration read as 10, which shows
        // that getContentDuration is in seconds.
        for (int i = 0; i < 100 && !(AhaManager.getInstance().getAhaPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING
                && AhaManager.getInstance().getStationPlayer().getContentDuration() == 10); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(10, AhaManager.getInstance().getStationPlayer().getContentDuration(), 0);
        car.sendActionRequest("getPlayStatus", null);
        // For content this short the app answers getPlayStatus without any play status.
        assertNull(response(car, "getPlayStatus").body().get("playStatus"));

        // the play status thread looks again now and then, not all the time (each Robolectric
        // sandbox of this JVM has one)
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        // Collects every such thread in this JVM, since each sandbox has one and any of them could
        // be polling.
        List<Long> ids = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("Aha play status update".equals(t.getName())) {
                ids.add(t.getId());
            }
        }
        // Subtracting each thread's CPU time before the sleep and adding it after leaves the
        // nanoseconds used during that one second.
        long used = 0;
        for (long id : ids) {
            used -= threads.getThreadCpuTime(id);
        }
        Thread.sleep(1000);
        for (long id : ids) {
            used += threads.getThreadCpuTime(id);
        }
        // 200000000 ns is 200 ms, so the threads together may use at most a fifth of one core over
        // the second.
        assertTrue("CPU time " + used / 1000000 + " ms", used < 200000000L);
    }

    @Test
    public void bluetoothOffStopsTheLinkServiceAndOnStartsItAgain() throws Exception {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast alone must make the app stop HIRService. Robolectric records the stop, and
        // the test destroys the service itself.
        assertEquals(HIRService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Cleared so connectCar waits for the restarted service's own listen, not the old socket.
        ListeningAdapter.listening = null;

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(HIRService.class.getName(), start.getComponent().getClassName());
        // Replacing the field makes teardown destroy the new service and not the one already
        // destroyed.
        service = Robolectric.buildService(HIRService.class, start).create().startCommand(0, 1);

        // the new service links the car
        StandInCar car = connectCar();
        car.sendActionRequest("getOnScreenCommandTable", null);
        response(car, "getOnScreenCommandTable");
    }

    @Test
    public void carLeavingIsADisconnectAndTheAppListensAgain() throws Exception {
        // Synchronized because the listener may be called on app threads while the test reads the
        // list.
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        BluetoothConnectionService.getInstance().setConnectionListener(
                new BluetoothConnectionService.ConnectionListener() {
                    public void connected() {
                        events.add("connected");
                    }

                    public void disconnected() {
                        events.add("disconnected");
                    }
                });
        StandInCar car = connectCar();
        car.sendActionRequest("getOnScreenCommandTable", null);
        // takeResponse waits up to 5000 ms without idling the main looper, unlike the take helper.
        assertNotNull(car.takeResponse("getOnScreenCommandTable", 5000));

        car.close();
        waitForState(BluetoothConnectionService.STATE_LISTEN);
        // Exactly one connect and one disconnect, in that order: a closed car is reported once.
        assertEquals(List.of("connected", "disconnected"), events);

        StandInCar second = connectCar();
        second.sendActionRequest("getOverrideCommandTable", null);
        StandInCar.Message table = second.takeResponse("getOverrideCommandTable", 5000);
        assertEquals("ok", table.body().get("statusCode"));
    }

    @Test
    public void textViewWithoutContentIsAnsweredWithAnEmptyTemplate() throws Exception {
        StandInCar car = connectCar();
        // Template 2/0 with no text to show must still get an answer, with an empty information
        // list.
        car.sendActionRequest("viewText", Map.of("templateIdList", List.of(2, 0)));
        assertEquals(List.of(), ((Map<?, ?>) response(car, "viewText").body().get("template")).get("informationList"));
    }

    @Test
    public void imageWithoutBitmapIsAnsweredWithoutData() throws Exception {
        StandInCar car = connectCar();
        car.sendActionRequest("getImage", Map.of("id", 99990));
        StandInCar.Message image = car.takeResponse("getImage", 5000);
        assertNotNull(image);
        // The answer for an image the app has no bitmap for echoes only the id and carries no
        // binary data.
        assertEquals(Map.of("id", 99990), image.body().get("image"));
        assertNull(image.binary);
    }

    @Test
    public void frameWithoutAckIsSentAgainWhole() throws Exception {
        StandInCar car = connectCar();
        // With acking off, the car receives the app's frames but confirms none, so the first
        // response stays unconfirmed.
        car.setAcking(false);
        car.sendActionRequest("getOnScreenCommandTable", null);
        StandInCar.Message first = car.takeResponse("getOnScreenCommandTable", 5000);
        // the app ACKs this request while its own frame still waits for the car's ACK
        car.sendActionRequest("getOverrideCommandTable", null);
        Thread.sleep(500);
        car.setAcking(true);

        // The first message after acking resumes must be the unconfirmed frame sent again with
        // identical JSON, before the app moves on.
        StandInCar.Message again = car.take(m -> true, 15000);
        assertNotNull(again);
        assertEquals(first.json, again.json);
        // The second request, answered only after that resend, still gets its response.
        assertTrue(car.takeResponse("getOverrideCommandTable", 5000) != null);
    }
}
