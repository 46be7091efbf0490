/*
 * Gson-mapped name and address of the refund receiver. ConfirmRefundRequest sends it under its
 * RefundReciever key, and the builder fills it through setReceiver.
 */
package com.cysario.fly.order.refund.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefundReceiverDTO implements Serializable {

    @SerializedName("Address")
    private String Address;
    @SerializedName("Name")
    private String Name;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

}
