package com.cysario.fly.order.refundatm;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.refund.model.ApiReturnTypeList;

import java.util.List;

/**
 * Picks the refund form of the confirm step from the refund types the server allows the order
 * (GetApiRefundTypeList): 1 cash (17Life 購物金), 2 credit card, 3 ATM. A card refund opens the
 * card form, else an ATM refund the ATM form; where cash is allowed its button shows, and cash
 * alone opens the cash form in place.
 */
public class CashRefundPresenter implements RefundFragmentPresenter {

    private static final int TYPE_CASH = 1;
    private static final int TYPE_CREDIT_CARD = 2;
    private static final int TYPE_ATM = 3;

    private RefundStepView view;
    private final ApiReturnTypeList refundTypes;
    private String orderId;
    private final String reason;

    public CashRefundPresenter(RefundStepView view, ApiReturnTypeList refundTypes, String orderId, String reason) {
        this.view = view;
        this.refundTypes = refundTypes;
        this.orderId = orderId;
        this.reason = reason;
    }

    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
        try {
            List<Integer> types = refundTypes == null ? null : refundTypes.getApiRefundTypeList();
            if (types == null || view == null) return;
            if (types.contains(TYPE_CASH)) {
                view.showRetry();
            }
            if (types.contains(TYPE_CREDIT_CARD)) {
                view.showEmpty();
            } else if (types.contains(TYPE_ATM)) {
                view.hideLoading();
            } else if (types.contains(TYPE_CASH)) {
                view.showLoading();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * 改退一七: the cash form opens in place.
     */
    @Override
    public void onCashClick() {
        if (view != null) view.showLoading();
    }

    @Override
    public void onComplete() {
        view = null;
    }
}
