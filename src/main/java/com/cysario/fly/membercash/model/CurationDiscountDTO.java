/*
 * Holds one curation discount record. Gson's @SerializedName ties each field to a capitalized JSON
 * key, and CurationDiscountPagerAdapter reads the getters to fill one receive button and its limit
 * label.
 */
package com.cysario.fly.membercash.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurationDiscountDTO implements Serializable {

    @SerializedName("DiscountId")
    private int discountId;

    @SerializedName("Amount")
    private int amount;

    @SerializedName("IsShowLimitedQty")
    private boolean isShowLimitedQty;

    @SerializedName("LimitedQty")
    private int limitedQty;

    @SerializedName("MinimumAmount")
    private int minimumAmount;

    /**
     * Numeric claim status; CurationDiscountReceiveButton maps 0, 1 and 2 to NotReceived, Soldout
     * and Received, and any other value to null.
     */
    @SerializedName("StatusType")
    private int statusType;

    public int getAmount() {
        return amount;
    }

    public int getDiscountId() {
        return discountId;
    }

    public int getLimitedQty() {
        return limitedQty;
    }

    public int getMinimumAmount() {
        return minimumAmount;
    }

    public int getStatusType() {
        return statusType;
    }

    public boolean isShowLimitedQty() {
        return isShowLimitedQty;
    }
}
