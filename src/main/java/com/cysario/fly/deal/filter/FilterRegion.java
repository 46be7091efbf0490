/*
 * Holds a coupon region's id and name, which the CouponRegion getters return, along with a
 * category list and a city collection; all of it is plain mutable state with no validation.
 */
package com.cysario.fly.deal.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A coupon region: its categories and the cities that belong to it. */
public class FilterRegion implements CouponRegion, Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    /**
     * Starts as an empty list, but setCategories stores whatever reference it is given, including
     * null.
     */
    private List<FilterCategory> categories = new ArrayList<>();
    private Collection<String> cities;

    public FilterRegion(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategories(List<FilterCategory> categories) {
        this.categories = categories;
    }

    public Collection<String> getCities() {
        return cities;
    }
}
