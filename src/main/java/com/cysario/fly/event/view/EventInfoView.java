/*
 * Screen contract driven by EventInfoPresenter: loading and error states, title, event details or
 * a curation list, sharing, a discount banner and the rules page.
 */
package com.cysario.fly.event.view;

import com.cysario.fly.event.model.EventInfoDTO;

import java.util.List;

public interface EventInfoView {
    void showLoading();

    void hideLoading();

    void showLoadError();
    /**
     * 顯示Title
     *
     * @param title
     */
    void showTitle(String title);
    /**
     * 展出Banner
     */
    void showDiscountBanner(int type, int eventId, String bannerImageUrl);
    /**
     * 顯示列表線
     * @param eventInfo
     */
    void showEventInfo(EventInfoDTO eventInfo);

    /**
     * 顯示分享資訊
     * @param shareUrl
     */
    void showShareInfo(String shareUrl, String title, boolean hasAvailableDiscount);
    /**
     * 顯示策展資訊
     * @param eventInfos
     */
    void showCurationList(List<EventInfoDTO> eventInfos, int defaultPostion);

    /**
     * EventInfoPresenter passes the banner image URL as shareUrl.
     */
    void showEventRules(int type, int eventId, String shareUrl);

    void showDefaultView();

}
