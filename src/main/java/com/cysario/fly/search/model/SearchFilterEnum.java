/*
 * Maps the integer codes 0 to 4 of the search sort orders to constants and back. An unknown or
 * unparsable code falls back to Latest, and toString yields the numeric code.
 */
package com.cysario.fly.search.model;

import com.cysario.fly.app.utility.LogUtils;

public enum SearchFilterEnum {
    /** 最新上架 **/
    Latest(0),
    /** 銷售熱銷 **/
    Sold(1),
    /** 當前最優惠 **/
    Discount(2),
    /** 從高到低 **/
    PriceHighToLow(3),
    /** 從低到高 **/
    PriceLowToHigh(4);

    private int mValue;

    SearchFilterEnum(int value) {
        mValue = value;
    }

    public static SearchFilterEnum getState(int value){
        for (SearchFilterEnum state : SearchFilterEnum.values()) {
            if (value == state.getValue()) {
                return state;
            }
        }
        return SearchFilterEnum.Latest;
    }

    /**
     * A parse failure is logged and yields Latest. For example, "7" parses but matches no
     * constant, so it also returns Latest.
     */
    public static SearchFilterEnum getState(String value){
        int intValue;
        try{
            intValue = Integer.parseInt(value);
        } catch (Exception ex){
            LogUtils.logException(ex);
            return SearchFilterEnum.Latest;
        }

        for (SearchFilterEnum state : SearchFilterEnum.values()) {
            if (intValue == state.getValue()) {
                return state;
            }
        }
        return SearchFilterEnum.Latest;
    }

    public int getValue() {
        return mValue;
    }


    /**
     * Returns the numeric code as text rather than the constant name; for example, PriceHighToLow
     * gives "3".
     */
    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
