/*
 * Wraps a MemberDeliveryRequestDTO under the JSON key memberDelivery, to be serialized together
 * with the fields inherited from DefaultParams.
 */
package com.cysario.fly.membercenter.model.user.delivery;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberDeliveryRequest extends DefaultParams implements Serializable {

    @SerializedName("memberDelivery")
    private MemberDeliveryRequestDTO requestData;

    /**
     * Stores the given DTO as is, without copying it. A null argument leaves the memberDelivery
     * field null.
     */
    public  MemberDeliveryRequest(MemberDeliveryRequestDTO data) {
        this.requestData = data;
    }

}
