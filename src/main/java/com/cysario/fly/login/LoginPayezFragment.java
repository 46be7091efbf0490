/*
 * Logs a user in with a Payeasy account and password. submitLogin checks both fields and calls the
 * AuthenticationService, and this fragment, registered as the service's listener, receives the
 * outcome. A successful login ends the flow through the LoginCallback. A MemberLinkNotExist result
 * asks the host for external sign-up with the returned external account id. Any other result shows
 * an error dialog. Text watchers show the clear and show-password icons only while their fields
 * hold text. The service is created in onCreateView, and onDestroy removes this listener from it.
 */
package com.cysario.fly.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.member.authentication.AccountPasswordType;
import com.cysario.fly.member.authentication.AuthenticationService;
import com.cysario.fly.member.authentication.AuthenticationServiceImpl;
import com.cysario.fly.member.authentication.LoginMechanism;
import com.cysario.fly.member.authentication.LoginResponse;
import com.cysario.fly.member.authentication.LoginResult;
import com.cysario.fly.member.authentication.LoginResultListener;
import com.cysario.fly.member.registration.RegistrationType;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.common.account.AccountHelperListener;
import com.teldebex.e7plife.common.account.AccountLoginHelper;

public class LoginPayezFragment extends BaseFragment implements LoginResultListener {
	// UI References
	EditText accountField;
	EditText passwordField;
	ImageView clearAccountButton;
	ImageView passwordToggle;
	
	private Button loginButton;
	
	// State of password
	boolean passwordHidden = true;
	
	LoginCallback listener;
	
	private Activity activity;
	/**
	 * One builder is reused for both dialogs. Each use overwrites title, message, icon and button,
	 * so the OK handler of the empty-field dialog does not carry over into the error dialog.
	 */
	private AlertDialog.Builder dialogBuilder;
	
	private AuthenticationService authService;
	private AccountLoginHelper accountLoginHelper;
	
	/**
	 * Read in onAttach, so it must be set before the fragment is attached. It is boxed, so passing
	 * null would fail when onAttach unboxes it. When false, the helper's done callback ends the
	 * login flow.
	 */
	private Boolean helperEnabled = true;
	
	public static LoginPayezFragment newInstance() {
		return new LoginPayezFragment();
	}
	
	public LoginPayezFragment setListener(LoginCallback listener) {
		this.listener = listener;
		return this;
	}
	
	public LoginPayezFragment setHelperEnabled(Boolean enabled) {
		this.helperEnabled = enabled;
		return this;
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		this.accountLoginHelper = new AccountLoginHelper(this.activity);
		if (!helperEnabled) {
			this.accountLoginHelper.setListener(new AccountHelperListener() {
				@Override
				public void onHelperDone() {
					// Ends the flow through the host's callback, so listener must be set by the
					// time the helper finishes.
					listener.onFinish();
				}
			});
		}
		
		dialogBuilder = new AlertDialog.Builder(this.activity);
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				R.layout.login_payez_fragment,
				container, false);
		
		setRootView(rootView);
		bindViews(rootView);
		
		// A new service is created for each created view; onDestroy undoes this listener
		// registration.
		authService = new AuthenticationServiceImpl();
		authService.addListener(this);
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		authService.removeListener(this);
		super.onDestroy();
	}
	
	private void bindViews(final View rootView) {
		// UI references
		accountField = (EditText) findCachedView(R.id.et_account);
		accountField.setHint(R.string.login_pez_account_hint);
		accountField.setSelected(false);
		accountField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// clearAccountButton is assigned further down in bindViews. This works because the
				// watcher only runs on later edits.
				if (s.length() > 0) {
					clearAccountButton.setVisibility(View.VISIBLE);
				} else {
					clearAccountButton.setVisibility(View.INVISIBLE);
				}				
			}
		});
		
		passwordField = (EditText) findCachedView(R.id.et_password);
		passwordField.setSelected(false);
		passwordField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The eye icon is visible only while the password has text; emptying the field
				// hides it again.
				if (s.length() > 0) {
					passwordToggle.setVisibility(View.VISIBLE);
				} else {
					passwordToggle.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		clearAccountButton = (ImageView) findCachedView(R.id.ivDelete);
		passwordToggle = (ImageView) findCachedView(R.id.ivPasswordMode);
		
		// Set onclick event
		clearAccountButton.setOnClickListener(clickListener);
		passwordToggle.setOnClickListener(clickListener);
		
		// 登入按鈕
        loginButton = (Button)findCachedView(R.id.btnLogin);      
        
        loginButton.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLogin: // 點選登入button
				submitLogin();				
				break;
			case R.id.ivPasswordMode: // 按下顯示密碼按鈕
	        	// HideReturnsTransformationMethod shows the password as plain text and
	        	// PasswordTransformationMethod masks it again; the icon switches to match.
	        	if (passwordHidden) {
	        		passwordHidden = false;
	        		passwordToggle.setImageResource(R.drawable.icon_eyes_slash_default);
	        		passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	        	} else {
	        		passwordHidden = true;
	        		passwordToggle.setImageResource(R.drawable.icon_eyes_default);
	        		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        	}			
				break;
			case R.id.ivDelete:
				// Clear account field
				accountField.setText("");
				break;
			}
		}
		
	};
	
    public void submitLogin(){
      // The account is trimmed but the password is not. So "  " with "pw" counts as an empty
      // account and shows the dialog, while "me" with "  " counts as filled and goes to the
      // service.
      String account = accountField.getText().toString().trim();
      String password = passwordField.getText().toString();
      if(!account.equals("") && !password.equals("")){
    	  authService.login(AccountPasswordType.Payeasy, account, password);
      } else {
    	  showEmptyFieldError(account, password);
      }             
    }
    
    ////////////////////////////////////////////
    // Result handling
    ////////////////////////////////////////////
    
    // Handle empty field error
    private void showEmptyFieldError(final String account, final String password) {
		// Dismissing this dialog marks the first empty field as selected, account first; with both
		// fields empty, only the account field is marked.
		dialogBuilder.setTitle(getResources().getString(R.string.dialog_login_error));
		dialogBuilder.setMessage("帳號或密碼未填");
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if ("".equals(account)) {
						EditText editText = (EditText) findCachedView(R.id.et_account);
						editText.setSelected(true);
					} else {
						if ("".equals(password)) {
							EditText editText = (EditText) findCachedView(R.id.et_password);
							editText.setSelected(true);
						}
					}
				}
			}
		);	
		dialogBuilder.show();
    }
    
	@Override
	public void onLoginSuccess() {
		FlyApp.showToast("登入成功!");
		// Without a listener, the toast still shows but the page stays open.
		if (listener != null) {
			listener.onFinish();
		}
	}

	@Override
	public void onLoginResult(LoginMechanism mechanism, LoginResponse result) {
		// A null response carries no result or message, so a generic failure text is shown.
		if (result == null) {
			showErrorDialog("登入失敗");
		} else {
			final LoginResult loginResult = result.getResult();
			// No member is linked to this Payeasy account yet, so the host opens external sign-up
			// with the id returned by the service.
			if (loginResult.equals(LoginResult.MemberLinkNotExist)) {
				listener.onExternalSignUpRequested(RegistrationType.Payeasy, result.externalAccountId);
			} else {
				String errorMsg = result.getMessage();
				showErrorDialog(errorMsg);
			}
		}
		
	}

	private void showErrorDialog(String errorMsg) {
		dialogBuilder.setTitle(getResources().getString(R.string.login_error_title));
        dialogBuilder.setMessage(errorMsg);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setCancelable(false);
        // A null click listener makes the button just dismiss the dialog.
        dialogBuilder.setPositiveButton(R.string.dialog_ok_confirm, null);
        dialogBuilder.show();
	}

}
