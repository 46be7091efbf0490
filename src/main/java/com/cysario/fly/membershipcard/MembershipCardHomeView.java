/*
 * Declares what the membership card home screen must do: show or hide loading, error and empty
 * states, fill or update the recommend list, open a group, category, brand or all brands, toggle
 * the scroll widget and report its channel.
 */
package com.cysario.fly.membershipcard;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandDTO;
import com.cysario.fly.widget.RubberView;

import java.util.List;

public interface MembershipCardHomeView extends Runnable2 {
    void showRecommendList(List<? extends RubberView.DataItem> recommendList);

    void hideLoading();

    void showGroup(int groupId);

    void showCategory(String categoryName, int categoryId);

    void setScrollWidgetVisible(boolean showScrollWidget);

    void showLoading();

    void showError();

    void showBrand(int position, MembershipCardBrandDTO brand);

    void showAllBrands();

    void showEmpty();

    void updateRecommendList(List<? extends RubberView.DataItem> recommendList);

    ChannelEnum getChannel();
}
