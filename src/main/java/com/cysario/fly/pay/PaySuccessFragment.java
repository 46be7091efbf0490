/*
 * Shows the result screen after a payment and routes the buyer's next step back to the host
 * activity. onCreate unpacks the image URL, checkout, pay reply and product detail from the
 * arguments. onCreateView then builds the ShareHelper, binds the views and calls showPayResult,
 * which relies on those fields already being set. showPayResult fills in the product, shows bank
 * transfer details for ATM payments, and chooses between the regular share button and the
 * gift-to-friend button. Button clicks log an analytics event and then call the host's
 * PaySuccessListener, which onAttach requires and onDetach clears. onResume shows or hides the
 * phone verification prompt.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.mgm.MgmMainActivity;
import com.cysario.fly.mobileauth.MobileAuthActivity;
import com.cysario.fly.mobileauth.model.MobileAuthStatus;
import com.cysario.fly.pay.model.AtmDataDTO;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.PayReplyDTO;
import com.cysario.fly.pay.view.ProductInfoWithButtonView;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.utility.ShareHelper;
import com.teldebex.e7plife.R;

public class PaySuccessFragment
        extends BaseFragment
{
    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same constant or the value
     * reads back as null.
     */
    private static final String STRING_PRODUCTIMAGEURL = "product_image_url";
    private static final String STRING_CHECKOUT = "check_out";
    private static final String STRING_PAYREPLY = "pay_reply";
    private static final String STRING_PRODUCTSIMPLEDETAILDTO = "product_simple_dto";

    //region interface
    public interface PaySuccessListener
    {
        void onBackHome();

        void onCheckOrder(String orderGuid);

        void onContinueShopping();

        void onPayFinished();

        void onShareDone();
    }

    /**
     * Runs after the buyer picks a share method in the menu that showShareButton opens;
     * ShareHelper handles the choice using the clicked view's id.
     */
    private View.OnClickListener shareMethodListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                shareHelper.onShareClicked(v.getId());
                trackEvent("完成購物-事件", "選擇分享方式");
            }
            catch (Exception ex)
            {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * One listener serves all four buttons bound in bindViews and branches on the view id; an id
     * not listed here is ignored.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back_home:
                {
                    trackEvent("完成購物", "返回首頁");
                    listener.onBackHome();
                    break;
                }
                case R.id.btn_check_Order:
                {
                    trackEvent("完成購物", "查詢訂單");
                    // With no pay reply, the host gets a null order guid and has to handle that
                    // case itself.
                    listener.onCheckOrder(payReply != null ? payReply.getOrderGuid() : null);
                    break;
                }
                case R.id.btn_continue_shopping:
                {
                    trackEvent("完成購物", "繼續購物");
                    listener.onContinueShopping();
                    break;
                }
                case R.id.btn_paysuccess_cellphone_go_auth:
                {
                    // Opens phone verification; when that screen closes, onResume runs again and
                    // hides the prompt if verification is done.
                    Intent intent = new Intent(getActivity(), MobileAuthActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };
    //endregion

    private String productImageUrl;

    private PaySuccessListener listener;
    private ProductInfoWithButtonView productInfoView;
    private LinearLayout atmLayout;
    private TextView atmInfoView;
    private Button backHomeButton;
    private Button checkOrderButton;
    private Button continueShoppingButton;
    private CheckOutDTO checkOut;
    private PayReplyDTO payReply;
    private ShareHelper shareHelper;
    private ProductSimpleDetailDTO productDetail;

    private LinearLayout cellphoneAuthLayout;
    private Button goAuthButton;

    /**
     * Passes the objects through the arguments Bundle so they survive the fragment being
     * recreated; the three DTOs must be Serializable for putSerializable.
     */
    public static PaySuccessFragment newInstance(
            String productImageUrl,
            CheckOutDTO checkOut,
            PayReplyDTO payReply,
            ProductSimpleDetailDTO productDTO,
            int appTheme)
    {
        PaySuccessFragment fragment = new PaySuccessFragment();
        Bundle args = new Bundle();
        args.putString(STRING_PRODUCTIMAGEURL, productImageUrl);
        args.putSerializable(STRING_CHECKOUT, checkOut);
        args.putSerializable(STRING_PAYREPLY, payReply);
        args.putSerializable(STRING_PRODUCTSIMPLEDETAILDTO, productDTO);

        fragment.setArguments(args);
        fragment.setPageTheme(appTheme);
        return fragment;
    }

    /**
     * Attaches the product's name, bid, price, sold count and original price to every event. The
     * numbers are turned into strings with "" + value, so a price of 1200 is sent as "1200". Any
     * exception, for instance from a missing product detail, is logged and that event is not sent.
     */
    private void trackEvent(String category, String action)
    {

        try
        {
            AnalyticsTracker.sendEventWithPairs(category,
                                                action,
                                                "label", productDetail.getProductName(),
                                                "bid", productDetail.getBid(),
                                                "price", "" + productDetail.getProductPrice(),
                                                "sold", "" + productDetail.getProductSoldNumShow(),
                                                "original_price", "" + productDetail.getProductOriginalPrice()
                                               );

        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Called once from onCreateView after bindViews; it needs both the bound views and the fields
     * loaded in onCreate.
     */
    private void showPayResult()
    {
        productInfoView.setProductImage(productImageUrl);
        productInfoView.setMessage(checkOut.getDealName());

        // An ATM payment always gets the regular share button plus the transfer panel. Any other
        // payment hides the panel and gets the gift-to-friend button only when the deal is an FM
        // coffee deal and the app config allows it.
        if (payReply != null && payReply.isATM())
        {
            showShareButton();

            atmLayout.setVisibility(View.VISIBLE);
            AtmDataDTO atmData = payReply.getAtmData();
            try
            {
                // The (int) cast drops the fractional part of the amount, so 1299.9 is shown as
                // 1299. A failure while formatting is logged and leaves the info text as it was.
                atmInfoView.setText(
                        getString(
                                R.string.paysuccess_atminfo_format,
                                atmData.getBankName(),
                                atmData.getBankCode(),
                                atmData.getBankAccount(),
                                (int)atmData.getAmount(),
                                DateUtility.formatDateString(
                                        atmData.getDeadlineDate(),
                                        DateUtility.Delimiter.SlashAndColon)));
            }
            catch (Exception ex)
            {
                LogUtils.logException(ex);
            }
        }
        else
        {
            atmLayout.setVisibility(View.GONE);
            try
            {

                // The app config lookup sits inside the try, so if it throws, the error is logged
                // and neither share button is set.
                if (checkOut.isFMCoffeeDeal() && FlyApp.getInstance()
                        .getAppConfig()
                        .isShowMgm())
                {
                    showMgmShareButton();
                }
                else
                {
                    showShareButton();
                }

            }
            catch (Exception ex)
            {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Looks up each view by id and wires the three navigation buttons and the verification button
     * to buttonClickListener; every id must exist in pay_success_fragment or the
     * setOnClickListener calls fail.
     */
    private void bindViews(View rootView)
    {
        productInfoView = (ProductInfoWithButtonView)rootView.findViewById(R.id.product_info_with_button_view);
        atmLayout = (LinearLayout)rootView.findViewById(R.id.ll_atm_group);
        atmInfoView = (TextView)rootView.findViewById(R.id.tv_atm_info);
        backHomeButton = (Button)rootView.findViewById(R.id.btn_back_home);
        backHomeButton.setOnClickListener(buttonClickListener);
        checkOrderButton = (Button)rootView.findViewById(R.id.btn_check_Order);
        checkOrderButton.setOnClickListener(buttonClickListener);
        continueShoppingButton = (Button)rootView.findViewById(R.id.btn_continue_shopping);
        continueShoppingButton.setOnClickListener(buttonClickListener);

        cellphoneAuthLayout = (LinearLayout)rootView.findViewById(R.id.ll_cellphone_auth_group);
        goAuthButton = (Button)rootView.findViewById(R.id.btn_paysuccess_cellphone_go_auth);
        goAuthButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Logs that the button was shown, then puts the share button on the product panel. On click it
     * hands the current deal, the clicked view as the menu anchor and shareMethodListener to
     * ShareHelper, then opens the menu with show4.
     */
    private void showShareButton()
    {
        try
        {
            trackEvent("完成購物-事件", "顯示分享送500按鈕");
            productInfoView.setShareButton(getString(R.string.pay_share), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        trackEvent("完成購物-事件", "分享送500");

                        // These three setters run before show4 on each click, so the menu always
                        // uses the current deal and anchor.
                        shareHelper.setDeal(productDetail);
                        shareHelper.setAnchorView(v);
                        shareHelper.setClickListener(shareMethodListener);
                        shareHelper.show4();
                    }
                    catch (Exception ex)
                    {
                        LogUtils.logException(ex);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Same shape as showShareButton, but the button opens MgmMainActivity in place of the share
     * menu and uses the pay_share_mgm label.
     */
    private void showMgmShareButton()
    {
        try
        {
            trackEvent("完成購物-事件", "顯示贈送好友按鈕");
            productInfoView.setShareButton(getString(R.string.pay_share_mgm), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        trackEvent("完成購物-事件", "贈送好友");
                        Intent intent = new Intent(getActivity(), MgmMainActivity.class);
                        startActivity(intent);
                    }
                    catch (Exception ex)
                    {
                        LogUtils.logException(ex);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Releases the activity reference once the fragment is no longer attached to it.
        listener = null;
    }

    /**
     * Runs every time the screen comes back into view, so the prompt reflects the latest state and
     * not only the state when the view was created; cellphoneAuthLayout is already bound here
     * because onCreateView comes first.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MobileAuthStatus status = MobileAuthStatus.getMobileAuthStatus(MemberManager.getInstance());
        if (status == MobileAuthStatus.AuthNotFinish)
        {
            cellphoneAuthLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            cellphoneAuthLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState
                            )
    {
        // Created before the views are bound so that share clicks find it ready.
        shareHelper = new ShareHelper(getActivity());

        View rootView = inflater.inflate(R.layout.pay_success_fragment, container, false);
        bindViews(rootView);
        showPayResult();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Records the screen view once the host activity has been created.
        AnalyticsTracker.sendAppView("完成購物");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement PaySuccessListener causes a ClassCastException here,
            // which is rethrown with the activity's name in the message.
            this.listener = (PaySuccessListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnPaySuccessAndFaiedClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null and showPayResult will fail on checkOut.
        if (null != getArguments())
        {
            productImageUrl = getArguments().getString(STRING_PRODUCTIMAGEURL);
            checkOut = (CheckOutDTO)getArguments().getSerializable(STRING_CHECKOUT);
            payReply = (PayReplyDTO)getArguments().getSerializable(STRING_PAYREPLY);
            productDetail = (ProductSimpleDetailDTO)getArguments().getSerializable(STRING_PRODUCTSIMPLEDETAILDTO);
        }
    }
}
