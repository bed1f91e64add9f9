// Stand-in for the tracker's API server and Google's nearby search (neither can be had here): an in-memory HTTP server on localhost fed from the demo data file.
package trackerapi;

import com.dratalor.sultantracker.utils.Haversine;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TrackerApiServer implements HttpHandler {

    private static class Loc {
        Date date;
        JsonObject geo;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, List<Loc>> locations = new HashMap<>();
    private final List<JsonObject> shares = new ArrayList<>();
    private final Map<String, JsonObject> fences = new LinkedHashMap<>();
    private final List<JsonObject> commands = new ArrayList<>();
    private final List<JsonObject> places = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    /** Loads the data file and serves it on localhost; port 0 takes a free port. */
    public static TrackerApiServer start(int port, File data) throws IOException {
        return new TrackerApiServer(port, data);
    }

    /** Arguments: port (default 8080), data file (default the tracker.data property or stubs/demo-data.json). */
    public static void main(String[] args) throws IOException {
        TrackerApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : System.getProperty("tracker.data", "stubs/demo-data.json")));
        System.out.println("Tracker API stand-in on http://localhost:" + s.port());
    }

    private TrackerApiServer(int port, File data) throws IOException {
        JsonObject d;
        try (Reader r = new InputStreamReader(new FileInputStream(data), UTF_8)) {
            d = new JsonParser().parse(r).getAsJsonObject();
        }
        for (JsonElement u : d.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("_id").getAsString(), u.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("devices").entrySet()) {
            devices.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("locations").entrySet()) {
            List<Loc> list = new ArrayList<>(Arrays.asList(gson.fromJson(e.getValue(), Loc[].class)));
            list.sort(Comparator.comparing(l -> l.date));
            locations.put(e.getKey(), list);
        }
        for (JsonElement s : d.getAsJsonArray("shares")) shares.add(s.getAsJsonObject());
        for (JsonElement p : d.getAsJsonArray("places")) places.add(p.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of what is stored now: users, devices, commands, shares and fences. */
    public synchronized JsonObject data() {
        JsonObject o = new JsonObject();
        o.add("users", gson.toJsonTree(users));
        o.add("devices", gson.toJsonTree(devices));
        o.add("commands", gson.toJsonTree(commands));
        o.add("shares", gson.toJsonTree(shares));
        o.add("fences", gson.toJsonTree(fences));
        return o;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] p = path.substring(1).split("/");
        if (path.equals("/maps/api/place/nearbysearch/json")) {
            nearby(ex);
            return;
        }
        if (p[0].equals("images") && p.length == 2) {
            byte[] image = images.get(p[1]);
            send(ex, image == null ? 404 : 200, "image/jpeg", image);
            return;
        }
        // The token is the Firebase Auth stand-in's "id-token:<uid>"; only login may name a new uid.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            send(ex, 402, null, null);
            return;
        }
        String uid = auth.startsWith("Bearer id-token:") ? auth.substring(16) : "";
        if (uid.isEmpty() || !users.containsKey(uid) && !path.equals("/users/login")) {
            send(ex, 401, null, null);
            return;
        }
        String method = ex.getRequestMethod();
        switch (method + " " + path) {
            case "POST /users/login":
                JsonObject user = users.get(uid);
                if (user == null) {
                    user = body(ex);
                    user.addProperty("_id", uid);
                    if (!user.has("image") || user.get("image").isJsonNull()) user.addProperty("image", "");
                    users.put(uid, user);
                }
                json(ex, 200, user);
                return;
            case "GET /users":
                String q = query(ex).getOrDefault("email", "").toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject u : users.values()) {
                    if (u.has("email") && u.get("email").getAsString().toLowerCase().startsWith(q)) found.add(u);
                }
                json(ex, 200, found);
                return;
            case "POST /commands":
                JsonObject command = body(ex);
                command.addProperty("_id", UUID.randomUUID().toString());
                commands.add(command);
                json(ex, 200, command);
                return;
            case "POST /shares":
                JsonObject req = body(ex);
                String device = req.get("device").getAsString(), shareUser = req.get("user").getAsString();
                for (JsonObject s : shares) {
                    if (s.get("device").getAsString().equals(device) && s.get("user").getAsString().equals(shareUser)) {
                        send(ex, 409, null, null);
                        return;
                    }
                }
                JsonObject share = new JsonObject();
                share.addProperty("_id", UUID.randomUUID().toString());
                share.addProperty("device", device);
                share.addProperty("user", shareUser);
                shares.add(share);
                json(ex, 201, share);
                return;
            case "POST /fences":
                JsonObject fence = body(ex);
                if (!fence.has("_id")) fence.addProperty("_id", UUID.randomUUID().toString());
                fences.put(fence.get("id").getAsString(), fence);
                json(ex, 200, fence);
                return;
            case "POST /reports/daily":
                JsonObject r = body(ex);
                json(ex, 200, daily(points(r, false)));
                return;
            case "POST /reports/monthly":
                r = body(ex);
                json(ex, 200, monthly(r.get("device_id").getAsString(), r.get("year").getAsInt(), r.get("month").getAsInt()));
                return;
            case "POST /reports/monthly/pdf":
                send(ex, 200, "application/pdf", pdf(body(ex)));
                return;
            case "POST /locations/daily":
                json(ex, 200, points(body(ex), false));
                return;
            case "POST /locations/hourly":
                json(ex, 200, points(body(ex), true));
                return;
            case "POST /locations/range":
                r = body(ex);
                Date start = gson.fromJson(r.get("start"), Date.class), end = gson.fromJson(r.get("end"), Date.class);
                List<Loc> range = new ArrayList<>();
                for (Loc l : locations.getOrDefault(r.get("device_id").getAsString(), Collections.<Loc>emptyList())) {
                    if (!l.date.before(start) && !l.date.after(end)) range.add(l);
                }
                json(ex, 200, range);
                return;
        }
        String id = p.length > 1 ? p[1] : "";
        switch (method + " " + p[0] + (p.length > 2 ? "/" + p[2] : "")) {
            case "PUT users":
            case "PUT devices":
                JsonObject o = (p[0].equals("users") ? users : devices).get(id);
                if (o == null) {
                    send(ex, 404, null, null);
                    return;
                }
                update(o, p[0].equals("users") ? "image" : "driver_photo", multipart(ex));
                json(ex, 200, o);
                return;
            case "GET users/shares":
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject s : shares) {
                    if (!s.get("user").getAsString().equals(id)) continue;
                    JsonObject sd = new JsonObject();
                    sd.add("_id", s.get("_id"));
                    sd.add("user", s.get("user"));
                    sd.add("device", devices.get(s.get("device").getAsString()));
                    list.add(sd);
                }
                json(ex, 200, list);
                return;
            case "GET devices/shares":
                list = new ArrayList<>();
                for (JsonObject s : shares) {
                    if (!s.get("device").getAsString().equals(id)) continue;
                    JsonObject su = new JsonObject();
                    su.add("_id", s.get("_id"));
                    su.add("user", users.get(s.get("user").getAsString()));
                    list.add(su);
                }
                json(ex, 200, list);
                return;
            case "DELETE shares":
                boolean removed = shares.removeIf(s -> s.get("_id").getAsString().equals(id));
                send(ex, removed ? 204 : 404, null, null);
                return;
            case "GET fences":
                JsonObject f = fences.get(id);
                if (f == null) send(ex, 404, null, null);
                else json(ex, 200, f);
                return;
            case "DELETE fences":
                fences.remove(id);
                send(ex, 204, null, null);
                return;
        }
        send(ex, 404, null, null);
    }

    /** Stores text parts as fields (numbers stay numbers) and a file part as an image served here. */
    private void update(JsonObject o, String imageField, Map<String, Object> parts) {
        for (Map.Entry<String, Object> e : parts.entrySet()) {
            if (e.getValue() instanceof byte[]) {
                String name = UUID.randomUUID() + ".jpg";
                images.put(name, (byte[]) e.getValue());
                o.addProperty(imageField, "http://localhost:" + port() + "/images/" + name);
            } else {
                JsonElement old = o.get(e.getKey());
                String v = (String) e.getValue();
                if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) {
                    o.addProperty(e.getKey(), Double.parseDouble(v));
                } else {
                    o.addProperty(e.getKey(), v);
                }
            }
        }
    }

    /** The request's device's points of its day (or of its hour), in the JVM's time zone. */
    private List<Loc> points(JsonObject r, boolean hourOnly) {
        return points(r.get("device_id").getAsString(), r.get("year").getAsInt(), r.get("month").getAsInt(),
                r.get("day").getAsInt(), hourOnly ? r.get("hour").getAsInt() : -1);
    }

    private List<Loc> points(String device, int year, int month, int day, int hour) {
        List<Loc> out = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (Loc l : locations.getOrDefault(device, Collections.<Loc>emptyList())) {
            c.setTime(l.date);
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month
                    && (day < 0 || c.get(Calendar.DAY_OF_MONTH) == day)
                    && (hour < 0 || c.get(Calendar.HOUR_OF_DAY) == hour)) out.add(l);
        }
        return out;
    }

    /**
     * Each stretch between consecutive points counts for the first point's hour and state: ignition
     * on and moving is running time, on and standing is congestion time. A trip is a run of points
     * with the same ignition state, up to the first point of the next run.
     */
    private JsonObject daily(List<Loc> pts) {
        double total = 0, tripKm = 0;
        int running = 0, congestion = 0, first = 0;
        double[] hours = new double[24];
        JsonArray trips = new JsonArray();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat hm = new SimpleDateFormat("H:mm");
        for (int i = 0; i < pts.size(); i++) {
            Loc a = pts.get(i), b = i + 1 < pts.size() ? pts.get(i + 1) : a;
            double km = metres(a.geo, b.geo) / 1000;
            int secs = (int) ((b.date.getTime() - a.date.getTime()) / 1000);
            boolean on = "ON".equals(a.geo.get("acc").getAsString());
            total += km;
            tripKm += km;
            c.setTime(a.date);
            hours[c.get(Calendar.HOUR_OF_DAY)] += km;
            if (on && a.geo.get("speed").getAsDouble() > 0) running += secs;
            else if (on) congestion += secs;
            if (b == a || on != "ON".equals(b.geo.get("acc").getAsString())) {
                Loc s = pts.get(first);
                JsonObject t = new JsonObject();
                t.addProperty("start", hm.format(s.date));
                t.addProperty("end", hm.format(b.date));
                t.addProperty("duration", (int) ((b.date.getTime() - s.date.getTime()) / 1000));
                t.addProperty("distance", round(tripKm));
                t.addProperty("status", on ? "ON" : "OFF");
                trips.add(t);
                first = i + 1;
                tripKm = 0;
            }
        }
        JsonArray hourly = new JsonArray();
        for (int h = 0; h < 24; h++) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", h);
            o.addProperty("start", h + ":00");
            o.addProperty("end", (h + 1) + ":00");
            o.addProperty("distance", round(hours[h]));
            hourly.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_distance", round(total));
        o.addProperty("running_time", running);
        o.addProperty("congestion_time", congestion);
        o.add("hourly_report", hourly);
        o.add("trip_report", trips);
        return o;
    }

    /** One row per day of the month that has points. */
    private JsonArray monthly(String device, int year, int month) {
        Map<Integer, List<Loc>> days = new TreeMap<>();
        Calendar c = Calendar.getInstance();
        for (Loc l : points(device, year, month, -1, -1)) {
            c.setTime(l.date);
            days.computeIfAbsent(c.get(Calendar.DAY_OF_MONTH), k -> new ArrayList<>()).add(l);
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<Integer, List<Loc>> e : days.entrySet()) {
            JsonObject day = daily(e.getValue()), id = new JsonObject(), row = new JsonObject();
            id.addProperty("year", year);
            id.addProperty("month", month);
            id.addProperty("day", e.getKey());
            row.add("_id", id);
            row.add("distance", day.get("total_distance"));
            row.add("congestion_time", day.get("congestion_time"));
            rows.add(row);
        }
        return rows;
    }

    private byte[] pdf(JsonObject r) throws IOException {
        JsonObject device = r.getAsJsonObject("device");
        int year = r.get("year").getAsInt(), month = r.get("month").getAsInt();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA_BOLD, 14);
                cs.setLeading(18);
                cs.newLineAtOffset(50, 780);
                cs.showText(String.format("Monthly report %s  %02d/%d", device.get("registration_number").getAsString(), month + 1, year));
                cs.newLine();
                cs.setFont(PDType1Font.COURIER, 10);
                cs.setLeading(14);
                cs.newLine();
                cs.showText("Date          Distance (km)   Congestion (min)");
                double km = 0;
                int secs = 0;
                for (JsonElement e : monthly(device.get("id").getAsString(), year, month)) {
                    JsonObject row = e.getAsJsonObject();
                    km += row.get("distance").getAsDouble();
                    secs += row.get("congestion_time").getAsInt();
                    cs.newLine();
                    cs.showText(String.format("%d-%02d-%02d    %13.2f   %16d", year, month + 1,
                            row.getAsJsonObject("_id").get("day").getAsInt(), row.get("distance").getAsDouble(),
                            row.get("congestion_time").getAsInt() / 60));
                }
                cs.newLine();
                cs.showText(String.format("Total         %13.2f   %16d", km, secs / 60));
                cs.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** The data file's places within radius metres of location, nearest first. */
    private void nearby(HttpExchange ex) throws IOException {
        // Google's Nearby Search needs a key and can filter by type or keyword, but this stub
        // reads only location and radius and ignores every other parameter.
        Map<String, String> q = query(ex);
        // A missing location or radius throws here, so handle answers 400, whereas Google replies
        // 200 with status INVALID_REQUEST.
        String[] at = q.get("location").split(",");
        JsonObject here = new JsonObject();
        here.addProperty("lat", Double.parseDouble(at[0]));
        here.addProperty("lng", Double.parseDouble(at[1]));
        // Google caps the radius at 50,000 metres, but no limit applies here.
        double radius = Double.parseDouble(q.get("radius"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : places) {
            if (metres(here, location(p)) <= radius) found.add(p);
        }
        // Google ranks by prominence unless rankby=distance is given, but this stub always sorts
        // nearest first.
        found.sort(Comparator.comparingDouble(p -> metres(here, location(p))));
        JsonObject o = new JsonObject();
        o.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        // Google returns at most 20 results per page with a next_page_token, but here every match
        // comes in one response.
        o.add("results", gson.toJsonTree(found));
        json(ex, 200, o);
    }

    private static JsonObject location(JsonObject place) {
        return place.getAsJsonObject("geometry").getAsJsonObject("location");
    }

    /** Haversine distance in metres between two objects holding lat and lng. */
    private static double metres(JsonObject a, JsonObject b) {
        return Haversine.distance(a.get("lat").getAsDouble(), a.get("lng").getAsDouble(),
                b.get("lat").getAsDouble(), b.get("lng").getAsDouble());
    }

    private static double round(double km) {
        return Math.round(km * 100) / 100.0;
    }

    /** Parts of a multipart/form-data body by name: text parts as String, file parts as byte[]. */
    private static Map<String, Object> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(read(ex), ISO_8859_1);
        Map<String, Object> parts = new LinkedHashMap<>();
        Pattern name = Pattern.compile(" name=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher m = name.matcher(head);
            if (m.find()) parts.put(m.group(1), head.contains("filename=") ? content : new String(content, UTF_8));
        }
        return parts;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            String[] pair = kv.split("=", 2);
            q.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        return q;
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        return new JsonParser().parse(new String(read(ex), UTF_8)).getAsJsonObject();
    }

    private void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null && body != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
    }
}
