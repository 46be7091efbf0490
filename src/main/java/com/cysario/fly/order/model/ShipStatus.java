package com.cysario.fly.order.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 出貨狀態: the code the server sends as a ship's status (ShigStatus, GoodsShipStatus).
 */
public enum ShipStatus {
    None(0),              // 未出貨
    ReadyToShip(1),       // 準備出貨
    Shipped(2),           // 已出貨
    StoreReceived(3),     // 已到店
    CustomerReceived(4),  // 已取貨
    PickupOverdue(5);     // 逾期未取

    private static final Map<Integer, ShipStatus> valueToType = new HashMap<Integer, ShipStatus>();
    static {
        for (ShipStatus type : EnumSet.allOf(ShipStatus.class)) {valueToType.put(type.getValue(), type);}
    }

    private int value;

    private ShipStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * An unknown code falls back to None, so this never returns null.
     */
    public static ShipStatus getKey(int value) {
        if (valueToType.containsKey(value))
            return valueToType.get(value);
        else
            return ShipStatus.None;
    }
}
