/*
 * Shows a coupon as one barcode, three barcodes or a PIN, depending on the
 * "orders_coupon_freedeal_type" extra. initContent inflates the layout and takes the OrderDTO from
 * the intent, finishing if a required extra is missing. It then sets the toolbar title, binds the
 * views, presets RESULT_OK and renders the chosen form. If a code cannot be drawn, the shared
 * callback replaces the result with RESULT_CANCELED and the failing code under "error_barcode",
 * then finishes, so the caller learns which code failed. The confirm button goes to the order list
 * through the same callback.
 */
package com.cysario.fly.order.ordercontent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BarcodeGenerator;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.order.OrderListTabActivity;
import com.cysario.fly.order.model.BarCodeDetailDTO;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderEnums.CouponType;
import com.cysario.fly.pay.PayFreeSuccessFamiFragment.IEventListener;
import com.teldebex.e7plife.R;

/**
 * 全家條碼
 */
public class OrderBarCodeActivity extends FlyBaseToolbarActivity {

    private TextView titleText;
    private TextView hintText;
    private View couponBox;
    private TextView pinCodeText;
    private ImageView barCodeImage1;
    private TextView barCodeText1;
    private ImageView barCodeImage2;
    private TextView barCodeText2;
    private ImageView barCodeImage3;
    private TextView barCodeText3;
    private Button confirmButton;                      //btnOrder
    private TextView usageHintText;                         //tvUsageHint
    private TextView usageDescText;
    /**
     * Read from the "behaviortype" extra in onCreate, with -1 when the extra is absent. It only
     * decides whether the analytics screen view is sent.
     */
    private int behaviorType;
    /**
     * Deserialized from "orders_coupon_data" in initContent. Every show method and setToolbarTitle
     * read it, so they must run after that assignment.
     */
    private OrderDTO order;

    /**
     * Picks the symbology by length alone. A 13-character code goes to EAN-13 drawing, and a code
     * of any other length (say 16 characters) goes to showCode128. Returns false when the
     * generator gives no bitmap. A null code throws NullPointerException from length(), and every
     * caller catches that as Exception.
     */
    private boolean showBarCode(String barCode, TextView barCodeText, ImageView barCodeImage) throws Exception {
        if (barCode.length() == 13) {
            if (showEan13BarCode(barCode, barCodeText, barCodeImage)) return true;
        } else {
            if (showCode128(barCode, barCodeText, barCodeImage)) return true;
        }
        return false;
    }

    /**
     * Shows the three codes from getThreeStageCode. A null bitmap or an exception reports
     * onCodeError and stops.
     */
    private void showThreeStageCodes() {
        // The PIN and the single usage hint are hidden. Instead, the description shows the coupon
        // code formatted into an HTML string resource.
        pinCodeText.setVisibility(View.GONE);
        usageHintText.setVisibility(View.GONE);
        usageDescText.setVisibility(View.VISIBLE);
        usageDescText.setText(Html.fromHtml(getString(R.string.freedeal_coupondesc_3barcode, order.getCouponCode())));

        hintText.setVisibility(View.VISIBLE);
        couponBox.setVisibility(View.VISIBLE);

        // The outer catch only logs. An exception outside the three per-code blocks does not call
        // onCodeError, so the result stays RESULT_OK.
        try {
            BarCodeDetailDTO ffs = order.getThreeStageCode();

            // Codes are drawn in the order 1, 2, 3. The first failure reports that code and
            // returns, so the later slots are left as they were.
            try {
                if (!showBarCode(ffs.getBarCode1(), barCodeText1, barCodeImage1)) {
                    callback.onCodeError(ffs.getBarCode1());
                    return;
                }
            } catch (Exception err) {
                LogUtils.logException(err);
                callback.onCodeError(ffs.getBarCode1());
                return;
            }

            try {
                if (!showBarCode(ffs.getBarCode2(), barCodeText2, barCodeImage2)) {
                    callback.onCodeError(ffs.getBarCode2());
                    return;
                }
            } catch (Exception err) {
                LogUtils.logException(err);
                callback.onCodeError(ffs.getBarCode2());
                return;
            }

            // No return is needed after the third code because nothing follows it.
            try {
                if (!showBarCode(ffs.getBarCode3(), barCodeText3, barCodeImage3)) {
                    callback.onCodeError(ffs.getBarCode3());
                }
            } catch (Exception err) {
                LogUtils.logException(err);
                callback.onCodeError(ffs.getBarCode3());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Uses slot 1 for the coupon code itself and hides slots 2 and 3 and the PIN text.
     */
    private void showFamiBarCode() {
        pinCodeText.setVisibility(View.GONE);
        barCodeImage2.setVisibility(View.GONE);
        barCodeText2.setVisibility(View.GONE);
        barCodeImage3.setVisibility(View.GONE);
        barCodeText3.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        couponBox.setVisibility(View.VISIBLE);
        // onCodeError calls finish(), which does not end this method, so the usage hint text below
        // is still set after a failure.
        try {
            if (!showBarCode(order.getCouponCode(), barCodeText1, barCodeImage1)) {
                callback.onCodeError(order.getCouponCode());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            callback.onCodeError(order.getCouponCode());
        }

        usageHintText.setText(R.string.fd_barcode_success_info_text);
        usageDescText.setVisibility(View.GONE);
    }

    /**
     * Hides every barcode slot and puts the coupon code into the PIN string resource instead. This
     * path never calls onCodeError.
     */
    private void showFamiPinCode() {
        barCodeImage1.setVisibility(View.GONE);
        barCodeText1.setVisibility(View.GONE);

        barCodeImage2.setVisibility(View.GONE);
        barCodeText2.setVisibility(View.GONE);
        barCodeImage3.setVisibility(View.GONE);
        barCodeText3.setVisibility(View.GONE);

        hintText.setVisibility(View.VISIBLE);
        couponBox.setVisibility(View.VISIBLE);
        pinCodeText.setText(getString(R.string.freedeal_pincode, order.getCouponCode()));
        pinCodeText.setVisibility(View.VISIBLE);

        usageHintText.setText(R.string.fd_barcode_success_info_text);
        usageDescText.setVisibility(View.GONE);
    }

    /**
     * Looks up every widget the show methods touch. It must run before setupCouponView, as
     * initContent arranges.
     */
    private void bindViews() {
        titleText = (TextView) findView(R.id.tvSuccessTitle);
        hintText = (TextView) findView(R.id.tvSuccessTitleHint);
        couponBox = findView(R.id.dealCouponBox);

        pinCodeText = (TextView) findView(R.id.tvFamipin);


        barCodeImage1 = (ImageView) findView(R.id.img_order_deal_threestagecode_1);
        barCodeText1 = (TextView) findView(R.id.txt_order_deal_threestagecode_no_1);
        barCodeImage2 = (ImageView) findView(R.id.img_order_deal_threestagecode_2);
        barCodeText2 = (TextView) findView(R.id.txt_order_deal_threestagecode_no_2);
        barCodeImage3 = (ImageView) findView(R.id.img_order_deal_threestagecode_3);
        barCodeText3 = (TextView) findView(R.id.txt_order_deal_threestagecode_no_3);
        confirmButton = (Button) findView(R.id.btnOrder);
        usageHintText = (TextView) findView(R.id.tvUsageHint);
        usageDescText = (TextView) findView(R.id.tvUsageDesc);
    }

    /**
     * getSupportActionBar() can return null, for example when there is no app bar. Any exception
     * here is logged and rendering continues without a title.
     */
    private void setToolbarTitle() {
        try {
            this.getSupportActionBar().setTitle(order.getItemName());
        } catch (Exception err) {
            LogUtils.logObject(err);
        }

    }

    private void setupConfirmButton() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOrder();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setupCouponView() {
        // An absent type extra gives 0. Any CouponType other than the three Fami cases falls to
        // default and shows only the title, coupon box and hint.
        int type = this.getIntent().getIntExtra("orders_coupon_freedeal_type", 0);
        String name = this.getIntent().getStringExtra("orders_coupon_name");
        String msg = null;
        if (getIntent().getStringExtra("e7PayMsg") != null)
            msg = getIntent().getStringExtra("e7PayMsg");
        setupConfirmButton();
        // The coupon name is formatted into the title string. initContent has already checked that
        // this extra is non-null.
        titleText.setText(getString(R.string.freedeal_title, name));

        couponBox.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        CouponType couponType = CouponType.getKey(type);
        switch (couponType) {
            default:
                break;
            case FamiBarCode:
                showFamiBarCode();
                break;
            case FamiPinCode:
                showFamiPinCode();
                break;
            case FamiThreeStageCode:
                showThreeStageCodes();
                break;
        }
    }

    /**
     * Sets the text first, so the digits stay visible even when the bitmap is null and false is
     * returned. The image comes from BarcodeGenerator.createCode39.
     */
    private boolean showCode128(String barCode, TextView barCodeText, ImageView barCodeImage) throws Exception {
        barCodeText.setText(barCode);
        barCodeText.setVisibility(View.VISIBLE);

        Bitmap bm = BarcodeGenerator.createCode39(barCode, this);
        if (bm == null) return false;
        barCodeImage.setImageBitmap(bm);
        barCodeImage.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Same steps as showCode128, but the bitmap comes from createEan13Bitmap and the code is also
     * logged.
     */
    private boolean showEan13BarCode(String barCode, TextView barCodeText, ImageView barCodeImage) throws Exception {
        barCodeText.setText(barCode);
        barCodeText.setVisibility(View.VISIBLE);
        LogUtils.logObject("showBarCode = " + barCode);

        Bitmap bm = BarcodeGenerator.createEan13Bitmap(barCode, this);
        if (bm == null) return false;
        barCodeImage.setImageBitmap(bm);
        barCodeImage.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The FamilyMart screen view is sent only when the extra equals that type's id. A missing
        // extra gives -1.
        behaviorType = getIntent().getIntExtra("behaviortype", -1);
        if (behaviorType == BehaviorTypeEnum.FamilyMart.getTypeId()) {
            AnalyticsTracker.sendAppView("全家優惠條碼");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_close_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow and the close action both behave like the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == R.id.action_close) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu preparation and hides the up arrow, leaving the close action as the
        // visible way out.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initContent(ViewGroup root) {
        // The content layout goes into the base layout's container frame before any lookups, since
        // bindViews searches for these views later.
        FrameLayout container = root.findViewById(R.id.container);
        View content = View.inflate(this, R.layout.pay_free_success_fami_fragment, null);
        container.addView(content);

        // All three extras are required. Without one the screen finishes and stops here.
        if (getIntent().getStringExtra("orders_coupon_name") != null &&
                getIntent().getStringExtra("orders_coupon_end_date") != null &&
                getIntent().getSerializableExtra("orders_coupon_data") != null) {

            order = (OrderDTO) getIntent().getSerializableExtra("orders_coupon_data");

        } else {
            finish();
            return;
        }
        String orderGUID = null;
        if (getIntent().getStringExtra("orders_guid") != null) {
            orderGUID = getIntent().getStringExtra("orders_guid");
        }

        // Must follow the order assignment above, since it reads the item name from order.
        setToolbarTitle();
        bindViews();
        // Set before setupCouponView, so a code error there replaces it with RESULT_CANCELED and
        // the failing code.
        setResult(RESULT_OK);
        setupCouponView();
    }

    /**
     * Shared by the confirm button and by every barcode drawing failure.
     */
    IEventListener callback = new IEventListener() {
        @Override
        public void onOrder() {
            // Opens the order list on type 0 and segment 0, then closes this screen.
            final Intent intent = new Intent(OrderBarCodeActivity.this, OrderListTabActivity.class);
            intent.putExtra("OrderListActivity.type", 0);
            intent.putExtra("OrderListActivity.segment", 0);
            startActivity(intent);
            finish();
        }

        @Override
        public void onCodeError(String errorCode) {
            // Overrides the RESULT_OK set in initContent, and the failing code travels back under
            // "error_barcode".
            Intent intent = new Intent();
            intent.putExtra("error_barcode", errorCode);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };
}
