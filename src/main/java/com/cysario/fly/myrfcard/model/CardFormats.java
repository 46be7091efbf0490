package com.cysario.fly.myrfcard.model;

import com.teldebex.e7plife.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Text for membership card fields: discounts ("0.85" is 85折), dates, levels, usage rules.
 */
public final class CardFormats {

    private CardFormats() {
    }

    /**
     * The discount digits of a payment percent: 0.85 gives "85", 0.9 gives "9".
     */
    public static String formatDiscount(double paymentPercent) {
        String s = BigDecimal.valueOf(paymentPercent).stripTrailingZeros().toPlainString();
        return s.startsWith("0.") ? s.substring(2) : s;
    }

    /**
     * The discount digits, or "" when the percent gives no discount (0, 1 or above).
     */
    public static String formatPaymentPercent(double paymentPercent) {
        return paymentPercent > 0 && paymentPercent < 1 ? formatDiscount(paymentPercent) : "";
    }

    /**
     * A date sent as yyyyMMdd..., yyyy-MM-dd... or yyyy/MM/dd... shown as yyyy/MM/dd; other text as
     * is, null as "".
     */
    public static String formatDate(String date) {
        if (date == null) return "";
        String digits = date.replaceAll("[^0-9]", "");
        if (digits.length() < 8) return date;
        return digits.substring(0, 4) + "/" + digits.substring(4, 6) + "/" + digits.substring(6, 8);
    }

    /**
     * An amount with thousands separators: 12345 gives "12,345".
     */
    public static String formatAmount(double amount) {
        return new DecimalFormat("#,##0").format(amount);
    }

    /**
     * Levels 4, 3 and 2 have their own names; any other level is the standard card.
     */
    public static String getLevelName(int level) {
        switch (level) {
            case 4:
                return "鈦金卡";
            case 3:
                return "白金卡";
            case 2:
                return "金卡";
            default:
                return "普卡";
        }
    }

    /**
     * Level 4 shows icon 3, level 3 icon 2, every other level icon 1.
     */
    public static int getLevelIconResource(int level) {
        switch (level) {
            case 4:
                return R.drawable.ic_level_3;
            case 3:
                return R.drawable.ic_level_2;
            default:
                return R.drawable.ic_level_1;
        }
    }

    /**
     * The index of a level's card in a card list ordered from level 1 up.
     */
    public static int getCardIndex(int level) {
        return Math.max(level - 1, 0);
    }

    /**
     * The usage rule of an available-date type: 0 any day, 1 weekdays, 2 weekends and holidays.
     */
    public static String formatAvailableDateType(int availableDateType) {
        switch (availableDateType) {
            case 0:
                return "不限使用時間";
            case 1:
                return "限平日使用";
            case 2:
                return "限假日使用";
            default:
                return "";
        }
    }

    public static String getAvailableDateText(int availableDateType) {
        return formatAvailableDateType(availableDateType);
    }

    public static String formatCombineUse(boolean combineUse) {
        return combineUse ? "可與店內優惠合併使用" : "不可與店內優惠合併使用";
    }

    public static String getCombineUseText(boolean combineUse) {
        return formatCombineUse(combineUse);
    }
}
