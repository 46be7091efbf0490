/*
 * Maps a deal-detail JSON object through Gson, with each field bound by @SerializedName. Most
 * getters swap null for "", 0, false or an empty list, so callers can skip null checks.
 * getCouponEventTitle, getAvailabilities and isShoppingCart return the raw field, which may be
 * null. Introduction, Restrictions and Remark are unescaped for "&quot;". getSoldStatus fills the
 * ShowUnit template with SoldNumShow.
 */
package com.teldebex.e7plife.module.api.deal.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DealDetail implements Serializable
{
	private static final long serialVersionUID = -8839476956004549772L;

	@SerializedName("Bid")
	private String mBid;
	
	public void setBid(String bid)
	{
		mBid = bid;
	}
	
	public String getBid()
	{
		return mBid == null ? "" : mBid;
	}
	
	@SerializedName("DealName")
	private String mDealName;
	
	public void setDealName(String dealName)
	{
		mDealName = dealName;
	}
	
	public String getDealName()
	{
		return mDealName == null ? "" : mDealName;
	}
	
	@SerializedName("ImagePaths")
	private List<String> ImagePaths;
	
	public List<String> getImagePaths()
	{
		// When the field is null, a fresh empty list is returned on each call, and adding to it
		// does not store anything in the deal.
		return ImagePaths == null ? new ArrayList<String>() : ImagePaths;
	}
	
	@SerializedName("CouponEventName")
	private String mCouponEventName;
	
	public void setCouponEventName(String couponEventName)
	{
		mCouponEventName = couponEventName;
	}
	
	public String getCouponEventName()
	{
		return mCouponEventName == null ? "" : mCouponEventName;
	}
	
	@SerializedName("CouponEventTitle")
	private String mCouponEventTitle;
	
	public String getCouponEventTitle()
	{
		return mCouponEventTitle;
	}
	
	@SerializedName("Introduction")
	private String mIntroduction;
	
	public void setIntroduction(String introduction)
	{
		mIntroduction = introduction;
	}
	
	public String getIntroduction()
	{
		// Each "&quot;" becomes a plain double quote. Other entities are left as they are.
		return mIntroduction == null ? "" : mIntroduction.replace("&quot;", "\"");
	}
	
	@SerializedName("Restrictions")
	private String mRestrictions;
	
	public String getRestrictions()
	{
		// Uses the same "&quot;" replacement as getIntroduction.
		return mRestrictions == null ? "" : mRestrictions.replace("&quot;", "\"");
	}
	
	@SerializedName("Description")
	private String mDescription;
	
	public void setDescription(String description)
	{
		mDescription = description;
	}
	
	public String getDescription()
	{
		return mDescription == null ? "" : mDescription;
	}
	
	/**
	 * The field is public and has two readers: getAvailabilities passes null through, while
	 * getStores turns it into an empty list.
	 */
	@SerializedName("Availabilities")
	public List<PponStore> Availabilities;
	
	public List<PponStore> getAvailabilities()
	{
		return Availabilities;
	}
	
	public void setAvailabilities(List<PponStore> stores)
	{
		Availabilities = stores;
	}
	
	/**
	 * Use this reader where a null list would break iteration. The empty list is new on each call
	 * and is not kept.
	 */
	public List<PponStore> getStores()
	{
		return Availabilities == null ? new ArrayList<PponStore>() : Availabilities;
	}
	
	@SerializedName("SoldNum")
	private Integer mSoldNum;
	
	/**
	 * The null check comes before unboxing, so a missing "SoldNum" key gives 0 instead of throwing
	 * NullPointerException.
	 */
	public int getSoldNum()
	{
		return mSoldNum == null ? 0 : mSoldNum;
	}
	
	@SerializedName("SoldNumShow")
	private Integer mSoldNumShow;
	
	public int getSoldNumShow()
	{
		return mSoldNumShow == null ? 0 : mSoldNumShow;
	}
	
	@SerializedName("ShowUnit")
	private String mShowUnit;
	
	public String getSoldStatus()
	{
		// String.replace is literal, not a regex, so only the two-character text backslash-d is
		// replaced. For example, ShowUnit "sold \d" with SoldNumShow 120 gives "sold 120". If
		// SoldNumShow is absent, the result is "sold 0".
		return mShowUnit == null ? "" : mShowUnit.replace("\\d", String.valueOf(getSoldNumShow()));
	}
	
	@SerializedName("Price")
	private Integer mPrice;
	
	public int getPrice()
	{
		return mPrice == null ? 0 : mPrice;
	}
	
	@SerializedName("OriPrice")
	private Integer mOriPrice;
	
	public int getOriPrice()
	{
		return mOriPrice == null ? 0 : mOriPrice;
	}
	
	@SerializedName("DiscountString")
	private String mDiscountString;
	
	public String getDiscountString()
	{
		return mDiscountString == null ? "" : mDiscountString;
	}
	
	@SerializedName("DealEndTime")
	private String mDealEndTime;
	
	public void setDealEndTime(String endTime)
	{
		mDealEndTime = endTime;
	}
	
	public String getDealEndTime()
	{
		return mDealEndTime == null ? "" : mDealEndTime;
	}
	
	@SerializedName("SoldOut")
	private Boolean mSoldOut;
	
	/**
	 * The return type is the boxed Boolean, but it is never null here, because a missing key
	 * yields false.
	 */
	public Boolean isSoldOut()
	{
		return mSoldOut == null ? false : mSoldOut;
	}
	
	@SerializedName("Remark")
	private String mRemark;
	
	public void setRemark(String remark)
	{
		mRemark = remark;
	}
	
	public String getRemark()
	{
		return mRemark == null ? "" : mRemark.replace("&quot;", "\"");
	}
	
	@SerializedName("MultiDeal")
	private Boolean mIsMultiDeal;
	
	public Boolean isMultiDeal()
	{
		return mIsMultiDeal == null ? false : mIsMultiDeal;
	}
	
	public void setMultiDeal(boolean isMultiDeal)
	{
		mIsMultiDeal = isMultiDeal;
	}
	
	@SerializedName("ShoppingCart")
	private Boolean mShoppingCart;
	
	/**
	 * Unlike isMultiDeal, this returns null when the key was absent and no setter ran, so unboxing
	 * the result into a boolean can throw.
	 */
	public Boolean isShoppingCart()
	{
		return mShoppingCart;
	}
	
	public void setShoppingCart(boolean shoppingCart)
	{
		mShoppingCart = shoppingCart;
	}
	
	/**
	 * Read only by getError, which returns "" when the response has no "error" key.
	 */
	@SerializedName("error")
	private String mError;
	
	@SerializedName("DefaultActivityName")
	private String mDefaultActivityName;
	
	public String getDefaultActivityName()
	{
		return mDefaultActivityName == null ? "" : mDefaultActivityName;
	}
	
	@SerializedName("TravelPlace")
	private String mTravelPlace;
	
	public String getTravelPlace()
	{
		return mTravelPlace == null ? "" : mTravelPlace;
	}
	
	@SerializedName("DealTags")
	private ArrayList<Integer> mDealTag;
	
	/**
	 * A new empty list is returned on each call when the key is absent, so changes to it are not
	 * kept.
	 */
	public ArrayList<Integer> getDealTag()
	{
		return mDealTag == null ? new ArrayList<Integer>() : mDealTag;
	}
	
	@SerializedName("IntroductionTags")
	private ArrayList<String> mIntroductionTag;
	
	public ArrayList<String> getIntroductionTag()
	{
		return mIntroductionTag == null ? new ArrayList<String>() : mIntroductionTag;
	}
	
	public void setIntroductionTag(ArrayList<String> tags)
	{
		mIntroductionTag = tags;
	}
	
	/**
	 * As a primitive with an initializer, this stays false when the JSON omits "IsFami".
	 */
	@SerializedName("IsFami")
	private boolean mIsFami = false;
	
	public boolean isFami()
	{
		return mIsFami;
	}
	
	@SerializedName("ShowExchangePrice")
	private boolean mShowFamiPrice = false;
	
	public boolean showFamiPrice()
	{
		return mShowFamiPrice;
	}
	
	@SerializedName("ExchangePrice")
	private Double mFamiPrice;
	
	/**
	 * intValue truncates toward zero, so 99.9 becomes 99 and -1.5 becomes -1. A missing value
	 * gives 0.
	 */
	public int getFamiPrice()
	{
		return mFamiPrice == null ? 0 : mFamiPrice.intValue();
	}
	
	public String getError()
	{
		return mError == null ? "" : mError;
	}
}
