/*
 * Two kinds of event mapped from an integer template type: 5 selects Coupon, and every other value
 * falls back to Product.
 */
package com.cysario.fly.event.model;

public enum EventType {
    Product,
    Coupon;

    public static EventType fromTemplateType(int templateType) {
        EventType eventType;
        switch (templateType) {
            case 5:
                eventType = Coupon;
                break;

            default:
                eventType = Product;
                break;
        }

        return eventType;
    }
}
