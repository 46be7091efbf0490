/*
 * Enumerates the kinds of friend a gift can be sent to. Each kind pairs a numeric id with a
 * display string, which is empty for the first three. A lookup table built once at class load
 * turns a numeric id back into a constant.
 */
package com.cysario.fly.mgm.model;

import com.google.gson.annotations.SerializedName;

import java.util.EnumSet;
import java.util.HashMap;

public enum FriendTypeEnum {
    /**
     * Gson reads and writes these constants as the JSON strings "-1" to "3", not as their names.
     */
    @SerializedName("-1") Undefined(-1, ""),
    @SerializedName("0") Email(0, ""),
    @SerializedName("1") Phone(1, ""),
    @SerializedName("2") Facebook(2, "Facebook message"),
    @SerializedName("3") Line(3, "Line message");
    
    private int typeId;
    private String value;
    /**
     * Filled in the static block below, one entry per constant keyed by typeId.
     */
    private static final HashMap<Integer, FriendTypeEnum> typeMap = new HashMap<Integer, FriendTypeEnum>();
    

    static {
        for (FriendTypeEnum fte : EnumSet.allOf(FriendTypeEnum.class)) {
            typeMap.put(fte.getTypeId(), fte);
        }
    }
    
    /**
     * Returns null for an id with no constant; for example, 7 yields null.
     */
    public static FriendTypeEnum getFriendTypeById(int id) {
		return typeMap.get(id);
	}
    
    private FriendTypeEnum(int typeId, String value){
        this.typeId = typeId;
        this.value = value;
    }

    public int getTypeId() {
        return typeId;
    }
    public String getValue() {
        return value;
    }
}
