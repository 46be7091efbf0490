/*
 * Maps one row of the member order list from JSON through the @SerializedName keys. Gson fills the
 * fields and callers only read them, since there are no setters. Purchase and use-end dates also
 * have formatted getters that pass the raw string to DateUtility.formatDateString with the slash
 * delimiter. The remaining getters hand back the parsed values unchanged, including the raw
 * integer codes for ship status, delivery type and app channel.
 */
package com.cysario.fly.order.model;

import com.cysario.fly.app.utility.DateUtility;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of the member's order list (GetMemberOrders). Dates come as "yyyyMMdd HHmmss".
 */
public class MemberOrderListItemDTO implements Serializable {

    /**
     * Fixed so that serialized rows stay readable by the same class.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("OrderGuid")
    private String mOrderGuid;

    @SerializedName("ItemName")
    private String mItemName;

    @SerializedName("MainImagePath")
    private String mMainImagePath;

    /**
     * Only exposed through getFormattedBuyDate; there is no getter for the raw string.
     */
    @SerializedName("BuyDate")
    private String mBuyDate;

    /**
     * The int fields stay 0 when their key is missing from the JSON, so 0 cannot be told apart
     * from an absent value.
     */
    @SerializedName("CsMessageCount")
    private int mCsMessageCount;

    @SerializedName("PponUseStartDate")
    private String mPponUseStartDate;

    /**
     * Read both raw, through getPponUseEndDate, and formatted, through getFormattedUseEndDate.
     */
    @SerializedName("PponUseEndDate")
    private String mPponUseEndDate;

    @SerializedName("PponCouponCount")
    private int mPponCouponCount;

    @SerializedName("PponTotalCouponCount")
    private int mPponTotalCouponCount;

    @SerializedName("PponGroupCouponAppChannel")
    private int mPponGroupCouponAppChannel;

    /**
     * A raw code; ShipStatus.getKey can map it to an enum value and turns unknown codes into None.
     */
    @SerializedName("GoodsShipStatus")
    private int mGoodsShipStatus;

    @SerializedName("GoodsActualShippingDate")
    private String mGoodsActualShippingDate;

    @SerializedName("GoodsLastShippingDate")
    private String mGoodsLastShippingDate;

    @SerializedName("ProductDeliveryType")
    private int mProductDeliveryType;

    @SerializedName("OrderStatusDesc")
    private String mOrderStatusDesc;

    @SerializedName("Is24H")
    private boolean mIs24h;

    @SerializedName("ShowOrderStatus")
    private boolean mShowOrderStatus;

    public String getOrderGuid() {
        return mOrderGuid;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getMainImagePath() {
        return mMainImagePath;
    }

    public int getCsMessageCount() {
        return mCsMessageCount;
    }

    /**
     * Formats the stored buy date each time it is called; nothing is cached, so this is safe to
     * call repeatedly.
     */
    public String getFormattedBuyDate() {
        return DateUtility.formatDateString(mBuyDate, DateUtility.Delimiter.Slash);
    }

    public String getFormattedUseEndDate() {
        return DateUtility.formatDateString(mPponUseEndDate, DateUtility.Delimiter.Slash);
    }

    public String getPponUseStartDate() {
        return mPponUseStartDate;
    }

    public String getPponUseEndDate() {
        return mPponUseEndDate;
    }

    public int getPponCouponCount() {
        return mPponCouponCount;
    }

    public int getPponTotalCouponCount() {
        return mPponTotalCouponCount;
    }

    public int getPponGroupCouponAppChannel() {
        return mPponGroupCouponAppChannel;
    }

    public int getGoodsShipStatus() {
        return mGoodsShipStatus;
    }

    public String getGoodsActualShippingDate() {
        return mGoodsActualShippingDate;
    }

    public String getGoodsLastShippingDate() {
        return mGoodsLastShippingDate;
    }

    public int getProductDeliveryType() {
        return mProductDeliveryType;
    }

    public String getOrderStatusDesc() {
        return mOrderStatusDesc;
    }

    public boolean is24h() {
        return mIs24h;
    }

    public boolean isShowOrderStatus() {
        return mShowOrderStatus;
    }
}
