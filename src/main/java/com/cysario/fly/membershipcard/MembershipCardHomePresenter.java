/*
 * Declares what a membership card home screen asks of its presenter: attaching and becoming
 * visible, back and refresh, clicks on a regular store, a category or the location icon, choices
 * made in RubberView lists, showing one brand or an empty state, and the channel it serves.
 */
package com.cysario.fly.membershipcard;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandDTO;
import com.cysario.fly.widget.RubberView;

import java.util.List;

/**
 * Actions of the membership card home screen that its presenter handles.
 */
public interface MembershipCardHomePresenter {
    ChannelEnum getChannel();

    void onAttach();

    void onBackPressed();

    void onRegularStoreClick(int index);

    void onCategoryShowAll(String currentTitle, int position);

    void onLocationIconClick(boolean alreadyShown);

    void onCategoryIconClick();

    void onLocationSelected(List<? extends RubberView.DataItem> selectedData);

    void onViewShown();

    void showBrand(int position, MembershipCardBrandDTO brand);

    void showEmpty();

    void onRefresh();

    void onClassificationEnd(List<? extends RubberView.DataItem> selectData);
}
