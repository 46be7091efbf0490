/*
 * Drives the screen where a member types the SMS code sent to their mobile number. It reads the
 * number and send count from the launching intent, enables submit only at six characters, posts
 * the code for validation and, on success, refreshes the login and opens the success screen. A
 * resend link either requests another SMS or, after server code 2130, returns to the number-entry
 * screen. Both network calls run on the io scheduler, deliver on the main thread and are held in
 * one CompositeDisposable that onDestroy clears, so no callback reaches the views after the screen
 * is gone.
 */
package com.cysario.fly.mobileauth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.mobileauth.model.BtnStatusEnum;
import com.cysario.fly.mobileauth.model.MobileAuthPresenter;
import com.cysario.fly.mobileauth.model.MobileAuthSmsTask;
import com.cysario.fly.mobileauth.model.SmsSendStatus;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import retrofit2.Response;

public class MobileAuthEnterCodeActivity extends FlyBaseToolbarActivity {
    /**
     * Number being verified, read from the intent extra key_mobile_number; it is sent with both
     * requests and shown at the start of the description line.
     */
    private String mobileNumber;
    /**
     * SMS count shown to the user; it starts from key_send_count and is replaced by the server's
     * count after each successful resend.
     */
    private int sendCount;
    private Button sendCodeButton;
    private EditText codeEditText;
    private TextView descriptionCountView;
    private TextView errorMsgView;
    private TextView errorMsgDateView;
    private TextView resendButton;
    /**
     * Created in onCreate and released in onDestroy; nothing else in this class reads it or
     * statusTracker.
     */
    private MobileAuthPresenter sessionState;
    private MobileAuthSmsTask statusTracker;
    /**
     * Holds both request subscriptions so onDestroy can cancel any still in flight.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Mode of the resend link: ReSendSms asks for another SMS, ChangeMobileNumber leaves for the
     * number-entry screen; only setBtnStatus changes it.
     */
    private BtnStatusEnum btnStatus = BtnStatusEnum.ReSendSms;

    /**
     * Passed to refreshLogin after a successful validation; a failed refresh logs the member out,
     * while a successful one needs no action here. Being a field, it stays reachable after
     * finish() has run.
     */
    private MemberManager.LoginResultListener loginListener = new MemberManager.LoginResultListener() {

        @Override
        public void onSuccess3(int orginalTicket, LoginDTO dto) {

        }

        @Override
        public void onError2(int orginalTicket, int errorCode, String errorMessage) {
            MemberManager.getInstance().logout();
        }
    };

    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try
            {
                // An empty field gets an inline error and no request is made.
                if(codeEditText.getText().toString().equals(""))
                {
                    showError(-1, getString(R.string.alert_mobile_auth_code_empty));
                }
                else {
                    // Both buttons stay disabled while the request runs, so the code is not posted
                    // twice or mixed with a resend; each failure path in validateCode enables them
                    // again.
                    sendCodeButton.setEnabled(false);
                    resendButton.setEnabled(false);

                    validateCode(MemberManager.getInstance().getId(),
                            mobileNumber,
                            codeEditText.getText().toString());
                }
            }
            catch(Exception oops)
            {
                LogUtils.logException(oops);
            }
        }
    };

    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try
            {
                // Example: after a resend returns code 2130, btnStatus is ChangeMobileNumber, so
                // the same tap opens the number-entry screen instead of sending another SMS.
                switch (btnStatus)
                {
                    case ReSendSms:
                        // Every outcome of resendAuthCode, success or failure, enables the link
                        // again.
                        resendButton.setEnabled(false);
                        resendAuthCode(mobileNumber);
                        break;
                    case ChangeMobileNumber:
                        navigateToMobileAuth();
                        break;
                }
            }
            catch(Exception oops)
            {
                LogUtils.logException(oops);
            }
        }
    };

    private TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // The button is enabled only when the field holds exactly six characters, wherever
                // the edit took place.
                if (s.length() == 6) {
                    sendCodeButton.setEnabled(true);
                } else {
                    // Any length other than six also clears an earlier error, so the red outline
                    // disappears as soon as the user edits the code.
                    resetErrorState();
                    sendCodeButton.setEnabled(false);
                }
            } catch (Exception oops) {
                LogUtils.logException(oops);
            }
        }
    };

    /**
     * Reverses showError: hides and empties the message and restores the gray outline.
     */
    private void resetErrorState()
    {
        try
        {
            errorMsgView.setVisibility(View.GONE);
            errorMsgView.setText("");
            codeEditText.setBackgroundResource(R.drawable.shape_corner_rent_white_with_gray_line);
        }
        catch(Exception oops)
        {
            LogUtils.logException(oops);
        }
    }

    @Override
    public void initContent(ViewGroup vgBaseContainer) {
        // Places the code-entry layout into the base activity's container frame.
        FrameLayout flContainer = (FrameLayout) vgBaseContainer.findViewById(R.id.container);
        flContainer.addView(View.inflate(this, R.layout.mobileauth_enter_authcode, null));
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected, which goes back to the number-entry
        // screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.mobile_auth_actionbar_title_mobile));
    }

    private void bindViews() {
        try {
            sendCodeButton = (Button) findView(R.id.enter_authcode_sendcode);
            sendCodeButton.setOnClickListener(sendCodeClickListener);

            resendButton = (TextView) findView(R.id.enter_authcode_blue_text_btn);
            resendButton.setEnabled(true);
            resendButton.setOnClickListener(resendClickListener);

            descriptionCountView = (TextView) findView(R.id.enter_authcode_description_count);
            // Relies on mobileNumber and sendCount having been read from the intent in onCreate
            // before this method runs.
            showSendCount(sendCount);

            errorMsgView = (TextView) findView(R.id.enter_authcode_error_msg);
            errorMsgDateView = (TextView) findView(R.id.enter_authcode_error_msg_date);

            codeEditText = (EditText) findView(R.id.enter_authcode_et_number);
            codeEditText.addTextChangedListener(codeTextWatcher);
        } catch (Exception oops) {
            LogUtils.logException(oops);
        }
    }

    /**
     * A null message leaves the screen as it is; errorCode is not read.
     */
    private void showError(int errorCode, String errorMsg) {
        if (errorMsg == null)
            return;

        try {
            errorMsgView.setVisibility(View.VISIBLE);
            errorMsgView.setText(errorMsg);
            codeEditText.setBackgroundResource(R.drawable.shape_corner_rent_white_with_red_line);
        } catch (Exception oops) {
            LogUtils.logException(oops);
        }
    }

    /**
     * Requests a new SMS for the member's id and the given number. The result decides whether the
     * count is updated, whether a 2130 message is shown with the link switched to number change,
     * or whether the generic RPC failure panel appears.
     */
    private void resendAuthCode(String mobileNumber) {
        // resend auth code
        disposables.add(ServiceRegistry.getInstance().mobileAuthService.sendMobileAuthCode(
                Integer.toString(MemberManager.getInstance().getId().intValue()), mobileNumber)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<SmsSendStatus>>>() {


                    @Override
                    public void onError(Throwable e) {
                        try {
                            resendButton.setEnabled(true);
                            showInformation(FlyBaseActivity.InformationType.RpcFailed);
                        } catch (Exception oops) {
                            LogUtils.logException(oops);
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<SmsSendStatus>> response) {
                        // Cleared first so a failure panel from an earlier attempt does not stay
                        // over the new outcome; the non-OK branches show it again.
                        hideInformation(FlyBaseActivity.InformationType.RpcFailed);

                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isDataValid()) {
                                if (response.body().isResponseOK()) {
                                    resetErrorState();

                                    // Example: a server count of 2 replaces the count from the
                                    // intent and is redrawn right away.
                                    sendCount = response.body().getData().getSendCount();

                                    showSendCount(sendCount);
                                    resendButton.setEnabled(true);

                                    showAlertWithTitle(R.string.mobile_auth_enter_mobilenumber_dialog_title,
                                            R.string.mobile_auth_enter_mobilenumber_dialog_message);
                                } else if (response.body().getCode() == 2130) {
                                    // The number cannot be used; offer changing the mobile number instead
                                    errorMsgDateView.setVisibility(View.VISIBLE);
                                    errorMsgDateView.setText(
                                            FlyTextUtils.withNetworkCode(
                                                    response.body().getMessage(),
                                                    response.code(),
                                                    response.body().getCode())
                                    );
                                    // From now on a tap on the link navigates instead of
                                    // requesting another SMS; nothing in this class switches it
                                    // back.
                                    setBtnStatus(BtnStatusEnum.ChangeMobileNumber);
                                    resendButton.setEnabled(true);
                                } else {
                                    resendButton.setEnabled(true);
                                    showInformation(FlyBaseActivity.InformationType.RpcFailed);
                                }
                            } else {
                                resendButton.setEnabled(true);
                                showInformation(FlyBaseActivity.InformationType.RpcFailed);
                            }
                        } else {
                            resendButton.setEnabled(true);
                            showInformation(FlyBaseActivity.InformationType.RpcFailed);
                        }
                    }
                }));
    }

    /**
     * Back, home and the changed link all land here; finish() removes this screen, so returning
     * does not stack copies of it.
     */
    private void navigateToMobileAuth() {
        try {
            Intent intent = new Intent(MobileAuthEnterCodeActivity.this, MobileAuthActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception oops) {
            LogUtils.logException(oops);
        }
    }

    private void navigateToSuccess() {
        try {
            Intent intent = new Intent(MobileAuthEnterCodeActivity.this, MobileAuthSuccessActivity.class);
            // Recorded as a sign-up event before the success screen opens.
            AnalyticsTracker.trackSignUp("MobileAuth");
            startActivity(intent);
            finish();
        } catch (Exception oops) {
            LogUtils.logException(oops);
        }
    }

    /**
     * Posts the entered code; the member id is sent as its decimal string, e.g. 1234 becomes
     * "1234".
     */
    private void validateCode(Integer customerId, String mobileNumber, String code) {
        disposables.add(ServiceRegistry.getInstance().mobileAuthService.validateMobileCode(
                mobileNumber, Integer.toString(customerId.intValue()), code)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<Object>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            sendCodeButton.setEnabled(true);
                            resendButton.setEnabled(true);
                            // A transport failure with no response at all is shown inline under
                            // the field with the exception text and the fixed codes -1 and -1000,
                            // not through the RPC failure panel, which is hidden here.
                            hideInformation(FlyBaseActivity.InformationType.RpcFailed);
                            showError(-1,
                                    FlyTextUtils.withNetworkCode(e.getMessage(),
                                            -1,
                                            -1000)
                            );
                        } catch (Exception oops) {
                            LogUtils.logException(oops);
                        }

                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<Object>> response) {
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                // Success needs both the response-OK and data-valid checks. Any
                                // other body, a non-2xx status or a missing body enables both
                                // buttons again and shows the RPC failure panel.
                                if (response.body().isResponseOK() && response.body().isDataValid()) {
                                    resetErrorState();

                                    // The login refresh is started but not awaited:
                                    // navigateToSuccess runs at once and finishes this screen, and
                                    // the result goes to loginListener.
                                    MemberManager.getInstance().refreshLogin(loginListener);
                                    navigateToSuccess();
                                } else {
                                    sendCodeButton.setEnabled(true);
                                    resendButton.setEnabled(true);
                                    showInformation(FlyBaseActivity.InformationType.RpcFailed);
                                }
                            } else {
                                sendCodeButton.setEnabled(true);
                                resendButton.setEnabled(true);
                                showInformation(FlyBaseActivity.InformationType.RpcFailed);
                            }
                        } catch (Exception oops) {
                            LogUtils.logException(oops);
                        }
                    }
                }));
    }

    /**
     * Stores the mode and relabels the link to match; the click listener reads btnStatus again on
     * each tap.
     */
    private void setBtnStatus(BtnStatusEnum status) {
        try {
            btnStatus = status;

            String message;
            switch (btnStatus) {
                case ReSendSms:
                    message = getString(R.string.mobile_auth_enter_authcode_resendSms);
                    resendButton.setText(message);
                    break;
                case ChangeMobileNumber:
                    message = getString(R.string.mobile_auth_enter_authcode_change_cellphone);
                    resendButton.setText(message);
                    break;
            }
        } catch (Exception oops) {
            LogUtils.logException(oops);
        }
    }

    private void showSendCount(int sendCount) {
        try {
            // The localized count text is formatted with sendCount, then the number and a space
            // are put in front of it.
            String countText = String.format(getString(R.string.mobile_auth_enter_authcode_count_text), sendCount);
            String descriptionText = mobileNumber + " " + countText;
            LogUtils.logObject(descriptionText);

            Spannable descriptionSpannable = new SpannableString(descriptionText);
            ForegroundColorSpan spanBlack = new ForegroundColorSpan(Color.BLACK);
            // The black span covers only index 16 of the combined text, a fixed offset that does
            // not depend on the length of the number or of the count.
            descriptionSpannable.setSpan(spanBlack, 16, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            descriptionCountView.setText(descriptionSpannable);
        } catch (Exception oops) {
            LogUtils.logException(oops);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves for the number-entry screen instead of returning to the previous activity.
        navigateToMobileAuth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Defaults to 0 if the launcher passed no count.
            sendCount = getIntent().getIntExtra("key_send_count", 0);
            mobileNumber = getIntent().getStringExtra("key_mobile_number");

            bindViews();
            setupActionBar();

            // Both models live only as long as this screen and are released in onDestroy.
            sessionState = ModelFactory.createMobileAuthModel();
            statusTracker = ModelFactory.createMobileAuthStatusModel();
        } catch (Exception oops) {
            LogUtils.logException(oops);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposed before anything else, so pending requests stop delivering callbacks that would
        // touch the views of a destroyed activity.
        disposables.dispose();
        try {
            sessionState.release();
            statusTracker.release();
        } catch (Exception oops) {
            LogUtils.logException(oops);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Same target as the back key.
            case android.R.id.home: {
                navigateToMobileAuth();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
