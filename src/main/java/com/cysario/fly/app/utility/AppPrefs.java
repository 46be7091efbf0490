/*
 * Keeps member and app settings in a private preference file named "SP_URANUS", each value under
 * its own string key and written asynchronously with apply(). Some values expire when they are
 * read: the app Cpa key and the Rsrc string are cleared once their stored time has passed.
 * External Cpa keys are kept as a JSON list in which each entry lives for one day after it is
 * added. Mobile numbers are stored AES-encrypted with two 16-character keys built from the stored
 * member user ID, so setMemberUserId must run before those numbers are saved or read.
 * clearUserData wipes member data from this file and from the default preference file.
 */
package com.cysario.fly.app.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.preference.PreferenceManager;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.welcome.model.CpaDTO;
import com.cysario.fly.welcome.model.CpaSettingDTO;

import java.util.Calendar;
import java.util.List;

public class AppPrefs {

    /**
     * Every key getter below returns exactly this many characters, padding short input and cutting
     * long input.
     */
    private static final int AES_KEY_LENGTH = 16;

    /**
     * Backing file for all reads and writes in this class except the second batch in
     * clearUserData.
     */
    private SharedPreferences preferences;
    /**
     * Used only by clearUserData to open the default preference file.
     */
    private Context appContext;

    /**
     * These fields hold preference key names, not the stored values; static or not, each is used
     * only as a key string.
     */
    private String PREFS_RSRC = "PREFS_RSRC";
    private static String PREFS_APP_CPA = "PREFS_APP_CPA";
    private String PREFS_EXTERNAL_CPA = "PREFS_EXTERNAL_CPA";
    private String PREFS_LAST_RSRC_TIME = "PREFS_LAST_RSRC_TIME";
    private static String PREFS_LAST_CPA_TIME = "PREFS_LAST_CPA_TIME";
    private String KEY_COOKIE = "KEY_COOKIE";
    private String HOME_EVENT_ID = "HOME_EVENT_ID";
    private String HOME_EVENT_TIME = "HOME_EVENT_TIME";
    private String HOME_EVENT_ONE_DAY_TIME = "HOME_EVENT_ONE_DAY_TIME";

    private String PREFS_MEMBER_TICKET_ID = "PREFS_MEMBER_TICKET_ID";
    private String PREFS_MEMBER_USER_ID = "PREFS_MEMBER_USER_ID";
    private String PREFS_MEMBER_CREDIT_CARD = "PREFS_MEMBER_CREDIT_CARD";
    private String PREFS_MEMBER_CREDIT_CARD_VAILD_MONTH = "PREFS_MEMBER_CREDIT_CARD_VAILD_MONTH";
    private String PREFS_MEMBER_CREDIT_CARD_VAILD_YEAR = "PREFS_MEMBER_CREDIT_CARD_VAILD_YEAR";
    private String PREFS_MEMBER_TICKET_TIME = "PREFS_MEMBER_TICKET_TIME";
    private String USER_FIRST_NAME = "USER_FIRST_NAME";
    private String USER_LAST_NAME = "USER_LAST_NAME";
    private String USER_ACCT = "USER_ACCT";
    private String USER_EMAIL = "USER_EMAIL";
    private String USER_PEZ_ID = "USER_PEZ_ID";
    private String USER_IMAGE_PATH = "USER_IMAGE_PATH";
    private String USER_MOBILE_NUMBER = "USER_MOBILE_NUMBER";
    private String USER_MOBILEAUTH = "USER_MOBILEAUTH";
    private String USER_MOBILEAUTH_NUMBER = "USER_MOBILEAUTH_NUMBER";
    private String MGM_ACCESSCODE = "MGM_ACCESSCODE";

    private String MEMBERCASH_FRESH_TIME = "MEMBERCASH_FRESH_TIME";
    private String MEMBERCASH_COUNT = "MEMBERCASH_COUNT";

    /**
     * Each static call creates a short-lived AppPrefs only to reach the file; the flag is false
     * until setLetsPayAlerted runs.
     */
    public static boolean isLetsPayAlerted(Context context) {

        return new AppPrefs(context).preferences.getBoolean("HAS_ALERTED_LETSPAY", false);

    }

    /**
     * No method here sets the flag back to false.
     */
    public static void setLetsPayAlerted(Context context) {

        new AppPrefs(context).preferences.edit()
                .putBoolean("HAS_ALERTED_LETSPAY", true).apply();

    }

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences("SP_URANUS", Context.MODE_PRIVATE);
        appContext = context.getApplicationContext();
    }

    /**
     * Runs two separate apply() batches on two different files; MGM access code, cookie, home
     * event, Rsrc and Cpa values survive both.
     */
    public void clearUserData() {
        // Once PREFS_MEMBER_USER_ID is removed, getMemberUserId returns -1, so the user-ID keys
        // are then built from "-1".
        preferences.edit().remove(USER_ACCT)
                .remove(PREFS_MEMBER_TICKET_ID)
                .remove(PREFS_MEMBER_USER_ID)
                .remove(USER_PEZ_ID)
                .remove(PREFS_MEMBER_CREDIT_CARD)
                .remove(PREFS_MEMBER_CREDIT_CARD_VAILD_MONTH)
                .remove(PREFS_MEMBER_CREDIT_CARD_VAILD_YEAR)
                .remove(PREFS_MEMBER_TICKET_TIME)
                .remove(USER_MOBILE_NUMBER)
                .remove(USER_FIRST_NAME)
                .remove(USER_LAST_NAME)
                .remove(USER_IMAGE_PATH)
                .remove(USER_MOBILEAUTH)
                .remove(USER_MOBILEAUTH_NUMBER)
                .remove(USER_EMAIL)
                .apply();

        // Clears member ticket, card and membercash keys from the default preference file, which
        // this class never writes to otherwise.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .remove(PREFS_MEMBER_TICKET_ID)
                .remove(PREFS_MEMBER_USER_ID)
                .remove(PREFS_MEMBER_TICKET_TIME)
                .remove(PREFS_MEMBER_CREDIT_CARD)
                .remove(PREFS_MEMBER_CREDIT_CARD_VAILD_MONTH)
                .remove(PREFS_MEMBER_CREDIT_CARD_VAILD_YEAR)
                .remove(MEMBERCASH_FRESH_TIME)
                .remove(MEMBERCASH_COUNT)
                .apply();
    }

    public void setMgmAccessCode(String mgmAccessCode) {
        preferences.edit().putString(MGM_ACCESSCODE, mgmAccessCode).apply();
    }

    /**
     * Encrypts with keys built from the member user ID stored now; if that ID changes,
     * getMobileAuthNumber builds different keys.
     */
    public void setMobileAuthNumber(String mobileAuthNumber) {
        String encrypt = AesUtility.encryptAesStrict(mobileAuthNumber, getUserIdKeyPadSeven(), getUserIdKeyPadOne());
        preferences.edit().putString(USER_MOBILEAUTH_NUMBER, encrypt).apply();
    }

    public void setMobileAuth(boolean hasMobileAuth) {
        preferences.edit().putBoolean(USER_MOBILEAUTH, hasMobileAuth).apply();
    }

    public void setUserName(String firstName, String lastName) {
        preferences.edit().putString(USER_FIRST_NAME, firstName)
                .putString(USER_LAST_NAME, lastName).apply();
    }

    public void saveRsrc(String rsrc, long rsrcTime) {
        preferences.edit().putString(PREFS_RSRC, rsrc)
                .putLong(PREFS_LAST_RSRC_TIME, rsrcTime).apply();
    }

    /**
     * The time stored under PREFS_LAST_CPA_TIME is an expiry moment, and a write only happens when
     * that moment is at or before now. Example: a save at T stores T + 86,400,000, a second save
     * at T + 1h is ignored, and a save at T + 24h writes.
     */
    public void saveAppCpa(String cpaKey) {
        long lastCpaTime = getLastCpaTime();
        long nowCpaTime = System.currentTimeMillis();

        boolean expired = lastCpaTime <= nowCpaTime;
        if (expired) {
            SharedPreferences.Editor editor;
            long expiredTime;

            // An empty key stores "" with expiry 0, so the next save counts as expired and writes
            // immediately.
            if (FlyTextUtils.isNullOrEmpty(cpaKey)) {
                expiredTime = 0;
                LogUtils.logObject("CPA save cpaKey = empty");
                LogUtils.logObject("CPA save expiredTime = " + expiredTime);

                editor = preferences.edit()
                        .putString(PREFS_APP_CPA, "");
            } else {
                expiredTime = nowCpaTime + DateUtils.DAY_IN_MILLIS;
                LogUtils.logObject("CPA save cpaKey = " + cpaKey);
                LogUtils.logObject("CPA save expiredTime = " + expiredTime);

                editor = preferences.edit()
                        .putString(PREFS_APP_CPA, cpaKey);
            }

            editor.putLong(PREFS_LAST_CPA_TIME, expiredTime)
                    .apply();


        }
    }

    /**
     * Prunes expired entries, adds cpaKey with a one-day expiry only if no live entry already
     * holds it, then rewrites the whole list as JSON; an existing entry's expiry is not extended.
     */
    public void saveExternalCpa(String cpaKey) {
        boolean needAdd = true;
        List<CpaDTO> cpaList = getExternalCpaList();
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        if (cpaList.size() > 0) {
            // Walks backwards so that removing an entry by index does not shift the entries still
            // to be visited.
            for (int i = cpaList.size() - 1; i >= 0; i--) {
                CpaDTO cpaDTO = cpaList.get(i);

                if (cpaDTO.getExpiredTime() <= now) {
                    cpaList.remove(i);
                    continue;
                }

                // equals is called on cpaKey, so a null cpaKey throws NullPointerException once
                // any unexpired entry reaches this check.
                if (cpaKey.equals(cpaDTO.getCpaKey())) {
                    needAdd = false;
                }
            }
        }

        if (needAdd) {
            CpaDTO cpaDTO = new CpaDTO();
            cpaDTO.setCpaKey(cpaKey);
            cpaDTO.setExpiredTime(now + DateUtils.DAY_IN_MILLIS);
            cpaList.add(cpaDTO);
        }

        CpaSettingDTO settings = new CpaSettingDTO();
        settings.setCpaList(cpaList);

        String json = SystemUtility.getGson().toJson(settings);
        preferences.edit().putString(PREFS_EXTERNAL_CPA, json).apply();
    }

    public void setUserAcct(String userAcct) {
        preferences.edit().putString(USER_ACCT, userAcct).apply();
    }

    public void setUserImagePath(String userImagePath) {
        preferences.edit().putString(USER_IMAGE_PATH, userImagePath).apply();
    }

    public void setUserMobileNumber(String userMobileNumber) {
        String encrypt = AesUtility.encryptAesStrict(userMobileNumber, getUserIdKeyPadSeven(), getUserIdKeyPadOne());
        preferences.edit().putString(USER_MOBILE_NUMBER, encrypt).apply();
    }

    /**
     * The stored value counts as plain text only if it is exactly ten digits starting with 09, for
     * example "0912345678".
     */
    public String getUserMobileNumber() {

        String userMobileNumber = preferences.getString(USER_MOBILE_NUMBER, "");
        if (FlyTextUtils.isNullOrEmpty(userMobileNumber)) {
            return "";
        } else {
            if (userMobileNumber.matches("^09[0-9]{8}$")) {    // 手機門號不必解碼直接回傳，並重新加密
                // This read also writes to the file, replacing the plain number with its encrypted
                // form.
                setUserMobileNumber(userMobileNumber);

                return userMobileNumber;
            } else { // 其他字串則進行解碼
                // If decryption throws, the exception is printed and control falls through to the
                // final empty return.
                try {
                    return AesUtility.decryptAesStrict(userMobileNumber,
                            getUserIdKeyPadSeven(), getUserIdKeyPadOne());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    public void setUserEmail(String userEmail) {
        preferences.edit().putString(USER_EMAIL, userEmail).apply();
    }

    /**
     * putInt unboxes the argument, so null throws NullPointerException; the value stored here
     * seeds getUserIdKeyPadOne and getUserIdKeyPadSeven.
     */
    public void setMemberUserId(Integer memberUserId) {
        preferences.edit().putInt(PREFS_MEMBER_USER_ID, memberUserId).apply();
    }



    public void clearCookie() {
        preferences.edit().remove(KEY_COOKIE).apply();
    }

    public String getCookie() {
        return preferences.getString(KEY_COOKIE, "");
    }

    /**
     * A null or empty cookie is ignored and the earlier cookie is kept; only clearCookie removes
     * it.
     */
    public void setCookie(String cookie) {
        try {
            if (!FlyTextUtils.isNullOrEmpty(cookie)) {
                preferences.edit().putString(KEY_COOKIE, cookie).apply();
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns -1 when nothing is stored; the catch also covers the ClassCastException that getInt
     * throws if the key holds another type.
     */
    public int getHomeEventId() {
        int eventId = -1;

        try {
            eventId = preferences.getInt(HOME_EVENT_ID, -1);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return eventId;
    }

    /**
     * Only positive IDs are stored, so 0 or a negative ID leaves the previous one in place.
     */
    public void setHomeEventId(int eventId) {
        try {
            if (eventId > 0) {
                preferences.edit().putInt(HOME_EVENT_ID, eventId).apply();
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public long getHomeEventOneDayTime() {
        long time = 0;

        try {
            time = preferences.getLong(HOME_EVENT_ONE_DAY_TIME, 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return time;
    }

    /**
     * Only positive times are stored, so this setter cannot reset the value to 0.
     */
    public void setHomeEventOneDayTime(long time) {
        try {
            if (time > 0) {
                preferences.edit().putLong(HOME_EVENT_ONE_DAY_TIME, time).apply();
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public long getHomeEventTime() {
        long time = 0;

        try {
            time = preferences.getLong(HOME_EVENT_TIME, 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return time;
    }

    /**
     * As with the one-day time, only positive values are written.
     */
    public void setHomeEventTime(long time) {
        try {
            if (time > 0) {
                preferences.edit().putLong(HOME_EVENT_TIME, time).apply();
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * An expiry equal to now counts as expired, so an expiry of 1000 read at time 1000 yields "".
     * An expired key is also wiped through saveAppCpa(""), which stores expiry 0.
     */
    public String getAppCpaKey() {
        long lastCpaTime = getLastCpaTime();
        long nowCpaTime = System.currentTimeMillis();

        boolean expired = lastCpaTime <= nowCpaTime;
        if(!expired){
            LogUtils.logObject("CPA getAppCpaKey APP_CPA = " + preferences.getString(PREFS_APP_CPA, ""));
            return preferences.getString(PREFS_APP_CPA, "");
        }

        LogUtils.logObject("CPA getAppCpaKey APP_CPA = isExpired");
        saveAppCpa("");
        return "";
    }

    /**
     * Returns the expiry moment saved by saveAppCpa, or 0 if nothing was ever saved.
     */
    public long getLastCpaTime() {
        return preferences.getLong(PREFS_LAST_CPA_TIME, 0);
    }

    /**
     * With no stored JSON, returns whatever list a fresh CpaSettingDTO holds; Gson's exception on
     * malformed JSON is not caught here.
     */
    public List<CpaDTO> getExternalCpaList() {
        String json = preferences.getString(PREFS_EXTERNAL_CPA, null);
        CpaSettingDTO settings = null;
        if (!FlyTextUtils.isNullOrEmpty(json)) {
            settings = SystemUtility.getGson().fromJson(json, CpaSettingDTO.class);
        }
        settings = (null != settings) ? settings : new CpaSettingDTO();
        return settings.getCpaList();
    }

    public String getUserFirstName() {
        return preferences.getString(USER_FIRST_NAME, "");
    }

    public String getUserLastName() {
        return preferences.getString(USER_LAST_NAME, "");
    }

    public String getMgmAccessCode() {
        return preferences.getString(MGM_ACCESSCODE, "");
    }

    public boolean isMobileAuth() {
        return preferences.getBoolean(USER_MOBILEAUTH, false);
    }

    /**
     * Works the same way as getUserMobileNumber: a plain ten-digit 09 number is re-stored
     * encrypted and returned as is; other values are decrypted, or "" is returned on failure.
     */
    public String getMobileAuthNumber() {

        String mobileAuthNumber = preferences.getString(USER_MOBILEAUTH_NUMBER, "");
        if (FlyTextUtils.isNullOrEmpty(mobileAuthNumber)) {
            return "";
        } else {
            if (mobileAuthNumber.matches("^09[0-9]{8}$")) {    // 手機門號不必解碼直接回傳，並重新加密
                setMobileAuthNumber(mobileAuthNumber);

                return mobileAuthNumber;
            } else { // 其他字串則進行解碼
                try {
                    return AesUtility.decryptAesStrict(mobileAuthNumber,
                            getUserIdKeyPadSeven(), getUserIdKeyPadOne());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * The stored time is treated as an expiry moment and only a strictly earlier time counts as
     * expired. A value that was never saved has time 0, so it is expired and reset to "" with time
     * 0.
     */
    public String getRsrc() {

        long lastRsrcTime = getLastRsrcTime();
        boolean rsrcExpired = lastRsrcTime < Calendar.getInstance().getTimeInMillis();

        if (rsrcExpired) {
            saveRsrc("", 0);
            return "";
        }

        return preferences.getString(PREFS_RSRC, "");
    }

    public long getLastRsrcTime() {
        return preferences.getLong(PREFS_LAST_RSRC_TIME, 0);
    }

    public String getUserAcct() {
        return preferences.getString(USER_ACCT, "");
    }

    public String getUserEmail() {
        return preferences.getString(USER_EMAIL, "");
    }

    /**
     * Returns -1 when nothing is stored; the user-ID keys then start with "-1".
     */
    public Integer getMemberUserId() {
        return preferences.getInt(PREFS_MEMBER_USER_ID, -1);
    }

    public String getUserImagePath() {
        return preferences.getString(USER_IMAGE_PATH, "");
    }

    //{會員ID}_1_1_1_1_1
    public String getMemberIdKeyPadOne() {
        String userId = MemberManager.getInstance().getId().toString();
        int userIdLength = userId.length();
        if (userIdLength < AES_KEY_LENGTH) {
            for (int i = 0; i < (AES_KEY_LENGTH - userIdLength); i++) {
                userId += "1";
            }
        }

        return userId.substring(0, AES_KEY_LENGTH);
    }

    //{no data}_{會員ID}_1_1_1_1_1
    public String getNoDataKeyPadOne() {
        // The "{no data}" prefix takes 9 characters, so only the first 7 characters of the ID fit.
        // Example: ID 12345 becomes "{no data}1234511".
        String userId = "{no data}" + MemberManager.getInstance().getId().toString();
        int userIdLength = userId.length();
        if (userIdLength < AES_KEY_LENGTH) {
            for (int i = 0; i < (AES_KEY_LENGTH - userIdLength); i++) {
                userId += "1";
            }
        }

        return userId.substring(0, AES_KEY_LENGTH);
    }

    //Account_{會員ID}_1_1_1_1_1
    public String getAccountIdKeyPadOne() {
        // The account text comes first, so an account of 16 or more characters leaves no room for
        // the ID.
        String userId = MemberManager.getInstance().getAccount() + MemberManager.getInstance().getId().toString();
        int userIdLength = userId.length();
        if (userIdLength < AES_KEY_LENGTH) {
            for (int i = 0; i < (AES_KEY_LENGTH - userIdLength); i++) {
                userId += "1";
            }
        }

        return userId.substring(0, AES_KEY_LENGTH);
    }

    //{userId}_1_1_1_1_1
    public String getUserIdKeyPadOne() {
        // Reads through a new AppPrefs on the application instance, which opens the same file.
        // With no stored ID the result is "-1" followed by fourteen '1's.
        String userId = new AppPrefs(FlyApp.getInstance()).getMemberUserId().toString();
        int userIdLength = userId.length();
        if (userIdLength < AES_KEY_LENGTH) {
            for (int i = 0; i < (AES_KEY_LENGTH - userIdLength); i++) {
                userId += "1";
            }
        }

        return userId.substring(0, AES_KEY_LENGTH);
    }

    //{會員ID}_7_7_7_7_7
    public String getMemberIdKeyPadSeven() {
        // Same as getMemberIdKeyPadOne but pads with '7'. Example: ID 12345 becomes
        // "1234577777777777".
        String userId = MemberManager.getInstance().getId().toString();
        int userIdLength = userId.length();
        if (userIdLength < AES_KEY_LENGTH) {
            for (int i = 0; i < (AES_KEY_LENGTH - userIdLength); i++) {
                userId += "7";
            }
        }

        return userId.substring(0, AES_KEY_LENGTH);
    }

    //{no data}_{會員ID}_7_7_7_7_7
    public String getNoDataKeyPadSeven() {
        // Same layout as getNoDataKeyPadOne, padded with '7'.
        String userId = "{no data}" + MemberManager.getInstance().getId().toString();
        int userIdLength = userId.length();
        if (userIdLength < AES_KEY_LENGTH) {
            for (int i = 0; i < (AES_KEY_LENGTH - userIdLength); i++) {
                userId += "7";
            }
        }

        return userId.substring(0, AES_KEY_LENGTH);
    }

    //Account_{會員ID}_7_7_7_7_7
    public String getAccountIdKeyPadSeven() {
        // Same layout as getAccountIdKeyPadOne, padded with '7'.
        String userId = MemberManager.getInstance().getAccount() + MemberManager.getInstance().getId().toString();
        int userIdLength = userId.length();
        if (userIdLength < AES_KEY_LENGTH) {
            for (int i = 0; i < (AES_KEY_LENGTH - userIdLength); i++) {
                userId += "7";
            }
        }

        return userId.substring(0, AES_KEY_LENGTH);
    }

    //{userId}_7_7_7_7_7
    public String getUserIdKeyPadSeven() {
        // The mobile-number methods pass this string as the first key argument to AesUtility and
        // getUserIdKeyPadOne as the second; both must come from the same stored ID for a read to
        // decrypt what a write produced.
        String userId = new AppPrefs(FlyApp.getInstance()).getMemberUserId().toString();
        int userIdLength = userId.length();
        if (userIdLength < AES_KEY_LENGTH) {
            for (int i = 0; i < (AES_KEY_LENGTH - userIdLength); i++) {
                userId += "7";
            }
        }

        return userId.substring(0, AES_KEY_LENGTH);
    }
}
