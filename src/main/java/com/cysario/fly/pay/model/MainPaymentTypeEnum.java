/*
 * Lists the main payment methods, each tied to a numeric code, and converts an int code back to
 * its constant with getType.
 */
package com.cysario.fly.pay.model;

public enum MainPaymentTypeEnum {
    None(0),
    CreditCard(1),
    ATM(2),
    LinePay(3),
    TaishinPay(4),
    ApplePay(5),
    Masterpass(6),
    FamilyIsp(7),
    SevenIsp(8),

    ;

    /**
     * Linear scan over values(). Any code not listed, such as 9 or -1, returns None instead of
     * throwing.
     */
    public static MainPaymentTypeEnum getType(int code){
        for (MainPaymentTypeEnum result: MainPaymentTypeEnum.values()) {
            if(code == result.getValue()){
                return result;
            }
        }
        return None;
    }

    private MainPaymentTypeEnum(int value){
        this.value = value;
    }

    int value;

    /**
     * Package-private, so code outside this package cannot read the numeric code.
     */
    int getValue(){
        return value;
    }
}
