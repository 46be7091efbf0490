/*
 * Shows a coupon introduction page for the product named by the "bid" argument and claims the
 * coupon through a zero-amount payment. onCreateView reads the arguments, creates the payment
 * presenter and requests checkout info while a progress dialog is shown. The presenter answers
 * through the PaymentView methods. onCheckOutInfo stores the info and calls setupView, which loads
 * the intro page and wires the coupon button. A tap checks membership and login, then calls pay
 * with the shared paymentCallback, whose success path hands the order data to the activity's
 * Finish step.
 */
package com.cysario.fly.shinkong;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.member.MemberManager;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.model.LoginInfo;
import com.cysario.fly.oldprojectcode.AlertDialogBuilder;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.PayFreeDealReplyDTO;
import com.cysario.fly.pay.model.PaymentDTO;
import com.cysario.fly.pay.model.PaymentModel;
import com.cysario.fly.pay.model.PaymentPresenter;
import com.cysario.fly.pay.model.PaymentPresenterImpl;
import com.cysario.fly.shinkong.model.ShinkongProduct;
import com.cysario.fly.widget.TouchyWebView;
import com.teldebex.e7plife.R;

import java.util.UUID;

public class ShinKongCouponIntroductionFragment extends BaseFragment implements PaymentPresenter.PaymentView {
    private TouchyWebView webView;
    private Button couponButton;
    /**
     * Read from the arguments and passed on unchanged in the Finish step's bundle. Bundle.getInt
     * returns 0 when the key is missing.
     */
    private int fromPage = 0;
    private String productTitle;
    private ProgressDialog progressDialog;
    private ShinkongActivity shinkongActivity;

    /* payment */
    private PaymentPresenter paymentPresenter = null;
    /**
     * Holds the same object as paymentPresenter, cast in initPayment. Checkout loading and payment
     * therefore go through one PaymentPresenterImpl.
     */
    private PaymentModel paymentModel = null;
    private PaymentModel.PaymentCallback paymentCallback = null;
    /**
     * Set only in onCheckOutInfo. The coupon button gets its click listener only after that, so
     * buildPaymentDTO always receives the stored info.
     */
    private CheckOutDTO checkOutInfo;
    private String bid;
    private String introUrl;

    public ShinKongCouponIntroductionFragment() {

    }

    /**
     * Returns a new fragment carrying the given bundle. onCreateView expects the bundle to hold
     * the id string under "bid" and the title and intro URL keys.
     */
    public ShinKongCouponIntroductionFragment newInstance(Bundle args) {
        ShinKongCouponIntroductionFragment f = new ShinKongCouponIntroductionFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shin_kong_activity_coupon_introduction, container, false);
        // The host must be a ShinkongActivity, or this cast throws ClassCastException.
        shinkongActivity = (ShinkongActivity) getActivity();

        fromPage = getArguments().getInt("key_data_from_page");
        productTitle = getArguments().getString("fly.shinkong.title", "");
        bid = getArguments().getString("bid", "");
        introUrl = getArguments().getString("fly.shinkong.intro", "");

        setRootView(rootView);
        // Must run before the loadCheckOut call below, because it is what creates
        // paymentPresenter.
        initPayment();
        shinkongActivity.setActionBarTitle(getResources().getString(R.string.shin_kong_coupon_introduction_title)); // title
        progressDialog = AlertDialogBuilder.createProgressDialog(shinkongActivity);
        // UUID.fromString throws IllegalArgumentException if bid is not in UUID form, including
        // the "" default used when the argument is absent.
        paymentPresenter.loadCheckOut(UUID.fromString(bid));

        progressDialog.show();

        return rootView;
    }

    /**
     * Detaches any earlier presenter so only one is attached to this view. The callback built here
     * is reused by every later pay call.
     */
    private void initPayment() {
        if (paymentPresenter != null) {
            paymentPresenter.detach();
        }

        paymentPresenter = new PaymentPresenterImpl();
        paymentPresenter.attachView(this);
        paymentModel = (PaymentModel) paymentPresenter;

        // step 2 => call back onPaymentResult()
        paymentCallback = new PaymentModel.PaymentCallback() {
            @Override
            public void onPaymentResult(int countdown, PayFreeDealReplyDTO order, String code, ApiErrorInfo info) {
                // Canceled before the finishing check, so the dialog closes even when the page is
                // leaving.
                progressDialog.cancel();

                if (getActivity().isFinishing()) {
                    return;
                }
                // This callback treats a countdown of 0 as success. It copies the order reply's QR
                // code, ids, codes and stores into a ShinkongProduct for the Finish step.
                if (countdown == 0) {
                    try {

                        Bundle args = new Bundle();
                        ShinkongProduct shinkongData = new ShinkongProduct();
                        shinkongData.setProductName(productTitle);
                        shinkongData.setSkmQrCode(order.getSkmQrCode());
                        shinkongData.setOrderGuid(order.getOrderGuid());
                        shinkongData.setSequenceNumber(order.getSequenceNumber());
                        shinkongData.setCouponId(order.getCouponId());
                        shinkongData.setProductCode(order.getProductCode());
                        shinkongData.setShinkongStore(order.getShinkongStores());
                        shinkongData.setSpecialItemNo(order.getSpecialItemNo());
                        args.putSerializable("shinkong_data", shinkongData);
                        args.putInt("key_data_from_page", fromPage);
                        shinkongActivity.showStep(ShinkongActivity.ShinKongEnum.Finish, args);
                        return;
                    } catch (Exception e) {
                        // If building the bundle throws, the exception is logged and the method
                        // ends with no dialog shown.
                        ErrorLogger.log(e);
                    }

                } else {
                    // Re-enabled because the login callbacks disable the button just before pay.
                    couponButton.setEnabled(true);
                    AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());

                    // When code is blank, the generic network error text is used as the message.
                    // Otherwise the code string itself is used. Both are passed through
                    // withNetworkCode together with countdown.
                    if (StringUtils.isBlank(code)) {
                        builder.setMessage(StringUtils.withNetworkCode(getString(R.string.error_network_connect), null, countdown));
                    } else {
                        builder.setMessage(StringUtils.withNetworkCode(code, null, countdown));
                    }

                    builder.setTitle(getString(R.string.freedeal_checkoutfailed))
                            .setPositiveButton(getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Confirming leaves this page through the activity's
                                            // back handling rather than offering a retry.
                                            getActivity().onBackPressed();
                                        }
                                    }).setCancelable(false).show();

                }
            }

            @Override
            public void onPaymentError(int countdown, int code, Void nullValue, String networkMessage) {
                progressDialog.cancel();
                couponButton.setEnabled(true);

                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setMessage(StringUtils.withNetworkCode(getString(R.string.error_network_connect), countdown, code));
                builder.setTitle(getString(R.string.freedeal_checkoutfailed))
                        .setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getActivity().onBackPressed();
                                    }
                                }).setCancelable(false).show();
            }
        };

    }

    /*
     * callback when the user has to log in before payment
     */
    @Override
    public void onLoginRequired() {

        // Finishing the host activity means this page is not left open beneath the login screen.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();

    }

    /*
     * callback with the checkout info
     */
    @Override
    public void onCheckOutInfo(CheckOutDTO checkoutDTO) {
        progressDialog.cancel();

        // A limit of zero or less means the user cannot buy. For example, 0 shows the server's
        // msgOfUserCantBuy text and finishes the activity on confirm, while 1 falls through to
        // setupView. In the first case the coupon button is never wired.
        if (checkoutDTO.getLimitPerPerson() <= 0) {
            new AlertDialogBuilder(shinkongActivity)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getActivity().finish();
                        }
                    })
                    .setCancelable(false)
                    .setMessage(checkoutDTO.getMsgOfUserCantBuy()).show();
            return;
        }

        // Stored before setupView because the click handler reads checkOutInfo when building the
        // payment.
        this.checkOutInfo = checkoutDTO;
        setupView();
    }

    /*
     * callback showing an error when loading the checkout info failed
     */
    @Override
    public void onCheckOutFailed() {
        progressDialog.cancel();
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.freedeal_checkoutfailed))
                .setMessage(getString(R.string.api_return_error))
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getActivity().onBackPressed();
                            }
                        }).setCancelable(false).show();
    }


    /**
     * Runs only after checkout info arrives, so the page and button appear only for a user allowed
     * to buy.
     */
    private void setupView() {
        /*
         * setup WebView
         */

        // step 1 => before BtnCoupon click
        webView = (TouchyWebView) findView(R.id.shin_kong_introduction);
        webView.loadUrl(introUrl);

        /*
         * setup BtnCoupon
         */
        couponButton = (Button) findView(R.id.shin_kong_btn_coupon_get);
        couponButton.setEnabled(true);
        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // step 1.2 => check hasMemberTicket()
                if (!MemberManager.getInstance().hasMemberTicket()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                progressDialog.show();

                // step 1.3 => call back to onLoggedIn() => paymentModel.pay()
                MemberManager.getInstance().checkLogin(new MemberManager.MemberCallback() {
                    @Override
                    public void onLoggedIn() {
                        progressDialog.cancel();
                        // Disabled before pay so further taps cannot start a second order while
                        // one is in flight. The payment callbacks re-enable it on failure.
                        couponButton.setEnabled(false);
                        // step 1.4
                        paymentModel.pay(buildPaymentDTO(checkOutInfo), paymentCallback);
                    }

                    @Override
                    public void onLoginStatus(int i, LoginInfo loginInfo) {
                        progressDialog.cancel();
                        couponButton.setEnabled(false);
                        paymentModel.pay(buildPaymentDTO(checkOutInfo), paymentCallback);
                    }

                    @Override
                    public void onLoginError(int code, int subCode, String s) {
                        progressDialog.cancel();
                        // Re-enabled after a login failure. The dialog below still goes back on
                        // confirm.
                        couponButton.setEnabled(true);
                        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                        builder.setMessage(StringUtils.withNetworkCode("很抱歉，交易失敗，請重新購買。", code, subCode));
                        builder.setTitle(getString(R.string.freedeal_checkoutfailed))
                                .setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                getActivity().onBackPressed();
                                            }
                                        }).setCancelable(false).show();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaching stops the presenter from calling into a view that no longer exists. Nulling it
        // lets initPayment's null check skip the detach.
        if (paymentPresenter != null) {
            paymentPresenter.detach();
            paymentPresenter = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds a fixed order for bid: quantity 1, amount 0, shipping fee 0.0 and the constant
     * options string. Only the cart and home-delivery flags and the channel and delivery method
     * come from the checkout info.
     */
    private PaymentDTO buildPaymentDTO(CheckOutDTO checkoutDTO) {
        final String OPTION = "|#|1";
        PaymentDTO payInfo = new PaymentDTO();
        // DeliveryInfo is an inner class of PaymentDTO, so it is created through an existing
        // PaymentDTO instance.
        PaymentDTO.DeliveryInfo delInfo = payInfo.new DeliveryInfo();

        payInfo.setPezId("");
        payInfo.setBid(bid);
        payInfo.setQuantity(1);
        payInfo.setAmount(0);
        payInfo.setIsShoppingCart(checkoutDTO.isShoppingCart());
        payInfo.setIsHomeDelivery(checkoutDTO.isHomeDelivery());
        payInfo.setShippingFee(0.0);
        payInfo.setOptions(OPTION);

        delInfo.setChannel(checkoutDTO.getChannel());
        delInfo.setHowToDelivery(checkoutDTO.getHowToDelivery());

        payInfo.setDeliveryInfo(delInfo);

        return payInfo;
    }
}
