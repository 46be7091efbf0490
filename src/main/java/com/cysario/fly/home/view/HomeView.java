/*
 * Declares the callbacks HomePresenter uses to push home screen data, errors and navigation into
 * the UI. onResult and onCancel, which the presenter also calls, come in through ResultListener.
 */
package com.cysario.fly.home.view;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.dataversion.model.AppConfigDTO;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.home.model.EventNewsDTO;
import com.cysario.fly.home.model.HotTagsDTO;
import com.cysario.fly.home.model.ParagraphDTO;
import com.cysario.fly.home.model.RushBuyDTO;

import java.util.List;

/**
 * The presenter casts its Context to this type, so that context must implement it for any callback
 * to arrive.
 */
public interface HomeView extends ResultListener {
    void setEventBanners(List<EventInfoDTO> products);
    void onBannerClicked(EventInfoDTO product);

    void appendProducts(List<ProductDTO> products);
    void showEmptyState();
    void onProductClicked(ProductDTO product);

    void showNetworkError();

    void setEventList(List<EventInfoDTO> eventInfoDTOList);

    /**
     * Receives paragraphs appended by a later load, while showRandomParagraphsList receives the
     * first set.
     */
    void showRandomParagraphs(List<ParagraphDTO> paragraphDTO);

    void showRandomParagraphsList(List<ParagraphDTO> paragraphDTO);

    void showRecommendItems(List<ChannelConfig> results);

    /**
     * Top receives the tags loaded with the in-store flag true; bottom receives those loaded with
     * false.
     */
    void showHotTagsTop(List<HotTagsDTO> hotTags);

    void showHotTagsBottom(List<HotTagsDTO> hotTags);

    void showRushBuyNow(RushBuyDTO rushBuyDTO);

    void showRushBuyEndingSoon(RushBuyDTO rushBuyDTO);

    void showRushBuyNext(RushBuyDTO rushBuyDTO);

    void showRushBuyUpcoming(RushBuyDTO rushBuyDTO);

    void showEventNews(EventNewsDTO eventNewsDTO);

    void hideProgress();

    void releaseResources();

    void showProductLoadError();

    void showCurationButtons(List<AppConfigDTO.CurationEntryButtonInfoDTO> eventNewsDTO);

    void showNotificationPrompt();

    void hideHeader();

    void onChannelSelected(ChannelEnum type);

    void onSearchClicked();
}
