/*
 * Entry login page offering two choices. Sign-up opens MobileRegisterActivity; login replaces this
 * page with a LoginE7Fragment in the same container. That child gets this fragment as its target
 * with request code 1717, so when it reports success through onActivityResult this page removes
 * itself with a back press. The loading callbacks required by LoadingView do nothing.
 */
package com.cysario.fly.member.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.member.mobileregistration.MobileRegisterActivity;
import com.cysario.fly.view.LoadingView;
import com.teldebex.e7plife.R;

/**
 * 會員中心, 登入主要頁面
 */
public class LoginE7NewFragment extends BaseFragment implements LoadingView {

    private TextView loginButton;
    private TextView signUpButton;

    /**
     * Stays 0 unless set by the host. It is handed to LoginE7Fragment so both pages replace the
     * same container.
     */
    private int containerId = 0;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_17life_login_new:
                    // Start login task
                    navigateToLogin();
                    break;
                case R.id.btn_17life_sign_up_new:
                    // Navigate to registration page
                    Intent intent = new Intent(getActivity(), MobileRegisterActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    public static LoginE7NewFragment newInstance(int pageTheme) {
        LoginE7NewFragment fragment = new LoginE7NewFragment();
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    /**
     * Required by LoadingView; this page shows no loading UI, so both callbacks are no-ops.
     */
    @Override
    public void showLoading(String message, boolean cancelable) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_main_fragment_new, container, false);
        setRootView(rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
        // Set up views
        loginButton = (TextView) findView(R.id.btn_17life_login_new);
        signUpButton = (TextView) findView(R.id.btn_17life_sign_up_new);
        loginButton.setOnClickListener(clickListener);
        signUpButton.setOnClickListener(clickListener);
    }

    public void setContainerId(int id) {
        this.containerId = id;
    }

    private void navigateToLogin() {
        LoginE7Fragment fragment = LoginE7Fragment.newInstance(getPageTheme());
        fragment.setContainerId(containerId);
        // The target with request code 1717 lets the child call onActivityResult below once login
        // succeeds inside MemberCenterActivity.
        fragment.setTargetFragment(LoginE7NewFragment.this, 1717);
        showFragment(fragment, R.string.member_login);
    }


    private void showFragment(Fragment fragment, int titleResId) {
        FragmentNavigator.replaceFragment(getActivity(), containerId, fragment, "");
        setActionBarTitleRes(titleResId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 1717 triggers a back press; every other
        // result is ignored and super is not called.
        if (requestCode == 1717 && resultCode == Activity.RESULT_OK) {
            getActivity().onBackPressed();
        }
    }
}
