/*
 * Declares the calls a channel's filter bar makes on its presenter: location and classification
 * picks, taps and slides on the classification strip, panel toggles, sort and acquisition choices,
 * and loading of each list. It extends Runnable2, whose onComplete the presenter uses to let go of
 * its view.
 */
package com.cysario.fly.deal.channel;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.widget.RubberView;

import java.util.ArrayList;
import java.util.List;

public interface ChannelFilterContract extends Runnable2 {

    void onLocationSelected(List<? extends RubberView.DataItem> selectData);

    void onClassificationClicked(List<? extends RubberView.DataItem> path);

    void loadClassifications();

    void setChannel(ChannelEnum channel);

    void showLocationFilter(boolean b);

    /**
     * ChannelFilterPresenter keeps a clone of the passed selections, and it must be set before any
     * handler that writes ids into them.
     */
    void setSelections(FilterSelections selectionsCopy);

    void setSortAndAcquisitions(ArrayList<Integer> selectedAcquisitions, int sortId, List<Integer> aids);

    void closeMap();

    void onClassificationChanged(boolean isOpen, boolean isMaster, int newIdx, int previousIdx);

    void onClassificationSelected(List<? extends RubberView.DataItem> selectData);

    void onClassificationSlide(boolean isOpen, boolean isMaster, int currentIdx, int previousIdx);

    void loadLocation();

    void onLocationClicked(List<? extends RubberView.DataItem> path);

    ChannelEnum getChannel();

    void openFilter();

    void onClassificationBlankClicked();

    void onClassificationSlideBlank();
}
