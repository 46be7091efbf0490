/*
 * Keeps the chosen channel and sends it through one shared helper, which runs the accountService
 * call on an IO thread and answers on the main thread. It holds the SMS reply's number and count
 * until the follow-up dialog is confirmed. Calls must come in order: select, send, then confirm
 * the dialog. Confirming the SMS dialog before an OK SMS reply opens the auth code page with a
 * null number and a count of 0.
 */
package com.cysario.fly.member.login;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.member.mobileregistration.model.SmsSendResult;
import com.teldebex.e7plife.R;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import retrofit2.Response;

/**
 * Sends the reset the user picked: a mail link (then the screen closes the flow) or an SMS code
 * (then the auth code page opens with the number and send count the server answered).
 */
public class ForgotPasswordSelectPresenterImpl implements ForgotPasswordSelectPresenter {
    private static final int OPTION_EMAIL = 0;
    private static final int OPTION_PHONE = 1;

    private ForgotPasswordSelectView view;
    private final String input;
    private final String hideEmail;
    /**
     * Stays -1 until the user picks a channel, and onSendClicked does nothing while it stays so.
     */
    private int selectedOption = -1;
    /**
     * Filled only from an OK SMS reply, and read when the mobile dialog is confirmed.
     */
    private String mobile;
    private int sendCount;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ForgotPasswordSelectPresenterImpl(ForgotPasswordSelectView view, String input, boolean isHaveEmail,
                                             String hideEmail, boolean isHaveMobile, String hideMobile) {
        this.view = view;
        this.input = input;
        this.hideEmail = hideEmail;
        // The constructor drives the view at once, so the view must be ready to take calls when
        // the presenter is built.
        view.setOptionsVisible(isHaveEmail, isHaveMobile);
        view.setMessages(hideEmail, hideMobile);
    }

    @Override
    public void selectEmail() {
        selectedOption = OPTION_EMAIL;
        view.setSelectedOption(OPTION_EMAIL);
    }

    @Override
    public void selectPhone() {
        selectedOption = OPTION_PHONE;
        view.setSelectedOption(OPTION_PHONE);
    }

    @Override
    public void onSendClicked() {
        if (selectedOption == OPTION_EMAIL) {
            // input is the account typed on the entry page and goes unchanged into either request.
            send(ServiceRegistry.getInstance().accountService.forgotPassword(input), new Runnable() {
                @Override
                public void run() {
                    view.showEmailConfirmDialog(hideEmail);
                }
            });
        } else if (selectedOption == OPTION_PHONE) {
            send(ServiceRegistry.getInstance().accountService.sendMobileForgotPasswordAuthCode(input), new Runnable() {
                @Override
                public void run() {
                    view.showMobileDialog();
                }
            });
        }
    }

    /**
     * Shows the wait dialog while the request runs; an OK reply runs onOk (an SMS reply's number
     * and send count are kept first), any other shows the server's message.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void send(Single<? extends Response<? extends WebApiCmdResponse>> request, final Runnable onOk) {
        // The send button stays off while the request runs, so a double tap cannot send a second
        // mail or SMS. Both outcomes turn it back on.
        view.setSendButtonEnabled(false);
        view.showProgress(view.getAppResources().getString(R.string.api_plz_wait), false);
        // The raw cast lets both reply types share one observer. Only the body's OK flag, message,
        // code and data are read.
        disposables.add(((Single<Response<WebApiCmdResponse>>) request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> response) {
                        view.hideProgress();
                        view.setSendButtonEnabled(true);
                        WebApiCmdResponse body = response.body();
                        String error = view.getAppResources().getString(R.string.error);
                        if (body == null) {
                            view.showMessageDialog(error, FlyTextUtils.withNetworkCode(response.message(), response.code(), null));
                        } else if (body.isResponseOK()) {
                            // The instanceof check tells an SMS reply from a mail reply. A mail
                            // reply's data is not an SmsSendResult, so it leaves mobile and
                            // sendCount as they were.
                            if (body.getData() instanceof SmsSendResult) {
                                mobile = ((SmsSendResult) body.getData()).getMobile();
                                sendCount = ((SmsSendResult) body.getData()).getSendCount();
                            }
                            onOk.run();
                        } else {
                            // The error text carries both the HTTP status and the server's own
                            // code beside the message.
                            view.showMessageDialog(error, FlyTextUtils.withNetworkCode(body.getMessage(), response.code(), body.getCode()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.setSendButtonEnabled(true);
                        // Unlike the entry page, the throwable's own message is shown here.
                        view.showMessageDialog(view.getAppResources().getString(R.string.error), e.getMessage());
                    }
                }));
    }

    @Override
    public void onEmailDialogConfirmed() {
        view.finishWithBroadcast();
    }

    @Override
    public void onMobileDialogConfirmed() {
        // Uses the values kept by send. For example, an SMS reply with sendCount 2 opens the auth
        // code page with its number and 2.
        view.openAuthCodePage(mobile, sendCount);
    }

    @Override
    public void onDestroy() {
        disposables.clear();
    }
}
