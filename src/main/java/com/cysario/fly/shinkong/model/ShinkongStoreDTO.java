package com.cysario.fly.shinkong.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 適用櫃位資料
 *          
 */
public class ShinkongStoreDTO implements Serializable {
	
	/**
	 * Gson matches each field to the JSON key in its annotation. Renaming the Java field is
	 * harmless, but changing the key breaks parsing.
	 */
	@SerializedName("SellerGuid")
	private String mSellerGuid;
	/**
	 * ShinkongStoreFragment builds one row from SellerName, ShopName, Floor and BrandCounterName,
	 * skipping null, empty and "null" values.
	 */
	@SerializedName("SellerName")
	private String mSellerName;
	@SerializedName("ShopCode")
	private String mShopCode;
	@SerializedName("ShopName")
	private String mShopName;
	@SerializedName("Floor")
	private String mFloor;
	/**
	 * Only BrandCounterName is shown in the store list; the codes, GUID and Bid are carried along
	 * but not displayed.
	 */
	@SerializedName("BrandCounterCode")
	private String mBrandCounterCode;
	@SerializedName("BrandCounterName")
	private String mBrandCounterName;
	@SerializedName("Bid")
	private String mBid;
	
	
	/**
	 * @return the mBid
	 */
	public String getBid() {
		return mBid;
	}
	/**
	 * @param mBid the mBid to set
	 */
	public void setBid(String mBid) {
		this.mBid = mBid;
	}
	/**
	 * @return the mSellerGuid
	 */
	public String getSellerGuid() {
		return mSellerGuid;
	}
	/**
	 * @param mSellerGuid the mSellerGuid to set
	 */
	public void setSellerGuid(String mSellerGuid) {
		this.mSellerGuid = mSellerGuid;
	}
	/**
	 * @return the mSellerName
	 */
	public String getSellerName() {
		return mSellerName;
	}
	/**
	 * @param mSellerName the mSellerName to set
	 */
	public void setSellerName(String mSellerName) {
		this.mSellerName = mSellerName;
	}
	/**
	 * @return the mShopCode
	 */
	public String getShopCode() {
		return mShopCode;
	}
	/**
	 * @param mShopCode the mShopCode to set
	 */
	public void setShopCode(String mShopCode) {
		this.mShopCode = mShopCode;
	}
	/**
	 * @return the mShopName
	 */
	public String getShopName() {
		return mShopName;
	}
	/**
	 * @param mShopName the mShopName to set
	 */
	public void setShopName(String mShopName) {
		this.mShopName = mShopName;
	}
	/**
	 * @return the mFloor
	 */
	public String getFloor() {
		return mFloor;
	}
	/**
	 * @param mFloor the mFloor to set
	 */
	public void setFloor(String mFloor) {
		this.mFloor = mFloor;
	}
	/**
	 * @return the mBrandCounterCode
	 */
	public String getBrandCounterCode() {
		return mBrandCounterCode;
	}
	/**
	 * @param mBrandCounterCode the mBrandCounterCode to set
	 */
	public void setBrandCounterCode(String mBrandCounterCode) {
		this.mBrandCounterCode = mBrandCounterCode;
	}
	/**
	 * @return the mBrandCounterName
	 */
	public String getBrandCounterName() {
		return mBrandCounterName;
	}
	/**
	 * @param mBrandCounterName the mBrandCounterName to set
	 */
	public void setBrandCounterName(String mBrandCounterName) {
		this.mBrandCounterName = mBrandCounterName;
	}
    
}
