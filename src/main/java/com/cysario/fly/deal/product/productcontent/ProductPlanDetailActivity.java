/*
 * Shows one purchase plan. The presenter is created in onCreate and receives the product and
 * sub-product from the launching intent, then calls back through the ProductContentView3 methods.
 * showProductDetails fills the name, discount and price labels, renders the HTML content in the
 * WebView, and replaces the pay button with a status label when the plan is sold out or past its
 * end time. A pay click goes to the presenter, and showPaidProduct, showFreeProduct and
 * showShinKongProduct each start their screen and finish this one. onResult and onCancel show and
 * dismiss one shared progress dialog.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pay.PayActivity;
import com.cysario.fly.pay.PayFreeActivity;
import com.cysario.fly.pay.model.SubProductDTO;
import com.cysario.fly.shinkong.ShinkongActivity;
import com.teldebex.e7plife.R;

import java.util.Calendar;
import java.util.Date;

public class ProductPlanDetailActivity extends FlyBaseActivity implements ProductContentView3{
    private Toolbar toolbar;
    private TextView nameView, discountView, priceView, oriPriceView;
    private WebView webView;
    private TextView purchaseStatusView;
    private Button payButton;
    private ProductSimpleDetailDTO product;
    private SubProductDTO subProduct;

    private ProductContentPresenter presenter;
    /**
     * Set only by onResult when a dialog is requested and null until then, so both dismiss paths
     * check for null first.
     */
    private ProgressDialog progressDialog;
    private void setupToolbar() {
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("方案內容");
    }
    private void bindPayClick() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter chooses the purchase route; this activity only reacts to the
                // callback it makes.
                presenter.routeToPurchase();
            }
        });
    }
    private void initPresenter() {
        presenter = new ProductContentPresenter(this);
    }
    private void bindViews() {
        toolbar = (Toolbar) this.findView(R.id.plan_toolbar);
        nameView = (TextView) this.findView(R.id.tvName);
        discountView = (TextView) this.findView(R.id.tvDiscount);
        this.findView(R.id.viewLine);
        priceView = (TextView) this.findView(R.id.tvPrice);
        oriPriceView = (TextView) this.findView(R.id.tvOriPrice);
        nameView = (TextView) this.findView(R.id.tvName);
        webView = (WebView) this.findView(R.id.wv);
        purchaseStatusView = (TextView) this.findView(R.id.tv_purchase_status);
        payButton = (Button) this.findView(R.id.product_pay);
        // setFlags replaces every paint flag with strike-through, which drops anti-aliasing; the
        // next line turns it back on so the crossed-out original price is still smoothed.
        Paint paint = oriPriceView.getPaint();
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        paint.setAntiAlias(true); // 抗鋸齒
    }
    @Override
    public void showProductDetails(String name,int dealPrice, int oriPrice, String webviewContent , boolean isSoldOut, Date endTime, String discount) {
        nameView.setText(name);
        discountView.setText(discount);
        // The price resources are format strings filled with the integer amount, so a dealPrice of
        // 399 is substituted into deal_price.
        priceView.setText(String.format(this.getResources().getString(R.string.deal_price), dealPrice));
        oriPriceView.setText(String.format(this.getResources().getString(R.string.deal_ori_price), oriPrice));
        String formatStr = "";
        // A null webviewContent throws inside this block; the exception is logged and formatStr
        // stays empty, so the WebView loads a blank page instead of crashing.
        try {
            // Content that already has a body tag is used as is, while a fragment such as
            // '<p>Hi</p>' is wrapped in a body tag that sets the page background.
            if (webviewContent.contains("<body>")) {
                formatStr = webviewContent;
            } else {
                formatStr = "<body bgcolor='#f6eadf'>" + webviewContent + "</body>";
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Text zoom is a percentage, so 250 draws text at two and a half times its normal size.
        webSettings.setTextZoom(250);
        webSettings.setJavaScriptEnabled(true);// 設定支援Js
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Appends a fixed marker to the default user agent rather than replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " App17userId/APP_USER_ID");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) { }
            @Override
            public void onPageFinished(WebView view, String url) { }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setComponent(null);
                i.setSelector(null);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        webView.loadDataWithBaseURL(null, formatStr,
                "text/html", "utf-8", null);

        // Sold-out is checked first, so a sold-out plan shows the sold-out text even if it has
        // also expired. endTime is read only when the plan is not sold out and must be non-null
        // then.
        if (isSoldOut) {
            payButton.setVisibility(View.GONE);
            purchaseStatusView.setVisibility(View.VISIBLE);
            purchaseStatusView.setText(R.string.deal_buy_sold_out);
        } else if (Calendar.getInstance().getTime().after(endTime)) {
            payButton.setVisibility(View.GONE);
            purchaseStatusView.setVisibility(View.VISIBLE);
            purchaseStatusView.setText(R.string.deal_timesup);
        } else {
            purchaseStatusView.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void onCancel() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    @Override
    public void onResult(String mgs, boolean dismissDialog) {
        // false creates a new progress dialog, shows it and keeps it in progressDialog; true
        // dismisses the dialog currently held, if it is showing.
        if (!dismissDialog) {
            progressDialog = AlertDialogHelper.createProgressDialog(this);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
    @Override
    public void showShinKongProduct(String bid, String title, String intro){
        Intent intent = new Intent(this, ShinkongActivity.class);
        intent.putExtra("fly.shinkong.intro", intro);
        intent.putExtra("bid", bid);
        intent.putExtra("fly.shinkong.title", title);
        intent.putExtra("key_data_from_page", 216);
        startActivity(intent);
        // Finishing here means backing out of the next screen does not return to this plan page;
        // showFreeProduct and showPaidProduct do the same.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up the views, and setupToolbar relies on
        // the toolbar field that bindViews fills.
        super.setContentView(R.layout.product_plan_detail_activity);

        bindViews();
        setupToolbar();
        initPresenter();
        bindPayClick();

        // getExtras() is dereferenced directly, so the extras must be present. initPresenter has
        // already run above, so the presenter exists before showProduct is called.
        product = (ProductSimpleDetailDTO) getIntent().getExtras().getSerializable("product_simple_data");
        subProduct = (SubProductDTO) getIntent().getExtras().getSerializable("sub_product_data");
        presenter.showProduct(product, subProduct);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void showFreeProduct(String bid, ProductSimpleDetailDTO product) {
        Intent intent = new Intent(this, PayFreeActivity.class);
        intent.putExtra("setTheme", getThemeResId());
        intent.putExtra("payfree.product_simple_detail", product);
        intent.putExtra("payfree.product_bid", bid);
        startActivity(intent);
        finish();
    }
    @Override
    public void showPaidProduct(String bid, ProductSimpleDetailDTO product) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("setTheme", getThemeResId());
        intent.putExtra("pay.product_simple_detail", product);
        intent.putExtra("pay.product_bid", bid);
        startActivity(intent);
        finish();
    }
}
