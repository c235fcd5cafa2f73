// Stand-in for the app builder's server (native API, captcha, Twitter and RSS proxies, push registration) and for the
// outside web services the app calls (Flickr, Google geocoding, YouTube Data API v3, Facebook Graph). One process on one
// port; every answer is computed from the data file (stubs/server/app.json) and from what the app sent before.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA = "stubs/server/app.json";

    static final Gson GSON = new GsonBuilder().create();
    static final JsonParser PARSER = new JsonParser();
    static final String P = "/native/api/v(\\d+)/apps/([^/]+)";
    static final String W = P + "/gadgets/(\\d+)";

    private static HttpServer http;
    static JsonObject data;
    static String host;
    static File dataDir;
    static State state;
    private static final List<Route> ROUTES = new ArrayList<>();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    static void on(String method, String regex, Handler handler) {
        ROUTES.add(new Route(method, regex, handler));
    }

    /** An answer with an HTTP status other than 200, or a body that is not JSON. */
    static class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, JsonElement e) {
            return new Resp(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(String type, String s) {
            return new Resp(200, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Failure in the app's ErrorResponse form. */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;
        final Map<String, String> details = new LinkedHashMap<>();

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        ApiError detail(String field, String text) {
            details.put(field, text);
            return this;
        }

        JsonObject toJson() {
            JsonObject error = new JsonObject();
            error.addProperty("message", getMessage());
            error.addProperty("code", code);
            JsonObject d = new JsonObject();
            for (Map.Entry<String, String> e : details.entrySet()) {
                JsonArray a = new JsonArray();
                a.add(new JsonPrimitive(e.getValue()));
                d.add(e.getKey(), a);
            }
            error.add("details", d);
            JsonObject o = new JsonObject();
            o.add("error", error);
            o.addProperty("status", status);
            return o;
        }
    }

    static ApiError fail(int status, String code, String message) {
        return new ApiError(status, code, message);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // start / stop

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.port", DEFAULT_PORT);
        String file = System.getProperty("standin.data", DEFAULT_DATA);
        if (args.length > 0) port = Integer.parseInt(args[0]);
        if (args.length > 1) file = args[1];
        start(port, file);
        System.out.println("stand-in server on " + host + " serving " + new File(file).getAbsolutePath());
    }

    public static synchronized void start(int port) throws IOException {
        start(port, System.getProperty("standin.data", DEFAULT_DATA));
    }

    public static synchronized void start(int port, String dataFile) throws IOException {
        stop();
        host = "http://localhost:" + port;
        dataDir = new File(dataFile).getAbsoluteFile().getParentFile();
        String text = new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8);
        data = PARSER.parse(text.replace("{host}", host)).getAsJsonObject();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("standin.set.")) set(name.substring(12), System.getProperty(name));
        }
        state = new State(data);
        REQUESTS.clear();
        FAILURES.clear();
        if (ROUTES.isEmpty()) {
            Routes.register();
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", StandInServer::exchange);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
            http = null;
        }
    }

    public static String getHost() {
        return host;
    }

    /** The loaded data file, for a test that changes the app before the next request. */
    public static JsonObject data() {
        return data;
    }

    /** A list the server keeps of what the app sent (a State field, e.g. "formSubmissions"), for a test. */
    @SuppressWarnings("unchecked")
    public static synchronized List<JsonObject> records(String name) throws ReflectiveOperationException {
        return new ArrayList<>((List<JsonObject>) State.class.getDeclaredField(name).get(state));
    }

    /** Sets a value of the loaded data file by a dotted path, e.g. set("content.mobile_theme", "new_york"). */
    public static synchronized void set(String path, String value) {
        String[] keys = path.split("\\.");
        JsonObject o = data;
        for (int i = 0; i < keys.length - 1; i++) o = o.getAsJsonObject(keys[i]);
        JsonElement v = value.matches("true|false|-?\\d+(\\.\\d+)?") ? PARSER.parse(value) : new JsonPrimitive(value);
        o.add(keys[keys.length - 1], v);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // request parsing and dispatch

    static class Req {
        String method;
        String path;
        Matcher m;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        byte[] body = new byte[0];
        HttpExchange ex;

        String g(int group) {
            return m.group(group);
        }

        long id(int group) {
            return Long.parseLong(m.group(group));
        }

        String p(String name) {
            return params.get(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            String t = text().trim();
            if (t.isEmpty()) return new JsonObject();
            JsonElement e = PARSER.parse(t);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The end user of the Authorization header ("Token token=..."), or null. */
        JsonObject user() {
            String h = header("Authorization");
            if (h == null) return null;
            int i = h.indexOf("token=");
            String token = i >= 0 ? h.substring(i + 6).trim() : h.trim();
            return state.userByToken(token);
        }

        JsonObject needUser() {
            JsonObject u = user();
            if (u == null) throw fail(401, "unauthorized", "You need to sign in before continuing.");
            return u;
        }
    }

    private static final List<String> REQUESTS = java.util.Collections.synchronizedList(new ArrayList<>());

    /** The requests received since the start ("GET /path"), for a test. */
    public static List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = read(ex);
            REQUESTS.add(r.method + " " + r.path);
            resp = dispatch(r);
        } catch (ApiError e) {
            resp = Resp.json(e.status, e.toJson());
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.json(500, fail(500, "internal_error", String.valueOf(e)).toJson());
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        boolean empty = resp.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status, empty ? -1 : resp.body.length);
        if (!empty) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(resp.body);
            }
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            r.body = bos.toByteArray();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(r.text(), r.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type, r);
        }
        return r;
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + bm.group(1);
        for (String part : all.split(Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!nm.find()) continue;
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(nm.group(1), bytes);
            } else {
                r.params.put(nm.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static final Map<String, ApiError> FAILURES = new HashMap<>();

    /** Makes every request whose path matches the regex fail with that status and an ErrorResponse, until the next start. */
    public static synchronized void failRequests(String pathRegex, int status, String message) {
        FAILURES.put(pathRegex, fail(status, "standin_failure", message));
    }

    private static Resp dispatch(Req r) throws Exception {
        synchronized (StandInServer.class) {
            for (String regex : FAILURES.keySet()) if (r.path.matches(regex)) throw FAILURES.get(regex);
        }
        boolean pathFound = false;
        for (Route route : ROUTES) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathFound = true;
            if (!route.method.equals(r.method)) continue;
            r.m = m;
            if (r.path.startsWith("/native/api/")) checkApp(r);
            Object result;
            synchronized (StandInServer.class) {
                result = route.handler.handle(r);
            }
            if (result instanceof Resp) return (Resp) result;
            if (result == null) return new Resp(204, "application/json", new byte[0]);
            return Resp.json(200, (JsonElement) result);
        }
        // A path with no route gets a 404 or 405 in the app's ErrorResponse form here, and so does
        // any other ApiError, also on the paths that stand in for Flickr, Google geocoding,
        // YouTube and Facebook Graph. Those services shape their errors otherwise: Flickr and the
        // geocoding API report most failures in an HTTP 200 body with a status field, and YouTube
        // and Facebook give a numeric error code.
        if (pathFound) throw fail(405, "method_not_allowed", r.method + " is not allowed on " + r.path);
        throw fail(404, "not_found", "No route for " + r.path);
    }

    /** The api version and the app uid of the path must be the data file's; a blocked app answers only its status. */
    private static void checkApp(Req r) {
        if (!str(data, "api_version").equals(r.g(1))) {
            throw fail(404, "api_version_not_supported", "API version v" + r.g(1) + " is not supported");
        }
        if (!r.path.startsWith("/native/api/v" + r.g(1) + "/apps/")) return;
        if (!str(data, "uid").equals(r.g(2))) {
            throw fail(404, "app_not_found", "Application not found");
        }
        if (bool(data, "blocked") && !r.path.endsWith("/status.json") && !r.path.endsWith("/credentials.json")) {
            throw fail(403, "app_blocked", str(data, "blocked_message"));
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // JSON helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : (long) e.getAsDouble();
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(o, key)) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    @SuppressWarnings("unchecked")
    static <T extends JsonElement> T copy(T e) {
        return (T) PARSER.parse(e.toString());
    }

    static JsonObject json(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
