/*
 * Gson request body that sets a voucher event's favorite state, sent as the fields voucherId and
 * collectStatus.
 */
package com.teldebex.e7plife.module.api.coupon.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.teldebex.e7plife.enumeration.PromotionConfig.VoucherCollectStatus;

import java.io.Serializable;

/**
 * Request body that collects a voucher event as a favorite (Initial) or drops it (Disabled).
 */
public class FavoriteParams implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("voucherId")
	private String mVoucherId;

	@Expose
	@SerializedName("collectStatus")
	private int mCollectStatus;

	public void setVoucherId(String voucherId) {
		mVoucherId = voucherId;
	}

	public String getVoucherId() {
		// A voucher id that was never set reads back as an empty string.
		return mVoucherId == null ? "" : mVoucherId;
	}

	public void setCollectStatus(VoucherCollectStatus status) {
		// Stores the enum's numeric value, which is what gets sent; a null status throws here.
		mCollectStatus = status.getValue();
	}

	public int getCollectStatus() {
		return mCollectStatus;
	}
}
