/*
 * Maps one row of an order list from JSON. The three date getters reformat the raw string through
 * DateUtility with the Hyphen delimiter, and each may throw ParseException. Integer codes become
 * OrderEnums values through their getKey methods. The two flags PassRefundEndDate and DisableSMS
 * default to true when absent.
 */
package com.teldebex.e7plife.module.api.orders;

import com.google.gson.annotations.SerializedName;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.order.model.OrderEnums;

import java.io.Serializable;
import java.text.ParseException;

public class OrdersListItem implements Serializable
{
	private static final long serialVersionUID = 803481676785319354L;

	@SerializedName("OrderGuid")
	private String mOrderGuid;
	
	public String getOrderGuid()
	{
		return mOrderGuid == null ? "" : mOrderGuid;
	}
	
	@SerializedName("CountType")
	private Integer mCountType;
	
	public OrderEnums.OrderFilterType getCountType()
	{
		// A missing count type is replaced by 0 before the lookup, so getKey never receives null
		// here.
		return OrderEnums.OrderFilterType.getKey(mCountType == null ? 0 : mCountType);
	}
	
	@SerializedName("CouponName")
	private String mCouponName;
	
	public String getCouponName()
	{
		return mCouponName == null ? "" : mCouponName;
	}
	
	@SerializedName("UseStartDate")
	private String mUseStartDate;
	
	public String getUseStartDate() throws ParseException
	{
		// A null start date returns "" without parsing. A non-null string that DateUtility cannot
		// parse throws ParseException to the caller.
		return mUseStartDate == null ? "" : DateUtility.formatDateString(mUseStartDate, DateUtility.Delimiter.Hyphen);
	}
	
	@SerializedName("UseEndDate")
	private String mUseEndDate;
	
	public String getUseEndDate() throws ParseException
	{
		return mUseEndDate == null ? "" : DateUtility.formatDateString(mUseEndDate, DateUtility.Delimiter.Hyphen);
	}
	
	@SerializedName("BuyDate")
	private String mUserBuyDate;
	
	public String getUserBuyDate() throws ParseException
	{
		return mUserBuyDate == null ? "" : DateUtility.formatDateString(mUserBuyDate, DateUtility.Delimiter.Hyphen);
	}
	
	@SerializedName("MainImagePath")
	private String mMainImagePath;
	
	public String getMainImagePath()
	{
		return mMainImagePath == null ? "" : mMainImagePath;
	}
	
	@SerializedName("CouponCount")
	private Integer mCouponCount;
	
	public int getCouponCount()
	{
		return mCouponCount == null ? 0 : mCouponCount;
	}
	
	@SerializedName("PassRefundEndDate")
	private Boolean mPassRefundEndDate;
	
	public Boolean getPassRefundEndDate()
	{
		// A missing key counts as true, so an order without this flag is treated as past its
		// refund end date.
		return mPassRefundEndDate == null ? true : mPassRefundEndDate;
	}
	
	@SerializedName("OrderTypeDesc")
	private String mOrderTypeDesc;
	
	public String getOrderTypeDesc()
	{
		return mOrderTypeDesc == null ? "" : mOrderTypeDesc;
	}
	
	@SerializedName("DisableSMS")
	private Boolean mDisableSMS;
	
	public Boolean getDisableSMS()
	{
		// Like getPassRefundEndDate, this defaults to true when the key is absent.
		return mDisableSMS == null ? true : mDisableSMS;
	}
	
	@SerializedName("CouponType")
	private int mFreeDealType;
	
	/**
	 * mFreeDealType is a primitive, so an absent "CouponType" leaves 0 and this becomes getKey(0).
	 */
	public OrderEnums.CouponType getFreeDealType()
	{
		return OrderEnums.CouponType.getKey(mFreeDealType);
	}
}
