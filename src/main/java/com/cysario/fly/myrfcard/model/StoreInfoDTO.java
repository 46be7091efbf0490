/*
 * Holds one store's details as read from JSON by Gson. Each field is filled from the key named in
 * its @SerializedName annotation, and plain getters and setters read and change them afterwards.
 * Instances implement Serializable, and the membership card model lists them in its Stores field.
 */
package com.cysario.fly.myrfcard.model;

import com.cysario.fly.common.model.CoordinatesDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoreInfoDTO implements Serializable{
	/**
	 * Fixed stream version id. Changing it makes instances serialized earlier fail to deserialize
	 * with an InvalidClassException.
	 */
	private static final long serialVersionUID = -2554685840979625148L;
	/**
	 * Every String field stays null whenever its key is missing from the JSON. These getters pass
	 * null straight through, unlike the null-to-empty getters in the card model.
	 */
	@SerializedName("Address")
	private String Address;
	@SerializedName("BlogUrl")
	private String BlogUrl;
	@SerializedName("Bus")
	private String Bus;
	@SerializedName("Car")
	private String Car;
	@SerializedName("CloseDate")
	private String CloseDate;
	/**
	 * Parsed from a nested JSON object into a CoordinatesDTO. It stays null when the key is
	 * absent, so callers must check before reading coordinates.
	 */
	@SerializedName("Coordinates")
	private CoordinatesDTO Coordinates;
	/**
	 * A primitive, so a missing key leaves it false. Gson also skips a JSON null for a primitive
	 * field, which keeps it false. "Not available" and "not sent" therefore look the same.
	 */
	@SerializedName("CreditcardAvailable")
	private boolean CreditcardAvailable;
	@SerializedName("DistanceDesc")
	private String DistanceDesc;
	@SerializedName("FbUrl")
	private String FbUrl;
	@SerializedName("Mrt")
	private String Mrt;
	@SerializedName("OpenTime")
	private String OpenTime;
	@SerializedName("OtherUrl")
	private String OtherUrl;
	@SerializedName("OtherVehicles")
	private String OtherVehicles;
	@SerializedName("Phone")
	private String Phone;
	@SerializedName("PlurkUrl")
	private String PlurkUrl;
	@SerializedName("Remarks")
	private String Remarks;
	@SerializedName("StoreGuid")
	private String StoreGuid;
	@SerializedName("StoreName")
	private String StoreName;
	@SerializedName("WebUrl")
	private String WebUrl;
	public String getAddress() {
		return Address;
	}
	public String getBlogUrl() {
		return BlogUrl;
	}
	public String getBus() {
		return Bus;
	}
	public String getCar() {
		return Car;
	}
	public String getCloseDate() {
		return CloseDate;
	}
	public CoordinatesDTO getCoordinates() {
		return Coordinates;
	}
	public String getDistanceDesc() {
		return DistanceDesc;
	}
	public String getFbUrl() {
		return FbUrl;
	}
	public String getMrt() {
		return Mrt;
	}
	public String getOpenTime() {
		return OpenTime;
	}
	public String getOtherUrl() {
		return OtherUrl;
	}
	public String getOtherVehicles() {
		return OtherVehicles;
	}
	public String getPhone() {
		return Phone;
	}
	public String getPlurkUrl() {
		return PlurkUrl;
	}
	public String getRemarks() {
		return Remarks;
	}
	public String getStoreGuid() {
		return StoreGuid;
	}
	public String getStoreName() {
		return StoreName;
	}
	public String getWebUrl() {
		return WebUrl;
	}
	public boolean isCreditcardAvailable() {
		return CreditcardAvailable;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public void setBlogUrl(String blogUrl) {
		BlogUrl = blogUrl;
	}
	public void setBus(String bus) {
		Bus = bus;
	}
	public void setCar(String car) {
		Car = car;
	}
	public void setCloseDate(String closeDate) {
		CloseDate = closeDate;
	}
	public void setCoordinates(CoordinatesDTO coordinates) {
		Coordinates = coordinates;
	}
	public void setCreditcardAvailable(boolean creditcardAvailable) {
		CreditcardAvailable = creditcardAvailable;
	}
	public void setDistanceDesc(String distanceDesc) {
		DistanceDesc = distanceDesc;
	}
	public void setFbUrl(String fbUrl) {
		FbUrl = fbUrl;
	}
	public void setMrt(String mrt) {
		Mrt = mrt;
	}
	public void setOpenTime(String openTime) {
		OpenTime = openTime;
	}
	public void setOtherUrl(String otherUrl) {
		OtherUrl = otherUrl;
	}
	public void setOtherVehicles(String otherVehicles) {
		OtherVehicles = otherVehicles;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public void setPlurkUrl(String plurkUrl) {
		PlurkUrl = plurkUrl;
	}
	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	public void setStoreGuid(String storeGuid) {
		StoreGuid = storeGuid;
	}
	public void setStoreName(String storeName) {
		StoreName = storeName;
	}
	public void setWebUrl(String webUrl) {
		WebUrl = webUrl;
	}
	/**
	 * Static accessor for the version constant. It reads no instance state and returns the same
	 * value for every object.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
