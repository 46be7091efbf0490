/*
 * Maps one coupon of an order from JSON. The integer used-type is turned into
 * OrderEnums.CouponUsedType through getKey. The nested barCodeDetail holds three barcodes.
 * getThreeStageCode returns an empty instance when the key is absent, so callers always get ""
 * rather than null for each barcode.
 */
package com.teldebex.e7plife.module.api.orders;

import com.google.gson.annotations.SerializedName;
import com.cysario.fly.order.model.OrderEnums;

import java.io.Serializable;

public class CouponData implements Serializable
{
	private static final long serialVersionUID = 2465108407116907144L;

	@SerializedName("ItemName")
	private String mItemName;
	
	public String getItemName()
	{
		return mItemName == null ? "" : mItemName;
	}
	
	@SerializedName("SequenceNumber")
	private String mSequenceNumber;
	
	public String getSequenceNumber()
	{
		return mSequenceNumber == null ? "" : mSequenceNumber;
	}
	
	@SerializedName("CouponCode")
	private String mCouponCode;
	
	public String getCouponCode()
	{
		return mCouponCode == null ? "" : mCouponCode;
	}
	
	@SerializedName("CouponUsedType")
	private Integer mCouponUsedType;
	
	/**
	 * The raw Integer, including null, goes straight to getKey, so how a missing or unknown code
	 * maps is decided there. OrdersListItem instead defaults its code to 0 first.
	 */
	public OrderEnums.CouponUsedType getCouponUsedType()
	{
		return OrderEnums.CouponUsedType.getKey(mCouponUsedType);
	}
	
	@SerializedName("CouponUsedTypeDesc")
	private String mCouponUsedTypeDesc;
	
	public String getCouponUsedTypeDesc()
	{
		return mCouponUsedTypeDesc == null ? "" : mCouponUsedTypeDesc;
	}
	
	@SerializedName("BankStatusDesc")
	private String mBankStatusDesc;
	
	public String getBankStatusDesc()
	{
		return mBankStatusDesc == null ? "" : mBankStatusDesc;
	}
	
	@SerializedName("StoreSeq")
	private String mStoreSeq;
	
	public String getStoreSeq()
	{
		return mStoreSeq == null ? "" : mStoreSeq;
	}
	
	@SerializedName("ThreeStageCode")
	private barCodeDetail mThreeStageCode;
	
	public barCodeDetail getThreeStageCode()
	{
		// When the key is absent, a new barCodeDetail with all fields null is returned on each
		// call, so its three getters return "".
		return mThreeStageCode == null ? new barCodeDetail() : mThreeStageCode;
	}

	/**
	 * The class is static nested, so Gson can create it without an enclosing CouponData instance.
	 */
	public static class barCodeDetail implements Serializable
	{
		private static final long serialVersionUID = -675937515874175242L;

		@SerializedName("Barcode1")
		private String mBarCode1;
		
		public String getBarCode1()
		{
			// Both a null and an empty field return "", so the result is either mBarCode1 or "".
			return (mBarCode1 != null && !mBarCode1.equals("")) ? mBarCode1 : "";
		}
		
		@SerializedName("Barcode2")
		private String mBarCode2;
		
		public String getBarCode2()
		{
			return (mBarCode2 != null && !mBarCode2.equals("")) ? mBarCode2 : "";
		}
		
		@SerializedName("Barcode3")
		private String mBarCode3;
		
		public String getBarCode3()
		{
			return (mBarCode3 != null && !mBarCode3.equals("")) ? mBarCode3 : "";
		}
	}
}
