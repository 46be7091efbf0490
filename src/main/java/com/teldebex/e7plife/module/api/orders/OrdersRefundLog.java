/*
 * Maps one refund log entry from JSON: request time, request and returned specs, a message, and
 * amounts split by Pcash, Bcash, Scash, credit card and Atm. Amount getters return 0 for missing
 * values, strings return "", and ShowCash returns false.
 */
package com.teldebex.e7plife.module.api.orders;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrdersRefundLog implements Serializable
{
	private static final long serialVersionUID = -1505358524961665484L;
	
	@SerializedName("RequestTime")
	private String mRequestTime;
	
	public String getRequestTime()
	{
		return mRequestTime == null ? "" : mRequestTime;
	}
	
	@SerializedName("RequestSpec")
	private String mRequestSpec;
	
	public String getRequestSpec()
	{
		return mRequestSpec == null ? "" : mRequestSpec;
	}
	
	@SerializedName("ReturnedSpec")
	private String mReturnedSpec;
	
	public String getReturnedSpec()
	{
		return mReturnedSpec == null ? "" : mReturnedSpec;
	}
	
	@SerializedName("Pcash")
	private Integer mPcash;
	
	/**
	 * The return type is boxed but never null, so adding amounts together cannot throw on
	 * unboxing. However, a missing amount and 0 cannot be told apart.
	 */
	public Integer getPcash()
	{
		return mPcash == null ? 0 : mPcash;
	}
	
	@SerializedName("Bcash")
	private Integer mBcash;
	
	public Integer getBcash()
	{
		return mBcash == null ? 0 : mBcash;
	}
	
	@SerializedName("Scash")
	private Integer mScash;
	
	public Integer getScash()
	{
		return mScash == null ? 0 : mScash;
	}
	
	@SerializedName("CreditCardAmount")
	private Integer mCreditCardAmount;
	
	public Integer getCreditCardAmount()
	{
		return mCreditCardAmount == null ? 0 : mCreditCardAmount;
	}
	
	@SerializedName("Atm")
	private Integer mAtm;
	
	public Integer getAtm()
	{
		return mAtm == null ? 0 : mAtm;
	}
	
	@SerializedName("Message")
	private String mMessage;
	
	public String getMessage()
	{
		return mMessage == null ? "" : mMessage;
	}
	
	@SerializedName("ShowCash")
	private Boolean mShowCash;
	
	/**
	 * A missing key gives false.
	 */
	public Boolean getShowCash()
	{
		return mShowCash == null ? false : mShowCash;
	}
}
