/*
 * Describes one coupon usage record as Gson maps it. It holds the coupon's id, item name, pincode
 * and barcodes, its used type as a number with a text description, where and when it was verified,
 * and a flag about showing an MGM locked number. Every member is a plain getter or setter, and the
 * class is Serializable so records can be passed in a Bundle.
 */
package com.cysario.fly.order.ordercontent.fmcoffee.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UseRecordDTO implements Serializable {
    /**
     * Fixed, so serialized copies stay readable for as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 2465108407116907144L;

    @SerializedName("Barcode")
    private List<String> Barcode;
    @SerializedName("CouponId")
    private String CouponId;
    /**
     * Boxed, so a missing key leaves it null rather than 0, and unboxing it in that case throws.
     */
    @SerializedName("CouponUsedType")
    private Integer CouponUsedType;
    @SerializedName("CouponUsedTypeDesc")
    private String CouponUsedTypeDesc;
    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("IsShowMgmLockedNo")
    private boolean IsShowMgmLockedNo;
    @SerializedName("ItemName")
    private String ItemName;
    @SerializedName("Pincode")
    private String Pincode;
    @SerializedName("UsageStoreAddress")
    private String UsageStoreAddress;
    @SerializedName("UsageStoreName")
    private String UsageStoreName;
    /**
     * Kept as the raw JSON string; nothing here parses it.
     */
    @SerializedName("UsageVerifiedTime")
    private String UsageVerifiedTime;

    public List<String> getBarcode() {
        return Barcode;
    }

    public String getCouponId() {
        return CouponId;
    }

    public Integer getCouponUsedType() {
        return CouponUsedType;
    }

    public String getCouponUsedTypeDesc() {
        return CouponUsedTypeDesc;
    }

    public String getItemName() {
        return ItemName;
    }

    public String getPincode() {
        return Pincode;
    }

    public String getUsageStoreAddress() {
        return UsageStoreAddress;
    }

    public String getUsageStoreName() {
        return UsageStoreName;
    }

    public String getUsageVerifiedTime() {
        return UsageVerifiedTime;
    }

    public boolean isShowMgmLockedNo() {
        return IsShowMgmLockedNo;
    }

    public void setBarcode(List<String> list) {
        Barcode = list;
    }

    public void setCouponId(String couponId) {
        CouponId = couponId;
    }

    public void setCouponUsedType(Integer num) {
        CouponUsedType = num;
    }

    public void setCouponUsedTypeDesc(String couponUsedTypeDesc) {
        CouponUsedTypeDesc = couponUsedTypeDesc;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public void setPincode(String pincode) {
        Pincode = pincode;
    }

    public void setShowMgmLockedNo(boolean showMgmLockedNo) {
        IsShowMgmLockedNo = showMgmLockedNo;
    }

    public void setUsageStoreAddress(String usageStoreAddress) {
        UsageStoreAddress = usageStoreAddress;
    }

    public void setUsageStoreName(String usageStoreName) {
        UsageStoreName = usageStoreName;
    }

    public void setUsageVerifiedTime(String usageVerifiedTime) {
        UsageVerifiedTime = usageVerifiedTime;
    }
}
