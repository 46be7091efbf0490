package com.cysario.fly.deal.filter;

import java.io.Serializable;

/** A coupon category: id, full name and the short name for the filter bar. */
public class FilterCategory implements FilterOption, Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private final String name;
    private final String shortName;

    public FilterCategory(int id, String name, String shortName) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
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
