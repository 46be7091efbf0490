package com.cysario.fly.app.sort;

import java.util.Date;

/**
 * Interface for sorting according to deal end time.
 */

public interface HasDealEndTime {
    /**
     * Read by DealEndTimeComparator, which treats a null end time as equal to anything.
     */
    Date getDealEndTime();
}
