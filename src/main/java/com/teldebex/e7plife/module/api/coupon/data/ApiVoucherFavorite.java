/*
 * Holds one favorited voucher event, deserialized by Gson. It uses the same key names and
 * null-to-default getters as ApiVoucherEventSynopses, but has no seller description and no
 * setters. Like that class, it implements VoucherRow.
 */
package com.teldebex.e7plife.module.api.coupon.data;

import com.cysario.ceres.utility.TextConverter;
import com.google.gson.annotations.SerializedName;
import com.teldebex.e7plife.enumeration.PromotionConfig.VoucherEventMode;
import com.cysario.fly.app.utility.DateUtility;

import java.io.Serializable;
import java.text.ParseException;

public class ApiVoucherFavorite implements Serializable, VoucherRow {
	/**
	 * Fixed, so that serialized instances stay readable after fields change.
	 */
	private static final long serialVersionUID = 8314945000829129264L;
	
	@SerializedName("Id")
	private String mId;
	
	@SerializedName("AttentionCount")
	private Integer mAttentionCount;
	
	@SerializedName("Mode")
	private Integer mMode;
	
	@SerializedName("EndDate")
	private String mEndDate;
	
	@SerializedName("Instruction")
	private String mInstruction;
	
	@SerializedName("Restriction")
	private String mRestriction;
	
	@SerializedName("Contents")
	private String mContents;
	
	@SerializedName("MaxQuantity")
	private Integer mMaxQuantity;
	
	@SerializedName("PicUrl")
	private String[] mPicUrls;
	
	@SerializedName("CurrentQuantity")
	private Integer mCurrentQuantity;
	
	@SerializedName("SellerName")
	private String mSellerName;

	public String getId() {
		return mId == null ? "" : mId;
	}

	public String getContents() {
		return mContents == null ? "" : mContents;
	}

	public String getInstruction() {
		return mInstruction == null ? "" : mInstruction;
	}

	public String getRestriction() {
		return mRestriction == null ? "" : mRestriction;
	}

	/**
	 * A missing end date gives "". A present one (yyyyMMdd HHmmss) is shown as yyyy/MM/dd; a
	 * malformed one is logged and returned as it came.
	 */
	public String getEndDate() throws ParseException {
		return mEndDate == null ? "" : DateUtility.formatDateString(mEndDate, DateUtility.Delimiter.Slash);
	}

	public int getAttentionCount() {
		return mAttentionCount == null ? 0 : mAttentionCount.intValue();
	}

	public int getMode() {
		return mMode == null ? 0 : mMode.intValue();
	}

	public VoucherEventMode getModeKey() {
		// A missing mode counts as 0, which is None; an unknown code gives null.
		return VoucherEventMode.getKey(mMode == null ? 0 : mMode.intValue());
	}

	public int getMaxQuantity() {
		return mMaxQuantity == null ? 0 : mMaxQuantity.intValue();
	}

	public int getCurrentQuantity() {
		return mCurrentQuantity == null ? 0 : mCurrentQuantity.intValue();
	}

	public String[] getPicUrl() {
		// Returns the stored array itself, with any empty entries kept.
		return mPicUrls == null ? new String[0] : mPicUrls;
	}

	public String getSellerName() {
		// Only a non-null name passes through TextConverter.
		return mSellerName == null ? "" : TextConverter.convert(mSellerName);
	}
}
