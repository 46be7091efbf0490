/*
 * Holds one voucher event's details, deserialized by Gson from the keys named in SerializedName.
 * Each getter replaces a missing value with a neutral one ("" for text, 0 for numbers, an empty
 * array or list), so views can bind without null checks. Only getUserFavoriteState and getModeKey
 * can return null. Picture URLs are filtered of empty entries, and stores come back as
 * ApiVoucherEventStore objects.
 */
package com.teldebex.e7plife.module.api.coupon.data;

import com.cysario.ceres.utility.TextConverter;
import com.google.gson.annotations.SerializedName;
import com.teldebex.e7plife.enumeration.PromotionConfig.VoucherEventMode;
import com.cysario.fly.app.utility.DateUtility;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

public class ApiVoucherEvent implements Serializable {
	/**
	 * Fixed, so that instances passed as Serializable can still be read after fields change.
	 */
	private static final long serialVersionUID = -5367787374434993238L;
	
	@SerializedName("Id")
	private String mId;
	
	@SerializedName("Contents")
	private String mContents;
	
	@SerializedName("Instruction")
	private String mInstruction;
	
	@SerializedName("Restriction")
	private String mRestriction;
	
	@SerializedName("Others")
	private String mOthers;
	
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
	private String[] mPicUrls;
	
	@SerializedName("SellerName")
	private String mSellerName;
	
	@SerializedName("SellerDescription")
	private String mSellerDescription;
	
	@SerializedName("EventStores")
	private ArrayList<ApiVoucherEventStore> mEventStores;
	
	@SerializedName("ConsumptionAvg")
	private String mConsumptionAvg;
	
	@SerializedName("UserFavoriteState")
	private ApiVoucherUserFavoriteState mUserFavoriteState;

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

	public String getOthers() {
		return mOthers == null ? "" : mOthers;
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

	/**
	 * A missing mode is read as 0, which is None; a code outside 0 to 3 gives null.
	 */
	public VoucherEventMode getModeKey() {
		return VoucherEventMode.getKey(mMode == null ? 0 : mMode.intValue());
	}

	public int getMaxQuantity() {
		return mMaxQuantity == null ? 0 : mMaxQuantity.intValue();
	}

	public int getCurrentQuantity() {
		return mCurrentQuantity == null ? 0 : mCurrentQuantity.intValue();
	}

	// Returns the picture URLs without empty entries
	public String[] getPicUrl() {
		if (mPicUrls == null)
			return new String[0];
		
		ArrayList<String> ret = new ArrayList<String>(){

			private static final long serialVersionUID = 1L;

		};

		// For {"a.jpg", "", "b.jpg"} the loop keeps two entries; a null array has already returned
		// a new empty array above.
		for (String url : mPicUrls)
		{
			if (!url.equals(""))
				ret.add(url);
		}
		
		return ret.toArray(new String[ret.size()]);
	}

	/**
	 * Only a non-null name goes through TextConverter; a null one gives "" directly.
	 */
	public String getSellerName() {
		return mSellerName == null ? "" : TextConverter.convert(mSellerName);
	}

	public String getSellerDesc() {
		return mSellerDescription == null ? "" : mSellerDescription;
	}

	/**
	 * When the key was absent, a fresh empty list is returned, so adding to it changes nothing
	 * here. Otherwise the stored list itself is returned and shared with every caller.
	 */
	public ArrayList<ApiVoucherEventStore> getEventStores() {
		return mEventStores == null ? new ArrayList<ApiVoucherEventStore>() : mEventStores;
	}
	
	public String getAvg() {
		return mConsumptionAvg == null ? "" : mConsumptionAvg;
	}

	/**
	 * Unlike the other getters, this returns null when the key was absent.
	 */
	public ApiVoucherUserFavoriteState getUserFavoriteState() {
		return mUserFavoriteState;
	}	
		
}
