/*
 * Holds one map entry for a deal, filled in by Gson from the JSON keys "Bid", "DealName", "Price",
 * "Longitude", "Latitude" and "Distance", and read back through getters only. The numbers are
 * boxed Doubles, so a key missing from the JSON leaves null rather than zero.
 */
package com.cysario.fly.deal.product.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductMapDTO implements Serializable {

    @SerializedName("Bid")
    private String mBid;
    @SerializedName("DealName")
    private String mDealName;
    @SerializedName("Price")
    private Double mPrice;
    @SerializedName("Longitude")
    private Double mLongitude;
    @SerializedName("Latitude")
    private Double mLatitude;
    @SerializedName("Distance")
    private Double mDistance;

    public String getBid() {
        return mBid;
    }

    public String getDealName() {
        return mDealName;
    }

    public Double getPrice() {
        return mPrice;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getDistance() {
        return mDistance;
    }

}
