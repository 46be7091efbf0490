package com.cysario.fly.app.utility;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import com.teldebex.e7plife.R;

import java.util.List;

/**
 * The names under which many screens call the app's text helpers; each is FlyTextUtils' helper
 * of the same job (this class inherits the rest).
 */
public class StringUtils extends FlyTextUtils {

    public static boolean isEmpty(String str) {
        return isNullOrEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isEmptyList(List<?> list) {
        return isListEmpty(list);
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** The message with its HTTP status and server code appended (see withNetworkCode). */
    public static String format(String message, Integer networkCode, Integer code) {
        return withNetworkCode(message, networkCode, code);
    }

    public static String formatMessage(String message, Integer networkCode, Integer code) {
        return withNetworkCode(message, networkCode, code);
    }

    public static String join(String message, Integer networkCode, Integer code) {
        return withNetworkCode(message, networkCode, code);
    }

    public static String formatError(String message, Integer networkCode, Integer code) {
        return withNetworkCode(message, networkCode, code);
    }

    /** The message for a failed call; no status or -1 gives the connection error text. */
    public static String format(Context context, String message, Integer networkCode, Integer code) {
        return getErrorMessage(context, message, networkCode, code);
    }

    public static String formatError(Context context, String message, Integer networkCode, Integer code) {
        return getErrorMessage(context, message, networkCode, code);
    }

    public static String formatErrorMessage(Context context, String message, Integer networkCode, Integer code) {
        return getErrorMessage(context, message, networkCode, code);
    }

    public static void showErrorDialog(Activity activity, String message, Integer networkCode, Integer code) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(getErrorMessage(activity, message, networkCode, code))
                .setPositiveButton(R.string.confirm, null).show();
    }

    public static <T> T getIntAt(List<T> list, int index, boolean filterOutNull, T defaultValue) {
        return getItemOrDefault(list, index, filterOutNull, defaultValue);
    }

    public static boolean isValidCardNumber(String number) {
        return isValidCreditCard(number);
    }

    public static boolean isValidIdNumber(String id) {
        return isValidTaiwanId(id);
    }

    public static boolean isValidUnifiedNumber(String id) {
        return isValidBusinessId(id);
    }

    public static String getBankName(String bankCode) {
        return findBankName(bankCode);
    }

    public static String formatAmount(int amount) {
        return formatNumber(amount);
    }

    /** mm:ss of the time left. */
    public static String formatCountdown(long millis) {
        return formatMinutesSeconds(millis);
    }

    public static Spannable highlight(String source, String part, int color) {
        return highlightText(source, part, color);
    }

    public static Spannable colorize(String source, String part, int color) {
        return highlightText(source, part, color);
    }

    public static Spannable formatLinkText(String source, String part) {
        return underlineText(source, part);
    }
}
