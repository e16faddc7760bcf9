/*
 * fleetstub - a replacement server for the app's fleet service, for running and testing the app
 * here.
 *
 * TripExpenseApi: trips of a vehicle and period, trip update (TripServiceTask); expenses list /
 * save with attachment upload / delete (ExpenseServiceTask); attachment files under
 * /miralin-files/ (no auth, as the app fetches them); expense report URL then the file
 * (ReportControllerTask, ExpenseController.downloadFile).
 */
package fleetstub;

import fleetstub.FleetServer.Reply;
import fleetstub.FleetServer.Req;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.zip.Inflater;

import static fleetstub.FleetServer.fail;

final class TripExpenseApi {
    static final String[] CAT_EN = {"", "FUEL", "MAINTENANCE", "PARKING", "INSURANCE", "OTHER EXPENSES", "LICENSE", "INTEREST",
            "OTHER BUSINESS INSURANCE", "OTHER BUSINESS EXPENSES", "LEASING FEE", "DEPRECIATION", "ACCOUNTING", "ADVERTISING", "LUNCH",
            "LODGING", "SUPPLIES", "OTHER EMPLOYMENT FEE", "OIL", "MIRALIN", "TRAVELING", "PHONE", "INTERNET", "DELIVERY", "FAX",
            "SUBSCRIPTION", "ANNUAL FEE", "KILOMETER"};
    static final String[] CAT_FR = {"", "CARBURANT", "ENTRETIEN", "STATIONNEMENT", "ASSURANCE", "AUTRES DÉPENSES", "PERMIS", "INTÉRÊTS",
            "AUTRE ASSURANCE D'AFFAIRES", "AUTRES DÉPENSES D'AFFAIRES", "FRAIS DE LOCATION", "AMORTISSEMENT", "COMPTABILITÉ", "PUBLICITÉ",
            "REPAS", "HÉBERGEMENT", "FOURNITURES", "AUTRES FRAIS D'EMPLOI", "HUILE", "MIRALIN", "DÉPLACEMENTS", "TÉLÉPHONE", "INTERNET",
            "LIVRAISON", "FAX", "ABONNEMENT", "FRAIS ANNUELS", "KILOMÉTRAGE"};
    static final String[] PAY_EN = {"", "CREDIT", "CASH", "AMEX", "OTHER", "DEBIT"}, PAY_FR = {"", "CRÉDIT", "COMPTANT", "AMEX", "AUTRE", "DÉBIT"};
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static void routes(FleetServer s) {
        s.route("GET", "/app/api/tripService/trips/?", true, TripExpenseApi::trips);
        s.route("POST", "/app/api/tripService/trip/?", true, TripExpenseApi::updateTrip);
        s.route("GET", "/app/api/expenseService/expenses/?", true, TripExpenseApi::expenses);
        s.route("POST", "/app/api/expenseService/expense/?", true, TripExpenseApi::saveExpense);
        s.route("DELETE", "/app/api/expenseService/expense/?", true, TripExpenseApi::deleteExpense);
        s.route("GET", "/miralin-files/.+", false, TripExpenseApi::file);
        s.route("GET", "/app/api/reportController/expenses/?", true, TripExpenseApi::expenseReport);
        s.route("GET", "/app/api/reportController/files/([A-Za-z0-9._-]+)", true, TripExpenseApi::reportFile);
    }

    static long stamp(Req r, String key) {
        try { return LocalDateTime.parse(r.need(key), STAMP).atZone(r.st.zone).toInstant().toEpochMilli(); }
        catch (java.time.format.DateTimeParseException e) { throw fail(400, key + " must be yyyyMMddHHmmss"); }
    }

    // ---- trips ----

    static boolean restricted(Req r, JSONObject t) throws Exception {
        return "P".equals(t.optString("tripType")) && t.optInt("idContact", -1) != r.cid() && !r.master();
    }

    static JSONObject tripJson(Req r, JSONObject t) throws Exception {
        boolean hide = restricted(r, t);
        JSONObject o = new JSONObject(t, new String[] {"idTrip", "idGps", "idVehicule", "idFavorite", "startDate", "endDate", "duration",
                "active", "idStatus", "completed", "distance", "tripType"});
        o.put("idContact", t.optInt("idContact", -1)).put("restrictAccess", hide);
        for (String k : new String[] {"startAddress", "endAddress"})
            o.put(k, hide ? "" : URLEncoder.encode(t.optString(k), StandardCharsets.UTF_8));
        for (String k : new String[] {"startG", "startL", "endG", "endL"}) o.put(k, hide ? 0.0 : t.optDouble(k, 0));
        return o.put("comments", hide ? "" : t.optString("comments"));
    }

    // GET trips?vehicleId&startDate&endDate[&contactId]&includeNullContact
    private static Object trips(Req r) throws Exception {
        r.require("TRIPS_ACCESS");
        long vid = r.qLong("vehicleId"), from = stamp(r, "startDate"), to = stamp(r, "endDate"), now = r.st.now();
        String cid = r.q("contactId");
        boolean nullContact = "true".equalsIgnoreCase(r.q("includeNullContact"));
        List<JSONObject> hits = new ArrayList<>();
        if (r.ownsVehicle(vid)) for (JSONObject t : r.st.list("trips")) {
            long start = t.getLong("startDate");
            boolean open = t.getLong("endDate") == 0;
            if (t.getInt("idVehicule") != vid) continue;
            if (!(start >= from && start <= to) && !(open && start <= to && now >= from)) continue;
            if (cid != null) {
                int c = t.optInt("idContact", -1);
                if (!(String.valueOf(c).equals(cid.trim()) || (c <= 0 && nullContact))) continue;
            }
            hits.add(t);
        }
        hits.sort((a, b) -> Long.compare(a.optLong("startDate"), b.optLong("startDate")));
        JSONArray out = new JSONArray();
        for (JSONObject t : hits) out.put(tripJson(r, t));
        return out;
    }

    // POST trip (trip type and comment edits)
    private static Object updateTrip(Req r) throws Exception {
        r.require("TRIPS_ACCESS", "TRIPS_EDIT_TRIP");
        JSONObject b = r.json();
        JSONObject t = r.st.byId("trips", "idTrip", b.getLong("idTrip"));
        if (t == null || !r.ownsVehicle(t.getInt("idVehicule"))) throw fail(404, "unknown trip " + b.opt("idTrip"));
        if (restricted(r, t)) throw fail(403, "personal trip of another driver");
        String type = b.optString("tripType", t.getString("tripType")).trim();
        if (!type.matches("[BPMC]")) throw fail(400, "tripType must be B, P, M or C");
        // Trip.toJson sends its strings URL-encoded (UTF-8); the comment is stored decoded
        String comments = b.has("comments") ? URLDecoder.decode(b.getString("comments"), StandardCharsets.UTF_8) : t.optString("comments");
        if (!type.equals(t.getString("tripType"))) r.require("TRIPS_EDIT_TRIP_TYPE");
        if (!comments.equals(t.optString("comments"))) r.require("TRIPS_EDIT_TRIP_COMMENT");
        t.put("tripType", type).put("comments", comments);
        if (b.optInt("idStatus", 0) > 0) t.put("idStatus", b.getInt("idStatus"));
        return tripJson(r, t);
    }

    // ---- expenses ----

    static JSONObject expenseJson(JSONObject e, boolean files) throws Exception {
        JSONObject o = new JSONObject(e.toString());
        if (!files) o.put("files", new JSONArray());
        return o;
    }

    // GET expenses?idVehicule&startDate=yyyyMMdd000000&endDate=yyyyMMdd235900&loadAttachment=true
    private static Object expenses(Req r) throws Exception {
        r.require("EXPENSES_ACCESS");
        long vid = r.qLong("idVehicule"), from = stamp(r, "startDate");
        stamp(r, "endDate");
        long to = LocalDate.parse(r.need("endDate").substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE).plusDays(1)
                .atStartOfDay(r.st.zone).toInstant().toEpochMilli() - 1;
        List<JSONObject> hits = new ArrayList<>();
        if (r.ownsVehicle(vid)) for (JSONObject e : r.st.list("expenses"))
            if (e.getInt("idVehicule") == vid && e.getLong("date") >= from && e.getLong("date") <= to) hits.add(e);
        hits.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
        JSONArray out = new JSONArray();
        for (JSONObject e : hits) out.put(expenseJson(e, !"false".equals(r.q("loadAttachment"))));
        return out;
    }

    // POST expense (create without idExpense, update with it; optional attachment upload)
    private static Object saveExpense(Req r) throws Exception {
        r.require("EXPENSES_ACCESS");
        Store st = r.st;
        JSONObject b = r.json(), e;
        boolean create = b.optInt("idExpense", -1) <= 0;
        if (create) {
            r.require("EXPENSES_ADD_EXPENSE");
            e = new JSONObject().put("idExpense", st.next("idExpense", "expenses")).put("approved", false).put("files", new JSONArray());
        } else {
            r.require("EXPENSES_EDIT_EXPENSE");
            e = st.byId("expenses", "idExpense", b.getInt("idExpense"));
            if (e == null || !r.ownsVehicle(e.getInt("idVehicule"))) throw fail(404, "unknown expense " + b.get("idExpense"));
        }
        int vid = b.optInt("idVehicule", -1), cid = b.optInt("idContact", -1);
        if (!r.ownsVehicle(vid)) throw fail(400, "unknown vehicle " + vid);
        if (cid <= 0) cid = r.cid();
        else if (st.contactRoot(cid) != r.root()) throw fail(400, "unknown contact " + cid);
        int pay = b.optInt("paymentMethod", 4), cat = b.optInt("idCategory", 5);
        if (pay < 1 || pay > 5) throw fail(400, "paymentMethod must be 1..5");
        if (cat < 1 || cat > 27) throw fail(400, "idCategory must be 1..27");
        JSONObject who = st.byId("contacts", "idContact", cid);
        e.put("idVehicule", vid).put("idContact", cid).put("idCategory", cat).put("paymentMethod", pay)
                .put("date", b.optLong("date", st.now())).put("subTotal", b.optDouble("subTotal", 0)).put("tax1", b.optDouble("tax1", 0))
                .put("tax2", b.optDouble("tax2", 0)).put("cost", b.optDouble("cost", 0)).put("fuelQty", cat == 1 ? b.optDouble("fuelQty", 0) : 0.0)
                .put("state", b.optString("state", who.optString("state", "QC"))).put("comments", b.optString("comments", ""));
        if (b.has("approved") && !r.denied("EXPENSES_MANAGE_APPROBATION")) e.put("approved", b.getBoolean("approved"));
        JSONArray files = b.optJSONArray("files");
        if (files != null && files.length() > 0) e.put("files", new JSONArray().put(storeFile(r, e, files.getJSONObject(files.length() - 1))));
        if (create) st.array("expenses").put(e);
        return new JSONObject().put("idExpense", e.getInt("idExpense"));
    }

    private static JSONObject storeFile(Req r, JSONObject e, JSONObject f) throws Exception {
        String b64 = f.optString("byteArray");
        if (b64.isEmpty()) throw fail(400, "attachment without byteArray");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(b64);
            if (f.optBoolean("compressed")) data = inflate(data);
        } catch (Exception x) { throw fail(400, "attachment bytes unreadable: " + x.getMessage()); }
        for (JSONObject old : Store.objs(e.optJSONArray("files"))) r.st.blobs.remove(old.getString("path").replace(Store.TOMCAT, ""));
        String name = f.optString("originalName", "file").replaceAll("[^A-Za-z0-9._-]", "_");
        String ext = f.optString("extension", "bin").replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
        String mime = f.optString("mimeType", "");
        if (mime.isEmpty()) mime = guessMime(ext);
        int id = r.st.next("idFile", null);
        String url = "/miralin-files/expenses/" + e.getInt("idExpense") + "/" + id + "-" + name + "." + ext;
        r.st.blobs.put(url, new Store.Blob(mime, data, 0));
        return new JSONObject().put("idFile", id).put("idContact", f.optInt("idContact", r.cid())).put("idBranchRoot", r.root())
                .put("mimeType", mime).put("extension", ext).put("visibility", f.optString("visibility", "PUBLIC"))
                .put("originalName", f.optString("originalName", name)).put("latitude", f.optDouble("latitude", 0))
                .put("longitude", f.optDouble("longitude", 0)).put("byteArray", "").put("compressed", false).put("path", Store.TOMCAT + url)
                .put("size", data.length);
    }

    static byte[] inflate(byte[] in) throws Exception {
        Inflater inf = new Inflater();
        inf.setInput(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!inf.finished()) {
            int n = inf.inflate(buf);
            if (n == 0 && (inf.needsInput() || inf.needsDictionary())) throw new java.util.zip.DataFormatException("truncated zlib data");
            out.write(buf, 0, n);
        }
        inf.end();
        return out.toByteArray();
    }

    static String guessMime(String ext) {
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "pdf": return "application/pdf";
            case "csv": return "text/csv";
            default: return "application/octet-stream";
        }
    }

    // DELETE expense?idExpense=
    private static Object deleteExpense(Req r) throws Exception {
        r.require("EXPENSES_ACCESS", "EXPENSES_DELETE_EXPENSE");
        JSONObject e = r.st.byId("expenses", "idExpense", r.qLong("idExpense"));
        if (e == null || !r.ownsVehicle(e.getInt("idVehicule"))) throw fail(404, "unknown expense " + r.q("idExpense"));
        for (JSONObject f : Store.objs(e.optJSONArray("files"))) r.st.blobs.remove(f.getString("path").replace(Store.TOMCAT, ""));
        r.st.remove("expenses", e);
        return new JSONObject().put("deleted", true).put("idExpense", e.getInt("idExpense"));
    }

    // Attachment bytes, no auth (the app's thumbnail loader and viewers send none)
    private static Object file(Req r) {
        Store.Blob b = r.st.blobs.get(r.ex.getRequestURI().getPath());
        if (b == null || !r.ex.getRequestURI().getPath().startsWith("/miralin-files/")) throw fail(404, "no such file");
        return new Reply(200, b.type, b.data);
    }

    // ---- expense report ----

    // GET reportController/expenses?startDate&endDate(ms)&language&mileageUnit&fileFormat&timeZone&reportType&vehicleId=a[,b]
    private static Object expenseReport(Req r) throws Exception {
        r.require("EXPENSES_ACCESS", "REPORTS_ACCESS", "REPORTS_VIEW_EXPENSE_REPORTS");
        long from = r.qLong("startDate"), to = r.qLong("endDate");
        if (from >= to) throw fail(400, "startDate must be before endDate");
        boolean en = "EN".equalsIgnoreCase(r.q("language"));
        String format = r.q("fileFormat") == null ? "PDF" : r.q("fileFormat").toUpperCase(Locale.ROOT);
        if (!format.equals("PDF") && !format.equals("EXCEL")) throw fail(400, "fileFormat must be PDF or EXCEL");
        boolean summary = "SUMMARY".equalsIgnoreCase(r.q("reportType"));
        String unit = "MI".equalsIgnoreCase(r.q("mileageUnit")) ? "MI" : "KM";
        ZoneId zone = r.st.zone;
        try { if (r.q("timeZone") != null) zone = ZoneId.of(r.q("timeZone").trim().replace(' ', '+')); } catch (Exception ignored) { }
        List<Integer> vids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String v : r.need("vehicleId").split(",")) {
            try { vids.add(Integer.parseInt(v.trim())); } catch (NumberFormatException x) { throw fail(400, "bad vehicleId " + v); }
            names.add(r.vehicle(vids.get(vids.size() - 1)).getString("description"));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : r.st.list("expenses"))
            if (vids.contains(e.getInt("idVehicule")) && e.getLong("date") >= from && e.getLong("date") <= to) rows.add(e);
        rows.sort((a, b) -> Long.compare(a.optLong("date"), b.optLong("date")));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(zone), dt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(zone);
        String[] cat = en ? CAT_EN : CAT_FR, pay = en ? PAY_EN : PAY_FR;
        double total = 0;
        TreeMap<String, Double> byCat = new TreeMap<>();
        List<String[]> table = new ArrayList<>();
        for (JSONObject e : rows) {
            JSONObject c = r.st.byId("contacts", "idContact", e.optInt("idContact"));
            total += e.optDouble("cost", 0);
            byCat.merge(cat[e.optInt("idCategory", 5)], e.optDouble("cost", 0), Double::sum);
            table.add(new String[] {dt.format(Instant.ofEpochMilli(e.getLong("date"))), cat[e.optInt("idCategory", 5)], pay[e.optInt("paymentMethod", 4)],
                    e.optString("state"), money(e.optDouble("subTotal")), money(e.optDouble("tax1")), money(e.optDouble("tax2")),
                    money(e.optDouble("cost")), c == null ? "" : c.getString("fullName"), e.optString("comments")});
        }
        String period = day.format(Instant.ofEpochMilli(from)) + (en ? " to " : " au ") + day.format(Instant.ofEpochMilli(to));
        String stem = "expenses-" + day.format(Instant.ofEpochMilli(from)).replace("-", "") + "-" + day.format(Instant.ofEpochMilli(to)).replace("-", "")
                + "-" + java.util.UUID.randomUUID().toString().substring(0, 6);
        byte[] data;
        String name, type;
        if (format.equals("EXCEL")) {
            StringBuilder csv = new StringBuilder("\uFEFF");
            csv.append(en ? "Date;Category;Payment;State;Subtotal;Tax 1;Tax 2;Total;Driver;Comments\r\n"
                    : "Date;Catégorie;Paiement;Province;Sous-total;Taxe 1;Taxe 2;Total;Conducteur;Commentaires\r\n");
            if (summary) {
                csv.setLength(1);
                csv.append(en ? "Category;Total\r\n" : "Catégorie;Total\r\n");
                byCat.forEach((k, v) -> csv.append('"').append(k.replace("\"", "\"\"")).append("\";").append(money(v)).append("\r\n"));
                csv.append("Total;").append(money(total)).append("\r\n");
            } else {
                for (String[] row : table) {
                    for (int i = 0; i < row.length; i++) csv.append(i > 0 ? ";" : "").append('"').append(row[i].replace("\"", "\"\"")).append('"');
                    csv.append("\r\n");
                }
                csv.append(";;;;;;;").append(money(total)).append(";;\r\n");
            }
            data = csv.toString().getBytes(StandardCharsets.UTF_8);
            name = stem + ".csv";
            type = "text/csv; charset=UTF-8";
        } else {
            List<String> lines = new ArrayList<>();
            lines.add(en ? "Expense report" : "Rapport de dépenses");
            lines.add(r.contact.getString("entityName") + " - " + r.contact.getString("fullName"));
            lines.add((en ? "Period: " : "Période : ") + period + "   (" + zone + ")");
            lines.add((en ? "Vehicles: " : "Véhicules : ") + String.join(", ", names) + "   " + (en ? "Unit: " : "Unité : ") + unit);
            lines.add("");
            if (rows.isEmpty()) lines.add(en ? "No expenses." : "Aucune dépense.");
            else if (summary) byCat.forEach((k, v) -> lines.add(String.format("%-34s %12s", k, money(v))));
            else for (String[] row : table)
                lines.add(String.format("%-16s %-18s %-9s %-3s %9s %8s  %s %s", row[0], row[1], row[2], row[3], row[7],
                        "(" + row[4] + ")", row[8], row[9].isEmpty() ? "" : "- " + row[9]));
            lines.add("");
            lines.add((en ? "Total: " : "Total : ") + money(total) + "   (" + rows.size() + (en ? " expenses)" : " dépenses)"));
            data = Docs.pdf(lines);
            name = stem + ".pdf";
            type = "application/pdf";
        }
        r.st.blobs.put(name, new Store.Blob(type, data, r.user.getInt("idUser")));
        r.st.array("generated").put(new JSONObject().put("name", name).put("idUser", r.user.getInt("idUser")).put("expenses", rows.size()).put("total", total));
        return Reply.text("text/plain; charset=UTF-8", "http://" + r.host() + "/app/api/reportController/files/" + name);
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    // The generated file, only for the user who asked for it
    private static Object reportFile(Req r) throws Exception {
        Store.Blob b = r.st.blobs.get(r.g(1));
        if (b == null || b.owner == 0) throw fail(404, "no such report");
        if (b.owner != r.user.getInt("idUser")) throw fail(401, "report of another user");
        Reply out = new Reply(200, b.type, b.data);
        out.headers.put("Content-Disposition", "attachment; filename=\"" + r.g(1) + "\"");
        return out;
    }
}
