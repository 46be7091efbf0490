/*
 * Gson-mapped verification result holding used date, unit, verified count, store and image URL,
 * with getters only. VerifyCount is a primitive int, so a missing key gives zero instead of null.
 */
package com.cysario.fly.order.ordercontent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WriteOffResultDTO implements Serializable {

	@SerializedName("UsedDate")
	private String usedDate;
	@SerializedName("Unit")
	private String unit;
	@SerializedName("VerifyCount")
	private int verifyCount;
	@SerializedName("VerifyStore")
	private String verifyStore;
	@SerializedName("ImageUrl")
	private String imageUrl;

	public String getUsedDate() {
		return usedDate;
	}

	public String getUnit() {
		return unit;
	}

	public int getVerifyCount() {
		return verifyCount;
	}

	public String getVerifyStore() {
		return verifyStore;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
