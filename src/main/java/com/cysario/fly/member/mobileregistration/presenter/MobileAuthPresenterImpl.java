/*
 * Drives a registration phone-number dialog. Each edit is checked against a mobile-number pattern,
 * and once ten valid characters are present the number goes to registerMobileMember, whose reply
 * enables the positive button, dismisses the dialog or shows an error. requestAuthCode stores the
 * number and asks for an SMS code. The send count it returns is kept and handed to the timer view
 * with that number by proceedToNextStep, so that call expects an earlier requestAuthCode. Network
 * calls run on the io scheduler with callbacks on the Android main thread, and a ticket-login
 * callback registered in the constructor handles login results.
 */
package com.cysario.fly.member.mobileregistration.presenter;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.fcm.FcmRegistrar;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.member.login.model.TicketLoginModel;
import com.cysario.fly.member.mobileregistration.RegisterDialogView;
import com.cysario.fly.member.mobileregistration.model.ReplyRequest;
import com.cysario.fly.member.mobileregistration.model.ReplyResponse;
import com.cysario.fly.member.mobileregistration.model.SmsRequest;
import com.cysario.fly.member.mobileregistration.model.SmsSendResult;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import retrofit2.Response;

public class MobileAuthPresenterImpl implements MobileAuthPresenter {

    /**
     * Send count from the last accepted SMS request; stays 0 until a send succeeds.
     */
    private int verifyToken = 0;
    private RegisterDialogView view;

    private String phoneNumber;

    private ReplyRequest registrationRepository;
    private SmsRequest authRepository;
    private TicketLoginModel loginManager;

    public MobileAuthPresenterImpl(RegisterDialogView view) {
        this.view = view;

        // All three come from ModelFactory; onComplete releases the two repositories and calls
        // onAttach on loginManager.
        this.registrationRepository = ModelFactory.createMobileRegistrationModel();
        this.authRepository = ModelFactory.createMobileVerifyModel();
        this.loginManager = ModelFactory.createLoginModel();
        this.loginManager.setCallback(loginCallback);
    }

    /**
     * Every outcome except an accepted send ends by making the dialog non-cancelable; only the
     * accepted send returns before that.
     */
    private void sendAuthCode(String mobileNumber) {
        ServiceRegistry.getInstance().accountService.sendMobileRegisterAuthCode(mobileNumber)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<SmsSendResult>>>() {
                    @Override
                    public void onError(Throwable error) {
                        view.onCancel();
                        view.showErrorMessage(error.getMessage(), true);
                        view.setDialogCancelable(false);
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<SmsSendResult>> response) {
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null) {
                            // An accepted send stores the count, clears the error and re-enables
                            // the positive button that requestAuthCode disabled.
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                verifyToken = response.body().getData().getSendCount();
                                view.showErrorMessage("", false);
                                view.onDialogDismissed();
                                view.setPositiveEnabled(true);
                                return;
                            } else if (response.body().getCode() == 2130) {
                                // over the SMS send count limit
                                view.showDialogMessage(view.provideResources().getString(R.string.mobile_register_over_send_count_message));
                            } else {
                                // Any other refusal shows the body message with the HTTP status
                                // and body code.
                                view.showErrorMessage(FlyTextUtils.withNetworkCode(response.body().getMessage(), response.code(), response.body().getCode()), true);
                            }
                        } else {
                            view.showErrorMessage(FlyTextUtils.withNetworkCode(response.message(), response.code(), null), true);
                        }

                        view.setDialogCancelable(false);
                    }
                });
    }

    /**
     * Sends only the number to registerMobileMember; a reply of 0 with an OK body clears the
     * error, makes the dialog cancelable and enables the positive button.
     */
    private void verifyAuthCode(String mobileNumber) {
        ServiceRegistry.getInstance().accountService.registerMobileMember(mobileNumber)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ReplyResponse>>>() {
                    @Override
                    public void onError(Throwable error) {
                        view.onCancel();
                        view.showErrorMessage(error.getMessage(), true);
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ReplyResponse>> response) {
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isDataValid()) {
                                if (response.body().isResponseOK()) {
                                    if (response.body().getData().getReply() == 0) {
                                        view.showErrorMessage("", false);
                                        view.setDialogCancelable(true);
                                        view.setPositiveEnabled(true);
                                        return;
                                    }
                                } else if (response.body().getCode() == 1010 && response.body().getData().getReply() == 3) {
                                    view.dismissDialog();
                                    return;
                                }

                                view.showErrorMessage(FlyTextUtils.withNetworkCode(response.body().getData().getReplyMessage(), response.code(), response.body().getCode()), true);
                            } else {
                                // The body's data is not valid, so the HTTP message is shown with
                                // the status and the body code.
                                view.showErrorMessage(FlyTextUtils.withNetworkCode(response.message(), response.code(), response.body().getCode()), true);
                            }
                        } else {
                            view.showErrorMessage(FlyTextUtils.withNetworkCode(response.message(), response.code(), null), true);
                        }
                    }
                });
    }

    /**
     * Needs a leading 0, then 9, then up to eight digits, so two to ten characters: 0912345678
     * matches and 0812345678 fails. A lone 0 also fails, so onPhoneChanged accepts length one
     * separately.
     */
    private boolean isValidMobile(String phone)
    {
        String pattern = "^[0]{1}[9]{1}[0-9]{0,8}$";
        return phone.matches(pattern);
    }

    @Override
    public void closeDialog() {
        view.showTermsDialog();
    }

    @Override
    public void onComplete() {
        view.onCancel();

        this.authRepository.release();
        this.registrationRepository.release();
        this.loginManager.onAttach();
    }

    @Override
    public void requestAuthCode(String phoneNumber) {
        // Kept for proceedToNextStep.
        this.phoneNumber = phoneNumber;

        view.onResult(view.provideResources().getString(R.string.msg_wait), false);
        sendAuthCode(phoneNumber);
        // Stays disabled while the send is pending; only an accepted send enables it again.
        view.setPositiveEnabled(false);
    }

    @Override
    public void proceedToNextStep() {
        // Uses the number from the last requestAuthCode, which is null if none came before.
        view.showTimerMessage(phoneNumber, verifyToken);
    }

    @Override
    public void onPhoneChanged(String currentText) {
        // A single 0 is allowed as the start of a number. Any other single character, or a longer
        // value that fails the pattern, shows the format error, and an empty string shows none.
        if ((currentText.length() == 1 && !currentText.equals("0")) ||
                (currentText.length() > 1 && !isValidMobile(currentText))) {
            view.showErrorMessage(view.provideResources().getString(R.string.mobile_auth_enter_mobilenumber_error_format), true);
        } else {
            view.showErrorMessage("", false);
        }

        // Exactly ten pattern-valid characters trigger a server check on each such edit; anything
        // else disables the button and makes the dialog non-cancelable.
        if (currentText.length() == 10 && isValidMobile(currentText)) {
            verifyAuthCode(currentText);
        } else {
            view.setPositiveEnabled(false);
            view.setDialogCancelable(false);
        }
    }

    /**
     * Declared after the constructor, but as a field initializer it is assigned before the
     * constructor body runs, so setCallback receives it non-null.
     */
    protected TicketLoginModel.TicketLoginCallback loginCallback = new TicketLoginModel.TicketLoginCallback() {
        @Override
        public void onFailure() {
            view.onCancel();
            view.showRetryDialog();
        }

        @Override
        public void onSuccess(LoginDTO loginData) {
            // A null result goes the same way as a failure: dismiss and offer a retry.
            if (loginData == null) {
                onFailure();
                return;
            }

            view.onCancel();
            // Login data is stored for every non-null result before a dialog is chosen. Success
            // enables notifications and shows a notice with a fixed type literal, a missing member
            // link shows a dialog with the external id, and anything else shows an alert with the
            // reply message.
            MemberManager.getInstance().processLoginData(loginData);
            if (loginData.isLoginSuccess()) {
                new FcmRegistrar().enableNotice();
                view.showNoticeMessage("Facebook");
            } else if (loginData.isMemberLinkNotExist()) {
                view.showDialogTitle(loginData.extId);
            } else {
                view.showChoiceDialog(android.R.drawable.ic_dialog_alert, R.string.login_error_title, loginData.getReplyMessage(), R.string.dialog_ok_confirm, null);
            }
        }
    };
}
