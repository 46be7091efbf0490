package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stub server's cards part: the membership card groups (list by region and category, brands,
 * filter data, offer, deposit and point pages), receiving a card (login, terms consent, already
 * held), the member's own card list (its order, removing cards), the member's card QR code (token, polling, terms) and the Shinkong coupon's QR code.
 * Data from stubs/data/card.json; cards received, consents and QR tokens are kept in memory.
 * Who asks: the member of the MemberTicket cookie (MemberApi). The store that scans a member's QR
 * code is no part of the app: {@link #storeScans} and {@link #storeCompletes} act for it.
 */
public final class CardApi {
    /** WebService codes: 0 OK; WebApi codes: 1000 OK. */
    static final int WS_OK = 0, WS_FAILED = 1, WS_NOT_LOGGED_IN = 2, API_OK = 1000, API_FAILED = 1001,
            API_NOT_LOGGED_IN = 1100, API_TOKEN_UNKNOWN = 1110, ALREADY_HELD = 1031, NEEDS_CONSENT = 5099;
    /** PollUserStatusEnum values. */
    static final String WAITING = "0", START = "1", AGREE = "2", COMPLETE = "4", TOKEN_EXPIRED = "5";

    private static JsonObject data;
    /** member id -> agreed to the card terms. */
    private static final Map<Integer, Boolean> agreed = new HashMap<>();
    /** member id -> card group ids held. */
    private static final Map<Integer, Set<Integer>> held = new HashMap<>();
    /** QR token -> its state (member, group, expiry, store, transaction). */
    private static final Map<String, JsonObject> tokens = new LinkedHashMap<>();
    /** Shinkong order guid -> times its code was refreshed. */
    private static final Map<String, Integer> skmRefreshes = new HashMap<>();
    /** member id -> the group ids of the cards in the order the member set. */
    private static final Map<Integer, List<Integer>> order = new HashMap<>();
    private static int tokenSeq = 0;

    private CardApi() {
    }

    public static void register() throws Exception {
        reset();
        String pcp = "WebService/PcpService.asmx/";
        StubServer.route(pcp + "MembershipCardGroupListV2", CardApi::groupList);
        StubServer.route(pcp + "MembershipCardQueryData", call -> ws(WS_OK, queryData(memberId(call)), ""));
        StubServer.route(pcp + "MembershipCardBrandList", CardApi::brandList);
        StubServer.route(pcp + "MembershipCardOffer", CardApi::offer);
        StubServer.route(pcp + "MembershipCardPoint", CardApi::point);
        StubServer.route(pcp + "MembershipCardDeposit", CardApi::deposit);
        StubServer.route(pcp + "AgreeMembershipCard", CardApi::agree);
        StubServer.route(pcp + "ApplyCardByGroupIdV2", CardApi::apply);
        StubServer.route(pcp + "UserMembershipCardList", CardApi::userCardList);
        StubServer.route(pcp + "DeleteUserMembershipCard", CardApi::deleteUserCards);
        StubServer.route(pcp + "SetUserMembershipCardSequence", CardApi::setUserCardSequence);
        StubServer.route("api/PCP/GetMemberShipCardAgreement", call -> {
            JsonObject d = new JsonObject();
            d.addProperty("MatterContent", data.get("agreement").getAsString());
            return ws(API_OK, d, "");
        });
        StubServer.route("api/pcp/GetUserToken", CardApi::userToken);
        StubServer.route("api/pcp/PollUserStatus", CardApi::poll);
        StubServer.route("api/pcp/AcceptMemberShipCard", CardApi::accept);
        StubServer.route("api/pcp/GetRecommendCurations/*", CardApi::curations);
        StubServer.route("WebService/ZeroPayService.asmx/RefreshSKMCoupon", CardApi::refreshSkm);
    }

    /** Loads the data anew and forgets every card received, consent, token and refresh. */
    public static synchronized void reset() throws Exception {
        data = StubServer.data("card").getAsJsonObject();
        agreed.clear();
        held.clear();
        tokens.clear();
        skmRefreshes.clear();
        order.clear();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("holders").entrySet()) {
            int id = Integer.parseInt(e.getKey());
            JsonObject h = e.getValue().getAsJsonObject();
            agreed.put(id, h.get("agreed").getAsBoolean());
            Set<Integer> cards = new HashSet<>();
            for (JsonElement c : h.getAsJsonArray("cards")) cards.add(c.getAsInt());
            held.put(id, cards);
        }
    }

    /** Whether the member holds the card of that group now. */
    public static synchronized boolean holds(int memberId, int groupId) {
        return held.getOrDefault(memberId, new HashSet<>()).contains(groupId);
    }

    /** The group ids of the member's cards in the order their list shows them. */
    public static synchronized List<Integer> cardOrder(int memberId) {
        return heldInOrder(memberId);
    }

    /** Whether the member agreed to the card terms. */
    public static synchronized boolean hasAgreed(int memberId) {
        return agreed.getOrDefault(memberId, false);
    }

    /** The token of the member's last QR code, or null. */
    public static synchronized String lastToken(int memberId) {
        String last = null;
        for (Map.Entry<String, JsonObject> e : tokens.entrySet())
            if (e.getValue().get("member").getAsInt() == memberId) last = e.getKey();
        return last;
    }

    /** The store side: a store scans the member's QR code (token). */
    public static synchronized void storeScans(String token, String storeName) {
        JsonObject t = tokens.get(token);
        if (t != null) t.addProperty("store", storeName);
    }

    /** The store side: the store ends the transaction it started on that QR code. */
    public static synchronized void storeCompletes(String token, String item, int price) {
        JsonObject t = tokens.get(token);
        if (t == null || !t.has("store")) return;
        JsonObject trans = new JsonObject();
        trans.addProperty("SellerName", t.get("store").getAsString());
        trans.addProperty("DepositMenuName", item);
        trans.addProperty("Price", price);
        trans.addProperty("CreatedTime", "2026/12/17 10:00");
        trans.addProperty("UserToken", token);
        t.add("trans", trans);
    }

    // ---- card groups ----

    private static synchronized Object groupList(StubServer.Call call) {
        int region = parse(call.field("regionId")), category = parse(call.field("category"));
        int start = Math.max(parse(call.field("startIndex")), 0);
        boolean all = "true".equalsIgnoreCase(call.field("getAll"));
        Integer member = memberId(call);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (region > 0 && g.get("RegionId").getAsInt() != region) continue;
            if (category > 0 && g.get("CategoryId").getAsInt() != category) continue;
            list.add(groupItem(g, member));
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < list.size() && (all || i < start + 10); i++) page.add(list.get(i));
        JsonObject d = new JsonObject();
        d.add("MembershipCardList", page);
        d.addProperty("TotalCount", list.size());
        return ws(WS_OK, d, "");
    }

    private static JsonObject groupItem(JsonObject g, Integer member) {
        JsonObject o = new JsonObject();
        int id = g.get("GroupId").getAsInt();
        o.addProperty("GroupId", id);
        for (String k : new String[]{"SellerName", "OfferDescription", "AvailableService", "BackgroundColor",
                "BackgroundImagePath", "IconImagePath"}) o.add(k, g.get(k));
        o.addProperty("SellerFullCardThumbnailPath", "");
        o.add("SellerImagePath", g.get("BrandImagePath"));
        boolean holds = member != null && holds(member, id);
        o.addProperty("IsApply", holds);
        if (holds) o.addProperty("UserCardId", member * 1000 + id);
        o.add("Stores", g.get("Stores"));
        for (String k : new String[]{"SellerServiceImgPath", "SellerServiceImgThumbnailPath", "SellerSrndgImgPath",
                "SellerSrndgThumbnailPath"}) if (g.has(k)) o.add(k, g.get(k));
        return o;
    }

    private static synchronized JsonObject queryData(Integer member) {
        JsonObject d = new JsonObject();
        JsonObject region = new JsonObject();
        region.add("Version", version("Region"));
        region.add("RegionList", data.get("regions"));
        JsonObject category = new JsonObject();
        category.add("Version", version("Category"));
        category.add("CategoryList", data.get("categories"));
        d.add("Region", region);
        d.add("Category", category);
        JsonArray recommend = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonArray cards = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject();
                if (g.get("CategoryId").getAsInt() == c.getAsJsonObject().get("Id").getAsInt()) cards.add(groupItem(g, member));
            }
            if (cards.size() == 0) continue;
            JsonObject r = c.getAsJsonObject().deepCopy();
            r.addProperty("DefaultImagePath", "");
            r.add("MembershipCardList", cards);
            recommend.add(r);
        }
        JsonObject r = new JsonObject();
        r.add("CategoryList", recommend);
        d.add("Recommend", r);
        return d;
    }

    private static synchronized Object brandList(StubServer.Call call) {
        boolean all = "true".equalsIgnoreCase(call.field("isAll"));
        JsonArray brands = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (!all && !g.get("Brand").getAsBoolean()) continue;
            JsonObject b = new JsonObject();
            b.addProperty("GroupId", g.get("GroupId").getAsInt());
            b.addProperty("BrandName", g.get("SellerName").getAsString());
            b.add("BrandInfo", g.get("BrandInfo"));
            b.add("BrandImagePath", g.get("BrandImagePath"));
            b.add("LogoImagePath", g.get("LogoImagePath"));
            b.addProperty("StoreCount", g.getAsJsonArray("Stores").size());
            brands.add(b);
        }
        return ws(WS_OK, brands, "");
    }

    // ---- one card's pages: the rules come from the group, the history from the member's use ----

    private static synchronized Object offer(StubServer.Call call) {
        JsonObject g = group(parse(call.field("groupId")));
        if (g == null) return ws(WS_FAILED, null, "查無此熟客卡");
        JsonObject use = usage(call, g);
        JsonObject d = new JsonObject();
        d.addProperty("GroupId", g.get("GroupId").getAsInt());
        d.add("Cards", g.get("Cards"));
        d.add("Remark", g.get("Remark"));
        d.add("CardValidDate", g.get("CardValidDate"));
        d.addProperty("CurrentLevel", use == null ? 0 : use.get("CurrentLevel").getAsInt());
        d.addProperty("OrderCount", use == null ? 0 : use.get("OrderCount").getAsInt());
        d.addProperty("AmountTotal", use == null ? 0 : use.get("AmountTotal").getAsDouble());
        JsonObject next = nextCard(g, use == null ? 0 : use.get("CurrentLevel").getAsInt());
        d.addProperty("OrderNeeded", next == null ? 0 : Math.max(0, next.get("OrderNeeded").getAsInt() - (use == null ? 0 : use.get("OrderCount").getAsInt())));
        d.addProperty("AmountNeeded", next == null ? 0 : (int) Math.max(0, next.get("AmountNeeded").getAsDouble() - (use == null ? 0 : use.get("AmountTotal").getAsDouble())));
        return ws(WS_OK, d, "");
    }

    private static synchronized Object point(StubServer.Call call) {
        JsonObject g = group(parse(call.field("groupId")));
        if (g == null) return ws(WS_FAILED, null, "查無此熟客卡");
        JsonObject use = usage(call, g);
        JsonObject d = new JsonObject();
        d.add("PointActiveContent", g.get("PointActiveContent"));
        d.addProperty("TotalPoint", use == null ? 0 : use.get("TotalPoint").getAsInt());
        d.add("TransHistory", use == null ? new JsonArray() : use.get("TransHistory"));
        return ws(WS_OK, d, "");
    }

    private static synchronized Object deposit(StubServer.Call call) {
        JsonObject g = group(parse(call.field("groupId")));
        if (g == null) return ws(WS_FAILED, null, "查無此熟客卡");
        JsonObject use = usage(call, g);
        JsonObject d = new JsonObject();
        d.add("DepositActiveContent", g.get("DepositActiveContent"));
        d.addProperty("TotalDeposit", use == null ? 0 : use.get("TotalDeposit").getAsInt());
        d.add("DepositList", use == null ? new JsonArray() : use.get("DepositList"));
        return ws(WS_OK, d, "");
    }

    /** The member's use of a card they hold, or null (not logged in, not held, nothing used yet). */
    private static JsonObject usage(StubServer.Call call, JsonObject g) {
        Integer member = memberId(call);
        if (member == null || !holds(member, g.get("GroupId").getAsInt())) return null;
        JsonElement u = data.getAsJsonObject("usage").get(member + "-" + g.get("GroupId").getAsInt());
        if (u != null) return u.getAsJsonObject();
        JsonObject none = new JsonObject();
        for (String k : new String[]{"OrderCount", "AmountTotal", "CurrentLevel", "TotalPoint", "TotalDeposit"}) none.addProperty(k, 0);
        none.add("TransHistory", new JsonArray());
        none.add("DepositList", new JsonArray());
        return none;
    }

    private static JsonObject nextCard(JsonObject g, int level) {
        for (JsonElement c : g.getAsJsonArray("Cards"))
            if (c.getAsJsonObject().get("Level").getAsInt() > level) return c.getAsJsonObject();
        return null;
    }

    // ---- receiving a card ----

    private static synchronized Object agree(StubServer.Call call) {
        Integer member = memberId(call);
        if (member == null) return ws(WS_NOT_LOGGED_IN, null, "請先登入");
        agreed.put(member, "true".equalsIgnoreCase(call.field("isAgree")));
        return ws(WS_OK, null, "");
    }

    /** groupId: a JSON array of group ids, e.g. "[101]". */
    private static synchronized Object apply(StubServer.Call call) {
        Integer member = memberId(call);
        if (member == null) return ws(API_NOT_LOGGED_IN, null, "請先登入");
        JsonArray ids;
        try {
            ids = JsonParser.parseString(call.field("groupId") == null ? "" : call.field("groupId")).getAsJsonArray();
        } catch (RuntimeException e) {
            return ws(API_FAILED, null, "資料錯誤");
        }
        if (ids.size() == 0) return ws(API_FAILED, null, "資料錯誤");
        for (JsonElement id : ids) if (group(id.getAsInt()) == null) return ws(API_FAILED, null, "查無此熟客卡");
        if (!hasAgreed(member)) return ws(NEEDS_CONSENT, null, "請先同意熟客卡使用條款");
        Set<Integer> cards = held.computeIfAbsent(member, k -> new HashSet<>());
        boolean allHeld = true;
        for (JsonElement id : ids) allHeld &= !cards.add(id.getAsInt());
        return allHeld ? ws(ALREADY_HELD, null, "已領取過熟客卡") : ws(API_OK, null, "");
    }

    // ---- the member's own cards ----

    /** Logged in: the cards held (in the member's order, else by group) and the groups not held; else the groups. */
    private static synchronized Object userCardList(StubServer.Call call) {
        Integer member = memberId(call);
        JsonObject d = new JsonObject();
        d.addProperty("IsLogin", member != null);
        JsonArray cards = new JsonArray(), promos = new JsonArray();
        if (member != null) {
            for (int id : heldInOrder(member)) cards.add(userCard(member, group(id), cards.size() + 1));
        }
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (member != null && holds(member, g.get("GroupId").getAsInt())) continue;
            JsonObject p = new JsonObject();
            for (String k : new String[]{"GroupId", "SellerName", "OfferDescription", "IconImagePath", "BackgroundColor", "BackgroundImagePath"}) p.add(k, g.get(k));
            p.addProperty("StoreCount", g.getAsJsonArray("Stores").size());
            p.addProperty("IsApply", false);
            promos.add(p);
        }
        d.add("UserCardList", cards);
        d.add("PromoGroupList", promos);
        return ws(member == null ? WS_NOT_LOGGED_IN : WS_OK, d, member == null ? "請先登入" : "");
    }

    /** userCardIds: a JSON array of the member's user card ids; every one must be a card the member holds. */
    private static synchronized Object deleteUserCards(StubServer.Call call) {
        Integer member = memberId(call);
        if (member == null) return ws(WS_NOT_LOGGED_IN, null, "請先登入");
        List<Integer> ids = heldGroups(member, call.field("userCardIds"));
        if (ids == null) return ws(WS_FAILED, null, "查無此熟客卡");
        held.getOrDefault(member, new HashSet<>()).removeAll(ids);
        return ws(WS_OK, null, "");
    }

    /** userCardIds: all the member's user card ids in their new order; answers the list in that order. */
    private static synchronized Object setUserCardSequence(StubServer.Call call) {
        Integer member = memberId(call);
        if (member == null) return ws(WS_NOT_LOGGED_IN, null, "請先登入");
        List<Integer> ids = heldGroups(member, call.field("userCardIds"));
        if (ids == null || ids.size() != held.getOrDefault(member, new HashSet<>()).size()) return ws(WS_FAILED, null, "資料錯誤");
        order.put(member, ids);
        return userCardList(call);
    }

    /** The group ids of the user card ids (member * 1000 + group id), or null if one is not held or the text is no JSON array. */
    private static List<Integer> heldGroups(int member, String userCardIds) {
        List<Integer> groups = new ArrayList<>();
        try {
            for (JsonElement id : JsonParser.parseString(userCardIds == null ? "" : userCardIds).getAsJsonArray()) {
                int groupId = id.getAsInt() - member * 1000;
                if (id.getAsInt() / 1000 != member || !holds(member, groupId) || groups.contains(groupId)) return null;
                groups.add(groupId);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return groups;
    }

    private static List<Integer> heldInOrder(int member) {
        List<Integer> ids = new ArrayList<>(held.getOrDefault(member, new HashSet<>()));
        List<Integer> set = order.getOrDefault(member, new ArrayList<>());
        ids.sort(Comparator.comparingInt((Integer id) -> set.contains(id) ? set.indexOf(id) : set.size()).thenComparingInt(id -> id));
        return ids;
    }

    /** A held card as the list shows it: the group's look and the offer of the member's level. */
    private static JsonObject userCard(int member, JsonObject g, int seq) {
        JsonObject use = data.getAsJsonObject("usage").has(member + "-" + g.get("GroupId").getAsInt())
                ? data.getAsJsonObject("usage").getAsJsonObject(member + "-" + g.get("GroupId").getAsInt()) : null;
        int level = Math.max(use == null ? 0 : use.get("CurrentLevel").getAsInt(), 1);
        JsonObject card = nextCard(g, level - 1);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"SellerName", "IconImagePath", "BackgroundColor"}) o.add(k, g.get(k));
        o.addProperty("SellerCardType", 0);
        o.addProperty("SellerFullCardThumbnailPath", "");
        o.add("SellerImagePath", g.get("BrandImagePath"));
        o.addProperty("UserCardId", member * 1000 + g.get("GroupId").getAsInt());
        o.addProperty("UserSeq", seq);
        o.addProperty("Level", level);
        o.addProperty("Modified", false);
        if (card != null) {
            o.add("MembershipCardId", card.get("CardId"));
            for (String k : new String[]{"Enabled", "PaymentPercent", "OtherPremiums", "Instruction", "OpenTime", "CloseTime"}) o.add(k, card.get(k));
        }
        return o;
    }

    // ---- my QR code ----

    private static synchronized Object userToken(StubServer.Call call) {
        Integer member = memberId(call);
        if (member == null) return ws(API_NOT_LOGGED_IN, null, "請先登入");
        int groupId = parse(call.field("groupId"));
        if (groupId > 0 && !holds(member, groupId)) return ws(API_FAILED, null, "尚未領取熟客卡");
        String token = "tk" + member + "-" + (++tokenSeq);
        String code = String.format("%06d", (member * 7919 + tokenSeq * 104729) % 1000000);
        JsonObject t = new JsonObject();
        t.addProperty("member", member);
        t.addProperty("group", groupId);
        t.addProperty("expires", System.currentTimeMillis() + data.get("tokenSeconds").getAsLong() * 1000);
        tokens.put(token, t);
        JsonObject d = new JsonObject();
        d.addProperty("Token", token);
        d.addProperty("CardQRCodeUrl", "http://localhost/pcp/card?code=" + code);
        d.addProperty("CardQRCodeImage", "");
        d.addProperty("ExpiredTime", Long.toString(t.get("expires").getAsLong()));
        return ws(API_OK, d, "");
    }

    /** Waiting until a store scans; terms first; then started; then complete once the store ends it. */
    private static synchronized Object poll(StubServer.Call call) {
        JsonObject t = tokens.get(call.field("token") == null ? "" : call.field("token"));
        if (t == null) return ws(API_TOKEN_UNKNOWN, null, "token 不存在");
        int member = t.get("member").getAsInt();
        JsonObject polling = new JsonObject();
        polling.addProperty("PollingId", tokenSeq);
        polling.addProperty("ExpiredTime", Long.toString(t.get("expires").getAsLong()));
        polling.addProperty("UserCardId", t.get("group").getAsInt() > 0 ? member * 1000 + t.get("group").getAsInt() : 0);
        JsonObject d = new JsonObject();
        d.addProperty("GroupId", t.get("group").getAsInt());
        d.add("PollingUserData", polling);
        String action;
        if (System.currentTimeMillis() > t.get("expires").getAsLong() && !t.has("store")) {
            action = TOKEN_EXPIRED;
        } else if (!t.has("store")) {
            action = WAITING;
        } else if (!hasAgreed(member)) {
            action = AGREE;
        } else if (t.has("trans")) {
            action = COMPLETE;
            d.add("TransDataDTO", t.get("trans"));
            d.addProperty("TransTitle", "交易完成");
            d.addProperty("TransMessage", t.getAsJsonObject("trans").get("DepositMenuName").getAsString());
            d.addProperty("TransType", 1);
        } else {
            action = START;
        }
        polling.addProperty("Action", action);
        if (t.has("store")) d.addProperty("StoreName", t.get("store").getAsString());
        d.addProperty("UserServiceInfo", t.has("store") ? "店家處理中" : "");
        return ws(API_OK, d, "");
    }

    private static synchronized Object accept(StubServer.Call call) {
        JsonObject t = tokens.get(call.field("token") == null ? "" : call.field("token"));
        if (t == null) return ws(API_TOKEN_UNKNOWN, null, "token 不存在");
        agreed.put(t.get("member").getAsInt(), true);
        return ws(API_OK, null, "");
    }

    /** Curations related to the transaction of a token: those of the card's category come first. */
    private static synchronized Object curations(StubServer.Call call) {
        if (tokens.get(call.field("token") == null ? "" : call.field("token")) == null) return ws(API_TOKEN_UNKNOWN, null, "token 不存在");
        return ws(API_OK, data.get("curations"), "");
    }

    // ---- Shinkong coupon ----

    /** A new QR code for a coupon the member holds, valid for skmCodeSeconds. */
    private static synchronized Object refreshSkm(StubServer.Call call) {
        String guid = call.field("OrderGuid");
        JsonElement c = guid == null ? null : data.getAsJsonObject("skmCoupons").get(guid);
        if (c == null) return ws(WS_FAILED, null, "查無此兌換券");
        if (!c.getAsJsonObject().get("SequenceNumber").getAsString().equals(call.field("SequenceNumber")))
            return ws(WS_FAILED, null, "序號錯誤");
        Integer member = memberId(call);
        if (member == null || member != c.getAsJsonObject().get("Member").getAsInt()) return ws(WS_NOT_LOGGED_IN, null, "請先登入");
        int n = skmRefreshes.merge(guid, 1, Integer::sum);
        JsonObject d = new JsonObject();
        d.addProperty("QrCode", skmCode(guid, n));
        d.addProperty("QrCodeExpireTime", Long.toString(System.currentTimeMillis() + data.get("skmCodeSeconds").getAsLong() * 1000));
        return ws(WS_OK, d, "");
    }

    /** A coupon ordered at checkout (PayApi): its code is refreshed like the data's own. Answers its first code. */
    static synchronized String addSkmCoupon(String guid, String sequence, int member) {
        JsonObject c = new JsonObject();
        c.addProperty("SequenceNumber", sequence);
        c.addProperty("Member", member);
        data.getAsJsonObject("skmCoupons").add(guid, c);
        return skmCode(guid, 0);
    }

    private static String skmCode(String guid, int n) {
        return "SKM" + Math.abs(guid.hashCode() % 10000) + "-" + n;
    }

    // ---- helpers ----

    private static Integer memberId(StubServer.Call call) {
        JsonObject m = MemberApi.loggedIn(call);
        return m == null ? null : m.get("Id").getAsInt();
    }

    private static JsonObject group(int id) {
        for (JsonElement e : data.getAsJsonArray("groups"))
            if (e.getAsJsonObject().get("GroupId").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject version(String item) {
        JsonObject v = new JsonObject();
        v.addProperty("Item", item);
        v.addProperty("Version", 1);
        return v;
    }

    private static int parse(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject ws(int code, JsonElement d, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        if (d != null) o.add("Data", d);
        o.addProperty("Message", message);
        return o;
    }
}
