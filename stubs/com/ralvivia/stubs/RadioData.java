/*
 * Data set of the replacement radio server (stand-in, see StubServer): users, stations, contents,
 * categories, weather, regions and the car policy, the owner accounts and terms texts of the sign-in
 * services, read from stubs/data/radio.json, plus what users change while the server runs (presets,
 * likes, settings, new users, shouts, sign-in tokens, accepted terms).
 */
package com.ralvivia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RadioData {

    /** The key the client mixes into every password hash. */
    static final String PKEY = md5("coffee.png");
    static final String MEDIA = "http://static.example/media/";
    static final String IMAGES = "http://static.example/img/";

    final File dir;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<Long, Station> stations = new LinkedHashMap<Long, Station>();
    final Map<Long, Content> contents = new HashMap<Long, Content>();
    final Map<String, Owner> owners = new LinkedHashMap<String, Owner>();
    final JsonArray categories, weather, regions;
    final JsonObject policy, terms;
    private long nextContentId = 5000;

    static final class User {
        String email, name, hash, token, socialToken;
        boolean verified, playExplicit;
        double rating;
        long portraitId;
        int region;
        final List<Long> presets = new ArrayList<Long>();
        final Map<Long, String> likes = new HashMap<Long, String>();
        final Map<Long, long[]> lastContent = new HashMap<Long, long[]>(); // station -> {content, date, elapsed}
        final Map<Long, JsonObject> serviceParams = new HashMap<Long, JsonObject>();
        final Map<Long, Integer> stateVers = new HashMap<Long, Integer>();
        final Set<Long> inactive = new HashSet<Long>();
        long lastStation, lastStationDate;

        int stateVer(long stationId) {
            Integer version = stateVers.get(stationId);
            return version == null ? 1 : version;
        }
    }

    /** An owner account of the identity service; status is null or the error its sign-in gets. */
    static final class Owner {
        String email, password, status, token, clientRegKey;
        final Set<String> acceptedTerms = new HashSet<String>();
    }

    static final class Station {
        long id;
        String smId, name, category, stationClass, icon, about, provider;
        boolean explicit;
        int descriptionVer = 1;
        JsonObject customParams;
        JsonArray actionDefs;
        final List<Content> contents = new ArrayList<Content>();
    }

    static final class Content {
        long id;
        Station station;
        String title, file, image, d1, d2, phone, address;
        double rating = -1;
        Double lat, lon;
        boolean explicit;
        long time;
        byte[] upload; // audio posted by a listener
    }

    private RadioData(File dir, JsonObject root) {
        this.dir = dir;
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.email = u.get("email").getAsString();
            user.name = u.get("name").getAsString();
            user.hash = md5(u.get("password").getAsString() + PKEY);
            user.token = str(u, "token");
            user.socialToken = str(u, "socialToken");
            user.verified = u.get("verified").getAsBoolean();
            user.rating = u.has("rating") ? u.get("rating").getAsDouble() : 0;
            user.region = u.has("region") ? u.get("region").getAsInt() : 1;
            for (JsonElement id : u.getAsJsonArray("presets")) {
                user.presets.add(id.getAsLong());
            }
            if (u.has("lastStation")) {
                user.lastStation = u.get("lastStation").getAsLong();
                user.lastStationDate = System.currentTimeMillis() / 1000 - 3600;
            }
            users.put(user.email, user);
        }
        for (JsonElement e : root.getAsJsonArray("owners")) {
            Owner owner = new Owner();
            owner.email = str(e.getAsJsonObject(), "email");
            owner.password = str(e.getAsJsonObject(), "password");
            owner.status = str(e.getAsJsonObject(), "status");
            owners.put(owner.email, owner);
        }
        JsonObject actionSets = root.getAsJsonObject("actionSets");
        for (JsonElement e : root.getAsJsonArray("stations")) {
            JsonObject s = e.getAsJsonObject();
            Station station = new Station();
            station.id = s.get("id").getAsLong();
            station.smId = "sm-" + station.id;
            station.name = s.get("name").getAsString();
            station.category = s.get("category").getAsString();
            station.stationClass = s.get("class").getAsString();
            station.icon = IMAGES + s.get("icon").getAsString();
            station.about = s.get("about").getAsString();
            station.provider = s.get("provider").getAsString();
            station.explicit = s.has("explicit") && s.get("explicit").getAsBoolean();
            station.customParams = s.has("customParams") ? s.getAsJsonObject("customParams") : new JsonObject();
            station.actionDefs = actionDefs(actionSets.get(s.get("actions").getAsString()).getAsString());
            for (JsonElement ce : s.getAsJsonArray("contents")) {
                JsonObject c = ce.getAsJsonObject();
                Content content = new Content();
                content.id = c.get("id").getAsLong();
                content.station = station;
                content.title = c.get("title").getAsString();
                content.file = c.get("audio").getAsString();
                content.image = IMAGES + c.get("image").getAsString();
                content.d1 = str(c, "d1");
                content.d2 = str(c, "d2");
                content.phone = str(c, "phone");
                content.address = str(c, "address");
                content.rating = c.has("rating") ? c.get("rating").getAsDouble() : -1;
                content.lat = c.has("lat") ? c.get("lat").getAsDouble() : null;
                content.lon = c.has("lon") ? c.get("lon").getAsDouble() : null;
                content.explicit = c.has("explicit") && c.get("explicit").getAsBoolean();
                content.time = System.currentTimeMillis() / 1000 - 600 * station.contents.size();
                station.contents.add(content);
                contents.put(content.id, content);
            }
            stations.put(station.id, station);
        }
        categories = root.getAsJsonArray("categories");
        weather = root.getAsJsonArray("weather");
        regions = root.getAsJsonArray("regions");
        policy = root.getAsJsonObject("policy");
        terms = root.getAsJsonObject("terms");
    }

    static RadioData load(File dir) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, "radio.json").toPath()), StandardCharsets.UTF_8);
        return new RadioData(dir, JsonParser.parseString(text).getAsJsonObject());
    }

    /** "OPEN:SYNC CLOSE:ASYNC ..." -> action definitions with their icons. */
    private static JsonArray actionDefs(String spec) {
        JsonArray defs = new JsonArray();
        for (String item : spec.split(" ")) {
            String[] parts = item.split(":");
            JsonObject def = new JsonObject();
            def.addProperty("actionId", parts[0]);
            def.addProperty("availability", parts[1]);
            def.addProperty("title", parts[0].charAt(0) + parts[0].substring(1).toLowerCase().replace('_', ' '));
            def.addProperty("iconURL", IMAGES + parts[0].toLowerCase() + "_unpressed.png");
            def.addProperty("iconURLPressed", IMAGES + parts[0].toLowerCase() + "_pressed.png");
            JsonObject params = new JsonObject();
            if (parts[0].endsWith("LIKE")) {
                params.addProperty("canRepeat", "true"); // liking twice takes the like back
            }
            def.add("params", params);
            defs.add(def);
        }
        return defs;
    }

    synchronized User userByEmail(String email) {
        return email == null ? null : users.get(email.toLowerCase());
    }

    synchronized User userByToken(String token, boolean social) {
        for (User user : users.values()) {
            if (token != null && token.equals(social ? user.socialToken : user.token)) {
                return user;
            }
        }
        return null;
    }

    synchronized User addUser(String email, String hash, String name) {
        User user = new User();
        user.email = email.toLowerCase();
        user.hash = hash;
        user.name = name;
        user.region = 1;
        users.put(user.email, user);
        return user;
    }

    /** A station by its id ("101", "n-101", "NEW101") or its station manager id ("sm-101"). */
    synchronized Station station(String key) {
        if (key == null) {
            return null;
        }
        for (Station station : stations.values()) {
            if (key.equals(station.smId)) {
                return station;
            }
        }
        try {
            return stations.get(Long.valueOf(key.replaceAll("^(n-|o-|NEW|OLD)", "")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A listener's shout: a new content of the station, heard once its audio is uploaded. */
    synchronized Content newShout(Station station, String title) {
        Content content = new Content();
        content.id = nextContentId++;
        content.station = station;
        content.title = title;
        content.file = "shout.3gp";
        content.image = station.icon;
        content.d1 = "Listener shout";
        content.time = System.currentTimeMillis() / 1000;
        contents.put(content.id, content);
        return content;
    }

    synchronized long newBinaryId() {
        return nextContentId++;
    }

    static String str(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
