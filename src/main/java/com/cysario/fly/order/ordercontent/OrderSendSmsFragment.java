/*
 * Lets the user send an SMS for the order to a mobile number, limited to three sends in total
 * including those already made. newInstance stores the order id, order list and the count already
 * sent. onCreateView prefills the member's mobile number, wires the phone watcher, the save-number
 * toggle and the send button, and shows the remaining-sends hint. onActivityCreated marks the
 * activity result as cancelled and builds SendSmsPresenterImpl. The send button is enabled only
 * when the number passes validatePhone and sends remain; the presenter answers through onSmsSent,
 * which sets RESULT_OK and closes, or onSmsHintRefresh, which redraws the hint.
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

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.member.MemberManager;
import com.cysario.fly.order.model.OrderDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderSendSmsFragment extends BaseVuFragment implements SendSmsView {

    //region Business Logic

    public static OrderSendSmsFragment newInstance(String oid, ArrayList<OrderDTO> orderList, int smsCount, int theme) {
        OrderSendSmsFragment fragment = new OrderSendSmsFragment();
        // Set theme
        fragment.setPageTheme(theme);

        Bundle args = fragment.getArguments();
        args.putString("oid", oid);
        args.putInt("smsCount", smsCount);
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
            // 傳回結果值給呼叫端
            getActivity().setResult(Activity.RESULT_CANCELED);

            // Argument from Bundle
            String oid = getArguments().getString("oid", "");
            ArrayList<OrderDTO> orderList = (ArrayList<OrderDTO>) getArguments().getSerializable("olist");

            // Create an instance of SMS Presenter Implementation
            presenter = new SendSmsPresenterImpl(this, ServiceLocator.getSmsService(), oid, orderList);

        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_send_sms_fragment, container, false);
        this.setRootView(rootView);
        try {
            // For top bar
            this.getActionBar().hide();

            //region Button event bindings
            View.OnClickListener doClose = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
            saveToggle = (TextView) rootView.findViewById(R.id.tv_save);
            phoneError = (TextView) rootView.findViewById(R.id.tv_input_err);
            hintText = (TextView) rootView.findViewById(R.id.tv_hint);
            sendButton = (Button) rootView.findViewById(R.id.btn);
            hintResult = (TextView) rootView.findViewById(R.id.tv_hint_result);
            //endregion Locate controls

            //region User login
            String phone = "";
            try {
                // A failure reading the member's number is logged, and the field starts empty.
                phone = MemberManager.getInstance().getMobile();
            }
            catch (Exception e) {
                ErrorLogger.log(e);
            }
            // Set before the watcher is attached, so the prefill does not trigger validation; the
            // send button's starting state is therefore computed explicitly further down.
            phoneInput.setText(phone);
            //endregion User login

            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        boolean sendEnabled = isSendEnabled();
                        sendButton.setEnabled(sendEnabled);
                    }
                    catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            // The view's activated state serves as the save-number choice that the send button
            // passes to the presenter.
            saveToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean isActive = saveToggle.isActivated();
                        saveToggle.setActivated(!isActive);
                    }
                    catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String phone = phoneInput.getText().toString();
                        boolean saveNumber = saveToggle.isActivated();

                        presenter.sendSms(phone, saveNumber);
                    }
                    catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            // Needed because the prefilled number never passed through the watcher; with an empty
            // prefill, this also shows the empty-number error at once.
            sendButton.setEnabled(isSendEnabled());

            updateHint();
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return rootView;
    }

    //endregion Fragment lifecycle

    //region Backing fields

    private SendSmsPresenter presenter;
    private EditText phoneInput;
    private TextView saveToggle;
    private TextView phoneError;
    private Button sendButton;

    private TextView hintText;
    private TextView hintResult;

    //endregion Backing fields

    //region View implementation

    @Override
    public void onSmsSent(String targetPhone, boolean saveThisPhone) {
        try {
            FlyApp.showToast(getString(R.string.order_detail_getpon_text_sms_success, targetPhone));

            // Set before onBackPressed so the caller sees RESULT_OK when this screen closes.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onSmsHintRefresh() {
        try {
            updateHint();
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Both checks run as separate statements, so the phone error text is refreshed even when no
     * sends are left.
     */
    private boolean isSendEnabled() {
        try {
            String phone = phoneInput.getText().toString();

            //region validate phone first
            boolean isPhoneValid = validatePhone(phone);
            boolean hasRemainingSms = hasRemainingSms();
            return isPhoneValid && hasRemainingSms;
            //endregion validate phone first

        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    private boolean validatePhone(String phone) {
        try {
            if (StringUtils.isNullOrEmpty(phone)) {
                phoneError.setText(R.string.order_send_sms_err1);
                phoneError.setVisibility(View.VISIBLE);

            } else if (!phone.matches("^09[0-9]{8}$")) {
                phoneError.setText(R.string.order_send_sms_err2);
                phoneError.setVisibility(View.VISIBLE);

            } else {
                phoneError.setVisibility(View.GONE);
                return true;
            }

        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    private int getSmsCount() {
        // A missing argument counts as zero sent.
        return getArguments().getInt("smsCount", 0);
    }

    private boolean hasRemainingSms() {
        int smsCount = getSmsCount();
        int maxSmsCount = 3;
        // With the cap of 3, a count of 2 leaves 1 and allows sending, while a count of 3 leaves
        // nothing. The same cap is written again in updateHint, so the two must be kept in step.
        return (maxSmsCount - smsCount) > 0;
    }

    /**
     * Shows hintResult only when no sends remain, and fills the note with the sent count and the
     * remainder. For example, 1 sent gives 1 and 2. The count is read from the arguments on every
     * call.
     */
    public void updateHint() {
        int smsCount = getSmsCount();
        int maxSmsCount = 3;
        int remainCount = maxSmsCount - smsCount;

        if (remainCount > 0) {
            hintResult.setVisibility(View.GONE);
        } else {
            hintResult.setVisibility(View.VISIBLE);
        }

        hintText.setText(getString(R.string.order_detail_getpon_text_sms_note, smsCount, remainCount));
    }
    //endregion View implementation
}
