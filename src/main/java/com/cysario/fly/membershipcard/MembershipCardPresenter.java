/*
 * Declares the list screen's presenter actions; onComplete, which releases resources, comes
 * through the Runnable2 supertype.
 */
package com.cysario.fly.membershipcard;

import com.cysario.fly.callback.Runnable2;

public interface MembershipCardPresenter extends Runnable2 {
    /**
     * 刷新列表
     */
    void refreshAfterResult();

    void loadGroupList();
    /**
     * 切換地圖模式
     */
    void switchToMap();

    void showSortDialog();

    void setArguments(int regionId, int categoryId,int defaultSortId);
}
