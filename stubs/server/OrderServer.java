// Stand-in for the orders server: a small in-memory replacement used for local runs and tests.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the orders server. Binds 127.0.0.1 only; all state lives in memory and is loaded
 * from a JSON data file at start ({"cafes": [...], "users": [...]}; see data.json). Each cafe
 * holds the Cafe card fields (tip is the type number "1" cafe, "2" restaurant, "3" bar) plus
 * its "menu" (CafeMenu list). "users" (optional) are pre-registered {body, name, phone, token}.
 *
 * App endpoints (JSON in and out, paths with or without a trailing slash):
 *   GET  /shop/app/?bbox=minLat,minLon,maxLat,maxLon  MapPoint list of the cafes in the box (all without bbox)
 *   GET  /shop/app/{id}       Cafe card; groupCafe = other cafes within 3 km with rat (avg) and vot; 404 unknown
 *   GET  /shop/appmenu/{id}   CafeMenu list ([] when none); 404 unknown cafe
 *   POST /hook/code/          {body} -> RegAnswer {name, phone, token} of a registered body (token "" while
 *                             pending), else 404
 *   POST /order/in/           OrderSend -> OrderAnswer; 403 for an unregistered/banned body+token, 400 bad cafe/item
 *   POST /order/chut/         Chut -> ChutAnswer; summa "BAD" (bad body+token), "DEL" (deleted by seller) or the total;
 *                             status "8" cancels an order whose status is under 3; text becomes a buyer message
 *   POST /order/vote/         Chut {order, status = rating 1..5, text} -> Chut {order, ...}; adds a cafe review
 *   GET  /media/...           files under media/ next to the data file; 404 when missing
 * People on the other side (plain stand-ins):
 *   POST /bot/register  {body, name, phone}      -> {token}       registers the body with a new token;
 *                       {..., pending: true}     -> {token: ""}   leaves it pending: name and phone, no token yet
 *   POST /bot/ban       {body}                   -> {body, token} sets the token to "ban"; 404 unknown body
 *   POST /seller/status {order, status, text}    -> {order, status, index} sets the status, adds a seller message
 *   POST /seller/items  {order, items, text?}    -> {order, summa} replaces items and total, adds a seller message
 *                                                   (the app only takes a new total along with a new message)
 *   POST /seller/delete {order}                  -> {order, deleted} marks the order deleted by the seller
 * Messages (chuts): tip "0" service, "1" buyer, "2" seller; index "1","2",...; status = order status then.
 */
public final class OrderServer {
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    private static final String[] ICONS = {"", "ic_cafe", "ic_restaurant", "ic_bar"};
    private static final String[] STATUS = {"новый", "принят", "коррекция", "приготовление",
            "готов к выдаче/доставка", "выдан/доставлен", "завершен", "возврат",
            "отменен покупателем", "отменен продавцом"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One order kept in memory. */
    private static final class Ord {
        String id, cafe, body, line, time, ordnum, status = "0";
        int sum;
        JsonArray items = new JsonArray();
        final List<JsonObject> chuts = new ArrayList<>();
        boolean deleted, voted;
    }

    /** An HTTP error answer. */
    private static final class Fail extends RuntimeException {
        final int code;
        private static final long serialVersionUID = 1L;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Path mediaDir;
    private final List<JsonObject> cafes = new ArrayList<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Ord> orders = new HashMap<>();
    private int ordCounter;

    private OrderServer(int port, String dataFile) throws IOException {
        Path data = Paths.get(dataFile).toAbsolutePath().normalize();
        mediaDir = data.getParent().resolve("media");
        JsonObject root = JsonParser.parseString(Files.readString(data, StandardCharsets.UTF_8)).getAsJsonObject();
        if (root.has("cafes")) for (JsonElement e : root.getAsJsonArray("cafes")) cafes.add(e.getAsJsonObject());
        if (root.has("users")) for (JsonElement e : root.getAsJsonArray("users")) {
            users.put(str(e.getAsJsonObject(), "body"), e.getAsJsonObject().deepCopy());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the given data file. */
    public static OrderServer start(int port, String dataFile) {
        try { return new OrderServer(port, dataFile == null ? DEFAULT_DATA : dataFile); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        OrderServer s = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("Orders server stand-in listening on " + s.url() + "/");
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), raw = ex.getRequestURI().getPath();
            String path = raw.length() > 1 && raw.endsWith("/") ? raw.substring(0, raw.length() - 1) : raw;
            if (method.equals("GET") && path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
                return;
            }
            send(ex, 200, route(method, path, ex));
        } catch (Fail f) {
            send(ex, f.code, obj("error", f.getMessage()));
        } catch (IllegalStateException | UnsupportedOperationException | ClassCastException e) {
            send(ex, 400, obj("error", "bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 500, obj("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(String method, String path, HttpExchange ex) throws IOException {
        if (method.equals("GET")) {
            if (path.equals("/shop/app")) return mapPoints(query(ex, "bbox"));
            if (path.startsWith("/shop/app/")) return cafeCard(path.substring("/shop/app/".length()));
            if (path.startsWith("/shop/appmenu/")) return menu(path.substring("/shop/appmenu/".length()));
        } else if (method.equals("POST")) {
            JsonObject b = body(ex);
            switch (path) {
                case "/hook/code": return hookCode(b);
                case "/order/in": return orderIn(b);
                case "/order/chut": return chut(b);
                case "/order/vote": return vote(b);
                case "/bot/register": return botRegister(b);
                case "/bot/ban": return botBan(b);
                case "/seller/status": return sellerStatus(b);
                case "/seller/items": return sellerItems(b);
                case "/seller/delete": return sellerDelete(b);
                default: break;
            }
        }
        throw new Fail(404, "not found: " + method + " " + path);
    }

    // ---- app endpoints ----

    private JsonArray mapPoints(String bbox) {
        double[] box = {-90, -180, 90, 180};
        if (bbox != null && !bbox.isEmpty()) {
            String[] p = bbox.split(",");
            for (int i = 0; i < 4; i++) box[i] = p.length == 4 ? dbl(p[i], Double.NaN) : Double.NaN;
            for (double d : box) if (Double.isNaN(d)) throw new Fail(400, "bbox must be minLat,minLon,maxLat,maxLon");
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : cafes) {
            double lat = num(c, "lat"), lon = num(c, "lon");
            if (lat < box[0] || lat > box[2] || lon < box[1] || lon > box[3]) continue;
            out.add(obj("id", str(c, "id"), "lat", str(c, "lat"), "lon", str(c, "lon"), "tip", str(c, "tip")));
        }
        return out;
    }

    private JsonObject cafeCard(String id) {
        JsonObject c = cafe(id, 404);
        JsonObject card = c.deepCopy();
        card.remove("menu");
        card.addProperty("tip", icon(c));
        for (String k : new String[]{"review", "phone", "email", "social"}) {
            if (!card.has(k) || !card.get(k).isJsonArray()) card.add(k, new JsonArray());
        }
        if (!card.has("online")) card.addProperty("online", false);
        JsonArray group = new JsonArray();
        for (JsonObject o : cafes) {
            if (o == c || km(num(c, "lat"), num(c, "lon"), num(o, "lat"), num(o, "lon")) > 3.0) continue;
            JsonArray reviews = o.has("review") ? o.getAsJsonArray("review") : new JsonArray();
            double total = 0;
            for (JsonElement r : reviews) total += num(r.getAsJsonObject(), "rat");
            group.add(obj("id", str(o, "id"), "name", str(o, "cafe"), "tip", icon(o),
                    "rat", reviews.size() == 0 ? 0 : Math.round(total / reviews.size()), "vot", reviews.size()));
        }
        card.add("groupCafe", group);
        return card;
    }

    private JsonArray menu(String id) {
        JsonObject c = cafe(id, 404);
        return c.has("menu") ? c.getAsJsonArray("menu").deepCopy() : new JsonArray();
    }

    private JsonObject hookCode(JsonObject b) {
        JsonObject u = users.get(str(b, "body"));
        if (u == null) throw new Fail(404, "body not registered");
        return obj("name", str(u, "name"), "phone", str(u, "phone"), "token", str(u, "token"));
    }

    private JsonObject orderIn(JsonObject b) {
        JsonObject u = user(b);
        if (u == null) throw new Fail(403, "body and token not registered");
        JsonObject c = cafe(str(b, "cafe"), 400);
        Ord o = new Ord();
        o.items = priceItems(c, b.get("items"));
        o.sum = total(o.items);
        o.id = UUID.randomUUID().toString();
        o.cafe = str(c, "id");
        o.body = str(b, "body");
        o.line = str(b, "line");
        o.time = now("dd.MM.yyyy HH:mm");
        o.ordnum = String.valueOf(++ordCounter);
        orders.put(o.id, o);
        return obj("id", o.id, "time", o.time, "sum", String.valueOf(o.sum), "stat", o.status, "line", o.line,
                "ordnum", o.ordnum);
    }

    private JsonObject chut(JsonObject b) {
        JsonObject u = user(b);
        if (u == null) return obj("summa", "BAD");
        Ord o = order(str(b, "order"), str(b, "body"));
        if (o.deleted) return obj("chuts", new JsonArray(), "summa", "DEL", "basket", new JsonArray());
        if (str(b, "status").equals("8") && Integer.parseInt(o.status) < 3) {
            o.status = "8";
            addChut(o, "0", "Сервис", "заказ отменен покупателем");
        }
        if (!str(b, "text").isEmpty()) addChut(o, "1", str(u, "name"), str(b, "text"));
        int from = intOr(str(b, "index"), 0);
        JsonArray list = new JsonArray();
        for (JsonObject m : o.chuts) if (Integer.parseInt(str(m, "index")) > from) list.add(m.deepCopy());
        return obj("chuts", list, "summa", String.valueOf(o.sum), "basket", o.items.deepCopy());
    }

    private JsonObject vote(JsonObject b) {
        JsonObject u = user(b);
        if (u == null) throw new Fail(403, "body and token not registered");
        Ord o = order(str(b, "order"), str(b, "body"));
        int rat = intOr(str(b, "status"), 0);
        if (rat < 1 || rat > 5) throw new Fail(400, "rating (status) must be 1..5");
        String date = now("dd.MM.yyyy");
        if (!o.voted) {
            JsonObject c = cafe(o.cafe, 404);
            if (!c.has("review")) c.add("review", new JsonArray());
            c.getAsJsonArray("review").add(obj("name", str(u, "name"), "date", date, "text", str(b, "text"), "rat", rat));
            o.voted = true;
        }
        return obj("order", o.id, "tip", "1", "text", str(b, "text"), "status", String.valueOf(rat),
                "name", str(u, "name"), "date", date);
    }

    // ---- bot and seller stand-ins ----

    private JsonObject botRegister(JsonObject b) {
        String body = str(b, "body");
        if (body.isEmpty()) throw new Fail(400, "body required");
        String token = b.has("pending") && b.get("pending").getAsBoolean() ? "" : UUID.randomUUID().toString();
        users.put(body, obj("body", body, "name", str(b, "name"), "phone", str(b, "phone"), "token", token));
        return obj("token", token);
    }

    private JsonObject botBan(JsonObject b) {
        JsonObject u = users.get(str(b, "body"));
        if (u == null) throw new Fail(404, "body not registered");
        u.addProperty("token", "ban");
        return obj("body", str(u, "body"), "token", "ban");
    }

    private JsonObject sellerStatus(JsonObject b) {
        Ord o = order(str(b, "order"), null);
        int s = intOr(str(b, "status"), -1);
        if (s < 0 || s > 9) throw new Fail(400, "status must be 0..9");
        o.status = String.valueOf(s);
        String text = str(b, "text").isEmpty() ? "статус заказа: " + STATUS[s] : str(b, "text");
        JsonObject m = addChut(o, "2", str(cafe(o.cafe, 404), "cafe"), text);
        return obj("order", o.id, "status", o.status, "index", str(m, "index"));
    }

    private JsonObject sellerItems(JsonObject b) {
        Ord o = order(str(b, "order"), null);
        JsonObject c = cafe(o.cafe, 404);
        o.items = priceItems(c, b.get("items"));
        o.sum = total(o.items);
        String text = str(b, "text").isEmpty() ? "состав заказа изменен, сумма " + o.sum + "р" : str(b, "text");
        addChut(o, "2", str(c, "cafe"), text);
        return obj("order", o.id, "summa", String.valueOf(o.sum));
    }

    private JsonObject sellerDelete(JsonObject b) {
        Ord o = order(str(b, "order"), null);
        o.deleted = true;
        return obj("order", o.id, "deleted", true);
    }

    // ---- helpers ----

    /** Prices sent items [{prodid, optid, count}] against the cafe's menu; 400 on anything unknown. */
    private static JsonArray priceItems(JsonObject cafe, JsonElement items) {
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) throw new Fail(400, "no items");
        JsonArray out = new JsonArray();
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            String prodid = str(s, "prodid"), optid = str(s, "optid");
            int count = intOr(str(s, "count"), 0);
            if (count < 1) throw new Fail(400, "bad count for " + prodid);
            JsonObject item = null, opt = null;
            if (cafe.has("menu")) for (JsonElement cat : cafe.getAsJsonArray("menu")) {
                for (JsonElement it : cat.getAsJsonObject().getAsJsonArray("items")) {
                    if (!str(it.getAsJsonObject(), "id").equals(prodid)) continue;
                    for (JsonElement op : it.getAsJsonObject().getAsJsonArray("option")) {
                        if (str(op.getAsJsonObject(), "optid").equals(optid)) {
                            item = it.getAsJsonObject();
                            opt = op.getAsJsonObject();
                        }
                    }
                }
            }
            if (item == null) throw new Fail(400, "unknown item " + prodid + "/" + optid);
            out.add(obj("id", prodid, "name", str(item, "name"), "optid", optid, "opt", str(opt, "opt"),
                    "port", (str(opt, "port") + " " + str(item, "unit")).trim(), "price", intOr(str(opt, "price"), 0),
                    "amount", count, "time", intOr(str(item, "time"), 0)));
        }
        return out;
    }

    private static int total(JsonArray items) {
        int sum = 0;
        for (JsonElement e : items) sum += e.getAsJsonObject().get("price").getAsInt() * e.getAsJsonObject().get("amount").getAsInt();
        return sum;
    }

    private static JsonObject addChut(Ord o, String tip, String name, String text) {
        JsonObject m = obj("order", o.id, "tip", tip, "text", text, "index", String.valueOf(o.chuts.size() + 1),
                "status", o.status, "name", name, "date", now("dd.MM.yyyy HH:mm"));
        o.chuts.add(m);
        return m;
    }

    /** The registered user for a body+token pair, or null (also for a banned token). */
    private JsonObject user(JsonObject b) {
        JsonObject u = users.get(str(b, "body"));
        String token = str(b, "token");
        if (u == null || token.isEmpty() || token.equals("ban") || !token.equals(str(u, "token"))) return null;
        return u;
    }

    /** The order with this code (owned by body when body is not null); 404 otherwise. */
    private Ord order(String id, String body) {
        Ord o = orders.get(id);
        if (o == null || (body != null && !o.body.equals(body))) throw new Fail(404, "unknown order " + id);
        return o;
    }

    private JsonObject cafe(String id, int code) {
        for (JsonObject c : cafes) if (str(c, "id").equals(id)) return c;
        throw new Fail(code, "unknown cafe " + id);
    }

    private static String icon(JsonObject c) {
        int t = intOr(str(c, "tip"), 0);
        return t > 0 && t < ICONS.length ? ICONS[t] : str(c, "tip");
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String k) { return dbl(str(o, k), 0); }

    private static double dbl(String s, double def) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static int intOr(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    /** Builds a JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String part : q.split("&")) {
            int i = part.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? part : part.substring(0, i), StandardCharsets.UTF_8);
            if (k.equals(key)) return i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement e = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new Fail(400, "JSON object expected");
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new Fail(400, "bad JSON");
        }
    }

    private void media(HttpExchange ex, String rel) throws IOException {
        Path f = mediaDir.resolve(rel).normalize();
        if (!f.startsWith(mediaDir) || !Files.isRegularFile(f)) {
            send(ex, 404, obj("error", "no such file: " + rel));
            return;
        }
        String name = f.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream";
        sendBytes(ex, 200, type, Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        sendBytes(ex, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
