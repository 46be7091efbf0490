/*
 * Transaction type constants, each carrying an int code; @SerializedName lets Gson read them from
 * the JSON values -1 to 2. A static map built once from all constants gives reverse lookup by int.
 */
package com.cysario.fly.membershipcard.detail.model;

import com.google.gson.annotations.SerializedName;

import java.util.EnumSet;
import java.util.HashMap;

public enum TransitionTypeEnum {
    @SerializedName("-1")
    Undefined(-1),
    @SerializedName("0")
    Purchase(0),
    @SerializedName("1")
    Exchange(1),
    @SerializedName("2")
    Edit(2);

    private int value;
    private static final HashMap<Integer, TransitionTypeEnum> valueMap;

    static {
        // Enum constants are initialised before this block, so getValue is already set; a
        // duplicate code would let the later constant win.
        valueMap = new HashMap<Integer, TransitionTypeEnum>();
        for (TransitionTypeEnum tte : EnumSet.allOf(TransitionTypeEnum.class)) {
            valueMap.put(tte.getValue(), tte);
        }
    }
    TransitionTypeEnum(int value) {
        this.value = value;
    }

    public static TransitionTypeEnum getEnumByValue(int value) {
        TransitionTypeEnum tte = valueMap.get(value);
        // Unknown codes fall back to Undefined rather than null, for example 5 gives Undefined.
        return tte == null ? Undefined : tte;
    }

    public int getValue() {
        return this.value;
    }
}
