/*
 * Holds one order list entry after Gson deserialisation, with each field mapped to a JSON key by
 * @SerializedName. The getters cover missing data: null strings become empty, null counts become
 * zero, null flags get fixed defaults, and integer codes become OrderEnums constants through their
 * getKey lookups. Each of the three date fields has a formatted twin. The twin is computed from
 * the raw string on first read and cached in a field that has no JSON key.
 */
package com.cysario.fly.order.model;

import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.order.model.OrderEnums.CouponType;
import com.cysario.fly.order.model.OrderEnums.OrderFilterType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 每個檔次資料
 *
 */
public class OrdersListItemDTO implements Serializable
{
	
	private static final long serialVersionUID = 803481676785319354L;
	
		@SerializedName("OrderGuid")
	    private String orderGuid;
	    
	    // 代表是未使用、未退貨、未過期
	    @SerializedName("CountType")
	    private Integer countType;
	    
	    // 檔次名字
	    @SerializedName("CouponName")
	    private String couponName;

	    // 開始使用日期 
	    @SerializedName("UseStartDate")
	    private String useStartDate;
	    
	    /**
	     * Cache for getFormatedUserStartDateString; null means it has not been computed yet.
	     */
	    private String formatedUserStartDateString;
	    
	    // 結束使用日期
	    @SerializedName("UseEndDate")
	    private String useEndDate;
	    
	    private String formatedUserEndDateString;
	    
	    // 購買日
	    @SerializedName("BuyDate")
	    private String userBuyDate;
	    
	    /**
	     * Cache for getFormatedUserBuyDateString, filled from the BuyDate value.
	     */
	    private String formatedUserBuyDateString;
	    
	    // 預覽圖網址
	    @SerializedName("MainImagePath")
	    private String mainImagePath;
	    
	    // 需要的數量
	    @SerializedName("CouponCount")
	    private Integer couponCount;
	    
	    // 多過15日可以退ATM的
	    @SerializedName("PassRefundEndDate")
	    private Boolean passRefundEndDate;
	    
	    // 訂單顯示名稱
	    @SerializedName("OrderTypeDesc")
	    private String orderTypeDesc;
	    
	    // 不需要發送簡訊
	    @SerializedName("DisableSMS")
	    private Boolean disableSMS;
	    
	    /**
	     * This field is a primitive int, so an absent CouponType key leaves it at 0, which
	     * getCouponType maps to NotCounpnDeal.
	     */
	    @SerializedName("CouponType")
	    private int couponType;
	   
	    // 購買張數
	    @SerializedName("TotalCouponCount")
	    private Integer totalCouponCount;
	    
	    // 原價
	    @SerializedName("UnitPrice")
	    private Integer unitPrice;
	    
	    /**
	     * 遮罩類型
	     */
		@SerializedName("GroupCouponAppChannel")
		private Integer groupCouponAppChannel;
		
		/**
		 * 遮罩子類型
		 */
		@SerializedName("GroupCouponType")
		private Integer groupCouponType;
		
		/**
		 * 是否為通用券方案
		 */
		@SerializedName("IsSettlementDeal")
		private Boolean isSettlementDeal;	

	/**
	 * Returns the empty string instead of null, so callers can use the id without a null check.
	 */
	public String getOrderGuid()
	{
		return orderGuid == null ? "" : orderGuid;
	}

	/**
	 * A null countType is treated as code 0. Both that case and any code without a constant come
	 * back as OrderFilterType.None.
	 */
	public OrderFilterType getCountType()
	{
		int type = 0;
		if (countType != null) {
			type = countType;
		}
		return OrderFilterType.getKey(type);
	}

	public String getCouponName()
	{
		return couponName == null ? "" : couponName;
	}

	/**
	 * Formats the raw start date with hyphen delimiters on the first call and keeps the result. A
	 * later setUseStartDate does not clear that cache, so set the raw date before the first read;
	 * the end date and buy date getters follow the same rule.
	 */
	public String getFormatedUserStartDateString()
	{
		if (formatedUserStartDateString == null)
		{
			formatedUserStartDateString = DateUtility.formatDateString(getUseStartDate(), DateUtility.Delimiter.Hyphen);
		}
		return formatedUserStartDateString;
	}

	public String getUseStartDate()
	{
		return useStartDate;
	}

	public String getFormatedUserEndDateString()
	{
		if (formatedUserEndDateString == null)
		{
			formatedUserEndDateString = DateUtility.formatDateString(getUseEndDate(), DateUtility.Delimiter.Hyphen);
		}
		return formatedUserEndDateString;
	}

	public String getUseEndDate()
	{
		return useEndDate;
	}

	public String getFormatedUserBuyDateString()
	{
		if (formatedUserBuyDateString == null)
		{
			formatedUserBuyDateString = DateUtility.formatDateString(getUserBuyDate(), DateUtility.Delimiter.Hyphen);
		}
		return formatedUserBuyDateString;
	}

	public String getUserBuyDate()
	{
		return userBuyDate;
	}

	public String getMainImagePath()
	{
		return mainImagePath == null ? "" : mainImagePath;
	}

	public int getCouponCount()
	{
		return couponCount == null ? 0 : couponCount;
	}

	/**
	 * A missing value counts as true, unlike getIsSettlementDeal, which treats a missing value as
	 * false.
	 */
	public Boolean getPassRefundEndDate()
	{
		return passRefundEndDate == null ? true : passRefundEndDate;
	}

	public String getOrderTypeDesc()
	{
		return orderTypeDesc == null ? "" : orderTypeDesc;
	}

	/**
	 * Defaults to true when the key was absent from the JSON.
	 */
	public Boolean getDisableSMS()
	{
		return disableSMS == null ? true : disableSMS;
	}

	/**
	 * Can return null, because CouponType.getKey has no fallback; a code such as 13 yields null.
	 */
	public CouponType getCouponType()
	{
		return CouponType.getKey(this.couponType);
	}
	
	/**
	 * Unlike the getters above, this returns the field as is, which is null when the JSON lacked
	 * the key; the unit price and the two group coupon getters behave the same way.
	 */
	public Integer getTotalCouponCount()
	{
		return totalCouponCount;
	}
	
	//原價
	public Integer getUnitPrice()
	{
		return unitPrice;
	}
	
	public Integer getGroupCouponAppChannel()
	{
		return groupCouponAppChannel;
	}
	
	public Integer getGroupCouponType()
	{
		return groupCouponType;
	}

	/**
	 * Unboxes without a null check on the caller's side: a missing IsSettlementDeal reads as
	 * false.
	 */
	public boolean getIsSettlementDeal()
	{
		return isSettlementDeal != null && isSettlementDeal;
	}

	
	public void setOrderGuid(String orderGuid)
	{
		this.orderGuid = orderGuid;
	}

	public void setCountType(Integer countType)
	{
		this.countType = countType;
	}

	public void setCouponName(String couponName)
	{
		this.couponName = couponName;
	}

	public void setUseStartDate(String useStartDate)
	{
		this.useStartDate = useStartDate;
	}

	public void setUseEndDate(String useEndDate)
	{
		this.useEndDate = useEndDate;
	}

	public void setMainImagePath(String mainImagePath)
	{
		this.mainImagePath = mainImagePath;
	}

	public void setCouponCount(Integer couponCount)
	{
		this.couponCount = couponCount;
	}

	public void setPassRefundEndDate(Boolean passRefundEndDate)
	{
		this.passRefundEndDate = passRefundEndDate;
	}

	public void setOrderTypeDesc(String orderTypeDesc)
	{
		this.orderTypeDesc = orderTypeDesc;
	}

	public void setDisableSMS(Boolean disableSMS)
	{
		this.disableSMS = disableSMS;
	}

	public void setUserBuyDate(String userBuyDate)
	{
		this.userBuyDate = userBuyDate;
	}

	public void setTotalCouponCount(Integer totalCouponCount)
	{
		this.totalCouponCount = totalCouponCount;
	}

	public void setUnitPrice(Integer unitPrice)
	{
		this.unitPrice = unitPrice;
	}
	
	public void setGroupCouponAppChannel(Integer groupCouponAppChannel)
	{
		this.groupCouponAppChannel = groupCouponAppChannel;
	}
	
	public void setGroupCouponType(Integer groupCouponType)
	{
		this.groupCouponType = groupCouponType;
	}
	
	public void setCouponType(int couponType)
	{
		this.couponType = couponType;
	}
	
	public void setIsSettlementDeal(Boolean isSettlementDeal)
	{
		this.isSettlementDeal= isSettlementDeal;
	}
}
