/*
 * Serializable township record that Gson fills from the "Id", "Name", "Island" and "ZipCode" keys;
 * the setters allow building one by hand.
 */
package com.cysario.fly.location;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Townships implements Serializable {
	
	private static final long serialVersionUID = -161050153509739397L;
	
	@SerializedName("Id")
	private Integer mId;
	@SerializedName("Name")
	private String mName;
	@SerializedName("Island")
	private Boolean mIsLand;
	/**
	 * Kept as a String, so leading zeros in a zip code survive.
	 */
	@SerializedName("ZipCode")
	private String mZipCode;
	
	/**
	 * @param mId
	 */
	public void setmId(Integer mId) {
		this.mId = mId;
	}
	/**
	 * @param mName
	 */
	public void setmName(String mName) {
		this.mName = mName;
	}
	/**
	 * @param mIsLand
	 */
	public void setmIsLand(Boolean mIsLand) {
		this.mIsLand = mIsLand;
	}
	/**
	 * @param mZipCode
	 */
	public void setmZipCode(String mZipCode) {
		this.mZipCode = mZipCode;
	}
	/**
	 * @return mId
	 */
	public Integer getId() {
		// A missing id comes back as null, while the getters below return "" for name and zip code
		// and false for the island flag.
		return mId == null ? null : mId;
	}
	/**
	 * @return mName
	 */
	public String getName() {
		return mName == null ? "" : mName;
	}
	/**
	 * @return mIsLand
	 */
	public Boolean getIsLand() {
		return mIsLand == null ? false : mIsLand;
	}
	/**
	 * @return mZipCode
	 */
	public String getZipCode() {
		return mZipCode == null ? "" : mZipCode;
	}
	
}
