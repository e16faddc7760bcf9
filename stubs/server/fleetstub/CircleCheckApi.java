/*
 * fleetstub - a replacement server for the app's fleet service, for running and testing the app
 * here.
 *
 * CircleCheckApi: circle-check (pre-trip inspection) lists in French and English, reports of a
 * vehicle, report create / update / driver signature, and the report as PDF
 * (CircleSecurityCheckTask, MainActivityController's PDF download). Access needs the branch
 * policy CIRCLE_CHECK_ACCESS granted and not denied by the role, as the app's PolicyGranter.
 */
package fleetstub;

import fleetstub.FleetServer.Reply;
import fleetstub.FleetServer.Req;
import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static fleetstub.FleetServer.fail;

final class CircleCheckApi {
    static void routes(FleetServer s) {
        s.route("GET", "/app/api/circlecheck/lists/?", true, CircleCheckApi::lists);
        s.route("GET", "/app/api/circlecheck/lists/(\\d+)", true, r -> listJson(list(r, Integer.parseInt(r.g(1)), 404), english(r)));
        s.route("GET", "/app/api/circlecheck/reports/vehicles/(\\d+)", true, CircleCheckApi::reports);
        s.route("POST", "/app/api/circlecheck/reports/?", true, r -> save(r, null));
        s.route("PUT", "/app/api/circlecheck/reports/(\\d+)", true, r -> save(r, report(r, Integer.parseInt(r.g(1)))));
        s.route("POST", "/app/api/circlecheck/reports/signature/?", true, CircleCheckApi::sign);
        s.route("GET", "/app/api/circlecheck/reports/(\\d+)\\.pdf", true, CircleCheckApi::pdf);
    }

    static void access(Req r) throws Exception {
        r.require("CIRCLE_CHECK_ACCESS");
        JSONObject branch = r.st.byId("branches", "idBranch", r.user.getInt("idBranch"));
        for (JSONObject p : Store.objs(branch == null ? null : branch.optJSONArray("policies")))
            if (p.getString("policyKey").equals("CIRCLE_CHECK_ACCESS") && p.getString("access").equals("GRANT")) return;
        throw fail(403, "circle check not granted to this branch");
    }

    static boolean english(Req r) { return "EN".equalsIgnoreCase(r.q("lg")); }

    static JSONObject list(Req r, int id, int status) throws Exception {
        access(r);
        JSONObject l = r.st.byId("checklists", "id", id);
        if (l == null) throw fail(status, "unknown circle-check list " + id);
        return l;
    }

    /** The stored bilingual list ([fr, en] texts) in one language. */
    static JSONObject listJson(JSONObject l, boolean en) throws Exception {
        int i = en ? 1 : 0;
        JSONArray cats = new JSONArray();
        for (JSONObject c : Store.objs(l.getJSONArray("categories"))) {
            JSONArray notes = new JSONArray(), defects = new JSONArray();
            for (int n = 0; n < c.getJSONArray("notes").length(); n++) notes.put(new JSONObject().put("text", c.getJSONArray("notes").getJSONArray(n).getString(i)));
            for (JSONObject d : Store.objs(c.getJSONArray("defects")))
                defects.put(new JSONObject().put("id", d.getInt("id")).put("code", d.getString("code")).put("text", d.getJSONArray("text").getString(i)));
            cats.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getJSONArray("name").getString(i)).put("notes", notes).put("defects", defects));
        }
        return new JSONObject().put("id", l.getInt("id")).put("listId", l.optInt("listId", l.getInt("id"))).put("effectiveDate", l.getLong("effectiveDate"))
                .put("name", l.getJSONArray("name").getString(i)).put("description", l.getJSONArray("description").getString(i)).put("categories", cats);
    }

    static JSONObject listDefect(JSONObject l, String code) throws Exception {
        for (JSONObject c : Store.objs(l.getJSONArray("categories")))
            for (JSONObject d : Store.objs(c.getJSONArray("defects"))) if (d.getString("code").equals(code)) return d;
        return null;
    }

    // Every list, ordered by id
    private static Object lists(Req r) throws Exception {
        access(r);
        List<JSONObject> ls = r.st.list("checklists");
        ls.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")));
        JSONArray out = new JSONArray();
        for (JSONObject l : ls) out.put(listJson(l, english(r)));
        return out;
    }

    static JSONObject report(Req r, int id) throws Exception {
        access(r);
        JSONObject rep = r.st.byId("reports", "id", id);
        if (rep == null || !r.ownsVehicle(rep.getInt("vehicleId"))) throw fail(404, "unknown report " + id);
        return rep;
    }

    static LocalDate day(Req r, String key) {
        try { return LocalDate.parse(r.need(key), DateTimeFormatter.BASIC_ISO_DATE); }
        catch (java.time.format.DateTimeParseException e) { throw fail(400, key + " must be yyyyMMdd"); }
    }

    // Reports of a vehicle whose inspection day is in [startDate, endDate], newest first
    private static Object reports(Req r) throws Exception {
        access(r);
        int vid = Integer.parseInt(r.g(1));
        LocalDate from = day(r, "startDate"), to = day(r, "endDate");
        List<JSONObject> hits = new ArrayList<>();
        if (r.ownsVehicle(vid)) for (JSONObject rep : r.st.list("reports")) {
            LocalDate d = Instant.ofEpochMilli(rep.getLong("inspectionDate")).atZone(r.st.zone).toLocalDate();
            if (rep.getInt("vehicleId") == vid && !d.isBefore(from) && !d.isAfter(to)) hits.add(rep);
        }
        hits.sort((a, b) -> Long.compare(b.optLong("inspectionDate"), a.optLong("inspectionDate")));
        JSONArray out = new JSONArray();
        for (JSONObject rep : hits) out.put(new JSONObject(rep.toString()));
        return out;
    }

    /** Checks a posted signature and completes it from the stored contact. */
    private static JSONObject signature(Req r, JSONObject rep, JSONObject b) throws Exception {
        JSONObject c = b.optJSONObject("contact");
        if (c == null || r.st.contactRoot(c.optInt("id", -1)) != r.root()) throw fail(400, "signature of an unknown contact");
        String role = b.optString("role", "DRIVER");
        if (!role.equals("INSPECTOR") && !role.equals("DRIVER")) throw fail(400, "role must be INSPECTOR or DRIVER");
        if (b.optString("bytes").trim().isEmpty()) throw fail(400, "signature without bytes");
        JSONObject sig = new JSONObject().put("role", role).put("designated", b.optBoolean("designated")).put("bytes", b.getString("bytes"))
                .put("readDate", b.optLong("readDate", r.st.now()))
                .put("contact", new JSONObject().put("id", c.getInt("id")).put("firstname", c.optString("firstname")).put("lastname", c.optString("lastname")));
        r.st.fillSignature(rep, sig);
        return sig;
    }

    // New report when rep == null; otherwise replace the report's fields and signatures
    private static Object save(Req r, JSONObject rep) throws Exception {
        access(r);
        JSONObject b = r.json();
        boolean create = rep == null;
        JSONObject l = list(r, create ? b.optInt("listUid", -1) : rep.getInt("listUid"), 400);
        if (create) {
            if (!r.ownsVehicle(b.optInt("vehicleId", -1))) throw fail(400, "unknown vehicle " + b.opt("vehicleId"));
            rep = new JSONObject().put("id", r.st.next("id", "reports")).put("listUid", l.getInt("id")).put("vehicleId", b.getInt("vehicleId"))
                    .put("inspectionDate", b.optLong("inspectionDate", r.st.now()));
        }
        long odo = b.optLong("odometer", -1);
        if (odo < 0 || odo > Integer.MAX_VALUE) throw fail(400, "odometer out of range");
        JSONArray defects = new JSONArray(), sigs = new JSONArray();
        for (JSONObject d : Store.objs(b.optJSONArray("defects"))) {
            JSONObject known = listDefect(l, d.optString("code"));
            if (known == null) throw fail(400, "defect " + d.optString("code") + " is not in list " + l.getInt("id"));
            defects.put(new JSONObject().put("id", known.getInt("id")).put("code", known.getString("code")).put("text", d.optString("text", "")));
        }
        for (JSONObject s : Store.objs(b.optJSONArray("signatures"))) sigs.put(signature(r, rep, s));
        if (sigs.length() == 0) throw fail(400, "a report needs the inspector's signature");
        rep.put("company", b.optString("company", "")).put("place", b.optString("place", "")).put("odometer", (int) odo)
                .put("defects", defects).put("withoutDefects", defects.length() == 0).put("signatures", sigs);
        if (create) r.st.array("reports").put(rep);
        return new JSONObject(rep.toString());
    }

    // The second (driver) signature; replaces a signature of the same role
    private static Object sign(Req r) throws Exception {
        access(r);
        JSONObject b = r.json(), rep = report(r, b.optInt("reportId", -1));
        JSONObject sig = signature(r, rep, b);
        JSONArray sigs = rep.getJSONArray("signatures"), kept = new JSONArray();
        for (JSONObject s : Store.objs(sigs)) if (!s.getString("role").equals(sig.getString("role"))) kept.put(s);
        kept.put(sig);
        rep.put("signatures", kept);
        return new JSONObject(rep.toString());
    }

    // The report as a one-page PDF in the requested language
    private static Object pdf(Req r) throws Exception {
        JSONObject rep = report(r, Integer.parseInt(r.g(1)));
        boolean en = english(r);
        JSONObject l = listJson(r.st.byId("checklists", "id", rep.getInt("listUid")), en);
        JSONObject v = r.st.byId("vehicles", "idVehicule", rep.getInt("vehicleId"));
        DateTimeFormatter dt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(r.st.zone);
        List<String> lines = new ArrayList<>();
        lines.add((en ? "Circle check report #" : "Rapport de ronde de sécurité no ") + rep.getInt("id"));
        lines.add(l.getString("name") + " - " + l.getString("description"));
        lines.add((en ? "Vehicle: " : "Véhicule : ") + (v == null ? rep.getInt("vehicleId") : v.getString("description")));
        lines.add((en ? "Date: " : "Date : ") + dt.format(Instant.ofEpochMilli(rep.getLong("inspectionDate"))));
        lines.add((en ? "Place: " : "Lieu : ") + rep.optString("place"));
        lines.add((en ? "Odometer: " : "Odomètre : ") + rep.getInt("odometer") + " km");
        lines.add((en ? "Company: " : "Entreprise : ") + rep.optString("company"));
        lines.add("");
        lines.add(en ? "Defects:" : "Défectuosités :");
        JSONArray defects = rep.getJSONArray("defects");
        if (defects.length() == 0) lines.add(en ? "  No defect" : "  Aucune défectuosité");
        for (JSONObject d : Store.objs(defects)) {
            JSONObject known = listDefect(l, d.getString("code"));
            lines.add("  " + d.getString("code") + "  " + (known == null ? "" : known.getString("text").replaceAll("<[^>]*>", ""))
                    + (d.optString("text").isEmpty() ? "" : " - " + d.getString("text")));
        }
        lines.add("");
        lines.add(en ? "Signatures:" : "Signatures :");
        for (JSONObject s : Store.objs(rep.getJSONArray("signatures")))
            lines.add("  " + (s.getString("role").equals("INSPECTOR") ? (en ? "Inspector" : "Inspecteur") : (en ? "Driver" : "Conducteur")) + " : "
                    + s.getJSONObject("contact").optString("firstname") + " " + s.getJSONObject("contact").optString("lastname")
                    + ", " + dt.format(Instant.ofEpochMilli(s.getLong("readDate"))));
        Reply out = new Reply(200, "application/pdf", Docs.pdf(lines));
        out.headers.put("Content-Disposition", "attachment; filename=\"rapport-" + rep.getInt("id") + ".pdf\"");
        return out;
    }
}
