/*
 * Holds two header entries, Style1 and Style2, each a GiftListHeaderItemDTO. @SerializedName maps
 * each field to the JSON key of the same name for Gson, and Serializable lets the header go into a
 * Bundle.
 */
package com.cysario.fly.mgm.send.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 禮物清單HeaderDTO
 */
public class GiftListHeaderDTO implements Serializable {



    @SerializedName("Style1")
    private GiftListHeaderItemDTO Style1;

    @SerializedName("Style2")
    private GiftListHeaderItemDTO Style2;


    public GiftListHeaderItemDTO getStyle1() {
        return Style1;
    }

    public GiftListHeaderItemDTO getStyle2() {
        return Style2;
    }

    public void setStyle1(GiftListHeaderItemDTO style1) {
        Style1 = style1;
    }

    public void setStyle2(GiftListHeaderItemDTO style2) {
        Style2 = style2;
    }
}
