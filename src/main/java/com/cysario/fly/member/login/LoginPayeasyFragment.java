/*
 * Shows an account-and-password login form and acts as the view half of a presenter pair: taps and
 * the Enter key go to a LoginPresenter2, which calls back into this fragment's view methods for
 * dialogs, password visibility, account text and the login or binding outcome. The presenter is
 * created in onActivityCreated unless setPresenter supplied one earlier, and onDestroy releases
 * it. On success it may start a card-upload service, then records analytics, starts a gift
 * service, and leaves the screen; when hosted by MobileRegisterActivity it also sends close
 * broadcasts and finishes that activity. A single progressDialog field is shared, so each new
 * dialog replaces the previous one.
 */
package com.cysario.fly.member.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.member.MemberManager;
import com.cysario.fly.member.binding.BindingCheckActivity;
import com.cysario.fly.member.binding.model.BindingRequestDTO;
import com.cysario.fly.member.mobileregistration.MobileRegisterActivity;
import com.cysario.fly.membercenter.setting.creditcard.CreditCardUploadIntentService;
import com.cysario.fly.mgm.MemUrlGetGiftIntentService;
import com.teldebex.e7plife.R;

public class LoginPayeasyFragment extends BaseFragment implements LoginContract.LoginView2 {
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView clearButton;
    private ImageView passwordModeButton;
    private Button loginButton;
    /**
     * Holds the most recently created progress dialog, or null before the first showProgressDialog
     * call or when createProgressDialog returned null.
     */
    private ProgressDialog progressDialog = null;
    private int loginType = 0;
    private LoginContract.LoginPresenter2 presenter;

    //region On login button click. On clear button click. On password mode button click (Hide/Show).
    private View.OnClickListener clickListener = new View.OnClickListener () {
        @Override
        public void onClick (View view) {
            // One listener serves the clear button, the eye toggle and the login button, and
            // dispatches on the view id; any other id is ignored.
            switch (view.getId ()) {
                case R.id.iv_delete:
                    presenter.clearAccount ();
                    break;
                case R.id.iv_password_mode:
                    presenter.togglePasswordMode ();
                    break;
                case R.id.btn_login:
                    // The progress dialog goes up before the login call and is not hidden here, so
                    // closing it is left to a later hideProgressDialog call.
                    showProgressDialog (getString (R.string.msg_wait), false);
                    // Only the account is trimmed; the password is sent exactly as typed, so
                    // leading or trailing spaces stay part of it.
                    presenter.login (accountInput.getText ().toString ().trim (), passwordInput.getText ().toString ());
                    break;
            }
        }
    };
    //endregion

    //region Fragment creation
    public static LoginPayeasyFragment newInstance (int accountType) {
        LoginPayeasyFragment fragment = new LoginPayeasyFragment ();
        // The account type only selects the page theme; it is not put into an arguments bundle.
        fragment.setPageTheme (accountType);
        return fragment;
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach (activity);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate (R.layout.login_payez_fragment, container, false);
        // The root view is stored before initViews runs, and initViews looks up every child
        // through findView.
        setRootView (rootView);

        initViews ();

        return rootView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
        AnalyticsTracker.sendAppView ("payeasy帳號登入");
        // A presenter already injected through setPresenter is kept; one is built here only when
        // none exists yet.
        if (presenter == null) {
            presenter = new LoginPresenterImpl2 (this, ServiceLocator.getLoginModel ());
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
        // The presenter may still be null if the fragment is destroyed before onActivityCreated
        // ever ran.
        if (null != presenter) {
            presenter.destroy ();
        }
    }

    private void initViews () {
        accountInput = (EditText) findView (R.id.et_account);
        passwordInput = (EditText) findView (R.id.et_password);
        clearButton = (ImageView) findView (R.id.iv_delete);
        passwordModeButton = (ImageView) findView (R.id.iv_password_mode);
        loginButton = (Button) findView (R.id.btn_login);

        accountInput.setHint (R.string.login_pez_account_hint);
        // Starts unselected; highlightEmptyInput later sets the selected state to mark an empty
        // field.
        accountInput.setSelected (false);
        accountInput.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged (Editable editable) {
                // The clear button appears only while the account has text; INVISIBLE rather than
                // GONE keeps its layout space, so the field does not shift as it toggles.
                if (editable.length () > 0) {
                    clearButton.setVisibility (View.VISIBLE);
                }
                else {
                    clearButton.setVisibility (View.INVISIBLE);
                }
            }
        });

        passwordInput.setSelected (false);
        passwordInput.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged (Editable editable) {
                // The eye toggle follows the same rule as the clear button: visible only while the
                // password has text.
                if (editable.length () > 0) {
                    passwordModeButton.setVisibility (View.VISIBLE);
                }
                else {
                    passwordModeButton.setVisibility (View.INVISIBLE);
                }
            }
        });
        passwordInput.setOnKeyListener (new View.OnKeyListener () {
            @Override
            public boolean onKey (View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP gives one login per Enter press; the matching
                // ACTION_DOWN is not consumed and falls through to the default handling.
                if (event.getAction () == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // performClick goes through clickListener, so Enter shows the progress
                            // dialog and trims the account exactly as a tap would.
                            loginButton.performClick ();
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            }
        });

        clearButton.setOnClickListener (clickListener);
        passwordModeButton.setOnClickListener (clickListener);
        loginButton.setOnClickListener (clickListener);
    }
    //endregion

    public void setLoginType (int loginType) {
        this.loginType = loginType;
    }

    //region Method override from interface
    @Override
    public void setPresenter (LoginContract.LoginPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgressDialog (String message, boolean isCancelable) {
        try {
            // Any dialog still showing is dismissed first, so at most one is visible and the field
            // never loses track of a shown one.
            hideProgressDialog ();
            progressDialog = createProgressDialog (getActivity (), message, isCancelable);
            if (progressDialog != null)
                progressDialog.show ();
        }
        catch (Exception e) {
            ErrorLogger.logException (e);
        }
        catch (Error error) {
            ErrorLogger.logException (error);
        }
    }

    @Override
    public void hideProgressDialog () {
        try {
            if (progressDialog != null && progressDialog.isShowing ())
                progressDialog.dismiss ();
        }
        catch (Exception e) {
            ErrorLogger.logException (e);
        }
        catch (Error error) {
            ErrorLogger.logException (error);
        }
    }

    @Override
    public void showAlertDialog (int iconId, int titleId, String messageContent, int buttonText, DialogInterface.OnClickListener clickListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder (getActivity ());
            builder.setCancelable (false);
            // An iconId of 0 means no icon; the dialog cannot be cancelled, so only the positive
            // button closes it.
            if (0 != iconId)
                builder.setIcon (iconId);
            builder.setTitle (titleId);
            builder.setMessage (messageContent);
            builder.setPositiveButton (buttonText, clickListener);
            builder.show ();
        }
        catch (Exception e) {
            ErrorLogger.logException (e);
        }
        catch (Error error) {
            ErrorLogger.logException (error);
        }
    }

    @Override
    public void setAccount (String account) {
        accountInput.setText (account);
    }

    @Override
    public void showPassword () {
        // HideReturnsTransformationMethod shows the characters plainly, and the open-eye image
        // reflects that state; hidePassword reverses both.
        passwordModeButton.setImageResource (R.drawable.login_eye_open);
        passwordInput.setTransformationMethod (HideReturnsTransformationMethod.getInstance ());
    }

    @Override
    public void hidePassword () {
        passwordModeButton.setImageResource (R.drawable.login_eye_close);
        passwordInput.setTransformationMethod (PasswordTransformationMethod.getInstance ());
    }

    @Override
    public void onLoginSuccess () {
        // A pending credit card is uploaded first, as a background service, before any navigation
        // takes place.
        if (MemberManager.getInstance ().hasCreditCardToUpload ()) {
            // 將 信用卡綁定 上傳 server
            Intent cardUpload = new Intent (getActivity (), CreditCardUploadIntentService.class);
            getActivity ().startService (cardUpload);
        }

        // getId() must be non-null at this point, or toString throws.
        AnalyticsTracker.setUserId (MemberManager.getInstance ().getId ().toString ());
        AnalyticsTracker.trackLogin ("PayEasy");

        FlyApp.showToast ("登入成功!");

        Intent gift_url = new Intent (getActivity (), MemUrlGetGiftIntentService.class);
        getActivity ().startService (gift_url);

        // Only a LoginE7Fragment target that used request code 11111 is told to return; for any
        // other target this step is skipped.
        if (getTargetFragment () instanceof LoginE7Fragment && getTargetRequestCode () == 11111)
            ((LoginE7Fragment) getTargetFragment ()).returnToPreviousScreen ();

        // The back press leaves this page; the host check below still runs afterwards and uses the
        // same activity.
        getActivity ().onBackPressed ();

        // When hosted by the mobile registration flow, both broadcasts go out and the host is
        // finished as well, so the registration pages close together.
        if (getActivity () instanceof MobileRegisterActivity) {
            sendFinishBroadcast ();
            // 關閉 登入和註冊頁面
            sendCloseLoginBroadcast ();
            getActivity ().finish ();
        }
    }

    @Override
    public void onLoginFailure () {
        FlyApp.showToast ("登入失敗");
    }

    @Override
    public void startBinding (final String paycarId, final String payeasyId) {
        Intent checkIntent = new Intent (getActivity (), BindingCheckActivity.class);
        // The two ids and a fixed source label are bundled into one BindingRequestDTO under the
        // "binding_data" extra for BindingCheckActivity.
        checkIntent.putExtra ("binding_data" ,
                new BindingRequestDTO.BindingRequestBuilder ()
                        .setSource ("PayEasy")
                        .setPaycarId (paycarId)
                        .setPayeasyId (payeasyId)
                        .build ());

        if (getActivity () instanceof MobileRegisterActivity) {
            // The flag lets BindingCheckActivity know it was opened from mobile registration;
            // finish only schedules the host's teardown, so the startActivity call below still
            // runs.
            checkIntent.putExtra ("open_from_mobile_register", true);
            getActivity ().finish ();
        }

        startActivity (checkIntent);
    }
    //endregion

    //region Check keyboard
    @Override
    public void hideKeyboardIfFocused () {
        // Only the focused field's window token is used; if neither field has focus, the keyboard
        // is left as it is.
        if (null != accountInput && accountInput.isFocused ())
            hideKeyboard (accountInput);
        else if (null != passwordInput && passwordInput.isFocused ())
            hideKeyboard (passwordInput);
    }

    @Override
    public void highlightEmptyInput () {
        // Only the first empty field is marked, account before password; with both filled, nothing
        // changes, and the selected state is never cleared here.
        if (accountInput.getText ().toString ().length () == 0)
            accountInput.setSelected (true);
        else if (passwordInput.getText ().toString ().length () == 0)
            passwordInput.setSelected (true);
    }
    //endregion

    //region Keyboard
    private void hideKeyboard (View view) {
        InputMethodManager imm = (InputMethodManager) getActivity ().getSystemService (Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests an unconditional hide of the soft keyboard tied to that view's window.
        imm.hideSoftInputFromWindow (view.getWindowToken (), 0);
    }
    //endregion

    //region 關閉 登入和註冊頁面
    private void sendFinishBroadcast () {
        Intent intent = new Intent ();
        intent.setAction ("receiver_action_finish");
        // The extra names MobileRegisterActivity as the sender of this finish request.
        intent.putExtra ("from_activity", MobileRegisterActivity.class.getName ());
        getActivity ().sendBroadcast (intent);
    }

    private void sendCloseLoginBroadcast () {
        Intent closeIntent = new Intent ();
        closeIntent.setAction ("close_login_page");
        // setPackage limits delivery to receivers inside this app.
        closeIntent.setPackage (getActivity ().getPackageName ());
        closeIntent.putExtra ("from_activity" , MobileRegisterActivity.class.getName ());
        getActivity ().sendBroadcast (closeIntent);
    }
    //endregion
}
