/*
 * Holds one coupon's details as mapped from JSON by Gson, using the names in the SerializedName
 * annotations, and is Serializable so it can travel in a Bundle. Most getters replace an absent
 * value with a default: 0 for numbers, "" for restriction, end date and seller name, and an empty
 * list for event stores. The nested UserFavoriteState carries the user's collect and use state for
 * the event and has the only setter.
 */
package com.cysario.fly.deal.coupondetail.model;

import com.cysario.ceres.utility.StringUtility;
import com.google.gson.annotations.SerializedName;
import com.cysario.fly.app.utility.DateUtility;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CouponDetailDTO implements Serializable
{
    private static final long serialVersionUID = 734179582271437992L;
    @SerializedName("Id")
    private Integer mId;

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
    private List<String> mPicUrls;

    @SerializedName("SellerName")
    private String mSellerName;

    @SerializedName("SellerDescription")
    private String mSellerDescription;

    @SerializedName("EventStores")
    private ArrayList<CouponDetailEventStroeDTO> mEventStores;

    @SerializedName("ConsumptionAvg")
    private String mConsumptionAvg;
    
    @SerializedName("UserFavoriteState")
    private UserFavoriteState mUserFavoriteState;
    
	public Integer getId() {
		return mId;
	}

	public String getContents() {
		return mContents;
	}

	public String getInstruction() {
		return mInstruction;
	}

	public String getRestriction() {
		// An absent restriction becomes an empty string, so callers can use it as text without a
		// null check.
		return mRestriction == null ? "" : mRestriction;
	}

	public String getOthers() {
		return mOthers;
	}

	/**
	 * A ParseException from DateUtility reaches the caller when the stored date string cannot be
	 * parsed.
	 */
	public String getEndDate() throws ParseException {
		// An absent date gives "", and a present one is formatted as yyyy/MM/dd.
		return mEndDate == null ? "" : DateUtility.formatDateString(mEndDate, DateUtility.Delimiter.Slash);
	}

	public int getAttentionCount() {
		// Returning 0 for an absent field avoids unboxing null; mode and both quantities work the
		// same way.
		return mAttentionCount == null ? 0 : mAttentionCount;
	}

	public int getMode() {
		return mMode == null ? 0 : mMode;
	}

	public int getMaxQuantity() {
		return mMaxQuantity == null ? 0 : mMaxQuantity;
	}

	public int getCurrentQuantity() {
		return mCurrentQuantity == null ? 0 : mCurrentQuantity;
	}

	// removes empty urls from the list before returning it
	public List<String> getPicUrl() {
		// Removal happens in place on the stored list through the iterator, so the object keeps
		// the trimmed list and later calls find nothing to remove.
		for (Iterator<String> iterator = mPicUrls.iterator(); iterator.hasNext();) {
            String pic = iterator.next();
            if(pic.equals("")){
                iterator.remove();
            }
        }
		return mPicUrls;
	}

	public String getSellerName() {
		// A present seller name is passed through StringUtility.format, and an absent one gives
		// "".
		return mSellerName == null ? "" : StringUtility.format(mSellerName);
	}

	public String getSellerDesc() {
		return mSellerDescription;
	}

	public ArrayList<CouponDetailEventStroeDTO> getEventStores() {
		// When the field is absent, a new empty list is returned on each call and is not stored,
		// so adding to it leaves this object unchanged.
		return mEventStores == null ? new ArrayList<CouponDetailEventStroeDTO>() : mEventStores;
	}

	public String getAvg() {
		return mConsumptionAvg;
	}
	
	public UserFavoriteState getUserFavoriteState() {
		return mUserFavoriteState;
	}

	/**
	 * Each instance is tied to an enclosing CouponDetailDTO, and its getters map absent values to
	 * 0 or false.
	 */
	public class UserFavoriteState implements Serializable
	{
	    private static final long serialVersionUID = 5076778108126319292L;
	    
	    @SerializedName("EventId")
	    private Integer mId;

	    @SerializedName("IsCollect")
	    private Boolean mIsCollect;

	    @SerializedName("EventIsUsed")
	    private Boolean mEventIsUsed;
	    
	    @SerializedName("Count")
	    private Integer mCount;

		
		public int getId() {
			return mId == null ? 0 : mId;
		}

		public Boolean isCollect() {
			// An absent flag reads as false until setCollect stores an explicit value.
			return mIsCollect == null ? false : mIsCollect;
		}

		public void setCollect(boolean collect) {
			mIsCollect = collect;
		}
		public Boolean isUsed() {
			return mEventIsUsed == null ? false : mEventIsUsed;
		}
		public int getCount() {
			return mCount == null ? 0 : mCount;
		}
		
	}

}
