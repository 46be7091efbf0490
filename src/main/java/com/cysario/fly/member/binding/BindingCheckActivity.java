/*
 * Asks for the email or phone number of the account to bind. The input is checked locally and then
 * sent, together with the type from the "binding_data" extra, to BindingPresenter. The presenter
 * answers through the BindingView methods here, which show a dialog or open the next screen:
 * registration, password login or auth code. Each of those screens is passed the same
 * "binding_data" extra. This screen stays open underneath until a "close_login_page" broadcast
 * arrives from SetPasswordActivity, MobileRegisterFinishActivity or BindingAccountLoginActivity.
 */
package com.cysario.fly.member.binding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.member.binding.model.BindingRequestDTO;
import com.cysario.fly.member.mobileregistration.AuthCodeActivity;
import com.cysario.fly.member.mobileregistration.MobileRegisterActivity;
import com.cysario.fly.member.mobileregistration.MobileRegisterFinishActivity;
import com.cysario.fly.member.mobileregistration.SetPasswordActivity;
import com.teldebex.e7plife.R;

public class BindingCheckActivity extends FlyBaseToolbarActivity implements BindingView {
  private EditText accountInput;
  private Button confirmButton;

  /**
   * Set as a side effect of isValidAccount and read right after it in the confirm handler. The
   * check must run first for the flag to match the current input.
   */
  private boolean emailAccount = false;
  private BindingCheckPresenter presenter;

  private void initViews() {
    accountInput = (EditText) findView(R.id.et_register_account);
    confirmButton = (Button) findView(R.id.btn_confirm);

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only input that passes isValidAccount reaches the presenter. Anything else shows a
        // format-error toast and sends no request.
        if (isValidAccount(accountInput.getText().toString())) {
          onResult(getResources().getString(R.string.msg_wait), false);
          // Requires a "binding_data" extra holding a BindingRequestDTO, and only its type is
          // passed on.
          presenter.checkAccount(accountInput.getText().toString(), ((BindingRequestDTO) getIntent()
              .getSerializableExtra("binding_data")).getType(), emailAccount);
        } else {
          FlyApp.showToast(getString(R.string.binding_account_format_error));
        }
      }
    });
  }

  private boolean isValidAccount(String account) {
    if (FlyTextUtils.isNullOrEmpty(account))
      return false;
    else if (account.matches("^[a-zA-Z0-9_%+-][a-zA-Z0-9._%+-]+@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
      emailAccount = true;
      return true;
    } else if (FlyTextUtils.isPhoneNumber(account)) {
      emailAccount = false;
      return true;
    } else
      return false;
  }

  private void setupToolbar(String title) {
    ActionBar actionBar = getSupportActionBar();

    actionBar.setDisplayHomeAsUpEnabled(true);

    actionBar.setTitle(title);
  }

  @Override
  public void showBindError(String message) {
    // These outcomes only show a message dialog and keep the user on this screen to try again.
    showMessageDialog(message);
  }

  @Override
  public void showNeedRegister() {
    showMessageDialog(getString(R.string.mobile_register_forgot_pw_dialog_title));
  }

  @Override
  public void showSourceExists() {
    showMessageDialog(getString(R.string.binding_already_exist));
  }

  /**
   * The presenter's onRegisterConfirmed runs only after the user dismisses this dialog.
   */
  @Override
  public void showBindSuccess() {
    showAlertDialog(getString(R.string.mobile_register_dialog_title), getString(R.string.mobile_register_dialog_message),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            presenter.onRegisterConfirmed();
          }
        });
  }

  /**
   * Opens MobileRegisterActivity with "registered_from_binding" set. "binding_data" is forwarded
   * only when this screen has one, and this screen stays open.
   */
  @Override
  public void showAlreadyBound() {
    Intent intent = new Intent(this, MobileRegisterActivity.class);
    intent.putExtra("registered_from_binding", true);

    if (getIntent().getSerializableExtra("binding_data") != null) {
      intent.putExtra("binding_data", getIntent().getSerializableExtra("binding_data"));
    }

    startActivity(intent);
  }

  /**
   * The account handed on as "binding_account" is the one BindingAccountLoginActivity logs in
   * with.
   */
  @Override
  public void showAlreadyActivated(String account) {
    Intent intent = new Intent(this, BindingAccountLoginActivity.class);
    intent.putExtra("binding_account", account);

    if (getIntent().getSerializableExtra("binding_data") != null) {
      intent.putExtra("binding_data", getIntent().getSerializableExtra("binding_data"));
    }

    startActivity(intent);
  }

  @Override
  public void showInvalidPassword() {
    showMessageDialog(getString(R.string.mobile_register_over_send_count_message));
  }

  @Override
  public void showErrorMessage(String message) {
    FlyApp.showToast(message);
  }

  /**
   * Sends the phone number, the send count and a fixed from-page tag to AuthCodeActivity, along
   * with "binding_data" when present.
   */
  @Override
  public void showBoundMember(String phoneNumber, int sendCount) {
    Intent intent = new Intent(this, AuthCodeActivity.class);
    intent.putExtra("arg_mobile_number", phoneNumber);
    intent.putExtra("arg_send_count", sendCount);
    intent.putExtra("arg_from_page", "form_forgot_binding_page");

    if (getIntent().getSerializableExtra("binding_data") != null) {
      intent.putExtra("binding_data", getIntent().getSerializableExtra("binding_data"));
    }

    startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // When this screen was opened with "open_from_mobile_register", back opens a new
    // MobileRegisterActivity and closes this screen instead of popping the stack normally.
    if (getIntent().getBooleanExtra("open_from_mobile_register", false)) {
      startActivity(new Intent(this, MobileRegisterActivity.class));
      finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    return super.onContextItemSelected(item);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initViews();
    setupToolbar(getString(R.string.binding_title));

    presenter = new BindingPresenter(this);

    IntentFilter filter = new IntentFilter();
    filter.addAction("close_login_page");

    registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  @Override
  protected void onDestroy() {
    // Calls the presenter's onComplete before the activity's own teardown and before the receiver
    // is unregistered.
    presenter.onComplete();
    super.onDestroy();

    unregisterReceiver(finishReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar up arrow goes through onBackPressed, so it follows the same redirect to
      // MobileRegisterActivity.
      case android.R.id.home:
        onBackPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Finishes this screen when the close broadcast names SetPasswordActivity,
   * MobileRegisterFinishActivity or BindingAccountLoginActivity. BindingAccountLoginActivity sends
   * it on bind success and on errors that end the flow.
   */
  private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && !FlyApp.getInstance().getPackageName().equals(intent.getPackage())) {
        return;
      }
      if (intent.getStringExtra("from_activity").equals(SetPasswordActivity.class.getName())
          || intent.getStringExtra("from_activity").equals(MobileRegisterFinishActivity.class.getName())
          || intent.getStringExtra("from_activity").equals(BindingAccountLoginActivity.class.getName())) {
        BindingCheckActivity.this.finish();
      }
    }
  };

  @Override
  public void initContent(ViewGroup parent) {
    // Adds the binding body to the base layout's container. The ids that initViews looks up belong
    // to this body.
    FrameLayout container = (FrameLayout) parent.findViewById(R.id.container);
    View body = View.inflate(this, R.layout.login_bind_check_layout, null);
    container.addView(body);
  }
}
