/*
 * Pairs each behavior type id with a display name and resolves ids through a map filled in the
 * static initializer, which runs after every constant exists.
 */
package com.cysario.fly.deal;

import com.cysario.fly.app.utility.LogUtils;

import java.util.EnumSet;
import java.util.HashMap;

public enum BehaviorTypeEnum {

    CysarioPpon(1, "一般好康"),
    FamilyMart(2, "全家"),
    Piin(3, "品生活"),
    ShinKong(4, "新光三越")
    ;

    private int typeId;
    private String typeName;

    BehaviorTypeEnum(int typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    private static final HashMap<Integer,BehaviorTypeEnum> idLookup = new HashMap<Integer,BehaviorTypeEnum>();

    static
    {
        for(BehaviorTypeEnum s : EnumSet.allOf(BehaviorTypeEnum.class)) {
            idLookup.put(s.getTypeId(), s);
        }
    }

    public static BehaviorTypeEnum getBehaviorTypeById(int typeId)
    {
        // Returns null for an id with no constant, such as 5.
        return idLookup.get(typeId);
    }

    public static String getTrackingNameById(int typeId) {
        // An unknown id makes the lookup null, so getTypeName throws. The exception is logged and
        // the id goes into a fallback string, e.g. 7 gives "UnknowBehaviorType:7".
        try {
            return idLookup.get(typeId).getTypeName();
        } catch (Exception e) {
            LogUtils.logException(e);
            return "UnknowBehaviorType:" + typeId;
        }
    }
}
