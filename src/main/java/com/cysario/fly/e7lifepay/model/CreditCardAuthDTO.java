/*
 * Carries an auth key, a postback URL, a redirect URL and a card-exists flag, which Gson maps from
 * JSON fields of the same names. It is Serializable so it can travel in a fragment's argument
 * Bundle. Each string getter returns an empty string instead of null.
 */
package com.cysario.fly.e7lifepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * CreditCardAuth：信用卡驗證
 *
 * AuthKey 認證碼
 * PostBackUrl 回傳網址：當請不成功時將出特定成功與失敗碼
 * RedirectUrl 跳轉認證網址
 * */
public class CreditCardAuthDTO implements Serializable {

    @SerializedName("AuthKey")
    private String AuthKey;

    @SerializedName("PostBackUrl")
    private String PostBackUrl;

    @SerializedName("RedirectUrl")
    private String RedirectUrl;

    /**
     * Public, and also filled by Gson; isCardExist returns it directly, and it stays false when
     * never set.
     */
    @SerializedName("IsCardExist")
    public boolean IsCardExist;

    public String getAuthKey() {
        return AuthKey==null?"":AuthKey;
    }

    /**
     * The auth fragment appends "?" to this value to find the postback inside page URLs.
     */
    public String getPostBackUrl() {
        return PostBackUrl==null?"":PostBackUrl;
    }

    public String getRedirectUrl() {
        return RedirectUrl==null?"":RedirectUrl;
    }

    public boolean isCardExist() {
        return IsCardExist;
    }

    public void setAuthKey(String authKey) {
        AuthKey = authKey;
    }

    public void setIsCardExist(boolean isCardExist) {
        IsCardExist = isCardExist;
    }

    public void setPostBackUrl(String postBackUrl) {
        PostBackUrl = postBackUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        RedirectUrl = redirectUrl;
    }
}
