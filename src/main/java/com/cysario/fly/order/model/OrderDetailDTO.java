/*
 * Maps the full order detail response through Gson: identifiers, the coupon list, shipping, ATM
 * data, payments, invoices, refunds, item lines, exchanges and stores, plus counts, flags and
 * dates. Enum-typed state (coupon type, order status, delivery type) is stored as raw ints and
 * converted through the matching OrderEnums getKey on every getter call. Dates are stored raw; buy
 * and use dates also get formatted getters that pass them to DateUtility.formatDateString with the
 * slash delimiter. A few setters let later code overwrite the business hour guid, status and
 * counts in place. The object is Serializable and its list fields are declared as ArrayList or
 * List of Serializable DTOs.
 */
package com.cysario.fly.order.model;

import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.oldprojectcode.PponStore;
import com.cysario.fly.order.model.OrderEnums.CouponType;
import com.cysario.fly.order.model.OrderEnums.DeliveryType;
import com.cysario.fly.order.model.OrderEnums.OrderStatus;
import com.cysario.fly.order.ordercontent.model.ExchangeDetailDTO;
import com.cysario.fly.pay.model.AtmDataDTO;
import com.cysario.fly.shinkong.model.SkmPponDealDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 訂單明細 (GetMemberOrderByOrderGuidV2): the order, its coupons, shipping, payment, invoices and refunds.
 * Dates come as "yyyyMMdd HHmmss".
 */
public class OrderDetailDTO implements Serializable {

    /**
     * Fixed so that a serialized detail stays readable by the same class.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("OrderGuid")
    private String mOrderGuid;

    @SerializedName("OrderId")
    private String mOrderId;

    @SerializedName("BusinessHourGuid")
    private String mBusinessHourGuid;

    @SerializedName("CouponName")
    private String mCouponName;

    /**
     * These three codes are kept raw; getCouponType, getOrderStatus and getPponDeliveryType
     * convert them on each read, so after setOrderStatus the next getOrderStatus returns the new
     * value.
     */
    @SerializedName("CouponType")
    private int mCouponType;

    @SerializedName("OrderStatus")
    private int mOrderStatus;

    @SerializedName("PponDeliveryType")
    private int mPponDeliveryType;

    @SerializedName("OrderTypeDesc")
    private String mOrderTypeDesc;

    /**
     * Each entry is one OrderDTO coupon. The getter returns this same list object, so a caller
     * that changes it changes this detail too.
     */
    @SerializedName("CouponList")
    private ArrayList<OrderDTO> mCouponList;

    /**
     * The order carries both a single shipment and a list of shipments; each is null when its key
     * is absent.
     */
    @SerializedName("ShipDTO")
    private OrderShipDTO mShipDTO;

    @SerializedName("ShipDTOs")
    private List<OrderShipDTO> mShipDTOs;

    @SerializedName("AtmData")
    private AtmDataDTO mAtmData;

    /**
     * Exposed through getInvoicesDetail, whose name differs from the JSON key "Invoices".
     */
    @SerializedName("Invoices")
    private ArrayList<InvoiceDetailDTO> mInvoices;

    /**
     * Payment parts share PayInfoDTO with the refund parts in OrdersRefundLogDTO.
     */
    @SerializedName("PayInfoList")
    private List<PayInfoDTO> mPayInfoList;

    @SerializedName("RefundLogList")
    private ArrayList<OrdersRefundLogDTO> mRefundLogList;

    @SerializedName("OrderDetailList")
    private ArrayList<OrderItemDetailDTO> mOrderDetailList;

    @SerializedName("ExchangeDetailList")
    private List<ExchangeDetailDTO> mExchangeDetailList;

    /**
     * Stores are parsed into PponStore, a class from another package; it must stay Serializable
     * for this object to serialize.
     */
    @SerializedName("Availabilities")
    private ArrayList<PponStore> mAvailabilities;

    /**
     * Money and count fields are ints that stay 0 when their key is missing.
     */
    @SerializedName("Freight")
    private int mFreight;

    @SerializedName("TotalAmount")
    private int mTotalAmount;

    @SerializedName("TotalCouponCount")
    private int mTotalCouponCount;

    @SerializedName("CanUseCouponCount")
    private int mCanUseCouponCount;

    @SerializedName("AddresseeName")
    private String mAddresseeName;

    @SerializedName("AddresseePhone")
    private String mAddresseePhone;

    @SerializedName("AddresseeAddress")
    private String mAddresseeAddress;

    /**
     * Buy and use-start dates have only formatted getters; the use-end date has both a raw and a
     * formatted getter.
     */
    @SerializedName("BuyDate")
    private String mBuyDate;

    @SerializedName("UseStartDate")
    private String mUseStartDate;

    @SerializedName("UseEndDate")
    private String mUseEndDate;

    @SerializedName("MainImagePath")
    private String mMainImagePath;

    @SerializedName("Is24H")
    private boolean mIs24H;

    @SerializedName("IsFreeDeal")
    private boolean mIsFreeDeal;

    @SerializedName("IsPaperDownload")
    private boolean mIsPaperDownload;

    @SerializedName("IsCompleted")
    private boolean mIsCompleted;

    @SerializedName("ShowCoupon")
    private boolean mShowCoupon;

    @SerializedName("SMSCount")
    private int mSMSCount;

    @SerializedName("DisableSMS")
    private boolean mDisableSMS;

    @SerializedName("ExchangeEnable")
    private boolean mExchangeEnable;

    /**
     * Set to 0 by the initializer, which Gson keeps when the key is missing. Gson writes null into
     * a boxed field when the JSON carries an explicit null, so the getter can still return null.
     */
    @SerializedName("GroupCouponType")
    private Integer mGroupCouponType = 0;

    @SerializedName("GroupCouponAppChannel")
    private int mGroupCouponAppChannel;

    @SerializedName("VerifyType")
    private int mVerifyType;

    @SerializedName("LinePointInfo")
    private LinePointInfoDTO mLinePointInfo;

    @SerializedName("SkmPponDeal")
    private SkmPponDealDTO mSkmPponDeal;

    @SerializedName("BehaviorType")
    private int mBehaviorType;

    @SerializedName("Used17PayMsg")
    private String mUsed17PayMsg;

    @SerializedName("UnUsed17PayMsg")
    private String mUnUsed17PayMsg;

    /**
     * Shipping dates are returned raw with no formatting getter.
     */
    @SerializedName("ActualShippingDate")
    private String mActualShippingDate;

    @SerializedName("LastShippingDate")
    private String mLastShippingDate;

    public String getOrderGuid() {
        return mOrderGuid;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getBusinessHourGuid() {
        return mBusinessHourGuid;
    }

    public String getCouponName() {
        return mCouponName;
    }

    public String getOrderTypeDesc() {
        return mOrderTypeDesc;
    }

    public ArrayList<OrderDTO> getCouponList() {
        return mCouponList;
    }

    public OrderShipDTO getShipDTO() {
        return mShipDTO;
    }

    public List<OrderShipDTO> getShipDTOs() {
        return mShipDTOs;
    }

    public AtmDataDTO getAtmData() {
        return mAtmData;
    }

    /**
     * Returns the field parsed from "Invoices"; there is no separate invoice detail key.
     */
    public ArrayList<InvoiceDetailDTO> getInvoicesDetail() {
        return mInvoices;
    }

    public List<PayInfoDTO> getPayInfoList() {
        return mPayInfoList;
    }

    public ArrayList<OrdersRefundLogDTO> getRefundLogList() {
        return mRefundLogList;
    }

    public ArrayList<OrderItemDetailDTO> getOrderDetailList() {
        return mOrderDetailList;
    }

    public List<ExchangeDetailDTO> getExchangeDetailList() {
        return mExchangeDetailList;
    }

    public ArrayList<PponStore> getAvailabilities() {
        return mAvailabilities;
    }

    public int getFreight() {
        return mFreight;
    }

    public int getTotalAmount() {
        return mTotalAmount;
    }

    public int getTotalCouponCount() {
        return mTotalCouponCount;
    }

    public int getCanUseCouponCount() {
        return mCanUseCouponCount;
    }

    public String getAddresseeName() {
        return mAddresseeName;
    }

    public String getAddresseePhone() {
        return mAddresseePhone;
    }

    public String getAddresseeAddress() {
        return mAddresseeAddress;
    }

    public String getUseEndDate() {
        return mUseEndDate;
    }

    public String getMainImagePath() {
        return mMainImagePath;
    }

    public boolean getIs24h() {
        return mIs24H;
    }

    public boolean getIsFreeDeal() {
        return mIsFreeDeal;
    }

    public boolean getIsPaperDownload() {
        return mIsPaperDownload;
    }

    public boolean getIsCompleted() {
        return mIsCompleted;
    }

    public boolean getShowCoupon() {
        return mShowCoupon;
    }

    public int getSmsCount() {
        return mSMSCount;
    }

    public boolean isDisableSMS() {
        return mDisableSMS;
    }

    public boolean isExchangeEnable() {
        return mExchangeEnable;
    }

    public Integer getGroupCouponType() {
        return mGroupCouponType;
    }

    public int getGroupCouponAppChannel() {
        return mGroupCouponAppChannel;
    }

    public int getVerifyType() {
        return mVerifyType;
    }

    public LinePointInfoDTO getLinePointInfo() {
        return mLinePointInfo;
    }

    public SkmPponDealDTO getSkmPponDeal() {
        return mSkmPponDeal;
    }

    public int getBehaviorType() {
        return mBehaviorType;
    }

    public String getUsed17PayMsg() {
        return mUsed17PayMsg;
    }

    public String getUnUsed17PayMsg() {
        return mUnUsed17PayMsg;
    }

    public String getActualShippingDate() {
        return mActualShippingDate;
    }

    public String getLastShippingDate() {
        return mLastShippingDate;
    }

    /**
     * Conversion happens on every call; the stored int is never replaced by the enum.
     */
    public CouponType getCouponType() {
        return CouponType.getKey(mCouponType);
    }

    public OrderStatus getOrderStatus() {
        return OrderStatus.getKey(mOrderStatus);
    }

    public DeliveryType getPponDeliveryType() {
        return DeliveryType.getKey(mPponDeliveryType);
    }

    /**
     * Each formatted getter passes the raw string on unchanged apart from the delimiter choice; a
     * missing date reaches DateUtility as null.
     */
    public String getFormatedBuyDate() {
        return DateUtility.formatDateString(mBuyDate, DateUtility.Delimiter.Slash);
    }

    public String getFormatedUseStartDate() {
        return DateUtility.formatDateString(mUseStartDate, DateUtility.Delimiter.Slash);
    }

    public String getFormatedUseEndDate() {
        return DateUtility.formatDateString(mUseEndDate, DateUtility.Delimiter.Slash);
    }

    /**
     * These setters change the parsed object in place. Anything holding the same instance,
     * including one passed as an extra, sees the new values only if it is the same object and not
     * a deserialized copy.
     */
    public void setBusinessHourGuid(String businessHourGuid) {
        this.mBusinessHourGuid = businessHourGuid;
    }

    /**
     * Takes the raw code, not an OrderStatus, so the caller must pass a value that
     * OrderStatus.getKey understands.
     */
    public void setOrderStatus(int orderStatus) {
        this.mOrderStatus = orderStatus;
    }

    public void setTotalCouponCount(int totalCouponCount) {
        this.mTotalCouponCount = totalCouponCount;
    }

    public void setSmsCount(int smsCount) {
        this.mSMSCount = smsCount;
    }

    public void setCanUseCouponCount(int canUseCouponCount) {
        this.mCanUseCouponCount = canUseCouponCount;
    }
}
