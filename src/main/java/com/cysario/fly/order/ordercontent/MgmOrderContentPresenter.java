/*
 * Runs the order-detail screen for an order that arrives as a gift, as a subclass of
 * OrderContentPresenter that overrides its screen hooks. When no order detail is cached, it loads
 * one through mgmService.getGiftItem, then fills in status and coupon counts and stores the result
 * in the base presenter. After that it binds the detail with the guid given to the constructor.
 * Coupon actions read the base presenter's coupon data. Depending on how many coupons are
 * available, they open a single or multi selection view, or fetch HiLife pincodes or FamilyMart
 * barcodes. Network calls run on the io scheduler and report back on the Android main thread.
 * Every exception is logged and never rethrown.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.receive.model.ReceiveGiftRequest;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.model.OrderEnums.CouponType;
import com.cysario.fly.order.model.OrderEnums.CouponUsedType;
import com.cysario.fly.order.model.OrderEnums.DeliveryType;
import com.cysario.fly.order.model.OrderEnums.OrderStatus;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.HiLifeCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.UseRecordDTO;
import com.cysario.fly.order.ordercontent.model.Cancelable;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.order.ordercontent.model.CouponGroupUseRecordDTO;
import com.cysario.fly.order.ordercontent.model.ModelCallback;
import com.cysario.fly.order.refund.model.ApiReturnTypeCall;
import com.cysario.fly.mgm.receive.model.MgmOrderDetailDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MgmOrderContentPresenter extends OrderContentPresenter {

    /**
     * The same object as the view handed to the base constructor, kept with its OrderContentView2
     * type so the gift-specific view calls can be made on it directly.
     */
    private OrderContentView2 mgmView;
    /**
     * The guid passed to the constructor. It is sent as the asCode argument of both code fetches
     * and is always the guid used with bindOrderDetail, whatever guid is passed to showMessage.
     */
    private String mgmOrderGuid;
    /**
     * Released in onComplete before the base class completes; null is allowed and skips the
     * release.
     */
    ReceiveGiftRequest subscription;

    public MgmOrderContentPresenter(OrderContentView2 view, Cancelable cancelable, ApiReturnTypeCall returnTypeCall, ReceiveGiftRequest subscription, ModelCallback callback, OrderDetailDTO orderDetailDTO, String orderGuid) {
        // The base presenter receives null as its third argument. A non-null orderDetailDTO passed
        // here means showMessage can bind at once, with no fetch.
        super(view, cancelable, null, returnTypeCall, callback, orderDetailDTO);
        this.mgmView = view;
        this.mgmOrderGuid = orderGuid;
        this.subscription = subscription;
    }

    /**
     * Shows the selection view for the base presenter's coupon data. Null data, or data with no
     * available coupons, shows nothing. The gift flag is cleared before either view is shown.
     */
    private void handleAvailableCoupons(CouponDataDTO couponDataDTO) {
        try {
            if (couponDataDTO != null && couponDataDTO.getAvailableCouponCount() > 0) {
                int availableCount = getCouponData().getAvailableCouponCount();
                getCouponData().setIsGift(false);
                // For example, 3 available coupons open the multi-select view. With exactly 1, the
                // select count is set to 1 first, so the single-select view opens with that coupon
                // preselected.
                if (availableCount > 1) {
                    mgmView.showMultiSelect(getCouponData());
                } else if (availableCount > 0) {
                    couponDataDTO.setSelectCount(1);
                    mgmView.showCouponSelect(getCouponData());
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Starts using the coupons when the order has both total and available coupons. If exactly one
     * is available, the code fetch begins at once. If more are available, the user picks in the
     * multi-coupon view. A count of zero does nothing.
     */
    private void handleSingleCouponUse(CouponDataDTO couponDataDTO) {
        try {
            int totalCount = getCouponData().getTotalCouponCount();
            int availableCount = getCouponData().getAvailableCouponCount();
            getCouponData().setIsGift(false);
            if (availableCount > 0 && totalCount > 0) {
                if (availableCount == 1) {
                    // Puts the view into its waiting state before the request. The fetch callback
                    // ends it through onCancel.
                    mgmView.onResult("", false);
                    if (couponDataDTO.getCouponType() == OrderEnums.CouponType.HiLifeCoffee) {
                        // HiLife coffee uses a separate endpoint that takes no coupon type. The
                        // quantity is passed as the string "1".
                        fetchHiLifeCodes(couponDataDTO.getOrderGuid(), "1", mgmOrderGuid);
                    } else {
                        // The coupon type is sent as its enum ordinal, so reordering
                        // OrderEnums.CouponType changes the value the server receives. The
                        // quantity here is always 1.
                        fetchFamiCodes(couponDataDTO.getOrderGuid(), couponDataDTO.getCouponType().ordinal(), 1, mgmOrderGuid);
                    }
                    // Recorded when the fetch is started, not when it succeeds, so a failed fetch
                    // is still counted as a ticket check.
                    AnalyticsTracker.trackTicketCheck(couponDataDTO.getCouponName(), couponDataDTO.getBusinessHourGuid(), availableCount);
                } else {
                    mgmView.showMultiCouponSelect(couponDataDTO);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Works like handleAvailableCoupons, but the one-coupon case opens showSingleCoupon instead of
     * showCouponSelect.
     */
    private void handleCouponSelect(CouponDataDTO couponDataDTO) {
        try {
            if (couponDataDTO != null && couponDataDTO.getAvailableCouponCount() > 0) {
                int availableCount = couponDataDTO.getAvailableCouponCount();
                getCouponData().setIsGift(false);
                if (availableCount > 1) {
                    mgmView.showMultiSelect(getCouponData());
                } else if (availableCount > 0) {
                    couponDataDTO.setSelectCount(1);
                    mgmView.showSingleCoupon(getCouponData());
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Requests FamilyMart group barcodes for a gift order. The integer arguments are sent as
     * decimal strings.
     */
    private void fetchFamiCodes(String orderGuid, int couponType, int quantity, String asCode) {
        // subscribeOn(io) moves the request off the main thread, and observeOn(mainThread) brings
        // the callbacks back to it, so the view can be touched directly inside them.
        ServiceRegistry.getInstance().orderService.getFamiGroupBarcodeByGift(orderGuid, Integer.toString(couponType), Integer.toString(quantity), asCode)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<FamiCodeDTO>>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            mgmView.onCancel();
                            mgmView.showMessage(e.getMessage());
                        } catch (Exception e1) {
                            LogUtils.logException(e1);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<FamiCodeDTO>>> response) {
                        // onCancel runs before the response is checked, so the waiting state ends
                        // on every outcome, including an error body.
                        mgmView.onCancel();
                        if (response.isSuccessful() && response.body() != null) {
                            // Codes are shown only when the HTTP call succeeded and the body
                            // reports both an OK response and valid data. Otherwise the user sees
                            // the server's message.
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                // The view gets its own ArrayList built from the response data,
                                // together with the base presenter's coupon data.
                                mgmView.showFamiCodes(getCouponData(), new ArrayList<FamiCodeDTO>(response.body().getData()));
                            } else {
                                mgmView.showMessage(response.body().getMessage());
                            }
                        } else {
                            // Transport-level failures, a non-2xx status or a missing body show
                            // the HTTP status message instead.
                            mgmView.showMessage(response.message());
                        }
                    }
                });
    }

    /**
     * Loads the gift order detail, normalizes it and binds it to the screen. Failures go to
     * showError and not to showMessage.
     */
    private void fetchMgmOrderDetail(String orderGuid) {
        ServiceRegistry.getInstance().mgmService.getGiftItem(orderGuid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<MgmOrderDetailDTO>>>() {
            @Override
            public void onSuccess(Response<WebApiCmdResponse<MgmOrderDetailDTO>> responseWebApiCmdResponse) {
                try {
                    mgmView.onCancel();
                    if (responseWebApiCmdResponse.isSuccessful() && responseWebApiCmdResponse.body() != null) {
                        if (responseWebApiCmdResponse.body().isResponseOK() && responseWebApiCmdResponse.body().isDataValid()) {
                            // A status of None is rewritten to Unused before binding. This lets
                            // bindDeliveryState treat the coupons as usable.
                            if (OrderEnums.OrderStatus.None.equals(responseWebApiCmdResponse.body().getData().getOrderStatus())) {
                                responseWebApiCmdResponse.body().getData().setOrderStatus(OrderEnums.OrderStatus.Unused.getValue());
                            }
                            // The counts are derived from the coupon list. For example, with 5
                            // coupons of which 2 have the CanUsed used type, the total is set to 5
                            // and the usable count to the count returned by OrderCouponHelper for
                            // CanUsed.
                            responseWebApiCmdResponse.body().getData().setTotalCouponCount(responseWebApiCmdResponse.body().getData().getCouponList().size());
                            responseWebApiCmdResponse.body().getData().setCanUseCouponCount(OrderCouponHelper.countCouponUsedType(responseWebApiCmdResponse.body().getData().getCouponList(), OrderEnums.CouponUsedType.CanUsed));
                            // The detail is stored before binding, so later calls such as
                            // showMessage and showEmptyState read this cached copy instead of
                            // fetching again.
                            setOrderDetail(responseWebApiCmdResponse.body().getData());
                            mgmView.setTitleRes(R.string.order_name_mgm);
                            bindOrderDetail(responseWebApiCmdResponse.body().getData(), mgmOrderGuid);
                        } else {
                            // An error body is reported with its HTTP status code and the server's
                            // own code and message.
                            mgmView.showError(responseWebApiCmdResponse.code(), responseWebApiCmdResponse.body().getCode(), responseWebApiCmdResponse.body().getMessage());
                        }
                    } else {
                        // With no usable body, -1000 stands in for the server code.
                        mgmView.showError(responseWebApiCmdResponse.code(), -1000, responseWebApiCmdResponse.message());
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    mgmView.onCancel();
                    // A transport failure has no HTTP status, so -1 is passed along with -1000.
                    mgmView.showError(-1, -1000, e.getMessage());
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }
            }
        });
    }

    /**
     * Requests HiLife pincodes for a gift order. Threading and result handling match
     * fetchFamiCodes.
     */
    private void fetchHiLifeCodes(String orderGuid, String quantity, String asCode) {
        ServiceRegistry.getInstance().orderService.getHiLifePincodeByGift(orderGuid, quantity, asCode)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<HiLifeCodeDTO>>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            mgmView.onCancel();
                            mgmView.showMessage(e.getMessage());
                        } catch (Exception e1) {
                            LogUtils.logException(e1);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<HiLifeCodeDTO>>> response) {
                        mgmView.onCancel();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                mgmView.showHiLifeCodes(getCouponData(), new ArrayList<HiLifeCodeDTO>(response.body().getData()));
                            } else {
                                mgmView.showMessage(response.body().getMessage());
                            }
                        } else {
                            mgmView.showMessage(response.message());
                        }
                    }
                });
    }

    @Override
    public void showSendSuccess() {
        // A successful send shows coupon selection again for the current coupon data.
        handleCouponSelect(getCouponData());
    }

    /**
     * Picks the status panel for the order. Delivery orders show their status. For coupon orders,
     * the choice depends on the group coupon type, whether the order is Unused, and the coupon
     * type. If getGroupCouponType returns null, the intValue call throws, and the exception is
     * only logged.
     */
    @Override
    protected void bindDeliveryState(OrderDetailDTO orderDetail) {
        try {
            OrderEnums.DeliveryType deliveryType = orderDetail.getPponDeliveryType();
            OrderEnums.OrderStatus orderStatus = orderDetail.getOrderStatus();
            if (deliveryType.equals(OrderEnums.DeliveryType.ToHouse)) {
                mgmView.showToHouseStatus(orderStatus, orderDetail.getOrderTypeDesc());
            } else {
                int availableCount = getCouponData().getAvailableCouponCount();
                int bonusCount = getCouponData().getBonusCouponCount();
                // Group coupon type 1 gets the coupon panels with counts. Every other value gets
                // the SMS or bonus panels.
                if (orderDetail.getGroupCouponType().intValue() == 1) {
                    if (orderStatus.equals(OrderEnums.OrderStatus.Unused)) {
                        // The coffee types show the coffee panel. Deposit coffee and B2B show the
                        // deposit panel. URL coupons alone show the bonus panel. Every other type
                        // shows the general action panel.
                        if ((OrderEnums.CouponType.HiLifeCoffee == orderDetail.getCouponType()) || OrderEnums.CouponType.FamilyMartCoffee == orderDetail.getCouponType() || OrderEnums.CouponType.FamilyMartCoffeeOne == getOrderDetail().getCouponType()) {
                            mgmView.showCoffeeCoupon(availableCount, bonusCount, true);
                        } else if ((OrderEnums.CouponType.DepositCoffee == orderDetail.getCouponType()) || (OrderEnums.CouponType.B2BCoupon == orderDetail.getCouponType())) {
                            mgmView.showDepositCoupon(availableCount, bonusCount, true);
                        } else if (OrderEnums.CouponType.UrlCoupon != orderDetail.getCouponType()) {
                            mgmView.showCouponActions(availableCount, bonusCount, true, false);
                        } else {
                            mgmView.showBonusCoupons(availableCount, bonusCount);
                        }
                    } else {
                        // A used, expired or otherwise non-Unused order shows its status detail
                        // instead of any coupon panel.
                        mgmView.showStatusDetail(orderDetail, orderStatus);
                    }
                } else {
                    if (orderStatus.equals(OrderEnums.OrderStatus.Unused)) {
                        if (OrderEnums.CouponType.UrlCoupon != orderDetail.getCouponType()) {
                            // The order's isDisableSMS flag is passed through as the view's
                            // isSentSMS argument.
                            mgmView.showSmsCoupon(availableCount, orderDetail.isDisableSMS(), false);
                        } else {
                            mgmView.showBonusCoupons(availableCount, bonusCount);
                        }
                    } else {
                        mgmView.showStatusMessage(orderStatus, orderDetail.getOrderTypeDesc());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showEmptyState() {
        // Builds the usage records for the coupon list and shows them. An empty or null list shows
        // nothing.
        LogUtils.logAndRecordMessage("Mgm onClickCertificateRecord");
        try {
            if (!FlyTextUtils.isListEmpty(getOrderDetail().getCouponList())) {
                // The FamilyMart coffee types build UseRecordDTOs from each coupon's FamilyNet
                // pincode data. All other types build CouponGroupUseRecordDTOs.
                if (OrderEnums.CouponType.FamilyMartCoffee == getOrderDetail().getCouponType() || OrderEnums.CouponType.FamilyMartCoffeeOne == getOrderDetail().getCouponType()) {
                    ArrayList<UseRecordDTO> records = new ArrayList<>();
                    for (OrderDTO orderDTO : getOrderDetail().getCouponList()) {
                        // Coffee records include coupons whose used type is Used or
                        // FamilyMartCoffee. If one of these coupons has no FamilyNet pincode, the
                        // loop throws and no records are shown.
                        if (orderDTO.getCouponUsedType() == OrderEnums.CouponUsedType.Used || orderDTO.getCouponUsedType() == OrderEnums.CouponUsedType.FamilyMartCoffee) {
                            UseRecordDTO record = new UseRecordDTO();
                            record.setUsageVerifiedTime(orderDTO.getUsageVerifiedTime());
                            // The coffee records take their item name from the order's coupon
                            // name, not from each coupon.
                            record.setItemName(getOrderDetail().getCouponName());
                            record.setCouponId(String.valueOf(orderDTO.getCouponId()));
                            record.setCouponUsedType(orderDTO.getCouponUsedType().getValue());
                            record.setCouponUsedTypeDesc(orderDTO.getCouponUsedTypeDesc());
                            record.setPincode(orderDTO.getFamilyNetPincode().getPincode());
                            record.setBarcode(orderDTO.getFamilyNetPincode().getBarcode());
                            record.setUsageStoreName(orderDTO.getFamilyNetPincode().getUsageStoreName());
                            record.setUsageStoreAddress(orderDTO.getFamilyNetPincode().getUsageStoreAddress());
                            record.setShowMgmLockedNo(false);
                            records.add(record);
                        }
                    }
                    trackEvent("點擊咖啡寄杯使用記錄");
                    mgmView.showFamiUseRecords(records, getCouponData());
                } else {
                    trackEvent("點擊成套票券使用記錄");
                    ArrayList<CouponGroupUseRecordDTO> records = new ArrayList<>();
                    for (OrderDTO orderDTO1 : getOrderDetail().getCouponList()) {
                        // Group records include only coupons marked Used, named by each coupon's
                        // own item name.
                        if (orderDTO1.getCouponUsedType() == OrderEnums.CouponUsedType.Used) {
                            CouponGroupUseRecordDTO record = new CouponGroupUseRecordDTO();
                            record.setUsageVerifiedTime(orderDTO1.getUsageVerifiedTime());
                            record.setItemName(orderDTO1.getItemName());
                            record.setSequenceNumber(orderDTO1.getSequenceNumber());
                            record.setCouponCode(orderDTO1.getCouponCode());
                            record.setShowMgmLockedNo(false);
                            records.add(record);
                        }
                    }
                    mgmView.showUseRecords(records);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public String getScreenName() {
        // This value is the analytics category that trackEvent sends with every event.
        return "詳細憑證";
    }

    @Override
    public void showMessage(String orderGuid) {
        try {
            // Without a cached order detail, load the MGM order from the server first
            if (getOrderDetail() == null) {
                // Puts the view into its waiting state. The fetch callbacks end it with onCancel.
                mgmView.onResult("", true);
                fetchMgmOrderDetail(orderGuid);
            } else {
                mgmView.setTitleRes(R.string.order_name_mgm);
                // A cached detail is rebound with mgmOrderGuid from the constructor. The orderGuid
                // argument is only used for the fetch.
                bindOrderDetail(getOrderDetail(), mgmOrderGuid);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void refreshOrderStatus() {
        // Shows the available coupons of the current coupon data. It returns without showing
        // anything when the order has no coupons.
        trackEvent("查看憑證");
        try {
            if (FlyTextUtils.isListEmpty(getOrderDetail().getCouponList())) return;
            // The ticket-check count is the size of the available coupon list, not the stored
            // available count.
            AnalyticsTracker.trackTicketCheck(getCouponData().getCouponName(), getCouponData().getOrderGuid(), getCouponData().getAvailableCoupon().size());
            mgmView.showAvailableCoupons(getCouponData().getAvailableCoupon());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void trackEvent(String event) {
        try {
            AnalyticsTracker.sendEventWithParam(getScreenName(), event, "label", getOrderDetail().getCouponName());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onComplete() {
        if (subscription != null) {
            subscription.release();
        }
        super.onComplete();
    }

    @Override
    public void navigateBack() {
        trackEvent("成套票券查看憑證");
        handleAvailableCoupons(getCouponData());
    }

    @Override
    public void showLoadingIndicator() {
        try {
            trackEvent("查看憑證(全家寄杯)");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        handleSingleCouponUse(getCouponData());
    }
}
