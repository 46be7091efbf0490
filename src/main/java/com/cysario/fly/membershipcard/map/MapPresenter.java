/*
 * Contract that MapActivity drives: setChannel and setSelections come before loadClassifications,
 * then tab and popup events are routed in, and onComplete, inherited from Runnable2, ends the work
 * when the screen is destroyed.
 */
package com.cysario.fly.membershipcard.map;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.widget.RubberView;

import java.util.List;

/**
 * Presenter for the classification tabs of the membership card map.
 */
public interface MapPresenter extends Runnable2 {

    void setChannel(ChannelEnum channel);

    void setSelections(FilterSelections selections);

    void loadClassifications();

    void trackClassificationItemClick(List<? extends RubberView.DataItem> selectData);

    /**
     * isOpen is what the activity reads from rubberView.isFinished(), isSelectionChanged is what
     * it reads from isChannelOpen(), and the positions are tab indices.
     */
    void onClassificationClicked(boolean isOpen, boolean isSelectionChanged, int position, int prevPosition);

    void onClassificationSelectionEnd(List<? extends RubberView.DataItem> selectData);

    void onClassificationSwiped(boolean isOpen, boolean isSelectionChanged, int position, int prevPosition);

    void onClassificationBlankClick();

    void onClassificationSwipeBlank();
}
