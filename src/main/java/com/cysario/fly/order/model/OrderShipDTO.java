/*
 * Holds one shipment of an order as Gson reads it: ship number, carrier name and site, pickup
 * store, delivery type, status code and received time. OrderDetailDTO holds it both as a single
 * ShipDTO and inside its ShipDTOs list.
 */
package com.cysario.fly.order.model;

import com.cysario.fly.pay.model.PickupStoreDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Shipping of an order: carrier, ship number, pickup store and status.
 */
public class OrderShipDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("ShipNo")
    private String mShipNo;

    @SerializedName("ShipCompanyName")
    private String mShipCompanyName;

    @SerializedName("ShipWebsite")
    private String mShipWebsite;

    /**
     * Null when the key is absent.
     */
    @SerializedName("PickupStore")
    private PickupStoreDTO mPickupStore;

    @SerializedName("ProductDeliveryType")
    private int mProductDeliveryType;

    /**
     * A raw ShipStatus code bound to the key "ShigStatus"; ShipStatus.getKey maps it and turns
     * unknown codes into None.
     */
    @SerializedName("ShigStatus")
    private int mShigStatus;

    /**
     * Kept as the raw string with no formatting getter.
     */
    @SerializedName("CustomerReceivedTime")
    private String mCustomerReceivedTime;

    public String getShipNo() {
        return mShipNo;
    }

    public String getShipCompanyName() {
        return mShipCompanyName;
    }

    public String getShipWebsite() {
        return mShipWebsite;
    }

    public PickupStoreDTO getPickupStore() {
        return mPickupStore;
    }

    public int getProductDeliveryType() {
        return mProductDeliveryType;
    }

    public int getShigStatus() {
        return mShigStatus;
    }

    public String getCustomerReceivedTime() {
        return mCustomerReceivedTime;
    }
}
