/*
 * Actions the order tab screen sends to its presenter; onComplete, inherited from Runnable2, ends
 * the presenter's pending work.
 */
package com.cysario.fly.order;

import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.order.model.MemberOrderListItemDTO;

public interface OrderListTabPresenter extends Runnable2{
    void setFilter(int type, int segment);

    void retry();

    void openOrder(MemberOrderListItemDTO order);
    
    void refresh();

    void setSegment(int segment);

    void showInfoDialog();
}
