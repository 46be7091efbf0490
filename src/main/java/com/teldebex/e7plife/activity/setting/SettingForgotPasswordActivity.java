/*
 * Forgot-password screen: the user enters an email, and a ForgotPasswordTask is started for it
 * only when the address passes a format check. Otherwise a dialog asks for a correct email.
 */
package com.teldebex.e7plife.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.teldebex.e7plife.R;
import com.cysario.ceres.utility.network.ApiClient;
import com.teldebex.e7plife.activity.GenerationActivity;

/**
 * This Activity used for user can send the reused password's email
 */
public class SettingForgotPasswordActivity extends GenerationActivity {

    final String className = getClass().getName();
    ApiClient apiClient;

    // Edit Box to input email
    private EditText emailEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_forgot_password);
        apiClient = new ApiClient();

        bindViews();
    }

    private void bindViews() {
        emailEdit = (EditText) findViewById(R.id.edt_setting_forgot_password_email);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_setting_forgot_password_email) {
            // Trimmed so that stray leading or trailing spaces do not fail the pattern.
            String emailAccount = emailEdit.getText().toString().trim();

            String emailPattern = "^[a-zA-Z0-9_%+-][a-zA-Z0-9._%+-]+@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
            if (emailAccount.matches(emailPattern)) {
                ForgotPasswordTask forgotPassword = new ForgotPasswordTask(this, this, emailAccount);
                forgotPassword.execute();
            } else {
                // The dialog cannot be cancelled; its OK button only dismisses it and leaves the
                // entered text in place for correction.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("請填寫正確E-mail");
                builder.setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                            }
                        });
                builder.show();
            }
        }
    }
}
