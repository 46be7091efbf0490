/*
 * Maps integer codes to navigation targets and back. A static map is filled once at class load, so
 * getKey resolves a code with one hash lookup.
 */
package com.cysario.fly.deal;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AnywhereDoorEnum {
    Test(-2),
    Self(-1),
    DealList(10),
    DealContent(11),
    Login(20),
    Login17LifeActivity(21),
    LoginPezActivity(22),
    LoginFacebookActivity(23),
    RegistPrivate(35),
    RegistService(36),
    Orders(40),
    OrdersDetail(42),
    ;
    private int value;


    private static final Map<Integer, AnywhereDoorEnum> valueLookup = new HashMap<>();

    static
    {
        for (AnywhereDoorEnum s : EnumSet.allOf(AnywhereDoorEnum.class))
            valueLookup.put(s.getValue(), s);
    }

    AnywhereDoorEnum(int v) {
        value = v;
    }

    /**
     * Unknown codes fall back to Test, so this never returns null. For example, getKey(99) yields
     * Test and getKey(40) yields Orders.
     */
    public  static AnywhereDoorEnum getKey(int v) {
        AnywhereDoorEnum e = valueLookup.get(v);
        if (e == null) e = Test;
        return e;
    }
    public int getValue() {
        return value;
    }
}
