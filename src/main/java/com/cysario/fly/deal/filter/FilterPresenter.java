package com.cysario.fly.deal.filter;

import com.cysario.fly.Acquisition;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FilterEnum;

import java.util.List;

/** Gives the filter page each channel's options and tells its listeners when a selection changes them. */
public interface FilterPresenter {
    void register(FilterCallback2 callback);

    void unregister(FilterCallback2 callback);

    List<? extends Acquisition> getOptions(ChannelEnum channel, FilterEnum filter);

    void selectCouponRegion(int regionId);

    void selectRfCardRegion(int regionId);

    void selectChannel(ChannelEnum channel);
}
