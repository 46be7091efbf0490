/*
 * Stores member-center settings as JSON in the default SharedPreferences, with one entry per
 * member under a key built from the stored user id. It also runs one-off migrations that move
 * older preference layouts into that form. The stored value has two levels: an outer
 * MemberCenterSettingDTO whose Data string holds the serialized MemberCenterSettingDataVer1. Each
 * mutating helper follows the same order: getSettingData, change the object, then saveSettingData.
 * The key is recomputed on every call, so changing the stored user id switches which member's
 * entry is read and written.
 */
package com.cysario.fly.membercenter.setting;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AesUtility;
import com.cysario.fly.app.utility.AppPrefs;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.fcm.FcmPreferences;
import com.cysario.fly.pay.InvoiceSelectEnum;

import java.util.List;
import java.util.Map;

public class MemberSettingHelper {

    /**
     * When no settings are stored, returns a new InvoiceWithType flagged empty rather than null.
     * Otherwise the result comes from the stored data.
     */
    public static MemberCenterSettingDTO.InvoiceWithType getDefaultInvoice() {
        MemberCenterSettingDTO.MemberCenterSettingDataVer1 settingData = getSettingData();
        if (settingData == null) {
            return new MemberCenterSettingDTO.InvoiceWithType().setIsEmpty(true);
        } else {
            return settingData.getDefaultInvoice();
        }
    }

    /**
     * Decodes twice: first the stored string into the outer MemberCenterSettingDTO, then its Data
     * string into MemberCenterSettingDataVer1. Returns null when the key is absent or empty, when
     * the outer JSON parses to null, or when Data is null or empty. The outer version field is not
     * checked. Malformed JSON is not caught here, so a Gson parse exception reaches the caller.
     */
    public static MemberCenterSettingDTO.MemberCenterSettingDataVer1 getSettingData() {
        String jsonString =
                getPrefs().getString(getPrefKey(), null);
        if ((jsonString == null) || (jsonString.isEmpty())) {
            return null;
        } else {
            MemberCenterSettingDTO userSettingDTO =
                    SystemUtility.getGson().fromJson(jsonString,
                            MemberCenterSettingDTO.class);
            if (userSettingDTO == null){
                return null;
            }
            MemberCenterSettingDTO.MemberCenterSettingDataVer1 settingData = null;
            if (!FlyTextUtils.isNullOrEmpty(userSettingDTO.Data)) {
                settingData =
                        SystemUtility.getGson().fromJson(
                                userSettingDTO.Data,
                                MemberCenterSettingDTO.MemberCenterSettingDataVer1.class);
            }

            LogUtils.logObject("MemberSettingHelper getFromPref:" + getPrefKey() + ", " + settingData);
            return settingData;
        }
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
    }

    // Settings are stored per member under "PREFS_MS_<userId>"
    private static String getPrefKey() {
        // Reads the id with getInt, so migrateUserId has to convert any string-typed id first;
        // getInt on a string value throws ClassCastException. With no id stored, the key becomes
        // "PREFS_MS_0".
        return "PREFS_MS_" +
                Integer.valueOf(getPrefs().getInt("PREFS_MEMBER_USER_ID", 0)).toString();
    }

    /**
     * Counts the stored cards whose bank name contains 台新 and returns 0 when no settings exist.
     * Every card's getBankName must be non-null, or contains throws.
     */
    public static int countTaishinCards() {
        MemberCenterSettingDTO.MemberCenterSettingDataVer1 settingDTO = getSettingData();

        if (settingDTO == null) {
            return 0;
        } else {
            int count = 0;
            List<MemberCenterSettingDTO.CreditCardDTO> cards = settingDTO.getAllCreditCard();
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getBankName().contains("台新")) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Scans every preference key for the PREFS_MS_ prefix. It therefore reports settings for any
     * member, not only the current user.
     */
    public static boolean hasSettingData() {
        Map<String, ?> keys = getPrefs().getAll();
        for (String key : keys.keySet()) {
            if (key.startsWith("PREFS_MS_")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the settings of every member, not only the current one. Each key gets its own editor
     * and apply, and apply queues the disk write asynchronously.
     */
    public static void clearSettingData() {
        SharedPreferences prefs = getPrefs();
        Map<String, ?> keys = prefs.getAll();
        for (String key : keys.keySet()) {
            if (key.startsWith("PREFS_MS_")) {
                prefs.edit().remove(key).apply();
            }
        }
    }

    /**
     * Depending on type, resets the code on every natural-evidence or every cellphone-code entry,
     * then saves. Any other enum value matches no case, but the unchanged data is still saved
     * again. Does nothing when no settings are stored.
     */
    public static void resetCodes(InvoiceSelectEnum type) {
        MemberCenterSettingDTO.MemberCenterSettingDataVer1 settingData =
                getSettingData();
        if (settingData != null) {
            switch (type) {
                case NaturalEvidence:
                    List<MemberCenterSettingDTO.NaturalEvidenceDTO> cs =
                            settingData.getAllNaturalEvidence();
                    for (MemberCenterSettingDTO.NaturalEvidenceDTO ne : cs) {
                        ne.resetCode();
                    }
                    break;
                case CellphoneCode:
                    List<MemberCenterSettingDTO.CellphoneCodeDTO> cp =
                            settingData.getAllCellphoneCode();
                    for (MemberCenterSettingDTO.CellphoneCodeDTO c : cp) {
                        c.resetCode();
                    }
                    break;
            };
            saveSettingData(settingData);

        } else {
            return;
        }

    }

    /**
     * Serializes the data, wraps that JSON as the Data string of a fresh MemberCenterSettingDTO
     * using that object's own Ver, serializes the wrapper, and writes it under the current
     * member's key. getSettingData then reverses both layers.
     */
    public static void saveSettingData(
            MemberCenterSettingDTO.MemberCenterSettingDataVer1 settingDTO) {

        LogUtils.logObject("MemberSettingHelper saveToPref dto:" + settingDTO);

        SharedPreferences prefs = getPrefs();

        String jsonString = SystemUtility.getGson().toJson(settingDTO);

        MemberCenterSettingDTO userSettingDTO = new MemberCenterSettingDTO();
        userSettingDTO.setData(userSettingDTO.Ver, jsonString);

        jsonString = SystemUtility.getGson().toJson(userSettingDTO);

        LogUtils.logObject("MemberSettingHelper saveToPref:" + getPrefKey() + ", " + jsonString);

        prefs.edit().putString(getPrefKey(), jsonString).apply();
    }

    /**
     * Passes 0 as the second argument and saves. The call is ignored when no settings exist yet,
     * so it cannot create the first settings entry.
     */
    public static void setDefaultInvoice(InvoiceSelectEnum invoiceSelect) {
        MemberCenterSettingDTO.MemberCenterSettingDataVer1 settingData = getSettingData();
        if (settingData != null) {
            settingData.setDefatulInvoice(invoiceSelect, 0);
            saveSettingData(settingData);
        }
    }

    /**
     * Like setDefaultInvoice, this does nothing until settings exist.
     */
    public static void setLoveCodeInvoice(String loveCode, String name) {
        MemberCenterSettingDTO.MemberCenterSettingDataVer1 settingData = getSettingData();
        if (settingData != null) {
            settingData.setLoveCodeInvoice(loveCode, name);
            saveSettingData(settingData);
        }
    }

    /**
     * Removes the three legacy card keys from the given context's default preferences. The key
     * strings must match those read by getLegacyCreditCardNumber, getLegacyValidMonth and
     * getLegacyValidYear.
     */
    private static void clearCreditCardPrefs(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().remove("PREFS_MEMBER_CREDIT_CARD").
                remove("PREFS_MEMBER_CREDIT_CARD_VAILD_MONTH").
                remove("PREFS_MEMBER_CREDIT_CARD_VAILD_YEAR").
                apply();
    }

    /**
     * Returns the decrypted legacy card number, or "{no data}" when none is stored. Decryption
     * uses two keys taken from AppPrefs. On any failure the exception is logged, all three legacy
     * card keys are cleared and "{no data}" is returned, so a bad stored value is dropped instead
     * of retried.
     */
    private static String getLegacyCreditCardNumber(Context context) {

        AppPrefs appPrefs = new AppPrefs(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String enValidCardNumber =
                prefs.getString("PREFS_MEMBER_CREDIT_CARD", "{no data}");
        String validCardNumber = "{no data}";
        try {
            if (!enValidCardNumber.equals("{no data}")) {
                validCardNumber = AesUtility.decryptAesStrict(
                        enValidCardNumber,
                        appPrefs.getMemberIdKeyPadSeven(),
                        appPrefs.getMemberIdKeyPadOne());
            }
        } catch (Exception ex) {

            LogUtils.logException(ex);
            clearCreditCardPrefs(context);
        }

        return validCardNumber;
    }

    private static String getLegacyValidMonth(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String validMonth =
                prefs.getString("PREFS_MEMBER_CREDIT_CARD_VAILD_MONTH", "{no data}");
        return validMonth;
    }

    private static String getLegacyValidYear(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String validYear =
                prefs.getString("PREFS_MEMBER_CREDIT_CARD_VAILD_YEAR", "{no data}");
        return validYear;
    }

    /**
     * Maps null and the "{no data}" placeholder to "". Every other value, including "", comes back
     * unchanged.
     */
    private static String emptyIfNoData(String val) {
        if ((val == null) || (val.equals("{no data}")) ) {
            return "";
        } else {
            return val;
        }
    }

    /**
     * Converts a user id stored as a string into an int so getPrefKey's getInt can read it: ""
     * becomes 0 and "42" becomes 42. Run it only while the id is still a string. An int value
     * makes getString throw ClassCastException, which lands in the catch just as a non-numeric
     * string does. That catch removes the user id, ticket id and legacy card keys.
     */
    public static void migrateUserId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("PREFS_MEMBER_USER_ID")) {
            try {
                String id = prefs.getString("PREFS_MEMBER_USER_ID", "0");
                if (id.equals("")) {
                    id = "0";
                }
                //Clear
                prefs.
                        edit().remove("PREFS_MEMBER_USER_ID").
                        apply();

                //Save
                prefs.edit().
                        putInt("PREFS_MEMBER_USER_ID", Integer.parseInt(id)).
                        apply();

            } catch (Exception ex) {
                prefs.
                        edit().
                        remove("PREFS_MEMBER_USER_ID").
                        remove("PREFS_MEMBER_TICKET_ID").
                        remove("PREFS_MEMBER_CREDIT_CARD").
                        remove("PREFS_MEMBER_CREDIT_CARD_VAILD_MONTH").
                        remove("PREFS_MEMBER_CREDIT_CARD_VAILD_YEAR").
                        apply();
            }
        }
    }

    /**
     * Moves one legacy card, an encrypted number plus expiry strings, into the settings card list,
     * creating settings when none exist. The legacy keys are cleared afterwards whether or not a
     * card moved.
     */
    public static void migrateCreditCardToSettings(Context context) {
        LogUtils.logObject("MemberSettingHelper upgrade51010");

        //Upgrading
        MemberCenterSettingDTO.CreditCardDTO newCard = new MemberCenterSettingDTO.CreditCardDTO();
        String number = getLegacyCreditCardNumber(context);
        // The number itself is never logged; only the placeholder or "****" appears.
        LogUtils.logObject("MemberSettingHelper number:"
                + (number.equals("{no data}") ? number : "****"));
        if (!number.equals("{no data}")) {
            // newCard is freshly built, so this reads the default of CreditCardDTO. The lookup
            // from the first six digits runs when that default is null or empty; the number must
            // have at least six characters or substring throws.
            String bankName = newCard.getBankName();
            if ((bankName == null) || (bankName.equals(""))) {
                bankName = FlyTextUtils.findBankName(number.substring(0, 6));
            }
            newCard.setCreditCard("", number,
                    getLegacyValidYear(context), getLegacyValidMonth(context), bankName);
            LogUtils.logObject("MemberSettingHelper ccard:" + newCard);
            // Saves only when the built card is not empty by CreditCardDTO's own test.
            if (!newCard.isEmpty()) {
                MemberCenterSettingDTO.MemberCenterSettingDataVer1 memberData =
                        getSettingData();
                if (memberData == null) {
                    memberData = new MemberCenterSettingDTO.MemberCenterSettingDataVer1();
                }
                memberData.addCreditCard(newCard);
                saveSettingData(memberData);
            }
        } else {
            LogUtils.logObject("MemberSettingHelper Don't need upgrade51010");
        }
        // Runs on both branches, so the legacy card keys are gone whenever this method returns
        // normally.
        clearCreditCardPrefs(context);
    }

    /**
     * For each stored card whose month parses above 12, swaps month and year: month "27" with year
     * "11" becomes month "11" with year "27". An unparseable month counts as 0 and is left alone.
     * Without settings it returns before saving; otherwise the data is always saved.
     */
    public static void fixSwappedExpiry(Context context) {
        LogUtils.logObject("MemberSettingHelper upgrade53006");
        MemberCenterSettingDTO.MemberCenterSettingDataVer1 memberData =
                getSettingData();
        if (memberData == null) {
            return;
        } else {
            List<MemberCenterSettingDTO.CreditCardDTO> creditCards =
                    memberData.getAllCreditCard();
            for (MemberCenterSettingDTO.CreditCardDTO cc : creditCards) {
                int month = 0;
                try {
                    month = Integer.parseInt(cc.getMonth());
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }

                //[Bug] 由於年月混淆所以作下列調整
                if (month > 12) {
                    String y = cc.getYear();
                    String m = cc.getMonth();
                    cc.setMonth(y);
                    cc.setYear(m);
                }
            }
        }
        saveSettingData(memberData);
    }

    /**
     * Rewrites the stored first name, last name and account through emptyIfNoData. Any "{no data}"
     * placeholder becomes an empty string, and other values are written back unchanged.
     */
    public static void migrateLegacy55122(Context context) {
        LogUtils.logObject("MemberSettingHelper upgrade55122");
        AppPrefs appPrefs = new AppPrefs(context);
        appPrefs.setUserName(emptyIfNoData(appPrefs.getUserFirstName()),
                emptyIfNoData(appPrefs.getUserLastName()));

        appPrefs.setUserAcct(emptyIfNoData(appPrefs.getUserAcct()));
    }

    /**
     * Copies each card's getNumber61219 value into its number when that value is non-empty. The
     * list is then written back and saved; cards with an empty value keep their current number.
     */
    public static void migrateCardNumbers61219(Context context) {
        LogUtils.logObject("MemberSettingHelper upgrade61219");
        MemberCenterSettingDTO.MemberCenterSettingDataVer1 memberData =
                getSettingData();
        if (memberData == null) {
            return;
        } else {
            List<MemberCenterSettingDTO.CreditCardDTO> creditCards =
                    memberData.getAllCreditCard();
            for (MemberCenterSettingDTO.CreditCardDTO cc : creditCards) {
                String prv = cc.getNumber61219();
                if ((prv != null) && (!prv.equals(""))) {
                    cc.setNumber(prv);
                }
            }
            memberData.setAllCreditCard(creditCards);
            saveSettingData(memberData);
        }
    }

    /**
     * Clears the old registration id in the PREFS_GCM_PREF file and moves the on/off switch into
     * FcmPreferences, defaulting to true. It also renames PREFS_GCM_SUBSCRIPTION to
     * PREFS_FCM_SUBSCRIPTION, using FcmPreferences.defaultSubscription when none was stored.
     */
    public static void migrateFcmSubscription(Context context) {
        LogUtils.logObject("MemberSettingHelper upgrade66001");
        FlyApp.getInstance().getSharedPreferences("PREFS_GCM_PREF", Context.MODE_PRIVATE).edit().
                remove("PREFS_GCM_REGISTER_ID").apply();

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();

        FcmPreferences.setFcmEnabled(
                prefs.getBoolean("PREFS_GCM_SWITCH", true));

        editor.remove("PREFS_GCM_SWITCH");
        editor.remove("PREFS_GCM_CALLBACK_RECIEVE");

        // The value can still be read here even though removals were queued above, because editor
        // changes take effect only at apply.
        String subscriptionList =
                prefs.getString("PREFS_GCM_SUBSCRIPTION",
                        FcmPreferences.defaultSubscription);

        editor.remove("PREFS_GCM_SUBSCRIPTION");

        editor.putString("PREFS_FCM_SUBSCRIPTION", subscriptionList);
        // One apply commits all three removals and the new key together.
        editor.apply();
    }

}
