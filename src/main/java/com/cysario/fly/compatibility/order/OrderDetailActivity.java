/*
 * Shows one purchased order in detail. It fills in the deal name, the purchase and usage dates and
 * a coupon-status block whose buttons open the coupon-code, email and SMS screens. Depending on
 * the free-deal type, it then adds either an instruction image or collapsible sections for stores,
 * payment split, addressee, refund logs, invoices and line items. onCreate reads the coupon name
 * and a serialized OrdersUserOrder from the launching intent, and bindViews must run before
 * showOrderDetail, which writes into the views bindViews looks up. The section headers act as an
 * accordion: expandedSection records the one open section, onClick collapses the previous one, and
 * expandSection scrolls to the newly opened header after layout. The SMS screen is started for a
 * result so that a changed SMS count can be written back into orderData before the next launch.
 */
package com.cysario.fly.compatibility.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusEnum.AnywhereDoor;
import com.cysario.fly.order.model.OrderEnums.DeliveryType;
import com.cysario.fly.order.model.OrderEnums.OrderStatus;
import com.teldebex.e7plife.module.api.deal.data.PponStore;
import com.teldebex.e7plife.module.api.orders.AtmData;
import com.teldebex.e7plife.module.api.orders.CouponData;
import com.teldebex.e7plife.module.api.orders.OrdersDetail;
import com.teldebex.e7plife.module.api.orders.OrdersRefundLog;
import com.teldebex.e7plife.module.api.orders.OrdersUserOrder;
import com.teldebex.e7plife.widget.MyScrollView;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * All screen state lives in the fields below and in orderData. orderData is read once from the
 * intent and afterwards changed only by the SMS screen's result.
 */
public class OrderDetailActivity extends BaseActivity {

	// UI references
	TextView topTitleText;
	/**
	 * Scroll container for the whole page; getTopInScroll measures offsets relative to it, and
	 * every section scroll is posted to it.
	 */
	MyScrollView bodyScrollView;
	LinearLayout storeView;
	private TextView storeInfoContentText;
	private ViewGroup storeInfoLayout;
	LinearLayout orderInfoView;
	private TextView orderInfoContentText;
	private LinearLayout refundInfoLayout;
	private TextView refundContentText;
	LinearLayout refundView;
	private TextView payContentText;
	private TextView addressContentText;
	private LinearLayout atmLayout;
	private TextView bankNameAndCodeText;
	private TextView bankAccountText;
	private TextView paymentAmountText;
	private TextView paymentDeadlineText;
    private LinearLayout otherInfoLayout;
    private LinearLayout famiInfoLayout;
    private TextView famiInfoTitleText;
    private ImageView famiInfoImage;
    private ImageView famiInfoImageSecond;
	LinearLayout invoicesView;
	private LinearLayout invoicesInfoLayout;
	private LinearLayout payInfoLayout;
	LinearLayout topTitleLayout;
	private TextView invoicesContentText;
	private TextView invoiceDateText;
	private TextView invoiceNumberText;
	private TextView invoiceAmountText;
	private RelativeLayout bcashRow;
	private RelativeLayout scashRow;
	private RelativeLayout pcashRow;
	private RelativeLayout creditCardRow;
	private RelativeLayout atmRow;
	private RelativeLayout discountRow;
	private TextView bcashText;
	private TextView scashText;
	private TextView pcashText;
	private TextView creditCardText;
	private TextView atmText;
	private TextView discountText;
	private TextView totalText;	
	private View scashDivider;
	private View pcashDivider;
	private View creditCardDivider;
	private View atmDivider;
	private View discountDivider;
	private View totalDivider;
	private View couponStatusView;
	private View dealTimeView;
	private LinearLayout getCouponLayout;
	private Button getCouponButton;
	private Button getCouponByMailButton;
	private Button getCouponBySmsButton;
	private Button goDealButton;
	private LinearLayout addresseeLayout;
	private TextView addresseeNameText;
	private TextView addresseePhoneText;
	private TextView addresseeAddressText;
	LinearLayout payBar;
	/**
	 * Shown for FamiBarCode and FamiThreeStageCode; the barcode button inside it is handled by id
	 * in onClick.
	 */
	private RelativeLayout freeDealBarcodeRow;
	private RelativeLayout freeDealCouponNoRow;
	private TextView freeDealCouponNoText;
	private TextView orderIdText;
	private TextView orderPriceText;
	private TextView orderItemNameText;
	private TextView orderQuantityText;
	private TextView orderTotalAmountText;
	private TextView dealNameText;
	private LinearLayout orderDetailLayout;
	private TextView couponStatusText;
	private TextView dealTimeText;
	private TextView dealTimeTitleText;
	private TextView buyTimeTitleText;
	private TextView buyTimeText;
	LinearLayout addresseeView;
	// others
	OrdersUserOrder orderData;
	/**
	 * Deal name taken from the launching intent; shown as the deal title and forwarded to the
	 * barcode screen.
	 */
	private String couponName;
	/**
	 * Filled from the order's use end date in showOrderDetail and forwarded only by the barcode
	 * button, so it stays null if rendering stops before that step.
	 */
	private String couponEndDate;
	/**
	 * Passed to the coupon-code screen. It is cleared for paper-download free deals and for unused
	 * orders whose IsUseSMS is false, in each case together with disabling the SMS button.
	 */
	boolean smsEnabled = true;

	private final int noSection = -1;
	private final int storeSection = 0;
	private final int orderDetailSection = 1;
	private final int refundSection = 2;
	private final int paySection = 3;
	private final int addresseeSection = 4;
	private final int invoicesSection = 5;
	/**
	 * Snapshot of expandedSection taken at the start of each onClick, so the section being
	 * replaced can still be collapsed after expandedSection is overwritten.
	 */
	private int previousSection = noSection;
	int expandedSection = noSection;

	// override
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call in bindViews.
		setContentView(R.layout.activity_orders_detail);
		setupActionBar();
		// Both extras are required; if either is missing, the screen closes at once without
		// binding any views.
		if (getIntent().getStringExtra("orders_coupon_name") != null
				&& getIntent().getSerializableExtra("orders_detail") != null) {
			couponName = getIntent().getStringExtra("orders_coupon_name");
			orderData = (OrdersUserOrder) getIntent().getSerializableExtra("orders_detail");

			// Views must be bound before showOrderDetail, which writes into them.
			bindViews();

			showOrderDetail();
		} else {
			// error
			finish();
		}
	}

	/**
	 * Sets the title and shows the up arrow; a press on that arrow is handled in
	 * onOptionsItemSelected.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.order_detail));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Looks up every fixed view of the layout and attaches the button listeners. The listeners
	 * read orderData when tapped, not when attached, so later changes such as an updated SMS count
	 * are picked up.
	 */
	private void bindViews() {
		bodyScrollView = (MyScrollView) findViewById(R.id.sv_order_detail_body);
		// The scroll listener is given this activity; its behaviour is defined in
		// ScrollViewListener.
		bodyScrollView.setOnScrollViewListener(new ScrollViewListener(this));

		dealNameText = (TextView) findViewById(R.id.txt_orders_detail_deal_name);
		buyTimeTitleText = (TextView) findViewById(R.id.txt_orders_detail_buy_time_title);
		buyTimeText = (TextView) findViewById(R.id.txt_orders_detail_buy_time);
		dealTimeTitleText = (TextView) findViewById(R.id.txt_orders_detail_deal_time_title);
		dealTimeText = (TextView) findViewById(R.id.txt_orders_detail_deal_time);
		dealTimeView = findViewById(R.id.view_order_detail_deal_time);
		couponStatusText = (TextView) findViewById(R.id.txt_order_detail_coupon_status);
		couponStatusView = findViewById(R.id.view_order_detail_coupon_status);
		getCouponLayout = (LinearLayout) findViewById(R.id.llv_order_detail_get_coupon);

		getCouponButton = (Button) findViewById(R.id.btn_order_detail_get_coupon);
		getCouponButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, OrderCouponCodeActivity.class);
				// The whole coupon list goes to the coupon-code screen, together with smsEnabled
				// as showOrderDetail left it.
				intent.putExtra("orders_coupon_data", orderData.getCouponList());
				intent.putExtra("orders_coupon_is_sms", smsEnabled);
				startActivity(intent);
			}
		});
		getCouponByMailButton = (Button) findViewById(R.id.btn_order_detail_get_coupon_by_mail);
		getCouponByMailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, OrderCouponCodeGetByEmailActivity.class);
				intent.putExtra("orders_coupon_data", orderData.getCouponList());
				intent.putExtra("orders_guid", orderData.getOrderGuid());
				startActivity(intent);
			}
		});
		getCouponBySmsButton = (Button) findViewById(R.id.btn_order_detail_get_coupon_by_sms);
		getCouponBySmsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, OrderCouponCodeGetBySMSActivity.class);
				intent.putExtra("orders_coupon_data", orderData.getCouponList());
				intent.putExtra("orders_guid", orderData.getOrderGuid());
				intent.putExtra("orders_sms_count", orderData.getSmsCount());
				// Started for a result under the Orders request code, so onActivityResult can copy
				// back the SMS count that screen returns.
				startActivityForResult(intent, AnywhereDoor.Orders.getValue());
			}
		});

		freeDealBarcodeRow = (RelativeLayout) findViewById(R.id.rlv_order_detail_free_deal_barcode);
		freeDealCouponNoRow = (RelativeLayout) findViewById(R.id.rlv_order_detail_free_deal_coupon_no);
		freeDealCouponNoText = (TextView) findViewById(R.id.txt_order_detail_free_deal_coupon_no);
		atmLayout = (LinearLayout) findViewById(R.id.llv_order_detail_atm);
		bankNameAndCodeText = (TextView) findViewById(R.id.txt_order_detail_bank_name_and_code);
		bankAccountText = (TextView) findViewById(R.id.txt_order_detail_bank_account);
		paymentAmountText = (TextView) findViewById(R.id.txt_order_detail_amount);
		paymentDeadlineText = (TextView) findViewById(R.id.txt_order_detail_deadline);
		goDealButton = (Button) findViewById(R.id.btn_orders_detail_go_deal);
		goDealButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, ProductActivity.class);
				Bundle bundle = new Bundle();
				// ProductActivity receives the deal's business hour guid under the key bid.
				bundle.putString("bid", orderData.getBusinessHourGuid());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		famiInfoLayout = (LinearLayout) findViewById(R.id.llv_orders_detail_fami_other_info_content);
		famiInfoTitleText = (TextView) findViewById(R.id.txt_orders_detail_fami_other_info_content_title);
		famiInfoImage = (ImageView) findViewById(R.id.img_orders_detail_fami_other_info_content);
		famiInfoImageSecond = (ImageView) findViewById(R.id.img_orders_detail_fami_other_info_content_2);

		topTitleLayout = (LinearLayout) findViewById(R.id.llv_top_title);
		topTitleText = (TextView) findViewById(R.id.txt_top_title_content);
		otherInfoLayout = (LinearLayout) findViewById(R.id.llv_orders_detail_other_info_content);
		storeView = (LinearLayout) findViewById(R.id.llv_orders_detail_store_view);
		storeInfoContentText = (TextView) findViewById(R.id.txt_orders_detail_store_info_content);
		storeInfoLayout = (ViewGroup) findViewById(R.id.llv_orders_detail_store_info);
		orderInfoView = (LinearLayout) findViewById(R.id.llv_orders_detail_order_info_view);
		orderInfoContentText = (TextView) findViewById(R.id.txt_orders_detail_order_info_content);
		orderIdText = (TextView) findViewById(R.id.txt_orders_detail_order_id);
		orderDetailLayout = (LinearLayout) findViewById(R.id.llv_orders_detail_order_detail_info);
		orderPriceText = (TextView) findViewById(R.id.txt_orders_detail_order_detail_price);
		orderItemNameText = (TextView) findViewById(R.id.txt_orders_detail_order_detail_item_name);
		orderQuantityText = (TextView) findViewById(R.id.txt_orders_detail_order_detail_quantity);
		orderTotalAmountText = (TextView) findViewById(R.id.txt_orders_detail_order_detail_total_amount);
		payBar = (LinearLayout) findViewById(R.id.llv_orders_detail_pay_bar);
		payContentText = (TextView) findViewById(R.id.txt_orders_detail_pay_content);
		payInfoLayout = (LinearLayout) findViewById(R.id.llv_orders_detail_pay_info);
		bcashRow = (RelativeLayout) findViewById(R.id.rlv_item_pay_bcash);
		bcashText = (TextView) findViewById(R.id.txt_item_pay_bcash);
		scashRow = (RelativeLayout) findViewById(R.id.rlv_item_pay_scash);
		scashDivider = findViewById(R.id.view_item_pay_scash);
		scashText = (TextView) findViewById(R.id.txt_item_pay_scash);
		pcashRow = (RelativeLayout) findViewById(R.id.rlv_item_pay_pcash);
		pcashDivider = findViewById(R.id.view_item_pay_pcash);
		pcashText = (TextView) findViewById(R.id.txt_item_pay_pcash);
		creditCardRow = (RelativeLayout) findViewById(R.id.rlv_item_pay_creditcard);
		creditCardDivider = findViewById(R.id.view_item_pay_creditcard);
		creditCardText = (TextView) findViewById(R.id.txt_item_pay_creditcard);
		atmRow = (RelativeLayout) findViewById(R.id.rlv_item_pay_atm);
		atmDivider = findViewById(R.id.view_item_pay_atm);
		atmText = (TextView) findViewById(R.id.txt_item_pay_atm);
		discountRow = (RelativeLayout) findViewById(R.id.rlv_item_pay_discount);
		discountDivider = findViewById(R.id.view_item_pay_discount);
		discountText = (TextView) findViewById(R.id.txt_item_pay_discount);
		totalDivider = findViewById(R.id.view_item_pay_total);
		totalText = (TextView) findViewById(R.id.txt_item_pay_total);
		invoicesView = (LinearLayout) findViewById(R.id.llv_orders_detail_invoices_view);
		invoicesInfoLayout = (LinearLayout) findViewById(R.id.lv_orders_detail_invoices_info);
		invoicesContentText = (TextView) findViewById(R.id.txt_orders_detail_invoices_content);
		refundView = (LinearLayout) findViewById(R.id.llv_orders_detail_refund_view);
		refundContentText = (TextView) findViewById(R.id.txt_orders_detail_refund_content);
		refundInfoLayout = (LinearLayout) findViewById(R.id.llv_orders_detail_refund_info);
		addresseeView = (LinearLayout) findViewById(R.id.llv_orders_detail_addressee_view);
		// The addressee section starts hidden; showOrderDetail shows it only when at least one
		// addressee field is non-empty.
		addresseeView.setVisibility(View.GONE);
		addressContentText = (TextView) findViewById(R.id.txt_orders_detail_address_content);
		addresseeLayout = (LinearLayout) findViewById(R.id.llv_orders_detail_addressee_info);
		addresseeNameText = (TextView) findViewById(R.id.txt_item_info_addressee_name);
		addresseePhoneText = (TextView) findViewById(R.id.txt_item_info_addressee_phone);
		addresseeAddressText = (TextView) findViewById(R.id.txt_item_info_addressee_address);
	}

	/**
	 * Fills the page from orderData in two passes. The first builds a coupon-status block, chosen
	 * by the free-deal flag and type or, for paid orders, by order status. The second builds a
	 * deal-info block chosen by free-deal type. All work runs inside one try block, so an
	 * exception at any step is logged and every later step is skipped, leaving the remaining views
	 * as the layout defined them.
	 */
	private void showOrderDetail() {
		try {
			// count ends up holding the price of the last line item, while quantity and total
			// accumulate over all items in the line-item loop further down.
			int count = 0;
			int quantity = 0;
			int total = 0;

			dealNameText.setText(couponName);

			String buyTime = orderData.getBuyDate();
			// The buy-time row is shown only for a non-empty date; otherwise it keeps its layout
			// visibility.
			if (!buyTime.equals("")) {
				buyTimeText.setText(buyTime);
				buyTimeTitleText.setVisibility(View.VISIBLE);
				buyTimeText.setVisibility(View.VISIBLE);
			}

			// Home-delivery orders relabel the date range as the shipping start period; the range
			// text itself is built the same way for every delivery type.
			if (orderData.getPponDeliveryType().equals(DeliveryType.ToHouse)) {
				dealTimeTitleText.setText(getString(R.string.coupon_send_start_date));
			}

			// Kept for the barcode screen, which receives it from onClick.
			couponEndDate = orderData.getUseEndDate();
			dealTimeText.setText(orderData.getUseStartDate() + " ～ " + orderData.getUseEndDate());

			// coupon deal info
            if (orderData.getIsFreeDeal()) {
                if (orderData.getShowCoupon()) {

                    boolean sequenceNumberEqualsCouponCode = true;

                    // Only the first coupon is used. The number shown is the sequence number alone
                    // when it equals the coupon code; otherwise sequence and code are joined by a
                    // dash. Sequence A12 with code 9876 gives A12-9876, while A12 with A12 gives
                    // A12.
                    if (!orderData.getCouponList().get(0).getCouponCode()
                        .equals(orderData.getCouponList().get(0).getSequenceNumber())) {
                        sequenceNumberEqualsCouponCode = false;
                    }
                    String couponNo = "";
                    if (sequenceNumberEqualsCouponCode) {
                        couponNo = orderData.getCouponList().get(0).getSequenceNumber();
                    } else {
                        couponNo = orderData.getCouponList().get(0).getSequenceNumber() + "-"
                            + orderData.getCouponList().get(0).getCouponCode();
                    }
                    // Both Fami groups hide the get-coupon buttons. FamiPinCode shows the
                    // coupon-number row. FamiBarCode and FamiThreeStageCode show the barcode row,
                    // whose button opens the barcode screen through onClick.
                    switch (orderData.getFreeDealType()) {
                        case FamiPinCode:
                            //顯示憑證號碼
                            getCouponLayout.setVisibility(View.GONE);
                            freeDealCouponNoRow.setVisibility(View.VISIBLE);
                            freeDealCouponNoText.setText(getString(R.string.fd_coupon_no_fam_temp)
                                .replace("{no}", couponNo));
                            couponStatusText.setText(getString(R.string.fd_success_info_order_detail_fami_text));
                            break;
                        case FamiBarCode:
                        case FamiThreeStageCode:
                            //顯示條碼
                            getCouponLayout.setVisibility(View.GONE);
                            freeDealBarcodeRow.setVisibility(View.VISIBLE);
                            couponStatusText.setText(getString(R.string.fami_barcode_hint_1));
                            break;
                        // Paper-download coupons keep the get-coupon buttons but turn off SMS
                        // delivery, both on the button and in the flag passed to the code screen.
                        // Other coupons of these two types replace the buttons with the
                        // coupon-number row.
                        case SellerProvided:
                        case ContactCoupon:
                            if (orderData.getIsPaperDownload()) {
                                couponStatusText
                                    .setText(getString(R.string.order_detail_getpon).replace("{status}",
                                        getString(R.string.coupon_note_4)));
                                smsEnabled = false;
                                getCouponBySmsButton.setEnabled(false);
                            } else {
                                //顯示憑證號碼
                                couponStatusView.setVisibility(View.GONE);
                                getCouponLayout.setVisibility(View.GONE);
                                freeDealCouponNoRow.setVisibility(View.VISIBLE);
                                freeDealCouponNoText.setText(getString(R.string.fd_coupon_no_temp)
                                    .replace("{no}", couponNo));
                                couponStatusText.setText(getString(R.string.fd_success_info_order_detail_text));
                            }
                        break;
                        // Any other free-deal type, and any free deal that does not show its
                        // coupon, loses the whole coupon block.
                        default:
                            hideCouponSection();
                            break;
                    }
                } else {
                    hideCouponSection();
                }
            } else {
                OrderStatus state = orderData.getOrderStatus();
                // Paid orders: Unused shows the remaining coupon count, and the two ATM states
                // replace the block with payment notes. The finished and refund states show a
                // status text only for shop-redeemed deals.
                switch (state) {
                    case Unused:

                        // 取得未使用的憑證數量
                        int canUseCouponCount = orderData.getCanUseCouponCount();
                        // A negative count is shown as 0: -1 gives 0, while 3 gives 3.
                        couponStatusText
                            .setText(getString(R.string.order_detail_getpon).replace("{status}",
                                getString(R.string.coupon_state_not_use).replace("{no}", canUseCouponCount > 0
                                    ? String.valueOf(canUseCouponCount) : "0")));

                        // Without SMS, the status text written just above is replaced by the note
                        // string and SMS delivery is switched off.
                        if (!orderData.IsUseSMS()) {
                            smsEnabled = false;
                            getCouponBySmsButton.setEnabled(false);
                            couponStatusText
                                .setText(getString(R.string.order_detail_getpon).replace("{status}",
                                    getString(R.string.coupon_note_4)));
                        }
                        break;
                    case AtmNotPay:
                        couponStatusView.setVisibility(View.GONE);
                        getCouponLayout.setVisibility(View.GONE);
                        couponStatusText
                            .setText(getString(R.string.fd_success_info_order_detail_atm_note));
                        // Bank details appear only when the order carries ATM data; without it,
                        // only the status note is set.
                        AtmData atmData = orderData.getAtmData();
                        if (atmData != null) {
                            atmLayout.setVisibility(View.VISIBLE);
                            bankNameAndCodeText
                                .setText(getString(R.string.bank_name_and_code)
                                    .replace("{name}", atmData.getBankName())
                                    .replace("{code}", atmData.getBankCode()));
                            // {num} is the account length with dashes removed: 123-456-7890 gives
                            // 10.
                            bankAccountText
                                .setText(getString(R.string.bank_account)
                                    .replace("{account}", atmData.getBankAccount())
                                    .replace("{num}",
                                        String.valueOf(atmData.getBankAccount().replace("-", "")
                                            .length())));
                            // The amount is formatted with no decimals, rounding half up: 1250.6
                            // becomes 1251.
                            paymentAmountText
                                .setText(getString(R.string.payment_amount).replace("{amount}",
                                    String.format("%.0f", atmData.getAmount())));
                            paymentDeadlineText
                                .setText(getString(R.string.payment_deadline).replace("{time}",
                                    atmData.getDeadLine()));
                        }
                        break;
                    case AtmOverdue:
                        couponStatusView.setVisibility(View.GONE);
                        getCouponLayout.setVisibility(View.GONE);
                        couponStatusText
                            .setText(getString(R.string.fd_success_info_order_detail_overdue_note));
                        break;
                    case NotStart:
                    case FailDeal:
                    case AllUsed:
                    case Overdue:
                    case WaitForRefund:
                    case RefundComplete:
                        // Shop-redeemed orders show the state text with all three get-coupon
                        // buttons disabled; every other delivery type loses the coupon block.
                        if (orderData.getPponDeliveryType().equals(DeliveryType.ToShop)) {
                            showOrderStatus(state);
                        } else {
                            hideCouponSection();
                        }
                        break;
                    default:
                        hideCouponSection();
                        break;
                }
            }

			// deal info
            switch (orderData.getFreeDealType()) {
                case FamiPinCode:
                    // 顯示全家說明圖片(pincode)
                    famiInfoLayout.setVisibility(View.VISIBLE);
                    famiInfoTitleText.setText(getString(R.string.fami_pincode_desc_title));
                    // The stream is closed in finally even if decoding throws. If decoding yields
                    // no bitmap, the split below throws and the outer catch logs it.
                    InputStream introStream = getResources().openRawResource(R.drawable.pincode_intro);
                    Bitmap originalBitmap;
                    try {
                        originalBitmap = BitmapFactory.decodeStream(introStream);
                    } finally {
                        introStream.close();
                    }
                    // 上半段圖片
                    Bitmap upperBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                        originalBitmap.getHeight() / 2);
                    // The image is split into two halves of height/2, shown in two ImageViews.
                    // With an odd height such as 801, each half is 400 pixels and the lower one
                    // starts at row 400, so the last row is dropped.
                    famiInfoImage.setImageBitmap(upperBitmap);
                    // 下半段圖片
                    Bitmap underBitmap = Bitmap.createBitmap(originalBitmap, 0, originalBitmap.getHeight()
                        / 2, originalBitmap.getWidth(), originalBitmap.getHeight() / 2);
                    famiInfoImageSecond.setImageBitmap(underBitmap);
                    break;
                case FamiBarCode:
                case FamiThreeStageCode:
                    // 顯示全家說明圖片(barcode)
                    famiInfoLayout.setVisibility(View.VISIBLE);
                    famiInfoTitleText.setText(getString(R.string.fami_barcode_desc_title));
                    // Barcode types show a single image; famiInfoImageSecond is left as the layout
                    // defines it.
                    famiInfoImage
                        .setImageDrawable(getResources().getDrawable(R.drawable.barcode_intro));
                    break;
                default:
                    otherInfoLayout.setVisibility(View.VISIBLE); // 其他分店資訊
                    // Stores are listed only when the order has any; otherwise the store section
                    // is hidden entirely.
                    if (orderData.getAvailabilities().size() > 0) {
                        // 有分店須列出
                        addStoreInfo();
                    } else {
                        // 沒有
                        storeView.setVisibility(View.GONE);
                    }
                    // addStoreInfo made the store list visible, so it is hidden again here to
                    // start the section collapsed. The same show-then-hide pattern follows for
                    // refunds and invoices.
                    storeInfoLayout.setVisibility(View.GONE);
                    // The payment breakdown is filled only for completed orders; otherwise the
                    // whole pay section is hidden.
                    if (orderData.getIsCompleted()) {
                        // show pay info
                        bcashText.setText(String.valueOf(orderData.getBCashPay()));
                        // Each zero amount hides its own row and also the divider field named for
                        // the next row, while a non-zero amount shows that divider. bcash 0 hides
                        // bcashRow and scashDivider; bcash 30 shows scashDivider.
                        if (orderData.getBCashPay().equals(0)) {
                            bcashRow.setVisibility(View.GONE);
                            scashDivider.setVisibility(View.GONE);
                        } else {
                            scashDivider.setVisibility(View.VISIBLE);
                        }
                        scashText.setText(String.valueOf(orderData.getSCashPay()));
                        if (orderData.getSCashPay() == 0) {
                            scashRow.setVisibility(View.GONE);
                            pcashDivider.setVisibility(View.GONE);
                        } else {
                            pcashDivider.setVisibility(View.VISIBLE);
                        }
                        pcashText.setText(String.valueOf(orderData.getPCashPay()));
                        if (orderData.getPCashPay() == 0) {
                            pcashRow.setVisibility(View.GONE);
                            creditCardDivider.setVisibility(View.GONE);
                        } else {
                            creditCardDivider.setVisibility(View.VISIBLE);
                        }
                        creditCardText.setText(String.valueOf(orderData.getCreditCardPay()));
                        if (orderData.getCreditCardPay() == 0) {
                            creditCardRow.setVisibility(View.GONE);
                            atmDivider.setVisibility(View.GONE);
                        } else {
                            atmDivider.setVisibility(View.VISIBLE);
                        }
                        atmText.setText(String.valueOf(orderData.getATMPay()));
                        if (orderData.getATMPay() == 0) {
                            atmRow.setVisibility(View.GONE);
                            discountDivider.setVisibility(View.GONE);
                        } else {
                            discountDivider.setVisibility(View.VISIBLE);
                        }
                        discountText.setText(String.valueOf(orderData.getDiscountCodePay()));
                        if (orderData.getDiscountCodePay() == 0) {
                            discountRow.setVisibility(View.GONE);
                            totalDivider.setVisibility(View.GONE);
                        } else {
                            totalDivider.setVisibility(View.VISIBLE);
                        }
                        // The total comes straight from the order, not from summing the rows
                        // above.
                        totalText.setText(String.valueOf(orderData.getTotalAmount()));
                    } else {
                        payBar.setVisibility(View.GONE);
                    }
                    // The pay content starts collapsed under its bar.
                    payInfoLayout.setVisibility(View.GONE); // 付款資訊
                    // The addressee section is shown when any one of name, phone or address is
                    // non-empty.
                    if (orderData.getAddresseeName().equals("")
                        && orderData.getAddresseePhone().equals("")
                        && orderData.getAddresseeAddress().equals("")) {
                        addresseeView.setVisibility(View.GONE); // 收件人資訊
                    } else {
                        addresseeView.setVisibility(View.VISIBLE); // 收件人資訊
                        addresseeNameText.setText(orderData.getAddresseeName());
                        addresseePhoneText.setText(orderData.getAddresseePhone());
                        addresseeAddressText.setText(orderData.getAddresseeAddress());
                    }
                    // The addressee content starts collapsed like the other sections.
                    addresseeLayout.setVisibility(View.GONE);
                    if (orderData.getRefundLogList().size() > 0) {
                        addRefundLogs();
                        refundInfoLayout.setVisibility(View.GONE); // 退貨Log
                    } else {
                        refundView.setVisibility(View.GONE); // 退貨Log
                    }
                    // addInvoices appends the invoice rows in list order, and the content is then
                    // collapsed.
                    if (orderData.getInvoicesDetail().size() > 0) {
                        addInvoices(orderData.getInvoicesDetail());
                        invoicesInfoLayout.setVisibility(View.GONE); // 發票
                    } else {
                        invoicesView.setVisibility(View.GONE); // 發票
                    }

                    // 單據詳細資訊
                    StringBuilder item = new StringBuilder();
                    // For items priced 100 x 2 and 50 x 1, total becomes 250, quantity 3 and count
                    // 50, the last item's price. The names read as the first name with (X 2), a
                    // comma and a newline, then the second name with (X 1).
                    for (OrdersDetail OrdersItem : orderData.getOrderDetailList()) {
                        count = OrdersItem.getPrice();
                        total += OrdersItem.getPrice() * OrdersItem.getQuantity();
                        quantity += OrdersItem.getQuantity();

                        if (item.length() > 0)
                            item.append(", \n");
                        // The text &nbsp, without a trailing semicolon, is replaced by a space in
                        // item names.
                        item.append(OrdersItem.getItemName().replace("&nbsp", " ")
                            + String.format("(X %d)", OrdersItem.getQuantity()));
                    }
                    orderIdText.setText(orderData.getOrderId());
                    orderItemNameText.setText(item.toString());
                    orderPriceText.setText(String.valueOf(count));
                    orderQuantityText.setText(String.valueOf(quantity));
                    orderTotalAmountText.setText(String.valueOf(total));
                    // The line-item content starts collapsed.
                    orderDetailLayout.setVisibility(View.GONE); // 單據詳細資訊
                    break;
            }
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	/**
	 * Maps a finished or refund state to its status text, writes it into the status template and
	 * disables all three get-coupon buttons. Callers here pass only the six listed states. Any
	 * other state would hide the coupon block and still set the template with an empty status.
	 */
	private void showOrderStatus(OrderStatus state) {

		String text = "";
		switch (state) {
        case NotStart:
			text = getString(R.string.coupon_state_not_start);
			break;
        case FailDeal:
			text = getString(R.string.coupon_state_fail);
			break;
        case AllUsed:
			text = getString(R.string.coupon_state_used);
			break;
        case Overdue:
			text = getString(R.string.coupon_state_overdue);
			break;
        case WaitForRefund:
			text = getString(R.string.coupon_state_wait_refund);
			break;
        case RefundComplete:
			text = getString(R.string.coupon_state_refund);
			break;
		default:
			hideCouponSection();
			break;
		}

		couponStatusText.setText(getString(R.string.order_detail_getpon).replace("{status}", text));

		getCouponButton.setEnabled(false);
		getCouponByMailButton.setEnabled(false);
		getCouponBySmsButton.setEnabled(false);
	}

	/**
	 * Hides the usage-period row, the status text and view, and the get-coupon buttons. The views
	 * stay bound, so later writes to them are not visible.
	 */
	private void hideCouponSection() {
		dealTimeView.setVisibility(View.GONE);
		couponStatusText.setVisibility(View.GONE);
		couponStatusView.setVisibility(View.GONE);
		getCouponLayout.setVisibility(View.GONE);
	}

	/**
	 * Adds one store row per availability to storeInfoLayout and fills in its name, address, phone
	 * and optional details, each with a tap action. Inserting at index 0 puts each new row before
	 * the earlier ones, so stores appear in reverse list order. The lookups below go through the
	 * activity's findViewById, which returns the first view with each id in the view tree.
	 */
	private void addStoreInfo() {
		storeInfoLayout.setVisibility(View.VISIBLE);

		for (final PponStore store : orderData.getAvailabilities()) {

			// Inflated without a parent, so the row gets its layout params from addView rather
			// than from the XML root.
			View view = getLayoutInflater().inflate(R.layout.item_info_store, null);
			storeInfoLayout.addView(view, 0);

			TextView storeNameText = (TextView) findViewById(R.id.txt_item_store_name);
			storeNameText.setText(store.getStoreName());

			RelativeLayout addressRow = (RelativeLayout) findViewById(R.id.rlv_item_store_address);
			TextView addressText = (TextView) findViewById(R.id.txt_item_store_address);
			ImageButton addressButton = (ImageButton) findViewById(R.id.btn_item_store_map);
			// An empty address hides the address row. Otherwise, the map button opens a web map
			// search for the address, URL-encoded so that spaces and non-ASCII characters pass
			// through intact.
			if (store.getAddress().equals("")) {
				addressRow.setVisibility(View.GONE);
			} else {
				addressText.setText(store.getAddress());
				addressButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Uri geoLocation = Uri
								.parse("https://maps.google.com.tw/maps?f=q&hl=zh-TW&geocode=&q={address}&z=16&output=embed&t=&iwloc=near"
										.replace("{address}", Uri.encode(store.getAddress())));
						Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
						startActivity(intent);
					}
				});
			}

			// The phone separator is hidden when there is no phone, and also when there is no
			// address above it to separate from.
			View phoneSeparator = findViewById(R.id.view_item_store_phone);

			RelativeLayout phoneRow = (RelativeLayout) findViewById(R.id.rlv_item_store_phone);
			TextView phoneText = (TextView) findViewById(R.id.txt_item_store_phone);
			ImageButton phoneButton = (ImageButton) findViewById(R.id.btn_item_store_phone);
			if (store.getPhone().equals("")) {
				phoneSeparator.setVisibility(View.GONE);
				phoneRow.setVisibility(View.GONE);
			} else {
				if (store.getAddress().equals("")) {
					phoneSeparator.setVisibility(View.GONE);
				}
				phoneText.setText(store.getPhone());
				phoneButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Uri number = Uri.parse("tel:" + store.getPhone());
						Intent intent = new Intent(Intent.ACTION_DIAL, number);
						startActivity(intent);
					}
				});
			}

			View otherSeparator = findViewById(R.id.view_item_store_other_info);
			RelativeLayout otherInfoRow = (RelativeLayout) findViewById(R.id.rlv_item_store_other_info);
			// hasOtherData decides whether the whole details block is shown. Its separator is also
			// hidden when both address and phone are empty, since nothing sits above it.
			if (!store.hasOtherData()) {
				otherSeparator.setVisibility(View.GONE);
				otherInfoRow.setVisibility(View.GONE);
			} else {

				if (store.getAddress().equals("") && store.getPhone().equals("")) {
					otherSeparator.setVisibility(View.GONE);
				}

				LinearLayout openTimeRow = (LinearLayout) findViewById(R.id.llv_item_store_other_info_open_time);
				// Open-time, closed-date, web and Facebook rows are each set visible for a
				// non-empty value and hidden for an empty one.
				if (store.getOpenTime().equals("")) {
					openTimeRow.setVisibility(View.GONE);
				} else {
					openTimeRow.setVisibility(View.VISIBLE);
					TextView openTimeText = (TextView) findViewById(R.id.txt_item_store_other_info_open_time);
					openTimeText.setText(store.getOpenTime());
				}

				LinearLayout closedRow = (LinearLayout) findViewById(R.id.llv_item_store_other_info_closed);
				if (store.getCloseDate().equals("")) {
					closedRow.setVisibility(View.GONE);
				} else {
					closedRow.setVisibility(View.VISIBLE);
					TextView closedText = (TextView) findViewById(R.id.txt_item_store_other_info_closed);
					closedText.setText(store.getCloseDate());
				}

				LinearLayout trafficRow = (LinearLayout) findViewById(R.id.llv_item_store_other_info_traffic);
				// Inside the traffic block, the four transport rows are only ever switched on; a
				// row with an empty value keeps whatever visibility the layout gives it.
				if (!store.hasTrafficInfo()) {
					trafficRow.setVisibility(View.GONE);
				} else {
					trafficRow.setVisibility(View.VISIBLE);

					if (!store.getMrt().equals("")) {
						RelativeLayout mrtRow = (RelativeLayout) findViewById(R.id.rlv_item_store_other_info_traffic_mrt);
						mrtRow.setVisibility(View.VISIBLE);
						TextView trafficText = (TextView) findViewById(R.id.txt_item_store_other_info_traffic_mrt);
						trafficText.setText(store.getMrt());
					}

					if (!store.getCar().equals("")) {
						RelativeLayout carRow = (RelativeLayout) findViewById(R.id.rlv_item_store_other_info_traffic_car);
						carRow.setVisibility(View.VISIBLE);
						TextView trafficText = (TextView) findViewById(R.id.txt_item_store_other_info_traffic_car);
						trafficText.setText(store.getCar());
					}

					if (!store.getBus().equals("")) {
						RelativeLayout busRow = (RelativeLayout) findViewById(R.id.rlv_item_store_other_info_traffic_bus);
						busRow.setVisibility(View.VISIBLE);
						TextView trafficText = (TextView) findViewById(R.id.txt_item_store_other_info_traffic_bus);
						trafficText.setText(store.getBus());
					}

					if (!store.getOtherVehicles().equals("")) {
						RelativeLayout otherRow = (RelativeLayout) findViewById(R.id.rlv_item_store_other_info_traffic_other);
						otherRow.setVisibility(View.VISIBLE);
						TextView trafficText = (TextView) findViewById(R.id.txt_item_store_other_info_traffic_other);
						trafficText.setText(store.getOtherVehicles());
					}
				}

				RelativeLayout webRow = (RelativeLayout) findViewById(R.id.rlv_item_store_other_info_web_url);
				if (store.getWebUrl().equals("")) {
					webRow.setVisibility(View.GONE);
				} else {
					webRow.setVisibility(View.VISIBLE);
					TextView webText = (TextView) findViewById(R.id.txt_item_store_other_info_web_url);
					webText.setText(store.getWebUrl());
					webText.setClickable(true);
					webText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The URL string is opened exactly as stored, with no scheme added.
							Uri webPage = Uri.parse(store.getWebUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
							startActivity(intent);
						}
					});
				}

				RelativeLayout facebookRow = (RelativeLayout) findViewById(R.id.rlv_item_store_other_info_facebook_url);
				if (store.getFbUrl().equals("")) {
					facebookRow.setVisibility(View.GONE);
				} else {
					facebookRow.setVisibility(View.VISIBLE);
					TextView facebookText = (TextView) findViewById(R.id.txt_item_store_other_info_facebook_url);
					facebookText.setText(store.getFbUrl());
					facebookText.setClickable(true);
					facebookText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Uri webPage = Uri.parse(store.getFbUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
							startActivity(intent);
						}
					});
				}
			}
		}
	}

	/**
	 * Adds one refund row per log at index 0, so the last log in the list appears first. Each row
	 * gets the request time, the request and returned specs, the cash amounts when getShowCash is
	 * true, and the status message. As in addStoreInfo, row views are looked up through the
	 * activity rather than in the inflated row.
	 */
	private void addRefundLogs() {
		refundInfoLayout.setVisibility(View.VISIBLE);

		for (final OrdersRefundLog log : orderData.getRefundLogList()) {

			View view = getLayoutInflater().inflate(R.layout.item_info_refund, null);
			refundInfoLayout.addView(view, 0);
			TextView refundTimeText = (TextView) findViewById(R.id.txt_item_refund_date);
			refundTimeText.setText(log.getRequestTime());

			RelativeLayout requestRow = (RelativeLayout) findViewById(R.id.rlv_item_refund_request);
			TextView requestSpecText = (TextView) findViewById(R.id.txt_item_refund_request);
			View requestSeparator = findViewById(R.id.view_item_refund_request);
			// An empty request spec hides its row and separator; the returned spec below follows
			// the same rule.
			if (log.getRequestSpec().equals("")) {
				requestRow.setVisibility(View.GONE);
				requestSeparator.setVisibility(View.GONE);
			} else {
				requestSpecText.setText(log.getRequestSpec());
			}

			RelativeLayout returnRow = (RelativeLayout) findViewById(R.id.rlv_item_refund_returned);
			TextView returnSpecText = (TextView) findViewById(R.id.txt_item_refund_returned);
			View returnSeparator = findViewById(R.id.view_item_refund_returned);
			if (log.getReturnedSpec().equals("")) {
				returnRow.setVisibility(View.GONE);
				returnSeparator.setVisibility(View.GONE);
			} else {
				returnSpecText.setText(log.getReturnedSpec());
			}

			// When getShowCash is false, the five amount fields keep their layout text.
			if (log.getShowCash()) {
				TextView pcashText = (TextView) findViewById(R.id.txt_item_refund_pcash);
				pcashText.setText(log.getPcash().toString());
				TextView bcashText = (TextView) findViewById(R.id.txt_item_refund_bcash);
				bcashText.setText(log.getBcash().toString());
				TextView scashText = (TextView) findViewById(R.id.txt_item_refund_17life_cash);
				scashText.setText(log.getScash().toString());
				TextView creditCardText = (TextView) findViewById(R.id.txt_item_refund_credit_card);
				creditCardText.setText(log.getCreditCardAmount().toString());
				TextView atmText = (TextView) findViewById(R.id.txt_item_refund_atm);
				atmText.setText(log.getAtm().toString());
			}

			TextView refundStatusText = (TextView) findViewById(R.id.txt_item_refund_status);
			refundStatusText.setText(log.getMessage());
		}
	}

	/**
	 * Handles taps on the six section header bars, the top title and the barcode button, chosen by
	 * view id. A header whose content is visible closes it; otherwise it opens its content,
	 * collapses the previously open section and expands the new one. Example: with order detail
	 * open (expandedSection 1), tapping the store bar sets previousSection to 1 and
	 * expandedSection to 0. It then hides the order-detail content with a down arrow, shows the
	 * store content with an up arrow and scrolls to the store header.
	 */
	public void onClick(View v) {
		// Saved before any branch changes expandedSection.
		previousSection = expandedSection;
		int id = v.getId();
		if (id == R.id.llv_orders_detail_store_info_bar) {
			if (storeInfoLayout.getVisibility() == View.VISIBLE) { // 點到已經開啟的分店資訊
				storeInfoLayout.setVisibility(View.GONE);
				// collapseSection sets the down arrow and hides the same content once more.
				collapseSection(expandedSection);
				expandedSection = noSection;
			} else {
				// 其他沒開啟
				storeInfoLayout.setVisibility(View.VISIBLE);
				expandedSection = storeSection;

				// 關閉原本開的
				collapseSection(previousSection);
				expandSection(expandedSection);
			}
		} else if (id == R.id.llv_orders_detail_order_detail_bar) {
			if (orderDetailLayout.getVisibility() == View.VISIBLE) {
				orderDetailLayout.setVisibility(View.GONE);
				collapseSection(expandedSection);
				expandedSection = noSection;
			} else {
				orderDetailLayout.setVisibility(View.VISIBLE);
				expandedSection = orderDetailSection;

				collapseSection(previousSection);
				expandSection(expandedSection);
			}
		} else if (id == R.id.llv_orders_detail_refund_bar) {
			if (refundInfoLayout.getVisibility() == View.VISIBLE) {
				refundInfoLayout.setVisibility(View.GONE);
				collapseSection(expandedSection);
				expandedSection = noSection;
			} else {
				refundInfoLayout.setVisibility(View.VISIBLE);
				expandedSection = refundSection;

				collapseSection(previousSection);
				expandSection(expandedSection);
			}
		} else if (id == R.id.llv_orders_detail_pay_bar) {
			if (payInfoLayout.getVisibility() == View.VISIBLE) {
				payInfoLayout.setVisibility(View.GONE);
				collapseSection(expandedSection);
				expandedSection = noSection;
			} else {
				payInfoLayout.setVisibility(View.VISIBLE);
				expandedSection = paySection;

				collapseSection(previousSection);
				expandSection(expandedSection);
			}
		} else if (id == R.id.llv_orders_detail_addressee_bar) {
			if (addresseeLayout.getVisibility() == View.VISIBLE) {
				addresseeLayout.setVisibility(View.GONE);
				collapseSection(expandedSection);
				expandedSection = noSection;
			} else {
				addresseeLayout.setVisibility(View.VISIBLE);
				expandedSection = addresseeSection;

				collapseSection(previousSection);
				expandSection(expandedSection);
			}
		} else if (id == R.id.llv_orders_detail_invoices_bar) {
			if (invoicesInfoLayout.getVisibility() == View.VISIBLE) {
				invoicesInfoLayout.setVisibility(View.GONE);
				collapseSection(expandedSection);
				expandedSection = noSection;
			} else {
				invoicesInfoLayout.setVisibility(View.VISIBLE);
				expandedSection = invoicesSection;

				collapseSection(previousSection);
				expandSection(expandedSection);
			}
		} else if (id == R.id.llv_top_title) { // go top
			// Collapses whatever is open and, after the next layout pass, scrolls to the store
			// header, the first section.
			collapseSection(expandedSection);
			expandedSection = noSection;

			bodyScrollView.post(new Runnable() {

				public void run() {
					bodyScrollView.scrollTo(0, getTopInScroll(storeView));
				}
			});
		} else if (id == R.id.btn_order_detail_free_deal_barcode) {
			Intent intent = new Intent(OrderDetailActivity.this, OrderBarCodeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orders_coupon_name", couponName);
			bundle.putString("orders_coupon_end_date", couponEndDate);
			// Only the first coupon goes to the barcode screen, along with the deal name, end date
			// and free-deal type value.
			bundle.putSerializable("orders_coupon_data", (Serializable) orderData.getCouponList().get(0));
			bundle.putInt("orders_coupon_freedeal_type", orderData.getFreeDealType().getValue());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Returns the view's top relative to bodyScrollView's direct child by adding each ancestor's
	 * top on the way up. A view at top 40 inside a row at top 300 that is itself a direct child
	 * gives 340. The view must be a descendant of bodyScrollView for the walk to stop.
	 */
	int getTopInScroll(View view) {
		// until bodyScrollView
		if (view.getParent() == bodyScrollView) {
			return view.getTop();
		} else {
			return view.getTop() + getTopInScroll((View) view.getParent());
		}
	}

	/**
	 * Gives the view's bottom in the same coordinates: its own bottom plus its parent's offset
	 * from getTopInScroll. A view with bottom 90 inside a direct child at top 300 gives 390.
	 */
	private int getBottomInScroll(View view) {
		// until bodyScrollView
		if (view.getParent() == bodyScrollView) {
			return view.getBottom();
		} else {
			return view.getBottom() + getTopInScroll((View) view.getParent());
		}
	}

	public void collapseSection(int section) {
		switch (section) {
		case storeSection:
			storeInfoContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_down), null);
			storeInfoLayout.setVisibility(View.GONE);
			break;
		case orderDetailSection:
			orderInfoContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_down), null);
			orderDetailLayout.setVisibility(View.GONE);
			break;
		case refundSection:
			refundContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_down), null);
			refundInfoLayout.setVisibility(View.GONE);
			break;
		case paySection:
			payContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_down), null);
			payInfoLayout.setVisibility(View.GONE);
			break;
		case addresseeSection:
			addressContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_down), null);
			addresseeLayout.setVisibility(View.GONE);
			break;
		case invoicesSection:
			invoicesContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_down), null);
			invoicesInfoLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the header arrow to point up and scrolls so the section's header view sits at the top.
	 * The scroll target is the header, not the content. The scroll is posted so it runs after the
	 * visibility changes from onClick have been laid out. An unknown id sets no arrow and does not
	 * scroll.
	 */
	public void expandSection(int section) {
		View view = null;
		switch (section) {
		case storeSection:
			view = storeView;
			storeInfoContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_up), null);
			break;
		case orderDetailSection:
			view = orderInfoView;
			orderInfoContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_up), null);
			break;
		case refundSection:
			view = refundView;
			refundContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_up), null);
			break;
		case paySection:
			view = payBar;
			payContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_up), null);
			break;
		case addresseeSection:
			view = addresseeView;
			addressContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_up), null);
			break;
		case invoicesSection:
			view = invoicesView;
			invoicesContentText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_item_arrow_black_up), null);
			break;
		default:
			break;
		}

		if (view != null) {
			final View viewToShow = view;
			bodyScrollView.post(new Runnable() {

				public void run() {
					bodyScrollView.scrollTo(0, getTopInScroll(viewToShow));
				}
			});
		}
	}

	/**
	 * Handles only the SMS screen's result. A returned count that is non-zero and differs from the
	 * order's is stored in orderData, so the next SMS launch passes it. A result without an intent
	 * or extras throws inside the try and is only logged, leaving the count unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			switch (AnywhereDoor.getKey(requestCode)) {
			case Orders:
				int count = intent.getExtras().getInt("orders_sms_count");
				if (count != 0 && count != orderData.getSmsCount()) {
					orderData.setSmsCount(count);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	/**
	 * Up navigation returns to the declared parent activity, reusing an existing instance through
	 * CLEAR_TOP and SINGLE_TOP instead of stacking a new one. When no parent is declared, the
	 * press is still consumed and nothing happens.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (NavUtils.getParentActivityName(this) != null) {
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, upIntent);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Appends one invoice row per entry in list order, looking up each row's text views inside the
	 * inflated row itself. The invoice text fields are reassigned on every pass, so after the loop
	 * they hold the last row's views.
	 */
	public void addInvoices(ArrayList<OrdersUserOrder.InvoicesDetail> invoicesDetail) {

		for (OrdersUserOrder.InvoicesDetail invoices : invoicesDetail) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View invoicesItem = inflater.inflate(R.layout.item_info_invoices, null);
			invoiceDateText = (TextView) invoicesItem.findViewById(R.id.txt_item_invoices_date);
			invoiceAmountText = (TextView) invoicesItem.findViewById(R.id.txt_item_invoices_amount);
			// Calendar.MONTH counts from 0, so the date text adds 1: a MONTH of 2 is shown as 3.
			invoiceNumberText = (TextView) invoicesItem.findViewById(R.id.txt_item_invoices_number);

			// The year is shown in the 1911-based era, as the Gregorian year minus 1911.
			invoiceDateText.setText(getResources().getString(R.string.order_detail_invoices_date).replace(
					"{date}",
					"中華民國" + (invoices.getInvoicesData().get(Calendar.YEAR) - 1911) + "年"
							+ (invoices.getInvoicesData().get(Calendar.MONTH) + 1) + "月"
							+ invoices.getInvoicesData().get(Calendar.DAY_OF_MONTH) + "日"));
			invoiceAmountText.setText(getResources().getString(R.string.order_detail_invoices_amount)
					.replace("{amount}", invoices.getInvoicesAmount().toString()));
			invoiceNumberText.setText(getResources().getString(R.string.order_detail_invoices_number)
					.replace("{number}", invoices.getInvoiceNumber()));
			// Rows go to the end, unlike the store and refund rows, which are inserted at the
			// front.
			invoicesInfoLayout.addView(invoicesItem);
		}
	}

}
