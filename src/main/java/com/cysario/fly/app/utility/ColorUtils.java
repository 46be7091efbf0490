/*
 * Turns color resource ids into ARGB ints, using ContextCompat.getColor on API 23 and later and
 * the older Resources.getColor below it. getColor3 resolves against the FlyApp application
 * instance, and getColor2 against the given context.
 */
package com.cysario.fly.app.utility;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.cysario.fly.app.FlyApp;

/**
 * 此工具專注於處理 ColorRes 顏色
 */

public class ColorUtils {

    public static int getColor3(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(FlyApp.getInstance(), id);
        } else {
            return FlyApp.getInstance().getResources().getColor(id);
        }
    }

    public static int getColor2(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * With resolveRefs true, a resourceId of 0 means the attribute held a literal color in data;
     * otherwise the resource is read through the application instance. An unresolved attribute
     * falls back to defaultColor, which must be a color resource id, not a color value.
     */
    public static int getThemeColor(int themeAttrId, Context context, int defaultColor) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(themeAttrId, value, true)) {
            if (value.resourceId == 0) {
                return value.data;
            } else {
                return ColorUtils.getColor3(value.resourceId);
            }
        } else {
            return ColorUtils.getColor3(defaultColor);
        }
    }

}
