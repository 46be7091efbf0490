/*
 * Collects the details for a refund to a bank account: account holder name, bank and branch,
 * account number, ID number and mobile phone. Every field is checked again after each edit, and
 * each field has its own error line. The draft lives in a RefundAtmDTO kept in the arguments under
 * "atmData": newInstance seeds it empty, onCreateView fills the inputs from it, bankSelectListener
 * writes the bank fields into it, and goToCheck writes the typed fields before passing it to the
 * check page. The presenter is built with this fragment as its view and receives the bank-select
 * and confirm taps; the RefundAtmView2 methods here let it open the bank list, report errors, run
 * validation and move on.
 */
package com.cysario.fly.order.refund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.order.refund.model.BankDTO;
import com.cysario.fly.order.refund.model.RefundAtmDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RefundAtmInputFragment extends BaseVuFragment implements RefundAtmView2 {
    private EditText nameInput;

    private TextView nameErrView;

    private TextView bankSelectView;

    private TextView bankErrView;

    private EditText accountInput;

    private TextView accountErrView;

    private EditText uidInput;

    private TextView uidErrView;

    private EditText phoneInput;

    private TextView phoneErrView;

    private TextView confirmButton;

    private RefundAtmPresenter2 presenter;

    /**
     * One watcher is shared by all four EditTexts, and only afterTextChanged acts, so a keystroke
     * in any one field refreshes the error lines of all five checks.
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
            validateInput();
        }
    };

    /**
     * BankSelectFragment calls this with the chosen bank. onBackPressed runs first to leave the
     * picker that showBankList added. The four bank fields then go onto the atmData argument and
     * the label is rebuilt. The bank check runs on that label, so a choice with any null bank
     * field leaves the label empty and shows the bank error.
     */
    BankSelectFragment.OnBankSelectedListener bankSelectListener = new BankSelectFragment.OnBankSelectedListener() {
        @Override
        public void onBankSelected(BankDTO data) {
            try {
                getActivity().onBackPressed();
                Bundle args = getArguments();
                RefundAtmDTO atmData = (RefundAtmDTO) args.getSerializable("atmData");
                atmData.setBankName(data.getBankName());
                atmData.setBankNo(data.getBankNo());
                atmData.setBranchName(data.getBranchName());
                atmData.setBranchNo(data.getBranchNo());
                String text = formatBankText(atmData);
                bankSelectView.setText(text);
                String code = bankSelectView.getText().toString();
                validateBankCode(code);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * The order context is stored only so it can be handed on unchanged to the cash-confirm
     * fragment and the check page; hct goes under "isReceive" and an empty RefundAtmDTO under
     * "atmData".
     */
    public static RefundAtmInputFragment newInstance(String oid, String reason, boolean isToshop, boolean isCG, String name, String address, int pageTheme, boolean is24H, int hct) {
        RefundAtmInputFragment fragment = new RefundAtmInputFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putString("oid", oid);
        fragment.getArguments().putString("reason", reason);
        fragment.getArguments().putBoolean("isToshop", isToshop);
        fragment.getArguments().putSerializable("atmData", new RefundAtmDTO());
        fragment.getArguments().putBoolean("isCG", isCG);
        fragment.getArguments().putString("name", name);
        fragment.getArguments().putString("address", address);
        fragment.getArguments().putBoolean("is24H", is24H);
        fragment.getArguments().putInt("isReceive", hct);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the click listeners set there read presenter only when
        // tapped, not when they are attached.
        presenter = new RefundAtmPresenterImpl2(this, ServiceLocator.getBankService());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_refund_atm_input_fragment, container, false);
        setRootView(view);

        try {
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid");
            boolean isToshop = getArguments().getBoolean("isToshop");
            boolean isCG = getArguments().getBoolean("isCG");
            String name = getArguments().getString("name", "");
            String address = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H");
            // A missing "isReceive" reads as -1.
            final int hct = getArguments().getInt("isReceive", -1);

            // A cash-refund confirm fragment is put into its own container inside this layout
            // through replaceFragmentNoHistory, next to the input form.
            RefundConfirmToCashFragment confirmFragment = RefundConfirmToCashFragment.newInstance(oid, reason, isToshop, isCG, name, address, getPageTheme(), is24H, hct);
            confirmFragment.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragmentNoHistory(getActivity(), R.id.fragment_return_17cash_box, confirmFragment);

            nameInput = (EditText) view.findViewById(R.id.et_name);
            nameErrView = (TextView) view.findViewById(R.id.tv_name_err);
            bankSelectView = (TextView) view.findViewById(R.id.tv_bank_select);
            bankErrView = (TextView) view.findViewById(R.id.tv_bank_err);
            accountInput = (EditText) view.findViewById(R.id.et_account);
            accountErrView = (TextView) view.findViewById(R.id.tv_account_err);
            uidInput = (EditText) view.findViewById(R.id.et_uid);
            uidErrView = (TextView) view.findViewById(R.id.tv_uid_err);
            phoneInput = (EditText) view.findViewById(R.id.et_phone);
            phoneErrView = (TextView) view.findViewById(R.id.tv_phone_err);
            confirmButton = (TextView) view.findViewById(R.id.tv_confirm);

            // The inputs are pre-filled from the draft, so a recreated view shows whatever
            // goToCheck already saved into it; the bank label stays "" until all four bank fields
            // are set.
            RefundAtmDTO atmData = (RefundAtmDTO) getArguments().getSerializable("atmData");
            phoneInput.setText(atmData.getPhone());
            accountInput.setText(atmData.getAccountNumber());
            nameInput.setText(atmData.getAccountName());
            uidInput.setText(atmData.getId());
            bankSelectView.setText(formatBankText(atmData));

            // The watchers are attached after the pre-fill, so the setText calls above do not
            // trigger validation and no error lines show before the first edit.
            nameInput.addTextChangedListener(textWatcher);
            accountInput.addTextChangedListener(textWatcher);
            uidInput.addTextChangedListener(textWatcher);
            phoneInput.addTextChangedListener(textWatcher);

            // The bank label is not typed into; tapping it asks the presenter to start bank
            // selection.
            bankSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        presenter.onBankSelectClicked();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        presenter.onConfirmClicked();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If onActivityCreated never ran, presenter is null here and the resulting exception
            // is only logged.
            presenter.release();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showBankList(List<BankDTO> bankDTOList) {
        try {
            // The cast needs the list to be an ArrayList; any other List type throws, the
            // exception is logged and the picker does not open. The picker is added rather than
            // replaced, which is what lets bankSelectListener leave it with onBackPressed.
            BankSelectFragment fragment = BankSelectFragment.newInstance((ArrayList<BankDTO>) bankDTOList, getPageTheme());
            fragment.setOnBankSelectedListener(bankSelectListener);
            fragment.setLoadingState(getLoadingState());
            FragmentNavigator.addFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_atm_select_bank_title);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Returns "" when the DTO is null or any of bank name, branch name, bank number or branch
     * number is null. Otherwise bank "A", branch "B", numbers "012" and "3456" give "A - B
     * (012-3456)". validateBankCode treats the empty string as no bank chosen.
     */
    private String formatBankText(RefundAtmDTO dto) {
        try {
            if (dto == null || (dto.getBankName() == null || dto.getBranchName() == null || dto.getBankNo() == null || dto.getBranchNo() == null )) {
                return "";
            }
            return String.format("%s - %s (%s-%s)", dto.getBankName(), dto.getBranchName(), dto.getBankNo(), dto.getBranchNo());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return "";
    }

    @Override
    public void showError() {
        try {
            FlyApp.showToast(getString(R.string.fail_internet_try_later));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    @Override
    public void goToCheck() {
        try {
            // Name, account and phone are stored exactly as typed; only the ID is changed, by
            // upper-casing.
            String name = nameInput.getText().toString();
            String account = accountInput.getText().toString();
            String uid = uidInput.getText().toString();
            String phone = phoneInput.getText().toString();

            // Only the typed fields are written here; the bank fields were already set by
            // bankSelectListener.
            RefundAtmDTO atmData = (RefundAtmDTO) getArguments().getSerializable("atmData");
            // Stored upper-cased, the same form validateUid checks with isValidTaiwanId.
            atmData.setId(uid.toUpperCase(Locale.getDefault()));
            atmData.setPhone(phone);
            atmData.setAccountNumber(account);
            atmData.setAccountName(name);

            boolean toshop = getArguments().getBoolean("isToshop");
            String oid = getArguments().getString("oid");
            String reason = getArguments().getString("reason");
            boolean isCG = getArguments().getBoolean("isCG");
            // The "name" and "address" arguments are passed through unchanged under these local
            // names.
            String pickupTime = getArguments().getString("name", "");
            String pickupPlace = getArguments().getString("address", "");
            boolean is24H = getArguments().getBoolean("is24H");
            final int hct = getArguments().getInt("isReceive", -1);

            // The filled draft goes to the check page together with every order argument this
            // fragment received.
            RefundAtmInputCheckFragment fragment = RefundAtmInputCheckFragment.newInstance(oid, reason, toshop, atmData, isCG, pickupTime, pickupPlace, getPageTheme(), is24H, hct);
            fragment.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_atm_input_check_title);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean validateInput() {
        try {
            String name = nameInput.getText().toString();
            String code = bankSelectView.getText().toString();
            String account = accountInput.getText().toString();
            String uid = uidInput.getText().toString();
            String phone = phoneInput.getText().toString();

            // Each check runs on its own line before the && so that all five error lines get
            // updated. A single && chain would stop at the first failure and leave the later error
            // lines stale. The method returns false whenever any check fails or any view access
            // throws.
            boolean isValidName = validateName(name);
            boolean isValidCode = validateBankCode(code);
            boolean isValidAccount = validateAccount(account);
            boolean isValidUid = validateUid(uid);
            boolean isValidPhone = validatePhone(phone);

            return isValidName && isValidCode && isValidAccount && isValidUid && isValidPhone;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    /**
     * A name passes when StringUtils.isNullOrEmpty is false for it; success hides the error line,
     * and failure shows the empty-name message.
     */
    private boolean validateName(String name) {
        try {
            if (!StringUtils.isNullOrEmpty(name)) {
                nameErrView.setVisibility(View.GONE);
                return true;
            } else {
                nameErrView.setText(R.string.order_refund_atm_input_name_err_empty);
                nameErrView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    /**
     * This checks the displayed label, not the DTO; a non-empty label from formatBankText means
     * all four bank fields were set.
     */
    private boolean validateBankCode(String code) {
        try {
            if (!StringUtils.isNullOrEmpty(code)) {
                bankErrView.setVisibility(View.GONE);
                return true;
            } else {
                bankErrView.setText(R.string.order_refund_atm_input_bankcode_err_empty);
                bankErrView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    private boolean validateAccount(String account) {
        try {
            if (StringUtils.isNullOrEmpty(account)) {
                accountErrView.setText(R.string.order_refund_atm_input_account_err_empty);
                accountErrView.setVisibility(View.VISIBLE);
            } else if (account.length() > 14) {
                accountErrView.setText(R.string.order_refund_atm_input_account_err_format);
                accountErrView.setVisibility(View.VISIBLE);
            } else {
                accountErrView.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    private boolean validateUid(String uid) {
        try {
            if (StringUtils.isNullOrEmpty(uid)) {
                uidErrView.setText(R.string.order_refund_atm_input_unifyid_err_empty);
                uidErrView.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isValidTaiwanId(uid.toUpperCase(Locale.getDefault())) && !StringUtils.isValidBusinessId(uid)) {
                uidErrView.setText(R.string.order_refund_atm_input_unifyid_err_format);
                uidErrView.setVisibility(View.VISIBLE);
            } else {
                uidErrView.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    private boolean validatePhone(String phone) {
        try {
            if (StringUtils.isNullOrEmpty(phone)) {
                phoneErrView.setText(R.string.order_refund_atm_input_phone_err_empty);
                phoneErrView.setVisibility(View.VISIBLE);
            } else if (!phone.matches("09[0-9]{8}")) {
                // mobile number: "09" followed by eight digits
                phoneErrView.setText(R.string.order_refund_atm_input_phone_err_format);
                phoneErrView.setVisibility(View.VISIBLE);
            } else {
                phoneErrView.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }
}
