package com.cysario.fly.deal.filter;

import com.cysario.fly.Acquisition;

/** An option of a filter row (location, classification, sorting). */
public interface FilterOption extends Acquisition {
}
