/*
 * fleetstub - a replacement server for the app's fleet service, for running and testing the app
 * here.
 *
 * AccountApi: login account load (LoginServiceTask), devices of the driver (GPSServiceTask),
 * forgot password, server health (HelpDialog), remote status / function / comment
 * (RemoteServiceTask) and the last position of a unit (TrackingServiceTask).
 */
package fleetstub;

import fleetstub.FleetServer.Req;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static fleetstub.FleetServer.fail;

final class AccountApi {
    private static final List<String> CODES = Arrays.asList("4", "45", "43", "22", "44");

    static void routes(FleetServer s) {
        s.route("GET", "/app/api/accountService/load(?:/([^/]*))?(?:/([^/]*))?/?", true, AccountApi::load);
        s.route("GET", "/app/api/gpsService/devicesForContactIsDriver/?", true, AccountApi::devices);
        s.route("GET", "/app/api/accountService/forgotPassword/([^/]*)(?:/([^/]*))?/?", false, AccountApi::forgot);
        s.route("GET", "/app/api/servers/health/?", false, r -> r.st.state.getJSONObject("health"));
        s.route("GET", "/app/api/devices/(\\d+)/remote/status", true, r -> remote(device(r)));
        s.route("POST", "/app/api/devices/(\\d+)/remote/function", true, AccountApi::function);
        s.route("POST", "/app/api/devices/(\\d+)/remote/comment", true, AccountApi::comment);
        s.route("GET", "/app/api/trackingService/trackDevice/(\\d+)/(\\d+)", true, AccountApi::track);
    }

    // GET /accountService/load/{user}/{password}?trips=0&expenses=0&extcontacts=1&vehicleArchive=0
    private static Object load(Req r) throws Exception {
        String pathUser = r.g(1), pathPw = r.g(2);
        if (pathUser == null || pathUser.isEmpty()) throw fail(401, "no user name in the path");
        if (!Req.stripMarker(pathUser).equalsIgnoreCase(r.user.getString("userName"))) throw fail(401, "path user does not match the credentials");
        // a mode-suffixed e-mail (user#D#) cuts the URL at '#': no password segment, Basic decides
        if (pathPw != null && !pathPw.equals(r.user.getString("password"))) throw fail(401, "path password does not match the credentials");
        JSONObject u = r.user, role = r.role;
        JSONArray policies = new JSONArray();
        JSONArray denied = role.optJSONArray("denied");
        for (int i = 0; denied != null && i < denied.length(); i++)
            policies.put(new JSONObject().put("idPolicy", policyId(denied.getString(i))).put("policyKey", denied.getString(i)).put("active", true));
        JSONObject user = new JSONObject().put("userName", u.getString("userName")).put("idUser", u.getInt("idUser"))
                .put("imei", u.optLong("imei", 0)).put("idBranchRoot", u.getInt("idBranchRoot"))
                .put("role", new JSONObject().put("idRole", role.getInt("idRole")).put("name", role.getString("name"))
                        .put("type", role.getString("type")).put("idBranchRoot", role.optInt("idBranchRoot", u.getInt("idBranchRoot")))
                        .put("policies", policies));
        boolean archives = "1".equals(r.q("vehicleArchive")) || "true".equals(r.q("vehicleArchive"));
        JSONArray vehicles = new JSONArray(), contacts = new JSONArray(), branchPolicies = new JSONArray();
        for (JSONObject v : r.st.list("vehicles"))
            if (v.getInt("idBranchRoot") == r.root() && (archives || !v.optBoolean("archived")))
                vehicles.put(new JSONObject().put("idVehicule", v.getInt("idVehicule")).put("description", v.getString("description"))
                        .put("idVehiculeType", v.getInt("idVehiculeType")));
        if (!"0".equals(r.q("extcontacts")))
            for (JSONObject c : r.st.list("contacts")) if (c.getInt("idBranchRoot") == r.root()) contacts.put(contact(c));
        JSONObject branch = r.st.byId("branches", "idBranch", u.getInt("idBranch"));
        for (JSONObject p : Store.objs(branch == null ? null : branch.optJSONArray("policies")))
            branchPolicies.put(new JSONObject().put("idBranchPolicy", p.getInt("idBranchPolicy")).put("idBranch", branch.getInt("idBranch"))
                    .put("idPolicy", policyId(p.getString("policyKey"))).put("access", p.getString("access"))
                    .put("policy", new JSONObject().put("idPolicy", policyId(p.getString("policyKey"))).put("policyKey", p.getString("policyKey")).put("active", true)));
        return new JSONObject().put("user", user).put("contact", contact(r.contact)).put("vehicles", vehicles)
                .put("foreignContacts", contacts).put("branchPolicies", branchPolicies);
    }

    static int policyId(String key) { return 100 + Math.floorMod(key.hashCode(), 900); }

    static JSONObject contact(JSONObject c) throws Exception {
        return new JSONObject().put("idContact", c.getInt("idContact")).put("idUser", c.optInt("idUser", 0))
                .put("fullName", c.getString("fullName")).put("firstName", c.getString("firstName")).put("state", c.getString("state"))
                .put("entityName", c.getString("entityName"))
                .put("contactProperties", new JSONObject().put("displayInMiles", c.optBoolean("displayInMiles")));
    }

    // The devices whose driver is the caller's contact (unsupported models included: the app filters)
    private static Object devices(Req r) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject d : r.st.list("devices")) if (d.getInt("idContact") == r.cid()) mine.add(d);
        mine.sort((a, b) -> Integer.compare(a.optInt("idGps"), b.optInt("idGps")));
        JSONArray out = new JSONArray();
        for (JSONObject d : mine)
            out.put(new JSONObject(d, new String[] {"idGps", "idVehicule", "idContact", "unitId", "imei", "waitingTime", "model",
                    "brand", "isPunch", "tripProcessors", "gpsInfo"}));
        return out;
    }

    // No auth; records the request when the user exists, same answer either way
    private static Object forgot(Req r) throws Exception {
        String lang = r.g(1), name = r.g(2);
        if (name == null || name.trim().isEmpty()) throw fail(400, "user name missing");
        JSONObject u = r.st.user(Req.stripMarker(name.trim()));
        if (u != null) r.st.array("passwordResets").put(new JSONObject().put("userName", u.getString("userName")).put("lang", lang).put("at", r.st.now()));
        return new JSONObject().put("sent", true);
    }

    // ---- remote ----

    static JSONObject device(Req r) throws Exception {
        JSONObject d = r.st.byId("devices", "idGps", Long.parseLong(r.g(1)));
        if (d == null || !r.ownsVehicle(d.getInt("idVehicule"))) throw fail(404, "unknown device " + r.g(1));
        return d;
    }

    static JSONObject remote(JSONObject d) throws Exception {
        JSONObject rm = d.getJSONObject("remote");
        int act = rm.optInt("activeFunction", 0);
        JSONObject last = rm.optJSONObject("lastFunction");
        return new JSONObject().put("featureEnabled", rm.getString("featureEnabled")).put("labelFunctions", rm.getJSONArray("labelFunctions"))
                .put("selectedFunctions", new JSONArray().put(act == 22).put(act == 44).put(false).put(false))
                .put("selectedTripType", rm.getString("tripType"))
                .put("lastFunction", last != null ? last : new JSONObject().put("code", "4000").put("complement", ""));
    }

    /** The data type of the app's Function body: a key named like dataType, else a known code value. */
    private static String code(JSONObject b) throws Exception {
        for (String k : Store.keys(b)) if (k.replace("_", "").equalsIgnoreCase("datatype")) return String.valueOf(b.get(k)).trim();
        for (String k : Store.keys(b)) {
            Object v = b.get(k);
            if (v instanceof JSONObject) { String c = code((JSONObject) v); if (c != null) return c; }
            else if (CODES.contains(String.valueOf(v).trim())) return String.valueOf(v).trim();
        }
        return null;
    }

    // 4 business / 45 personal (open or retype the trip), 43 end trip, 22 / 44 function 1 / 2 (punch in / out)
    private static Object function(Req r) throws Exception {
        JSONObject d = device(r), rm = d.getJSONObject("remote"), b = r.json();
        String code = code(b);
        if (code == null || !CODES.contains(code)) throw fail(400, "unknown data type " + code);
        if (b.has("unitId") && b.optLong("unitId") != 0 && b.optLong("unitId") != d.getLong("unitId")) throw fail(400, "unitId does not match device");
        Store st = r.st;
        long now = st.now();
        JSONObject open = st.openTrip(d.getInt("idGps"));
        switch (code) {
            case "4": case "45": {
                String type = code.equals("4") ? "B" : "P";
                rm.put("tripType", type);
                if (open != null) open.put("tripType", type);
                else openTrip(st, d, type, now);
                break;
            }
            case "43":
                if (open != null) closeTrip(st, d, open, now);
                break;
            default: {
                String feature = rm.getString("featureEnabled");
                if (!Arrays.asList("PUNCH", "VEHICLE", "DRIVER").contains(feature)) throw fail(400, "no function on this unit (" + feature + ")");
                rm.put("activeFunction", Integer.parseInt(code));
                if (feature.equals("PUNCH")) {
                    JSONObject ts = null;
                    for (JSONObject t : st.list("timesheets")) if (t.getInt("idGps") == d.getInt("idGps") && t.getLong("punchOut") == 0) ts = t;
                    if (code.equals("22") && ts == null)
                        st.array("timesheets").put(new JSONObject().put("idTimesheet", st.next("idTimesheet", "timesheets")).put("idGps", d.getInt("idGps"))
                                .put("idContact", d.getInt("idContact")).put("punchIn", now).put("punchOut", 0));
                    if (code.equals("44") && ts != null) ts.put("punchOut", now);
                    rm.put("tripType", code.equals("22") ? "B" : "P");
                }
            }
        }
        rm.put("lastFunction", new JSONObject().put("code", "4000").put("complement", code));
        st.array("functionLog").put(new JSONObject().put("idGps", d.getInt("idGps")).put("dataType", code).put("at", now).put("idUser", r.user.getInt("idUser")));
        return remote(d);
    }

    private static void openTrip(Store st, JSONObject d, String type, long now) throws Exception {
        JSONObject pos = st.lastPosition(d);
        JSONObject t = new JSONObject().put("idTrip", st.next("idTrip", "trips")).put("idGps", d.getInt("idGps"))
                .put("idVehicule", d.getInt("idVehicule")).put("idContact", d.getInt("idContact")).put("idFavorite", 0)
                .put("startDate", now).put("endDate", 0).put("duration", 0).put("active", "Y").put("idStatus", 2).put("completed", false)
                .put("distance", 0.0).put("tripType", type).put("endAddress", "").put("endG", 0.0).put("endL", 0.0);
        locate(st, t, pos, "startAddress", "startG", "startL");
        JSONArray pending = d.getJSONObject("remote").optJSONArray("pendingComments");
        StringBuilder c = new StringBuilder();
        for (int i = 0; pending != null && i < pending.length(); i++) c.append(i > 0 ? "\n" : "").append(pending.getString(i));
        t.put("comments", c.toString());
        d.getJSONObject("remote").remove("pendingComments");
        st.array("trips").put(t);
    }

    private static void closeTrip(Store st, JSONObject d, JSONObject t, long now) throws Exception {
        locate(st, t, st.lastPosition(d), "endAddress", "endG", "endL");
        double km = Store.km(t.getDouble("startG"), t.getDouble("startL"), t.getDouble("endG"), t.getDouble("endL"));
        t.put("endDate", now).put("duration", (now - t.getLong("startDate")) / 1000).put("active", "N").put("completed", true)
                .put("idStatus", 1).put("distance", Math.round(Math.max(km, t.optDouble("distance", 0)) * 10) / 10.0);
    }

    private static void locate(Store st, JSONObject t, JSONObject pos, String addr, String lat, String lng) throws Exception {
        if (pos == null) { t.put(addr, "").put(lat, 0.0).put(lng, 0.0); return; }
        Object[] near = st.nearest(pos.getDouble("latitude"), pos.getDouble("longitude"));
        t.put(addr, (double) near[1] < 2 ? ((JSONObject) near[0]).getString("formattedAddress") : "")
                .put(lat, pos.getDouble("latitude")).put(lng, pos.getDouble("longitude"));
    }

    // The comment goes to the open trip, else waits for the next trip
    private static Object comment(Req r) throws Exception {
        JSONObject d = device(r);
        String c = r.json().optString("comment").trim();
        if (c.isEmpty()) throw fail(400, "empty comment");
        JSONObject open = r.st.openTrip(d.getInt("idGps"));
        if (open != null) {
            String old = open.optString("comments");
            open.put("comments", old.isEmpty() ? c : old + "\n" + c);
        } else {
            JSONObject rm = d.getJSONObject("remote");
            if (rm.optJSONArray("pendingComments") == null) rm.put("pendingComments", new JSONArray());
            rm.getJSONArray("pendingComments").put(c);
        }
        return new JSONObject().put("saved", true).put("idTrip", open == null ? 0 : open.getLong("idTrip"));
    }

    // The last {n} fixes of a unit, newest first
    private static Object track(Req r) throws Exception {
        JSONObject d = null;
        for (JSONObject x : r.st.list("devices")) if (x.getLong("unitId") == Long.parseLong(r.g(1))) d = x;
        if (d == null || !r.ownsVehicle(d.getInt("idVehicule"))) throw fail(404, "unknown unit " + r.g(1));
        List<JSONObject> pos = Store.objs(d.optJSONArray("positions"));
        if (pos.isEmpty()) throw fail(404, "no position for unit " + r.g(1));
        pos.sort((a, b) -> Long.compare(b.optLong("dateTime"), a.optLong("dateTime")));
        JSONArray logs = new JSONArray();
        for (JSONObject p : pos.subList(0, Math.max(1, Math.min(pos.size(), Integer.parseInt(r.g(2))))))
            logs.put(new JSONObject().put("nmeaLogId", p.getInt("nmeaLogId")).put("dateTime", p.getLong("dateTime")).put("timestamp", p.getLong("dateTime"))
                    .put("position", new JSONObject().put("latitude", p.getDouble("latitude")).put("longitude", p.getDouble("longitude")).put("altitude", p.optDouble("altitude", 0)))
                    .put("speed", p.optInt("speed")).put("heading", p.optInt("heading")).put("dataType", ""));
        JSONObject open = r.st.openTrip(d.getInt("idGps"));
        return new JSONObject().put("unitId", d.getLong("unitId")).put("vehicleId", d.getInt("idVehicule")).put("contactId", d.getInt("idContact"))
                .put("tripType", open != null ? open.getString("tripType") : d.getJSONObject("remote").getString("tripType")).put("state", "")
                .put("nmeaLogs", logs);
    }
}
