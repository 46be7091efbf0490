/*
 * Lets the user pick a login method from three tagged option views that share one click listener.
 * The Facebook option hands off to the host at once. The other two each hide themselves and show
 * their counterpart, show a caption and a separator, and ask the host for the matching login form.
 * The host is the attaching activity cast to LoginSelectorHost and is set to null in
 * onDestroyView, so clicks that arrive after that do nothing.
 */
package com.cysario.fly.member.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

/**
 * <p>
 * 登入方式選擇器
 * </p>
 */
public class LoginSelectorFragment extends BaseFragment {

    LoginSelectorHost host;

    /**
     * When true, the next entering transition fades in with both account options visible and the
     * caption hidden, and the flag is then turned off so it works only once.
     */
    private boolean pendingEntranceAnimation = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (LoginSelectorHost) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is read again here because onDestroyView sets it to null, and a view rebuilt
        // from the back stack gets no new onAttach call to restore it.
        host = (LoginSelectorHost) getActivity();
        View root = inflater.inflate(R.layout.member_login_selector_fragment, container, false);
        setRootView(root);
        bindContactOption();
        bindPezOption();
        bindFbOption();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        host = null;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;
        if (enter && pendingEntranceAnimation) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            findView(R.id.member_login_17life).setVisibility(View.VISIBLE);
            findView(R.id.member_login_pez).setVisibility(View.VISIBLE);
            hideOthersText();
            pendingEntranceAnimation = false;
        }
        // A null result keeps the default transition instead of a custom animation.
        return anim;
    }

    private void bindContactOption() {
        View optionContact = findView(R.id.member_login_17life);
        // optionClickListener compares against these tag strings, so each one must match its
        // string there exactly.
        optionContact.setTag("tagOslife");
        optionContact.setOnClickListener(optionClickListener);
    }

    private void bindPezOption() {
        View optionPez = findView(R.id.member_login_pez);
        optionPez.setTag("tagPez");
        optionPez.setOnClickListener(optionClickListener);
    }

    private void bindFbOption() {
        View optionFb = findView(R.id.member_login_fb);
        optionFb.setTag("tagFb");
        optionFb.setOnClickListener(optionClickListener);
    }

    final void onFacebookSelected() {
        host.loginWithFacebook();
    }

    final void showContactSelected() {
        TextView optionSelected = (TextView) findView(R.id.txt_select_others);
        optionSelected.setText(getActivity().getResources().getString(R.string.login_17_selected));
        showSeparator();
        // The caption fades in only the first time it appears; switching from the other option
        // just changes its text.
        if (optionSelected.getVisibility() != View.VISIBLE) {
            optionSelected.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        }
        optionSelected.setVisibility(View.VISIBLE);
        // Hides the chosen option and shows the other one, so tapping the other one switches
        // methods.
        findView(R.id.member_login_17life).setVisibility(View.GONE);
        findView(R.id.member_login_pez).setVisibility(View.VISIBLE);
        host.showContactLogin();
    }

    final void showPezSelected() {
        TextView optionSelected = (TextView) findView(R.id.txt_select_others);
        optionSelected.setText(getActivity().getResources().getString(R.string.login_pez_selected));
        showSeparator();
        if (optionSelected.getVisibility() != View.VISIBLE) {
            optionSelected.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        }
        optionSelected.setVisibility(View.VISIBLE);
        findView(R.id.member_login_pez).setVisibility(View.GONE);
        findView(R.id.member_login_17life).setVisibility(View.VISIBLE);
        host.showPayeasyLogin();
    }

    private void showSeparator() {
        findView(R.id.login_separator).setVisibility(View.VISIBLE);
    }

    /**
     * Drops any animation left on the caption by an earlier startAnimation before hiding it.
     */
    private void hideOthersText() {
        View selected = findView(R.id.txt_select_others);

        selected.setAnimation(null);
        selected.setVisibility(View.INVISIBLE);
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks after onDestroyView see a null host and are ignored; otherwise the tag
            // decides which branch runs, and at most one of them matches.
            if (host != null) {
                String tag = (String) v.getTag();
                if (tag.equals("tagFb")) {
                    onFacebookSelected();
                }
                if (tag.equals("tagPez")) {
                    showPezSelected();
                }
                if (tag.equals("tagOslife")) {
                    showContactSelected();
                }
            }
        }
    };
}
