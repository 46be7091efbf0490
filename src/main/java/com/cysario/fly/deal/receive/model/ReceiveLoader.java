/*
 * Talks to the server for one card group. loadReceive posts the group id and the member's
 * coordinates and reports the group's data, or a message, to the data listeners. It also remembers
 * the group id so that applyCard can ask for that group's card. applyCard sorts the server's code
 * into success, needs consent or not logged in for the action listeners; any other code goes to
 * the error listeners. confirmApply first records the member's consent and, if that succeeds,
 * calls applyCard again. All responses arrive on the main thread, and each outcome goes to every
 * listener of its kind.
 */
package com.cysario.fly.deal.receive.model;

import com.cysario.fly.app.network.retrofit.RetrofitFactory;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;

import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * ReceiveModel over the server: the group's data (with the member's distance to its stores and
 * whether the member holds its card), then the membership-card apply and consent calls.
 */
public class ReceiveLoader implements ReceiveModel {
    /**
     * These are server result codes; applyCard branches on OK, NEEDS_CONSENT and NOT_LOGGED_IN.
     */
    static final int OK = 1000, ALREADY_HELD = 1031, NEEDS_CONSENT = 5099, NOT_LOGGED_IN = 1100;

    /**
     * A Retrofit definition of the group request, sent as a form-encoded POST carrying groupId,
     * longitude and latitude.
     */
    interface ReceiveService {
        @FormUrlEncoded
        @POST("/api/pcp/GetCardGroupForReceive")
        io.reactivex.Single<Response<WebApiCmdResponse<ReceiveDTO>>> getGroup(@Field("groupId") int groupId,
                                                                              @Field("longitude") double longitude,
                                                                              @Field("latitude") double latitude);
    }

    /**
     * One service is shared by every instance and created lazily on first use.
     */
    private static ReceiveService service;
    /**
     * Copy-on-write lists let a listener add or remove listeners while a callback loop is running,
     * and addIfAbsent means each listener is called only once per event.
     */
    private final CopyOnWriteArrayList<ReceiveDataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ReceiveActionListener> actionListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ReceiveErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private int groupId;

    /**
     * Synchronized, so concurrent first calls cannot create two services.
     */
    private static synchronized ReceiveService service() {
        if (service == null) service = RetrofitFactory.createService(ReceiveService.class);
        return service;
    }

    @Override
    public void addDataListener(ReceiveDataListener listener) {
        dataListeners.addIfAbsent(listener);
    }

    @Override
    public void addActionListener(ReceiveActionListener listener) {
        actionListeners.addIfAbsent(listener);
    }

    @Override
    public void addErrorListener(ReceiveErrorListener listener) {
        errorListeners.addIfAbsent(listener);
    }

    @Override
    public void removeDataListener(ReceiveDataListener listener) {
        dataListeners.remove(listener);
    }

    @Override
    public void removeActionListener(ReceiveActionListener listener) {
        actionListeners.remove(listener);
    }

    @Override
    public void removeErrorListener(ReceiveErrorListener listener) {
        errorListeners.remove(listener);
    }

    @Override
    public void loadReceive(final int groupId, double longitude, double latitude) {
        // Stored so that a later applyCard asks for the card of the group that was loaded last.
        this.groupId = groupId;
        service().getGroup(groupId, longitude, latitude)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<ReceiveDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ReceiveDTO>> r) {
                        WebApiCmdResponse<ReceiveDTO> body = r.body();
                        // Counts as loaded only when the HTTP call succeeded, there is a body, the
                        // body reports OK and its data is non-null. Otherwise the listeners get
                        // the body's message, or the HTTP reason phrase when there is no body.
                        if (r.isSuccessful() && body != null && body.isResponseOK() && body.getData() != null) {
                            for (ReceiveDataListener l : dataListeners) l.onReceiveLoaded(body.getData());
                        } else {
                            String message = body == null ? r.message() : body.getMessage();
                            for (ReceiveDataListener l : dataListeners) l.onLoadFailed(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure carries no server message, so every data listener
                        // gets a fixed connection message instead.
                        for (ReceiveDataListener l : dataListeners) l.onLoadFailed("無法連線，請稍後再試");
                    }
                });
    }

    @Override
    public void applyCard() {
        // The id is sent as a bracketed list: group 42 is sent as "[42]".
        ServiceRegistry.getInstance().membershipCardService.applyCardByGroupIdV2("[" + groupId + "]")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> r) {
                        WebApiCmdResponse body = r.body();
                        // A missing body yields code 0, which matches no branch below and so ends
                        // in failed with the HTTP reason phrase.
                        int code = body == null ? 0 : body.getCode();
                        String message = body == null ? r.message() : body.getMessage();
                        // Only success also needs HTTP success; the consent and not-logged-in
                        // branches act on the body's code alone.
                        if (r.isSuccessful() && code == OK) {
                            for (ReceiveActionListener l : actionListeners) l.onGetSuccess();
                        } else if (code == NEEDS_CONSENT) {
                            for (ReceiveActionListener l : actionListeners) l.onShowCompanyInfo(message);
                        } else if (code == NOT_LOGGED_IN) {
                            for (ReceiveActionListener l : actionListeners) l.onNoPermission(message);
                        } else {
                            failed(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed("無法連線，請稍後再試");
                    }
                });
    }

    @Override
    public void confirmApply(int groupId, String refereeId) {
        // Updates the remembered group id, because the applyCard that follows reads that field.
        this.groupId = groupId;
        ServiceRegistry.getInstance().membershipCardService.agreeMembershipCard("true")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse> r) {
                        // Consent that succeeds chains straight into applyCard, so its outcome
                        // reaches the action listeners just like a direct apply.
                        if (r.isSuccessful() && r.body() != null && r.body().isResponseOK()) applyCard();
                        else failed(r.body() == null ? r.message() : r.body().getMessage());
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed("無法連線，請稍後再試");
                    }
                });
    }

    /**
     * Failures of the apply and consent calls go only to the error listeners, never to the data
     * listeners.
     */
    private void failed(String message) {
        for (ReceiveErrorListener l : errorListeners) l.onFailure(message);
    }
}
