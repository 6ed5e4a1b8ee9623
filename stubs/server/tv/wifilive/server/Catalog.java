/*
 * Back-end stand-in (test side): stands in for the product's REST back end. This class is its
 * content catalogue: it reads data.json once and builds the JSON the app parses (assets, channels,
 * offers, showcases, banners, tiles) and computes EPG items for any time from the weekly
 * programme plan of each channel.
 */
package tv.wifilive.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Catalog {
    static final String IMAGES = "https://images.example";
    static final String STREAMS = "https://discovery.streaming-service.example";
    static final String API = "https://discovery-api.example";
    /** A schedule item id is channelId * ITEM_BASE + start minute, so it can be decoded again. */
    static final long ITEM_BASE = 100_000_000L;

    final JsonObject root;
    final ZoneId zone;
    final Map<Long, JsonObject> assets = new LinkedHashMap<>();   // id -> asset JSON as served
    final Map<Long, JsonObject> raw = new LinkedHashMap<>();      // id -> data.json entry
    final Map<Long, Long> categoryOf = new LinkedHashMap<>();     // asset id -> category id
    final Map<Long, JsonObject> offers = new LinkedHashMap<>();   // offer id -> offer JSON
    final Map<Long, Long> offerOwner = new LinkedHashMap<>();     // offer id -> asset id that carries it
    final List<JsonObject> channels = new ArrayList<>();         // by lcn
    final Map<Long, JsonObject> programs = new LinkedHashMap<>();

    Catalog() {
        try (Reader r = new InputStreamReader(Catalog.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("data.json not readable", e);
        }
        zone = ZoneId.of(root.get("timezone").getAsString());
        for (JsonElement e : root.getAsJsonArray("programs")) {
            programs.put(id(e), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement o : p.getAsJsonArray("offers")) {
                offers.put(id(o), offer(o.getAsJsonObject(), id(p)));
                offerOwner.put(id(o), id(p));
            }
        }
        for (JsonElement e : root.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("offers")) {
                for (JsonElement o : m.getAsJsonArray("offers")) {
                    offers.put(id(o), offer(o.getAsJsonObject(), id(m)));
                    offerOwner.put(id(o), id(m));
                }
            }
        }
        for (JsonElement e : root.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject a = base(c, "channel", 1);
            a.addProperty("er_lcn", c.get("lcn").getAsLong());
            a.addProperty("epg_channel_id", id(c));
            a.add("resources", arr(stream(id(c) * 10 + 1, "hls", STREAMS + "/live/" + c.get("lcn").getAsLong() + ".m3u8"),
                    picture(id(c) * 10 + 2, "tile")));
            put(c, a, 1);
            channels.add(a);
        }
        channels.sort((x, y) -> Long.compare(x.get("er_lcn").getAsLong(), y.get("er_lcn").getAsLong()));
        for (JsonElement e : root.getAsJsonArray("youtube_assets")) {
            JsonObject y = e.getAsJsonObject();
            JsonObject a = base(y, "channel", 1);
            JsonObject s = stream(id(y) * 10 + 1, null, y.get("ref").getAsString());
            s.addProperty("stream_type", y.get("stream_type").getAsString());
            a.add("resources", arr(s, picture(id(y) * 10 + 2, "tile")));
            put(y, a, 1);
        }
        for (JsonElement e : root.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject a = movieBase(m, "movie");
            a.addProperty("duration", m.get("duration").getAsInt());
            String url = m.has("provider") ? API + "/external/" + m.get("provider").getAsString() + "/" + id(m)
                    : STREAMS + "/vod/" + id(m) + ".m3u8";
            a.add("resources", arr(stream(id(m) * 10 + 1, "hls", url), picture(id(m) * 10 + 2, "poster"),
                    stream(id(m) * 10 + 3, "trailer", STREAMS + "/trailer/" + id(m) + ".m3u8")));
            if (m.has("provider")) {
                JsonObject p = new JsonObject();
                p.addProperty("id", 1);
                p.addProperty("extid", m.get("provider").getAsString());
                p.addProperty("title", m.get("provider").getAsString());
                a.add("provider", p);
            }
            put(m, a, m.get("category").getAsLong());
        }
        for (JsonElement e : root.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject a = movieBase(s, "package");
            a.addProperty("package_type", "series");
            JsonArray seasons = new JsonArray();
            for (JsonElement se : s.getAsJsonArray("seasons")) {
                JsonObject season = new JsonObject();
                season.add("index", se.getAsJsonObject().get("index"));
                JsonArray ids = new JsonArray();
                int n = 1;
                for (JsonElement ep : se.getAsJsonObject().getAsJsonArray("episodes")) {
                    JsonObject epData = ep.getAsJsonObject().deepCopy();
                    ids.add(id(epData));
                    epData.addProperty("title", "S" + se.getAsJsonObject().get("index").getAsInt() + "E" + n++ + " "
                            + epData.get("title").getAsString());
                    for (String k : new String[]{"description", "year", "country", "genres", "imdb", "kinopoisk", "age", "popularity"}) {
                        epData.add(k, s.get(k));
                    }
                    epData.addProperty("episode", true);
                    epData.addProperty("series", id(s));
                    raw.put(id(epData), epData);
                    JsonObject ea = movieBase(epData, "movie");
                    ea.addProperty("duration", s.get("episode_duration").getAsInt());
                    ea.add("resources", arr(stream(id(epData) * 10 + 1, "hls", STREAMS + "/vod/" + id(epData) + ".m3u8"),
                            picture(id(epData) * 10 + 2, "poster")));
                    put(epData, ea, s.get("category").getAsLong());
                }
                season.add("episodes", ids);
                seasons.add(season);
            }
            a.add("tv_series_seasons", seasons);
            a.add("resources", arr(picture(id(s) * 10 + 2, "poster")));
            put(s, a, s.get("category").getAsLong());
        }
        for (JsonElement e : root.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject a = base(p, p.get("kind").getAsString(), 4);
            a.addProperty("package_type", p.get("package_type").getAsString());
            JsonArray lite = new JsonArray();
            for (JsonElement id : p.getAsJsonArray("assets")) {
                JsonObject member = assets.get(id.getAsLong());
                JsonObject l = new JsonObject();
                l.add("id", member.get("id"));
                l.add("type", member.get("type"));
                l.add("title", member.get("title"));
                lite.add(l);
            }
            a.add("assets", lite);
            a.add("resources", arr(picture(id(p) * 10 + 2, "tile")));
            put(p, a, 4);
        }
        // offers of an asset: its own and those of every package that holds it
        for (JsonObject a : assets.values()) {
            JsonArray list = new JsonArray();
            for (Map.Entry<Long, Long> o : offerOwner.entrySet()) {
                if (o.getValue() == id(a) || packageHolds(o.getValue(), id(a))) {
                    list.add(offers.get(o.getKey()));
                }
            }
            a.add("offers", list);
        }
    }

    // ---------------------------------------------------------------- building blocks

    static long id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsLong();
    }

    static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement i : items) {
            a.add(i);
        }
        return a;
    }

    static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private void put(JsonObject data, JsonObject asset, long category) {
        assets.put(id(data), asset);
        raw.put(id(data), data);
        categoryOf.put(id(data), category);
    }

    private JsonObject base(JsonObject d, String type, long category) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id(d));
        a.addProperty("type", type);
        a.addProperty("title", d.get("title").getAsString());
        a.addProperty("description", str(d, "description", ""));
        a.addProperty("has_adult_content", flag(d, "adult"));
        a.addProperty("er_nagra_content_id", 0);
        a.add("genres", genres(d.has("genres") ? d.getAsJsonArray("genres") : new JsonArray()));
        return a;
    }

    private JsonObject movieBase(JsonObject m, String type) {
        JsonObject a = base(m, type, 2);
        a.addProperty("year", m.get("year").getAsInt());
        a.addProperty("country", m.get("country").getAsString());
        a.addProperty("available", true);
        JsonArray persons = new JsonArray();
        if (m.has("persons")) {
            int n = 1;
            for (JsonElement p : m.getAsJsonArray("persons")) {
                JsonObject po = new JsonObject();
                po.addProperty("id", id(m) * 100 + n++);
                po.add("first_name", p.getAsJsonArray().get(0));
                po.add("second_name", p.getAsJsonArray().get(1));
                po.add("role", p.getAsJsonArray().get(2));
                persons.add(po);
            }
        }
        a.add("persons", persons);
        a.add("ratings", arr(rating("imdb", m.get("imdb").getAsFloat()), rating("kinopoisk", m.get("kinopoisk").getAsFloat()),
                rating("age_rating", m.get("age").getAsFloat())));
        JsonArray pk = new JsonArray();
        for (JsonElement p : root.getAsJsonArray("packages")) {
            if (packageHolds(id(p), id(m))) {
                pk.add(id(p));
            }
        }
        a.add("package_id", pk);
        return a;
    }

    private static JsonObject rating(String type, float v) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("avg_value", v);
        return r;
    }

    static JsonObject picture(long id, String category) {
        JsonObject r = resource(id, "picture", category, IMAGES + "/r" + id + ".png");
        r.addProperty("extension", "png");
        return r;
    }

    static JsonObject stream(long id, String category, String url) {
        JsonObject r = resource(id, "stream", category, url);
        r.addProperty("stream_type", "hls");
        return r;
    }

    private static JsonObject resource(long id, String type, String category, String url) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("resource_group_id", 1);
        r.addProperty("type", type);
        if (category != null) {
            r.addProperty("category", category);
        }
        r.addProperty("url", url);
        r.addProperty("filename", "r" + id);
        r.addProperty("is_public", true);
        r.add("device_groups", arr(new JsonPrimitive(1)));
        r.addProperty("task_id", 0);
        r.addProperty("last_update_time", 1);
        r.addProperty("is_deployed", true);
        return r;
    }

    /** picture URI in the form the app parses for banners: https://images.example/ID?update_time=1&resource_group_id=1 */
    static String pictureUri(long id) {
        return IMAGES + "/" + id + "?update_time=1&resource_group_id=1";
    }

    JsonArray genres(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement i : ids) {
            for (JsonElement g : root.getAsJsonArray("genres")) {
                if (id(g) == i.getAsLong()) {
                    out.add(g.deepCopy());
                }
            }
        }
        return out;
    }

    private JsonObject offer(JsonObject o, long owner) {
        JsonObject r = new JsonObject();
        r.add("id", o.get("id"));
        r.add("type", o.get("type"));
        r.addProperty("start_time", 0);
        r.addProperty("end_time", 0);
        JsonObject bp = new JsonObject();
        bp.add("price", o.get("price"));
        bp.add("currency", o.get("currency"));
        r.add("billing_params", bp);
        JsonObject rp = new JsonObject();
        rp.addProperty("duration", o.get("days").getAsInt() * 86400);
        r.add("right_params", rp);
        r.add("group_id", arr(new JsonPrimitive(owner)));
        r.addProperty("priority", 0);
        return r;
    }

    boolean packageHolds(long packageId, long assetId) {
        JsonObject p = raw.containsKey(packageId) ? raw.get(packageId) : findPackage(packageId);
        if (p == null || !p.has("assets") || !p.has("kind")) {
            return false;
        }
        for (JsonElement a : p.getAsJsonArray("assets")) {
            long id = a.getAsLong();
            if (id == assetId) {
                return true;
            }
            JsonObject member = raw.get(assetId);
            if (member != null && member.has("series") && member.get("series").getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private JsonObject findPackage(long id) {
        for (JsonElement p : root.getAsJsonArray("packages")) {
            if (id(p) == id) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /** The asset's offers allow free watching (a free offer, or a free movie). */
    boolean isFree(long assetId) {
        JsonObject d = raw.get(assetId);
        if (d != null && (flag(d, "free") || d.has("stream_type"))) {
            return true;
        }
        JsonObject a = assets.get(assetId);
        if (a != null && a.has("offers")) {
            for (JsonElement o : a.getAsJsonArray("offers")) {
                if ("free".equals(o.getAsJsonObject().get("type").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    JsonObject channelByLcn(long lcn) {
        for (JsonObject c : channels) {
            if (c.get("er_lcn").getAsLong() == lcn) {
                return c;
            }
        }
        return null;
    }

    JsonObject channel(long id) {
        JsonObject a = assets.get(id);
        return a != null && a.has("epg_channel_id") ? a : null;
    }

    JsonObject operator(String extId) {
        for (JsonElement o : root.getAsJsonArray("operators")) {
            if (o.getAsJsonObject().get("ext_id").getAsString().equals(extId)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    /** CloudOperator JSON: the data entry plus a client per platform. */
    JsonObject operatorJson(JsonObject o) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "ext_id", "title", "description", "subscribe_url"}) {
            r.add(k, o.get(k));
        }
        JsonArray clients = new JsonArray();
        for (String platform : new String[]{"android", "ios"}) {
            JsonObject c = new JsonObject();
            c.addProperty("platform", platform);
            c.addProperty("client_id", o.get("ext_id").getAsString() + "_" + platform + "_device");
            c.addProperty("icon_url", IMAGES + "/operator-" + o.get("ext_id").getAsString() + ".png");
            clients.add(c);
        }
        r.add("clients", clients);
        return r;
    }

    // ---------------------------------------------------------------- EPG

    /** One programme slot of one channel, computed from the weekly plan. */
    static class Item {
        JsonObject channel;
        JsonObject program;
        long start;
        long end;

        long id() {
            return channel.get("id").getAsLong() * ITEM_BASE + start / 60;
        }
    }

    /** Items of one channel overlapping [from, to) (epoch seconds). */
    List<Item> items(JsonObject channel, long from, long to) {
        List<Item> out = new ArrayList<>();
        LocalDate first = Instant.ofEpochSecond(from).atZone(zone).toLocalDate().minusDays(1);
        LocalDate last = Instant.ofEpochSecond(to).atZone(zone).toLocalDate();
        List<Item> all = new ArrayList<>();
        for (LocalDate d = first; !d.isAfter(last.plusDays(1)); d = d.plusDays(1)) {
            all.addAll(day(channel, d));
        }
        for (int i = 0; i < all.size(); i++) {
            Item it = all.get(i);
            it.end = i + 1 < all.size() ? all.get(i + 1).start : it.start + 3600;
        }
        for (Item it : all) {
            if (it.end > from && it.start < to && it.end > it.start) {
                out.add(it);
            }
        }
        return out;
    }

    private List<Item> day(JsonObject channel, LocalDate d) {
        JsonObject c = raw.get(channel.get("id").getAsLong());
        JsonObject plan = root.getAsJsonObject("plans").getAsJsonObject(c.get("plan").getAsString());
        String dow = d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toLowerCase(Locale.ROOT);
        JsonArray slots = plan.has(dow) ? plan.getAsJsonArray(dow) : plan.getAsJsonArray("*");
        int shift = c.has("shift") ? c.get("shift").getAsInt() : 0;
        List<Item> out = new ArrayList<>();
        for (JsonElement s : slots) {
            Item it = new Item();
            it.channel = channel;
            it.program = programs.get(s.getAsJsonArray().get(1).getAsLong());
            it.start = d.atTime(LocalTime.parse(s.getAsJsonArray().get(0).getAsString())).atZone(zone).toEpochSecond() + shift * 60L;
            out.add(it);
        }
        return out;
    }

    /** The item with this id, or null. */
    Item item(long itemId) {
        JsonObject ch = channel(itemId / ITEM_BASE);
        if (ch == null) {
            return null;
        }
        long start = (itemId % ITEM_BASE) * 60;
        for (Item it : items(ch, start, start + 1)) {
            if (it.start == start) {
                return it;
            }
        }
        return null;
    }

    Item itemAt(JsonObject channel, long time) {
        List<Item> l = items(channel, time, time + 1);
        return l.isEmpty() ? null : l.get(0);
    }

    boolean catchupAvailable(Item it, long now) {
        int days = raw.get(it.channel.get("id").getAsLong()).get("catchup_days").getAsInt();
        return days > 0 && it.end <= now && it.start >= now - days * 86400L;
    }

    JsonObject programJson(JsonObject p) {
        JsonObject r = new JsonObject();
        r.add("id", p.get("id"));
        r.add("title", p.get("title"));
        r.add("description", p.get("description"));
        r.add("genres", genres(p.getAsJsonArray("genres")));
        r.add("persons", new JsonArray());
        r.add("age_rating", p.get("age"));
        r.addProperty("is_series", flag(p, "series"));
        r.addProperty("year", 0);
        r.addProperty("country_id", 0);
        r.add("resources", arr(picture(90000 + id(p), "tile")));
        return r;
    }

    /** Schedule JSON (EPG window entry). */
    JsonObject scheduleJson(Item it, long now) {
        JsonObject s = new JsonObject();
        s.addProperty("id", it.id());
        s.add("channel_id", it.channel.get("id"));
        s.add("age_rating", it.program.get("age"));
        s.add("title", it.program.get("title"));
        s.add("description", it.program.get("description"));
        s.addProperty("start", (int) it.start);
        s.addProperty("duration", (int) (it.end - it.start));
        if (flag(it.program, "series")) {
            s.addProperty("episode_title", "Episode " + Instant.ofEpochSecond(it.start).atZone(zone).getDayOfYear());
        }
        s.add("program", programJson(it.program));
        s.addProperty("is_catchup_available", catchupAvailable(it, now));
        return s;
    }

    /** ScheduleItem JSON (one item with its channel). */
    JsonObject scheduleItemJson(Item it, long now) {
        JsonObject s = scheduleJson(it, now);
        s.addProperty("start", it.start);
        s.addProperty("year", 0);
        s.addProperty("country", "");
        s.add("channel", it.channel);
        return s;
    }

    // ---------------------------------------------------------------- showcases

    JsonObject showcase(long id) {
        for (JsonElement s : root.getAsJsonArray("showcases")) {
            if (id(s) == id) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject showcaseJson(JsonObject s) {
        JsonObject r = new JsonObject();
        r.add("id", s.get("id"));
        r.addProperty("asset_category_id", s.has("category") ? s.get("category").getAsLong() : 0);
        if (s.has("banner")) {
            r.add("banner", bannerInfo(s.getAsJsonObject("banner")));
        }
        r.add("order", s.get("id"));
        r.addProperty("is_hidden", false);
        r.add("labels", s.get("labels"));
        r.addProperty("is_active", true);
        JsonArray box = s.getAsJsonArray("box");
        JsonObject bb = new JsonObject();
        bb.add("x0", box.get(0));
        bb.add("y0", box.get(1));
        bb.add("x1", box.get(2));
        bb.add("y1", box.get(3));
        r.add("bounding_box", bb);
        r.addProperty("generator", str(s, "generator", "manual"));
        r.add("title", s.get("title"));
        r.addProperty("size", s.getAsJsonArray("tiles").size());
        r.addProperty("platform_id", "android");
        return r;
    }

    /** BannerInfo JSON from a compact data entry: widget/slider, title, picture id, attrs, slides. */
    private JsonObject bannerInfo(JsonObject d) {
        JsonObject b = new JsonObject();
        JsonObject attrs = d.has("attrs") ? d.getAsJsonObject("attrs").deepCopy() : new JsonObject();
        if (d.has("title")) {
            attrs.add("title", d.get("title"));
            b.add("title", d.get("title"));
        }
        b.add("widget_attrs", attrs);
        if (d.has("slider") || d.has("slides")) {
            b.addProperty("type", "slider");
            b.addProperty("widget_type", str(d, "widget", "stockmob/nop"));
            JsonArray items = new JsonArray();
            JsonArray first = null;
            for (JsonElement sl : d.has("slider") ? d.getAsJsonArray("slider") : d.getAsJsonArray("slides")) {
                JsonArray t = sl.getAsJsonArray();
                first = first == null ? t : first;
                JsonObject item = new JsonObject();
                item.addProperty("type", "widget");
                item.addProperty("widget_type", "stockmob/asset");
                item.add("title", t.get(1));
                item.addProperty("picture", pictureUri(t.get(0).getAsLong()));
                JsonObject a = new JsonObject();
                a.add("title", t.get(1));
                a.add("asset", t.get(2));
                item.add("widget_attrs", a);
                items.add(item);
            }
            b.add("slider_items", items);
            b.addProperty("picture", pictureUri(d.has("picture") ? d.get("picture").getAsLong() : first.get(0).getAsLong()));
        } else {
            b.addProperty("type", "widget");
            b.addProperty("widget_type", str(d, "widget", "stockmob/nop"));
            b.addProperty("picture", pictureUri(d.has("picture") ? d.get("picture").getAsLong() : d.get("image").getAsLong()));
            b.add("slider_items", new JsonArray());
        }
        return b;
    }

    /** Banner JSON of one showcase tile: a widget, a slider, an asset or a plain picture banner. */
    JsonObject banner(JsonObject showcase, int index) {
        JsonObject d = showcase.getAsJsonArray("tiles").get(index).getAsJsonObject();
        JsonObject b = new JsonObject();
        long id = id(showcase) * 100 + index;
        b.addProperty("id", id);
        int x = d.get("x").getAsInt();
        int y = d.get("y").getAsInt();
        b.addProperty("x0", x);
        b.addProperty("y0", y);
        b.addProperty("x1", x + d.get("w").getAsInt());
        b.addProperty("y1", y + d.get("h").getAsInt());
        JsonObject view = new JsonObject();
        long picture;
        if (d.has("asset")) {
            JsonObject a = assets.get(d.get("asset").getAsLong());
            picture = a.getAsJsonArray("resources").get(a.getAsJsonArray("resources").size() - 1).getAsJsonObject().get("id").getAsLong();
            b.addProperty("kind", "asset");
            b.add("asset_id", a.get("id"));
            b.add("banner_title", a.get("title"));
            b.addProperty("type", "asset");
            view.addProperty("view", "wide");
            JsonObject info = new JsonObject();
            info.addProperty("type", "widget");
            info.addProperty("widget_type", "stockmob/asset");
            info.add("title", a.get("title"));
            info.addProperty("picture", pictureUri(picture));
            JsonObject attrs = new JsonObject();
            attrs.add("title", a.get("title"));
            attrs.addProperty("asset", String.valueOf(a.get("id").getAsLong()));
            info.add("widget_attrs", attrs);
            info.add("slider_items", new JsonArray());
            b.add("banner", info);
        } else {
            JsonObject info = bannerInfo(d);
            picture = d.has("image") ? d.get("image").getAsLong() : d.has("picture") ? d.get("picture").getAsLong()
                    : d.getAsJsonArray("slider").get(0).getAsJsonArray().get(0).getAsLong();
            String widget = str(d, "widget", "");
            JsonObject attrs = info.getAsJsonObject("widget_attrs");
            b.addProperty("banner_title", str(d, "title", ""));
            b.addProperty("banner_type", widget.equals("stockmob/back") ? "back" : "home");
            view.addProperty("view", d.has("image") ? "wide" : "icon");
            if (attrs.has("asset")) {
                b.addProperty("kind", "asset");
                b.addProperty("asset_id", attrs.get("asset").getAsLong());
                b.addProperty("type", "asset");
            } else if (widget.startsWith("stockmob/ui/")) {
                b.addProperty("kind", "ui");
                b.addProperty("type", attrs.has("showcase") ? "showcase/" + attrs.get("showcase").getAsString()
                        : widget.substring("stockmob/ui/".length()));
            } else {
                b.addProperty("kind", d.has("image") ? "ui" : "widget");
                b.addProperty("type", "home");
            }
            b.add("banner", info);
        }
        view.addProperty("url", IMAGES + "/r" + picture + ".png");
        b.add("banner_view", view);
        b.add("resources", arr(picture(picture, "picture")));
        return b;
    }

    /** Tiles of a category showcase: its assets laid out in columns of four right of the command tiles. */
    List<JsonObject> tiles(JsonObject showcase) {
        List<JsonObject> out = new ArrayList<>();
        if (!showcase.has("category")) {
            return out;
        }
        long category = showcase.get("category").getAsLong();
        int i = 0;
        for (JsonObject a : assets.values()) {
            JsonObject d = raw.get(id(a));
            if (categoryOf.get(id(a)) != category || flag(d, "episode")) {
                continue;
            }
            JsonObject t = new JsonObject();
            t.addProperty("type", "asset");
            t.addProperty("id", id(showcase) * 1000 + i);
            t.add("asset_id", a.get("id"));
            t.add("showcase_id", showcase.get("id"));
            t.add("asset_type", a.get("type"));
            t.add("asset_title", a.get("title"));
            t.addProperty("w", 1);
            t.addProperty("h", 1);
            t.addProperty("asset_category_id", category);
            t.addProperty("asset_movie_duration", a.has("duration") ? a.get("duration").getAsInt() : 0);
            t.add("asset_tile_resources", a.get("resources"));
            t.add("resources", a.get("resources"));
            t.add("asset_ratings", a.has("ratings") ? a.get("ratings") : new JsonArray());
            t.addProperty("x0", 8 + i / 4);
            t.addProperty("y0", i % 4);
            t.addProperty("x1", 9 + i / 4);
            t.addProperty("y1", i % 4 + 1);
            out.add(t);
            i++;
        }
        return out;
    }

}
