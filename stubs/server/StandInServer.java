// Stand-in for the app's REST server: a small in-memory HTTP server on 127.0.0.1 serving the API calls the app makes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final Logger LOG = Logger.getLogger("StandInServer");
    private static final int CACHE_SECONDS = 300;

    /** One call as it arrived. */
    public static final class Call {
        public String method;
        public String path;
        public List<String> params = new ArrayList<>();
        public Map<String, List<String>> query = new LinkedHashMap<>();
        public byte[] raw = new byte[0];
        public JsonObject body = new JsonObject();
        public Map<String, List<String>> headers;
        public JsonObject user;
        public int userId;

        public String param(int i) {
            return params.get(i);
        }

        public int intParam(int i) {
            return Store.toInt(params.get(i));
        }

        public String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public String q(String name, String fallback) {
            String v = q(name);
            return v == null || v.isEmpty() || v.equals("null") ? fallback : v;
        }

        public int qInt(String name, int fallback) {
            String v = q(name, null);
            return v == null ? fallback : Store.toInt(v);
        }

        public List<String> qAll(String name) {
            List<String> v = query.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** What goes back. */
    public static final class Reply {
        public int status = 200;
        public byte[] body;
        public String contentType = "application/json; charset=utf-8";
        public Map<String, String> headers = new LinkedHashMap<>();

        public static Reply json(int status, JsonObject json) {
            Reply r = new Reply();
            r.status = status;
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply text(String contentType, byte[] body) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.body = body;
            return r;
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        String method;
        Pattern pattern;
        boolean auth;
        Handler handler;
    }

    /** A gate that keeps the replies to one path back until the test releases it. */
    public static final class Hold {
        final String path;
        final CountDownLatch gate = new CountDownLatch(1);
        volatile boolean holding;

        Hold(String path) {
            this.path = path;
        }

        /** True once a call to the path waits at the gate. */
        public boolean holding() {
            return holding;
        }

        public void release() {
            gate.countDown();
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final List<Hold> holds = new CopyOnWriteArrayList<>();
    private final Store store;
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer(int port) {
        this(port, new Store());
    }

    public StandInServer(int port, Store store) {
        this.requestedPort = port;
        this.store = store;
        AccountRoutes.register(this);
        StudyAidRoutes.register(this);
        FeedRoutes.register(this);
        GroupRoutes.register(this);
        MediaRoutes.register(this);
    }

    public Store store() {
        return store;
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        store.setBaseUrl(baseUrl());
        LOG.info("stand-in server at " + baseUrl());
        return this;
    }

    /** Calls to this path (e.g. "api/v1/media/new") wait for the returned gate before they are answered. */
    public Hold holdReplies(String path) {
        Hold hold = new Hold(path.replaceAll("^/+|/+$", ""));
        holds.add(hold);
        return hold;
    }

    public void stop() {
        for (Hold hold : holds) {
            hold.release();
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to hand to EnvironmentHelper.setCustomEnvironment. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Adds a route; {x} in the path matches one segment, handed on in call.params. */
    void on(String method, String path, boolean auth, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.pattern = Pattern.compile("/?" + path.replaceAll("\\{[a-z_]+\\}", "([^/]+)") + "/?");
        r.auth = auth;
        r.handler = handler;
        routes.add(r);
    }

    private void serve(HttpExchange ex) throws IOException {
        String held = decode(ex.getRequestURI().getRawPath()).replaceAll("^/+|/+$", "");
        for (Hold hold : holds) {
            if (hold.path.equals(held)) {
                hold.holding = true;
                try {
                    hold.gate.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "stand-in server failed on " + ex.getRequestURI(), e);
            reply = Reply.json(500, fail(String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        Call call = new Call();
        call.method = ex.getRequestMethod().toUpperCase();
        call.path = ex.getRequestURI().getRawPath();
        call.headers = ex.getRequestHeaders();
        parseQuery(ex.getRequestURI().getRawQuery(), call.query);
        call.raw = readAll(ex.getRequestBody());
        String type = call.header("Content-Type");
        if (call.raw.length > 0 && (type == null || !type.startsWith("multipart"))) {
            try {
                JsonElement parsed = JsonParser.parseString(new String(call.raw, StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) {
                    call.body = parsed.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // not JSON: left to the handler as raw bytes
            }
        }
        String path = decode(call.path);
        boolean pathSeen = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathSeen = true;
            if (!r.method.equals(call.method)) {
                continue;
            }
            for (int i = 1; i <= m.groupCount(); i++) {
                call.params.add(m.group(i));
            }
            synchronized (store) {
                store.identify(call);
                if (r.auth && call.user == null) {
                    return Reply.json(401, fail("You need to sign in or sign up before continuing."));
                }
                return r.handler.handle(call);
            }
        }
        return Reply.json(pathSeen ? 405 : 404, fail("No route for " + call.method + " " + path));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseQuery(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // Reply builders shared by the route classes.

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    static Reply okReply() {
        return Reply.json(200, ok());
    }

    static Reply okWith(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return Reply.json(200, o);
    }

    /** Lets the app's HTTP cache keep a read that it later asks for cache-only (subjects, featured, recent). */
    static Reply cacheable(Reply r) {
        r.headers.put("Cache-Control", "private, max-age=" + CACHE_SECONDS);
        return r;
    }

    static Reply failReply(int status, String message) {
        return Reply.json(status, fail(message));
    }

    static Reply quotaReached(String message) {
        JsonObject o = fail(message);
        o.addProperty("status", "quota_reached");
        return Reply.json(422, o);
    }

    /**
     * One page of a list: {"success", key: [...], "next": path or ""}. The next path repeats the call's path and
     * query with the page parameter moved on.
     */
    static Reply page(Call call, String key, List<JsonObject> all, int pageIndex, int size, String pageParam,
            int firstPage) {
        JsonObject o = ok();
        JsonArray arr = new JsonArray();
        int from = Math.max(0, (pageIndex - firstPage) * size);
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            arr.add(all.get(i));
        }
        o.add(key, arr);
        o.addProperty("next", from + size < all.size() ? nextPath(call, pageParam, String.valueOf(pageIndex + 1)) : "");
        return Reply.json(200, o);
    }

    /** The call's own path (without leading slash) and query with one parameter set to a new value. */
    static String nextPath(Call call, String param, String value) {
        StringBuilder sb = new StringBuilder(call.path.startsWith("/") ? call.path.substring(1) : call.path);
        char sep = '?';
        boolean set = false;
        for (Map.Entry<String, List<String>> e : call.query.entrySet()) {
            for (String v : e.getValue()) {
                String out = v;
                if (e.getKey().equals(param)) {
                    if (set) {
                        continue;
                    }
                    out = value;
                    set = true;
                }
                sb.append(sep).append(encode(e.getKey())).append('=').append(encode(out));
                sep = '&';
            }
        }
        if (!set) {
            sb.append(sep).append(encode(param)).append('=').append(encode(value));
        }
        return sb.toString();
    }

    /** Runs the stand-in on its own: {@code main(port [dataFile])}; port 0 picks a free port. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Store store = new Store();
        if (args.length > 1) {
            store.load(new File(args[1]));
        }
        StandInServer s = new StandInServer(port, store).start();
        System.out.println("Stand-in server listening at " + s.baseUrl());
        Thread.currentThread().join();
    }
}
