/*
 * Lists the URL types a promo response can report, each paired with the string the server sends;
 * ShareHelper compares getValue against the response's UrlType.
 */
package com.cysario.fly.utility;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum UrlTypeEnum {
    /// <summary>
    /// 沒取得網址
    /// </summary>
    Error("0"),
    /// <summary>
    /// 回饋網址
    /// </summary>
    BonusFeedback("1"),
    /// <summary>
    /// 純分享網址
    /// </summary>
    OnlyShare("2");


    private static final Map<String, UrlTypeEnum> valueMap = new HashMap<String, UrlTypeEnum>();

    static {
        // Runs after every constant is constructed, so each value is already set when it becomes a
        // map key.
        for (UrlTypeEnum ute : EnumSet.allOf(UrlTypeEnum.class))
            valueMap.put(ute.getValue(), ute);
    }

    UrlTypeEnum(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }
}
