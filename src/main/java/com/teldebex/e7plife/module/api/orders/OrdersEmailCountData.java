/*
 * Wraps the single "count" value of a response. getCount returns 0 when the key is absent, so a
 * missing count and a zero count look the same.
 */
package com.teldebex.e7plife.module.api.orders;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrdersEmailCountData implements Serializable
{
	private static final long serialVersionUID = -7075651286288304633L;

	@SerializedName("count")
	private Integer mCount;
	
	public Integer getCount()
	{
		return mCount == null ? 0 : mCount;
	}
}
