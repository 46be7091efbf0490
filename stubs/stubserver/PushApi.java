package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stub server's push part: the device push token with its channel subscription
 * (SetNoticeTokenByCategoryId), the logged-in member's consent to push (SetMemberCollectNotice),
 * clicks on pushed notifications (ClickNotification), and the event of a beacon (GetBeaconEvent,
 * an action list of pokeballs). The channels, pushes and beacon events are in stubs/data/push.json;
 * what the app sends is kept in memory until {@link #reset()}. The notification services answer a
 * JSON string (the app reads them as text); the beacon event answers the /api envelope.
 */
public final class PushApi {
    private static JsonObject data;
    /** device id -> {token, categoryId, enabled}. */
    private static final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** member id -> {token, enabled}. */
    private static final Map<Integer, Map<String, String>> memberNotice = new HashMap<>();
    private static final Map<String, Integer> clicks = new HashMap<>();
    /** How many token registrations came in, kept or refused. */
    private static int tokenCalls;

    private PushApi() {
    }

    public static void register() throws Exception {
        reset();
        String ns = "WebService/NotificationService.asmx/";
        StubServer.route(ns + "SetNoticeTokenByCategoryId", PushApi::setToken);
        StubServer.route(ns + "ClickNotification", PushApi::click);
        StubServer.route("WebService/sso/MemberService.asmx/SetMemberCollectNotice", PushApi::collectNotice);
        StubServer.route("api/EventService/GetBeaconEvent", PushApi::beaconEvent);
    }

    public static synchronized void reset() throws Exception {
        data = StubServer.data("push").getAsJsonObject();
        devices.clear();
        memberNotice.clear();
        clicks.clear();
        tokenCalls = 0;
    }

    /** What the server holds for a device (token, categoryId, enabled), or null. */
    public static synchronized Map<String, String> device(String deviceId) {
        Map<String, String> d = devices.get(deviceId);
        return d == null ? null : new HashMap<>(d);
    }

    /** All devices the server knows, by device id. */
    public static synchronized Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** The push consent of a member (token, enabled), or null. */
    public static synchronized Map<String, String> memberNotice(int memberId) {
        Map<String, String> n = memberNotice.get(memberId);
        return n == null ? null : new HashMap<>(n);
    }

    public static synchronized int tokenCalls() {
        return tokenCalls;
    }

    public static synchronized int clicks(String pushId) {
        Integer n = clicks.get(pushId);
        return n == null ? 0 : n;
    }

    private static synchronized Object setToken(StubServer.Call call) {
        String token = call.field("token"), category = call.field("categoryId"), device = call.field("deviceId");
        tokenCalls++;
        if (token == null || token.isEmpty()) return text(1, "token 不可為空");
        if (device == null || device.isEmpty()) return text(1, "deviceId 不可為空");
        boolean known = false;
        for (JsonElement c : data.getAsJsonArray("categories")) known |= c.getAsString().equals(category);
        if (!known) return text(1, "沒有此頻道");
        Map<String, String> d = new HashMap<>();
        d.put("token", token);
        d.put("categoryId", category);
        d.put("enabled", String.valueOf(Boolean.parseBoolean(call.field("enabled"))));
        d.put("mobileType", call.field("mobileType"));
        devices.put(device, d);
        return text(0, "");
    }

    private static synchronized Object collectNotice(StubServer.Call call) {
        JsonObject m = MemberApi.loggedIn(call);
        if (m == null) return text(2010, "使用者尚未登入");
        Map<String, String> n = new HashMap<>();
        n.put("token", call.field("token") == null ? "" : call.field("token"));
        n.put("enabled", String.valueOf(Boolean.parseBoolean(call.field("enabled"))));
        n.put("deviceId", call.field("deviceId"));
        memberNotice.put(m.get("Id").getAsInt(), n);
        return text(0, "");
    }

    private static synchronized Object click(StubServer.Call call) {
        String pushId = call.field("pushId");
        if (pushId == null || !data.getAsJsonObject("pushes").has(pushId)) return text(1, "沒有此推播");
        clicks.merge(pushId, 1, Integer::sum);
        return text(0, "");
    }

    private static synchronized Object beaconEvent(StubServer.Call call) {
        String key = (call.field("uuid") == null ? "" : call.field("uuid").toUpperCase()) + "/" + call.field("major") + "/" + call.field("minor");
        JsonObject events = data.getAsJsonObject("beaconEvents");
        JsonObject r = new JsonObject();
        if (!events.has(key)) {
            r.addProperty("Code", 1001);
            r.add("Data", null);
            r.addProperty("Message", "此 Beacon 沒有活動");
            return r;
        }
        r.addProperty("Code", 1000);
        r.add("Data", events.get(key).deepCopy());
        r.addProperty("Message", "");
        return r;
    }

    /** The notification services' answer: their envelope as one JSON string. */
    private static String text(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", code);
        r.addProperty("Message", message);
        return StubServer.GSON.toJson(new JsonPrimitive(r.toString()));
    }
}
