/*
 * Starts a curation request by channel and location id; cleanup comes through Runnable2.
 */
package com.cysario.fly.deal.channel;

import com.cysario.fly.callback.Runnable2;

public interface CurationLoader extends Runnable2 {
    void loadCurations(int channelId, int locationId);
}
