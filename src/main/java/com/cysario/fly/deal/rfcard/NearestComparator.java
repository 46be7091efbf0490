/*
 * Orders card groups by the distance to their nearest store, shortest first. The constructor keeps
 * no state.
 */
package com.cysario.fly.deal.rfcard;

import com.cysario.fly.deal.rfcard.model.RFCardGroupDTO;

import java.util.Comparator;

/** Card groups whose nearest store (recordNearestStore) is closest first. */
public class NearestComparator implements Comparator<RFCardGroupDTO> {
    public NearestComparator(RFCardsFragment fragment) {
    }

    @Override
    public int compare(RFCardGroupDTO a, RFCardGroupDTO b) {
        // Double.compare gives a total order: NaN sorts after every number, and -0.0 before 0.0.
        return Double.compare(a.getNearestStoreDistance(), b.getNearestStoreDistance());
    }
}
