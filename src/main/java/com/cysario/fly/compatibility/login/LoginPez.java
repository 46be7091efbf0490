/*
 * Provides the login screen for Pez accounts, mirroring the contact login screen. Non-empty
 * credentials are passed to AccountLoginHelper.login with LoginByPez, and the account format is
 * not checked. Other buttons switch to the contact login screen or to Facebook sign-in.
 * Forgot-password instead shows a confirmation dialog and opens the Pez recovery site in a
 * browser. Views and the shared dialog builder are bound in onStart, and the back key and up
 * button both return to LoginNewActivity.
 */
package com.cysario.fly.compatibility.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.Config;
import com.cysario.fly.login.LoginNewActivity;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusEnum;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.enumeration.NetworkService;

/**
 * These annotations silence lint's API-level warnings for the whole class.
 */
@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LoginPez extends BaseActivity
{
    private final String tag = this.getClass().getSimpleName();
    private AccountLoginHelper memberHelper;
    private EditText accountInput;
    private EditText passwordInput;
    private AlertDialog.Builder dialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pez);

        this.setupActionBar();
        // Created in onCreate so it exists before any click handler can call attemptLogin.
        this.memberHelper = new AccountLoginHelper(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Re-binds the inputs on every start; attemptLogin and showEmptyFieldError rely on the
        // fields set here.
        this.bindViews();
    }

    public void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.member_login_by_pez);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) 
        {
        case android.R.id.home:
            this.onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onBackPressed() 
    {
        // Opening LoginNewActivity first means the default back handling, which finishes this
        // screen, never leaves the user without a login entry point.
        this.startActivity( new Intent(this,LoginNewActivity.class) );
        super.onBackPressed();
    }
    
    private void bindViews()
    {
        try
        {
            accountInput = (EditText) findViewById(R.id.edt_login_pez_account);
            passwordInput = (EditText) findViewById(R.id.edt_login_pez_password);
            // Resets any highlight left by an earlier empty-field dialog.
            accountInput.setSelected(false);
            passwordInput.setSelected(false);
            dialogBuilder = new AlertDialog.Builder(LoginPez.this);
        }
        catch (Exception ex)
        {

        }
    }


    public void onClick(View v)
    {
        Intent newIntent = null;
        switch(v.getId())
        {
        case R.id.btn_login_pez_act_login:
            this.attemptLogin();
            break;
        case R.id.btn_login_pez_go_17life_login:
            newIntent = new Intent(this,Login17Life.class);
            break;
        case R.id.btn_login_pez_go_fb_login:
            newIntent = new Intent(this,LoginNewActivity.class);
            Bundle bundle = new Bundle();
            // Facebook sign-in is requested by passing the SignType int value under "sign_type".
            bundle.putInt("sign_type", UranusEnum.SignType.Facebook.getValue());
            newIntent.putExtras(bundle);
            break;
        case R.id.btn_login_pez_forget_password:
            // Offers to open the password recovery page in the browser
            new AlertDialogHelper(LoginPez.this)
			.setTitle2(getString(R.string.forget_password))
			.setMessage(getString(R.string.forget_password_alert_goto_pez))
			.setPositiveButtonWithCancel(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
		        	// The browser opens only after the user confirms with OK; the recovery address
		        	// comes from Config.getPezUri().
		        	final Uri websiteUri = Config.getPezUri();
		        	final Intent browserIntent = new Intent(Intent.ACTION_VIEW, websiteUri);
		        	startActivity(browserIntent);
					return;
				}
			})
			.show();
            // This case leaves newIntent null, so the block below does not run for it and this
            // screen stays open behind the browser.
            break;
        default:
        }
        if(newIntent != null)
        {
            // The Login value is set as the result before navigating away, matching the contact
            // login screen.
            setResult(UranusEnum.AnywhereDoor.Login.getValue());
            this.startActivity(newIntent);
            System.gc();
            if ( v.getId() != R.id.btn_login_pez_forget_password )
                this.finish();
        }

    }
    
    public void attemptLogin() 
    {
    	// The account is trimmed and the password is not; an all-space account is reported as
    	// empty rather than sent.
    	String account = accountInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		if (!account.equals("") && !password.equals(""))
        {
				// Unlike the contact login, any non-empty account is sent, with no phone or email
				// format check.
				memberHelper.login(NetworkService.MemberService.LoginByPez, account, password);
        }
        else
        {
        	showEmptyFieldError(account, password);
        }
    }
    
    private void showEmptyFieldError(final String account,final String password)
    {
    	// The shared builder is fully reconfigured here before show, since the same instance
    	// serves every dialog on this screen.
    	dialogBuilder.setTitle(this.getResources().getString(R.string.dialog_login_error));
    	dialogBuilder.setMessage("帳號或密碼未填");
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(this.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
        {
      		public void onClick(DialogInterface dialog, int which) 
      		{
      			// Only the first empty field is highlighted: with both empty, the account field
      			// wins.
      			if( account.equals("") )
      			{
	          		((EditText) findViewById(R.id.edt_login_pez_account)).setSelected(true);
      			}
      			else if( password.equals("") )
      			{
      				( (EditText) findViewById(R.id.edt_login_pez_password)).setSelected(true);
      			}
      		}
      	});
        dialogBuilder.show();
    }
}
