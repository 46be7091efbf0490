/*
 * An immutable id-and-name pair for one coupon sorting option, exposed through FilterOption; both
 * fields are final and set only by the constructor.
 */
package com.cysario.fly.deal.filter;

import java.io.Serializable;

/** A coupon sorting: its CouponSortingEnum id and the name shown. */
public class FilterSorting implements FilterOption, Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private final String name;

    public FilterSorting(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
