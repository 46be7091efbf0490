/*
 * Maps integer trade status codes to constants. getStatus scans all values and falls back to
 * Failure for any unknown code, so 9 yields Failure.
 */
package com.cysario.fly.e7lifepay.model;

public enum TradeStatusEnum {

    Ready(0),
    Success(1),
    Failure(2),
    Return(3);

    private int mValue;

    TradeStatusEnum(int value) {
        this.mValue = value;
    }

    public static TradeStatusEnum getStatus(int intValue) {
        for (TradeStatusEnum theStatus : TradeStatusEnum.values()) {
            if (intValue == theStatus.getValue()) {
                return theStatus;
            }
        }
        return TradeStatusEnum.Failure;
    }

    public int getValue() {
        return mValue;
    }
}
