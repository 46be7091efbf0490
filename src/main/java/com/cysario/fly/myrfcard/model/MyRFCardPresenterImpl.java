/*
 * Holds two listener lists: one for card list answers and one for delete answers. loadCardList and
 * the static saveSequence share CardListObserver, which sorts an answer into loaded, login
 * required or error. deleteCards reports success or failure to each delete listener. Every request
 * runs on an io thread and delivers on the main thread.
 */
package com.cysario.fly.myrfcard.model;

import com.cysario.fly.app.network.retrofit.RetrofitFactory;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Asks the server (MyRFCardApi) for the member's card list and to remove cards; each answer goes to
 * the listeners registered on this presenter at the time it arrives.
 */
public class MyRFCardPresenterImpl implements MyRFCardPresenter {
    /** The WebService answer's code when the member is not logged in. */
    static final int NOT_LOGGED_IN = 2;

    /**
     * Each list holds a listener at most once, since addListener and register skip listeners
     * already present.
     */
    private final List<MyRFCardListener> listeners = new ArrayList<MyRFCardListener>();
    private final List<DeleteResultListener> deleteListeners = new ArrayList<DeleteResultListener>();

    /**
     * The service is asked from RetrofitFactory on each request. The method is static so that
     * saveSequence, which has no instance, can use it.
     */
    static MyRFCardApi api() {
        return RetrofitFactory.createService(MyRFCardApi.class);
    }

    @Override
    public void addListener(MyRFCardListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MyRFCardListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void register(DeleteResultListener listener) {
        if (!deleteListeners.contains(listener)) {
            deleteListeners.add(listener);
        }
    }

    @Override
    public void unregister(DeleteResultListener listener) {
        deleteListeners.remove(listener);
    }

    @Override
    public void loadCardList(int sequence, double latitude, double longitude, int cityId) {
        api().getUserCardList(Integer.toString(sequence), Double.toString(latitude), Double.toString(longitude),
                Integer.toString(cityId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CardListObserver(listeners));
    }

    @Override
    public void deleteCards(final JSONArray userCardIds) {
        api().deleteUserCards(userCardIds.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<Object>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<Object>> response) {
                        // Success needs HTTP success, a body and an OK code; the answer's data is
                        // not read.
                        boolean ok = response.isSuccessful() && response.body() != null && response.body().isResponseOK();
                        // The loop runs over a copy, so a listener can unregister inside its
                        // callback without a ConcurrentModificationException.
                        for (DeleteResultListener l : new ArrayList<DeleteResultListener>(deleteListeners)) {
                            if (ok) {
                                // Success hands back the ids that were sent, not a list from the
                                // server.
                                l.onDeleteSuccess(userCardIds);
                            } else {
                                l.onDeleteFailure();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        for (DeleteResultListener l : new ArrayList<DeleteResultListener>(deleteListeners)) {
                            l.onDeleteFailure();
                        }
                    }
                });
    }

    /** Saves the member's cards in the order of the user card ids; the saved list goes to the listener. */
    public static void saveSequence(JSONArray userCardIds, MyRFCardListener listener) {
        // The one caller gets its own list, so the answer to a save reaches only that caller and
        // none of a presenter's listeners.
        List<MyRFCardListener> one = new ArrayList<MyRFCardListener>();
        one.add(listener);
        api().setUserCardSequence(userCardIds.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CardListObserver(one));
    }

    /** Hands a card list answer to the listeners: the list, login required, or an error. */
    static class CardListObserver extends DisposableSingleObserver<Response<WebServiceCmdResponse<MemberShipCardlistDTO>>> {
        private final List<MyRFCardListener> listeners;

        CardListObserver(List<MyRFCardListener> listeners) {
            this.listeners = listeners;
        }

        @Override
        public void onSuccess(Response<WebServiceCmdResponse<MemberShipCardlistDTO>> response) {
            WebServiceCmdResponse<MemberShipCardlistDTO> body = response.body();
            for (MyRFCardListener l : new ArrayList<MyRFCardListener>(listeners)) {
                // The checks go in this order: HTTP failure or no body first, then the login code.
                // The login code comes before isResponseOK so that a login answer reaches
                // onLoginRequired even without data.
                if (!response.isSuccessful() || body == null) {
                    l.onLoadError();
                } else if (body.getCode() == NOT_LOGGED_IN) {
                    // Missing data becomes an empty list object, so the listener never gets null.
                    l.onLoginRequired(body.getData() != null ? body.getData() : new MemberShipCardlistDTO());
                } else if (body.isResponseOK() && body.getData() != null) {
                    l.onCardsLoaded(body.getData());
                } else {
                    // An OK code with no data, or any other code, counts as an error.
                    l.onLoadError();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            for (MyRFCardListener l : new ArrayList<MyRFCardListener>(listeners)) {
                l.onLoadError();
            }
        }
    }
}
