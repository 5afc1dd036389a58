package com.tallatix.android.sdk.audiocache;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A throwaway loopback server on a free port for the audio pipeline tests: /audio/<name> answers
 * GET with the whole file or a Range of it; /icy/<name> answers with ICY metadata (StreamTitle
 * 'Song A' every METAINT bytes) when asked with Icy-MetaData: 1.
 */
public class AudioServer {
    public static final int METAINT = 1000;
    public final byte[] audio = new byte[60000];
    /** Each request as "path range icy". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AudioServer() throws IOException {
        new Random(7).nextBytes(audio);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio/", this::audio);
        server.createContext("/icy/", this::icy);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends the bytes from start; override to break the answer off. */
    protected void send(HttpExchange exchange, int start) throws IOException {
        exchange.getResponseBody().write(audio, start, audio.length - start);
    }

    private void audio(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestURI().getPath() + " " + range + " " + exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (range != null) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (audio.length - 1) + "/" + audio.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, audio.length - start);
        try {
            send(exchange, start);
        } finally {
            exchange.close();
        }
    }

    private void icy(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath() + " null " + exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        if (metadata) {
            exchange.getResponseHeaders().add("icy-metaint", String.valueOf(METAINT));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        byte[] block = Arrays.copyOf("StreamTitle='Song A';".getBytes("ISO-8859-1"), 32);
        for (int i = 0; i < 5; i++) {
            out.write(audio, i * METAINT, METAINT);
            if (metadata) {
                out.write(block.length / 16);
                out.write(block);
            }
        }
        exchange.close();
    }
}
