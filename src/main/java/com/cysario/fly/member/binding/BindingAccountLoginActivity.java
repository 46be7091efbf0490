/*
 * Asks for the password of an account that already exists, then logs in and binds the external
 * account described by the "binding_data" extra. A tap on login calls onResult with the wait
 * message and hands the "binding_account" extra and the typed password to
 * BindingLoginPresenterImpl. The presenter answers through the BindingLoginView methods here.
 * Success and most errors send two broadcasts naming this class and finish the screen, and
 * BindingCheckActivity closes itself when it receives the "close_login_page" one. This screen's
 * own receiver closes it only when SetPasswordActivity sends that broadcast.
 */
package com.cysario.fly.member.binding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.member.binding.model.BindingRequestDTO;
import com.cysario.fly.member.login.forgotpassword.ForgotPasswordActivity;
import com.cysario.fly.member.mobileregistration.SetPasswordActivity;
import com.cysario.fly.mgm.MemUrlGetGiftIntentService;
import com.teldebex.e7plife.R;

public class BindingAccountLoginActivity extends FlyBaseToolbarActivity implements BindingLoginView {
  private EditText passwordInput;
  private Button loginButton;
  private TextView forgotPasswordLink;
  private TextView errorText;

  /**
   * Built in onCreate from the "binding_data" extra. The click listener calls it, so it has to
   * exist before any tap is handled.
   */
  private BindingLoginPresenter presenter;

  /**
   * One listener is shared by the login button and the forgot-password link, and it dispatches on
   * the clicked view's id.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.btn_login:
          onResult(getString(R.string.msg_wait), false);
          // The account comes from the "binding_account" extra that
          // BindingCheckActivity.showAlreadyActivated puts in. The password is passed as typed,
          // with no local check.
          presenter.login(getIntent().getStringExtra("binding_account"),
                  passwordInput.getText().toString());
          break;
        case R.id.txt_forgot_password:
          presenter.onForgotPasswordClicked();
          break;
      }
    }
  };

  private void initViews() {
    passwordInput = (EditText) findView(R.id.et_password);
    loginButton = (Button) findView(R.id.btn_login);
    forgotPasswordLink = (TextView) findView(R.id.txt_forgot_password);
    errorText = (TextView) findView(R.id.txt_error_message);

    // Draws the forgot-password link text underlined.
    forgotPasswordLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    loginButton.setOnClickListener(clickListener);
    forgotPasswordLink.setOnClickListener(clickListener);
  }

  /**
   * Finishes this screen only when SetPasswordActivity sends the close broadcast. The close
   * broadcast this class sends names itself, so it is ignored here, and this class's own paths
   * call finish() directly instead.
   */
  private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Drops any broadcast whose package is not this app's. Both senders in this class set the
      // package explicitly, so their broadcasts pass this check.
      if (intent != null && !FlyApp.getInstance().getPackageName().equals(intent.getPackage())) {
        return;
      }

      if (intent.getStringExtra("from_activity").equals(SetPasswordActivity.class.getName())) {
        BindingAccountLoginActivity.this.finish();
      }
    }
  };

  /**
   * Sends the "receiver_action_finish" action, which neither receiver in these files registers
   * for. It carries this class name as "from_activity" so that listeners can tell where it came
   * from.
   */
  private void sendFinishBroadcast() {
    Intent intent = new Intent();
    intent.setAction("receiver_action_finish");
    intent.setPackage(getPackageName());
    intent.putExtra("from_activity", BindingAccountLoginActivity.class.getName());
    FlyApp.getInstance().broadcast(intent);
  }

  /**
   * Sends "close_login_page" with this class name. BindingCheckActivity's receiver matches that
   * name and finishes, so the whole binding flow closes. This screen's own receiver gets the
   * broadcast too but ignores it.
   */
  private void sendCloseLoginBroadcast() {
    Intent intent = new Intent();
    intent.setAction("close_login_page");
    intent.setPackage(getPackageName());
    intent.putExtra("from_activity", BindingAccountLoginActivity.class.getName());
    FlyApp.getInstance().broadcast(intent);
  }

  @Override
  public void showError(String message) {
    // Any error shown here ends the flow: dismissing the dialog sends both broadcasts and then
    // finishes this screen.
    showAlertDialog(getString(R.string.error), message,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            sendFinishBroadcast();
            sendCloseLoginBroadcast();
            finish();
          }
        });
  }

  @Override
  public void showErrorWithForgotOption(String message) {
    // The "set next time" button closes the whole flow like showError. The forget-password button
    // opens ForgotPasswordActivity and finishes only this screen, with no broadcast, so
    // BindingCheckActivity stays on the back stack.
    showTwoButtonDialog(getString(R.string.error), message,
        getString(R.string.set_next_time), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            sendFinishBroadcast();
            sendCloseLoginBroadcast();
            finish();
          }
        }, getString(R.string.login_forget_pw_button_text),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            openForgotPassword();
            finish();
          }
        });
  }

  @Override
  public void openForgotPassword() {
    Intent intent = new Intent(this, ForgotPasswordActivity.class);
    startActivity(intent);
  }

  @Override
  public void showPasswordError(String message) {
    // A null or empty message hides and clears the label. The presenter passes "" after a valid
    // login reply to clear an earlier inline error.
    if (FlyTextUtils.isNullOrEmpty(message)) {
      errorText.setVisibility(View.GONE);
      errorText.setText("");
    } else {
      errorText.setVisibility(View.VISIBLE);
      errorText.setText(message);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initViews();

    // The "binding_data" extra must hold a BindingRequestDTO. The presenter reads its type and
    // credentials only after a successful login, so a missing extra shows up at that point and not
    // here.
    presenter = new BindingLoginPresenterImpl(this, (BindingRequestDTO) getIntent()
        .getSerializableExtra("binding_data"));

    IntentFilter filter = new IntentFilter();
    filter.addAction("close_login_page");
    // Only "close_login_page" is registered, and RECEIVER_NOT_EXPORTED keeps broadcasts from other
    // apps from reaching this receiver.
    registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Pairs with the registration in onCreate.
    unregisterReceiver(finishReceiver);
  }

  @Override
  public void onBindingSuccess() {
    FlyApp.showToast(getString(R.string.binding_success));

    // Starts MemUrlGetGiftIntentService once the bind succeeds, before the flow closes.
    startService(new Intent(this, MemUrlGetGiftIntentService.class));

    // Both broadcasts go out before finish(), so the earlier binding screens close together with
    // this one.
    sendFinishBroadcast();
    sendCloseLoginBroadcast();
    finish();
  }

  @Override
  public void initContent(ViewGroup parent) {
    // Adds the login body to the base layout's container. The ids that initViews looks up belong
    // to this body.
    FrameLayout container = (FrameLayout) parent.findViewById(R.id.container);
    View body = View.inflate(this, R.layout.login_binding_account_login_layout, null);
    container.addView(body);
  }
}
