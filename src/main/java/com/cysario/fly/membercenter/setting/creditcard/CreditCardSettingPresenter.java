/*
 * Loads the member's saved credit cards from the member-center service and deletes cards by their
 * guid, then passes each resulting list to a CreditCardListView. Both operations share one busy
 * flag, so a load or delete requested while another request is in flight is dropped rather than
 * queued. Requests run on the IO scheduler and their callbacks on the Android main thread. The
 * callbacks clear the flag, show toasts and update the view there. After every delete, whether it
 * succeeded, was rejected or failed, the card list is fetched again so the view matches the
 * server's state.
 */
package com.cysario.fly.membercenter.setting.creditcard;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardProvider;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardProviderImpl;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardStore;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardStoreImpl;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class CreditCardSettingPresenter implements CreditCardDataSource {
    CreditCardListView view;
    /**
     * Only checked for null by deleteCard; the delete request itself goes through ServiceRegistry.
     */
    CreditCardProvider cardRemover;
    /**
     * Only checked for null by loadCards; the list request itself goes through ServiceRegistry.
     */
    CreditCardStore cardQuery;
    /**
     * Set when a request starts and cleared first in its success or error callback; while it is
     * set, loadCards and deleteCard do nothing.
     */
    private boolean busy;

    /**
     * Both fields start out null here, so the constructor always fills them with the default
     * implementations.
     */
    CreditCardSettingPresenter(CreditCardListView view) {
        this.view = view;
        if (cardQuery == null) {
            cardQuery = new CreditCardStoreImpl();
        }
        if (cardRemover == null) {
            cardRemover = new CreditCardProviderImpl();
        }
    }

    @Override
    public void loadCards() {
        if (cardQuery != null && !busy) {
            setBusy(true);
            fetchCardList();
        }
    }

    @Override
    public void deleteCard(UserCreditCardDTO item) {
        if (cardRemover != null && !busy) {
            setBusy(true);
            // Only the card's guid is sent to the service; the DTO itself is not kept.
            deleteCardByGuid(item.getCardGuid());
        }
    }

    private void deleteCardByGuid(final String guid) {
        // The request runs on the IO scheduler and its result arrives on the main thread, so
        // toasts and the follow-up reload happen on the UI thread.
        ServiceRegistry.getInstance().memberCenterService.deleteCreditCard(guid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> res) {
                        // Cleared before any reload call so that the busy check in loadCards lets
                        // the refresh through.
                        setBusy(false);
                        // An HTTP failure or empty body shows the HTTP status message; a body
                        // whose response is not OK shows the server's own message instead.
                        if (res.isSuccessful() && res.body() != null) {
                            if (res.body().isResponseOK()) {
                                loadCards();
                            } else {
                                FlyApp.showToast(res.body().getMessage());
                            }
                        } else {
                            FlyApp.showToast(res.message());
                        }
                        // the list is reloaded whatever the outcome of the delete
                        loadCards();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors show the exception message, then reload the
                        // list as the success path does.
                        setBusy(false);
                        FlyApp.showToast(e.getMessage());
                        loadCards();
                    }
                });
    }

    private void fetchCardList() {
        // DefaultParams.create() supplies the request parameters; the thread hand-off is the same
        // as for the delete.
        ServiceRegistry.getInstance().memberCenterService.getCreditCards(DefaultParams.create())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<UserCreditCardDTO>>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<UserCreditCardDTO>>> res) {
                        setBusy(false);
                        // Only a successful HTTP response whose body reports OK and valid data is
                        // shown; any other outcome, including onError, gives the view an empty
                        // list in place of the old one.
                        if (res.isSuccessful() && res.body() != null &&
                                res.body().isResponseOK() && res.body().isDataValid()) {
                            view.showCards(res.body().getData());
                        } else {
                            view.showCards(new ArrayList<>());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setBusy(false);
                        view.showCards(new ArrayList<>());
                    }
                });
    }

    private void setBusy(boolean state) {
        this.busy = state;
    }
}
