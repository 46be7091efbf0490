/*
 * Defines the calls that presenters make to drive the order-detail screen: rendering order data,
 * coupon panels, selection views, fetched codes, usage records and errors. It extends
 * ResultListener. The presenter's onResult and onCancel calls come from there, since this
 * interface does not declare them. In MgmOrderContentPresenter, every call happens inside a try
 * block or on the main-thread callbacks of its network requests.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.oldprojectcode.PponStore;
import com.cysario.fly.order.model.InvoiceDetailDTO;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.model.OrderEnums.OrderStatus;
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

public interface OrderContentView2 extends ResultListener {

    void dismissDialog();

    void hideProgress();

    void setButtonStates(boolean canContact, boolean needCall, boolean needBuy, boolean needInvoice, boolean canReceive, boolean canReceiver, boolean canPickupStore, boolean canRequestSign, boolean canInvoice);

    void setButtonsEnabled(boolean b, boolean isCancelRequest);

    void setRefreshEnabled(boolean isOverdue, boolean canUseMultipleCoupon);

    /**
     * MgmOrderContentPresenter passes R.string.order_name_mgm here, both after a fetch and when
     * binding a cached detail.
     */
    void setTitleRes(int titleRes);

    void showAtmDialog(AtmDataDTO atmData);

    void showAtmInfo(AtmDataDTO atmData);

    /**
     * Receives the available coupon list from the presenter's coupon data when it refreshes the
     * order status.
     */
    void showAvailableCoupons(ArrayList<OrderDTO> clist);

    void showBonusCoupons(int count, int giftCount);

    /**
     * The gift presenter passes the available count, the bonus count and true for the coffee
     * coupon types.
     */
    void showCoffeeCoupon(int count, int giftCount, boolean isSentSMS);

    void showContactInfo(String name, String mobile, String email);

    void showCount(int mgmCount);

    void showCouponActions(int count, int giftCount, boolean isSentSMS, boolean isFreeDealAuth);

    void showCouponDetail(CouponDataDTO couponGroup);

    void showCouponDialog(CouponDataDTO couponData);

    void showCouponList(String orderGuid, ArrayList<OrderDTO> orderList);

    void showCouponSection(String orderGuid, ArrayList<OrderDTO> orderList, int couponCount);

    /**
     * Opened when exactly one coupon is available, after its select count has been set to 1.
     */
    void showCouponSelect(CouponDataDTO data);

    void showDeliveryInfo(OrderDetailDTO dto);

    void showDepositCoupon(int count, int giftCount, boolean isSentSms);

    void showEmptyCoupons();

    void showEmptyState();

    /**
     * MgmOrderContentPresenter passes, in order, the HTTP status or -1 on a transport failure, the
     * server's code or -1000 when there is no usable body, and a message. The parameter names do
     * not describe these values.
     */
    void showError(int maxStoreCount, int minStoreCount, String sellerInfo);

    /**
     * Receives the presenter's coupon data and a new ArrayList of the barcodes returned by the
     * server.
     */
    void showFamiCodes(CouponDataDTO couponGroup, ArrayList<FamiCodeDTO> record);

    /**
     * Receives usage records built only from coupons whose used type is Used or FamilyMartCoffee.
     */
    void showFamiUseRecords(ArrayList<UseRecordDTO> records, CouponDataDTO couponGroup);

    /**
     * Receives the presenter's coupon data and a new ArrayList of the returned pincodes.
     */
    void showHiLifeCodes(CouponDataDTO couponGroup, ArrayList<HiLifeCodeDTO> mCachedData);

    void showInvoices(ArrayList<InvoiceDetailDTO> invoices);

    void showItemList(int roundNumber, String sticker, ArrayList<OrderItemDetailDTO> orderItemDetailList, int pinCode, boolean isShipping);

    void showLoading(String orderStatus, boolean isPapperless);

    /**
     * The gift presenter sends request error messages and server messages here. Order-detail load
     * failures go to showError instead.
     */
    void showMessage(String message);

    /**
     * Shown by the single-use flow when more than one coupon is available, with the coupon data
     * passed in.
     */
    void showMultiCouponSelect(CouponDataDTO data);

    /**
     * Shown by both selection flows when more than one coupon is available.
     */
    void showMultiSelect(CouponDataDTO data);

    void showOrderActions(OrderDetailDTO dto);

    void showOrderDesc(OrderDetailDTO orderSMSCount, String couponContent);

    void showOrderDetail(OrderDetailDTO dto);

    void showOrderHeader(OrderDetailDTO dto, String couponContent);

    void showOrderInfo2(OrderDetailDTO dto);

    void showOrderNote(OrderDetailDTO dto);

    void showOrderPrice(OrderDetailDTO dto);

    void showOrderRefund(OrderDetailDTO dto);

    void showOrderStatus(OrderDetailDTO dto);

    void showOrderSummary(String orderGuid, String couponName, String couponVerify, boolean isOverdue, int selectedQuantity);

    void showPayInfos(ArrayList<PayInfoDTO> payInfo, int credits);

    void showPaymentInfo(String refundMainId, boolean isATM, boolean isUnShipped, boolean isPaymentTransactionFail, boolean isRefunded, boolean canApply, ApiReturnTypeList billingModel, String orderGuid, String couponId);

    void showRefundLogs(ArrayList<OrdersRefundLogDTO> orderRefundLogs, String orderGuid, boolean crmMsg);

    void showRetry();

    void showShipDetail(String recipientName, String recipientAddress, String recipientPhone, OrderShipDTO pickupData);

    void showShipHistory(List<OrderShipHistoryDTO> shipHistoryList);

    void showShipInfo(OrderShipDTO shipData);

    void showShipStatus(OrderShipDTO pickupData);

    void showSingleCoupon(CouponDataDTO dto);

    /**
     * The gift presenter passes the order's isDisableSMS value as isSentSMS and false for
     * isFreeDealAuth.
     */
    void showSmsCoupon(int count, boolean isSentSMS, boolean isFreeDealAuth);

    void showStatusDetail(OrderDetailDTO orderDTO, OrderEnums.OrderStatus orderStatus);

    void showStatusMessage(OrderEnums.OrderStatus orderStatus, String couponName);

    void showStores(ArrayList<PponStore> pponStores);

    void showSubtitle(String orderGuid);

    void showTitle(String bid);

    /**
     * The gift presenter passes the order's type description as couponName.
     */
    void showToHouseStatus(OrderEnums.OrderStatus status, String couponName);

    /**
     * Receives records only for coupons marked Used, each carrying its own item name, sequence
     * number and code.
     */
    void showUseRecords(ArrayList<CouponGroupUseRecordDTO> records);
}
