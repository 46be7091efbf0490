/*
 * Holds one user's collect flag, used flag and a count for a voucher event. setCollect lets the
 * app change the collect flag after the state is read.
 */
package com.teldebex.e7plife.module.api.coupon.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiVoucherUserFavoriteState implements Serializable {
	
	private static final long serialVersionUID = -6431706477305502226L;

	@SerializedName("EventId")
	private Integer mId;
	
	@SerializedName("IsCollect")
	private Boolean mIsCollect;
	
	@SerializedName("EventIsUsed")
	private Boolean mEventIsUsed;
	
	@SerializedName("Count")
	private Integer mCount;

	public int getId() {
		return mId == null ? 0 : mId.intValue();
	}

	/**
	 * The return type is boxed, but the result is never null: a missing flag gives false.
	 */
	public Boolean isCollect() {
		return mIsCollect == null ? false : mIsCollect.booleanValue();
	}
	
	public void setCollect(boolean isCollect) {
		mIsCollect = isCollect;
	}

	public Boolean isUsed() {
		// Never null: a missing flag gives false.
		return mEventIsUsed == null ? false : mEventIsUsed.booleanValue();
	}

	public int getCount() {
		return mCount == null ? 0 : mCount.intValue();
	}
	
	/**
	 * Count is left null here, so getCount gives 0 until deserialized data sets it.
	 */
	public ApiVoucherUserFavoriteState(int id) {
		mId = id;
		mIsCollect = false;
		mEventIsUsed = false;
	} 
}
