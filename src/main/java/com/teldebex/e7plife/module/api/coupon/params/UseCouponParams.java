/*
 * Gson request body that reports a voucher event's order status, sent as the fields voucherId and
 * orderStatus.
 */
package com.teldebex.e7plife.module.api.coupon.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.teldebex.e7plife.enumeration.PromotionConfig.VoucherOrderStatus;

import java.io.Serializable;

/**
 * Request body that marks a voucher event as used by the logged-in member.
 */
public class UseCouponParams implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("voucherId")
	private String mVoucherId;

	@Expose
	@SerializedName("orderStatus")
	private int mOrderStatus;

	public void setVoucherId(String voucherId) {
		mVoucherId = voucherId;
	}

	public String getVoucherId() {
		// An unset voucher id reads as an empty string instead of null.
		return mVoucherId == null ? "" : mVoucherId;
	}

	public void setOrderStatus(VoucherOrderStatus status) {
		// Keeps only the enum's numeric value; orderStatus stays 0 until this is called.
		mOrderStatus = status.getValue();
	}

	public int getOrderStatus() {
		return mOrderStatus;
	}
}
