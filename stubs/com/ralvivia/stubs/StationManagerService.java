/*
 * The station manager of the replacement radio server (stand-in, see StubServer): presets
 * (PresetStation), the widget pages (categories, station lists, search, station page) and the JSON
 * APIs for browse, local search and weather.
 */
package com.ralvivia.stubs;

import static com.ralvivia.stubs.Gateway.ok;
import static com.ralvivia.stubs.Gateway.status;
import static com.ralvivia.stubs.RadioData.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivia.stubs.RadioData.Content;
import com.ralvivia.stubs.RadioData.Station;
import com.ralvivia.stubs.RadioData.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StationManagerService {

    private final RadioData data;
    private final Gateway gateway;

    StationManagerService(RadioData data, Gateway gateway) {
        this.data = data;
        this.gateway = gateway;
    }

    /** path: what follows /stationmanager-api/; request: the POST body, null for a GET. */
    JsonObject handle(String path, Map<String, String> query, JsonObject request) throws IOException {
        if (path.startsWith("app/sm/")) {
            // The client appends "&sessionId=" even to a key without '?', which then ends up in the path.
            String page = path.substring("app/sm/".length());
            int amp = page.indexOf('&');
            if (amp >= 0) {
                query.putAll(StubServer.query(page.substring(amp + 1)));
                page = page.substring(0, amp);
            }
            return page(page, query);
        }
        JsonObject r = request.has("searchRequest") ? request.getAsJsonObject("searchRequest")
                : request.has("weatherRequest") ? request.getAsJsonObject("weatherRequest") : request;
        User user = gateway.user(str(r, "sessionId"));
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.add("status", status(2, 501, "Session expired"));
        } else if ("PresetStation".equals(path)) {
            preset(user, r, reply);
        } else if ("browse".equals(path)) {
            browse(user, r.getAsJsonObject("filters"), reply);
        } else if ("search".equals(path)) {
            search(r, reply);
        } else if ("weather".equals(path)) {
            reply.add("weatherResponse", gateway.weather(r));
        } else {
            return null;
        }
        return reply;
    }

    private void preset(User user, JsonObject r, JsonObject reply) {
        String action = str(r, "action");
        List<Station> stations = new ArrayList<Station>();
        for (JsonElement id : r.getAsJsonArray("stationId")) {
            Station st = data.station(id.getAsString());
            if (st == null) {
                reply.add("status", status(2, 404, "Unknown station " + id.getAsString()));
                return;
            }
            stations.add(st);
        }
        synchronized (gateway) {
            for (Station st : stations) {
                if ("add".equals(action) && !user.presets.contains(st.id)) {
                    user.presets.add(st.id);
                    gateway.announce(user, st.id, true);
                } else if ("delete".equals(action)) {
                    user.presets.remove(st.id);
                    gateway.announce(user, st.id, false);
                }
            }
        }
        reply.add("status", ok());
    }

    /** Categories, or one category's stations a page at a time (pageNum from 1). */
    private void browse(User user, JsonObject filters, JsonObject reply) {
        String categoryId = str(filters.getAsJsonObject("categoryFilter"), "categoryId");
        JsonArray categories = new JsonArray();
        JsonArray groups = new JsonArray();
        if (categoryId == null || categoryId.isEmpty() || "home".equals(categoryId)) {
            for (JsonElement e : data.categories) {
                JsonObject c = new JsonObject();
                c.addProperty("name", str(e.getAsJsonObject(), "name"));
                c.addProperty("categoryId", str(e.getAsJsonObject(), "id"));
                categories.add(c);
            }
        } else {
            List<Station> all = inCategory(categoryId);
            if (all.isEmpty()) {
                reply.add("status", status(2, 404, "Unknown category " + categoryId));
                return;
            }
            int size = filters.get("pageSize").getAsInt() > 0 ? filters.get("pageSize").getAsInt() : all.size();
            int from = Math.max(0, filters.get("pageNum").getAsInt() - 1) * size;
            JsonArray stations = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                Station st = all.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("stationTitleShort", st.name);
                o.addProperty("stationId", st.smId);
                o.addProperty("logoSmallUrl", st.icon);
                o.addProperty("contentProviderLogoURL", st.icon);
                o.addProperty("preset", user.presets.contains(st.id));
                stations.add(o);
            }
            JsonObject group = new JsonObject();
            group.add("stations", stations);
            groups.add(group);
        }
        reply.add("status", ok());
        reply.add("category", categories);
        reply.add("stationGroups", groups);
    }

    /** Places of the local stations whose name matches, nearest first, within the radius. */
    private void search(JsonObject r, JsonObject reply) {
        final double lat = Double.parseDouble(str(r, "lat"));
        final double lon = Double.parseDouble(str(r, "lon"));
        double radius = Double.parseDouble(str(r, "radius"));
        double km = "US".equals(str(r, "measure")) ? 1.609 : 1.0;
        String query = str(r, "query") == null ? "" : str(r, "query").toLowerCase(Locale.US);
        List<Content> found = new ArrayList<Content>();
        for (Content c : data.contents.values()) {
            if (c.lat != null && (c.title + " " + c.d1).toLowerCase(Locale.US).contains(query)
                    && distanceKm(lat, lon, c) <= radius * km) {
                found.add(c);
            }
        }
        Collections.sort(found, new Comparator<Content>() {
            @Override
            public int compare(Content a, Content b) {
                return Double.compare(distanceKm(lat, lon, a), distanceKm(lat, lon, b));
            }
        });
        JsonArray results = new JsonArray();
        for (Content c : found.subList(0, Math.min(found.size(), Integer.parseInt(str(r, "maxResults"))))) {
            JsonObject o = new JsonObject();
            o.addProperty("title", c.title);
            o.addProperty("phone", c.phone);
            o.addProperty("address", c.address);
            o.addProperty("city", city(c));
            o.addProperty("formattedAddress", c.address + ", " + city(c));
            o.addProperty("lat", String.valueOf(c.lat));
            o.addProperty("lon", String.valueOf(c.lon));
            o.addProperty("thumbnail", c.image);
            o.addProperty("htmlAttributions", c.station.provider);
            results.add(o);
        }
        reply.add("searchResults", results);
    }

    private static double distanceKm(double lat, double lon, Content c) {
        double dLat = Math.toRadians(c.lat - lat);
        double dLon = Math.toRadians(c.lon - lon) * Math.cos(Math.toRadians(lat));
        return 6371 * Math.hypot(dLat, dLon);
    }

    /** The town of the nearest weather place. */
    private String city(Content c) {
        String city = "";
        double best = Double.MAX_VALUE;
        for (JsonElement e : data.weather) {
            JsonObject w = e.getAsJsonObject();
            double d = Math.hypot(w.get("lat").getAsDouble() - c.lat, w.get("lon").getAsDouble() - c.lon);
            if (d < best) {
                best = d;
                city = str(w, "city");
            }
        }
        return city;
    }

    private List<Station> inCategory(String categoryId) {
        List<Station> list = new ArrayList<Station>();
        for (Station st : data.stations.values()) {
            if (st.category.equals(categoryId)) {
                list.add(st);
            }
        }
        return list;
    }

    /** The widget pages: CategoriesPage, SearchPage, MyStations and StationPage. */
    private JsonObject page(String page, Map<String, String> query) {
        User user = gateway.user(query.get("sessionId"));
        String path = query.get("categoryPath");
        JsonArray widgets = new JsonArray();
        if (user == null) {
            widgets.add(widget("MESSAGE", "messageStr", "Your session has expired."));
        } else if ("StationPage".equals(page)) {
            Station st = data.station(query.get("stationId"));
            if (st == null) {
                JsonObject reply = new JsonObject();
                reply.add("status", status(2, 404, "Unknown station " + query.get("stationId")));
                return reply;
            }
            widgets.add(stationDetail(user, st, path));
        } else if ("CategoriesPage".equals(page) && "home".equals(path)) {
            widgets.add(widget("HEADER", "headerText", "Browse stations"));
            JsonObject search = widget("SEARCH", "prefillText", "Search stations");
            search.getAsJsonObject("data").addProperty("searchResultsPageUrl", "SearchPage?query=%7BSEARCH_TERM%7D&sessionId=" + query.get("sessionId"));
            widgets.add(search);
            JsonObject category = widget("CATEGORY", "subHeader", "Categories");
            category.getAsJsonObject("data").addProperty("pageBaseUrl", "CategoriesPage");
            JsonArray subCategories = new JsonArray();
            for (JsonElement e : data.categories) {
                JsonObject c = new JsonObject();
                c.addProperty("name", str(e.getAsJsonObject(), "name"));
                c.addProperty("queryString", "categoryPath=home/" + str(e.getAsJsonObject(), "id"));
                subCategories.add(c);
            }
            category.getAsJsonObject("data").add("subCategories", subCategories);
            widgets.add(category);
        } else if ("CategoriesPage".equals(page) && path != null && path.startsWith("home/") && !inCategory(path.substring(5)).isEmpty()) {
            List<Station> stations = inCategory(path.substring(5));
            widgets.add(widget("HEADER", "headerText", name(path.substring(5))));
            widgets.add(stationList(user, stations, name(path.substring(5)), path));
        } else if ("SearchPage".equals(page)) {
            String term = query.get("query") == null ? "" : query.get("query").toLowerCase(Locale.US);
            List<Station> stations = new ArrayList<Station>();
            for (Station st : data.stations.values()) {
                if ((st.name + " " + st.about).toLowerCase(Locale.US).contains(term)) {
                    stations.add(st);
                }
            }
            widgets.add(stations.isEmpty() ? widget("MESSAGE", "messageStr", "No stations match \"" + term + "\".")
                    : stationList(user, stations, "Results", "search"));
        } else if ("MyStations".equals(page)) {
            List<Station> stations = new ArrayList<Station>();
            for (long id : user.presets) {
                stations.add(data.stations.get(id));
            }
            widgets.add(stationList(user, stations, "My stations", "presets"));
        } else {
            widgets.add(widget("MESSAGE", "messageStr", "There is no page " + page + (path == null ? "" : " for " + path) + "."));
        }
        JsonObject reply = new JsonObject();
        reply.add("widgets", widgets);
        String index = query.get("cipIndex");
        if (index != null && Integer.parseInt(index) < widgets.size()) {
            // one widget of the page, by its position: its data alone
            JsonObject widget = widgets.get(Integer.parseInt(index)).getAsJsonObject();
            reply = widget.getAsJsonObject("data");
        }
        return reply;
    }

    private String name(String categoryId) {
        for (JsonElement e : data.categories) {
            if (categoryId.equals(str(e.getAsJsonObject(), "id"))) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return categoryId;
    }

    private static JsonObject widget(String type, String key, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        JsonObject widget = new JsonObject();
        widget.addProperty("type", type);
        widget.add("data", data);
        return widget;
    }

    private static JsonObject stationList(User user, List<Station> stations, String title, String path) {
        JsonObject widget = widget("STATION", "subHeader", title);
        JsonObject data = widget.getAsJsonObject("data");
        data.addProperty("baseStationUrl", "StationPage");
        data.addProperty("totalCount", stations.size());
        JsonArray list = new JsonArray();
        int priority = 0;
        for (Station st : stations) {
            JsonObject o = new JsonObject();
            o.addProperty("name", st.name);
            o.addProperty("id", st.smId);
            o.addProperty("priority", priority++);
            o.addProperty("disabled", false);
            o.addProperty("preset", user.presets.contains(st.id));
            o.addProperty("explicit", st.explicit);
            o.addProperty("nearby", "lbs".equals(st.stationClass) ? 1 : 0);
            o.addProperty("shortStationInfo", st.about);
            o.addProperty("stationQueryString", "categoryPath=" + path + "&stationId=" + st.smId);
            list.add(o);
        }
        data.add("stationList", list);
        return widget;
    }

    private JsonObject stationDetail(User user, Station st, String path) {
        JsonObject d = new JsonObject();
        d.addProperty("name", st.name);
        d.addProperty("id", st.smId);
        d.addProperty("description", st.about);
        d.addProperty("explicit", st.explicit);
        d.addProperty("disabled", false);
        d.addProperty("subHeader", name(st.category));
        d.addProperty("preset", user.presets.contains(st.id));
        d.addProperty("deletable", user.presets.contains(st.id));
        d.addProperty("categoryPath", path);
        d.addProperty("publisher", st.provider);
        d.addProperty("tags", st.category);
        JsonArray languages = new JsonArray();
        languages.add("en");
        d.add("languages", languages);
        d.addProperty("stationTitleShort", st.name);
        d.addProperty("logoSmallUrl", st.icon);
        d.addProperty("partnerLogoUrl", st.icon);
        d.addProperty("contentType", st.stationClass);
        d.addProperty("contentURL", Media.AUDIO + st.contents.get(0).id + "/" + st.contents.get(0).file);
        JsonObject widget = new JsonObject();
        widget.addProperty("type", "STATION_DETAIL");
        JsonObject data = new JsonObject();
        data.add("stationDetail", d);
        widget.add("data", data);
        return widget;
    }
}
