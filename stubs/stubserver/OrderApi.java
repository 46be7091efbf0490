/*
 * Answers the order, coupon-code, refund and write-off routes that register binds, from a
 * JsonObject that reset loads and the handlers then change in place, so register or reset must run
 * before any request. Most handlers go through withLogin, which holds the class lock, answers code
 * 2010 without a login and otherwise passes the member on; mine, byOrderId and ordersOf keep to
 * orders whose MemberId equals the member's Id. PayApi adds orders through addOrder. Each reply is
 * the ws envelope of Code, a deep copy of Data and Message, with 0 as success for WebService
 * routes and 1000 for api routes.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stub server's order part: the member's orders (list, group counts, detail, delivery history),
 * the coupon codes (FamilyMart / Hi-Life codes, sending coupons by mail and SMS), refunds (types,
 * reasons, banks, the refund request) and the merchant write-off of coupons at a store. The data is
 * stubs/data/order.json; changes (codes used, coupons written off, refunds asked for, SMS sent) are
 * kept in memory until {@link #reset()}. Who asks: the member logged in through MemberApi (its
 * MemberTicket cookie); an order of another member is not found, and a request without a login gets
 * the "not logged in" answer (2010).
 */
public final class OrderApi {
    static final int WS_OK = 0, WS_FAILED = 1, OK = 1000, FAILED = 1001, NOT_LOGGED_IN = 2010;
    /** OrderEnums.CouponUsedType: CanUsed, Used, WaitForRefund, FamilyMartCoffee. */
    static final int CAN_USED = 1, USED = 6, WAIT_FOR_REFUND = 7, COFFEE_USED = 9;
    /** OrderEnums.OrderStatus: AllUsed, WaitForRefund. */
    static final int ALL_USED = 6, ORDER_WAIT_FOR_REFUND = 9;

    private static JsonObject data;
    private static int codeSerial;

    private OrderApi() {
    }

    public static void register() throws Exception {
        reset();
        String ws = "WebService/sso/MemberService.asmx/";
        String api = "api/MemberService2/";
        String refund = "api/UserRefund/";
        StubServer.route(api + "GetMemberOrders", call -> withLogin(call, false, m -> memberOrders(m, call.field("subFilterType"))));
        StubServer.route(api + "GetMemberOrderOverview", call -> withLogin(call, false, OrderApi::overview));
        StubServer.route(ws + "CouponListMainGroupCountByGrouping", call -> withLogin(call, true, m -> gateway(m, "true".equals(call.field("isLatest")))));
        StubServer.route(ws + "CouponListGetByCountType", call -> withLogin(call, true, m -> byCountType(m, call.field("countType"), "true".equals(call.field("isLatest")))));
        StubServer.route(ws + "GetMemberOrderByOrderGuidV2", call -> withLogin(call, true, m -> detail(m, call.field("guid"))));
        StubServer.route(ws + "GetWmsDeliveryHistory", call -> withLogin(call, true, m -> history(m, call.field("guid"), call.field("shipNo"))));
        StubServer.route(ws + "SendPponCouponEMail", call -> withLogin(call, true, m -> sendMail(m, call)));
        StubServer.route(ws + "SendPponCouponSMS", call -> withLogin(call, true, m -> sendSms(m, call)));
        StubServer.route("api/Fami/GetFamiGroupBarcode", call -> withLogin(call, false, m -> useCodes(m, call.field("orderGuid"), call.field("exchangeCount"), false)));
        StubServer.route("api/HiLife/GetHiLifePincode", call -> withLogin(call, false, m -> useCodes(m, call.field("orderGuid"), call.field("exchangeCount"), true)));
        StubServer.route(refund + "IsAllowRefund", call -> withLogin(call, false, m -> allowRefund(m, call.field("OrderId"))));
        StubServer.route(refund + "GetApiRefundTypeList", call -> withLogin(call, false, m -> refundTypes(m, call.field("OrderId"))));
        StubServer.route(refund + "IsShowCreditNote", call -> withLogin(call, false, m -> creditNote(m, call.field("OrderGuid"))));
        StubServer.route(refund + "GetRefundReason", call -> api(OK, data.get("refundReasons"), ""));
        StubServer.route(refund + "BankInfoGetMainList", call -> api(OK, data.get("banks"), ""));
        StubServer.route(refund + "BankInfoGetBranchList", call -> branches(call.field("bankNo")));
        StubServer.route(refund + "ConfirmRefund", call -> withLogin(call, false, m -> confirmRefund(m, call.json())));
        // asked through NetRequest: its fields come as a JSON body, and its envelope reader needs Data even when null
        StubServer.route("api/VerifyService/ComplexVerifyCoupon", call -> new GsonBuilder().serializeNulls().create()
                .toJson(withLogin(call, false, m -> writeOff(m, call.json()))));
    }

    /** Loads the data file anew: every change is forgotten. */
    public static synchronized void reset() throws Exception {
        data = StubServer.data("order").getAsJsonObject();
        codeSerial = 0;
    }

    /** Keeps an order made at checkout (PayApi): it shows in the member's order lists. */
    public static synchronized void addOrder(int memberId, JsonObject detail) {
        JsonObject o = new JsonObject();
        o.addProperty("MemberId", memberId);
        boolean coupon = detail.get("PponDeliveryType").getAsInt() == 1;
        JsonArray types = new JsonArray();
        if (coupon) types.add(4);
        else { types.add(1); types.add(2); } // the delivery list's 全部 and 待出貨 segments: not shipped yet
        o.add("ListTypes", types);
        o.addProperty("MainFilterType", coupon ? 2 : 1);
        o.addProperty("GatewayGroup", coupon ? 2 : 1);
        o.addProperty("CountType", coupon ? 1 : 2); // OrderEnums.OrderFilterType NotUsed, NotArrived
        o.add("RefundTypes", new JsonArray());
        o.addProperty("IsLatest", true);
        o.add("Detail", detail);
        data.getAsJsonArray("orders").add(o);
    }

    /** The order the server now holds (its detail, a copy), or null. */
    public static synchronized JsonObject order(String orderGuid) {
        JsonObject o = find(orderGuid);
        return o == null ? null : o.getAsJsonObject("Detail").deepCopy();
    }

    // ---- lists ----

    /** subFilterType 0 is every order of the member; the others are OrderListTabPresenterImpl's list types. */
    private static Object memberOrders(JsonObject member, String type) {
        int t = parse(type, -1);
        if (t < 0) return api(FAILED, null, "查詢條件錯誤");
        JsonArray out = new JsonArray();
        for (JsonObject o : ordersOf(member)) {
            if (t == 0 || contains(o.getAsJsonArray("ListTypes"), t)) out.add(listItem(o));
        }
        return api(OK, out, "");
    }

    private static JsonObject listItem(JsonObject o) {
        JsonObject d = o.getAsJsonObject("Detail");
        JsonObject i = new JsonObject();
        copy(d, i, "OrderGuid", "OrderGuid");
        copy(d, i, "CouponName", "ItemName");
        copy(d, i, "MainImagePath", "MainImagePath");
        copy(d, i, "BuyDate", "BuyDate");
        copy(d, i, "UseStartDate", "PponUseStartDate");
        copy(d, i, "UseEndDate", "PponUseEndDate");
        copy(d, i, "GroupCouponAppChannel", "PponGroupCouponAppChannel");
        copy(d, i, "Is24H", "Is24H");
        copy(d, i, "ActualShippingDate", "GoodsActualShippingDate");
        copy(d, i, "LastShippingDate", "GoodsLastShippingDate");
        copy(d, i, "OrderTypeDesc", "OrderStatusDesc");
        i.addProperty("CsMessageCount", 0);
        i.addProperty("PponCouponCount", count(d, CAN_USED));
        i.addProperty("PponTotalCouponCount", d.has("CouponList") ? d.getAsJsonArray("CouponList").size() : 0);
        JsonObject ship = d.has("ShipDTO") ? d.getAsJsonObject("ShipDTO") : null;
        i.addProperty("GoodsShipStatus", ship == null ? 0 : ship.get("ShigStatus").getAsInt());
        i.addProperty("ProductDeliveryType", ship == null ? 0 : ship.get("ProductDeliveryType").getAsInt());
        i.addProperty("ShowOrderStatus", d.get("OrderStatus").getAsInt() != 5);
        return i;
    }

    private static Object overview(JsonObject member) {
        JsonObject counts = new JsonObject();
        counts.addProperty("0", ordersOf(member).size()); // type 0: all the member's orders
        // groups 1 (delivery), 2 (coupons) and 3 (coffee) are always answered, 0 where the member has none
        for (String k : new String[] {"1", "2", "3"}) counts.addProperty(k, 0);
        for (JsonObject o : ordersOf(member)) {
            tally(counts, o.get("MainFilterType").getAsString());
            // type 3, the coffee group, counts the orders of the coffee list (7), coupon orders too
            if (contains(o.getAsJsonArray("ListTypes"), 7)) tally(counts, "3");
        }
        JsonArray out = new JsonArray();
        for (String k : counts.keySet()) {
            JsonObject i = new JsonObject();
            i.addProperty("MainFilterType", Integer.parseInt(k));
            i.addProperty("OrderCount", counts.get(k).getAsInt());
            out.add(i);
        }
        return api(OK, out, "");
    }

    private static void tally(JsonObject counts, String k) {
        counts.addProperty(k, (counts.has(k) ? counts.get(k).getAsInt() : 0) + 1);
    }

    /**
     * Counts of the member's orders by group (1 delivery, 2 coupons) and count type, a row each (its FilterType is
     * the app's OrderEnums.OrderFilterType, as gatewayTexts names them); latest: only the recent orders.
     */
    private static Object gateway(JsonObject member, boolean latest) {
        JsonObject texts = data.getAsJsonObject("gatewayTexts");
        JsonArray out = new JsonArray();
        for (String g : texts.keySet()) {
            JsonArray lines = new JsonArray();
            int total = 0;
            for (String type : texts.getAsJsonObject(g).keySet()) {
                int count = 0;
                for (JsonObject o : ordersOf(member)) {
                    if (latest && !o.get("IsLatest").getAsBoolean()) continue;
                    if (o.get("GatewayGroup").getAsString().equals(g) && o.get("CountType").getAsString().equals(type)) count++;
                }
                JsonObject line = new JsonObject();
                line.addProperty("FilterType", Integer.parseInt(type));
                line.addProperty("Count", count);
                line.addProperty("Text", texts.getAsJsonObject(g).get(type).getAsString());
                total += count;
                lines.add(line);
            }
            JsonObject group = new JsonObject();
            group.addProperty("GroupType", Integer.parseInt(g));
            group.addProperty("Count", total);
            group.add("CouponList", lines);
            out.add(group);
        }
        return ws(WS_OK, out, "");
    }

    /** The member's orders of one count type (a gateway row's FilterType; 0, None, is every order), each with its CountType; latest as gateway(). */
    private static Object byCountType(JsonObject member, String countType, boolean latest) {
        int type = parse(countType, -1);
        if (type < 0) return ws(WS_FAILED, null, "參數錯誤");
        JsonArray out = new JsonArray();
        for (JsonObject o : ordersOf(member)) {
            if (latest && !o.get("IsLatest").getAsBoolean()) continue;
            if (type != 0 && o.get("CountType").getAsInt() != type) continue;
            JsonObject item = o.getAsJsonObject("Detail").deepCopy();
            item.add("CountType", o.get("CountType"));
            out.add(item);
        }
        return ws(WS_OK, out, "");
    }

    // ---- detail ----

    private static Object detail(JsonObject member, String guid) {
        JsonObject o = mine(member, guid);
        if (o == null) return ws(WS_FAILED, null, "查無此訂單");
        JsonObject d = o.getAsJsonObject("Detail").deepCopy();
        d.addProperty("CanUseCouponCount", count(d, CAN_USED));
        return ws(WS_OK, d, "");
    }

    private static Object history(JsonObject member, String guid, String shipNo) {
        JsonObject o = mine(member, guid);
        if (o == null || !o.has("History")) return ws(WS_FAILED, null, "查無配送紀錄");
        JsonObject ship = o.getAsJsonObject("Detail").getAsJsonObject("ShipDTO");
        if (ship == null || !ship.get("ShipNo").getAsString().equals(shipNo)) return ws(WS_FAILED, null, "查無配送紀錄");
        return ws(WS_OK, o.get("History"), "");
    }

    // ---- coupon codes ----

    private static Object sendMail(JsonObject member, StubServer.Call call) {
        JsonObject o = mine(member, call.field("orderGuid"));
        if (o == null) return ws(WS_FAILED, null, "查無此訂單");
        String email = call.field("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return ws(WS_FAILED, null, "E-mail 格式錯誤");
        int n = sequenceCount(o, call.field("sequenceNumList"));
        if (n == 0) return ws(WS_FAILED, null, "請選擇憑證");
        return ws(WS_OK, countResult(n), "");
    }

    private static Object sendSms(JsonObject member, StubServer.Call call) {
        JsonObject o = mine(member, call.field("orderGuid"));
        if (o == null) return ws(WS_FAILED, null, "查無此訂單");
        String mobile = call.field("mobile");
        if (mobile == null || !mobile.matches("09\\d{8}")) return ws(WS_FAILED, null, "手機號碼格式錯誤");
        JsonObject d = o.getAsJsonObject("Detail");
        if (d.has("DisableSMS") && d.get("DisableSMS").getAsBoolean()) return ws(WS_FAILED, null, "此訂單不提供簡訊憑證");
        int sent = d.has("SMSCount") ? d.get("SMSCount").getAsInt() : 0;
        if (sent >= 3) return ws(WS_FAILED, null, "簡訊發送次數已達上限");
        int n = sequenceCount(o, call.field("sequenceNumList"));
        if (n == 0) return ws(WS_FAILED, null, "請選擇憑證");
        d.addProperty("SMSCount", sent + 1);
        return ws(WS_OK, countResult(sent + 1), "");
    }

    /** Hands out the codes of that many usable coupons (oldest first) and marks them used. */
    private static Object useCodes(JsonObject member, String guid, String countText, boolean hiLife) {
        JsonObject o = mine(member, guid);
        if (o == null) return api(FAILED, null, "查無此訂單");
        int count = parse(countText, 0);
        JsonObject d = o.getAsJsonObject("Detail");
        if (count <= 0 || count > count(d, CAN_USED)) return api(FAILED, null, "可兌換數量不足");
        String now = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
        JsonArray out = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("CouponList")) {
            JsonObject c = e.getAsJsonObject();
            if (count == 0 || c.get("CouponUsedType").getAsInt() != CAN_USED) continue;
            count--;
            codeSerial++;
            JsonObject code = new JsonObject();
            code.addProperty("CouponId", c.get("CouponId").getAsString());
            JsonArray barcodes = new JsonArray();
            barcodes.add(String.format("22%011d", c.get("CouponId").getAsLong() * 100 + codeSerial));
            if (hiLife) {
                code.add("PincodeList", barcodes);
                c.add("HiLifePincode", code.deepCopy());
            } else {
                code.addProperty("Pincode", String.format("FM%05d", codeSerial));
                code.add("Barcode", barcodes);
                JsonObject record = code.deepCopy();
                record.remove("CouponId");
                c.add("FamilyNetPincode", record);
            }
            c.addProperty("CouponUsedType", COFFEE_USED);
            c.addProperty("CouponUsedTypeDesc", "已兌換");
            c.addProperty("UsageVerifiedTime", now);
            out.add(code);
        }
        return api(OK, out, "");
    }

    // ---- refunds ----

    private static Object allowRefund(JsonObject member, String orderId) {
        JsonObject o = byOrderId(member, orderId);
        if (o == null) return api(FAILED, null, "查無此訂單");
        JsonObject r = new JsonObject();
        String why = refundBlock(o);
        r.addProperty("isAllowRefund", why == null);
        r.addProperty("failedReason", why == null ? "" : why);
        return api(OK, r, "");
    }

    private static Object refundTypes(JsonObject member, String orderId) {
        JsonObject o = byOrderId(member, orderId);
        if (o == null) return api(FAILED, null, "查無此訂單");
        JsonObject r = new JsonObject();
        r.add("apiRefundTypeList", o.get("RefundTypes"));
        return api(OK, r, "");
    }

    private static Object creditNote(JsonObject member, String guid) {
        JsonObject o = mine(member, guid);
        if (o == null) return api(FAILED, null, "查無此訂單");
        return api(OK, new JsonPrimitive(o.getAsJsonObject("Detail").getAsJsonArray("Invoices") != null
                && o.getAsJsonObject("Detail").getAsJsonArray("Invoices").size() > 0), "");
    }

    private static Object branches(String bankNo) {
        JsonObject all = data.getAsJsonObject("branches");
        if (bankNo == null || !all.has(bankNo)) return api(FAILED, null, "查無此銀行");
        return api(OK, all.get(bankNo), "");
    }

    /**
     * A refund of the order by the type asked (1 cash, 2 credit card, 3 ATM, 4 to store): the type must
     * be one the order allows, ATM needs the account, and unused coupons then wait for the refund.
     */
    private static Object confirmRefund(JsonObject member, JsonObject body) {
        JsonObject o = byOrderId(member, str(body, "OrderId"));
        if (o == null) return api(FAILED, null, "查無此訂單");
        JsonObject r = new JsonObject();
        int type = parse(str(body, "ApiRefundType"), 0);
        String fail = refundBlock(o);
        if (fail == null && type != 4 && !contains(o.getAsJsonArray("RefundTypes"), type)) fail = "不支援此退款方式";
        if (fail == null && type != 4 && str(body, "Reason").isEmpty()) fail = "請選擇退貨原因";
        if (fail == null && type == 3) {
            JsonObject atm = body.has("CtAtm") && body.get("CtAtm").isJsonObject() ? body.getAsJsonObject("CtAtm") : new JsonObject();
            if (atm.entrySet().isEmpty()) fail = "請輸入退款帳戶";
        }
        if (fail != null) {
            r.addProperty("IsSuccess", false);
            r.addProperty("FailedReason", fail);
            return api(OK, r, "");
        }
        JsonObject d = o.getAsJsonObject("Detail");
        int waiting = 0;
        for (JsonElement e : d.getAsJsonArray("CouponList")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("CouponUsedType").getAsInt() == CAN_USED) {
                c.addProperty("CouponUsedType", WAIT_FOR_REFUND);
                c.addProperty("CouponUsedTypeDesc", "退貨中");
                waiting++;
            }
        }
        d.addProperty("OrderStatus", ORDER_WAIT_FOR_REFUND);
        d.addProperty("OrderTypeDesc", "退貨處理中");
        JsonObject log = new JsonObject();
        log.addProperty("RequestTime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
        log.addProperty("RequestSpec", waiting == 0 ? "全部商品" : waiting + " 張憑證");
        log.addProperty("ReturnedSpec", "");
        log.addProperty("Message", str(body, "Reason"));
        log.add("RefundInfoList", new JsonArray());
        d.getAsJsonArray("RefundLogList").add(log);
        r.addProperty("IsSuccess", true);
        r.addProperty("FailedReason", "");
        r.addProperty("IsShowCreditNote", d.getAsJsonArray("Invoices").size() > 0);
        return api(OK, r, "");
    }

    /** Why the order cannot be refunded, or null. */
    private static String refundBlock(JsonObject o) {
        JsonObject d = o.getAsJsonObject("Detail");
        int status = d.get("OrderStatus").getAsInt();
        if (status == ORDER_WAIT_FOR_REFUND) return "退貨申請處理中";
        if (status == ALL_USED) return "憑證已全數使用";
        if (d.getAsJsonArray("CouponList").size() > 0 && count(d, CAN_USED) == 0) return "無可退貨的憑證";
        return null;
    }

    // ---- write-off ----

    /** A store's scan of the order: that many usable coupons become used at the store the code names. */
    private static Object writeOff(JsonObject member, JsonObject body) {
        JsonObject o = mine(member, str(body, "orderGuid"));
        if (o == null) return api(FAILED, null, "查無此訂單");
        String store = str(body, "verifyStoreCode");
        JsonObject stores = data.getAsJsonObject("verifyStores");
        if (!stores.has(store)) return api(FAILED, null, "無效的店家條碼");
        int count = parse(str(body, "verifyCount"), 0);
        JsonObject d = o.getAsJsonObject("Detail");
        if (count <= 0 || count > count(d, CAN_USED)) return api(FAILED, null, "可核銷數量不足");
        String now = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
        int left = count;
        for (JsonElement e : d.getAsJsonArray("CouponList")) {
            JsonObject c = e.getAsJsonObject();
            if (left > 0 && c.get("CouponUsedType").getAsInt() == CAN_USED) {
                c.addProperty("CouponUsedType", USED);
                c.addProperty("CouponUsedTypeDesc", "已使用");
                c.addProperty("UsageVerifiedTime", now);
                left--;
            }
        }
        if (count(d, CAN_USED) == 0) {
            d.addProperty("OrderStatus", ALL_USED);
            d.addProperty("OrderTypeDesc", "已使用");
        }
        JsonObject r = new JsonObject();
        r.addProperty("UsedDate", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
        r.addProperty("Unit", "張");
        r.addProperty("VerifyCount", count);
        r.addProperty("VerifyStore", stores.get(store).getAsString());
        r.addProperty("ImageUrl", str(d, "MainImagePath"));
        return api(OK, r, "");
    }

    // ---- helpers ----

    private interface MemberHandler {
        Object handle(JsonObject member) throws Exception;
    }

    private static synchronized Object withLogin(StubServer.Call call, boolean webService, MemberHandler handler) throws Exception {
        JsonObject login = MemberApi.loggedIn(call);
        if (login == null) {
            return webService ? ws(NOT_LOGGED_IN, null, "使用者尚未登入") : api(NOT_LOGGED_IN, null, "使用者尚未登入");
        }
        return handler.handle(login);
    }

    private static java.util.List<JsonObject> ordersOf(JsonObject member) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        int id = member.get("Id").getAsInt();
        for (JsonElement e : data.getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("MemberId").getAsInt() == id) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject find(String guid) {
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.getAsJsonObject("Detail").get("OrderGuid").getAsString().equalsIgnoreCase(String.valueOf(guid))) return o;
        }
        return null;
    }

    /** The member's order by guid; another member's order is not found. */
    private static JsonObject mine(JsonObject member, String guid) {
        JsonObject o = find(guid);
        return o != null && o.get("MemberId").getAsInt() == member.get("Id").getAsInt() ? o : null;
    }

    /** The member's order by its order id or, as some callers send, its guid. */
    private static JsonObject byOrderId(JsonObject member, String orderId) {
        for (JsonObject o : ordersOf(member)) {
            JsonObject d = o.getAsJsonObject("Detail");
            if (d.get("OrderId").getAsString().equals(orderId) || d.get("OrderGuid").getAsString().equalsIgnoreCase(String.valueOf(orderId))) return o;
        }
        return null;
    }

    private static int count(JsonObject detail, int usedType) {
        int n = 0;
        if (!detail.has("CouponList")) return 0;
        for (JsonElement e : detail.getAsJsonArray("CouponList")) {
            if (e.getAsJsonObject().get("CouponUsedType").getAsInt() == usedType) n++;
        }
        return n;
    }

    /** How many of the sequence numbers sent (comma separated) are coupons of the order. */
    private static int sequenceCount(JsonObject o, String list) {
        if (list == null || list.isEmpty()) return 0;
        int n = 0;
        for (String s : list.split(",")) {
            for (JsonElement e : o.getAsJsonObject("Detail").getAsJsonArray("CouponList")) {
                if (str(e.getAsJsonObject(), "SequenceNumber").equals(s.trim())) n++;
            }
        }
        return n;
    }

    private static JsonObject countResult(int n) {
        JsonObject r = new JsonObject();
        r.addProperty("count", n);
        return r;
    }

    private static boolean contains(JsonArray a, int v) {
        for (JsonElement e : a) if (e.getAsInt() == v) return true;
        return false;
    }

    private static void copy(JsonObject from, JsonObject to, String key, String as) {
        if (from.has(key) && !from.get(key).isJsonNull()) to.add(as, from.get(key).deepCopy());
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject ws(int code, JsonElement d, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", code);
        r.add("Data", d == null ? null : d.deepCopy());
        r.addProperty("Message", message);
        return r;
    }

    /** The /api services' envelope: Code 1000 is success. */
    static JsonObject api(int code, JsonElement d, String message) {
        return ws(code, d, message);
    }
}
