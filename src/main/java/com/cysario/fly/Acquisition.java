package com.cysario.fly;

/** One entry of a filter list (region, category, sorting, acquisition): an id and the name shown. */
public interface Acquisition {
    int getId();

    String getName();
}
