/*
 * fleetstub - a replacement server for the app's fleet service, for running and testing the app
 * here.
 *
 * FavoriteGeoApi: favorites recent / search / get / save / update (FavoriteServiceTask) and
 * geocoding both ways over a small gazetteer (GeocodeTask).
 */
package fleetstub;

import fleetstub.FleetServer.Req;
import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static fleetstub.FleetServer.fail;

final class FavoriteGeoApi {
    static void routes(FleetServer s) {
        s.route("GET", "/app/api/favoriteService/recent/?", true, r -> list(r, null));
        s.route("GET", "/app/api/favoriteService/search/?", true, r -> list(r, r.q("key") == null ? "" : r.q("key")));
        s.route("GET", "/app/api/favoriteService/get/(\\d+)", true, r -> favJson(visible(r, Long.parseLong(r.g(1)))));
        s.route("POST", "/app/api/favoriteService/save/?", true, r -> save(r, true));
        s.route("PUT POST", "/app/api/favoriteService/update/?", true, r -> save(r, r.json().optInt("idFavorite", -1) <= 0));
        s.route("GET", "/app/api/mapService/geocode/(.*)", true, FavoriteGeoApi::geocode);
    }

    static boolean canSee(Req r, JSONObject f) throws Exception {
        if (r.st.contactRoot(f.getInt("idContact")) != r.root()) return false;
        if (r.master() || f.getInt("idContact") == r.cid() || f.optBoolean("allVehicles")) return true;
        JSONArray vs = f.optJSONArray("vehicles");
        for (JSONObject d : r.st.list("devices"))
            for (int i = 0; vs != null && i < vs.length(); i++)
                if (d.getInt("idContact") == r.cid() && d.getInt("idVehicule") == vs.getInt(i)) return true;
        return false;
    }

    static JSONObject visible(Req r, long id) throws Exception {
        r.require("FAVORITES_ACCESS");
        JSONObject f = r.st.byId("favorites", "idFavorite", id);
        if (f == null || !canSee(r, f)) throw fail(404, "unknown favorite " + id);
        return f;
    }

    static JSONObject favJson(JSONObject f) throws Exception {
        JSONObject o = new JSONObject(f, new String[] {"idFavorite", "idContact", "departure", "destination", "startAddress", "endAddress",
                "startRadius", "endRadius", "type", "comment", "vehicles", "allVehicles", "applyForPeriod"});
        for (String k : new String[] {"startLatitude", "startLongitude", "endLatitude", "endLongitude"})
            o.put(k, String.valueOf(f.optDouble(k, 0)));
        JSONArray vs = f.optJSONArray("vehicles");
        o.put("vehicleIds", vs != null && vs.length() > 0 ? vs.getInt(0) : -1);
        // read by the app with Long.valueOf(getString): 12:00 UTC of the stored day, the same local day from UTC-11 to UTC+11
        return o.put("applyFrom", String.valueOf(LocalDate.parse(f.getString("applyFrom")).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli()));
    }

    // Visible favorites, most recently modified first; search in addresses and comment
    private static Object list(Req r, String key) throws Exception {
        r.require("FAVORITES_ACCESS");
        String k = Store.norm(key);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject f : r.st.list("favorites")) {
            if (!canSee(r, f)) continue;
            String text = Store.norm(f.optString("departure") + " " + f.optString("destination") + " " + f.optString("startAddress")
                    + " " + f.optString("endAddress") + " " + f.optString("comment"));
            if (k.isEmpty() || text.contains(k)) hits.add(f);
        }
        hits.sort((a, b) -> Long.compare(b.optLong("lastModified"), a.optLong("lastModified")));
        JSONArray out = new JSONArray();
        for (JSONObject f : hits.subList(0, Math.min(20, hits.size()))) out.put(favJson(f));
        return out;
    }

    // Create (idFavorite -1) or replace a favorite
    private static Object save(Req r, boolean create) throws Exception {
        r.require("FAVORITES_ACCESS", create ? "FAVORITES_ADD_FAVORITE" : "FAVORITES_EDIT_FAVORITE");
        JSONObject b = r.json(), f;
        if (create) f = new JSONObject().put("idFavorite", r.st.next("idFavorite", "favorites")).put("applyFrom", LocalDate.now(r.st.zone).toString());
        else {
            f = visible(r, b.getInt("idFavorite"));
            if (!r.master() && f.getInt("idContact") != r.cid()) throw fail(403, "favorite of another driver");
        }
        int cid = b.optInt("idContact", -1);
        if (!r.master() || cid <= 0 || r.st.contactRoot(cid) != r.root()) cid = create ? r.cid() : f.getInt("idContact");
        JSONArray vs = new JSONArray(), in = b.optJSONArray("vehicleIds");
        if (in == null && b.optInt("vehicleIds", -1) > 0) in = new JSONArray().put(b.getInt("vehicleIds"));
        for (int i = 0; in != null && i < in.length(); i++) {
            if (in.getInt(i) <= 0) continue;
            if (!r.ownsVehicle(in.getInt(i))) throw fail(400, "unknown vehicle " + in.get(i));
            vs.put(in.getInt(i));
        }
        boolean all = b.optBoolean("allVehicles");
        if (all && !f.optBoolean("allVehicles")) r.require("FAVORITES_ASSIGN_ALL_VEHICLES");
        String type = b.optString("type", "").trim();
        if (type.length() > 1) type = type.substring(0, 1).toUpperCase(Locale.ROOT);  // "Business" -> "B"
        if (!type.matches("[BPMC]?")) throw fail(400, "type must be B, P, M, C or empty");
        if (!type.isEmpty() && !type.equals(f.optString("type"))) r.require("FAVORITES_FORCE_TRIP_TYPE");
        String applyFrom = f.getString("applyFrom");
        if (b.has("applyFrom")) {
            // FavoriteDTO.transfertToJson sends the favorite's day + 1: store the day the user chose
            try { applyFrom = LocalDate.parse(b.getString("applyFrom").trim()).minusDays(1).toString(); }
            catch (Exception e) { throw fail(400, "applyFrom must be yyyy-MM-dd"); }
        }
        if (b.optString("departure").trim().isEmpty() && b.optString("destination").trim().isEmpty())
            throw fail(400, "departure or destination required");
        for (String k : new String[] {"departure", "destination", "comment", "startAddress", "endAddress"}) f.put(k, b.optString(k, ""));
        for (String k : new String[] {"startLatitude", "startLongitude", "endLatitude", "endLongitude"}) f.put(k, b.optDouble(k, 0));
        f.put("idContact", cid).put("vehicles", vs).put("allVehicles", all).put("applyForPeriod", b.optBoolean("applyForPeriod"))
                .put("applyFrom", applyFrom).put("type", type).put("startRadius", Math.max(0, b.optInt("startRadius", 250)))
                .put("endRadius", Math.max(0, b.optInt("endRadius", 250))).put("lastModified", r.st.now());
        if (create) r.st.array("favorites").put(f);
        return favJson(f);
    }

    // /geocode/{address as the app mangles it}, or /geocode/?longitude=..&latitude=..
    private static Object geocode(Req r) throws Exception {
        String raw = r.m.group(1), query = r.ex.getRequestURI().getRawQuery();
        if (raw.isEmpty() && r.q("longitude") != null && r.q("latitude") != null) {
            double lat, lng;
            try { lat = Double.parseDouble(r.q("latitude").trim()); lng = Double.parseDouble(r.q("longitude").trim()); }
            catch (NumberFormatException e) { throw fail(400, "bad longitude/latitude"); }
            Object[] near = r.st.nearest(lat, lng);
            if ((double) near[1] <= 2) return position((JSONObject) near[0], null, 0, 0);
            return position(null, String.format(Locale.ROOT, "%.5f, %.5f", lat, lng), lat, lng);
        }
        String text = r.g(1);
        if (query != null) {
            try { text += "?" + java.net.URLDecoder.decode(query.replace("+", "%2B"), "UTF-8"); } catch (IllegalArgumentException e) { text += "?" + query; }
        }
        String[] tokens = Store.norm(text).split(" ");
        JSONObject best = null;
        double bestScore = 0;
        for (JSONObject p : r.st.list("places")) {
            String hay = " " + Store.norm(p.getString("formattedAddress") + " " + p.getString("key")) + " ";
            int hit = 0;
            for (String t : tokens) if (!t.isEmpty() && hay.contains(" " + t + " ")) hit++;
            double score = (double) hit / tokens.length;
            if (score > bestScore) { bestScore = score; best = p; }
        }
        if (best == null || bestScore < 0.6) throw fail(404, "address not found: " + text);
        return position(best, null, 0, 0);
    }

    private static JSONObject position(JSONObject place, String addr, double lat, double lng) throws Exception {
        if (place != null) { addr = place.getString("formattedAddress"); lat = place.getDouble("lat"); lng = place.getDouble("lng"); }
        return new JSONObject().put("status", "OK").put("formattedAddress", addr).put("details", new JSONObject())
                .put("position", new JSONObject().put("latitude", lat).put("longitude", lng).put("altitude", 0.0));
    }
}
