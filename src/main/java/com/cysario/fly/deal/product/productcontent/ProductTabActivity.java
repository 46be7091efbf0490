/*
 * Shows a product's content as swipeable tabs with a buy bar and a share menu. onCreate reads the
 * starting tab index, the tab list and the product from the intent, builds
 * ProductContentPresenterImpl2, and calls its onDataReady 500 ms later. The presenter answers
 * through the ProductContentView4 callbacks, such as showTabs, showProductDetail and
 * showShareDialog. Tab-strip taps, tab-strip slides and pager swipes each go to the presenter, and
 * the strip and pager are kept on the same index. Going back returns the product to the caller
 * with RESULT_OK.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.refcount.GlobalRefCounter;
import com.cysario.fly.deal.AnywhereDoorEnum;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductTabDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.utility.ShareHelper;
import com.cysario.fly.widget.ScrollTabSpinnerView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class ProductTabActivity extends FlyBaseActivity implements ProductContentView4{
    /**
     * Stays empty when the intent carries no product, which gives an empty toolbar title.
     */
    private String title = "";
    private ProductTabViewPager viewPager;
    private Toolbar toolbar;
    private ScrollTabSpinnerView tabSpinner;
    private ArrayList<ProductTabDTO> tabList;
    private int tabIndex;
    private ShareHelper shareHelper;
    private ProgressDialog progressDialog;
    private ProductSimpleDetailDTO product;
    private ProductContentPresenter2 presenter;
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards the id of the clicked share view to the presenter.
            presenter.onShareTypeSelected(v.getId());
        }
    };
    private void setupToolbar(String title) {
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(title);
        this.getSupportActionBar().isTitleTruncated();
    }
    private void showBottomFragment(ProductSimpleDetailDTO product) {
        try {
            // A null product closes the screen instead of showing the buy bar. Using replace keeps
            // only one bar in the container if this runs again.
            if (product != null) {
                ProductBuyBarFragment pbFragment = ProductBuyBarFragment.newInstance(
                        product, product.getProductBehaviorType());
                FragmentTransaction pbTransaction = this.getSupportFragmentManager().beginTransaction();
                pbTransaction.replace(R.id.bottom_container, pbFragment);
                pbTransaction.commit();
            } else {
                finish();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    private void initPresenter() {
        presenter = new ProductContentPresenterImpl2(this, product, tabList);
        // Acquired here and released at the end of showTabs, so the two calls stay paired only if
        // showTabs is eventually called.
        GlobalRefCounter.acquire();
        // onDataReady runs on the main thread 500 ms after onCreate, once the views and toolbar
        // are set up.
        new Handler().postDelayed (new Runnable() {
            @Override
            public void run() {
                presenter.onDataReady();
            }
        }, 500);
    }
    private ScrollTabSpinnerView.OnTabSelectionListener tabSelectionListener = new ScrollTabSpinnerView.OnTabSelectionListener() {
        @Override
        public void onTabSelected(int index, int fromIndex) {
            presenter.onTabSlide(index);
        }

        @Override
        public void onTabClicked(View v, int index, int fromIndex) {
            presenter.onTabClick(index);
        }
    };
    private void bindViews() {
        toolbar = (Toolbar) this.findView(R.id.product_tab_toolbar);
        tabSpinner = (ScrollTabSpinnerView) this.findView(R.id.product_scroll_tab);
        viewPager = (ProductTabViewPager) this.findView(R.id.tab_pager);
        // The listener reads presenter only when a tab event fires, so registering it before
        // initPresenter works as long as no event arrives first.
        tabSpinner.setOnTabSelectionListener(tabSelectionListener);
    }
    @Override
    public void showShareDialog(ProductSimpleDetailDTO product) {
        // shareHelper is created in onCreateOptionsMenu, so this needs the options menu to be
        // built already. A null product shows nothing.
        if(product != null){
            shareHelper.setShareInfo(product.getBid(),product.getProductName(),product.getProductCouponEventName());
            shareHelper.setAnchorView(getWindow().getDecorView().getRootView());
            shareHelper.setClickListener(shareClickListener);
            shareHelper.show4();
        }

    }
    @Override
    public void onCancel() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    @Override
    public void showTabs(List<ProductTabDTO> tabList) {
        List<ScrollTabSpinnerView.TabItem> items = new ArrayList<>();
        if (tabList != null) {
            for (ProductTabDTO td : tabList) {
                ScrollTabSpinnerView.TabItem tItem = new ScrollTabSpinnerView.TabItem();
                tItem.setName(td.getTitle());
                // Every item starts unselected, and setSelection below marks the starting tab, so
                // a tab_index of 2 selects the third title.
                tItem.setSelected(false);
                items.add(tItem);
            }
        }
        //Spinner bar
        tabSpinner.setTabData(items);
        tabSpinner.setSelection(tabIndex);

        //Pager
        ProductTabPagerAdapter adapter = new ProductTabPagerAdapter(this.getSupportFragmentManager(), tabList, getThemeResId());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(tabIndex);
        // Keeps the strip in step with swipes: settling on page 1 tells the presenter and selects
        // strip item 1. A new listener is added on each showTabs call.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.onPageScrolled(position);
                tabSpinner.setSelection(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        GlobalRefCounter.release();
    }
    @Override
    public void showProductDetail(ProductSimpleDetailDTO product) {
        showBottomFragment(product);
    }
    @Override
    public void onResult(String msg, boolean dismissDialog) {
        if (!dismissDialog) {
            progressDialog = AlertDialogHelper.createProgressDialog(this);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // onBackPressed runs first, so the result is set and the screen closes before the
            // request code is handled. A non-zero resultCode from the Facebook login request
            // (RESULT_CANCELED is 0) selects the Facebook share target. Any exception from mapping
            // the code or sharing is only logged.
            onBackPressed();
            AnywhereDoorEnum key = AnywhereDoorEnum.getKey(requestCode);
            switch (key) {
                case LoginFacebookActivity:
                    if (resultCode != 0) {
                        presenter.onShareTypeSelected(R.id.share_fb);
                    }
                break;
                default:
                break;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent();
        Bundle args = new Bundle();
        // Returned under the same key it was read from in onCreate, so the caller gets the product
        // back.
        args.putSerializable("kev_product_simple_data", product);
        backIntent.putExtras(args);
        this.setResult(RESULT_OK, backIntent);
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_tab_activity);
        bindViews();
        // getExtras() must be non-null; a missing tab_index defaults to the first tab.
        tabIndex = this.getIntent().getExtras().getInt("tab_index", 0);
        tabList = (ArrayList<ProductTabDTO>) this.getIntent().getExtras().getSerializable("tab_list_data");
        product = (ProductSimpleDetailDTO) this.getIntent().getExtras().getSerializable("kev_product_simple_data");
        if (product != null)
            title = product.getProductName();
        setupToolbar(title);
        // Must come after the reads above, since the presenter is built from product and tabList.
        initPresenter();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_content_action, menu);
        // Created once and reused when the menu is rebuilt; shareTo and showShareDialog depend on
        // it.
        if (shareHelper == null) 
            shareHelper = new ShareHelper(this);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button goes through the presenter rather than going back directly;
                // showShareOptions is the callback that performs the back navigation.
                presenter.onShareOptionsClick();
                return true;
            case R.id.action_share:
                // There is no return here, so after the presenter is notified the result comes
                // from the superclass handler.
                presenter.onShareClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void shareTo(int target) {
        shareHelper.onShareClicked(target);
    }

    @Override
    public void showShareOptions() {
        onBackPressed();
    }

    @Override
    public void selectTab(int itemIndex) {
        // When itemIndex differs from the current page, this fires onPageSelected above, which
        // also moves the tab strip.
        viewPager.setCurrentItem(itemIndex);
    }
}
