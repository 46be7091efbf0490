/*
 * Holds a combo deal as read from JSON through Gson key annotations: the main deal id, display
 * flags and unit, a sold count and the list of sub-products. It is read-only from outside, since
 * it has only getters.
 */
package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.pay.model.SubProductDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ComboDealDTO implements Serializable {
    @SerializedName("MainDealGuid")
    private String mainDealGuid;

    @SerializedName("SoldNumShow")
    private int soldNumShow;

    @SerializedName("IsAdjusted")
    private boolean isAdjusted;

    @SerializedName("IsGroupCoupon")
    private boolean isGroupCoupon;

    @SerializedName("ShowUnit")
    private String showUnit;

    /**
     * Null when the ComboDeals key is missing; getComboDeals does not substitute an empty list.
     */
    @SerializedName("ComboDeals")
    private ArrayList<SubProductDTO> comboDeals;

    public ArrayList<SubProductDTO> getComboDeals() {
        return comboDeals;
    }

    public String getMainDealGuid() {
        return mainDealGuid;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public int getSoldNumShow() {
        return soldNumShow;
    }

    public boolean isAdjusted() {
        return isAdjusted;
    }

    public boolean isGroupCoupon() {
        return isGroupCoupon;
    }
}
