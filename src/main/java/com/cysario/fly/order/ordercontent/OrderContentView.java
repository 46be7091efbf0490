package com.cysario.fly.order.ordercontent;

import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.model.OrderShipDTO;

/**
 * What the order content screen asks of its presenter (OrderContentPresenter, MgmOrderContentPresenter):
 * loading the order, and one action for each link and button of the screen. onComplete ends it.
 */
public interface OrderContentView extends Runnable2 {

    OrderDetailDTO getOrderDetail();

    /** Loads the order (or, for a gift, the gift) by its guid or access code. */
    void showMessage(String orderGuid);

    void showOrderDetail();

    void showSmsSent();

    void showInvoices();

    void showEmptyState();

    void onSmsCanceled();

    void showOrderTotal();

    void closeView();

    void hideCouponList();

    void showPaymentError();

    void requestExchange();

    void showRetryButton();

    void contactCustomerService();

    void updateCouponCount();

    void enableSendButton();

    void clearInputs();

    void navigateBack();

    void showShipInfo();

    void showCouponDialog();

    void hideLoading();

    void showLoadingIndicator();

    void showSendSuccess();

    void showTitle();

    void refreshOrderStatus();

    void updateShipment(OrderShipDTO orderShipDTO);

    void showSmsDialog(String shipNo, String orderGuid);

    void displayShipment(OrderShipDTO orderShipDTO);

    void showOrderList();

    void hideOrderList();
}
