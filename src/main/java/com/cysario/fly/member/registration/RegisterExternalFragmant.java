/*
 * Completes registration of an account tied to an external id: the user types an email, picks a
 * city from a dropdown list, and taps send, and a presenter does the registering. The arguments
 * bundle carries an account-type int and the external id; these are read again at presenter init,
 * on each send, and after success. The city list and the main content swap visibility under the
 * dropdownOpen flag, which only toggleCityList changes. On success it clears the back stack down
 * to the login entry, logs a sign-up event for account types 0 and 1, and closes the flow in a way
 * that depends on the host activity.
 */
package com.cysario.fly.member.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.LoginContract;
import com.cysario.fly.member.mobileregistration.MobileRegisterActivity;
import com.cysario.fly.membercenter.MemberCenterActivity;
import com.cysario.fly.mgm.MemUrlGetGiftIntentService;
import com.teldebex.e7plife.R;

import java.util.List;

public class RegisterExternalFragmant extends BaseFragment implements LoginContract.ForgotPasswordView {
    //region Properties
    private LinearLayout contentGroup;
    private TextView areaText;
    EditText emailInput;
    private ImageView arrowIcon;
    private ListView cityList;
    private CityListAdapter cityAdapter;
    private Button sendButton; // Register account button

    /**
     * The presenter is typed as ForgotPasswordSelectView; it is either injected through
     * setPresenter or built in onActivityCreated.
     */
    private LoginContract.ForgotPasswordSelectView presenter;

    /**
     * True while the city list is shown and the content group is hidden; it starts false, with the
     * list closed.
     */
    private boolean dropdownOpen = false;
    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the area only asks the presenter for cities; the list opens later, when
            // showCities is called back.
            switch (view.getId()) {
                case R.id.tv_area:
                    presenter.loadCities();
                    break;
            }
        }
    };
    //endregion

    private int accountType = 0;

    //region Fragment creation
    public static RegisterExternalFragmant newInstance(int fb, String facebookId, int accountType) {
        // A missing external id is only logged; the fragment is still built, and register later
        // receives the same null or empty value.
        if(facebookId == null || facebookId.isEmpty()) {
            ErrorLogger.logAndRecordMessage("trying to register external account with no externalId!!");
        }
        Bundle args = new Bundle();
        // The fb value is the account type that onRegisterSuccess checks: 1 and 0 are tracked, and
        // any other value logs no sign-up.
        args.putInt("RegisterExternalFragmant.fb" , fb);
        args.putString("com.cysario.fly.member.registration.ARG_EXTERNAL_ID", facebookId);
        RegisterExternalFragmant fragment = new RegisterExternalFragmant();
        fragment.setArguments(args);
        // This accountType parameter only selects the page theme and is kept apart from fb.
        fragment.setPageTheme(accountType);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_external_account_fragment, container, false);
        setRootView(rootView);

        initViews();

        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An injected presenter is kept; init below runs on every onActivityCreated either way.
        if (presenter == null) {
            presenter = new RegisterExternalPresenterImpl(this, ServiceLocator.getRegisterModel(), getActivity());
        }

        // getArguments is non-null here because newInstance always sets a bundle.
        presenter.init(getArguments().getInt("RegisterExternalFragmant.fb"));
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews() {
        areaText = (TextView) findCachedView(R.id.tv_area);
        contentGroup = (LinearLayout) findCachedView(R.id.ll_content_group);

        emailInput = (EditText) findCachedView(R.id.edt_regist_external_account);

        arrowIcon = (ImageView) findCachedView(R.id.iv_arrow);
        cityList = (ListView) findCachedView(R.id.lv_area_list);
        sendButton = (Button) findCachedView(R.id.btn_register_send);

        cityAdapter = new CityListAdapter(getActivity());
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Update select city
                cityAdapter.setSelectedPosition(i);
                cityAdapter.notifyDataSetChanged();

                // close list view
                CityDTO selectedCity = cityAdapter.getSelectedCity();
                areaText.setText(selectedCity == null ? "" : selectedCity.getName());
                // The list was open when an item was tapped, so this toggle closes it and brings
                // the content back.
                toggleCityList();
            }
        });

        areaText.setOnClickListener(areaClickListener);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The external id and fb are re-read from the arguments on each tap, and the
                // selected city is passed as returned, even when none has been chosen.
                presenter.register(emailInput.getText().toString().trim(),
                        getArguments().getString("com.cysario.fly.member.registration.ARG_EXTERNAL_ID"),
                        cityAdapter.getSelectedCity(),
                        getArguments().getInt("RegisterExternalFragmant.fb"));
            }
        });
    }
    //endregion

    //region Business methods
    @Override public void setEmail(String email) {
        // Calls that arrive before initViews has run are ignored; getEmail returns "" in the same
        // situation.
        if(emailInput != null)
            emailInput.setText(email);
    }

    @Override public String getEmail() {
        return emailInput == null ? "" : emailInput.getText().toString().trim();
    }
    //endregion

    //region Method override from interface
    @Override public void setPresenter(LoginContract.ForgotPasswordSelectView presenter) {
        this.presenter = presenter;
    }

    @Override public void showAlertDialog(String title, String message, String confirm) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // A null listener means the single button only dismisses the non-cancelable dialog.
        dialog.setPositiveButton(confirm, null);
        dialog.show();
    }

    @Override public void onRegisterSuccess() {
        Intent gift_url = new Intent(getActivity(), MemUrlGetGiftIntentService.class);
        getActivity().startService(gift_url);

        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named by member_login
        // is popped along with everything above it.
        getActivity().getSupportFragmentManager().popBackStackImmediate(getString(R.string.member_login), 1);
        ErrorLogger.log("清除到 登入頁 為止的所有 back stack");
        // This local shadows the field and holds the fb argument; for example fb 1 logs a sign-up
        // as the Facebook type and fb 0 as the PayEasy type.
        int accountType = getArguments().getInt("RegisterExternalFragmant.fb");
        if(accountType == 1) {
            ErrorLogger.log("ACCOUNTTYPE_FACEBOOK 註冊成功");
            AnalyticsTracker.trackSignUp("Facebook");
        }
        else if(accountType == 0) {
            ErrorLogger.log("ACCOUNTTYPE_PAYEASY 註冊成功");
            AnalyticsTracker.trackSignUp("PayEasy");
        }

        // Exit depends on the host: a member center stays open after the login page is closed and
        // one page is popped, a login activity simply finishes, and any other host broadcasts and
        // finishes.
        if(getActivity() instanceof MemberCenterActivity) {
            // 關閉 登入頁
            sendCloseLoginPage();
            getActivity().onBackPressed();
        }
        else if(getActivity() instanceof LoginActivity) {
            getActivity().finish();
        }
        else {
            sendFinishBroadcast();
            // 關閉 登入和註冊頁面
            sendCloseLoginPageForMobile();
            getActivity().finish();
        }
    }

    @Override public void showCities(List<CityDTO> city) {
        try {
            // The list is toggled, not forced open, so a city load that arrives while the list is
            // already open closes it instead.
            cityAdapter.setCities(city);
            cityAdapter.notifyDataSetChanged();
            toggleCityList();
        }
        catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
    //endregion

    //region Progress dialog
    private ProgressDialog progressDialog = null;

    @Override public void showProgressDialog(String message, boolean isCancelable) {
        try {
            // Any previous dialog is dismissed first, so only one is ever showing.
            hideProgressDialog();
            progressDialog = createProgressDialog(getActivity(), message, isCancelable);
            if (progressDialog != null)
                progressDialog.show();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } catch (Error error) {
            ErrorLogger.logException(error);
        }
    }

    @Override public void onRegisterFailure() {

    }

    @Override public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } catch (Error error) {
            ErrorLogger.logException(error);
        }
    }
    //endregion

    //region Check keyboard
    @Override public void hideKeyboardIfFocused() {
        // Only the email field is checked; when it does not have focus, the keyboard stays as it
        // is.
        if (null != emailInput && emailInput.isFocused())
            hideKeyboard(emailInput);
    }
    //endregion

    //region User city list
    private void toggleCityList() {
        if (dropdownOpen) {
            dropdownOpen = false;
            // Closing shows the down arrow and the content again; INVISIBLE keeps both views'
            // layout space, so the screen does not reflow.
            arrowIcon.setImageResource(R.drawable.ic_arrow_drop_down);
            cityList.setVisibility(View.INVISIBLE);
            contentGroup.setVisibility(View.VISIBLE);
        } else {
            dropdownOpen = true;
            arrowIcon.setImageResource(R.drawable.ic_arrow_drop_up);
            contentGroup.setVisibility(View.INVISIBLE);
            cityList.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region Keyboard
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    //endregion

    private void sendFinishBroadcast () {
        Intent intent = new Intent ();
        intent.setAction ("receiver_action_finish");
        intent.setPackage (getActivity ().getPackageName ());
        // Unlike the mobile variant below, this broadcast names this fragment's class as the
        // sender.
        intent.putExtra ("from_activity", RegisterExternalFragmant.class.getName ());
        getActivity ().sendBroadcast (intent);
    }

    private void sendCloseLoginPage() {
        Intent closeIntent = new Intent ();
        closeIntent.setAction ("close_login_page");
        closeIntent.setPackage (getActivity ().getPackageName ());
        // The close request names this fragment as sender, while sendCloseLoginPageForMobile names
        // MobileRegisterActivity instead.
        closeIntent.putExtra ("from_activity" , RegisterExternalFragmant.class.getName ());
        getActivity ().sendBroadcast (closeIntent);
    }

    private void sendCloseLoginPageForMobile() {
        Intent closeIntent = new Intent ();
        closeIntent.setAction ("close_login_page");
        closeIntent.setPackage (getActivity ().getPackageName ());
        closeIntent.putExtra ("from_activity" , MobileRegisterActivity.class.getName ());
        getActivity ().sendBroadcast (closeIntent);
    }
}
