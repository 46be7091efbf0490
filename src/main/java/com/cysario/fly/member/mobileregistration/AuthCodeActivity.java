/*
 * Runs the code-entry step of mobile sign-up, account binding and password reset, depending on the
 * origin key read from the intent. Each keystroke and tap here is forwarded to a
 * MobileRegisterPresenter, which calls back through the MobileRegisterView methods to drive the
 * timer, error text, links and confirm button. onCreate reads the origin, number and send count,
 * binds the views and then builds the presenter from them. The origin string decides the toolbar
 * title, whether the change-number link shows, where back leads and what SetPasswordActivity
 * receives.
 */
package com.cysario.fly.member.mobileregistration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.member.mobileregistration.presenter.MobileRegisterPresenter;
import com.teldebex.e7plife.R;

public class AuthCodeActivity extends FlyBaseToolbarActivity implements MobileRegisterView{

    private EditText codeInput;
    private TextView errorText;
    private Button confirmButton;
    private TextView countText;
    private TextView timerText;
    private TextView resendText;
    private TextView csPhoneText;
    private ProgressDialog progressDialog;
    private TextView changeMobileText;
    private MobileRegisterPresenter presenter;

    /**
     * Origin key from ARG_FROM_PAGE, compared against "from_register_page",
     * "form_forgot_binding_page" and "form_forgot_password_page", and passed on to the presenter
     * and to SetPasswordActivity.
     */
    private String fromPage;

    /**
     * Wires one shared click listener and the code watcher to the inflated views. fromPage must be
     * non-null here; onCreate returns before calling this when it is null.
     */
    private void bindViews(String fromPage) {
        codeInput = (EditText) findView(R.id.et_register_mobile_authcode);
        errorText = (TextView) findView(R.id.tv_register_mobile_authcode_error_msg);
        confirmButton = (Button) findView(R.id.btn_confirm_to_send);
        countText = (TextView) findView(R.id.tv_register_mobile_authcode_description_count);
        timerText = (TextView) findView(R.id.tv_register_mobile_authcode_description_timer);
        resendText = (TextView) findView(R.id.tv_register_mobile_authcode_link_resend);
        csPhoneText = (TextView) findView(R.id.tv_register_mobile_authcode_link_cs_phone);
        changeMobileText = (TextView) findView(R.id.tv_register_mobile_authcode_change_mobile);
        codeInput.addTextChangedListener(textWatcher);
        confirmButton.setOnClickListener(clickListener);
        resendText.setOnClickListener(clickListener);
        csPhoneText.setOnClickListener(clickListener);
        changeMobileText.setOnClickListener(clickListener);
        // The mobile number cannot be changed when resetting a password
        if (fromPage.equals("form_forgot_password_page")) {
            changeMobileText.setVisibility(View.GONE);
        }
    }

    /**
     * Routes by view id: confirm sends the typed code for verification, resend asks for a new
     * code, the customer-service link starts the call flow and the change-number link goes to
     * presenter.onHelpClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm_to_send:
                    presenter.verifyAuthCode(codeInput.getText().toString());
                    break;
                case R.id.tv_register_mobile_authcode_link_resend:
                    presenter.requestAuthCode();
                    break;
                case R.id.tv_register_mobile_authcode_link_cs_phone:
                    presenter.callCustomerService();
                    break;
                case R.id.tv_register_mobile_authcode_change_mobile:
                    presenter.onHelpClick();
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole current text goes to the presenter on every edit, not just the changed
            // span.
            presenter.onCodeChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void showMobileNumber(String mobileNumber) {
        countText.setText(mobileNumber);
    }

    @Override
    public void setNextButtonEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    /**
     * The error line shows only when the message is non-empty and the flag is true, so ("", true)
     * and ("wrong code", false) both hide it; the text is set either way.
     */
    @Override
    public void showErrorMessage(String message, boolean isVisibility) {
        boolean isShow = !FlyTextUtils.isNullOrEmpty(message) && isVisibility;
        errorText.setVisibility(isShow ? View.VISIBLE : View.GONE);
        errorText.setText(message);
    }

    /**
     * Toggles the resend link's visibility; no agreement control is involved.
     */
    @Override
    public void setAgreeVisible(boolean isVisibility) {
        resendText.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the customer-service phone link rather than enabling a button.
     */
    @Override
    public void setSendCodeEnabled(boolean enabled) {
        csPhoneText.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the dialer prefilled through a tel: URI; ACTION_DIAL leaves placing the call to the
     * user.
     */
    @Override
    public void showVerificationCode(String phoneNumber) {
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent it = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(it);
    }

    /**
     * Sets the countdown text and its visibility together; the parameter shadows the field, hence
     * this.timerText.
     */
    @Override
    public void showMessage(String timerText, boolean isVisibility) {
        this.timerText.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        this.timerText.setText(timerText);
    }

    @Override
    public Resources provideResources() {
        return this.getResources();
    }

    /**
     * Moves on to SetPasswordActivity with the origin, number and reset key, copying binding_data
     * only when the incoming intent carries it.
     */
    @Override
    public void showRegisterError(String mobileNumber, String resetPasswordKey) {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        intent.putExtra(MobileRegisterActivity.ARG_FROM_PAGE, fromPage);
        intent.putExtra(MobileRegisterActivity.ARG_MOBILE_NUMBER, mobileNumber);
        intent.putExtra("arg_reset_password_key", resetPasswordKey);
        if (getIntent().getSerializableExtra("binding_data") != null) {
            intent.putExtra("binding_data", getIntent().getSerializableExtra("binding_data"));
        }
        // Started for a result so that SetPasswordActivity sees this screen as its caller and opens
        // the finish screen after the password is set.
        startActivityForResult(intent, 0);
        finish();
    }
    /**
     * Delegates to onBackPressed, so it follows the same origin-based routing.
     */
    @Override
    public void resetCountdown() {
        onBackPressed();
    }

    /**
     * Non-cancelable one-button dialog whose confirm only closes it.
     */
    @Override
    public void showMobileDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Shows a fixed non-cancelable dialog whose only button calls presenter.updateCountdown before
     * closing; the code field is not touched here.
     */
    @Override
    public void clearInputFields() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.mobile_register_dialog_title))
                .setMessage(getString(R.string.mobile_register_dialog_message))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.updateCountdown();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Closes the progress dialog only if it is up; any failure is logged rather than thrown.
     */
    @Override
    public void onCancel() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The dialog is created once; message and cancelable are applied only then, so later calls
     * keep the first message, and a call while it is showing does nothing.
     */
    @Override
    public void onResult(String message, boolean cancelable) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * From the sign-up origin the previous screen was finished by
     * MobileRegisterActivity.showTimerMessage, so this reopens it fresh; other origins use normal
     * back navigation.
     */
    @Override
    public void onBackPressed() {
        if ("from_register_page".equals(fromPage)) {
            startActivity(new Intent(this, MobileRegisterActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPage = getIntent().getStringExtra(MobileRegisterActivity.ARG_FROM_PAGE);
        String mobileNumber = getIntent().getStringExtra(MobileRegisterActivity.ARG_MOBILE_NUMBER);
        // Defaults to 0 when the extra is absent.
        int sendCount = getIntent().getIntExtra(MobileRegisterActivity.ARG_SEND_COUNT, 0);
        // Known origins set the title; an unknown non-null origin keeps the default title and
        // carries on. A null origin shows a toast and returns before views are bound or the
        // presenter exists.
        if (fromPage != null) {
            switch (fromPage) {
                case "from_register_page":
                case "form_forgot_binding_page":
                    setActionBarTitle(getString(R.string.login_sign_up_text));
                    break;
                case "form_forgot_password_page":
                    setActionBarTitle(getString(R.string.login_forget_pw_button_text));
                    break;
            }
        } else {
            Toast.makeText(this, "Parameter FromPage is Null, please putExtra FromPage", Toast.LENGTH_LONG).show();
            return;
        }

        bindViews(fromPage);
        presenter = new MobileRegisterPresenter(this, mobileNumber, sendCount, fromPage);
        presenter.hideLoading();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Presenter is null when onCreate returned early on a missing origin.
        if (presenter != null) {
            presenter.onComplete();
        }
    }

    /**
     * The toolbar up arrow goes through onBackPressed to get the same origin routing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the title text itself despite the parameter name, and turns on the up arrow.
     */
    private void setActionBarTitle(String resourceId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(resourceId);
    }

    /**
     * Inflates the code-entry layout without a parent and adds it to the base layout's container.
     */
    @Override
    public void initContent(ViewGroup parent) {
        FrameLayout container = (FrameLayout) parent.findViewById(R.id.container);
        View content = View.inflate(this, R.layout.login_mobile_sign_up_authcode_layout, null);
        container.addView(content);
    }
}
