/*
 * Holds which login channels, email and mobile, are enabled, along with the text shown for each.
 */
package com.cysario.fly.member.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * 會員登入取得帳號使用方式
 */
public class LoginChannelDTO {

    /**
     * 啟用EMail登入
     */
    @SerializedName("EmailEnabled")
    private boolean emailEnabled;

    /**
     * 啟用手機登入
     */
    @SerializedName("MobileEnabled")
    private boolean mobileEnabled;

    /**
     * EMail顯示文字
     */
    @SerializedName("EmailDisplay")
    private String emailDisplay;

    /**
     * 手機顯示文字
     */
    @SerializedName("MobileDisplay")
    private String mobileDisplay;


    /**
     * Returns null when the reply had no EmailDisplay key.
     */
    public String getEmailDisplay() {
        return emailDisplay;
    }

    public String getMobileDisplay() {
        return mobileDisplay;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    public boolean isMobileEnabled() {
        return mobileEnabled;
    }
}
