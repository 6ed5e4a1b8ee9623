/*
 * Back-end stand-in (test side): stands in for the product's REST back end, which cannot be had
 * here. Tests and the start command run it in-process: StandInServer.start() ... stop().
 *
 * Listens on 127.0.0.1 only:
 *  - 443 (TLS, key from -Dserver.keystore, PKCS12, password changeit): every host the app names
 *    (auth, API, YouTube Data API, images, streaming) is served here; a request that asks for a
 *    WebSocket upgrade (wss://discovery-api.example/ws/overlay) goes to the overlay feed, every
 *    other request to the HTTP handler (com.sun.net.httpserver);
 *  - 80 (plain HTTP, the same handler) for the http:// probes of the network diagnostics.
 * Everything served is computed by Api from data.json (Catalog) plus per-subscriber state
 * (Account) held in memory. Billing answers unpaid unless a test calls setBillingPaid(true). The
 * SMS "gateway" logs each code it sends and keeps it for GET /test/sms?phone= and lastSms(phone).
 */
package tv.wifilive.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class StandInServer {

    /** A device the app registered (by_device) or one listed for a subscriber in data.json. */
    public static class Device {
        public long id;
        public String extId;
        public volatile String title;
        public String platform;
        public String model;
        public String os;
        public String osVersion;
        public String appVersion;
        public volatile Account account;
        /** share events sent to this device, oldest first */
        public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    }

    /** What a token stands for: a device alone (device token) or a subscriber on a device (user token). */
    static class Session {
        String token;
        Device device;
        Account account;
        long expires;
    }

    final Catalog catalog = new Catalog();
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Device> devices = new ConcurrentHashMap<>();          // ext id -> device
    final Map<String, Session> sessions = new ConcurrentHashMap<>();        // token -> session
    final Map<String, String[]> sms = new ConcurrentHashMap<>();            // phone -> {code, text}
    final List<JsonObject> billingRequests = new CopyOnWriteArrayList<>();
    final long startedAt = System.currentTimeMillis() / 1000;
    volatile boolean billingPaid;
    volatile boolean unreachable;
    volatile long contentVersion = 1;
    long nextId = 1000;

    private final Api api;
    private HttpServer http;
    private ServerSocket tls;
    private OverlayFeed feed;
    private ExecutorService pool;
    private ScheduledExecutorService timer;
    private int overlayIndex;

    private StandInServer() {
        api = new Api(this);
        for (com.google.gson.JsonElement e : catalog.root.getAsJsonArray("subscribers")) {
            JsonObject d = e.getAsJsonObject();
            Account a = new Account(d);
            accounts.put(a.username, a);
            for (com.google.gson.JsonElement p : d.getAsJsonArray("packages")) {
                JsonObject offer = catalog.offers.get(catalog.raw.get(p.getAsLong()).getAsJsonArray("offers").get(0)
                        .getAsJsonObject().get("id").getAsLong());
                a.purchases.add(api.purchaseJson(a, p.getAsLong(), offer, startedAt - 10 * 86400));
            }
            for (com.google.gson.JsonElement x : d.getAsJsonArray("devices")) {
                Device dev = new Device();
                dev.id = newId();
                dev.extId = x.getAsJsonObject().get("extid").getAsString();
                dev.title = x.getAsJsonObject().get("title").getAsString();
                dev.platform = x.getAsJsonObject().get("platform").getAsString();
                dev.account = a;
                devices.put(dev.extId, dev);
                a.devices.add(dev);
            }
        }
    }

    /** Starts on 127.0.0.1:443 (TLS + wss) and 127.0.0.1:80 (plain HTTP). */
    public static StandInServer start() {
        return start(443, 80);
    }

    /** Starts on the given loopback ports (0 = any free port; see httpsPort()/httpPort()). */
    public static StandInServer start(int httpsPort, int httpPort) {
        StandInServer s = new StandInServer();
        try {
            s.open(httpsPort, httpPort);
        } catch (Exception e) {
            s.stop();
            throw new IllegalStateException("back-end stand-in did not start", e);
        }
        return s;
    }

    /** The loopback address this JVM's stand-in listens on (chosen once; see loopback()). */
    private static String address;
    /** The port on that address whose socket marks it as taken by a test JVM. */
    private static final int CLAIM_PORT = 81;
    private InetAddress lo;

    /**
     * Several test JVMs may run at once on this machine, each with its own hosts file (-Djdk.net.hosts.file in its
     * build dir). The first start in a JVM takes the first 127.0.0.N whose ports are free and points that hosts file
     * at it, so each JVM reaches its own stand-in. The JVM keeps the address to itself while it runs (a daemon thread
     * holds a claim socket on it, as the stand-in stops between tests), and a test class in another Robolectric
     * sandbox (another copy of this class) finds it in a system property.
     */
    private static synchronized InetAddress loopback(int httpsPort, int httpPort) throws IOException {
        if (address == null && System.getProperty("standin.address") != null) {
            return InetAddress.getByName(address = System.getProperty("standin.address"));
        }
        if (address == null) {
            for (int n = 1; n < 255 && address == null; n++) {
                InetAddress a = InetAddress.getByName("127.0.0." + n);
                try (ServerSocket s1 = new ServerSocket(httpsPort, 1, a); ServerSocket s2 = new ServerSocket(httpPort, 1, a)) {
                    ServerSocket claim = new ServerSocket(CLAIM_PORT, 1, a);
                    Thread holder = new Thread(() -> {
                        while (true) {
                            try {
                                claim.accept().close();
                            } catch (IOException ignored) {
                                // keep holding
                            }
                        }
                    }, "stand-in-claim");
                    holder.setDaemon(true);
                    holder.start();
                    address = a.getHostAddress();
                    System.setProperty("standin.address", address);
                } catch (IOException taken) {
                    // next address
                }
            }
            String hosts = System.getProperty("jdk.net.hosts.file");
            if (address == null || hosts == null) {
                throw new IOException("no free loopback address or no hosts file");
            }
            Path file = Paths.get(hosts);
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(file)) {
                lines.add(line.endsWith(" localhost") ? line : line.replaceFirst("^\\S+", address));
            }
            Files.write(file, lines);
        }
        return InetAddress.getByName(address);
    }

    private void open(int httpsPort, int httpPort) throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        lo = loopback(httpsPort, httpPort);
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();

        feed = new OverlayFeed(new InetSocketAddress(lo, 0));
        feed.start();
        if (!feed.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("overlay feed did not start");
        }

        KeyStore ks = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("server.keystore");
        if (path == null) {
            throw new IllegalStateException("-Dserver.keystore is not set");
        }
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        tls = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(httpsPort, 50, lo);
        pool.execute(this::acceptTls);

        int period = catalog.root.get("overlay_period").getAsInt();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stand-in-overlay");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(() -> pushOverlay(overlayIndex++), period, period, TimeUnit.SECONDS);
        log("started: https/wss on " + address + ":" + httpsPort() + ", http on " + address + ":" + httpPort());
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.shutdownNow();
        }
        try {
            if (tls != null) {
                tls.close();
            }
        } catch (IOException ignored) {
        }
        if (http != null) {
            http.stop(0);
        }
        if (feed != null) {
            try {
                feed.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        log("stopped");
    }

    /** Test only: serves again on 443/80 after stop(), with its state kept (a back end back after an outage). */
    public void restart() {
        try {
            open(443, 80);
        } catch (Exception e) {
            throw new IllegalStateException("back-end stand-in did not restart", e);
        }
    }

    /** Test only: false makes it drop every connection at once, as a stopped back end; true serves again. */
    public void setReachable(boolean reachable) {
        unreachable = !reachable;
    }

    public int httpsPort() {
        return tls.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- test accessors

    /** The subscriber's state (favourites, history, recordings, reminders, purchases, parental, ...). */
    public Account account(String username) {
        return accounts.get(username);
    }

    /** The last code the SMS gateway sent to this phone, or null. */
    public String lastSmsCode(String phone) {
        String[] s = sms.get(phone);
        return s != null ? s[0] : null;
    }

    /** Every billing request (purchase, acknowledge, cancel, subscription cancel) with the answer given. */
    public List<JsonObject> billingRequests() {
        return new ArrayList<>(billingRequests);
    }

    /** Test only: switch billing to paid (true) so acknowledged purchases complete, or back to unpaid. */
    public void setBillingPaid(boolean paid) {
        billingPaid = paid;
    }

    /** Share events sent to a device (by its ext id, e.g. "stb-living-room"). */
    public List<JsonObject> eventsFor(String deviceExtId) {
        Device d = devices.get(deviceExtId);
        return d != null ? new ArrayList<>(d.events) : new ArrayList<>();
    }

    /** Test only: the device with this ext id shares (as POST share does) to the device of this user token. */
    public void share(String fromExtId, String toToken, String type, long id, long position) {
        Api.Req r = new Api.Req();
        r.device = devices.get(fromExtId);
        r.acc = r.device.account;
        r.params.put("device_id", String.valueOf(sessions.get(toToken).device.id));
        r.params.put("type", type);
        r.params.put(type.equals("catchup") ? "epg_schedule_item_id" : "asset_id", String.valueOf(id));
        r.params.put("position", String.valueOf(position));
        api.share(r);
    }

    /** The newest user token of a subscriber, or null. */
    public String tokenOf(String username) {
        Session best = null;
        for (Session s : sessions.values()) {
            if (s.account != null && s.account.username.equals(username) && (best == null || s.expires > best.expires)) {
                best = s;
            }
        }
        return best != null ? best.token : null;
    }

    /** Revokes one token; later calls with it get the token error. */
    public void revokeToken(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    /** Revokes every token of a subscriber. */
    public void revokeTokens(String username) {
        sessions.values().removeIf(s -> s.account != null && s.account.username.equals(username));
    }

    /** Test only: a user token for the subscriber on a new device, as a finished login leaves it (a saved login). */
    public String logIn(String username) {
        Account a = accounts.get(username);
        Device d = new Device();
        d.id = newId();
        d.extId = "device-" + d.id;
        d.title = d.extId;
        d.platform = "android";
        d.account = a;
        devices.put(d.extId, d);
        a.devices.add(d);
        Session ses = new Session();
        ses.token = java.util.UUID.randomUUID().toString().replace("-", "");
        ses.device = d;
        ses.account = a;
        ses.expires = System.currentTimeMillis() / 1000 + 30L * 86400;
        sessions.put(ses.token, ses);
        return ses.token;
    }

    /** Test only: the showcase with this label serves no tiles (the app then builds its own fixed tile set). */
    public void emptyShowcase(String label) {
        for (com.google.gson.JsonElement e : catalog.root.getAsJsonArray("showcases")) {
            if (e.getAsJsonObject().getAsJsonArray("labels").contains(new com.google.gson.JsonPrimitive(label))) {
                e.getAsJsonObject().add("tiles", new com.google.gson.JsonArray());
            }
        }
    }

    /** Test only: a reminder of the subscriber for the programme on air this many seconds from now on the channel with this LCN. */
    public void remind(String username, long lcn, long secondsAhead) {
        api.reminder(accounts.get(username), catalog.itemAt(catalog.channelByLcn(lcn), Api.now() + secondsAhead));
    }

    /** Raises the content version the app polls (assets/version), so it reloads its data. */
    public void bumpContentVersion() {
        contentVersion++;
    }

    /** Sends overlay item #index of data.json to every open overlay socket; returns how many got it. */
    public int pushOverlay(int index) {
        List<com.google.gson.JsonElement> items = new ArrayList<>();
        catalog.root.getAsJsonArray("overlays").forEach(items::add);
        if (items.isEmpty() || feed == null) {
            return 0;
        }
        JsonObject o = items.get(Math.floorMod(index, items.size())).getAsJsonObject();
        JsonObject payload = new JsonObject();
        payload.add("vlive_id", o.get("vlive_id"));
        for (String k : new String[]{"pts", "duration", "x", "y", "width", "height"}) {
            payload.add(k, o.get(k));
        }
        payload.addProperty("url", Catalog.IMAGES + "/r" + o.get("picture").getAsLong() + ".png");
        JsonObject msg = new JsonObject();
        msg.addProperty("name", "overlay");
        msg.add("payload", payload);
        int n = 0;
        for (WebSocket ws : feed.getConnections()) {
            if (ws.isOpen()) {
                ws.send(msg.toString());
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- internals

    static void log(String s) {
        System.out.println("[back-end stand-in] " + s);
    }

    /** The SMS gateway: records and logs the code. */
    void sendSms(String phone, String code, String text) {
        sms.put(phone, new String[]{code, text});
        log("SMS to " + phone + ": " + text);
    }

    synchronized long newId() {
        return ++nextId;
    }

    Session session(String token) {
        Session s = token != null ? sessions.get(token) : null;
        if (s != null && s.expires < System.currentTimeMillis() / 1000) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    /** One request at a time, each answered before the next is read, as a back end that commits each change in turn. */
    private synchronized void handle(HttpExchange ex) throws IOException {
        Api.Reply reply;
        try {
            reply = api.serve(ex);
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            reply = Api.Reply.json(Api.error("unknown exception", null));
        }
        if (Boolean.getBoolean("server.verbose")) {
            log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** TLS front on 443: decrypts, then hands the connection to the HTTP handler or the overlay feed. */
    private void acceptTls() {
        while (!tls.isClosed()) {
            try {
                Socket client = tls.accept();
                if (unreachable) {
                    client.close();
                    continue;
                }
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                if (!tls.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int last = 0;
            while (last != 0x0D0A0D0A && head.size() < 65536 && (b = in.read()) != -1) {
                head.write(b);
                last = (last << 8) | b;
            }
            if (head.size() == 0) {
                return;
            }
            boolean upgrade = head.toString(StandardCharsets.ISO_8859_1.name()).toLowerCase().contains("upgrade: websocket");
            try (Socket back = new Socket(lo, upgrade ? feed.getPort() : httpPort())) {
                back.getOutputStream().write(head.toByteArray());
                back.getOutputStream().flush();
                pool.execute(() -> {
                    try {
                        pump(in, back.getOutputStream());
                        back.shutdownOutput();
                    } catch (IOException ignored) {
                    }
                });
                pump(back.getInputStream(), c.getOutputStream());
            }
        } catch (IOException ignored) {
            // client went away or TLS handshake failed
        }
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    /** The overlay feed (wss .../ws/overlay): needs a valid user token in X-Auth-Token. */
    private class OverlayFeed extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        OverlayFeed(InetSocketAddress address) {
            super(address);
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Session s = session(handshake.getFieldValue("X-Auth-Token"));
            if (s == null || s.account == null || !handshake.getResourceDescriptor().startsWith("/ws/overlay")) {
                conn.close(1008, "token missing");
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                log("overlay feed: " + ex);
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /** Runs the stand-in until the process ends: java ... tv.wifilive.server.StandInServer [httpsPort httpPort] */
    public static void main(String[] args) throws Exception {
        StandInServer s = args.length == 2 ? start(Integer.parseInt(args[0]), Integer.parseInt(args[1])) : start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
