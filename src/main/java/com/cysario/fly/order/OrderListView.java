/*
 * View side of the order list: receives the loaded orders or an error, plus ResultListener's
 * progress calls.
 */
package com.cysario.fly.order;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.order.model.MemberOrderListItemDTO;

import java.util.List;

public interface OrderListView extends ResultListener {
    void showOrderList(List<MemberOrderListItemDTO> coupon);

    void showMessage(int resId, int mode, String txt);
}
