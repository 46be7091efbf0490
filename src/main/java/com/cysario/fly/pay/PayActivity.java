/*
 * Runs a multi-step purchase flow for one product, with one fragment in the container at a time:
 * select options, personal data, payment methods, an optional donation love-code page, OTP
 * verification, and a success or failure page. On start it checks the login, loads the checkout
 * data for the product bid, and builds a PaymentTempDTO that each step fragment receives and hands
 * back when the user moves on. Every step change goes through a queueing handler as a message
 * whose what is the PayStep value, and showStep turns it into a fragment replacement. Results from
 * settings screens, MasterPass and a LINE Pay deep link are routed into whichever step fragment is
 * attached, or into paymentTemp when it is not. Optional MasterPass pre-checkout data is fetched
 * on demand and cached on the activity.
 */
package com.cysario.fly.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.TrackingPurchase;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.masterpass.model.MasterPassListener;
import com.cysario.fly.masterpass.model.MasterPassListenerStub;
import com.cysario.fly.masterpass.model.MasterPassPreCheckoutDTO;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.membercash.model.MemberCashDTO;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.cysario.fly.membercenter.setting.MemberSettingHelper;
import com.cysario.fly.membercenter.setting.SettingFragmentEnum;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.CheckoutPresenter;
import com.cysario.fly.pay.model.LoveCodeDTO;
import com.cysario.fly.pay.model.MasterPassTransDataDTO;
import com.cysario.fly.pay.model.PayReplyCodeEnum;
import com.cysario.fly.pay.model.PaymentTempDTO;
import com.cysario.fly.pay.model.PaymentUserData;
import com.cysario.fly.pay.model.PaymentView;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.widget.QueueingHandler;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.UUID;

import retrofit2.Response;

public class PayActivity extends FlyBaseToolbarActivity implements
        PaymentView.Callback, PayCallback,
        InvoiceLoveCodeFragment.OnInvoiceLoveCodeListener,
        PaySuccessFragment.PaySuccessListener, PayOtpFragment.OnOtpResultListener {

    /**
     * Steps of the flow, each with an int code that travels as Message.what through the handler;
     * the codes must stay unique because getStep matches on them.
     */
    public enum PayStep {
        Unknown(-1),
        Start(0),
        SelectOption(1),
        PersonalData(2),
        PaymentMethods(3),
        LoveCode(4),
        PaySuccess(5),
        PayFailed(6),
        BackPress(7),
        OTP(8);

        private int value;

        PayStep(int value) {
            this.value = value;
        }

        /**
         * Linear scan over all constants; any code that matches none, for example 42, gives
         * Unknown, which showStep ignores.
         */
        public static PayStep getStep(int stepValue) {
            for (PayStep payStep : PayStep.values())
                if (payStep.getValue() == stepValue)
                    return payStep;
            return Unknown;
        }

        /**
         * Back-navigation map used by onBackPressed. LoveCode and OTP return to the page that
         * opened them, PayFailed returns to PaymentMethods, and PaySuccess maps to BackPress,
         * which closes the whole purchase chain. Start, Unknown and BackPress fall to the default
         * and map to Start, which simply finishes the activity.
         */
        public PayStep getPreviousStep() {
            switch (this) {
                case SelectOption:
                    return PayStep.Start;
                case PersonalData:
                    return PayStep.SelectOption;
                case PaymentMethods:
                    return PayStep.PersonalData;
                case PaySuccess:
                    return PayStep.BackPress;
                case PayFailed:
                    return PayStep.PaymentMethods;
                case LoveCode:
                    return PayStep.PersonalData;
                case OTP:
                    return PayStep.PaymentMethods;
                default:
                    return PayStep.Start;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Checkout presenter, created once by ensurePaymentPresenter and cancelled in onDestroy.
     */
    private PaymentView paymentPresenter;
    /**
     * Product passed in by the launching intent; its image URL and bid feed every step.
     */
    private ProductSimpleDetailDTO productDetail;
    private String productImgUrl;
    /**
     * Step now on screen. showStep sets it for every fragment-showing step, but not for Start or
     * BackPress, because those finish the activity.
     */
    public PayStep currentStep = PayStep.Start;

    /**
     * Purchase state shared across the steps. It is replaced by each fragment's result, and it is
     * null until the first checkout load succeeds.
     */
    private PaymentTempDTO paymentTemp;
    /**
     * Checkout data from the server, set by loadCheckOut or by the presenter callback, and passed
     * to every step fragment.
     */
    private CheckOutDTO checkOut;

    /**
     * Bid sent to the checkout service: the explicit pay.product_bid extra when present, otherwise
     * the product's own bid.
     */
    private UUID productBid;
    private UUID parentBid; //主檔

    /**
     * Set by onShareDone so the next checkout load clears only the payment part of paymentTemp and
     * jumps back to PaymentMethods, instead of starting over.
     */
    private boolean shouldResetPayment;
    private ActionBar actionBar;

    //support master pass
    private MasterPassListenerStub masterPassModel;
    /**
     * Guards loadMasterPassPreCheckout against overlapping requests; every completion path clears
     * it.
     */
    private boolean masterPassLoading;
    /**
     * Last valid pre-checkout data. A failed or invalid response leaves the previous value in
     * place, so hasMasterPassPreCheckout can stay true after a later failure.
     */
    private MasterPassPreCheckoutDTO masterPassPreCheckout;
    /**
     * Whether the current pre-checkout request should show a toast on failure and prompt the
     * payment fragment; it is reset after each response.
     */
    private boolean showErrorToast;

    /**
     * ProgressBar
     */
    private ProgressDialog progressDialog = null;
    /**
     * The checkout request in flight, disposed in onDestroy so its answer never reaches a gone screen.
     */
    private io.reactivex.disposables.Disposable checkoutRequest;
    /**
     * Failure handler reused when ensureLogin fails before any request is sent; it gets null data
     * and message and so shows only the fixed string.
     */
    private MasterPassListener.PreCheckoutCallback masterPassCallback = new MasterPassListener.PreCheckoutCallback() {
        @Override
        public void onFailure(int status, int errorCode, Void data, String message) {
            if (showErrorToast)
                Toast.makeText(PayActivity.this, getString(R.string.masterpass_get_precheckout_fail), Toast.LENGTH_SHORT).show();
            masterPassLoading = false;
            updateMasterPassState(false);
            showErrorToast = false;
        }

        @Override
        public void onSuccess(int status, MasterPassPreCheckoutDTO preCheckout, String message, ResponseInfo info) {
            masterPassLoading = false;
            if (preCheckout != null) {
                masterPassPreCheckout = preCheckout;
            }
            // Prompts the payment fragment only when the caller asked for errors to be shown, even
            // though this branch is the success path.
            updateMasterPassState(showErrorToast);
            showErrorToast = false;
        }
    };

    /**
     * Handler that delivers step messages through QueueingHandler, which the activity pauses in
     * onPause, resumes in onResume and clears in onDestroy. shouldQueue accepts every message. The
     * callback is held weakly, so a message that arrives after the callback has been collected is
     * dropped.
     */
    static class WeakHandler extends QueueingHandler {
        public static interface HandlerCallback {
            public void onMessage(Message msg);
        }

        private WeakReference<HandlerCallback> callbackRef;

        @Override
        protected boolean shouldQueue(Message msg) {
            return true;
        }

        @Override
        protected void onMessage(Message msg) {
            if (callbackRef != null && callbackRef.get() != null)
                callbackRef.get().onMessage(msg);
        }

        public void setCallback(HandlerCallback callback) {
            callbackRef = new WeakReference<HandlerCallback>(callback);
        }
    }

    /**
     * Every step change is posted here rather than shown directly, so fragment transactions pass
     * through the handler's pause and resume gating.
     */
    private WeakHandler handler = new WeakHandler();
    private WeakHandler.HandlerCallback handlerCallback = new WeakHandler.HandlerCallback() {
        @Override
        public void onMessage(Message msg) {
            // Converts the message code back to a step; an unknown code becomes Unknown and shows
            // nothing.
            showStep(PayStep.getStep(msg.what));
        }
    };

    /**
     * Maps a settings request code, which is a SettingFragmentEnum ordinal, to the invoice type it
     * edits; for example, the CellphoneCodeChoose ordinal gives CellphoneCode. Any other code
     * gives null, and the caller then skips the result.
     */
    private InvoiceSelectEnum toInvoiceSelect(int settingFragmentValue) {
        if (settingFragmentValue == SettingFragmentEnum.CellphoneCodeChoose.ordinal())
            return InvoiceSelectEnum.CellphoneCode;
        else if (settingFragmentValue == SettingFragmentEnum.NaturalEvidenceChoose.ordinal())
            return InvoiceSelectEnum.NaturalEvidence;
        else if (settingFragmentValue == SettingFragmentEnum.DuplexCodeChoose.ordinal())
            return InvoiceSelectEnum.DuplexCodePaper;
        else if (settingFragmentValue == SettingFragmentEnum.TriplexCodeChoose.ordinal())
            return InvoiceSelectEnum.TriplexCodePaper;
        return null;
    }

    /**
     * Fetches MasterPass pre-checkout data off the main thread and handles the result on the main
     * thread. The cached value is replaced only when the HTTP call succeeds with a body that is OK
     * and valid; in every outcome the loading flag and the toast flag are cleared and the payment
     * fragment is refreshed.
     */
    private void requestMasterPassPreCheckout() {
        ServiceRegistry.getInstance().masterPassService.precheckout(
                        Config.getOauthToken(), DefaultParams.create())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<MasterPassPreCheckoutDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        if (showErrorToast) {
                            Toast.makeText(PayActivity.this, getString(R.string.masterpass_get_precheckout_fail), Toast.LENGTH_SHORT).show();
                        }
                        masterPassLoading = false;
                        updateMasterPassState(false);
                        showErrorToast = false;
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MasterPassPreCheckoutDTO>> response) {
                        // An HTTP failure or an empty body falls to the else branch: it shows a
                        // toast only if one was requested, and refreshes without a prompt.
                        if (response.isSuccessful() && response.body() != null) {
                            masterPassLoading = false;
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                masterPassPreCheckout = response.body().getData();
                            }
                            updateMasterPassState(showErrorToast);
                        } else {
                            if (showErrorToast) {
                                Toast.makeText(PayActivity.this, getString(R.string.masterpass_get_precheckout_fail), Toast.LENGTH_SHORT).show();
                            }
                            masterPassLoading = false;
                            updateMasterPassState(false);
                        }

                        showErrorToast = false;
                    }
                });
    }

    /**
     * Closes and forgets the dialog. Errors, for example when the window is already gone, are
     * logged rather than thrown.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void ensureMasterPassModel() {
        if (masterPassModel == null)
            masterPassModel = new MasterPassListenerStub();
    }

    /**
     * Creates the presenter only once, but re-attaches this activity as its callback on every
     * call, including the reload after onShareDone.
     */
    private void ensurePaymentPresenter() {
        if (paymentPresenter == null)
            paymentPresenter = new CheckoutPresenter();
        paymentPresenter.setCallback(this);
    }

    /**
     * Requires the pay.product_simple_detail extra; without it the activity finishes at once. When
     * pay.product_bid is also present, that bid is checked out and the detail's bid becomes
     * parentBid, which later goes into paymentTemp. UUID.fromString throws on a malformed bid
     * string.
     */
    @Override
    public void initContent(ViewGroup container) {
        initActionBar();
        if (getIntent().hasExtra("pay.product_simple_detail")) {
            productDetail = (ProductSimpleDetailDTO) getIntent()
                    .getSerializableExtra("pay.product_simple_detail");
            productImgUrl = productDetail.getProductImgUrl();
            if (getIntent().hasExtra("pay.product_bid")) {
                productBid = UUID.fromString(getIntent().getStringExtra("pay.product_bid"));
                parentBid = UUID.fromString(productDetail.getBid());
            } else {
                productBid = UUID.fromString(productDetail.getBid());
            }
            // The progress dialog stays up through the login check and is dismissed by the
            // checkout response or by a login failure.
            showProgress();
            ensurePaymentPresenter();
            ensureMasterPassModel();
            checkLogin();
        } else {
            onPayFinished();
        }
    }

    /**
     * A stored member ticket is refreshed before the checkout is loaded. With no ticket, or when
     * the refresh fails, the user is sent to LoginActivity and this screen closes, so the purchase
     * must be started again after logging in.
     */
    private void checkLogin() {
        if (MemberManager.getInstance().hasMemberTicket()) {
            MemberManager.getInstance().refreshLogin(new MemberManager.LoginResultListener() {
                @Override
                public void onSuccess3(int status, LoginDTO loginInfo) {
                    loadCheckOut(productBid);
                }

                @Override
                public void onError2(int status, int errorCode, String message) {
                    dismissProgress();
                    Intent it = new Intent(PayActivity.this, LoginActivity.class);
                    startActivity(it);
                    PayActivity.this.finish();
                }
            });
        } else {
            dismissProgress();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Each apply method looks up its fragment by its simple class name, the same tag showStep
     * uses. If that fragment is not the one attached, the value is dropped.
     */
    private void applyMemberCash(MemberCashDTO memberCash) {
        PayPaymentMethodsFragment fragment =
                (PayPaymentMethodsFragment) getSupportFragmentManager().findFragmentByTag(PayPaymentMethodsFragment.class.getSimpleName());
        if (fragment != null)
            fragment.onMemberCashSelected(memberCash);
    }

    private void applyCreditCard(UserCreditCardDTO payCardDTO) {
        PayPaymentMethodsFragment fragment =
                (PayPaymentMethodsFragment) getSupportFragmentManager().findFragmentByTag(PayPaymentMethodsFragment.class.getSimpleName());
        if (fragment != null)
            fragment.setUserCreditCard(payCardDTO);
    }

    private void applyLocalCreditCard(MemberCenterSettingDTO.CreditCardDTO creditCardDTO) {
        PayPaymentMethodsFragment fragment =
                (PayPaymentMethodsFragment) getSupportFragmentManager().findFragmentByTag(PayPaymentMethodsFragment.class.getSimpleName());
        if (fragment != null)
            fragment.setMemberCreditCard(creditCardDTO);
    }

    /**
     * Unlike the payment-method results, an invoice choice made while the personal page is not
     * attached is kept in paymentTemp, which the personal fragment receives when it is next
     * created. This needs paymentTemp to be non-null.
     */
    private void applyInvoice(InvoiceSelectEnum invoiceSelect, MemberCenterSettingDTO.InvoiceDTO invoiceDTO) {
        PayPersonalFragment personalFragment =
                (PayPersonalFragment) getSupportFragmentManager().findFragmentByTag(PayPersonalFragment.class.getSimpleName());
        if (personalFragment != null)
            personalFragment.setInvoice(invoiceSelect, invoiceDTO);
        else {
            MemberCenterSettingDTO.InvoiceWithType invoiceWithType = new MemberCenterSettingDTO.InvoiceWithType(invoiceSelect, invoiceDTO);
            paymentTemp.setInvoiceWithType(invoiceWithType);
        }
    }

    /**
     * Forwards the LINE Pay callback values from onNewIntent to the payment-methods fragment,
     * which completes the confirmation.
     */
    private void applyLinePayResult(String transId, String ticketId, int discountCost, boolean success) {
        PayPaymentMethodsFragment fragment =
                (PayPaymentMethodsFragment) getSupportFragmentManager().findFragmentByTag(PayPaymentMethodsFragment.class.getSimpleName());
        if (fragment != null)
            fragment.confirmLinePay(transId, ticketId, discountCost, success);
    }

    /**
     * Wraps the MasterPass auth token and verifier returned from the MasterPass activity, and
     * hands them to the payment-methods fragment only when it is attached.
     */
    private void applyMasterPassResult(String authToken, String verifierCode) {
        PayPaymentMethodsFragment fragment =
                (PayPaymentMethodsFragment) getSupportFragmentManager().findFragmentByTag(PayPaymentMethodsFragment.class.getSimpleName());
        if (fragment != null) {
            MasterPassTransDataDTO data = new MasterPassTransDataDTO();
            data.setAuthToken(authToken);
            data.setVerifierCode(verifierCode);
            fragment.onMasterPassDataReceived(data);
        }
    }

    /**
     * Only SelfManagement, which sets the buyer, and AddressChoose, which sets the receiver, are
     * handled. When the personal page is not attached, the data is written into paymentTemp
     * instead; any other code is ignored.
     */
    private void applyUserData(PaymentUserData userData, SettingFragmentEnum fragmentCode) {
        PayPersonalFragment personalFragment =
                (PayPersonalFragment) getSupportFragmentManager().findFragmentByTag(PayPersonalFragment.class.getSimpleName());
        if (personalFragment != null) {
            switch (fragmentCode) {
                case SelfManagement:
                    personalFragment.setBuyerData(userData);
                    break;
                case AddressChoose:
                    personalFragment.updateReceiver(userData);
                    break;
            }
        } else {
            switch (fragmentCode) {
                case SelfManagement:
                    paymentTemp.setBuyerDetailDTO(userData);
                    break;
                case AddressChoose:
                    paymentTemp.setReceiverDetailDTO(userData);
                    break;
            }
        }
    }

    /**
     * Dismisses a dialog that is already showing before creating a new one, so at most one
     * progress dialog is up.
     */
    private void showProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = AlertDialogHelper.createProgressDialog(this);
            progressDialog.show();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Retrofit Callback
     */
    private void loadCheckOut(UUID productBid) {
        // The disposable is kept so onDestroy can drop the response if the screen closes first.
        checkoutRequest = ServiceRegistry.getInstance().payService.getCheckoutByBid(productBid.toString())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<CheckOutDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        if (PayActivity.this != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(getResources().getString(R.string.error_network_connect));
                            builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PayActivity.this.finish();
                                }
                            });
                            builder.show();
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<CheckOutDTO>> webServiceRsp) {
                        try {
                            // The activity may be closing by the time the response arrives; in
                            // that case no dialogs or fragments are shown.
                            if (isFinishing())
                                return;
                            if (webServiceRsp.isSuccessful() && webServiceRsp.body() != null
                                    && webServiceRsp.body().isResponseOK() && webServiceRsp.body().isDataValid()) {
                                // A MasterPass binding starts a silent pre-checkout (no error
                                // toast) in parallel, so its data can be ready when the payment
                                // page appears.
                                if (webServiceRsp.body().getData().isBindingMasterPass()) {
                                    loadMasterPassPreCheckout(false);
                                }
                                dismissProgress();
                                checkOut = webServiceRsp.body().getData();
                                // A per-person limit of zero or below means this member cannot
                                // buy. The server's message is shown and the screen closes; the
                                // flow never starts.
                                if (webServiceRsp.body().getData().getLimitPerPerson() <= 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                                    builder.setCancelable(false);
                                    builder.setMessage(checkOut.getMsgOfUserCantBuy());
                                    builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            PayActivity.this.finish();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    // After a share, the quantity, options and personal data in
                                    // paymentTemp are kept, while cash, payment method, cards,
                                    // discount and MasterPass choices are cleared, because the
                                    // reloaded checkout may price the deal differently. The flow
                                    // then resumes at PaymentMethods.
                                    if (shouldResetPayment) {
                                        shouldResetPayment = false;
                                        if (paymentTemp != null) {
                                            paymentTemp.setCashSelection(0);
                                            paymentTemp.setCashCode("");
                                            paymentTemp.setMemberCashDTO(null);
                                            paymentTemp.setBCash(0);
                                            paymentTemp.setSCash(0);
                                            paymentTemp.setPayMethodSelection(0);
                                            paymentTemp.setCreditCardDTO(null);
                                            paymentTemp.setUserCreditCardDTO(null);
                                            paymentTemp.setDiscountAmountDTO(null);
                                            paymentTemp.setMasterPassSelection(0);
                                            paymentTemp.setMasterPassTransDataDTO(null);
                                        }
                                        handler.sendEmptyMessage(PayStep.PaymentMethods.getValue());
                                    } else {
                                        // A first load starts a fresh PaymentTempDTO, carrying the
                                        // parent bid when the product was opened as a sub-item,
                                        // and opens the option page.
                                        paymentTemp = new PaymentTempDTO();
                                        if (parentBid != null)
                                            paymentTemp.setParentBid(parentBid);
                                        handler.sendEmptyMessage(PayStep.SelectOption.getValue());
                                    }
                                }
                            } else {
                                // A response that arrives but is unsuccessful, empty or invalid is
                                // handled like a network error.
                                dismissProgress();
                                if (PayActivity.this != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                                    builder.setCancelable(false);
                                    builder.setMessage(getResources().getString(R.string.error_network_connect));
                                    builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            PayActivity.this.finish();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                });
    }

    /**
     * Replaces the single fragment in R.id.container and sets the toolbar title for the step. Each
     * fragment gets the current checkOut and paymentTemp, so both must be loaded before any step
     * beyond Start is posted. Start finishes only this screen; BackPress also broadcasts a finish
     * to the rest of the app first.
     */
    private void showStep(PayStep payStep) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction;
        switch (payStep) {
            case Start:
                finish();
                break;
            case BackPress:
                broadcastFinish();
                finish();
                break;
            case OTP:
                currentStep = payStep;
                actionBar.setTitle("信用卡驗證");
                transaction = fm.beginTransaction();
                transaction.replace(R.id.container, PayOtpFragment
                                .newInstance(getThemeResId(), paymentTemp),
                        PayOtpFragment.class.getSimpleName());
                transaction.commit();
                break;
            case SelectOption:
                currentStep = payStep;
                actionBar.setTitle("商品規格");
                transaction = fm.beginTransaction();
                transaction.replace(R.id.container,
                        SelectOptionFragment.newInstance(
                                productImgUrl, checkOut, paymentTemp, getThemeResId()),
                        SelectOptionFragment.class.getSimpleName());
                transaction.commit();
                break;
            case PersonalData:
                currentStep = payStep;
                actionBar.setTitle("購買資訊");
                transaction = fm.beginTransaction();
                transaction.replace(R.id.container,
                        PayPersonalFragment.newInstance(checkOut, paymentTemp, getThemeResId()),
                        PayPersonalFragment.class.getSimpleName());
                transaction.commit();
                break;
            case PaymentMethods:
                currentStep = payStep;
                actionBar.setTitle("優惠與付款");
                transaction = fm.beginTransaction();
                transaction.replace(R.id.container,
                        PayPaymentMethodsFragment.newInstance(checkOut, paymentTemp, getThemeResId()),
                        PayPaymentMethodsFragment.class.getSimpleName());
                transaction.commit();
                break;
            case PaySuccess:
                currentStep = payStep;
                actionBar.setTitle("完成購物");
                transaction = fm.beginTransaction();
                transaction.replace(R.id.container,
                        PaySuccessFragment.newInstance(productImgUrl, checkOut, paymentTemp.getPayReplyDTO(), productDetail, getThemeResId()),
                        PaySuccessFragment.class.getSimpleName());
                transaction.commit();
                break;
            case PayFailed:
                currentStep = payStep;
                // The failure page title depends on the reply code stored in paymentTemp: the
                // TimeOut code gets a timeout title, and any other code gets a general failure
                // title.
                String title;
                if (paymentTemp.getReplyCode() == PayReplyCodeEnum.TimeOut.getValue())
                    title = "連線逾時";
                else
                    title = "交易失敗";
                actionBar.setTitle(title);
                transaction = fm.beginTransaction();
                transaction.replace(R.id.container,
                        PayFailedFragment.newInstance(productImgUrl, checkOut, paymentTemp, getThemeResId()),
                        PayFailedFragment.class.getSimpleName());
                transaction.commit();
                break;
            case LoveCode:
                currentStep = payStep;
                actionBar.setTitle("捐贈：其他單位");
                transaction = fm.beginTransaction();
                transaction.replace(R.id.container,
                        InvoiceLoveCodeFragment.newInstance(getThemeResId()),
                        InvoiceLoveCodeFragment.class.getSimpleName());
                transaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the payment-methods fragment to redraw its options from the current MasterPass state;
     * nothing happens if another step is showing.
     */
    private void updateMasterPassState(boolean prompt) {
        PayPaymentMethodsFragment fragment =
                (PayPaymentMethodsFragment) getSupportFragmentManager().findFragmentByTag(PayPaymentMethodsFragment.class.getSimpleName());
        if (fragment != null)
            fragment.refreshPaymentMethods(prompt);
    }

    /**
     * Package-restricted broadcast with action receiver_action_finish, carrying this class name as
     * from_activity, so that listening screens can close along with this one.
     */
    private void broadcastFinish() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.setAction("receiver_action_finish");
        broadcastIntent.putExtra("from_activity", PayActivity.class.getName());
        FlyApp.getInstance().broadcast(broadcastIntent);
    }

    @Override
    public void onCheckOutLoaded(CheckOutDTO checkOutDto) {
        this.checkOut = checkOutDto;
    }

    /**
     * Marks the next checkout load as a payment reset, then repeats the login check and reload.
     */
    @Override
    public void onShareDone() {
        shouldResetPayment = true;
        ensurePaymentPresenter();
        checkLogin();
    }

    @Override
    public void onPayRetry() {
        handler.sendEmptyMessage(PayStep.LoveCode.getValue());
    }

    /**
     * Opens the order detail screen with the order id, then closes the purchase chain.
     */
    @Override
    public void onCheckOrder(String ordersId) {
        Intent it = new Intent(this, OrderContentActivity.class);
        it.putExtra("orders_guid", ordersId);
        startActivity(it);
        broadcastFinish();
        finish();
    }

    @Override
    public void onContinueShopping() {
        broadcastFinish();
        finish();
    }

    /**
     * Step fragments call this to move forward. Going to PersonalData or PaymentMethods first logs
     * analytics, with revenue equal to price times quantity cast to int; for example, a price of
     * 299 and a quantity of 3 log 897. The returned paymentTemp becomes the shared state before
     * the next step is posted, and any exception is logged so a tracking failure does not crash
     * the flow.
     */
    @Override
    public void onPayStepResult(PayStep nextStep, PaymentTempDTO paymentTemp) {
        try {
            switch (nextStep) {
                case PersonalData:
                    AnalyticsTracker.sendEventWithParam("17檔次-商品規格",
                            "下一步", "label",
                            checkOut != null ? checkOut.getDealName() : "");
                    if (checkOut != null && paymentTemp != null) {
                        AnalyticsTracker.savePurchaseInfo(checkOut.getDealName(),
                                checkOut.getBid().toString(),
                                paymentTemp.getBoughtQuantity(),
                                (int) (checkOut.getPrice() * paymentTemp.getBoughtQuantity()),
                                TrackingPurchase.CheckoutStep.PURCHASE_INFO);
                    }
                    break;
                case PaymentMethods:
                    AnalyticsTracker.sendEventWithParam("17檔次-購買資訊",
                            "下一步", "label",
                            checkOut != null ? checkOut.getDealName() : "");
                    if (checkOut != null && paymentTemp != null) {
                        AnalyticsTracker.savePurchaseInfo(checkOut.getDealName(),
                                checkOut.getBid().toString(),
                                paymentTemp.getBoughtQuantity(),
                                (int) (checkOut.getPrice() * paymentTemp.getBoughtQuantity()),
                                TrackingPurchase.CheckoutStep.PAYMENT);
                    }
                    break;
            }
            this.paymentTemp = paymentTemp;
            handler.sendEmptyMessage(nextStep.getValue());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Builds a donate-to-other invoice from the chosen love code and applies it to the personal
     * page or to paymentTemp. It also saves the code and name as the member's default invoice,
     * then goes back to PersonalData.
     */
    @Override
    public void onLoveCodeSelected(LoveCodeDTO loveCode) {
        InvoiceSelectEnum invoiceSelect = InvoiceSelectEnum.OtherDonate;
        MemberCenterSettingDTO.InvoiceDTO invoiceDTO = MemberCenterSettingDTO.InvoiceDTO.getDefaultDataByType(invoiceSelect);
        invoiceDTO.setLoveCode(loveCode.getCode());
        invoiceDTO.setLoveCodeCompanyName(loveCode.getName());
        applyInvoice(invoiceSelect, invoiceDTO);
        MemberSettingHelper.setDefaultInvoice(invoiceSelect);
        MemberSettingHelper.setLoveCodeInvoice(loveCode.getCode(), loveCode.getName());
        handler.sendEmptyMessage(PayStep.PersonalData.getValue());
    }

    @Override
    public void onPayFinished() {
        finish();
    }

    @Override
    public void onBackHome() {
        Intent it = new Intent(this, HomeActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * Public entry point for starting a pre-checkout. A call made while one is already loading
     * returns at once, and its promptError is ignored. The user must be logged in first: success
     * or an existing login sends the request, and a login failure goes to the shared failure
     * handler.
     */
    public void loadMasterPassPreCheckout(final boolean promptError) {
        if (masterPassLoading) {
            return;
        }

        showErrorToast = promptError;

        masterPassLoading = true;
        MemberManager.getInstance().ensureLogin(new MemberManager.LoginCallback() {
            @Override
            public void onSuccess3(int result, LoginDTO loginDTO) {
                requestMasterPassPreCheckout();
            }

            @Override
            public void onError2(int result, int errorCode, String message) {
                masterPassCallback.onFailure(result, errorCode, null, null);
            }

            @Override
            public void onLoggedIn() {
                requestMasterPassPreCheckout();
            }
        });
    }

    public boolean isMasterPassLoading() {
        return masterPassLoading;
    }

    public MasterPassPreCheckoutDTO getMasterPassPreCheckout() {
        return masterPassPreCheckout;
    }

    public boolean hasMasterPassPreCheckout() {
        return masterPassPreCheckout != null;
    }

    /**
     * The OTP page reports the next step together with the updated payment state; the state is
     * stored first so that the next fragment is built from it.
     */
    @Override
    public void onOtpResult(PayStep nextStep, PaymentTempDTO paymentTemp) {
        this.paymentTemp = paymentTemp;

        handler.sendEmptyMessage(nextStep.getValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connects the handler to this activity so that posted step codes reach showStep.
        handler.setCallback(handlerCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets step messages through again after the pause in onPause.
        handler.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.pause();
    }

    /**
     * Cancels the presenter's request, disposes the checkout request so its callbacks do not run,
     * closes any progress dialog, and drops queued step messages so that no fragment transaction
     * runs after destruction.
     */
    @Override
    protected void onDestroy() {
        if (paymentPresenter != null)
            paymentPresenter.cancelCheckOut();
        if (checkoutRequest != null)
            checkoutRequest.dispose();
        dismissProgress();
        handler.clearPending();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Only an open17pay deep link with a path, arriving after the checkout has built
        // paymentTemp, is treated as a LINE Pay return. Any other intent closes the screen.
        if (newIntent.getScheme() != null
                && newIntent.getScheme().equals("open17pay")
                && newIntent.getData() != null
                && newIntent.getData().getPath() != null
                && paymentTemp != null) {
            String transId, ticketId;
            int discountCost;
            boolean success;
            // Both branches read TransId and TicketId from the query and the current discount cost
            // from paymentTemp; the path only decides the success flag passed on to the fragment.
            if (newIntent.getData().getPath().startsWith("/LinePayConfirm")) {
                transId = newIntent.getData().getQueryParameter("TransId");
                ticketId = newIntent.getData().getQueryParameter("TicketId");
                discountCost = paymentTemp.getDiscountCost();
                success = false;
            } else {
                transId = newIntent.getData().getQueryParameter("TransId");
                ticketId = newIntent.getData().getQueryParameter("TicketId");
                discountCost = paymentTemp.getDiscountCost();
                success = true;
            }
            applyLinePayResult(transId, ticketId, discountCost, success);
        } else {
            onPayFinished();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow takes the same route as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes one step through getPreviousStep. The first three targets also log an analytics
     * event, and going back to Start also tracks a begin-checkout event. Example: on
     * PaymentMethods the previous step is PersonalData, so one event is logged and code 2 is
     * posted, which shows the personal page again.
     */
    @Override
    public void onBackPressed() {
        try {
            String name;
            String label;
            switch (currentStep.getPreviousStep()) {
                case Start:
                    name = "17檔次-商品規格";
                    label = checkOut != null ? checkOut.getDealName() : "";
                    AnalyticsTracker.sendEventWithParam(name,
                            "回好康內容", "label", label);
                    AnalyticsTracker.trackBeginCheckout();
                    break;
                case SelectOption:
                    name = "17檔次-購買資訊";
                    label = checkOut != null ? checkOut.getDealName() : "";
                    AnalyticsTracker.sendEventWithParam(name,
                            "回商品規格", "label", label);
                    break;
                case PersonalData:
                    name = "17檔次-優惠與付款";
                    label = checkOut != null ? checkOut.getDealName() : "";
                    AnalyticsTracker.sendEventWithParam(name,
                            "回購買資訊", "label", label);
                    break;
            }
            handler.sendEmptyMessage(currentStep.getPreviousStep().getValue());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, or that carry no data, stop here and are not passed on
        // to the superclass.
        if (resultCode == RESULT_OK && data != null) {
            // A MasterPass return is recognised by its flag extra before the request code is
            // checked.
            if (data.hasExtra("isFromMasterPass") &&
                    data.getBooleanExtra("isFromMasterPass", false)) {
                applyMasterPassResult(data.getStringExtra("AuthToken"),
                        data.getStringExtra("VerifierCode"));
            } else if (data.hasExtra("branchStroe")) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                // Request codes are SettingFragmentEnum ordinals, so each settings screen's result
                // is routed by the enum position it was started with.
                if (requestCode == SettingFragmentEnum.CellphoneCodeChoose.ordinal()
                        || requestCode == SettingFragmentEnum.NaturalEvidenceChoose.ordinal()
                        || requestCode == SettingFragmentEnum.DuplexCodeChoose.ordinal()
                        || requestCode == SettingFragmentEnum.TriplexCodeChoose.ordinal()) {
                    InvoiceSelectEnum invoiceSelect = toInvoiceSelect(requestCode);
                    if (invoiceSelect != null) {
                        Serializable serializable = data.getSerializableExtra("setting_page_result");
                        MemberCenterSettingDTO.InvoiceDTO invoiceDTO = (MemberCenterSettingDTO.InvoiceDTO) serializable;
                        applyInvoice(invoiceSelect, invoiceDTO);
                    }
                } else if (requestCode == SettingFragmentEnum.CreditCardManagement.ordinal()) {
                    // The setting_credit_from extra tells a card stored on the device apart from a
                    // card stored on the member account; each kind is a different DTO type and
                    // goes to a different setter.
                    String creditCardFrom = (String) data.getSerializableExtra("setting_credit_from");
                    if (creditCardFrom != null && creditCardFrom.equals("credit_card_from_local")) {
                        Serializable serializable = data.getSerializableExtra("setting_page_result");
                        MemberCenterSettingDTO.CreditCardDTO creditCardDTO = (MemberCenterSettingDTO.CreditCardDTO) serializable;
                        applyLocalCreditCard(creditCardDTO);
                    } else {
                        Serializable serializable = data.getSerializableExtra("setting_page_result");
                        UserCreditCardDTO creditCardDTO = (UserCreditCardDTO) serializable;
                        applyCreditCard(creditCardDTO);
                    }
                } else if (requestCode == 1234) {
                    Serializable serializable = data.getSerializableExtra("com.cysario.fly.membercash.data");
                    MemberCashDTO memberCashDTO = (MemberCashDTO) serializable;
                    applyMemberCash(memberCashDTO);
                } else if (requestCode == SettingFragmentEnum.SelfManagement.ordinal()) {
                    Serializable serializable = data.getSerializableExtra("setting_page_result");
                    PaymentUserData userDetail = (PaymentUserData) serializable;
                    applyUserData(userDetail, SettingFragmentEnum.SelfManagement);
                } else if (requestCode == SettingFragmentEnum.AddressChoose.ordinal()) {
                    Serializable serializable = data.getSerializableExtra("setting_page_result");
                    PaymentUserData userDetail = (PaymentUserData) serializable;
                    applyUserData(userDetail, SettingFragmentEnum.AddressChoose);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
