/*
 * Models the server reply after paying for a deal or claiming a free one. It carries coupon code,
 * id and type, ATM transfer data, order id, promo links, the SKM store list, QR code and expiry,
 * and a three-stage barcode. Most String getters turn null into "", and the Boolean wrapper
 * getters default to false, except getShowCoupon, which defaults to true. getThreeStageCode
 * returns a new empty BarCodeDetailDTO when the field is absent, and getCouponType converts the
 * raw int through OrderEnums.CouponType.getKey. The ATM data, coupon id, order guid and store list
 * are returned as they are and may be null.
 */
package com.cysario.fly.pay.model;

import com.cysario.fly.order.model.BarCodeDetailDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.shinkong.model.ShinkongStoreDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PayFreeDealReplyDTO implements Serializable {
    @SerializedName("AtmData")
    private AtmDataDTO atmData;

    @SerializedName("CouponCode")
    private String couponCode;

    /**
     * An Integer rather than an int, so a reply without CouponId stays null and can be told apart
     * from 0.
     */
    @SerializedName("CouponId")
    private Integer couponId;

    /**
     * Raw coupon type code; getCouponType maps it to OrderEnums.CouponType.
     */
    @SerializedName("CouponType")
    private int couponType;

    @SerializedName("IsATM")
    private boolean isATM;

    @SerializedName("UnUsed17PayMsg")
    private String unUsed17PayMsg;

    public String getUsed17PayMsg() {
        return used17PayMsg != null ? used17PayMsg : "";
    }

    public String getUnUsed17PayMsg() {
        return unUsed17PayMsg != null ? unUsed17PayMsg :"";

    }

    @SerializedName("Used17PayMsg")
    private String used17PayMsg;

    /**
     * Boolean wrappers let a missing key stay null, and each getter then decides the default.
     */
    @SerializedName("IsCouponDownload")
    private Boolean isCouponDownload;

    @SerializedName("IsFami")
    private Boolean isFami;

    @SerializedName("IsSkm")
    private boolean isSkm;

    public boolean isSkm() {
        return isSkm;
    }

    public ArrayList<ShinkongStoreDTO> getShinkongStores() {
        return shinkongStores;
    }

    /**
     * The list of SKM stores from SkmAvailabilities, returned without a null fallback.
     */
    @SerializedName("SkmAvailabilities")
    private ArrayList<ShinkongStoreDTO> shinkongStores;

    @SerializedName("OrderGuid")
    private String orderGuid;

    @SerializedName("ProductCode")
    private String productCode;

    @SerializedName("PromoImage")
    private String promoImage;

    @SerializedName("PromoUrl")
    private String promoUrl;

    @SerializedName("SequenceNumber")
    private String sequenceNumber;

    @SerializedName("ShowCoupon")
    private Boolean showCoupon;

    @SerializedName("SkmExpireTime")
    private String skmExpireTime;

    @SerializedName("SkmQrCode")
    private String skmQrCode;

    @SerializedName("SpecialItemNo")
    private String specialItemNo;

    @SerializedName("ThreeStageCode")
    private BarCodeDetailDTO threeStageCode;

    public AtmDataDTO getAtmData() {
        return atmData;
    }

    public String getCouponCode() {
        return this.couponCode != null ? this.couponCode : "";
    }

    public Integer getCouponId() {
        return couponId;
    }

    /**
     * The conversion is left entirely to OrderEnums.CouponType.getKey, including what it returns
     * for an unknown code.
     */
    public OrderEnums.CouponType getCouponType() {
        return OrderEnums.CouponType.getKey(couponType);
    }

    /**
     * The null guard avoids an unboxing NullPointerException and reads a missing IsCouponDownload
     * as false.
     */
    public boolean getIsCouponDownload() {
        return this.isCouponDownload != null ? this.isCouponDownload : false;
    }

    public boolean getIsFami() {
        return this.isFami != null ? this.isFami : false;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public String getProductCode() {
        return productCode != null ? productCode : "";
    }

    public String getPromoImage() {
        return promoImage != null ? promoImage : "";
    }

    public String getPromoUrl() {
        return promoUrl != null ? promoUrl : "";
    }

    public String getSequenceNumber() {
        return sequenceNumber != null ? sequenceNumber: "";
    }

    /**
     * Declared as Boolean but never returns null. A missing ShowCoupon reads as true, unlike the
     * other flags here.
     */
    public Boolean getShowCoupon() {
        return this.showCoupon != null ? this.showCoupon : true;
    }

    public String getSkmExpireTime() {
        return skmExpireTime != null ? skmExpireTime : "";
    }

    public String getSkmQrCode() {
        return skmQrCode != null ? skmQrCode : "";
    }

    public String getSpecialItemNo() {
        return specialItemNo != null ? specialItemNo : "";
    }

    public BarCodeDetailDTO getThreeStageCode() {
        // When the field is absent, each call builds a new BarCodeDetailDTO, so changes made to
        // the returned object are not kept.
        return threeStageCode != null ? threeStageCode : new BarCodeDetailDTO();
    }

    public boolean isATM() {
        return isATM;
    }

    /**
     * A fixed serialVersionUID keeps Java serialization from computing a new id when the class
     * shape changes.
     */
    private static final long serialVersionUID = -5724863637243498028L;
}
