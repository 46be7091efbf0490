/*
 * Orders card groups by hot points, highest first. The constructor keeps no state.
 */
package com.cysario.fly.deal.rfcard;

import com.cysario.fly.deal.rfcard.model.RFCardGroupDTO;

import java.util.Comparator;

/** Card groups with the most hot points first. */
public class HottestComparator implements Comparator<RFCardGroupDTO> {
    public HottestComparator(RFCardsFragment fragment) {
    }

    @Override
    public int compare(RFCardGroupDTO a, RFCardGroupDTO b) {
        // Taking b before a makes the order descending: 9 points sorts ahead of 4.
        return Integer.compare(b.getHotPoint(), a.getHotPoint());
    }
}
