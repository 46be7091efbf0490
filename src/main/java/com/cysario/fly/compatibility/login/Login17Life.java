/*
 * Provides the account login screen, where the account must be a phone number or an email address.
 * After trimming and format checks, the credentials go to AccountLoginHelper.login with
 * LoginByContact. Buttons switch to the Pez login screen, to Facebook sign-in through
 * LoginNewActivity, or to forgot-password. The views and the single AlertDialog.Builder are bound
 * in onStart, which the login and error methods depend on. Both the back key and the up button
 * open LoginNewActivity before this screen closes.
 */
package com.cysario.fly.compatibility.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.login.LoginNewActivity;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusEnum;
import com.teldebex.e7plife.UranusRegExRules;
import com.teldebex.e7plife.activity.setting.SettingForgotPasswordActivity;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.enumeration.NetworkService;

public class Login17Life extends BaseActivity
{
    private final String tag = this.getClass().getName();
    private AccountLoginHelper memberHelper;
    private EditText accountInput;
    private EditText passwordInput;
    private AlertDialog.Builder dialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_17life);
        setupActionBar();
        // Holds the login logic shared with the other login screens; attemptLogin delegates to it.
        memberHelper = new AccountLoginHelper(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Views are looked up on every start; attemptLogin and both error dialogs use these
        // fields, so they must run after onStart.
        bindViews();
    }

    public void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.member_login);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up is routed through onBackPressed so both exits lead to the same screen.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // LoginNewActivity is started before the default back handling finishes this one, so
        // leaving always lands there regardless of the back stack.
        startActivity(new Intent(this, LoginNewActivity.class));
        super.onBackPressed();
    }

    private void bindViews()
    {
        try
        {
            accountInput = (EditText) findViewById(R.id.edt_login_17life_account);
            passwordInput = (EditText) findViewById(R.id.edt_login_17life_password);
            // The selected flags are reset so that the highlight set by the empty-field dialog
            // does not persist across starts.
            accountInput.setSelected(false);
            passwordInput.setSelected(false);
            dialogBuilder = new AlertDialog.Builder(Login17Life.this);

        }
        catch (Exception ex)
        {

        }
    }

    public void onClick(View v)
    {
        // Stays null for the login button and unknown ids, so only the navigation buttons reach
        // the start-and-finish block below.
        Intent newIntent = null;
        switch (v.getId())
        {
            case R.id.btn_login_17life_act_login:
                attemptLogin();
                break;
            case R.id.btn_login_17life_go_pez_login:
                newIntent = new Intent(this, LoginPez.class);
                break;
            case R.id.btn_login_17life_go_fb_login:
                newIntent = new Intent(this, LoginNewActivity.class);
                Bundle bundle = new Bundle();
                // The Facebook sign type is passed as its int value under "sign_type" for
                // LoginNewActivity to read.
                bundle.putInt("sign_type", UranusEnum.SignType.Facebook.getValue());
                newIntent.putExtras(bundle);
                break;
            case R.id.btn_login_17life_forgot_password:
                newIntent = new Intent(this, SettingForgotPasswordActivity.class);
                break;
            default:
        }
        if (newIntent != null)
        {
            // The result code is set before leaving so a caller waiting on this activity sees the
            // Login value.
            setResult(UranusEnum.AnywhereDoor.Login.getValue());
            startActivity(newIntent);
            // Forgot-password keeps this screen in the stack so the user comes back to it; the Pez
            // and Facebook targets replace it.
            if (v.getId() != R.id.btn_login_17life_forgot_password)
                finish();
        }

    }

    public void attemptLogin()
    {
        // Only the account is trimmed, so an account of only spaces counts as empty while spaces
        // in a password are kept.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        if (!account.equals("") && !password.equals(""))
        {
            // Either rule is enough: a valid phone number or a valid email passes, and anything
            // else shows the format error without contacting the service.
            if (UranusRegExRules.matches(UranusRegExRules.Type.Phone, account) || UranusRegExRules.matches(UranusRegExRules.Type.Email, account))
            {
                this.memberHelper.login(NetworkService.MemberService.LoginByContact, account, password);
            }
            else
            {
                showError("帳號格式有誤");
            }
        }
        else
        {
            showEmptyFieldError(account, password);
        }
    }

    private void showEmptyFieldError(final String account, final String password)
    {
        // The one builder is reused; each call overwrites title, message, icon and button before
        // show, so no settings leak between the two dialogs.
        dialogBuilder.setTitle(this.getResources().getString(R.string.dialog_login_error));
        dialogBuilder.setMessage("帳號或密碼未填");
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The account is checked first, so when both fields are empty only the account
                // field is highlighted.
                if (account.equals(""))
                {
                    ((EditText) findViewById(R.id.edt_login_17life_account)).setSelected(true);
                }
                else if (password.equals(""))
                {
                    ((EditText) findViewById(R.id.edt_login_17life_password)).setSelected(true);
                }
            }
        });
        dialogBuilder.show();
    }

    private void showError(String errorMessage)
    {
        dialogBuilder.setTitle(this.getResources().getString(R.string.dialog_login_error));
        dialogBuilder.setMessage(errorMessage);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setCancelable(false);
        // The OK button only closes the dialog; the entered text is left as it was.
        dialogBuilder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        dialogBuilder.show();
    }
}
