package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server, which cannot be had: a small HTTPS server on localhost that
 * answers the paths the app calls. Each part of the app has one handler file in this package
 * (FoundationApi, HomeApi, DealApi, OrderApi, PayApi, MemberApi, MemberCenterApi, CardApi, GiftApi,
 * PushApi, VoucherApi) with a static register() that adds its routes; its data lives in files under stubs/data/.
 * Started in the JVM that runs the app (the start command and the tests): StubServer.start().
 */
public final class StubServer {
    /** One route: computes the answer from the request. A String is sent as is, bytes as a PNG image, anything else as JSON. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request: its path, its form or query fields, its raw body and headers. */
    public static final class Call {
        public final String method, path, body;
        public final Map<String, List<String>> fields = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public int status = 200;
        public final Map<String, String> setCookies = new LinkedHashMap<>();

        Call(String method, String path, String query, String body, Map<String, List<String>> headers, String contentType) {
            this.method = method; this.path = path; this.body = body; this.headers = headers;
            parseForm(query);
            if (contentType == null || contentType.contains("x-www-form-urlencoded")) parseForm(body);
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                fields.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        /** The last value sent under that field name (the interceptor puts defaults first), or null. */
        public String field(String name) {
            List<String> v = fields.get(name);
            return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
        }

        /** The body parsed as JSON (for @Body calls), or an empty object. */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }

        /** The last path segment, for routes registered with a trailing "/*" ({token} and the like). */
        public String lastSegment() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        /** The value of a cookie the app sent, or null. */
        public String cookie(String name) {
            String all = header("Cookie");
            if (all == null) return null;
            for (String c : all.split(";\\s*")) if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
            return null;
        }
    }

    public static final Gson GSON = new Gson();
    private static final Map<String, Handler> ROUTES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final String[] PARTS = {"FoundationApi", "HomeApi", "DealApi", "OrderApi", "PayApi",
            "MemberApi", "MemberCenterApi", "CardApi", "GiftApi", "PushApi", "VoucherApi"};
    private static HttpsServer server;

    private StubServer() {
    }

    /**
     * Adds a route; the path is matched without case and without a leading slash. A path ending in
     * "/*" answers every path below it (path parameters such as a {token}).
     */
    public static void route(String path, Handler handler) {
        ROUTES.put(path.replaceFirst("^/+", ""), handler);
    }

    /** The port of R.string.app_host (localhost:PORT), from -Dstub.port or 18443. */
    public static int port() {
        return Integer.getInteger("stub.port", 18443);
    }

    /** Starts the server once per JVM, with each part's routes. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        for (String part : PARTS) {
            try {
                Class.forName("stubserver." + part).getMethod("register").invoke(null);
            } catch (ClassNotFoundException notYet) {
                // that part has no handler file yet
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::serve);
        server.start();
    }

    private static void serve(HttpExchange ex) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buf);
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Call call = new Call(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    buf.toString(StandardCharsets.UTF_8), ex.getRequestHeaders(), ex.getRequestHeaders().getFirst("Content-Type"));
            Handler h = ROUTES.get(path);
            for (int i = path.lastIndexOf('/'); h == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
                h = ROUTES.get(path.substring(0, i) + "/*");
            }
            Object answer;
            if (h == null) {
                call.status = 404;
                answer = "{\"Code\":404,\"Message\":\"no such path: " + path + "\"}";
            } else {
                answer = h.handle(call);
            }
            byte[] out = answer instanceof byte[] ? (byte[]) answer : (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
            call.setCookies.forEach((k, v) -> ex.getResponseHeaders().add("Set-Cookie", k + "=" + v + "; Path=/"));
            ex.sendResponseHeaders(call.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /**
     * A data file of stubs/data/ (NAME.json), parsed anew from disk: the part's data set. The files name their
     * pictures at this server (https://localhost/img/NAME): their address carries its port, as app_host does.
     */
    public static JsonElement data(String name) throws Exception {
        File f = new File(System.getProperty("stub.data", "stubs/data"), name + ".json");
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                .replace("https://localhost/img/", "https://localhost:" + port() + "/img/"));
    }
}
