/*
 * Holds one received deal record read from JSON through Gson's SerializedName key mappings, with
 * nested card, store and coordinate records. Gson writes the private fields by JSON key, and
 * callers read them only through getters, since the class has no setters or constructors. Most
 * String getters turn null into an empty string and most list getters turn null into a new empty
 * list, so callers can use them without null checks. The getters for boxed Integer, Boolean and
 * Coordinates values, and for LastModifyTime, pass null through unchanged.
 */
package com.cysario.fly.deal.receive.model;

import com.cysario.fly.deal.product.ProductDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class ReceiveDTO implements Serializable {
	/**
	 * Fixed so serialized copies stay readable after recompiling; changing it makes copies
	 * serialized earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -7780392114591483493L;
	@SerializedName("GroupId")
	private Integer mGroupId;
	@SerializedName("SellerName")
	private String mSellerName;
	@SerializedName("SellerImagePath")
	private String mSellerImagePath;
	@SerializedName("SellerFullCardPath")
	private String mSellerFullCardPath;
	@SerializedName("SellerFullCardThumbnailPath")
	private String mSellerFullCardThumbnailPath;
	@SerializedName("SellerCardType")
	private int mSellerCardType;
	@SerializedName("SellerIntro")
	private ArrayList<String> mSellerIntro;
	@SerializedName("SellerServiceImgPath")
	private ArrayList<String> mSellerServiceImgPath;
	@SerializedName("SellerSrndgImgPath")
	private ArrayList<String> mSellerSrndgImgPath;
	@SerializedName("SellerServiceImgThumbnailPath")
	private ArrayList<String> mSellerServiceImgThumbnailPath;
	@SerializedName("SellerSrndgThumbnailPath")
	private ArrayList<String> mSellerSrndgThumbnailPath;
	@SerializedName("OfferDescription")
	private String mOfferDescription;
	@SerializedName("IconImagePath")
	private String mIconImagePath;
	@SerializedName("BackgroundColor")
	private String mBackgroundColor;
	@SerializedName("BackgroundImagePath")
	private String mBackgroundImagePath;
	/**
	 * Unlike its neighbours, this field's getter applies no empty-string default.
	 */
	@SerializedName("LastModifyTime")
	private String LastModifyTime;
	@SerializedName("ReleaseTime")
	private String mReleaseTime;
	@SerializedName("CompanyName")
	private String mCompanyName;
	@SerializedName("Email")
	private String mEmail;
	@SerializedName("Phone")
	private String mPhone;
	@SerializedName("Cards")
	private ArrayList<ReceiveCardDTO> mCards;
	/**
	 * Filled from the Stores key despite the field's spelling, and read through getStores.
	 */
	@SerializedName("Stores")
	private ArrayList<ReceiveStoreDTO> mStroe;
	@SerializedName("IsApply")
	private Boolean mIsApply;
	@SerializedName("CardValidDate")
	private String mCardValidDate;
	@SerializedName("DealList")
	private ArrayList<ProductDTO> mDealList;
	@SerializedName("UserCardId")
	private Integer mUserCardId;
	@SerializedName("StoreCount")
	private Integer mStoreCount;
	@SerializedName("StoreName")
	private String mStoreName;
	@SerializedName("HotPoint")
	private Integer mHotPoint;

	/**
	 * Unboxes mGroupId to int, so a record without GroupId throws NullPointerException here;
	 * callers need the key present before calling.
	 */
	public int getGroupId() {
		return mGroupId;
	}

	public String getSellerName() {
		return mSellerName == null ? "" : mSellerName;
	}

	public String getSellerImagePath() {
		return mSellerImagePath == null ? "" : mSellerImagePath;
	}

	public String getSellerFullCardImagePath() {
		return mSellerFullCardPath == null ? "" : mSellerFullCardPath;
	}

	public String getSellerFullCardThumbnailPath() {
		return mSellerFullCardThumbnailPath == null ? ""
				: mSellerFullCardThumbnailPath;
	}

	public int getSellerCardType() {
		return mSellerCardType;
	}

	/**
	 * A null list yields a new empty list on every call, so adding to that result stores nothing.
	 * A non-null list is returned itself, so changes to it show in this object. The other list
	 * getters below follow the same rule.
	 */
	public ArrayList<String> getSellerIntro() {
		return mSellerIntro == null ? new ArrayList<String>() : mSellerIntro;
	}

	public ArrayList<String> getSellerServiceImgPath() {
		return mSellerServiceImgPath == null ? new ArrayList<String>()
				: mSellerServiceImgPath;
	}

	public ArrayList<String> getSellerServiceImgThumbnailPath() {
		return mSellerServiceImgThumbnailPath == null ? new ArrayList<String>()
				: mSellerServiceImgThumbnailPath;
	}

	public ArrayList<String> getSellerSrndgImgPath() {
		return mSellerSrndgImgPath == null ? new ArrayList<String>()
				: mSellerSrndgImgPath;
	}

	public ArrayList<String> getSellerSrndgThumbnailPath() {
		return mSellerSrndgThumbnailPath == null ? new ArrayList<String>()
				: mSellerSrndgThumbnailPath;
	}

	public String getOfferDescription() {
		return mOfferDescription == null ? "" : mOfferDescription;
	}

	public String getIconImagePath() {
		return mIconImagePath == null ? "" : mIconImagePath;
	}

	public String getBackgroundColor() {
		return mBackgroundColor == null ? "" : mBackgroundColor;
	}

	public String getBackgroundImagePath() {
		return mBackgroundImagePath == null ? "" : mBackgroundImagePath;
	}

	/**
	 * Returns null when LastModifyTime was absent, unlike the other String getters that return an
	 * empty string.
	 */
	public String getLastModifyTime() {
		return LastModifyTime;
	}

	public String getCompanyName() {
		return mCompanyName == null ? "" : mCompanyName;
	}

	public String getEmail() {
		return mEmail == null ? "" : mEmail;
	}

	public String getPhone() {
		return mPhone == null ? "" : mPhone;
	}

	public ArrayList<ReceiveCardDTO> getCards() {
		return mCards == null ? new ArrayList<ReceiveCardDTO>() : mCards;
	}

	public ArrayList<ReceiveStoreDTO> getStores() {
		return mStroe == null ? new ArrayList<ReceiveStoreDTO>() : mStroe;
	}

	/**
	 * Returns null, not false, when IsApply was absent, so using the result directly in a
	 * condition throws NullPointerException on unboxing.
	 */
	public Boolean getIsApply() {
		return mIsApply;
	}

	public String getCardValidDate() {
		return mCardValidDate == null ? "" : mCardValidDate;
	}

	public ArrayList<ProductDTO> getDealList() {
		return mDealList == null ? new ArrayList<ProductDTO>() : mDealList;
	}

	/**
	 * Passes null through when UserCardId was absent.
	 */
	public Integer getUserCardId() {
		return mUserCardId;
	}

	/**
	 * Reads the StoreCount key and unboxes it to int, so a record without StoreCount throws
	 * NullPointerException.
	 */
	public int getSelectedStoreCount() {
		return mStoreCount;
	}

	public String getStoreName() {
		return mStoreName == null ? "" : mStoreName;
	}

	/**
	 * Passes null through when HotPoint was absent.
	 */
	public Integer getHotPoint() {
		return mHotPoint;
	}

	public String getReleaseTime() {
		return mReleaseTime == null ? "" : mReleaseTime;
	}

	/**
	 * One entry of the Cards array. As a non-static inner class, each instance keeps a reference
	 * to an enclosing ReceiveDTO, and Java serialization of a card also writes that enclosing
	 * object.
	 */
	public class ReceiveCardDTO implements Serializable {

		private static final long serialVersionUID = -7357874374012626338L;
		@SerializedName("CardId")
		private Integer mCardId;
		@SerializedName("Level")
		private Integer mLevel;
		@SerializedName("Enabled")
		private Boolean mEnabled;
		@SerializedName("PaymentPercent")
		private Double mPaymentPercent;
		@SerializedName("Instruction")
		private String mInstruction;
		@SerializedName("OtherPremiums")
		private String mOtherPremiums;
		@SerializedName("AvailableDateType")
		private Integer mAvailableDateType;
		@SerializedName("AvailableDateDesc")
		private String mAvailableDateDesc;
		@SerializedName("OrderNeeded")
		private Integer mOrderNeeded;
		@SerializedName("AmountNeeded")
		private Double mAmountNeeded;
		@SerializedName("ConditionalLogic")
		private Integer mConditionalLogic;
		@SerializedName("OpenTime")
		private String mOpenTime;
		@SerializedName("CloseTime")
		private String mCloseTime;
		@SerializedName("CombineUse")
		private Boolean mCombineUse;

		public Integer getCardId() {
			return mCardId;
		}

		/**
		 * Level, Enabled, AvailableDateType, OrderNeeded, ConditionalLogic and CombineUse getters
		 * return null when their key is missing, so unbox them only after a null check.
		 */
		public Integer getLevel() {
			return mLevel;
		}

		public Boolean getEnabled() {
			return mEnabled;
		}

		/**
		 * A missing PaymentPercent counts as 1, so multiplying an amount by the result leaves it
		 * unchanged. For example, 200 × 1 stays 200. The int literal is widened to double and
		 * boxed.
		 */
		public Double getPaymentPercent() {
			return mPaymentPercent == null ? 1 : mPaymentPercent;
		}

		public String getInstruction() {
			return mInstruction == null ? "" : mInstruction;
		}

		public String getOtherPremiums() {
			return mOtherPremiums == null ? "" : mOtherPremiums;
		}

		public Integer getAvailableDateType() {
			return mAvailableDateType;
		}

		public String getAvailableDateDesc() {
			return mAvailableDateDesc == null ? "" : mAvailableDateDesc;
		}

		public Integer getOrderNeeded() {
			return mOrderNeeded;
		}

		/**
		 * A missing AmountNeeded reads as 0.0, the boxed result of widening the literal 0.
		 */
		public Double getAmountNeeded() {
			return mAmountNeeded == null ? 0 : mAmountNeeded;
		}

		public Integer getConditionalLogic() {
			return mConditionalLogic;
		}

		public String getOpenTime() {
			return mOpenTime == null ? "" : mOpenTime;
		}

		public String getCloseTime() {
			return mCloseTime == null ? "" : mCloseTime;
		}

		public Boolean getCombineUse() {
			return mCombineUse;
		}

	}

	/**
	 * One entry of the Stores array. Like the card class it is a non-static inner class tied to an
	 * enclosing ReceiveDTO, and all its String getters except none default null to an empty
	 * string.
	 */
	public class ReceiveStoreDTO implements Serializable {
		private static final long serialVersionUID = -6471160486212928168L;
		@SerializedName("StoreGuid")
		private UUID mStoreGuid;
		@SerializedName("StoreName")
		private String mStoreName;
		@SerializedName("Phone")
		private String mPhone;
		@SerializedName("Address")
		private String mAddress;
		@SerializedName("OpenTime")
		private String mOpenTime;
		@SerializedName("CloseDate")
		private String mCloseDate;
		@SerializedName("Remarks")
		private String mRemarks;
		@SerializedName("Mrt")
		private String mMrt;
		@SerializedName("Car")
		private String mCar;
		@SerializedName("Bus")
		private String mBus;
		@SerializedName("OtherVehicles")
		private String mOtherVehicles;
		@SerializedName("WebUrl")
		private String mWebUrl;
		@SerializedName("FbUrl")
		private String mFbUrl;
		@SerializedName("PlurkUrl")
		private String mPlurkUrl;
		@SerializedName("BlogUrl")
		private String mBlogUrl;
		@SerializedName("OtherUrl")
		private String mOtherUrl;
		@SerializedName("CreditcardAvailable")
		private Boolean mCreditcardAvailable;
		/**
		 * Stays null when the store JSON has no Coordinates object.
		 */
		@SerializedName("Coordinates")
		private Coordinates mCoordinates;
		@SerializedName("DistanceDesc")
		private String mDistanceDesc;

		/**
		 * Returns null when StoreGuid was absent. Gson converts the JSON string into a UUID.
		 */
		public UUID getStoreGuid() {
			return mStoreGuid;
		}

		public String getStoreName() {
			return mStoreName == null ? "" : mStoreName;
		}

		public String getPhone() {
			return mPhone == null ? "" : mPhone;
		}

		public String getAddress() {
			return mAddress == null ? "" : mAddress;
		}

		public String getOpenTime() {
			return mOpenTime == null ? "" : mOpenTime;
		}

		public String getCloseDate() {
			return mCloseDate == null ? "" : mCloseDate;
		}

		public String getRemarks() {
			return mRemarks == null ? "" : mRemarks;
		}

		public String getMrt() {
			return mMrt == null ? "" : mMrt;
		}

		public String getCar() {
			return mCar == null ? "" : mCar;
		}

		public String getBus() {
			return mBus == null ? "" : mBus;
		}

		public String getOtherVehicles() {
			return mOtherVehicles == null ? "" : mOtherVehicles;
		}

		public String getWebUrl() {
			return mWebUrl == null ? "" : mWebUrl;
		}

		public String getFbUrl() {
			return mFbUrl == null ? "" : mFbUrl;
		}

		public String getPlurkUrl() {
			return mPlurkUrl == null ? "" : mPlurkUrl;
		}

		public String getBlogUrl() {
			return mBlogUrl == null ? "" : mBlogUrl;
		}

		public String getOtherUrl() {
			return mOtherUrl == null ? "" : mOtherUrl;
		}

		/**
		 * Passes null through when CreditcardAvailable was absent.
		 */
		public Boolean getCreditcardAvailable() {
			return mCreditcardAvailable;
		}

		/**
		 * Returns null when the store had no Coordinates, so callers check before reading
		 * longitude or latitude.
		 */
		public Coordinates getCoordinates() {
			return mCoordinates;
		}

		public String getDistanceDesc() {
			return mDistanceDesc == null ? "" : mDistanceDesc;
		}

		/**
		 * Longitude and latitude pair for one store. It is nested inside the store class, so each
		 * instance is tied to an enclosing ReceiveStoreDTO.
		 */
		public class Coordinates implements Serializable {

			private static final long serialVersionUID = 9081052069983621727L;
			@SerializedName("Longitude")
			private Double mLongitude;
			@SerializedName("Latitude")
			private Double mLatitude;

			/**
			 * The comparison unboxes mLongitude, so a missing Longitude throws
			 * NullPointerException. A non-zero value comes back as stored: 121.5 returns 121.5. A
			 * zero value falls to the literal 0, widened to 0.0. A stored -0.0 also compares equal
			 * to 0, so it comes back as positive 0.0.
			 */
			public Double getLongitude() {
				return mLongitude != 0 ? (double) mLongitude : 0;
			}

			/**
			 * Follows the same path as getLongitude: unboxing throws on a missing Latitude, a
			 * non-zero value such as 25.03 returns unchanged, and zero or -0.0 returns 0.0.
			 */
			public Double getLatitude() {
				return mLatitude != 0 ? (double) mLatitude : 0;
			}

		}

	}

}
