/*
 * Gson-mapped payload that binds an order GUID, quantity, system time and user ID to one-letter
 * JSON keys, all kept as strings. The wire names come from the annotations rather than the field
 * names, so renaming a field is harmless but changing a key is not. Quantity must be parsed by
 * callers before any arithmetic.
 */
package com.cysario.fly.order.ordercontent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftCertificateQRDTO implements Serializable{

	@SerializedName("G")
    private String mOrderGuid;

    @SerializedName("N")
    private String mQuantity;

    @SerializedName("T")
    private String mSystemTime;

    @SerializedName("I")
    private String mUserID;

    public String getOrderGuid() {
        return mOrderGuid;
    }

    public String getQuantity() {
        return mQuantity ;
    }


    public String getSystemTime() {
        return mSystemTime;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setOrderGuid(String mOrderGuid) {
        this.mOrderGuid = mOrderGuid;
    }

    public void setQuantity(String mQuantity) {
        this.mQuantity = mQuantity;
    }

    public void setSystemTime(String mSystemTime) {
        this.mSystemTime = mSystemTime;
    }

    public void setUserID(String mUserID) {
        this.mUserID = mUserID;
    }

}
