/*
 * Holds the membership-card list response that Gson fills from JSON, binding each field by the key
 * in its @SerializedName: the user's own cards, promotion groups and a login flag. Callers read it
 * only through getters. Each getter either returns its parsed field as is, or replaces a null list
 * with a fresh empty list, a null string with "" or a null number with 0, depending on the field.
 * Date-like fields are not converted at parse time but passed through CardFormats.formatDate on
 * every read, so those getters declare ParseException.
 */
package com.cysario.fly.myrfcard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

public class MemberShipCardlistDTO implements Serializable {
	/**
	 * Fixed serial version for Java serialization; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = -3986952987892531933L;

	/**
	 * The JSON key string, not the Java field name, decides the binding, so a field can be renamed
	 * freely while the key must match the server response.
	 */
	@SerializedName("UserCardList")
	private ArrayList<UserCardList> mUserCardList;

	@SerializedName("PromoGroupList")
	private ArrayList<PromoGroupList> mPromoGroupList;

	/**
	 * Boxed, so it stays null when the response has no IsLogin key; isLogin returns that null
	 * unchanged and unboxing it to boolean would throw.
	 */
	@SerializedName("IsLogin")
	private Boolean mIsLogin;

	public MemberShipCardlistDTO() {

	}

	public ArrayList<UserCardList> getUserCardList() {
		// A null list yields a new empty list on each call that is never stored back, so items
		// added to it are lost; a parsed list is returned by reference, so changes to it show in
		// this DTO.
		return (mUserCardList == null) ? new ArrayList<UserCardList>()
				: mUserCardList;
	}

	public ArrayList<PromoGroupList> getPromoGroupList() {
		return (mPromoGroupList == null) ? new ArrayList<PromoGroupList>()
				: mPromoGroupList;
	}

	public Boolean isLogin() {
		return mIsLogin;
	}

	/**
	 * One promotion group entry. Getters for seller image paths, store count, card id and hot
	 * point replace null with "" or 0, getStores replaces null with an empty list, and the other
	 * getters return the parsed value, possibly null.
	 */
	public class PromoGroupList implements Serializable {
		private static final long serialVersionUID = -2325712354411864848L;

		@SerializedName("GroupId")
		private Integer mGroupId;

		@SerializedName("SellerName")
		private String mSellerName;

		@SerializedName("SellerImagePath")
		private String SellerImagePath;

		/**
		 * Primitive int, so a missing SellerCardType key leaves it at 0 rather than null.
		 */
		@SerializedName("SellerCardType")
		private int SellerCardType;

		@SerializedName("SellerFullCardPath")
		private String SellerFullCardPath;

		@SerializedName("SellerFullCardThumbnailPath")
		private String SellerFullCardThumbnailPath;

		@SerializedName("OfferDescription")
		private String mOfferDescription;

		@SerializedName("IconImagePath")
		private String mIconImagePath;

		@SerializedName("BackgroundColor")
		private String mBackgroundColor;

		@SerializedName("BackgroundImagePath")
		private String mBackgroundImagePath;

		@SerializedName("StoreCount")
		private Integer mStoreCount;

		@SerializedName("IsApply")
		private Boolean mIsApply;

		@SerializedName("UserCardId")
		private Integer mUserCardId;

		@SerializedName("HotPoint")
		private Integer mHotPoint;

		@SerializedName("ReleaseTime")
		private String mReleaseTime;

		/**
		 * The element type is Object, so Gson fills it with its generic JSON representations
		 * (maps, lists, strings, doubles) rather than typed store objects.
		 */
		@SerializedName("Stores")
		private ArrayList<Object> mStores;

		@SerializedName("CompanyName")
		private String mCompanyName;

		@SerializedName("Email")
		private String mEmail;

		@SerializedName("Phone")
		private String mPhone;

		public Integer getGroupId() {
			return mGroupId;
		}

		public String getSellerName() {
			return mSellerName;
		}

		public String getSellerImagePath() {
			return (SellerImagePath == null) ? "" : SellerImagePath;
		}

		public int getSellerCardType() {
			return SellerCardType;
		}

		public String getSellerFullCardImagePath() {
			return (SellerFullCardPath == null) ? "" : SellerFullCardPath;
		}

		public String getSellerFullCardThumbnailPath() {
			return (SellerFullCardThumbnailPath == null) ? "" : SellerFullCardThumbnailPath;
		}

		public String getOfferDescription() {
			return mOfferDescription;
		}

		public String getIconImagePath() {
			return mIconImagePath;
		}

		public String getBackgroundColor() {
			return mBackgroundColor;
		}

		public String getBackgroundImagePath() {
			return mBackgroundImagePath == "" ? "" : mBackgroundImagePath;
		}

		public Integer getStoreCount() {
			// For example, a response without StoreCount reads 0, while StoreCount 12 reads 12.
			return mStoreCount == null ? 0 : mStoreCount;
		}

		public Boolean isApply() {
			return mIsApply;
		}

		public Integer getUserCardId() {
			return mUserCardId == null ? 0 : mUserCardId;
		}

		public Integer getHotPoint() {
			return mHotPoint == null ? 0 : mHotPoint;
		}

		/**
		 * The raw "ReleaseTime" text as CardFormats shows dates (yyyy/MM/dd).
		 */
		public String getReleaseTime() throws ParseException {
			// Conversion runs on every call rather than when Gson parses, so callers must handle
			// the declared ParseException at each read.
			return CardFormats.formatDate(mReleaseTime);
		}

		public ArrayList<Object> getStores() {
			return (mStores == null) ? new ArrayList<Object>() : mStores;
		}

		public String getCompanyName() {
			return mCompanyName;
		}

		public String getEmail() {
			return mEmail == "" ? "" : mEmail;
		}

		public String getPhone() {
			return mPhone == "" ? "" : mPhone;
		}
	}

	/**
	 * One card the user holds. Only the seller image paths, other premiums, background image and
	 * background color fall back to ""; ids, level, user seq, flags and payment percent are
	 * returned as parsed and can be null.
	 */
	public class UserCardList implements Serializable {
		private static final long serialVersionUID = 6804677434446081025L;

		@SerializedName("SellerName")
		private String mSellerName;

		/**
		 * Primitive int, so a missing SellerCardType key reads as 0.
		 */
		@SerializedName("SellerCardType")
		private int SellerCardType;

		@SerializedName("SellerImagePath")
		private String SellerImagePath;

		/**
		 * The Java name differs from the JSON key SellerFullCardPath; the key decides the binding.
		 */
		@SerializedName("SellerFullCardPath")
		private String SellerFullCardImagePath;

		@SerializedName("SellerFullCardThumbnailPath")
		private String SellerFullCardThumbnailPath;

		@SerializedName("UserCardId")
		private Integer mUserCardId;

		@SerializedName("MembershipCardId")
		private Integer mMembershipCardId;

		@SerializedName("IconImagePath")
		private String mIconImagePath;

		@SerializedName("UserSeq")
		private Integer mUserSeq;

		@SerializedName("Level")
		private Integer mLevel;

		@SerializedName("Enabled")
		private Boolean mEnabled;

		/**
		 * Boxed Double, null when the key is absent; getPaymentPercent returns it unchanged.
		 */
		@SerializedName("PaymentPercent")
		private Double mPaymentPercent;

		@SerializedName("Instruction")
		private String mInstruction;

		@SerializedName("OpenTime")
		private String mOpenTime;

		@SerializedName("CloseTime")
		private String mCloseTime;

		@SerializedName("OtherPremiums")
		private String mOtherPremiums;

		@SerializedName("HaveFavorCode")
		private Boolean mHaveFavorCode;

		@SerializedName("HaveRegularsCode")
		private Boolean mHaveRegularsCode;

		@SerializedName("BackgroundImage")
		private String mBackgroundImage;

		@SerializedName("BackgroundColor")
		private String mBackgroundColor;

		@SerializedName("Modified")
		private Boolean mModified;

		public String getSellerName() {
			return this.mSellerName;
		}

		public int getSellerCardType() {
			return SellerCardType;
		}

		public String getSellerImagePath() {
			return (SellerImagePath == null) ? "" : SellerImagePath;
		}

		public String getSellerFullCardImagePath() {
			return (SellerFullCardImagePath == null) ? "" : SellerFullCardImagePath;
		}

		public String getSellerFullCardThumbnailPath() {
			return (SellerFullCardThumbnailPath == null) ? "" : SellerFullCardThumbnailPath;
		}

		public Integer getUserCardId() {
			return this.mUserCardId;
		}

		public Integer getMembershipCardId() {
			return this.mMembershipCardId;
		}

		public Integer getLevel() {
			return this.mLevel;
		}

		public Boolean getEnabled() {
			return this.mEnabled;
		}

		public Double getPaymentPercent() {
			return this.mPaymentPercent;
		}

		public String getInstruction() {
			return mInstruction;
		}

		public String getOtherPremiums() {
			return (this.mOtherPremiums != null) ? this.mOtherPremiums : "";
		}

		/**
		 * Open and close times go through the same CardFormats conversion as ReleaseTime.
		 */
		public String getOpenTime() throws ParseException {
			return CardFormats.formatDate(this.mOpenTime);
		}

		public String getCloseTime() throws ParseException {
			return CardFormats.formatDate(this.mCloseTime);
		}

		public Boolean getHaveRegularsCode() {
			return this.mHaveRegularsCode;
		}

		public Boolean getHaveFavorCode() {
			return this.mHaveFavorCode;
		}

		public Integer getUserSeq() {
			return this.mUserSeq;
		}

		public String getIconImagePath() {
			return mIconImagePath == "" ? "" : mIconImagePath;
		}

		public String getBackgroundImage() {
			return (this.mBackgroundImage != null) ? this.mBackgroundImage : "";
		}

		public String getBackgroundColor() {
			return (this.mBackgroundColor != null) ? this.mBackgroundColor : "";
		}

		public Boolean getModified() {
			return mModified;
		}
	}

}
