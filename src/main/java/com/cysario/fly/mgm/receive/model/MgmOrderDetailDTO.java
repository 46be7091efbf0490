/*
 * Order detail whose business-hour guid is kept in this class's own field, filled from the
 * CouponBid JSON key, together with a numeric Id.
 */
package com.cysario.fly.mgm.receive.model;

import com.cysario.fly.order.model.OrderDetailDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MgmOrderDetailDTO extends OrderDetailDTO implements Serializable {

    @SerializedName("CouponBid")
    private String mBusinessHourGuid;
    @SerializedName("Id")
    private int Id;

    /**
     * Overrides the parent accessor, so callers going through OrderDetailDTO get the CouponBid
     * value.
     */
    @Override
    public String getBusinessHourGuid() {
        return mBusinessHourGuid;
    }

    public int getId() {
        return Id;
    }

    @Override
    public void setBusinessHourGuid(String CouponBid) {
        this.mBusinessHourGuid = CouponBid;
    }

    public void setId(int Id) {
        this.Id = Id;
    }
}
