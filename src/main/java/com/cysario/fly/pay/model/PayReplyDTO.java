/*
 * Holds the server's reply to a payment request, read from JSON by Gson through the SerializedName
 * keys. There are no setters, so fields change only through reflection or setTestData. Every field
 * except OrderGuid has an initializer, so a key missing from the JSON leaves an empty string,
 * false or a fresh AtmDataDTO, while a missing OrderGuid stays null.
 */
package com.cysario.fly.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayReplyDTO implements Serializable {
    @SerializedName("OrderGuid")
    String OrderGuid;
    @SerializedName("CouponCode")
    String CouponCode = "";
    @SerializedName("PromoUrl")
    String PromoUrl = "";
    @SerializedName("PromoImage")
    String PromoImage = "";
    @SerializedName("ShowCoupon")
    boolean ShowCoupon = false;
    @SerializedName("IsFami")
    boolean IsFami = false;
    @SerializedName("IsCouponDownload")
    boolean IsCouponDownload = false;
    @SerializedName("IsATM")
    boolean IsATM = false;
    /**
     * Starts as an empty AtmDataDTO so getAtmData is not null when the AtmData key is absent; an
     * explicit JSON null still replaces it with null.
     */
    @SerializedName("AtmData")
    AtmDataDTO AtmData = new AtmDataDTO();
    /**
     * The JSON key is IsOTP although the field is lower-case; the annotation, not the field name,
     * decides the key.
     */
    @SerializedName("IsOTP")
    boolean isOTP = false;
    @SerializedName("HppUrl")
    String hppUrl = "";

    public AtmDataDTO getAtmData() {
        return AtmData;
    }

    public String getCouponCode() {
        return this.CouponCode;
    }

    public String getHppUrl() {
        return this.hppUrl;
    }

    public String getOrderGuid() {
        return this.OrderGuid;
    }

    public String getPromoImage() {
        return this.PromoImage;
    }

    public String getPromoUrl() {
        return this.PromoUrl;
    }

    public boolean isATM() {
        return this.IsATM;
    }

    public boolean isCouponDownload() {
        return this.IsCouponDownload;
    }

    public boolean isFami() {
        return this.IsFami;
    }

    public boolean isOTP() {
        return this.isOTP;
    }

    public boolean isShowCoupon() {
        return this.ShowCoupon;
    }

    /**
     * Overwrites every field with fixed sample values, including an AtmDataDTO filled by its own
     * setTestData, and returns this so it can be chained, as in new PayReplyDTO().setTestData().
     */
    public PayReplyDTO setTestData() {
        this.CouponCode = "0465172536";
        this.PromoUrl = "http://www.shop.example/ppon/promo.aspx?cn=family_purchaseflow";
        this.PromoImage = "http://hq.shop.example/lksite/0act.jpg";
        this.ShowCoupon = true;
        this.IsFami = true;
        this.IsCouponDownload = true;
        this.IsATM = true;
        this.AtmData = new AtmDataDTO().setTestData();
        this.OrderGuid = "0000000-0000-0000-0000-000000000001";
        this.isOTP = false;
        this.hppUrl = "";
        return this;
    }
}
