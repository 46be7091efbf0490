/*
 * Static helpers for device identity, display density, connectivity, screen brightness, the
 * clipboard and JSON. State is process-wide: deviceId, versionName and gson are built on first use
 * and then reused. savedBrightness carries the value read by setMaxScreenBrightness over to
 * restoreScreenBrightness. Methods without a Context reach the app through FlyApp.getInstance(),
 * so that instance must exist. getGson registers the app's custom adapters, including the nested
 * DateDeserializer for compact date strings.
 */
package com.cysario.fly.app.utility;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.NetCodeDataMessageResponse;
import com.cysario.fly.pokeball.model.PokeballDTO;
import com.cysario.fly.pokeball.model.PokeballGsonDeserializer;
import com.cysario.fly.pokeball.model.PokeballGsonSerializer;
import com.cysario.fly.pokeball.model.PokeballListGsonDeserializer;
import com.cysario.fly.pokeball.model.PokeballListGsonSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 系統相關的Utility
 */
public class SystemUtility {
    /**
     * Cached result of getDeviceId2. It stays null after a failed attempt, so the next call tries
     * again.
     */
    private static String deviceId;
    private static String versionName;
    /**
     * -1 means no brightness is saved; a value from 0 to 255 is waiting to be restored.
     */
    private static int savedBrightness = -1;
    private static Gson gson;
    private static int densityBucket;

    /**
     * Multiplies by the display density factor: 16 dip at density 2.75 gives 44.0 pixels.
     */
    public static float dipToPixels(float dipValue, Context context) {
        return dipValue * getDensity(context);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Builds a UUID from two parts. The high 64 bits parse a 15-digit string: a fixed "35"
     * followed by 13 digits, each being the length modulo 10 of a Build field, so a 6-letter BRAND
     * contributes 6. The low 64 bits are the hashCode of the serial, or of ANDROID_ID when the
     * serial is null or "unknown", sign-extended from int to long.
     */
    @SuppressLint("HardwareIds")
    private static String generateDeviceId() {
        Context context = FlyApp.getInstance();
        // 取得裝置資訊
        String androidId = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.SUPPORTED_ABIS[0].length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        // 取得裝置SN
        String deviceSN;
        try {
            deviceSN = Build.SERIAL;
        } catch (Exception e) {
            LogUtils.logAndRecordError("SystemUtility : " + e.toString());
            deviceSN = null;
        }
        if (deviceSN == null || deviceSN.equals("unknown")) {
            // 部份裝置取不到SN
            deviceSN = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }

        LogUtils.logAndRecordError("SystemUtility : serial = " + deviceSN);

        // 取得裝置Id
        UUID uuid = new UUID(Long.parseLong(androidId), deviceSN.hashCode());
        return uuid.toString();
    }

    /**
     * When densityBucket is 0, maps the default display's densityDpi to a bucket from 1 to 5; for
     * example, 320 or 420 dpi give 3.
     */
    public static int getDensityBucket() {
        int bucket = densityBucket;
        if (bucket == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) FlyApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // The switch matches by value, so a default label written before cases 480 and 640
            // still lets those densities reach their own buckets.
            switch (metrics.densityDpi) {
                // 120 & 160 return 1
                case 120:
                case DisplayMetrics.DENSITY_MEDIUM:
                    bucket = 1;
                    break;
                // 213 & 240 return 2
                case 213:
                case DisplayMetrics.DENSITY_HIGH:
                    bucket = 2;
                    break;
                // any other density returns 3
                default:
                    bucket = 3;
                    break;
                // 480 returns 4
                case 480:
                    bucket = 4;
                    break;
                // 640 returns 5
                case 640:
                    bucket = 5;
                    break;
            }
        }
        return bucket;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Kept for callers without a Context. It gives the same result as getDeviceId2 with the
     * application instance.
     */
    @Deprecated
    public static String getDefaultDeviceId() {
        return getDeviceId2(FlyApp.getInstance());
    }

    /**
     * Resolves the id once per process in this order: the Wi-Fi MAC address if usable, otherwise
     * an id stored under PREFS_DEVICE_ID in default preferences, otherwise a new generateDeviceId
     * value that is then stored so it survives restarts. Every call logs and returns the cached
     * value, which is null if resolution threw.
     */
    public static String getDeviceId2(Context context) {
        if (deviceId == null) {
            try {
                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                String macAddress = info.getMacAddress();
                String log = "SystemUtility : wifiInfo.getMacAddress() : " + macAddress;
                LogUtils.logAndRecordError(log);

                // Null and these fixed placeholder strings count as no usable MAC address.
                if (macAddress == null || macAddress.equals("000000000000000") || macAddress.equals("02:00:00:00:00:00")) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    macAddress = sp.getString("PREFS_DEVICE_ID", null);

                    // A stored value ending in eight zeros is treated as unusable and is replaced
                    // and overwritten.
                    if (macAddress == null || macAddress.endsWith("00000000")) {
                        macAddress = generateDeviceId();
                        sp.edit().putString("PREFS_DEVICE_ID", macAddress).apply();
                    }
                }
                deviceId = macAddress;
            } catch (Exception e) {
                LogUtils.logAndRecordError("SystemUtility : getDeviceId() : " + e.toString());
            }
        }
        String logId = "SystemUtility : deviceId = " + deviceId;
        LogUtils.logObject(logId);
        return deviceId;
    }

    /**
     * Synchronized so that concurrent first calls build one shared instance; later calls return it
     * unchanged.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(NetCodeDataMessageResponse.class, new NetCodeDataMessageResponse.Deserializer());
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
            // PokeballDTO and List<PokeballDTO> each get a deserializer and a serializer
            // registered separately, so Gson uses one for reading and the other for writing.
            gsonBuilder.registerTypeAdapter(PokeballDTO.class, new PokeballGsonDeserializer());
            gsonBuilder.registerTypeAdapter(PokeballDTO.class, new PokeballGsonSerializer());
            gsonBuilder.registerTypeAdapter(new TypeToken<List<PokeballDTO>>() {
            }.getType(), new PokeballListGsonDeserializer());
            gsonBuilder.registerTypeAdapter(new TypeToken<List<PokeballDTO>>() {
            }.getType(), new PokeballListGsonSerializer());
            // Null fields are written as JSON null instead of being left out.
            gsonBuilder.serializeNulls();
            gson = gsonBuilder.create();
        }

        return gson;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName2() {
        return FlyApp.getInstance().getPackageName();
    }

    /**
     * 3,600,000 ms is one hour, so this is the epoch time one hour from now.
     */
    public static long getTimeInOneHour() {
        return System.currentTimeMillis() + 3600000L;
    }

    /**
     * Read from PackageManager once and cached. A missing own package is rethrown as an unchecked
     * exception.
     */
    public static String getVersionName() {
        if (versionName == null) {
            Context context = FlyApp.getInstance();
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return versionName;
    }

    /**
     * On API 23 and later, returns true only when the active network reports a Wi-Fi, cellular,
     * Ethernet or Bluetooth transport. This tests the transport, not whether the internet is
     * reachable. Older versions use NetworkInfo.isConnected.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) FlyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }

            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        }
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Saves the current system brightness, then sets 255, the top of the 0 to 255 range. If
     * reading or writing fails, savedBrightness goes back to -1 so a later restore does nothing.
     */
    public static void setMaxScreenBrightness(Context context) {
        try {
            savedBrightness = android.provider.Settings.System.getInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
        }catch (Exception e){
            savedBrightness = -1;
            LogUtils.logException(e);
        }
    }

    /**
     * Writes back the saved value only if one exists. The finally block clears it even when the
     * write fails, so each saved value is restored at most once.
     */
    public static void restoreScreenBrightness(Context context) {
        try{
            if (savedBrightness >= 0) {
                android.provider.Settings.System.putInt(context.getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
                savedBrightness = -1;
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }finally {
            savedBrightness = -1;
        }
    }

    /**
     * 自訂Date的Deserializer處理日期格式
     */
    private static class DateDeserializer implements JsonDeserializer<Date> {
        private DateDeserializer() {
        }

        /**
         * Parses a fixed layout: yyyyMMdd, one ignored character at index 8, then HHmmss, in the
         * default time zone. Strings shorter than 15 characters give null, characters past index
         * 14 are ignored, and non-numeric fields are logged and give null. Calendar is lenient, so
         * a month of 13 rolls into the next year.
         */
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            String dateString = json.getAsString();
            int year;
            int month;
            int day;
            int hour;
            int minute;
            int second;
            Calendar c = null;
            try {
                if (dateString.length() >= 15) {
                    year = Integer.parseInt(dateString.substring(0, 4));
                    month = Integer.parseInt(dateString.substring(4, 6));
                    day = Integer.parseInt(dateString.substring(6, 8));
                    hour = Integer.parseInt(dateString.substring(9, 11));
                    minute = Integer.parseInt(dateString.substring(11, 13));
                    second = Integer.parseInt(dateString.substring(13, 15));

                    c = Calendar.getInstance();
                    // Calendar months start at 0. The millisecond field is cleared to 0.
                    c.set(year, month - 1, day, hour, minute, second);
                    c.set(Calendar.MILLISECOND, 0);
                }
            } catch (Exception e) {
                String logMessage = "dateString:" + dateString;
                LogUtils.logAndRecordMessage(logMessage);
                LogUtils.logException(e);
                return null;
            }
            return c == null ? null : c.getTime();
        }
    }
}
