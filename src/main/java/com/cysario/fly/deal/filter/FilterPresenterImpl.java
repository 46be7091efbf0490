package com.cysario.fly.deal.filter;

import android.content.Context;

import com.cysario.fly.Acquisition;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FilterEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.deal.filter.model.FilterChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads the options from FlyApp's channel cache; a channel without cached data has none. */
public class FilterPresenterImpl implements FilterPresenter {
    private final Context context;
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
    public void selectChannel(ChannelEnum channel) {
        for (FilterCallback2 callback : new ArrayList<>(callbacks)) {
            callback.refreshResults();
        }
    }

    private void notifyChanged(FilterChangeEvent event) {
        for (FilterCallback2 callback : new ArrayList<>(callbacks)) {
            callback.onFilterChanged(event);
        }
    }
}
