/*
 * fleetstub - a replacement server for the app's fleet service (the HTTP API the app's
 * API_Miralin tasks call), for running and testing the app here. Plain JDK
 * com.sun.net.httpserver + org.json (from the Android jar on the classpath), data in memory.
 *
 * FleetServer: start/stop (main and programmatic API for tests), routing, Basic authentication,
 * request and response plumbing. The endpoints are in AccountApi (login, devices, remote,
 * tracking), TripExpenseApi (trips, expenses, attachments, expense report), FavoriteGeoApi
 * (favorites, geocoding) and CircleCheckApi (circle-check lists, reports, PDF).
 *
 *   java -cp <classes>:<android-all jar> fleetstub.FleetServer [port] [seed.json]
 *   -Dfleetstub.port=8080  -Dfleetstub.seed=stubs/server/seed.json  -Dfleetstub.zone=<ZoneId>
 *   -Dfleetstub.quiet=true (no request log)
 */
package fleetstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FleetServer {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final boolean quiet = Boolean.getBoolean("fleetstub.quiet");
    final Store store;

    // ------------------------------------------------------------------ public API

    /** Command line: [port] [seed path]; defaults -Dfleetstub.port (8080) and -Dfleetstub.seed. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("fleetstub.port", "8080"));
        String seed = args.length > 1 ? args[1] : System.getProperty("fleetstub.seed", DEFAULT_SEED);
        FleetServer s = start(port, seed);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.err.println("[fleetstub] listening on " + s.baseUrl() + " seed=" + seed + " zone=" + s.store.zone);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the default seed. */
    public static FleetServer start(int port) throws IOException {
        return start(port, System.getProperty("fleetstub.seed", DEFAULT_SEED));
    }

    /** Starts with the given seed file (falls back to seed.json on the classpath). */
    public static FleetServer start(int port, String seedPath) throws IOException {
        return new FleetServer(port, Store.load(seedPath));
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * The live in-memory state (users, contacts, vehicles, devices, trips, expenses, favorites,
     * checklists, reports, timesheets, passwordResets, functionLog, generated...). Requests
     * mutate it while holding the lock of state(): synchronize on it when the server is busy.
     */
    public JSONObject state() { return store.state; }

    /** One record of a state collection, e.g. find("trips", "idTrip", 5001); null if absent. */
    public JSONObject find(String collection, String idKey, long id) {
        synchronized (store.state) {
            try { return store.byId(collection, idKey, id); } catch (Exception e) { throw new IllegalStateException(e); }
        }
    }

    /** Bytes of a served file: "/miralin-files/..." or a generated report name; null if absent. */
    public byte[] file(String pathOrName) {
        synchronized (store.state) {
            Store.Blob b = store.blobs.get(pathOrName);
            return b == null ? null : b.data;
        }
    }

    // ------------------------------------------------------------------ server

    private FleetServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "fleetstub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        AccountApi.routes(this);
        TripExpenseApi.routes(this);
        FavoriteGeoApi.routes(this);
        CircleCheckApi.routes(this);
        http.start();
    }

    interface Handler { Object handle(Req r) throws Exception; }

    private static final class Route {
        final String methods; final Pattern path; final boolean auth; final Handler h;
        Route(String methods, Pattern path, boolean auth, Handler h) { this.methods = " " + methods + " "; this.path = path; this.auth = auth; this.h = h; }
    }

    /** Registers a handler for "GET" / "PUT POST" ... on a regex over the raw path. */
    void route(String methods, String regex, boolean auth, Handler h) {
        routes.add(new Route(methods, Pattern.compile(regex), auth, h));
    }

    private void handle(HttpExchange ex) {
        Reply reply;
        Req req = null;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            reply = null;
            boolean pathMatched = false;
            for (Route rt : routes) {
                Matcher m = rt.path.matcher(path);
                if (!m.matches()) continue;
                pathMatched = true;
                if (!rt.methods.contains(" " + ex.getRequestMethod() + " ")) continue;
                req = new Req(this, ex, m, body);
                synchronized (store.state) {
                    if (rt.auth) req.authenticate();
                    reply = Reply.of(rt.h.handle(req));
                }
                break;
            }
            if (reply == null) reply = pathMatched ? Reply.error(405, "method not allowed") : Reply.error(404, "no such resource");
        } catch (Fail f) {
            reply = Reply.error(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(e instanceof org.json.JSONException ? 400 : 500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.sendResponseHeaders(reply.status, reply.data.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(reply.data); }
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
        if (!quiet) System.err.println("[fleetstub] " + ex.getRequestMethod() + " " + ex.getRequestURI()
                + (req != null && req.user != null ? " user=" + req.user.optString("userName") : "")
                + (ex.getRequestHeaders().containsKey("Authorization") ? " (basic)" : "") + " -> " + reply.status);
    }

    // ------------------------------------------------------------------ request / reply

    /** An error answered with {"code","status","message"}. */
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    static Fail fail(int status, String msg) { return new Fail(status, msg); }

    static final class Reply {
        final int status; final String type; final byte[] data; final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, String type, byte[] data) { this.status = status; this.type = type; this.data = data; }

        static Reply of(Object o) {
            if (o instanceof Reply) return (Reply) o;
            return new Reply(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String type, String text) { return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8)); }

        static Reply error(int status, String msg) {
            String body = "{\"code\":" + status + ",\"status\":" + status + ",\"message\":" + JSONObject.quote(msg) + "}";
            return new Reply(status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Req {
        final FleetServer srv; final Store st; final HttpExchange ex; final Matcher m; final byte[] body;
        final Map<String, String> q = new HashMap<>();
        JSONObject user, contact, role;

        Req(FleetServer srv, HttpExchange ex, Matcher m, byte[] body) {
            this.srv = srv; this.st = srv.store; this.ex = ex; this.m = m; this.body = body;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), form(kv.substring(i + 1)));
            }
        }

        private static String form(String s) {
            try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { throw fail(400, "bad encoding: " + s); }
        }

        /** Path group i, percent-decoded ('+' stays '+'); null if the group did not match. */
        String g(int i) {
            String s = m.group(i);
            return s == null ? null : form(s.replace("+", "%2B"));
        }

        String q(String k) { return q.get(k); }

        String need(String k) {
            String v = q.get(k);
            if (v == null || v.isEmpty()) throw fail(400, "missing parameter " + k);
            return v;
        }

        long qLong(String k) {
            try { return Long.parseLong(need(k).trim()); } catch (NumberFormatException e) { throw fail(400, "bad " + k); }
        }

        String text() { return new String(body, StandardCharsets.UTF_8); }

        JSONObject json() {
            try { return new JSONObject(text()); } catch (Exception e) { throw fail(400, "body is not a JSON object"); }
        }

        String host() {
            String h = ex.getRequestHeaders().getFirst("Host");
            return h == null || h.isEmpty() ? "127.0.0.1:" + srv.port() : h;
        }

        /** Basic credentials (whitespace tolerant, app mode markers #P# #S# #D# #D3# #U# stripped). */
        void authenticate() throws Exception {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            if (h == null || !h.regionMatches(true, 0, "Basic", 0, 5)) throw fail(401, "Basic authentication required");
            String cred;
            try {
                cred = new String(Base64.getMimeDecoder().decode(h.substring(5).replaceAll("\\s", "")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) { throw fail(401, "unreadable credentials"); }
            int i = cred.indexOf(':');
            if (i < 0) throw fail(401, "unreadable credentials");
            JSONObject u = st.user(stripMarker(cred.substring(0, i)));
            if (u == null || !u.getString("password").equals(cred.substring(i + 1))) throw fail(401, "bad user name or password");
            user = u;
            contact = st.byId("contacts", "idContact", u.getInt("idContact"));
            role = st.byId("roles", "idRole", u.getInt("idRole"));
        }

        static String stripMarker(String name) { return name.replaceFirst("#(P|S|D|D3|U)#$", ""); }

        int root() throws Exception { return user.getInt("idBranchRoot"); }
        int cid() throws Exception { return contact.getInt("idContact"); }
        boolean master() { return "MASTER".equals(role.optString("type")); }

        /** The app's PolicyGranter.grantByRole: the role's policies are a deny list. */
        boolean denied(String key) throws Exception {
            JSONArray d = role.optJSONArray("denied");
            if (d != null) for (int i = 0; i < d.length(); i++) if (d.getString(i).equals(key)) return true;
            return false;
        }

        void require(String... keys) throws Exception {
            for (String k : keys) if (denied(k)) throw fail(403, "role " + role.optString("name") + " denies " + k);
        }

        /** A vehicle of the caller's branch root, else 404. */
        JSONObject vehicle(long id) throws Exception {
            JSONObject v = st.byId("vehicles", "idVehicule", id);
            if (v == null || v.getInt("idBranchRoot") != root()) throw fail(404, "unknown vehicle " + id);
            return v;
        }

        boolean ownsVehicle(long id) throws Exception { return st.vehicleRoot(id) == root(); }
    }
}
