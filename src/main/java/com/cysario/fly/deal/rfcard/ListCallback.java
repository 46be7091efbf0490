package com.cysario.fly.deal.rfcard;

/** The host of the card group list page: its map button asks it to show the store map. */
public interface ListCallback {
    void showRFCardMap();
}
