/*
 * Holds one coupon of an order, filled by Gson from an entry of CouponList in the order detail.
 * Usage state arrives as an int and is converted to CouponUsedType on every read. Store-specific
 * codes sit in nested DTOs that are null when the server leaves them out. A static helper joins
 * the sequence numbers of a coupon list into one comma-separated string.
 */
package com.cysario.fly.order.model;

import com.cysario.fly.order.model.OrderEnums.CouponUsedType;
import com.cysario.fly.order.ordercontent.fmcoffee.model.HiLifeCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.UseRecordDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One coupon (憑證) of an order: its code, sequence number and how it has been used.
 */
public class OrderDTO implements Serializable {

    /**
     * Fixed because lists of these travel as a Serializable intent extra ("olist") to
     * OrderSendCouponMailActivity.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("CouponId")
    private int mCouponId;

    @SerializedName("SequenceNumber")
    private String mSequenceNumber;

    @SerializedName("CouponCode")
    private String mCouponCode;

    @SerializedName("ItemName")
    private String mItemName;

    /**
     * Stored raw; only getCouponUsedType exposes it, so changes to the enum mapping do not affect
     * parsing.
     */
    @SerializedName("CouponUsedType")
    private int mCouponUsedType;

    @SerializedName("CouponUsedTypeDesc")
    private String mCouponUsedTypeDesc;

    @SerializedName("IsGiveaway")
    private boolean mIsGiveaway;

    @SerializedName("UsageVerifiedTime")
    private String mUsageVerifiedTime;

    // 全家 PIN 碼、條碼與使用門市
    @SerializedName("FamilyNetPincode")
    private UseRecordDTO mFamilyNetPincode;

    // 萊爾富 PIN 碼
    @SerializedName("HiLifePincode")
    private HiLifeCodeDTO mHiLifePincode;

    // 三段式條碼
    @SerializedName("ThreeStageCode")
    private BarCodeDetailDTO mThreeStageCode;

    /**
     * Unlike the other fields, this one has no "m" prefix; the getter still binds to it directly.
     */
    @SerializedName("CouponUrl")
    private String couponUrl;

    // 已轉贈他人 (MGM) 而鎖住的憑證
    @SerializedName("IsMgmLocked")
    private boolean mIsMgmLocked;

    // 新光影城商品代號
    @SerializedName("ProductCode")
    private String mProductCode;

    /**
     * Nested objects and strings are null when their key is absent, so callers must check before
     * use.
     */
    @SerializedName("SpecialItemNo")
    private String mSpecialItemNo;

    public int getCouponId() {
        return mCouponId;
    }

    public String getSequenceNumber() {
        return mSequenceNumber;
    }

    public String getCouponCode() {
        return mCouponCode;
    }

    public String getItemName() {
        return mItemName;
    }

    /**
     * Converts on each call; OrderCouponHelper compares the result with ==, which works because
     * enum constants are singletons.
     */
    public CouponUsedType getCouponUsedType() {
        return CouponUsedType.getKey(mCouponUsedType);
    }

    public String getCouponUsedTypeDesc() {
        return mCouponUsedTypeDesc;
    }

    public boolean getIsGiveaway() {
        return mIsGiveaway;
    }

    public String getUsageVerifiedTime() {
        return mUsageVerifiedTime;
    }

    public UseRecordDTO getFamilyNetPincode() {
        return mFamilyNetPincode;
    }

    public HiLifeCodeDTO getHiLifePincode() {
        return mHiLifePincode;
    }

    public BarCodeDetailDTO getThreeStageCode() {
        return mThreeStageCode;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public boolean isMgmLocked() {
        return mIsMgmLocked;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public String getSpecialItemNo() {
        return mSpecialItemNo;
    }

    /**
     * The sequence numbers of the coupons joined by commas, as the send-by-mail and SMS calls take them.
     */
    public static String transOrderDTOListToSequenceNumList(List<OrderDTO> orders) {
        // Builds in one pass, adding a comma before every element except the first, which is
        // detected by the builder still being empty.
        StringBuilder sb = new StringBuilder();
        for (OrderDTO order : orders) {
            if (sb.length() > 0) sb.append(',');
            // For sequence numbers A1, B2 and C3 the result is "A1,B2,C3". An empty list yields an
            // empty string, a null list throws, and a null sequence number is appended as the text
            // "null".
            sb.append(order.getSequenceNumber());
        }
        return sb.toString();
    }
}
