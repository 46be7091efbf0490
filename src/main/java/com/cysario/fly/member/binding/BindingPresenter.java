/*
 * Drives the account-binding check for a BindingView by chaining up to three network calls: a
 * member-existence check, then either a mobile-registration status check or an SMS auth-code send.
 * Each call runs on the RxJava io scheduler and delivers its result on the Android main thread.
 * Each call is held in one CompositeDisposable, so onComplete can stop them all at once. Every
 * path ends with view.onCancel followed by one result method on the view. A successful send stores
 * pezId and memberId, which onRegisterConfirmed later hands back to the view.
 */
package com.cysario.fly.member.binding;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.member.binding.model.MemberExistsDTO;
import com.cysario.fly.member.mobileregistration.model.ReplyResponse;
import com.cysario.fly.member.mobileregistration.model.SmsSendResult;

import retrofit2.Response;

public class BindingPresenter implements BindingCheckPresenter {
    private BindingView view;

    /**
     * Null until a bindMember send succeeds; read only by onRegisterConfirmed.
     */
    private String pezId;
    /**
     * Set only on a successful send, from the reply's send count; stays 0 until then.
     */
    private int memberId;

    /**
     * Holds every in-flight request so that onComplete can cancel all of them together.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public BindingPresenter(BindingView view) {
        this.view = view;
    }

    /**
     * isIgnoreSource comes from checkAccount's isBinding flag and decides the cases where the
     * member is not activated. When it is true they end with showAlreadyBound. When it is false
     * the chain goes on to bindMember for an existing member, or to checkBindingStatus for one
     * that does not exist.
     */
    private void checkMemberExists(final String pezId, String password, final boolean isIgnoreSource) {
        disposables.add(ServiceRegistry.getInstance().accountService.checkMemberExists(pezId, password)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<MemberExistsDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<MemberExistsDTO>> r) {
                        if (r.isSuccessful() && r.body() != null) {
                            if (r.body().isResponseOK() && r.body().isDataValid()) {
                                // Branch order matters: SourceExists wins over Exists, and an
                                // existing activated member stops with showAlreadyActivated
                                // whatever isIgnoreSource is. Example: Exists=true,
                                // Activiate=false and isIgnoreSource=false leads to bindMember.
                                if (r.body().getData().isSourceExists()) {
                                    view.onCancel();
                                    view.showSourceExists();
                                } else if (r.body().getData().isExists()) {
                                    if (r.body().getData().isActiviate()) {
                                        view.onCancel();
                                        view.showAlreadyActivated(pezId);
                                    } else if (isIgnoreSource) {
                                        view.onCancel();
                                        view.showAlreadyBound();
                                    } else {
                                        bindMember(pezId);
                                    }
                                } else if (isIgnoreSource) {
                                    view.onCancel();
                                    view.showAlreadyBound();
                                } else {
                                    checkBindingStatus(pezId);
                                }
                            } else {
                                // The HTTP call worked but the API reply is not OK or has no valid
                                // data, so the API's own message is shown.
                                view.onCancel();
                                view.showErrorMessage(r.body().getMessage());
                            }
                        } else {
                            // The HTTP call failed or returned an empty body, so the HTTP status
                            // message is shown instead.
                            view.onCancel();
                            view.showErrorMessage(r.message());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures end here with the throwable's message.
                        view.onCancel();
                        view.showErrorMessage(e.getMessage());
                    }
                }));
    }

    private void checkBindingStatus(final String pezId) {
        // subscribeOn acts on the source wherever it sits in the chain, so this request still runs
        // on io and its result still arrives on the main thread.
        disposables.add(ServiceRegistry.getInstance().accountService.registerMobileMember(pezId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ReplyResponse>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ReplyResponse>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            String errMessage;
                            if (response.body().isDataValid()) {
                                if (response.body().isResponseOK()) {
                                    // Only an OK response with reply 0 moves on to sending the
                                    // auth code. An OK response with any other reply falls through
                                    // to the generic error below.
                                    if (response.body().getData().getReply() == 0) {
                                        bindMember(pezId);
                                        return;
                                    }
                                } else {
                                    // Code 1010 together with reply 3 sends the user to
                                    // registration. Any other non-OK code falls through to the
                                    // generic error.
                                    if (response.body().getCode() == 1010 && response.body().getData().getReply() == 3) {
                                        view.onCancel();
                                        view.showNeedRegister();
                                        return;
                                    }
                                }

                                view.onCancel();
                                // While the data is valid the reply's own message is used;
                                // otherwise the HTTP message is used.
                                errMessage = response.body().getData().getReplyMessage();
                            } else {
                                view.onCancel();
                                errMessage = response.message();
                            }
                            // withNetworkCode combines the message with the HTTP status and the
                            // API code.
                            view.showErrorMessage(FlyTextUtils.withNetworkCode(errMessage, response.code(), response.body().getCode()));
                        } else {
                            view.onCancel();
                            // On this branch the body may be null, so no API code is passed.
                            view.showErrorMessage(FlyTextUtils.withNetworkCode(response.message(), response.code(), null));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showErrorMessage(e.getMessage());
                    }
                }));
    }

    private void bindMember(final String pezId) {
        disposables.add(ServiceRegistry.getInstance().accountService.sendMobileRegisterAuthCode(pezId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<SmsSendResult>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<SmsSendResult>> response) {
                        // onCancel runs first for every reply, so each branch below only needs to
                        // choose what to show.
                        view.onCancel();
                        String errMessage;
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                // memberId takes the reply's send count, and this is the only
                                // place where both saved fields are written.
                                memberId = response.body().getData().getSendCount();
                                BindingPresenter.this.pezId = pezId;
                                view.showBindSuccess();
                                return;
                            } else {
                                // API code 2130 gets its own view call instead of a bind error
                                // message.
                                if (response.body().getCode() == 2130) {
                                    view.showInvalidPassword();
                                    return;
                                } else {
                                    errMessage = FlyTextUtils.withNetworkCode(response.body().getMessage(), response.code(), response.body().getCode());
                                }
                            }
                        } else {
                            errMessage = FlyTextUtils.withNetworkCode(response.message(), response.code(), null);
                        }
                        // Every failed send except code 2130 ends here, with the API or HTTP
                        // message tagged with its codes.
                        view.showBindError(errMessage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showBindError(e.getMessage());
                    }
                }));
    }


    @Override
    public void checkAccount(String id, String password, boolean isBinding) {
        // isBinding is passed on as isIgnoreSource.
        checkMemberExists(id, password, isBinding);
    }

    /** Stops any request still running so no reply calls back the view. */
    @Override
    public void onComplete() {
        // clear cancels the held requests but, unlike dispose, leaves the container usable for
        // later checkAccount calls.
        disposables.clear();
    }

    @Override
    public void onRegisterConfirmed() {
        // Before a successful send this passes null and 0.
        view.showBoundMember(pezId, memberId);
    }
}
