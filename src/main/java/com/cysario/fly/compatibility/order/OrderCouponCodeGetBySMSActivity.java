/*
 * Lets a signed-in member have an order's coupon codes sent by SMS to a mobile number, up to three
 * sends per order. The launching intent supplies the coupon list, the order guid and the number of
 * sends already made. The note shows how many have been sent and how many are left. The button
 * checks login and the phone format, then hands the order, coupons, number and sync-checkbox state
 * to a CouponSmsTask built with this activity. The Back button and the back key both return the
 * send count to the caller with RESULT_OK.
 */
package com.cysario.fly.compatibility.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.login.LoginNewActivity;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusRegExRules;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.data.store.EmailStore;
import com.teldebex.e7plife.module.api.orders.CouponData;

import java.util.ArrayList;

public class OrderCouponCodeGetBySMSActivity extends BaseActivity {

    EmailStore memberProfile;
    ProgressDialog progressDialog;
    AlertDialogHelper alertDialog;
    private AccountLoginHelper memberManager;
    private ArrayList<CouponData> coupons;
    private String ordersGuid;//orders_guid
    private LinearLayout llvSmsInfo, llvSmsResult;
    EditText edtMobile;
    private Button btnGetCouponCode;
    private Button btnBack;
    private CheckBox cbSyncMobile;
    private TextView txtNote;
    private TextView txtNoteResult;
    private TextView txtSmsSuccess, txtSmsFail;
    private TextView txtMobileSend;


    /**
     * Sends already made for this order, read from the orders_sms_count extra (0 when absent) and
     * handed back to the caller by finishWithResult.
     */
    int smsCount;
    /**
     * Send limit; the remaining count is maxSmsCount - smsCount, so with 1 send made the note
     * reads 1 sent and 2 left.
     */
    private final int maxSmsCount = 3;

    /**
     * Mirrors the checkbox and is read only when a request is built, so the state at button press
     * is what the task receives.
     */
    boolean syncMobile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are required; if either is missing the activity finishes.
        if (getIntent().getSerializableExtra("orders_coupon_data") != null &&
                getIntent().getStringExtra("orders_guid") != null) {
            // Unchecked cast: the orders_coupon_data extra is taken to be an ArrayList of
            // CouponData.
            coupons = (ArrayList<CouponData>) (getIntent().getSerializableExtra("orders_coupon_data"));
            ordersGuid = getIntent().getStringExtra("orders_guid");
            smsCount = getIntent().getIntExtra("orders_sms_count", 0);
        } else {
            this.finish();
        }

        memberProfile = new EmailStore(this);
        memberManager = new AccountLoginHelper(this);

        setContentView(R.layout.activity_order_coupon_code_get_by_sms);
        setupActionBar();
        initViews();
    }

    private void setupActionBar() {
        ActionBar actionBar = super.getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        progressDialog = AlertDialogHelper.createProgressDialog(this);
        alertDialog = new AlertDialogHelper(this);

        llvSmsInfo = (LinearLayout) findViewById(R.id.llv_order_coupon_code_get_sms_info);
        edtMobile = (EditText) findViewById(R.id.edt_order_coupon_code_mobile);
        // Prefills the number stored in EmailStore so the member can send without typing.
        edtMobile.setText(memberProfile.getMobile());
        cbSyncMobile = (CheckBox) findViewById(R.id.cb_sync_mobile_number);
        cbSyncMobile.setOnCheckedChangeListener(syncCheckedListener);
        llvSmsResult = (LinearLayout) findViewById(R.id.llv_order_coupon_code_get_sms_result);
        llvSmsResult.setVisibility(View.GONE);
        txtSmsFail = (TextView) findViewById(R.id.txt_order_detail_getpon_text_sms_fail);
        txtSmsSuccess = (TextView) findViewById(R.id.txt_order_detail_getpon_text_sms_success);
        txtNote = (TextView) findViewById(R.id.txt_order_coupon_code_note);
        txtNote.setText(getNoteText(smsCount, maxSmsCount - smsCount));
        txtNoteResult = (TextView) findViewById(R.id.txt_order_coupon_code_note_result);
        txtMobileSend = (TextView) findViewById(R.id.txt_order_coupon_code_mobile_send);
        btnGetCouponCode = (Button) findViewById(R.id.btn_order_coupon_code_get_coupon_code_by_sms);
        btnGetCouponCode.setOnClickListener(getCouponListener);
        btnBack = (Button) findViewById(R.id.btn_order_coupon_code_back);
        btnBack.setOnClickListener(backListener);

        // When the limit is already reached on entry, the failure result is shown at once with got
        // = 3 and canGet = 0, hiding the input panel.
        if (smsCount >= maxSmsCount) {
            showResult(false, maxSmsCount, 0);
        }
    }

    /**
     * Fills the sent and remaining counts into the note string resource, as the current SMS pages do.
     */
    private String getNoteText(int got, int canGet) {
        return getString(R.string.order_detail_getpon_text_sms_note, got, canGet);
    }


    /**
     * Swaps the input panel for the result panel and fills the note with the given counts. On
     * success the failure text is hidden and the number from the input field is echoed. On failure
     * the success text and the number line are hidden.
     */
    final void showResult(boolean success, int got, int canGet) {
        llvSmsInfo.setVisibility(View.GONE);
        llvSmsResult.setVisibility(View.VISIBLE);
        txtNoteResult.setText(getNoteText(got, canGet));
        if (success) {
            txtSmsFail.setVisibility(View.GONE);
            txtMobileSend.setText(edtMobile.getText());
        } else {
            txtSmsSuccess.setVisibility(View.GONE);
            txtMobileSend.setVisibility(View.GONE);
        }
    }

    final void requestCouponCode() {
        // A member whose login status is NotYet is sent to LoginNewActivity and nothing is sent.
        // Every other status goes on to check the number.
        switch (memberManager.getLoginStatus()) {
            case NotYet:
                startActivity(new Intent(this, LoginNewActivity.class));
                break;
            default:
                // The number is checked against the Phone rule in UranusRegExRules before any task
                // is built, and the same text is passed to the task.
                if (UranusRegExRules.matches(UranusRegExRules.Type.Phone, edtMobile.getText().toString())) {
                    (new CouponSmsTask(OrderCouponCodeGetBySMSActivity.this, this, memberManager))
                            .setOrderGuid(ordersGuid)
                            .setCoupons(coupons)
                            .setMobile(edtMobile.getText().toString())
                            .setSyncMobile(syncMobile)
                            .execute();
                } else {
                    // An invalid number only shows a fixed alert with an OK cancel button; no
                    // request is made.
                    alertDialog.setMessage("請正確填寫手機號碼")
                            .setCancelButton(getResources().getString(R.string.dialog_ok_confirm)).show();
                }
        }
    }

    private CompoundButton.OnCheckedChangeListener syncCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            syncMobile = isChecked;
        }
    };

    private View.OnClickListener getCouponListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestCouponCode();
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithResult();
        }
    };

    /**
     * Puts smsCount back under the same orders_sms_count key it was read from, so the caller can
     * keep the count across visits.
     */
    final void finishWithResult() {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("orders_sms_count", smsCount);
        returnIntent.putExtras(bundle);
        this.setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key returns the count as the Back button does, instead of leaving with the
        // default result.
        finishWithResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the declared parent, clearing activities above it. This
                // path does not call setResult, so the count is not returned here.
                if (NavUtils.getParentActivityName(this) != null) {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
                bReturn = true;
                break;
            default:
                bReturn = super.onOptionsItemSelected(item);
                break;
        }
        return bReturn;
    }
}
