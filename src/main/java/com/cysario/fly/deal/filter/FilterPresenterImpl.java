/*
 * Serves filter options out of FlyApp's channel cache and notifies the registered FilterCallback2
 * listeners. getOptions reads whatever FilterChannel the cache holds for a channel. selectChannel
 * loads the channel configs through ChannelConfigManager and stores a ProductFilterChannel for the
 * channel in that same cache. It then tells each listener to rebuild its view and refresh its
 * results, so options read from inside those callbacks already come from the loaded config. The
 * two region selectors send a Location change event for the coupon or RF card channel.
 */
package com.cysario.fly.deal.filter;

import android.content.Context;

import com.cysario.fly.Acquisition;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FilterEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.common.channel.ChannelConfigManager;
import com.cysario.fly.deal.filter.model.FilterChannel;
import com.cysario.fly.deal.filter.model.ProductFilterChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads the options from FlyApp's channel cache; a channel without cached data has none. */
public class FilterPresenterImpl implements FilterPresenter {
    private final Context context;
    /**
     * Listeners in registration order; register skips one that is already present (by equals), so
     * each listener is notified once per event.
     */
    private final List<FilterCallback2> callbacks = new ArrayList<>();

    public FilterPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void register(FilterCallback2 callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregister(FilterCallback2 callback) {
        callbacks.remove(callback);
    }

    @Override
    public List<? extends Acquisition> getOptions(ChannelEnum channel, FilterEnum filter) {
        // The cache may hold no entry for the channel. In that case, or for a filter value outside
        // the four handled, the result is an empty list rather than null, so callers can iterate
        // it without checks.
        FilterChannel data = FlyApp.getChannelCache().getChannel(channel);
        List<? extends Acquisition> options = null;
        if (data != null) {
            switch (filter) {
                case Location: options = data.getLocations(); break;
                case Classification: options = data.getClassifications(); break;
                case Sorting: options = data.getSortings(); break;
                case Acquisition: options = data.getAcquisitions(); break;
                default: break;
            }
        }
        // A null list from the channel, meaning it has no data for that filter, also becomes an
        // empty list.
        return options != null ? options : Collections.<Acquisition>emptyList();
    }

    @Override
    public void selectCouponRegion(int regionId) {
        notifyChanged(new FilterChangeEvent(ChannelEnum.Coupon, FilterEnum.Location));
    }

    @Override
    public void selectRfCardRegion(int regionId) {
        notifyChanged(new FilterChangeEvent(ChannelEnum.RFCard, FilterEnum.Location));
    }

    @Override
    public void selectChannel(final ChannelEnum channel) {
        // The channel's categories (cached for an hour, else asked of the server) become its options.
        ChannelConfigManager.getInstance().load(new ChannelConfigManager.LoadCallback() {
            @Override
            public void onLoaded(List<ChannelConfig> channels, boolean success) {
                ChannelConfig config = ChannelConfigManager.getInstance().getChannelInfo(channel);
                if (config != null) {
                    // Only a found config replaces the cache entry. When it is missing, the old
                    // entry (possibly none) stays, yet listeners are still told to refresh.
                    FlyApp.getChannelCache().getChannelData().put(channel, new ProductFilterChannel(config));
                }
                // Iterating a copy lets a callback unregister itself inside onViewReady or
                // refreshResults without a ConcurrentModificationException.
                for (FilterCallback2 callback : new ArrayList<>(callbacks)) {
                    callback.onViewReady();
                    callback.refreshResults();
                }
            }
        }, false);
    }

    private void notifyChanged(FilterChangeEvent event) {
        for (FilterCallback2 callback : new ArrayList<>(callbacks)) {
            callback.onFilterChanged(event);
        }
    }
}
