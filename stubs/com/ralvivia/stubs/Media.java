/*
 * Media of the replacement radio server (stand-in, see StubServer): content audio (byte ranges,
 * and ICY metadata for stations whose customParams say mediaType ICY), content texts
 * (<audio URL>.txt), stored uploads and the PNG images in stubs/data/img. Served on port 80 and,
 * as a plain socket server that keeps the header names' case (ICY readers look for a lowercase
 * "icy-metaint"), on port 4035, where the content URLs point.
 */
package com.ralvivia.stubs;

import com.google.gson.JsonObject;
import com.ralvivia.stubs.RadioData.Content;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Media {

    static final int ICY_METAINT = 1024;
    static final String AUDIO = "http://static.example:4035/media/";
    private static final Pattern MEDIA = Pattern.compile("/media/(\\d+)/[^/]+");
    private static final Pattern BINARY = Pattern.compile("/media/binary/(\\d+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final RadioData data;
    private final Gateway gateway;

    /** A response: status, headers (names kept as written), body. */
    static final class Answer {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    Media(RadioData data, Gateway gateway) {
        this.data = data;
        this.gateway = gateway;
    }

    /** range: the Range header or null; icy: whether the Icy-MetaData header asks for titles. */
    Answer answer(String path, String range, boolean icy) throws IOException {
        Matcher media = MEDIA.matcher(path);
        Matcher binary = BINARY.matcher(path);
        File image = new File(new File(data.dir, "img"), path.substring(path.lastIndexOf('/') + 1));
        if (binary.matches() && gateway.binary(Long.parseLong(binary.group(1))) != null) {
            return new Answer(200, "application/octet-stream", gateway.binary(Long.parseLong(binary.group(1))));
        } else if (media.matches() && data.contents.containsKey(Long.valueOf(media.group(1)))) {
            Content c = data.contents.get(Long.valueOf(media.group(1)));
            if (path.endsWith(".txt")) {
                JsonObject text = new JsonObject();
                text.addProperty("message", c.title + ". " + (c.address != null ? c.address + ". " : "") + (c.d1 == null ? "" : c.d1));
                return new Answer(200, "application/json; charset=UTF-8", text.toString().getBytes(StandardCharsets.UTF_8));
            } else if (c.upload != null || c.file.endsWith(".wav")) {
                return audio(c, c.upload != null ? c.upload : Files.readAllBytes(new File(new File(data.dir, "audio"), c.file).toPath()), range, icy);
            }
        } else if (path.endsWith(".png") && image.isFile()) {
            return new Answer(200, "image/png", Files.readAllBytes(image.toPath()));
        }
        return new Answer(404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static Answer audio(Content c, byte[] bytes, String range, boolean icy) {
        String type = c.file.endsWith(".wav") ? "audio/wav" : "audio/3gpp";
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        Answer answer;
        if (icy && c.station.customParams.has("mediaType") && "ICY".equals(c.station.customParams.get("mediaType").getAsString())) {
            answer = new Answer(200, type, withMetadata(bytes, "StreamTitle='" + ((c.d1 == null ? "" : c.d1 + " - ") + c.title).replace("'", "") + "';"));
            answer.headers.put("icy-metaint", String.valueOf(ICY_METAINT));
            answer.headers.put("icy-name", c.station.name);
        } else if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int from = m.group(1).isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(m.group(2)));
            if (from > to) {
                answer = new Answer(416, "text/plain", new byte[0]);
                answer.headers.put("Content-Range", "bytes */" + bytes.length);
            } else {
                answer = new Answer(206, type, Arrays.copyOfRange(bytes, from, to + 1));
                answer.headers.put("Accept-Ranges", "bytes");
                answer.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
        } else {
            answer = new Answer(200, type, bytes);
            answer.headers.put("Accept-Ranges", "bytes");
        }
        return answer;
    }

    /** Audio with a metadata block (length/16 byte, text, zero padding) after every ICY_METAINT bytes. */
    static byte[] withMetadata(byte[] audio, String title) {
        byte[] text = title.getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < audio.length; i += ICY_METAINT) {
            out.write(audio, i, Math.min(ICY_METAINT, audio.length - i));
            if (i + ICY_METAINT <= audio.length) {
                out.write(blocks);
                out.write(text, 0, text.length);
                out.write(new byte[blocks * 16 - text.length], 0, blocks * 16 - text.length);
            }
        }
        return out.toByteArray();
    }

    /** Serves GET and HEAD on 127.0.0.1:port, one request per connection, from the server's present data. */
    void listen(int port, final StubServer owner) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final ExecutorService pool = Executors.newCachedThreadPool();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                owner.media().serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "media-" + port);
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            Answer answer = request.length < 2 ? new Answer(400, "text/plain", new byte[0])
                    : answer(request[1].replaceAll("\\?.*", ""), headers.get("range"), "1".equals(headers.get("icy-metadata")));
            StringBuilder head = new StringBuilder("HTTP/1.1 " + answer.code + (answer.code < 300 ? " OK" : " Error") + "\r\n");
            head.append("Content-Type: ").append(answer.type).append("\r\nContent-Length: ").append(answer.body.length).append("\r\n");
            for (Map.Entry<String, String> h : answer.headers.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(request[0])) {
                out.write(answer.body);
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }
}
