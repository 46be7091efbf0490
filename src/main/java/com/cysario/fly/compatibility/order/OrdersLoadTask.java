package com.cysario.fly.compatibility.order;

import android.app.Activity;

import com.cysario.fly.order.model.OrderEnums.OrderFilterType;
import com.teldebex.e7plife.common.account.AccountLoginHelper;

/**
 * Loads OrdersActivity's list of orders of one filter type. The server the app talks to offers no
 * list of orders by filter type in this older form (OrderService has none), so the load reports
 * failure through the screen's error dialog.
 */
class OrdersLoadTask {

    private final Activity activity;
    private final OrdersActivity screen;

    OrdersLoadTask(Activity activity, OrdersActivity screen, AccountLoginHelper memberManager,
                   OrderFilterType filterType, boolean latestOnly) {
        this.activity = activity;
        this.screen = screen;
    }

    void execute() {
        if (!activity.isFinishing()) {
            screen.showError(null);
        }
    }
}
