/*
 * Maps display type ids 0 through 4 to constants through a map filled once at class load.
 */
package com.cysario.fly.deal;

import java.util.EnumSet;
import java.util.HashMap;

public enum DiscountDisplayTypeEnum {

    Type0(0),
    Type1(1),
    Type2(2),
    Type3(3),
    Type4(4)
    ;

    private int typeId;

    DiscountDisplayTypeEnum(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    private static final HashMap<Integer,DiscountDisplayTypeEnum> idLookup = new HashMap<Integer,DiscountDisplayTypeEnum>();

    static
    {
        for(DiscountDisplayTypeEnum s : EnumSet.allOf(DiscountDisplayTypeEnum.class)) {
            idLookup.put(s.getTypeId(), s);
        }
    }

    /**
     * Returns null for ids outside 0 to 4, such as -1 or 5, so callers must check the result
     * before use.
     */
    public static DiscountDisplayTypeEnum getDiscountDisplayTypeById(int typeId)
    {
        return idLookup.get(typeId);
    }
}
