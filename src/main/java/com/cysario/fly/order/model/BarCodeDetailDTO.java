/*
 * Holds the three bar code strings of one coupon as parsed from JSON by Gson, with read-only
 * getters; OrderDTO carries it as its ThreeStageCode field.
 */
package com.cysario.fly.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 三段式條碼: the three bar codes a store scans for one coupon.
 */
public class BarCodeDetailDTO implements Serializable {

    /**
     * The version is fixed because OrderDTO objects that embed this class travel as Serializable
     * extras.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("BarCode1")
    private String mBarCode1;

    @SerializedName("BarCode2")
    private String mBarCode2;

    @SerializedName("BarCode3")
    private String mBarCode3;

    public String getBarCode1() {
        return mBarCode1;
    }

    public String getBarCode2() {
        return mBarCode2;
    }

    public String getBarCode3() {
        return mBarCode3;
    }
}
