/*
 * Chains two requests. It first records the member's agreement through agreeMembershipCard. Only
 * if the server accepts that does it run an IntimateApplyTask for the group with the same
 * listener. A rejected or failed agreement goes to onClaimFailed and the apply step never starts.
 * cancel disposes whichever step is pending.
 */
package com.cysario.fly.deal.intimatedetail.model;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/** The member agreed to share data with the card's company: records it, then asks for the card again. */
public class IntimateGroupLoader {
    private IntimateResultListener listener;
    private Disposable request;
    private IntimateApplyTask apply;

    public void setListener(IntimateResultListener listener) {
        this.listener = listener;
    }

    public void load(Integer groupId, final String refereeId) {
        // The task is created before the agreement request, so cancel finds it even while the
        // agreement is still pending.
        apply = new IntimateApplyTask(groupId);
        request = ServiceRegistry.getInstance().membershipCardService.agreeMembershipCard("true")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse> r) {
                        if (r.isSuccessful() && r.body() != null && r.body().isResponseOK()) {
                            // The listener is handed over only at this point, so a listener set
                            // after load but before the agreement answer still receives the apply
                            // outcome.
                            apply.setListener(listener);
                            apply.start();
                        } else if (listener != null) {
                            // Prefers the server's message and falls back to the HTTP status
                            // message when there is no body.
                            listener.onClaimFailed(r.body() == null ? r.message() : r.body().getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) listener.onClaimFailed(e.getMessage());
                    }
                });
    }

    public void cancel() {
        if (request != null) request.dispose();
        if (apply != null) apply.cancel();
    }
}
