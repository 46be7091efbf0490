/*
 * Converts between Date objects and compact strings shaped yyyyMMdd HHmmss, which may carry a zone
 * offset. formatDateTimeWithZone writes the zoned form that isBeforeNow parses. The formatters cut
 * fixed character positions out of the string and rejoin them with the chosen separators, with an
 * optional Minguo year. On failure, the helpers log through LogUtils and fall back to false, null
 * or the input.
 */
package com.cysario.fly.app.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtility {

    /**
     * Character, Slash and Hyphen give the date only. The Colon variants add hours and minutes,
     * and the Second variants add seconds as well.
     */
    public enum Delimiter {
        Character,
        Slash,
        SlashAndColon,
        SlashAndColonSecond,
        Hyphen,
        HyphenAndColon,
        HyphenAndColonSecond
    }

    /**
     * @param date 給定日期
     * @return 日期字串
     */
    public static String formatDateTimeWithZone(Date date) {
        // Null gives "". Output has the shape "yyyyMMdd HHmmss +0800". The fields come from the
        // device's default time zone, and the suffix is that zone's offset at the given date.
        if (date == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Date.getYear() counts from 1900 and getMonth() counts from zero, hence the offsets. Any
        // field below 10 gets a leading zero.
        sb.append(date.getYear() + 1900);
        if (date.getMonth() + 1 < 10) sb.append("0");
        sb.append(date.getMonth() + 1);
        if (date.getDate() < 10) sb.append("0");
        sb.append(date.getDate());
        sb.append(" ");
        if (date.getHours() < 10) sb.append("0");
        sb.append(date.getHours());
        if (date.getMinutes() < 10) sb.append("0");
        sb.append(date.getMinutes());
        if (date.getSeconds() < 10) sb.append("0");
        sb.append(date.getSeconds());
        sb.append(" ");
        sb.append(new SimpleDateFormat("Z", Locale.US).format(date));
        return sb.toString();
    }

    /**
     * Positions 0-7 are year, month and day, 9-12 are hour and minute, and 13-14 are seconds.
     * Position 8 is skipped without a check. The later substrings are read only after the
     * date-only types have returned, so an eight-character input still works for those types.
     */
    private static String format(String dateString, Delimiter type, boolean isRoc) {
        if (dateString == null)
            return "";
        try {
            String y = dateString.substring(0, 4);
            String M = dateString.substring(4, 6);
            String d = dateString.substring(6, 8);
            // Minguo year is the Gregorian year minus 1911, so 2020 becomes 109. The result is not
            // zero-padded.
            if (isRoc) y = Integer.valueOf(Integer.parseInt(y) - 1911).toString();
            switch (type) {
                case Character:
                    return y + "年" + M + "月" + d + "日";
                case Slash:
                    return y + "/" + M + "/" + d;
                case Hyphen:
                    return y + "-" + M + "-" + d;

                default:
                    break;
            }
            String H = dateString.substring(9, 11);
            String m = dateString.substring(11, 13);
            switch (type) {
                case SlashAndColon:
                    return y + "/" + M + "/" + d + " " + H + ":" + m;
                case HyphenAndColon:
                    return y + "-" + M + "-" + d + " " + H + ":" + m;
                default:
                    break;
            }
            String s = dateString.substring(13, 15);
            switch (type) {
                case SlashAndColonSecond:
                    return y + "/" + M + "/" + d + " " + H + ":" + m + ":" + s;
                case HyphenAndColonSecond:
                    return y + "-" + M + "-" + d + " " + H + ":" + m + ":" + s;
            }
        } catch (Exception e) {
            // This is reached when the string is too short for the chosen type, or when the year
            // is not numeric and isRoc is set. The input is then returned unchanged.
            LogUtils.logException(e);

        }
        return dateString;
    }

    /**
     * 格式化日期
     *
     * @param dateString 輸入的日期 (ex:yyyyMMdd HHmmss)
     * @param type       輸出的日期格式
     * @return 格式化的日期
     */
    public static String formatDateString(String dateString, Delimiter type) {
        return format(dateString, type, false);
    }

    /**
     * Like {@link #formatDateString}, but with the year in the Minguo calendar (year - 1911).
     */
    public static String formatRocDateString(String dateString, Delimiter type) {
        return format(dateString, type, true);
    }

    public static boolean isBeforeNow(String dateString) {
        // Expects the zoned form that formatDateTimeWithZone produces. A string that fails to
        // parse is logged and treated as not before now.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss Z");
        try {
            return sdf.parse(dateString).before(new Date());
        } catch (ParseException e) {
            LogUtils.logException(e);
        }
        return false;
    }

    public static boolean isSameDay(String dateString1, String dateString2) {
        if (dateString1 == null || dateString2 == null)
            return false;
        // Only the leading eight digits are compared, so strings whose time or zone parts differ
        // still count as the same day.
        if (!dateString1.matches("[0-9]{8} .+") || !dateString2.matches("[0-9]{8} .+"))
            return false;
        return dateString1.split(" ")[0].equals(dateString2.split(" ")[0]);
    }

    public static Date parseDateTime(String dateString) {
        try {
            int Y = Integer.parseInt(dateString.substring(0, 4));
            int M = Integer.parseInt(dateString.substring(4, 6));
            int d = Integer.parseInt(dateString.substring(6, 8));
            int H = Integer.parseInt(dateString.substring(9, 11));
            int m = Integer.parseInt(dateString.substring(11, 13));
            int s = Integer.parseInt(dateString.substring(13, 15));

            // Calendar months are zero-based, hence M - 1. The fields are read in the default time
            // zone, and the calendar is lenient, so a month of 13 rolls over to the next year.
            return (new GregorianCalendar(Y, M - 1, d, H, m, s)).getTime();
        } catch (Exception e) {
            // On any failure the input is logged and null is returned, so callers must check the
            // result for null.
            LogUtils.logAndRecordMessage("dateString:" + dateString);
            LogUtils.logException(e);
        }
        return null;
    }

}
