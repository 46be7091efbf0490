/*
 * Declares the screen-side callbacks the product content presenter drives. Show methods render
 * data from the detail, recommendation, combo and history loads; open methods navigate for a
 * chosen deal, plan, tab or history item; share methods hand off sharing. It extends
 * ResultListener, whose onResult and onCancel the presenter also calls.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.res.Resources;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductTabDTO;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.deal.product.productcontent.model.RelatedDealDTO;
import com.cysario.fly.history.product.ProductHistoryItem;
import com.cysario.fly.pay.model.SubProductDTO;

import java.util.ArrayList;
import java.util.List;

public interface ProductContentView2 extends ResultListener {

    /**
     * 顯示productDetail頭圖
     *
     * @param topImg 頭圖url
     */
    void showTopBanner(String topImg);

    /**
     * Called when both the detail and the recommended list have arrived, with the detail's
     * sold-out flag.
     */
    void showDealListWithStatus(ProductListDTO productListDTO, boolean isSoldOut);

    /**
     * 開啟品生活檔次
     *
     * @param simpleDetail 簡易檔次內容
     * @param subProduct   選定方案
     */
    void openPiinlifeDeal(ProductSimpleDetailDTO simpleDetail, SubProductDTO subProduct);

    /**
     * 讀取資料失敗的回調
     */
    void showLoadFailed();

    /**
     * 分享檔次
     *
     * @param simpleDetail 簡易檔次內容
     */
    void shareProduct(ProductSimpleDetailDTO simpleDetail);

    /**
     * 顯示完整檔次內容
     *
     * @param productDetail 完整檔次內容
     */
    void showProductDetail(ProductDetailDTO productDetail);

    /**
     * 開啟免費檔進行使用
     *
     * @param simpleDetail 簡易檔次內容
     * @param subProduct   選定方案
     */
    void openFreeDeal(ProductSimpleDetailDTO simpleDetail, SubProductDTO subProduct);

    /**
     * 產生相關tag
     *
     * @param tagList 相關tag集合
     */
    void showRelatedTags(ArrayList<String> tagList);

    /**
     * 產生相關檔次
     *
     * @param relatedDealList relatedDealList
     */
    void showRelatedDeals(List<RelatedDealDTO> relatedDealList);

    /**
     * 產生方案列表
     *
     * @param subProductList 訂單方案
     */
    void showSubProducts(List<SubProductDTO> subProductList);

    /**
     * 開啟內頁分頁
     *
     * @param selectedIndex  選定index
     * @param productTabs    分頁集合
     * @param productSimpleDetail 簡易檔次內容
     */
    void openProductTab(int selectedIndex, ArrayList<ProductTabDTO> productTabs, ProductSimpleDetailDTO productSimpleDetail);

    /**
     * Receives the history read when showTitle runs with the new UI.
     */
    void showBrowsingHistory(List<ProductHistoryItem> history);

    /**
     * Opened for a plan with no right content and a non-zero price.
     */
    void openPurchaseDeal(ProductSimpleDetailDTO simpleDetail, SubProductDTO subProduct);


    /**
     * Source of the tab titles and the no-cash tag text.
     */
    Resources getResources2();

    /**
     * 顯示折價券
     *
     * @param imageUriString    檔次圖片url
     * @param simpleDetail 簡易檔次內容
     */
    void showRelatedCurations(String imageUriString, ProductSimpleDetailDTO simpleDetail, int type, int eventId, ArrayList<RelatedCurationDTO> relatedCurations);

    /**
     * 顯示簡易檔次內容
     *
     * @param simpleDetail 簡易檔次內容
     */
    void showSimpleDetail(ProductSimpleDetailDTO simpleDetail);

    void openBrowsingHistory(ProductHistoryItem product);

    void openGuessLikeDeal(ProductDTO product);

    /**
     * 顯示檔次規格
     *
     * @param productSpec 規格
     */
    void showProductSpec(String productSpec);

    /**
     * The presenter calls this only with a non-empty list, so isShow arrives as true.
     */
    void showRelatedCurationList(boolean isShow, ArrayList<RelatedCurationDTO> relatedCurations);

    void showGuessLikeList(ProductListDTO productListDTO);

    /**
     * Receives the chosen share option's view id; the presenter skips this call for ids outside
     * its six tracked options unless building the event throws first.
     */
    void shareVia(int i);

    /**
     * Each receives the deal at the clicked position of its own list.
     */
    void openRecommendedDeal(ProductDTO deal);

    void showRecommendedList(ProductListDTO productListDTO);

    /**
     * Gets the presenter's own tab list instance, which it clears and refills on each detail load.
     */
    void showProductTabs(ArrayList<ProductTabDTO> productTabs);
}
