/*
 * Holds one store taking part in a coupon event, as mapped from JSON by Gson, and is Serializable
 * alongside CouponDetailDTO, which keeps a list of these stores. The getters return the fields
 * unchanged, so any object field missing from the JSON comes back as null.
 */
package com.cysario.fly.deal.coupondetail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouponDetailEventStroeDTO implements Serializable
{
	private static final long serialVersionUID = -4238452363621898500L;
	@SerializedName("Id")
	private Integer mId;

	@SerializedName("Guid")
	private String mGuid;

	@SerializedName("StoreName")
	private String mStoreName;

	@SerializedName("Address")
	private String mAddress;

	@SerializedName("Phone")
	private String mPhone;

	/**
	 * Coordinates and distance are kept as strings, so callers must parse them before any numeric
	 * use.
	 */
	@SerializedName("Longitude")
	private String mLongitude;

	@SerializedName("Latitude")
	private String mLatitude;

	@SerializedName("Distance")
	private String mDistance;
	
	@SerializedName("DistanceDesc")
	private String mDistanceDesc;

	/**
	 * Being a primitive boolean, this flag reads false rather than null when the JSON lacks it.
	 */
	@SerializedName("CreditcardAvailable")
	private boolean mCreditcardAvailable;

	@SerializedName("OpenTime")
	private String mOpenTime;

	@SerializedName("CloseDate")
	private String mCloseDate;

	@SerializedName("Remarks")
	private String mRemarks;

	@SerializedName("Mrt")
	private String mMrt;

	@SerializedName("Bus")
	private String mBus;

	@SerializedName("Car")
	private String mCar;

	@SerializedName("OtherVehicles")
	private String mOtherVehicles;

	/**
	 * The link fields below are returned exactly as stored, with no check that they hold a usable
	 * address.
	 */
	@SerializedName("WebUrl")
	private String mWebUrl;

	@SerializedName("FbUrl")
	private String mFbUrl;

	@SerializedName("BlogUrl")
	private String mBlogUrl;

	@SerializedName("PlurkUrl")
	private String mPlurkUrl;

	@SerializedName("OtherUrl")
	private String mOtherUrl;

	/**
	 * Id is a boxed Integer and may be null, unlike the int getters in CouponDetailDTO that map
	 * null to 0.
	 */
	public Integer getId() {
		return mId;
	}

	/**
	 * @return the mDistanceDesc
	 */
	public String getDistanceDesc() {
		return mDistanceDesc;
	}

	/**
	 * @return the mDistance
	 */
	public String getDistance() {
		return mDistance;
	}

	public String getGuid() {
		return mGuid;
	}

	public String getStoreName() {
		return mStoreName;
	}

	public String getPhone() {
		return mPhone;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getOpenTime() {
		return mOpenTime;
	}

	public String getCloseDate() {
		return mCloseDate;
	}

	public String getRemarks() {
		return mRemarks;
	}

	public String getMrt() {
		return mMrt;
	}

	public String getCar() {
		return mCar;
	}

	public String getBus() {
		return mBus;
	}

	public String getOtherVehicles() {
		return mOtherVehicles;
	}

	public String getWebUrl() {
		return mWebUrl;
	}

	public String getFbUrl() {
		return mFbUrl;
	}

	public String getPlurkUrl() {
		return mPlurkUrl;
	}

	public String getBlogUrl() {
		return mBlogUrl;
	}

	public String getOtherUrl() {
		return mOtherUrl;
	}
	
	public boolean getCreditcardAvailable() {
		return mCreditcardAvailable;
	}
	public String getLatitude()
	{
		return mLatitude;
	}
	
	public String getLongitude()
	{
		return mLongitude;
	}
}
