/*
 * Lets the user type an e-mail address and asks SendCouponMailPresenterImpl to send coupon mail
 * for the order to it. newInstance stores the order id and order list in the arguments.
 * onCreateView wires the close icon, the input watcher and the send button, and onActivityCreated
 * then builds the presenter from those arguments. Every edit re-validates the address, showing an
 * inline error and enabling the send button only for a match. The presenter reports back through
 * showSendSuccess, which toasts and closes the screen, or showSendFailure, which only toasts.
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

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.order.model.OrderDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderSendCouponMailFragment extends BaseVuFragment implements SendCouponMailView {

    //region Business Logic

    public static OrderSendCouponMailFragment newInstance(String oid, ArrayList<OrderDTO> orderList, int theme) {
        OrderSendCouponMailFragment fragment = new OrderSendCouponMailFragment();
        // Set theme
        fragment.setPageTheme(theme);

        Bundle args = fragment.getArguments();
        args.putString("oid", oid);
        args.putSerializable("olist", orderList);

        return fragment;
    }

    //endregion Business Logic

    //region Fragment Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            AnalyticsTracker.sendAppView("發送紙本憑證至信箱");
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Argument from Bundle
            String oid = getArguments().getString("oid", "");
            ArrayList<OrderDTO> orderList = (ArrayList<OrderDTO>) getArguments().getSerializable("olist");

            // Create an instance of the mail presenter implementation
            presenter = new SendCouponMailPresenterImpl(this, ServiceLocator.getCouponMailService(), oid, orderList);
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_send_mail_fragment, container, false);
        this.setRootView(rootView);
        try {
            // For top bar
            this.getActionBar().hide();

            //region Button event bindings
            View.OnClickListener doClose = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking sits in its own try, so a failure there still lets the back
                    // navigation below run.
                    try {

                        AnalyticsTracker.sendEventNoParams("發送紙本憑證至信箱", "點擊關閉");
                    }
                    catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    getActivity().onBackPressed();
                }
            };
            rootView.findViewById(R.id.ivBack).setOnClickListener(doClose);
            //endregion Button event bindings

            //region Locate controls
            emailInput = (EditText) rootView.findViewById(R.id.et_mail);
            emailError = (TextView) rootView.findViewById(R.id.tv_email_err);
            sendButton = (Button) rootView.findViewById(R.id.btn);
            //endregion Locate controls

            emailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Holds the e-mail check result; validation runs after every edit and also
                    // updates the error text as a side effect.
                    boolean phoneIsValid = isInputValid();
                    sendButton.setEnabled(phoneIsValid);
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = emailInput.getText().toString();

                    // The text is passed exactly as typed; nothing trims it on the way to the
                    // presenter.
                    presenter.sendMail(email);
                }
            });
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return rootView;
    }

    //endregion Fragment lifecycle

    //region Backing fields

    private SendCouponMailPresenter presenter;
    private EditText emailInput;
    private TextView emailError;
    private Button sendButton;

    //endregion Backing fields

    //region View implementation

    @Override
    public void showSendSuccess() {
        try {
            FlyApp.showToast(getString(R.string.order_send_confirm_success));
            // Success closes the screen the same way the close icon does.
            getActivity().onBackPressed();
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showSendFailure() {
        try {
            FlyApp.showToast(getString(R.string.fail_internet_try_later));
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private boolean isInputValid() {
        try {
            String email = emailInput.getText().toString();
            // Any exception counts as invalid, leaving the send button disabled.
            return validateEmail(email);
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    /**
     * Returns true only when the address passes. Otherwise it sets one of two error messages and
     * shows the error view, so calling it always changes what the user sees.
     */
    private boolean validateEmail(String email) {
        try {
            if (StringUtils.isNullOrEmpty(email)) {
                emailError.setText(R.string.order_send_ymail_err1);
                emailError.setVisibility(View.VISIBLE);

            } else if (!email.matches(".+?@.+")) {
                emailError.setText(R.string.order_send_ymail_err2);
                emailError.setVisibility(View.VISIBLE);

            } else {
                emailError.setVisibility(View.GONE);
                return true;
            }

        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    //endregion View implementation
}
