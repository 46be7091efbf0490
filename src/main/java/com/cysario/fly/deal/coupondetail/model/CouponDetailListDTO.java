/*
 * Holds a coupon's summary as mapped from JSON by Gson, with a subset of CouponDetailDTO's fields
 * and a string Id. The numeric getters map absent values to 0, and getModeKey turns the mode
 * number into a PromotionConfig.VoucherEventMode.
 */
package com.cysario.fly.deal.coupondetail.model;

import com.cysario.ceres.utility.StringUtility;
import com.google.gson.annotations.SerializedName;
import com.teldebex.e7plife.enumeration.PromotionConfig;
import com.cysario.fly.app.utility.DateUtility;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

public class CouponDetailListDTO implements Serializable
{
	private static final long serialVersionUID = -7884040965560416373L;

	@SerializedName("Id")
	private String mId;

	@SerializedName("Contents")
	private String mContents;

	@SerializedName("Instruction")
	private String mInstruction;

	@SerializedName("Restriction")
	private String mRestriction;

	@SerializedName("EndDate")
	private String mEndDate;

	@SerializedName("AttentionCount")
	private Integer mAttentionCount;

	@SerializedName("Mode")
	private Integer mMode;

	@SerializedName("MaxQuantity")
	private Integer mMaxQuantity;

	@SerializedName("CurrentQuantity")
	private Integer mCurrentQuantity;

	@SerializedName("PicUrl")
	private List<String> mPicUrls;

	@SerializedName("SellerName")
	private String mSellerName;

	@SerializedName("SellerDescription")
	private String mSellerDescription;

	public String getId()
	{
		return mId;
	}

	public String getContents()
	{
		return mContents;
	}

	public String getInstruction()
	{
		return mInstruction;
	}

	public String getRestriction()
	{
		// The restriction is returned raw and may be null, whereas CouponDetailDTO gives "" for
		// it.
		return mRestriction;
	}

	public String getEndDate() throws ParseException
	{
		// An absent date gives "", while a present one is reformatted with the slash delimiter,
		// and any ParseException reaches the caller.
		return mEndDate == null ? "" : DateUtility.formatDateString(mEndDate, DateUtility.Delimiter.Slash);
	}

	public int getAttentionCount()
	{
		return mAttentionCount == null ? 0 : mAttentionCount;
	}

	public int getMode()
	{
		return mMode == null ? 0 : mMode;
	}
	
	public PromotionConfig.VoucherEventMode getModeKey()
	{
		// An absent mode is passed as 0, the same value getMode returns, so both getters agree;
		// PromotionConfig.VoucherEventMode.getKey does the mapping itself.
		return PromotionConfig.VoucherEventMode.getKey(mMode == null ? 0 : mMode);
	}

	public int getMaxQuantity()
	{
		return mMaxQuantity == null ? 0 : mMaxQuantity;
	}

	public int getCurrentQuantity()
	{
		return mCurrentQuantity == null ? 0 : mCurrentQuantity;
	}

	// removes empty urls from the list before returning it
	public List<String> getPicUrl()
	{
		// Empty strings are removed in place from the stored list, so the object keeps the trimmed
		// list for later calls.
		for (Iterator<String> iterator = mPicUrls.iterator(); iterator.hasNext();)
		{
			String pic = iterator.next();
			if (pic.equals(""))
			{
				iterator.remove();
			}
		}
		return mPicUrls;
	}

	public String getSellerName()
	{
		return mSellerName == null ? "" : StringUtility.format(mSellerName);
	}

	public String getSellerDesc()
	{
		return mSellerDescription;
	}

}
