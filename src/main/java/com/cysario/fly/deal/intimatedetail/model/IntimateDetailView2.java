/*
 * Callbacks that IntimateDetailPresenter sends when a card group load succeeds or fails.
 */
package com.cysario.fly.deal.intimatedetail.model;

public interface IntimateDetailView2 {
    void onIntimateLoaded(IntimateDTO dto);

    void onLoadFailed();
}
