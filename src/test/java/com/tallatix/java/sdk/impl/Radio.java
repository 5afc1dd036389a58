package com.tallatix.java.sdk.impl;

import static org.junit.Assert.assertTrue;

import com.ralvivia.stubs.StubServer;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.platform.PlatformContext;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the stand-in server once per JVM, joins the SDK through AhaServiceSingleton,
 * signs in, and captures callbacks that arrive on the SDK's threads.
 */
public final class Radio {
    static final String ANN = "ann@mail.example", ANN_PASSWORD = "sunny-day";

    static AhaServiceImpl service() throws Exception {
        StubServer.start();
        PlatformContext context = new PlatformContext(Platform.ANDROID, null, null);
        context.setContext(RuntimeEnvironment.getApplication());
        AhaServiceSingleton.initialize(context);
        // the app makes the player on the main thread before any session can ask for it
        newPlayer();
        NewStationPlayerImpl.getInstance();
        return AhaServiceSingleton.getImplInstance();
    }

    /** The player is a process singleton: a new app gets a new one (at its next getInstance), as a new process would. */
    public static void newPlayer() throws Exception {
        Field player = NewStationPlayerImpl.class.getDeclaredField("sInstance");
        player.setAccessible(true);
        player.set(null, null);
    }

    /** Signs Ann in and starts the beacons as the app does after a session is made. */
    public static Session signIn() throws Exception {
        AhaServiceImpl service = service();
        Reply reply = new Reply();
        service.requestCreateSession(ANN, ANN_PASSWORD, Locale.US, "1.0", "key", reply.of(com.tallatix.java.sdk.AhaService.CallbackCreateSession.class));
        assertTrue(reply.status().isSuccess());
        BeaconManager.getInstance().sendBeaconImmediately(10);
        return (Session) reply.arg(2);
    }

    /** Signs out as the app does: the beacons stop. */
    public static void signOut() {
        AhaServiceImpl.getInstance().logout();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Implements any one-method callback interface and keeps the arguments of its first call. */
    static final class Reply {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile Object[] args;

        <T> T of(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, a) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? 0 : "Reply";
                }
                if (args == null) {
                    args = a;
                }
                done.countDown();
                return null;
            }));
        }

        Object arg(int index) throws InterruptedException {
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return args[index];
        }

        ResponseStatus status() throws InterruptedException {
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            for (Object a : args) {
                if (a instanceof ResponseStatus) {
                    return (ResponseStatus) a;
                }
            }
            throw new AssertionError("no status in callback");
        }

        int code() throws InterruptedException {
            return status().getFirstError().getCode();
        }
    }
}
