package com.cysario.fly.myrfcard.model;

import org.json.JSONArray;

/** Loads the member's card list and removes cards from it; the answers go to the listeners. */
public interface MyRFCardPresenter {
    void addListener(MyRFCardListener listener);

    void removeListener(MyRFCardListener listener);

    void register(DeleteResultListener listener);

    void unregister(DeleteResultListener listener);

    void loadCardList(int sequence, double latitude, double longitude, int cityId);

    void deleteCards(JSONArray userCardIds);
}
