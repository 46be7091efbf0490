/*
 * Runs an order-detail screen: it takes the screen's user actions through the OrderContentView
 * methods it implements and pushes each result to an OrderContentView2. When no order is supplied,
 * showMessage fetches it through ServiceRegistry, refreshing the member login first if needed, and
 * stores it in orderDetail. bindOrderDetail then builds couponData and runs a fixed sequence:
 * free-deal, ATM and delivery handling, then status, missing guid and refund state. Network calls
 * subscribe on the io scheduler and deliver on the Android main thread. Shared fields
 * (orderDetail, couponData, isPendingDelivery, apiReturnTypeList) carry state between these steps,
 * and most handlers log exceptions through LogUtils instead of throwing.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.model.OrderShipDTO;
import com.cysario.fly.order.model.OrderShipHistoryDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.HiLifeCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.UseRecordDTO;
import com.cysario.fly.order.ordercontent.model.Cancelable;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.order.ordercontent.model.CouponGroupUseRecordDTO;
import com.cysario.fly.order.ordercontent.model.ModelCallback;
import com.cysario.fly.order.ordercontent.model.RefundRequestController;
import com.cysario.fly.order.ordercontent.model.RefundRequestDTO;
import com.cysario.fly.order.refund.model.ApiReturnTypeCall;
import com.cysario.fly.order.refund.model.ApiReturnTypeList;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Implements OrderContentView so the screen can hand its user actions here; every visible result
 * goes back out through the separate view field.
 */
public class OrderContentPresenter implements OrderContentView
{
    /**
     * Output side of the presenter; every handler and network callback below reports to this
     * object, and nothing checks it for null.
     */
    private OrderContentView2 view;
    /**
     * Passed to refreshLogin by showMessage when the member ticket is stale. On success it loads
     * the order using the orderGuid field, which showMessage assigns before calling refreshLogin.
     * On failure it calls onCancel and then forwards the error codes and message unchanged.
     */
    protected MemberManager.LoginResultListener loginListener = new MemberManager.LoginResultListener()
    {

        @Override
        public void onError2(int requestCode, int errorCode, String message)
        {
            view.onCancel();
            view.showError(requestCode, errorCode, message);
        }

        @Override
        public void onSuccess3(int requestCode, LoginDTO loginDTO)
        {
            loadOrderDetail(orderGuid);
        }
    };
    /**
     * Optional; onComplete calls release on it only when it is not null.
     */
    private Cancelable couponHolder;
    /**
     * Registered on refundRequestSource in the constructor. A failure is ignored, so the refund
     * buttons keep whatever state updateRefundAvailability last gave them. A success feeds the
     * server's allow-refund flag through the same path that loadRefundRequest uses.
     */
    RefundRequestController.RefundRequestListener refundRequestListener = new RefundRequestController.RefundRequestListener()
    {

        @Override
        public void onFailure()
        {
        }

        @Override
        public void onSuccess(RefundRequestDTO refundRequest)
        {
            try
            {
                updateRefundAvailability(refundRequest.isAllowRefund());
                return;
            }
            catch (Exception ex)
            {
                LogUtils.logException(ex);
                return;
            }
        }
    };
    /**
     * May be null; a null source stops the constructor from registering a listener, stops
     * bindRefundState from requesting refund permission, and stops onComplete from calling
     * onAttach.
     */
    private RefundRequestController refundRequestSource;
    /**
     * Its callback is apiReturnTypeListener, which the constructor installs.
     */
    private ApiReturnTypeCall apiReturnTypeSource;
    /**
     * Last refund-type list received, from either apiReturnTypeListener or requestRefund; it is
     * passed on to showPaymentInfo.
     */
    private ApiReturnTypeList apiReturnTypeList = null;
    /**
     * Null until supplied by the constructor or by a successful loadOrderDetail; showMessage uses
     * the null case to decide whether a fetch is needed.
     */
    private OrderDetailDTO orderDetail;
    /**
     * Rebuilt by initCouponData on every bind and null before the first bind;
     * handleAvailableCoupons and handleCouponSelect test it for null, while the other readers
     * depend on a bind having run.
     */
    private CouponDataDTO couponData;
    /**
     * Written only by updateRefundAvailability and read when the refund-type results call
     * showOrderSummary.
     */
    private boolean isPendingDelivery;
    /**
     * Kept so that loginListener can load the same order once a login refresh succeeds.
     */
    private String orderGuid = null;

    /**
     * refundRequestSource may be null, but apiReturnTypeSource has to be non-null: setCallback is
     * called on it without a check, and an exception there is caught before orderDetail is
     * assigned. modelCallback is accepted but not stored.
     */
    public OrderContentPresenter(OrderContentView2 view, Cancelable couponHolder, RefundRequestController refundRequestSource, ApiReturnTypeCall apiReturnTypeSource, ModelCallback modelCallback, OrderDetailDTO orderDetail)
    {
        try
        {
            this.view = view;
            this.couponHolder = couponHolder;
            this.refundRequestSource = refundRequestSource;
            if (refundRequestSource != null)
            {
                refundRequestSource.setListener(refundRequestListener);
            }

            this.apiReturnTypeSource = apiReturnTypeSource;
            // apiReturnTypeListener is declared further down as a field initializer, but field
            // initializers run before the constructor body, so the callback is already built when
            // it is passed here.
            apiReturnTypeSource.setCallback(apiReturnTypeListener);
            this.orderDetail = orderDetail;
            return;
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public OrderDetailDTO getOrderDetail()
    {
        return orderDetail;
    }

    public CouponDataDTO getCouponData()
    {
        return couponData;
    }

    /**
     * Sends the screen name, the given action, the key "label" and the order's coupon name; if
     * orderDetail is still null, the resulting exception is logged and the event is dropped.
     */
    public void trackEvent(String action)
    {
        try
        {
            AnalyticsTracker.sendEventWithParam(getScreenName(), action, "label", getOrderDetail().getCouponName());
            return;
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
            return;
        }
    }

    /**
     * ATM statuses are left to handleAtmPayment. For any other status, if at least one non-gift
     * coupon has used type SpecialCoupon, showLoading receives the status name and the
     * paper-download flag. With two coupons of which one is a non-gift SpecialCoupon, the count is
     * 1 and showLoading runs. Every path returns false, and bindOrderDetail does not use the
     * result.
     */
    private boolean handleOrderStatus(OrderDetailDTO orderDetailDTO)
    {
        OrderEnums.OrderStatus status;
        try
        {
            status = orderDetailDTO.getOrderStatus();
            switch (status)
            {
                case AtmNotPay:
                case AtmOverdue:
                    return false;
                default:
                    if (countCouponsByType(false, OrderEnums.CouponUsedType.SpecialCoupon) > 0)
                    {
                        if (orderDetailDTO.getIsPaperDownload())
                        {
                            view.showLoading(orderDetailDTO.getOrderStatus().toString(), true);
                        }
                        else
                        {
                            view.showLoading(orderDetailDTO.getOrderStatus().toString(), false);
                        }
                    }
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
            return false;
        }

        return false;
    }

    /**
     * Returns true only for the two ATM statuses, which makes bindOrderDetail skip
     * bindDeliveryState. An unpaid ToHouse order gets showAtmInfo and any other delivery type gets
     * showAtmDialog; an overdue ToHouse order gets dismissDialog and any other gets showRetry. An
     * exception returns false, so delivery binding still runs.
     */
    private boolean handleAtmPayment(OrderDetailDTO orderDTO)
    {
        try
        {
            OrderEnums.OrderStatus status = orderDTO.getOrderStatus();
            OrderEnums.DeliveryType deliveryType = orderDTO.getPponDeliveryType();

            switch (status)
            {
                case AtmNotPay:
                    // deliveryType is dereferenced, so a null delivery type ends in the catch and
                    // returns false.
                    if (deliveryType.equals(OrderEnums.DeliveryType.ToHouse))
                    {
                        view.showAtmInfo(orderDTO.getAtmData());
                    }
                    else
                    {
                        view.showAtmDialog(orderDTO.getAtmData());
                    }

                    return true;
                case AtmOverdue:
                    if (deliveryType.equals(OrderEnums.DeliveryType.ToHouse))
                    {
                        view.dismissDialog();
                    }
                    else
                    {
                        view.showRetry();
                    }

                    return true;
                default:
                    return false;
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
            return false;
        }
    }

    /**
     * A non-free deal returns false; every other path, including the catch, returns true, so any
     * free deal skips the ATM and delivery handling in bindOrderDetail. When showCoupon is set,
     * the five listed coupon types each get their own view call. Other types, and free deals with
     * showCoupon unset, fall through to showEmptyCoupons.
     */
    private boolean handleFreeDeal(OrderDetailDTO orderDetailDTO)
    {
        try
        {
            if (!orderDetailDTO.getIsFreeDeal())
            {
                return false;
            }

            if (orderDetailDTO.getShowCoupon())
            {
                // Text is always built from the first coupon, even for types that ignore it, so an
                // empty coupon list throws here and the method returns true without calling
                // showEmptyCoupons.
                String couponContent = getCouponCodeText(orderDetailDTO.getCouponList().get(0));

                switch (orderDetailDTO.getCouponType())
                {
                    case ContactCoupon:case SellerProvided:
                        view.showOrderDesc(orderDetailDTO, couponContent);
                        return true;
                    case FamiBarCode:
                        view.showOrderPrice(orderDetailDTO);
                        return true;
                    case FamiPinCode:
                        view.showOrderHeader(orderDetailDTO, couponContent);
                        return true;
                    case Shin_Kong:
                        view.showDeliveryInfo(orderDetailDTO);
                        return true;
                    case FamiThreeStageCode:
                        view.showOrderPrice(orderDetailDTO);
                        return true;
                    default:
                        break;
                }
            }

            view.showEmptyCoupons();
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }

        return true;
    }

    /**
     * Runs after the main binding in bindOrderDetail, so showEmptyState is called even though the
     * order content has already been pushed to the view.
     */
    private void handleMissingGuid(OrderDetailDTO orderDetailDTO)
    {
        try
        {
            if (FlyTextUtils.isNullOrEmpty(orderDetailDTO.getOrderGuid()))
            {
                view.showEmptyState();
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Free deals with a visible coupon of one of the four code types return before any button or
     * refund state is set. For other orders it sets refresh enablement, then the detail-section
     * button flags, then disables refund buttons and, when possible, asks the server whether a
     * refund is allowed.
     */
    private void bindRefundState(OrderDetailDTO orderDetailDTO)
    {
        boolean isFamiCoffee = false;
        boolean isEnable = false;

        try
        {
            if (orderDetailDTO.getIsFreeDeal() && orderDetailDTO.getShowCoupon())
            {
                switch (orderDetailDTO.getCouponType())
                {
                    case FamiPinCode:
                    case FamiBarCode:
                    case FamiThreeStageCode:
                    case Shin_Kong:
                        return;
                }
            }

            // Computed outside the inner try so it is available to setButtonStates even though
            // that call has its own handler.
            boolean hasRefundLogList = !FlyTextUtils.isListEmpty(orderDetailDTO.getRefundLogList());

            // The last of the four tests reads the stored orderDetail instead of the argument; on
            // the load path both are the same object, because setOrderDetail runs before
            // bindOrderDetail.
            if (OrderEnums.CouponType.FamilyMartCoffee == orderDetailDTO.getCouponType()
                    || OrderEnums.CouponType.DepositCoffee == orderDetailDTO.getCouponType()
                    || OrderEnums.CouponType.HiLifeCoffee == orderDetailDTO.getCouponType()
                    || OrderEnums.CouponType.FamilyMartCoffeeOne == getOrderDetail().getCouponType())
            {
                isFamiCoffee = true;
            }

            // Coffee types count coupons whose used type is Used or FamilyMartCoffee, gifts
            // included, while other types count only non-gift Used coupons. With one non-gift
            // Used, one gift Used and one FamilyMartCoffee-used coupon, a coffee order gives 3 and
            // another order gives 1; refresh is enabled when the count is above zero.
            if (isFamiCoffee)
            {
                isEnable = countAvailableUsedCoupons() > 0;
            }
            else
            {
                isEnable = countUsedCoupons() > 0;
            }

            view.setRefreshEnabled(isEnable, isFamiCoffee);

            // Kept in its own try so a failure while building the button flags does not prevent
            // the refund reset and request that follow.
            try
            {
                boolean hasAvailabilities = !FlyTextUtils.isListEmpty(orderDetailDTO.getAvailabilities());
                // For this one coffee type, the store-information button stays off even when
                // availabilities exist.
                if (OrderEnums.CouponType.HiLifeCoffee == orderDetailDTO.getCouponType())
                {
                    hasAvailabilities = false;
                }

                boolean hasOrderDetailList = !FlyTextUtils.isListEmpty(orderDetailDTO.getOrderDetailList());
                boolean hasPayInfoList = !FlyTextUtils.isListEmpty(orderDetailDTO.getPayInfoList());
                boolean hasInvoicesDetail = !FlyTextUtils.isListEmpty(orderDetailDTO.getInvoicesDetail());
                boolean hasAddresseeInfo = !FlyTextUtils.isNullOrEmpty(orderDetailDTO.getAddresseeName())
                        || !FlyTextUtils.isNullOrEmpty(orderDetailDTO.getAddresseePhone())
                        || !FlyTextUtils.isNullOrEmpty(orderDetailDTO.getAddresseeAddress());
                boolean hasIsExchangeEnable = orderDetailDTO.isExchangeEnable();
                boolean hasExchangeDetailList = orderDetailDTO.getExchangeDetailList() != null && orderDetailDTO.getExchangeDetailList().size() != 0;
                // True when the coupon data is not marked mgm; it reads couponData, which
                // bindOrderDetail builds before this method runs.
                boolean isMgmEnable = !getCouponData().isMgm();

                view.setButtonStates(hasAvailabilities, hasOrderDetailList, hasPayInfoList, hasInvoicesDetail, hasAddresseeInfo, hasRefundLogList, hasIsExchangeEnable, hasExchangeDetailList, isMgmEnable);
            }
            catch (Exception ex)
            {
                LogUtils.logException(ex);
            }

            // Disables refund and sets isPendingDelivery before the asynchronous answer, so if the
            // answer is missing or invalid the refund buttons stay off.
            updateRefundAvailability(false);

            // The check is on the order id being non-empty, but the request is sent with the order
            // guid.
            if (!FlyTextUtils.isNullOrEmpty(orderDetailDTO.getOrderId()) && refundRequestSource != null)
            {
                loadRefundRequest(orderDetailDTO.getOrderGuid());
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
            return;
        }
    }

    /**
     * ToHouse orders show only the status line. For other orders, groupCouponType 1 and any other
     * value each return early with a status view when the status is not Unused; this skips
     * showCount, which is reached only on Unused paths. Unused orders pick a coupon view by coupon
     * type, and exceptions, such as a null delivery type or couponData not yet built, are logged.
     */
    protected void bindDeliveryState(OrderDetailDTO orderDTO)
    {
        try
        {
            OrderEnums.DeliveryType deliveryType = orderDTO.getPponDeliveryType();
            OrderEnums.OrderStatus orderStatus = orderDTO.getOrderStatus();

            if (deliveryType.equals(OrderEnums.DeliveryType.ToHouse))
            {
                view.showToHouseStatus(orderStatus,orderDTO.getOrderTypeDesc());
            }
            else
            {
                // All three counts come from couponData, so initCouponData has to have run first,
                // as it does in bindOrderDetail.
                int availableCount = getCouponData().getAvailableCouponCount();
                int bonusCount = getCouponData().getBonusCouponCount();
                int giftCount = getCouponData().getGiftCount();

                if (orderDTO.getGroupCouponType() == 1)
                {
                    if (!orderStatus.equals(OrderEnums.OrderStatus.Unused))
                    {
                        view.showStatusDetail(orderDTO, orderStatus);
                        return;
                    }

                    // Three coffee types take the coffee view; the third test reads the stored
                    // orderDetail rather than orderDTO.
                    if (OrderEnums.CouponType.HiLifeCoffee == orderDTO.getCouponType()
                            ||OrderEnums.CouponType.FamilyMartCoffee == orderDTO.getCouponType()
                            || OrderEnums.CouponType.FamilyMartCoffeeOne == getOrderDetail().getCouponType())
                    {
                        view.showCoffeeCoupon(availableCount, bonusCount, true);
                    }
                    else if (OrderEnums.CouponType.DepositCoffee == orderDTO.getCouponType() || OrderEnums.CouponType.B2BCoupon == orderDTO.getCouponType())
                    {
                        view.showDepositCoupon(availableCount, bonusCount, true);
                    }
                    else if (OrderEnums.CouponType.UrlCoupon == orderDTO.getCouponType())
                    {
                        view.showBonusCoupons(availableCount, bonusCount);
                    }
                    else
                    {
                        // The last flag is true only when verifyType equals 2.
                        view.showCouponActions(availableCount, bonusCount, true, orderDTO.getVerifyType() == 2);
                    }
                }
                else if (!orderStatus.equals(OrderEnums.OrderStatus.Unused))
                {
                    view.showStatusMessage(orderStatus,orderDTO.getOrderTypeDesc());
                    return;
                }
                else
                {
                    // When groupCouponType is not 1, only UrlCoupon gets the bonus view; every
                    // other type gets the SMS view with the order's SMS-disable flag.
                    if (OrderEnums.CouponType.UrlCoupon == orderDTO.getCouponType())
                    {
                        view.showBonusCoupons(availableCount, bonusCount);
                    }
                    else
                    {
                        view.showSmsCoupon(availableCount, orderDTO.isDisableSMS(), orderDTO.getVerifyType() == 2);
                    }
                }

                view.showCount(giftCount);
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Records an analytics event and shows the order's invoice details; a null orderDetail makes
     * trackEvent drop the event and the invoice call is logged as an exception.
     */
    @Override
    public void showEmptyState()
    {
        trackEvent("點擊發票明細");

        try
        {
            view.showInvoices(getOrderDetail().getInvoicesDetail());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Builds the used-coupon history. Coffee types list coupons whose used type is Used or
     * FamilyMartCoffee as UseRecordDTO entries named after the order; other types list only Used
     * coupons as CouponGroupUseRecordDTO entries named after each item. An empty or null coupon
     * list shows nothing and records no event.
     */
    @Override
    public void showInvoices()
    {
        try
        {
            if (!FlyTextUtils.isListEmpty(getOrderDetail().getCouponList()))
            {
                if (OrderEnums.CouponType.FamilyMartCoffee == getOrderDetail().getCouponType()
                        || OrderEnums.CouponType.HiLifeCoffee == getOrderDetail().getCouponType()
                        || OrderEnums.CouponType.FamilyMartCoffeeOne == getOrderDetail().getCouponType())
                {
                    ArrayList<UseRecordDTO> records = new ArrayList<UseRecordDTO>();

                    for (OrderDTO couponDTO : getOrderDetail().getCouponList())
                    {
                        // FamilyMartCoffee is accepted as a used type here, so these entries also
                        // appear in the coffee history.
                        if (couponDTO.getCouponUsedType() == OrderEnums.CouponUsedType.Used || couponDTO.getCouponUsedType() == OrderEnums.CouponUsedType.FamilyMartCoffee)
                        {
                            UseRecordDTO useRecordDTO = new UseRecordDTO();
                            useRecordDTO.setUsageVerifiedTime(couponDTO.getUsageVerifiedTime());
                            useRecordDTO.setItemName(getOrderDetail().getCouponName());
                            // The numeric coupon id is converted to a string because the record
                            // stores it as text.
                            useRecordDTO.setCouponId(String.valueOf(couponDTO.getCouponId()));
                            useRecordDTO.setCouponUsedType(couponDTO.getCouponUsedType().getValue());
                            useRecordDTO.setCouponUsedTypeDesc(couponDTO.getCouponUsedTypeDesc());

                            // The pincode-list coffee type fills only the barcode field, from its
                            // pincode list; the other coffee types copy pincode, barcode and usage
                            // store details from the coupon's pincode object.
                            if (OrderEnums.CouponType.HiLifeCoffee == getOrderDetail().getCouponType())
                            {
                                useRecordDTO.setBarcode(couponDTO.getHiLifePincode().getPincodeList());
                            }
                            else
                            {
                                useRecordDTO.setPincode(couponDTO.getFamilyNetPincode().getPincode());
                                useRecordDTO.setBarcode(couponDTO.getFamilyNetPincode().getBarcode());
                                useRecordDTO.setUsageStoreName(couponDTO.getFamilyNetPincode().getUsageStoreName());
                                useRecordDTO.setUsageStoreAddress(couponDTO.getFamilyNetPincode().getUsageStoreAddress());
                            }

                            // Set from OrderCouponHelper.canAcceptGift for the same coupon; the
                            // non-coffee branch below does the same.
                            useRecordDTO.setShowMgmLockedNo(OrderCouponHelper.canAcceptGift(couponDTO));
                            records.add(useRecordDTO);
                        }
                    }

                    trackEvent("點擊咖啡寄杯使用記錄");
                    view.showFamiUseRecords(records, getCouponData());
                }
                else
                {
                    // The analytics label depends only on groupCouponType being 1; the records
                    // built afterwards are the same either way.
                    if (getOrderDetail().getGroupCouponType() == 1)
                    {
                        trackEvent("點擊成套票券使用記錄");
                    }
                    else
                    {
                        trackEvent("點擊一般檔次使用記錄");
                    }

                    ArrayList<CouponGroupUseRecordDTO> records = new ArrayList<CouponGroupUseRecordDTO>();

                    for (OrderDTO couponDTO : getOrderDetail().getCouponList())
                    {
                        if (couponDTO.getCouponUsedType() == OrderEnums.CouponUsedType.Used)
                        {
                            CouponGroupUseRecordDTO record = new CouponGroupUseRecordDTO();
                            record.setUsageVerifiedTime(couponDTO.getUsageVerifiedTime());
                            record.setItemName(couponDTO.getItemName());
                            record.setSequenceNumber(couponDTO.getSequenceNumber());
                            record.setCouponCode(couponDTO.getCouponCode());
                            record.setShowMgmLockedNo(OrderCouponHelper.canAcceptGift(couponDTO));

                            records.add(record);
                        }
                    }

                    view.showUseRecords(records);
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Requests codes for one order; couponType is sent as a decimal string and
     * handleSingleCouponUse passes the enum ordinal. Both callbacks call onCancel first. Valid
     * data is copied into a new ArrayList for showFamiCodes; a 2xx reply with a body that is not
     * OK shows the server's message; any other reply shows the HTTP status message.
     */
    private void loadFamiCodes(String orderGuid, int couponType, String quantity)
    {
        // subscribeOn puts the request on the io scheduler whatever its position in the chain, and
        // observeOn delivers both callbacks on the main thread, where the view can be touched.
        ServiceRegistry.getInstance().orderService.getFamiGroupBarcode(orderGuid, Integer.toString(couponType), quantity).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<FamiCodeDTO>>>>()  {

            @Override
            public void onError(Throwable e) {
                view.onCancel();
                view.showMessage(e.getMessage());
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<List<FamiCodeDTO>>> data) {
                view.onCancel();
                if (data.isSuccessful() && data.body() != null && data.body().isResponseOK() && data.body().isDataValid()) {
                    view.showFamiCodes(getCouponData(), new ArrayList<FamiCodeDTO>(data.body().getData()));
                } else if (data.isSuccessful() && data.body() != null) {
                    view.showMessage(data.body().getMessage());
                } else {
                    view.showMessage(data.message());
                }
            }
        });
    }

    /**
     * Counts only non-gift coupons whose used type is Used.
     */
    private int countUsedCoupons()
    {
        return countCouponsByType(false, OrderEnums.CouponUsedType.Used);
    }

    /**
     * A coupon counts only when both its giveaway flag equals isGift and its used type equals
     * couponUsedType. A null order, coupon list or used type throws, which is logged, and the
     * count reached so far is returned, which is 0 when the list itself is null.
     */
    private int countCouponsByType(boolean isGift, OrderEnums.CouponUsedType couponUsedType)
    {
        int numCoupons = 0;

        try
        {
            for (OrderDTO couponDTO : getOrderDetail().getCouponList())
            {
                if (couponDTO.getIsGiveaway() == isGift && couponDTO.getCouponUsedType().equals(couponUsedType))
                {
                    ++numCoupons;
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }

        return numCoupons;
    }

    /**
     * Order matters. initCouponData must come first, because delivery and refund binding read
     * couponData. handleAtmPayment runs only when handleFreeDeal returns false, and
     * bindDeliveryState only when both return false. A free deal skips both, an unpaid ATM order
     * shows ATM information without delivery state, and status, guid and refund handling always
     * run.
     */
    protected void bindOrderDetail(OrderDetailDTO orderDetailDTO, String accessCode)
    {
        try
        {
            initCouponData(orderDetailDTO, accessCode);
            view.onCancel();
            view.showOrderActions(orderDetailDTO);
            view.showOrderDetail(orderDetailDTO);

            if (!handleFreeDeal(orderDetailDTO) && !handleAtmPayment(orderDetailDTO))
            {
                bindDeliveryState(orderDetailDTO);
            }

            handleOrderStatus(orderDetailDTO);
            handleMissingGuid(orderDetailDTO);
            bindRefundState(orderDetailDTO);
            return;
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Replaces couponData on every bind. The access code and its flag are set only for a non-empty
     * code; both callers in this class pass "", so the flag is false on those paths.
     */
    protected void initCouponData(OrderDetailDTO orderDetailDTO, String accessCode)
    {
        boolean hasAccessCode = !FlyTextUtils.isNullOrEmpty(accessCode);
        couponData = new CouponDataDTO(orderDetailDTO.getCouponList(), hasAccessCode);
        couponData.setMainImagePath(orderDetailDTO.getMainImagePath());
        couponData.setOrderGuid(orderDetailDTO.getOrderGuid());
        couponData.setCouponName(orderDetailDTO.getCouponName());
        couponData.setCouponType(orderDetailDTO.getCouponType());
        couponData.setTotalCouponCount(orderDetailDTO.getTotalCouponCount());
        couponData.setBuyDate(orderDetailDTO.getFormatedBuyDate());
        couponData.setUseStartDate(orderDetailDTO.getFormatedUseStartDate());
        couponData.setUseEndDate(orderDetailDTO.getFormatedUseEndDate());
        couponData.setBusinessHourGuid(orderDetailDTO.getBusinessHourGuid());

        if (hasAccessCode)
        {
            couponData.setAccessCode(accessCode);
        }
    }

    /**
     * loadOrderDetail calls this before binding, so getOrderDetail and the bound argument are the
     * same object afterwards.
     */
    protected void setOrderDetail(OrderDetailDTO orderDetailDTO)
    {
        orderDetail = orderDetailDTO;
    }

    /**
     * Despite the name, it counts consumed coupons: those whose used type is FamilyMartCoffee or
     * Used, with no check on the giveaway flag. Exceptions are logged and the partial count is
     * returned.
     */
    private int countAvailableUsedCoupons()
    {
        int numUsedCoupons = 0;

        try
        {
            for (OrderDTO couponDTO : getOrderDetail().getCouponList())
            {
                if (couponDTO.getCouponUsedType().equals(OrderEnums.CouponUsedType.FamilyMartCoffee)
                        || couponDTO.getCouponUsedType().equals(OrderEnums.CouponUsedType.Used))
                {
                    ++numUsedCoupons;
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }

        return numUsedCoupons;
    }

    /**
     * Asks the server whether the order may be refunded. A valid answer goes to
     * updateRefundAvailability; any other reply or a transport error is only logged, so the
     * buttons stay as bindRefundState left them.
     */
    private void loadRefundRequest(String orderGuid)
    {
        ServiceRegistry.getInstance().orderService.isAllowRefund(orderGuid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RefundRequestDTO>>>() {

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logException(e);
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<RefundRequestDTO>> data) {
                        try {
                            if (data.isSuccessful() && data.body() != null && data.body().isResponseOK() && data.body().isDataValid()) {
                                updateRefundAvailability(data.body().getData().isAllowRefund());
                            } else {
                                LogUtils.logAndRecordError(data.message());
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
    }

    /**
     * The first flag passes availability through unchanged. The second flag is true only for a
     * ship record whose delivery type is 1 or 2 on an order that is not completed. Delivery type 2
     * on an open order gives (availability, true), while type 3 or a null ship record gives
     * (availability, false). isPendingDelivery is updated the same way for the later refund
     * summary.
     */
    private void updateRefundAvailability(boolean availability)
    {
        boolean eligibility = false;
        try
        {
            OrderShipDTO shipDTO = orderDetail.getShipDTO();
            if (shipDTO != null && (shipDTO.getProductDeliveryType() == 1 || shipDTO.getProductDeliveryType() == 2))
            {
                if (!orderDetail.getIsCompleted())
                {
                    isPendingDelivery = true;
                }
                else
                {
                    isPendingDelivery = false;
                }

                eligibility = isPendingDelivery;
            }
            else
            {
                isPendingDelivery = false;
            }

            // A null orderDetail throws before this call, so the buttons are left unchanged and
            // the exception is logged.
            view.setButtonsEnabled(availability, eligibility);
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Handles refund types delivered through apiReturnTypeSource, with the same steps as the
     * success branch of requestRefund. The list is stored; if it contains type 4, the refund
     * summary is shown with isPendingDelivery and -1. Otherwise, payment information is shown with
     * flags derived from delivery, coupon and shipping data.
     */
    ApiReturnTypeCall.ApiReturnTypeCallback apiReturnTypeListener = new ApiReturnTypeCall.ApiReturnTypeCallback()
    {
        @Override
        public void onFailure()
        {
            view.onCancel();
        }

        @Override
        public void onSuccess(ApiReturnTypeList value)
        {
            try
            {
                view.onCancel();
                apiReturnTypeList = value;
                boolean showRefundSuggestion = false;

                // Stops at the first entry equal to 4; the position of that entry in the list does
                // not matter.
                for (Integer type : value.getApiRefundTypeList())
                {
                    if (type == 4)
                    {
                        showRefundSuggestion = true;
                        break;
                    }
                }

                if (showRefundSuggestion)
                {
                    view.showOrderSummary(getOrderDetail().getOrderId(), orderDetail.getAddresseeName(), orderDetail.getAddresseeAddress(), isPendingDelivery, -1);
                }
                else
                {
                    // hasShipInfo is false for ToShop orders and otherwise needs a ship record
                    // whose delivery type is non-zero.
                    boolean hasToShopDeliveryType = getOrderDetail().getPponDeliveryType().equals(OrderEnums.DeliveryType.ToShop);
                    boolean hasCouponType = getOrderDetail().getCouponType() != OrderEnums.CouponType.NotCounpnDeal;
                    boolean isBundleType = getOrderDetail().getGroupCouponType() == 1;
                    boolean hasShipInfo = !hasToShopDeliveryType && orderDetail.getShipDTO() != null && orderDetail.getShipDTO().getProductDeliveryType() !=  0;
                    boolean isMgmGift = false;

                    // A non-empty shipDTOs list decides the flag from its first entry alone, and
                    // the single shipDTO is consulted only when that list is null or empty. For
                    // example, a list whose first entry has type 1 gives false even if shipDTO has
                    // type 3.
                    if (orderDetail.getShipDTOs() != null && orderDetail.getShipDTOs().size() > 0)
                    {
                        if (orderDetail.getShipDTOs().get(0).getProductDeliveryType() == 3)
                        {
                            isMgmGift = true;
                        }
                    }
                    else if (orderDetail.getShipDTO() == null)
                    {
                        isMgmGift = false;
                    }
                    else if (orderDetail.getShipDTO().getProductDeliveryType() == 3)
                    {
                        isMgmGift = true;
                    }

                    // Saves quantity and total for later analytics before the payment view opens.
                    AnalyticsTracker.savePurchaseQuantityAndPrice(orderDetail.getTotalCouponCount(), orderDetail.getTotalAmount());

                    view.showPaymentInfo(getOrderDetail().getOrderId(), hasToShopDeliveryType, hasCouponType, isBundleType, hasShipInfo, isMgmGift, apiReturnTypeList, orderDetail.getAddresseeName(), orderDetail.getAddresseeAddress());
                }
            }
            catch (Exception ex)
            {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Combines sequence number and coupon code. Different non-empty values become "A1-777", an
     * empty sequence with code "777" gives "777", and equal values such as "5" and "5" give "5". A
     * null code throws in equals, which is caught and returns "".
     */
    private String getCouponCodeText(OrderDTO couponDTO)
    {
        String couponText;

        try
        {
            couponText = couponDTO.getSequenceNumber();
            String couponcode = couponDTO.getCouponCode();

            if (!couponcode.equals(couponText))
            {
                if (!FlyTextUtils.isNullOrEmpty(couponText) && !FlyTextUtils.isNullOrEmpty(couponcode))
                {
                    couponText = couponText + "-" + couponcode;
                }
                else if (!FlyTextUtils.isNullOrEmpty(couponcode))
                {
                    couponText = couponcode;
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
            couponText = "";
        }

        return couponText;
    }

    /**
     * Same flow as loadFamiCodes without a coupon-type argument, but both callbacks catch and log
     * exceptions raised while updating the view.
     */
    private void loadHiLifeCodes(String orderGuid, String quantity)
    {
        ServiceRegistry.getInstance().orderService.getHiLifePincode(orderGuid, quantity).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<HiLifeCodeDTO>>>>()
            {

                @Override
                public void onError(Throwable e) {
                    try {
                        view.onCancel();
                        view.showMessage(e.getMessage());
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }

                @Override
                public void onSuccess(Response<WebApiCmdResponse<List<HiLifeCodeDTO>>> data) {
                    try {
                        view.onCancel();
                        if (data.isSuccessful() && data.body() != null && data.body().isResponseOK() && data.body().isDataValid()) {
                            view.showHiLifeCodes(getCouponData(), new ArrayList<HiLifeCodeDTO>(data.body().getData()));
                        } else if (data.isSuccessful() && data.body() != null) {
                            view.showMessage(data.body().getMessage());
                        } else {
                            view.showMessage(data.message());
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
    }

    /**
     * Records an event and opens the coupon section with the guid, coupon list and current SMS
     * count; showOrderList raises that count by one.
     */
    @Override
    public void clearInputs()
    {
        trackEvent("發送簡訊憑證至手機");

        try
        {
            view.showCouponSection(getOrderDetail().getOrderGuid  (), getOrderDetail().getCouponList(), getOrderDetail().getSmsCount());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Tracking has its own try so that coupon selection still runs when tracking fails.
     */
    @Override
    public void navigateBack()
    {
        try
        {
            trackEvent("成套票券查看憑證");
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }

        handleAvailableCoupons(getCouponData());
    }

    /**
     * Fetches the refund types for the identifier that hideCouponList passes, which is the order
     * id. Both callbacks call onCancel first. A valid reply updates apiReturnTypeList and opens
     * the summary or the payment view, as apiReturnTypeListener does, while invalid replies and
     * errors are only logged.
     */
    private void requestRefund(String orderGuid)
    {
        ServiceRegistry.getInstance().orderService.getApiRefundTypes(orderGuid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ApiReturnTypeList>>>()
                {

                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ApiReturnTypeList>> data) {
                        try {
                            view.onCancel();
                            if (data.isSuccessful() && data.body() != null && data.body().isResponseOK() && data.body().isDataValid()) {
                                apiReturnTypeList = data.body().getData();
                                boolean showRefundSuggestion = false;

                                for (Integer type : data.body().getData().getApiRefundTypeList()) {
                                    if (type == 4) {
                                        showRefundSuggestion = true;
                                        break;
                                    }
                                }

                                if (showRefundSuggestion) {
                                    view.showOrderSummary(getOrderDetail().getOrderId(), orderDetail.getAddresseeName(), orderDetail.getAddresseeAddress(), isPendingDelivery, -1);
                                } else {
                                    boolean hasToShopDeliveryType = getOrderDetail().getPponDeliveryType().equals(OrderEnums.DeliveryType.ToShop);
                                    boolean hasCouponType = getOrderDetail().getCouponType() != OrderEnums.CouponType.NotCounpnDeal;
                                    boolean isBundleType = getOrderDetail().getGroupCouponType() == 1;
                                    boolean hasShipInfo = !hasToShopDeliveryType && orderDetail.getShipDTO() != null && orderDetail.getShipDTO().getProductDeliveryType() != 0;
                                    boolean isMgmGift = false;

                                    if (orderDetail.getShipDTOs() != null && orderDetail.getShipDTOs().size() > 0) {
                                        if (orderDetail.getShipDTOs().get(0).getProductDeliveryType() == 3) {
                                            isMgmGift = true;
                                        }
                                    } else if (orderDetail.getShipDTO() == null) {
                                        isMgmGift = false;
                                    } else if (orderDetail.getShipDTO().getProductDeliveryType() == 3) {
                                        isMgmGift = true;
                                    }

                                    AnalyticsTracker.savePurchaseQuantityAndPrice(orderDetail.getTotalCouponCount(), orderDetail.getTotalAmount());
                                    view.showPaymentInfo(getOrderDetail().getOrderId(), hasToShopDeliveryType, hasCouponType, isBundleType, hasShipInfo, isMgmGift, apiReturnTypeList, orderDetail.getAddresseeName(), orderDetail.getAddresseeAddress());
                                }
                            } else if (data.isSuccessful() && data.body() != null) {
                                LogUtils.logAndRecordError(data.body().getMessage());
                            } else {
                                LogUtils.logAndRecordError(data.message());
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });

    }

    @Override
    public void showOrderDetail()
    {
        try
        {
            view.showTitle(getOrderDetail().getBusinessHourGuid());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Releases couponHolder and then calls onAttach on refundRequestSource; either may be null and
     * is then skipped.
     */
    @Override
    public void onComplete()
    {
        try
        {
            if (couponHolder != null)
            {
                couponHolder.release();
            }

            if (refundRequestSource != null)
            {
                refundRequestSource.onAttach();
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Delegates to handleCouponSelect with the current coupon data.
     */
    @Override
    public void showSendSuccess()
    {
        handleCouponSelect(getCouponData());
    }

    /**
     * Does nothing when couponData is null or has no available coupons. The choice between views
     * uses the size of the available-coupon list rather than the count, so a count of 3 with a
     * one-element list still shows the single selection, with selectCount set to 1. The gift flag
     * is cleared first.
     */
    private void handleAvailableCoupons(CouponDataDTO couponData)
    {
        try
        {
            if (couponData != null && couponData.getAvailableCouponCount() > 0)
            {
                couponData.setIsGift(false);

                int numAvailableGifts = couponData.getAvailableCoupon().size();
                if (numAvailableGifts > 1)
                {
                    view.showMultiSelect(couponData);
                }
                else if (numAvailableGifts > 0) {
                    couponData.setSelectCount(1);
                    view.showCouponSelect(couponData);
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }


    @Override
    public void hideLoading()
    {
        trackEvent("取得全家優惠條碼");

        try
        {
            view.showOrderInfo2(getOrderDetail());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Passes amount, order id, detail list and freight, plus whether groupCouponType equals 1.
     */
    @Override
    public void onSmsCanceled()
    {
        trackEvent("點擊訂單明細");

        try
        {
            view.showItemList(getOrderDetail().getTotalAmount(), getOrderDetail().getOrderId(), getOrderDetail().getOrderDetailList(), getOrderDetail().getFreight(), getOrderDetail().getGroupCouponType() == 1);
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void requestExchange()
    {
        trackEvent("點擊換貨申請");

        try
        {
            view.showOrderNote(getOrderDetail());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void enableSendButton()
    {
        trackEvent("發送紙本憑證至信箱");

        try
        {
            view.showCouponList(getOrderDetail().getOrderGuid (), getOrderDetail().getCouponList());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * The event is recorded before the checks, so it is sent even when no coupon is shown. Only a
     * positive available count and a non-empty list open the coupon view, and the list size is
     * reported to analytics.
     */
    @Override
    public void refreshOrderStatus()
    {
        trackEvent("查看憑證");

        try
        {
            if (getCouponData().getAvailableCouponCount() <= 0)
            {
                return;
            }

            ArrayList<OrderDTO> couponList = getCouponData().getAvailableCoupon();

            if (couponList.size() > 0)
            {
                AnalyticsTracker.trackTicketCheck(orderDetail.getCouponName(), orderDetail.getBusinessHourGuid(), couponList.size());
                view.showAvailableCoupons(couponList);
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showRetryButton()
    {
        trackEvent("點擊換貨明細");
        try
        {
            view.showOrderStatus(getOrderDetail());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Not wrapped in a try, so a failure in showCouponDialog reaches the caller.
     */
    @Override
    public void showShipInfo()
    {
        view.showCouponDialog(getCouponData());
    }

    /**
     * Tracking is isolated in its own try so handleSingleCouponUse always runs.
     */
    @Override
    public void showLoadingIndicator()
    {
        try
        {
            trackEvent("查看憑證(全家寄杯)");
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }

        handleSingleCouponUse(getCouponData());
    }

    /**
     * Counts are read through getCouponData, while type and guid come from the argument; both
     * callers pass the same field. Nothing happens unless both available and total counts are
     * positive. Exactly one available coupon calls onResult and then requests one code, through
     * the pincode-list loader for that coffee type or loadFamiCodes for others, and more than one
     * opens multi-selection. The gift flag is cleared in every case.
     */
    private void handleSingleCouponUse(CouponDataDTO couponData)
    {
        try
        {
            int totalCoupon = getCouponData().getTotalCouponCount();
            int availableCoupon = getCouponData().getAvailableCouponCount();
            getCouponData().setIsGift(false);

            if (availableCoupon > 0 && totalCoupon > 0)
            {
                if (availableCoupon == 1)
                {
                    view.onResult("", false);

                    if (couponData.getCouponType() == OrderEnums.CouponType.HiLifeCoffee)
                    {
                        loadHiLifeCodes(couponData.getOrderGuid(), "1");
                    }
                    else
                    {
                        // ordinal is the constant's declaration position, so reordering
                        // OrderEnums.CouponType changes the number sent to the server.
                        loadFamiCodes(couponData.getOrderGuid(), couponData.getCouponType().ordinal(), "1");
                    }
                }
                else
                {
                    view.showMultiCouponSelect(couponData);
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Without a ship website, the customer-service path opens with the order guid; otherwise the
     * ship status view opens. orderShipDTO must be non-null, since nothing here catches the
     * exception.
     */
    @Override
    public void displayShipment(OrderShipDTO orderShipDTO)
    {
        if (FlyTextUtils.isNullOrEmpty(orderShipDTO.getShipWebsite()))
        {
            trackEvent("點擊聯絡客服查詢物流進度");
            view.showSubtitle(orderDetail.getOrderGuid());
        }
        else
        {
            trackEvent("點擊查詢物流進度");
            view.showShipStatus(orderShipDTO);
        }
    }

    /**
     * Unlike handleAvailableCoupons, it uses the available count rather than the list size, and
     * only the single-coupon path sends the ticket-check event, with a count of 1.
     */
    private void handleCouponSelect(CouponDataDTO couponData)
    {
        try
        {
            if (couponData != null && couponData.getAvailableCouponCount() > 0)
            {
                int numAvailableCoupons = couponData.getAvailableCouponCount();
                couponData.setIsGift(false);

                if (numAvailableCoupons > 1)
                {
                    view.showMultiSelect(couponData);
                }
                else if (numAvailableCoupons > 0)
                {
                    AnalyticsTracker.trackTicketCheck(getOrderDetail().getCouponName(), getOrderDetail().getBusinessHourGuid(), numAvailableCoupons);
                    couponData.setSelectCount(1);
                    view.showSingleCoupon(couponData);
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showSmsSent()
    {
        trackEvent("點擊店家資訊");

        try
        {
            view.showStores(getOrderDetail().getAvailabilities());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Marks the coupon data as a gift; the type comparison that follows only reads the coupon
     * type, so setting the flag is the only change to state.
     */
    @Override
    public void updateCouponCount()
    {
        trackEvent("兌換贈品");
        try
        {
            getCouponData().setIsGift(true);
            if (OrderEnums.CouponType.FamilyMartCoffee != getOrderDetail().getCouponType() && OrderEnums.CouponType.FamilyMartCoffeeOne != getOrderDetail().getCouponType())
            {
                getOrderDetail().getCouponType();
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showTitle()
    {
        // No null check here, so this needs couponData to exist, as it does after a bind.
        selectAvailableCoupon(getCouponData());
    }

    @Override
    public void contactCustomerService()
    {
        view.showSubtitle(orderDetail.getOrderGuid());
    }

    /**
     * A ship record opens the shipping detail with name, phone and guid; without one, the contact
     * view gets name, phone and address instead.
     */
    @Override
    public void closeView()
    {
        trackEvent("點擊收件資訊");
        try
        {
            OrderShipDTO shipDTO = orderDetail.getShipDTO();

            if (shipDTO != null)
            {
                view.showShipDetail(getOrderDetail().getAddresseeName(), getOrderDetail().getAddresseePhone(), getOrderDetail().getOrderGuid(), shipDTO);
            }
            else
            {
                view.showContactInfo(getOrderDetail().getAddresseeName(), getOrderDetail().getAddresseePhone(), getOrderDetail().getAddresseeAddress());
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showCouponDialog()
    {
        trackEvent("新光取得優惠條碼");
        try
        {
            view.showOrderRefund(getOrderDetail());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * The view receives exactly one showShipHistory call per request, with null for a transport
     * error, an invalid or non-2xx reply, or an empty list, and with the list only when it has at
     * least one entry.
     */
    private void loadShipHistory(String oid, String shipNo)
    {
        ServiceRegistry.getInstance().orderService.getDeliveryHistory(oid, shipNo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<List<OrderShipHistoryDTO>>>>()
                {

                    @Override
                    public void onError(Throwable e) {
                        view.showShipHistory(null);
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<List<OrderShipHistoryDTO>>> data) {
                        if (data.isSuccessful() && data.body() != null && data.body().isResponseOK() && data.body().isDataValid() && data.body().getData().size() > 0) {
                            view.showShipHistory(data.body().getData());
                        } else {
                            view.showShipHistory(null);
                        }
                    }
                });
    }

    @Override
    public void showSmsDialog(String shipNo, String orderGuid)
    {
        // Arguments are forwarded positionally: shipNo becomes loadShipHistory's oid parameter and
        // orderGuid its shipNo parameter.
        loadShipHistory(shipNo, orderGuid);
    }

    /**
     * An empty pickup-store address sends the user to customer service; getPickupStore must return
     * non-null, since the call is not wrapped.
     */
    @Override
    public void updateShipment(OrderShipDTO orderShipDTO)
    {
        if (FlyTextUtils.isNullOrEmpty(orderShipDTO.getPickupStore().getStoreAddr()))
        {
            trackEvent("點擊聯絡客服查詢物流進度");
            view.showSubtitle(orderDetail.getOrderGuid());
        }
        else
        {
            view.showShipInfo(orderShipDTO);
        }
    }

    @Override
    public void showOrderList()
    {
        try
        {
            // Increments the stored SMS count so later calls to clearInputs pass the new value to
            // the view.
            getOrderDetail().setSmsCount(getOrderDetail().getSmsCount() + 1);
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void hideOrderList()
    {
        view.hideProgress();
    }

    /**
     * More than one available coupon opens multi-selection; one or zero both open the detail view.
     */
    public void selectAvailableCoupon(CouponDataDTO couponData)
    {
        if (couponData.getAvailableCouponCount() > 1)
        {
            view.showMultiCouponSelect(couponData);
        }
        else
        {
            view.showCouponDetail(couponData);
        }
    }

    /**
     * Calls onResult before the request; requestRefund's callbacks call onCancel when it ends. The
     * order id is what gets sent.
     */
    @Override
    public void hideCouponList()
    {
        trackEvent("點擊退貨申請");
        try
        {
            view.onResult("", false);
            requestRefund(orderDetail.getOrderId());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showOrderTotal()
    {
        trackEvent("點擊付款明細");
        try
        {
            // The raw cast requires the pay-info list to be an ArrayList at runtime; any other
            // list type throws ClassCastException, which is logged.
            view.showPayInfos((ArrayList) getOrderDetail().getPayInfoList(), getOrderDetail().getTotalAmount());
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showPaymentError()
    {
        trackEvent("點擊退貨明細");
        try
        {
            // The flag passed to showRefundLogs is true only when groupCouponType equals 1.
            boolean showExchangeFeature = getOrderDetail().getGroupCouponType() == 1;
            view.showRefundLogs(getOrderDetail().getRefundLogList(), getOrderDetail().getOrderGuid(), showExchangeFeature);
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Entry point for showing an order. With no stored order, it calls onResult, saves the guid,
     * and either refreshes a stale member ticket first, with loginListener loading afterwards, or
     * loads at once. A member without a ticket also loads at once. An order supplied to the
     * constructor is bound immediately, with no network call.
     */
    @Override
    public void showMessage(String orderGuid)
    {
        try
        {
            if (getOrderDetail() == null)
            {
                view.onResult("", true);
                this.orderGuid = orderGuid;

                if (MemberManager.getInstance().hasMemberTicket() && !MemberManager.getInstance().isTicketFresh())
                {
                    MemberManager.getInstance().refreshLogin(loginListener);
                }
                else
                {
                    loadOrderDetail(orderGuid);
                }
            }
            else
            {
                view.setTitleRes(R.string.order_name);
                bindOrderDetail(getOrderDetail(), "");
            }
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * On a valid reply, the order is stored before binding so every getOrderDetail reader sees it,
     * and bindOrderDetail calls onCancel itself. Failures call onCancel and then showError,
     * passing the HTTP code with the body's code and message, or -1000 and the HTTP message when
     * there is no body; a transport error reports -1 and -1000.
     */
    private void loadOrderDetail(String orderGuid)
    {
        ServiceRegistry.getInstance().orderService.getOrderDetail(orderGuid).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<OrderDetailDTO>>>()
            {
                @Override
                public void onError(Throwable e)
                {
                    view.onCancel();
                    view.showError(-1, -1000, e.getMessage());
                }

                @Override
                public void onSuccess(Response<WebServiceCmdResponse<OrderDetailDTO>> response)
                {
                    if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid())
                    {
                        setOrderDetail(response.body().getData());
                        view.setTitleRes(R.string.order_name);
                        bindOrderDetail(response.body().getData(), "");
                    }
                    else
                    {
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null)
                        {
                            view.showError(response.code(), response.body().getCode(), response.body().getMessage());
                        }
                        else
                        {
                            view.showError(response.code(), -1000, response.message());
                        }
                    }
                }
            });
    }

    /**
     * Constant screen name sent with every trackEvent call.
     */
    public String getScreenName()
    {
        return "訂單內容";
    }
}
