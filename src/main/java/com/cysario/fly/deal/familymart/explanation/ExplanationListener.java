/*
 * onLoadingChanged passes true when a load starts; the other three callbacks take no arguments and
 * only signal the event.
 */
package com.cysario.fly.deal.familymart.explanation;

/** What ExplanationFragment asks of ExplanationActivity. */
public interface ExplanationListener {
    void onShowMap();

    void onLongTouch();

    void onBeaconRequested();

    void onLoadingChanged(boolean started);
}
