package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The foundation's routes: the start-up version check (which app versions and Android levels are
 * current, to be updated, or no longer served, and the data versions and app config the app
 * keeps), and the CPA and deal-view tracking the app reports. Data: stubs/data/foundation.json.
 */
public final class FoundationApi {
    static final int OK = 1000, FAILED = 1001, MAINTENANCE = 1999;
    /** AppVersionStatus codes of the app. */
    static final int CURRENT = 1, RECOMMEND_UPDATE = 2, FORCE_UPDATE = 3, NOTICE = 4, REDIRECT = 5;

    private static JsonObject data;
    /** CPA hits as the server keeps them: visitor cookie, cpaKey, rsrc, referrerUrl, userId, appVersion, authorization. */
    public static final List<Map<String, String>> cpaRecords = new ArrayList<>();
    /** Deal views reported, by token. */
    public static final Map<String, Integer> viewCounts = new LinkedHashMap<>();

    private FoundationApi() {
    }

    public static void register() throws Exception {
        reset();
        StubServer.route("api/application/Version", FoundationApi::version);
        StubServer.route("api/PponDealService/CpaTracking", FoundationApi::cpa);
        StubServer.route("api/MemberService2/TrackingViewDealCount/*", FoundationApi::viewCount);
        StubServer.route("img/*", FoundationApi::image);
    }

    /** Back to the data set of the file, with no records. */
    public static synchronized void reset() throws Exception {
        data = StubServer.data("foundation").getAsJsonObject();
        cpaRecords.clear();
        viewCounts.clear();
    }

    /** What the server holds about the app's versions (latestVersion, minVersion, noticeBelowOs, minOs, maintenanceUrl). */
    public static synchronized JsonObject app() {
        return data.getAsJsonObject("app");
    }

    private static synchronized Object version(StubServer.Call call) {
        JsonObject request = call.json();
        String appName = text(request, "AppName");
        String version = text(request, "Version");
        String os = text(request, "OSVersion");
        JsonObject app = app();
        if (!app.get("name").getAsString().equals(appName) || version == null || !os.matches("\\d+")) {
            return answer(FAILED, null, "unknown app or version");
        }
        String maintenanceUrl = app.get("maintenanceUrl").getAsString();
        if (!maintenanceUrl.isEmpty()) {
            JsonObject down = new JsonObject();
            down.addProperty("MainTainUrl", maintenanceUrl);
            return answer(MAINTENANCE, down, "under maintenance");
        }
        int sdk = Integer.parseInt(os);
        int status;
        if (sdk < app.get("minOs").getAsInt()) {
            status = REDIRECT;
        } else if (sdk < app.get("noticeBelowOs").getAsInt()) {
            status = NOTICE;
        } else if (compare(version, app.get("minVersion").getAsString()) < 0) {
            status = FORCE_UPDATE;
        } else if (compare(version, app.get("latestVersion").getAsString()) < 0) {
            status = RECOMMEND_UPDATE;
        } else {
            status = CURRENT;
        }
        JsonObject check = new JsonObject();
        check.add("DataVersion", data.get("dataVersions").deepCopy());
        check.add("AppConfig", data.get("appConfig").deepCopy());
        check.addProperty("AppVersionCheck", status);
        check.addProperty("MainTainUrl", "");
        return answer(OK, check, "");
    }

    /** A CPA hit: the server keeps it with the visitor (its cookie, set on the first hit) and what the app sent. */
    private static synchronized Object cpa(StubServer.Call call) {
        String key = param(call, "cpaKey");
        if (key == null || key.isEmpty()) {
            return answer(FAILED, null, "no cpaKey");
        }
        String visitor = call.cookie("CpaVisitor");
        if (visitor == null) {
            visitor = UUID.randomUUID().toString();
            call.setCookies.put("CpaVisitor", visitor);
        }
        Map<String, String> record = new LinkedHashMap<>();
        record.put("visitor", visitor);
        for (String name : new String[]{"cpaKey", "rsrc", "referrerUrl", "userId", "appVersion"}) {
            record.put(name, param(call, name));
        }
        record.put("authorization", call.header("Authorization"));
        cpaRecords.add(record);
        return answer(OK, key, "");
    }

    /** A field of a form or query, or of a JSON body. */
    private static String param(StubServer.Call call, String name) {
        String value = call.field(name);
        return value != null ? value : text(call.json(), name);
    }

    private static synchronized Object viewCount(StubServer.Call call) {
        String count = call.field("ViewCount");
        if (count == null || !count.matches("\\d+")) {
            return answer(FAILED, null, "bad ViewCount");
        }
        viewCounts.merge(call.lastSegment(), Integer.parseInt(count), Integer::sum);
        JsonObject list = new JsonObject();
        list.add("DealList", new JsonArray());
        return answer(OK, list, "");
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Dotted version numbers compared part by part ("6.10" is above "6.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        return part.matches("\\d+") ? Integer.parseInt(part) : 0;
    }

    private static JsonObject answer(int code, Object payload, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.add("Data", payload == null ? null : StubServer.GSON.toJsonTree(payload));
        o.addProperty("Message", message);
        return o;
    }

    /** An image the data names (https://localhost:PORT/img/NAME: the ads', home's, deals', orders', vouchers' and cards' pictures): its file under stubs/data/img/, or 404. */
    private static Object image(StubServer.Call call) throws Exception {
        java.io.File f = new java.io.File(System.getProperty("stub.data", "stubs/data"), "img/" + call.lastSegment());
        if (!f.isFile()) {
            call.status = 404;
            return "{\"Code\":404,\"Message\":\"no such image\"}";
        }
        return java.nio.file.Files.readAllBytes(f.toPath());
    }
}
