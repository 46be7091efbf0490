/*
 * Shows one product's detail screen, chosen by the "bid" intent extra, and serves as the view for
 * a ProductContentPresenterImpl created in onCreate. The presenter pushes data back through the
 * ProductContentView2 callbacks, which fill the image, price, tab, curation carousel,
 * recommendation and related-deal sections, while taps and share choices are forwarded to the
 * presenter. Related and recommended deals open new instances of this activity, and the tab and
 * curation screens are started for a result whose product data goes back to the presenter. The
 * carousel's auto-scroll follows resume, pause and destroy.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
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
import com.cysario.fly.deal.product.view.ProductTabItemView;
import com.cysario.fly.event.cashcoupon.CashCouponDiscountActivity;
import com.cysario.fly.history.product.ProductHistoryItem;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pay.PayActivity;
import com.cysario.fly.pay.PayFreeActivity;
import com.cysario.fly.pay.model.SubProductDTO;
import com.cysario.fly.shinkong.ShinkongActivity;
import com.cysario.fly.utility.ShareHelper;
import com.cysario.fly.widget.AutoScrollHandler;
import com.cysario.fly.widget.WrapHeightGridView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class ProductContentActivity extends FlyBaseActivity implements ProductContentView2 {

    /**
     * Set by applyTheme from the deal's behavior type and passed as the "setTheme" extra to the
     * tab and curation screens.
     */
    private int theme = R.style.AppBaseTheme;

    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private ProductImageInfoView imageInfoView;
    private ProductPriceInfoView priceInfoView;
    private ViewPager viewPager;
    private TextView subscriptionTitle;
    private TextView relatedDealsTitle;
    private TextView whatSayTitle;
    private TextView subscriptionText;
    private TextView whatSayText;
    private TextView recommendTitle;

    private LinearLayout tabLayout;
    private WrapHeightGridView recommendGrid;
    private LinearLayout relatedDealsLayout;

    /**
     * Created once, on the first showRelatedCurationList call, together with curationAutoScroller;
     * later calls reuse both.
     */
    private RelatedCurationPagerAdapter curationAdapter;
    /**
     * Null until the carousel is first shown and again after onDestroy releases it, so pause and
     * resume check it first.
     */
    private AutoScrollHandler curationAutoScroller;
    /**
     * Created in bindViews so onCancel has a dialog to check even before loading starts; onResult
     * replaces it with a new dialog each time loading begins.
     */
    private ProgressDialog progressDialog;

    private ProductContentView presenter;
    /**
     * Created lazily in onCreateOptionsMenu; shareProduct and shareVia dereference it, so they
     * depend on the options menu having been built.
     */
    private ShareHelper sharePopup;
    private String bid;
    private String productName;

    /**
     * Clicks inside the share popup are reported by view id, and the presenter maps that id to the
     * page or share target to open.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            presenter.showPage(v.getId());
        }
    };

    /**
     * Runs on every app bar offset change, so the title follows the scrim as the header collapses
     * or expands.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Show the product name only when the collapsed scrim is opaque
            if (collapsingToolbar.getContentScrim().getOpacity() == PixelFormat.OPAQUE) {
                getSupportActionBar().setTitle(productName);
            } else {
                getSupportActionBar().setTitle("");
            }
        }
    };

    /**
     * Shared by every related-deal row; each row's tag holds the bid that createRelatedDealView
     * stored.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String bid = (String) v.getTag();
            // Rows with a null or empty bid do nothing; otherwise a new instance of this activity
            // opens on that product above the current one.
            if (!FlyTextUtils.isNullOrEmpty(bid)) {
                Intent intent = new Intent(ProductContentActivity.this, ProductContentActivity.class);
                intent.putExtra("bid", bid);
                startActivity(intent);
            }
        }
    };

    /**
     * Closes this screen when a "receiver_action_finish" broadcast names the pay, pay-free or
     * Shinkong activity in its from_activity extra.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast passes only when its explicit package equals this app's package; an
            // intent with no package set compares unequal and is ignored.
            if (intent != null &&
                    !FlyApp.getInstance().getPackageName().equals(intent.getPackage())) {
                return;
            }
            String activityName = intent.getStringExtra("from_activity");
            // Any other from_activity value leaves this screen open.
            if (activityName.equals(PayActivity.class.getName()) ||
                    activityName.equals(PayFreeActivity.class.getName()) ||
                    activityName.equals(ShinkongActivity.class.getName())) {
                finish();
            }
        }
    };

    @Override
    public void showSimpleDetail(ProductSimpleDetailDTO simpleData) {
        showBottomFragment(simpleData);
    }

    /**
     * Replaces whatever is in bottom_container with a buy bar built from the simple detail and its
     * behavior type; a null detail finishes the activity instead.
     */
    private void showBottomFragment(ProductSimpleDetailDTO simpleDetail){

        try {
            if (simpleDetail != null) {
                ProductBuyBarFragment fragment = ProductBuyBarFragment.newInstance(simpleDetail, simpleDetail.getProductBehaviorType());
                androidx.fragment.app.FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
                manager.replace(R.id.bottom_container, fragment);
                // Allowing state loss avoids an IllegalStateException when the presenter answers
                // after the activity's state was saved, at the cost that the change may not
                // survive a restore.
                manager.commitAllowingStateLoss();
            } else {
                finish();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onResult(String errorMessage, boolean isFinish) {
        // isFinish false means loading started, so a fresh progress dialog is created and shown;
        // true dismisses whichever dialog the field holds. The errorMessage argument is not read
        // here.
        if (!isFinish) {
            progressDialog = AlertDialogHelper.createProgressDialog(ProductContentActivity.this);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onCancel() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProductDetail(ProductDetailDTO detailInfo) {
        // Theme and section visibility are settled first, from the deal list info's behavior type,
        // before the image and price views are filled.
        applyTheme(detailInfo.getDealListInfo().getBehaviorType());

        imageInfoView.setProductDetail(detailInfo);
        priceInfoView.setProductDetail(detailInfo);

        subscriptionText.setText(detailInfo.getCouponEventName());

        whatSayText.setText(detailInfo.getRemark());

        // Stored for appBarOffsetListener, which shows it once the collapsing scrim becomes
        // opaque.
        productName = detailInfo.getName();
        // The analytics call is wrapped so a tracking failure is only logged and does not
        // interrupt showing the detail.
        try {
            AnalyticsTracker.sendCriteoProductView(detailInfo);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Piin deals get the Piin theme and hide the subscription and remark sections; any other type
     * restores the base theme and shows them, so a later call fully switches state. Only the
     * stored theme id changes; the current window theme is not reapplied.
     */
    private void applyTheme(int behaviorType){

        if (behaviorType == BehaviorTypeEnum.Piin.getTypeId()) {
            this.theme = R.style.AppPiinTheme;
            this.subscriptionTitle.setVisibility(View.GONE);
            this.subscriptionText.setVisibility(View.GONE);
            this.whatSayTitle.setVisibility(View.GONE);
            this.whatSayText.setVisibility(View.GONE);
        } else {
            this.theme = R.style.AppBaseTheme;
            this.subscriptionTitle.setVisibility(View.VISIBLE);
            this.subscriptionText.setVisibility(View.VISIBLE);
            this.whatSayTitle.setVisibility(View.VISIBLE);
            this.whatSayText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showDealListWithStatus(ProductListDTO list, boolean isLoadMore) {

    }

    @Override
    public void showGuessLikeList(ProductListDTO list) {

    }

    /**
     * Called on pause and while the user drags or the pager settles.
     */
    private void pauseCarousel() {
        if (this.curationAutoScroller != null) {
            this.curationAutoScroller.stop();
        }
    }

    /**
     * Auto-scroll restarts only when the pager has an adapter with more than one page; a single
     * curation stays still, while two or more rotate.
     */
    private void resumeCarousel() {
        if (this.curationAutoScroller != null) {
            if (this.viewPager.getAdapter() != null && this.viewPager.getAdapter().getCount() > 1) {
                this.curationAutoScroller.start();
            }
        }
    }

    @Override
    public void showTopBanner(String content) {

    }

    @Override
    public void showRelatedCurationList(boolean isHide, ArrayList<RelatedCurationDTO> records) {
        viewPager.setVisibility(isHide ? View.VISIBLE : View.GONE);
        if (this.curationAdapter == null) {
            this.curationAdapter = new RelatedCurationPagerAdapter(this, records);
            this.curationAutoScroller = new AutoScrollHandler(viewPager);
            this.curationAdapter.setClickListener(new RelatedCurationPagerAdapter.OnCurationClickListener() {
                @Override
                public void onCurationClick(View view, RelatedCurationDTO viewData) {
                    presenter.showRelatedCuration(viewData);
                }
            });
        }
        // The pager height scales with screen width at a 320:70 ratio; a 1080-pixel-wide screen
        // gives 1080 / 320 * 70 = 236.25, truncated to 236 pixels. The cast expects the pager's
        // parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        params.height = (int) (dm.widthPixels / 320f * 70f);
        viewPager.setLayoutParams(params);
        this.viewPager.setAdapter(this.curationAdapter);
        // Each call resets the carousel to its first page.
        this.viewPager.setCurrentItem(0);
        // Dragging or settling pauses auto-scroll so it does not move pages under the user's
        // finger, and returning to idle resumes it under the same more-than-one-page rule.
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state){
                    case ViewPager.SCROLL_STATE_DRAGGING:
                    case ViewPager.SCROLL_STATE_SETTLING:
                        pauseCarousel();
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        resumeCarousel();
                        break;
                }
            }
        });
        // Starts auto-scroll at once when there are enough pages, without waiting for a scroll
        // event.
        resumeCarousel();
    }

    /**
     * Rebuilds the tab row from scratch; each item's click sends its zero-based index to the
     * presenter, which decides what opens.
     */
    @Override
    public void showProductTabs(ArrayList<ProductTabDTO> list) {
        int position = 0;
        // The last item hides its divider line: for three tabs maxPosition is 2, so only the third
        // hides it, and an empty list gives -1 and adds no items.
        final int maxPosition = list.size() - 1;
        tabLayout.removeAllViews();
        for (ProductTabDTO title : list) {

            ProductTabItemView itemView = new ProductTabItemView(ProductContentActivity.this);

            itemView.setTabTitle(title.getTitle());
            if (position == maxPosition) {
                itemView.setLineHidden(true);
            }

            // Copied into a final local so each listener keeps the index of its own tab.
            final int onTabClickPosition = position;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.setSelectedIndex(onTabClickPosition);
                }
            });

            tabLayout.addView(itemView);
            position++;
        }
    }

    @Override
    public void showRelatedTags(ArrayList<String> hightLights) {

    }

    @Override
    public void openPiinlifeDeal(ProductSimpleDetailDTO simpleDetail, SubProductDTO productDTO) {

    }

    @Override
    public void openFreeDeal(ProductSimpleDetailDTO simpleDetail, SubProductDTO productDTO) {

    }

    @Override
    public void showSubProducts(List<SubProductDTO> subProducts) {

    }

    @Override
    public void openPurchaseDeal(ProductSimpleDetailDTO simpleData, SubProductDTO dto) {

    }

    @Override
    public void openGuessLikeDeal(ProductDTO product) {

    }

    @Override
    public void openBrowsingHistory(ProductHistoryItem item) {

    }

    @Override
    public void showBrowsingHistory(List<ProductHistoryItem> productHistoryItems) {

    }

    @Override
    public void showRecommendedList(ProductListDTO productListDTO) {
        // The title is only made visible here and never hidden, so with a zero count it keeps
        // whatever visibility the layout gave it.
        if (productListDTO.getTotalCount() > 0) {
            recommendTitle.setVisibility(View.VISIBLE);
        }

        // A new adapter is set on every call, replacing any earlier list.
        ProductGridAdapter adapter = new ProductGridAdapter(this, productListDTO);
        recommendGrid.setAdapter(adapter);
        recommendGrid.setFocusable(false);
        recommendGrid.setFocusableInTouchMode(false);

        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the clicked position is handed to the presenter; no product is opened
                // directly here.
                presenter.setRelatedCount(position);
            }
        });
    }

    /**
     * Builds one clickable row for a related deal: the bid goes into the tag for tagClickListener,
     * and marginIndex 0 gets no top margin while every later row gets space10 above it.
     */
    private TextView createRelatedDealView(RelatedDealDTO relatedDeal, int marginIndex) {

        TextView view = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.space10);
        // The dimension is read already converted to pixels, so it is applied with
        // COMPLEX_UNIT_PX; the default unit, scaled pixels, would scale it a second time.
        float textSize = getResources().getDimensionPixelSize(R.dimen.typo_font_14);
        params.setMargins(0, marginIndex == 0 ? 0 : margin, 0, 0);
        view.setLayoutParams(params);
        view.setText(relatedDeal.getDealName());
        view.setTag(relatedDeal.getBid());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(ColorUtils.getColor3(R.color.blue_1c57ff));
        view.setOnClickListener(tagClickListener);

        return view;
    }

    @Override
    public void showRelatedDeals(List<RelatedDealDTO> relatedDeals) {
        // A null or empty list hides the whole section; otherwise one row per deal is added in
        // list order.
        if (!FlyTextUtils.isListEmpty(relatedDeals)) {
            relatedDealsTitle.setVisibility(View.VISIBLE);
            relatedDealsLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < relatedDeals.size(); i++) {
                RelatedDealDTO relatedDeal = relatedDeals.get(i);
                TextView view = createRelatedDealView(relatedDeal, i);
                relatedDealsLayout.addView(view);
            }
        } else {
            relatedDealsTitle.setVisibility(View.GONE);
            relatedDealsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProductSpec(String productUrlByE7Url) {

    }

    /**
     * Exposes the activity's resources through the view interface for callers that hold only that
     * interface.
     */
    @Override
    public Resources getResources2() {
        return getResources();
    }

    @Override
    public void shareProduct(ProductSimpleDetailDTO simpleDetail) {
        // A null detail does nothing; otherwise the popup gets bid, name and coupon event name, is
        // anchored to the window's root view and wired to actionClickListener before it shows.
        if (simpleDetail != null) {
            this.sharePopup.setShareInfo(simpleDetail.getBid(), simpleDetail.getProductName(), simpleDetail.getProductCouponEventName());
            this.sharePopup.setAnchorView(getWindow().getDecorView().getRootView());
            this.sharePopup.setClickListener(actionClickListener);
            this.sharePopup.show4();
        }
    }

    @Override
    public void openRecommendedDeal(ProductDTO product) {
        // Opens another instance of this activity for the recommended product, passing its id as
        // the bid string.
        Intent intent = new Intent(ProductContentActivity.this, ProductContentActivity.class);
        intent.putExtra("bid", product.getId().toString());
        startActivity(intent);
    }

    @Override
    public void showLoadFailed() {
        // The dialog's single button finishes this activity.
        AlertDialogHelper dialog = new AlertDialogHelper(this);
        dialog.setMessage(getString(R.string.error_network_connect));
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void shareVia(int position) {
        sharePopup.onShareClicked(position);
    }

    /**
     * Starts the curation screen for request code 110, which onActivityResult reads back; the
     * slide-in animation replaces the default transition.
     */
    @Override
    public void showRelatedCurations(String color, ProductSimpleDetailDTO product, int selectedType, int selectedId, ArrayList<RelatedCurationDTO> curationRecords) {
        Intent intent = new Intent(ProductContentActivity.this, CashCouponDiscountActivity.class);
        intent.putExtra("setTheme", theme);
        intent.putExtra("key_top_imgurl", color);
        intent.putExtra("key_product_simple_data", product);
        intent.putExtra("key_select_curation_type", selectedType);
        intent.putExtra("key_select_curation_eventid", selectedId);
        intent.putExtra("key_other_curation_info", curationRecords);
        startActivityForResult(intent, 110);
        overridePendingTransition(R.anim.ymove_in, R.anim.ymove_no_out);
    }

    /**
     * Starts the tab screen for request code 109; onActivityResult reads the same simple-data key
     * from its result.
     */
    @Override
    public void openProductTab(int selectedTabIndex, ArrayList<ProductTabDTO> tabs, ProductSimpleDetailDTO simpleData) {
        Intent intent = new Intent(ProductContentActivity.this, ProductTabActivity.class);
        intent.putExtra("setTheme", theme);
        intent.putExtra("tab_index", selectedTabIndex);
        intent.putExtra("tab_list_data", tabs);
        intent.putExtra("kev_product_simple_data", simpleData);
        startActivityForResult(intent, 109);
    }

    /**
     * Views must be bound before the toolbar is set up, and the presenter must exist before
     * showTitle asks it to load the product for bid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.product_activity);
        bindViews();
        setupToolbar();

        // A missing extra leaves bid null, and that null is passed on to the presenter.
        bid = getIntent().getStringExtra("bid");
        initPresenter();
        presenter.showTitle(bid);

        // Registration failures are logged and the screen carries on without the finish broadcast.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("receiver_action_finish");
            // the finish broadcast comes from this app only
            if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(finishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else registerReceiver(finishReceiver, intentFilter);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Records a screen view together with any external_url extra the activity was launched
        // with.
        AnalyticsTracker.sendAppViewWithData("\u6a94\u6b21\u5167\u9801", getIntent().getStringExtra("external_url"));
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initPresenter() {
        presenter = new ProductContentPresenterImpl(this, ModelFactory.createProductContentModel(), ModelFactory.createProductDetailModel(), ModelFactory.createProductPriceModel(), false);
    }

    /**
     * Looks up every view the callbacks use and attaches the offset listener; it must run before
     * any presenter callback touches these fields.
     */
    private void bindViews() {
        appBar = (AppBarLayout) findView(R.id.product_app_bar);
        appBar.addOnOffsetChangedListener(appBarOffsetListener);
        collapsingToolbar = (CollapsingToolbarLayout) findView(R.id.product_collapsingtoolbar_toolbar_layout);
        toolbar = (Toolbar) findView(R.id.product_toolbar);
        progressDialog = AlertDialogHelper.createProgressDialog(ProductContentActivity.this);
        imageInfoView = (ProductImageInfoView) findView(R.id.product_image_info_view);
        priceInfoView = (ProductPriceInfoView) findView(R.id.product_price_info_view);
        viewPager = (ViewPager) findView(R.id.vp_product_curation_content);
        subscriptionTitle = (TextView) findView(R.id.txt_product_sub_cription_title);
        relatedDealsTitle = (TextView) findView(R.id.txt_related_deals_title);
        whatSayTitle = (TextView) findView(R.id.txt_product_what_17_say_title);
        subscriptionText = (TextView) findView(R.id.txt_product_sub_scription);
        whatSayText = (TextView) findView(R.id.txt_product_what_17_say);
        recommendTitle = (TextView) findView(R.id.txt_product_recommend);
        LinearLayout subscriptionLayout = (LinearLayout) findView(R.id.product_sub_scription_layout);
        tabLayout = (LinearLayout) findView(R.id.product_tab_item_layout);
        recommendGrid = (WrapHeightGridView) findView(R.id.gv_product_recommend);
        relatedDealsLayout = (LinearLayout) findView(R.id.related_deals_layout);
    }

    /**
     * Both the tab screen (109) and the curation screen (110) may return updated simple data under
     * "kev_product_simple_data"; when present it goes back to the presenter to refresh the detail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 109 && data != null) {
                ProductSimpleDetailDTO simpleData = (ProductSimpleDetailDTO) data.getSerializableExtra("kev_product_simple_data");
                if (simpleData != null) {
                    presenter.showProductDetail(simpleData);
                }
            } else if (requestCode == 110 && data != null) {
                ProductSimpleDetailDTO simpleData = (ProductSimpleDetailDTO) data.getSerializableExtra("kev_product_simple_data");
                if (simpleData != null) {
                    presenter.showProductDetail(simpleData);
                }
            }
            // Every request code is also looked up in AnywhereDoorEnum; a result from the login
            // entry that is not cancelled re-triggers the share page through its menu id.
            switch (AnywhereDoorEnum.getKey(requestCode)) {
                case LoginFacebookActivity:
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
        // When the activity was launched with the is_external extra, HomeActivity is started
        // before the normal back handling finishes this screen.
        if (getIntent() != null && getIntent().hasExtra("is_external")) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_content_action, menu);

        // The popup is created once and kept when the menu is built again.
        if (sharePopup == null) {
            sharePopup = new ShareHelper(this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Share hides any loading state, then falls through to the default handling without
            // consuming the event.
            case R.id.action_share: {
                presenter.hideLoading();
                return super.onOptionsItemSelected(item);
            }
            // The toolbar's up arrow behaves exactly like the back key, including the jump to
            // HomeActivity for external launches.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-scroll stops whenever the screen leaves the foreground; onResume starts it again.
        pauseCarousel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A failure in any step is logged and ends this cleanup at that point.
        try {
            if (this.curationAdapter != null) {
                this.curationAdapter.release();
            }
            if (this.curationAutoScroller != null) {
                this.curationAutoScroller.release();
                // Clearing the reference makes later pause or resume calls skip the released
                // scroller.
                this.curationAutoScroller = null;
            }
            this.presenter.onComplete();
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fade replaces the default transition each time the screen resumes, including on return
        // from the curation screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        resumeCarousel();
    }
}
