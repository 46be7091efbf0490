/*
 * Keeps one user's pay data in the app's default SharedPreferences under three keys, each ending
 * with userId: a Gson-serialized CysaRioPaySettingDTO, an AES-encrypted password and a device key.
 * The card, sound and default-card methods call getSetting, change the result through the DTO's
 * own methods, then write the whole JSON back through saveSetting. The error-count methods do the
 * same read-modify-write but serialize inline. savePassword and verifyPassword build the AES key
 * and IV from userId, so both must pad it the same way. clearAll removes all three keys.
 */
package com.cysario.fly.e7lifepay.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.app.utility.AesUtility;
import com.cysario.fly.app.utility.SystemUtility;
import com.google.gson.Gson;

import java.util.List;

public class CysaRioPayStorage {

    /**
     * Suffixes every preference key and seeds the AES key and IV, which keeps each user's entries
     * apart inside the one shared preferences file.
     */
    private String userId;
    private Context context;


    /**
     * The context is stored, and getPreferences takes its application context on every call.
     */
    public CysaRioPayStorage(Context contextIn, String userIdIn) {
        context = contextIn;
        userId = userIdIn;
    }

    /**
     * Key of the AES-encrypted password string that savePassword writes and that verifyPassword
     * and hasPassword read.
     */
    private String getCardDataKey() {
        return "CysaRioPay_" + userId;
    }

    private String getDeviceKeyName() {
        return "CysaRioPayDeviceKey_" + userId;
    }

    private String getSettingKey() {
        return "CysaRioPaySetting_" + userId;
    }

    /**
     * Every instance resolves to the same default preferences file, so only the userId-suffixed
     * key names separate one user's data from another's.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Each call returns a new Editor, so edits made on different editors are applied separately.
     */
    private SharedPreferences.Editor getPreferencesEditor() {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
    }


    /**
     * Builds the AES IV by padding to 16 characters with '1', or truncating longer input to its
     * first 16; for example "12345" becomes "1234511111111111". A null input throws.
     */
    private String padWithOnes(String input) {
        String result = input;
        if (result.length() < 16) {
            int max = 16 - result.length();
            for (int i = 0; i < max; i++) {
                result += "1";
            }
        }

        return result.substring(0, 16);
    }

    /**
     * Builds the AES key the same way but pads with '7'; for example "abc" becomes
     * "abc7777777777777".
     */
    private String padWithSevens(String input) {
        String result = input;
        if (result.length() < 16) {
            int max = 16 - result.length();
            for (int i = 0; i < max; i++) {
                result += "7";
            }
        }

        return result.substring(0, 16);
    }

    /**
     * apply writes to disk asynchronously but updates the in-memory preferences at once, so a
     * following getSetting already sees the new JSON.
     */
    private void saveSetting(CysaRioPaySettingDTO setting) {
        Gson gson = SystemUtility.getGson();

        String settingJson = gson.toJson(setting);

        SharedPreferences.Editor editor = getPreferencesEditor();
        editor = editor.putString(getSettingKey(), settingJson);
        editor.apply();
    }

    /**
     * Add credit card.
     *
     * @param cardDTO the card dto
     */
    public void addCreditCard(CysaRioPayCreditSaveDTO cardDTO) {
        // getSetting parses a new object each time, so the change only lasts because saveSetting
        // writes the whole object back.
        CysaRioPaySettingDTO setting = getSetting();
        setting.addCreditCard(cardDTO);

        saveSetting(setting);
    }

    /**
     * Verify password boolean.
     *
     * @param password the password
     * @return the boolean
     */
    public boolean verifyPassword(String password) {
        // Decrypts the stored string with the userId-derived key and IV and compares it with the
        // given text. Any failure in reading, decrypting or comparing (including a null password)
        // yields false.
        boolean isValid;

        String aesKey = padWithSevens(userId);
        String aesIV = padWithOnes(userId);

        String encryptedDataSource;
        String decryptedDataStrict = "";

        try {
            encryptedDataSource = getPreferences().getString(getCardDataKey(), "");

            decryptedDataStrict = AesUtility.decryptAesStrict(encryptedDataSource, aesKey, aesIV);
            isValid = password.equals(decryptedDataStrict);
        } catch (Exception exception) {
            exception.printStackTrace();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Returns the list of saved cards. If you do not have a card, an empty list is returned.
     *
     * @return the all credit card 2
     */
    public List<CysaRioPayCreditSaveDTO> getAllCreditCard2() {
        // The list belongs to a freshly parsed setting, so editing it changes nothing in storage
        // unless a setting is saved again.
        CysaRioPaySettingDTO setting = getSetting();

        return setting.getAllCreditCard();
    }

    /**
     * Returns the cardKey corresponding to the default credit card.
     *
     * @return the default card key 2
     */
    public String getDefaultCardKey2() {
        CysaRioPaySettingDTO setting = getSetting();

        return setting.getDefaultCardKey();
    }

    /**
     * Get device key String.
     *
     * @return the device key
     */
    public String getDeviceKey() {
        // Creates the key lazily. On the first call it stores the current epoch milliseconds as a
        // string with a synchronous commit, and later calls return that same value until clearAll
        // removes it. If an exception is thrown, whatever value was assigned before it is
        // returned.
        String deviceKey = "";

        try {
            deviceKey = getPreferences().getString(getDeviceKeyName(), "");

            if (deviceKey == null || deviceKey.equals("")) {
                deviceKey = String.valueOf(System.currentTimeMillis());
                getPreferencesEditor().putString(getDeviceKeyName(), deviceKey).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceKey;
    }

    /**
     * Increment error count int.
     *
     * @return the int
     */
    public int incrementErrorCount() {
        // Returns 0 if a failure happens before the new count is computed. For example, a stored
        // count of 2 is saved and returned as 3.
        int newCount = 0;
        try {
            CysaRioPaySettingDTO setting = getSetting();

            newCount = setting.getErrorCount() + 1;
            setting.setErrorCount(newCount);

            Gson gson = SystemUtility.getGson();

            String settingJson = gson.toJson(setting);

            getPreferencesEditor().putString(getSettingKey(), settingJson).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newCount;
    }

    /**
     * Gets setting.
     *
     * @return the setting
     */
    public CysaRioPaySettingDTO getSetting() {
        // Never returns null. A missing key, an empty string or the JSON literal null all produce
        // a new default DTO. Malformed JSON is not caught here, so the Gson exception reaches the
        // caller.
        CysaRioPaySettingDTO setting;

        String settingJson;
        settingJson = getPreferences().getString(getSettingKey(), "");

        if (settingJson == null || settingJson.equals("")) {
            setting = null;
        } else {
            Gson gson = SystemUtility.getGson();

            setting = gson.fromJson(settingJson, CysaRioPaySettingDTO.class);
        }

        if (setting == null) {
            setting = new CysaRioPaySettingDTO();
        }

        return setting;
    }

    /**
     * Has password boolean.
     *
     * @return the boolean
     */
    public boolean hasPassword() {
        // Checks only that an encrypted value is present. It does not decrypt it or check it.
        String encryptedPassword = "";
        try {
            encryptedPassword = getPreferences().getString(getCardDataKey(), "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encryptedPassword != null && !encryptedPassword.equals("");
    }

    /**
     * Remove credit card.
     *
     * @param cardKey the card key
     */
    public void removeCreditCard(String cardKey) {


        // Removal, including clearing the default card when it matches, happens in the DTO; this
        // method only persists the result.
        CysaRioPaySettingDTO setting = getSetting();
        setting.removeCreditCard(cardKey);

        saveSetting(setting);
    }

    /**
     * Clear all.
     */
    public void clearAll() {

        // commit writes synchronously. Because the device key is removed too, the next
        // getDeviceKey generates a new one.
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.remove(getSettingKey())
                .remove(getCardDataKey())
                .remove(getDeviceKeyName())
                .commit();
    }

    /**
     * Reset error count.
     */
    public void resetErrorCount() {
        try {
            CysaRioPaySettingDTO setting = getSetting();
            // The count is reset in a fresh copy and written back with apply, like the increment
            // path.
            setting.setErrorCount(0);

            Gson gson = SystemUtility.getGson();

            String settingJson = gson.toJson(setting);

            getPreferencesEditor().putString(getSettingKey(), settingJson).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Save password.
     *
     * @param password the password
     */
    public void savePassword(String password) {

        // Must derive the key and IV exactly as verifyPassword does, or stored passwords will
        // never match. If encryption fails, the exception is only printed and the previously
        // stored value is left unchanged.
        String aesKey = padWithSevens(userId);
        String aesIV = padWithOnes(userId);

        try {
            String encrpytedData = AesUtility.encryptAesStrict(password, aesKey, aesIV);

            SharedPreferences.Editor editor = getPreferencesEditor();
            editor = editor.putString(getCardDataKey(), encrpytedData);
            editor.commit();
        } catch (Exception excepetion) {
            excepetion.printStackTrace();
        }
    }

    public void setSoundOn(boolean isSoundOn) {
        CysaRioPaySettingDTO setting = getSetting();
        setting.setIsSoundOn(isSoundOn);

        saveSetting(setting);
    }

    /**
     * Stores the given card as the default inside the setting JSON without checking that it is in
     * the saved-card list.
     */
    public void setDefaultCreditCard(CysaRioPayCreditSaveDTO cardDTO) {
        CysaRioPaySettingDTO setting = getSetting();
        setting.setDefaultCreditCard(cardDTO);

        saveSetting(setting);
    }

    /**
     * Update all credit card.
     *
     * @param cardDTOList the card dto list
     */
    public void updateAllCreditCard(List<CreditCardResponseDTO> cardDTOList) {

        // The DTO merges the given list into the stored cards and reorders them; the merged result
        // is then persisted.
        CysaRioPaySettingDTO setting = getSetting();
        setting.updateAllCreditCard(cardDTOList);

        saveSetting(setting);
    }

}
