/*
 * Serves the home, event, search, favourites, message-centre and customer-service routes from the
 * "home" and "deal" data. Deals come through DealApi and the logged-in member through MemberApi.
 * State lives in static maps: coupon claims and stock, each device's copy of the messages, and
 * each member's issues. reset() rebuilds these maps, and register() calls it before binding the
 * routes. Handlers are synchronized on the class and reply through ws/api as Code, optional Data
 * and Message. The claim and message-centre handlers change that shared state. So do the
 * customer-service handlers, and updateMemberInfo changes MemberApi's member record in place.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
 * The stub server's part for home, events, search, favourites, message centre and customer
 * service: the home sections (curations, default deal list paged by area, paragraphs, hot tags,
 * rush buys, 24-hour hot deals, the pop-up news, curation entry buttons), an event's deals and its
 * cash coupons (claimed once per member, limited in number), search with keyword prompts, the
 * member's favourite list (DealApi keeps the favourites), the device's messages (read and removed
 * per device) and customer-service issues with their threads (per member). Data:
 * stubs/data/home.json, deals and curations from stubs/data/deal.json. Who is logged in comes from
 * MemberApi (the MemberTicket cookie).
 */
public final class HomeApi {
    /** WebApi codes: 1000 ok, 1001 failed, 1010 coupon not given (ResultCode says why), 2010 not logged in. WebService: 0 ok, 1 failed. */
    static final int OK = 1000, FAILED = 1001, NOT_GIVEN = 1010, NOT_LOGGED_IN = 2010, WS_OK = 0, WS_FAILED = 1;

    private static JsonObject home;
    private static JsonObject deals;
    /** member id -> discount ids the member has claimed. */
    public static final Map<Integer, Set<Integer>> claimed = new HashMap<>();
    /** discount id -> how many are left. */
    private static final Map<Integer, Integer> left = new HashMap<>();
    /** device id -> that device's messages (the data file's, as first sent to it). */
    public static final Map<String, List<JsonObject>> messages = new HashMap<>();
    /** member id -> the member's customer-service issues. */
    public static final Map<Integer, List<JsonObject>> issues = new HashMap<>();
    private static int nextServiceNo = 1;

    private HomeApi() {
    }

    public static void register() throws Exception {
        reset();
        // home
        StubServer.route("api/EventService/GetMainPageCurations/*", call -> api(OK, curations(), ""));
        StubServer.route("api/PponDealService/NewPponDealSynopsesGetDefaultList/*", HomeApi::homeDeals);
        StubServer.route("api/PponDealService/GetAppRandomParagraph/*", HomeApi::paragraphs);
        StubServer.route("api/PponDealService/GetHotTags/*", HomeApi::hotTags);
        StubServer.route("api/EventService/RushBuy/*", HomeApi::rushBuy);
        StubServer.route("api/PponDealService/GetChannel24HHotDeals", call -> hotDeals());
        StubServer.route("api/EventService/GetEventNews/*", call -> api(OK, home.get("eventNews").deepCopy(), ""));
        StubServer.route("api/EventService/GetMainPageCurationEntryInfo/*", call -> api(OK, home.get("curationButtons").deepCopy(), ""));
        // events
        StubServer.route("api/eventService/GetCurationByEventId/*", HomeApi::curation);
        StubServer.route("api/eventService/GetEventPromoDealList/*", HomeApi::eventDeals);
        StubServer.route("api/EventService/GetCurationRelayPageInfo/*", HomeApi::relayInfo);
        StubServer.route("api/eventService/GetCurationDiscountCode/*", HomeApi::claim);
        // search
        StubServer.route("API/PponDealService/PponSearch", HomeApi::search);
        StubServer.route("v1/app/GetHotSearchKey", call -> api(OK, home.get("hotSearchKeys").deepCopy(), ""));
        StubServer.route("v1/app/GetKeywordPromptList", HomeApi::prompts);
        // favourites (DealApi sets and removes them)
        StubServer.route("api/MemberService/GetMemberCollectDealList", HomeApi::favourites);
        StubServer.route("WebService/sso/MemberService.asmx/RemoveMemberCollectDealOutOfDate", HomeApi::removeEnded);
        // message centre
        String ws = "WebService/sso/MemberService.asmx/";
        StubServer.route(ws + "GetMessageList", HomeApi::messageList);
        StubServer.route(ws + "SetMessageRead", HomeApi::markRead);
        StubServer.route(ws + "RemoveMessage", HomeApi::removeMessages);
        // customer service
        String crm = "api/CustomerService/";
        StubServer.route(crm + "GetIssueList", HomeApi::issueList);
        StubServer.route(crm + "GetCategoryList", HomeApi::categories);
        StubServer.route(crm + "GetCommunicateListByServiceNo", call -> thread(call, "serviceNo"));
        StubServer.route(crm + "GetCommunicateListByOrderGuid", call -> thread(call, "orderGuid"));
        StubServer.route(crm + "CreateIssue", call -> newMessage(call, false));
        StubServer.route(crm + "CreateOrderIssue", call -> newMessage(call, true));
        StubServer.route(crm + "UpdateMemberInfo", HomeApi::updateMemberInfo);
        StubServer.route(crm + "GetNtfyValues", HomeApi::notices);
    }

    /** Loads the data anew and forgets every claim, message change and issue change. */
    public static synchronized void reset() throws Exception {
        home = StubServer.data("home").getAsJsonObject();
        deals = StubServer.data("deal").getAsJsonObject();
        claimed.clear();
        left.clear();
        for (Map.Entry<String, JsonElement> e : home.getAsJsonObject("discounts").entrySet()) {
            for (JsonElement d : e.getValue().getAsJsonArray()) {
                left.put(d.getAsJsonObject().get("DiscountId").getAsInt(), d.getAsJsonObject().get("LimitedQty").getAsInt());
            }
        }
        messages.clear();
        issues.clear();
        for (Map.Entry<String, JsonElement> e : home.getAsJsonObject("crmIssues").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement i : e.getValue().getAsJsonArray()) list.add(i.getAsJsonObject().deepCopy());
            issues.put(Integer.valueOf(e.getKey()), list);
        }
        nextServiceNo = 1;
    }

    // ---- home ----

    private static JsonArray curations() {
        JsonArray list = new JsonArray();
        for (JsonElement id : home.getAsJsonArray("curationIds")) {
            JsonObject c = curationOf(id.getAsInt());
            if (c != null) list.add(c);
        }
        return list;
    }

    /** An event as the app reads it (EventInfoDTO), with the number of its deals; null if unknown. */
    private static JsonObject curationOf(int eventId) {
        for (JsonElement e : deals.getAsJsonArray("curations")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("EventId").getAsInt() != eventId) continue;
            JsonObject out = c.deepCopy();
            out.remove("ChannelIds");
            out.remove("AreaIds");
            if (!out.has("Categories")) out.add("Categories", new JsonArray());
            out.addProperty("TotalCount", eventDealList(eventId).size());
            return out;
        }
        return null;
    }

    /** The deals on sale of an area (or of every area for none), plus those sold everywhere; in the editors' order. */
    private static synchronized Object homeDeals(StubServer.Call call) {
        Integer areaId = parseInt(call.field("areaId"));
        Integer start = parseInt(call.field("startIndex") == null ? "0" : call.field("startIndex"));
        if (start == null || start < 0 || (call.field("areaId") != null && areaId == null)) return api(FAILED, null, "查詢條件有誤");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : DealApi.deals()) {
            if (!onSale(d)) continue;
            JsonArray areas = d.getAsJsonArray("AreaIds");
            if (areaId == null || areaId <= 0 || areas.size() == 0 || has(areas, areaId)) found.add(d);
        }
        found.sort(Comparator.comparingInt(d -> d.get("Seq").getAsInt()));
        return api(OK, page(found, start, "true".equals(call.field("getAll"))), "");
    }

    private static JsonObject page(List<JsonObject> found, int start, boolean all) {
        int size = all ? Integer.MAX_VALUE : home.get("pageSize").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = start; i < found.size() && list.size() < size; i++) list.add(synopsis(found.get(i)));
        JsonObject d = new JsonObject();
        d.add("DealList", list);
        d.addProperty("TotalCount", found.size());
        return d;
    }

    /** isAll "false": the first few paragraphs; "true": all of them. */
    private static synchronized Object paragraphs(StubServer.Call call) {
        String isAll = call.field("isAll");
        if (!"true".equals(isAll) && !"false".equals(isAll)) return api(FAILED, null, "查詢條件有誤");
        JsonArray all = home.getAsJsonArray("paragraphs");
        int n = "true".equals(isAll) ? all.size() : Math.min(all.size(), home.get("firstParagraphs").getAsInt());
        JsonArray list = new JsonArray();
        for (int i = 0; i < n; i++) list.add(all.get(i).deepCopy());
        JsonObject d = new JsonObject();
        d.add("AppRandomParagraph", list);
        d.addProperty("MatchDeepLinkCount", String.valueOf(list.size()));
        d.addProperty("TotalCount", String.valueOf(all.size()));
        return api(OK, d, "");
    }

    /** isAll "true": every hot tag; "false": the top ones. */
    private static synchronized Object hotTags(StubServer.Call call) {
        String isAll = call.field("isAll");
        if (!"true".equals(isAll) && !"false".equals(isAll)) return api(FAILED, null, "查詢條件有誤");
        JsonArray all = home.getAsJsonArray("hotTags");
        int n = "true".equals(isAll) ? all.size() : Math.min(all.size(), home.get("topHotTags").getAsInt());
        JsonArray list = new JsonArray();
        for (int i = 0; i < n; i++) list.add(all.get(i).deepCopy());
        return api(OK, list, "");
    }

    /** isAll "true": the rush buy running now (ending soonest); "false": the next one to start. */
    private static synchronized Object rushBuy(StubServer.Call call) {
        String isAll = call.field("isAll");
        if (!"true".equals(isAll) && !"false".equals(isAll)) return api(FAILED, null, "查詢條件有誤");
        String now = now();
        JsonObject chosen = null;
        for (JsonElement e : home.getAsJsonArray("rushBuy")) {
            JsonObject r = e.getAsJsonObject();
            boolean running = r.get("StartTime").getAsString().compareTo(now) <= 0 && r.get("EndTime").getAsString().compareTo(now) >= 0;
            boolean upcoming = r.get("StartTime").getAsString().compareTo(now) > 0;
            if ("true".equals(isAll) ? !running : !upcoming) continue;
            String key = "true".equals(isAll) ? "EndTime" : "StartTime";
            if (chosen == null || r.get(key).getAsString().compareTo(chosen.get(key).getAsString()) < 0) chosen = r;
        }
        if (chosen == null) return api(OK, null, "目前沒有限時搶購");
        JsonObject d = new JsonObject();
        d.addProperty("BannerImagePath", chosen.get("BannerImagePath").getAsString());
        d.addProperty("StartTime", chosen.get("StartTime").getAsString());
        d.addProperty("EndTime", chosen.get("EndTime").getAsString());
        JsonArray list = new JsonArray();
        for (JsonElement b : chosen.getAsJsonArray("Bids")) {
            JsonObject deal = DealApi.deal(b.getAsString());
            if (deal != null && onSale(deal)) list.add(synopsis(deal));
        }
        d.add("DealList", list);
        return api(OK, d, "");
    }

    /** The best-selling deals on sale, for the next 24 hours. */
    private static synchronized Object hotDeals() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : DealApi.deals()) if (onSale(d) && !d.get("SoldOut").getAsBoolean()) found.add(d);
        found.sort(Comparator.comparingInt((JsonObject d) -> d.get("SoldNum").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        for (int i = 0; i < found.size() && i < home.get("hotDealsCount").getAsInt(); i++) list.add(synopsis(found.get(i)));
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ROOT);
        JsonObject d = new JsonObject();
        d.addProperty("BannerImagePath", home.get("hotDealsBannerImagePath").getAsString());
        d.addProperty("StartTime", f.format(new Date()));
        d.addProperty("EndTime", f.format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000)));
        d.add("DealList", list);
        return api(OK, d, "");
    }

    // ---- events ----

    private static synchronized Object curation(StubServer.Call call) {
        Integer eventId = parseInt(value(call, "eventId"));
        JsonObject c = eventId == null ? null : curationOf(eventId);
        if (c == null) return api(FAILED, null, "查無此活動");
        return api(OK, c, "");
    }

    private static List<JsonObject> eventDealList(int eventId) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement bids = home.getAsJsonObject("eventDeals").get(String.valueOf(eventId));
        if (bids == null) return list;
        for (JsonElement b : bids.getAsJsonArray()) {
            JsonObject d = DealApi.deal(b.getAsString());
            if (d != null && onSale(d)) list.add(d);
        }
        return list;
    }

    /** An event's deals, paged from startIndex (all with getAll). */
    private static synchronized Object eventDeals(StubServer.Call call) {
        Integer eventId = parseInt(value(call, "eventId"));
        Integer start = parseInt(value(call, "startIndex") == null ? "0" : value(call, "startIndex"));
        if (eventId == null || start == null || start < 0 || curationOf(eventId) == null) return api(FAILED, null, "查無此活動");
        return api(OK, page(eventDealList(eventId), start, "true".equals(value(call, "getAll"))), "");
    }

    /** The event's cash coupons, each with the state it has for the caller (0 can claim, 1 sold out, 2 claimed). */
    private static synchronized Object relayInfo(StubServer.Call call) {
        Integer eventId = parseInt(call.field("eventId"));
        if (eventId == null || parseInt(call.field("type")) == null || curationOf(eventId) == null) return api(FAILED, null, "查無此活動");
        JsonObject member = MemberApi.loggedIn(call);
        Set<Integer> mine = member == null ? new HashSet<>() : claimed.getOrDefault(member.get("Id").getAsInt(), new HashSet<>());
        JsonArray list = new JsonArray();
        JsonElement discounts = home.getAsJsonObject("discounts").get(String.valueOf(eventId));
        if (discounts != null) {
            for (JsonElement e : discounts.getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                int id = d.get("DiscountId").getAsInt();
                d.addProperty("LimitedQty", left.get(id));
                d.addProperty("StatusType", mine.contains(id) ? 2 : left.get(id) <= 0 ? 1 : 0);
                list.add(d);
            }
        }
        JsonObject d = new JsonObject();
        d.add("CurationDiscountList", list);
        JsonElement text = home.getAsJsonObject("relayDescription").get(String.valueOf(eventId));
        d.addProperty("EventDescription", text == null ? "" : text.getAsString());
        return api(OK, d, "");
    }

    /** Claims a cash coupon for the logged-in member: once each, while any are left. */
    private static synchronized Object claim(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return api(NOT_LOGGED_IN, null, "請先登入");
        Integer id = parseInt(call.field("discountId"));
        if (id == null || !left.containsKey(id)) return api(FAILED, null, "查無此折價券");
        Set<Integer> mine = claimed.computeIfAbsent(member.get("Id").getAsInt(), k -> new LinkedHashSet<>());
        if (mine.contains(id)) return api(NOT_GIVEN, result(2), "已領取過");
        if (left.get(id) <= 0) return api(NOT_GIVEN, result(1), "已領完");
        left.put(id, left.get(id) - 1);
        mine.add(id);
        return api(OK, result(0), "");
    }

    private static JsonObject result(int code) {
        JsonObject r = new JsonObject();
        r.addProperty("ResultCode", code);
        return r;
    }

    // ---- search ----

    /** Deals on sale whose name or tags hold the query (WebService answer: 0 ok). */
    private static synchronized Object search(StubServer.Call call) {
        String q = call.field("queryString");
        if (q == null || q.trim().isEmpty()) return ws(WS_FAILED, null, "請輸入關鍵字");
        q = q.trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject d : DealApi.deals()) {
            if (!onSale(d)) continue;
            if (d.get("DealName").getAsString().toLowerCase(Locale.ROOT).contains(q) || tags(d).contains(q)) list.add(synopsis(d));
        }
        JsonObject r = new JsonObject();
        r.addProperty("HasResult", list.size() > 0);
        r.addProperty("ResultCount", list.size());
        r.add("DealList", list);
        return ws(WS_OK, r, "");
    }

    private static String tags(JsonObject deal) {
        StringBuilder b = new StringBuilder();
        JsonObject detail = deal.getAsJsonObject("Detail");
        if (detail != null && detail.has("RelatedTags")) {
            for (JsonElement t : detail.getAsJsonArray("RelatedTags")) b.append(t.getAsString().toLowerCase(Locale.ROOT)).append(' ');
        }
        return b.toString();
    }

    /** The names of deals on sale holding the typed word (at most ten). */
    private static synchronized Object prompts(StubServer.Call call) {
        String word = call.field("word");
        if (word == null || word.trim().isEmpty()) return api(FAILED, null, "請輸入關鍵字");
        JsonArray list = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject d : DealApi.deals()) {
            String name = d.get("DealName").getAsString();
            if (onSale(d) && name.toLowerCase(Locale.ROOT).contains(word.trim().toLowerCase(Locale.ROOT)) && seen.add(name) && list.size() < 10) {
                list.add(name);
            }
        }
        return api(OK, list, "");
    }

    // ---- favourites ----

    /** The logged-in member's favourites as the list shows them (FavoriteDeal), newest first. */
    private static synchronized Object favourites(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return api(NOT_LOGGED_IN, null, "請先登入");
        List<String> bids = new ArrayList<>(DealApi.favouritesOf(member.get("Id").getAsInt()));
        JsonArray list = new JsonArray();
        for (int i = bids.size() - 1; i >= 0; i--) {
            JsonObject d = DealApi.deal(bids.get(i));
            if (d == null) continue;
            JsonObject f = new JsonObject();
            f.addProperty("Bid", d.get("Bid").getAsString());
            f.addProperty("ImagePath", d.get("ImagePath").getAsString());
            f.addProperty("DealName", d.get("DealName").getAsString());
            f.addProperty("OriPrice", d.get("OriginalPrice").getAsDouble());
            f.addProperty("Price", d.get("Price").getAsDouble());
            f.addProperty("DisplayPrice", d.get("DisplayPrice").getAsDouble());
            f.addProperty("DealEndTime", d.get("DealEndTime").getAsString());
            f.addProperty("ExchangePrice", 0.0);
            f.addProperty("ShowExchangePrice", false);
            f.addProperty("AppNotice", DealApi.reminders.contains(member.get("Id").getAsInt() + ":" + bids.get(i)));
            f.addProperty("DiscountString", d.get("DiscountString").getAsString());
            f.addProperty("DiscountDisplayType", d.get("DiscountDisplayType").getAsInt());
            list.add(f);
        }
        return api(OK, list, "");
    }

    /** Removes the logged-in member's favourites whose deals have ended. */
    private static synchronized Object removeEnded(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return ws(WS_FAILED, null, "請先登入");
        Set<String> set = DealApi.favourites.get(member.get("Id").getAsInt());
        if (set != null) {
            String now = now();
            set.removeIf(bid -> {
                JsonObject d = DealApi.deal(bid);
                return d == null || d.get("DealEndTime").getAsString().compareTo(now) < 0;
            });
        }
        return ws(WS_OK, null, "");
    }

    // ---- message centre ----

    private static List<JsonObject> messagesOf(String deviceId) {
        return messages.computeIfAbsent(deviceId, k -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement m : home.getAsJsonArray("messages")) list.add(m.getAsJsonObject().deepCopy());
            return list;
        });
    }

    private static synchronized Object messageList(StubServer.Call call) {
        String device = call.field("deviceId");
        if (device == null || device.isEmpty()) return ws(WS_FAILED, null, "缺少裝置");
        JsonArray list = new JsonArray();
        List<JsonObject> mine = new ArrayList<>(messagesOf(device));
        mine.sort(Comparator.comparing((JsonObject m) -> m.get("SendTime").getAsString()).reversed());
        for (JsonObject m : mine) list.add(m.deepCopy());
        JsonObject d = new JsonObject();
        d.add("Messages", list);
        return ws(WS_OK, d, "");
    }

    private static synchronized Object markRead(StubServer.Call call) {
        String device = call.field("deviceId");
        Integer id = parseInt(call.field("messageId"));
        if (device == null || device.isEmpty() || id == null) return ws(WS_FAILED, null, "查無此訊息");
        for (JsonObject m : messagesOf(device)) {
            if (m.get("Id").getAsInt() == id) {
                m.addProperty("IsRead", true);
                return ws(WS_OK, null, "");
            }
        }
        return ws(WS_FAILED, null, "查無此訊息");
    }

    /** messageIds: one id or several joined by ",". The app posts them as a JSON body. */
    private static synchronized Object removeMessages(StubServer.Call call) {
        String device = value(call, "deviceId");
        String ids = value(call, "messageIds");
        if (device == null || device.isEmpty() || ids == null || ids.trim().isEmpty()) return ws(WS_FAILED, null, "查無此訊息");
        Set<Integer> wanted = new HashSet<>();
        for (String s : ids.split(",")) {
            Integer id = parseInt(s);
            if (id == null) return ws(WS_FAILED, null, "格式錯誤");
            wanted.add(id);
        }
        List<JsonObject> mine = messagesOf(device);
        int before = mine.size();
        mine.removeIf(m -> wanted.contains(m.get("Id").getAsInt()));
        JsonObject d = new JsonObject();
        d.addProperty("RemovedCount", before - mine.size());
        return ws(WS_OK, d, "");
    }

    // ---- customer service ----

    private static List<JsonObject> issuesOf(JsonObject member) {
        return issues.computeIfAbsent(member.get("Id").getAsInt(), k -> new ArrayList<>());
    }

    /** type 1 general, 2 order issues of the logged-in member, newest first; News: any unread reply. */
    private static synchronized Object issueList(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return api(NOT_LOGGED_IN, null, "請先登入");
        Integer type = parseInt(call.field("type"));
        if (type == null || (type != 1 && type != 2)) return api(FAILED, null, "查詢條件有誤");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject i : issuesOf(member)) if (i.get("Type").getAsInt() == type) mine.add(i);
        mine.sort(Comparator.comparing((JsonObject i) -> i.get("ModifyTime").getAsString()).reversed());
        JsonArray list = new JsonArray();
        boolean news = false;
        for (JsonObject i : mine) {
            JsonObject item = new JsonObject();
            for (String f : new String[]{"ServiceNo", "Name", "ModifyTime", "OrderGuid", "OrderId", "MainImagePath"}) {
                if (i.has(f)) item.add(f, i.get(f));
            }
            JsonArray thread = i.getAsJsonArray("Communicate");
            item.addProperty("Content", thread.size() == 0 ? "" : thread.get(thread.size() - 1).getAsJsonObject().get("Content").getAsString());
            item.addProperty("NewMessage", i.get("NewMessage").getAsBoolean());
            news |= i.get("NewMessage").getAsBoolean();
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.add("IssueList", list);
        d.addProperty("News", news);
        return api(OK, d, "");
    }

    /** parentId "null": categories of general issues; "1": of order issues. */
    private static synchronized Object categories(StubServer.Call call) {
        String parent = call.field("parentId");
        String key = "null".equals(parent) ? "general" : "1".equals(parent) ? "order" : null;
        if (key == null) return api(FAILED, null, "查詢條件有誤");
        JsonObject d = new JsonObject();
        d.add("Category", home.getAsJsonObject("crmCategories").get(key).deepCopy());
        return api(OK, d, "");
    }

    /** The thread of one issue (by serviceNo, or by the order's guid); reading it clears its unread mark. */
    private static synchronized Object thread(StubServer.Call call, String by) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return api(NOT_LOGGED_IN, null, "請先登入");
        JsonObject body = call.json();
        String key = body.has(by) && !body.get(by).isJsonNull() ? body.get(by).getAsString() : null;
        if (key == null || key.isEmpty()) return api(FAILED, null, "查無此問題");
        JsonObject issue = findIssue(member, "serviceNo".equals(by) ? "ServiceNo" : "OrderGuid", key);
        JsonObject d = new JsonObject();
        if (issue == null) {
            if ("serviceNo".equals(by)) return api(FAILED, null, "查無此問題");
            // an order without an issue yet: its thread is empty, a first message opens it
            d.add("Communicate", new JsonArray());
            d.addProperty("OrderGuid", key);
            d.addProperty("IsGetBanner", false);
            d.addProperty("Status", 0);
            d.addProperty("TotalPage", 1);
            return api(OK, d, "");
        }
        issue.addProperty("NewMessage", false);
        d.addProperty("CategoryId", issue.get("CategoryId").getAsInt());
        d.addProperty("CategoryName", issue.get("Name").getAsString());
        d.add("Communicate", issue.getAsJsonArray("Communicate").deepCopy());
        d.addProperty("IsGetBanner", issue.has("OrderGuid"));
        for (String f : new String[]{"MainImagePath", "OrderGuid", "OrderId"}) if (issue.has(f)) d.add(f, issue.get(f));
        d.addProperty("Name", issue.get("Name").getAsString());
        d.addProperty("ModifyTime", issue.get("ModifyTime").getAsString());
        d.addProperty("Status", issue.get("Status").getAsInt());
        d.addProperty("TotalPage", 1);
        return api(OK, d, "");
    }

    private static JsonObject findIssue(JsonObject member, String field, String value) {
        for (JsonObject i : issuesOf(member)) {
            if (i.has(field) && i.get(field).getAsString().equalsIgnoreCase(value)) return i;
        }
        return null;
    }

    /**
     * A member's message: with a serviceNo (or an order guid that has an issue) it is added to that
     * thread, otherwise it opens a new issue of the chosen category. A closed issue (Status 4) takes
     * no more messages. The answer carries the issue's service number (a general issue's sender wants data).
     */
    private static synchronized Object newMessage(StubServer.Call call, boolean order) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return api(NOT_LOGGED_IN, null, "請先登入");
        JsonObject body = call.json();
        String content = str(body, "content").trim();
        String image = str(body, "image");
        if (content.isEmpty() && image.isEmpty()) return api(FAILED, null, "請輸入問題內容");
        String key = order ? str(body, "orderGuid") : str(body, "serviceNo");
        if (order && key.isEmpty()) return api(FAILED, null, "缺少訂單");
        JsonObject issue = key.isEmpty() ? null : findIssue(member, order ? "OrderGuid" : "ServiceNo", key);
        if (!order && !key.isEmpty() && issue == null) return api(FAILED, null, "查無此問題");
        if (issue != null && issue.get("Status").getAsInt() == 4) return api(FAILED, null, "此問題已結案");
        String now = now();
        if (issue == null) {
            int categoryId = body.has("categoryId") ? body.get("categoryId").getAsInt() : 0;
            String name = categoryName(order ? "order" : "general", categoryId);
            if (name == null) return api(FAILED, null, "請選擇問題類別");
            issue = new JsonObject();
            issue.addProperty("ServiceNo", String.format(Locale.ROOT, "N%04d", nextServiceNo++));
            issue.addProperty("Type", order ? 2 : 1);
            issue.addProperty("CategoryId", categoryId);
            issue.addProperty("Name", name);
            issue.addProperty("Status", 1);
            issue.addProperty("NewMessage", false);
            if (order) issue.addProperty("OrderGuid", key);
            // the order's number, which the list's row shows, from the order the guid names
            JsonObject ordered = order ? OrderApi.order(key) : null;
            if (ordered != null) issue.add("OrderId", ordered.get("OrderId"));
            issue.add("Communicate", new JsonArray());
            issuesOf(member).add(issue);
        }
        JsonObject message = new JsonObject();
        message.addProperty("Content", content);
        message.addProperty("CreateTime", now);
        message.addProperty("Method", 1);
        message.addProperty("ImageUrl", image.isEmpty() ? "" : "https://localhost/crm/" + issue.get("ServiceNo").getAsString() + ".jpg");
        message.addProperty("SmallImageUrl", "");
        issue.getAsJsonArray("Communicate").add(message);
        issue.addProperty("ModifyTime", now);
        return api(OK, issue.get("ServiceNo"), "");
    }

    private static String categoryName(String kind, int id) {
        for (JsonElement c : home.getAsJsonObject("crmCategories").getAsJsonArray(kind)) {
            if (c.getAsJsonObject().get("ParentId").getAsInt() == id) return c.getAsJsonObject().get("ParentName").getAsString();
        }
        return null;
    }

    /** The member's name (both parts), e-mail and mobile, kept on the member (MemberApi's record). */
    private static synchronized Object updateMemberInfo(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return api(NOT_LOGGED_IN, null, "請先登入");
        JsonObject body = call.json();
        String first = str(body, "firstName").trim(), last = str(body, "lastName").trim();
        String email = str(body, "email").trim(), mobile = str(body, "mobile").trim();
        if (first.isEmpty() || last.isEmpty()) return api(FAILED, null, "請輸入姓名");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return api(FAILED, null, "Email 格式有誤");
        if (!mobile.isEmpty() && !mobile.matches("09\\d{8}")) return api(FAILED, null, "手機號碼格式有誤");
        member.addProperty("FirstName", first);
        member.addProperty("LastName", last);
        member.addProperty("UserEmail", email);
        if (!mobile.isEmpty()) member.addProperty("Mobile", mobile);
        return api(OK, null, "");
    }

    /** Unread-notice counts: "Service" = issues with an unread reply. */
    private static synchronized Object notices(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return api(NOT_LOGGED_IN, null, "請先登入");
        int unread = 0;
        for (JsonObject i : issuesOf(member)) if (i.get("NewMessage").getAsBoolean()) unread++;
        JsonObject n = new JsonObject();
        n.addProperty("Category", "Service");
        n.addProperty("Count", unread);
        JsonArray list = new JsonArray();
        list.add(n);
        return api(OK, list, "");
    }

    // ---- helpers ----

    /** A list entry: the deal without its detail, plans and the server's own fields. */
    private static JsonObject synopsis(JsonObject deal) {
        JsonObject s = deal.deepCopy();
        for (String f : new String[]{"Detail", "Combo", "ChannelId", "AreaIds", "Acquisitions"}) s.remove(f);
        return s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ROOT).format(new Date());
    }

    /** Started and not yet ended (a sold-out deal stays in the lists). */
    private static boolean onSale(JsonObject deal) {
        String now = now();
        return deal.get("DealStartTime").getAsString().compareTo(now) <= 0 && deal.get("DealEndTime").getAsString().compareTo(now) >= 0;
    }

    private static boolean has(JsonArray ids, int id) {
        for (JsonElement e : ids) if (e.getAsInt() == id) return true;
        return false;
    }

    /** A field of the JSON body, or of the form. */
    private static String value(StubServer.Call call, String name) {
        JsonObject body = call.json();
        if (body.has(name) && !body.get(name).isJsonNull()) return body.get(name).getAsString();
        return call.field(name);
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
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
}
