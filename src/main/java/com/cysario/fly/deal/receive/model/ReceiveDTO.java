package com.cysario.fly.deal.receive.model;

import com.cysario.fly.deal.product.ProductDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class ReceiveDTO implements Serializable {
	/**
	 * Changing this value makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = -7780392114591483493L;
	@com.google.gson.a.c(a = "GroupId")
	private Integer mGroupId;
	@com.google.gson.a.c(a = "SellerName")
	private String mSellerName;
	@com.google.gson.a.c(a = "SellerImagePath")
	private String mSellerImagePath;
	@com.google.gson.a.c(a = "SellerFullCardPath")
	private String mSellerFullCardPath;
	@com.google.gson.a.c(a = "SellerFullCardThumbnailPath")
	private String mSellerFullCardThumbnailPath;
	@com.google.gson.a.c(a = "SellerCardType")
	private int mSellerCardType;
	@com.google.gson.a.c(a = "SellerIntro")
	private ArrayList<String> mSellerIntro;
	@com.google.gson.a.c(a = "SellerServiceImgPath")
	private ArrayList<String> mSellerServiceImgPath;
	@com.google.gson.a.c(a = "SellerSrndgImgPath")
	private ArrayList<String> mSellerSrndgImgPath;
	@com.google.gson.a.c(a = "SellerServiceImgThumbnailPath")
	private ArrayList<String> mSellerServiceImgThumbnailPath;
	@com.google.gson.a.c(a = "SellerSrndgThumbnailPath")
	private ArrayList<String> mSellerSrndgThumbnailPath;
	@com.google.gson.a.c(a = "OfferDescription")
	private String mOfferDescription;
	@com.google.gson.a.c(a = "IconImagePath")
	private String mIconImagePath;
	@com.google.gson.a.c(a = "BackgroundColor")
	private String mBackgroundColor;
	@com.google.gson.a.c(a = "BackgroundImagePath")
	private String mBackgroundImagePath;
	@com.google.gson.a.c(a = "LastModifyTime")
	private String LastModifyTime;
	@com.google.gson.a.c(a = "ReleaseTime")
	private String mReleaseTime;
	@com.google.gson.a.c(a = "CompanyName")
	private String mCompanyName;
	@com.google.gson.a.c(a = "Email")
	private String mEmail;
	@com.google.gson.a.c(a = "Phone")
	private String mPhone;
	@com.google.gson.a.c(a = "Cards")
	private ArrayList<ReceiveCardDTO> mCards;
	@com.google.gson.a.c(a = "Stores")
	private ArrayList<ReceiveStoreDTO> mStroe;
	@com.google.gson.a.c(a = "IsApply")
	private Boolean mIsApply;
	@com.google.gson.a.c(a = "CardValidDate")
	private String mCardValidDate;
	@com.google.gson.a.c(a = "DealList")
	private ArrayList<ProductDTO> mDealList;
	@com.google.gson.a.c(a = "UserCardId")
	private Integer mUserCardId;
	@com.google.gson.a.c(a = "StoreCount")
	private Integer mStoreCount;
	@com.google.gson.a.c(a = "StoreName")
	private String mStoreName;
	@com.google.gson.a.c(a = "HotPoint")
	private Integer mHotPoint;

	/**
	 * Unboxing to int throws NullPointerException when GroupId was never set. Only call this once
	 * the field is known to be present.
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
	 * When the field is null, a new empty list is returned on each call, so anything added to it
	 * is lost. When the field is set, the stored list itself is returned, and changes to it change
	 * this object.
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
	 * Unlike the other String getters, this one returns null rather than "" when the value is
	 * absent.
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
	 * May return null; callers must check before unboxing to boolean.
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
	 * May return null when UserCardId is absent.
	 */
	public Integer getUserCardId() {
		return mUserCardId;
	}

	/**
	 * Reads the StoreCount field. A null value throws NullPointerException on unboxing to int.
	 */
	public int getSelectedStoreCount() {
		return mStoreCount;
	}

	public String getStoreName() {
		return mStoreName == null ? "" : mStoreName;
	}

	public Integer getHotPoint() {
		return mHotPoint;
	}

	public String getReleaseTime() {
		return mReleaseTime == null ? "" : mReleaseTime;
	}

	/**
	 * This is a non-static inner class, so every instance holds a reference to an enclosing
	 * ReceiveDTO, and Java serialization writes that outer object along with it.
	 */
	public class ReceiveCardDTO implements Serializable {

		private static final long serialVersionUID = -7357874374012626338L;
		@com.google.gson.a.c(a = "CardId")
		private Integer mCardId;
		@com.google.gson.a.c(a = "Level")
		private Integer mLevel;
		@com.google.gson.a.c(a = "Enabled")
		private Boolean mEnabled;
		@com.google.gson.a.c(a = "PaymentPercent")
		private Double mPaymentPercent;
		@com.google.gson.a.c(a = "Instruction")
		private String mInstruction;
		@com.google.gson.a.c(a = "OtherPremiums")
		private String mOtherPremiums;
		@com.google.gson.a.c(a = "AvailableDateType")
		private Integer mAvailableDateType;
		@com.google.gson.a.c(a = "AvailableDateDesc")
		private String mAvailableDateDesc;
		@com.google.gson.a.c(a = "OrderNeeded")
		private Integer mOrderNeeded;
		@com.google.gson.a.c(a = "AmountNeeded")
		private Double mAmountNeeded;
		@com.google.gson.a.c(a = "ConditionalLogic")
		private Integer mConditionalLogic;
		@com.google.gson.a.c(a = "OpenTime")
		private String mOpenTime;
		@com.google.gson.a.c(a = "CloseTime")
		private String mCloseTime;
		@com.google.gson.a.c(a = "CombineUse")
		private Boolean mCombineUse;

		public Integer getCardId() {
			return mCardId;
		}

		public Integer getLevel() {
			return mLevel;
		}

		public Boolean getEnabled() {
			return mEnabled;
		}

		/**
		 * A missing PaymentPercent reads as 1, not 0.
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
		 * A missing AmountNeeded reads as 0.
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

	public class ReceiveStoreDTO implements Serializable {
		private static final long serialVersionUID = -6471160486212928168L;
		@com.google.gson.a.c(a = "StoreGuid")
		private UUID mStoreGuid;
		@com.google.gson.a.c(a = "StoreName")
		private String mStoreName;
		@com.google.gson.a.c(a = "Phone")
		private String mPhone;
		@com.google.gson.a.c(a = "Address")
		private String mAddress;
		@com.google.gson.a.c(a = "OpenTime")
		private String mOpenTime;
		@com.google.gson.a.c(a = "CloseDate")
		private String mCloseDate;
		@com.google.gson.a.c(a = "Remarks")
		private String mRemarks;
		@com.google.gson.a.c(a = "Mrt")
		private String mMrt;
		@com.google.gson.a.c(a = "Car")
		private String mCar;
		@com.google.gson.a.c(a = "Bus")
		private String mBus;
		@com.google.gson.a.c(a = "OtherVehicles")
		private String mOtherVehicles;
		@com.google.gson.a.c(a = "WebUrl")
		private String mWebUrl;
		@com.google.gson.a.c(a = "FbUrl")
		private String mFbUrl;
		@com.google.gson.a.c(a = "PlurkUrl")
		private String mPlurkUrl;
		@com.google.gson.a.c(a = "BlogUrl")
		private String mBlogUrl;
		@com.google.gson.a.c(a = "OtherUrl")
		private String mOtherUrl;
		@com.google.gson.a.c(a = "CreditcardAvailable")
		private Boolean mCreditcardAvailable;
		@com.google.gson.a.c(a = "Coordinates")
		private Coordinates mCoordinates;
		@com.google.gson.a.c(a = "DistanceDesc")
		private String mDistanceDesc;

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

		public Boolean getCreditcardAvailable() {
			return mCreditcardAvailable;
		}

		public Coordinates getCoordinates() {
			return mCoordinates;
		}

		public String getDistanceDesc() {
			return mDistanceDesc == null ? "" : mDistanceDesc;
		}

		/**
		 * Also non-static, so each Coordinates instance is tied to an enclosing ReceiveStoreDTO.
		 */
		public class Coordinates implements Serializable {

			private static final long serialVersionUID = 9081052069983621727L;
			@com.google.gson.a.c(a = "Longitude")
			private Double mLongitude;
			@com.google.gson.a.c(a = "Latitude")
			private Double mLatitude;

			/**
			 * Comparing a Double with 0 unboxes it, so a missing Longitude throws
			 * NullPointerException here. Otherwise the stored value comes back unchanged,
			 * including 0.
			 */
			public Double getLongitude() {
				return mLongitude != 0 ? (double) mLongitude : 0;
			}

			/**
			 * Same rule as the longitude: a null Latitude throws on the comparison, and any other
			 * value, 0 included, is returned as is.
			 */
			public Double getLatitude() {
				return mLatitude != 0 ? (double) mLatitude : 0;
			}

		}

	}

}
