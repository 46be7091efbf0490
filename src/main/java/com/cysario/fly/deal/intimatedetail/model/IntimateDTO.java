/*
 * Top-level record for one seller's offer group: seller identity and images, offer text and hours,
 * contact details, and arrays of card offers and stores. Both fragments read its store array
 * through getDetails to build the list and detail screens. Some accessor names differ from the
 * fields they use. Three image-path getters turn null into an empty string, while the remaining
 * getters return values unchanged.
 */
package com.cysario.fly.deal.intimatedetail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IntimateDTO implements Serializable {

	/**
	 * Fixed Java serialization identifier. Changing it breaks reading instances that were
	 * serialized earlier.
	 */
	private static final long serialVersionUID = -7780392114591483493L;

	private int GroupId;
	private String SellerName;
	/**
	 * The annotation value equals the field name, so the JSON key is the same as without it. This
	 * field and the three image paths below have no setters in this class, so they get values only
	 * through deserialization.
	 */
	@SerializedName("SellerCardType")  
	private int SellerCardType;
	@SerializedName("SellerImagePath")
	private String SellerImagePath;
	@SerializedName("SellerFullCardPath")
	private String SellerFullCardPath;
	@SerializedName("SellerFullCardThumbnailPath")
	private String SellerFullCardThumbnailPath;
	private String OfferDescription;
	private String OpenTime;
	private String CloseTime;
	private String IconImagePath;
	private String BackgroundColor;
	private String BackgroundImagePath;
	private String LastModifyTime;
	private String CompanyName;
	private String Email;
	private String Phone;
	private int StoreCount;
	/**
	 * A Boolean wrapper: null when unset, as distinct from false.
	 */
	private Boolean IsApply;
	private String CardValidDate;
	private IntimateCardDTO[] Cards;
	private IntimateStoreDTO[] Stores;

	public IntimateDTO() {

	}

	public void setGroupId(int groupId) {
		GroupId = groupId;
	}
	public int getGroupId() {
		return GroupId;
	}
	public void setSellerName(String sellerName) {
		SellerName = sellerName;
	}
	public String getSellerName() {
		return SellerName;
	}

	public int getSellerCardType() {
		return SellerCardType;
	}

	/**
	 * Returns "" instead of null so callers can use the path without a null check.
	 */
	public String getSellerImagePath() {
		if(SellerImagePath == null) return "";
		return SellerImagePath;
	}

	/**
	 * The getter name differs from the field it reads, SellerFullCardPath. Null becomes "" here
	 * too.
	 */
	public String getSellerFullCardImagePath(){
		if(SellerFullCardPath == null) return "";
		return SellerFullCardPath;
	}

	public String getSellerFullCardThumbnailPath(){
		if(SellerFullCardThumbnailPath == null) return "";
		return SellerFullCardThumbnailPath;
	}

	public void setOfferDescription(String offerDescription) {
		OfferDescription = offerDescription;
	}
	public String getOfferDescription() {
		return OfferDescription;
	}
	public void setOpenTime(String openTime) {
		OpenTime = openTime;
	}
	public String getOpenTime() {
		return OpenTime;
	}
	public void setCloseTime(String closeTime) {
		CloseTime = closeTime;
	}
	public String getCloseTime() {
		return CloseTime;
	}
	public void setIconImagePath(String iconImagePath) {
		IconImagePath = iconImagePath;
	}
	public String getIconImagePath() {
		return IconImagePath;
	}
	public void setBackgroundColor(String backgroundColor) {
		BackgroundColor = backgroundColor;
	}
	public String getBackgroundColor() {
		return BackgroundColor;
	}
	public void setBackgroundImagePath(String backgroundImagePath) {
		BackgroundImagePath = backgroundImagePath;
	}
	public String getBackgroundImagePath() {
		return BackgroundImagePath;
	}
	public void setLastModifyTime(String lastModifyTime) {
		LastModifyTime = lastModifyTime;
	}
	public String getLastModifyTime() {
		return LastModifyTime;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	public String getCompanyName() {
		return CompanyName;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getEmail() {
		return Email;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getPhone() {
		return Phone;
	}
	/**
	 * Reads and writes the StoreCount field. It is stored on its own and not computed from the
	 * length of the Stores array.
	 */
	public void setSelectedStoreCount(int storeCount) {
		StoreCount = storeCount;
	}
	public int getSelectedStoreCount() {
		return StoreCount;
	}
	public void setIsApply(Boolean isApply) {
		IsApply = isApply;
	}
	public Boolean getIsApply() {
		return IsApply;
	}
	public void setCardValidDate(String cardValidDate) {
		CardValidDate = cardValidDate;
	}
	public String getCardValidDate() {
		return CardValidDate;
	}
	public void setCards(IntimateCardDTO[] cards) {
		Cards = cards;
	}
	/**
	 * Returns the stored array itself, so any element a caller changes also changes in this
	 * object.
	 */
	public IntimateCardDTO[] getCards() {
		return Cards;
	}
	/**
	 * The Details accessors map to the Stores field. The detail fragment indexes this array by its
	 * "pos" argument, so element order matters.
	 */
	public void setDetails(IntimateStoreDTO[] stores) {
		Stores = stores;
	}
	public IntimateStoreDTO[] getDetails() {
		return Stores;
	}

}
