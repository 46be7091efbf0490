/*
 * Shows the result screen after a free deal is claimed: a title built from the passed title and,
 * when the reply allows, the coupon as one barcode, a pin code, or three stacked codes.
 * newInstance stores the reply and title. onAttach checks the host and unpacks the reply into
 * dealReply, which onCreate (analytics) and onCreateView then read. onCreateView binds views, then
 * listeners, then picks a display method from the coupon type. Each code is drawn through
 * showCode. A code that cannot be drawn is reported to the host through onCodeError.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BarcodeGenerator;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.BarCodeDetailDTO;
import com.cysario.fly.pay.model.PayFreeDealReplyDTO;
import com.teldebex.e7plife.R;

public class PayFreeSuccessFamiFragment extends BaseFragment {

    public interface IEventListener {
        void onOrder();
        /**
         * Receives the exact code string that could not be rendered.
         */
        void onCodeError(String code);
    }

    private TextView titleView;
    private TextView titleHintView;
    private View couponBox;

    /**
     * Three text/image slots for codes; slot 1 is also used for the single-barcode coupon.
     */
    private TextView           pinCodeView;
    private ImageView          barCodeImage1;
    private TextView           barCodeText1;
    private ImageView          barCodeImage2;
    private TextView           barCodeText2;
    private ImageView          barCodeImage3;
    private TextView           barCodeText3;

    private Button orderButton;

    private TextView usageHintView;
    private TextView usageDescView;

    /**
     * Fills every view field; it must run before bindListeners and any show method, which
     * dereference these fields.
     */
    private void bindViews() {
        titleView = (TextView) findCachedView(R.id.tvSuccessTitle);
        titleHintView = (TextView) findCachedView(R.id.tvSuccessTitleHint);
        couponBox = findCachedView(R.id.dealCouponBox);

        pinCodeView = (TextView)  findCachedView(R.id.tvFamipin);
        barCodeImage1 = (ImageView) findCachedView(R.id.img_order_deal_threestagecode_1);
        barCodeText1 = (TextView) findCachedView(R.id.txt_order_deal_threestagecode_no_1);
        barCodeImage2 = (ImageView) findCachedView(R.id.img_order_deal_threestagecode_2);
        barCodeText2 = (TextView) findCachedView(R.id.txt_order_deal_threestagecode_no_2);
        barCodeImage3 = (ImageView) findCachedView(R.id.img_order_deal_threestagecode_3);
        barCodeText3 = (TextView) findCachedView(R.id.txt_order_deal_threestagecode_no_3);

        orderButton = (Button) findCachedView(R.id.btnOrder);

        usageHintView = (TextView) findCachedView(R.id.tvUsageHint);
        usageDescView = (TextView) findCachedView(R.id.tvUsageDesc);
    }

    /**
     * Both are assigned in onAttach, which the fragment lifecycle runs before onCreate and
     * onCreateView read dealReply.
     */
    private PayFreeSuccessFamiFragment.IEventListener eventListener;
    private PayFreeDealReplyDTO dealReply;

    public static PayFreeSuccessFamiFragment newInstance(PayFreeDealReplyDTO data, String title, int theme) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putString("title", title);
        PayFreeSuccessFamiFragment fragment = new PayFreeSuccessFamiFragment();
        fragment.setArguments(args);
        fragment.setPageTheme(theme);
        return fragment;
    }

    public PayFreeSuccessFamiFragment() {
        // Required empty public constructor
    }

    private void bindListeners() {
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onOrder();
            }
        });
    }

    /**
     * Draws the code as Code 39 via createCode39. The text is made visible before drawing, so a
     * null bitmap leaves the number shown without an image and returns false.
     */
    private boolean showQrCode(String barcode, TextView textview, ImageView imageview) throws Exception {
        textview.setText(barcode);
        textview.setVisibility(View.VISIBLE);
        Bitmap bitmap = BarcodeGenerator.createCode39(barcode, getActivity());
        if (bitmap == null) {
            return false;
        }
        imageview.setImageBitmap(bitmap);
        imageview.setVisibility(View.VISIBLE);

        return true;
    }

    private boolean showBarCode(String barcode, TextView textview, ImageView imageview) throws Exception {

        textview.setText(barcode);
        textview.setVisibility(View.VISIBLE);
        // Logs the code, then draws it as EAN-13; a null bitmap is handled the same way as in
        // showQrCode.
        LogUtils.logObject("showBarCode = " + barcode);

        Bitmap bitmap = BarcodeGenerator.createEan13Bitmap(barcode, getActivity());
        if (bitmap == null) {
            return false;
        }

        imageview.setImageBitmap(bitmap);
        imageview.setVisibility(View.VISIBLE);
        return true;
    }

    // 13-digit codes are drawn with showBarCode, all others with showQrCode
    private boolean showCode(String barcode, TextView textview, ImageView imageview) throws Exception {
        // Only the length is checked: "1234567890123" (13 chars) goes to EAN-13 and a 12-char code
        // goes to Code 39. A 13-char code that EAN-13 cannot draw surfaces as false or an
        // exception, which the callers report.
        if (barcode.length() == 13) {
            if (!showBarCode(barcode, textview, imageview)) {
                return false;
            }
        } else if (!showQrCode(barcode, textview, imageview)) {
            return false;
        }
        return true;
    }

    /**
     * The three codes are drawn in order. A false result or an exception reports that code and
     * skips the rest.
     */
    private void showThreeStageCodes() {
        pinCodeView.setVisibility(View.GONE);

        usageHintView.setVisibility(View.GONE);
        usageDescView.setVisibility(View.VISIBLE);
        // The coupon code is formatted into an HTML string resource, and Html.fromHtml renders its
        // markup in the description.
        usageDescView.setText(Html.fromHtml(getString(R.string.freedeal_coupondesc_3barcode, dealReply.getCouponCode())));

        titleHintView.setVisibility(View.VISIBLE);

        couponBox.setVisibility(View.VISIBLE);

        // The outer catch only logs; exceptions that escape the inner handlers, including any
        // thrown by onCodeError itself, are not reported to the host.
        try {
            BarCodeDetailDTO threeStageCodes = dealReply.getThreeStageCode();
            try {
                if (!showCode(threeStageCodes.getBarCode1(), barCodeText1, barCodeImage1)) {
                    eventListener.onCodeError(threeStageCodes.getBarCode1());
                    return;
                }
            } catch (Exception err) {
                LogUtils.logException(err);
                eventListener.onCodeError(threeStageCodes.getBarCode1());
                return;
            }

            try {
                if (!showCode(threeStageCodes.getBarCode2(), barCodeText2, barCodeImage2)) {
                    eventListener.onCodeError(threeStageCodes.getBarCode2());
                    return;
                }
            } catch (Exception err) {
                LogUtils.logException(err);
                eventListener.onCodeError(threeStageCodes.getBarCode2());
                return;
            }

            // The third failure needs no return because nothing follows it.
            try {

                if (!showCode(threeStageCodes.getBarCode3(), barCodeText3, barCodeImage3)) {
                    eventListener.onCodeError(threeStageCodes.getBarCode3());
                    return;
                }
            } catch (Exception err) {
                LogUtils.logException(err);
                eventListener.onCodeError(threeStageCodes.getBarCode3());
            }

        } catch (Exception err) {
            LogUtils.logException(err);
        }
    }

    /**
     * Hides the pin and slots 2 and 3, then draws the coupon code in slot 1.
     */
    private void showBarCodeCoupon() {
        // pincode and the second and third barcode areas
        pinCodeView.setVisibility(View.GONE);
        barCodeImage2.setVisibility(View.GONE);
        barCodeText2.setVisibility(View.GONE);
        barCodeImage3.setVisibility(View.GONE);
        barCodeText3.setVisibility(View.GONE);

        titleHintView.setVisibility(View.VISIBLE);

        couponBox.setVisibility(View.VISIBLE);

        try {
            if (!showCode(dealReply.getCouponCode(), barCodeText1, barCodeImage1)) {
                eventListener.onCodeError(dealReply.getCouponCode());
            }
        } catch (Exception err) {
            LogUtils.logException(err);
            eventListener.onCodeError(dealReply.getCouponCode());
        }

        // Runs even when drawing failed, so the usage hint is always set and the description is
        // always hidden.
        usageHintView.setText(R.string.fd_barcode_success_info_text);
        usageDescView.setVisibility(View.GONE);
    }

    /**
     * Hides all three code slots and shows the coupon code inside the pin-code string resource
     * instead.
     */
    private void showPinCodeCoupon() {
        // barcode areas
        barCodeImage1.setVisibility(View.GONE);
        barCodeText1.setVisibility(View.GONE);
        barCodeImage2.setVisibility(View.GONE);
        barCodeText2.setVisibility(View.GONE);
        barCodeImage3.setVisibility(View.GONE);
        barCodeText3.setVisibility(View.GONE);

        titleHintView.setVisibility(View.VISIBLE);

        couponBox.setVisibility(View.VISIBLE);

        // pincode
        pinCodeView.setText(getString(R.string.freedeal_pincode, dealReply.getCouponCode()));
        pinCodeView.setVisibility(View.VISIBLE);
        usageHintView.setText(R.string.fd_barcode_success_info_text);
        usageDescView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.pay_free_success_fami_fragment, container, false);
        setRootView(view);

        bindViews();
        bindListeners();

        titleView.setText(getString(R.string.freedeal_title, getArguments().getString("title")));

        // With showCoupon false, the box and hint are hidden and no coupon type is examined.
        if (!dealReply.getShowCoupon()) {
            couponBox.setVisibility(View.GONE);
            titleHintView.setVisibility(View.GONE);
        } else {
            couponBox.setVisibility(View.VISIBLE);
            titleHintView.setVisibility(View.VISIBLE);

            // Visibility was just set above, and each show method sets it again. A type outside
            // these three cases leaves the box visible with its slots as the layout defines them.
            switch (dealReply.getCouponType()) {
                case FamiBarCode:
                    showBarCodeCoupon();
                    break;
                case FamiPinCode:
                    showPinCodeCoupon();
                    break;
                case FamiThreeStageCode:
                    showThreeStageCodes();
                    break;
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PayFreeActivity)getActivity()).setStep(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppView(dealReply.getIsFami() ? "全家檔索取成功" : "0元檔索取成功");
    }

    @Override
    public void onAttach(Activity activity) {
        // The checks run before super.onAttach. Only "data" is required; a missing "title" passes
        // here and is formatted as null into the title.
        if (!(activity instanceof PayFreeSuccessFamiFragment.IEventListener)) {
            throw new ClassCastException("activity must implements PayFreeSuccessFamiFragment.IEventListener!!");
        }
        if (!getArguments().containsKey("data")) {
            throw new IllegalArgumentException("please use newInstance(mPayFreeDealReply, title, theme)");
        }

        eventListener = (PayFreeSuccessFamiFragment.IEventListener) activity;
        dealReply = (PayFreeDealReplyDTO) getArguments().getSerializable("data");

        super.onAttach(activity);
    }
}
