/*
 * register has to run before any route is served, because it calls reset to load the JSON data
 * that every handler reads from the static fields; reset can be called again later to reload that
 * data and empty the favourites, reminders and beacon joins. Handlers read their input from the
 * call's form or query fields, some looking in the JSON body first, and build a Code/Data/Message
 * answer through ws, with api adding a Version block for the category and city routes. Deal routes
 * go through deals() and deal(), which matches a bid case-insensitively after trimming it; the
 * list and recommend routes also keep only deals whose start and end times, compared as text,
 * enclose the current time.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stub server's deals part: the channels' category trees, the channel deal lists (filtered by
 * area, classification and acquisition, sorted and paged as asked), a deal's detail, its
 * recommended and guess-you-like lists, its combo plans and a member's promo URL of it, the channel
 * curations, the city list and the member's favourite deals. Data: stubs/data/deal.json and deal_cities.json. Favourites
 * are kept in memory per member ({@link #favourites}) and show in later detail answers; who is
 * logged in comes from MemberApi (the MemberTicket cookie).
 */
public final class DealApi {
    /** WebApi codes the app handles (1000 ok); 1140: no such deal. WebService: 0 ok, 1 failed. */
    static final int OK = 1000, FAILED = 1001, NO_DEAL = 1140, WS_OK = 0, WS_FAILED = 1;

    private static JsonObject data;
    private static JsonObject cities;
    /** The FamilyMart beacon event (ExplanationActivity): its stores and pokeballs. */
    private static JsonObject fami;
    /** Members (or "guest") that joined the beacon event; the first join unlocks the offer. */
    public static final Set<String> famiJoined = new HashSet<>();
    /** member id -> bids of the member's favourite deals, in the order they were added. */
    public static final Map<Integer, Set<String>> favourites = new HashMap<>();
    /** "member id:bid" of the favourites whose reminder (the notice flag) is on. */
    public static final Set<String> reminders = new HashSet<>();

    private DealApi() {
    }

    public static void register() throws Exception {
        reset();
        StubServer.route("api/ppon/PponChannelCategoryData/*", call -> categories());
        StubServer.route("api/PponDealService/PponDealSynopsesGetList/*", DealApi::dealList);
        StubServer.route("api/PponDealService/PponDealGetByBidJSon/*", DealApi::detail);
        StubServer.route("api/PponDealService/GetRecommendDealListByBid/*", DealApi::recommend);
        StubServer.route("api/PponDealService/GetDealPromoUrl", DealApi::promoUrl);
        StubServer.route("WebService/PponDealService.asmx/ComboDealMainGetByMainDealId", DealApi::combos);
        StubServer.route("api/eventService/GetCurationsByChannel/*", DealApi::curations);
        StubServer.route("api/location/CityListWithTownship", call -> api(OK, cities.get("cities"), "", "Location", cities.get("version").getAsString()));
        StubServer.route("WebService/sso/MemberService.asmx/SetMemberCollectDeal", DealApi::setFavourite);
        StubServer.route("WebService/sso/MemberService.asmx/RemoveMemberCollectDeal", DealApi::removeFavourite);
        StubServer.route("api/EventService/GetBeaconEventStores", call -> famiEvent(call) ? api(OK, fami.get("stores"), "") : api(FAILED, null, "查無此活動"));
        StubServer.route("api/EventService/GetBeaconEventPokeballs", call -> famiEvent(call) ? api(OK, pokeballs("pokeballs"), "") : api(FAILED, null, "查無此活動"));
        StubServer.route("api/EventService/JoinBeaconEvent", DealApi::joinFamiEvent);
        StubServer.route("api/pcp/GetCardGroupForReceive", DealApi::receiveGroup);
    }

    /** Loads the data anew and forgets every favourite. */
    public static synchronized void reset() throws Exception {
        data = StubServer.data("deal").getAsJsonObject();
        cities = StubServer.data("deal_cities").getAsJsonObject();
        fami = StubServer.data("deal_fami").getAsJsonObject();
        favourites.clear();
        reminders.clear();
        famiJoined.clear();
    }

    /** The favourite bids of a member (empty when none). */
    public static synchronized Set<String> favouritesOf(int memberId) {
        return new LinkedHashSet<>(favourites.getOrDefault(memberId, new LinkedHashSet<>()));
    }

    // ---- channels and lists ----

    private static synchronized Object categories() {
        JsonObject d = new JsonObject();
        d.add("CategoryNodes", data.get("channels").deepCopy());
        d.addProperty("NodeType", 0);
        return api(OK, d, "", "PponChannelCategory", data.get("categoryVersion").getAsString());
    }

    private static synchronized Object dealList(StubServer.Call call) {
        Integer channelId = parseInt(call.field("channelId"));
        JsonObject channel = channelId == null ? null : channel(channelId);
        Integer sortBy = parseInt(call.field("sortBy") == null ? "0" : call.field("sortBy"));
        Integer start = parseInt(call.field("startIndex") == null ? "0" : call.field("startIndex"));
        List<Integer> categories = ids(call.field("categories"));
        List<Integer> filters = ids(call.field("filters"));
        if (channel == null || sortBy == null || sortBy < 0 || sortBy > 5 || start == null || start < 0
                || categories == null || filters == null) {
            return api(FAILED, null, "查詢條件有誤");
        }
        Integer areaId = parseInt(call.field("areaId"));
        Set<Integer> locationIds = treeIds(channel, 5);
        Set<Integer> classificationIds = treeIds(channel, 6);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject deal : deals()) {
            if (deal.get("ChannelId").getAsInt() != channelId || !onSale(deal)) continue;
            if (areaId != null && areaId > 0 && locationIds.contains(areaId) && !has(deal, "AreaIds", areaId)) continue;
            boolean ok = true;
            for (int id : categories) {
                if (id <= 0) continue;
                if (locationIds.contains(id) && !has(deal, "AreaIds", id)) ok = false;
                else if (classificationIds.contains(id) && !has(deal, "Categories", id)) ok = false;
                else if (!locationIds.contains(id) && !classificationIds.contains(id)) ok = false;
            }
            for (int id : filters) if (!has(deal, "Acquisitions", id)) ok = false;
            if (ok) found.add(deal);
        }
        found.sort(sorter(sortBy));
        int pageSize = "true".equals(call.field("getAll")) ? Integer.MAX_VALUE : data.get("pageSize").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && page.size() < pageSize; i++) page.add(synopsis(found.get(i)));
        JsonObject d = new JsonObject();
        d.add("DealList", page);
        d.addProperty("TotalCount", found.size());
        return api(OK, d, "");
    }

    private static Comparator<JsonObject> sorter(int sortBy) {
        Comparator<JsonObject> seq = Comparator.comparingInt(d -> d.get("Seq").getAsInt());
        switch (sortBy) {
            case 1: // newest first
                return Comparator.comparing((JsonObject d) -> d.get("DealStartTime").getAsString()).reversed().thenComparing(seq);
            case 2: // most sold first
                return Comparator.comparingInt((JsonObject d) -> d.get("SoldNum").getAsInt()).reversed().thenComparing(seq);
            case 3: // deepest discount first
                return Comparator.comparingDouble((JsonObject d) -> d.get("Price").getAsDouble() / d.get("OriginalPrice").getAsDouble()).thenComparing(seq);
            case 4:
                return Comparator.comparingDouble((JsonObject d) -> d.get("Price").getAsDouble()).reversed().thenComparing(seq);
            case 5:
                return Comparator.comparingDouble((JsonObject d) -> d.get("Price").getAsDouble()).thenComparing(seq);
            default: // recommended: the editors' order
                return seq;
        }
    }

    // ---- one deal ----

    private static synchronized Object detail(StubServer.Call call) {
        JsonObject body = call.json();
        String bid = body.has("bid") ? body.get("bid").getAsString() : call.field("bid");
        JsonObject deal = deal(bid);
        if (deal == null) return api(NO_DEAL, null, "查無此檔次");
        JsonObject d = deal.getAsJsonObject("Detail").deepCopy();
        d.add("DealListInfo", synopsis(deal));
        JsonObject member = MemberApi.loggedIn(call);
        d.addProperty("IsCollected", member != null && favouritesOf(member.get("Id").getAsInt()).contains(bid.toLowerCase(Locale.ROOT)));
        JsonObject related = data.getAsJsonObject("related").getAsJsonObject(deal.get("Bid").getAsString());
        if (related != null) for (Map.Entry<String, JsonElement> e : related.entrySet()) d.add(e.getKey(), e.getValue().deepCopy());
        return api(OK, d, "");
    }

    /** Other deals of the channel on sale: type "1" (guess you like) those sharing a classification, "0" (recommended) its best sellers. */
    private static synchronized Object recommend(StubServer.Call call) {
        JsonObject deal = deal(call.field("bid"));
        String type = call.field("type");
        if (deal == null || !("0".equals(type) || "1".equals(type))) return api(FAILED, null, "查無此檔次");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject other : deals()) {
            if (other == deal || !onSale(other) || other.get("ChannelId").getAsInt() != deal.get("ChannelId").getAsInt()) continue;
            if ("1".equals(type) && !sharesCategory(deal, other)) continue;
            found.add(other);
        }
        found.sort("1".equals(type) ? sorter(0) : sorter(2));
        JsonArray list = new JsonArray();
        for (int i = 0; i < found.size() && i < 6; i++) list.add(synopsis(found.get(i)));
        JsonObject d = new JsonObject();
        d.add("DealList", list);
        d.addProperty("TotalCount", list.size());
        return api(OK, d, "");
    }

    /** A logged-in member's promo URL of a deal (UrlType "1", bonus feedback: it names the member); none for a guest or an unknown deal. */
    private static synchronized Object promoUrl(StubServer.Call call) {
        JsonObject body = call.json();
        JsonObject deal = deal(body.has("bid") ? body.get("bid").getAsString() : call.field("bid"));
        JsonObject member = MemberApi.loggedIn(call);
        if (deal == null || member == null) return api(FAILED, null, "無法取得分享網址");
        JsonObject d = new JsonObject();
        d.addProperty("Url", "https://" + call.header("Host") + "/deal/" + deal.get("Bid").getAsString() + "?rsrc=" + member.get("Id").getAsInt());
        d.addProperty("UrlType", "1");
        return api(OK, d, "");
    }

    private static synchronized Object combos(StubServer.Call call) {
        JsonObject deal = deal(call.field("bid"));
        if (deal == null) return ws(WS_FAILED, null, "查無此檔次");
        JsonObject d = new JsonObject();
        d.addProperty("MainDealGuid", deal.get("Bid").getAsString());
        d.addProperty("SoldNumShow", deal.get("SoldNum").getAsInt());
        d.addProperty("IsAdjusted", false);
        d.addProperty("IsGroupCoupon", false);
        d.addProperty("ShowUnit", deal.get("ShowUnit").getAsString());
        d.add("ComboDeals", deal.has("Combo") ? deal.get("Combo").deepCopy() : new JsonArray());
        return ws(WS_OK, d, "");
    }

    private static synchronized Object curations(StubServer.Call call) {
        JsonObject body = call.json();
        Integer channelId = parseInt(body.has("channelId") && !body.get("channelId").isJsonNull() ? body.get("channelId").getAsString() : call.field("channelId"));
        Integer areaId = parseInt(body.has("areaId") && !body.get("areaId").isJsonNull() ? body.get("areaId").getAsString() : call.field("areaId"));
        if (channelId == null && areaId == null) return api(FAILED, null, "缺少頻道");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("curations")) {
            JsonObject c = e.getAsJsonObject();
            if (channelId != null && !has(c, "ChannelIds", channelId)) continue;
            if (areaId != null && c.getAsJsonArray("AreaIds").size() > 0 && !has(c, "AreaIds", areaId)) continue;
            list.add(c.deepCopy());
        }
        return api(OK, list, "");
    }

    // ---- favourites ----

    private static synchronized Object setFavourite(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return ws(WS_FAILED, null, "請先登入");
        JsonObject deal = deal(call.field("bid"));
        if (deal == null) return ws(WS_FAILED, null, "查無此檔次");
        Set<String> set = favourites.computeIfAbsent(member.get("Id").getAsInt(), k -> new LinkedHashSet<>());
        String bid = deal.get("Bid").getAsString().toLowerCase(Locale.ROOT);
        if ("false".equals(call.field("collect"))) set.remove(bid);
        else set.add(bid);
        if ("true".equals(call.field("notice"))) reminders.add(member.get("Id").getAsInt() + ":" + bid);
        else reminders.remove(member.get("Id").getAsInt() + ":" + bid);
        return ws(WS_OK, null, "");
    }

    /** bidList: "['bid1','bid2']", or one bid. */
    private static synchronized Object removeFavourite(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return ws(WS_FAILED, null, "請先登入");
        JsonArray bids;
        String raw = call.field("bidList");
        if (raw == null || raw.trim().isEmpty()) return ws(WS_FAILED, null, "格式錯誤");
        try {
            bids = JsonParser.parseString(raw).getAsJsonArray();
        } catch (RuntimeException e) {
            // the deal page sends one bid as it is
            bids = new JsonArray();
            bids.add(raw.trim());
        }
        Set<String> set = favourites.computeIfAbsent(member.get("Id").getAsInt(), k -> new LinkedHashSet<>());
        for (JsonElement b : bids) set.remove(b.getAsString().toLowerCase(Locale.ROOT));
        return ws(WS_OK, null, "");
    }

    // ---- the FamilyMart beacon event ----

    private static boolean famiEvent(StubServer.Call call) {
        return fami.get("event").getAsString().equals(call.field("eventName"));
    }

    private static JsonObject pokeballs(String key) {
        JsonObject o = new JsonObject();
        JsonElement list = fami.get(key);
        o.add("PokeballList", list == null ? new JsonArray() : list);
        return o;
    }

    /** A join needs the event and a position; the first join of a member (or guest) unlocks the offer. */
    private static synchronized Object joinFamiEvent(StubServer.Call call) {
        if (!famiEvent(call)) return api(FAILED, null, "查無此活動");
        try {
            Double.parseDouble(call.field("longitude"));
            Double.parseDouble(call.field("latitude"));
        } catch (RuntimeException e) {
            return api(FAILED, null, "缺少位置");
        }
        JsonObject member = MemberApi.loggedIn(call);
        String who = member == null ? "guest" : member.get("Id").getAsString();
        if (!famiJoined.add(who)) return api(OK, pokeballs("none"), "");
        return api(OK, pokeballs("unlock"), "");
    }

    // ---- receiving a card group's card (ReceiveAvtivity) ----

    /**
     * A card group of the cards' data (stubs/data/card.json) as the receive page reads it: its cards,
     * its stores with the distance from the given position, and whether the member holds its card.
     */
    private static Object receiveGroup(StubServer.Call call) throws Exception {
        int groupId;
        double lon, lat;
        try {
            groupId = Integer.parseInt(call.field("groupId"));
            lon = Double.parseDouble(call.field("longitude"));
            lat = Double.parseDouble(call.field("latitude"));
        } catch (RuntimeException e) {
            return api(FAILED, null, "資料錯誤");
        }
        JsonObject group = null;
        for (JsonElement g : StubServer.data("card").getAsJsonObject().getAsJsonArray("groups")) {
            if (g.getAsJsonObject().get("GroupId").getAsInt() == groupId) group = g.getAsJsonObject();
        }
        if (group == null) return api(FAILED, null, "查無此資料");
        JsonObject d = new JsonObject();
        for (String key : new String[]{"GroupId", "SellerName", "OfferDescription", "IconImagePath", "BackgroundColor",
                "BackgroundImagePath", "Cards", "CardValidDate"}) {
            d.add(key, group.get(key));
        }
        d.addProperty("SellerCardType", 0);
        d.add("SellerImagePath", group.get("BrandImagePath"));
        JsonArray intro = new JsonArray();
        if (group.has("BrandInfo")) intro.add(group.get("BrandInfo"));
        d.add("SellerIntro", intro);
        d.add("SellerServiceImgThumbnailPath", new JsonArray());
        d.add("SellerSrndgThumbnailPath", new JsonArray());
        d.add("DealList", new JsonArray());
        d.addProperty("CompanyName", group.get("SellerName").getAsString());
        d.addProperty("Phone", "");
        d.addProperty("Email", "");
        d.addProperty("LastModifyTime", group.get("Cards").getAsJsonArray().get(0).getAsJsonObject().get("OpenTime").getAsString());
        JsonArray stores = new JsonArray();
        for (JsonElement e : group.getAsJsonArray("Stores")) {
            JsonObject st = e.getAsJsonObject().deepCopy();
            JsonObject c = st.getAsJsonObject("Coordinates");
            if (!st.has("Address")) st.addProperty("Address", "");
            if (!st.has("Phone")) st.addProperty("Phone", "");
            if (lon != 0 || lat != 0) {
                double km = distanceKm(lat, lon, c.get("Latitude").getAsDouble(), c.get("Longitude").getAsDouble());
                st.addProperty("DistanceDesc", String.format(Locale.ROOT, "%.1f公里", km));
            }
            stores.add(st);
        }
        d.add("Stores", stores);
        d.addProperty("StoreCount", stores.size());
        JsonObject member = MemberApi.loggedIn(call);
        d.addProperty("IsApply", member != null && CardApi.holds(member.get("Id").getAsInt(), groupId));
        return api(OK, d, "");
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- helpers ----

    static List<JsonObject> deals() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("deals")) list.add(e.getAsJsonObject());
        return list;
    }

    static JsonObject deal(String bid) {
        if (bid == null) return null;
        for (JsonObject d : deals()) if (d.get("Bid").getAsString().equalsIgnoreCase(bid.trim())) return d;
        return null;
    }

    private static JsonObject channel(int id) {
        for (JsonElement e : data.getAsJsonArray("channels")) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** Every node id, at any depth, of the channel's tree of that node type (5 location, 6 classification). */
    private static Set<Integer> treeIds(JsonObject channel, int nodeType) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement e : channel.getAsJsonArray("NodeDatas")) {
            if (e.getAsJsonObject().get("NodeType").getAsInt() == nodeType) collect(e.getAsJsonObject(), ids);
        }
        return ids;
    }

    private static void collect(JsonObject nodeData, Set<Integer> ids) {
        for (JsonElement n : nodeData.getAsJsonArray("CategoryNodes")) {
            ids.add(n.getAsJsonObject().get("Id").getAsInt());
            if (n.getAsJsonObject().has("NodeDatas")) {
                for (JsonElement sub : n.getAsJsonObject().getAsJsonArray("NodeDatas")) collect(sub.getAsJsonObject(), ids);
            }
        }
    }

    /** Started and not yet ended (a sold-out deal stays in the lists). */
    private static boolean onSale(JsonObject deal) {
        String now = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ROOT).format(new Date());
        return deal.get("DealStartTime").getAsString().compareTo(now) <= 0 && deal.get("DealEndTime").getAsString().compareTo(now) >= 0;
    }

    private static boolean sharesCategory(JsonObject a, JsonObject b) {
        for (JsonElement c : a.getAsJsonArray("Categories")) if (has(b, "Categories", c.getAsInt())) return true;
        return false;
    }

    private static boolean has(JsonObject o, String field, int id) {
        if (!o.has(field)) return false;
        for (JsonElement e : o.getAsJsonArray(field)) if (e.getAsInt() == id) return true;
        return false;
    }

    /** A list entry: the deal without its detail, plans and the server's own fields; its sold count also as SoldNumShow, as the older rows read it. */
    private static JsonObject synopsis(JsonObject deal) {
        JsonObject s = deal.deepCopy();
        for (String f : new String[]{"Detail", "Combo", "ChannelId", "AreaIds", "Acquisitions"}) s.remove(f);
        s.addProperty("SoldNumShow", deal.get("SoldNum").getAsInt());
        return s;
    }

    /** A JSON array of ids ("[3,4]"), an empty list for no value, null when malformed. */
    private static List<Integer> ids(String json) {
        List<Integer> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return list;
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) list.add(e.getAsInt());
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject ws(int code, JsonElement d, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        if (d != null) o.add("Data", d);
        o.addProperty("Message", message);
        return o;
    }

    private static JsonObject api(int code, JsonElement d, String message) {
        return ws(code, d, message);
    }

    private static JsonObject api(int code, JsonElement d, String message, String item, String version) {
        JsonObject o = ws(code, d, message);
        JsonObject v = new JsonObject();
        v.addProperty("Item", item);
        v.addProperty("Version", version);
        o.add("Version", v);
        return o;
    }
}
