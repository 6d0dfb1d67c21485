/*
 * Stub shop server: a small working stand-in for the shop's HTTP API that the app talks to (the
 * real server cannot be had here). It listens on loopback only, answers from stubs/server/shop.json
 * (catalogue, news, cities, pages, colours, a demo user) and the images beside it, and keeps users,
 * sessions and orders in memory. Every request is logged on one line.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=shopstub.ShopServer
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer implements AutoCloseable {

    /** The port that the app's R.string.domain names. */
    public static final int PORT = 8089;

    private final File dir;
    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();

    public ShopServer() throws IOException {
        this(PORT);
    }

    public ShopServer(int port) throws IOException {
        dir = new File(System.getProperty("shop.dir", "stubs/server"));
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(dir, "shop.json").toPath()), StandardCharsets.UTF_8));
            JSONArray seed = data.getJSONArray("users");
            for (int i = 0; i < seed.length(); i++) {
                users.put(seed.getJSONObject(i).getString("login"), seed.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("shop server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    /** The lines logged so far, one a request. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static class Reply {
        int status = 200;
        Object body;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String line = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query)
                + " city=" + ex.getRequestHeaders().getFirst("X-CITY-NUMBER")
                + " cookie=" + ex.getRequestHeaders().getFirst("Cookie")
                + (body.isEmpty() ? "" : " body=" + body);
        log.add(line);
        System.out.println("[shop] " + line);
        ex.getResponseHeaders().set("Connection", "close");
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            if (path.startsWith("/images/")) {
                File file = new File(new File(dir, "images"), path.substring("/images/".length()).replace("/", ""));
                if (!file.isFile()) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Map<String, List<String>> params = parse(query);
            params.putAll(parse(body));
            Reply reply = new Reply();
            route(ex.getRequestMethod(), path, params, sessionUser(ex), base(ex), reply);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            String json = reply.body == null ? "{}" : reply.body.toString();
            send(ex, reply.status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(String method, String path, Map<String, List<String>> p, JSONObject user, String base, Reply r)
            throws JSONException {
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        boolean post = "POST".equals(method);
        if (path.equals("/api/config")) {
            r.body = data.getJSONObject("config");
        } else if (path.equals("/api/colors")) {
            r.body = data.getJSONObject("colors");
        } else if (path.equals("/api/cities")) {
            r.body = data.getJSONArray("cities");
        } else if (path.equals("/api/banner")) {
            r.body = data.getJSONArray("banner");
        } else if (path.equals("/api/pages")) {
            JSONArray out = new JSONArray();
            for (JSONObject page : where("pages", "section", integer(p, "section", -1), null)) {
                out.put(page(page, base));
            }
            r.body = out;
        } else if (path.startsWith("/api/pages/")) {
            JSONObject page = byId("pages", Integer.parseInt(last));
            notFoundUnless(page != null, r);
            r.body = page == null ? r.body : page(page, base);
        } else if (path.equals("/api/sections")) {
            JSONArray out = new JSONArray();
            for (JSONObject s : where("sections", "parent", integer(p, "parent", -1), first(p, "sort"))) {
                out.put(new JSONObject().put("id", s.getInt("id")).put("title", s.getString("title"))
                        .put("category_img", base + "/images/category.png").put("visible", s.getInt("visible")));
            }
            r.body = out;
        } else if (path.equals("/api/products")) {
            List<JSONObject> found = where("products", "section", integer(p, "section", -1), first(p, "sort"));
            r.body = page(found, p, r, product -> shortProduct(product));
        } else if (path.equals("/api/hits")) {
            JSONArray out = new JSONArray();
            for (JSONObject product : list("products")) {
                if (product.optBoolean("hit")) {
                    out.put(shortProduct(product));
                }
            }
            r.body = out;
        } else if (path.startsWith("/api/products/")) {
            JSONObject product = byId("products", Integer.parseInt(last));
            notFoundUnless(product != null, r);
            if (product != null) {
                String fields = first(p, "fields");
                r.body = details(product, fields == null ? new String[0] : fields.split(","));
            }
        } else if (path.equals("/api/news")) {
            List<JSONObject> found = where("news", "section", integer(p, "section", -1), first(p, "sort"));
            r.body = page(found, p, r, item -> new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title"))
                    .put("announce", item.getString("announce")).put("date", item.getString("date")));
        } else if (path.startsWith("/api/news/")) {
            JSONObject item = byId("news", Integer.parseInt(last));
            notFoundUnless(item != null, r);
            if (item != null) {
                r.body = new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title"))
                        .put("announce", item.getString("announce")).put("full_text", item.getString("full_text"));
            }
        } else if (post && path.equals("/api/users/auth")) {
            JSONObject known = users.get(first(p, "login"));
            if (known == null) {
                r.body = failure("user_not_found", "Пользователь не найден");
            } else if (!known.getString("pass").equals(first(p, "pass"))) {
                r.body = failure("wrong_password", "Неверный пароль");
            } else {
                String token = UUID.randomUUID().toString();
                synchronized (sessions) {
                    sessions.put(token, known.getString("login"));
                }
                known.put("lastlogin", now());
                r.headers.put("Set-Cookie", "session=" + token + "; Path=/; HttpOnly");
                r.body = new JSONObject().put("success", 1);
            }
        } else if (post && path.equals("/api/users/register")) {
            String login = first(p, "login");
            String pass = first(p, "pass");
            if (login == null || login.isEmpty() || pass == null || pass.length() < 6) {
                r.body = failure("invalid_data", "Некорректные данные");
            } else if (users.containsKey(login)) {
                r.body = failure("user_exists", "Пользователь уже зарегистрирован");
            } else {
                users.put(login, new JSONObject().put("login", login).put("pass", pass).put("reg_date", now()));
                r.body = new JSONObject().put("success", 1);
            }
        } else if (post && path.equals("/api/users/recover")) {
            r.body = users.containsKey(first(p, "email")) ? new JSONObject().put("success", 1)
                    : failure("user_not_found", "Пользователь с таким e-mail не найден");
        } else if (path.equals("/api/users/profile")) {
            if (user == null) {
                r.status = 401;
                r.body = new JSONObject().put("error", "need_auth");
            } else {
                if (post && p.containsKey("pass")) {
                    user.put("pass", first(p, "pass"));
                } else if (post) {
                    for (String key : new String[]{"name", "postcode", "address", "phone"}) {
                        user.put(key, first(p, key));
                    }
                }
                JSONObject profile = new JSONObject();
                for (String key : new String[]{"name", "login", "address", "postcode", "phone", "reg_date", "lastlogin"}) {
                    profile.put(key, user.opt(key));
                }
                r.body = profile;
            }
        } else if (post && path.equals("/api/orders")) {
            r.body = placeOrder(p, user);
        } else if (path.equals("/api/orders")) {
            if (user == null) {
                r.body = new JSONObject().put("error", "need_auth");
            } else {
                List<JSONObject> own = new ArrayList<>();
                synchronized (orders) {
                    for (JSONObject order : orders) {
                        if (user.getString("login").equals(order.optString("login"))) {
                            own.add(0, order);
                        }
                    }
                }
                r.body = page(own, p, r, order -> summary(order));
            }
        } else if (path.startsWith("/api/orders/")) {
            JSONObject order = null;
            synchronized (orders) {
                for (JSONObject o : orders) {
                    if (o.getInt("id") == Integer.parseInt(last) && user != null
                            && user.getString("login").equals(o.optString("login"))) {
                        order = o;
                    }
                }
            }
            notFoundUnless(order != null, r);
            if (order != null) {
                JSONObject full = summary(order);
                for (String key : new String[]{"person", "phone", "mail", "address", "postcode", "type_delivery", "text", "goods"}) {
                    full.put(key, order.opt(key));
                }
                r.body = full;
            }
        } else {
            r.status = 404;
            r.body = new JSONObject().put("error", "not_found");
        }
    }

    private JSONObject placeOrder(Map<String, List<String>> p, JSONObject user) throws JSONException {
        List<String> ids = p.containsKey("objid[]") ? p.get("objid[]") : new ArrayList<String>();
        List<String> counts = p.containsKey("count[]") ? p.get("count[]") : new ArrayList<String>();
        JSONArray goods = new JSONArray();
        int total = 0;
        for (int i = 0; i < ids.size() && i < counts.size(); i++) {
            JSONObject product = byId("products", Integer.parseInt(ids.get(i)));
            if (product == null) {
                continue;
            }
            int count = Integer.parseInt(counts.get(i));
            int price = product.getInt("price");
            total += price * count;
            goods.put(new JSONObject().put("id_goods", product.getInt("id")).put("title", product.getString("title"))
                    .put("count", count).put("price", price).put("total", price * count)
                    .put("gallery", gallerySmall(product)));
        }
        JSONObject order = new JSONObject();
        synchronized (orders) {
            order.put("id", orders.size() + 1);
            orders.add(order);
        }
        String delivery = first(p, "user[tp_deliv]");
        order.put("login", user == null ? JSONObject.NULL : user.getString("login"))
                .put("date", now()).put("status", "Новый").put("currency", data.getString("currency"))
                .put("total_price", total).put("goods", goods).put("token", UUID.randomUUID().toString())
                .put("person", first(p, "user[person]")).put("phone", first(p, "user[phone]"))
                .put("mail", first(p, "user[mail]")).put("address", first(p, "user[address]"))
                .put("postcode", user == null ? JSONObject.NULL : user.opt("postcode"))
                .put("date_delivery", first(p, "user[date_delivery]")).put("time_delivery", first(p, "user[time_delivery]"))
                .put("text", first(p, "user[text]")).put("tp_pay", first(p, "user[tp_pay]"))
                .put("type_delivery", data.getJSONObject("delivery_types").optString(String.valueOf(delivery), null));
        return summary(order);
    }

    private JSONObject summary(JSONObject order) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "date", "total_price", "currency", "status", "date_delivery", "time_delivery", "token"}) {
            out.put(key, order.opt(key));
        }
        return out;
    }

    private JSONObject shortProduct(JSONObject product) throws JSONException {
        return new JSONObject().put("id", product.getInt("id")).put("title", product.getString("title"))
                .put("price", product.getInt("price")).put("currency", data.getString("currency"))
                .put("gallery", gallerySmall(product));
    }

    private JSONObject gallerySmall(JSONObject product) throws JSONException {
        return new JSONObject().put("small", new JSONObject().put("file", "/images/" + product.getString("image")));
    }

    private JSONObject details(JSONObject product, String[] fields) throws JSONException {
        int price = product.getInt("price");
        JSONObject out = new JSONObject().put("id", product.getInt("id")).put("title", product.getString("title"))
                .put("price", new JSONObject().put("origin", price).put("value", price + " " + data.getString("currency")))
                .put("currency", data.getString("currency"))
                .put("obj_description", product.getString("description")).put("announce", product.getString("announce"))
                .put("gallery", new JSONArray().put(new JSONObject().put("images_data",
                        new JSONObject().put("medium", data.getJSONObject("gallery")))));
        JSONArray related = new JSONArray();
        JSONArray relatedIds = product.getJSONArray("related");
        for (int i = 0; i < relatedIds.length(); i++) {
            JSONObject other = byId("products", relatedIds.getInt(i));
            if (other != null) {
                related.put(details(other, new String[0]));
            }
        }
        out.put("related", related);
        JSONObject props = product.getJSONObject("props");
        for (String field : fields) {
            if (props.has(field)) {
                out.put(field, new JSONObject().put("title", data.getJSONObject("properties").optString(field, field))
                        .put("value", props.getString(field)));
            }
        }
        return out;
    }

    private JSONObject page(JSONObject page, String base) throws JSONException {
        JSONObject icons = new JSONObject();
        for (String density : new String[]{"mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"}) {
            icons.put(density, base + "/images/" + page.getString("icon"));
        }
        return new JSONObject().put("id", page.getInt("id")).put("title", page.getString("title"))
                .put("text", page.getString("text")).put("image_mobile", icons);
    }

    private interface Mapper {
        JSONObject map(JSONObject item) throws JSONException;
    }

    /** One page of items, with the X_pagination_* headers; page and per-page start at 1 and 10. */
    private JSONArray page(List<JSONObject> items, Map<String, List<String>> p, Reply r, Mapper mapper) throws JSONException {
        int page = Math.max(1, integer(p, "page", 1));
        int perPage = Math.max(1, integer(p, "per-page", 10));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
            out.put(mapper.map(items.get(i)));
        }
        r.headers.put("X_pagination_total_count", String.valueOf(items.size()));
        r.headers.put("X_pagination_page_count", String.valueOf((items.size() + perPage - 1) / perPage));
        r.headers.put("X_pagination_current_page", String.valueOf(page));
        r.headers.put("X_pagination_per_page", String.valueOf(perPage));
        return out;
    }

    /** "field" sorts ascending, "-field" descending; no sort keeps the data file's order. */
    private static void sort(List<JSONObject> items, final String sort) {
        if (sort == null || sort.isEmpty()) {
            return;
        }
        final boolean descending = sort.startsWith("-");
        final String field = descending ? sort.substring(1) : sort;
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                Object x = a.opt(field), y = b.opt(field);
                int c = x instanceof Number && y instanceof Number
                        ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : String.valueOf(x).compareTo(String.valueOf(y));
                return descending ? -c : c;
            }
        });
    }

    private JSONObject sessionUser(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("session")) {
                synchronized (sessions) {
                    String login = sessions.get(kv[1]);
                    return login == null ? null : users.get(login);
                }
            }
        }
        return null;
    }

    private List<JSONObject> list(String key) throws JSONException {
        JSONArray array = data.getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    /** The items of the data file's list whose field has this value, sorted as asked. */
    private List<JSONObject> where(String key, String field, int value, String sort) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : list(key)) {
            if (item.getInt(field) == value) {
                found.add(item);
            }
        }
        sort(found, sort);
        return found;
    }

    private JSONObject byId(String key, int id) throws JSONException {
        for (JSONObject item : list(key)) {
            if (item.getInt("id") == id) {
                return item;
            }
        }
        return null;
    }

    private static void notFoundUnless(boolean found, Reply r) throws JSONException {
        if (!found) {
            r.status = 404;
            r.body = new JSONObject().put("error", "not_found");
        }
    }

    private static JSONObject failure(String error, String text) throws JSONException {
        return new JSONObject().put("success", 0).put("error", error).put("error_text_ru", text);
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String first(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int integer(Map<String, List<String>> p, String key, int def) {
        try {
            return Integer.parseInt(first(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, List<String>> parse(String form) {
        Map<String, List<String>> out = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return out;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            out.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
