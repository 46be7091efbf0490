/*
 * Shows the screen for a failed payment: the product image, the deal name, the server's reply
 * message, and buttons whose label and action depend on the reply code. newInstance packs the
 * checkout, the temporary payment data, the reply code and the message into the arguments, and
 * onCreate unpacks them. initViews picks the first button's label and whether the second is
 * visible, updateViews fills in the content, and the click listener routes taps to the host's
 * PaySuccessListener. The reply-code groups in initViews and in the click listener match one to
 * one, so a change to one needs the same change in the other.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.PayReplyCodeEnum;
import com.cysario.fly.pay.model.PayReplyDTO;
import com.cysario.fly.pay.model.PaymentTempDTO;
import com.cysario.fly.pay.view.ProductInfoWithButtonView;
import com.teldebex.e7plife.R;

public class PayFailedFragment extends BaseFragment {

    private String productImageUrl;
    private CheckOutDTO checkOut;
    private PayReplyDTO payReply;
    private int replyCode;
    private String replyMessage;
    /**
     * Set in onAttach and cleared in onDetach, and every click is routed through it.
     */
    private PaySuccessFragment.PaySuccessListener listener;

    private ProductInfoWithButtonView productInfoView;
    private Button backHomeButton;
    private Button continueButton;
    private TextView errorMessageView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any exception thrown while handling a click, such as one from a cleared listener, is
            // logged instead of crashing.
            try {
                switch (v.getId()) {
                    case R.id.btn_back_home:
                        // Discount-code, ATM-full and card-info errors go back one step. The event
                        // is recorded with the deal name, or with an empty label when checkOut is
                        // null, and then onShareDone is called.
                        if(replyCode == PayReplyCodeEnum.DiscountCodeError.getValue()
                                    || replyCode == PayReplyCodeEnum.ATMDealsFull.getValue()
                                        || replyCode == PayReplyCodeEnum.CreditcardInfoError.getValue()
                                            || replyCode == PayReplyCodeEnum.DiscountCodeIsUsed.getValue()) {
                            AnalyticsTracker.sendEventWithParam("交易失敗-事件", "上一步", "label", (checkOut != null ? checkOut.getDealName() : ""));
                            listener.onShareDone();
                        } else if(replyCode == PayReplyCodeEnum.PaymentError.getValue()
                                    || replyCode == PayReplyCodeEnum.DealClosed.getValue()
                                        || replyCode == PayReplyCodeEnum.UnKnownError.getValue()) {
                            listener.onPayFinished();
                        } else if(replyCode == PayReplyCodeEnum.TimeOut.getValue()) {
                            // Only the timeout case reads payReply, passing its order guid so the
                            // host can look up the order.
                            listener.onCheckOrder(payReply.getOrderGuid());
                        } else {
                            // Every other reply code, including codes not listed here, falls
                            // through to onBackHome.
                            listener.onBackHome();
                        }

                        break;
                    case R.id.btn_continue_shopping:
                        AnalyticsTracker.sendEventWithParam("交易失敗-事件", "繼續購物", "label", (checkOut != null ? checkOut.getDealName() : ""));
                        listener.onContinueShopping();
                        break;
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    public static PayFailedFragment newInstance(String productImageUrl, CheckOutDTO checkOut, PaymentTempDTO paymentTemp, int pageTheme) {
        PayFailedFragment payFailedFragment = new PayFailedFragment();
        Bundle args = new Bundle();
        args.putString("product_image_url", productImageUrl);
        args.putSerializable("check_out", checkOut);
        args.putSerializable("payment_temp", paymentTemp);
        // paymentTemp must not be null. Its reply code and message are stored as separate entries
        // as well as inside the serialized object.
        args.putInt("reply_code", paymentTemp.getReplyCode());
        args.putString("reply_message", paymentTemp.getReplyMessage());
        payFailedFragment.setArguments(args);
        payFailedFragment.setPageTheme(pageTheme);
        return payFailedFragment;
    }

    private void updateViews() {
        productInfoView.setProductImage(productImageUrl);
        // Reads the deal name from checkOut, so the checkout passed to newInstance must not be
        // null.
        productInfoView.setMessage(checkOut.getDealName());
        if(FlyTextUtils.isNullOrEmpty(replyMessage)) {
            errorMessageView.setVisibility(View.GONE);
            errorMessageView.setText("");
        } else {
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(replyMessage);
        }
    }

    private void initViews(View rootView) {
        productInfoView = rootView.findViewById(R.id.product_info_with_button_view);
        backHomeButton = rootView.findViewById(R.id.btn_back_home);
        backHomeButton.setOnClickListener(clickListener);
        continueButton = rootView.findViewById(R.id.btn_continue_shopping);
        if(replyCode == PayReplyCodeEnum.DiscountCodeError.getValue()
                || replyCode == PayReplyCodeEnum.ATMDealsFull.getValue()
                    || replyCode == PayReplyCodeEnum.CreditcardInfoError.getValue()
                        || replyCode == PayReplyCodeEnum.DiscountCodeIsUsed.getValue()) {
            backHomeButton.setText(getString(R.string.pay_pre_step));
        } else if (replyCode == PayReplyCodeEnum.PaymentError.getValue()
                            || replyCode == PayReplyCodeEnum.DealClosed.getValue()
                                || replyCode == PayReplyCodeEnum.UnKnownError.getValue()) {
            backHomeButton.setText(getString(R.string.pay_back_product_page));
        } else if(replyCode == PayReplyCodeEnum.TimeOut.getValue()){
            // For a timeout only the check-order button stays, and the continue-shopping button is
            // hidden.
            continueButton.setVisibility(View.GONE);
            backHomeButton.setText(getString(R.string.pay_check_order));
        } else {
            // Any code outside the listed groups gets the back-home label, which matches the
            // onBackHome branch of the click listener.
            backHomeButton.setText(getString(R.string.pay_back_home));
        }
        continueButton.setOnClickListener(clickListener);

        errorMessageView = rootView.findViewById(R.id.tv_error_message);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pay_failed_fragment, container, false);
        // initViews must run before updateViews, which uses the views it looks up. Both depend on
        // onCreate having read the arguments first.
        initViews(rootView);
        updateViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the failure screen view once the activity has been created.
        AnalyticsTracker.sendAppView("交易失敗");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement PaySuccessListener, or attachment fails with a
            // ClassCastException.
            listener = (PaySuccessFragment.PaySuccessListener)activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement PaySuccessFragment.OnPaySuccessAndFaiedClickListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            productImageUrl = getArguments().getString("product_image_url");
            checkOut = (CheckOutDTO)getArguments().getSerializable("check_out");
            PaymentTempDTO paymentTemp = (PaymentTempDTO) getArguments().getSerializable("payment_temp");
            // payReply is read again only in the timeout branch of the click listener.
            payReply = paymentTemp.getPayReplyDTO();
            replyCode = getArguments().getInt("reply_code");
            replyMessage = getArguments().getString("reply_message");
        }
    }

}
