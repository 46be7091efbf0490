/*
 * Declares what the presenter asks of the list screen; onResult and onCancel, used to open and
 * close progress, come from the ResultListener supertype.
 */
package com.cysario.fly.membershipcard;

import com.cysario.fly.deal.channel.model.RFCardFilterData;
import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;

import java.util.List;

public interface MembershipCardView extends ResultListener {
    /**
     * 開啟地圖
     */
    void openMap(int categoryId, double lat, double lon);
    /**
     * 開啟篩選清單(filter dialog)
     */
    void showFilterDialog(List<RFCardFilterData.RFCardSorting> sortOptions, int defaultSortId);
    /**
     * 顯示類別列表
     */
    void showGroups(List<MembershipCardGroupDTO> groups);
}
