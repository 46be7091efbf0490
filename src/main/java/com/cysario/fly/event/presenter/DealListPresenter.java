/*
 * Contract for paged deal loading filtered by event, category and sub-category, with forced reload
 * and cancellation.
 */
package com.cysario.fly.event.presenter;

public interface DealListPresenter {

    void loadDeals(int eventId, String category, String subCategory, int type);

    void reloadDeals(int eventId, String category, String subCategory, int type);

    void cancel();
}
