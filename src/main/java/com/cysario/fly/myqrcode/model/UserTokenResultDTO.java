/*
 * Gson-mapped token result carrying a QR code image, its URL, an expiry time and the token string.
 * All four are plain strings taken from the JSON without parsing.
 */
package com.cysario.fly.myqrcode.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserTokenResultDTO implements Serializable {

    /**
     * Held exactly as the JSON gives it; it is not decoded here.
     */
    @SerializedName("CardQRCodeImage")
    private String CardQRCodeImage;

    @SerializedName("CardQRCodeUrl")
    private String CardQRCodeUrl;

    /**
     * An expiry kept as text; nothing here compares it with the current time.
     */
    @SerializedName("ExpiredTime")
    private String ExpiredTime;

    @SerializedName("Token")
    private String Token;

    public String getCardQRCodeImage() {
        return CardQRCodeImage;
    }

    public String getCardQRCodeUrl() {
        return CardQRCodeUrl;
    }

    public String getExpiredTime() {
        return ExpiredTime;
    }

    public String getToken() {
        return Token;
    }

    public void setCardQRCodeImage(String cardQRCodeImage) {
        this.CardQRCodeImage = cardQRCodeImage;
    }

    public void setCardQRCodeUrl(String cardQRCodeUrl) {
        this.CardQRCodeUrl = cardQRCodeUrl;
    }

    public void setExpiredTime(String expiredTime) {
        this.ExpiredTime = expiredTime;
    }

    public void setToken(String token) {
        this.Token = token;
    }

}
