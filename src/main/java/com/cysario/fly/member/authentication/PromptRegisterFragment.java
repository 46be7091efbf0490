/*
 * Shows a prompt to register whose only button forwards the tap to the attaching activity, which
 * must implement PromptRegisterHost.
 */
package com.cysario.fly.member.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

/**
 * <p>
 * 提示註冊畫面
 * </p>
 */
public class PromptRegisterFragment extends BaseFragment {

    PromptRegisterHost host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (PromptRegisterHost) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set to null on detach so that a late click skips the callback; the click handler checks
        // for null.
        host = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.member_login_prompt_register_fragment, container, false);
        setRootView(root);
        // The listener reads host when the tap happens, not when it is bound, so it always follows
        // the latest attach or detach.
        findView(R.id.btn_register).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (host != null) {
                    host.onRegister();
                }
            }
        });
        return root;
    }
}
