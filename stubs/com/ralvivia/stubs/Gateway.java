/*
 * The JSON gateway of the replacement radio server (stand-in, see StubServer): sign-in and
 * sessions, beacons with station, content and action results, and the account, event, share,
 * service, feedback, weather and upload requests. Keeps each session's open stations.
 */
package com.ralvivia.stubs;

import static com.ralvivia.stubs.RadioData.md5;
import static com.ralvivia.stubs.RadioData.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.stubs.RadioData.Content;
import com.ralvivia.stubs.RadioData.Station;
import com.ralvivia.stubs.RadioData.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Gateway {

    static final int PAGE = 3;
    static final int BEACON_INTERVAL = 2;
    private static final String SM = "http://stamanl1.svc.example:4321/stationmanager-api/";

    private final RadioData data;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    final List<JsonObject> events = new ArrayList<JsonObject>();
    private final Map<Long, byte[]> binaries = new HashMap<Long, byte[]>();

    static final class Session {
        String id, locale;
        User user;
        final Map<Long, Window> open = new HashMap<Long, Window>();
        final Set<Long> announce = new LinkedHashSet<Long>(); // stations to send in full next beacon
    }

    /** The part of a station's contents a session has been sent. */
    static final class Window {
        int version, first, next;
        JsonArray pending = new JsonArray();
    }

    Gateway(RadioData data) {
        this.data = data;
    }

    synchronized JsonObject handle(JsonObject request, String accessToken) {
        String name = request.keySet().iterator().next();
        JsonObject r = request.getAsJsonObject(name);
        if ("sessionRequest".equals(name)) {
            return session(r, accessToken);
        } else if ("beacon".equals(name)) {
            return beacon(r);
        } else if ("weatherRequest".equals(name)) {
            JsonObject reply = new JsonObject();
            reply.add("weatherResponse", weather(r));
            return reply;
        } else if ("userCreationRequest".equals(name)) {
            return createUser(r);
        } else if ("emailConfirmationRequest".equals(name)) {
            User user = data.userByEmail(str(r, "userId"));
            boolean ok = user != null && md5(r.get("timestamp").getAsString() + user.hash + RadioData.PKEY).equals(str(r, "password"));
            return reply("emailConfirmationResponse", ok ? ok() : status(2, 504, "Unknown user or password"));
        } else if ("contentFeedback".equals(name)) {
            return feedback(r);
        } else if ("event".equals(name)) {
            events.add(r);
            return reply("eventResponse", ok());
        }
        Session s = sessions.get(str(r, "sessionId"));
        if (s == null) {
            return reply(name + "Response", status(2, 501, "Session expired"));
        } else if ("share".equals(name)) {
            events.add(r);
            return reply("shareResponse", ok());
        } else if (name.startsWith("service")) {
            return service(s, name, r);
        } else if ("userSettings".equals(name)) {
            if (r.has("playExplicit")) {
                s.user.playExplicit = r.get("playExplicit").getAsBoolean();
            }
            if (r.has("portraitId")) {
                s.user.portraitId = r.get("portraitId").getAsLong();
            }
            return reply("userSettingsResponse", ok());
        } else if ("availableUserRegionsRequest".equals(name)) {
            JsonObject reply = reply("availableUserRegionsResponse", ok());
            reply.getAsJsonObject("availableUserRegionsResponse").addProperty("currentUserRegionId", s.user.region);
            reply.getAsJsonObject("availableUserRegionsResponse").add("userRegions", data.regions);
            return reply;
        } else if ("changeUserRegionRequest".equals(name)) {
            int region = r.get("userRegionId").getAsInt();
            for (JsonElement e : data.regions) {
                if (e.getAsJsonObject().get("userRegionId").getAsInt() == region) {
                    s.user.region = region;
                    return reply("changeUserRegionResponse", ok());
                }
            }
            return reply("changeUserRegionResponse", status(2, 404, "Unknown region " + region));
        }
        return reply(name + "Response", status(2, 9000, "Unknown request " + name));
    }

    private JsonObject session(JsonObject r, String accessToken) {
        User user;
        if (accessToken != null) {
            user = data.userByToken(accessToken, false);
        } else if (r.has("fbOAuthToken")) {
            user = data.userByToken(str(r, "fbOAuthToken"), true);
        } else {
            user = data.userByEmail(str(r, "userId"));
            String expected = user == null || !r.has("timestamp") ? null : md5(r.get("timestamp").getAsString() + user.hash + RadioData.PKEY);
            user = expected != null && expected.equals(str(r, "password")) ? user : null;
        }
        if (user == null) {
            return reply("sessionResponse", status(2, 504, "We didn't recognize your username and/or password"));
        } else if (!user.verified) {
            return reply("sessionResponse", status(2, 1001, "Please confirm your email address first"));
        }
        Session s = new Session();
        s.id = UUID.randomUUID().toString();
        s.user = user;
        s.locale = r.has("locale") ? str(r, "locale") : "en_US";
        sessions.put(s.id, s);

        JsonObject reply = reply("sessionResponse", ok());
        JsonObject o = reply.getAsJsonObject("sessionResponse");
        o.addProperty("sessionId", s.id);
        o.addProperty("serverVersion", "stub-1");
        o.addProperty("conVer", "1");
        o.addProperty("resuming", false);
        o.addProperty("activated", true);
        if (user.lastStation != 0) {
            o.addProperty("lastPlayedStation", String.valueOf(user.lastStation));
            o.addProperty("lastPlayedStationDate", user.lastStationDate);
        }
        if (r.has("deviceInfo")) {
            o.add("policy", data.policy);
        }
        JsonArray stations = new JsonArray();
        for (long id : user.presets) {
            stations.add(station(s, data.stations.get(id), true));
        }
        o.add("stations", stations);
        o.add("settings", settings(s));
        return reply;
    }

    private JsonObject settings(Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("username", s.user.name);
        o.addProperty("userRating", s.user.rating);
        o.addProperty("verified", s.user.verified);
        o.addProperty("playExplicit", s.user.playExplicit);
        o.addProperty("portraitId", s.user.portraitId);
        o.addProperty("locale", s.locale);
        o.addProperty("audioServicesShoutURL",
                "http://audiosvcl1.backend.example/LSAudioProcessorSvc/ContentUpload?contentId={CONTENT_ID}&sessionId={SESSION_ID}");
        o.addProperty("portaitURLPattern", RadioData.MEDIA + "binary/{PORTRAIT_ID}");
        o.addProperty("imagePackBaseUrl", "http://images.example/imagepack/v2/");
        o.addProperty("privacyPolicyUrl", "http://www.site.example/client_text/privacy_policy_2.html");
        o.addProperty("termsOfServiceUrl", "http://www.site.example/client_text/terms_of_service_2.html");
        o.addProperty("partnersInfoUrl", "http://www.site.example/client_text/partners.html");
        o.addProperty("useInCarUrl", "http://www.site.example/client_text/use_in_car.html?locale={LOCALE}");
        o.addProperty("knownIssuesUrl", "http://app.example/help/issues");
        o.addProperty("getSupportUrl", "http://www.site.example/client_text/support.html");
        o.addProperty("stationManagerApiUrl", SM);
        o.addProperty("stationManagerAssociatedAccountsUrl", SM + "app/sm/AssociatedAccounts?sessionId={SESSION_ID}");
        o.addProperty("stationManagerBrowseApiUrl", SM + "browse");
        o.addProperty("stationManagerPresetsApiUrl", SM + "PresetStation");
        o.addProperty("stationManagerPresetsUrl", SM + "app/sm/MyStations?sessionId={SESSION_ID}");
        o.addProperty("stationManagerUrl", SM + "app/sm/CategoriesPage?categoryPath=home&sessionId={SESSION_ID}");
        o.addProperty("richStationManagerBrowseApiUrl", SM + "app/sm/CategoriesPage?categoryPath=home&sessionId={SESSION_ID}");
        o.addProperty("localSearchApiUrl", SM + "search");
        o.addProperty("weatherApiUrl", SM + "weather");
        o.addProperty("defaultForegroundBeaconInterval", BEACON_INTERVAL);
        o.addProperty("defaultBackgroundBeaconInterval", 30);
        return o;
    }

    /** A station as the client knows it: id, state and description, and where it stopped last. */
    private JsonObject station(Session s, Station st, boolean full) {
        JsonObject o = new JsonObject();
        o.addProperty("usrStationId", st.id);
        int presetIndex = s.user.presets.indexOf(st.id);
        if (presetIndex >= 0) {
            o.addProperty("presetIndex", presetIndex);
        }
        long[] last = s.user.lastContent.get(st.id);
        if (last != null) {
            o.addProperty("lastPlayedContent", String.valueOf(last[0]));
            o.addProperty("lastPlayedContentDate", last[1]);
        }
        if (full) {
            o.add("stationState", state(s.user, st));
            JsonObject d = new JsonObject();
            d.addProperty("stationId", st.id);
            d.addProperty("descriptionVer", String.valueOf(st.descriptionVer));
            d.addProperty("name", st.name);
            d.addProperty("longName", st.name + " (" + st.provider + ")");
            d.addProperty("iconURL", st.icon);
            d.addProperty("smId", st.smId);
            d.addProperty("stationClass", st.stationClass);
            d.addProperty("presetIndex", presetIndex);
            d.addProperty("explicit", st.explicit);
            d.addProperty("featured", false);
            d.addProperty("about", st.about);
            d.addProperty("tags", st.category);
            d.addProperty("contentProviderName", st.provider);
            d.addProperty("contentProviderLogoURL", st.icon);
            d.addProperty("likeImageURL", RadioData.IMAGES + "like_unpressed.png");
            d.addProperty("likeSelectedURL", RadioData.IMAGES + "like_pressed.png");
            d.addProperty("dislikeImageURL", RadioData.IMAGES + "dislike_unpressed.png");
            d.addProperty("dislikeSelectedURL", RadioData.IMAGES + "dislike_pressed.png");
            JsonArray viewModes = new JsonArray();
            viewModes.add("lbs".equals(st.stationClass) ? "LIST" : "FILMSTRIP");
            viewModes.add("lbs".equals(st.stationClass) ? "MAP" : "LIST");
            d.add("viewModes", viewModes);
            JsonObject params = st.customParams.deepCopy();
            JsonObject own = s.user.serviceParams.get(st.id);
            if (own != null) {
                for (String key : own.keySet()) {
                    params.add(key, own.get(key));
                }
            }
            d.add("customParams", params);
            d.add("actionDefs", st.actionDefs);
            o.add("description", d);
        }
        return o;
    }

    private static JsonObject state(User user, Station st) {
        JsonObject state = new JsonObject();
        state.addProperty("stateVer", user.stateVer(st.id));
        state.addProperty("status", user.inactive.contains(st.id) ? "INACTIVE" : "ACTIVE");
        state.addProperty("extAppStatus", "OK");
        state.addProperty("extAppUrl", "");
        return state;
    }

    private JsonObject beacon(JsonObject r) {
        Session s = sessions.get(str(r, "sessionId"));
        if (s == null) {
            return reply("beaconResponse", status(2, 501, "Session expired"));
        }
        boolean refresh = r.has("refresh") && r.get("refresh").getAsBoolean();
        JsonArray stations = new JsonArray();
        Set<Long> sent = new HashSet<Long>();
        JsonArray updates = r.has("stationUpdate") ? r.getAsJsonArray("stationUpdate") : new JsonArray();
        for (JsonElement e : updates) {
            JsonObject update = e.getAsJsonObject();
            Station st = data.station(str(update, "usrStationId"));
            if (st == null) {
                continue;
            }
            boolean full = refresh || s.announce.remove(st.id);
            JsonObject o = station(s, st, full);
            if (!full && update.has("stateVer") && update.get("stateVer").getAsInt() != s.user.stateVer(st.id)) {
                o.add("stationState", state(s.user, st));
            }
            if (update.has("actionRequests")) {
                JsonArray results = new JsonArray();
                for (JsonElement action : update.getAsJsonArray("actionRequests")) {
                    results.add(action(s, st, action.getAsJsonObject()));
                }
                o.add("actionResults", results);
            }
            Window w = s.open.get(st.id);
            if (w != null && refresh) {
                w.pending = new JsonArray();
                page(s, st, w, 0, Math.max(w.next, PAGE), true);
            }
            if (w != null && w.pending.size() > 0) {
                JsonObject contentUpdate = new JsonObject();
                contentUpdate.addProperty("contentVer", String.valueOf(w.version));
                contentUpdate.addProperty("moreNext", w.next < st.contents.size());
                contentUpdate.addProperty("morePrev", w.first > 0);
                contentUpdate.add("instructions", w.pending);
                o.add("contentUpdate", contentUpdate);
                w.pending = new JsonArray();
            }
            stations.add(o);
            sent.add(st.id);
        }
        Set<Long> more = new LinkedHashSet<Long>(s.announce);
        if (refresh) {
            more.addAll(s.user.presets);
        }
        for (long id : more) {
            if (!sent.contains(id)) {
                stations.add(station(s, data.stations.get(id), true));
            }
        }
        s.announce.clear();

        JsonObject reply = reply("beaconResponse", ok());
        JsonObject o = reply.getAsJsonObject("beaconResponse");
        o.addProperty("beaconInterval", BEACON_INTERVAL);
        o.addProperty("updateTime", System.currentTimeMillis() / 1000);
        o.addProperty("conVer", "1");
        o.add("stations", stations);
        return reply;
    }

    /** Carries out one action of a beacon and gives its result. */
    private JsonObject action(Session s, Station st, JsonObject request) {
        String id = str(request, "actionId");
        JsonObject p = request.has("parameters") ? request.getAsJsonObject("parameters") : new JsonObject();
        JsonObject result = new JsonObject();
        result.add("trackingId", request.get("trackingId"));
        String error = null;
        Window w = s.open.get(st.id);
        Content content = p.has("contentId") ? data.contents.get(Long.valueOf(str(p, "contentId"))) : null;
        if ("OPEN".equals(id)) {
            w = new Window();
            s.open.put(st.id, w);
            page(s, st, w, 0, PAGE, true);
            s.user.lastStation = st.id;
            s.user.lastStationDate = System.currentTimeMillis() / 1000;
        } else if ("CLOSE".equals(id)) {
            s.open.remove(st.id);
            played(s, st, content, p);
        } else if ("MORE_DATA".equals(id)) {
            if (w == null) {
                error = "Station is not open";
            } else if ("previous".equals(str(p, "direction"))) {
                page(s, st, w, Math.max(0, w.first - PAGE), w.first, false);
            } else {
                page(s, st, w, w.next, Math.min(st.contents.size(), w.next + PAGE), false);
            }
        } else if ("LIKE".equals(id) || "DISLIKE".equals(id)) {
            if (content == null) {
                error = "Unknown content";
            } else {
                s.user.likes.put(content.id, p.has("likeStatus") ? str(p, "likeStatus") : id);
                if (w != null) {
                    JsonObject update = new JsonObject();
                    JsonArray list = new JsonArray();
                    list.add(content(s.user, content));
                    update.add("update", list);
                    w.pending.add(update);
                    w.version++;
                }
            }
        } else if ("POST_AUDIO".equals(id)) {
            Content shout = data.newShout(st, "Shout from " + s.user.name);
            JsonObject params = new JsonObject();
            params.addProperty("contentId", shout.id);
            result.add("parameters", params);
        } else if (id.equals("CALL") || id.equals("NAVIGATE") || id.equals("SHARE") || id.equals("POST_TEXT")) {
            if (content == null && !id.equals("POST_TEXT")) {
                error = "Unknown content";
            } else {
                events.add(request);
            }
        } else if (id.equals("PLAY_POSITION") || id.equals("PAUSE") || id.equals("RESUME") || id.equals("STOP")
                || id.endsWith("_TRACK") || id.equals("TIME_SHIFT")) {
            played(s, st, content, p);
        } else {
            error = "Unknown action " + id;
        }
        if (error != null) {
            JsonObject e = new JsonObject();
            e.addProperty("code", 400);
            e.addProperty("msg", error);
            result.add("error", e);
        }
        return result;
    }

    private static void played(Session s, Station st, Content content, JsonObject p) {
        if (content != null) {
            long elapsed = p.has("elapsedTime") ? p.get("elapsedTime").getAsLong() : 0;
            s.user.lastContent.put(st.id, new long[] {content.id, System.currentTimeMillis() / 1000, elapsed});
        }
    }

    /** Sends contents [from, to) of the station: afresh, or added before or after what was sent. */
    private void page(Session s, Station st, Window w, int from, int to, boolean afresh) {
        to = Math.min(to, st.contents.size());
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(content(s.user, st.contents.get(i)));
        }
        if (afresh) {
            JsonObject deleteAll = new JsonObject();
            deleteAll.addProperty("deleteAll", true);
            w.pending.add(deleteAll);
            w.first = from;
            w.next = to;
        }
        JsonObject update = new JsonObject();
        update.add("update", list);
        w.pending.add(update);
        if (!afresh && from < w.first) {
            JsonArray order = new JsonArray();
            for (int i = from; i < w.next; i++) {
                order.add(String.valueOf(st.contents.get(i).id));
            }
            JsonObject o = new JsonObject();
            o.add("order", order);
            w.pending.add(o);
            w.first = from;
        } else if (!afresh) {
            w.next = to;
        }
        w.version++;
    }

    static JsonObject content(User user, Content c) {
        Station st = c.station;
        JsonObject o = new JsonObject();
        o.addProperty("contentId", c.id);
        o.addProperty("contentType", "lbs".equals(st.stationClass) ? "POI" : "AUDIO");
        o.addProperty("contentURL", Media.AUDIO + c.id + "/" + c.file);
        o.addProperty("imageURL", c.image);
        o.addProperty("title", c.title);
        o.addProperty("description1", c.d1 == null ? "" : c.d1);
        o.addProperty("description2", c.d2 != null ? c.d2 : c.address != null ? c.address : "");
        o.addProperty("time", c.time);
        if (c.rating >= 0) {
            o.addProperty("contentRating", c.rating);
        }
        o.addProperty("contentProviderName", st.provider);
        o.addProperty("contentProviderLogoURL", st.icon);
        o.addProperty("cachePolicy", "lbs".equals(st.stationClass) ? "NO_CACHE" : "SESSION");
        o.addProperty("explicit", c.explicit);
        if (c.phone != null) {
            o.addProperty("phone", c.phone);
            o.addProperty("streetAddress", c.address);
            JsonObject geo = new JsonObject();
            geo.addProperty("lat", c.lat);
            geo.addProperty("lon", c.lon);
            o.add("geoLocation", geo);
        }
        String like = user.likes.get(c.id);
        o.addProperty("likeStatus", like == null ? "NEUTRAL" : like);
        o.addProperty("sourceSmId", st.smId);
        o.addProperty("expiration", 0);
        return o;
    }

    private JsonObject service(Session s, String name, JsonObject r) {
        Station st = data.station(str(r, "serviceId"));
        if (st == null) {
            return reply("serviceResponse", status(2, 404, "Unknown service"));
        }
        if ("serviceChange".equals(name)) {
            s.user.serviceParams.put(st.id, r.has("parameters") ? r.getAsJsonObject("parameters") : new JsonObject());
            st.descriptionVer++;
        } else if ("serviceDeactivation".equals(name)) {
            s.user.inactive.add(st.id);
        } else {
            s.user.inactive.remove(st.id);
        }
        s.user.stateVers.put(st.id, s.user.stateVer(st.id) + 1);
        announce(s.user, st.id, true);
        return reply("serviceResponse", ok());
    }

    /** Old-protocol rating: 1 like, -1 unlike, 0 dislike. */
    private JsonObject feedback(JsonObject r) {
        Session s = sessions.get(str(r, "sessionId"));
        JsonObject o = new JsonObject();
        if (s == null || !data.contents.containsKey(r.get("contentId").getAsLong())) {
            o.addProperty("type", 2);
            o.addProperty("code", s == null ? 501 : 404);
        } else {
            int rating = r.get("rating").getAsInt();
            s.user.likes.put(r.get("contentId").getAsLong(), rating == 1 ? "LIKE" : rating == 0 ? "DISLIKE" : "NEUTRAL");
            o.addProperty("type", 0);
            o.addProperty("code", 0);
        }
        JsonObject reply = new JsonObject();
        reply.add("contentFeedback", o);
        return reply;
    }

    private JsonObject createUser(JsonObject r) {
        String email = str(r, "email");
        String hash = str(r, "password");
        String key = md5(email + hash + r.get("timestamp").getAsString() + RadioData.PKEY);
        if (!key.equals(str(r, "creationKey"))) {
            return reply("userCreationResponse", status(2, 9000, "Bad creation key"));
        } else if (data.userByEmail(email) != null) {
            return reply("userCreationResponse", status(2, 505, "This email address is already in use"));
        }
        data.addUser(email, hash, str(r, "displayName"));
        return reply("userCreationResponse", ok());
    }

    JsonObject weather(JsonObject r) {
        double lat = Double.parseDouble(str(r, "lat"));
        double lon = Double.parseDouble(str(r, "lon"));
        boolean us = "us".equalsIgnoreCase(str(r, "measureUnits"));
        JsonObject place = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : data.weather) {
            JsonObject w = e.getAsJsonObject();
            double d = Math.hypot(w.get("lat").getAsDouble() - lat, w.get("lon").getAsDouble() - lon);
            if (d < best) {
                best = d;
                place = w;
            }
        }
        JsonObject o = ok();
        JsonObject reply = new JsonObject();
        reply.add("status", o);
        reply.addProperty("lat", lat);
        reply.addProperty("lon", lon);
        reply.addProperty("temp", String.valueOf(temp(place.get("tempC").getAsInt(), us)));
        reply.addProperty("descr", str(place, "descr"));
        reply.addProperty("icon", RadioData.IMAGES + str(place, "icon"));
        reply.addProperty("providerIconURL", RadioData.IMAGES + "blue.png");
        reply.addProperty("providerString", "Weather for " + str(place, "city"));
        if ("1".equals(str(r, "detail"))) {
            JsonArray days = new JsonArray();
            int dayOfWeek = 1;
            for (JsonElement e : place.getAsJsonArray("days")) {
                JsonObject day = e.getAsJsonObject();
                JsonObject d = new JsonObject();
                d.addProperty("day", str(day, "day"));
                d.addProperty("dayOfWeek", dayOfWeek++);
                d.addProperty("maxTemp", temp(day.get("max").getAsInt(), us));
                d.addProperty("minTemp", temp(day.get("min").getAsInt(), us));
                d.addProperty("probabilityOfPrecipitation", day.get("pop").getAsInt());
                d.addProperty("descr", str(day, "descr"));
                d.addProperty("icon", RadioData.IMAGES + str(day, "icon"));
                days.add(d);
            }
            reply.add("dailyReport", days);
        }
        return reply;
    }

    private static int temp(int celsius, boolean us) {
        return us ? Math.round(celsius * 9f / 5f + 32) : celsius;
    }

    /** Binary client data (a portrait, an old-protocol shout): ?data={clientData:{...}} plus bytes. */
    synchronized JsonObject clientData(JsonObject query, byte[] bytes) {
        JsonObject r = query.getAsJsonObject("clientData");
        if (sessions.get(str(r, "sessionId")) == null) {
            return reply("clientDataResponse", status(2, 501, "Session expired"));
        }
        long id = data.newBinaryId();
        binaries.put(id, bytes);
        JsonObject reply = reply("clientDataResponse", ok());
        reply.getAsJsonObject("clientDataResponse").addProperty("binaryId", id);
        return reply;
    }

    synchronized byte[] binary(long id) {
        return binaries.get(id);
    }

    /** The audio of a shout: the content joins its station and every session that has it open. */
    synchronized JsonObject upload(String contentId, String sessionId, byte[] bytes) {
        Session s = sessions.get(sessionId);
        if (s != null && contentId != null && contentId.startsWith("fbShout")) {
            JsonObject clientData = new JsonObject();
            clientData.addProperty("sessionId", sessionId);
            JsonObject query = new JsonObject();
            query.add("clientData", clientData);
            return clientData(query, bytes); // a shout shared to a social network: kept as a binary
        }
        Content c = contentId == null ? null : data.contents.get(Long.valueOf(contentId));
        if (s == null || c == null || c.upload != null || bytes.length == 0) {
            return reply("uploadResponse", status(2, s == null ? 501 : 404, "Nothing to upload to"));
        }
        c.upload = bytes;
        c.station.contents.add(c);
        for (Session other : sessions.values()) {
            Window w = other.open.get(c.station.id);
            if (w != null && w.next == c.station.contents.size() - 1) {
                JsonArray list = new JsonArray();
                list.add(content(other.user, c));
                JsonObject update = new JsonObject();
                update.add("update", list);
                w.pending.add(update);
                w.next++;
                w.version++;
            }
        }
        return reply("uploadResponse", ok());
    }

    synchronized User user(String sessionId) {
        Session s = sessions.get(sessionId);
        return s == null ? null : s.user;
    }

    /** The user's sessions send the station in full with their next beacon (or no longer do). */
    synchronized void announce(User user, long stationId, boolean send) {
        for (Session s : sessions.values()) {
            if (s.user == user && send) {
                s.announce.add(stationId);
            } else if (s.user == user) {
                s.announce.remove(stationId);
            }
        }
    }

    static JsonObject ok() {
        return status(0, 0, "");
    }

    static JsonObject status(int type, int code, String msg) {
        JsonObject status = new JsonObject();
        status.addProperty("type", type);
        status.addProperty("code", code);
        status.addProperty("msg", msg);
        return status;
    }

    /** {name: {status: ...}}: the status comes first, where the client looks for it. */
    static JsonObject reply(String name, JsonObject status) {
        JsonObject inner = new JsonObject();
        inner.add("status", status);
        JsonObject reply = new JsonObject();
        reply.add(name, inner);
        return reply;
    }
}
