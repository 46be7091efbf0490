package com.cysario.fly.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One way the order was paid (credit card, ATM, bonus ...) and its amount.
 */
public class PayInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("GroupName")
    private String mGroupName;

    @SerializedName("PayAmount")
    private int mPayAmount;

    @SerializedName("PayType")
    private String mPayType;

    public String getGroupName() {
        return mGroupName;
    }

    public int getPayAmount() {
        return mPayAmount;
    }

    public String getPayType() {
        return mPayType;
    }
}
