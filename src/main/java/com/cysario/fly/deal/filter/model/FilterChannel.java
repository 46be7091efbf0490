package com.cysario.fly.deal.filter.model;

import com.cysario.fly.Acquisition;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.deal.filter.FilterOption;

import java.util.List;

/** The filter options of one channel, as FlyApp's channel cache holds them. */
public interface FilterChannel {
    ChannelEnum getChannelType();

    List<? extends FilterOption> getLocations();

    List<? extends FilterOption> getClassifications();

    List<? extends FilterOption> getSortings();

    List<? extends Acquisition> getAcquisitions();

    /** True while the options are still the built-in defaults. */
    boolean isDefault();
}
