/*
 * Collects refund account details (account holder name, bank and branch, account number, ID
 * number, mobile phone) and validates them before moving on. Arguments written by newInstance are
 * passed on unchanged to the embedded RefundToCashFragment and to RefundAtmFragment. A
 * RefundAtmDTO kept in those arguments gathers the bank picked in BankSelectFragment and the typed
 * fields. Clicks go to a RefundAtmInputPresenter built in onCreate, which answers through
 * BankSelectView2: showBanks opens the bank list, showLoading saves the form and navigates
 * forward, and hideLoading shows a network failure toast. onDestroyView tells the presenter to
 * release its request and references.
 */
package com.cysario.fly.order.refundatm;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.refund.model.BankDTO;
import com.cysario.fly.order.refund.model.RefundAtmDTO;
import com.cysario.fly.order.refund.BankSelectFragment;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RefundAtmInputFragment extends ProgressFragment implements BankSelectView2 {

    private EditText nameInput;
    private TextView nameErrorView;
    private TextView bankSelectView;
    private TextView bankErrorView;
    private EditText accountInput;
    private TextView accountErrorView;
    private EditText uidInput;
    private TextView uidErrorView;
    private EditText phoneInput;
    private TextView phoneErrorView;
    private TextView confirmView;

    /**
     * Created in onCreate, before onCreateView wires the click listeners that call it, and
     * released through onComplete in onDestroyView.
     */
    private RefundAtmInputPresenter presenter;

    /**
     * Expects getArguments() to return a Bundle right after construction. The keys written here,
     * including the "isToshop" spelling and "isReceive" holding the receiver int, are read back by
     * these exact strings in onCreateView and showLoading, so renaming a key on one side only
     * loses that value.
     */
    public static RefundAtmInputFragment newInstance(String oid,
                                                     String reason,
                                                     boolean isToShop,
                                                     boolean isCG,
                                                     String name,
                                                     String address,
                                                     int themeType,
                                                     boolean is24H,
                                                     int receiver) {
        RefundAtmInputFragment fragment = new RefundAtmInputFragment();
        fragment.setPageTheme(themeType);
        fragment.getArguments().putString("oid", oid);
        fragment.getArguments().putString("reason", reason);
        fragment.getArguments().putBoolean("isToshop", isToShop);
        // A fresh RefundAtmDTO is the shared record for this screen: the bank listener and
        // showLoading read it back under "atmData" and mutate it in place.
        fragment.getArguments().putSerializable("atmData", new RefundAtmDTO());
        fragment.getArguments().putBoolean("isCG", isCG);
        fragment.getArguments().putString("name", name);
        fragment.getArguments().putString("address", address);
        fragment.getArguments().putBoolean("is24H", is24H);
        fragment.getArguments().putInt("isReceive", receiver);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_refund_atm_input_fragment, container, false);

        this.setRootView(view);

        // One try covers the whole setup, so if any step throws, the later fields and listeners
        // stay unset while the inflated view is still returned.
        try {
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid");
            boolean isToShop = getArguments().getBoolean("isToshop");
            boolean isCG = getArguments().getBoolean("isCG");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H");
            // -1 is the fallback when no receiver value was stored, matching the fallback used in
            // showLoading.
            int isReceive = getArguments().getInt("isReceive", -1);
            ProgressFragment cashRefundFragment =
                    RefundToCashFragment.newInstance(oid, reason, isToShop, isCG, name, address, getPageTheme(), is24H, isReceive);
            cashRefundFragment.setPendingCount(getPendingCount());
            // The cash refund fragment gets the same order arguments and is placed into its own
            // container without a back stack entry, so Back does not step through it.
            FragmentUtils.replaceFragmentNoHistory(getActivity(), R.id.fragment_return_17cash_box, cashRefundFragment);

            nameInput = (EditText) view.findViewById(R.id.et_name);
            nameErrorView = (TextView) view.findViewById(R.id.tv_name_err);
            bankSelectView = (TextView) view.findViewById(R.id.tv_bank_select);
            bankErrorView = (TextView) view.findViewById(R.id.tv_bank_err);
            accountInput = (EditText) view.findViewById(R.id.et_account);
            accountErrorView = (TextView) view.findViewById(R.id.tv_account_err);
            uidInput = (EditText) view.findViewById(R.id.et_uid);
            uidErrorView = (TextView) view.findViewById(R.id.tv_uid_err);
            phoneInput = (EditText) view.findViewById(R.id.et_phone);
            phoneErrorView = (TextView) view.findViewById(R.id.tv_phone_err);
            confirmView = (TextView) view.findViewById(R.id.tv_confirm);


            // Prefills the form from the stored record, so values saved by an earlier showLoading
            // reappear if the view is rebuilt.
            RefundAtmDTO data = (RefundAtmDTO) getArguments().getSerializable("atmData");
            phoneInput.setText(data.getPhone());
            accountInput.setText(data.getAccountNumber());
            nameInput.setText(data.getAccountName());
            uidInput.setText(data.getId());
            bankSelectView.setText(formatAtmData(data));
            // Watchers are attached only after the prefill, so the setText calls above do not run
            // validation and show error labels on an untouched form.
            nameInput.addTextChangedListener(textWatcher);
            accountInput.addTextChangedListener(textWatcher);
            uidInput.addTextChangedListener(textWatcher);
            phoneInput.addTextChangedListener(textWatcher);
            // The bank field is not typed into. Tapping it asks the presenter for the bank list,
            // which arrives in showBanks either from cache or after a request.
            bankSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        presenter.onBankSelectClick();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }

                }
            });

            // Confirm goes through the presenter, which runs hasBankSelected and calls showLoading
            // only when every field passes.
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        presenter.onConfirmClick();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }

                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Disposes any pending bank request and drops the presenter's view and model
            // references after the base view teardown.
            presenter.onComplete();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    @Override
    public void showBanks(List<BankDTO> banks) {
        try {
            // The list must be an ArrayList. Otherwise the cast throws, the exception is only
            // logged, and no bank list opens.
            BankSelectFragment bankSelectFragment = BankSelectFragment.newInstance((ArrayList<BankDTO>) banks, getPageTheme());
            bankSelectFragment.setBankSelectListener(bankSelectListener);
            bankSelectFragment.setPendingCount(getPendingCount());
            // The picker is added over this screen with the current title, and the title is
            // switched only afterwards. Picking a bank pops it again through bankSelectListener.
            FragmentUtils.addFragment(getActivity(), getPendingCount(), bankSelectFragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_atm_select_bank_title);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Reached from onConfirmClick only after all five validators pass. It saves the form into the
     * shared record and moves to the check page rather than showing a spinner.
     */
    @Override
    public void showLoading() {
        try {
            String name = nameInput.getText().toString();
            String account = accountInput.getText().toString();
            String uid = uidInput.getText().toString();
            String phone = phoneInput.getText().toString();
            RefundAtmDTO atmData = (RefundAtmDTO) getArguments().getSerializable("atmData");
            // The ID is stored upper-cased with the default locale, the same form validateUid
            // checks, so a typed "a123456789" is saved as "A123456789".
            atmData.setId(uid.toUpperCase(Locale.getDefault()));
            atmData.setPhone(phone);
            atmData.setAccountNumber(account);
            atmData.setAccountName(name);

            boolean isToShop = getArguments().getBoolean("isToshop");
            String oid = getArguments().getString("oid");
            String reason = getArguments().getString("reason");
            boolean isCG = getArguments().getBoolean("isCG");
            String name1 = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H");
            int isReceive = getArguments().getInt("isReceive", -1);
            // Carries the same order arguments forward together with the filled record.
            // replaceFragment with the pending count, unlike the cash box above, goes through the
            // back stack helper.
            ProgressFragment fragment = RefundAtmFragment.newInstance(oid, reason, isToShop, atmData, isCG, name1, address, getPageTheme(), is24H, isReceive);
            fragment.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), fragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_atm_input_check_title);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The presenter calls this on bank list failure after onCancel, so it only shows the try-later
     * network toast.
     */
    @Override
    public void hideLoading() {
        try {
            FlyApp.showToast(getString(R.string.fail_internet_try_later));
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RefundAtmInputPresenterImpl(this, ModelFactory.createRefundRequestModel());
    }

    /**
     * Despite its name, this checks all five fields. Each validator runs before the results are
     * combined, so every error label updates in one pass. For example, an empty name and the phone
     * "0812345678" show both errors, not just the first one.
     */
    @Override
    public boolean hasBankSelected() {
        try {
            final boolean isNameRule = validateName(nameInput.getText().toString());
            final boolean isBankCodeRule = validateBankCode(bankSelectView.getText().toString());
            final boolean isAccountRule = validateAccount(accountInput.getText().toString());
            final boolean isUidRule = validateUid(uidInput.getText().toString());
            final boolean isPhoneRule = validatePhone(phoneInput.getText().toString());

            return isNameRule && isBankCodeRule && isAccountRule && isUidRule && isPhoneRule;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Reports the screen view using whatever action bar title is set at this point.
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    // Closes the bank list and fills in the chosen bank and branch
    private BankSelectFragment.BankSelectListener bankSelectListener = new BankSelectFragment.BankSelectListener() {
        @Override
        public void onBankSelected(BankDTO bank) {
            try {
                // Pops the bank picker before updating the record so the label is written on this
                // screen's view again.
                getActivity().onBackPressed();
                RefundAtmDTO data = (RefundAtmDTO) getArguments().getSerializable("atmData");
                data.setBankName(bank.getBankName());
                data.setBankNo(bank.getBankNo());
                data.setBranchName(bank.getBranchName());
                data.setBranchNo(bank.getBranchNo());
                String atmData = formatAtmData(data);
                bankSelectView.setText(atmData);
                // Validates the label text just set, which hides the bank error once a bank with
                // all four parts is chosen. If any part is null, formatAtmData returns "" and the
                // error stays.
                final String bankCodeInput = bankSelectView.getText().toString();
                validateBankCode(bankCodeInput);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

        }
    };

    /**
     * Returns "" when the record or any of its four bank fields is null, and otherwise a label
     * such as bank "X", branch "Y", codes "001" and "0002" giving "X - Y (001-0002)".
     */
    private String formatAtmData(RefundAtmDTO data) {
        String result = "";
        try {
            if (data == null || data.getBankName() == null || data.getBranchName() == null ||
                    data.getBankNo() == null || data.getBranchNo() == null) {
                return result;
            }
            result = String.format("%s - %s (%s-%s)", data.getBankName(), data.getBranchName(), data.getBankNo(), data.getBranchNo());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return result;
    }

    /**
     * Only afterTextChanged acts: any edit to name, account, ID or phone revalidates the whole
     * form through hasBankSelected, bank label included.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            hasBankSelected();
        }
    };

    /**
     * Accepts any non-empty text. Only an empty name shows an error.
     */
    private boolean validateName(String name) {
        try {
            if (!FlyTextUtils.isNullOrEmpty(name)) {
                nameErrorView.setVisibility(View.GONE);
                return true;
            } else {
                nameErrorView.setText(R.string.order_refund_atm_input_name_err_empty);
                nameErrorView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return false;
    }

    private boolean validateBankCode(String bankCode) {
        try {
            if (!FlyTextUtils.isNullOrEmpty(bankCode)) {
                bankErrorView.setVisibility(View.GONE);
                return true;
            } else {
                bankErrorView.setText(R.string.order_refund_atm_input_bankcode_err_empty);
                bankErrorView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return false;
    }

    /**
     * Accepts 1 to 14 characters of any kind: an empty value shows the empty message, and 15
     * characters or more show the format message.
     */
    private boolean validateAccount(String account) {
        try {
            if (FlyTextUtils.isNullOrEmpty(account)) {
                accountErrorView.setText(R.string.order_refund_atm_input_account_err_empty);
                accountErrorView.setVisibility(View.VISIBLE);
            } else if (account.length() <= 14) {
                accountErrorView.setVisibility(View.GONE);
                return true;
            } else {
                accountErrorView.setText(R.string.order_refund_atm_input_account_err_format);
                accountErrorView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return false;
    }

    /**
     * Accepts text that passes either the Taiwan ID check on the upper-cased value or the business
     * ID check on the raw value. Empty input and input failing both checks show different
     * messages.
     */
    private boolean validateUid(String uid) {
        try {
            if (FlyTextUtils.isNullOrEmpty(uid)) {
                uidErrorView.setText(R.string.order_refund_atm_input_unifyid_err_empty);
                uidErrorView.setVisibility(View.VISIBLE);
            } else {
                final String idUpperCase = uid.toUpperCase(Locale.getDefault());
                if (!FlyTextUtils.isValidTaiwanId(idUpperCase) && !FlyTextUtils.isValidBusinessId(uid)) {
                    uidErrorView.setText(R.string.order_refund_atm_input_unifyid_err_format);
                    uidErrorView.setVisibility(View.VISIBLE);
                } else {
                    uidErrorView.setVisibility(View.GONE);
                    return true;
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return false;
    }

    private boolean validatePhone(String phone) {
        try {
            if (FlyTextUtils.isNullOrEmpty(phone)) {
                phoneErrorView.setText(R.string.order_refund_atm_input_phone_err_empty);
                phoneErrorView.setVisibility(View.VISIBLE);
            } else {
                // matches needs the whole string to fit: "09" plus exactly eight digits, ten
                // characters in all. So "0912345678" passes, while "912345678", "09-12345678" and
                // "+886912345678" show the format error.
                if (!phone.matches("09[0-9]{8}")) {
                    phoneErrorView.setText(R.string.order_refund_atm_input_phone_err_format);
                    phoneErrorView.setVisibility(View.VISIBLE);
                } else {
                    phoneErrorView.setVisibility(View.GONE);
                    return true;
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return false;
    }
}
