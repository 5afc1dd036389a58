package com.tallatix.android.sdk.AndroidExtensions;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import org.junit.Test;

public class IcyStreamMetaDataExtractorTest {
    /** An ICY cast server answers "ICY 200 OK", which the extractor reads through an icy:// URL. */
    @Test
    public void readsTheTitleFromAnIcyServer() throws Exception {
        assertEquals("Night Drive", titleCast("StreamTitle='Night Drive';"));
        // a metadata block filled to its last byte
        assertEquals("Night Drive 2024!", titleCast("StreamTitle='Night Drive 2024!';"));
    }

    /** The title read from a cast whose 32-byte metadata block starts with the given text. */
    private static String titleCast(String block) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            Thread caster = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket client = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                        boolean metadata = false;
                        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                            metadata |= line.equalsIgnoreCase("Icy-MetaData: 1");
                        }
                        OutputStream out = client.getOutputStream();
                        out.write(("ICY 200 OK\r\n" + (metadata ? "icy-metaint: 16\r\n" : "") + "\r\n").getBytes("ISO-8859-1"));
                        out.write(new byte[16]);
                        out.write(2);
                        out.write(Arrays.copyOf(block.getBytes("ISO-8859-1"), 32));
                    } catch (Exception e) {
                        // an HTTP client that gave up on the ICY status line, or the test is over
                    }
                }
            });
            caster.start();

            URL stream = new URL("http://127.0.0.1:" + server.getLocalPort() + "/live");
            return new IcyStreamMetaDataExtractor(stream).getTitle();
        }
    }
}
