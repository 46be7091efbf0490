/*
 * Sends one card-apply request for a group on an io thread. On the main thread it maps the answer
 * to a single IntimateResultListener call. The listener is read when the answer arrives, so it may
 * be set before or after start, and a null listener drops the answer. cancel disposes the pending
 * request so that no callback runs afterwards.
 */
package com.cysario.fly.deal.intimatedetail.model;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/** Asks for a group's card (the membership-card apply call) and tells the listener how it went. */
public class IntimateApplyTask {
    /**
     * Server result codes. OK is success. ALREADY_HELD shows the server message as information.
     * NEEDS_CONSENT asks the member to agree to share data first.
     */
    static final int OK = 1000, ALREADY_HELD = 1031, NEEDS_CONSENT = 5099;
    private final int groupId;
    private IntimateResultListener listener;
    private Disposable request;

    public IntimateApplyTask(int groupId) {
        this.groupId = groupId;
    }

    public void setListener(IntimateResultListener listener) {
        this.listener = listener;
    }

    public void start() {
        // The group id is sent as a one-element array string; for example, group 42 sends "[42]".
        request = ServiceRegistry.getInstance().membershipCardService.applyCardByGroupIdV2("[" + groupId + "]")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> r) {
                        if (listener == null) return;
                        WebApiCmdResponse body = r.body();
                        // A missing body counts as code 0, which matches no constant, so the call
                        // ends in onClaimFailed with the HTTP status message.
                        int code = body == null ? 0 : body.getCode();
                        String message = body == null ? r.message() : body.getMessage();
                        // Success needs both a successful HTTP status and code OK.
                        if (r.isSuccessful() && code == OK) listener.onApplySuccess("領取成功");
                        else if (code == NEEDS_CONSENT) listener.onApplyNeedInfo(message);
                        else if (code == ALREADY_HELD) listener.onShowMessage(message);
                        else listener.onClaimFailed(message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) listener.onClaimFailed(e.getMessage());
                    }
                });
    }

    public void cancel() {
        if (request != null) request.dispose();
    }
}
