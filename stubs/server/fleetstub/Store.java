/*
 * fleetstub - a replacement server for the app's fleet service (the HTTP API the app's
 * API_Miralin tasks call), for running and testing the app here.
 *
 * Store: the in-memory data. It is loaded from seed.json, whose relative dates ("D-1 08:05",
 * "now-20m") are turned into epoch milliseconds around the current date at load time, and whose
 * place keys ("from":"yul") are expanded from the gazetteer. Everything lives in one JSONObject
 * (state()), except binary files (attachments, generated reports) which are kept in blobs.
 * Callers hold the lock of that JSONObject (FleetServer does for every request).
 */
package fleetstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    /** A stored binary file: an expense attachment or a generated report. */
    static final class Blob {
        final String type; final byte[] data; final int owner;
        Blob(String type, byte[] data, int owner) { this.type = type; this.data = data; this.owner = owner; }
    }

    static final String TOMCAT = "/usr/local/tomcat/webapps";
    private static final Pattern DAY = Pattern.compile("D([+-]?\\d+)(?: (\\d\\d):(\\d\\d))?");
    private static final Pattern NOW = Pattern.compile("now(?:-(\\d+)m)?");

    final JSONObject state;
    final ZoneId zone;
    final long loadedAt = System.currentTimeMillis();
    final Map<String, Blob> blobs = new HashMap<>();

    static Store load(String seedPath) throws IOException {
        String text = null;
        Path p = Paths.get(seedPath == null ? FleetServer.DEFAULT_SEED : seedPath);
        if (Files.isRegularFile(p)) text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        for (String res : new String[] {"/seed.json", "/fleetstub/seed.json", "/stubs/server/seed.json"}) {
            if (text != null) break;
            try (InputStream in = Store.class.getResourceAsStream(res)) {
                if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        if (text == null) throw new IOException("seed not found: " + p.toAbsolutePath() + " (nor on the classpath)");
        String z = System.getProperty("fleetstub.zone");
        try {
            return new Store(new JSONObject(text), z == null || z.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(z));
        } catch (Exception e) {
            throw new IOException("bad seed " + p + ": " + e, e);
        }
    }

    Store(JSONObject seed, ZoneId zone) throws Exception {
        this.state = seed;
        this.zone = zone;
        convertDates(null, state);
        for (String k : new String[] {"timesheets", "passwordResets", "functionLog", "generated"}) array(k);
        for (JSONObject t : list("trips")) {
            place(t, "from", "startAddress", "startG", "startL");
            place(t, "to", "endAddress", "endG", "endL");
            boolean open = t.optLong("endDate", 0) == 0;
            t.put("endDate", t.optLong("endDate", 0)).put("active", open ? "Y" : "N").put("completed", !open)
             .put("idStatus", open ? 2 : 1).put("duration", open ? 0 : (t.getLong("endDate") - t.getLong("startDate")) / 1000);
            if (!t.has("comments")) t.put("comments", "");
            if (!t.has("idFavorite")) t.put("idFavorite", 0);
        }
        for (JSONObject f : list("favorites")) {
            place(f, "from", "departure", "startLatitude", "startLongitude");
            place(f, "to", "destination", "endLatitude", "endLongitude");
        }
        long mod = loadedAt;
        for (JSONObject f : list("favorites")) f.put("lastModified", mod -= 3_600_000);
        for (JSONObject d : list("devices")) {
            int n = 0;
            for (JSONObject pos : objs(d.optJSONArray("positions"))) {
                place(pos, "place", null, "latitude", "longitude");
                pos.put("nmeaLogId", d.getInt("idGps") * 100 + (++n));
            }
        }
        for (JSONObject e : list("expenses")) {
            for (JSONObject f : objs(e.optJSONArray("files"))) {
                String url = "/miralin-files/expenses/" + e.getInt("idExpense") + "/" + f.getInt("idFile") + "-"
                        + f.getString("originalName") + "." + f.getString("extension");
                f.put("path", TOMCAT + url).put("byteArray", "").put("compressed", false);
                blobs.put(url, new Blob(f.getString("mimeType"), Docs.receiptPng(e), 0));
            }
        }
        for (JSONObject r : list("reports")) for (JSONObject sig : objs(r.getJSONArray("signatures"))) fillSignature(r, sig);
    }

    // ---- seed helpers ----

    /** Turns "D-1 08:05" / "now-20m" strings into epoch ms (yyyy-MM-dd for applyFrom), in place. */
    private Object convertDates(String key, Object v) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (String k : keys(o)) o.put(k, convertDates(k, o.get(k)));
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) a.put(i, convertDates(key, a.get(i)));
        } else if (v instanceof String) {
            Matcher m = DAY.matcher((String) v), n = NOW.matcher((String) v);
            if (m.matches()) {
                LocalDate d = LocalDate.now(zone).plusDays(Integer.parseInt(m.group(1)));
                if ("applyFrom".equals(key)) return d.toString();
                int h = m.group(2) == null ? 0 : Integer.parseInt(m.group(2)), mi = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
                return d.atTime(h, mi).atZone(zone).toInstant().toEpochMilli();
            }
            if (n.matches()) return loadedAt - (n.group(1) == null ? 0 : Long.parseLong(n.group(1)) * 60_000);
        }
        return v;
    }

    /** Replaces o[key] (a gazetteer key) by an address and coordinates. */
    private void place(JSONObject o, String key, String addrKey, String latKey, String lngKey) throws Exception {
        if (!o.has(key)) return;
        JSONObject p = byKey("places", "key", o.getString(key));
        if (p == null) throw new IllegalArgumentException("unknown place " + o.get(key));
        o.remove(key);
        if (addrKey != null) o.put(addrKey, p.getString("formattedAddress"));
        o.put(latKey, p.getDouble("lat")).put(lngKey, p.getDouble("lng"));
    }

    /** Completes a report signature: ids, names from the contact, a generated image if none. */
    void fillSignature(JSONObject report, JSONObject sig) throws Exception {
        JSONObject c = sig.getJSONObject("contact");
        JSONObject contact = byId("contacts", "idContact", c.getInt("id"));
        String[] names = contact == null ? new String[] {"", ""} : contact.getString("fullName").split(" ", 2);
        if (c.optString("firstname").isEmpty()) c.put("firstname", names[0]);
        if (c.optString("lastname").isEmpty()) c.put("lastname", names.length > 1 ? names[1] : "");
        if (sig.optString("bytes").isEmpty()) sig.put("bytes", Base64.getEncoder().encodeToString(Docs.signaturePng(c.getInt("id"))));
        if (!sig.has("readDate")) sig.put("readDate", report.getLong("inspectionDate"));
        if (!sig.has("designated")) sig.put("designated", false);
        sig.put("id", next("signatures", null)).put("reportId", report.getInt("id"));
    }

    // ---- generic access ----

    JSONArray array(String name) throws Exception {
        JSONArray x = state.optJSONArray(name);
        if (x == null) state.put(name, x = new JSONArray());
        return x;
    }

    List<JSONObject> list(String name) throws Exception { return objs(array(name)); }

    static List<JSONObject> objs(JSONArray a) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
        return r;
    }

    static List<String> keys(JSONObject o) {
        List<String> r = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) r.add(it.next());
        return r;
    }

    JSONObject byId(String coll, String key, long id) throws Exception {
        for (JSONObject o : list(coll)) if (o.has(key) && o.getLong(key) == id) return o;
        return null;
    }

    JSONObject byKey(String coll, String key, String value) throws Exception {
        for (JSONObject o : list(coll)) if (o.optString(key).equalsIgnoreCase(value)) return o;
        return null;
    }

    boolean remove(String coll, JSONObject o) throws Exception {
        JSONArray a = array(coll);
        for (int i = 0; i < a.length(); i++) if (a.get(i) == o) { a.remove(i); return true; }
        return false;
    }

    /** Next id of a counter: above every id already used in coll (key) and above any id handed out. */
    int next(String counter, String coll) throws Exception {
        JSONObject c = state.optJSONObject("counters");
        if (c == null) state.put("counters", c = new JSONObject());
        int n = c.optInt(counter, 0);
        if (coll != null) for (JSONObject o : list(coll)) n = Math.max(n, o.optInt(counter, 0));
        if (counter.equals("idFile")) for (JSONObject e : list("expenses")) for (JSONObject f : objs(e.optJSONArray("files"))) n = Math.max(n, f.optInt("idFile"));
        c.put(counter, ++n);
        return n;
    }

    long now() { return System.currentTimeMillis(); }

    // ---- domain lookups ----

    JSONObject user(String userName) throws Exception { return byKey("users", "userName", userName); }

    int vehicleRoot(long idVehicule) throws Exception {
        JSONObject v = byId("vehicles", "idVehicule", idVehicule);
        return v == null ? -1 : v.getInt("idBranchRoot");
    }

    int contactRoot(long idContact) throws Exception {
        JSONObject c = byId("contacts", "idContact", idContact);
        return c == null ? -1 : c.getInt("idBranchRoot");
    }

    JSONObject openTrip(int idGps) throws Exception {
        for (JSONObject t : list("trips")) if (t.getInt("idGps") == idGps && t.getLong("endDate") == 0) return t;
        return null;
    }

    JSONObject lastPosition(JSONObject device) throws Exception {
        JSONObject best = null;
        for (JSONObject p : objs(device.optJSONArray("positions")))
            if (best == null || p.getLong("dateTime") > best.getLong("dateTime")) best = p;
        return best;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Nearest gazetteer entry and its distance in km. */
    Object[] nearest(double lat, double lng) throws Exception {
        JSONObject best = null;
        double d = Double.MAX_VALUE;
        for (JSONObject p : list("places")) {
            double k = km(lat, lng, p.getDouble("lat"), p.getDouble("lng"));
            if (k < d) { d = k; best = p; }
        }
        return new Object[] {best, d};
    }

    /** Lower case, accents removed, punctuation as spaces. */
    static String norm(String t) {
        return Normalizer.normalize(t == null ? "" : t, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
    }
}
