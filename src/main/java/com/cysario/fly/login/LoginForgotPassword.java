/*
 * Fragment screen for requesting a password reset: the user types an account, and pressing confirm
 * either starts a ForgotPasswordTask with that address or shows an alert when it fails the Email
 * rule. The host activity is captured in onAttach and handed to both the task and the dialog, and
 * the running task is held in sendTask so onDestroy can cancel it.
 */
package com.cysario.fly.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.activity.setting.ForgotPasswordTask;

public class LoginForgotPassword extends BaseFragment {
    final String tag = getClass().getName();

    // View
    EditText accountInput;
    private Button confirmButton;

    private LoginCallback listener;
    private ForgotPasswordTask sendTask;
    Activity activity;
    com.cysario.ceres.utility.network.ApiClient apiClient;

    public static LoginForgotPassword newInstance() {
        return new LoginForgotPassword();
    }

    /**
     * Returns this so it can be chained after newInstance().
     */
    public LoginForgotPassword setListener(LoginCallback callback) {
        this.listener = callback;
        return this;
    }

    @Override
    public void onAttach(Activity a) {
        this.activity = a;
        apiClient = new com.cysario.ceres.utility.network.ApiClient();
        super.onAttach(a);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_forgot_pw_fragment, container, false);
        setRootView(view);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops an in-flight request once the fragment goes away; sendTask stays null if confirm
        // was never pressed with a valid address.
        if (sendTask != null) {
            sendTask.cancel(true);
        }
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View w) {
            switch (w.getId()) {
                case R.id.btn_confirm_to_send:
                    String account = accountInput.getText().toString();
                    // Only an address accepted by the Email rule starts a request; each valid tap
                    // creates a new task and replaces the reference, so onDestroy cancels only the
                    // latest one.
                    if (com.teldebex.e7plife.UranusRegExRules.matches(com.teldebex.e7plife.UranusRegExRules.Type.Email, account)) {
                        sendTask = new ForgotPasswordTask(LoginForgotPassword.this, activity,
                                account);
                        sendTask.execute();
                        break;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(false);
                        builder.setMessage("請填寫正確E-mail");
                        // The empty handler only closes the dialog; since it is not cancelable,
                        // this button is the way to dismiss it.
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                        break;
                    }
            }
        }
    };

    private void bindViews(View v) {
        accountInput = (EditText) findCachedView(R.id.et_account);
        confirmButton = (Button) findCachedView(R.id.btn_confirm_to_send);
        confirmButton.setOnClickListener(clickListener);
    }
}
