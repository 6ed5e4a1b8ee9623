/*
 * Back-end stand-in (test side): stands in for the product's REST back end. The endpoints, at the
 * paths ApiQuery and the inline queries of the app use: auth chain, content, EPG, showcases and
 * tiles, favourites, history, bookmarks, reminders, rDVR, parental control, billing, share, push,
 * registration / password reset by SMS, the YouTube Data API calls, the partner VOD lookup,
 * images and stream playlists. Answers are computed from Catalog (data.json) and Account state.
 * Server errors are HTTP 200 with {"result":0,"error":{"message":...}} as the app recognises them.
 */
package tv.wifilive.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class Api {

    /** An error the app recognises by its message (impl/RequestUtils, impl/ErrorConstants). */
    static class Fail extends RuntimeException {
        final JsonObject body;

        Fail(String message) {
            this(message, null, null, null);
        }

        Fail(String message, String reason) {
            this(message, reason, null, null);
        }

        /** extra: more keys of the error object (tx_id, recording_id); top: more top-level keys (candidates). */
        Fail(String message, String reason, JsonObject extra, JsonObject top) {
            super(message);
            JsonObject e = new JsonObject();
            e.addProperty("message", message);
            if (reason != null) {
                e.addProperty("reason", reason);
            }
            if (extra != null) {
                extra.entrySet().forEach(en -> e.add(en.getKey(), en.getValue()));
            }
            body = error(message, e);
            if (top != null) {
                top.entrySet().forEach(en -> body.add(en.getKey(), en.getValue()));
            }
        }
    }

    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        static Reply json(JsonElement e) {
            Reply r = new Reply();
            r.body = e.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply of(int status, String type, byte[] body) {
            Reply r = new Reply();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }
    }

    /** One request as the handlers see it. */
    static class Req {
        String method;
        String host;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();   // query + form/JSON body
        StandInServer.Session session;
        Account acc;
        StandInServer.Device device;
        Matcher m;

        String p(String k) {
            return params.get(k);
        }

        String need(String k) {
            String v = params.get(k);
            if (v == null || v.isEmpty()) {
                throw new Fail("missing argument");
            }
            return v;
        }

        long l(String k) {
            try {
                return Long.parseLong(need(k).trim());
            } catch (NumberFormatException e) {
                return (long) Double.parseDouble(need(k).trim());
            }
        }

        long l(String k, long def) {
            return params.containsKey(k) && !params.get(k).isEmpty() ? l(k) : def;
        }

        long g(int group) {
            return Long.parseLong(m.group(group));
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        String method;
        Pattern pattern;
        boolean auth;
        Handler h;
    }

    private final StandInServer s;
    private final Catalog c;
    private final List<Route> routes = new ArrayList<>();

    Api(StandInServer server) {
        this.s = server;
        this.c = server.catalog;
        routes();
    }

    static JsonObject error(String message, JsonObject e) {
        JsonObject r = new JsonObject();
        r.addProperty("result", 0);
        if (e == null) {
            e = new JsonObject();
            e.addProperty("message", message);
        }
        r.add("error", e);
        return r;
    }

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("result", 1);
        return r;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject r = ok();
        r.add(key, value);
        return r;
    }

    static JsonObject versioned(String key, JsonElement value) {
        JsonObject r = ok(key, value);
        r.addProperty("version", 1);
        return r;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void on(String method, String regex, boolean auth, Handler h) {
        Route r = new Route();
        r.method = method;
        r.pattern = Pattern.compile(regex);
        r.auth = auth;
        r.h = h;
        routes.add(r);
    }

    // ---------------------------------------------------------------- dispatch

    Reply serve(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        r.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        if (r.path.length() > 1 && r.path.endsWith("/")) {
            r.path = r.path.substring(0, r.path.length() - 1);
        }
        parse(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    r.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                parse(text, r.params);
            }
        }

        // hosts that serve files, not JSON
        if (r.host.equals("images.example")) {
            return Reply.of(200, "image/png", png(r.path));
        }
        if (r.host.equals("discovery.streaming-service.example")) {
            if (r.path.endsWith(".m3u8")) {
                return Reply.of(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                        + "#EXTINF:10.0,\nsegment0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
            }
            return Reply.of(200, "text/plain", "video service ok\n".getBytes(StandardCharsets.UTF_8));
        }
        if (r.host.endsWith("google.com")) {
            return Reply.of(200, "text/html", "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8));
        }

        for (Route rt : routes) {
            Matcher m = rt.pattern.matcher(r.path);
            if (!m.matches() || !(rt.method.equals(r.method) || rt.method.equals("*"))) {
                continue;
            }
            r.m = m;
            r.session = s.session(ex.getRequestHeaders().getFirst("X-Auth-Token"));
            if (r.session != null) {
                r.acc = r.session.account;
                r.device = r.session.device;
            }
            try {
                if (rt.auth && r.acc == null) {
                    throw new Fail("token missing");
                }
                Object out = rt.h.handle(r);
                if (out instanceof Reply) {
                    return (Reply) out;
                }
                if (out instanceof String) {
                    return Reply.of(200, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                }
                return Reply.json((JsonElement) out);
            } catch (Fail f) {
                return Reply.json(f.body);
            }
        }
        Reply notFound = Reply.json(error("invalid route", null));
        notFound.status = 404;
        return notFound;
    }

    private static void parse(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    /** A small solid-colour PNG; the colour follows the path, so pictures are told apart. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Color col = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 36; y++) {
                img.setRGB(x, y, col.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // ---- auth host (discovery.cloud-service.example)
        on("POST", "/cloud/auth\\.v2/1/subscriber/auth", false, this::authV2);
        on("POST", "/cloud/ssoauth/[^/]+/1/subscriber/auth", false, this::authV1);
        on("POST", "/token/subscriber_device/by_device", false, this::byDevice);
        on("GET", "/token/subscriber_device/by_sso", false, this::bySso);
        on("GET", "/cloud/operators", false, r -> {
            JsonArray ops = new JsonArray();
            c.root.getAsJsonArray("operators").forEach(o -> ops.add(c.operatorJson(o.getAsJsonObject())));
            return ok("operators", ops);
        });
        on("POST", "/cloud/register", false, this::register);
        on("POST", "/cloud/register/confirm", false, this::registerConfirm);
        on("POST", "/cloud/password/reset", false, this::reset);
        on("POST", "/cloud/password/reset/check", false, r -> {
            resetCheck(r);
            return ok();
        });
        on("POST", "/cloud/password/reset/change", false, this::resetChange);
        on("GET", "/test/sms", false, r -> {
            String[] m = s.sms.get(r.need("phone"));
            if (m == null) {
                return Reply.of(404, "text/plain", "no SMS sent to this phone\n".getBytes(StandardCharsets.UTF_8));
            }
            JsonObject o = new JsonObject();
            o.addProperty("phone", r.p("phone"));
            o.addProperty("code", m[0]);
            o.addProperty("text", m[1]);
            return o;
        });

        // ---- content
        on("GET", "/origins", true, r -> ok("origins", c.root.get("origins")));
        on("GET", "/showcases", true, r -> {
            JsonArray list = new JsonArray();
            c.root.getAsJsonArray("showcases").forEach(e -> list.add(c.showcaseJson(e.getAsJsonObject())));
            return versioned("collection", list);
        });
        on("GET", "/channels", true, r -> {
            JsonArray list = new JsonArray();
            c.channels.forEach(list::add);
            return versioned("collection", list);
        });
        on("GET", "/categories", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : c.root.getAsJsonArray("categories")) {
                JsonObject cat = e.getAsJsonObject().deepCopy();
                cat.add("genres", c.genres(cat.getAsJsonArray("genres")));
                list.add(cat);
            }
            return versioned("collection", list);
        });
        on("GET", "/genres", true, r -> versioned("collection", c.root.get("genres")));
        on("GET", "/assets/version", true, r -> {
            JsonObject o = ok();
            o.addProperty("cursor", s.contentVersion);
            return o;
        });
        on("GET", "/assets", true, this::assetsByIds);
        on("GET", "/assets/collection", true, r -> versionedPage(r, find(r, null)));
        on("GET", "/assets/search", true, r -> versionedPage(r, find(r, r.p("text"))));
        on("GET", "/epg/search", true, this::epgSearch);
        on("GET", "/assets/(\\d+)", true, r -> versioned("collection", list(c.assets.get(r.g(1)))));
        on("GET", "/assets/(\\d+)/related", true, this::related);
        on("GET", "/assets/(\\d+)/resources/(\\d+)/url", true, this::resourceUrl);
        on("GET", "/external/([a-z]+)/(\\d+)", false, r -> {
            JsonObject a = c.assets.get(r.g(2));
            if (a == null) {
                JsonObject o = new JsonObject();
                o.addProperty("code", 404);
                return o;
            }
            JsonObject d = new JsonObject();
            d.addProperty("src", Catalog.STREAMS + "/vod/" + r.g(2) + ".m3u8");
            JsonObject o = new JsonObject();
            o.addProperty("code", 0);
            o.add("data", d);
            return o;
        });

        // ---- showcases and tiles
        on("GET", "/showcases/(\\d+)/(layout|banners|tiles)", true, r -> {
            JsonArray list = new JsonArray();
            JsonObject sc = c.showcase(r.g(1));
            if (sc != null) {
                for (int i = 0; i < sc.getAsJsonArray("tiles").size(); i++) {
                    list.add(c.banner(sc, i));
                }
            }
            return versioned("collection", list);
        });
        on("GET", "/collection/platform\\.showcase\\.tile/query/dimension/showcase_id/eq/(\\d+)/dimension/coord/rect/(-?\\d+),(-?\\d+)-(-?\\d+),(-?\\d+)",
                true, r -> {
                    JsonArray list = new JsonArray();
                    JsonObject sc = c.showcase(r.g(1));
                    if (sc != null) {
                        for (JsonObject t : c.tiles(sc)) {
                            if (t.get("x0").getAsLong() < r.g(4) && t.get("x1").getAsLong() > r.g(2)
                                    && t.get("y0").getAsLong() < r.g(5) && t.get("y1").getAsLong() > r.g(3)) {
                                list.add(t);
                            }
                        }
                    }
                    return versioned("collection", list);
                });

        // ---- EPG
        on("GET", "/epg", true, this::epg);
        on("GET", "/epg/items/(\\d+)", true, r -> ok("schedule_item", c.scheduleItemJson(item(r.g(1)), now())));
        on("GET", "/epg/items/(\\d+)/catchup_url", true, this::catchup);

        // ---- favourites, history, bookmarks, notifications
        on("GET", "/favorites", true, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (int i = r.acc.favorites.size() - 1; i >= 0; i--) {
                l.add(c.assets.get(r.acc.favorites.get(i)));
            }
            JsonObject o = versioned("favorites", page(r, l));
            return o;
        });
        on("GET", "/favorites/ids", true, r -> {
            JsonArray l = new JsonArray();
            for (Long id : r.acc.favorites) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                l.add(o);
            }
            return ok("favorites", l);
        });
        on("POST", "/favorites/add", true, r -> {
            long id = asset(r.l("asset_id")).get("id").getAsLong();
            if (!r.acc.favorites.contains(id)) {
                r.acc.favorites.add(id);
            }
            return ok();
        });
        on("POST", "/favorites/remove", true, r -> {
            r.acc.favorites.remove(Long.valueOf(r.l("asset_id")));
            return ok();
        });
        on("GET", "/history", true, r -> ok("collection", page(r, new ArrayList<>(r.acc.history))));
        on("GET", "/bookmarks/(\\d+)", true, r -> {
            synchronized (r.acc.bookmarks) {
                return ok("bookmark", new com.google.gson.JsonPrimitive(r.acc.bookmarks.getOrDefault(r.g(1), -1L)));
            }
        });
        on("POST", "/bookmarks/(\\d+)", true, r -> {
            asset(r.g(1));
            synchronized (r.acc.bookmarks) {
                r.acc.bookmarks.put(r.g(1), r.l("position"));
            }
            return ok("bookmark", new com.google.gson.JsonPrimitive(r.l("position")));
        });
        on("GET", "/notifications", true, r -> {
            JsonArray l = new JsonArray();
            for (JsonElement e : c.root.getAsJsonArray("notifications")) {
                JsonObject d = e.getAsJsonObject();
                JsonObject n = new JsonObject();
                long date = s.startedAt - d.get("hours_ago").getAsLong() * 3600;
                n.add("id", d.get("id"));
                n.add("title", d.get("title"));
                n.add("text", d.get("text"));
                n.addProperty("date", date);
                n.add("type", d.get("type"));
                n.addProperty("expires", d.has("expires_hours") ? date + d.get("expires_hours").getAsLong() * 3600 : 0);
                l.add(n);
            }
            return ok("notifications", l);
        });

        // ---- devices, rDVR
        on("GET", "/devices/me", true, this::myDevice);
        on("POST", "/devices/me/name", true, r -> {
            r.device.title = r.need("name");
            return ok();
        });
        on("GET", "/rdvr/devices", true, r -> {
            JsonArray l = new JsonArray();
            c.root.getAsJsonArray("rdvr_devices").forEach(l::add);
            return ok("devices", l);
        });
        on("GET", "/rdvr/recordings", true, r -> {
            JsonArray l = new JsonArray();
            for (JsonObject rec : r.acc.recordings) {
                l.add(withState(rec));
            }
            return ok("schedule", l);
        });
        on("POST", "/rdvr/recordings", true, this::record);
        on("POST", "/rdvr/recordings/(\\d+)/cancel", true, r -> {
            if (!r.acc.recordings.remove(recording(r, r.g(1)))) {
                throw new Fail("invalid rdvr request");
            }
            return ok();
        });
        on("POST", "/rdvr/recordings/(\\d+)/cancel_series", true, r -> {
            JsonObject rec = recording(r, r.g(1));
            r.acc.recordings.removeIf(x -> x == rec || (x.get("recur").getAsBoolean()
                    && x.get("channel_id").getAsLong() == rec.get("channel_id").getAsLong()
                    && x.get("epg_program_id").getAsLong() == rec.get("epg_program_id").getAsLong()));
            return ok();
        });
        on("GET", "/rdvr/recordings/(\\d+)/url", true, r -> {
            JsonObject rec = recording(r, r.g(1));
            if (rec.get("start_time").getAsLong() > now()) {
                throw new Fail("invalid rdvr request", "not recorded yet");
            }
            history(r, rec.get("channel_id").getAsLong());
            return ok("url", new com.google.gson.JsonPrimitive(Catalog.STREAMS + "/npvr/" + rec.get("id").getAsLong() + ".m3u8"));
        });

        // ---- reminders
        on("GET", "/reminders", true, r -> {
            JsonArray l = new JsonArray();
            for (JsonObject rem : r.acc.reminders) {
                if (rem.get("start").getAsLong() + rem.get("duration").getAsLong() > now()) {
                    l.add(rem);
                }
            }
            return ok("notifications", l);
        });
        on("POST", "/reminders/add", true, this::addReminder);
        on("POST", "/reminders/(\\d+)/remove", true, r -> {
            if (!r.acc.reminders.removeIf(x -> x.get("id").getAsLong() == r.g(1))) {
                throw new Fail("missing argument");
            }
            return ok();
        });

        // ---- parental control
        on("GET", "/parental", true, this::parental);
        on("GET", "/parental/levels", true, r -> ok("levels", c.root.get("parental_levels")));
        on("POST", "/parental/pin", true, r -> {
            if (r.acc.pin != null && !r.acc.pin.isEmpty()) { // a subscriber without a PIN creates one
                pin(r, r.p("old_pin"));
            }
            if (!r.need("new_pin").matches("\\d{4}")) {
                throw new Fail("missing argument");
            }
            r.acc.pin = r.p("new_pin");
            return ok();
        });
        on("POST", "/parental/pin/validate", true, r -> {
            pin(r, r.p("pin"));
            return ok();
        });
        on("POST", "/parental/state", true, r -> {
            pin(r, r.p("pin"));
            String v = r.need("state");
            r.acc.parentalOn = v.equals("1") || v.equalsIgnoreCase("true");
            return parental(r);
        });
        on("POST", "/parental/channels", true, r -> {
            pin(r, r.p("pin"));
            List<Long> ids = new ArrayList<>();
            for (String id : r.params.getOrDefault("channels", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
            r.acc.blockedChannels.clear();
            r.acc.blockedChannels.addAll(ids);
            return parental(r);
        });
        on("POST", "/parental/level", true, r -> {
            pin(r, r.p("pin"));
            String level = r.need("level");
            boolean known = false;
            for (JsonElement l : c.root.getAsJsonArray("parental_levels")) {
                known |= l.getAsJsonObject().get("extid").getAsString().equals(level);
            }
            if (!known) {
                throw new Fail("missing argument");
            }
            r.acc.parentalLevel = level;
            return parental(r);
        });

        // ---- billing
        on("GET", "/purchases", true, r -> {
            JsonArray l = new JsonArray();
            r.acc.purchases.forEach(l::add);
            return versioned("collection", l);
        });
        on("GET", "/billing/options", true, this::options);
        on("POST", "/billing/purchase", true, this::purchase);
        on("POST", "/billing/acknowledge", true, this::acknowledge);
        on("POST", "/billing/cancel", true, r -> {
            JsonObject tx = tx(r);
            r.acc.transactions.remove(tx);
            billing(r, "cancel", tx, "cancelled");
            return ok();
        });
        on("POST", "/billing/subscription/cancel", true, r -> {
            long id = r.l("purchase_id");
            for (JsonObject p : r.acc.purchases) {
                if (p.get("id").getAsLong() == id && p.get("state").getAsLong() == 4) {
                    p.addProperty("state", 3);
                    p.addProperty("end_time", now());
                    p.getAsJsonArray("rights").get(0).getAsJsonObject().addProperty("is_active", false);
                    billing(r, "subscription_cancel", p, "cancelled");
                    return ok();
                }
            }
            throw new Fail("invalid purchase id");
        });

        // ---- share
        on("GET", "/share/devices", true, r -> versioned("collection", shareDevices(r, r.p("device_id"))));
        on("GET", "/share/events", true, r -> {
            JsonArray l = new JsonArray();
            for (JsonObject e : r.device.events) {
                if (!e.has("read")) {
                    l.add(e);
                }
            }
            return versioned("events", l);
        });
        on("POST", "/share/events/([^/]+)/read", true, r -> {
            for (JsonObject e : r.device.events) {
                if (e.get("id").getAsString().equals(r.m.group(1))) {
                    e.addProperty("read", true);
                }
            }
            return ok();
        });
        on("POST", "/share", true, this::share);

        // ---- push
        on("POST", "/push/subscribe", true, r -> {
            synchronized (r.acc.pushTokens) {
                r.acc.pushTokens.put(r.need("platform"), r.need("token"));
            }
            return "OK";
        });
        on("POST", "/push/unsubscribe", true, r -> {
            synchronized (r.acc.pushTokens) {
                r.acc.pushTokens.remove(r.need("platform"));
            }
            return "OK";
        });

        // ---- YouTube Data API v3 (www.googleapis.com)
        on("GET", "/youtube/v3/channels", false, this::ytChannels);
        on("GET", "/youtube/v3/playlists", false, r -> ytPage(r, "playlists", "channel", r.p("channelId")));
        on("GET", "/youtube/v3/playlistItems", false, r -> ytPage(r, "videos", "playlist", r.p("playlistId")));
    }

    // ---------------------------------------------------------------- auth

    private Account login(Req r) {
        String user = r.p("username");
        String password = r.p("password");
        if (user == null || password == null) {
            throw new Fail("missing argument");
        }
        Account a = null;
        for (Account x : s.accounts.values()) {
            if (x.username.equals(user) || x.phone.equals(user)) {
                a = x;
            }
        }
        if (a == null || !a.password.equals(password)) {
            throw new Fail("invalid credentials");
        }
        if (a.blocked) {
            throw new Fail("subscriber blocked");
        }
        return a;
    }

    private String operatorFor(Req r, Account a) {
        String op = r.p("operator_ext_id");
        if (op != null && !op.isEmpty()) {
            if (!a.operators.contains(op)) {
                throw new Fail("invalid credentials");
            }
            return op;
        }
        if (a.operators.size() > 1) {
            JsonArray candidates = new JsonArray();
            a.operators.forEach(o -> candidates.add(c.operatorJson(c.operator(o))));
            JsonObject top = new JsonObject();
            top.add("candidates", candidates);
            throw new Fail("operator ambiguity", null, null, top);
        }
        return a.operators.get(0);
    }

    /** sso key -> {username, operator}: one-time keys handed out by the subscriber auth. */
    private final Map<String, String[]> ssoKeys = new java.util.concurrent.ConcurrentHashMap<>();

    private Object authV2(Req r) {
        Account a = login(r);
        String op = operatorFor(r, a);
        String sso = UUID.randomUUID().toString();
        ssoKeys.put(sso, new String[]{a.username, op});
        JsonObject sub = new JsonObject();
        sub.addProperty("id", String.valueOf(a.id));
        sub.addProperty("first_name", a.firstName);
        sub.addProperty("last_name", a.lastName);
        sub.addProperty("username", a.username);
        sub.addProperty("operator", op);
        sub.add("operators", Catalog.arr(c.operatorJson(c.operator(op))));
        JsonObject o = ok("subscriber", sub);
        o.addProperty("id", String.valueOf(a.id));
        o.addProperty("sso", sso);
        return o;
    }

    private Object authV1(Req r) {
        Account a = login(r);
        String op = operatorFor(r, a);
        String sso = UUID.randomUUID().toString();
        ssoKeys.put(sso, new String[]{a.username, op});
        JsonObject sub = new JsonObject();
        sub.addProperty("sso", sso);
        sub.addProperty("operator_extid", op);
        return ok("subscriber", sub);
    }

    private Object byDevice(Req r) {
        String ext = r.need("device_id");
        StandInServer.Device d = s.devices.computeIfAbsent(ext, k -> {
            StandInServer.Device n = new StandInServer.Device();
            n.id = s.newId();
            n.extId = k;
            return n;
        });
        d.model = r.p("model");
        d.os = r.p("os");
        d.osVersion = r.p("os_version");
        d.appVersion = r.p("app_version");
        d.platform = "true".equals(r.p("stb")) ? "stb" : "android";
        if (d.title == null) {
            d.title = r.p("model") != null ? r.p("model") : ext;
        }
        return token(d, null, false);
    }

    private Object bySso(Req r) {
        String[] key = ssoKeys.remove(r.need("sso_key"));
        if (key == null) {
            throw new Fail("invalid token");
        }
        Account a = s.accounts.get(key[0]);
        StandInServer.Device d = r.device;
        if (d == null) {
            d = new StandInServer.Device();
            d.id = s.newId();
            d.extId = "device-" + d.id;
            d.title = d.extId;
            d.platform = "android";
            s.devices.put(d.extId, d);
        }
        d.account = a;
        if (!a.devices.contains(d)) {
            a.devices.add(d);
        }
        return token(d, a, true);
    }

    private JsonObject token(StandInServer.Device d, Account a, boolean bound) {
        StandInServer.Session ses = new StandInServer.Session();
        ses.token = UUID.randomUUID().toString().replace("-", "");
        ses.device = d;
        ses.account = a;
        ses.expires = now() + 30L * 86400;
        s.sessions.put(ses.token, ses);
        JsonObject o = ok("token", new com.google.gson.JsonPrimitive(ses.token));
        o.addProperty("expires", ses.expires);
        o.addProperty("is_bound", bound);
        return o;
    }

    // ---------------------------------------------------------------- registration, password reset

    private final Map<String, String[]> registrations = new java.util.concurrent.ConcurrentHashMap<>(); // phone -> {code, password}
    private final Map<String, String[]> resets = new java.util.concurrent.ConcurrentHashMap<>();        // reset id -> {phone, code}

    private static String code() {
        return String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
    }

    private Account byPhone(String phone) {
        for (Account a : s.accounts.values()) {
            if (a.phone.equals(phone) || a.username.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private Object register(Req r) {
        String phone = r.need("phone");
        if (!phone.matches("\\+?\\d{10,15}")) {
            throw new Fail("invalid subscriber nar msisdn");
        }
        if (r.need("password").length() < 4) {
            throw new Fail("invalid subscriber nar password");
        }
        if (byPhone(phone) != null) {
            throw new Fail("already registered");
        }
        String code = code();
        registrations.put(phone, new String[]{code, r.p("password")});
        s.sendSms(phone, code, "Your registration code: " + code);
        return ok();
    }

    private Object registerConfirm(Req r) {
        String phone = r.need("phone");
        String[] reg = registrations.get(phone);
        if (reg == null || !reg[0].equals(r.p("code"))) {
            throw new Fail("invalid registration code");
        }
        registrations.remove(phone);
        JsonObject d = new JsonObject();
        d.addProperty("id", s.newId());
        d.addProperty("username", phone);
        d.addProperty("password", reg[1]);
        d.addProperty("phone", phone);
        d.addProperty("pin", "0000");
        d.add("operators", Catalog.arr(c.root.getAsJsonArray("operators").get(0).getAsJsonObject().get("ext_id")));
        s.accounts.put(phone, new Account(d));
        return ok();
    }

    private Object reset(Req r) {
        String phone = r.need("phone");
        if (byPhone(phone) == null) {
            throw new Fail("invalid subscriber nar msisdn");
        }
        String id = UUID.randomUUID().toString();
        String code = code();
        resets.put(id, new String[]{phone, code});
        s.sendSms(phone, code, "Your password reset code: " + code);
        JsonObject o = ok();
        o.addProperty("reset_id", id);
        return o;
    }

    private String[] resetCheck(Req r) {
        String[] rs = resets.get(r.need("reset_id"));
        if (rs == null || !rs[1].equals(r.p("code"))) {
            throw new Fail("invalid registration code");
        }
        return rs;
    }

    private Object resetChange(Req r) {
        String[] rs = resetCheck(r);
        if (r.need("password").length() < 4) {
            throw new Fail("invalid subscriber nar password");
        }
        Account a = byPhone(rs[0]);
        a.password = r.p("password");
        resets.remove(r.p("reset_id"));
        s.revokeTokens(a.username);
        return ok();
    }

    // ---------------------------------------------------------------- content

    private JsonObject asset(long id) {
        JsonObject a = c.assets.get(id);
        if (a == null) {
            throw new Fail("missing argument");
        }
        return a;
    }

    private static JsonArray list(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject i : items) {
            if (i != null) {
                a.add(i);
            }
        }
        return a;
    }

    private Object assetsByIds(Req r) {
        JsonArray out = new JsonArray();
        String type = r.p("type");
        if (r.p("extid") != null) {
            for (Map.Entry<Long, JsonObject> e : c.assets.entrySet()) {
                if (Catalog.str(c.raw.get(e.getKey()), "extid", String.valueOf(e.getKey())).equals(r.p("extid"))) {
                    out.add(e.getValue());
                }
            }
        }
        for (String id : r.params.getOrDefault("id", "").split(",")) {
            if (!id.trim().isEmpty() && c.assets.containsKey(Long.parseLong(id.trim()))) {
                JsonObject a = c.assets.get(Long.parseLong(id.trim()));
                if (type == null || type.equals(a.get("type").getAsString())) {
                    out.add(a);
                }
            }
        }
        return versioned("collection", out);
    }

    private static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        if (csv != null) {
            for (String v : csv.split(",")) {
                if (!v.trim().isEmpty()) {
                    out.add(Long.parseLong(v.trim()));
                }
            }
        }
        return out;
    }

    /** VOD filter: text, category, genres, year, definition, episodes; then the sort. */
    private List<JsonObject> find(Req r, String text) {
        long category = r.l("category_id", -1);
        List<Long> genres = ids(r.p("genre_id"));
        long year = r.l("year", 0);
        boolean episodes = "1".equals(r.p("is_episode"));
        String definition = r.p("definition");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : c.assets.values()) {
            JsonObject d = c.raw.get(a.get("id").getAsLong());
            if (Catalog.flag(d, "episode") != episodes) {
                continue;
            }
            if (category > 0 && c.categoryOf.get(a.get("id").getAsLong()) != category) {
                continue;
            }
            if (text != null && !text.isEmpty() && !(a.get("title").getAsString() + " " + a.get("description").getAsString())
                    .toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (!genres.isEmpty()) {
                boolean hit = false;
                for (JsonElement g : a.getAsJsonArray("genres")) {
                    hit |= genres.contains(g.getAsJsonObject().get("id").getAsLong());
                }
                if (!hit) {
                    continue;
                }
            }
            if (year > 0 && (!a.has("year") || a.get("year").getAsLong() != year)) {
                continue;
            }
            if ("2".equals(definition) && !Catalog.flag(d, "hd") || "1".equals(definition) && Catalog.flag(d, "hd")) {
                continue;
            }
            out.add(a);
        }
        String sort = r.p("sort") == null ? "" : r.p("sort");
        Comparator<JsonObject> cmp = null;
        switch (sort) {
            case "title":
                cmp = Comparator.comparing(a -> a.get("title").getAsString());
                break;
            case "new":
                cmp = Comparator.comparing(a -> -(a.has("year") ? a.get("year").getAsLong() : 0));
                break;
            case "popularity_rating":
                cmp = Comparator.comparing(a -> -Double.parseDouble(Catalog.str(c.raw.get(a.get("id").getAsLong()), "popularity", "0")));
                break;
            case "imdb_rating":
            case "kinopoisk_rating":
                String key = sort.substring(0, sort.indexOf('_'));
                cmp = Comparator.comparing(a -> -Double.parseDouble(Catalog.str(c.raw.get(a.get("id").getAsLong()), key, "0")));
                break;
            default:
                break;
        }
        if (cmp != null) {
            out.sort(cmp);
        }
        return out;
    }

    private JsonArray page(Req r, List<JsonObject> all) {
        long offset = Math.max(0, r.l("offset", 0));
        long limit = r.l("limit", all.size());
        JsonArray out = new JsonArray();
        for (long i = offset; i < all.size() && i < offset + limit; i++) {
            out.add(all.get((int) i));
        }
        return out;
    }

    private JsonObject versionedPage(Req r, List<JsonObject> all) {
        JsonObject o = versioned("collection", page(r, all));
        o.addProperty("total", all.size());
        return o;
    }

    private Object related(Req r) {
        JsonObject a = asset(r.g(1));
        long cat = c.categoryOf.get(r.g(1));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.assets.values()) {
            long id = o.get("id").getAsLong();
            if (id == r.g(1) || c.categoryOf.get(id) != cat || Catalog.flag(c.raw.get(id), "episode")) {
                continue;
            }
            boolean shared = false;
            for (JsonElement g : o.getAsJsonArray("genres")) {
                shared |= a.getAsJsonArray("genres").contains(g);
            }
            if (shared) {
                out.add(o);
            }
        }
        return ok("related", page(r, out));
    }

    /** Free, or covered by an active purchase (of the asset, of a package holding it, or of such a package's offer). */
    boolean entitled(Account a, long assetId) {
        if (c.isFree(assetId)) {
            return true;
        }
        for (JsonObject p : a.active()) {
            long bought = p.get("asset_id").getAsLong();
            Long owner = c.offerOwner.get(p.get("offer_id").getAsLong());
            if (bought == assetId || c.packageHolds(bought, assetId)
                    || owner != null && (owner == assetId || c.packageHolds(owner, assetId))) {
                return true;
            }
        }
        return false;
    }

    private boolean hasService(Account a, String packageType) {
        for (JsonObject p : a.active()) {
            Long owner = c.offerOwner.get(p.get("offer_id").getAsLong());
            for (long id : new long[]{p.get("asset_id").getAsLong(), owner == null ? -1 : owner}) {
                JsonObject d = c.raw.get(id);
                if (d != null && packageType.equals(Catalog.str(d, "package_type", ""))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void history(Req r, long assetId) {
        r.acc.history.removeIf(h -> h.get("asset_id").getAsLong() == assetId);
        JsonObject h = new JsonObject();
        h.addProperty("id", s.newId());
        h.addProperty("subscriber_id", r.acc.id);
        h.addProperty("asset_id", assetId);
        h.addProperty("user_agent", r.device != null && r.device.model != null ? r.device.model : "app");
        h.addProperty("ip", "127.0.0.1");
        h.addProperty("timestamp", now());
        r.acc.history.add(0, h);
    }

    private Object resourceUrl(Req r) {
        JsonObject a = asset(r.g(1));
        JsonObject res = null;
        for (JsonElement e : a.getAsJsonArray("resources")) {
            if (e.getAsJsonObject().get("id").getAsLong() == r.g(2)) {
                res = e.getAsJsonObject();
            }
        }
        if (res == null || !"stream".equals(res.get("type").getAsString())) {
            throw new Fail("missing argument");
        }
        boolean trailer = "trailer".equals(Catalog.str(res, "category", ""));
        if (!trailer && !entitled(r.acc, r.g(1))) {
            throw new Fail("no entitlement");
        }
        if (!trailer) {
            history(r, r.g(1));
        }
        JsonObject o = new JsonObject();
        o.add("data", res.get("url"));
        return o;
    }

    // ---------------------------------------------------------------- EPG

    private Catalog.Item item(long id) {
        Catalog.Item it = c.item(id);
        if (it == null) {
            throw new Fail("missing argument");
        }
        return it;
    }

    /** Seconds; a value in milliseconds (some callers send them) is scaled down. */
    private static long seconds(long t) {
        return t > 100_000_000_000L ? t / 1000 : t;
    }

    private Object epg(Req r) {
        long from = seconds(r.l("from"));
        long to = seconds(r.l("to"));
        if (to - from > 15L * 86400) {
            to = from + 15L * 86400;
        }
        long now = now();
        JsonArray out = new JsonArray();
        for (long id : ids(r.p("channel_id"))) {
            JsonObject ch = c.channel(id);
            if (ch == null) {
                continue;
            }
            JsonArray schedule = new JsonArray();
            for (Catalog.Item it : c.items(ch, from, to)) {
                schedule.add(c.scheduleJson(it, now));
            }
            JsonObject e = new JsonObject();
            e.addProperty("id", id);
            e.add("schedule", schedule);
            out.add(e);
        }
        return ok("channels", out);
    }

    private Object epgSearch(Req r) {
        String text = r.p("text") == null ? "" : r.p("text").toLowerCase(Locale.ROOT);
        List<Long> genres = ids(r.p("genre_id"));
        long now = now();
        long from = r.l("start_from", 0) > 0 ? seconds(r.l("start_from")) : now - 86400;
        List<Catalog.Item> hits = new ArrayList<>();
        for (JsonObject ch : c.channels) {
            for (Catalog.Item it : c.items(ch, from, now + 2 * 86400)) {
                boolean genreHit = genres.isEmpty();
                for (JsonElement g : it.program.getAsJsonArray("genres")) {
                    genreHit |= genres.contains(g.getAsLong());
                }
                if (genreHit && it.program.get("title").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                    hits.add(it);
                }
            }
        }
        if ("title".equals(r.p("sort"))) {
            hits.sort(Comparator.comparing(it -> it.program.get("title").getAsString()));
        } else {
            hits.sort(Comparator.comparingLong(it -> it.start));
        }
        List<JsonObject> items = new ArrayList<>();
        for (Catalog.Item it : hits) {
            JsonObject o = c.scheduleItemJson(it, now);
            o.add("ratings", new JsonArray());
            o.add("genres", c.genres(it.program.getAsJsonArray("genres")));
            items.add(o);
        }
        return ok("collection", page(r, items));
    }

    private Object catchup(Req r) {
        Catalog.Item it = item(r.g(1));
        if (!entitled(r.acc, it.channel.get("id").getAsLong())) {
            throw new Fail("no entitlement");
        }
        if (!c.catchupAvailable(it, now())) {
            throw new Fail("no entitlement", "catch-up not available");
        }
        history(r, it.channel.get("id").getAsLong());
        return ok("url", new com.google.gson.JsonPrimitive(Catalog.STREAMS + "/catchup/" + it.channel.get("er_lcn").getAsLong()
                + "/" + it.start + "-" + (it.end - it.start) + ".m3u8"));
    }

    // ---------------------------------------------------------------- devices, rDVR

    private Object myDevice(Req r) {
        StandInServer.Device d = r.device;
        JsonObject op = c.operator(r.acc.operators.get(0));
        JsonObject o2 = new JsonObject();
        o2.add("description", op.get("description"));
        o2.add("ext_id", op.get("ext_id"));
        o2.add("id", op.get("id"));
        o2.add("name", op.get("title"));
        o2.addProperty("npvr", Catalog.flag(op, "npvr") && hasService(r.acc, "npvr")); // a network DVR comes with the recorder service
        JsonObject pf = new JsonObject();
        pf.addProperty("app_url", "https://portal.example/app");
        pf.addProperty("id", 1);
        pf.addProperty("name", d.platform);
        pf.addProperty("type", d.platform);
        pf.addProperty("webapp_logo_url", Catalog.IMAGES + "/operator-" + op.get("ext_id").getAsString() + ".png");
        pf.add("operator", o2);
        JsonObject data = new JsonObject();
        data.addProperty("app_version", d.appVersion);
        data.addProperty("blocked", r.acc.blocked);
        data.addProperty("createTime", "2024-01-01T00:00:00Z");
        data.addProperty("ext_id", d.extId);
        data.addProperty("id", d.id);
        data.addProperty("name", d.title);
        data.addProperty("os", d.os);
        data.addProperty("os_version", d.osVersion);
        data.addProperty("pc", r.acc.parentalOn);
        data.addProperty("pc_hide_adult_content", r.acc.hideAdult);
        data.addProperty("pc_level", r.acc.parentalLevel);
        data.add("platform", pf);
        data.addProperty("screen_height", 1080);
        data.addProperty("screen_width", 1920);
        data.addProperty("updateTime", "2024-01-01T00:00:00Z");
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private JsonObject recording(Req r, long id) {
        for (JsonObject rec : r.acc.recordings) {
            if (rec.get("id").getAsLong() == id) {
                return rec;
            }
        }
        throw new Fail("invalid rdvr request");
    }

    /** state from the clock: 1 scheduled, 2 recording, 3 finished */
    private static JsonObject withState(JsonObject rec) {
        long now = now();
        JsonObject o = rec.deepCopy();
        o.addProperty("state", now < rec.get("start_time").getAsLong() ? 1 : now < rec.get("end_time").getAsLong() ? 2 : 3);
        return o;
    }

    private Object record(Req r) {
        JsonObject dvr = null;
        for (JsonElement d : c.root.getAsJsonArray("rdvr_devices")) {
            if (Catalog.id(d) == r.l("device_id")) {
                dvr = d.getAsJsonObject();
            }
        }
        if (dvr == null) {
            throw new Fail("invalid rdvr request", "unknown device");
        }
        if (!Catalog.flag(c.operator(r.acc.operators.get(0)), "npvr") || !hasService(r.acc, "npvr")) {
            throw new Fail("no entitlement");
        }
        JsonObject ch = c.channelByLcn(r.l("lcn"));
        if (ch == null) {
            throw new Fail("invalid rdvr request", "unknown channel");
        }
        long start = seconds(r.l("start"));
        Catalog.Item it = c.itemAt(ch, start);
        if (it == null || it.end <= now()) {
            throw new Fail("invalid rdvr request", "programme is over");
        }
        boolean recur = "1".equals(r.p("recur")) || "true".equals(r.p("recur"));
        List<Catalog.Item> todo = new ArrayList<>();
        todo.add(it);
        if (recur) {
            for (Catalog.Item next : c.items(ch, it.end, it.end + 7 * 86400L)) {
                if (next.program == it.program) {
                    todo.add(next);
                }
            }
        }
        long first = 0;
        for (Catalog.Item x : todo) {
            JsonObject clash = null;
            int overlapping = 0;
            for (JsonObject rec : r.acc.recordings) {
                long rs = rec.get("start_time").getAsLong();
                long re = rec.get("end_time").getAsLong();
                if (rec.get("epg_schedule_item_id").getAsLong() == x.id()) {
                    clash = rec;
                    overlapping = Integer.MAX_VALUE;
                    break;
                }
                if (rs < x.end && re > x.start) {
                    overlapping++;
                    clash = clash == null ? rec : clash;
                }
            }
            if (overlapping >= dvr.get("slots").getAsInt()) {
                if (x == it) {
                    JsonObject extra = new JsonObject();
                    extra.add("recording_id", clash.get("id"));
                    throw new Fail("invalid rdvr request", "schedule conflict", extra, null);
                }
                continue;
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("id", s.newId());
            rec.addProperty("epg_schedule_item_id", x.id());
            rec.add("epg_program_id", x.program.get("id"));
            rec.add("channel_id", ch.get("id"));
            rec.add("epg_channel_id", ch.get("id"));
            rec.addProperty("schedule_time", x.start);
            rec.addProperty("state", 1);
            rec.addProperty("operation", 0);
            rec.add("lcn", ch.get("er_lcn"));
            rec.addProperty("recur", recur);
            rec.addProperty("subscriber_id", r.acc.id);
            rec.addProperty("duration", x.end - x.start);
            rec.addProperty("create_time", now());
            rec.addProperty("last_update_time", now());
            rec.addProperty("start_time", x.start);
            rec.addProperty("end_time", x.end);
            rec.add("title", x.program.get("title"));
            rec.add("description", x.program.get("description"));
            rec.add("epg_program", c.programJson(x.program));
            r.acc.recordings.add(rec);
            first = first == 0 ? rec.get("id").getAsLong() : first;
        }
        JsonObject o = ok();
        o.addProperty("recording_id", first);
        return o;
    }

    // ---------------------------------------------------------------- reminders, parental

    private Object addReminder(Req r) {
        Catalog.Item it = item(r.l("epg_schedule_item_id"));
        for (JsonObject rem : r.acc.reminders) {
            if (rem.get("epg_schedule_item_id").getAsLong() == it.id()) {
                throw new Fail("notification already set");
            }
        }
        return ok("notification", reminder(r.acc, it));
    }

    /** Adds a reminder for the programme to the subscriber's list. */
    JsonObject reminder(Account a, Catalog.Item it) {
        JsonObject rem = new JsonObject();
        rem.addProperty("id", s.newId());
        rem.addProperty("epg_schedule_item_id", it.id());
        rem.add("channel_id", it.channel.get("id"));
        rem.add("epg_channel_id", it.channel.get("id"));
        rem.addProperty("start", it.start);
        rem.addProperty("duration", it.end - it.start);
        rem.add("channel_title", it.channel.get("title"));
        rem.add("title", it.program.get("title"));
        rem.add("description", it.program.get("description"));
        rem.add("program", c.programJson(it.program));
        a.reminders.add(rem);
        return rem;
    }

    private void pin(Req r, String pin) {
        if (pin == null || !pin.equals(r.acc.pin)) {
            throw new Fail("invalid pin");
        }
    }

    private JsonObject parental(Req r) {
        JsonObject o = ok("status", r.acc.parentalStatus(r.device != null ? r.device.extId : ""));
        o.addProperty("pin", r.acc.pin);
        return o;
    }

    // ---------------------------------------------------------------- billing

    private void billing(Req r, String op, JsonObject subject, String answer) {
        JsonObject b = new JsonObject();
        b.addProperty("op", op);
        b.addProperty("subscriber", r.acc.username);
        for (String k : new String[]{"tx_id", "asset_id", "offer_id", "id"}) {
            if (subject != null && subject.has(k)) {
                b.add(k, subject.get(k));
            }
        }
        b.addProperty("answer", answer);
        b.addProperty("time", now());
        s.billingRequests.add(b);
        StandInServer.log("billing " + b);
    }

    private Object options(Req r) {
        JsonObject a = asset(r.l("asset_id"));
        JsonArray data = new JsonArray();
        if (!entitled(r.acc, a.get("id").getAsLong())) {
            for (JsonElement e : a.getAsJsonArray("offers")) {
                JsonObject offer = e.getAsJsonObject();
                String type = offer.get("type").getAsString();
                if (type.equals("free")) {
                    continue;
                }
                long owner = c.offerOwner.get(offer.get("id").getAsLong());
                JsonObject plan = new JsonObject();
                plan.add("id", offer.get("id"));
                plan.addProperty("family", Catalog.str(c.raw.get(owner), "package_type", "asset"));
                plan.add("name", c.assets.get(owner).get("title"));
                plan.add("price", offer.getAsJsonObject("billing_params").get("price"));
                plan.add("price_currency", offer.getAsJsonObject("billing_params").get("currency"));
                plan.addProperty("period", offer.getAsJsonObject("right_params").get("duration").getAsInt() / 86400);
                plan.addProperty("perion_unit", "day");
                plan.addProperty("state", "unpaid");
                JsonObject info = new JsonObject();
                info.addProperty("type", type.equals("subscription") ? "create-subscription" : "purchase-asset");
                info.add("plan", plan);
                data.add(info);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private Object purchase(Req r) {
        JsonObject a = asset(r.l("asset_id"));
        long offerId = r.l("offer_id");
        boolean offered = false;
        for (JsonElement e : a.getAsJsonArray("offers")) {
            offered |= Catalog.id(e) == offerId;
        }
        if (!offered) {
            throw new Fail("invalid purchase id");
        }
        for (JsonObject tx : r.acc.transactions) {
            JsonObject extra = new JsonObject();
            extra.add("tx_id", tx.get("tx_id"));
            billing(r, "purchase", tx, "pending purchase exists");
            throw new Fail("pending purchase exists", null, extra, null);
        }
        JsonObject tx = new JsonObject();
        tx.addProperty("tx_id", s.newId());
        tx.add("asset_id", a.get("id"));
        tx.addProperty("offer_id", offerId);
        r.acc.transactions.add(tx);
        billing(r, "purchase", tx, "pending");
        JsonObject o = ok();
        o.add("tx_id", tx.get("tx_id"));
        return o;
    }

    private JsonObject tx(Req r) {
        long id = r.l("tx_id");
        for (JsonObject tx : r.acc.transactions) {
            if (tx.get("tx_id").getAsLong() == id) {
                return tx;
            }
        }
        throw new Fail("invalid transaction id ");
    }

    private Object acknowledge(Req r) {
        JsonObject tx = tx(r);
        if (!s.billingPaid) {
            billing(r, "acknowledge", tx, "insufficient balance");
            throw new Fail("insufficient balance");
        }
        r.acc.transactions.remove(tx);
        JsonObject offer = c.offers.get(tx.get("offer_id").getAsLong());
        r.acc.purchases.add(purchaseJson(r.acc, tx.get("asset_id").getAsLong(), offer, now()));
        billing(r, "acknowledge", tx, "paid");
        return ok();
    }

    JsonObject purchaseJson(Account a, long assetId, JsonObject offer, long start) {
        long id = s.newId();
        long end = start + offer.getAsJsonObject("right_params").get("duration").getAsLong();
        JsonObject rights = new JsonObject();
        rights.addProperty("id", id);
        rights.addProperty("asset_id", assetId);
        rights.addProperty("subscriber_id", a.id);
        rights.addProperty("is_active", true);
        rights.addProperty("expiration_time", end);
        rights.add("attrs", new JsonObject());
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("subscriber_id", a.id);
        p.addProperty("asset_id", assetId);
        p.add("offer_id", offer.get("id"));
        p.addProperty("start_time", start);
        p.addProperty("end_time", end);
        p.addProperty("state", 4);
        p.add("rights", Catalog.arr(rights));
        return p;
    }

    // ---------------------------------------------------------------- share

    private JsonArray shareDevices(Req r, String exclude) {
        JsonArray l = new JsonArray();
        for (StandInServer.Device d : r.acc.devices) {
            if (d.extId.equals(exclude) || r.device == d) { // the subscriber's other devices
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("title", d.title);
            o.addProperty("type", d.platform);
            o.addProperty("extid", d.extId);
            JsonObject pf = new JsonObject();
            pf.addProperty("name", d.platform);
            pf.addProperty("extid", d.platform);
            pf.addProperty("title", d.platform.toUpperCase(Locale.ROOT));
            o.add("platform", pf);
            l.add(o);
        }
        return l;
    }

    Object share(Req r) {
        if (!hasService(r.acc, "multiscreen")) {
            throw new Fail("no entitlement", "multiscreen is not active");
        }
        long target = r.l("device_id");
        StandInServer.Device to = null;
        for (StandInServer.Device d : r.acc.devices) {
            if (d.id == target) {
                to = d;
            }
        }
        if (to == null) {
            throw new Fail("missing argument");
        }
        String type = r.need("type");
        JsonObject payload = new JsonObject();
        payload.addProperty("type", type);
        payload.addProperty("position", r.l("position", 0));
        String title;
        if (type.equals("catchup")) {
            Catalog.Item it = item(r.l("epg_schedule_item_id"));
            payload.addProperty("epg_schedule_item_id", it.id());
            payload.add("asset_id", it.channel.get("id"));
            payload.add("er_lcn", it.channel.get("er_lcn"));
            payload.add("lcn", it.channel.get("er_lcn"));
            payload.addProperty("start", it.start);
            payload.addProperty("duration", it.end - it.start);
            title = it.program.get("title").getAsString();
        } else {
            JsonObject a = asset(r.l("asset_id"));
            payload.add("asset_id", a.get("id"));
            if (a.has("er_lcn")) {
                payload.add("er_lcn", a.get("er_lcn"));
                payload.add("lcn", a.get("er_lcn"));
            }
            payload.addProperty("duration", a.has("duration") ? a.get("duration").getAsLong() : 0);
            title = a.get("title").getAsString();
        }
        payload.addProperty("title", title);
        JsonObject aps = new JsonObject();
        aps.addProperty("alert", (r.device != null ? r.device.title : "A device") + " shared " + title);
        JsonObject ev = new JsonObject();
        ev.addProperty("id", "ev" + s.newId());
        ev.addProperty("name", "share." + type);
        ev.add("aps", aps);
        ev.add("payload", payload);
        to.events.add(ev);
        return versioned("collection", shareDevices(r, r.device != null ? r.device.extId : null));
    }

    // ---------------------------------------------------------------- YouTube Data API

    private JsonObject ytList(String kind, List<JsonObject> items, String next) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "youtube#" + kind);
        o.addProperty("etag", Integer.toHexString(items.hashCode()));
        if (next != null) {
            o.addProperty("nextPageToken", next);
        }
        JsonObject pi = new JsonObject();
        pi.addProperty("totalResults", items.size());
        pi.addProperty("resultsPerPage", items.size());
        o.add("pageInfo", pi);
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        o.add("items", a);
        return o;
    }

    private Object ytChannels(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : c.root.getAsJsonObject("youtube").getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            // The id parameter must equal one channel id as a whole string, so "A,B" matches
            // nothing, unlike the YouTube Data API, whose id parameter takes a comma-separated
            // list. When neither id nor forUsername is sent, this gives an empty list, where the
            // API rejects the call for lacking a filter.
            if (ch.get("id").getAsString().equals(r.p("id")) || Catalog.str(ch, "user", "").equals(r.p("forUsername"))) {
                int count = 0;
                for (JsonElement v : c.root.getAsJsonObject("youtube").getAsJsonArray("videos")) {
                    count += v.getAsJsonObject().get("playlist").equals(ch.get("uploads")) ? 1 : 0;
                }
                JsonObject rel = new JsonObject();
                rel.addProperty("likes", "LL" + ch.get("id").getAsString());
                rel.add("uploads", ch.get("uploads"));
                JsonObject cd = new JsonObject();
                cd.addProperty("itemCount", count);
                cd.add("relatedPlaylists", rel);
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#channel");
                item.addProperty("etag", ch.get("id").getAsString());
                item.add("id", ch.get("id"));
                // contentDetails is always present here, whatever part asks for, while the YouTube
                // Data API returns only the parts named in part.
                item.add("contentDetails", cd);
                items.add(item);
            }
        }
        return ytList("channelListResponse", items, null);
    }

    /** playlists of a channel or videos of a playlist, paged with maxResults/pageToken ("p" + offset). */
    private Object ytPage(Req r, String table, String parentKey, String parent) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.root.getAsJsonObject("youtube").getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(parentKey).getAsString().equals(parent)) {
                all.add(e.getAsJsonObject());
            }
        }
        // Page tokens are "p" followed by the offset, so "p10" starts at item 10, unlike the
        // opaque tokens of the YouTube Data API. A token that does not start with "p" restarts at
        // 0, and no prevPageToken is ever written.
        int offset = r.p("pageToken") != null && r.p("pageToken").startsWith("p") ? Integer.parseInt(r.p("pageToken").substring(1)) : 0;
        // maxResults is taken as given, so 100 yields up to 100 items, while the YouTube Data API
        // allows only 0 to 50.
        int max = (int) r.l("maxResults", 5);
        List<JsonObject> items = new ArrayList<>();
        for (int i = offset; i < all.size() && i < offset + max; i++) {
            JsonObject d = all.get(i);
            JsonObject sn = new JsonObject();
            sn.addProperty("publishedAt", Catalog.str(d, "published", "2024-01-01T00:00:00Z"));
            sn.addProperty("title", d.get("title").getAsString());
            // The description repeats the title, unlike the YouTube Data API, which gives the
            // resource's own description.
            sn.addProperty("description", d.get("title").getAsString());
            JsonObject img = new JsonObject();
            img.addProperty("width", 480);
            img.addProperty("height", 360);
            img.addProperty("url", Catalog.IMAGES + "/yt/" + d.get("id").getAsString() + ".png");
            JsonObject th = new JsonObject();
            // Every size key shares the one 480x360 image and "default" is absent, unlike the
            // YouTube Data API, which gives default, medium, high, standard and maxres their own
            // sizes (120x90, 320x180, 480x360, 640x480, 1280x720).
            for (String k : new String[]{"medium", "high", "standard", "maxres"}) {
                th.add(k, img);
            }
            sn.add("thumbnails", th);
            // position is written for playlists too, though the YouTube Data API gives it only in
            // the snippet of a playlist item.
            sn.addProperty("position", i);
            JsonObject item = new JsonObject();
            // A playlist item's id here is the video id itself, where the YouTube Data API gives
            // each playlist item an id of its own, apart from the videoId in resourceId.
            item.add("id", d.get("id"));
            if (table.equals("videos")) {
                item.addProperty("kind", "youtube#playlistItem");
                sn.addProperty("playlistId", parent);
                JsonObject rid = new JsonObject();
                rid.addProperty("kind", "youtube#video");
                rid.add("videoId", d.get("id"));
                sn.add("resourceId", rid);
            } else {
                item.addProperty("kind", "youtube#playlist");
                sn.addProperty("channelId", parent);
                JsonObject cd = new JsonObject();
                int count = 0;
                for (JsonElement v : c.root.getAsJsonObject("youtube").getAsJsonArray("videos")) {
                    count += v.getAsJsonObject().get("playlist").equals(d.get("id")) ? 1 : 0;
                }
                cd.addProperty("itemCount", count);
                item.add("contentDetails", cd);
            }
            item.add("snippet", sn);
            items.add(item);
        }
        JsonObject o = ytList(table.equals("videos") ? "playlistItemListResponse" : "playlistListResponse", items,
                offset + max < all.size() ? "p" + (offset + max) : null);
        o.getAsJsonObject("pageInfo").addProperty("totalResults", all.size());
        return o;
    }
}
