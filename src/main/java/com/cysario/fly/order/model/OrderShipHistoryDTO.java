/*
 * Holds one step of a delivery history, its time and description, as read by Gson.
 */
package com.cysario.fly.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One step of a delivery's history (GetWmsDeliveryHistory).
 */
public class OrderShipHistoryDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("DeliveryTime")
    private String mDeliveryTime;

    /**
     * The annotation binds the exact key "DelvieryDesc"; the field and getter names can change,
     * but the key string must stay as it is.
     */
    @SerializedName("DelvieryDesc")
    private String mDelvieryDesc;

    public String getDeliveryTime() {
        return mDeliveryTime;
    }

    public String getDelvieryDesc() {
        return mDelvieryDesc;
    }
}
