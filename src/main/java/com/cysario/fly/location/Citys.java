package com.cysario.fly.location;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * City entry filled by Gson from the keys in SerializedName. Getters turn a missing name into ""
 * and a missing island flag into false.
 */
public class Citys implements Serializable {
    private static final long serialVersionUID = -62613778855752151L;
	@SerializedName("Id")
	private Integer mId;
	@SerializedName("Name")
	private String mName;
	@SerializedName("Island")
	private Boolean mIsLand;
	
	/**
	 * @return mId
	 */
	public Integer getId() {
		// A missing id stays null, so check it before unboxing.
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
	 * @param mId  To mId
	 */
	public void setmId(Integer mId) {
		this.mId = mId;
	}
	/**
	 * @param mName  To mName
	 */
	public void setmName(String mName) {
		this.mName = mName;
	}
	/**
	 * @param mIsLand  To mIsLand
	 */
	public void setmIsLand(Boolean mIsLand) {
		this.mIsLand = mIsLand;
	}
	
}
