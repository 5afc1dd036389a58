/*
 * Media of the replacement radio server (stand-in, see StubServer): content audio (byte ranges,
 * and ICY metadata for stations whose customParams say mediaType ICY), content texts
 * (<audio URL>.txt), stored uploads and the PNG images in stubs/data/img.
 */
package com.ralvivia.stubs;

import com.google.gson.JsonObject;
import com.ralvivia.stubs.RadioData.Content;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Media {

    static final int ICY_METAINT = 1024;
    private static final Pattern MEDIA = Pattern.compile("/media/(\\d+)/[^/]+");
    private static final Pattern BINARY = Pattern.compile("/media/binary/(\\d+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final RadioData data;
    private final Gateway gateway;

    Media(RadioData data, Gateway gateway) {
        this.data = data;
        this.gateway = gateway;
    }

    void serve(HttpExchange exchange, String path) throws IOException {
        Matcher media = MEDIA.matcher(path);
        Matcher binary = BINARY.matcher(path);
        File image = new File(new File(data.dir, "img"), path.substring(path.lastIndexOf('/') + 1));
        if (binary.matches() && gateway.binary(Long.parseLong(binary.group(1))) != null) {
            StubServer.send(exchange, 200, "application/octet-stream", gateway.binary(Long.parseLong(binary.group(1))));
        } else if (media.matches() && data.contents.containsKey(Long.valueOf(media.group(1)))) {
            Content c = data.contents.get(Long.valueOf(media.group(1)));
            if (path.endsWith(".txt")) {
                JsonObject text = new JsonObject();
                text.addProperty("message", c.title + ". " + (c.address != null ? c.address + ". " : "") + (c.d1 == null ? "" : c.d1));
                StubServer.send(exchange, 200, "application/json; charset=UTF-8", text.toString().getBytes(StandardCharsets.UTF_8));
            } else if (c.upload != null || c.file.endsWith(".wav")) {
                audio(exchange, c, c.upload != null ? c.upload : Files.readAllBytes(new File(new File(data.dir, "audio"), c.file).toPath()));
            } else {
                StubServer.send(exchange, 404, "text/plain", "no audio yet".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.endsWith(".png") && image.isFile()) {
            StubServer.send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
        } else {
            StubServer.send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void audio(HttpExchange exchange, Content c, byte[] bytes) throws IOException {
        String type = c.file.endsWith(".wav") ? "audio/wav" : "audio/3gpp";
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"))
                && c.station.customParams.has("mediaType") && "ICY".equals(c.station.customParams.get("mediaType").getAsString());
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(ICY_METAINT));
            exchange.getResponseHeaders().set("icy-name", c.station.name);
            StubServer.send(exchange, 200, type, withMetadata(bytes, "StreamTitle='" + c.title.replace("'", "") + "';"));
        } else if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int from = m.group(1).isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(m.group(2)));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                StubServer.send(exchange, 416, "text/plain", new byte[0]);
            } else {
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                StubServer.send(exchange, 206, type, Arrays.copyOfRange(bytes, from, to + 1));
            }
        } else {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            StubServer.send(exchange, 200, type, bytes);
        }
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
}
