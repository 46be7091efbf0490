/*
 * Enumerates the delivery methods with integer codes 0 to 2. getType maps a code back by linear
 * search and returns Home for any unknown code, such as 5 or -1.
 */
package com.cysario.fly.pay.model;

import java.io.Serializable;

public enum ProductDeliveryType implements Serializable {
    Home(0),    // 宅配
    Fami(1),    // 全家
    SevenEleven(2);  // 7-11

    int value;

    ProductDeliveryType(int value) {
        this.value = value;
    }

    public static ProductDeliveryType getType(int type) {
        for (ProductDeliveryType deliveryType : values()) {
            if (type == deliveryType.getValue()) {
                return deliveryType;
            }
        }
        return Home;
    }

    public int getValue() {
        return value;
    }
}
