/*
 * Holds one item line of an order (name, unit price, quantity) read by Gson from OrderDetailList.
 */
package com.cysario.fly.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item line of an order: name, price and quantity.
 */
public class OrderItemDetailDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("ItemName")
    private String mItemName;

    /**
     * Price and quantity are ints that become 0 when absent; any line total is computed by the
     * caller.
     */
    @SerializedName("Price")
    private int mPrice;

    @SerializedName("Quantity")
    private int mQuantity;

    public String getItemName() {
        return mItemName;
    }

    public int getPrice() {
        return mPrice;
    }

    public int getQuantity() {
        return mQuantity;
    }
}
