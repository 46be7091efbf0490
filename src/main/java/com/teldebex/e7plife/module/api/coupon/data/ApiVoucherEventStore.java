/*
 * Adds a seller id and distance data to a PponStore entry of a voucher event. getDataPartCount
 * counts which of the inherited name, address and other parts are present.
 */
package com.teldebex.e7plife.module.api.coupon.data;

import com.google.gson.annotations.SerializedName;
import com.teldebex.e7plife.module.api.deal.data.PponStore;

import java.io.Serializable;

public class ApiVoucherEventStore extends PponStore implements Serializable {

	private static final long serialVersionUID = 1346223615944777721L;
	
	@SerializedName("Id")
	private String mSellerId;
	
	@SerializedName("DistanceDesc")
	private String mDistanceDesc;
	
	/**
	 * Stays 0.0 when the key is absent, since it is a primitive.
	 */
	@SerializedName("Distance")
	private double mDistance;	

	public String getSellerId() {
		return mSellerId == null ? "" : mSellerId;
	}
	
	public String getDistanceDesc() {
		// A text such as "1.2km" comes back as "<1.2km"; null or "" give "".
		return mDistanceDesc != null && !mDistanceDesc.equals("") ? "<" + mDistanceDesc : "";
	}
	
	public double getDistance() {
		return mDistance;
	}

	// Number of store data parts (name, address, other) that are present
	public int getDataPartCount() {
		// Ranges from 0 to 3; with a name and an address but no other data it gives 2.
		int ret = 0;
		if (hasStoreName())
			ret++;
		if (hasAddressData())
			ret++;
		if (hasOtherData())
			ret++;
		return ret;
	}
}
