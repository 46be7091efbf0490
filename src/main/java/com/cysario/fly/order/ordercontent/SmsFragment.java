/*
 * Screen that collects a mobile number and asks the server to send an SMS for the given orders,
 * limited to three sends as counted by the smsCount argument. newInstance stores the order id, the
 * count and the order list. onCreate sets the activity result to canceled and builds an
 * SmsPresenterImpl. onCreateView prefills the member's mobile number and wires up validation, the
 * save toggle and the send button, which is enabled only for a well-formed number while quota
 * remains. A success sets RESULT_OK and closes the screen; a failure only redraws the quota hint.
 */
package com.cysario.fly.order.ordercontent;

import android.app.Activity;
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
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class SmsFragment extends ProgressFragment implements SmsView {
    private EditText phoneEditText;
    private TextView saveToggle;
    private TextView inputErrorText;
    private TextView hintText;
    private TextView hintResultText;
    private Button sendButton;
    /**
     * Built in onCreate, before onCreateView attaches the click handler that uses it.
     */
    private SmsPresenter presenter;

    /**
     * The count is fixed for the fragment's life: newInstance sets it and nothing in this class
     * changes it. A missing key gives 0.
     */
    private int getSmsCount(){
        return getArguments().getInt("smsCount", 0);
    }
    /**
     * && short-circuits, so validatePhone always runs and updates the error text, and the quota is
     * checked only for a valid number. Any exception yields false.
     */
    private boolean canSend(){
        try {
            return validatePhone(phoneEditText.getText().toString())
                    && hasSmsQuota();
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Allows a send while fewer than three have been made: counts 0, 1 and 2 pass, and 3 or more
     * fail.
     */
    private boolean hasSmsQuota(){
        return 3 - getSmsCount() > 0;
    }

    private boolean validatePhone(String checkphone){
        try {
            if(FlyTextUtils.isNullOrEmpty(checkphone)){
                inputErrorText.setText(R.string.order_send_sms_err1);
                inputErrorText.setVisibility(View.VISIBLE);
            } else if(checkphone.matches("^09[0-9]{8}$")) {
                inputErrorText.setVisibility(View.GONE);
                return true;
            } else {
                inputErrorText.setText(R.string.order_send_sms_err2);
                inputErrorText.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return false;
    }

    public static SmsFragment newInstance(String orderId, ArrayList<OrderDTO> orders, int smsCount,int pageTheme) {
        SmsFragment smsFragment = new SmsFragment();
        smsFragment.setPageTheme(pageTheme);
        smsFragment.getArguments().putString("oid", orderId);
        smsFragment.getArguments().putInt("smsCount", smsCount);
        smsFragment.getArguments().putSerializable("olist", orders);
        return smsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_send_sms_fragment,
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

            phoneEditText = (EditText) view.findViewById(R.id.et_phone);
            saveToggle = (TextView) view.findViewById(R.id.tv_save);
            inputErrorText = (TextView) view.findViewById(R.id.tv_input_err);
            hintText = (TextView) view.findViewById(R.id.tv_hint);
            sendButton = (Button) view.findViewById(R.id.btn);
            hintResultText = (TextView) view.findViewById(R.id.tv_hint_result);

            // Falls back to an empty string if the member lookup throws, so the initial check then
            // shows err1.
            String phone = "";
            try {
                phone = MemberManager.getInstance().getMobile();
            }catch (Exception e){
                LogUtils.logException(e);
            }
            // This is set before the watcher is attached, so it does not fire the watcher; the
            // explicit canSend call at the end of this block does the first check instead.
            phoneEditText.setText(phone);

            phoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        boolean canSend = canSend();
                        sendButton.setEnabled(canSend);
                    }catch (Exception e){
                        LogUtils.logException(e);
                    }
                }
            });

            saveToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The activated state is the only place the save choice is kept; the send
                        // click reads it.
                        saveToggle.setActivated(!saveToggle.isActivated());
                    }catch (Exception e){
                        LogUtils.logException(e);
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String phone = phoneEditText.getText().toString();
                        boolean saveMobile = saveToggle.isActivated();
                        presenter.sendSms(phone, saveMobile);
                    }catch (Exception e){
                        LogUtils.logException(e);
                    }
                }
            });

            // Sets the initial button state and error text for the prefilled number, then draws
            // the quota hint.
            sendButton.setEnabled(canSend());
            updateSmsHint();
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return view;
    }

    @Override
    public void onSendFailure() {
        try{
            // The count comes from the arguments and has not changed, so this redraws the same
            // hint; no message is shown here.
            updateSmsHint();
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void onSmsSendSuccess(String phone, boolean isPermanent) {
        try {
            FlyApp.showToast(getString(R.string.order_detail_getpon_text_sms_success, phone));
            // RESULT_OK replaces the RESULT_CANCELED default from onCreate, so the caller sees OK
            // only after a successful send.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // This is the result for any exit that is not a successful send.
            getActivity().setResult(Activity.RESULT_CANCELED);
            String orderId = this.getArguments().getString("oid", "");
            ArrayList<OrderDTO> orders = (ArrayList<OrderDTO>) this.getArguments().getSerializable("olist");
            this.presenter = new SmsPresenterImpl(this, ModelFactory.createOrderContentSummary(), orderId,orders);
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

    /**
     * Remaining is 3 minus smsCount. For example, 1 sent gives 2 remaining and hides the limit
     * text, while 3 sent gives 0 and shows it. Both numbers fill the note string.
     */
    public void updateSmsHint(){
        int smsCount = getSmsCount();
        int remainCount = 3 - smsCount;
        if(remainCount > 0) {
            hintResultText.setVisibility(View.GONE);
        } else {
            hintResultText.setVisibility(View.VISIBLE);
        }
        hintText.setText(getString(R.string.order_detail_getpon_text_sms_note,
                smsCount, remainCount));
    }
}
