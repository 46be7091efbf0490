/*
 * Answers the voucher web-service routes from one JSON tree loaded from voucher.json, which also
 * holds the changing state: each member's favourites and used lists live under its members object,
 * and use counts live in each voucher's CurrentQuantity, so reset() restores all of it by
 * reloading the file. Routes that need a member go through withLogin, which takes the class lock
 * and hands on the logged-in member object; the other route handlers are synchronized themselves.
 * Lookups of a voucher or seller scan the arrays in file order by string id, and row() builds the
 * copy the app reads. Every answer is wrapped by OrderApi.ws.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stub server's voucher part (the old VoucherService web service): a voucher event with its
 * seller, stores (distance from the point sent) and the member's state, collecting / dropping a
 * favourite and using a voucher, a member's collected or used vouchers, and the sellers that hold
 * vouchers (of an event, of a category, nearest first around a point; the recommended ones; one
 * seller's vouchers). The data is stubs/data/voucher.json; each member's favourites and uses are
 * kept in memory until {@link #reset()}. An unknown voucher or seller gets the failure code (1),
 * an action without a login the "not logged in" answer (2010).
 */
public final class VoucherApi {
    private static JsonObject data;

    private VoucherApi() {
    }

    public static void register() throws Exception {
        reset();
        String ws = "WebService/sso/VoucherService.asmx/";
        StubServer.route(ws + "GetViewVoucherSellerByEventId", VoucherApi::event);
        StubServer.route(ws + "SetFavorite", call -> withLogin(call, m -> setFavorite(m, call.field("voucherId"), call.field("collectStatus"))));
        StubServer.route(ws + "UseCoupon", call -> withLogin(call, m -> use(m, call.field("voucherId"), call.field("orderStatus"))));
        // Used vouchers are listed only when orderStatus is "1"; any other or missing value lists
        // the collected ones.
        StubServer.route(ws + "GetFavoriteVouchers", call -> withLogin(call, m -> favorites(m, "1".equals(call.field("orderStatus")))));
        StubServer.route(ws + "GetSellers", VoucherApi::sellers);
        StubServer.route(ws + "GetRecommendedSellers", call -> recommended());
        StubServer.route(ws + "GetSellerVouchers", call -> sellerVouchers(call.field("sellerId")));
    }

    /** Loads the data file anew: every favourite and use is forgotten. */
    public static synchronized void reset() throws Exception {
        data = StubServer.data("voucher").getAsJsonObject();
    }

    /** A member's collected ("favorites") or used ("used") voucher ids, as the server now holds them. */
    public static synchronized JsonArray ofMember(int memberId, String list) {
        JsonObject members = data.getAsJsonObject("members");
        // The first request for a member, even one that only reads, adds an empty entry to data,
        // and it stays there until reset.
        if (!members.has(String.valueOf(memberId))) {
            JsonObject m = new JsonObject();
            m.add("favorites", new JsonArray());
            m.add("used", new JsonArray());
            members.add(String.valueOf(memberId), m);
        }
        // The array is the live one inside data, not a copy, so anything a caller adds or removes
        // shows in later answers.
        return members.getAsJsonObject(String.valueOf(memberId)).getAsJsonArray(list);
    }

    private static synchronized Object event(StubServer.Call call) {
        JsonObject v = voucher(call.field("eventId"));
        // The eventId is matched against voucher Ids, because an event and a voucher are the same
        // record here.
        if (v == null) return OrderApi.ws(OrderApi.WS_FAILED, null, "查無此優惠券");
        JsonObject e = row(v);
        e.addProperty("SellerDescription", seller(v.get("SellerId").getAsString()).get("description").getAsString());
        double[] at = point(call.field("latitude"), call.field("longitude"));
        for (JsonElement s : e.getAsJsonArray("EventStores")) {
            JsonObject store = s.getAsJsonObject();
            store.addProperty("Id", v.get("SellerId").getAsString());
            // With no usable point, the stores get no Distance fields.
            if (at == null) continue;
            double d = distance(at, Double.parseDouble(store.get("Latitude").getAsString()), Double.parseDouble(store.get("Longitude").getAsString()));
            store.addProperty("Distance", d);
            // Example: 850.4 m gives "850m"; 1234 m gives Math.round(12.34) = 12, then 12 / 10.0 =
            // "1.2km".
            store.addProperty("DistanceDesc", d < 1000 ? Math.round(d) + "m" : Math.round(d / 100) / 10.0 + "km");
        }
        JsonObject member = MemberApi.loggedIn(call);
        // UserFavoriteState is added only for a logged-in caller; other callers get the event
        // without it.
        if (member != null) e.add("UserFavoriteState", state(member, v));
        return OrderApi.ws(OrderApi.WS_OK, e, "");
    }

    /** collectStatus 0 (Initial) collects the voucher, 1 (Disabled) drops it. */
    private static Object setFavorite(JsonObject member, String voucherId, String status) {
        JsonObject v = voucher(voucherId);
        // A status other than 0 or 1 gets the same failure answer as an unknown voucher.
        if (v == null || !("0".equals(status) || "1".equals(status))) return OrderApi.ws(OrderApi.WS_FAILED, null, "查無此優惠券");
        JsonArray favorites = ofMember(member.get("Id").getAsInt(), "favorites");
        // Removing first and then adding keeps the id in favourites at most once, so collecting
        // twice is harmless; status 1 stops after the removal.
        favorites.remove(v.get("Id"));
        if ("0".equals(status)) favorites.add(v.get("Id"));
        return OrderApi.ws(OrderApi.WS_OK, state(member, v), "");
    }

    /** orderStatus 1 (Used): a one-time voucher is used once; a limited one while any is left. */
    private static Object use(JsonObject member, String voucherId, String status) {
        JsonObject v = voucher(voucherId);
        if (v == null || !"1".equals(status)) return OrderApi.ws(OrderApi.WS_FAILED, null, "查無此優惠券");
        JsonArray used = ofMember(member.get("Id").getAsInt(), "used");
        int mode = v.get("Mode").getAsInt();
        // Modes 1 and 2 refuse a second use by the same member; any other mode may be used again,
        // and each use adds the id once more to used and raises Count in state().
        if ((mode == 1 || mode == 2) && used.contains(v.get("Id"))) return OrderApi.ws(OrderApi.WS_FAILED, null, "此優惠券已使用");
        // The quantity is kept on the voucher object that all members share: with MaxQuantity 3
        // and CurrentQuantity 3 the use is refused, and with CurrentQuantity 2 it becomes 3 and
        // the use succeeds. A voucher with a positive MaxQuantity must carry CurrentQuantity.
        if (v.has("MaxQuantity") && v.get("MaxQuantity").getAsInt() > 0) {
            if (v.get("CurrentQuantity").getAsInt() >= v.get("MaxQuantity").getAsInt()) return OrderApi.ws(OrderApi.WS_FAILED, null, "優惠券已兌換完畢");
            v.addProperty("CurrentQuantity", v.get("CurrentQuantity").getAsInt() + 1);
        }
        used.add(v.get("Id"));
        return OrderApi.ws(OrderApi.WS_OK, state(member, v), "");
    }

    private static Object favorites(JsonObject member, boolean usedOnes) {
        JsonArray out = new JsonArray();
        // Ids whose voucher is not in the data are skipped; an id used several times gives one row
        // for each use.
        for (JsonElement id : ofMember(member.get("Id").getAsInt(), usedOnes ? "used" : "favorites")) {
            JsonObject v = voucher(id.getAsString());
            if (v != null) out.add(row(v));
        }
        return OrderApi.ws(OrderApi.WS_OK, out, "");
    }

    /** Sellers with vouchers: of the event, of the category ("", 0 or the filter's -1: all), nearest first around the point. */
    private static synchronized Object sellers(StubServer.Call call) {
        String eventId = call.field("eventId"), category = call.field("categoryId");
        final double[] at = point(call.field("latitude"), call.field("longitude"));
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sellers")) {
            JsonObject s = e.getAsJsonObject();
            // Sellers without vouchers are dropped here, which keeps vouchers.get(0) below from
            // failing.
            if (vouchersOf(s.get("id").getAsString()).size() == 0) continue;
            // eventIds are compared as numbers, so eventId "12" matches 12; a non-numeric eventId
            // is looked up as -1.
            if (eventId != null && !eventId.isEmpty() && !s.getAsJsonArray("eventIds").contains(new com.google.gson.JsonPrimitive(eventId.matches("\\d+") ? Integer.parseInt(eventId) : -1))) continue;
            if (category != null && !category.isEmpty() && !category.matches("0|-1") && !s.get("categoryId").getAsString().equals(category)) continue;
            found.add(s);
        }
        // Without a point, sellers stay in file order; List.sort is stable, so sellers at equal
        // distances also keep that order.
        if (at != null) found.sort(java.util.Comparator.comparingDouble(s -> distance(at, s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble())));
        JsonArray out = new JsonArray();
        for (JsonObject s : found) {
            JsonArray vouchers = vouchersOf(s.get("id").getAsString());
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "latitude", "longitude"}) o.add(k, s.get(k));
            o.addProperty("couponCount", vouchers.size());
            // couponContent is the Contents of the seller's first voucher in file order.
            o.add("couponContent", vouchers.get(0).getAsJsonObject().get("Contents"));
            out.add(o);
        }
        return OrderApi.ws(OrderApi.WS_OK, out, "");
    }

    private static synchronized Object recommended() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("sellers")) {
            JsonObject s = e.getAsJsonObject();
            // Every seller must carry a boolean recommended field.
            if (!s.get("recommended").getAsBoolean() || vouchersOf(s.get("id").getAsString()).size() == 0) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "imagePath"}) o.add(k, s.get(k));
            out.add(o);
        }
        return OrderApi.ws(OrderApi.WS_OK, out, "");
    }

    private static synchronized Object sellerVouchers(String sellerId) {
        if (seller(sellerId) == null) return OrderApi.ws(OrderApi.WS_FAILED, null, "查無此店家");
        JsonArray out = new JsonArray();
        for (JsonElement v : vouchersOf(sellerId)) {
            JsonObject r = row(v.getAsJsonObject());
            // These rows drop EventStores, unlike the event answer, which fills in the store
            // distances.
            r.remove("EventStores");
            r.addProperty("SellerDescription", seller(sellerId).get("description").getAsString());
            out.add(r);
        }
        return OrderApi.ws(OrderApi.WS_OK, out, "");
    }

    // ---- helpers ----

    private interface MemberHandler {
        Object handle(JsonObject member) throws Exception;
    }

    /**
     * As a static synchronized method, this holds the class lock for the whole handler call, which
     * covers setFavorite, use and favorites, since they are not synchronized themselves.
     */
    private static synchronized Object withLogin(StubServer.Call call, MemberHandler handler) throws Exception {
        JsonObject member = MemberApi.loggedIn(call);
        return member == null ? OrderApi.ws(OrderApi.NOT_LOGGED_IN, null, "使用者尚未登入") : handler.handle(member);
    }

    /** A voucher as the app reads it: its fields, its seller's name, and the members that collected it counted in. */
    private static JsonObject row(JsonObject v) {
        // Working on a copy lets SellerName and the raised AttentionCount be set without changing
        // the voucher in data.
        JsonObject r = v.deepCopy();
        r.addProperty("SellerName", seller(v.get("SellerId").getAsString()).get("name").getAsString());
        int collected = 0;
        for (String id : data.getAsJsonObject("members").keySet()) {
            if (ofMember(Integer.parseInt(id), "favorites").contains(v.get("Id"))) collected++;
        }
        // Example: AttentionCount 5 in the file and two members with the voucher in their
        // favourites give 7.
        r.addProperty("AttentionCount", v.get("AttentionCount").getAsInt() + collected);
        return r;
    }

    private static JsonObject state(JsonObject member, JsonObject v) {
        int id = member.get("Id").getAsInt(), uses = 0;
        // Uses are counted rather than just looked for, because vouchers of other modes can appear
        // in used more than once.
        for (JsonElement u : ofMember(id, "used")) if (u.equals(v.get("Id"))) uses++;
        JsonObject s = new JsonObject();
        s.addProperty("EventId", v.get("Id").getAsInt());
        s.addProperty("IsCollect", ofMember(id, "favorites").contains(v.get("Id")));
        s.addProperty("EventIsUsed", uses > 0);
        s.addProperty("Count", uses);
        return s;
    }

    /**
     * Ids are compared as strings, so "7" matches a numeric Id 7; a null id matches nothing and
     * gives null.
     */
    private static JsonObject voucher(String id) {
        for (JsonElement e : data.getAsJsonArray("vouchers")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray vouchersOf(String sellerId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("vouchers")) {
            if (e.getAsJsonObject().get("SellerId").getAsString().equals(sellerId)) out.add(e);
        }
        return out;
    }

    private static JsonObject seller(String id) {
        for (JsonElement e : data.getAsJsonArray("sellers")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The point sent (latitude, longitude), or null when none is. */
    private static double[] point(String latitude, String longitude) {
        try {
            // A missing field reaches parseDouble as null, and a non-numeric one fails to parse;
            // both throw a RuntimeException, so a bad value in either coordinate gives null.
            return new double[]{Double.parseDouble(latitude), Double.parseDouble(longitude)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Metres between two points (equirectangular, enough for a city). */
    private static double distance(double[] at, double latitude, double longitude) {
        // The longitude difference is shortened by the cosine of the mean latitude. Example: 0.01°
        // of longitude at latitude 25° gives about 0.000158 rad, which times 6371000 m is about
        // 1008 m.
        double x = Math.toRadians(longitude - at[1]) * Math.cos(Math.toRadians((latitude + at[0]) / 2));
        double y = Math.toRadians(latitude - at[0]);
        return Math.sqrt(x * x + y * y) * 6371000;
    }
}
