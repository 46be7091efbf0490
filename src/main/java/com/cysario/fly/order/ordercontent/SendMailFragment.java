/*
 * Screen that collects an email address and asks the server to send an email for the given orders.
 * newInstance stores the order id and order list in the arguments, and onCreate reads them back to
 * build a SendMailPresenterImpl. onCreateView then wires the input field and the send button to
 * that presenter. Every edit revalidates the address, shows or hides the error text, and enables
 * the button only for a valid address. The presenter answers through onSendSuccess, which shows a
 * toast and leaves the screen, or onSendFailure, which shows a toast and stays.
 */
package com.cysario.fly.order.ordercontent;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.OrderDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class SendMailFragment extends ProgressFragment implements SendMailView {
    private EditText emailEditText;
    private TextView emailErrorText;
    private Button sendButton;
    /**
     * Built in onCreate, which the fragment lifecycle runs before onCreateView, so it is set by
     * the time the send button can be clicked.
     */
    private SendMailPresenter presenter;

    /**
     * Returns false when reading the text or validating throws, so an error leaves the send button
     * disabled.
     */
    private boolean checkEmailInput(){
        try {
            return validateEmail(emailEditText.getText().toString());
        }catch (Exception e){
            LogUtils.logException(e);
        }

        return false;
    }

    /**
     * Updates the error text as a side effect: an empty or null address shows err1, a malformed
     * one shows err2, and a valid one hides the error.
     */
    private boolean validateEmail(String email) {
        try {
            if (FlyTextUtils.isNullOrEmpty(email)) {
                emailErrorText.setText(R.string.order_send_ymail_err1);
                emailErrorText.setVisibility(View.VISIBLE);
            } else if(email.matches(".+?@.+")) {
                emailErrorText.setVisibility(View.GONE);
                return true;
            } else {
                emailErrorText.setText(R.string.order_send_ymail_err2);
                emailErrorText.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return false;
    }

    public static SendMailFragment newInstance(String orderId, ArrayList<OrderDTO> orders,int pageTheme) {
        SendMailFragment sendMailFragment = new SendMailFragment();
        sendMailFragment.setPageTheme(pageTheme);
        // The keys "oid" and "olist" must match the ones read in onCreate. This relies on
        // getArguments() already returning a Bundle straight after construction.
        sendMailFragment.getArguments().putString("oid", orderId);
        sendMailFragment.getArguments().putSerializable("olist",orders);
        return sendMailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_send_mail_fragment,
                container, false);
        setRootView(view);
        try {
            // header
            getActionBarCompat().hide();
            view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        AnalyticsTracker.sendEventNoParams("發送紙本憑證至信箱" , "點擊關閉");
                    }catch (Exception ex){
                        LogUtils.logException(ex);
                    }
                    getActivity().onBackPressed();
                }
            });

            emailEditText = (EditText) view.findViewById(R.id.et_mail);
            emailErrorText = (TextView) view.findViewById(R.id.tv_email_err);
            sendButton = (Button) view.findViewById(R.id.btn);

            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs after every edit, so the button's enabled state always follows the
                    // latest text.
                    boolean canSend = checkEmailInput();
                    sendButton.setEnabled(canSend);
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the raw text without checking it again; only the button's enabled
                    // state keeps an invalid address from being sent.
                    String email = emailEditText.getText().toString();
                    presenter.sendInvoiceEmail(email);
                }
            });
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return view;
    }

    @Override
    public void onSendSuccess() {
        try{
            FlyApp.showToast(getString(R.string.order_send_confirm_success));
            // Only a successful send closes the screen.
            getActivity().onBackPressed();
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void onSendFailure() {
        try{
            // A failed send keeps the screen open with the typed address, so the user can press
            // send again.
            FlyApp.showToast(getString(R.string.fail_internet_try_later));
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing "oid" becomes an empty string, and a missing "olist" yields null.
            String orderId = this.getArguments().getString("oid", "");
            ArrayList<OrderDTO> orders = (ArrayList<OrderDTO>) this.getArguments().getSerializable("olist");
            this.presenter = new SendMailPresenterImpl(this, ModelFactory.createOrderContentListModel(), orderId,orders);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            AnalyticsTracker.sendAppView("發送紙本憑證至信箱");
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }
}
