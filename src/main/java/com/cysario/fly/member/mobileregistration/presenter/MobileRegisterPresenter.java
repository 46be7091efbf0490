/*
 * Drives an SMS verification screen: it requests codes, checks what the user types, validates the
 * code, and runs a 30-second resend countdown while tracking how many of 3 allowed sends remain.
 * sourcePage selects the register/binding endpoints or the forgot-password endpoints for both
 * sending and validating. Each call is an RxJava Single subscribed on the io scheduler and
 * observed on the main thread, kept in one CompositeDisposable, with every outcome reported to the
 * view. onComplete must come last: it releases both requests, clears the subscriptions and nulls
 * the timer, so a later hideLoading or updateCountdown would throw on the null timer.
 */
package com.cysario.fly.member.mobileregistration.presenter;

import android.os.CountDownTimer;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.member.mobileregistration.MobileRegisterView;
import com.cysario.fly.member.mobileregistration.model.ResetPasswordData;
import com.cysario.fly.member.mobileregistration.model.ResetPasswordRequest;
import com.cysario.fly.member.mobileregistration.model.SmsRequest;
import com.cysario.fly.member.mobileregistration.model.SmsSendResult;
import com.teldebex.e7plife.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import retrofit2.Response;

public class MobileRegisterPresenter implements MobileRegisterActions {
    private MobileRegisterView view;
    /**
     * Full number passed to every send and validate call and shown before the remaining-count
     * text.
     */
    private String mobile;
    /**
     * Sends left, starting at maxCount minus the sends already made; handleCountdown treats zero
     * or below as exhausted.
     */
    private int remainingCount;
    /**
     * Compared with three literal page keys; the register and binding keys share one path, the
     * forgot-password key has its own.
     */
    private String sourcePage;
    private ResetPasswordRequest resetRequest;
    private SmsRequest smsRequest;
    /**
     * Holds every network subscription; onComplete clears it, which disposes pending calls so
     * their callbacks no longer reach the view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private int maxCount = 3;
    /**
     * Runs 30 seconds in 1-second ticks; hideLoading and updateCountdown start it only while sends
     * remain.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30 * 1000, 1000) {
        @Override
        public void onFinish() {
            // Inside the anonymous timer, cancel resolves to CountDownTimer's own cancel, not to
            // anything on the presenter.
            cancel();
            view.showMessage("", false);
            view.setAgreeVisible(true);
        }

        // Each tick hides the agree control, keeps sending disabled and shows the seconds left.
        @Override
        public void onTick(long millisUntilFinished) {
            // after X second
            view.setAgreeVisible(false);
            view.setSendCodeEnabled(false);
            // Integer division truncates, so 12800 ms left shows as 12.
            String countdownText = String.format(view.provideResources().getString(R.string.mobile_register_authcode_after_second_text), millisUntilFinished / 1000);
            view.showMessage(countdownText, true);
        }
    };

    public MobileRegisterPresenter(MobileRegisterView v,
                                   String fullMobile, int smsSent, String sourcePage) {
        this.view = v;
        this.mobile = fullMobile;
        // For example 1 send already made gives 3 - 1 = 2 sends left.
        this.remainingCount = maxCount - smsSent;
        this.sourcePage = sourcePage;
        smsRequest = ModelFactory.createMobileVerifyModel();
        resetRequest = ModelFactory.createMobileRegistrationHandler();
    }

    /**
     * Appends the formatted count resource to the given text after one space; with count 2 the
     * result is the number, a space, then the resource text with 2 filled in.
     */
    private String buildCountText(String in, int count) {
        String awesome = view.provideResources().getString(R.string.mobile_register_authcode_count_text);
        String countText = String.format(awesome, count);
        String mobileNumberWithCount = in + " " + countText;
        return mobileNumberWithCount;
    }

    /**
     * Despite the name, accepts any run of 1 to 6 ASCII digits: "12" and "123456" pass, "1234567"
     * and "12a" fail.
     */
    private boolean isSixDigits(String input) {
        return input.matches("^[0-9]{1,6}$");
    }

    /**
     * Starts the countdown, or shows the limit-reached text when no sends remain, then shows the
     * number with the count left.
     */
    @Override
    public void hideLoading() {
        handleCountdown(remainingCount);
        String mobileNumberWithCount = buildCountText(mobile, remainingCount);
        view.showMobileNumber(mobileNumberWithCount);
    }

    @Override
    public void callCustomerService() {
        String phoneNumber = view.provideResources().getString(R.string.mobile_register_authcode_customer_service_phone_text);
        // The customer-service number from resources is handed to showVerificationCode for
        // display.
        view.showVerificationCode(phoneNumber);
    }

    /**
     * Order matters: requests are released and subscriptions cleared before the timer is stopped
     * and nulled, so no pending callback or tick reaches the view afterwards.
     */
    @Override
    public void onComplete() {
        view.onCancel();
        smsRequest.release();
        resetRequest.release();
        disposables.clear();
        countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * The two checks are independent: the hint appears for any non-empty input that is not 1 to 6
     * digits, while Next needs exactly 6 characters that are all digits. "12345" shows no hint but
     * leaves Next off, "1234a6" shows the hint, and "123456" turns Next on.
     */
    @Override
    public void onCodeChanged(String input) {
        if (input.length() > 0) {
            if (isSixDigits(input)) {
                view.showErrorMessage("", false);
            } else {
                //show hint
                String hintText = view.provideResources().getString(R.string.mobile_register_authcode_format_error);
                view.showErrorMessage(hintText, true);
            }
        } else {
            view.showErrorMessage("", false);
        }
        if (input.length() == 6) {
            if (isSixDigits(input)) {
                view.setNextButtonEnabled(true);
            } else {
                view.setNextButtonEnabled(false);
            }
        } else {
            view.setNextButtonEnabled(false);
        }
    }

    @Override
    public void verifyAuthCode(String code) {
        // Shows the wait text and clears any old error before the call, so only the reply's
        // outcome is left on screen.
        String waitText = view.provideResources().getString(R.string.msg_wait);
        view.onResult(waitText, false);
        view.showErrorMessage("", false);

        // Register and binding pages share the register endpoint; any other sourcePage sends no
        // request.
        if (sourcePage.equals("from_register_page") || sourcePage.equals("form_forgot_binding_page")) {
            verifyRegisterAuthCode(code);
        } else if (sourcePage.equals("form_forgot_password_page")) {
            verifyForgotAuthCode(code);
        }
    }

    /**
     * Only sends the request; it leaves the countdown timer alone.
     */
    @Override
    public void requestAuthCode() {
        String waitText = view.provideResources().getString(R.string.msg_wait);
        view.onResult(waitText, false);

        if (sourcePage.equals("from_register_page") || sourcePage.equals("form_forgot_binding_page")) {
            requestRegisterAuthCode();
        } else if (sourcePage.equals("form_forgot_password_page")) {
            requestForgotAuthCode();
        }
    }


    /**
     * With zero or fewer sends left, it shows the limit text that matches the page (the
     * forgot-password text differs), sets sending enabled and hides the agree control; otherwise
     * it starts the timer.
     */
    private void handleCountdown(int remaining) {
        if (remaining <= 0) {
            if (sourcePage.equals("from_register_page") || sourcePage.equals("form_forgot_binding_page")) {
                view.showMessage(view.provideResources().getString(R.string.mobile_register_authcode_count_over_text), true);
            } else if (sourcePage.equals("form_forgot_password_page")) {
                view.showMessage(view.provideResources().getString(R.string.mobile_register_authcode_count_over_no_change_phone_text), true);
            }
            view.setSendCodeEnabled(true);
            view.setAgreeVisible(false);
        } else {
            countDownTimer.start();
        }
    }

    @Override
    public void updateCountdown() {
        // Reuses the count updated by the last successful send.
        handleCountdown(remainingCount);
    }

    @Override
    public void onHelpClick() {
        // Help defers entirely to the view's resetCountdown.
        view.resetCountdown();
    }

    /**
     * Sends a code through the register endpoint. onError and onSuccess both call view.onCancel
     * first; errors are formatted by FlyTextUtils.withNetworkCode with whatever HTTP and body
     * codes are known.
     */
    private void requestRegisterAuthCode() {
        disposables.add(ServiceRegistry.getInstance().accountService.sendMobileRegisterAuthCode(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<SmsSendResult>>>() {
                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showErrorMessage(FlyTextUtils.withNetworkCode(e.getMessage(), null, null), true);
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<SmsSendResult>> val) {
                        view.onCancel();
                        // Three outcomes: HTTP success with an OK body and valid data, an OK HTTP
                        // reply whose body reports failure, and an HTTP failure or empty body.
                        if (val.isSuccessful() && val.body() != null) {
                            if (val.body().isResponseOK() && val.body().isDataValid()) {
                                view.showErrorMessage("", false);
                                // A new code was sent, so earlier input and errors are cleared.
                                view.clearInputFields();
                                // The count is taken from the server's sendCount rather than
                                // decremented locally, and only while some remain: sendCount 2
                                // gives 3 - 2 = 1, and once it reaches 0 it is no longer updated.
                                if (remainingCount > 0) {
                                    remainingCount = maxCount - val.body().getData().getSendCount();
                                    String extendText = buildCountText(mobile, remainingCount);
                                    view.showMobileNumber(extendText);
                                }
                            } else {
                                // Body-level failure reports both the HTTP code and the body code.
                                view.showErrorMessage(FlyTextUtils.withNetworkCode(val.body().getMessage(), val.code(), val.body().getCode()), true);
                            }
                        } else {
                            // HTTP failure or a missing body reports only the HTTP status message
                            // and code.
                            view.showErrorMessage(FlyTextUtils.withNetworkCode(val.message(), val.code(), null), true);
                        }
                    }

                }));
    }

    /**
     * Same handling as requestRegisterAuthCode, but sends through the forgot-password endpoint.
     */
    private void requestForgotAuthCode() {
        disposables.add(ServiceRegistry.getInstance().accountService.sendMobileForgotPasswordAuthCode(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<SmsSendResult>>>() {
                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showErrorMessage(FlyTextUtils.withNetworkCode(e.getMessage(), null, null), true);
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<SmsSendResult>> val) {
                        view.onCancel();
                        if (val.isSuccessful() && val.body() != null) {
                            if (val.body().isResponseOK() && val.body().isDataValid()) {
                                view.showErrorMessage("", false);
                                view.clearInputFields();
                                // Recomputed from the server's sendCount only while sends remain,
                                // as in the register path.
                                if (remainingCount > 0) {
                                    remainingCount = maxCount - val.body().getData().getSendCount();
                                    String extendText = buildCountText(mobile, remainingCount);
                                    view.showMobileNumber(extendText);
                                }
                            } else {
                                view.showErrorMessage(FlyTextUtils.withNetworkCode(val.body().getMessage(), val.code(), val.body().getCode()), true);
                            }
                        } else {
                            view.showErrorMessage(FlyTextUtils.withNetworkCode(val.message(), val.code(), null), true);
                        }
                    }

                }));
    }

    /**
     * Validates the code through the register endpoint; success requires an OK body, valid data
     * and a non-empty resetPasswordKey, which goes to showRegisterError with the number.
     */
    private void verifyRegisterAuthCode(String code) {
        disposables.add(ServiceRegistry.getInstance().accountService.validateMobileRegisterCode(mobile, code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ResetPasswordData>>>() {
                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showErrorMessage(FlyTextUtils.withNetworkCode(e.getMessage(), null, null), true);
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ResetPasswordData>> val) {
                        view.onCancel();
                        if (val.isSuccessful() && val.body() != null) {
                            if (val.body().isResponseOK() && val.body().isDataValid()) {
                                // An OK reply without a key counts as failure: a fixed inline
                                // message with both codes is shown and the error is recorded.
                                if (!FlyTextUtils.isNullOrEmpty(val.body().getData().getResetPasswordKey())) {
                                    view.showRegisterError(mobile, val.body().getData().getResetPasswordKey());
                                } else {
                                    view.showErrorMessage(FlyTextUtils.withNetworkCode("無法設定密碼", val.code(), val.body().getCode()), true);
                                    LogUtils.logAndRecordError("ResetKey is empty");
                                }
                            } else {
                                // Business code 2220 alone gets a dialog built from resources
                                // instead of inline text.
                                if (val.body().getCode() == 2220) {
                                    view.showMobileDialog(view.provideResources().getString(R.string.mobile_register_authcode_error_dialog_title),
                                            view.provideResources().getString(R.string.mobile_register_authcode_error_dialog_message));
                                } else {
                                    view.showErrorMessage(FlyTextUtils.withNetworkCode(val.body().getMessage(), val.code(), val.body().getCode()), true);
                                }
                            }
                        } else {
                            // HTTP failure or a missing body reports only the HTTP status message
                            // and code.
                            view.showErrorMessage(FlyTextUtils.withNetworkCode(val.message(), val.code(), null), true);
                        }

                    }

                }));
    }

    /**
     * Same handling as verifyRegisterAuthCode, but validates through the forgot-password endpoint.
     */
    private void verifyForgotAuthCode(String code) {
        disposables.add(ServiceRegistry.getInstance().accountService.validateMobileForgotPasswordCode(mobile, code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ResetPasswordData>>>() {
                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showErrorMessage(FlyTextUtils.withNetworkCode(e.getMessage(), null, null), true);
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ResetPasswordData>> val) {
                        view.onCancel();
                        if (val.isSuccessful() && val.body() != null) {
                            if (val.body().isResponseOK() && val.body().isDataValid()) {
                                // A non-empty reset key is the only success case; it is passed on
                                // with the number.
                                if (!FlyTextUtils.isNullOrEmpty(val.body().getData().getResetPasswordKey())) {
                                    view.showRegisterError(mobile, val.body().getData().getResetPasswordKey());
                                } else {
                                    view.showErrorMessage(FlyTextUtils.withNetworkCode("無法設定密碼", val.code(), val.body().getCode()), true);
                                    LogUtils.logAndRecordError("ResetKey is empty");
                                }
                            } else {
                                // Business code 2220 again gets the resource dialog; other codes
                                // show inline.
                                if (val.body().getCode() == 2220) {
                                    view.showMobileDialog(view.provideResources().getString(R.string.mobile_register_authcode_error_dialog_title),
                                            view.provideResources().getString(R.string.mobile_register_authcode_error_dialog_message));
                                } else {
                                    view.showErrorMessage(FlyTextUtils.withNetworkCode(val.body().getMessage(), val.code(), val.body().getCode()), true);
                                }
                            }
                        } else {
                            view.showErrorMessage(FlyTextUtils.withNetworkCode(val.message(), val.code(), null), true);
                        }

                    }

                }));
    }
}
