/*
 * Gson-mapped summary of a sub-product, holding prices, freight, coupon texts, end time, sales
 * counts and display flags. Price getters truncate the stored doubles to int. The deal end time is
 * kept as text, parsed through DateUtility on each read and formatted through it on each write.
 * Some getters are aliases: getDiscount and getDiscountString, getEndTime and getDealEndTime,
 * getItemOrigPrice and getOriginalPrice. setOriginalPrice writes the same field as
 * setItemOrigPrice.
 */
package com.cysario.fly.pay.model;

import com.cysario.fly.app.utility.DateUtility;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class SubProductDTO implements Serializable
{
	@SerializedName("AveragePrice")
	private double averagePrice;
	@SerializedName("CouponDescription")
	private String CouponDescription;
	@SerializedName("DealEndTime")
	private String dealEndTime; 
	@SerializedName("DiscountString")
	private String discountString; 
    @SerializedName("EnableShipByIsp")
	private boolean enableShipByIsp;
	@SerializedName("FreightAmount")
	private int FreightAmount;
    @SerializedName("IsGroupCoupon")
    private boolean isGroupCoupon;
    /**
     * Starts true. Because the class has a no-arg constructor that Gson uses, JSON without
     * IsShowAveragePrice leaves it true, while the other booleans default to false.
     */
    @SerializedName("IsShowAveragePrice")
    private boolean isShowAveragePrice = true;
    @SerializedName("SoldOut")
    private boolean isSoldOut;
    @SerializedName("ItemOrigPrice")
    private double itemOrigPrice;
    @SerializedName("PiinlifeRightContent")
    private String piinlifeRightContent;
    @SerializedName("Price")
    private double price;
    @SerializedName("Bid")
    private UUID id;
    @SerializedName("Title")
    private String name;
    /**
     * Boxed, so it is null when the key is absent from the JSON.
     */
    @SerializedName("SoldNum")
    private Integer soldNum;
    /**
     * The JSON key ShoppingCart fills this flag, which is read through hasOption().
     */
    @SerializedName("ShoppingCart")
    private boolean hasOption;
    
	public int getAveragePrice()
	{
		// The cast truncates toward zero, so 99.9 gives 99 and -0.5 gives 0. The other price
		// getters cast the same way.
		return (int)averagePrice;
	}
	public String getCouponDescription()
	{
		return CouponDescription;
	}
	public Date getDealEndTime()
	{
		// Parses on every call, so the returned Date is whatever DateUtility makes of the stored
		// text, including a null or malformed value.
		return DateUtility.parseDateTime(dealEndTime);
	}
	public String getDiscount()
	{
		return discountString;
	}
	public String getDiscountString()
	{
		return discountString;
	}
	public Date getEndTime()
	{
		return getDealEndTime();
	}
	public int getFreightAmount()
	{
		return FreightAmount;
	}
	public UUID getId()
	{
		return id;
	}
	public int getItemOrigPrice()
	{
		return (int)itemOrigPrice;
	}
	public String getName()
	{
		return name;
	}
	public int getOriginalPrice()
	{
		return (int)itemOrigPrice;
	}
	public String getPiinlifeRightContent()
	{
		return piinlifeRightContent;
	}
	public int getPrice()
	{
		return (int)price;
	}
	public int getSoldNum()
	{
		// Unboxes soldNum, so a missing SoldNum key makes this throw NullPointerException.
		return soldNum;
	}
	public boolean isEnableShipByIsp()
	{
		return enableShipByIsp;
	}

	public boolean isGroupCoupon()
	{
		return isGroupCoupon;
	}
	
	public boolean isShowAveragePrice()
	{
		return isShowAveragePrice;
	}
	public boolean isSoldOut()
	{
		return isSoldOut;
	}
	
	public void setAveragePrice(double averagePrice)
	{
		this.averagePrice = averagePrice;
	}
	public void setCouponDescription(String couponDescription)
	{
		CouponDescription = couponDescription;
	}
	public void setDealEndTime(Date dealEndTime)
	{
		// Stores the formatted text so the field keeps the same string form that Gson reads and
		// writes.
		this.dealEndTime = DateUtility.formatDateTimeWithZone(dealEndTime);
	}
	public void setDiscountString(String discountString)
	{
		this.discountString = discountString;
	}

	public void setEnableShipByIsp(boolean enableShipByIsp)
	{
		this.enableShipByIsp = enableShipByIsp;
	}
	public void setFreightAmount(int freightAmount)
	{
		FreightAmount = freightAmount;
	}
	public void setGroupCoupon(boolean isGroupCoupon)
	{
		this.isGroupCoupon = isGroupCoupon;
	}
	public void setHasOption(boolean hasOption)
	{
		this.hasOption = hasOption;
	}
	public boolean hasOption()
	{
		return this.hasOption;
	}
	public void setId(UUID id)
	{
		this.id = id;
	}
	public void setItemOrigPrice(double itemOrigPrice)
	{
		this.itemOrigPrice = itemOrigPrice;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setOriginalPrice(double originalPrice)
	{
		// Writes itemOrigPrice, so getItemOrigPrice and getOriginalPrice both read the new value.
		this.itemOrigPrice = originalPrice;
	}
	public void setPiinlifeRightContent(String piinlifeRightContent)
	{
		this.piinlifeRightContent = piinlifeRightContent;
	}
	public void setPrice(double price)
	{
		this.price = price;
	}
	public void setShowAveragePrice(boolean isShowAveragePrice)
	{
		this.isShowAveragePrice = isShowAveragePrice;
	}
	public void setSoldNum(Integer soldNum)
	{
		this.soldNum = soldNum;
	}
	public void setSoldOut(boolean isSoldOut)
	{
		this.isSoldOut = isSoldOut;
	}
	
	
}
