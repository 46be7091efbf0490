/*
 * Serializable record for one store: identifier, name, contact details, hours, remarks, transport
 * notes, web links, card acceptance and a distance text. The detail fragment reads it to build one
 * row per populated field. Several accessor names differ from the fields they use. Getters return
 * stored values unchanged; the only defaults set are the four transport strings, which start empty
 * instead of null.
 */
package com.cysario.fly.deal.intimatedetail.model;

import java.io.Serializable;

public class IntimateStoreDTO implements Serializable {

	/**
	 * Fixed Java serialization identifier. Changing it breaks reading instances that were
	 * serialized earlier.
	 */
	private static final long serialVersionUID = 9065157981617235721L;

	/**
	 * Accessed through setId and getId rather than through accessors named after the field.
	 */
	private String StoreGuid;
	private String StoreName;
	private String Phone;
	private String Address;
	private String OpenTime;
	private String CloseDate;
	private String Remarks;
	/**
	 * The four transport fields start as "" whenever the no-arg constructor runs. The detail
	 * fragment calls length() on them without a null check, so these defaults make an unset value
	 * count as absent.
	 */
	private String Mrt = "";
	private String Car = "";
	private String Bus = "";
	private String OtherVehicles = "";
	private String WebUrl;
	private String FbUrl;
	private String PlurkUrl;
	private String BlogUrl;
	private String OtherUrl;
	/**
	 * A Boolean wrapper: null means not stated, and the detail screen then shows no card row.
	 * Accessed through getCreditcard and setCreditcard.
	 */
	private Boolean CreditcardAvailable;
	/**
	 * Kept as display text rather than a number, and accessed through getDistance and setDistance.
	 */
	private String DistanceDesc;

	public IntimateStoreDTO() {

	}

	public void setId(String id) {
		StoreGuid = id;
	}

	public String getId() {
		return StoreGuid;
	}

	public void setName(String name) {
		StoreName = name;
	}

	public String getName() {
		return StoreName;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getPhone() {
		return Phone;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getAddress() {
		return Address;
	}

	public void setOpenTime(String openTime) {
		OpenTime = openTime;
	}

	public String getOpenTime() {
		return OpenTime;
	}

	public void setCloseDate(String closeDate) {
		CloseDate = closeDate;
	}

	public String getCloseDate() {
		return CloseDate;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}

	public String getRemarks() {
			return Remarks;
	}

	/**
	 * Passing null here replaces the "" default, and getMrt then returns null.
	 */
	public void setMrt(String mrt) {
		Mrt = mrt;
	}

	public String getMrt() {
		return Mrt;
	}

	public void setCar(String car) {
		Car = car;
	}

	public String getCar() {
		return Car;
	}

	public void setBus(String bus) {
		Bus = bus;
	}

	public String getBus() {
		return Bus;
	}

	public void setOtherVehicles(String otherVehicles) {
		OtherVehicles = otherVehicles;
	}

	public String getOtherVehicles() {
		return OtherVehicles;
	}

	public void setWebUrl(String webUrl) {
		WebUrl = webUrl;
	}

	public String getWebUrl() {
		return WebUrl;
	}

	public void setFbUrl(String fbUrl) {
		FbUrl = fbUrl;
	}

	public String getFbUrl() {
		return FbUrl;
	}

	public void setPlurkUrl(String plurkUrl) {
		PlurkUrl = plurkUrl;
	}

	public String getPlurkUrl() {
		return PlurkUrl;
	}

	public void setBlogUrl(String blogUrl) {
		BlogUrl = blogUrl;
	}

	public String getBlogUrl() {
		return BlogUrl;
	}

	public void setOtherUrl(String otherUrl) {
		OtherUrl = otherUrl;
	}

	public String getOtherUrl() {
		return OtherUrl;
	}

	public void setCreditcard(Boolean creditcard) {
		CreditcardAvailable = creditcard;
	}

	public Boolean getCreditcard() {
		return CreditcardAvailable;
	}

	public void setDistance(String distance) {
		DistanceDesc = distance;
	}

	public String getDistance() {
		return DistanceDesc;
	}
}
