/*
 * Sends favourite changes to the member service's collect-deal calls and reports each outcome to
 * the given ProductStateListener on the main thread. The ask and notification switches are written
 * only to the local FavoritePrefs, with no network call.
 */
package com.cysario.fly.favorite;

import com.cysario.fly.FailureEnum;
import com.cysario.fly.ProductStateListener;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.session.MemberManager;

import java.util.UUID;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/** FavoriteUpdater of the older deal page, through the member service's collect-deal calls. */
public class FavoriteStatusLoader implements FavoriteUpdater {

    @Override
    public void addFavorite(UUID bid, boolean notify, ProductStateListener listener) {
        send(ServiceRegistry.getInstance().favoriteService.setCollectDeal(bid.toString(), "true", String.valueOf(notify)), listener);
    }

    @Override
    public void removeFavorite(UUID bid, ProductStateListener listener) {
        // The deal ID is sent inside a one-item quoted list: a bid of X goes out as ['X'].
        send(ServiceRegistry.getInstance().favoriteService.removeCollectDeal("['" + bid + "']"), listener);
    }

    @Override
    public void updateNotification(UUID bid, boolean notify, ProductStateListener listener) {
        // The same call as addFavorite: the deal is marked collected again, with the new notify
        // flag.
        send(ServiceRegistry.getInstance().favoriteService.setCollectDeal(bid.toString(), "true", String.valueOf(notify)), listener);
    }

    @Override
    public void setAskEnabled(boolean enabled) {
        FavoritePrefs.get().edit().putBoolean(FavoritePrefs.ASK, enabled).apply();
    }

    @Override
    public void setNotificationEnabled(boolean enabled) {
        FavoritePrefs.get().edit().putBoolean(FavoritePrefs.NOTIFICATION, enabled).apply();
    }

    private void send(Single<Response<WebServiceCmdResponse>> call, final ProductStateListener listener) {
        // Without a member ticket, no request is sent and the listener hears Unauthorized.
        if (!MemberManager.getInstance().hasMemberTicket()) {
            // Told on the main looper after this call returns, as a network answer comes.
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(FailureEnum.Unauthorized);
                }
            });
            return;
        }
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse> response) {
                        // Success needs an HTTP success, a body and an OK response code; anything
                        // else is reported as Failed.
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(FailureEnum.Failed);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any thrown error, not only a lost connection, is reported as
                        // NetworkUnavailable.
                        listener.onFailure(FailureEnum.NetworkUnavailable);
                    }
                });
    }
}
