package com.cysario.fly.app.sort;

import com.cysario.fly.app.utility.LogUtils;

import java.util.Comparator;

/**
 * A comparator object for Sort.
 */
public class DealEndTimeComparator implements Comparator<HasDealEndTime> {

    /**
     * Compares two HasDealEndTime
     * @param a the first object <code>HasDealEndTime</code>.
     * @param b the second object <code>HasDealEndTime</code>.
     * @return values as below:
     * <ul>
     * <li> -1 a is smaller than b
     * <li> 1 a is greater than b
     * <li> 0 a and b is equal
     * </ul>
     */
    @Override
    public int compare(HasDealEndTime a, HasDealEndTime b) {
        // Compares instead of subtracting the millisecond values, which could overflow an int. A
        // null object or end time sorts after all others; any other exception is logged and the
        // pair counts as equal.
        try {
            boolean aNull = a == null || a.getDealEndTime() == null;
            boolean bNull = b == null || b.getDealEndTime() == null;
            if (aNull || bNull) {
                return aNull == bNull ? 0 : (aNull ? 1 : -1);
            }
            if (a.getDealEndTime().getTime() < b.getDealEndTime().getTime()) {
                return -1;
            } else if (a.getDealEndTime().getTime() != b.getDealEndTime().getTime()) {
                return 1;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 0;
    }
}
