package com.cysario.fly.app.sort;

import com.cysario.fly.app.utility.LogUtils;

import java.util.Comparator;

/**
 * A comparator object for Sort from low to high.
 */
public class PriceAscComparator implements Comparator<HasPrice> {

    /**
     * Compares two HasPrice objects
     * @param a the first object <code>HasPrice</code>.
     * @param b the second object <code>HasPrice</code>.
     * @return values as below:
     * <ul>
     * <li> -1 a is smaller than b
     * <li> 1 a is greater than b
     * <li> 0 a and b is equal
     * </ul>
     */
    @Override
    public int compare(HasPrice a, HasPrice b) {
        // Compares instead of a.getPrice() - b.getPrice(), which overflows for far-apart prices.
        // Exceptions are logged and the pair counts as equal.
        try {
            if (a.getPrice() < b.getPrice()) {
                return -1;
            } else if (a.getPrice() != b.getPrice()) {
                return 1;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 0;
    }
}
