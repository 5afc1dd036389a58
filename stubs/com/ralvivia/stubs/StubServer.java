/*
 * Stand-in for the radio service's servers, which can't be had here: one small HTTP(S) server on
 * 127.0.0.1 that answers the JSON gateway, the OAuth session URL, the station manager, the JSON
 * APIs, the media (audio, images, texts, uploads) and the sign-in services (SignIn) from its own
 * data set in stubs/data.
 * stubs/hosts maps the host names the code uses to 127.0.0.1; https uses the certificate the build
 * makes into target/ (stubs-server.p12).
 *
 * Start alone from the project root: mvn -B -ntp -q compile exec:java -Dexec.mainClass=com.ralvivia.stubs.StubServer
 */
package com.ralvivia.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer implements HttpHandler {

    private static final char[] KEY_PASSWORD = "changeit".toCharArray();
    private static StubServer sRunning;

    private volatile Gateway gateway;
    private volatile StationManagerService stationManager;
    private volatile Media media;
    private volatile SignIn signIn;

    private StubServer() {
    }

    private void load() throws IOException {
        RadioData data = RadioData.load(new File(System.getProperty("stubs.data", "stubs/data")));
        gateway = new Gateway(data);
        stationManager = new StationManagerService(data, gateway);
        media = new Media(data, gateway);
        signIn = new SignIn(data);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on 127.0.0.1 ports 443 (https), 80, 4321 and 4035 (media). Ctrl-C stops it.");
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StubServer start() throws Exception {
        if (sRunning == null) {
            StubServer server = new StubServer();
            server.load();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.listen(https);
            for (int port : new int[] {80, 4321}) {
                server.listen(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
            }
            server.media.listen(4035, server);
            sRunning = server;
        }
        return sRunning;
    }

    /** Gives a running server its data set anew, as at its start (each test begins from it). */
    public static synchronized void reset() throws IOException {
        if (sRunning != null) {
            sRunning.load();
        }
    }

    Media media() {
        return media;
    }

    private void listen(HttpServer server) {
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs-server.p12"))) {
            keyStore.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/LvSpJSONServlet2") && query.containsKey("data")) {
                json(exchange, gateway.clientData(JsonParser.parseString(query.get("data")).getAsJsonObject(), body(exchange)));
            } else if (path.endsWith("/LvSpJSONServlet2") || path.endsWith("/OauthService/session")) {
                json(exchange, gateway.handle(JsonParser.parseString(text(exchange)).getAsJsonObject(), query.get("access_token")));
            } else if (path.startsWith("/stationmanager-api/")) {
                String method = exchange.getRequestMethod();
                JsonObject request = "POST".equals(method) ? JsonParser.parseString(text(exchange)).getAsJsonObject() : null;
                json(exchange, stationManager.handle(path.substring("/stationmanager-api/".length()), query, request));
            } else if (path.endsWith("/ContentUpload")) {
                // a shared shout's URL gets a second '?data=...' after its sessionId
                String session = String.valueOf(query.get("sessionId")).replaceAll("\\?.*", "");
                json(exchange, gateway.upload(query.get("contentId"), session, body(exchange)));
            } else {
                Media.Answer answer = path.startsWith("/hidas/") || path.startsWith("/REST/NGT/") || path.startsWith("/OauthService/")
                        ? signIn.answer(path, query, exchange.getRequestHeaders().getFirst("Authorization"), text(exchange))
                        : media.answer(path, exchange.getRequestHeaders().getFirst("Range"),
                                "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData")));
                for (Map.Entry<String, String> header : answer.headers.entrySet()) {
                    exchange.getResponseHeaders().set(header.getKey(), header.getValue());
                }
                send(exchange, answer.code, answer.type, answer.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String text(HttpExchange exchange) throws IOException {
        return new String(body(exchange), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange exchange, JsonElement reply) throws IOException {
        if (reply == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
