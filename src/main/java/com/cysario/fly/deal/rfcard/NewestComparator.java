/*
 * Orders card groups by release date, newest first; groups without a date sort after every dated
 * group.
 */
package com.cysario.fly.deal.rfcard;

import com.cysario.fly.deal.rfcard.model.RFCardGroupDTO;

import java.util.Comparator;
import java.util.Date;

/** Card groups released last first; groups without a readable release time go last. */
public class NewestComparator implements Comparator<RFCardGroupDTO> {
    public NewestComparator(RFCardsFragment fragment) {
    }

    @Override
    public int compare(RFCardGroupDTO a, RFCardGroupDTO b) {
        // A null release time counts as no date, and getReleaseDate is not called for it.
        Date da = a.getReleaseTime() == null ? null : a.getReleaseDate();
        Date db = b.getReleaseTime() == null ? null : b.getReleaseDate();
        if (da == null || db == null) {
            // Two undated groups tie; if only one is undated, it sorts after the other.
            return da == db ? 0 : (da == null ? 1 : -1);
        }
        return db.compareTo(da);
    }
}
