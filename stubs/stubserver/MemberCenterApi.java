package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * The stub server's member-centre part: the member's cash (bonus, shopping money, discount codes),
 * addressees, credit cards (with the bank of a card number), invoice carrier codes and the member's
 * own details. The data of each member is in stubs/data/membercenter.json (by member id); changes
 * are kept in memory until {@link #reset()}. Who asks: the member logged in through MemberApi (its
 * MemberTicket cookie); a request without one gets the "not logged in" answer (2010).
 */
public final class MemberCenterApi {
    static final int WS_OK = 0, WS_FAILED = 1, OK = 1000, FAILED = 1001, CARRIER_UNKNOWN = 1020, NOT_LOGGED_IN = 2010;

    private static JsonObject data;
    private static int nextDeliveryId = 900;

    private MemberCenterApi() {
    }

    public static void register() throws Exception {
        reset();
        String ws = "WebService/sso/MemberService.asmx/";
        String api = "api/MemberService2/";
        StubServer.route(ws + "GetMemberCashData", call -> withMember(call, true, m -> ws(WS_OK, m.get("cash"), "")));
        StubServer.route(ws + "GetMemberAddresseeList", call -> withMember(call, true, m -> ws(WS_OK, m.get("addressees"), "")));
        StubServer.route(ws + "DeleteMemberAddressee", call -> withMember(call, true, m -> deleteAddressee(m, call.field("deliveryId"))));
        StubServer.route(api + "InsertMemberAddressee", call -> withMember(call, false, m -> insertAddressee(m, call.json())));
        StubServer.route(api + "GetMemberCarrierInfo", call -> withMember(call, false, m -> getCarrier(m, call.field("carrierType"))));
        StubServer.route(api + "SaveMemberCarrierInfo", call -> withMember(call, false, m -> saveCarrier(m, call.field("carrierId"), call.field("carrierType"))));
        StubServer.route(api + "getMemberCreditCardList", call -> withMember(call, false, MemberCenterApi::cardList));
        StubServer.route(api + "GetMemberCreditCardByGuid", call -> withMember(call, false, m -> cardByGuid(m, call.field("cardGuid"))));
        StubServer.route(api + "AddMemberCreditCard", call -> withMember(call, false, m -> addCard(m, call)));
        StubServer.route(api + "EditMemberCreditCard", call -> withMember(call, false, m -> editCard(m, call)));
        StubServer.route(api + "DeleteMemberCreditCard", call -> withMember(call, false, m -> deleteCard(m, call.field("cardGuid"))));
        StubServer.route("API/DiscountService/GetCreditCardBankInfo", call -> bankInfo(call.field("cardnum")));
        StubServer.route(api + "GetMemberDetailData", call -> withLogin(call, false, MemberCenterApi::detail));
        StubServer.route(api + "SaveMemberDetailData", call -> withLogin(call, false, login -> saveDetail(login, call.json())));
    }

    /** Loads the data file anew: every change is forgotten. */
    public static synchronized void reset() throws Exception {
        data = StubServer.data("membercenter").getAsJsonObject();
        nextDeliveryId = 900;
    }

    /** The member-centre data the server now holds for this member id (a copy), or null. */
    public static synchronized JsonObject memberData(int id) {
        JsonElement m = data.getAsJsonObject("members").get(String.valueOf(id));
        return m == null ? null : m.getAsJsonObject().deepCopy();
    }

    /** What an order took of the member's cash: shopping money, bonus and their own discount code (marked used). */
    public static synchronized void spend(int id, int sCash, int bCash, String code) {
        JsonElement m = data.getAsJsonObject("members").get(String.valueOf(id));
        if (m == null) return;
        JsonObject cash = m.getAsJsonObject().getAsJsonObject("cash");
        cash.addProperty("SCash", cash.get("SCash").getAsDouble() - sCash);
        cash.addProperty("BCash", cash.get("BCash").getAsDouble() - bCash);
        for (JsonElement e : cash.getAsJsonArray("DiscountCodes")) {
            if (e.getAsJsonObject().get("Code").getAsString().equals(code)) e.getAsJsonObject().addProperty("Used", true);
        }
    }

    private interface MemberHandler {
        Object handle(JsonObject memberData) throws Exception;
    }

    /** Runs the handler with the logged-in member's data, or answers "not logged in". */
    private static synchronized Object withMember(StubServer.Call call, boolean webService, MemberHandler handler) throws Exception {
        return withLogin(call, webService, login -> handler.handle(memberOf(login)));
    }

    private static synchronized Object withLogin(StubServer.Call call, boolean webService, MemberHandler handler) throws Exception {
        JsonObject login = MemberApi.loggedIn(call);
        if (login == null) {
            return webService ? ws(NOT_LOGGED_IN, null, "使用者尚未登入") : api(NOT_LOGGED_IN, null, "使用者尚未登入");
        }
        return handler.handle(login);
    }

    // ---- addressees ----

    private static Object deleteAddressee(JsonObject m, String deliveryId) {
        for (Iterator<JsonElement> it = m.getAsJsonArray("addressees").iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("DeliveryId").getAsString().equals(deliveryId)) {
                it.remove();
                return ws(WS_OK, null, "");
            }
        }
        return ws(WS_FAILED, null, "找不到收件人");
    }

    private static Object insertAddressee(JsonObject m, JsonObject body) {
        JsonObject in = body.has("memberDelivery") ? body.getAsJsonObject("memberDelivery") : new JsonObject();
        String name = str(in, "contactName"), mobile = str(in, "mobile");
        if (name.isEmpty()) return api(FAILED, null, "請輸入收件人姓名");
        if (!mobile.matches("09\\d{8}")) return api(FAILED, null, "手機號碼格式有誤");
        JsonObject address = in.has("address") && in.get("address").isJsonObject() ? in.getAsJsonObject("address") : new JsonObject();
        JsonObject a = new JsonObject();
        a.addProperty("CityId", address.has("cityId") ? address.get("cityId").getAsInt() : -1);
        a.addProperty("TownshipId", address.has("townshipId") ? address.get("townshipId").getAsInt() : -1);
        a.addProperty("CompleteAddress", str(address, "completeAddress"));
        a.addProperty("AddressDesc", str(address, "addressDesc"));
        JsonObject d = new JsonObject();
        d.addProperty("DeliveryId", ++nextDeliveryId);
        d.addProperty("ContactName", name);
        d.addProperty("Mobile", mobile);
        d.addProperty("AddressAlias", str(in, "addressAlias"));
        d.add("Address", a);
        m.getAsJsonArray("addressees").add(d);
        JsonObject r = new JsonObject();
        r.addProperty("DeliveryId", nextDeliveryId);
        return api(OK, r, "");
    }

    // ---- invoice carriers ----

    private static Object getCarrier(JsonObject m, String type) {
        JsonObject carriers = m.getAsJsonObject("carriers");
        if (type == null || !type.matches("[23]")) return api(FAILED, null, "載具類別錯誤");
        // No carrier of that type yet: an OK answer without data.
        if (!carriers.has(type)) return api(OK, null, "");
        return api(OK, carriers.get(type), "");
    }

    private static Object saveCarrier(JsonObject m, String code, String type) {
        if (type == null || !type.matches("[23]")) return api(FAILED, null, "載具類別錯誤");
        if (type.equals("2") && (code == null || !code.matches("[/][0-9A-Z-.$/+%* ]{7}"))) return api(FAILED, null, "手機條碼格式錯誤");
        if (type.equals("3") && (code == null || !code.matches("[A-Z]{2}[0-9]{14}"))) return api(FAILED, null, "自然人憑證條碼格式錯誤");
        for (JsonElement e : data.getAsJsonArray("carrierCheckFails")) {
            if (e.getAsString().equals(code)) return api(CARRIER_UNKNOWN, new com.google.gson.JsonPrimitive("載具條碼不存在"), "");
        }
        m.getAsJsonObject("carriers").addProperty(type, code);
        return api(OK, new com.google.gson.JsonPrimitive(code), "");
    }

    // ---- credit cards ----

    private static JsonObject shown(JsonObject card) {
        JsonObject c = new JsonObject();
        for (String k : new String[]{"CardGuid", "CardName", "ValidMonth", "ValidYear", "CardType", "IsLastUsed"}) c.add(k, card.get(k));
        String no = str(card, "CardNo");
        c.addProperty("CardTail", no.length() >= 4 ? no.substring(no.length() - 4) : no);
        return c;
    }

    private static Object cardList(JsonObject m) {
        JsonArray list = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("cards")) list.add(shown(e.getAsJsonObject()));
        return api(OK, list, "");
    }

    private static JsonObject findCard(JsonObject m, String guid) {
        for (JsonElement e : m.getAsJsonArray("cards")) {
            if (e.getAsJsonObject().get("CardGuid").getAsString().equals(guid)) return e.getAsJsonObject();
        }
        return null;
    }

    private static Object cardByGuid(JsonObject m, String guid) {
        JsonObject card = findCard(m, guid);
        return card == null ? api(FAILED, null, "找不到信用卡") : api(OK, shown(card), "");
    }

    /** The number is checked (16 digits, Luhn) and the expiry (MM, YY). */
    private static String checkCard(String no, String month, String year) {
        if (no == null || !no.matches("\\d{16}") || !luhn(no)) return "信用卡卡號錯誤";
        if (month == null || !month.matches("0[1-9]|1[0-2]") || year == null || !year.matches("\\d{2}")) return "有效期限錯誤";
        return null;
    }

    private static Object addCard(JsonObject m, StubServer.Call call) {
        String no = call.field("cardNo"), month = call.field("validMonth"), year = call.field("validYear");
        String error = checkCard(no, month, year);
        if (error != null) return api(FAILED, null, error);
        for (JsonElement e : m.getAsJsonArray("cards")) {
            if (str(e.getAsJsonObject(), "CardNo").equals(no)) return api(FAILED, null, "此信用卡已儲存");
        }
        JsonObject card = new JsonObject();
        card.addProperty("CardGuid", UUID.randomUUID().toString());
        String name = call.field("cardName");
        card.addProperty("CardName", name == null || name.isEmpty() ? bankName(no.substring(0, 6)) : name);
        card.addProperty("CardNo", no);
        card.addProperty("ValidMonth", month);
        card.addProperty("ValidYear", year);
        card.addProperty("CardType", no.startsWith("5") ? 2 : 1);
        card.addProperty("IsLastUsed", false);
        m.getAsJsonArray("cards").add(card);
        return api(OK, null, "");
    }

    /** An empty number keeps the stored one (the app only knows its tail). */
    private static Object editCard(JsonObject m, StubServer.Call call) {
        JsonObject card = findCard(m, call.field("cardGuid"));
        if (card == null) return api(FAILED, null, "找不到信用卡");
        String no = call.field("cardNo");
        if (no == null || no.isEmpty()) no = str(card, "CardNo");
        String error = checkCard(no, call.field("validMonth"), call.field("validYear"));
        if (error != null) return api(FAILED, null, error);
        card.addProperty("CardNo", no);
        card.addProperty("ValidMonth", call.field("validMonth"));
        card.addProperty("ValidYear", call.field("validYear"));
        String name = call.field("cardName");
        if (name != null && !name.isEmpty()) card.addProperty("CardName", name);
        return api(OK, null, "");
    }

    private static Object deleteCard(JsonObject m, String guid) {
        JsonObject card = findCard(m, guid);
        if (card == null) return api(FAILED, null, "找不到信用卡");
        m.getAsJsonArray("cards").remove(card);
        return api(OK, null, "");
    }

    private static synchronized Object bankInfo(String bin) {
        String digits = bin == null ? "" : bin.replaceAll("[^0-9]", "");
        String name = digits.length() >= 6 ? bankName(digits.substring(0, 6)) : "";
        if (name.isEmpty()) return api(FAILED, null, "查無發卡銀行");
        JsonObject d = new JsonObject();
        d.addProperty("BankName", name);
        return api(OK, d, "");
    }

    private static String bankName(String bin) {
        JsonObject bins = data.getAsJsonObject("bankBins");
        return bins.has(bin) ? bins.get(bin).getAsString() : "";
    }

    static boolean luhn(String no) {
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    // ---- member details ----

    private static Object detail(JsonObject login) throws Exception {
        JsonObject m = memberOf(login);
        JsonObject d = new JsonObject();
        d.addProperty("FirstName", str(login, "FirstName"));
        d.addProperty("LastName", str(login, "LastName"));
        d.addProperty("Mobile", str(login, "Mobile"));
        d.addProperty("UserEmail", str(login, "UserEmail"));
        d.addProperty("PicUrl", m.has("picUrl") ? m.get("picUrl").getAsString() : "");
        d.add("Address", m.has("address") ? m.get("address") : new JsonObject());
        return api(OK, d, "");
    }

    private static Object saveDetail(JsonObject login, JsonObject body) throws Exception {
        String first = str(body, "FirstName"), last = str(body, "LastName"), mobile = str(body, "Mobile"), email = str(body, "UserEmail");
        if (first.isEmpty() || last.isEmpty()) return api(FAILED, null, "請輸入姓名");
        if (!mobile.matches("09\\d{8}")) return api(FAILED, null, "手機號碼格式有誤");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return api(FAILED, null, "E-mail 格式有誤");
        login.addProperty("FirstName", first);
        login.addProperty("LastName", last);
        login.addProperty("Mobile", mobile);
        login.addProperty("UserEmail", email);
        if (body.has("Address") && body.get("Address").isJsonObject()) memberOf(login).add("address", body.get("Address"));
        return detail(login);
    }

    /** The member-centre data of a logged-in member; a member without any starts empty. */
    private static JsonObject memberOf(JsonObject login) {
        JsonObject members = data.getAsJsonObject("members");
        String id = String.valueOf(login.get("Id").getAsInt());
        if (!members.has(id)) {
            JsonObject fresh = new JsonObject();
            JsonObject cash = new JsonObject();
            cash.addProperty("BCash", 0.0);
            cash.addProperty("SCash", 0.0);
            cash.addProperty("PCash", 0.0);
            cash.add("DiscountCodes", new JsonArray());
            fresh.add("cash", cash);
            fresh.add("addressees", new JsonArray());
            fresh.add("cards", new JsonArray());
            fresh.add("carriers", new JsonObject());
            members.add(id, fresh);
        }
        return members.getAsJsonObject(id);
    }

    // ---- answers ----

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

    /** The /api services' envelope: Code 1000 is success. */
    static JsonObject api(int code, JsonElement d, String message) {
        return ws(code, d, message);
    }
}
