/*
 * Describes a gift the user can send, as read from JSON. It has counts, prices, an order id and a
 * nested GiftInfoDTO. It implements the price and deal-end-time interfaces used for sorting by
 * delegating to ItemPrice and to the nested gift's parsed end date.
 */
package com.cysario.fly.mgm.model;

import com.cysario.fly.app.sort.HasDealEndTime;
import com.cysario.fly.app.sort.HasPrice;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class SendableGiftDTO implements Serializable, HasDealEndTime, HasPrice {

    @SerializedName("BehaviorType")
    private int BehaviorType;
    public int getBehaviorType() {
        return BehaviorType;
    }

    public void setBehaviorType(int value) {
        this.BehaviorType = value;
    }

    /**
     * The JSON key is "RemainCount", but the field and its accessors are named Count.
     */
    @SerializedName("RemainCount")
    private int Count;
    public int getCount() {
        return Count;
    }

    public void setCount(int value) {
        this.Count = value;
    }

    @SerializedName("DiscountString")
    private String DiscountString;
    public String getDiscountString() {
        return DiscountString;
    }

    public void setDiscountString(String value) {
        this.DiscountString = value;
    }

    /**
     * Gson fills the nested gift from the "GiftData" object. It stays null when that key is
     * missing.
     */
    @SerializedName("GiftData")
    private GiftInfoDTO GiftInfo;
    public GiftInfoDTO getGiftInfo() {
        return GiftInfo;
    }

    public void setGiftInfo(GiftInfoDTO giftInfo) {
        this.GiftInfo = giftInfo;
    }

    @SerializedName("ItemOrigPrice")
    private int ItemOrigPrice;
    public int getItemOrigPrice() {
        return ItemOrigPrice;
    }

    public void setItemOrigPrice(int value) {
        this.ItemOrigPrice = value;
    }

    @SerializedName("ItemPrice")
    private int ItemPrice;
    public int getItemPrice() {
        return ItemPrice;
    }

    public void setItemPrice(int value) {
        this.ItemPrice = value;
    }

    @SerializedName("OrderAmount")
    private int OrderAmount;
    public int getOrderAmount() {
        return OrderAmount;
    }

    public void setOrderAmount(int value) {
        this.OrderAmount = value;
    }

    @SerializedName("OrderId")
    private String OrderId;
    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String value) {
        this.OrderId = value;
    }
    
	/**
	 * Sorting by price uses the current item price, not ItemOrigPrice.
	 */
	@Override
	public int getPrice() {
		return getItemPrice();
	}

	/**
	 * GiftInfo must be set before this is called. The result is null when the end time string
	 * cannot be parsed.
	 */
	@Override
	public Date getDealEndTime() {
		return getGiftInfo().getOrderTimeEDate();
	}
    
}
