package com.cysario.fly.deal.filter;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.deal.filter.model.CouponChannel;
import com.cysario.fly.deal.filter.model.FilterChannel;
import com.cysario.fly.deal.filter.model.RFCardChannel;

import java.util.HashMap;

/**
 * The filter options (regions, categories, sortings, acquisitions) loaded per channel, held
 * app-wide by FlyApp.getChannelCache(); the filter page saves and restores the whole map.
 */
public class ChannelCache {
    private HashMap<ChannelEnum, FilterChannel> channelData = new HashMap<>();

    public HashMap<ChannelEnum, FilterChannel> getChannelData() {
        return channelData;
    }

    public void setChannelData(HashMap<ChannelEnum, FilterChannel> channelData) {
        this.channelData = channelData;
    }

    /**
     * The options of the channel, or null when none are loaded yet; Coupon and RFCard start with
     * their built-in options.
     */
    public FilterChannel getChannel(ChannelEnum channel) {
        FilterChannel data = channelData.get(channel);
        if (data == null && channel == ChannelEnum.Coupon) {
            data = new CouponChannel(channel, false);
            channelData.put(channel, data);
        } else if (data == null && channel == ChannelEnum.RFCard) {
            data = new RFCardChannel(channel, false);
            channelData.put(channel, data);
        }
        return data;
    }
}
