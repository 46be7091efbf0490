/*
 * Runs a curation's cash-coupon screen, which shows a top banner, an HTML description, a grid of
 * claimable discounts, an optional list of related curations and an optional product buy bar.
 * onCreate reads its inputs from intent extras and passes them to a CashCouponPresenterImpl. The
 * activity then draws whatever the presenter sends back through the CashCouponView callbacks.
 * Tapping a grid cell claims that discount through the presenter. If the server asks for login,
 * LoginActivity opens and the coupons reload when it returns. Leaving by back or by the close
 * button sets a RESULT_OK result that carries the product extra the activity was started with.
 */
package com.cysario.fly.event.cashcoupon;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.ProductBuyBarFragment;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.event.curation.RelatedCurationListView;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.membercash.model.CurationDiscountDTO;
import com.cysario.fly.widget.WrapHeightGridView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CashCouponDiscountActivity extends FlyBaseToolbarActivity implements CashCouponView {
    private WrapHeightGridView couponGrid;
    private CurationDiscountAdapter discountAdapter;
    private RelatedCurationAdapter relatedAdapter;
    private CashCouponPresenter presenter;
    private WebView descriptionWebView;
    private TextView descriptionText;
    private FadingImageView topImage;
    private String topImageUrl;
    private int curationType, eventId;
    private ArrayList<RelatedCurationDTO> otherCurationInfo;
    private RelatedCurationListView relatedCurationList;
    private ProductSimpleDetailDTO product = null;
    /**
     * Holds the last accepted click time for each item id string. Only isRapidClick reads and
     * writes it, and it gains one entry for each distinct id clicked.
     */
    HashMap<String, Long> clickTimestamps = new HashMap<String, Long>();
    /**
     * The id here is CurationDiscountAdapter.getItemId, which is the discount id, narrowed to int
     * before it reaches the presenter.
     */
    private AdapterView.OnItemClickListener gridItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Taps on the same cell within 500 ms are dropped, so one tap burst sends
                        // only one claim request.
                        if (isRapidClick(String.valueOf(id))) {
                            return;
                        }

                        presenter.receiveCoupon((int) id);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            };

    /**
     * Opens EventTabActivity for the tapped related curation, using its event id and type, and
     * turns off the delayed relay page.
     */
    private RelatedCurationListView.ItemClickListener relatedItemClickListener =
            new RelatedCurationListView.ItemClickListener() {
                @Override
                public void onItemClick(View view, int viewType, int type, int id) {
                    try {
                        Intent it = new Intent(CashCouponDiscountActivity.this, EventTabActivity.class);
                        it.putExtra("Event_eventId_arg", id);
                        it.putExtra("Event_event_type", type);
                        it.putExtra("auto_delay_show_relaypage_arg", false);
                        startActivity(it);
                        AnalyticsTracker.sendEventWithParam("領取折價券", "點擊關聯策展", "label", String.valueOf(id));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            };

    /**
     * Puts the product under the same key it was read from; it is null if that extra was missing.
     * super.onBackPressed finishes the activity without re-entering this class's onBackPressed,
     * which itself calls this method.
     */
    private void finishWithProduct() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putSerializable("key_product_simple_data", product);
        intent.putExtras(bundle);

        this.setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onBuyDone() {
        finishWithProduct();
    }

    /**
     * Does nothing for a null product. replace, rather than add, keeps the container from stacking
     * fragments if this runs more than once.
     */
    private void showBuyBar(ProductSimpleDetailDTO product) {
        try {
            if (product != null) {
                ProductBuyBarFragment buyBarFragment = ProductBuyBarFragment.newInstance(product, product.getProductBehaviorType());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.buy_bar_container, buyBarFragment);
                transaction.commit();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void initViews() {
        // The fields set here are used by the view callbacks below, so this must run before the
        // presenter reports any results.
        topImage = (FadingImageView) findView(R.id.img_curation_top_img);
        couponGrid = (WrapHeightGridView) findView(R.id.gv_cash_coupon_list);
        descriptionWebView = (WebView) findView(R.id.webviewDescription);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            descriptionWebView.getSettings().setMixedContentMode
                    (WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        descriptionText = (TextView) findView(R.id.tv_curation_cash_coupon_description);
        relatedCurationList = (RelatedCurationListView) findView(R.id.lv_related_curation_list);
        couponGrid.setOnItemClickListener(gridItemClickListener);
    }

    @Override
    public void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The request code 8763 must match the case in onActivityResult.
        startActivityForResult(intent, 8763);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onProductLoaded(ProductSimpleDetailDTO product) {
        showBuyBar(product);
    }

    @Override
    public void onResult(String msg, boolean isError) {

    }

    @Override
    public void loadTopImage(String imgUrl) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topImage.getLayoutParams();
        // Sets the banner height to the screen width scaled by 267/480. For example, a 1080 px
        // wide screen gives 1080 / 480 * 267 = 600.75, which truncates to 600 px.
        layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels / 480f * 267);
        topImage.setLayoutParams(layoutParams);
        ImageLoader client = new ImageLoader();
        client.loadUrlSimple(this, topImageUrl, topImage, R.drawable.full_img_loading, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login request reloads the coupons whatever the result code is, including when the
        // user cancels.
        switch (requestCode) {
            case 8763:
                // back from login: reload the coupons
                if (presenter != null) {
                    // Uses the type and event id read in onCreate, so a successful login refreshes
                    // the claim state of each coupon.
                    presenter.loadCurations(curationType, eventId);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns the same result as the close button, then logs an analytics event.
        finishWithProduct();

        try {
            AnalyticsTracker.sendEventNoParams("領取折價券", "點擊返回");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Each extra read sits in one try block. A failure is logged and leaves the defaults
            // in place: product and the related list stay null, and type and event id stay -1 if
            // not yet read.
            if (getIntent().hasExtra("key_product_simple_data")) {
                product = (ProductSimpleDetailDTO) getIntent().getExtras().getSerializable("key_product_simple_data");
            }

            topImageUrl = getIntent().getStringExtra("key_top_imgurl");
            curationType = getIntent().getIntExtra("key_select_curation_type", -1);
            eventId = getIntent().getIntExtra("key_select_curation_eventid", -1);

            if (getIntent().hasExtra("key_other_curation_info")) {
                otherCurationInfo = (ArrayList<RelatedCurationDTO>) getIntent().getSerializableExtra("key_other_curation_info");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // The presenter is created once and keeps the view reference until onDestroy.
        if (presenter == null) {
            presenter = new CashCouponPresenterImpl(this);
        }

        // The coupon request is asynchronous, so the related list and buy bar below are set up
        // before the coupons arrive.
        presenter.showTopImage(topImageUrl);
        presenter.loadCurations(curationType, eventId);
        presenter.setRelatedCurations(otherCurationInfo);
        presenter.setProduct(product);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // Disposes the pending requests so their callbacks do not touch this destroyed
            // activity.
            presenter.onComplete();
        }
    }

    @Override
    public void initContent(ViewGroup contentContainer) {
        // The page layout is added to the base container, and initViews below can only find its
        // views after this step.
        FrameLayout container = findViewById(R.id.container);
        container.addView(View.inflate(this, R.layout.curation_cash_coupon_discount_activity, null));

        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.description_webview_actionbar_layout);
            actionBar.setDisplayHomeAsUpEnabled(false);
            View customNav = actionBar.getCustomView();
            TextView actionTitle = customNav.findViewById(R.id.tv_title);
            actionTitle.setText("領取折價券");

            ImageView btnClose = customNav.findViewById(R.id.btn_close);

            // The close button goes through the presenter, which calls onBuyDone and then
            // finishWithProduct.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.onCloseClicked();
                    }
                }
            });

            actionBar.setTitle("");
        }

        initViews();
    }

    @Override
    public void showErrorDialog(String errorMessage) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.msg).setMessage(errorMessage)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public Resources provideResources() {
        return getResources();
    }

    @Override
    public void showDescription(String description) {
        // The WebView is shown only for non-empty HTML, but loadData runs either way.
        if (!FlyTextUtils.isNullOrEmpty(description)) {
            descriptionWebView.setVisibility(View.VISIBLE);
        }

        descriptionWebView.loadData(description, "text/html; charset=utf-8", "utf-8");
    }

    @Override
    public void showRelatedCurations(ArrayList<RelatedCurationDTO> curations) {
        // The adapter is built on the first call only, so later calls keep the first list.
        if (relatedAdapter == null) {
            relatedAdapter = new RelatedCurationAdapter(this, curations);
        }

        // The description text is shown only when related curations are displayed.
        descriptionText.setVisibility(View.VISIBLE);
        relatedCurationList.setAdapter(relatedAdapter);
        relatedCurationList.setItemClickListener(relatedItemClickListener);
        relatedCurationList.populateViews();
    }

    @Override
    public void showDiscounts(List<CurationDiscountDTO> discounts) {
        // The first call attaches a new adapter. Later calls, such as the reload after a
        // successful claim, swap the list and refresh the grid.
        if (discountAdapter == null) {
            discountAdapter = new CurationDiscountAdapter(this, discounts);
            couponGrid.setAdapter(discountAdapter);
        } else {
            discountAdapter.updateDiscounts(discounts);
        }
    }

    // Treats a second click on the same item within 500 ms as a duplicate.
    public boolean isRapidClick(String id) {
        long current = System.currentTimeMillis();
        // An unseen id gives last = 0, so delta is the full current time and the click is
        // accepted.
        long last = clickTimestamps.containsKey(id) ? clickTimestamps.get(id) : 0;
        long delta = current - last;

        // Example: an accepted click at 10000 ms followed by one at 10300 ms gives delta 300,
        // which returns true without updating the time. A click at 10600 ms gives 600 and is
        // accepted. A delta of 0 (same millisecond) is also accepted.
        if (0 < delta && delta < 500) {
            return true;
        }

        clickTimestamps.put(id, current);
        return false;
    }
}
