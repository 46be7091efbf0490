package com.cysario.fly.order;

/**
 * Loads the order groups for an OrderView.
 */
public interface OrderPresenter {

    void setView(OrderView view);

    void loadOrders(boolean latestOrder);
}
