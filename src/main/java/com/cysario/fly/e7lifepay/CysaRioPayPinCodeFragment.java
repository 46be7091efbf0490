/*
 * Collects a six-digit PIN through one numeric EditText and mirrors it into six digit boxes,
 * masking every digit except the most recent. The PIN is confirmed with the Enter key, and the
 * mode set by setMode chooses the flow. Check verifies the PIN against CysaRioPayStorage. Edit
 * asks for a new PIN twice. Change verifies the old PIN first and then asks for a new one twice.
 * editMode and changeMode track the current step, and updateTitles shows the matching prompt. On
 * completion the result goes to the hosting activity's PaymentViewListener through showPinCode.
 * After five wrong PINs the account's card link is removed and the listener is told to reset.
 * Input setup waits until the activity's auth-token callback has run.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.e7lifepay.model.AuthTokenDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.PaymentApi;
import com.cysario.fly.e7lifepay.model.PaymentApiClient;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.teldebex.e7plife.R;

public class CysaRioPayPinCodeFragment extends BaseFragment {

    /**
     * The steps of Edit mode: enter the new PIN, then enter it again to confirm.
     */
    enum PinCodeEditMode { None, PinCodeInput, PinCodeCheck }
    /**
     * The steps of Change mode: verify the current PIN, enter a new one, then confirm it.
     */
    enum PinCodeChangeMode { None, PinCodeverify, PinCodeInput, PinCodeCheck }
    /**
     * Chosen by setMode before the view is created. reset is never set here; it is only passed to
     * showPinCode after the lockout.
     */
    public enum PinCodeMode { None, Check, Edit, Change, reset }

    private CysaRioPayStorage pinCodeStore;

    private PaymentApi pinCodeApi;
    private String pageTag = getClass().getName();
    private CysaRioPayPageEnum thisPage = CysaRioPayPageEnum.PinCode;

    /**
     * Every flow decision reads this field. setMode also sets the first step of the Edit or Change
     * flow.
     */
    private PinCodeMode mode = PinCodeMode.None;
    private PinCodeEditMode editMode = PinCodeEditMode.None;
    private PinCodeChangeMode changeMode = PinCodeChangeMode.None;
    private EditText pinEditText;
    private PaymentViewListener pageListener;
    /**
     * The first entry: the PIN being verified, or the new PIN in Edit and Change. It is not
     * overwritten while a confirm step is active.
     */
    private String enteredPin;
    /**
     * The second entry. checkPinMatch compares it with enteredPin.
     */
    private String confirmPin;

    /**
     * Both start empty and are filled in the auth-token callback. They are sent to the server-side
     * verifyPin call after the lockout.
     */
    private String accountId = "";
    private String accountToken = "";

    public CysaRioPayPinCodeFragment() {
    }

    /**
     * Shared by all six digit boxes, so tapping any box focuses et_input and raises the keyboard.
     */
    private View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showKeyboard(pinEditText);
        }
    };

    public static CysaRioPayPinCodeFragment newInstance() {
        return new CysaRioPayPinCodeFragment();
    }

    /**
     * The view is focused first, because showSoftInput works on the focused view.
     */
    private void showKeyboard(View view) {
        if (view == null)
            return;

        view.requestFocus();
        final InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This shows the keyboard and leaves it shown if it already is.
        imm.showSoftInput(view, 0);
    }

    private void hideKeyboard(View view) {
        if (view == null)
            return;

        final InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does nothing when findCachedView finds no view for the id.
     */
    private void setPinDigitText(int viewId, String value) {
        TextView textView = (TextView)findCachedView(viewId);
        if (textView != null)
            textView.setText(value);
    }

    /**
     * Clears all six boxes and the input text, and re-attaches the tap listener. Clearing the
     * EditText calls onTextChanged with a count of removed characters that is usually above 1, so
     * the single-deletion branch does not run.
     */
    private void clearPinViews() {
        TextView textView1 = (TextView)findCachedView(R.id.tv_pin_code_text1);
        TextView textView2 = (TextView)findCachedView(R.id.tv_pin_code_text2);
        TextView textView3 = (TextView)findCachedView(R.id.tv_pin_code_text3);
        TextView textView4 = (TextView)findCachedView(R.id.tv_pin_code_text4);
        TextView textView5 = (TextView)findCachedView(R.id.tv_pin_code_text5);
        TextView textView6 = (TextView)findCachedView(R.id.tv_pin_code_text6);
        textView1.setText("");
        textView2.setText("");
        textView3.setText("");
        textView4.setText("");
        textView5.setText("");
        textView6.setText("");

        textView1.setOnClickListener(clickListener);
        textView2.setOnClickListener(clickListener);
        textView3.setOnClickListener(clickListener);
        textView4.setOnClickListener(clickListener);
        textView5.setOnClickListener(clickListener);
        textView6.setOnClickListener(clickListener);

        if (pinEditText != null)
            pinEditText.setText("");
    }

    /**
     * Maps box index 0 to 5 onto the six box ids. Any other index gives -1, which the callers
     * treat as "no box". This lets them pass position-1 for the first box or 6 for one past the
     * last.
     */
    private int getPinDigitViewId(int position) {
        if (position == 0)
            return R.id.tv_pin_code_text1;
        if (position == 1)
            return R.id.tv_pin_code_text2;
        if (position == 2)
            return R.id.tv_pin_code_text3;
        if (position == 3)
            return R.id.tv_pin_code_text4;
        if (position == 4)
            return R.id.tv_pin_code_text5;
        if (position == 5)
            return R.id.tv_pin_code_text6;

        return -1;
    }

    /**
     * Both entries must be exactly six characters and equal. On a mismatch the alert is shown and
     * both PINs are wiped. The flow then goes back to the new-PIN step of Edit or Change, and the
     * prompt is refreshed.
     */
    private boolean checkPinMatch() {

        confirmPin = pinEditText.getText().toString();
        if (enteredPin.length() != 6 || confirmPin.length() != 6 || !enteredPin.equals(confirmPin)) {
            showAlert("密碼不相符，請重新輸入");
            clearPinViews();
            enteredPin = "";
            confirmPin = "";

            if (mode == PinCodeMode.Edit)
                editMode = PinCodeEditMode.PinCodeInput;
            if (mode == PinCodeMode.Change)
                changeMode = PinCodeChangeMode.PinCodeInput;
            updateTitles();
            return false;
        }

        return true;
    }

    /**
     * Runs when one character is deleted. It clears box position and shows the character now last,
     * unmasked, in box position-1. For example, deleting the third digit gives position 2: box 3
     * empties and box 2 shows the second digit.
     */
    private void updatePinDigit(int position, String value) {
        int viewId = getPinDigitViewId(position);
        int prevViewId = getPinDigitViewId(position - 1);

        if (viewId != -1)
            setPinDigitText(viewId, "");

        if (prevViewId != -1)
            setPinDigitText(prevViewId, value);
    }

    /**
     * Runs when a digit is typed. It shows the digit in box position and masks box position-1 with
     * "*". For example, typing the third digit gives position 2: box 3 shows it and box 2 turns to
     * "*".
     */
    private void showDigitAt(int position, String value) {
        int viewId = getPinDigitViewId(position);
        int prevViewId = getPinDigitViewId(position-1);

        if (viewId != -1)
            setPinDigitText(viewId, value);

        if (prevViewId != -1)
            setPinDigitText(prevViewId, "*");
    }

    /**
     * Must run after the view exists, because it looks up et_input and the boxes through
     * findCachedView.
     */
    private void setupInput() {

        pinEditText = (EditText)findCachedView(R.id.et_input);
        pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        pinEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // start is the index where the text changed. Changes at index 6 or beyond are
                    // ignored, so at most six boxes ever change.
                    if (start <= 5) {
                        if (before == 1) {   //刪除輸入
                            // before == 1 means one character was removed at start. The character
                            // at start-1 is the one now shown unmasked.
                            String value = s.length() > 0 ? s.subSequence(start - 1, start).toString() : "";
                            updatePinDigit(start, value);
                        }
                        else {
                            if (s.length() > 0) {
                                // For a typed character, start is its index, so subSequence(start,
                                // start+1) is the digit just entered.
                                showDigitAt(start, s.subSequence(start, start + 1).toString());
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

        pinEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release of Enter is handled; every other key event passes through
                // to the EditText.
                if (event.getAction() != KeyEvent.ACTION_UP)
                    return false;

                if (keyCode != KeyEvent.KEYCODE_ENTER)
                    return false;

                // During a confirm step the first entry stays in enteredPin and the new text is
                // read as confirmPin by checkPinMatch.
                if (editMode != PinCodeEditMode.PinCodeCheck && changeMode != PinCodeChangeMode.PinCodeCheck)
                    enteredPin = pinEditText.getText().toString();

                // In Edit mode, the first Enter only moves to the confirm step. The second Enter
                // sends the PIN to the listener if the two entries match.
                if (mode == PinCodeMode.Edit) {
                    if (editMode == PinCodeEditMode.PinCodeInput) {
                        editMode = PinCodeEditMode.PinCodeCheck;

                        clearPinViews();
                        updateTitles();
                        return true;
                    }
                    else if (!checkPinMatch()) {  //確認密碼比對失敗，則返回密碼輸入畫面
                        return true;
                    }

                    hideKeyboard(pinEditText);
                    pageListener.showPinCode(enteredPin, mode);

                    return true;
                }

                // verifyPin either reports success to the listener or shows the remaining-attempt
                // warning. In both cases the boxes are then cleared for the next try.
                if (mode == PinCodeMode.Check ) {
                    verifyPin();
                    clearPinViews();

                    return true;
                }

                if (mode == PinCodeMode.Change ) {
                    // A correct old PIN moves changeMode to PinCodeInput inside verifyPin.
                    // updateTitles then shows the new-PIN prompt; a wrong PIN keeps the verify
                    // prompt.
                    if (changeMode == PinCodeChangeMode.PinCodeverify) {
                        verifyPin();
                        updateTitles();
                        clearPinViews();
                        return true;
                    }
                    else if (changeMode == PinCodeChangeMode.PinCodeInput) {
                        changeMode = PinCodeChangeMode.PinCodeCheck;

                        clearPinViews();
                        updateTitles();
                        return true;
                    }
                    else if (!checkPinMatch()) {  //確認密碼比對失敗，則返回密碼輸入畫面
                        return true;
                    }

                    hideKeyboard(pinEditText);
                    pageListener.showPinCode(enteredPin, mode);

                    return true;
                }

                // In any other mode Enter is still consumed, so the key does nothing else.
                return true;
            }
        });


        // The boxes and prompt are reset before the keyboard is raised for the first entry.
        clearPinViews();
        updateTitles();

        showKeyboard(pinEditText);
    }

    /**
     * Checks enteredPin against pinCodeStore. A wrong PIN increments the stored error count. At 5
     * or more errors, the server-side verifyPin call runs with accountId and accountToken. If that
     * call succeeds, removeCreditCard runs, and either outcome of the removal clears the store and
     * sends PinCodeMode.reset. If the server call fails, an alert is shown instead. Below 5
     * errors, a toast shows the remaining attempts, for example 5 - 3 = 2 after the third error. A
     * correct PIN resets the count.
     */
    private void verifyPin() {
        if (!pinCodeStore.verifyPassword(enteredPin)) {
            int count = pinCodeStore.incrementErrorCount();
            if (count >= 5) {
                Toast.makeText(this.getActivity(), getString(R.string.e7lifepay_times_alert), Toast.LENGTH_LONG).show();

                pinCodeApi.verifyPin(CysaRioPayConfig.getPlatform(), accountId, accountToken, new PaymentApi.VoidCallback() {
                    @Override
                    public void onSuccess(int requestId, Void request, String response, ResponseInfo responseInfo) {
                        //刪除既有已連結卡片.
                        pinCodeApi.removeCreditCard(CysaRioPayConfig.getMemberID(), new PaymentApi.StringCallback() {
                            @Override
                            public void onSuccess(int requestId, String request, String response, ResponseInfo responseInfo) {
                                pinCodeStore.clearAll();
                                // pageListener may already be null here, because onDetach clears
                                // it.
                                if (pageListener != null)
                                    pageListener.showPinCode(enteredPin, PinCodeMode.reset);
                            }

                            @Override
                            public void onFailure(int request, int errorCode, Void requestTag, String errorMessage) {
                                pinCodeStore.clearAll();
                                if (pageListener != null)
                                    pageListener.showPinCode(enteredPin, PinCodeMode.reset);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int request, int errorCode, Void requestTag, String errorMessage) {
                        try {
                            // The alert is skipped when isPageUnavailable reports the page gone.
                            if (!isPageUnavailable()) {
                                showAlert(FlyTextUtils.getErrorMessage(getContext(), errorMessage, request, errorCode));

                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
                hideKeyboard(pinEditText);
                return;
            }

            Toast.makeText(this.getActivity(), getString(R.string.e7lifepay_over_times_alert, 5 - count), Toast.LENGTH_LONG).show();
            return;
        }

        pinCodeStore.resetErrorCount();
        if (mode == PinCodeMode.Check) {
            hideKeyboard(pinEditText);
            pageListener.showPinCode(enteredPin, mode);
        }
        else if (mode == PinCodeMode.Change) {
            // Only the step changes here. The caller then refreshes the title and clears the
            // boxes.
            changeMode = PinCodeChangeMode.PinCodeInput;
        }
    }

    /**
     * Edit mode, and Change mode past its verify step, show the new-PIN or confirm prompt with the
     * remember message. Check mode, and Change's verify step, show the enter-PIN prompt with the
     * forgot message.
     */
    private void updateTitles() {
        TextView title = (TextView)findCachedView(R.id.tv_pin_code_title);
        TextView message = (TextView)findCachedView(R.id.tv_pin_code_message);

        if (mode == PinCodeMode.Edit || (mode == PinCodeMode.Change && changeMode != PinCodeChangeMode.PinCodeverify)) {
            if (editMode == PinCodeEditMode.PinCodeInput || changeMode == PinCodeChangeMode.PinCodeInput ) {
                title.setText(getString(R.string.e7lifepay_pin_enter_msg));
            } else if (editMode == PinCodeEditMode.PinCodeCheck || changeMode == PinCodeChangeMode.PinCodeCheck ) {
                title.setText(getString(R.string.e7lifepay_pin_enter_again_msg));
            }

            message.setText(getString(R.string.e7lifepay_pin_remember_pw_msg));

        } else if (mode == PinCodeMode.Check ||  (mode == PinCodeMode.Change && changeMode == PinCodeChangeMode.PinCodeverify)   ) {
            title.setText(getString(R.string.e7lifepay_pin_enter_pw_msg));
            message.setText(getString(R.string.e7lifepay_pin_forgot_pw_msg));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A new client is created for each view and released in onDestroyView.
        pinCodeApi = new PaymentApiClient();
        View pageView = inflater.inflate(R.layout.cysario_pay_pin_code_fragment, container, false);
        setRootView(pageView);
        return pageView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        AlertDialogHelper.createProgressDialog(getActivity());

        // setupInput runs only inside this callback, after accountId and accountToken are filled.
        // pageListener is set in onAttach, and pinCodeStore must be set through setPinCodeStore
        // before this point.
        pageListener.handleAction(new CysaRioPayActivity.AuthTokenCallback() {
            @Override
            public void onAuthToken(AuthTokenDTO authToken) {
                accountId = CysaRioPayConfig.getMemberID();
                accountToken = pinCodeStore.getDeviceKey();
                setupInput();
            }
        });
    }

    @Override
    public void onDestroyView() {
        try {
            if (pinCodeApi != null)
                pinCodeApi.release();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clearing the listener makes the reset callbacks in verifyPin skip notifying a detached
        // activity.
        pageListener = null;
        hideKeyboard(pinEditText);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            hideKeyboard(pinEditText);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The hosting activity must implement PaymentViewListener, or attaching fails with a
            // ClassCastException.
            pageListener = (PaymentViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCysaRioPayPageListener");
        }
    }

    /**
     * Returns this so the store can be chained with setMode after newInstance.
     */
    public CysaRioPayPinCodeFragment setPinCodeStore(CysaRioPayStorage pinCodeStore) {
        this.pinCodeStore = pinCodeStore;
        return this;
    }

    /**
     * Starts the Edit or Change flow at its first step. It must be called before the view is set
     * up, because updateTitles and the Enter handler read these fields.
     */
    public CysaRioPayPinCodeFragment setMode(PinCodeMode mode) {
        this.mode = mode;
        if (mode == PinCodeMode.Edit) {
            editMode = PinCodeEditMode.PinCodeInput;
        } else if (mode == PinCodeMode.Change) {
            changeMode = PinCodeChangeMode.PinCodeverify;
        }
        return this;
    }
}
