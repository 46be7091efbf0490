/*
 * Collects a card's number, expiry, CVV2, phone and name, checks them, and sends them for
 * authorization. initViews fills the fields from the creditCard model and wires every listener.
 * Leaving a field copies its text into that model and checks it. The date field opens a month
 * picker, then a year picker. The done button runs the checks, asks for confirmation, logs in
 * again and calls authorize with authCallback. authCallback hands the result to the host activity.
 * creditCard is the shared state and must be set before onCreateView, which newInstance ensures.
 * Scan and import screens are started on the host activity, so their results arrive there, not in
 * this fragment.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.e7lifepay.model.CreditCardApi;
import com.cysario.fly.e7lifepay.model.CreditCardApiImpl;
import com.cysario.fly.e7lifepay.model.CreditCardAuthDTO;
import com.cysario.fly.e7lifepay.model.CreditCardManager;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditCard;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.cysario.fly.member.MemberManager;
import com.cysario.fly.member.login.model.LoginInfo;
import com.cysario.fly.membercenter.model.user.creditcard.BankQuery;
import com.cysario.fly.membercenter.model.user.creditcard.BankQueryImpl;
import com.cysario.fly.membercenter.setting.MemberCenterSettingActivity;
import com.cysario.fly.membercenter.setting.SettingFragmentEnum;
import com.cysario.fly.membercenter.setting.SettingUtils;
import com.cysario.fly.membercenter.setting.creditcard.BankInfoDTO;
import com.cysario.fly.membercenter.setting.creditcard.CardNumberTransformation;
import com.cysario.fly.membercenter.setting.creditcard.CardNumberWatcher;
import com.cysario.fly.oldprojectcode.AlertDialogBuilder;
import com.cysario.fly.widget.ListPickerDialog;
import com.teldebex.e7plife.R;

import io.card.payment.CardIOActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Form for entering a credit card and sending it for authorization. The host activity must
 * implement CysaRioPayPageListener. A successful result is handed to it, followed by a move to the
 * WebViewAuth page.
 */
public class CysaRioPayAuthFragment extends BaseFragment {
    private String tag = getClass().getName();
    private CysaRioPayPageListener pageListener;
    /**
     * Model being edited: focus-loss handlers, validators and pickers write into it, and the
     * authorize call reads from it. setCreditCard keeps it non-null.
     */
    private CysaRioPayCreditCard creditCard;
    private CysaRioPayPageEnum pageEnum = CysaRioPayPageEnum.CreditCardAuth;
    /**
     * Both pickers are built on first use and reused for later taps.
     */
    private ListPickerDialog monthPicker;
    private ListPickerDialog yearPicker;
    private EditText numberField;
    private EditText dateField;
    private EditText ccv2Field;
    private EditText phoneField;
    private EditText nameField;

    /**
     * Created anew in each onCreateView and cancelled in onDestroyView, so each view has its own
     * request owner.
     */
    private CreditCardApi authService;
    /**
     * Created on the first remote bank lookup and reused afterwards.
     */
    private BankQuery bankQuery = null;

    /**
     * Passing null gives an empty card model, so initViews has something to read when the view is
     * built.
     */
    public static CysaRioPayAuthFragment newInstance() {
        CysaRioPayAuthFragment fragment = new CysaRioPayAuthFragment();
        fragment.setCreditCard(null);
        return fragment;
    }

    /**
     * Null becomes a fresh empty model. Returns this for chaining. It does not touch the fields,
     * so calling it after the view exists leaves the form showing old values.
     */
    public CysaRioPayAuthFragment setCreditCard(CysaRioPayCreditCard creditCard) {
        if (creditCard == null) {
            this.creditCard = new CysaRioPayCreditCard();
        } else {
            this.creditCard = creditCard;
        }

        return this;
    }

    /**
     * Needs the view to exist, because it writes straight into the fields. An invalid number is
     * ignored without any message. A valid number is imported only if findBankName maps its first
     * six digits to one particular bank name. Any other bank leaves the form unchanged and shows
     * an alert.
     */
    public void importCreditCard(CysaRioPayCreditCard selectedCard) {
        if (!StringUtils.isValidCreditCard(selectedCard.getNumber())) {
            return;
        }

        if (StringUtils.findBankName(selectedCard.getNumber().substring(0, 6)).equals("台新銀行")) {
            this.creditCard = selectedCard;
            // The number is set before autoFillBankName because that method's validateNumber reads
            // the number field, not its argument. The name is already filled by then, so
            // autoFillBankName keeps it.
            numberField.setText(creditCard.getNumber());
            nameField.setText(creditCard.getName());
            autoFillBankName(this.creditCard.getNumber());
            dateField.setText(creditCard.getDateForShow());
            ccv2Field.setText(creditCard.getCcv2());
            phoneField.setText(creditCard.getPhone());
        } else {
            new AlertDialogBuilder(getActivity())
                    .setTitle(getTextViewText(R.string.e7lifepay_auth_import_alert_title))
                    .setMessage(getString(R.string.e7lifepay_auth_import_alert))
                    .setButtonTexts(new String[]{getString(R.string.confirm)})
                    .show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        authService = new CreditCardApiImpl();
        View view = inflater.inflate(R.layout.cysario_pay_auth_fragment, container, false);
        setRootView(view);

        initViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focuses the card number field and brings up the keyboard once the view exists.
        if (numberField != null) {
            showKeyboard(numberField);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the required interface.
            pageListener = (CysaRioPayPageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCysaRioPayPageListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach see null and do nothing.
        pageListener = null;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the first focused field found is used to hide the keyboard. Any error is logged so
        // that pausing still completes.
        try {
            if (numberField != null && numberField.isFocused()) {
                hideKeyboard(numberField);
            } else if (dateField != null && dateField.isFocused()) {
                hideKeyboard(dateField);
            } else if (ccv2Field != null && ccv2Field.isFocused()) {
                hideKeyboard(ccv2Field);
            } else if (phoneField != null && phoneField.isFocused()) {
                hideKeyboard(phoneField);
            } else if (nameField != null && nameField.isFocused()) {
                hideKeyboard(nameField);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void showKeyboard(View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Toggles the soft input for the window holding the view, after giving the view focus.
        imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
    }

    private void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        try {
            if (authService != null) {
                // Cancels this view's API work before the view goes away. A failure here is logged
                // so that super.onDestroyView still runs.
                authService.cancel();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        super.onDestroyView();
    }

    /**
     * Shared by all three authorize paths. Nothing happens if the fragment has detached or dto is
     * null. If the card already exists, the user must confirm before continuing. Cancel keeps them
     * on the form. Both paths pass the result before switching to WebViewAuth.
     */
    CreditCardApi.AuthCallback authCallback = new CreditCardApi.AuthCallback() {
        @Override
        public void onAuthSuccess(int statusCode, CreditCardAuthDTO dto, String responseString, ApiErrorInfo error) {
            if (pageListener != null && dto != null) {
                if (dto.isCardExist()) {
                    new AlertDialogBuilder(getActivity())
                            .setMessage(getString(R.string.e7lifepay_credit_isexist_alert))
                            .setButtons(getString(R.string.confirm), new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checked again because the fragment may detach while the
                                    // dialog is open.
                                    if (pageListener != null) {
                                        pageListener.showAuthResult(dto, creditCard);
                                        pageListener.goToPage(CysaRioPayPageEnum.WebViewAuth);
                                    }
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener
                                    () {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    pageListener.showAuthResult(dto, creditCard);
                    pageListener.goToPage(CysaRioPayPageEnum.WebViewAuth);
                }
            }
        }

        @Override
        public void onAuthFailure(int statusCode, int nativeCode, Void response, String
                responseString) {
            try {
                // The error text is built from the response body, HTTP status and native code. It
                // is shown only when isUnavailable is false, and any exception is logged.
                if (!isUnavailable()) {
                    showMessageDialog(StringUtils.getErrorMessage(getContext(), responseString, statusCode, nativeCode));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Binds the five fields, copies the model's values into them, and wires focus, click and
     * import handling.
     */
    private void initViews() {
        numberField = (EditText) findView(R.id.et_creditcard_number);
        dateField = (EditText) findView(R.id.et_creditcard_date);
        ccv2Field = (EditText) findView(R.id.et_creditcard_ccv2);
        phoneField = (EditText) findView(R.id.et_creditcard_phone);
        nameField = (EditText) findView(R.id.et_creditcard_name);

        // The watcher is added before setText, so the initial number also passes through it.
        numberField.addTextChangedListener(new CardNumberWatcher());
        // The transformation only changes how the number is drawn. getText still returns the typed
        // characters that the validators read.
        setNumberMasked(R.id.et_creditcard_number, true);
        numberField.setText(creditCard.getNumber());
        dateField.setText(creditCard.getDateForShow());
        ccv2Field.setText(creditCard.getCcv2());
        phoneField.setText(creditCard.getPhone());
        nameField.setText(creditCard.getName());


        numberField.setOnFocusChangeListener(focusListener);
        dateField.setOnFocusChangeListener(focusListener);
        ccv2Field.setOnFocusChangeListener(focusListener);
        phoneField.setOnFocusChangeListener(focusListener);
        nameField.setOnFocusChangeListener(focusListener);

        // The focus listener fires only when focus changes. A tap on an already focused date field
        // reaches the picker only through this click handler.
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthPicker();
            }
        });

        Button doneButton = (Button) findView(R.id.btn_edit_creditcard_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // No validator covers the name, so it is copied into the model here without
                    // any check.
                    creditCard.setName(getTextViewText(R.id.et_creditcard_name));
                    // The && chain stops at the first failing check. If the number fails, for
                    // example, the date, CVV2 and phone messages keep their earlier state.
                    if (validateNumber() && validateDate() && validateCcv2() && validatePhone()) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
                        dialog.setTitle(getString(R.string.e7lifepay_auth_alert_title));
                        dialog.setMessage(getString(R.string.e7lifepay_auth_alert))
                                .setButtons(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Filled once when the user confirms, then captured by all
                                        // three login callbacks.
                                        String platform;
                                        String memberId;
                                        String ticket;

                                        try {
                                            platform = CysaRioPayConfig.getPlatform();
                                            memberId = CysaRioPayConfig.getMemberID();
                                            ticket = new CreditCardManager(getActivity(), memberId).getToken();
                                        } catch (ClassCastException e) {
                                            throw new ClassCastException(getActivity().getApplication().toString()
                                                    + " must implement IE7LifePayApp");
                                        }

                                        // Logs in again before authorizing. Success, login failure
                                        // and login error all send the same authorization request.
                                        MemberManager.getInstance().login((MemberManager.MemberLoginListener) new MemberManager.SimpleMemberLoginListener() {
                                            @Override
                                            public void onLoginError(int code, int subCode, String errorMessage) {
                                                // creditCard is read when the login result arrives,
                                                // so any edits made before then are what gets sent.
                                                authService.authorize(platform, memberId, creditCard.getPhone(), creditCard.getNumber(),
                                                        creditCard.getDateParam(), creditCard.getCcv2(), 1, creditCard.getName(), ticket, authCallback);
                                            }

                                            @Override
                                            public void onLoggedIn() {
                                                authService.authorize(platform, memberId, creditCard.getPhone(), creditCard.getNumber(),
                                                        creditCard.getDateParam(), creditCard.getCcv2(), 1, creditCard.getName(), ticket, authCallback);
                                            }

                                            @Override
                                            public void onLoginFailure(int status, LoginInfo error) {
                                                //無法重新登入啟動新的session時，直接認證
                                                authService.authorize(platform, memberId, creditCard.getPhone(), creditCard.getNumber(),
                                                        creditCard.getDateParam(), creditCard.getCcv2(), 1, creditCard.getName(), ticket, authCallback);
                                            }
                                        });

                                        // Dismissed right after login starts, without waiting for
                                        // the authorization result.
                                        dialog.dismiss();
                                    }
                                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });

        TextView importView = (TextView) findView(R.id.tv_import);
        importView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImportSettings();
            }
        });

        ImageView cardIOView = (ImageView) findView(R.id.iv_scan_credit_card);
        cardIOView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCardScan();
            }
        });

        LinearLayout importGroup = (LinearLayout) findView(R.id.ll_import_group);
        // The import row appears only when the count is above zero. Zero or a negative count hides
        // it.
        if (SettingUtils.getImportCount() > 0) {
            importGroup.setVisibility(View.VISIBLE);
        } else {
            importGroup.setVisibility(View.GONE);
        }
    }

    /**
     * On losing focus, each field stores its text in the model and runs its check. The number
     * field does this through autoFillBankName. The name field is stored without a check. On
     * gaining focus, only the date field acts: it opens the month picker.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            switch (view.getId()) {
                case R.id.et_creditcard_number:
                    if (!focus) {
                        // This local shadows the field of the same name and uses the view passed
                        // to the listener.
                        EditText numberField = (EditText) view;
                        autoFillBankName(numberField.getText().toString());
                    }
                    break;
                case R.id.et_creditcard_date:
                    if (focus) {
                        showMonthPicker();
                    } else {
                        validateDate();
                    }
                    break;
                case R.id.et_creditcard_ccv2:
                    if (!focus) {
                        EditText ccv2Field = (EditText) view;
                        creditCard.setCcv2(ccv2Field.getText().toString());
                        validateCcv2();
                    }
                    break;
                case R.id.et_creditcard_phone:
                    if (!focus) {
                        EditText phoneField = (EditText) view;
                        creditCard.setPhone(phoneField.getText().toString());
                        validatePhone();
                    }
                    break;
                case R.id.et_creditcard_name:
                    if (!focus) {
                        EditText nameField = (EditText) view;
                        creditCard.setName(nameField.getText().toString());
                    }
                    break;
            }
        }
    };

    /**
     * The message id is only used when visible is true, so callers pass 0 when hiding.
     */
    private void setMessageVisible(int resId, int message, boolean visible) {
        TextView messageView = (TextView) findView(resId);
        if (visible) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the field's border between the red-line and gray-line backgrounds.
     */
    private void setFieldError(int resId, boolean visible) {
        EditText fieldView = (EditText) findView(resId);
        if (visible) {
            fieldView.setBackgroundResource(R.drawable.shape_corner_rent_white_with_red_line);
        } else {
            fieldView.setBackgroundResource(R.drawable.shape_corner_rent_white_with_gray_line);
        }
    }

    /**
     * Strips every non-digit before storing, so "4111 1111 1111 1111" becomes 16 digits. An empty
     * number, fewer than 16 digits, or a failed isValidCreditCard check all show the same message.
     */
    private boolean validateNumber() {
        creditCard.setNumber(getTextViewText(R.id.et_creditcard_number).replaceAll("[^0-9]", ""));
        if (creditCard.getNumber().length() == 0) {
            setMessageVisible(R.id.tv_creditcard_number_msg, R.string
                    .e7lifepay_credit_number_alert, true);
            setFieldError(R.id.et_creditcard_number, true);
            return false;
        } else if (creditCard.getNumber().length() < 16 || !StringUtils.isValidCreditCard(creditCard.getNumber())) {
            setMessageVisible(R.id.tv_creditcard_number_msg, R.string
                    .e7lifepay_credit_number_alert, true);
            setFieldError(R.id.et_creditcard_number, true);
            return false;
        } else {
            setMessageVisible(R.id.tv_creditcard_number_msg, 0, false);
            setFieldError(R.id.et_creditcard_number, false);
            return true;
        }
    }

    /**
     * Only checks that the date text is non-empty. The month and year reach the model through the
     * pickers, not through this method.
     */
    private boolean validateDate() {
        String dateString = getTextViewText(R.id.et_creditcard_date);
        if (dateString.length() == 0) {
            setMessageVisible(R.id.tv_creditcard_date_msg, R.string
                    .e7lifepay_credit_date_alert, true);
            setFieldError(R.id.et_creditcard_date, true);
            return false;
        } else {
            setMessageVisible(R.id.tv_creditcard_date_msg, 0, false);
            setFieldError(R.id.et_creditcard_date, false);
            return true;
        }
    }

    /**
     * Stores the text even when it is invalid, then requires exactly three characters. Both "12"
     * and "1234" fail.
     */
    private boolean validateCcv2() {
        creditCard.setCcv2(getTextViewText(R.id.et_creditcard_ccv2));
        if (creditCard.getCcv2().length() != 3) {
            setMessageVisible(R.id.tv_creditcard_ccv2_msg, R.string
                    .e7lifepay_credit_ccv2_alert, true);
            setFieldError(R.id.et_creditcard_ccv2, true);
            return false;
        } else {
            setMessageVisible(R.id.tv_creditcard_ccv2_msg, 0, false);
            setFieldError(R.id.et_creditcard_ccv2, false);
            return true;
        }
    }

    /**
     * Stores the phone text and accepts any non-empty value.
     */
    private boolean validatePhone() {
        creditCard.setPhone(getTextViewText(R.id.et_creditcard_phone));
        if (creditCard.getPhone().length() == 0) {
            setMessageVisible(R.id.tv_creditcard_phone_msg, R.string
                    .e7lifepay_credit_phone_alert, true);
            setFieldError(R.id.et_creditcard_phone, true);
            return false;
        } else {
            setMessageVisible(R.id.tv_creditcard_phone_msg, 0, false);
            setFieldError(R.id.et_creditcard_phone, false);
            return true;
        }
    }

    /**
     * Passing false sets a null transformation, so the digits are drawn as typed.
     */
    private void setNumberMasked(int id, boolean isMasked) {
        EditText cardNumber = (EditText) findView(id);
        if (isMasked) {
            cardNumber.setTransformationMethod(new CardNumberTransformation());
        } else {
            cardNumber.setTransformationMethod(null);
        }
    }

    /**
     * Returns early in three cases: validateNumber fails (it shows its own error), the name field
     * already has non-blank text so the user's entry is kept, or the number is invalid. Otherwise
     * it looks up the bank name locally and falls back to a remote query when the result is empty.
     * For example, "4111 1111 1111 1111" strips to 16 digits and looks up "411111".
     */
    private void autoFillBankName(String number) {
        if (!validateNumber()) return;
        number = number.replaceAll("[^0-9]", "");
        EditText nameField = (EditText) findView(R.id.et_creditcard_name);
        if (!nameField.getText().toString().trim().isEmpty()) {
            return;
        }
        if (!StringUtils.isValidCreditCard(number)) {
            return;
        }
        // Look up the bank by the first six digits (BIN)
        String bankName = StringUtils.findBankName(number.substring(0, 6));

        if (!bankName.equals("")) {
            nameField.setText(bankName);
        } else {
            queryBankName(number.substring(0, 6));
        }
    }

    /**
     * The number field is disabled while the query runs, so the BIN cannot change in the meantime.
     * Both callbacks re-enable it.
     */
    private void queryBankName(String bin) {
        if (bankQuery == null) {
            bankQuery = new BankQueryImpl();
        }
        findView(R.id.et_creditcard_number).setEnabled(false);
        bankQuery.query(bin, new BankQuery.BankQueryCallback() {
            @Override
            public void onBankQuerySuccess(int statusCode, BankInfoDTO dto, String
                    responseString, ApiErrorInfo error) {
                // Returns without touching any view when there is no activity or it is finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A null dto leaves the name as it is but still re-enables the number field.
                if (dto != null) {
                    ((EditText) findView(R.id.et_creditcard_name)).setText(dto.getBankName());
                }
                findView(R.id.et_creditcard_number).setEnabled(true);
            }

            @Override
            public void onBankQueryFailure(int statusCode, int nativeCode, Void response, String
                    responseString) {
                findView(R.id.et_creditcard_number).setEnabled(true);
            }
        });
    }

    /**
     * Built once with the items "01" to "12". Picking one stores the month, opens the year picker
     * and closes this dialog.
     */
    private void showMonthPicker() {
        if (monthPicker == null) {
            monthPicker = new ListPickerDialog(getActivity());
            monthPicker.setCanceledOnTouchOutside(true);
            monthPicker.setTitleText(getString(R.string.month));
            ArrayList<String> monthList = new ArrayList<>();
            for (int i = 1; i < 13; i++) {
                monthList.add(String.format(Locale.getDefault(), "%02d", i));
            }
            final String months[] = monthList.toArray(new String[monthList.size()]);
            monthPicker.setItems(months, 0, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CysaRioPayAuthFragment.this.setMonth(months[position]);
                    showYearPicker();
                    monthPicker.dismiss();
                }
            });
            monthPicker.setNegativeButton(getString(R.string.cancel), new ListPickerDialog.DialogButtonListener() {
                @Override
                public void onButtonClick(ListPickerDialog pickerDialog) {
                    monthPicker.dismiss();
                }
            });
        }

        // Gaining focus and a click can both call this for the same tap, so the dialog is only
        // shown if it is not already open.
        if (monthPicker != null && !monthPicker.isShowing()) {
            monthPicker.show();
        }
    }

    private void showYearPicker() {
        if (yearPicker == null) {
            yearPicker = new ListPickerDialog(getActivity());
            yearPicker.setCanceledOnTouchOutside(true);
            yearPicker.setTitleText(getString(R.string.year));
            ArrayList<String> yearList = new ArrayList<>();
            // Uses the last two digits of the current year and lists 31 values from there. A
            // starting value of 30 lists "30" to "60".
            int currentYear = Calendar.getInstance().get(Calendar.YEAR) % 100;
            for (int i = currentYear; i < currentYear + 31; i++) {
                yearList.add(String.format(Locale.getDefault(), "%02d", i));
            }
            final String years[] = yearList.toArray(new String[yearList.size()]);
            yearPicker.setItems(years, 0, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CysaRioPayAuthFragment.this.setYear(years[position]);
                    yearPicker.dismiss();
                }
            });
            yearPicker.setNegativeButton(getString(R.string.cancel), new ListPickerDialog.DialogButtonListener() {
                @Override
                public void onButtonClick(ListPickerDialog pickerDialog) {
                    yearPicker.dismiss();
                }
            });
        }
        if (yearPicker != null && !yearPicker.isShowing()) {
            yearPicker.show();
        }
    }

    /**
     * Stores one part of the expiry, then redraws the date field from the model.
     */
    private void setMonth(String month) {
        creditCard.setMonth(month);
        refreshDateText();
    }

    private void setYear(String year) {
        creditCard.setYear(year);
        refreshDateText();
    }

    /**
     * The field shows the model's getDateForShow text; the user never types into it directly.
     */
    private void refreshDateText() {
        EditText dateView = (EditText) findView(R.id.et_creditcard_date);
        dateView.setText(creditCard.getDateForShow());
    }

    /**
     * Started from the host activity with request code 10, so the result goes to the activity's
     * onActivityResult. The scanner must capture the expiry. It skips CVV and postal code, and it
     * suppresses both the confirmation step and manual entry. The analytics event is sent after
     * the launch.
     */
    private void startCardScan() {
        Intent intent = new Intent(getActivity(), CardIOActivity.class);
        intent.putExtra("io.card.payment.requireExpiry", true);
        intent.putExtra("io.card.payment.scanExpiry", true);
        intent.putExtra("io.card.payment.languageOrLocale", "zh-Hant_TW");
        intent.putExtra("io.card.payment.guideColor", -65536);
        intent.putExtra("io.card.payment.useCardIOLogo", false);
        intent.putExtra("io.card.payment.hideLogo", true);
        intent.putExtra("io.card.payment.requireCVV", false);
        intent.putExtra("io.card.payment.requirePostalCode", false);
        intent.putExtra("io.card.payment.suppressConfirmation", true);
        intent.putExtra("io.card.payment.suppressManual", true);
        intent.putExtra("io.card.payment.keepApplicationTheme", false);
        getActivity().startActivityForResult(intent, 10);
        AnalyticsTracker.track("信用卡掃描");
    }

    /**
     * Opens the settings screen on its card-choosing page. The result reaches the host activity
     * under the CreditCardManagement ordinal as request code.
     */
    private void openImportSettings() {
        Intent intent = new Intent(getActivity(), MemberCenterSettingActivity.class);
        intent.putExtra("setting_page_enum", SettingFragmentEnum.CreditCardE7PayChoose);
        getActivity().startActivityForResult(intent, SettingFragmentEnum.CreditCardManagement.ordinal());
    }
}
