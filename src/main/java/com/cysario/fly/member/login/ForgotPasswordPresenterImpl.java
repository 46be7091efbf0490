/*
 * Enables sending only while the account field holds text, then asks accountService for the
 * account's reset options. The request runs on an IO thread and its answer is handled on the main
 * thread, under a wait dialog that does not hide itself. The pending request sits in a
 * CompositeDisposable that onDestroy clears, so a late reply never reaches a screen that is
 * already gone.
 */
package com.cysario.fly.member.login;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.member.login.model.LoginChannelDTO;
import com.teldebex.e7plife.R;

import io.reactivex.disposables.CompositeDisposable;
import retrofit2.Response;

/**
 * Looks up how the typed account can reset its password (e-mail, SMS) and opens the select page
 * with the answer; a server refusal is shown with the server's message.
 */
public class ForgotPasswordPresenterImpl implements ForgotPasswordPresenter {
    private ForgotPasswordView view;
    /**
     * Holds the in-flight options request. It is cleared rather than disposed, so it can still
     * take a new request afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ForgotPasswordPresenterImpl(ForgotPasswordView view) {
        this.view = view;
    }

    @Override
    public void onDeleteIconClicked() {
        view.clearAccountInput();
    }

    /**
     * The customer-service number is the link's own text resource.
     */
    @Override
    public void onCsPhoneLinkClicked() {
        view.dialPhone(view.getAppResources().getString(R.string.mobile_register_authcode_customer_service_phone_text));
    }

    @Override
    public void onAccountTextChanged(String account) {
        // A null or empty account disables the send button. A single space still enables it, since
        // nothing is trimmed here.
        view.setSendButtonEnabled(account != null && !account.isEmpty());
    }

    @Override
    public void onSendClicked(final String input) {
        // The wait dialog does not auto-hide, so each outcome below hides it before showing
        // anything else.
        view.showProgress(view.getAppResources().getString(R.string.api_plz_wait), false);
        disposables.add(ServiceRegistry.getInstance().accountService.getMemberForgotPasswordOptions(input)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<LoginChannelDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<LoginChannelDTO>> response) {
                        view.hideProgress();
                        WebApiCmdResponse<LoginChannelDTO> body = response.body();
                        // There are three outcomes. No body shows the HTTP message with its status
                        // code. An OK reply with valid data opens the select page with which
                        // channels exist and their masked texts. Anything else shows the server's
                        // own message.
                        if (body == null) {
                            view.showErrorDialog(FlyTextUtils.withNetworkCode(response.message(), response.code(), null));
                        } else if (body.isResponseOK() && body.isDataValid()) {
                            LoginChannelDTO channel = body.getData();
                            view.openSelectPage(input, channel.isEmailEnabled(), channel.getEmailDisplay(),
                                    channel.isMobileEnabled(), channel.getMobileDisplay());
                        } else {
                            view.showErrorDialog(body.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        // A transport or parse failure shows the generic login-failure text, not
                        // the exception's message.
                        view.showErrorDialog(view.getAppResources().getString(R.string.api_login_failed));
                    }
                }));
    }

    @Override
    public void onDestroy() {
        disposables.clear();
    }
}
