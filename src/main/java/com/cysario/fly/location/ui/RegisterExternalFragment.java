/*
 * Finishes registration of an external account. The user types an account and picks a city, and
 * the register button passes these, with the external id and account type from the fragment
 * arguments, to a LoginListener presenter. The presenter drives the screen back through the
 * LoginView methods: showing the city list, dialogs or progress, hiding the keyboard, or ending
 * the flow. The presenter is built in onActivityCreated unless setLoginListener supplied one
 * first, and it gets onComplete in onDestroy. On success the fragment clears the back stack,
 * records the sign-up and closes its hosts, partly through package-limited broadcasts.
 */
package com.cysario.fly.location.ui;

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
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.LoginListener;
import com.cysario.fly.member.login.LoginView;
import com.cysario.fly.member.mobileregistration.MobileRegisterActivity;
import com.cysario.fly.membercenter.MemberCenterActivity;
import com.cysario.fly.mgm.MemUrlGetGiftIntentService;
import com.teldebex.e7plife.R;

import java.util.List;

public class RegisterExternalFragment extends BaseFragment implements LoginView {
    private Button registerButton;
    private TextView areaText;
    private ImageView arrowIcon;
    private LinearLayout contentGroup;
    private ListView cityListView;
    private CityAdapter cityAdapter;
    /**
     * Records which of the city list and the content group is showing. Only toggleCityList changes
     * it, and the list starts hidden.
     */
    private boolean cityListOpen = false;
    EditText accountInput;
    private LoginListener presenter;

    /**
     * Called only from showRegisterScreen, when the host is neither MemberCenterActivity nor
     * LoginActivity.
     */
    private void sendFinishReceiver() {
        Intent intent = new Intent();
        // 設定此廣播的Action
        intent.setAction("receiver_action_finish");
        // 設定此廣播的封包名稱，較能確保廣播只在此應用程式中傳播
        intent.setPackage(getActivity().getPackageName());
        // 自行定義的資料
        intent.putExtra("from_activity", RegisterExternalFragment.class.getName());
        FlyApp.getInstance().broadcast(intent);
    }

    /**
     * Uses the same close_login_page action as sendCloseLoginPage. It differs only in naming
     * MobileRegisterActivity in the from_activity extra.
     */
    private void sendCloseLoginFromMobileRegister() {
        Intent intent = new Intent();
        // 設定此廣播的Action
        intent.setAction("close_login_page");
        // 設定此廣播的封包名稱，較能確保廣播只在此應用程式中傳播
        intent.setPackage(getActivity().getPackageName());
        // 自行定義的資料
        intent.putExtra("from_activity", MobileRegisterActivity.class.getName());
        FlyApp.getInstance().broadcast(intent);
    }


    /**
     * 回到會員中心時, 要關閉登入頁面的事件
     */
    private void sendCloseLoginPage() {
        Intent intent = new Intent();
        // 設定此廣播的Action
        intent.setAction("close_login_page");
        // 設定此廣播的封包名稱，較能確保廣播只在此應用程式中傳播
        intent.setPackage(getActivity().getPackageName());
        // 自行定義的資料
        intent.putExtra("from_activity", RegisterExternalFragment.class.getName());
        FlyApp.getInstance().broadcast(intent);
    }

    /**
     * Takes the window token from the given view, so that view must be attached for the keyboard
     * to close.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * A missing externalId is only logged; the fragment is still created. These argument keys must
     * match the ones read in bindViews, onActivityCreated and showRegisterScreen.
     */
    public static RegisterExternalFragment newInstance(int accountType, String externalId, int theme) {
        if (externalId == null || externalId.isEmpty()) {
            LogUtils.logInfo("trying to register external account with no externalId!!");
        }
        Bundle args = new Bundle();
        // showRegisterScreen reads this account type back: 1 is tracked as Facebook, 0 as PayEasy,
        // and other values send no sign-up event.
        args.putInt("RegisterExternalFragmant.fb", accountType);
        args.putString("com.cysario.fly.member.registration.ARG_EXTERNAL_ID", externalId);
        RegisterExternalFragment fragment = new RegisterExternalFragment();
        fragment.setArguments(args);
        fragment.setPageTheme(theme);
        return fragment;
    }

    /**
     * Runs from onCreateView after setRootView, because findCachedView looks up views under that
     * root. The adapter starts with no cities until showCityList fills it.
     */
    private void bindViews() {
        areaText = (TextView) findCachedView(R.id.tv_area);
        contentGroup = (LinearLayout) findCachedView(R.id.ll_content_group);
        accountInput = (EditText) findCachedView(R.id.edt_regist_external_account);
        arrowIcon = (ImageView) findCachedView(R.id.iv_arrow);
        cityListView = (ListView) findCachedView(R.id.lv_area_list);
        registerButton = (Button) findCachedView(R.id.btn_register_send);
        cityAdapter = new CityAdapter(getActivity());
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets the index and refreshes the rows first, so the highlight moves before the
                // label is read back. Then toggleCityList hides the list again, since the list
                // only takes clicks while it is visible.
                cityAdapter.setSelectedIndex(position);
                cityAdapter.notifyDataSetChanged();
                CityDTO city = cityAdapter.getSelectedCity();
                areaText.setText(city == null ? "" : city.getName());
                toggleCityList();
            }
        });
        areaText.setOnClickListener(areaClickListener);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected city may be null if the user never picked one. Both arguments are
                // read at click time from the Bundle built in newInstance.
                presenter.onLoginSucceeded(accountInput.getText().toString().trim(), getArguments().getString("com.cysario.fly.member.registration.ARG_EXTERNAL_ID"),
                        cityAdapter.getSelectedCity(), getArguments().getInt("RegisterExternalFragmant.fb"));
            }
        });
    }

    /**
     * Swaps the list and the content group with INVISIBLE rather than GONE, so both keep their
     * layout space and the screen does not shift.
     */
    private void toggleCityList() {
        if (cityListOpen) {
            cityListOpen = false;
            arrowIcon.setImageResource(R.drawable.ic_arrow_down_gray);
            cityListView.setVisibility(View.INVISIBLE);
            contentGroup.setVisibility(View.VISIBLE);
        } else {
            cityListOpen = true;
            arrowIcon.setImageResource(R.drawable.ic_arrow_up_gray);
            contentGroup.setVisibility(View.INVISIBLE);
            cityListView.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to the area text, and the id check keeps it from
            // acting on any other view it might be given.
            if (v.getId() == R.id.tv_area) {
                presenter.onLoginCancelled();
            }
        }
    };

    @Override
    public void showCityList(List<CityDTO> cities) {
        try {
            cityAdapter.setCities(cities);
            cityAdapter.notifyDataSetChanged();
            // Toggles rather than opens. A second call while the list is showing therefore hides
            // it again. Any exception, for example before bindViews has set the adapter, is only
            // logged.
            toggleCityList();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.register_external_account_fragment, container, false);
        setRootView(root);
        bindViews();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Dismisses a progress dialog from onResult before the view goes away.
        onCancel();
        super.onDestroyView();
    }

    @Override
    public void onCancel() {

        try {
            // Catches Error as well as Exception, so a failed dismiss is only logged and teardown
            // continues.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }

    }

    @Override
    public void showAccountForm(String title, String content, String okText) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setCancelable(false);
        b.setTitle(title);
        b.setMessage(content);
        b.setPositiveButton(okText, null);
        // The positive button has no listener, so pressing it just closes the dialog. Because
        // setCancelable(false) is set, back or an outside tap does not close it.
        b.show();
    }

    @Override
    public String getSavedAccount() {
        // Returns an empty string before bindViews has run, instead of failing.
        if (accountInput == null) return "";
        return accountInput.getText().toString().trim();
    }

    @Override
    public void showLoginScreen() {
        if (accountInput != null && accountInput.isFocused()) {
            hideKeyboard(accountInput);
        }
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        if (accountInput != null) {
            accountInput.setText(errorMessage);
        }
    }

    @Override
    public void showRegisterScreen() {
        getActivity().startService(new Intent(getActivity(), MemUrlGetGiftIntentService.class));
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named by the
        // member_login string is popped as well.
        getActivity().getSupportFragmentManager().popBackStackImmediate(getString(R.string.member_login), 1);
        LogUtils.logDebug("清除到 登入頁 為止的所有 back stack");
        int userType = getArguments().getInt("RegisterExternalFragmant.fb");
        if (userType == 1) {
            LogUtils.logDebug("ACCOUNTTYPE_FACEBOOK 註冊成功");
            AnalyticsTracker.trackSignUp("Facebook");
        } else if (userType == 0) {
            LogUtils.logDebug("ACCOUNTTYPE_PAYEASY 註冊成功");
            AnalyticsTracker.trackSignUp("PayEasy");
        }

        // Inside MemberCenterActivity, only the login page is closed and the activity steps back.
        // Any other host is finished; hosts other than LoginActivity also broadcast the two close
        // events first.
        if (getActivity() instanceof MemberCenterActivity) {
            //使用廣播送出事件
            sendCloseLoginPage();
            getActivity().onBackPressed();
        } else {
            // 使用廣播送出事件
            if (!(getActivity() instanceof LoginActivity)) {
                sendFinishReceiver();
                sendCloseLoginFromMobileRegister();
            }
            getActivity().finish();
        }


    }

    @Override
    public void showLoginError() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps a presenter injected through setLoginListener; the default is built only when none
        // was set.
        if (presenter == null) {
            presenter = new LoginPresenterImpl(this, ModelFactory.createRegistrationModel(), getActivity());
        }
        // Runs on each call to onActivityCreated, passing the stored account type.
        presenter.onLoginFailed(getArguments().getInt("RegisterExternalFragmant.fb"));
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onComplete();
        }
        super.onDestroy();
    }

    /**
     * Holds at most one progress dialog: onResult dismisses the old one through onCancel before
     * making a new one.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onResult(String info, boolean cancelable) {

        try {
            onCancel();
            progressDialog = createProgressDialog(getActivity(), info, cancelable);
            // createProgressDialog may return null, in which case nothing is shown.
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void setLoginListener(LoginListener listener) {
        // Must be called before onActivityCreated to take the place of the default presenter.
        presenter = listener;
    }
}
