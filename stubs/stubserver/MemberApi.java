/*
 * Handles the member login, binding and mobile sign-up routes by keeping all accounts, tickets,
 * SMS records and reset keys in static maps and lists shared by the handlers. register() calls
 * reset() before adding its routes, since data and members stay null until reset() loads them.
 * Most handlers are synchronized on the class, and each wraps its reply as a Code/Data/Message
 * object through ws or api. Mobile flows run in order: sendCode stores one record per number,
 * validate or validateMobileCode removes it, and validate hands out a reset key that
 * setPasswordByKey removes once it accepts the key.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stub server's login part: account, Facebook, LINE and PayEasy login, ticket login and
 * logout, account binding, mobile sign-up, password reset by e-mail or SMS, and the mobile
 * verification of a logged-in member. Members (with passwords) come from stubs/data/member.json;
 * every change (new member, password, binding, verified number) is kept in memory. The SMS codes
 * and e-mails the server "sends" are kept here ({@link #lastSmsCode}, {@link #lastMail}) and never
 * go back to the app. Who is logged in: the MemberTicket cookie set at login.
 */
public final class MemberApi {
    /** WebApi reply codes the app handles. */
    static final int OK = 1000, FAILED = 1001, MOBILE_REGISTERED = 1010, MOBILE_BOUND = 2120, SMS_LIMIT = 2130, WRONG_CODE = 2220;
    /** LoginDTO reply types (member.login.model.LoginResult). */
    static final int R_OTHER = -1, R_SUCCESS = 0, R_NO_ACCOUNT = 1, R_LINK_NOT_EXIST = 3, R_EMAIL_INACTIVE = 6, R_WRONG_PASSWORD = 12, R_REGISTER_ERROR = 5, R_EMAIL_EXISTS = 7;

    private static final Random RANDOM = new Random();
    private static List<JsonObject> members;
    private static JsonObject data;
    private static final Map<String, Integer> tickets = new HashMap<>();
    /** mobile -> {purpose, code, count}; purpose is register, forgot or auth. */
    private static final Map<String, Map<String, String>> sms = new HashMap<>();
    private static final Map<String, String> mails = new LinkedHashMap<>();
    /** reset key -> mobile, handed out once a code was accepted. */
    private static final Map<String, String> resetKeys = new HashMap<>();

    private MemberApi() {
    }

    public static void register() throws Exception {
        reset();
        String ws = "WebService/sso/MemberService.asmx/";
        StubServer.route(ws + "ContactLogin", MemberApi::contactLogin);
        StubServer.route(ws + "ContactLoginByTicket", MemberApi::ticketLogin);
        StubServer.route(ws + "ContactLogout", call -> {
            String t = call.cookie("MemberTicket");
            if (t != null) tickets.remove(t);
            call.setCookies.put("MemberTicket", "");
            return ws(0, null, "");
        });
        StubServer.route(ws + "FbLogin", call -> externalLogin(call, "FbId", "Facebook"));
        StubServer.route(ws + "LineLogin", call -> externalLogin(call, "LineId", "Line"));
        StubServer.route(ws + "PayeasyLogin", MemberApi::payeasyLogin);
        StubServer.route(ws + "RegisterExternalMember", MemberApi::registerExternalMember);
        StubServer.route(ws + "SendAccountConfirmMail", MemberApi::sendAccountConfirmMail);
        StubServer.route("api/memberservice2/CheckMemberExists", MemberApi::checkMemberExists);
        StubServer.route("api/memberservice2/BindExternalMember", MemberApi::bindExternalMember);
        StubServer.route("api/MemberService/RegisterMobileMember", MemberApi::registerMobileMember);
        StubServer.route("api/MemberService/SendMobileRegisterAuthCode", call -> sendRegisterCode(call.field("mobile")));
        StubServer.route("api/MemberService/SendMobileForgotPasswordAuthCode", MemberApi::sendForgotCode);
        StubServer.route("api/MemberService/ValidateMobileRegisterCode", call -> validate(call, "register"));
        StubServer.route("api/MemberService/ValidateMobileForgotPasswordCode", call -> validate(call, "forgot"));
        StubServer.route("api/MemberService/SetMobileMemberPasswordByKey", MemberApi::setPasswordByKey);
        StubServer.route("api/MemberService2/GetMemberForgotPasswordOptions", MemberApi::forgotPasswordOptions);
        StubServer.route("api/MemberService2/ForgotPassword", MemberApi::forgotPasswordMail);
        StubServer.route("api/MemberService2/SaveMobileMemberRegisterInfo", MemberApi::saveRegisterInfo);
        StubServer.route("api/MemberService/CheckMobileIsUnbind", MemberApi::checkMobileIsUnbind);
        StubServer.route("api/MemberService/SendMobileAuthCode", MemberApi::sendMobileAuthCode);
        StubServer.route("api/MemberService/ValidateMobileCode", MemberApi::validateMobileCode);
    }

    /** Loads the members anew from the data file and forgets every ticket, code and mail. */
    public static synchronized void reset() throws Exception {
        data = StubServer.data("member").getAsJsonObject();
        members = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("members")) members.add(e.getAsJsonObject().deepCopy());
        tickets.clear();
        sms.clear();
        mails.clear();
        resetKeys.clear();
    }

    /** The last SMS code the server sent to this number, or null. */
    public static synchronized String lastSmsCode(String mobile) {
        Map<String, String> s = sms.get(mobile);
        return s == null ? null : s.get("code");
    }

    /** The last mail the server sent to this address (its text), or null. */
    public static synchronized String lastMail(String email) {
        return mails.get(email);
    }

    /** The member with this account (e-mail or mobile), or null; a copy the test may read. */
    public static synchronized JsonObject member(String account) {
        JsonObject m = byAccount(account);
        return m == null ? null : m.deepCopy();
    }

    /** The logged-in member of a request (MemberTicket cookie), or null. */
    public static synchronized JsonObject loggedIn(StubServer.Call call) {
        String t = call.cookie("MemberTicket");
        Integer id = t == null ? null : tickets.get(t);
        return id == null ? null : byId(id);
    }

    // ---- login ----

    private static synchronized Object contactLogin(StubServer.Call call) {
        String account = call.field("userName"), password = call.field("password");
        JsonObject m = byAccount(account);
        if (m == null) return ws(0, reply(R_NO_ACCOUNT, "帳號不存在"), "");
        if (!str(m, "Password").equals(password)) return ws(0, reply(R_WRONG_PASSWORD, "帳號或密碼錯誤"), "");
        if (!m.get("Activated").getAsBoolean()) return ws(0, reply(R_EMAIL_INACTIVE, "帳號尚未啟用"), "");
        return ws(0, signIn(call, m), "");
    }

    private static synchronized Object ticketLogin(StubServer.Call call) {
        Integer id = tickets.get(call.field("ticket"));
        if (id == null || !String.valueOf(id).equals(call.field("id"))) return ws(0, reply(R_OTHER, "登入逾時，請重新登入"), "");
        return ws(0, signIn(call, byId(id)), "");
    }

    private static synchronized Object externalLogin(StubServer.Call call, String idField, String type) {
        String extId = externalId(call.field("token"));
        if (extId == null) return ws(0, reply(R_OTHER, type + " 登入失敗"), "");
        for (JsonObject m : members) if (extId.equals(str(m, idField))) return ws(0, signIn(call, m), "");
        JsonObject r = reply(R_LINK_NOT_EXIST, "尚未綁定會員帳號");
        r.addProperty("ExtId", extId);
        return ws(0, r, "");
    }

    private static synchronized Object payeasyLogin(StubServer.Call call) {
        String pezId = call.field("memId");
        JsonObject accounts = data.getAsJsonObject("payeasyAccounts");
        if (pezId == null || !accounts.has(pezId)) return ws(0, reply(R_NO_ACCOUNT, "PayEasy 帳號不存在"), "");
        if (!accounts.get(pezId).getAsString().equals(call.field("password"))) return ws(0, reply(R_OTHER, "PayEasy 帳號或密碼錯誤"), "");
        for (JsonObject m : members) if (pezId.equals(str(m, "PezId"))) return ws(0, signIn(call, m), "");
        JsonObject r = reply(R_LINK_NOT_EXIST, "尚未綁定會員帳號");
        r.addProperty("ExtId", pezId);
        return ws(0, r, "");
    }

    /** Signs a Facebook (signType 1) or PayEasy (0) account up as a new member with this e-mail, and logs it in. */
    private static synchronized Object registerExternalMember(StubServer.Call call) {
        String email = call.field("email"), extId = call.field("externalUserId");
        String field = "1".equals(call.field("signType")) ? "FbId" : "0".equals(call.field("signType")) ? "PezId" : "";
        if (field.isEmpty() || extId == null || extId.isEmpty()) return ws(0, reply(R_REGISTER_ERROR, "缺乏外部帳戶ID"), "");
        if (email == null || !email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) return ws(0, reply(R_REGISTER_ERROR, "請填寫正確E-mail"), "");
        if (byAccount(email) != null) return ws(0, reply(R_EMAIL_EXISTS, "此 E-mail 已是會員，請以該帳號登入後綁定"), "");
        for (JsonObject o : members) if (extId.equals(str(o, field))) return ws(0, reply(R_REGISTER_ERROR, "此外部帳號已註冊"), "");
        JsonObject m = new JsonObject();
        int id = 1001;
        for (JsonObject o : members) id = Math.max(id, o.get("Id").getAsInt() + 1);
        m.addProperty("Id", id);
        for (String f : new String[]{"FirstName", "LastName", "Mobile", "MobileAuthNumber", "PezId", "FbId", "LineId"}) m.addProperty(f, "");
        m.addProperty("UserName", email);
        m.addProperty("UserEmail", email);
        m.addProperty("Password", "");
        m.addProperty("CityId", call.field("cityId"));
        m.addProperty(field, extId);
        m.addProperty("Activated", true);
        members.add(m);
        return ws(0, signIn(call, m), "");
    }

    /** Sends the account's confirmation mail again; ReplyType as member.registration.model.SendConfirmMailResult reads it. */
    private static synchronized Object sendAccountConfirmMail(StubServer.Call call) {
        String email = call.field("userName");
        JsonObject d = new JsonObject();
        JsonObject m = email == null || !email.contains("@") ? null : byAccount(email);
        if (email == null || !email.contains("@")) d.addProperty("ReplyType", 1);
        else if (m == null) d.addProperty("ReplyType", 2);
        else if (m.get("Activated").getAsBoolean()) d.addProperty("ReplyType", 4);
        else {
            mails.put(str(m, "UserEmail"), "帳號認證連結：https://localhost/ConfirmAccount?user=" + m.get("Id").getAsInt());
            d.addProperty("ReplyType", 0);
        }
        return ws(0, d, "");
    }

    // ---- binding ----

    private static synchronized Object checkMemberExists(StubServer.Call call) {
        JsonObject m = byAccount(call.field("account"));
        String source = call.field("bindingSource");
        JsonObject d = new JsonObject();
        d.addProperty("Exists", m != null);
        d.addProperty("SourceExists", m != null && source != null && !str(m, sourceField(source)).isEmpty());
        d.addProperty("Activiate", m != null && m.get("Activated").getAsBoolean());
        return api(OK, d, "");
    }

    /** Binds the logged-in member (just signed in with its password) to the external account. */
    private static synchronized Object bindExternalMember(StubServer.Call call) {
        JsonObject m = loggedIn(call);
        if (m == null) return api(FAILED, null, "請先登入");
        JsonObject body = call.json();
        String type = body.has("SignType") ? body.get("SignType").getAsString() : "";
        String field = sourceField(type);
        if (field.isEmpty()) return api(FAILED, null, "不支援的綁定來源");
        String extId;
        if (type.equals("PayEasy")) {
            extId = body.has("pezMemId") ? body.get("pezMemId").getAsString() : "";
            if (!data.getAsJsonObject("payeasyAccounts").has(extId)) return api(FAILED, null, "PayEasy 帳號不存在");
        } else {
            extId = externalId(body.has("token") ? body.get("token").getAsString() : null);
        }
        if (extId == null || extId.isEmpty()) return api(FAILED, null, "外部帳號驗證失敗");
        for (JsonObject o : members) if (extId.equals(str(o, field))) return api(FAILED, null, "此外部帳號已綁定其他會員");
        if (!str(m, field).isEmpty()) return api(FAILED, null, "此帳號已綁定其他外部帳號");
        m.addProperty(field, extId);
        return api(OK, null, "");
    }

    // ---- mobile sign-up and password reset ----

    private static synchronized Object registerMobileMember(StubServer.Call call) {
        String mobile = call.field("mobile");
        JsonObject d = new JsonObject();
        if (!isMobile(mobile)) {
            d.addProperty("Reply", 1);
            d.addProperty("ReplyMessage", "手機號碼格式有誤");
            return api(FAILED, d, "手機號碼格式有誤");
        }
        JsonObject m = byAccount(mobile);
        if (m != null && m.get("Activated").getAsBoolean()) {
            d.addProperty("Reply", 3);
            d.addProperty("ReplyMessage", "此手機號碼已註冊");
            d.addProperty("UserName", str(m, "UserName"));
            return api(MOBILE_REGISTERED, d, "此手機號碼已註冊");
        }
        d.addProperty("Reply", 0);
        d.addProperty("ReplyMessage", "");
        return api(OK, d, "");
    }

    private static synchronized Object sendRegisterCode(String mobile) {
        if (!isMobile(mobile)) return api(FAILED, null, "手機號碼格式有誤");
        JsonObject m = byAccount(mobile);
        if (m != null && m.get("Activated").getAsBoolean()) return api(MOBILE_REGISTERED, null, "此手機號碼已註冊");
        return sendCode(mobile, "register");
    }

    /** The account typed on the reset page may be the e-mail or the mobile; the code goes to the member's mobile. */
    private static synchronized Object sendForgotCode(StubServer.Call call) {
        JsonObject m = byAccount(call.field("mobile"));
        if (m == null) return api(FAILED, null, "此帳號尚未註冊");
        if (str(m, "Mobile").isEmpty()) return api(FAILED, null, "此帳號未設定手機號碼");
        return sendCode(str(m, "Mobile"), "forgot");
    }

    private static Object sendCode(String mobile, String purpose) {
        Map<String, String> s = sms.get(mobile);
        int count = s == null || !purpose.equals(s.get("purpose")) ? 0 : Integer.parseInt(s.get("count"));
        if (count >= data.get("smsDailyLimit").getAsInt()) return api(SMS_LIMIT, null, "今日驗證碼發送次數已達上限");
        s = new HashMap<>();
        s.put("purpose", purpose);
        s.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        s.put("count", String.valueOf(count + 1));
        sms.put(mobile, s);
        JsonObject d = new JsonObject();
        d.addProperty("mobile", mobile);
        d.addProperty("sendCount", count + 1);
        d.addProperty("nextCanSendSmsTime", "");
        return api(OK, d, "");
    }

    private static synchronized Object validate(StubServer.Call call, String purpose) {
        String mobile = call.field("mobile");
        Map<String, String> s = sms.get(mobile);
        if (s == null || !purpose.equals(s.get("purpose")) || !s.get("code").equals(call.field("code"))) {
            return api(WRONG_CODE, null, "驗證碼錯誤");
        }
        sms.remove(mobile);
        String key = Long.toHexString(RANDOM.nextLong());
        resetKeys.put(key, mobile);
        JsonObject d = new JsonObject();
        d.addProperty("needSetPassword", true);
        d.addProperty("resetPasswordKey", key);
        return api(OK, d, "");
    }

    /** Sets the password of the number the key was handed out for; a new number becomes a new member. */
    private static synchronized Object setPasswordByKey(StubServer.Call call) {
        String mobile = call.field("mobile"), password = call.field("password");
        String keyMobile = resetKeys.get(call.field("resetPasswordKey"));
        if (keyMobile == null || !keyMobile.equals(mobile)) return api(FAILED, null, "驗證已逾時，請重新取得驗證碼");
        if (password == null || !password.matches("^[a-zA-Z0-9]{6,12}$")) return api(FAILED, null, "密碼須為 6 至 12 位英數字");
        resetKeys.remove(call.field("resetPasswordKey"));
        JsonObject m = byAccount(mobile);
        if (m == null) {
            m = new JsonObject();
            int id = 1001;
            for (JsonObject o : members) id = Math.max(id, o.get("Id").getAsInt() + 1);
            m.addProperty("Id", id);
            m.addProperty("UserName", mobile);
            for (String f : new String[]{"FirstName", "LastName", "UserEmail", "PezId", "FbId", "LineId"}) m.addProperty(f, "");
            m.addProperty("Mobile", mobile);
            m.addProperty("MobileAuthNumber", mobile);
            m.addProperty("IsMobileAuthed", true);
            members.add(m);
        }
        m.addProperty("Password", password);
        m.addProperty("Activated", true);
        return api(OK, null, "");
    }

    private static synchronized Object forgotPasswordOptions(StubServer.Call call) {
        JsonObject m = byAccount(call.field("userName"));
        if (m == null) return api(FAILED, null, "此帳號尚未註冊");
        JsonObject d = new JsonObject();
        d.addProperty("EmailEnabled", !str(m, "UserEmail").isEmpty());
        d.addProperty("MobileEnabled", !str(m, "Mobile").isEmpty());
        d.addProperty("EmailDisplay", mask(str(m, "UserEmail"), str(m, "UserEmail").indexOf('@')));
        d.addProperty("MobileDisplay", mask(str(m, "Mobile"), str(m, "Mobile").length() - 3));
        return api(OK, d, "");
    }

    private static synchronized Object forgotPasswordMail(StubServer.Call call) {
        JsonObject m = byAccount(call.field("userName"));
        if (m == null) return api(FAILED, null, "此帳號尚未註冊");
        if (str(m, "UserEmail").isEmpty()) return api(FAILED, null, "此帳號未設定 E-mail");
        String key = Long.toHexString(RANDOM.nextLong());
        resetKeys.put(key, str(m, "Mobile"));
        mails.put(str(m, "UserEmail"), "重設密碼連結：https://localhost/ResetPassword?key=" + key);
        return api(OK, null, "");
    }

    private static synchronized Object saveRegisterInfo(StubServer.Call call) {
        JsonObject m = loggedIn(call);
        if (m == null) return api(FAILED, null, "請先登入");
        String email = call.field("userEmail");
        if (email != null && !email.isEmpty()) {
            JsonObject other = byAccount(email);
            if (other != null && other != m) return api(FAILED, null, "此 E-mail 已被使用");
            m.addProperty("UserEmail", email);
        }
        m.addProperty("FirstName", call.field("firstName") == null ? "" : call.field("firstName"));
        m.addProperty("LastName", call.field("lastName") == null ? "" : call.field("lastName"));
        m.addProperty("CityId", call.field("cityId"));
        JsonObject d = new JsonObject();
        d.addProperty("FirstName", str(m, "FirstName"));
        d.addProperty("LastName", str(m, "LastName"));
        d.addProperty("UserEmail", str(m, "UserEmail"));
        d.addProperty("CityId", Integer.parseInt(call.field("cityId") == null ? "-1" : call.field("cityId")));
        return api(OK, d, "");
    }

    // ---- mobile verification of a logged-in member ----

    private static synchronized Object checkMobileIsUnbind(StubServer.Call call) {
        String mobile = call.field("Mobile");
        if (!isMobile(mobile)) return api(FAILED, null, "手機號碼格式有誤");
        JsonObject me = loggedIn(call);
        for (JsonObject m : members) {
            if (m != me && mobile.equals(str(m, "MobileAuthNumber"))) return api(MOBILE_BOUND, null, "此手機號碼已綁定其他帳號，請洽客服");
        }
        return api(OK, null, "");
    }

    private static synchronized Object sendMobileAuthCode(StubServer.Call call) {
        JsonObject me = byId(parseId(call.field("id")));
        if (me == null || me != loggedIn(call)) return api(FAILED, null, "請先登入");
        String mobile = call.field("Mobile");
        if (!isMobile(mobile)) return api(FAILED, null, "手機號碼格式有誤");
        for (JsonObject m : members) {
            if (m != me && mobile.equals(str(m, "MobileAuthNumber"))) return api(MOBILE_BOUND, null, "此手機號碼已綁定其他帳號，請洽客服");
        }
        return sendCode(mobile, "auth");
    }

    private static synchronized Object validateMobileCode(StubServer.Call call) {
        JsonObject me = byId(parseId(call.field("id")));
        if (me == null || me != loggedIn(call)) return api(FAILED, null, "請先登入");
        String mobile = call.field("Mobile");
        Map<String, String> s = sms.get(mobile);
        if (s == null || !"auth".equals(s.get("purpose")) || !s.get("code").equals(call.field("Code"))) {
            return api(WRONG_CODE, null, "驗證碼錯誤");
        }
        sms.remove(mobile);
        me.addProperty("MobileAuthNumber", mobile);
        me.addProperty("IsMobileAuthed", true);
        if (str(me, "Mobile").isEmpty()) me.addProperty("Mobile", mobile);
        return api(OK, new JsonObject(), "");
    }

    // ---- helpers ----

    private static JsonObject signIn(StubServer.Call call, JsonObject m) {
        String ticket = "t" + m.get("Id").getAsInt() + "-" + Long.toHexString(RANDOM.nextLong());
        tickets.put(ticket, m.get("Id").getAsInt());
        call.setCookies.put("MemberTicket", ticket);
        JsonObject r = reply(R_SUCCESS, "");
        r.addProperty("LoginTicket", ticket);
        r.addProperty("AccessToken", "a" + Long.toHexString(RANDOM.nextLong()));
        r.addProperty("AccessTokenExpiredSec", 3600);
        JsonObject u = new JsonObject();
        u.addProperty("Id", m.get("Id").getAsInt());
        for (String f : new String[]{"UserName", "FirstName", "LastName", "Mobile", "MobileAuthNumber", "PezId", "FbId", "UserEmail"}) {
            u.addProperty(f, str(m, f));
        }
        u.addProperty("FbPic", "");
        u.addProperty("IsMobileAuthed", m.has("IsMobileAuthed") && m.get("IsMobileAuthed").getAsBoolean());
        r.add("SignInMember", u);
        return r;
    }

    private static JsonObject reply(int type, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("ReplyType", type);
        r.addProperty("ReplyMessage", message);
        return r;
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

    private static JsonObject byAccount(String account) {
        if (account == null || account.trim().isEmpty()) return null;
        String a = account.trim();
        for (JsonObject m : members) {
            if (a.equalsIgnoreCase(str(m, "UserName")) || a.equalsIgnoreCase(str(m, "UserEmail")) || a.equals(str(m, "Mobile"))) return m;
        }
        return null;
    }

    static JsonObject byId(Integer id) {
        if (id == null) return null;
        for (JsonObject m : members) if (m.get("Id").getAsInt() == id) return m;
        return null;
    }

    private static Integer parseId(String s) {
        try {
            return Integer.valueOf(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A sign-in token as the external account it stands for (the data file's token table), or null. */
    private static String externalId(String token) {
        JsonObject t = data.getAsJsonObject("externalTokens");
        return token != null && t.has(token) ? t.get(token).getAsString() : null;
    }

    private static String sourceField(String source) {
        switch (source == null ? "" : source) {
            case "Facebook": return "FbId";
            case "Line": return "LineId";
            case "PayEasy": return "PezId";
            default: return "";
        }
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("^09[0-9]{8}$");
    }

    private static String mask(String s, int keepFrom) {
        if (s.isEmpty()) return "";
        StringBuilder b = new StringBuilder(s);
        for (int i = 2; i < Math.max(2, keepFrom); i++) b.setCharAt(i, '*');
        return b.toString();
    }

    private static String str(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : "";
    }
}
