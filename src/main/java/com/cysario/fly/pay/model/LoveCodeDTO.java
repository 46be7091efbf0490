package com.cysario.fly.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One donation unit of the e-invoice love-code list (GetInvoiceLoveCode): its code and name.
 */
public class LoveCodeDTO implements Serializable {

    @SerializedName("Code")
    private String code;

    @SerializedName("Name")
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
