package com.cysario.fly.app.utility;

import android.app.Activity;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import com.teldebex.e7plife.R;

/**
 * FlyTextUtils under the name many screens call it by (this class inherits its helpers), with the
 * few text checks and the error dialog that only these screens use.
 */
public class StringUtils extends FlyTextUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static void showErrorDialog(Activity activity, String message, Integer networkCode, Integer code) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(getErrorMessage(activity, message, networkCode, code))
                .setPositiveButton(R.string.confirm, null).show();
    }
}
