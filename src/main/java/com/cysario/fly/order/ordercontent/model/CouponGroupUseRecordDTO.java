/*
 * Gson-mapped record of how one coupon was used. It carries its codes, barcode strings, pincode
 * and item name, when and at which store it was verified, and a numeric used type with a text
 * description. Field names match the capitalised JSON keys, and every getter and setter passes
 * values through without checks.
 */
package com.cysario.fly.order.ordercontent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CouponGroupUseRecordDTO implements Serializable {

	/**
	 * Fixes the Java serialization form; changing it stops instances written with this value from
	 * being read back.
	 */
	private static final long serialVersionUID = 2465108407116907144L;

	@SerializedName("SequenceNumber")
	private String SequenceNumber;

	@SerializedName("CouponCode")
	private String CouponCode;

	/**
	 * Holds several barcode strings rather than one, and stays null when the key is missing.
	 */
	@SerializedName("Barcode")
	private List<String> Barcode;
	
	@SerializedName("ItemName")
	private String ItemName;
	
	@SerializedName("IsShowMgmLockedNo")
	private boolean IsShowMgmLockedNo;

	@SerializedName("Pincode")
	private String Pincode;

	@SerializedName("UsageVerifiedTime")
	private String UsageVerifiedTime;

	@SerializedName("UsageStoreName")
	private String UsageStoreName;

	@SerializedName("UsageStoreAddress")
	private String UsageStoreAddress;

	@SerializedName("CouponId")
	private String CouponId;

	/**
	 * Boxed, so it stays null when the JSON has no such key instead of defaulting to zero.
	 */
	@SerializedName("CouponUsedType")
	private Integer CouponUsedType;

	@SerializedName("CouponUsedTypeDesc")
	private String CouponUsedTypeDesc;

	public String getSequenceNumber() {
		return SequenceNumber;
	}

	public String getCouponCode() {
		return CouponCode;
	}

	public List<String> getBarcode() {
		return Barcode;
	}

	public String getPincode() {
		return Pincode;
	}
	
	public String getItemName() {
		return ItemName;
	}

	public String getUsageVerifiedTime() {
		return UsageVerifiedTime;
	}

	public String getUsageStoreName() {
		return UsageStoreName;
	}

	public String getUsageStoreAddress() {
		return UsageStoreAddress;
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

	/**
	 * The getter drops the field's Is prefix; the matching setter is setShowMgmLockedNo.
	 */
	public boolean isShowMgmLockedNo() {
		return IsShowMgmLockedNo;
	}

	public void setSequenceNumber(String sequenceNumber) {
		SequenceNumber = sequenceNumber;
	}

	public void setCouponCode(String couponCode) {
		CouponCode = couponCode;
	}

	public void setBarcode(List<String> barcode) {
		Barcode = barcode;
	}

	public void setPincode(String pincode) {
		Pincode = pincode;
	}

	public void setItemName(String itemName) {
		ItemName = itemName;
	}

	public void setUsageVerifiedTime(String usageVerifiedTime) {
		UsageVerifiedTime = usageVerifiedTime;
	}

	public void setUsageStoreName(String usageStoreName) {
		UsageStoreName = usageStoreName;
	}

	public void setUsageStoreAddress(String usageStoreAddress) {
		UsageStoreAddress = usageStoreAddress;
	}

	public void setCouponId(String couponId) {
		CouponId = couponId;
	}

	public void setCouponUsedType(Integer couponUsedType) {
		CouponUsedType = couponUsedType;
	}

	public void setCouponUsedTypeDesc(String couponUsedTypeDesc) {
		CouponUsedTypeDesc = couponUsedTypeDesc;
	}

	public void setShowMgmLockedNo(boolean showMgmLockedNo) {
		IsShowMgmLockedNo = showMgmLockedNo;
	}
}
