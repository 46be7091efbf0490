package com.cysario.fly.deal.filter;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FilterEnum;

/** Sent by FilterPresenter when the options or the selection of a channel's filter changed. */
public class FilterChangeEvent {
    private final ChannelEnum channel;
    private final FilterEnum filter;

    public FilterChangeEvent(ChannelEnum channel, FilterEnum filter) {
        this.channel = channel;
        this.filter = filter;
    }

    public ChannelEnum getChannel() {
        return channel;
    }

    public FilterEnum getFilter() {
        return filter;
    }
}
