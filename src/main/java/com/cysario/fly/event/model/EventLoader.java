package com.cysario.fly.event.model;

import com.cysario.fly.callback.LoadCallback;

/**
 * Loads an event's data for the event screen and hands it to the callback set last: the events
 * (EventListCallback), an event's deals (EventProductsCallback) or its coupon sellers
 * (EventCouponsCallback).
 */
public interface EventLoader {
    void setCallback(LoadCallback<?> callback);

    void load();

    void loadProducts(int eventId);

    void loadCoupons(int eventId);
}
