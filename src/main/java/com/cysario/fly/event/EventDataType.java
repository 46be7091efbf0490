/*
 * Maps integer node types to event kinds, with 0 a single event and 1 a curation list.
 */
package com.cysario.fly.event;

public enum EventDataType {
    SingleEvent(0),             // 單一促案
    CurationList(1);            // 策展頁(Curation)

    private int value;

    EventDataType(int value) {
        this.value = value;
    }

    /**
     * Any value other than 0 or 1 returns null, so callers must check the result.
     */
    public static EventDataType fromProductNodeType(int nodeProductNodeType) {
        switch (nodeProductNodeType) {
            case 0:
                return SingleEvent;
            case 1:
                return CurationList;
            default:
                return null;
        }
    }

    public int getValue() {
        return value;
    }
}
