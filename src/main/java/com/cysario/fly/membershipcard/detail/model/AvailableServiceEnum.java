/*
 * Maps integer service codes to enum constants in both directions. Gson reads and writes the
 * quoted codes through @SerializedName, and a table filled once at class load lets
 * getServiceTypeByValue turn an int back into its constant.
 */
package com.cysario.fly.membershipcard.detail.model;

import com.google.gson.annotations.SerializedName;

import java.util.EnumSet;
import java.util.HashMap;

public enum AvailableServiceEnum {
    @SerializedName("-1") Undefined(-1),
    @SerializedName("0") Card(0),
    @SerializedName("1") Point(1),
    @SerializedName("2") Deposit(2);

    private int value;
    private static final HashMap<Integer, AvailableServiceEnum> valueLookup = new HashMap<Integer, AvailableServiceEnum>();

    static {
        for (AvailableServiceEnum ase : EnumSet.allOf(AvailableServiceEnum.class))
            valueLookup.put(ase.getValue(), ase);
    }

    AvailableServiceEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code without a constant, such as 5, returns null rather than Undefined; only -1 maps to
     * Undefined.
     */
    public static AvailableServiceEnum getServiceTypeByValue(int value) {
        return valueLookup.get(value);
    }
}
