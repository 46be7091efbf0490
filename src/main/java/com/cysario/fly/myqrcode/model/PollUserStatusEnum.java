/*
 * Maps numeric polling status codes to named states. Gson uses the @SerializedName strings when
 * reading JSON, and getState does the same for plain ints.
 */
package com.cysario.fly.myqrcode.model;

import com.google.gson.annotations.SerializedName;

public enum PollUserStatusEnum {
    /**
     * Has no JSON name, so Gson never produces it directly. getState returns it for any unknown
     * code, for example 9.
     */
    Undefined(-1),
    @SerializedName("0") Waiting(0),
    @SerializedName("1") Start(1),
    @SerializedName("2") Agree(2),
    @SerializedName("3") TransactionFail(3),
    @SerializedName("4") Complete(4),
    @SerializedName("5") TokenExpired(5);

    private int mValue;

    PollUserStatusEnum(int value) {
        this.mValue = value;
    }

    /**
     * A linear scan over values(); for example, getState(4) returns Complete.
     */
    public static PollUserStatusEnum getState(int value) {
        for (PollUserStatusEnum state : PollUserStatusEnum.values()) {
            if (value == state.getValue()) {
                return state;
            }
        }
        return Undefined;
    }

    public int getValue() {
        return mValue;
    }
}
