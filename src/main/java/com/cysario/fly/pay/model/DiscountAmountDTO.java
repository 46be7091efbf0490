/*
 * Carries one discount rule as read from the JSON keys Discount, Flag and Minimum, with plain
 * accessors. No method here relates the three values to each other.
 */
package com.cysario.fly.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiscountAmountDTO implements Serializable{
    public float getDiscount() {
        return mDiscount;
    }

    public int getFlag() {
        return mFlag;
    }

    public float getMinimum() {
        return mMinimum;
    }

    public void setDiscount( float mDiscount ) {
        this.mDiscount = mDiscount;
    }

    public void setFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    public void setMinimum(float mMinimum) {
        this.mMinimum = mMinimum;
    }

    @SerializedName("Discount")
    private float mDiscount;

    /**
     * Flag is passed through as a raw int, and nothing in this class interprets it.
     */
    @SerializedName("Flag")
    private int mFlag;

    @SerializedName("Minimum")
    private float mMinimum;
}
