/*
 * Enumerates gift lifecycle statuses. Each status carries an integer id that matches its Gson
 * string name, plus a label string. A static map built at class load resolves ids back to
 * constants.
 */
package com.cysario.fly.mgm.receive.model;

import com.google.gson.annotations.SerializedName;

import java.util.EnumSet;
import java.util.HashMap;

public enum GiftStatusEnum {
    @SerializedName("0")
    None(0, "無"),
    @SerializedName("1")
    New(1, "新禮物"),
    @SerializedName("2")
    Unused(2, "未使用"),
    @SerializedName("3")
    Used(3, "已使用"),
    @SerializedName("4")
    Overdue_Receive(4, "領取過期"),
    @SerializedName("5")
    Returned(5, "已退回"),
    @SerializedName("6")
    Overdue_Use(6, "兌換過期"),;

    private static final HashMap<Integer, GiftStatusEnum> statusMap = new HashMap<>();

    static {
        for (GiftStatusEnum giftStatus : EnumSet.allOf(GiftStatusEnum.class)) {
            statusMap.put(giftStatus.getTypeId(), giftStatus);
        }
    }

    private int typeId;
    private String trackingName;

    GiftStatusEnum(int typeId, String trackingName) {
        this.typeId = typeId;
        this.trackingName = trackingName;
    }

    /**
     * Returns null for an unknown id such as 7, while id 0 resolves to None.
     */
    public static GiftStatusEnum getStatusById(int type) {
        return statusMap.get(type);
    }

    public String getTrackingName() {
        return trackingName;
    }

    public int getTypeId() {
        return typeId;
    }
}
