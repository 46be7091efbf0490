/*
 * Maps the numeric result codes of a payment reply to named outcomes: Success is 0, the errors run
 * from 1 to TimeOut at 16, and UnKnownError is -17. getEnum turns a raw code into its constant,
 * and getValue gives the number back.
 */
package com.cysario.fly.pay.model;

public enum PayReplyCodeEnum {
    Success(0),
    ApiUserIdError(1),
    InputError(2),
    UserNoSignIn(3),
    PaymentError(4),
    MobileOsTypeError(5),
    InputInvalid(6),
    DataNotExist(7),
    Error(8),
    DiscountCodeError(9),
    DealTypeError(10),
    ATMDealsFull(11),
    CreditcardInfoError(12),
    OutofLimitOrderError(13),
    DealClosed(14),
    DiscountCodeIsUsed(15),
    TimeOut(16),
    /**
     * -17 is also what getEnum returns for any unlisted code, so a real -17 from the server looks
     * the same as an unrecognised code.
     */
    UnKnownError(-17),
    ;

    /**
     * Linear scan by numeric code. Any code not listed here, including other negatives, maps to
     * UnKnownError.
     */
    public static PayReplyCodeEnum getEnum(int code){
        for (PayReplyCodeEnum result:values()) {
            if(result.getValue() == code)
                return result;
        }
        return UnKnownError;
    }

    PayReplyCodeEnum(int aValue){
        mValue = aValue;
    }

    /**
     * Public, unlike MainPaymentTypeEnum.getValue, so callers outside the package can read the raw
     * code.
     */
    public int getValue() {
        return mValue;
    }

    int mValue;
}
