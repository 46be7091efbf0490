/*
 * Keeps arbitrary objects as JSON strings in the private save_temp_data SharedPreferences file,
 * one key per object. Each call uses a new default Gson rather than the configured one from
 * SystemUtility.getGson. Writes and removals use apply, so the in-memory values change at once and
 * the disk copy later.
 */
package com.cysario.fly.app.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysario.fly.app.FlyApp;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class TempDataStore {

    private static String prefsName = "save_temp_data";

    /**
     * 取得SharedPreferences暫存資料
     */
    public static <T> T getTempData(String key, Type typeOfT) {
        // A missing key gives a null string, which Gson turns into null. typeOfT must match what
        // was stored, and parse failures are logged and also return null.
        try {
            Context context = FlyApp.getInstance();
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String json = pref.getString(key, null);
            return new Gson().fromJson(json, typeOfT);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * 寫入SharedPreferences暫存資料
     */
    public static void putTempData(String key, Object data) {
        try {
            Context context = FlyApp.getInstance();
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // A null data argument is stored as the text null and reads back as null.
            editor.putString(key, new Gson().toJson(data));
            editor.apply();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 刪除SharedPreferences暫存資料
     */
    public static void removeTempData(String key) {
        try {
            Context context = FlyApp.getInstance();
            // Removal works on prefsName, the same file that putTempData writes to.
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

}
