/*
 * Collects the account name for a password reset and passes each user action to a
 * ForgotPasswordPresenter built with this activity as its view. The ForgotPasswordView methods
 * implemented below are how the presenter acts back on the screen: enabling send, clearing the
 * field, showing dialogs or progress, dialing a number, or opening ForgotPasswordSelectActivity
 * with masked contact details. onCreate builds the toolbar, binds the views, creates the presenter
 * and registers a receiver. That receiver closes this page when a later page of the flow
 * broadcasts "receiver_action_finish". onDestroy releases the presenter and unregisters the
 * receiver.
 */
package com.cysario.fly.member.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.member.mobileregistration.SetPasswordActivity;
import com.teldebex.e7plife.R;

public class ForgotPasswordActivity extends FlyBaseToolbarActivity implements ForgotPasswordView {

    private ForgotPasswordPresenter presenter;

    private TextView csPhoneLink;
    private EditText accountInput;
    private ImageView deleteIcon;
    private TextView errorMessage;
    private Button sendButton;

    private ProgressDialog progressDialog;

    /**
     * One listener is shared by the delete icon, the phone link and the send button, and it routes
     * by view id; send passes the field's text exactly as typed, untrimmed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_forgot_password_delete_icon:
                    presenter.onDeleteIconClicked();
                    break;
                case R.id.tv_forgot_password_link_cs_phone:
                    presenter.onCsPhoneLinkClicked();
                    break;
                case R.id.btn_confirm_to_send:
                    presenter.onSendClicked(accountInput.getText().toString());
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
            // Fires on every edit, including the setText("") in clearAccountInput, so the
            // presenter also sees the empty string after a clear.
            presenter.onAccountTextChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Track View
        AnalyticsTracker.sendAppView("\u5fd8\u8a18\u5bc6\u78bc");

        // Init ActionBar
        initActionBar();

        // Binding Views
        bindViews();

        // The listeners read this field only when the user acts, so it must be set before the
        // first click or keystroke, not before bindViews.
        presenter = new ForgotPasswordPresenterImpl(this);

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("receiver_action_finish");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; if registration
            // fails it is only logged, and the page then stays open after the flow ends.
            this.registerReceiver(finishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void initContent(ViewGroup container) {
        FrameLayout v = (FrameLayout)container.findViewById(R.id.container);
        // bindViews looks up ids inside this layout, so it works only after the layout has been
        // added here.
        v.addView(View.inflate(this, R.layout.login_forgot_password_mvp_layout, null));
    }

    /**
     * Settings ActionBar icon & title.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Shows the Up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.login_forget_pw_button_text));
    }

    /**
     * Binding Views
     */
    private void bindViews() {
        csPhoneLink = (TextView)findView(R.id.tv_forgot_password_link_cs_phone);
        accountInput = (EditText)findView(R.id.et_forgot_password_account);
        deleteIcon = (ImageView)findView(R.id.iv_forgot_password_delete_icon);
        errorMessage = (TextView)findView(R.id.tv_forgot_password_error_msg);
        sendButton = (Button)findView(R.id.btn_confirm_to_send);
        // Set OnClickListener
        csPhoneLink.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        deleteIcon.setOnClickListener(clickListener);
        // Set TextWatcher
        accountInput.addTextChangedListener(textWatcher);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Navigate Up Btn. (in Toolbar)
            case android.R.id.home:
                // Up acts like Back: this page is popped rather than a parent page being opened.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            presenter.onDestroy();
            // unregisterReceiver throws if registration failed in onCreate; the catch logs that
            // instead of crashing the teardown.
            unregisterReceiver(finishReceiver);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public Resources getAppResources() {
        return getResources();
    }

    @Override
    public void setSendButtonEnabled(boolean isEnabled) {
        sendButton.setEnabled(isEnabled);
    }

    @Override
    public void openSelectPage(String input, boolean isHaveEmail, String hideEmail, boolean isHaveMobile, String hideMobile) {
        // The extra keys here must match, character for character, the keys
        // ForgotPasswordSelectActivity reads in its onCreate.
        Intent selectIt = new Intent(this, ForgotPasswordSelectActivity.class);
        selectIt.putExtra("arg_user_input_account", input);
        selectIt.putExtra("arg_is_have_email", isHaveEmail);
        selectIt.putExtra("arg_hide_email", hideEmail);
        // This key starts with a space; the reading side uses the same spelling, so both must
        // change together.
        selectIt.putExtra(" arg_is_have_mobile", isHaveMobile);
        selectIt.putExtra("arg_hide_mobile", hideMobile);

        startActivity(selectIt);
    }

    @Override
    public void dialPhone(String phoneNumber) {
        Uri number = Uri.parse("tel:" + phoneNumber);

        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent dialIt = new Intent(Intent.ACTION_DIAL, number);
        startActivity(dialIt);
    }

    @Override
    public void clearAccountInput() {
        // Triggers textWatcher, so the presenter is told the account is now "".
        accountInput.setText("");
    }

    @Override
    public void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable: Back and outside taps are ignored, and only the confirm button closes
        // it.
        builder.setTitle(R.string.error)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void showProgress(String msg, boolean isAutoHide) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(msg);

                if (isAutoHide) {
                    progressDialog.setCancelable(true);
                } else {
                    progressDialog.setCancelable(false);
                }
            }

            // Skips show when already visible, so repeated calls do not stack dialogs.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void hideProgress() {
        try {
            // Safe to call before any showProgress, because the dialog may still be null.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    // Closes this page when a later step of the flow reports it is done.
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SetPasswordActivity and ForgotPasswordSelectActivity put their class names here;
            // broadcasts naming any other sender leave this page open.
            String fromActivity = intent.getStringExtra("from_activity");

            if (fromActivity.equals(SetPasswordActivity.class.getName())) {
                ForgotPasswordActivity.this.finish();
            } else if (fromActivity.equals(ForgotPasswordSelectActivity.class.getName())) {
                ForgotPasswordActivity.this.finish();
            }
        }
    };

}
