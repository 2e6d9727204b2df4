package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the smi/v2 web API, its media host and the Aliyun OSS bucket the
 * app uploads to). It serves every path the managers in com.seldarel.nabel.net call, from seed data
 * in stubs/server/data held in memory, one fresh copy per start.
 */
public class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String BUCKET = "smi-nabel";

    /** A request to the web API: its path, JSON body and the user its token belongs to. */
    public static class Req {
        final String path;
        final JsonObject body;
        final String token;
        final JsonObject user;

        Req(String path, JsonObject body, String token, JsonObject user) {
            this.path = path;
            this.body = body;
            this.token = token;
            this.user = user;
        }

        String str(String key) {
            return Db.s(body, key);
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String userId() {
            return user == null ? "" : Db.s(user, "id");
        }
    }

    interface Api {
        JsonObject call(Req r);
    }

    private static class Route {
        final boolean needsToken;
        final Api api;

        Route(boolean needsToken, Api api) {
            this.needsToken = needsToken;
            this.api = api;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    final Db db;
    private final Map<String, Route> routes = new HashMap<>();
    /** Objects put to the OSS bucket, by key. */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final File mediaDir;

    private BackendServer(int port, File dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        db = new Db(dataDir, url());
        mediaDir = new File(dataDir, "media");
        new CatalogApi(this, db).register();
        new PeopleApi(this, db).register();
        new WitnessApi(this, db).register();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a fresh server with the seed data; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, new File("stubs/server/data").getAbsoluteFile());
        } catch (IOException e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** A table as the server holds it now: tests read it, and change rows as another client would. */
    public JsonArray table(String name) {
        synchronized (db) {
            return db.table(name);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("backend at " + server.url());
    }

    /** A path that sends Access-User-Token is registered with needsToken. */
    void on(String path, boolean needsToken, Api api) {
        routes.put(path, new Route(needsToken, api));
    }

    // ---- replies ----

    static JsonObject ok(Object data) {
        return ok("成功", data);
    }

    static JsonObject ok(String msg, Object data) {
        JsonObject o = reply("200", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    static JsonObject fail(String msg) {
        return reply("400", msg);
    }

    static JsonObject reply(String status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    /** One page of rows as the app's ListBean: list, count, pages, page. */
    static JsonObject page(JsonArray rows, int page, int limit) {
        if (limit <= 0) limit = 10;
        if (page <= 0) page = 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < rows.size() && i < page * limit; i++) list.add(rows.get(i));
        JsonObject o = list(list);
        o.addProperty("count", rows.size());
        o.addProperty("pages", (rows.size() + limit - 1) / limit);
        o.addProperty("page", page);
        return o;
    }

    /** All rows as the app's ListBean, one page. */
    static JsonObject list(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.add("list", rows);
        o.addProperty("count", rows.size());
        o.addProperty("pages", 1);
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** The share card of an item: its link, and a QR code of that link kept as a media object. */
    JsonObject shareBean(String kind, String id, int count) {
        String site = url() + "share/index.html?type=" + kind + "&id=" + id;
        String qcode = "share/qcode/" + kind + "_" + id + ".png";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(site, BarcodeFormat.QR_CODE, 300, 300), "PNG", png);
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
        objects.put(qcode, png.toByteArray());
        JsonObject o = new JsonObject();
        o.addProperty("qcode", qcode);
        o.addProperty("site", site);
        o.addProperty("share_count", count);
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            if ("POST".equals(method) && routes.containsKey(path)) {
                api(ex, path);
            } else if ("PUT".equals(method)) {
                putObject(ex, path);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                media(ex, path);
            } else if ("POST".equals(method)) {
                send(ex, 404, "application/json", GSON.toJson(reply("404", "没有这个接口: " + path)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", GSON.toJson(reply("500", "服务器出错: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Route route = routes.get(path);
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        JsonObject body = new JsonObject();
        if (text.startsWith("{")) body = JsonParser.parseString(text).getAsJsonObject();
        String token = ex.getRequestHeaders().getFirst("Access-User-Token");
        JsonObject reply;
        synchronized (db) {
            JsonObject user = db.userByToken(token);
            if (route.needsToken && user == null) {
                reply = reply("401", "登录已过期，请重新登录");
            } else {
                reply = route.api.call(new Req(path, body, token, user));
            }
        }
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** OSS PutObject: path-style /smi-nabel/key or plain /key, any Host header. */
    private void putObject(HttpExchange ex, String path) throws IOException {
        // No Authorization header or signature is checked before the object is stored, unlike OSS,
        // which answers 403 to a PutObject whose signature does not match.
        String key = path.startsWith(BUCKET + "/") ? path.substring(BUCKET.length() + 1) : path;
        byte[] data = readAll(ex.getRequestBody());
        objects.put(key, data);
        ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        send(ex, 200, null, new byte[0]);
    }

    /** Media GET: the path with /t or /fit appended or not; the query (IMG_V) is ignored. */
    private void media(HttpExchange ex, String path) throws IOException {
        String key = path.replaceAll("/(t|fit)$", "");
        if (key.startsWith(BUCKET + "/")) key = key.substring(BUCKET.length() + 1);
        byte[] data = objects.get(key);
        if (data == null) {
            File f = new File(mediaDir, key);
            if (!key.contains("..") && f.isFile()) data = Files.readAllBytes(f.toPath());
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", contentType(key));
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, contentType(key), data);
        }
    }

    private static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".pdf")) return "application/pdf";
        if (k.endsWith(".html") || k.endsWith(".htm")) return "text/html;charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonElement parse(Reader reader) {
        return JsonParser.parseReader(reader);
    }
}
