package com.cysario.fly.order.ordercontent;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.oldprojectcode.PponStore;
import com.cysario.fly.order.model.InvoiceDetailDTO;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.model.OrderEnums$OrderStatus;
import com.cysario.fly.order.model.OrderItemDetailDTO;
import com.cysario.fly.order.model.OrderShipDTO;
import com.cysario.fly.order.model.OrderShipHistoryDTO;
import com.cysario.fly.order.model.OrdersRefundLogDTO;
import com.cysario.fly.order.model.PayInfoDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.HiLifeCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.UseRecordDTO;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.order.ordercontent.model.CouponGroupUseRecordDTO;
import com.cysario.fly.order.refund.model.ApiReturnTypeList;
import com.cysario.fly.pay.model.AtmDataDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * View contract for order content screens, driven by presenters such as MgmOrderContentPresenter.
 */
public interface OrderContentView2 extends ResultListener {
    void showMultiSelect(CouponDataDTO couponDataDTO);

    void showRetry();

    void showEmptyState();

    /**
     * As MgmOrderContentPresenter reports them, httpCode is -1 when no response arrived, and
     * apiCode is -1000 when there was no API body to read.
     */
    void showError(int httpCode, int apiCode, String apiMessage);

    /**
     * Despite the parameter name, MgmOrderContentPresenter passes user-facing text here, such as
     * error and server messages.
     */
    void showMessage(String orderGuid);

    void showOrderInfo(OrderDetailDTO orderDetailDTO, String orderGuid);

    void showRefundLogs(ArrayList<OrdersRefundLogDTO> refundLogs, String orderGuid, boolean isTravelProduct);

    /**
     * MgmOrderContentPresenter always passes true for isGift here.
     */
    void showCoffeeCoupon(int availableCouponCount, int bonusCouponCount, boolean isGift);

    void showStatusMessage(OrderEnums$OrderStatus orderStatus, String orderTypeDesc);

    /**
     * Records cover only coupons marked Used, so the list may be empty.
     */
    void showUseRecords(ArrayList<CouponGroupUseRecordDTO> records);

    void showPaymentInfo(String orderGuid, boolean isTravelProduct, boolean isBillFail, boolean isShowInvoiceGuideLink, boolean isShowCreditNote, boolean isB2BCoupon, ApiReturnTypeList returnTypeList, String invoicesUrl, String invoicesSntClickEvent);

    void showCouponFragment(String orderGuid, boolean isGift);

    void showCouponActions(int availableCouponCount, int bonusCouponCount, boolean isCoffeeCoupon, boolean isB2B);

    void showTitle(String orderName);

    void showSubtitle(String orderNo);

    void setRefreshEnabled(boolean isEnable, boolean needCallApi);

    void showOrderRefund(OrderDetailDTO orderDetail);

    void showCouponList(String couponTitle, ArrayList<OrderDTO> orderDTOS);

    /**
     * MgmOrderContentPresenter calls this only when the order has at least one coupon.
     */
    void showAvailableCoupons(ArrayList<OrderDTO> availableCoupons);

    void showCouponSelect(CouponDataDTO couponData);

    void showSingleCoupon(CouponDataDTO couponData);

    /**
     * useRecords holds only coupons whose used type counts as used, so it may be empty.
     */
    void showFamiUseRecords(ArrayList<UseRecordDTO> useRecords, CouponDataDTO couponData);

    /**
     * famiCodes is the server's data list as returned, and couponData is the presenter's current
     * coupon data.
     */
    void showFamiCodes(CouponDataDTO couponData, ArrayList<FamiCodeDTO> famiCodes);

    /**
     * hiLifeCodes is the server's data list as returned, with the same couponData as
     * showFamiCodes.
     */
    void showHiLifeCodes(CouponDataDTO couponData, ArrayList<HiLifeCodeDTO> hiLifeCodes);

    void showDepositCoupon(int availableCouponCount, int bonusCouponCount, boolean isGift);

    void showBonusCoupons(int availableCouponCount, int bonusCouponCount);

    void showMultiCouponSelect(CouponDataDTO couponData);

    /**
     * MgmOrderContentPresenter always passes false for isGift here.
     */
    void showSmsCoupon(int availableCouponCount, boolean disableSMS, boolean isGift);

    void showOrderDesc(OrderDetailDTO orderDetailDTO, String orderName);

    void showOrderNote(OrderDetailDTO orderDetailDTO);

    void showPriceHeader(OrderDetailDTO orderDetailDTO);

    void showPriceDetail(OrderDetailDTO detailDTO);

    void showOrderStoreInfo(ArrayList<PponStore> pponStores);

    void showOrderContactInfo(String name, String phone, String address);

    void showWMSShipHistory(List<OrderShipHistoryDTO> shipHistoryList);

    void showOrderShipInfo(OrderShipDTO shipInfo);

    void showOrderShipDetail(String title, String message, String name, OrderShipDTO shipInfo);

    void showInvoices(ArrayList<InvoiceDetailDTO> invoiceDetailDTOS);

    void showOrderShipStatus(OrderShipDTO shipInfo);

    void setTitleRes(int title);

    void showCount(int count);

    void hideProgress();

    void showToHouseStatus(OrderEnums$OrderStatus orderStatus, String orderTypeDesc);

    void showPayInfoSubFragment(ArrayList<PayInfoDTO> payInfos, int count);

    void showAtmInfo(AtmDataDTO atmData);

    void showAtmDialog(AtmDataDTO atmData);

    void setButtonsEnabled(boolean retryButtonEnable, boolean shipButtonEnable);

    void showDialog(CouponDataDTO couponData);

    void dismissDialog();

    void setButtonStates(boolean isGoMgm, boolean returnButtonEnable, boolean refreshButtonEnable, boolean hideInvoiceButton, boolean sendButtonEnable, boolean hideRetryButton, boolean showInvoiceHint, boolean showAtmHint, boolean isTravelProduct);

    void showEmptyCoupons();

    void showStatusDetail(OrderDetailDTO orderDetail, OrderEnums$OrderStatus orderStatus);

    void showCouponListAt(String couponTitle, ArrayList<OrderDTO> orderDTOS, int position);

    void showCouponDetail(CouponDataDTO couponData);

    void showOrderItemDetail(int totalAmount, String orderGuid, ArrayList<OrderItemDetailDTO> orderItemDetailDTOs, int freight, boolean isCg);

    void showOrderHeader(String text, String subText, String extraText, boolean visible, int count);

    void showOrderSummary(OrderDetailDTO orderDetail);

    void showOrderProducts(OrderDetailDTO orderDetail);

    void showOrderFooter(OrderDetailDTO orderDetail);

    void showOrderActions(OrderDetailDTO orderDetail);
}
