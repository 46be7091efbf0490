/*
 * Fragment that shows one text page, the privacy policy or the terms of service, chosen by the
 * LoginPage set before display; the page is saved in the instance state so a recreated fragment
 * can show it again. Any other page makes it ask the listener for the sign-up page instead.
 */
package com.cysario.fly.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.login.LoginNewActivity.LoginPage;
import com.teldebex.e7plife.R;

public class LoginMessageFragment extends BaseFragment {
    private Activity activity;
    // View
    private TextView messageText;
    private LoginPage page;
    private LoginCallback listener;

    /**
     * Bundle key under which page is saved and restored.
     */
    private static final String KEY_PAGE = "page";

    public static LoginMessageFragment newInstance() {
        return new LoginMessageFragment();
    }

    public LoginMessageFragment setPage(LoginPage page) {
        this.page = page;
        return this;
    }

    public LoginMessageFragment setListener(LoginCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onAttach(Activity a) {
        this.activity = a;
        super.onAttach(a);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_PAGE, page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A page set through setPage takes precedence; the saved one is used only when page is
        // still null.
        if (page == null && savedInstanceState != null) {
            page = (LoginPage) savedInstanceState.getSerializable(KEY_PAGE);
        }
        View view = inflater.inflate(R.layout.login_message_page_fragment, container, false);
        setRootView(view);
        bindViews(view);
        showMessage();
        return view;
    }

    private void bindViews(View v) {
        messageText = (TextView) findCachedView(R.id.tv_message);
    }

    private void showMessage() {
        switch (page) {
            case RegistPrivate:
                messageText.setText(getResources().getString(R.string.privacy_policy));
                break;

            case RegistService:
                messageText.setText(getResources().getString(R.string.terms_of_service));
                break;
            // For pages other than the two text pages, the message stays empty and control is
            // handed to the sign-up page through the listener.
            default:
                listener.onPageRequested(LoginPage.SignUp);
                break;
        }
    }
}
