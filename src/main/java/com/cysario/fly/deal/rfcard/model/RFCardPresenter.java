package com.cysario.fly.deal.rfcard.model;

import com.cysario.fly.deal.filter.FilterSelections;
import com.google.android.gms.maps.model.LatLng;

/** Loads card groups for the card list page (by filter) and the store map (around a point). */
public interface RFCardPresenter {
    void setGroupView(RFCardGroupView view);

    void setResultListener(RFCardResultListener listener);

    void loadGroups(FilterSelections selections);

    void loadStores(int classificationId, LatLng center);

    /** Hands the last loaded groups to the result listener again. */
    void resume();

    /** Drops the load under way. */
    void cancel();

    /** Stops handing results to the owner (as view or listener). */
    void unregister(Object owner);
}
