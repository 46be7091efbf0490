/*
 * Holds group-coupon counts. The fields carry no SerializedName, so Gson maps them by their exact
 * names: MaxGroup, BoughtQuantity and FreeQuantity.
 */
package com.cysario.fly.pay.model;

import java.io.Serializable;

public class GroupCouponInfoDTO implements Serializable {
    public int getBoughtQuantity() {
        return BoughtQuantity;
    }

    public int getFreeQuantity() {
        return FreeQuantity;
    }

    public int getMaxGroup() {
        return MaxGroup;
    }

    /**
     * Derived from two fields: BoughtQuantity 3 and MaxGroup 4 give 12, and the result stays 0
     * while either is unset.
     */
    public int getMaxQuantity() {
        return BoughtQuantity * MaxGroup;
    }

    private int MaxGroup = 0;
    private int BoughtQuantity = 0;
    private int FreeQuantity = 0;
}
