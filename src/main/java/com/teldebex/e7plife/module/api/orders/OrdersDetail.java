/*
 * Maps one line item of an order: detail guid, item name, price and quantity. Strings fall back to
 * "". Price and Quantity are boxed Integers but are never null, since a missing key gives 0.
 */
package com.teldebex.e7plife.module.api.orders;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrdersDetail implements Serializable
{
	private static final long serialVersionUID = 5426551368785868671L;

	@SerializedName("OrderDetailGuid")
	private String mOrderDetailGuid;
	
	public String getOrderDetailGuid()
	{
		return mOrderDetailGuid == null ? "" : mOrderDetailGuid;
	}
	
	@SerializedName("ItemName")
	private String mItemName;
	
	public String getItemName()
	{
		return mItemName == null ? "" : mItemName;
	}
	
	@SerializedName("Price")
	private Integer mPrice;
	
	public Integer getPrice()
	{
		return mPrice == null ? 0 : mPrice;
	}
	
	@SerializedName("Quantity")
	private Integer mQuantity;
	
	public Integer getQuantity()
	{
		return mQuantity == null ? 0 : mQuantity;
	}
}
