/*
 * Collects an email address and asks for the order's coupon codes to be sent to it. onCreate takes
 * the coupon list and order GUID from the intent, prefills the field from EmailStore and builds
 * one CouponEmailRequest holding the order and coupons; the address is added only when the user
 * taps send. The send listener validates the address, starts login if the user is not logged in
 * yet, and otherwise hands the request to SendCouponEmailTask.
 */
package com.cysario.fly.compatibility.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.utility.AppLog;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusRegExRules;
import com.teldebex.e7plife.UranusRegExRules.Type;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.data.store.EmailStore;
import com.teldebex.e7plife.module.api.orders.CouponData;
import com.teldebex.e7plife.module.api.orders.request.CouponEmailRequest;

import java.util.ArrayList;

public class OrderCouponCodeGetByEmailActivity extends BaseActivity {
	// ======================================================
	// UI objects
	// ======================================================
	// controls
	LinearLayout inputLayout;
	LinearLayout successLayout;
	EditText emailInput;
	TextView successText;

	private Button getCodeButton;
	private Button backButton; 

	// ======================================================
	// object and variables
	// ======================================================
	Activity activity = this;
	private ArrayList<CouponData> coupons;
	private String orderGuid;

	/**
	 * Starts as the stored address and is overwritten with the field's text on each send tap.
	 */
	String email;

	private EmailStore emailStore;
	
	AccountLoginHelper loginChecker;

	CouponEmailRequest couponEmailRequest;

	// ======================================================
	// Life cycle implementations
	// ======================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_coupon_code_get_by_email);
		setupActionBar();

		// Any exception while reading extras, creating the helpers or binding views is logged and
		// closes the activity.
		try {
			coupons = (ArrayList<CouponData>) getIntent().getSerializableExtra("orders_coupon_data");
			orderGuid = getIntent().getStringExtra("orders_guid");
			emailStore = new EmailStore(this);
			
			email = emailStore.getEmail();

			loginChecker = new AccountLoginHelper(this);

			// Built once; every send reuses it, and only its email changes between taps.
			couponEmailRequest = new CouponEmailRequest();
			couponEmailRequest.setOrderGuid(orderGuid);
			couponEmailRequest.setCoupons(coupons);

			bindViews();
		} catch (Exception e) {
			AppLog.log(e);
			finish();
		}
	}

	// ======================================================
	// UI implementations
	// ======================================================
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public void bindViews() {
		inputLayout = (LinearLayout) findViewById(R.id.llv_order_coupon_code_get_by_email_input);
		// On open the input form is shown and the success form hidden.
		inputLayout.setVisibility(View.VISIBLE);

		emailInput = (EditText) findViewById(R.id.edt_order_coupon_code_get_email);
		emailInput.setText(email);

		getCodeButton = (Button) findViewById(R.id.btn_get_coupon_code_by_email);
		getCodeButton.setOnClickListener(sendListener);

		successLayout = (LinearLayout) findViewById(R.id.llv_order_coupon_code_get_by_email_success);
		successLayout.setVisibility(View.GONE);

		successText = (TextView) findViewById(R.id.txt_order_coupon_code_get_by_email_success);

		backButton = (Button) findViewById(R.id.btn_order_coupon_code_back);
		backButton.setOnClickListener(backListener);
	}

	// ======================================================
	// UI event handlings
	// ======================================================
	private OnClickListener sendListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The address is read on every tap, so edits made after the prefill are what get
			// validated and sent.
			email = emailInput.getText().toString();

			if (UranusRegExRules.matches(Type.Email, email)) {
				// When the login status is NotYet this tap only starts login and sends nothing;
				// the request goes out on a later tap once the status has changed.
				switch (loginChecker.getLoginStatus()) {
					case NotYet:
						loginChecker.startLogin();
						break;
					default:
						couponEmailRequest.setEmail(email);
						new SendCouponEmailTask(OrderCouponCodeGetByEmailActivity.this, activity, loginChecker).setRequest(couponEmailRequest).execute();
						break;
				}
			} else {
				// Text failing the email rule gets an alert with a single OK button that dismisses
				// it; nothing is sent.
				new AlertDialogHelper(activity).setMessage(getString(R.string.msg_email_invalid)).setPositiveButton(getString(R.string.ok), AlertDialogHelper.dismissListener).show();
			}
		}
	};

	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		// Up navigation happens only when a parent activity is declared; CLEAR_TOP with
	    		// SINGLE_TOP returns to an existing parent instance, and the home item returns
	    		// true either way.
	    		if (NavUtils.getParentActivityName(this) != null) {
	    			Intent upIntent = NavUtils.getParentActivityIntent(this);
	    			upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    			NavUtils.navigateUpTo(this, upIntent);
	    		}
	    		break;
	    	default:
				result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
}
