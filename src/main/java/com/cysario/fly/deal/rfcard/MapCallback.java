package com.cysario.fly.deal.rfcard;

/** The host of the card store map page: its list button asks it to show the card group list. */
public interface MapCallback {
    void showRFCards();
}
