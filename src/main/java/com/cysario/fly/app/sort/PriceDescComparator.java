package com.cysario.fly.app.sort;

import com.cysario.fly.app.utility.LogUtils;

import java.util.Comparator;

/**
 * A comparator object for Sort from high to low.
 */
public class PriceDescComparator implements Comparator<HasPrice> {

    /**
     * Compares two HasPrice objects
     * @param b the first object <code>HasPrice</code>.
     * @param a the second object <code>HasPrice</code>.
     * @return values as below:
     * <ul>
     * <li> -1 a is smaller than b
     * <li> 1 a is greater than b
     * <li> 0 a and b is equal
     * </ul>
     */
    @Override
    public int compare(HasPrice b, HasPrice a) {
        // The parameter names are swapped, so this ascending test sorts high to low. Prices 5 then
        // 9 return 1, which puts 9 first.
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
