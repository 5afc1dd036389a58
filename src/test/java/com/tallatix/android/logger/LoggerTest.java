/*
 * Checks that a Logger at DEBUG level writes an accepted line both to the app's log file and to a
 * host listening on the Wi-Fi channel port on loopback. The verbose line reaches neither place.
 * The listening socket is opened before the host address is set, so the logger has something to
 * connect to. Clearing the address ends the connection, which lets the test read the socket to end
 * of stream.
 */
package com.tallatix.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.android.logger.channel.WiFiChannel;
import com.tallatix.util.AhaSDKUtils;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Log lines go to the log file and over the Wi-Fi channel to a listening host. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {
    @Test
    public void linesGoToTheLogFileAndTheWiFiChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Backlog 1 on loopback: the single connection the logger makes waits in the queue until
        // the accept below, which runs only after every line has been written.
        try (ServerSocket host = new ServerSocket(WiFiChannel.SERVERPORT, 1, InetAddress.getLoopbackAddress())) {
            Logger.setLogToSDCard(app, true);
            Logger.setHostAddress("127.0.0.1");
            // The second argument is written once at the head of the file, which is why the file
            // must equal that header followed by exactly what the socket received.
            Logger logger = new Logger(Logger.DEBUG, "== log ==\n");
            logger.d("Tag", "hello");
            logger.v("Tag", "above the level");
            Logger.setHostAddress(""); // closes the channel

            String received;
            try (Socket socket = host.accept(); InputStream in = socket.getInputStream()) {
                received = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Expects exactly one framed line: a timestamp, a padded number in angle brackets, the
            // level, then tag :: message. The verbose call must not add a second line.
            assertTrue(received, received.matches("\\[ [-0-9: .]+ < *\\d+> < DEBUG > \\] Tag :: hello\n"));
            File file = new File(AhaSDKUtils.getDiskFilesDir(app, "AhaLogs"), "AhaLog.txt");
            assertEquals("== log ==\n" + received, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            // Turned off in finally so later tests don't keep writing to the log file.
            Logger.setLogToSDCard(app, false);
        }
    }
}
