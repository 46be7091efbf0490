/*
 * Lets a curation loader report a failed request, alongside location callbacks.
 */
package com.cysario.fly.deal.channel;

public interface ChannelView2 extends LocationFilterCallback {
    void onCurationsFailed();
}
