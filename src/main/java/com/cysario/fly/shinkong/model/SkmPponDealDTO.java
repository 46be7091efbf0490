/*
 * Deal record filled by Gson: each field is bound to a JSON key through @SerializedName, so
 * renaming a field is harmless but changing an annotation string breaks parsing. Prices are held
 * as doubles yet read back as truncated ints, counts such as ExchangeDealCount arrive as strings,
 * and the store list reuses ShinkongStoreDTO. Primitive fields stay 0 or false when their key is
 * missing.
 */
package com.cysario.fly.shinkong.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SkmPponDealDTO implements Serializable{

	@SerializedName("Discount")
	private int mDiscount;
	@SerializedName("DiscountType")
	private int mDiscountType;
	@SerializedName("ItemOrigPrice")
	private double mItemOrigPrice;
	@SerializedName("ItemPrice")
	private double mItemPrice;
	/**
	 * Bound to the "SkmAvailabilities" key, not a key named after the field; stays null when the
	 * key is absent, so callers iterating it must check for null.
	 */
	@SerializedName("SkmAvailabilities")
	private ArrayList<ShinkongStoreDTO> mShinkongStores;
	@SerializedName("PicUrl")
	private String mPicUrl;
	@SerializedName("AppPicUrl")
	private String mAppPicUrl;
	@SerializedName("ApiDealName")
	private String mApiDealName;
	@SerializedName("ItemDefaultDailyAmount")
	private int mItemDefaultDailyAmount;
	/**
	 * Kept as a String, so any arithmetic needs the caller to parse it and handle non-numeric
	 * text.
	 */
	@SerializedName("ExchangeDealCount")
	private String mExchangeDealCount;
	@SerializedName("BusinessHourGuid")
	private String mBusinessHourGuid;
	@SerializedName("IsExperience")
	private boolean mIsExperience;
	/**
	 * Also a String, like ExchangeDealCount, so it needs the same parsing before use as a number.
	 */
	@SerializedName("ExperienceDealCollectCount")
	private String mExperienceDealCollectCount;
	@SerializedName("IsSettlementDeal")
	private boolean mIsSettlementDeal;

	/**
	 * @return the discount
	 */
	public int getDiscount() {
		return mDiscount;
	}

	/**
	 * @return the discountType
	 */
	public int getDiscountType() {
		return mDiscountType;
	}

	/**
	 * @return the itemOrigPrice
	 */
	public int getItemOrigPrice() {
		// The cast truncates toward zero rather than rounding: 199.9 becomes 199 and -0.5 becomes
		// 0; values beyond the int range saturate at Integer.MAX_VALUE or MIN_VALUE, and NaN
		// becomes 0.
		return (int)mItemOrigPrice;
	}

	/**
	 * @return the itemPrice
	 */
	public int getItemPrice() {
		// Same truncation as getItemOrigPrice, so 99.99 reads back as 99 even though the stored
		// double keeps the fraction.
		return (int)mItemPrice;
	}

	/**
	 * @return the mShinkongStores
	 */
	public ArrayList<ShinkongStoreDTO> getShinkongStores() {
		return mShinkongStores;
	}

	/**
	 * @return the pictureUrl
	 */
	public String getPicUrl() {
		return mPicUrl;
	}
	
	public String getAppPicUrl() {
		return mAppPicUrl;
	}
	
	/**
	 * @return the mApiDealName
	 */
	public String getApiDealName() {
		return mApiDealName;
	}

	/**
	 * @return the mItemDefaultDailyAmount
	 */
	public int getItemDefaultDailyAmount() {
		return mItemDefaultDailyAmount;
	}
	
	public void setDiscount(final int discount) {
		this.mDiscount = discount;
	}

	public void setDiscountType(final int discountType) {
		this.mDiscountType = discountType;
	}

	/**
	 * Stores the full double; only the getter drops the fraction.
	 */
	public void setItemOrigPrice(final double itemOrigPrice) {
		this.mItemOrigPrice = itemOrigPrice;
	}

	public void setItemPrice(final double itemPrice) {
		this.mItemPrice = itemPrice;
	}

	public void setShinkongStores(final ArrayList<ShinkongStoreDTO> shinkongStores) {
		this.mShinkongStores = shinkongStores;
	}
	public void setPicUrl(final String pictureUrl) {
		this.mPicUrl = pictureUrl;
	}
	public void setAppPicUrl(final String pictureUrl) {
		this.mAppPicUrl = pictureUrl;
	}

	/**
	 * @param apiDealName the mApiDealName to set
	 */
	public void setApiDealName(final String apiDealName) {
		this.mApiDealName = apiDealName;
	}

	/**
	 * @param itemDefaultDailyAmount the mItemDefaultDailyAmount to set
	 */
	public void setItemDefaultDailyAmount(final int itemDefaultDailyAmount) {
		this.mItemDefaultDailyAmount = itemDefaultDailyAmount;
	}

	/**
	 * @return the mExchangeDealCount
	 */
	public String getExchangeDealCount() {
		return mExchangeDealCount;
	}

	/**
	 * @param exchangeDealCount the mExchangeDealCount to set
	 */
	public void setExchangeDealCount(final String exchangeDealCount) {
		this.mExchangeDealCount = exchangeDealCount;
	}

	/**
	 * @return the mBusinessHourGuid
	 */
	public String getBusinessHourGuid() {
		return mBusinessHourGuid;
	}

	/**
	 * @param businessHourGuid the mBusinessHourGuid to set
	 */
	public void setBusinessHourGuid(final String businessHourGuid) {
		this.mBusinessHourGuid = businessHourGuid;
	}
	
	/**
	 * @return the mIsExperience
	 */
	public boolean IsExperience() {
		return mIsExperience;
	}

	/**
	 * @param isExperience the mIsExperience to set
	 */
	public void setIsExperience(final boolean isExperience) {
		this.mIsExperience = isExperience;
	}
	
	/**
	 * @return the mExperienceDealCollectCount
	 */
	public String getExperienceDealCollectCount() {
		return mExperienceDealCollectCount;
	}

	/**
	 * @param experienceDealCollectCount the mExperienceDealCollectCount to set
	 */
	public void setExperienceDealCollectCount(final String experienceDealCollectCount) {
		this.mExperienceDealCollectCount = experienceDealCollectCount;
	}

	/**
	 * @return the mIsSettlementDeal
	 */
	public boolean IsSettlementDeal() {
		return mIsSettlementDeal;
	}
	
	/**
	 * Takes a boxed Boolean that is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setIsSettlementDeal(final Boolean isSettlementDeal) {
		this.mIsSettlementDeal = isSettlementDeal;
	}
	
	
}
