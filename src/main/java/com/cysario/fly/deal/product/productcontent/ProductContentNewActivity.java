/*
 * Displays one product's detail page and relays user actions to a presenter. onCreate wires the
 * tab bars, the scroll view, the app bar and the toolbar, in that order, then reads the "bid"
 * extra and asks the presenter to start with showTitle. The presenter calls back the
 * ProductContentView2 methods below, which fill each section: web views, sub-product rows, tags,
 * stores and horizontal product lists. Two tab bars with the same three tabs stay in step with the
 * scroll position through layout-measured anchor tops. A finish broadcast closes the page once one
 * of the payment screens reports.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.DeepLinkUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.app.utility.statusbar.StatusBarUtil;
import com.cysario.fly.deal.AnywhereDoorEnum;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductTabDTO;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.deal.product.productcontent.model.RelatedDealDTO;
import com.cysario.fly.deal.product.view.ProductImageInfoView;
import com.cysario.fly.deal.product.view.ProductPriceInfoView;
import com.cysario.fly.deal.product.view.ProductStoreView;
import com.cysario.fly.deal.product.view.ProductTabLayout;
import com.cysario.fly.deal.product.view.ProductTagView;
import com.cysario.fly.deal.product.view.RotateIconButton;
import com.cysario.fly.deal.product.view.expandablelayout.ExpandableLayout;
import com.cysario.fly.event.cashcoupon.CashCouponDiscountActivity;
import com.cysario.fly.history.product.ProductHistoryItem;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.mgm.PaddingItemDecoration;
import com.cysario.fly.mgm.widget.TagGroupView;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.oldprojectcode.PponStore;
import com.cysario.fly.pay.PayActivity;
import com.cysario.fly.pay.PayFreeActivity;
import com.cysario.fly.pay.model.SubProductDTO;
import com.cysario.fly.search.SearchActivity;
import com.cysario.fly.shinkong.ShinkongActivity;
import com.cysario.fly.utility.ShareHelper;
import com.cysario.fly.widget.AutoScrollHandler;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every screen section starts from the layout and is shown or hidden by the callback that owns it,
 * so the order of presenter calls decides what appears.
 */
public class ProductContentNewActivity extends FlyBaseActivity implements ProductContentView2 {
    private Toolbar toolbar;
    /**
     * Created in initPresenter as a ProductContentPresenterImpl. Clicks, result codes and menu
     * actions are all forwarded to it, and it calls back the view methods of this class.
     */
    private ProductContentView presenter;
    /**
     * Comes from the "bid" extra and may be null when the starting intent lacks it; it is passed
     * straight to presenter.showTitle.
     */
    private String productBid;
    /**
     * Set in showProductDetail and read by the app bar offset listener as the collapsed title, so
     * the title stays null until details arrive.
     */
    private String productName;
    private ShareHelper shareHelper;
    /**
     * First created in initScrollViews so onCancel always has a dialog to check; onResult may swap
     * in a new instance.
     */
    private ProgressDialog progressDialog;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ProductImageInfoView imageInfoView;
    private ProductPriceInfoView priceInfoView;
    /**
     * The copy of the tab bar that appears over the content once the fixed bar scrolls above the
     * top edge.
     */
    private ProductTabLayout floatingTabLayout;
    /**
     * The tab bar placed inside the scrolling content; its measured top defines fixedTabThreshold.
     */
    private ProductTabLayout fixedTabLayout;
    private NestedScrollView nestedScrollView;
    private RelatedCurationPagerAdapter curationAdapter;
    private ViewPager curationPager;
    /**
     * Built together with curationAdapter on the first showRelatedCurationList call, so it stays
     * null until then; the start and stop helpers check for null, and onDestroy nulls it after
     * release.
     */
    private AutoScrollHandler curationScroller;
    /**
     * Starts as the base theme and is switched by updateThemeAndRemark. It is sent as "setTheme"
     * to the tab and curation screens, while the payment screens receive getThemeResId() instead.
     */
    private int theme = R.style.AppBaseTheme;

    /**
     * Sends the clicked view's id to presenter.showPage. It is handed to the share helper, so
     * share option clicks come back through here, and onActivityResult reuses showPage for the
     * Facebook case.
     */
    private OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.showPage(v.getId());
        }
    };

    /**
     * Shows the product name in the action bar only while the visible part of the collapsing
     * toolbar is below its scrim trigger. For example, a 600 px toolbar at offset -450 leaves 150
     * px visible, and with a 200 px trigger the title is set. titleShown makes each switch happen
     * once per crossing instead of on every offset event.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        boolean titleShown = false;
        int totalScrollRange = -1;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (totalScrollRange == -1) {
                totalScrollRange = appBarLayout.getTotalScrollRange();
            }
            boolean scrollTrigger = (collapsingToolbar.getHeight() + verticalOffset) < collapsingToolbar.getScrimVisibleHeightTrigger();

            if (scrollTrigger && !titleShown) {
                getSupportActionBar().setTitle(productName);
                titleShown = true;
            } else if (!scrollTrigger && titleShown) {
                getSupportActionBar().setTitle("");
                titleShown = false;
            }
        }
    };
    /**
     * The scroll Y at which the fixed tab bar reaches the top, minus the status bar on KitKat and
     * above. It is recomputed on every layout of the fixed bar and stays 0 until the first layout.
     */
    private int fixedTabThreshold = 0;
    private int fixedTabTop = 0;
    /**
     * Mirrors the floating bar's visibility. The tab click handlers read it so that only the bar
     * the user can see acts on a click.
     */
    private boolean floatingTabVisible = false;
    /**
     * Uses INVISIBLE rather than GONE so the bar stays laid out and floatingTabLayout.getHeight(),
     * which getTabScrollOffset subtracts, keeps its measured value while hidden.
     */
    private void setFloatingTabVisible(boolean visible) {
        if (visible) {
            floatingTabVisible = true;
            floatingTabLayout.setVisibility(View.VISIBLE);
        } else {
            floatingTabVisible = false;
            floatingTabLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Safe to call before any curation list exists, because the scroller is still null then.
     */
    private void stopCurationAutoScroll() {
        if (curationScroller != null) curationScroller.stop();
    }

    /**
     * Scrolling starts only with a scroller and an adapter holding at least two pages. With zero
     * or one page there is nothing to rotate, so onResume and idle page states do nothing.
     */
    private void startCurationAutoScroll () {
        if (curationScroller == null || curationPager.getAdapter() == null || curationPager.getAdapter().getCount() <= 1) {
            return;
        } else {
            curationScroller.start();
        }
    }

    /**
     * Gives every horizontal list the same space6 padding before the first item, between items and
     * after the last item.
     */
    private PaddingItemDecoration createItemSpacing() {
        int firstLeft = getResources().getDimensionPixelSize(R.dimen.space6);
        int divider = getResources().getDimensionPixelSize(R.dimen.space6);
        int lastRight = getResources().getDimensionPixelSize(R.dimen.space6);
        return new PaddingItemDecoration(firstLeft, divider, lastRight);
    }

    /**
     * Inflates one sub-product row and fills it from the DTO. The row index is stored as the view
     * tag, and a click passes it to presenter.showRelatedPage, so the index must match the
     * position in the list given to showSubProducts.
     */
    private View createSubProductView(int index, SubProductDTO subproduct) {
        // Holds the single fixed label for the tag group; the label is shown only when the
        // sub-product can ship by ISP.
        ArrayList<String> tagContentArray = new ArrayList<>();
        tagContentArray.add("可超商取貨");

        View view = View.inflate(getBaseContext(), R.layout.product_sub_products_item, null);
        ConstraintLayout boxMain = (ConstraintLayout) ViewUtils.findViewCached(view, R.id.rlv_box);
        TextView txtName = (TextView) ViewUtils.findViewCached(view, R.id.txt_pay_sub_products_name);
        TextView txtDiscount = (TextView) ViewUtils.findViewCached(view, R.id.txt_pay_sub_products_discount);
        TextView txtOriPriceTitle = (TextView) ViewUtils.findViewCached(view, R.id.tv_price_origin_title);
        TextView txtOriPrice = (TextView) ViewUtils.findViewCached(view, R.id.tv_price_origin);
        TextView txtFreight = (TextView) ViewUtils.findViewCached(view, R.id.txt_pay_sub_products_transport);
        TagGroupView tagView = (TagGroupView) ViewUtils.findViewCached(view, R.id.tagView);
        TextView txtPrice = (TextView) ViewUtils.findViewCached(view, R.id.txt_pay_sub_products_price);
        TextView txtAveragePrice = (TextView) ViewUtils.findViewCached(view, R.id.tv_price_avg);
        ImageView ivArrow = (ImageView) ViewUtils.findViewCached(view, R.id.iv_arrow);
        ImageView ivLine = (ImageView) ViewUtils.findViewCached(view, R.id.iv_line_detail);
        TextView tvSubproductDetail = (TextView) ViewUtils.findViewCached(view, R.id.tv_subproduct_item_detail);
        // An empty or null coupon description hides both the separator line and the detail text;
        // otherwise both are shown together with the text.
        if(TextUtils.isEmpty(subproduct.getCouponDescription())){
            ivLine.setVisibility(View.GONE);
            tvSubproductDetail.setVisibility(View.GONE);
        }else{
            ivLine.setVisibility(View.VISIBLE);
            tvSubproductDetail.setVisibility(View.VISIBLE);
            tvSubproductDetail.setText(subproduct.getCouponDescription());
        }
        Resources res = getResources();
        // Only a positive freight amount shows the freight line; zero or a negative amount hides
        // it.
        if (subproduct.getFreightAmount() > 0) {
            txtFreight.setVisibility(View.VISIBLE);
            txtFreight.setText(res.getString(R.string.subproduct_freight, subproduct.getFreightAmount()));
        } else {
            txtFreight.setVisibility(View.GONE);
        }
        txtName.setText(subproduct.getName());
        txtDiscount.setText(subproduct.getDiscountString());
        txtPrice.setText(res.getString(R.string.price, subproduct.getPrice()));
        // setFlags replaces every paint flag with strike-through alone, which clears
        // anti-aliasing, so the next line sets anti-aliasing again.
        Paint paint = txtOriPrice.getPaint();
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        paint.setAntiAlias(true);
        // A zero or negative original price blanks both texts instead of hiding them, so the row
        // keeps its layout.
        if (subproduct.getOriginalPrice() <= 0) {
            txtOriPriceTitle.setText("");
            txtOriPrice.setText("");
        } else {
            txtOriPriceTitle.setText(res.getString(R.string.subproduct_ori_price_title));
            txtOriPrice.setText(res.getString(R.string.price, subproduct.getOriginalPrice()));
        }
        // When the average price applies, it is shown only if positive. Otherwise the line shows
        // the original item price minus the sale price; for example, 1200 - 999 puts 201 into the
        // price_average_notdelivery string.
        if(subproduct.isShowAveragePrice()){
            if (subproduct.getAveragePrice() <= 0) {
                txtAveragePrice.setVisibility(View.GONE);
            } else {
                txtAveragePrice.setText(res.getString(R.string.price_average, subproduct.getAveragePrice()));
                txtAveragePrice.setVisibility(View.VISIBLE);
            }
        }else{
            txtAveragePrice.setText(res.getString(R.string.price_average_notdelivery, subproduct.getItemOrigPrice() - subproduct.getPrice()));
            txtAveragePrice.setVisibility(View.VISIBLE);
        }
        // A sub-product past its end time, or sold out, is dimmed to 30% opacity. It still keeps
        // its click listener.
        Calendar nowCal = Calendar.getInstance();
        boolean isExpire = nowCal.after(subproduct.getDealEndTime());
        boxMain.setAlpha(subproduct.isSoldOut() || isExpire ? 0.3f : 1.0f);
        if (subproduct.isEnableShipByIsp()) {
            tagView.setStringTags(tagContentArray);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
        // The click handler reads this tag back as an int, so the tag must stay an Integer.
        view.setTag(index);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                presenter.showRelatedPage(position);
            }
        });
        return view;
    }

    /**
     * Shared by all related-deal rows. Each row carries its bid as the tag, and a non-empty bid
     * opens a new instance of this activity for that deal; a null or empty bid does nothing.
     */
    private OnClickListener relatedDealClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String bid = (String) v.getTag();
            if(!FlyTextUtils.isNullOrEmpty(bid)) {
                Intent i = new Intent(ProductContentNewActivity.this, ProductContentNewActivity.class);
                i.putExtra("bid", bid);
                startActivity(i);
            }
        }
    };

    /**
     * Builds one related-deal text row with the deal's bid as its tag. The first row (index 0)
     * gets no top margin and later rows get space10, so the spacing falls only between rows.
     */
    private TextView createRelatedDealView(RelatedDealDTO relatedDeal, int index) {
        TextView rv = new TextView(this);
        LinearLayout.LayoutParams centerParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int space_10dp = getResources().getDimensionPixelSize(R.dimen.space10);
        float size14dp = (float) getResources().getDimensionPixelSize(R.dimen.typo_font_14);
        centerParam.setMargins(0, index == 0 ? 0 : space_10dp, 0, 0);
        rv.setLayoutParams(centerParam);
        rv.setText(relatedDeal.getDealName());
        rv.setTag(relatedDeal.getBid());
        // The size is already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX stops
        // setTextSize from scaling it a second time as sp.
        rv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size14dp);
        rv.setTextColor(ColorUtils.getColor3(R.color.blue_1c57ff));
        rv.setOnClickListener(relatedDealClickListener);
        return rv;
    }

    /**
     * Each bar reacts to clicks only while it is the visible one. It copies the selection to the
     * other bar and then scrolls to the section, so both bars always show the same tab.
     */
    private void initTabLayouts() {
        floatingTabLayout = (ProductTabLayout) findView(R.id.floatingTabLayout);
        floatingTabLayout.setOnItemActionListener(new ProductTabLayout.OnItemActionListener() {
            @Override
            public void onItemSelected(ProductTabLayout.TabItem item) {
            }

            @Override
            public void onItemClicked(ProductTabLayout.TabItem item) {
                if (floatingTabVisible) {
                    fixedTabLayout.setTabSelection(item.getPosition());
                    scrollToTab(item.getPosition());
                }
            }
        });
        fixedTabLayout = (ProductTabLayout) findView(R.id.fixedTabLayout);
        // Tracks the fixed bar's top after each layout. On KitKat and above the threshold is
        // lowered by the status bar height; for example, a top of 900 and a 72 px status bar give
        // 828.
        fixedTabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                fixedTabTop = top;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    fixedTabThreshold = fixedTabTop - getStatusBarHeight();
                } else {
                    fixedTabThreshold = fixedTabTop;
                }
            }
        });
        fixedTabLayout.setOnItemActionListener(new ProductTabLayout.OnItemActionListener() {
            @Override
            public void onItemSelected(ProductTabLayout.TabItem item) {
            }

            @Override
            public void onItemClicked(ProductTabLayout.TabItem item) {
                if (!floatingTabVisible) {
                    floatingTabLayout.setTabSelection(item.getPosition());
                    scrollToTab(item.getPosition());
                }
            }
        });
    }

    // 用來判斷是否認為捲動已經到了對應的tab
    int targetScrollY = -1;
    /**
     * Sets isScrollingToTab first so the scroll listener does not re-select tabs while passing
     * other sections, and stores the target so the listener can tell when the scroll has arrived.
     * The app bar is collapsed without animation so the offsets match the collapsed layout. Tab 0
     * also hides the floating bar directly, because its target is the fixed bar's own position.
     */
    private void scrollToTab(int tabNumber) {
        isScrollingToTab = true;
        switch (tabNumber) {
            case 0:
                appBarLayout.setExpanded(false, false);
                targetScrollY = getTabScrollOffset(0);
                scrollToY(targetScrollY);
                setFloatingTabVisible(false);
                break;
            case 1:
                appBarLayout.setExpanded(false, false);
                targetScrollY = getTabScrollOffset(1);
                scrollToY(targetScrollY);
                break;
            case 2:
                appBarLayout.setExpanded(false, false);
                targetScrollY = getTabScrollOffset(2);
                scrollToY(targetScrollY);
                break;
        }
    }
    /**
     * Tops of the benefits and recommend anchors, recorded by layout listeners. They stay -1 until
     * those anchors are laid out, which makes offsets 1 and 2 negative until then.
     */
    private int benefitsAnchorTop = -1;
    private int recommendAnchorTop = -1;
    /**
     * Turns a tab index into the scroll Y of its section. Case 0 equals fixedTabThreshold. Cases 1
     * and 2 place the anchor just under the floating bar on KitKat and above, or under the status
     * bar on older versions; for example, an anchor top of 2400 with a 120 px bar gives 2280. Any
     * other index returns 0.
     */
    private int getTabScrollOffset(int anchor) {
        switch (anchor) {
            case 0:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? fixedTabTop - getStatusBarHeight()
                        : fixedTabTop;
            case 1:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? benefitsAnchorTop - floatingTabLayout.getHeight()
                        : benefitsAnchorTop - getStatusBarHeight();
            case 2:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? recommendAnchorTop - floatingTabLayout.getHeight()
                        : recommendAnchorTop - getStatusBarHeight();
            default:
                return 0;
        }
    }
    /**
     * Posting defers the scroll to a later main-thread pass, after the app bar collapse requested
     * just before it has been applied.
     */
    private void scrollToY(final int yPos) {
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.scrollTo(0, yPos);
            }
        });
    }
    // 用來告知onScrollChange滑動是來自於外部(tab點擊)產生的
    boolean isScrollingToTab = false;
    /**
     * Besides the scroll view, this binds the app bar, the collapsing toolbar, the toolbar, the
     * info views and the curation pager. initToolbar depends on the toolbar field set here, and
     * the listener below depends on the tab bars from initTabLayouts, which fixes the order used
     * in onCreate.
     */
    private void initScrollViews() {
        nestedScrollView = (NestedScrollView) findView(R.id.nestedScrollView);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // On each scroll, the floating bar is toggled against fixedTabThreshold. Unless a
                // tab click started the scroll, the tab covering the current Y is then selected in
                // both bars. With offsets of 2280 and 3880, for example, a scrollY of 3000 selects
                // tab 1 and 4000 selects tab 2.
                if (floatingTabLayout != null) {
                    // 滑動出可視範圍
                    if (scrollY >= fixedTabThreshold && !floatingTabVisible) {
                        // 浮動頁籤出現
                        setFloatingTabVisible(true);
                    } else if (scrollY < fixedTabThreshold && floatingTabVisible) {
                        // 浮動頁籤消失
                        setFloatingTabVisible(false);
                    }
                    // 非點選滑動，同步 tab
                    if (!isScrollingToTab) {
                        // 捲到產品規格/詳細內容了
                        if (scrollY >= 0 && scrollY < getTabScrollOffset(1)) {
                            fixedTabLayout.setTabSelection(0);
                            floatingTabLayout.setTabSelection(0);
                        }
                        // 捲到權益說明了
                        else if (scrollY >= getTabScrollOffset(1) && scrollY < getTabScrollOffset(2)) {
                            fixedTabLayout.setTabSelection(1);
                            floatingTabLayout.setTabSelection(1);
                        }
                        // 捲到相關商品了
                        else if (scrollY >= getTabScrollOffset(2)) {
                            fixedTabLayout.setTabSelection(2);
                            floatingTabLayout.setTabSelection(2);
                        }
                    }
                    // 如果捲動結束在tab位置，則繼續同步tab
                    if (scrollY == targetScrollY) {
                        isScrollingToTab = false;
                    }
                }
            }
        });
        // The top is relative to the anchor's parent and is refreshed on every layout, so the
        // section offsets follow content that grows as web views load.
        findView(R.id.anchorRecommend).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                recommendAnchorTop = top;
            }
        });
        findView(R.id.anchorBenefits).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                benefitsAnchorTop = top;
            }
        });

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findView(R.id.product_coordinator_layout);
        appBarLayout = (AppBarLayout) findView(R.id.productAppBar);
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        collapsingToolbar = (CollapsingToolbarLayout) findView(R.id.product_collapsingtoolbar_toolbar_layout);
        toolbar = (Toolbar) findView(R.id.product_toolbar);
        // Created once here so onCancel can check it before the presenter ever calls onResult.
        progressDialog = AlertDialogHelper.createProgressDialog(this);
        imageInfoView = (ProductImageInfoView) findView(R.id.product_image_info_view);
        priceInfoView = (ProductPriceInfoView) findView(R.id.product_price_info_view);
        curationPager = (ViewPager) findView(R.id.vp_product_curation_content);
        // Applies the immersive status bar style using the theme's main color, or the red color
        // resource when the theme does not define one.
        StatusBarUtil.applyImmersive(this, appBarLayout, collapsingToolbar, toolbar,
                ColorUtils.getThemeColor(R.attr.main_color, getBaseContext(), R.color.red));
    }

    /**
     * Finds a web view by id and configures it for the detail sections. It disables caching,
     * enables DOM storage and JavaScript, and allows mixed content in compatibility mode on
     * Lollipop and above. The view is returned configured, or null when the id is not in the
     * layout.
     */
    private WebView setupWebView(int resId) {
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        WebView webView = (WebView) findView(resId);
        if (webView != null) {
            webView.setLayoutParams(parms);
            WebSettings webSettings = webView.getSettings();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
            // Link clicks go first through DeepLinkUtils. Any URL containing "intent" anywhere is
            // parsed as an intent URI. The parsed intent is given the BROWSABLE category and has
            // its explicit component and its selector cleared, so normal intent matching picks the
            // target. Returning true keeps the page from loading the URL itself. A parse or launch
            // failure is logged and also returns true.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.logObject("ProductContentNewActivity shouldOverrideUrlLoading url:" + url);
                    try {
                        Intent intent = DeepLinkUtils.getIntentFromUrl(ProductContentNewActivity.this,
                                url);
                        if (intent != null) {
                            view.getContext().startActivity(intent);
                            return true;
                        } else if (url.contains("intent")) {
                            Intent aIntent = Intent.parseUri(url, 0);
                            aIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            aIntent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                aIntent.setSelector(null);
                            }
                            startActivity(aIntent);
                            return true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Enabling multiple windows sends links that open new windows to onCreateWindow below
            // instead of loading them in place.
            webSettings.setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    try {
                        WebView.HitTestResult result = view.getHitTestResult();
                        String data = result.getExtra();
                        if(data != null){
                            LogUtils.logObject("ProductContentNewActivity onCreateWindow url:" + data);
                            Uri uri = Uri.parse(data);
                            Context context = view.getContext();
                            Intent intent = DeepLinkUtils.getIntentFromUrl(context, data);
                            if (intent == null && DeepLinkUtils.isOurHost(uri)) {
                                intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("url", data);
                            }
                            if(intent != null){
                                context.startActivity(intent);
                                return false;
                            }
                        }
                        WebView newWebView = new WebView(view.getContext());
                        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        return false;
                    }
                    return true;
                }
            });
            return webView;
        }
        return null;
    }

    /**
     * Shows or hides the title, divider and web view as one group, depending on whether the detail
     * URL is null or empty.
     */
    private void loadDealDetail(String dealDetail) {
        View section = findView(R.id.tvDealDetailTitle);
        WebView webView = setupWebView(R.id.wvDealDetail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ImageView divider = (ImageView) findView(R.id.dividerDealDetail);
        if (!FlyTextUtils.isNullOrEmpty(dealDetail)) {
            section.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(dealDetail);
        } else {
            section.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires the toolbar field set by initScrollViews. The title starts empty, and the offset
     * listener fills it in once the app bar collapses.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Puts the buy bar fragment into the bottom container, replacing any earlier one. A null
     * detail closes the page instead. commitAllowingStateLoss avoids the IllegalStateException a
     * normal commit throws after state has been saved, at the cost of possibly losing this
     * transaction on restore.
     */
    private void addDetailFragment(ProductSimpleDetailDTO detail) {
        try {
            if (detail != null) {
                ProductBuyBarFragment fragment = ProductBuyBarFragment.newInstance(detail, detail.getProductBehaviorType());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.bottom_container, fragment);
                ft.commitAllowingStateLoss();
            } else {
                finish();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void initPresenter() {
        presenter = new ProductContentPresenterImpl(this, ModelFactory.createProductContentModel(), ModelFactory.createProductDetailModel(), ModelFactory.createProductPriceModel(), true);
    }
    /**
     * Registered in onCreate for the "receiver_action_finish" action. The page closes when the
     * broadcast's package is this app and its "from_activity" extra names the pay, free pay or
     * Shinkong activity class.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || FlyApp.getInstance().getPackageName().equals(intent.getPackage())) {
                String from_activity = intent.getStringExtra("from_activity");
                if (from_activity.equals(PayActivity.class.getName())
                        || from_activity.equals(PayFreeActivity.class.getName())
                        || from_activity.equals(ShinkongActivity.class.getName())) {
                    finish();
                }
            }
        }
    };

    ExpandableLayout storeInfoLayout;
    RotateIconButton storeInfoButton;
    /**
     * Tracks whether the floating recommend list is open; it is flipped only by the toggle button.
     */
    boolean recommendExpanded = false;
    /**
     * Kept in step with the expandable store list by its expansion listener, not by the button
     * click, so it changes only when the layout settles fully open or fully closed.
     */
    boolean storeInfoExpanded = false;
    LinearLayout recommendFloatGroup;
    RotateIconButton recommendFloatButton;
    RecyclerView recommendFloatList;
    /**
     * Sets up the floating recommend panel when there are products and showFloat is true;
     * otherwise the panel is hidden. The toggle button switches between a collapsed state and an
     * expanded state. Collapsed means the list is gone, the height wraps, the background is
     * transparent and the group does not take clicks. Expanded means the group fills its parent,
     * shows a translucent background and is clickable, which makes it consume touches aimed at the
     * content beneath.
     */
    @Override
    public void showDealListWithStatus(ProductListDTO products, boolean showFloat) {
        recommendFloatGroup = (LinearLayout) findView(R.id.llRecommendFloatGroup);
        recommendFloatButton = (RotateIconButton) findView(R.id.btnRecommendFloat);
        recommendFloatList = (RecyclerView) findView(R.id.rvRecommendFloat);
        if (products.getTotalCount() > 0 && showFloat) {
            recommendExpanded = true;
            recommendFloatGroup.setVisibility(View.VISIBLE);
            recommendFloatGroup.setClickable(true);
            recommendFloatGroup.setFocusableInTouchMode(true);
            recommendFloatButton.setVisibility(View.VISIBLE);
            recommendFloatList.setVisibility(View.VISIBLE);
            recommendFloatList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recommendFloatList.addItemDecoration(createItemSpacing());
            recommendFloatList.setItemAnimator(new DefaultItemAnimator());
            ProductListAdapter recommendAdapter = new ProductListAdapter(this, products);
            recommendAdapter.setPositionListener(new ProductListAdapter.ProductPositionListener() {
                @Override
                public void onItemClick(int position) {
                    // The clicked position goes to presenter.setRelatedCount, the same call the
                    // recommended list uses.
                    presenter.setRelatedCount(position);
                }
            });
            recommendFloatList.setAdapter(recommendAdapter);
            recommendFloatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendExpanded) {
                        recommendExpanded = !recommendExpanded;
                        recommendFloatButton.rotateIcon(true);
                        recommendFloatList.setVisibility(View.GONE);
                        recommendFloatGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        recommendFloatGroup.setBackgroundColor(ColorUtils.getColor2(getBaseContext(), R.color.transparent));
                        recommendFloatGroup.setClickable(false);
                        recommendFloatGroup.setFocusableInTouchMode(false);
                    } else {
                        recommendExpanded = !recommendExpanded;
                        recommendFloatButton.rotateIcon(false);
                        recommendFloatList.setVisibility(View.VISIBLE);
                        recommendFloatGroup.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        recommendFloatGroup.setBackgroundColor(ColorUtils.getColor2(getBaseContext(), R.color.translucent_0_99));
                        recommendFloatGroup.setClickable(true);
                        recommendFloatGroup.setFocusableInTouchMode(true);
                    }
                }
            });
        } else {
            recommendFloatGroup.setVisibility(View.GONE);
        }
    }
    /**
     * Opens the plan detail screen with both DTOs as extras and the current theme resource.
     */
    @Override
    public void openPiinlifeDeal(ProductSimpleDetailDTO product, SubProductDTO subproduct) {
        Intent intent = new Intent(getBaseContext(), ProductPlanDetailActivity.class);
        intent.putExtra("setTheme", getThemeResId());
        intent.putExtra("product_simple_data", product);
        intent.putExtra("sub_product_data", subproduct);
        startActivity(intent);
    }
    /**
     * The dialog's only button closes the page, so a failed load always ends this screen.
     */
    @Override
    public void showLoadFailed() {
        AlertDialogHelper alert = new AlertDialogHelper(this);
        alert.setMessage(getString(R.string.error_network_connect));
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.show();
    }
    /**
     * Does nothing for a null detail. The helper is reused, or created if onCreateOptionsMenu has
     * not run yet, and it is anchored to the root view so its options route clicks back through
     * actionClickListener.
     */
    @Override
    public void shareProduct(ProductSimpleDetailDTO detail) {
        if (detail != null) {
            if (shareHelper == null) {
                shareHelper = new ShareHelper(this);
            }
            shareHelper.setDeal(detail);
            shareHelper.setAnchorView(getWindow().getDecorView().getRootView());
            shareHelper.setClickListener(actionClickListener);
            shareHelper.show4();
        }
    }
    /**
     * Updates the theme and remark first, so the theme field is current before any tab or curation
     * screen is opened. An analytics failure is logged and does not stop the page.
     */
    @Override
    public void showProductDetail(ProductDetailDTO detail) {
        updateThemeAndRemark(detail.getDealListInfo().getBehaviorType(), detail.getRemark());
        imageInfoView.setProductDetail(detail);
        priceInfoView.setProductDetail(detail);
        productName = detail.getName();
        try {
            AnalyticsTracker.sendCriteoProductView(detail);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    /**
     * The sub-product id is sent as a string, so a null id here would throw before the activity
     * starts.
     */
    @Override
    public void openFreeDeal(ProductSimpleDetailDTO detail, SubProductDTO subproduct) {
        Intent i= new Intent(getBaseContext(), PayFreeActivity.class);
        i.putExtra("setTheme", getThemeResId());
        i.putExtra("payfree.product_simple_detail", detail);
        i.putExtra("payfree.product_bid", subproduct.getId().toString());
        startActivity(i);
    }
    /**
     * Each tag is shown with a "#" prefix. A click removes every "#" from the tag text before
     * sending it to the search screen, so the search never contains the prefix.
     */
    @Override
    public void showRelatedTags(ArrayList<String> tags) {
        ProductTagView tagView = (ProductTagView) findView(R.id.tagViewRelatedTag);
        View section = findViewById(R.id.tvRelatedTagTitle);
        if (tags != null && tags.size() > 0) {
            section.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
            tagView.setStringTags("#", tags);
            tagView.setTagClickListener(new ProductTagView.OnTagClickListener() {
                @Override
                public void onTagClick(String tag) {
                    Intent intent = new Intent(ProductContentNewActivity.this, SearchActivity.class);
                    intent.putExtra("searchText", tag.replace("#", ""));
                    startActivity(intent);
                }
            });
        } else {
            section.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
        }
    }
    /**
     * Called by the presenter to close the progress dialog; it is skipped when no dialog is
     * showing.
     */
    @Override
    public void onCancel() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Adds one text row per related deal to the container, passing each index so only the first
     * row has no top margin. A null or empty list hides the title, the container and the divider.
     */
    @Override
    public void showRelatedDeals(List<RelatedDealDTO> relatedDeals) {
        LinearLayout container = (LinearLayout) findView(R.id.llRelatedDeals);
        if (!FlyTextUtils.isListEmpty(relatedDeals)) {
            View section = findViewById(R.id.tvRelatedDealsTitle);
            section.setVisibility(View.VISIBLE);
            View divider = findViewById(R.id.dividerRelatedDeals);
            divider.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
            for (int i = 0; i < relatedDeals.size(); i++) {
                container.addView(createRelatedDealView(relatedDeals.get(i), i));
            }
        } else {
            findViewById(R.id.tvRelatedDealsTitle).setVisibility(View.GONE);
            findViewById(R.id.llRelatedDeals).setVisibility(View.GONE);
            findViewById(R.id.dividerRelatedDeals).setVisibility(View.GONE);
        }
    }
    /**
     * Removes earlier rows before building new ones, so repeated calls replace the list rather
     * than add to it. A null list and an empty list both hide the section.
     */
    @Override
    public void showSubProducts(List<SubProductDTO> subProducts) {
        LinearLayout container = (LinearLayout) findView(R.id.llProductProgramme);
        View section = findViewById(R.id.tvProductProgrammeTitle);
        View rocket = findViewById(R.id.ivProductProgramme);

        container.removeAllViews();

        int subProductSize = subProducts == null ? 0 : subProducts.size();
        if (subProducts != null && subProductSize > 0) {
            container.setVisibility(View.VISIBLE);
            section.setVisibility(View.VISIBLE);
            rocket.setVisibility(View.VISIBLE);
            for (int i = 0; i < subProductSize; i++) {
                container.addView(createSubProductView(i, subProducts.get(i)));
            }
        } else {
            container.setVisibility(View.GONE);
            section.setVisibility(View.GONE);
            rocket.setVisibility(View.GONE);
        }
    }
    /**
     * Request code for ProductTabActivity; onActivityResult matches it to read back the
     * "kev_product_simple_data" extra.
     */
    static final int ProductTabRequest = 109;
    /**
     * Uses the theme field updated by showProductDetail and waits for a result so a changed
     * product can be shown on return.
     */
    @Override
    public void openProductTab(int tabIndex, ArrayList<ProductTabDTO> tabList, ProductSimpleDetailDTO productSimpleDetailDTO) {
        Intent intent = new Intent(this, ProductTabActivity.class);
        intent.putExtra("setTheme", theme);
        intent.putExtra("tab_index", tabIndex);
        intent.putExtra("tab_list_data", tabList);
        intent.putExtra("kev_product_simple_data", productSimpleDetailDTO);
        startActivityForResult(intent, ProductTabRequest);
    }
    /**
     * Fills the horizontal history list only when it has items; a null or empty history leaves the
     * views as the layout defines them. An item click passes its position to
     * presenter.setSortOrder.
     */
    @Override
    public void showBrowsingHistory(List<ProductHistoryItem> productHistory) {
        LogUtils.logObject(productHistory != null
                ? "aaa showHistoryProduct = " + productHistory.size()
                : "aaa showHistoryProduct = 0");
        if (productHistory != null && productHistory.size() > 0) {
            findView(R.id.tvHistoryTitle).setVisibility(View.VISIBLE);
            RecyclerView recycleHistoryProduct = (RecyclerView) findView(R.id.rvHistory);
            recycleHistoryProduct.setVisibility(View.VISIBLE);
            recycleHistoryProduct.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recycleHistoryProduct.addItemDecoration(createItemSpacing());
            recycleHistoryProduct.setItemAnimator(new DefaultItemAnimator());
            RecommendListAdapter adapter = new RecommendListAdapter(this, productHistory);
            adapter.setPositionListener(new RecommendListAdapter.RecommendPositionListener() {
                @Override
                public void onItemClick(int position) {
                    presenter.setSortOrder(position);
                }
            });
            recycleHistoryProduct.setAdapter(adapter);
        }
    }
    @Override
    public void openPurchaseDeal(ProductSimpleDetailDTO detail, SubProductDTO subproduct) {
        Intent i= new Intent(getBaseContext(), PayActivity.class);
        i.putExtra("setTheme", getThemeResId());
        i.putExtra("pay.product_simple_detail", detail);
        i.putExtra("pay.product_bid", subproduct.getId().toString());
        startActivity(i);
    }
    @Override
    public Resources getResources2() {
        return getResources();
    }
    /**
     * Forwards the clicked curation to the presenter, which may answer by calling
     * showRelatedCurations.
     */
    private RelatedCurationPagerAdapter.OnCurationClickListener curationClickListener = new RelatedCurationPagerAdapter.OnCurationClickListener() {
        @Override
        public void onCurationClick(View v, RelatedCurationDTO curationItem) {
            presenter.showRelatedCuration(curationItem);
        }
    };
    /**
     * Request code 110 is matched in onActivityResult to read back "key_product_simple_data". The
     * transition makes the new screen slide in while this one stays still.
     */
    @Override
    public void showRelatedCurations(String imgUrl, ProductSimpleDetailDTO product, int curationType, int eventId, ArrayList<RelatedCurationDTO> otherCuration) {
        Intent i = new Intent(this, CashCouponDiscountActivity.class);
        i.putExtra("setTheme", theme);
        i.putExtra("key_top_imgurl", imgUrl);
        i.putExtra("key_product_simple_data", product);
        i.putExtra("key_select_curation_type", curationType);
        i.putExtra("key_select_curation_eventid", eventId);
        i.putExtra("key_other_curation_info", otherCuration);
        startActivityForResult(i, 110);
        overridePendingTransition(R.anim.ymove_in, R.anim.ymove_no_out);
    }
    /**
     * A null detail makes addDetailFragment close the page.
     */
    @Override
    public void showSimpleDetail(ProductSimpleDetailDTO detail) {
        addDetailFragment(detail);
    }
    /**
     * Opens a fresh instance of this page for the history item's bid.
     */
    @Override
    public void openBrowsingHistory(ProductHistoryItem productHistoryItem) {
        Intent intent = new Intent(getBaseContext(), ProductContentNewActivity.class);
        intent.putExtra("bid", productHistoryItem.getBid().toString());
        startActivity(intent);
    }
    @Override
    public void openGuessLikeDeal(ProductDTO product) {
        openRecommendedDeal(product);
    }
    /**
     * When isCoverDialog is false, a new progress dialog is created, stored and shown. When it is
     * true, the dialog stored in the field is dismissed if it is showing.
     */
    @Override
    public void onResult(String msg, boolean isCoverDialog) {
        if (!isCoverDialog) {
            progressDialog = AlertDialogHelper.createProgressDialog(this);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Both bars get the same three labels in the same order, so positions 0 to 2 mean the same
     * section in each bar and in scrollToTab. Each tab DTO is then routed by type to its section;
     * types without a case are skipped.
     */
    @Override
    public void showProductTabs(ArrayList<ProductTabDTO> tabList) {
        ProductTabLayout.TabItem list = floatingTabLayout.createTab();
        list.setText("詳細內容");
        floatingTabLayout.addTab(list);
        ProductTabLayout.TabItem rights = floatingTabLayout.createTab();
        rights.setText("權益說明");
        floatingTabLayout.addTab(rights);
        ProductTabLayout.TabItem recommendation = floatingTabLayout.createTab();
        recommendation.setText("相關商品");
        floatingTabLayout.addTab(recommendation);

        ProductTabLayout.TabItem dealDetail = fixedTabLayout.createTab();
        dealDetail.setText("詳細內容");
        fixedTabLayout.addTab(dealDetail);
        ProductTabLayout.TabItem userRights = fixedTabLayout.createTab();
        userRights.setText("權益說明");
        fixedTabLayout.addTab(userRights);
        ProductTabLayout.TabItem recommend = fixedTabLayout.createTab();
        recommend.setText("相關商品");
        fixedTabLayout.addTab(recommend);

        // ArrayList.clone is a shallow copy, so the loop iterates over its own list while sharing
        // the same tab objects.
        ArrayList<ProductTabDTO> tabs = (ArrayList<ProductTabDTO>) tabList.clone();
        int size = tabs.size();
        for ( int i=0; i < size; i++ ) {
            ProductTabDTO tab = tabs.get(i);
            switch (tab.getTabType()) {
                case WebView:
                    loadDealDetail(tab.getUrl());
                    break;
                case StoreList:
                    showStoreInfo(tab.getStoreList());
                    break;
                case WebViewWithTag:
                    // 權益說明
                    showUserRightsTab(tab);
                    break;
            }
        }
    }
    /**
     * Same show or hide group as loadDealDetail, using the spec title, divider and web view.
     */
    @Override
    public void showProductSpec(String url) {
        View section = findViewById(R.id.tvProductSpecTitle);
        WebView webView = setupWebView(R.id.wvProductSpec);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ImageView divider = (ImageView) findView(R.id.dividerProductSpec);
        if (!FlyTextUtils.isNullOrEmpty(url)) {
            section.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            section.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }
    }
    /**
     * The adapter and scroller are built only on the first call; later calls keep the adapter made
     * from the first list and only reapply size, page and listener. Visibility follows
     * showAutoScroll, but auto scroll itself still needs at least two pages.
     */
    @Override
    public void showRelatedCurationList(boolean showAutoScroll, ArrayList<RelatedCurationDTO> curations) {
        curationPager.setVisibility(showAutoScroll ? View.VISIBLE : View.GONE);
        if (curationAdapter == null) {
            curationAdapter = new RelatedCurationPagerAdapter(this, curations);
            curationScroller = new AutoScrollHandler(curationPager);
            curationAdapter.setClickListener(curationClickListener);
        }
        // 設定 px 尺寸
        LinearLayout.LayoutParams adjustParam = (LinearLayout.LayoutParams) curationPager.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The height keeps a fixed ratio to the screen width; for example, 1080 px wide gives 1080
        // / 320 * 70 = 236.25, stored as 236.
        adjustParam.height = (int) (dm.widthPixels
                / 320.0F
                * 70.0F);
        curationPager.setLayoutParams(adjustParam);
        curationPager.setAdapter(curationAdapter);
        curationPager.setCurrentItem(0);
        curationPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int value) {
                // ViewPager states: idle (0) resumes auto scroll, and dragging (1) falls through
                // to settling (2), both of which stop it, so auto scroll never fights the user's
                // swipe.
                switch (value) {
                    case 0:
                        startCurationAutoScroll();
                        break;
                    case 1:

                    case 2:
                        stopCurationAutoScroll();
                        break;
                }
            }
        });
        startCurationAutoScroll();
    }
    /**
     * Fills the guess-like list only when the total count is positive. An item click passes its
     * position to presenter.setTabIndex.
     */
    @Override
    public void showGuessLikeList(ProductListDTO products) {
        LogUtils.logObject("aaa showAlsoLike = " + products.getTotalCount());
        if (products.getTotalCount() > 0) {
            findView(R.id.tvAlsoLikeTitle).setVisibility(View.VISIBLE);
            findViewById(R.id.ivAlsoLike).setVisibility(View.VISIBLE);
            RecyclerView recycleAlsoLike = (RecyclerView) findView(R.id.rvAlsoLike);
            recycleAlsoLike.setVisibility(View.VISIBLE);
            recycleAlsoLike.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recycleAlsoLike.addItemDecoration(createItemSpacing());
            recycleAlsoLike.setItemAnimator(new DefaultItemAnimator());
            ProductListAdapter adapter = new ProductListAdapter(this, products);
            adapter.setPositionListener(new ProductListAdapter.ProductPositionListener() {
                @Override
                public void onItemClick(int position) {
                    presenter.setTabIndex(position);
                }
            });
            recycleAlsoLike.setAdapter(adapter);
        }
    }
    /**
     * Both child screens return a product simple detail, under "kev_product_simple_data" for the
     * tab screen and "key_product_simple_data" for the curation screen, and it is sent back to the
     * presenter. Each request code is also mapped through AnywhereDoorEnum, where a Facebook login
     * that was not cancelled repeats the Facebook share. Any exception is logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == ProductTabRequest && data != null) {
                ProductSimpleDetailDTO product = (ProductSimpleDetailDTO) data.getSerializableExtra("kev_product_simple_data");
                if (product != null)
                    presenter.showProductDetail(product);
            }
            else if (requestCode == 110 && data != null) {
                ProductSimpleDetailDTO product = (ProductSimpleDetailDTO) data.getSerializableExtra("key_product_simple_data");
                if (product != null)
                    presenter.showProductDetail(product);
            }
            switch (AnywhereDoorEnum.getKey(requestCode)) {
                case LoginFacebookActivity: // FB登入
                    if (resultCode != RESULT_CANCELED) {
                        presenter.showPage(R.id.share_fb);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    @Override
    public void onBackPressed() {

        // When the page was started with the "is_external" extra, the home screen is started
        // before this one finishes, so leaving the page lands on home.
        if (getIntent() != null && getIntent().hasExtra("is_external")) {
            startActivity(new Intent(this, HomeActivity.class));
        }

        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialization order matters: the tab bars must exist before the scroll listener and
        // toolbar setup use them, and the presenter must exist before showTitle.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.product_activity_new);
        initTabLayouts();
        initScrollViews();
        initToolbar();
        productBid = getIntent().getStringExtra("bid");
        initPresenter();
        presenter.showTitle(productBid);

        try {
            // Registration failures are logged rather than thrown. onDestroy then catches the
            // unregister error that follows from a failed registration.
            IntentFilter filters = new IntentFilter();
            filters.addAction("receiver_action_finish");
            // the finish broadcast comes from this app only
            if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(finishReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
            else registerReceiver(finishReceiver, filters);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Sends the page view together with the "external_url" extra, which is null when the page
        // was opened from inside the app.
        AnalyticsTracker.sendAppViewWithData("檔次內頁", getIntent().getStringExtra("external_url"));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_content_action, menu);
        // Makes sure a share helper exists for shareVia even before shareProduct has run.
        if(shareHelper == null){
            shareHelper = new ShareHelper(this);
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        // Each release step runs inside one try block, so an error, such as unregisterReceiver
        // throwing IllegalArgumentException for a receiver that was never registered, is logged
        // and the remaining steps are skipped.
        super.onDestroy();
        try {
            if (curationAdapter != null) curationAdapter.release();
            if (curationScroller != null) {
                curationScroller.release();
                curationScroller = null;
            }
            presenter.onComplete();
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The share item calls presenter.hideLoading and then falls through to the superclass
            // handler, because this case does not return.
            case R.id.action_share:
                presenter.hideLoading();
                break;
            // The up button goes through onBackPressed so pages opened externally still return to
            // home.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the curation pager from changing pages while the screen is not visible.
        stopCurationAutoScroll();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Applies the fade transition each time the page comes back, and restarts auto scroll when
        // the curation pager has at least two pages.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startCurationAutoScroll();
    }
    @Override
    public void shareVia(int id) {
        // Relies on shareHelper created in onCreateOptionsMenu or shareProduct.
        shareHelper.onShareClicked(id);
    }
    @Override
    public void openRecommendedDeal(ProductDTO product) {
        // Opens a new instance of this page keyed by the product's id string.
        Intent intent = new Intent(this, ProductContentNewActivity.class);
        intent.putExtra("bid", product.getId().toString());
        startActivity(intent);
    }
    @Override
    public void showRecommendedList(ProductListDTO products) {
        LogUtils.logObject("aaa showProductRecommends = " + products.getTotalCount());
        if (products.getTotalCount() > 0) {
            RecyclerView recycleUserRecommendProduct = (RecyclerView) findView(R.id.rvRecommend);
            recycleUserRecommendProduct.setVisibility(View.VISIBLE);
            findView(R.id.tvRecommendTitle).setVisibility(View.VISIBLE);
            findViewById(R.id.ivRecommend).setVisibility(View.VISIBLE);
            recycleUserRecommendProduct.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recycleUserRecommendProduct.addItemDecoration(createItemSpacing());
            recycleUserRecommendProduct.setItemAnimator(new DefaultItemAnimator());
            ProductListAdapter adapter = new ProductListAdapter(this, products);
            adapter.setPositionListener(new ProductListAdapter.ProductPositionListener() {
                @Override
                public void onItemClick(int position) {
                    presenter.setRelatedCount(position);
                }
            });
            recycleUserRecommendProduct.setAdapter(adapter);
        }
    }
    /**
     * The Piin behavior type selects the Piin theme and always hides the remark block. Any other
     * type selects the base theme and shows the remark only when it is non-empty. The early return
     * after showing keeps the hiding code below from undoing it.
     */
    private void updateThemeAndRemark(int behaviorType, String remark) {
        TextView tv17Say = (TextView) findView(R.id.tvWhat17Say);
        if (behaviorType == BehaviorTypeEnum.Piin.getTypeId()) {
            theme = R.style.AppPiinTheme;
        } else {
            theme = R.style.AppBaseTheme;
            if (!FlyTextUtils.isNullOrEmpty(remark)) {
                findViewById(R.id.tvWhat17SayTitle).setVisibility(View.VISIBLE);
                findViewById(R.id.ivWhat17Say).setVisibility(View.VISIBLE);
                tv17Say.setVisibility(View.VISIBLE);
                tv17Say.setText(remark);
                return;
            }
        }
        findViewById(R.id.tvWhat17SayTitle).setVisibility(View.GONE);
        findViewById(R.id.ivWhat17Say).setVisibility(View.GONE);
        tv17Say.setVisibility(View.GONE);
    }
    /**
     * With stores present, each store is added to the expandable layout with space12 side margins.
     * The button toggles the layout based on the last settled state. A null or empty list hides
     * the title and the layout, and also hides the rights divider.
     */
    private void showStoreInfo(List<PponStore> storeList) {
        if (storeList != null && storeList.size() > 0) {
            View section = findView(R.id.tvStoreInfoTitle);
            section.setVisibility(View.VISIBLE);
            storeInfoLayout = (ExpandableLayout) findView(R.id.expandableLayoutStoreInfo);
            storeInfoLayout.setVisibility(View.VISIBLE);
            storeInfoLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction, int state) {
                    // 3 為完全展開、0 為完全收合，其餘狀態不處理
                    switch (state) {
                        case 0:
                            storeInfoExpanded = false;
                            storeInfoButton.rotateIcon(false);
                            break;
                        case 3:
                            storeInfoExpanded = true;
                            storeInfoButton.rotateIcon(true);
                            break;
                        default:
                            break;
                    }
                }
            });
            // The button is assigned after the expansion listener is registered; the listener uses
            // it only when an expansion update arrives.
            storeInfoButton = (RotateIconButton) storeInfoLayout.findViewById(R.id.btnStoreInfo);
            storeInfoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (storeInfoExpanded) {
                        storeInfoLayout.collapse();
                    } else {
                        storeInfoLayout.expand();
                    }
                }
            });
            // Sets the icon to match the current flag, which is false unless an earlier expansion
            // set it.
            storeInfoButton.rotateIcon(storeInfoExpanded);
            int spacing = this.getResources().getDimensionPixelSize(R.dimen.space12);
            for (PponStore store : storeList) {
                ProductStoreView storeView = new ProductStoreView(getBaseContext(), 0);
                storeView.setStore(store);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(spacing, 0, spacing, 0);
                storeInfoLayout.addView(storeView, params);
            }
        } else {
            findView(R.id.tvStoreInfoTitle).setVisibility(View.GONE);
            findView(R.id.expandableLayoutStoreInfo).setVisibility(View.GONE);
            findView(R.id.dividerUserRightsAndBenefits).setVisibility(View.GONE);
        }
    }
    /**
     * Fills the rights sub-tags and web view from the tab. The tag box is first shown or hidden by
     * list size, but the URL check below sets the same box visible or gone again, so its final
     * state follows whether the URL is empty.
     */
    private void showUserRightsTab(ProductTabDTO tab) {
        ArrayList<String> subTags = tab.getTagList();
        ProductTagView tagView = (ProductTagView) findView(R.id.subtag_box);
        if (subTags != null) {
            tagView.setVisibility(subTags.size() == 0 ? View.GONE : View.VISIBLE);
            tagView.setStringTags(subTags);
        }
        WebView webView = setupWebView(R.id.wvUserRightsAndBenefits);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ImageView divider = (ImageView) findView(R.id.dividerUserRightsAndBenefits);
        if (!FlyTextUtils.isNullOrEmpty(tab.getUrl())) {
            findViewById(R.id.tvUserRightsAndBenefitsTitle).setVisibility(View.VISIBLE);
            findViewById(R.id.subtag_box).setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(tab.getUrl());
        } else {
            findViewById(R.id.tvUserRightsAndBenefitsTitle).setVisibility(View.GONE);
            findViewById(R.id.subtag_box).setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }
    }
    @Override
    public void showTopBanner(String topBannerUrl) {
        ImageView topBanner = (ImageView) findViewById(R.id.ivTopBanner);
        if(!FlyTextUtils.isNullOrEmpty(topBannerUrl)) {
            topBanner.setVisibility(View.VISIBLE);
            (new ImageLoader()).loadUrlSimple(getBaseContext(), topBannerUrl, topBanner, R.drawable.full_img_loading, false);
        } else {
            topBanner.setVisibility(View.GONE);
        }
    }
}
