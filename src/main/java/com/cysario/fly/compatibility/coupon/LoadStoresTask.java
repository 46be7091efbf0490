package com.cysario.fly.compatibility.coupon;

import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEventStore;

import java.util.Collections;
import java.util.Comparator;

/**
 * Readies CouponContentStoreListActivity's stores: nearest first when the event was loaded with
 * a location (is_locate), then shows the list.
 */
class LoadStoresTask {
    private final CouponContentStoreListActivity activity;

    LoadStoresTask(CouponContentStoreListActivity activity) {
        this.activity = activity;
    }

    void execute() {
        if (activity.storeList == null) return;
        if (activity.isLocate) {
            Collections.sort(activity.storeList, new Comparator<ApiVoucherEventStore>() {
                @Override
                public int compare(ApiVoucherEventStore a, ApiVoucherEventStore b) {
                    return Double.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        activity.setupStoreList();
    }
}
