/*
 * Presenter that turns tab, page and share events into analytics events and forwards the matching
 * UI actions to a ProductContentView4. It keeps the view, product detail and tab list given to the
 * constructor. Every event's category is formatted from the tracking name of the detail's behavior
 * type, and tab-related labels use the title of the tab at the given position. The tabClicked and
 * scrolled flags, shared by onTabClick, onTabSlide and onPageScrolled, keep a page change started
 * from the tab strip from also being counted as a page swipe. onComplete drops the view, so it
 * belongs after all other calls.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductTabDTO;
import com.teldebex.e7plife.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductContentPresenterImpl2 implements ProductContentPresenter2 {

    private List<ProductTabDTO> tabs;
    private ProductSimpleDetailDTO detail;
    private ProductContentView4 view;
    // Set when the page change comes from the tab bar, so the following page event is not tracked twice
    private boolean tabClicked = false;
    /**
     * Set by onTabSlide when no tab click is pending; like tabClicked, it makes the next
     * onPageScrolled skip its swipe event and clear both flags.
     */
    private boolean scrolled = false;

    public ProductContentPresenterImpl2(ProductContentView4 contentView, ProductSimpleDetailDTO simpleDetail, List<ProductTabDTO> productTabs) {
        try {
            view = contentView;
            detail = simpleDetail;
            tabs = productTabs;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onTabClick(int position) {
        // Raised before tracking, so it is set even if the event or selectTab throws.
        tabClicked = true;
        try {
            AnalyticsTracker.sendEventNoParams(String.format("檔次Tab頁(%s)", BehaviorTypeEnum.getTrackingNameById(detail.getProductBehaviorType())), String.format("點擊Tab列(%s)", tabs.get(position).getTitle()));
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // Separate try, so a tracking failure, such as a position outside tabs, still lets the tab
        // be selected.
        try {
            view.selectTab(position);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onPageScrolled(int position) {
        try {
            // Only a page change with neither flag set is tracked as a swipe. Example: a tab click
            // sets tabClicked; the next onPageScrolled sees it, clears both flags and sends
            // nothing, so that change yields only the click event.
            if (!tabClicked && !scrolled) {
                AnalyticsTracker.sendEventNoParams(String.format("檔次Tab頁(%s)", BehaviorTypeEnum.getTrackingNameById(detail.getProductBehaviorType())), String.format("滑動頁面(%s)", tabs.get(position).getTitle()));
            } else {
                tabClicked = false;
                scrolled = false;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onTabSlide(int position) {
        // A slide during a pending tab click leaves scrolled unchanged, because tabClicked already
        // suppresses the next swipe event.
        if (!tabClicked) {
            scrolled = true;
        }
        try {
            AnalyticsTracker.sendEventNoParams(String.format("檔次Tab頁(%s)", BehaviorTypeEnum.getTrackingNameById(detail.getProductBehaviorType())), String.format("滑動Tab列(%s)", tabs.get(position).getTitle()));
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        try {
            view.selectTab(position);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onShareClick() {
        try {
            // The map holds only strings, so numeric and boolean detail values are concatenated
            // with an empty string.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("bid", detail.getBid());
            map.put("price", "" + detail.getProductPrice());
            map.put("name", detail.getProductName());
            map.put("sold", "" + detail.getProductSoldNumShow());
            map.put("original_price", "" + detail.getProductOriginalPrice());
            map.put("is_colected", "" + detail.isCollected());
            AnalyticsTracker.sendEventWithMap(String.format("檔次Tab頁(%s)", BehaviorTypeEnum.getTrackingNameById(detail.getProductBehaviorType())), "點擊分享", map);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // The dialog is shown even if building or sending the event fails.
        try {
            view.showShareDialog(detail);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onShareTypeSelected(int id) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("bid", detail.getBid());
            map.put("price", "" + detail.getProductPrice());
            map.put("name", detail.getProductName());
            map.put("sold", "" + detail.getProductSoldNumShow());
            map.put("original_price", "" + detail.getProductOriginalPrice());
            map.put("is_colected", "" + detail.isCollected());
            // Each known share button id adds its share_type; any other id returns here, so
            // neither the event nor view.shareTo happens.
            switch (id) {
                case R.id.share_fb:
                    map.put("share_type", "facebook");
                    break;
                case R.id.share_line:
                    map.put("share_type", "line");
                    break;
                case R.id.share_link:
                    map.put("share_type", "link");
                    break;
                case R.id.share_mail:
                    map.put("share_type", "email");
                    break;
                case R.id.share_sms:
                    map.put("share_type", "sms");
                    break;
                case R.id.share_wechat:
                    map.put("share_type", "wechat");
                    break;
                default:
                    return;
            }
            AnalyticsTracker.sendEventWithMap(String.format("檔次Tab頁(%s)", BehaviorTypeEnum.getTrackingNameById(detail.getProductBehaviorType())), "選擇分享方式", map);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        view.shareTo(id);
    }

    @Override
    public void onShareOptionsClick() {
        try {
            view.showShareOptions();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onComplete() {
        // Releases the view so the presenter keeps no reference to it; later calls that reach the
        // view find it null.
        view = null;
    }

    @Override
    public void onDataReady() {
        try {
            // Both calls share one try, so if showTabs throws, the product detail is not shown.
            view.showTabs(tabs);
            view.showProductDetail(detail);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
