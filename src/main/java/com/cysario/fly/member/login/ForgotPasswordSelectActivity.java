/*
 * Lets the user pick email or phone as the channel for a password reset. The account and masked
 * contact details come as intent extras from ForgotPasswordActivity and are handed to a
 * ForgotPasswordSelectPresenter. Clicks on the two radio icons and on send go to the presenter.
 * The presenter uses the ForgotPasswordSelectView methods below to show or hide options, set texts
 * and radio state, show dialogs and progress, and leave the page. Each dialog's confirm button
 * reports back to the presenter. Leaving happens either by opening AuthCodeActivity or by
 * finishing after a broadcast that also closes the first page.
 */
package com.cysario.fly.member.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.member.mobileregistration.AuthCodeActivity;
import com.teldebex.e7plife.R;

public class ForgotPasswordSelectActivity extends FlyBaseToolbarActivity implements ForgotPasswordSelectView {

    private ForgotPasswordSelectPresenter presenter;

    private RelativeLayout emailOption;
    private RelativeLayout phoneOption;
    private TextView emailMessage;
    private TextView phoneMessage;
    private ImageView emailRadioIcon;
    private ImageView phoneRadioIcon;
    private Button sendButton;

    private ProgressDialog progressDialog;

    /**
     * Only the radio icons and send are wired; the option rows themselves are used just for
     * visibility.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_forgot_password_email_radio_icon:
                    presenter.selectEmail();
                    break;
                case R.id.iv_forgot_password_phone_radio_icon:
                    presenter.selectPhone();
                    break;
                case R.id.btn_confirm_to_send:
                    presenter.onSendClicked();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing boolean extras default to false, and missing string extras come back null.
        boolean isHaveEmail = getIntent().getBooleanExtra("arg_is_have_email", false);
        // The key's leading space matches the spelling ForgotPasswordActivity writes, so both must
        // stay identical.
        boolean isHaveMobile = getIntent().getBooleanExtra(" arg_is_have_mobile", false);
        String input = getIntent().getStringExtra("arg_user_input_account");
        String hideEmail = getIntent().getStringExtra("arg_hide_email");
        String hideMobile = getIntent().getStringExtra("arg_hide_mobile");

        // Init ActionBar
        initActionBar();

        // Binding Views
        bindViews();

        // Created after bindViews, because the initial selection just below runs at once and any
        // view callbacks it makes need the bound views.
        presenter = new ForgotPasswordSelectPresenterImpl(
                this,
                input,
                isHaveEmail,
                hideEmail,
                isHaveMobile,
                hideMobile
        );

        // By default，if user have e-mail, then select e-mail option.
        if (isHaveEmail) {
            presenter.selectEmail();
        } else {
            // Phone is chosen whenever email is absent, without checking isHaveMobile, so with
            // both false the phone option is still selected.
            presenter.selectPhone();
        }
    }

    @Override
    public void initContent(ViewGroup container) {
        FrameLayout v = (FrameLayout)container.findViewById(R.id.container);
        v.addView(View.inflate(this, R.layout.login_forgot_password_select_mvp_layout, null));
    }

    /**
     * Settings ActionBar icon & title.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.login_forget_pw_button_text));
    }

    /**
     * Binding Views
     */
    private void bindViews() {
        emailOption = (RelativeLayout)findView(R.id.rl_email_radio_item);
        phoneOption = (RelativeLayout)findView(R.id.rl_phone_radio_item);
        emailMessage = (TextView)findView(R.id.tv_forgot_password_select_email_meg);
        phoneMessage = (TextView)findView(R.id.tv_forgot_password_select_phone_meg);
        emailRadioIcon = (ImageView)findView(R.id.iv_forgot_password_email_radio_icon);
        phoneRadioIcon = (ImageView)findView(R.id.iv_forgot_password_phone_radio_icon);
        sendButton = (Button)findView(R.id.btn_confirm_to_send);
        // Set OnClickListener
        emailRadioIcon.setOnClickListener(clickListener);
        phoneRadioIcon.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Navigate Up Btn. (in Toolbar)
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.onDestroy();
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
    public void setOptionsVisible(boolean isEmailVisible, boolean isPhoneVisible) {
        // GONE, unlike INVISIBLE, frees the row's space, so a lone remaining option moves up.
        emailOption.setVisibility(isEmailVisible ? View.VISIBLE : View.GONE);
        phoneOption.setVisibility(isPhoneVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMessages(String emailMsg, String phoneMsg) {
        emailMessage.setText(emailMsg);
        phoneMessage.setText(phoneMsg);
    }

    @Override
    public void setSelectedOption(int option) {
        // 0 marks email and 1 marks phone; any other value, for example -1, shows both radios off.
        switch (option) {
            case 0:
                emailRadioIcon.setImageResource(R.drawable.login_radio_on);
                phoneRadioIcon.setImageResource(R.drawable.login_radio_off);
                break;
            case 1:
                emailRadioIcon.setImageResource(R.drawable.login_radio_off);
                phoneRadioIcon.setImageResource(R.drawable.login_radio_on);
                break;
            default:
                emailRadioIcon.setImageResource(R.drawable.login_radio_off);
                phoneRadioIcon.setImageResource(R.drawable.login_radio_off);
                break;
        }
    }

    @Override
    public void showEmailConfirmDialog(String hideEmail) {
        // The masked email is substituted into the format placeholder of the string resource.
        String dialogMessage = String.format(getString(R.string.login_forgot_pw_email_dialog_message), hideEmail);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.login_forgot_pw_email_dialog_title))
                .setMessage(dialogMessage)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The dialog cannot be cancelled, so confirm is the only way to close it
                        // and the presenter is always told.
                        presenter.onEmailDialogConfirmed();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void showMobileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.mobile_register_dialog_title))
                .setMessage(getString(R.string.mobile_register_dialog_message))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The same non-cancelable pattern guarantees the presenter hears about the
                        // confirm.
                        presenter.onMobileDialogConfirmed();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void openAuthCodePage(String mobile, int sendTime) {
        Intent it = new Intent(this, AuthCodeActivity.class);
        // Tells AuthCodeActivity which flow opened it; arg_send_count carries sendTime unchanged.
        it.putExtra("arg_from_page", "form_forgot_password_page");
        it.putExtra("arg_mobile_number", mobile);
        it.putExtra("arg_send_count", sendTime);

        startActivity(it);
        // Finishing removes this page, so Back from the code page skips it. No broadcast is sent,
        // so ForgotPasswordActivity stays until SetPasswordActivity sends its finish broadcast.
        finish();
    }

    @Override
    public void showMessageDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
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
    public void finishWithBroadcast() {
        // The broadcast goes first, and ForgotPasswordActivity's receiver matches this class name
        // and finishes too. Together these close both pages of the flow.
        sendFinishBroadcast();
        finish();
    }

    @Override
    public void showProgress(String msg, boolean isAutoHide) {
        try {
            // Same lazy single-dialog scheme as on the first page: the message and cancelable flag
            // from the first call stick for later calls.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(msg);

                if (isAutoHide) {
                    progressDialog.setCancelable(true);
                } else {
                    progressDialog.setCancelable(false);
                }
            }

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
            // Does nothing if no dialog was ever created.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private void sendFinishBroadcast() {
        Intent filter = new Intent();
        // The action string and the "from_activity" extra must equal what ForgotPasswordActivity
        // registers for and reads; otherwise that page stays open.
        filter.setAction("receiver_action_finish");
        filter.putExtra("from_activity", ForgotPasswordSelectActivity.class.getName());
        sendBroadcast(filter);
    }

}
