/*
 * Enumerates the acceptance states of a received gift. Each state has an integer id, which Gson
 * reads from the string form of that id. A static map filled once at class load looks a state up
 * by id.
 */
package com.cysario.fly.mgm.receive.model;

import com.google.gson.annotations.SerializedName;

import java.util.EnumSet;
import java.util.HashMap;

public enum GiftAcceptTypeEnum {
    @SerializedName("-1")
    UNDEFINED(-1),
    @SerializedName("0")
    NEW(0),
    @SerializedName("1")
    ACCEPT(1),
    @SerializedName("2")
    REJECT(2),
    @SerializedName("3")
    CANCEL(3),
    @SerializedName("4")
    NOT_GIFT(4),
    @SerializedName("5")
    OVER_DUE(5);

    private static final HashMap<Integer, GiftAcceptTypeEnum> typeMap = new HashMap<>();

    static {
        for (GiftAcceptTypeEnum giftType : EnumSet.allOf(GiftAcceptTypeEnum.class)) {
            typeMap.put(giftType.getTypeId(), giftType);
        }
    }

    private int typeId;

    GiftAcceptTypeEnum(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Returns null, not UNDEFINED, for an id with no constant, e.g. 7.
     */
    public static GiftAcceptTypeEnum getStatusById(int code) {
        return typeMap.get(code);
    }

    public int getTypeId() {
        return typeId;
    }
}
