/*
 * Shows an account and password form whose account hint follows the AccountPasswordType found in
 * the fragment arguments, falling back to Contact. Building the view sets that type, which clears
 * and enables the fields, and then wires the login and forgot-password buttons. A login tap passes
 * the type, account and password to the host only when both fields are non-empty; otherwise an
 * alert appears and focus goes to an empty field. The host is the attaching activity, so that
 * activity must implement LoginAccountPasswordHost or the cast in onAttach fails.
 */
package com.cysario.fly.member.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

/**
 * <p>
 * 帳號密碼登入欄位
 * </p>
 */
public class LoginAccountPasswordFragment extends BaseFragment {

    /**
     * Argument key under which a caller stores the starting AccountPasswordType; only
     * initAccountType reads it.
     */
    private static String initInputTypeKey = "INIT_INPUT_TYPE";

    LoginAccountPasswordHost host;

    /**
     * The current account kind; only applyAccountType sets it, and it goes with every login and
     * forgot-password callback.
     */
    AccountPasswordType accountPasswordType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (LoginAccountPasswordHost) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.member_login_account_password_fragment, container, false);
        setRootView(root);
        initAccountType();
        bindLoginButton();
        bindForgotPasswordButton();
        return root;
    }

    private void initAccountType() {
        Bundle args = this.getArguments();

        // A missing bundle and a missing key both fall back to Contact.
        if (args != null && args.getSerializable(initInputTypeKey) != null) {
            AccountPasswordType inputType = (AccountPasswordType) args.getSerializable(initInputTypeKey);
            applyAccountType(inputType);
        } else {
            applyAccountType(AccountPasswordType.Contact);
        }
    }

    private void bindLoginButton() {
        View btnLogin = findView(R.id.login_btn_login);

        btnLogin.setOnClickListener(loginClickListener);
    }

    private void bindForgotPasswordButton() {
        findView(R.id.login_btn_forgot_password).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (host != null) {
                    host.onForgotPassword(getAccountPasswordType());
                }
            }
        });
    }

    final AccountPasswordType getAccountPasswordType() {
        return accountPasswordType;
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final EditText accountField = (EditText) findView(R.id.login_txt_account);
            final EditText passwordField = (EditText) findView(R.id.login_txt_password);
            String account = accountField.getText().toString();
            String password = passwordField.getText().toString();

            if (!isEmpty(account) && !isEmpty(password)) {
                host.onLogin(accountPasswordType, account, password);
            } else {
                // If the account is filled, the empty field must be the password; if the account
                // is empty, it gets focus even when the password is also empty. For example,
                // account "a" and password "" focus the password field, while account "" and
                // password "x" focus the account field.
                final EditText errField = !isEmpty(account) ? passwordField : accountField;
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.login_error_title))
                        .setMessage(getActivity().getResources().getString(R.string.login_input_error))
                        .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton(R.string.dialog_ok_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Focus moves only when OK is pressed, because the dialog cannot
                                // be cancelled any other way.
                                errField.requestFocus();
                            }
                        }).create().show();

            }
        }
    };

    public void enableLoginFields() {
        findView(R.id.login_txt_account).setEnabled(true);
        findView(R.id.login_txt_password).setEnabled(true);
        findView(R.id.login_btn_login).setEnabled(true);
        findView(R.id.login_btn_forgot_password).setEnabled(true);
    }

    private void applyAccountType(AccountPasswordType type) {
        this.accountPasswordType = type;

        ((EditText) findView(R.id.login_txt_password)).setText("");
        EditText account = (EditText) findView(R.id.login_txt_account);
        account.requestFocus();
        switch (type) {
        case Contact:
            account.setHint(getActivity().getResources().getString(R.string.login_17_account_hint));
            account.setText("");
            break;
        case Payeasy:
            account.setHint(getActivity().getResources().getString(R.string.login_pez_account_hint));
            account.setText("");
            break;
        }
        // enableLoginFields is public so other code can turn the form back on; here every type
        // change leaves the form enabled.
        enableLoginFields();
    }

    private boolean isEmpty(String text) {
        return (text == null || text.isEmpty());
    }
}
