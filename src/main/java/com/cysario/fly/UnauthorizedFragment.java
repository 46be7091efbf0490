/*
 * Shows an authorization-error screen with an optional message and a button that opens
 * LoginActivity; it must be created through newInstance so its arguments bundle holds the message.
 */
package com.cysario.fly;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cysario.fly.member.login.LoginActivity;
import com.teldebex.e7plife.R;

public class UnauthorizedFragment extends BaseFragment {

    private static String messageArgKey = "ARG_UNAUTHORIZED_MESSAGE";

    public UnauthorizedFragment() {
    }

    public static UnauthorizedFragment newInstance(String message) {
        UnauthorizedFragment fragment = new UnauthorizedFragment();

        Bundle args = new Bundle();
        args.putString(messageArgKey, message);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authorization_error, container, false);

        // getArguments() is null when the fragment was built with the bare constructor instead of
        // newInstance, so this line would throw; a null or empty message is allowed.
        String message = this.getArguments().getString(messageArgKey);
        if (message != null && ! message.equals("")) {
            TextView msgTxt = (TextView) view.findViewById(R.id.authorization_message_txt);
            msgTxt.setText(message);
        } else {
            // With no message the empty_zone view is removed from the layout (GONE), and the
            // message text view keeps its layout default.
            view.findViewById(R.id.empty_zone).setVisibility(View.GONE);
        }

        Button loginBtn = (Button) view.findViewById(R.id.unauthorized_btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }
}
