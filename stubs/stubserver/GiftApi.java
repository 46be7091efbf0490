/*
 * Keeps an in-memory gift box for the stub server. register() must run first: it loads the "gift"
 * data, copies each member's sendable orders into sendable, and binds every route. sendGift lowers
 * an order's RemainCount and stores three kinds of record: one card in cards, one trace in traces,
 * and one record per gift in gifts. A friend's gifts share one access code, and sameCode later
 * treats them as a group. The received list, redeem, reply and count handlers find those records
 * by the caller's e-mail or phone, or by the Owner that redeem sets. updateGift with type 2 or 3
 * adds the group's quantity back to the RemainCount of the order the matching trace holds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The gift box's routes of the stub server (MgmApiService): sendable gifts, sending with a greeting
 * card, the received list, accepting, returning, replying with a card, and the sender's trace. A
 * sent gift is addressed to the friend's e-mail or phone number and shows in the list of the member
 * with that address, or of the member that redeems its access code; every change is kept in memory.
 * Who asks: the member of MemberApi's ticket cookie.
 */
public final class GiftApi {
    private static JsonObject data;
    private static final Map<String, JsonArray> sendable = new LinkedHashMap<>();
    /** Every gift sent: one entry a gift (a receiver's gifts of one send share an access code), with the fields of the received list and of the trace. */
    private static final List<JsonObject> gifts = new ArrayList<>();
    /** Every trace record (one a SendGift call), by sender. */
    private static final List<JsonObject> traces = new ArrayList<>();
    private static final Map<String, JsonObject> cards = new LinkedHashMap<>();

    private GiftApi() {
    }

    public static void register() throws Exception {
        data = StubServer.data("gift").getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("sendable").entrySet()) {
            sendable.put(e.getKey(), e.getValue().getAsJsonArray().deepCopy());
        }
        StubServer.route("api/mgm/GetGiftCount", GiftApi::giftCount);
        StubServer.route("api/mgm/GetSendGift", GiftApi::sendableGifts);
        StubServer.route("api/MGM/GetGiftListHeader/*", c -> ok(data.get("header")));
        StubServer.route("api/MGM/GiftCardStyle", c -> ok(data.get("cardStyles")));
        StubServer.route("api/MGM/GetHotDeals", GiftApi::hotDeals);
        StubServer.route("api/PponDealService/GetRecomendFamiCoffeeDeals/*", GiftApi::hotDeals);
        StubServer.route("api/MGM/SendGift", GiftApi::sendGift);
        StubServer.route("api/MGM/GetGiftList", GiftApi::receivedGifts);
        StubServer.route("api/MGM/GetGift", GiftApi::redeem);
        StubServer.route("api/MGM/UpDateGift", GiftApi::updateGift);
        StubServer.route("api/MGM/GetCardMsg", GiftApi::cardMessage);
        StubServer.route("api/MGM/GetCardBySender", GiftApi::cardBySender);
        StubServer.route("api/MGM/ReplyCard", GiftApi::replyCard);
        StubServer.route("api/MGM/GetGiftWhereList", GiftApi::traceList);
        StubServer.route("api/MGM/GetGiftWhereItem", GiftApi::traceItem);
        StubServer.route("api/MGM/GetGiftItem", GiftApi::giftItem);
    }

    static JsonObject ok(JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", 1000);
        o.add("Data", payload);
        o.addProperty("Message", "");
        return o;
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", 1001);
        o.addProperty("Message", message);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
    }

    /** The id of the member logged in on the app (MemberApi's ticket cookie), or null. */
    private static String id(StubServer.Call c) {
        JsonObject m = MemberApi.loggedIn(c);
        return m == null ? null : m.get("Id").getAsString();
    }

    /** The logged-in member's record, or null. */
    private static JsonObject member(String id) {
        return id == null ? null : MemberApi.byId(Integer.parseInt(id));
    }

    private static String name(JsonObject member) {
        return member.get("LastName").getAsString() + member.get("FirstName").getAsString();
    }

    /** Whether a received gift is the member's: redeemed by the member, or addressed to its e-mail or phone. */
    private static boolean isFor(JsonObject gift, JsonObject member) {
        if (gift.has("Owner")) return gift.get("Owner").getAsString().equals(member.get("Id").getAsString());
        String to = gift.getAsJsonObject("Receive").get("AccountNumber").getAsString();
        return !to.isEmpty() && (to.equalsIgnoreCase(member.get("UserEmail").getAsString()) || to.equals(member.get("Mobile").getAsString()));
    }

    private static List<JsonObject> giftsOf(JsonObject member) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject g : gifts) if (isFor(g, member)) mine.add(g);
        return mine;
    }

    private static Object giftCount(StubServer.Call c) throws Exception {
        JsonObject me = member(id(c));
        if (me == null) return error("請先登入");
        int fresh = 0;
        Set<String> replies = new HashSet<>(); // reply cards: the gifts of one access code share theirs
        for (JsonObject g : giftsOf(me)) if (g.get("Accept").getAsInt() == 0) fresh++;
        for (JsonObject g : gifts) {
            if (g.get("SenderId").getAsString().equals(id(c)) && !g.get("ReplyMsgId").getAsString().isEmpty()) replies.add(g.get("ReplyMsgId").getAsString());
        }
        JsonObject count = new JsonObject();
        count.addProperty("AsCount", fresh);
        count.addProperty("NewGiftCount", fresh);
        count.addProperty("ReplyCardCount", replies.size());
        return ok(count);
    }

    private static Object sendableGifts(StubServer.Call c) {
        JsonArray all = new JsonArray();
        for (JsonElement g : sendable.getOrDefault(id(c), new JsonArray())) {
            if (g.getAsJsonObject().get("RemainCount").getAsInt() > 0) all.add(g);
        }
        JsonArray page = all;
        if (!"true".equals(c.field("getAll"))) {
            int size = data.get("pageSize").getAsInt();
            int from = Integer.parseInt(c.field("page") == null ? "0" : c.field("page")) * size;
            page = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) page.add(all.get(i));
        }
        JsonObject list = new JsonObject();
        list.add("GiftList", page);
        list.addProperty("TotalCount", all.size());
        return ok(list);
    }

    private static Object hotDeals(StubServer.Call c) throws Exception {
        int count = c.field("count") != null ? Integer.parseInt(c.field("count")) : data.get("hotDealCount").getAsInt();
        JsonArray deals = new JsonArray();
        for (JsonObject d : DealApi.deals()) {
            if (deals.size() < count && !d.get("SoldOut").getAsBoolean()) deals.add(d);
        }
        if (c.path.contains("FamiCoffee")) return ok(deals);
        JsonObject list = new JsonObject();
        list.add("DealList", deals);
        list.addProperty("TotalCount", deals.size());
        return ok(list);
    }

    private static Object sendGift(StubServer.Call c) throws Exception {
        JsonObject me = member(id(c));
        if (me == null) return error("請先登入");
        JsonObject post = c.json();
        JsonObject order = null;
        for (JsonElement g : sendable.getOrDefault(id(c), new JsonArray())) {
            if (g.getAsJsonObject().get("OrderId").getAsString().equals(post.has("OrderId") ? post.get("OrderId").getAsString() : "")) {
                order = g.getAsJsonObject();
            }
        }
        if (order == null) return error("查無可送出的禮物");
        JsonArray friends = post.has("MatchMemberGroup") ? post.getAsJsonArray("MatchMemberGroup") : new JsonArray();
        int total = 0;
        for (JsonElement f : friends) total += f.getAsJsonObject().get("Count").getAsInt();
        if (friends.size() == 0 || total <= 0) return error("請選擇好友");
        if (total > order.get("RemainCount").getAsInt()) return error("禮物數量不足");
        order.addProperty("RemainCount", order.get("RemainCount").getAsInt() - total);

        String time = now();
        JsonObject card = new JsonObject();
        card.addProperty("Id", UUID.randomUUID().toString());
        card.addProperty("SenderName", post.has("SenderName") ? post.get("SenderName").getAsString() : name(me));
        card.addProperty("SenderId", id(c));
        card.addProperty("SendTime", time);
        card.addProperty("Message", post.has("Message") ? post.get("Message").getAsString() : "");
        card.addProperty("MessageType", 0);
        card.addProperty("IsRead", false);
        card.add("TemplateCard", style(post.has("CardStyleId") ? post.get("CardStyleId").getAsInt() : 0));
        cards.put(card.get("Id").getAsString(), card);

        JsonObject trace = new JsonObject();
        trace.addProperty("OrderGuid", order.get("OrderId").getAsString());
        trace.addProperty("SendTime", time);
        trace.addProperty("SenderId", id(c));
        trace.addProperty("SendMsgId", card.get("Id").getAsString());
        trace.add("GiftData", order.get("GiftData"));
        trace.add("Order", order);
        JsonArray receivers = new JsonArray();
        String code = null;
        for (JsonElement f : friends) {
            JsonObject friend = f.getAsJsonObject();
            code = UUID.randomUUID().toString().substring(0, 8);
            JsonObject to = new JsonObject();
            to.addProperty("Name", friend.has("Name") ? friend.get("Name").getAsString() : "");
            to.addProperty("AccountNumber", friend.has("Value") ? friend.get("Value").getAsString() : "");
            to.addProperty("ImgUrl", "");
            // one record a gift; a friend's gifts share the access code, whose records the app's list counts
            for (int i = 0; i < friend.get("Count").getAsInt(); i++) {
                JsonObject gift = new JsonObject();
                gift.addProperty("GiftId", UUID.randomUUID().toString());
                gift.addProperty("AccessCode", code);
                gift.addProperty("SendMsgId", card.get("Id").getAsString());
                gift.addProperty("SenderId", id(c));
                gift.addProperty("SenderName", card.get("SenderName").getAsString());
                gift.addProperty("SendTime", time);
                gift.addProperty("Accept", 0);
                gift.addProperty("IsUsed", false);
                gift.addProperty("Quantity", 1);
                gift.addProperty("ReplyMsgId", "");
                gift.addProperty("ReceiveTime", "");
                gift.add("GiftData", order.get("GiftData"));
                gift.add("Receive", to);
                gifts.add(gift);
            }
            receivers.add(to);
        }
        trace.add("ReceiverList", receivers);
        // people, not gifts: the trace row prints it as "（N 人）"
        Set<String> people = new HashSet<>();
        for (JsonElement r : receivers) people.add(r.getAsJsonObject().get("AccountNumber").getAsString());
        trace.addProperty("ReceiveCount", people.size());
        traces.add(trace);
        JsonObject link = new JsonObject();
        link.addProperty("AccessLink", "https://www.deals.example/mgm/gift?asCode=" + code);
        return ok(link);
    }

    private static JsonElement style(int id) {
        for (JsonElement s : data.getAsJsonArray("cardStyles")) {
            if (s.getAsJsonObject().get("Id").getAsInt() == id) return s;
        }
        return data.getAsJsonArray("cardStyles").get(0);
    }

    /** A received gift as the received list shows it. */
    private static JsonObject received(JsonObject g) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"GiftId", "SendMsgId", "SenderName", "ReplyMsgId", "SendTime", "Accept", "AccessCode", "IsUsed", "Quantity", "GiftData"}) {
            r.add(k, g.get(k));
        }
        r.addProperty("SenderIconUrl", "");
        return r;
    }

    private static Object receivedGifts(StubServer.Call c) throws Exception {
        JsonObject me = member(id(c));
        if (me == null) return error("請先登入");
        JsonArray list = new JsonArray();
        for (JsonObject g : giftsOf(me)) list.add(received(g));
        return ok(list);
    }

    private static JsonObject byCode(String code) {
        for (JsonObject g : gifts) if (g.get("AccessCode").getAsString().equals(code)) return g;
        return null;
    }

    /** The records of the gifts that share the gift's access code: they are opened, answered and taken back together. */
    private static List<JsonObject> sameCode(JsonObject gift) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : gifts) if (g.get("AccessCode").equals(gift.get("AccessCode"))) all.add(g);
        return all;
    }

    /** Redeems a gift link's access code: the gift becomes the member's. */
    private static Object redeem(StubServer.Call c) throws Exception {
        JsonObject me = member(id(c));
        if (me == null) return error("請先登入");
        JsonObject g = byCode(c.field("asCode") == null ? c.json().has("asCode") ? c.json().get("asCode").getAsString() : "" : c.field("asCode"));
        if (g == null) return error("禮物連結無效");
        if (g.has("Owner") && !g.get("Owner").getAsString().equals(id(c))) return error("禮物已被領取");
        if (g.get("SenderId").getAsString().equals(id(c))) return error("不能領取自己送出的禮物");
        for (JsonObject o : sameCode(g)) o.addProperty("Owner", id(c));
        return ok(received(g));
    }

    /** type 1 accepts, 2 returns (by the receiver); 3 takes the gift back (by the sender, while it is new). */
    private static Object updateGift(StubServer.Call c) throws Exception {
        JsonObject me = member(id(c));
        JsonObject g = byCode(c.field("asCode"));
        if (me == null) return error("請先登入");
        if (g == null) return error("查無此禮物");
        String type = c.field("type");
        boolean sender = g.get("SenderId").getAsString().equals(id(c));
        if (("1".equals(type) || "2".equals(type)) && !isFor(g, me) || "3".equals(type) && !sender) return error("無權限");
        if (g.get("Accept").getAsInt() != 0) return error("禮物狀態已變更");
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) return error("參數錯誤");
        int quantity = 0;
        for (JsonObject o : sameCode(g)) {
            o.addProperty("Accept", Integer.parseInt(type));
            o.addProperty("ReceiveTime", now());
            quantity += o.get("Quantity").getAsInt();
        }
        if (!"1".equals(type)) {
            // a returned or recalled gift goes back to the sender's sendable count
            for (JsonObject t : traces) {
                if (t.get("SendMsgId").getAsString().equals(g.get("SendMsgId").getAsString())) {
                    JsonObject order = t.getAsJsonObject("Order");
                    order.addProperty("RemainCount", order.get("RemainCount").getAsInt() + quantity);
                }
            }
        }
        return ok(null);
    }

    private static Object cardMessage(StubServer.Call c) throws Exception {
        JsonObject card = cards.get(c.field("msgId"));
        if (member(id(c)) == null) return error("請先登入");
        if (card == null) return error("查無此卡片");
        card.addProperty("IsRead", true);
        card.addProperty("ReadTime", now());
        JsonObject detail = new JsonObject();
        detail.addProperty("ReceiveName", name(member(id(c))));
        detail.add("CardData", card);
        return ok(detail);
    }

    private static Object cardBySender(StubServer.Call c) {
        for (JsonObject card : cards.values()) {
            if (card.get("SenderId").getAsString().equals(id(c)) && card.get("SendTime").getAsString().equals(time(c))
                    && !card.has("ReferMessageId")) {
                JsonObject detail = new JsonObject();
                detail.addProperty("ReceiveName", "");
                detail.add("CardData", card);
                return ok(detail);
            }
        }
        return error("查無此卡片");
    }

    /** A receiver answers a gift's card: the reply card is kept and the sender's trace shows it. */
    private static Object replyCard(StubServer.Call c) throws Exception {
        JsonObject me = member(id(c));
        if (me == null) return error("請先登入");
        if (c.field("msg") == null || c.field("msg").trim().isEmpty()) return error("請輸入卡片內容");
        for (JsonObject g : giftsOf(me)) {
            if (g.get("SendMsgId").getAsString().equals(c.field("msgId"))) {
                JsonObject card = new JsonObject();
                card.addProperty("Id", UUID.randomUUID().toString());
                card.addProperty("SenderName", c.field("sendName"));
                card.addProperty("SenderId", id(c));
                card.addProperty("SendTime", now());
                card.addProperty("Message", c.field("msg"));
                card.addProperty("MessageType", 1);
                card.addProperty("IsRead", false);
                card.addProperty("ReferMessageId", c.field("msgId"));
                card.add("TemplateCard", style(Integer.parseInt(c.field("cardStyleId"))));
                cards.put(card.get("Id").getAsString(), card);
                for (JsonObject o : sameCode(g)) o.addProperty("ReplyMsgId", card.get("Id").getAsString());
                return ok(null);
            }
        }
        return error("查無此禮物");
    }

    /** The sendTime field: the app sends it as yyyy/MM/dd HH:mm:ss, the records keep yyyyMMdd HHmmss. */
    private static String time(StubServer.Call c) {
        return c.field("sendTime") == null ? "" : c.field("sendTime").replaceAll("[/:]", "");
    }

    private static Object traceList(StubServer.Call c) {
        if (id(c) == null) return error("請先登入");
        JsonArray list = new JsonArray();
        for (JsonObject t : traces) {
            if (!t.get("SenderId").getAsString().equals(id(c))) continue;
            JsonObject r = new JsonObject();
            for (String k : new String[]{"OrderGuid", "SendTime", "GiftData", "ReceiveCount", "ReceiverList"}) r.add(k, t.get(k));
            list.add(r);
        }
        return ok(list);
    }

    /** A send of the order at that time (to the second); of two sends in the same second, the later one. */
    private static Object traceItem(StubServer.Call c) {
        for (int i = traces.size() - 1; i >= 0; i--) {
            JsonObject t = traces.get(i);
            if (!t.get("SenderId").getAsString().equals(id(c)) || !t.get("OrderGuid").getAsString().equals(c.field("orderGuid"))
                    || !t.get("SendTime").getAsString().equals(time(c))) continue;
            JsonObject order = t.getAsJsonObject("Order");
            JsonObject d = new JsonObject();
            d.add("GiftData", t.get("GiftData"));
            d.addProperty("GiftId", t.get("OrderGuid").getAsString());
            d.add("ItemPrice", order.get("ItemPrice"));
            d.add("ItemOrigPrice", order.get("ItemOrigPrice"));
            d.add("DiscountString", order.get("DiscountString"));
            d.add("SendMsgId", t.get("SendMsgId"));
            d.addProperty("SenderName", cards.get(t.get("SendMsgId").getAsString()).get("SenderName").getAsString());
            JsonArray receivers = new JsonArray();
            for (JsonObject g : gifts) {
                if (!g.get("SendMsgId").getAsString().equals(t.get("SendMsgId").getAsString())) continue;
                JsonObject r = new JsonObject();
                for (String k : new String[]{"AccessCode", "Receive", "ReceiveTime", "ReplyMsgId", "Accept"}) r.add("AccessCode".equals(k) ? "AsCode" : k, g.get(k));
                r.addProperty("UsedTime", "");
                receivers.add(r);
            }
            d.add("ReceiverList", receivers);
            return ok(d);
        }
        return error("查無此禮物");
    }

    private static Object giftItem(StubServer.Call c) {
        JsonObject g = byCode(c.field("asCode"));
        if (g == null || id(c) == null) return error("查無此禮物");
        JsonObject d = new JsonObject();
        d.addProperty("Id", g.get("GiftId").getAsString());
        d.add("CouponBid", g.getAsJsonObject("GiftData").get("Bid"));
        return ok(d);
    }
}
