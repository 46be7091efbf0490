/*
 * Enum mapping a notification value name string to its constant, falling back to Unknown.
 */
package com.cysario.fly.crm.model;

public enum  NtfyValueType {
    Service("Service"),
    Unknown("UnKnown");

    private String name;

    NtfyValueType(String name) {
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public static NtfyValueType getType(String strName) {
        NtfyValueType result = Unknown;
        for(NtfyValueType item: NtfyValueType.values()){
            // Case-sensitive match through equals; a null or unmatched name, such as "service",
            // returns Unknown.
            if(item.getName().equals(strName)){
                result = item;
                break;
            }
        }
        return result;
    }
}
