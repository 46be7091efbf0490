/*
 * Shows one order's detail screen: a header with image, name and dates, a coupon area whose
 * buttons and links depend on the kind of order, a shipment list, and rows that open sub-pages.
 * onCreateView binds the views and wires row clicks to the presenter. onActivityCreated builds
 * OrderContentPresenter or MgmOrderContentPresenter, depending on whether an access code was
 * passed, and hands it any cached detail. The presenter then calls back through the
 * OrderContentView2 methods, which either reshape the coupon area (mostly starting from
 * resetCouponViews) or open another fragment or activity. The arguments bundle holds the shared
 * state: order id or access code, cached detail, the refresh flag and the CRM-dot flag.
 */
package com.cysario.fly.order.ordercontent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.deal.product.productcontent.ProductStoreFragment;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.mgm.receive.model.ReceiveGiftDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.oldprojectcode.PponStore;
import com.cysario.fly.order.model.EmptyDTO;
import com.cysario.fly.order.model.InvoiceDetailDTO;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.model.OrderEnums.CouponUsedType;
import com.cysario.fly.order.model.OrderEnums.DeliveryType;
import com.cysario.fly.order.model.OrderEnums.OrderStatus;
import com.cysario.fly.order.model.OrderItemDetailDTO;
import com.cysario.fly.order.model.OrderShipDTO;
import com.cysario.fly.order.model.OrderShipHistoryDTO;
import com.cysario.fly.order.model.OrdersRefundLogDTO;
import com.cysario.fly.order.model.PayInfoDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.FMCoffeeUseCodeActivity;
import com.cysario.fly.order.ordercontent.fmcoffee.FMCoffeeUseRecordFragment;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.HiLifeCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.UseRecordDTO;
import com.cysario.fly.order.ordercontent.couponcode.CouponMultiQrFragment;
import com.cysario.fly.order.ordercontent.couponcode.CouponSingleQrFragment;
import com.cysario.fly.order.ordercontent.couponcode.OrderCodeCouponFragment;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.order.ordercontent.model.CouponGroupUseRecordDTO;
import com.cysario.fly.order.ordercontent.view.OrderShipFlowAdapter;
import com.cysario.fly.order.ordercontent.view.OrderShipHistoryDialog;
import com.cysario.fly.order.refund.model.ApiReturnTypeList;
import com.cysario.fly.order.refundatm.RefundRequestFragment;
import com.cysario.fly.order.refundatm.ToStoreRefundFragment;
import com.cysario.fly.pay.PayFreeFailedFragment;
import com.cysario.fly.pay.model.AtmDataDTO;
import com.cysario.fly.shinkong.ShinkongActivity;
import com.cysario.fly.shinkong.model.ShinkongProduct;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the view interface, it implements the callback interface of the pay-free failure page
 * and of the shipment-flow adapter, so it receives their clicks directly.
 */
public class OrderContentFragment extends ProgressFragment implements OrderContentView2, PayFreeFailedFragment.IEventListener, OrderShipFlowAdapter.ShipFlowListener {

    /**
     * Rows of the order detail section. onCreateView binds them and forwards each click to the
     * presenter; setButtonStates and setRefreshEnabled decide which of them are visible.
     */
    private TextView atmInfoView,paperHintView,storeInfoView,recordView,recordCoffeeView,orderDetailInfoView;
    private TextView payInfoView,invoiceInfoView,receiverInfoView,returnRequestView,refundInfoView,exchangeRequestView;
    private TextView exchangeDetailView;
    /**
     * Shown only when setButtonStates gets canInvoice true; notifyDotView inside it appears when
     * the crm_msg argument is true and is set INVISIBLE once showSubtitle opens the CRM screen.
     */
    private FrameLayout customerServiceFrame;
    private TextView customerServiceView;
    private ImageView notifyDotView;
    /**
     * Title and image of a code graphic. showDeliveryInfo, showOrderHeader and showOrderPrice fill
     * them with a fixed drawable; resetCouponViews hides them again.
     */
    private TextView codeImgTitleView;
    private ImageView codeImgView;

    /**
     * The label and value are shown or hidden together by showOrderActions, and the label's text
     * changes with delivery type and free-deal flag.
     */
    private TextView availableTimeLabelView;
    /**
     * Divider above the coupon area: resetCouponViews hides it, and most coupon-state methods turn
     * it back on at once.
     */
    private ImageView line1View;


    /**
     * Vertical list of shipment steps, fed through shipAdapter; showOrderDetail hides the whole
     * list when the order has no shipment data.
     */
    private RecyclerView shipRecyclerView;
    private OrderShipFlowAdapter shipAdapter;



    /**
     * Stays null until onActivityCreated assigns one of the two presenter classes; the click
     * listeners set in onCreateView read this field only when tapped, so they reach whichever
     * presenter was built later.
     */
    private OrderContentView presenter;

    private RelativeLayout orderImageLayout;
    private ImageView mainImageView;
    private ImageView flag24hView;
    private TextView nameValueView;
    private ImageView linePointIconView;
    private TextView linePointView;
    private LinearLayout buyTimeLayout;
    private TextView purchaseTimeLabelView;
    private TextView deliveryTimeView;
    private TextView availableTimeValueView;
    private TextView shinkongView;
    /**
     * Holds the primary and secondary buttons; resetCouponViews hides it and each coupon-state
     * method that sets a button calls showView on it afterwards.
     */
    private LinearLayout buttonLayout;
    private Button primaryButton;
    private Button secondaryButton;
    /**
     * Two writers share this view: setHintText shows it enabled with a string, while setHintRes
     * sets a resource text but leaves it disabled and GONE.
     */
    private TextView hintView;
    /**
     * Written only by showCount, and only when the count is positive; otherwise it keeps its
     * layout state.
     */
    private TextView mgmHintView;
    private TextView mailPaperView;
    private TextView buyAgainView;
    private TextView smsView;

    /**
     * Android recreates fragments through this public no-argument constructor, so state must
     * travel in the arguments bundle rather than in constructor parameters.
     */
    public OrderContentFragment() {
        LogUtils.logDebug("OrderContentFragment default constructor");
    }

    /**
     * Shows the hint with the given text and enables it; a missing view is logged rather than
     * thrown, so callers can keep configuring the rest of the screen.
     */
    private void setHintText(String text) {
        try {
            hintView.setText(text);
            hintView.setEnabled(true);
            hintView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Sets text, listener and enabled state, then sets the button GONE, so the gift button
     * prepared by showGiftButton is configured but not displayed.
     */
    private void setSecondaryButton(String text, boolean enabled, View.OnClickListener listener) {
        try {
            secondaryButton.setText(text);
            secondaryButton.setOnClickListener(listener);
            secondaryButton.setEnabled(enabled);
            secondaryButton.setVisibility(View.GONE);
            //don't show
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Makes a view visible, logging instead of throwing if the view is null.
     */
    private void showView(View targetView) {
        try {
            targetView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Replaces this fragment with the target, passing the current pending count and action-bar
     * title along, then switches the title; unlike showRefreshableFragment it leaves the cached
     * order detail in the arguments.
     */
    private void showFragment(Fragment fragment, int titleRes) {
        try {
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), fragment, getActionBarTitle());
            setActionBarTitleRes(titleRes);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    // region Fragment CreateAndFunction
    public static OrderContentFragment newInstance(ReceiveGiftDTO receiveGiftDTO, int theme) {
        // Entry for a received gift: only the access code and isReferesh false are stored. A
        // non-empty accessCode later makes onActivityCreated build MgmOrderContentPresenter, hides
        // the line-point row and marks OrderCodeCouponFragment as gift-mode. The arguments bundle
        // is written directly, so it must exist once the constructor returns.
        LogUtils.logDebug("OrderContentFragment getNewInstance()");
        OrderContentFragment f = new OrderContentFragment();
        f.setPageTheme(theme);
        f.getArguments().putBoolean("isReferesh", false);
        f.getArguments().putString("accessCode", receiveGiftDTO.getAccessCode());
        return f;
    }

    /**
     * Entry with a detail object already loaded: it is stored as the cache for onActivityCreated,
     * the guid is null, and isReferesh false keeps the cache when navigating to sub-pages.
     */
    public static OrderContentFragment newInstance(OrderDetailDTO orderDetail, int theme, boolean crm_msg) {
        LogUtils.logDebug("OrderContentFragment getNewInstance()");
        OrderContentFragment f = new OrderContentFragment();
        f.setPageTheme(theme);
        f.getArguments().putString("orders_guid", null);
        f.getArguments().putSerializable("orderDetail", orderDetail);
        f.getArguments().putBoolean("isReferesh", false);
        f.getArguments().putBoolean("crm_msg", crm_msg);
        return f;
    }

    /**
     * Entry with only an order guid: an EmptyDTO placeholder goes in as orderDetail, and
     * onActivityCreated keeps that value only if it is an OrderDetailDTO. isReferesh true makes
     * showRefreshableFragment drop the cache before each navigation.
     */
    public static OrderContentFragment newInstance(String orders_guid, int theme, boolean crm_msg) {
        LogUtils.logDebug("OrderContentFragment getNewInstance()");
        OrderContentFragment f = new OrderContentFragment();
        f.setPageTheme(theme);
        f.getArguments().putString("orders_guid", orders_guid);
        f.getArguments().putSerializable("orderDetail", new EmptyDTO());
        f.getArguments().putBoolean("isReferesh", true);
        f.getArguments().putBoolean("crm_msg", crm_msg);
        return f;
    }


    /**
     * Hides every part of the coupon area, including divider, code image and paper hint, so each
     * coupon-state method starts from a blank area and turns on only what it needs.
     */
    private void resetCouponViews() {
        try {
            shinkongView.setVisibility(View.GONE);
            line1View.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            mailPaperView.setVisibility(View.GONE);
            smsView.setVisibility(View.GONE);
            atmInfoView.setVisibility(View.GONE);
            paperHintView.setVisibility(View.GONE);
            codeImgTitleView.setVisibility(View.GONE);
            codeImgView.setVisibility(View.GONE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Fills the ATM payment text only when dto is non-null; a null dto leaves atmInfoView in
     * whatever state resetCouponViews set, which callers leave hidden.
     */
    private void showAtmText(AtmDataDTO dto) {
        if (dto != null) {
            try {
                // Template arguments in order: bank name, bank code, account, digit count of the
                // account, amount and deadline. Example: account 123-456-789 gives 9 after
                // removing hyphens, and an amount of 1499.9 becomes 1499 through the int cast.
                String payInfo = getString(R.string.order_atm_value, new Object[]{
                        dto.getBankName(),
                        dto.getBankCode(),
                        dto.getBankAccount(),
                        dto.getBankAccount().replace("-", "").length(),
                        (int) (dto.getAmount()),
                        DateUtility.formatDateString(dto.getDeadlineDate(), DateUtility.Delimiter.SlashAndColon)
                });
                atmInfoView.setText(payInfo);
                atmInfoView.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Navigates like showFragment, but for refreshable entries it first nulls the cached
     * orderDetail, so when this fragment comes back and onActivityCreated runs again, the
     * presenter is built with null cache data.
     */
    private void showRefreshableFragment(Fragment fragment, int titleRes) {
        try {
            // A missing flag counts as true, so only the two factories that store false keep the
            // cache across navigation.
            boolean isReferesh = getArguments().getBoolean("isReferesh", true);
            if (isReferesh) {
                getArguments().putSerializable("orderDetail", null);
            }
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), fragment, getActionBarTitle());
            setActionBarTitleRes(titleRes);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Builds the pay-free failure page from the current order detail and adds it on top of this
     * fragment rather than replacing it, passing this fragment as listener; reached from
     * onActivityResult for request code 1120.
     */
    private void showPayFreeFailed(String errorBarcode) {

        String message = String.format(getString(R.string.qrcode_generate_failed), errorBarcode);
        // Parses the order's use-end date into epoch milliseconds; this line sits outside any try,
        // so a failure here propagates to onActivityResult.
        Long endTime = DateUtility.parseDateTime(presenter.getOrderDetail().getUseEndDate()).getTime();
        PayFreeFailedFragment payFreeFragment = PayFreeFailedFragment.newInstanceWithListener(message, presenter.getOrderDetail().getCouponName(), presenter.getOrderDetail().getMainImagePath(), endTime, BehaviorTypeEnum.FamilyMart.getTypeId(), getPageTheme(), this);
        FragmentUtils.addFragment(getActivity(), getPendingCount(), payFreeFragment, getString(R.string.freedeal_checkoutfailed));
    }

    /**
     * Counterpart of setSecondaryButton that leaves the primary button visible; callers pass count
     * > 0 as enabled, so a zero count shows a disabled button.
     */
    private void setPrimaryButton(String text, boolean enabled, View.OnClickListener listener) {
        try {
            primaryButton.setText(text);
            primaryButton.setOnClickListener(listener);
            primaryButton.setEnabled(enabled);
            primaryButton.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * The gift button is enabled only when no ordinary coupons remain. Example: count 2, giftCount
     * 1 gives a disabled button labelled with 1; count 0, giftCount 3 gives an enabled one. Both
     * the button and the gift hint end up hidden through setSecondaryButton and setHintRes.
     */
    private void showGiftButton(int count, int giftCount) {
        // gift button
        try {
            String giftText = getString(R.string.order_get_gift, giftCount);
            setSecondaryButton(giftText, count == 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                presenter.updateCouponCount();
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                    });
            setHintRes(R.string.order_get_gift_hint);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void setHintRes(int textRes) {
        try {
            hintView.setText(textRes);
            hintView.setEnabled(false);
            hintView.setVisibility(View.GONE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Shows the mail/paper action always and the SMS action only when isSentSMS is true. Callers
     * pass the negation of their own isSentSMS, so SMS is offered only while none has been sent.
     */
    private void showCodeActions(boolean isSentSMS) {
        try {
            mailPaperView.setEnabled(true);
            mailPaperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        presenter.enableSendButton();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });

            mailPaperView.setVisibility(View.VISIBLE);
            // Example: showSmsCoupon(3, false, false) calls showCodeActions(true), so both actions
            // show; with isSentSMS true only the mail/paper action shows.
            if (isSentSMS) {
                smsView.setEnabled(true);
                smsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            presenter.clearInputs();
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                });
                smsView.setVisibility(View.VISIBLE);
            } else {
                smsView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Decides the visibility of the shipment list from the detail.
     */
    @Override
    public void showOrderDetail(OrderDetailDTO dto) {

        // The list is hidden only when there is neither a single ship record nor a non-empty ship
        // list; either one alone is enough to hand the whole order to the adapter.
        if (dto.getShipDTO() == null && (dto.getShipDTOs() == null || dto.getShipDTOs().size() == 0)) {
            shipAdapter.setOrder(null);
            shipRecyclerView.setVisibility(View.GONE);
        } else {
            shipAdapter.setOrder(dto);
            shipRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter callback; leaves the screen through the activity's back handling.
     */
    @Override
    public void onOrderClick() {
        getActivity().onBackPressed();
    }

    /**
     * Opens the barcode screen for the first coupon, with request code 1120 so a cancelled result
     * can open the pay-free failure page.
     */
    @Override
    public void showOrderInfo2(OrderDetailDTO dto) {
        try {
            Intent intent = new Intent(getActivity(), OrderBarCodeActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("behaviortype", dto.getBehaviorType());
            bundle.putString("orders_guid", dto.getOrderGuid());
            bundle.putString("orders_coupon_name", dto.getCouponName());
            bundle.putString("orders_coupon_end_date", dto.getFormatedUseEndDate());
            // Only the first coupon is sent, and it is cast to Serializable so the Bundle can
            // carry it; an empty coupon list throws here and is logged.
            bundle.putSerializable("orders_coupon_data", (Serializable) dto.getCouponList().get(0));
            bundle.putInt("orders_coupon_freedeal_type", dto.getCouponType().getValue());

            CysaRioPayStorage storage = new CysaRioPayStorage(getActivity(), CysaRioPayConfig.getMemberID());
            // The pay message is added only when stored settings exist. The unused message is
            // picked only when neither a credit card is set nor a password exists; a card without
            // password or a password without card both give the used message.
            if (null != storage.getSetting()) {
                bundle.putString("e7PayMsg",
                        !storage.getSetting().isHasCreditCardSet() && !storage.hasPassword()
                                ? dto.getUnUsed17PayMsg()
                                : dto.getUsed17PayMsg());
            }

            intent.putExtras(bundle);
            startActivityForResult(intent, 1120);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }


    /**
     * Inflates the layout with this page's theme, caches views, sets up the shipment list and
     * attaches row listeners. Everything after setRootView is inside one try, so a failed lookup
     * skips the rest of the wiring but still returns the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logDebug("OrderContentFragment onCreateView()");

        View rootView = createThemedInflater(getActivity(), getPageTheme()).inflate(R.layout.order_content_fragment, container, false);
        setRootView(rootView);
        try {

            orderImageLayout = (RelativeLayout) findCachedView(R.id.rlv_order_image);
            LinearLayout orderLayout = (LinearLayout) findCachedView(R.id.ll_order);
            line1View = (ImageView) findCachedView(R.id.iv_line1);
            mainImageView = (ImageView) findCachedView(R.id.iv_orderdetail_main);
            flag24hView = (ImageView) findCachedView(R.id.ivFlag24h);
            nameValueView = (TextView) findCachedView(R.id.tv_name_value);
            linePointIconView = (ImageView) findCachedView(R.id.iv_line_point);
            linePointView = (TextView) findCachedView(R.id.tv_line_point);
            buyTimeLayout = (LinearLayout) findCachedView(R.id.ll_buy_time);
            purchaseTimeLabelView = (TextView) findCachedView(R.id.tv_purchase_time_label);
            deliveryTimeView = (TextView) findCachedView(R.id.tv_delivery_time);
            availableTimeLabelView = (TextView) findCachedView(R.id.tv_available_time_label);
            availableTimeValueView = (TextView) findCachedView(R.id.tv_available_time_value);
            shinkongView = (TextView) findCachedView(R.id.tv_shinkong);

            buttonLayout = (LinearLayout) findCachedView(R.id.llbtn);
            primaryButton = (Button) findCachedView(R.id.btn1);
            secondaryButton = (Button) findCachedView(R.id.btn2);
            hintView = (TextView) findCachedView(R.id.tv_btn_hint);
            mgmHintView = (TextView) findCachedView(R.id.tv_btn_hint1);
            mailPaperView = (TextView) findCachedView(R.id.tv_mail_paper);
            buyAgainView = (TextView) findCachedView(R.id.tv_buy_again);
            smsView = (TextView) findCachedView(R.id.tv_sms);
            atmInfoView = (TextView) findCachedView(R.id.tv_atm_info);
            paperHintView = (TextView) findCachedView(R.id.tv_order_paperhint);
            storeInfoView = (TextView) findCachedView(R.id.tv_store_info);
            recordView = (TextView) findCachedView(R.id.tv_record);
            recordCoffeeView = (TextView) findCachedView(R.id.tv_record_coffee);

            orderDetailInfoView = (TextView) findCachedView(R.id.tv_order_detail_info);
            payInfoView = (TextView) findCachedView(R.id.tv_pay_info);
            invoiceInfoView = (TextView) findCachedView(R.id.tv_invoice_info);
            receiverInfoView = (TextView) findCachedView(R.id.tv_receiver_info);
            returnRequestView = (TextView) findCachedView(R.id.tv_return_request);
            refundInfoView = (TextView) findCachedView(R.id.tv_refund_info);
            exchangeRequestView = (TextView) findCachedView(R.id.tv_exchange_request);
            exchangeDetailView = (TextView) findCachedView(R.id.tv_exchange_detail);
            customerServiceFrame = (FrameLayout) findCachedView(R.id.frameCustomerService);
            customerServiceView = (TextView) findCachedView(R.id.tvCustomerService);
            notifyDotView = (ImageView) findCachedView(R.id.ivNtfyDot);

            codeImgTitleView = (TextView) findCachedView(R.id.tvCodeImgTitle);
            codeImgView = (ImageView) findCachedView(R.id.ivCodeImg);


            TextView bottomSpaceView = (TextView) findCachedView(R.id.bottom_space);

            // The adapter reports ship clicks back through this fragment's ShipFlowListener
            // methods.
            shipRecyclerView = (RecyclerView) findCachedView(R.id.recyclerView_ship);
            LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext());
            recyclerViewLayoutManager.setOrientation(RecyclerView.VERTICAL);
            shipRecyclerView.setLayoutManager(recyclerViewLayoutManager);
            shipAdapter = new OrderShipFlowAdapter();
            shipAdapter.setListener(this);
            shipRecyclerView.setAdapter(shipAdapter);

            // Each row listener only forwards to the presenter; the row's meaning is decided
            // there, and the two record rows share the same call.
            buyAgainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.showOrderDetail();
                }
            });

            storeInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.showSmsSent();
                }
            });
            recordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.showInvoices();
                }

            });
            recordCoffeeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.showInvoices();
                }

            });
            orderDetailInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onSmsCanceled();
                }
            });
            payInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.showOrderTotal();
                }
            });
            invoiceInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.showEmptyState();
                }
            });
            receiverInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.closeView();
                }
            });
            returnRequestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.hideCouponList();
                }
            });
            refundInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.showPaymentError();
                }
            });
            exchangeRequestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.requestExchange();
                }
            });
            exchangeDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.showRetryButton();
                }
            });
            customerServiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.contactCustomerService();
                }
            });

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return rootView;
    }

    /**
     * Opens the refund log page, passing the pending count on before navigating.
     */
    @Override
    public void showRefundLogs(ArrayList<OrdersRefundLogDTO> orderRefundLogs, String orderGuid, boolean crmMsg) {
        try {
            ProgressFragment fragment = RefundLogFragment.newInstance(orderRefundLogs, orderGuid, crmMsg, getPageTheme());
            fragment.setPendingCount(getPendingCount());
            showFragment(fragment, R.string.order_refund_detail_title);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Lets the presenter finish its work before the fragment is destroyed; the null check covers
     * destruction before onActivityCreated ran.
     */
    @Override
    public void onDestroy() {
        LogUtils.logDebug("OrderContentFragment onDestroy()");
        if (presenter != null) {
            presenter.onComplete();
        }
        super.onDestroy();
    }

    /**
     * Coupon area for a grouped coupon: primary button labelled with the remaining count and
     * enabled only when count > 0, optional gift button, then either the code actions or, for
     * count 0, an empty action area.
     */
    @Override
    public void showCoffeeCoupon(int count, int giftCount, boolean isSentSMS) {
        try {
            LogUtils.logDebug("showCoffeeCouponGroupUI()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
            setPrimaryButton(getString(R.string.order_show_fmcoffee, count), count > 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                presenter.showLoadingIndicator();
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                    });
            if (giftCount > 0) {
                showGiftButton(count, giftCount);
            }

            showView(buttonLayout);
            if (count == 0) {
                showEmptyState();
            } else {
                showCodeActions(!isSentSMS);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Paperless orders get the divider and paper hint; the code actions are added only when the
     * status string equals Unused. Coupon views are not reset first, so this adds to whatever
     * another method already showed.
     */
    @Override
    public void showLoading(String orderStatus, boolean isPapperless) {
        try {
            LogUtils.logDebug("showPaperDownloadInfo()");
            if (isPapperless) {
                line1View.setVisibility(View.VISIBLE);
                if (orderStatus.equals(OrderEnums.OrderStatus.Unused.toString())) {
                    showCodeActions(false);
                }
                paperHintView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Clears the coupon area and shows only the divider.
     */
    @Override
    public void showStatusMessage(OrderEnums.OrderStatus orderStatus, String couponName) {
        try {
            LogUtils.logDebug("showUnavailableCoupon()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the grouped-coupon use record page.
     */
    @Override
    public void showUseRecords(ArrayList<CouponGroupUseRecordDTO> records) {
        try {
            Fragment fragment = OrderUseRecordFragment.newInstance(records, getPageTheme());
            showFragment(fragment, R.string.order_record);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Ship-flow adapter callback, passed straight to the presenter.
     */
    @Override
    public void onPickupStoreClick(OrderShipDTO shipDTO) {
        presenter.updateShipment(shipDTO);
    }

    /**
     * Calls onResult with an empty string and false before handing the site and ship number to the
     * presenter.
     */
    @Override
    public void onShipSearchClick(String web, String shipNo) {
        onResult("", false);
        presenter.showSmsDialog(web, shipNo);
    }

    /**
     * Opens the refund request page with the refresh rule, so returning here may reload the order.
     */
    @Override
    public void showPaymentInfo(String refundMainId, boolean isATM, boolean isUnShipped, boolean isPaymentTransactionFail, boolean isRefunded, boolean canApply, ApiReturnTypeList billingModel, String orderGuid, String couponId) {
        try {
            ProgressFragment fragment = RefundRequestFragment.newInstance(refundMainId, isATM, isUnShipped, isPaymentTransactionFail, isRefunded, canApply, billingModel, orderGuid, couponId, getPageTheme());
            fragment.setPendingCount(getPendingCount());
            showRefreshableFragment(fragment, R.string.order_refund_request_title);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Free-deal-authorised orders get a write-off button and never the code actions; other orders
     * get a certificate button and code actions when any coupon or gift remains.
     */
    @Override
    public void showCouponActions(int count, int giftCount, boolean isSentSMS, boolean isFreeDealAuth) {
        // region free deal get button
        try {
            LogUtils.logDebug("showUnusedCouponGroup()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);

            if (isFreeDealAuth) {
                setPrimaryButton(getString(R.string.order_show_write_off, count), count > 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    presenter.showShipInfo();
                                } catch (Exception ex) {
                                    LogUtils.logException(ex);
                                }
                            }
                        });
            } else {
                setPrimaryButton(getString(R.string.order_show_certificate, count), count > 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    presenter.navigateBack();
                                } catch (Exception ex) {
                                    LogUtils.logException(ex);
                                }
                            }
                        });
            }
            // Gift GET button
            if (giftCount > 0) {
                showGiftButton(count, giftCount);
            }
            showView(buttonLayout);
            // Example: count 0, giftCount 2, not authorised gives a disabled primary button but
            // still shows the code actions; count 0 and giftCount 0 clears them through
            // showEmptyState.
            if ((count != 0 || giftCount != 0) && !isFreeDealAuth) {
                showCodeActions(!isSentSMS);
            } else {
                showEmptyState();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // endregion
    }

    /**
     * Opens the payment info list with the credit amount.
     */
    @Override
    public void showPayInfos(ArrayList<PayInfoDTO> payInfo, int credits) {
        try {
            Fragment fragment = PayInfoFragment.newInstance(payInfo, credits, getPageTheme());
            showFragment(fragment, R.string.order_pay_info);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the product page for the deal id; an error is logged instead of crashing.
     */
    @Override
    public void showTitle(String bid) {
        try {
            Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
            intent.putExtra("bid", bid);
            startActivity(intent);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the use record page for one coupon group, passing the pending count on.
     */
    @Override
    public void showFamiUseRecords(ArrayList<UseRecordDTO> records, CouponDataDTO couponGroup) {
        try {
            ProgressFragment fragment = FMCoffeeUseRecordFragment.newInstance(couponGroup, records, false, getPageTheme());
            fragment.setPendingCount(getPendingCount());
            showFragment(fragment, R.string.order_record);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Coupon area for a deal from getSkmPponDeal(): a text line built from discount type and first
     * store, a code button for unused orders, and the fixed code image.
     */
    @Override
    public void showDeliveryInfo(OrderDetailDTO dto) {
        try {
            LogUtils.logDebug("showShinkongCodeData()");
            resetCouponViews();

            String sktDealInfo = null;

            // Discount types 1, 2 and 3 each pick their own template with the discount value; any
            // other type leaves the text null.
            switch (dto.getSkmPponDeal().getDiscountType()) {
                case 1: {
                    sktDealInfo = getString(R.string.order_shinkong_type1, dto.getSkmPponDeal().getDiscount());
                    break;
                }
                case 2: {
                    sktDealInfo = getString(R.string.order_shinkong_type2, dto.getSkmPponDeal().getDiscount());
                    break;
                }
                case 3: {
                    sktDealInfo = getString(R.string.order_shinkong_type3, dto.getSkmPponDeal().getDiscount());
                    break;
                }
            }

            // Only the first store's seller name is used. Example: type 2 with stores gives the
            // type-2 line, a newline, then the store line; no matching type with stores gives the
            // store line alone.
            if (!dto.getSkmPponDeal().getShinkongStores().isEmpty()) {
                if (sktDealInfo != null) {
                    sktDealInfo += "\n";
                } else {
                    sktDealInfo = "";
                }
                sktDealInfo += getString(R.string.order_shinkong_store, dto.getSkmPponDeal().getShinkongStores().get(0).getSellerName());
            }

            if (FlyTextUtils.isNullOrEmpty(sktDealInfo)) {
                shinkongView.setVisibility(View.GONE);
            } else {
                shinkongView.setVisibility(View.VISIBLE);
                shinkongView.setText(sktDealInfo);
            }

            line1View.setVisibility(View.VISIBLE);
            // The button is enabled only when the first coupon is CanUsed; the hint text is shown
            // enabled alongside it.
            if (dto.getOrderStatus().equals(OrderEnums.OrderStatus.Unused)) {
                boolean isCouldUsed = dto.getCouponList().get(0).getCouponUsedType().equals(
                        OrderEnums.CouponUsedType.CanUsed);

                setPrimaryButton(getString(R.string.order_show_shinkong_code),
                        isCouldUsed, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    presenter.showCouponDialog();
                                } catch (Exception ex) {
                                    LogUtils.logException(ex);
                                }
                            }
                        });

                setHintText(getString(R.string.order_show_shinkong_code_hint));

                showView(buttonLayout);
            }
            // The code image and its title show for any status, not just Unused.
            codeImgView.setImageResource(R.drawable.order_shinkong_code);
            codeImgTitleView.setVisibility(View.VISIBLE);
            codeImgView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Empty; this adapter callback needs no action here.
     */
    @Override
    public void onBackClick() {
    }

    /**
     * Shows an error built from seller info and the store count limits; confirming leaves the
     * screen through back handling.
     */
    @Override
    public void showError(final int maxStoreCount, final int minStoreCount, String sellerInfo) {
        try {
            String errorMsg = FlyTextUtils.getErrorMessage(getActivity(), sellerInfo, maxStoreCount, minStoreCount);
            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getActivity());
            alertDialogHelper.setMessage(errorMsg);
            alertDialogHelper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
            alertDialogHelper.getBuilder().create().show();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the code screen with the coupon group and the barcode list under their own extra keys;
     * showHiLifeCodes uses the same activity with a different barcode key.
     */
    @Override
    public void showFamiCodes(CouponDataDTO couponGroup, ArrayList<FamiCodeDTO> record) {
        try {
            Intent intent = new Intent(getActivity(), FMCoffeeUseCodeActivity.class);
            intent.putExtra("OrderUseCodeFMCoffeeActivity.cachedData", couponGroup);
            intent.putExtra("OrderUseCodeFMCoffeeActivity.barcodeData", record);
            startActivity(intent);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Fills the header from the detail: image and 24h flag, name, line-point row, purchase time,
     * usage or delivery time, and the buy-again link. At the end it stores dto in the arguments as
     * orderDetail, so a later onActivityCreated can rebuild from it.
     */
    @Override
    public void showOrderActions(OrderDetailDTO dto) {
        try {

            LogUtils.logDebug("showOrderInfo()");
            orderImageLayout.setVisibility(View.VISIBLE);
            // region imageView

            try {
                // Image loading has its own try, so a failure there still lets the rest of the
                // header fill.
                ImageLoader iLoader = new ImageLoader();
                iLoader.loadUrlSimple(mainImageView.getContext(), dto.getMainImagePath(), mainImageView, R.drawable.full_img_loading, false);
                if (dto.getIs24h()) {
                    flag24hView.setVisibility(View.VISIBLE);
                } else {
                    flag24hView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            // endregion

            // region couponName and line points
            nameValueView.setText(dto.getCouponName());
            showView(nameValueView);
            String accessCode = getArguments().getString("accessCode", null);
            // The line-point row is hidden for gift access (non-empty accessCode) or when the
            // detail says not to show it.
            if (!FlyTextUtils.isNullOrEmpty(accessCode) || !dto.getLinePointInfo().isShow()) {
                linePointIconView.setVisibility(View.GONE);
                linePointView.setVisibility(View.GONE);
            } else {
                linePointIconView.setVisibility(View.VISIBLE);
                linePointView.setVisibility(View.VISIBLE);
                String tpl = getString(R.string.order_line_point_detail);
                String msg = String.format(tpl, dto.getLinePointInfo().getLink());
                // The template takes the link. The result is parsed as HTML, and removeUnderlines with
                // LinkMovementMethod makes the link tappable.
                linePointView.setText(Html.fromHtml(msg));
                FlyTextUtils.removeUnderlines(linePointView);
                linePointView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // endregion

            // region purchaseTime
            if (FlyTextUtils.isNullOrEmpty(dto.getFormatedBuyDate())) {
                purchaseTimeLabelView.setVisibility(View.GONE);
            } else {
                String txt = getString(R.string.order_buy_time_format, dto.getFormatedBuyDate());
                purchaseTimeLabelView.setText(txt);
                purchaseTimeLabelView.setVisibility(View.VISIBLE);
                showView(purchaseTimeLabelView);
            }

            // endregion

            // region availableTime

            if (dto.getSkmPponDeal() != null && dto.getSkmPponDeal().IsSettlementDeal()) {
                // Settlement deals show only the end date with seconds; others show a start-to-end
                // range from the preformatted dates.
                String strDate = DateUtility.formatDateString(dto.getUseEndDate(),
                        DateUtility.Delimiter.HyphenAndColonSecond);
                availableTimeValueView.setText(strDate);
            } else {
                availableTimeValueView.setText(getString(R.string.order_use_time_format,
                        dto.getFormatedUseStartDate(), dto.getFormatedUseEndDate()));
            }

            // The delivery line starts hidden and is shown again only in the home-delivery branch
            // below.
            deliveryTimeView.setVisibility(View.GONE);

            // Home delivery swaps the label text but then hides label and value, so only the
            // delivery line can show. Actual shipping date takes priority over the last shipping
            // date.
            if (dto.getPponDeliveryType() == OrderEnums.DeliveryType.ToHouse) {
                availableTimeLabelView.setText(R.string.order_delivery_time);

                if (!FlyTextUtils.isNullOrEmpty(dto.getActualShippingDate())) {
                    deliveryTimeView.setText(getString(R.string.order_delivery_actual_date, dto.getActualShippingDate()));
                    deliveryTimeView.setVisibility(View.VISIBLE);
                } else if (!FlyTextUtils.isNullOrEmpty(dto.getLastShippingDate())) {
                    // getShipDTO() is dereferenced here, and a product delivery type of 3 keeps
                    // the delivery line hidden even with a last shipping date.
                    if (dto.getShipDTO().getProductDeliveryType() == 3) {
                        deliveryTimeView.setVisibility(View.GONE);
                    } else {
                        deliveryTimeView.setText(getString(R.string.order_delivery_prepare_date, dto.getLastShippingDate()));
                        deliveryTimeView.setVisibility(View.VISIBLE);
                    }
                }
                availableTimeLabelView.setVisibility(View.GONE);
                availableTimeValueView.setVisibility(View.GONE);
            } else {
                // Non-home delivery shows the time row; free deals use the get-time label, others
                // the use-time label.
                availableTimeLabelView.setVisibility(View.VISIBLE);
                availableTimeValueView.setVisibility(View.VISIBLE);
                if (dto.getIsFreeDeal()) {
                    availableTimeLabelView.setText(R.string.order_get_time);
                } else {
                    availableTimeLabelView.setText(R.string.order_use_time);
                }
            }
            showView(buyTimeLayout);
            // endregion

            // region set orderActions buttons
            buyAgainView.setVisibility(View.VISIBLE);
            // endregion

            getArguments().putSerializable("orderDetail", dto);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Same code screen as showFamiCodes, with the barcode list under the other key.
     */
    @Override
    public void showHiLifeCodes(CouponDataDTO couponGroup, ArrayList<HiLifeCodeDTO> mCachedData) {
        try {
            Intent intent = new Intent(getActivity(), FMCoffeeUseCodeActivity.class);
            intent.putExtra("OrderUseCodeFMCoffeeActivity.cachedData", couponGroup);
            intent.putExtra("OrderUseCodeFMCoffeeActivity.hilife.barcodeData", mCachedData);
            startActivity(intent);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Single-coupon area: write-off button for free-deal-authorised orders, show-code button
     * otherwise, both enabled only when count > 0.
     */
    @Override
    public void showSmsCoupon(int count, boolean isSentSMS, boolean isFreeDealAuth) {
        // region free deal get button
        try {
            LogUtils.logDebug("showUnusedCoupon(" + count + ")");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
            if (isFreeDealAuth) {
                setPrimaryButton(getString(R.string.order_show_write_off, count), count > 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    presenter.showShipInfo();
                                } catch (Exception ex) {
                                    LogUtils.logException(ex);
                                }

                            }
                        });
            } else {
                setPrimaryButton(getString(R.string.order_showcode, count), count > 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    presenter.refreshOrderStatus();
                                } catch (Exception ex) {
                                    LogUtils.logException(ex);
                                }

                            }
                        });
            }
            showView(buttonLayout);

            // Code actions show only for an unauthorised order with coupons left; example: count 4
            // with isSentSMS true calls showCodeActions(false), so only mail/paper shows.
            if (count == 0 || isFreeDealAuth) {
                showEmptyState();
            } else {
                showCodeActions(!isSentSMS);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // endregion
    }

    /**
     * Shows the message, or a network error text when it is null or empty; confirming leaves the
     * screen.
     */
    @Override
    public void showMessage(String message) {
        try {
            String msg = FlyTextUtils.isNullOrEmpty(message) ? getString(R.string.error_network_connect) : message;
            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getActivity());
            alertDialogHelper.setMessage(msg);
            alertDialogHelper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
            alertDialogHelper.getBuilder().create().show();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Clears the coupon area and shows the ATM payment text, if any.
     */
    @Override
    public void showAtmInfo(AtmDataDTO atmData) {
        try {
            LogUtils.logDebug("showDeliveryStatusAtmNotPay()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
            showAtmText(atmData);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Calls onCancel first, then opens the history dialog only for a non-null list; an empty list
     * still opens it.
     */
    @Override
    public void showShipHistory(List<OrderShipHistoryDTO> shipHistoryList) {
        onCancel();
        if (shipHistoryList != null) {
            OrderShipHistoryDialog dialog = new OrderShipHistoryDialog(getContext());
            dialog.setHistoryList(shipHistoryList);
            dialog.show();
        }
    }

    /**
     * Opens the coupon mail screen with the order guid and order list.
     */
    @Override
    public void showCouponList(String orderGuid, ArrayList<OrderDTO> orderList) {
        try {
            Intent intent = new Intent(getActivity(), OrderSendCouponMailActivity.class);
            intent.putExtra("oid", orderGuid);
            intent.putExtra("olist", orderList);
            startActivity(intent);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Clears the coupon area and shows only the divider.
     */
    @Override
    public void showOrderDesc(OrderDetailDTO orderSMSCount, String couponContent) {
        try {
            LogUtils.logDebug("showFreeDealData()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }


    /**
     * The second argument is true only for gift access, read from the accessCode argument.
     */
    @Override
    public void showAvailableCoupons(ArrayList<OrderDTO> clist) {
        try {
            ProgressFragment fragment = OrderCodeCouponFragment.newInstance(clist, !FlyTextUtils.isNullOrEmpty(getArguments().getString("accessCode")), getPageTheme());
            fragment.setPendingCount(getPendingCount());
            showRefreshableFragment(fragment, R.string.order_detail_use);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Sends an analytics event, opens the CRM screen with issue type 2 and the order guid, then
     * hides the unread dot.
     */
    @Override
    public void showSubtitle(String orderGuid) {
        try {
            AnalyticsTracker.sendEventNoParams("客服中心_問題類別", "訂單問題");
            Intent intent = new Intent(getActivity(), CrmActivity.class);
            intent.putExtra("issueType", 2);
            intent.putExtra("orderGuid", orderGuid);
            startActivity(intent);
            notifyDotView.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Shows the request row and picks cancel or return text from isCancelRequest; the row is never
     * hidden here.
     */
    @Override
    public void setButtonsEnabled(boolean b, boolean isCancelRequest) {
        try {
            returnRequestView.setVisibility(View.VISIBLE);
            if (isCancelRequest) {
                returnRequestView.setText(R.string.order_cancel_request);
            } else {
                returnRequestView.setText(R.string.order_return_request);
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Clears the coupon area without turning the divider back on.
     */
    @Override
    public void showToHouseStatus(OrderEnums.OrderStatus status, String couponName) {
        try {
            LogUtils.logDebug("showDeliveryDeal()");
            resetCouponViews();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the store list and logs an app view; the analytics call has its own try so its failure
     * cannot undo the navigation.
     */
    @Override
    public void showStores(ArrayList<PponStore> pponStores) {
        try {
            Fragment fragment = ProductStoreFragment.newInstance(pponStores, getPageTheme());
            showFragment(fragment, R.string.order_store_info);
            try {
                AnalyticsTracker.sendAppView("店家資訊");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }



    /**
     * Like showCoffeeCoupon, but it always ends with showEmptyState, so the mail and SMS actions
     * stay hidden whatever the count.
     */
    @Override
    public void showBonusCoupons(int count, int giftCount) {
        try {
            LogUtils.logDebug("showUrlCouponGroupUI()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
            setPrimaryButton(getString(R.string.order_show_fmcoffee, count), count > 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                presenter.showTitle();
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                    });
            if (giftCount > 0) {

                showGiftButton(count, giftCount);
            }
            showView(buttonLayout);
            showEmptyState();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }



    /**
     * Starts the home activity and finishes the current activity.
     */
    @Override
    public void hideProgress() {
        Intent mainIntent = new Intent(getActivity(), HomeActivity.class);
        startActivity(mainIntent);
        getActivity().finish();
    }



    /**
     * Hides only the mail/paper and SMS actions; the buttons and other coupon views keep their
     * state.
     */
    @Override
    public void showEmptyState() {
        try {
            mailPaperView.setVisibility(View.GONE);
            smsView.setVisibility(View.GONE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the SMS screen with request code 111; an OK result makes onActivityResult call
     * presenter.showOrderList().
     */
    @Override
    public void showCouponSection(String orderGuid, ArrayList<OrderDTO> orderList, final int couponCount) {
        try {
            Intent intent = new Intent(getActivity(), OrderSendSMSActivity.class);
            intent.putExtra("oid", orderGuid);
            intent.putExtra("olist", orderList);
            intent.putExtra("smsCount", couponCount);
            startActivityForResult(intent, 111);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }



    /**
     * Opens the write-off quantity page with the refresh rule; there is no try here, so errors
     * reach the caller.
     */
    @Override
    public void showCouponDialog(CouponDataDTO couponData) {
        ProgressFragment fragment = OrderWriteOffSelectQuantityFragment.newInstance(couponData);
        fragment.setPendingCount(getPendingCount());
        showRefreshableFragment(fragment, R.string.write_off_select_title);
    }

    /**
     * Opens the exchange detail list from the order.
     */
    @Override
    public void showOrderStatus(OrderDetailDTO dto) {
        showFragment(ExchangeDetailFragment.newInstance(dto.getExchangeDetailList()), R.string.order_exchange_info);
    }

    /**
     * Builds the presenter after the activity exists and starts it with the order guid or access
     * code.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.logDebug("OrderContentFragment  onActivityCreated()");
        try {
            OrderDetailDTO cacheData = null;
            // The cached value is used only when it is an OrderDetailDTO; null (after
            // showRefreshableFragment cleared it) or any other type leaves cacheData null.
            Object cachedData = getArguments().getSerializable("orderDetail");
            if (cachedData != null && cachedData instanceof OrderDetailDTO) {
                cacheData = (OrderDetailDTO) cachedData;
            } else {
                LogUtils.logDebug("OrderContentFragment, cacheData=[" + cacheData + "]");
            }

            String accessCode = getArguments().getString("accessCode");
            // No access code means a normal order, started from orders_guid; otherwise the Mgm
            // presenter gets the access code both in its constructor and in the showMessage call.
            if (FlyTextUtils.isNullOrEmpty(accessCode)) {
                presenter = new OrderContentPresenter(this, ModelFactory.createOrderContentQueryModel(), ModelFactory.createOrderContentModel(), ModelFactory.createRefundQueryModel(), ModelFactory.createOrderContentStatusModel(), cacheData);
                presenter.showMessage(getArguments().getString("orders_guid"));
            } else {
                presenter = new MgmOrderContentPresenter(this, ModelFactory.createOrderContentQueryModel(), ModelFactory.createRefundQueryModel(), ModelFactory.createMgmReceiveQueryModel(),
                        ModelFactory.createOrderContentStatusModel(), cacheData, accessCode);
                presenter.showMessage(accessCode);
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }



    /**
     * Forwards the pickup data to the presenter.
     */
    @Override
    public void showShipStatus(OrderShipDTO pickupData) {
        presenter.displayShipment(pickupData);
    }

    /**
     * Empty; the title is set where navigation happens.
     */
    @Override
    public void setTitleRes(int titleRes) {

    }


    /**
     * Like showBonusCoupons: primary button enabled only for count > 0, optional gift button, and
     * mail/SMS actions always hidden.
     */
    @Override
    public void showDepositCoupon(int count, int giftCount, boolean isSentSms) {
        try {
            LogUtils.logDebug("showMultiQRCodeCouponGroup()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);

            setPrimaryButton(getString(R.string.order_show_fmcoffee, count), count > 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                presenter.showSendSuccess();
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                    });
            if (giftCount > 0) {
                showGiftButton(count, giftCount);
            }
            showView(buttonLayout);
            showEmptyState();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Clears the coupon area and shows only the divider.
     */
    @Override
    public void showRetry() {
        try {
            LogUtils.logDebug("showStatusAtmOverdue()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Clears the coupon area, then shows the divider and the code image with its fixed drawable.
     */
    @Override
    public void showOrderHeader(OrderDetailDTO dto, String couponContent) {
        try {
            LogUtils.logDebug("showFamilyPiinCodeData()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
            codeImgTitleView.setVisibility(View.VISIBLE);
            codeImgView.setVisibility(View.VISIBLE);
            codeImgView.setImageResource(R.drawable.familylogo_new);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the invoice detail page.
     */
    @Override
    public void showInvoices(ArrayList<InvoiceDetailDTO> invoices) {
        try {
            showFragment(InvoiceDetailFragment.newInstance(invoices, getPageTheme()), R.string.order_invoice_info);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the receiver page with name, mobile and email.
     */
    @Override
    public void showContactInfo(String name, String mobile, String email) {
        try {
            showFragment(ReceiverFragment.newInstance(name, mobile, email, getPageTheme()), R.string.order_receiver_info);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Clears the coupon area and shows only the divider.
     */
    @Override
    public void dismissDialog() {
        try {
            LogUtils.logDebug("showDeliveryStatusAtmOverdue()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the multi-QR page only for a non-null group with coupons available; otherwise nothing
     * happens.
     */
    @Override
    public void showSingleCoupon(CouponDataDTO dto) {
        if (dto != null && dto.getAvailableCouponCount() > 0) {
            ProgressFragment fragment = CouponMultiQrFragment.newInstance(dto, getPageTheme());
            fragment.setPendingCount(getPendingCount());
            showRefreshableFragment(fragment, R.string.order_detail_use);
        }
    }

    /**
     * Opens the coupon URL page with the refresh rule.
     */
    @Override
    public void showCouponDetail(CouponDataDTO couponGroup) {
        ProgressFragment fragment = CouponUrlFragment.newInstance(couponGroup, 1);
        fragment.setPendingCount(getPendingCount());
        showRefreshableFragment(fragment, R.string.order_detail_use);
    }

    /**
     * Overdue orders show one record row: the coffee row when multiple coupons can be used, the
     * plain row otherwise; non-overdue orders hide both.
     */
    @Override
    public void setRefreshEnabled(boolean isOverdue, boolean canUseMultipleCoupon) {
        try {
            if (isOverdue) {
                if (canUseMultipleCoupon) {
                    recordCoffeeView.setVisibility(View.VISIBLE);
                    recordView.setVisibility(View.GONE);
                } else {
                    recordCoffeeView.setVisibility(View.GONE);
                    recordView.setVisibility(View.VISIBLE);
                }
            } else {
                recordCoffeeView.setVisibility(View.GONE);
                recordView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Logs a ticket-check event and opens the single-QR page with the refresh rule.
     */
    @Override
    public void showCouponSelect(CouponDataDTO data) {
        try {
            AnalyticsTracker.trackTicketCheck(data.getCouponName(), data.getOrderGuid(), 1);
            ProgressFragment fragment = CouponSingleQrFragment.newInstance(data, getPageTheme());
            fragment.setPendingCount(getPendingCount());
            showRefreshableFragment(fragment, R.string.order_detail_use);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the coupon count page unconditionally; showMultiSelect opens the same page only when
     * the gift-type count is positive.
     */
    @Override
    public void showMultiCouponSelect(CouponDataDTO data) {
        try {
            ProgressFragment fragment = CouponCountFragment.newInstance(data, getPageTheme());
            fragment.setPendingCount(getPendingCount());
            showRefreshableFragment(fragment, R.string.order_detail_use);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Routes results by request code: 111 comes from showCouponSection, 666 from showOrderNote and
     * 1120 from showOrderInfo2. Only the listed result codes have an effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.showOrderList();
            }
        } else if (requestCode == 666) {
            // For 666, an OK result calls presenter.hideOrderList(); other results are only
            // logged.
            LogUtils.logDebug("resultCode=" + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                presenter.hideOrderList();
            }

        } else if (requestCode == 1120) {
            // For 1120 only a cancelled result with data opens the failure page, using the
            // error_barcode extra; any other result is ignored.
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    if (data != null) {
                        showPayFreeFailed(data.getStringExtra("error_barcode"));
                    }
                    break;
            }
        }
    }

    /**
     * Opens a map app through a geo URI whose query is the URL-encoded pickup store address.
     */
    @Override
    public void showShipInfo(OrderShipDTO shipData) {
        Intent mapIntent = null;
        try {
            // Missing pickup data fails here, is logged and returns before any launch.
            mapIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + Uri.encode(shipData.getPickupStore().getStoreAddr())));
        } catch (Exception ex) {
            LogUtils.logException(ex);
            return;
        }
        // A launch failure, such as no activity handling geo URIs, is caught and dropped without
        // logging.
        try {
            getContext().startActivity(mapIntent);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the count in the mgm hint, kept disabled, only when it is positive.
     */
    @Override
    public void showCount(int mgmCount) {
        if (mgmCount > 0) {
            try {
                mgmHintView.setText(getString(R.string.order_mgm_hint, mgmCount));
                mgmHintView.setEnabled(false);
                mgmHintView.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Clears the coupon area and shows only the divider.
     */
    @Override
    public void showStatusDetail(OrderDetailDTO orderDTO, OrderEnums.OrderStatus orderStatus) {
        try {
            LogUtils.logDebug("showUnavailableCouponGroup()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the code screen for the first coupon of the order, with an empty QR value and the
     * stores from getSkmPponDeal(); an empty coupon list throws and is logged.
     */
    @Override
    public void showOrderRefund(OrderDetailDTO dto) {
        try {
            Intent intent = new Intent(getActivity(), ShinkongActivity.class);

            Bundle bundle = new Bundle();
            ShinkongProduct itemData = new ShinkongProduct();

            itemData.setProductName(dto.getCouponName());
            itemData.setSkmQrCode("");
            itemData.setOrderGuid(dto.getOrderGuid());
            itemData.setSequenceNumber(dto.getCouponList().get(0).getSequenceNumber());
            itemData.setCouponId(dto.getCouponList().get(0).getCouponId());
            itemData.setProductCode(dto.getCouponList().get(0).getProductCode());
            itemData.setShinkongStore(dto.getSkmPponDeal().getShinkongStores());
            itemData.setSpecialItemNo(dto.getCouponList().get(0).getSpecialItemNo());

            bundle.putSerializable("shinkong_data", itemData);
            // Passed as is under key_data_from_page; the receiving activity reads it.
            bundle.putInt("key_data_from_page", 217);
            intent.putExtras(bundle);

            startActivity(intent);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Clears the coupon area and shows the ATM payment text, if any.
     */
    @Override
    public void showAtmDialog(AtmDataDTO atmData) {
        try {
            LogUtils.logDebug("showStatusAtmNotPay()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);
            showAtmText(atmData);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Unused orders get an always-enabled code button and a visible hint; the code image and its
     * title show for any status.
     */
    @Override
    public void showOrderPrice(OrderDetailDTO dto) {
        try {
            LogUtils.logDebug("showFamilyBarCodeData()");
            resetCouponViews();
            line1View.setVisibility(View.VISIBLE);

            if (dto.getOrderStatus().equals(OrderEnums.OrderStatus.Unused)) {

                setPrimaryButton(getString(R.string.order_show_family_code),
                        true,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                presenter.hideLoading();
                            }
                        });

                setHintText(getString(R.string.order_show_family_code_hint));
                showView(buttonLayout);
            }
            codeImgView.setImageResource(R.drawable.order_family_code);
            codeImgTitleView.setVisibility(View.VISIBLE);
            codeImgView.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the receiver page for store pickup with the recipient data and pickup record.
     */
    @Override
    public void showShipDetail(String recipientName, String recipientAddress, String recipientPhone, OrderShipDTO pickupData) {
        try {
            showFragment(ReceiverFragment.newStorePickupInstance(recipientName, recipientAddress, recipientPhone, pickupData, getPageTheme()), R.string.order_receiver_info);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens a web page on the app host for the order's exchange application, with request code 666
     * so an OK result reaches presenter.hideOrderList().
     */
    @Override
    public void showOrderNote(OrderDetailDTO dto) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", "https://" + Config.getAppHost() + "/m/order/ExchangeApplication?guid=" + dto.getOrderGuid());

        //pass the header with member's access token to ExchangeApplication endpoint
        Map<String, String> headers = new HashMap<>();
        // The stored member access token is sent as a Bearer Authorization header; the map is cast
        // to Serializable so it can travel as an Intent extra.
        String accessToken = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance()).getString("MEMBER_ACCESS_TOKEN", "");
        headers.put("Authorization", "Bearer " + accessToken);
        intent.putExtra("header", (Serializable) headers);

        startActivityForResult(intent, 666);
    }

    /**
     * Each true flag makes its row visible; a false flag leaves the row as it was, so this never
     * hides rows shown before.
     */
    @Override
    public void setButtonStates(boolean canContact, boolean needCall, boolean needBuy, boolean needInvoice, boolean canReceive, boolean canReceiver, boolean canPickupStore, boolean canRequestSign, boolean canInvoice) {
        try {
            if (canContact) {
                storeInfoView.setVisibility(View.VISIBLE);
            }
            if (needCall) {
                orderDetailInfoView.setVisibility(View.VISIBLE);
            }
            if (needBuy) {
                payInfoView.setVisibility(View.VISIBLE);
            }
            if (needInvoice) {
                invoiceInfoView.setVisibility(View.VISIBLE);
            }
            if (canReceive) {
                receiverInfoView.setVisibility(View.VISIBLE);
            }
            if (canReceiver) {
                refundInfoView.setVisibility(View.VISIBLE);
            }
            if (canPickupStore) {
                exchangeRequestView.setVisibility(View.VISIBLE);
            }
            if (canRequestSign) {
                exchangeDetailView.setVisibility(View.VISIBLE);
            }
            // The unread dot appears only when the customer service frame is shown and the crm_msg
            // argument is true.
            if (canInvoice) {
                customerServiceFrame.setVisibility(View.VISIBLE);
                boolean bCrmDot = getArguments().getBoolean("crm_msg");
                if (bCrmDot) {
                    notifyDotView.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }


    }

    /**
     * Hides a subset of what resetCouponViews hides; the divider, paper hint and code image keep
     * their state.
     */
    @Override
    public void showEmptyCoupons() {
        try {
            LogUtils.logDebug("hideCouponArea()");
            shinkongView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            mailPaperView.setVisibility(View.GONE);
            smsView.setVisibility(View.GONE);
            atmInfoView.setVisibility(View.GONE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug("OrderContentFragment onCreate()");
        try {
            // Logs an app view named after the current action-bar title.
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Empty; the pay-free failure page's continue action needs nothing here.
     */
    @Override
    public void onContinueClick() {
    }

    @Override
    public void onShipCompanyClick(OrderShipDTO shipData) {
        try {

            // Kept final so the dialog listener can open it; the ship number is copied to the
            // clipboard before the dialog shows.
            final String website = shipData.getShipWebsite();

            // 系統剪貼簿
            SystemUtility.copyToClipboard(getActivity(), shipData.getShipNo());

            // The cancel button has no listener; the go button opens the ship website and logs an
            // analytics event, and a failed launch is logged.
            showConfirmDialog("", getString(R.string.order_ship_copy), getString(R.string.btn_cancel), null, getString(R.string.btn_go),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent shipIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                                startActivity(shipIntent);
                                AnalyticsTracker.sendEventNoParams("訂單內容", "點擊前往");
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                    });
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the store refund page with the quantity and overdue flag, using the refresh rule.
     */
    @Override
    public void showOrderSummary(String orderGuid, String couponName, String couponVerify, boolean isOverdue, int selectedQuantity) {
        try {
            ProgressFragment fragment = ToStoreRefundFragment.newToStoreInstance(orderGuid, couponName, couponVerify, isOverdue, getPageTheme(), selectedQuantity);
            fragment.setPendingCount(getPendingCount());
            showRefreshableFragment(fragment, R.string.order_cancel_request_title);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the coupon count page only when the gift-type count is positive; otherwise nothing
     * happens.
     */
    @Override
    public void showMultiSelect(CouponDataDTO data) {
        try {
            if (data.getCouponCountByGiftType() > 0) {
                ProgressFragment fragment = CouponCountFragment.newInstance(data, getPageTheme());
                fragment.setPendingCount(getPendingCount());
                showRefreshableFragment(fragment, R.string.order_detail_use);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Opens the item detail list with its round number, sticker, pin code and shipping flag.
     */
    @Override
    public void showItemList(int roundNumber, String sticker, ArrayList<OrderItemDetailDTO> orderItemDetailList, int pinCode, boolean isShipping) {
        try {
            showFragment(OrderContentDetailFragment.newInstance(roundNumber, sticker, orderItemDetailList, pinCode, isShipping, getPageTheme()), R.string.order_detail_info);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
