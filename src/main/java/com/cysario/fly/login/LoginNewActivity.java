/*
 * Hosts every login page as a fragment in the R.id.container view, swapping them with replace
 * transactions that add nothing to the back stack. Fragments move between pages or close the
 * activity through the shared flowListener callback. Fragments can also call the host interface
 * methods directly. currentPage records what is on screen, and updateTitle and onBackPressed both
 * read it, so each page change sets it before updating the title. External sign-up keeps its
 * provider and remote id in fields so that page can be rebuilt when the user backs out of the
 * privacy or terms page.
 */
package com.cysario.fly.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.facebook.FacebookLogin;
import com.cysario.fly.facebook.FacebookLoginManager;
import com.cysario.fly.member.registration.RegisterExternalAccountFragmant;
import com.cysario.fly.member.registration.RegisterResultHost;
import com.cysario.fly.member.registration.RegistrationConfirmingFragment;
import com.cysario.fly.member.registration.RegistrationType;
import com.teldebex.e7plife.R;

public class LoginNewActivity extends BaseActivity implements FacebookLoginHandler, RegisterResultHost {
	private String tag = this.getClass().toString();
	
	private ActionBar actionBar;
	
	FragmentManager fragmentManager;
	/**
	 * Set on every page change; updateTitle and onBackPressed switch on it, so it must be assigned
	 * before either runs.
	 */
	LoginPage currentPage;
	
	private FacebookLoginManager facebookLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main_activity);
		setupActionBar();
		fragmentManager = getSupportFragmentManager();
		showPage(LoginPage.Main);
	}
	
	public void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.member_login);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Callback handed to the page fragments so they can switch pages, open the external sign-up or
	 * email confirmation page, or close the activity through this host.
	 */
	private LoginCallback flowListener = new LoginCallback() {

		@Override
		public void onPageRequested(LoginPage targetPage) {
			showPage(targetPage);
		}

		@Override
		public void onFinish() {
			finish();
		}

		@Override
		public void onExternalSignUpRequested(RegistrationType provider, String remoteRegId) {
			if (fragmentManager != null) {
				currentPage = LoginPage.ExternalSignUp;
				// Kept so onBackPressed can rebuild this page with the same arguments after the
				// user visits the privacy or terms page.
				externalProvider = provider;
				externalRemoteRegId = remoteRegId;
				// currentPage is set first because updateTitle picks the title from it, and the
				// provider chooses between the Facebook and Payeasy titles.
				updateTitle(provider);
				fragmentManager.beginTransaction()
					.replace(R.id.container, RegisterExternalAccountFragmant.newInstance(provider.equals(RegistrationType.Facebook), remoteRegId))
					.commit();
				
			}
			
		}

		@Override
		public void onConfirmEmailRequested(String pendingEmail) {
			if (fragmentManager != null) {
				currentPage = LoginPage.ConfirmEmail;
				updateTitle(null);
				fragmentManager.beginTransaction()
				.replace(R.id.container, RegistrationConfirmingFragment.newInstance(pendingEmail, 0))
				.commit();
	        }
			
		}
		
	};
	
	/**
	 * Builds a new fragment for the target page on each call. No transaction goes on the back
	 * stack, so back navigation comes entirely from onBackPressed.
	 */
	private void showPage(LoginPage targetPage) {
		if (fragmentManager != null) {
			currentPage = targetPage;
			// Passing null is enough here because updateTitle reads the provider only for
			// ExternalSignUp, which this method does not build.
			updateTitle(null);
			switch (targetPage) {
			case Main:
				fragmentManager.beginTransaction()
					.replace(R.id.container, LoginMainFragment.newInstance().setListener(flowListener).setResultListener(this))
					.commit();
				break;
			case Payez:
				fragmentManager.beginTransaction()
					.replace(R.id.container, LoginPayezFragment.newInstance().setListener(flowListener))
					.commit();
				break;
			case SignUp:
				fragmentManager.beginTransaction()
					.replace(R.id.container, LoginSignUpFragment.newInstance().setFlowListener(flowListener))
					.commit();
				break;
			case ForgotPW:
				fragmentManager.beginTransaction()
				.replace(R.id.container, LoginForgotPassword.newInstance().setListener(flowListener))
				.commit();
				break;
			case RegistPrivate:
				fragmentManager.beginTransaction()
					.replace(R.id.container, LoginMessageFragment.newInstance().setPage(LoginPage.RegistPrivate).setListener(flowListener))
					.commit();
				break;
			case RegistService:
				fragmentManager.beginTransaction()
					.replace(R.id.container, LoginMessageFragment.newInstance().setPage(LoginPage.RegistService).setListener(flowListener))
					.commit();
				break;
			// These pages need arguments that only flowListener receives: the pending email, or
			// the provider and id. By this point currentPage and the title have already changed.
			case ConfirmEmail:
			case ExternalSignUp:
				// Should not be here.
				AppLog.log("Should not be here!");
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up arrow follows the same page-by-page back rules as the system back key.
			onBackPressed();
			eventHandled = true;
			break;
		default:
			eventHandled = super.onOptionsItemSelected(item);
			break;
		}
		
		return eventHandled;
	}

	@Override
	public void onBackPressed() {
		// Sub-pages return to Main, and policy pages return to where they were opened from.
		// Example: on the Facebook external sign-up page, onPrivacyPolicyClick sets returnPage to
		// ExternalSignUp, so back re-runs onExternalSignUpRequested with the stored provider and
		// id. Without that flag, back goes to SignUp. Main and the other pages fall to the default
		// and close the activity.
		switch (currentPage) {
		case Payez:
		case SignUp:
		case ForgotPW:
		case ConfirmEmail:
		case ExternalSignUp:
			showPage(LoginPage.Main);
			break;
		case RegistPrivate:
		case RegistService:
			if (returnPage != null && returnPage.equals(LoginPage.ExternalSignUp)) {
				flowListener.onExternalSignUpRequested(externalProvider, externalRemoteRegId);
			} else {
				showPage(LoginPage.SignUp);
			}
			break;
		default:
			super.onBackPressed();
		}
	}
	
	public void updateTitle(RegistrationType provider) {
		switch (currentPage) {
		case Payez:
			actionBar.setTitle(R.string.login_pez_login_text);
			break;
		case SignUp:
			actionBar.setTitle(R.string.login_sign_up_text);
			break;
		case ForgotPW:
			actionBar.setTitle(R.string.login_forget_pw_button_text);
			break;
		case RegistPrivate:
			actionBar.setTitle(R.string.login_members_privacy_policy_text);
			break;
		case RegistService:
			actionBar.setTitle(R.string.login_members_terms_and_conditions_text);
			break;
		case ConfirmEmail:
			actionBar.setTitle(R.string.login_congratulations);
			break;
		case ExternalSignUp:
			// provider must be non-null on this path; a provider other than Facebook or Payeasy
			// keeps the previous title.
			if (provider.equals(RegistrationType.Facebook)) {
				actionBar.setTitle(R.string.login_fb_account_sign_up_17life);
			} else if (provider.equals(RegistrationType.Payeasy)) {
				actionBar.setTitle(R.string.login_payez_account_sign_up_17life);
			} else {
				break;
			}
			break;
		default:
			// Main and any page without its own title, such as MemberCenter or MyManager, get the
			// default login title.
			actionBar.setTitle(R.string.member_login);
			break;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Handler of facebook authentication flow
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only once loginWithFacebook has created the manager; before that
		// they are dropped.
		if (facebookLogin != null)
			facebookLogin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void loginWithFacebook(FacebookLogin.LoginCallback listener) {
		// Fetched on first use and reused for later login attempts.
		if (facebookLogin == null )
			facebookLogin = FacebookLoginManager.getInstance();
		facebookLogin.login(this, listener);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Flow management
	///////////////////////////////////////////////////////////////////////////
	
	LoginPage returnPage = null;
	/**
	 * Provider and remote id of the last external sign-up, replayed when backing out of a policy
	 * page.
	 */
	private RegistrationType externalProvider;
	private String externalRemoteRegId;

	/**
	 * Marks external sign-up as the return target before opening the privacy page, so back does
	 * not land on the plain sign-up page.
	 */
	public void onPrivacyPolicyClick() {
		returnPage = LoginPage.ExternalSignUp;
		showPage(LoginPage.RegistPrivate);		
	}

	/**
	 * Same return rule as onPrivacyPolicyClick, for the terms page.
	 */
	public void onTermsClick() {
		returnPage = LoginPage.ExternalSignUp;
		showPage(LoginPage.RegistService);
	}

	@Override
	public void onExternalAccountRegistered() {
		// A registered external account ends the whole login activity.
		flowListener.onFinish();
	}
	
	/**
	 * Page identifiers shared by showPage, updateTitle and onBackPressed; MemberCenter and
	 * MyManager have no fragment in showPage and no back rule of their own.
	 */
	public enum LoginPage {
		Main,
		Payez,
		SignUp,
		ExternalSignUp,
		ForgotPW,
		RegistPrivate,
		RegistService,
		MemberCenter,
		MyManager,
		ConfirmEmail
	}
}
