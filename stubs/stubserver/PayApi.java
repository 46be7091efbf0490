/*
 * Answers the checkout routes from a JsonObject that reset reloads, and keeps stock, each member's
 * bought count per deal and waiting payment tickets in memory. makeOrder checks the login, the
 * parsed dtoString, the deal, the price against zeroPay, the quantity against the per-member limit
 * and stock, the discount code and the member's cash. Paid types other than ATM and store pickup
 * then either park a ticket for linePayConfirm or are declined unless paymentsApproved is set;
 * otherwise placeOrder takes stock and cash and hands the order to OrderApi.addOrder. WalletBank
 * runs a separate HTTPS server whose calls need a token code from GetAuthToken and carry AES-CBC
 * encrypted Data.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * The stub server's checkout part: checkout data of a deal, orders (paid and zero-price), discount
 * codes, invoice love codes, Visa-debit check, the LINE Pay confirm, the MasterPass binding and
 * pre-checkout, and the wallet's own-server calls. Data: stubs/data/pay.json; stock, used codes
 * and orders are kept in memory until {@link #reset()}; a made order goes to OrderApi's orders, so
 * it shows in the member's order list.
 * Card, LINE Pay and MasterPass payments go to outside billing services: here they are declined
 * (unpaid) unless a test sets {@link #paymentsApproved}; the card bank then asks an OTP for a
 * charge from "otpFrom" up. The MasterPass pre-checkout hands a bound member's wallet cards.
 */
public final class PayApi {
    static final int WS_OK = 0, USER_NO_SIGN_IN = 3, PAYMENT_ERROR = 4, DATA_NOT_EXIST = 7, DISCOUNT_CODE_ERROR = 9,
            CREDITCARD_INFO_ERROR = 12, OUT_OF_LIMIT = 13, DISCOUNT_CODE_USED = 15, API_OK = 1000, API_FAILED = 1001;
    /** MainPaymentTypeEnum: CreditCard, ATM, LinePay, Masterpass, FamilyIsp, SevenIsp. */
    static final int CREDIT_CARD = 1, ATM = 2, LINE_PAY = 3, MASTERPASS = 6, FAMILY_ISP = 7, SEVEN_ISP = 8;

    /** The outside billing services answer paid only when a test sets this. */
    public static volatile boolean paymentsApproved = false;

    private static JsonObject data;
    private static int orderSerial;
    private static String lastOrderGuid;
    /** How many of each deal every member has bought ("memberId/bid"). */
    private static final java.util.Map<String, Integer> bought = new java.util.HashMap<>();
    /** LINE Pay payments waiting for their confirm, by ticket. */
    private static final java.util.Map<String, JsonObject> linePayTickets = new java.util.HashMap<>();

    private PayApi() {
    }

    public static void register() throws Exception {
        reset();
        WalletBank.start();
        StubServer.route("WebService/PponDealService.asmx/DealDataForCheckoutGetByBid", call -> checkout(call.field("bid"), MemberApi.loggedIn(call)));
        StubServer.route("WebService/PponDealService.asmx/GetInvoiceLoveCode", call -> ws(WS_OK, data.get("loveCodes"), ""));
        StubServer.route("WebService/PayService.asmx/MakeOrderByApiUserV2", call -> makeOrder(call, false));
        StubServer.route("WebService/ZeroPayService.asmx/MakeOrderByApiUser", call -> makeOrder(call, true));
        StubServer.route("WebService/ZeroPayService.asmx/GetUse17PayMsg", call -> ws(WS_OK, data.get("use17PayMsg"), ""));
        StubServer.route("api/DiscountService/GetDiscountAmount", call -> discount(call.field("code"), MemberApi.loggedIn(call)));
        StubServer.route("api/DiscountService/GetVisaCardCheck", call -> visaCheck(call.field("cardnum")));
        StubServer.route("api/PayService/LinePayConfirm", PayApi::linePayConfirm);
        StubServer.route("webservice/sso/MemberService.asmx/MasterPassBindingStatus", call -> masterPassStatus(call));
        StubServer.route("webservice/sso/MemberService.asmx/MasterPassBindingCancel", call -> masterPassCancel(call));
        StubServer.route("api/Masterpass/MasterpassPrecheckout/*", PayApi::masterPassPrecheckout);
        // the wallet's own-server calls end in "/{OAuth token}"
        for (String path : new String[]{"api/E7LifePay/CancelAllE7PayCreditCard", "api/E7LifePay/CancelE7PayCreditCard", "api/E7LifePay/E7PayCreditCardLog"}) {
            StubServer.route(path, PayApi::walletRecord);
            StubServer.route(path + "/*", PayApi::walletRecord);
        }
        StubServer.route("api/Fami/MakeFamiECPayResult", call -> plain(API_OK, null, ""));
    }

    /** Loads the data file anew: every change is forgotten. */
    public static synchronized void reset() throws Exception {
        data = StubServer.data("pay").getAsJsonObject();
        orderSerial = 0;
        lastOrderGuid = null;
        bought.clear();
        linePayTickets.clear();
        paymentsApproved = false;
        WalletBank.reset();
    }

    /** The guid of the order made last, or null. */
    public static synchronized String lastOrderGuid() {
        return lastOrderGuid;
    }

    private static synchronized JsonObject findCheckout(String bid) {
        for (JsonElement e : data.getAsJsonArray("checkouts")) {
            if (e.getAsJsonObject().get("Bid").getAsString().equalsIgnoreCase(String.valueOf(bid))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The deal's checkout data, with the logged-in member's own name, mobile, e-mail and address as the buyer. */
    private static Object checkout(String bid, JsonObject member) {
        JsonObject c = findCheckout(bid);
        if (c == null) return ws(DATA_NOT_EXIST, null, "查無此檔次");
        c = c.deepCopy();
        for (String k : new String[]{"FirstName", "LastName", "Mobile", "UserEmail"}) {
            if (member != null && member.has(k)) c.add(k, member.get(k));
        }
        // the member's own MasterPass binding
        c.addProperty("IsBindingMasterPass", member != null && masterPassBound(member));
        JsonObject centre = member == null ? null : MemberCenterApi.memberData(member.get("Id").getAsInt());
        c.add("MemberAddress", centre != null && centre.has("address") ? centre.get("address") : new JsonObject());
        if (centre != null) {
            // the member's own cash: bonus, shopping money and the unused discount codes
            JsonObject cash = centre.getAsJsonObject("cash");
            c.add("UserBcash", cash.get("BCash"));
            c.add("UserScash", cash.get("SCash"));
            JsonArray mine = new JsonArray();
            for (JsonElement e : cash.getAsJsonArray("DiscountCodes")) if (!e.getAsJsonObject().get("Used").getAsBoolean()) mine.add(e);
            c.add("DiscountCodes", mine);
        }
        return ws(WS_OK, c, "");
    }

    /**
     * Makes an order from the app's PaymentDTO (dtoString): the member must be logged in, the deal
     * known, the quantity within the per-member limit and the stock, a discount code known and
     * unused. ATM and store pickup orders are made at once; card and MasterPass payments are
     * declined by the outside services unless approved; LINE Pay answers its page, whose confirm decides.
     */
    private static synchronized Object makeOrder(StubServer.Call call, boolean zeroPay) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return ws(USER_NO_SIGN_IN, null, "使用者尚未登入");
        JsonObject dto;
        try {
            dto = JsonParser.parseString(String.valueOf(call.field("dtoString"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return ws(2, null, "資料格式錯誤");
        }
        JsonObject c = findCheckout(str(dto, "BusinessHourGuid"));
        if (c == null) return ws(DATA_NOT_EXIST, null, "查無此檔次");
        double price = c.get("Price").getAsDouble();
        if (zeroPay != (price == 0)) return ws(10, null, "檔次類型錯誤");
        int quantity = dto.has("Quantity") ? dto.get("Quantity").getAsInt() : 1;
        int stock = c.get("Stock").getAsInt();
        String boughtKey = member.get("Id").getAsString() + "/" + c.get("Bid").getAsString();
        int already = bought.getOrDefault(boughtKey, 0);
        if (quantity <= 0 || already + quantity > c.get("DealUserCanBuy").getAsInt() || quantity > stock) {
            return ws(OUT_OF_LIMIT, null, "超過可購買數量");
        }
        String code = str(dto, "DiscountCode");
        JsonObject codes = data.getAsJsonObject("discountCodes");
        JsonObject mine = memberCode(member, code);
        if (!code.isEmpty() && mine == null && !codes.has(code)) return ws(DISCOUNT_CODE_ERROR, null, "折價券代碼錯誤");
        JsonArray used = data.has("usedCodes") ? data.getAsJsonArray("usedCodes") : new JsonArray();
        if (!code.isEmpty() && (mine != null ? mine.get("Used").getAsBoolean() : used.contains(new com.google.gson.JsonPrimitive(code)))) {
            return ws(DISCOUNT_CODE_USED, null, "折價券已使用");
        }

        int sCash = dto.has("SCash") ? dto.get("SCash").getAsInt() : 0, bCash = dto.has("BCash") ? dto.get("BCash").getAsInt() : 0;
        JsonObject centre = MemberCenterApi.memberData(member.get("Id").getAsInt());
        JsonObject cash = centre == null ? new JsonObject() : centre.getAsJsonObject("cash");
        if (sCash < 0 || bCash < 0 || sCash > (cash.has("SCash") ? cash.get("SCash").getAsInt() : 0)
                || bCash > (cash.has("BCash") ? cash.get("BCash").getAsInt() : 0)) {
            return ws(PAYMENT_ERROR, null, "購物金或紅利餘額不足");
        }
        int type = dto.has("MainPaymentType") ? dto.get("MainPaymentType").getAsInt() : 0;
        boolean atm = type == ATM || (dto.has("IsPaidByATM") && dto.get("IsPaidByATM").getAsBoolean());
        JsonObject reply = new JsonObject();
        if (!zeroPay && !atm && type != FAMILY_ISP && type != SEVEN_ISP) {
            if (type == LINE_PAY) {
                // the LINE Pay page (outside) is where the member pays; its ticket waits for the confirm
                String ticket = UUID.randomUUID().toString();
                JsonObject wait = new JsonObject();
                wait.add("member", member);
                wait.add("checkout", c);
                wait.addProperty("quantity", quantity);
                wait.addProperty("code", code);
                wait.addProperty("sCash", sCash);
                wait.addProperty("bCash", bCash);
                linePayTickets.put(ticket, wait);
                reply.addProperty("HppUrl", "https://sandbox-web-pay.line.me/web/payment/wait?transactionReserveId=" + ticket);
                return ws(WS_OK, reply, "");
            }
            if (!paymentsApproved) {
                return ws(type == CREDIT_CARD ? CREDITCARD_INFO_ERROR : PAYMENT_ERROR, null, "付款未完成：交易遭拒");
            }
        }

        placeOrder(reply, member, c, quantity, code, sCash, bCash, atm, zeroPay, dto.getAsJsonObject("DeliveryInfo"));
        if (type == CREDIT_CARD && !zeroPay && c.get("Price").getAsDouble() * quantity >= data.get("otpFrom").getAsInt()) {
            // the bank asks the member to confirm this charge with a one-time password on its page
            reply.addProperty("IsOTP", true);
            reply.addProperty("HppUrl", "https://localhost:" + StubServer.port() + "/ppon/OTP?OrderGuid=" + reply.get("OrderGuid").getAsString());
        }
        return ws(WS_OK, reply, "");
    }

    /** Makes the order: stock, the member's count and the code are taken, the order goes to OrderApi. */
    private static JsonObject placeOrder(JsonObject reply, JsonObject member, JsonObject c, int quantity, String code,
                                         int sCash, int bCash, boolean atm, boolean zeroPay, JsonObject delivery) {
        double price = c.get("Price").getAsDouble();
        int stock = c.get("Stock").getAsInt();
        JsonObject codes = data.getAsJsonObject("discountCodes");
        JsonArray used = data.has("usedCodes") ? data.getAsJsonArray("usedCodes") : new JsonArray();
        String boughtKey = member.get("Id").getAsString() + "/" + c.get("Bid").getAsString();
        int already = bought.getOrDefault(boughtKey, 0);
        String guid = UUID.randomUUID().toString();
        JsonObject mine = memberCode(member, code);
        int amount = (int) (price * quantity) - (code.isEmpty() ? 0 : mine != null ? mine.get("Amount").getAsInt() : codes.get(code).getAsInt())
                - sCash - bCash;
        c.addProperty("Stock", stock - quantity);
        bought.put(boughtKey, already + quantity);
        lastOrderGuid = guid;
        MemberCenterApi.spend(member.get("Id").getAsInt(), sCash, bCash, mine != null ? code : null);
        if (mine == null && !code.isEmpty()) {
            used.add(code);
            data.add("usedCodes", used);
        }
        OrderApi.addOrder(member.get("Id").getAsInt(), orderDetail(guid, c, quantity, Math.max(amount, 0), atm, zeroPay, delivery));

        reply.addProperty("OrderGuid", guid);
        reply.addProperty("ShowCoupon", zeroPay);
        reply.addProperty("IsATM", atm);
        if (atm) {
            JsonObject bank = data.getAsJsonObject("atmBank").deepCopy();
            bank.addProperty("BankAccount", String.format("9870%010d", ++orderSerial));
            bank.addProperty("DeadlineDate", new SimpleDateFormat("yyyyMMdd 235900 Z").format(new Date(System.currentTimeMillis() + 3 * 86400000L)));
            bank.addProperty("Amount", Math.max(amount, 0));
            reply.add("AtmData", bank);
        }
        if (zeroPay) {
            reply.addProperty("CouponCode", String.format("FM%08d", ++orderSerial));
            reply.addProperty("CouponId", 90000 + orderSerial);
            reply.addProperty("CouponType", c.has("CouponType") ? c.get("CouponType").getAsInt() : 0);
            if (c.has("Skm")) {
                // a Shinkong coupon: its sequence number, product code, counters and first QR code; its code is refreshed from now on
                JsonObject skm = c.getAsJsonObject("Skm");
                String sequence = String.valueOf(orderSerial);
                reply.addProperty("SequenceNumber", sequence);
                reply.add("ProductCode", skm.get("ProductCode"));
                reply.add("SpecialItemNo", skm.get("SpecialItemNo"));
                reply.add("SkmAvailabilities", skm.get("SkmAvailabilities"));
                reply.addProperty("SkmQrCode", CardApi.addSkmCoupon(guid, sequence, member.get("Id").getAsInt()));
            }
        }
        return reply;
    }

    /** The order as OrderApi keeps it (its detail). */
    private static JsonObject orderDetail(String guid, JsonObject c, int quantity, int amount, boolean atm, boolean zeroPay, JsonObject delivery) {
        String now = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
        JsonObject d = new JsonObject();
        d.addProperty("OrderGuid", guid);
        d.addProperty("OrderId", "PAY" + guid.substring(0, 8).toUpperCase());
        d.addProperty("BusinessHourGuid", c.get("Bid").getAsString());
        d.addProperty("CouponName", c.get("DealName").getAsString());
        d.addProperty("CouponType", 0);
        d.addProperty("OrderStatus", atm ? 1 : 5);
        d.addProperty("PponDeliveryType", c.get("PponDeliveryType").getAsInt());
        d.addProperty("OrderTypeDesc", atm ? "待付款" : "未使用");
        d.addProperty("IsFreeDeal", zeroPay);
        d.addProperty("TotalAmount", amount);
        d.addProperty("TotalCouponCount", quantity);
        d.addProperty("BuyDate", now);
        d.addProperty("UseStartDate", now);
        d.addProperty("UseEndDate", "20271231 235959");
        // the deal's own picture (deal.json), as every order of order.json has one
        JsonObject deal = DealApi.deal(c.get("Bid").getAsString());
        if (deal != null) d.add("MainImagePath", deal.get("ImagePath"));
        JsonArray items = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("ItemName", c.get("DealName").getAsString());
        item.addProperty("Price", c.get("Price").getAsDouble());
        item.addProperty("Quantity", quantity);
        items.add(item);
        d.add("OrderDetailList", items);
        d.add("CouponList", new JsonArray());
        if (delivery != null && delivery.has("PickupStore")) {
            // a store pickup: the chosen store, not yet shipped
            JsonObject ship = new JsonObject();
            ship.addProperty("ShipNo", "");
            ship.addProperty("ShigStatus", 0);
            ship.add("ProductDeliveryType", delivery.get("ProductDeliveryType"));
            ship.add("PickupStore", delivery.get("PickupStore"));
            d.add("ShipDTO", ship);
        }
        if (delivery != null && !str(delivery, "LoveCode").isEmpty()) d.add("LoveCode", delivery.get("LoveCode"));
        return d;
    }

    /** The app's own record of the member's wallet cards: the member must be logged in and be the one named. */
    private static Object walletRecord(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        JsonObject body = call.json();
        String named = body.has("MemberId") ? body.get("MemberId").getAsString() : call.field("MemberId");
        if (member == null) return plain(2010, null, "使用者尚未登入");
        if (named == null || !named.equals(member.get("Id").getAsString())) return plain(API_FAILED, null, "會員資料錯誤");
        return plain(API_OK, new com.google.gson.JsonPrimitive("OK"), "");
    }

    private static synchronized Object discount(String code, JsonObject member) {
        JsonObject mine = memberCode(member, code);
        if (mine != null) {
            if (mine.get("Used").getAsBoolean()) return api(API_FAILED, null, "折價券已使用");
            JsonObject d = new JsonObject();
            d.addProperty("Discount", mine.get("Amount").getAsInt());
            d.addProperty("Minimum", mine.get("MinimumAmount").getAsInt());
            return api(API_OK, d, "");
        }
        JsonObject codes = data.getAsJsonObject("discountCodes");
        if (code == null || !codes.has(code)) return api(API_FAILED, null, "折價券代碼錯誤");
        JsonArray used = data.has("usedCodes") ? data.getAsJsonArray("usedCodes") : new JsonArray();
        if (used.contains(new com.google.gson.JsonPrimitive(code))) return api(API_FAILED, null, "折價券已使用");
        JsonObject d = new JsonObject();
        d.addProperty("Discount", codes.get(code).getAsInt());
        d.addProperty("Code", code);
        // a Visa-debit-only code ("visaDebitCodes") carries the flag 0x2000
        if (data.getAsJsonArray("visaDebitCodes").contains(new com.google.gson.JsonPrimitive(code))) d.addProperty("Flag", 0x2000);
        return api(API_OK, d, "");
    }

    /** The member's own discount code of that name (from the member centre's cash), or null. */
    private static JsonObject memberCode(JsonObject member, String code) {
        JsonObject centre = member == null ? null : MemberCenterApi.memberData(member.get("Id").getAsInt());
        if (centre == null || code == null) return null;
        for (JsonElement e : centre.getAsJsonObject("cash").getAsJsonArray("DiscountCodes")) {
            if (e.getAsJsonObject().get("Code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Whether a card is a Visa debit card (the stub's debit range: 4000 00…). */
    private static Object visaCheck(String cardNumber) {
        if (cardNumber == null || !cardNumber.matches("\\d{16}")) return api(API_FAILED, null, "卡號錯誤");
        JsonObject d = new JsonObject();
        d.addProperty("IsVisa", cardNumber.startsWith("400000"));
        return api(API_OK, d, "");
    }

    /**
     * LINE Pay's confirm of a waiting ticket: a cancel or an unpaid (declined unless approved)
     * payment drops it, a paid one makes the order.
     */
    private static synchronized Object linePayConfirm(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return ws(USER_NO_SIGN_IN, null, "使用者尚未登入");
        JsonObject body = call.json();
        JsonObject wait = linePayTickets.remove(str(body, "TicketId"));
        if (wait == null || !wait.get("member").getAsJsonObject().get("Id").equals(member.get("Id"))) {
            return ws(DATA_NOT_EXIST, null, "查無此 LINE Pay 交易");
        }
        if (body.has("LineCancel") && body.get("LineCancel").getAsBoolean()) return ws(PAYMENT_ERROR, null, "LINE Pay 付款已取消");
        if (!paymentsApproved) return ws(PAYMENT_ERROR, null, "LINE Pay 付款未完成");
        return ws(WS_OK, placeOrder(new JsonObject(), member, wait.getAsJsonObject("checkout"), wait.get("quantity").getAsInt(),
                wait.get("code").getAsString(), wait.get("sCash").getAsInt(), wait.get("bCash").getAsInt(), false, false, null), "");
    }

    private static synchronized Object masterPassStatus(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return ws(USER_NO_SIGN_IN, null, "使用者尚未登入");
        JsonObject d = new JsonObject();
        d.addProperty("isBinding", masterPassBound(member));
        return ws(WS_OK, d, "");
    }

    private static synchronized boolean masterPassBound(JsonObject member) {
        JsonObject b = data.getAsJsonObject("masterPassBinding");
        String id = member.get("Id").getAsString();
        return b.has(id) && b.get(id).getAsBoolean();
    }

    /** MasterPass's pre-checkout: a bound member's wallet and its cards, under a new transaction id. */
    private static synchronized Object masterPassPrecheckout(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return ws(USER_NO_SIGN_IN, null, "使用者尚未登入");
        JsonObject wallets = data.getAsJsonObject("masterPassWallets");
        String id = member.get("Id").getAsString();
        if (!masterPassBound(member) || !wallets.has(id)) return ws(DATA_NOT_EXIST, null, "尚未綁定 MasterPass");
        JsonObject d = wallets.getAsJsonObject(id).deepCopy();
        d.addProperty("PrecheckoutTransactionId", UUID.randomUUID().toString());
        d.addProperty("IsCheckoutPass", true);
        return ws(WS_OK, d, "");
    }

    private static synchronized Object masterPassCancel(StubServer.Call call) {
        JsonObject member = MemberApi.loggedIn(call);
        if (member == null) return ws(USER_NO_SIGN_IN, null, "使用者尚未登入");
        data.getAsJsonObject("masterPassBinding").addProperty(member.get("Id").getAsString(), false);
        return ws(WS_OK, new com.google.gson.JsonPrimitive("OK"), "");
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** The .asmx services' envelope: Code 0 is success. */
    static JsonObject ws(int code, JsonElement d, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", code);
        r.add("Data", d == null ? null : d.deepCopy());
        r.addProperty("Message", message);
        return r;
    }

    /** The envelope for the app's NetRequest calls, whose reader needs a Data member even when there is none. */
    static JsonObject plain(int code, JsonElement d, String message) {
        return ws(code, d == null ? new com.google.gson.JsonPrimitive("") : d, message);
    }

    /** The /api services' envelope: Code 1000 is success. */
    static JsonObject api(int code, JsonElement d, String message) {
        return ws(code, d, message);
    }

    /**
     * Stand-in for the wallet's bank API (a billing service outside the app's server, at the fixed
     * host richart.tw, prefix /17api), reached through the JVM's hosts file (jdk.net.hosts.file):
     * HTTPS on 127.0.0.1 port 443 (-Dbank.port) with the stub certificate. It hands out a session
     * token (AES key, IV, code), reads each call's AES-encrypted Data with it and encrypts its
     * answers the same way. As a billing service it declines: a card is not authorised and a
     * barcode shown at a counter stays unpaid, unless a test sets {@link #paymentsApproved}; then
     * card binding goes through and the counter charges {@code walletCharge} to the barcode.
     */
    public static final class WalletBank {
        static final int OK = 1000, FAILED = 7001, NO_TOKEN = 7100, NO_CARD = 7201;
        private static final java.util.Map<String, String[]> tokens = new java.util.HashMap<>();
        private static final java.util.Map<String, JsonObject> pendingCards = new java.util.HashMap<>();
        private static final java.util.Map<String, JsonArray> cards = new java.util.HashMap<>();
        private static final java.util.Map<String, JsonArray> payments = new java.util.HashMap<>();
        private static final java.util.Map<String, JsonObject> barcodes = new java.util.HashMap<>();
        private static com.sun.net.httpserver.HttpsServer server;
        private static int serial;

        static synchronized void reset() {
            tokens.clear();
            pendingCards.clear();
            cards.clear();
            payments.clear();
            barcodes.clear();
            serial = 0;
        }

        static synchronized void start() throws Exception {
            if (server != null) return;
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            char[] pass = "changeit".toCharArray();
            try (java.io.InputStream in = new java.io.FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
                ks.load(in, pass);
            }
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            try {
                server = com.sun.net.httpserver.HttpsServer.create(new java.net.InetSocketAddress("127.0.0.1", Integer.getInteger("bank.port", 443)), 0);
            } catch (java.io.IOException e) {
                System.err.println("wallet bank stand-in not started: " + e);
                return;
            }
            server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
            server.createContext("/17api/api/TaishinECPay/", WalletBank::serve);
            server.start();
        }

        private static void serve(com.sun.net.httpserver.HttpExchange ex) {
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                String name = ex.getRequestURI().getPath().substring("/17api/api/TaishinECPay/".length());
                String out = StubServer.GSON.toJson(answer(name, body));
                byte[] bytes = out.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                try (java.io.OutputStream os = ex.getResponseBody()) {
                    os.write(bytes);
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

        static synchronized JsonObject answer(String name, String body) throws Exception {
            JsonObject in = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
            if (name.equals("GetAuthToken")) {
                String code = "T" + (++serial);
                String key = String.format("%016d", System.nanoTime() % 10000000000000000L);
                String iv = new StringBuilder(key).reverse().toString();
                tokens.put(code, new String[]{key, iv});
                JsonObject t = new JsonObject();
                t.addProperty("Key", key);
                t.addProperty("Iv", iv);
                t.addProperty("Code", code);
                return envelope(OK, t, "");
            }
            String[] token = tokens.get(str(in, "Code"));
            if (token == null) return envelope(NO_TOKEN, null, "連線逾時，請重新開啟");
            JsonObject req = JsonParser.parseString(decrypt(str(in, "Data"), token)).getAsJsonObject();
            String member = str(req, "MemberId");
            JsonArray mine = cards.computeIfAbsent(member, m -> new JsonArray());
            switch (name) {
                case "GetCreditCardAuth":
                case "GetCreditCardAuth2": {
                    if (!paymentsApproved) return envelope(FAILED, null, "信用卡授權失敗：交易遭拒");
                    String authKey = "AK" + (++serial);
                    pendingCards.put(authKey, req);
                    JsonObject d = new JsonObject();
                    d.addProperty("AuthKey", authKey);
                    d.addProperty("PostBackUrl", "https://richart.tw/17api/" + (name.endsWith("2") ? "RetryAuthResult" : "AuthResult"));
                    d.addProperty("RedirectUrl", "https://richart.tw/17api/Auth3D?authKey=" + authKey);
                    d.addProperty("IsCardExist", false);
                    return encrypted(d, token);
                }
                case "GetCreditCardResponse": {
                    JsonObject p = pendingCards.remove(str(req, "AuthKey"));
                    if (p == null || !"00".equals(str(req, "RetCode"))) return envelope(FAILED, null, "信用卡驗證失敗");
                    String number = str(p, "CardNumber");
                    JsonObject card = new JsonObject();
                    card.addProperty("CardKey", "CK" + (++serial));
                    card.addProperty("CardToken", "CT" + serial);
                    card.addProperty("ExpiredDate", str(p, "ExpireDate"));
                    card.addProperty("CardNumberShelter", number.length() >= 4 ? "************" + number.substring(number.length() - 4) : number);
                    card.addProperty("CardName", str(p, "CardName"));
                    card.addProperty("CardType", 1);
                    mine.add(card);
                    return encrypted(card, token);
                }
                case "GetCreditCardList":
                    return encrypted(mine, token);
                case "CancelCreditCardAuth": {
                    JsonObject card = cardOf(str(req, "CardToken"));
                    if (card == null) return envelope(NO_CARD, null, "查無此卡");
                    for (JsonArray list : cards.values()) list.remove(card);
                    JsonObject d = new JsonObject();
                    d.addProperty("CardKey", str(card, "CardKey"));
                    return encrypted(d, token);
                }
                case "CancelAllCreditCardAuth":
                    cards.remove(member);
                    return envelope(OK, null, "");
                case "GetPaymentBarcode": {
                    if (cardOf(str(req, "CardToken")) == null) return envelope(NO_CARD, null, "查無此卡");
                    String barcode = String.format("17PAY%011d", ++serial);
                    JsonObject pay = new JsonObject();
                    pay.addProperty("MemberId", member);
                    pay.addProperty("CardToken", str(req, "CardToken"));
                    barcodes.put(barcode, pay);
                    JsonObject d = new JsonObject();
                    d.addProperty("CardToken", str(req, "CardToken"));
                    d.addProperty("Barcode", barcode);
                    return encrypted(d, token);
                }
                case "GetWalletPymentResponse": {
                    JsonObject pay = barcodes.get(str(req, "Barcode"));
                    if (pay == null) return envelope(FAILED, null, "查無此條碼");
                    JsonObject d = new JsonObject();
                    if (!paymentsApproved) {
                        d.addProperty("TradeStatus", 0);
                        return encrypted(d, token);
                    }
                    if (!pay.has("TradeStatus")) {
                        JsonObject card = cardOf(str(pay, "CardToken"));
                        pay.addProperty("TradeStatus", 1);
                        pay.addProperty("TradeAmount", data.get("walletCharge").getAsInt());
                        pay.addProperty("StoreName", data.get("walletStore").getAsString());
                        pay.addProperty("ServiceTradeNo", "ST" + (++serial));
                        pay.addProperty("RtnTradeDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                        pay.addProperty("CardNumberShelter", card == null ? "" : str(card, "CardNumberShelter"));
                        payments.computeIfAbsent(str(pay, "MemberId"), m -> new JsonArray()).add(pay);
                    }
                    return encrypted(pay, token);
                }
                case "GetWalletPymentList": {
                    JsonArray all = payments.getOrDefault(member, new JsonArray());
                    int start = str(req, "StartIdx").isEmpty() ? 0 : Integer.parseInt(str(req, "StartIdx")) - 1; // the app counts from 1
                    JsonArray page = new JsonArray();
                    for (int i = start; i < Math.min(all.size(), start + 10); i++) page.add(all.get(i));
                    JsonObject d = new JsonObject();
                    d.addProperty("TotalCount", all.size());
                    d.add("WalletPaymentList", page);
                    return encrypted(d, token);
                }
                default:
                    return envelope(FAILED, null, "no such call: " + name);
            }
        }

        /** A card the bank has bound for the member (as a finished 3-D check would), for a test's setup. */
        public static synchronized JsonObject bindCard(String memberId, String number, String expire) {
            JsonObject card = new JsonObject();
            card.addProperty("CardKey", "CK" + (++serial));
            card.addProperty("CardToken", "CT" + serial);
            card.addProperty("ExpiredDate", expire);
            card.addProperty("CardNumberShelter", "************" + number.substring(number.length() - 4));
            card.addProperty("CardName", "");
            card.addProperty("CardType", 1);
            cards.computeIfAbsent(memberId, m -> new JsonArray()).add(card);
            return card.deepCopy();
        }

        private static JsonObject cardOf(String cardToken) {
            for (JsonArray list : cards.values())
                for (JsonElement e : list)
                    if (str(e.getAsJsonObject(), "CardToken").equals(cardToken)) return e.getAsJsonObject();
            return null;
        }

        private static JsonObject encrypted(JsonElement d, String[] token) throws Exception {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(token[0].getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec(token[1].getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            String text = java.util.Base64.getEncoder().encodeToString(c.doFinal(d.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            return envelope(OK, new com.google.gson.JsonPrimitive(text), "");
        }

        private static String decrypt(String text, String[] token) throws Exception {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(token[0].getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec(token[1].getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(text)), java.nio.charset.StandardCharsets.UTF_8);
        }

        private static JsonObject envelope(int code, JsonElement d, String message) {
            return plain(code, d, message);
        }
    }
}
