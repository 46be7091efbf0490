/*
 * Adapts a loaded ChannelConfig to the FilterChannel interface that the filter page and FlyApp's
 * channel cache use, passing every getter straight to the config. The list getters cast the
 * config's lists to the interface's element types. Those casts are not checked at runtime, which
 * is why the class carries @SuppressWarnings("unchecked").
 */
package com.cysario.fly.deal.filter.model;

import com.cysario.fly.Acquisition;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.deal.filter.FilterOption;

import java.io.Serializable;
import java.util.List;

/** A product channel's options for the filter page: its categories as ChannelConfigManager loaded them. */
@SuppressWarnings("unchecked")
public class ProductFilterChannel implements FilterChannel, Serializable {
    /**
     * The only state. Each getter delegates to it at call time rather than copying values at
     * construction.
     */
    private final ChannelConfig config;

    public ProductFilterChannel(ChannelConfig config) {
        this.config = config;
    }

    @Override
    public ChannelEnum getChannelType() {
        return config.getChannelType();
    }

    @Override
    public List<? extends FilterOption> getLocations() {
        return (List<? extends FilterOption>) config.getLocations();
    }

    @Override
    public List<? extends FilterOption> getClassifications() {
        return (List<? extends FilterOption>) config.getClassifications();
    }

    @Override
    public List<? extends FilterOption> getSortings() {
        return (List<? extends FilterOption>) config.getSortings();
    }

    @Override
    public List<? extends Acquisition> getAcquisitions() {
        return (List<? extends Acquisition>) config.getAcquisitions();
    }

    @Override
    public boolean isDefault() {
        return config.isDefault();
    }
}
