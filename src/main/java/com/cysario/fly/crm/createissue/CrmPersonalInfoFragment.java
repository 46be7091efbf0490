/*
 * Shows an editable personal-details form (last name, first name, email, mobile) prefilled from
 * fragment arguments and hands input to a PersonalInfoActions presenter. The Android lifecycle
 * orders the setup: onCreateView inflates the layout, onViewCreated sets the title and binds the
 * inputs, and onActivityCreated then creates the presenter, which fills the bound fields through
 * the PersonalInfoView callbacks. Confirm trims the four inputs and submits them. The presenter
 * answers through callbacks that show alerts or errors, toggle the confirm button, or open a
 * general-issue communicate page.
 */
package com.cysario.fly.crm.createissue;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.communicate.CrmCommunicateFragment;
import com.cysario.fly.crm.model.CRMIssueType;
import com.teldebex.e7plife.R;

public class CrmPersonalInfoFragment extends BaseVuFragment implements PersonalInfoView {

    private EditText lastNameInput;
    private EditText firstNameInput;
    private EditText emailInput;
    private EditText mobileInput;
    private Button confirmButton;
    private PersonalInfoActions presenter;


    /**
     * Bundle keys shared by newInstance, which writes the prefill values, and the getters below,
     * which read them back.
     */
    private static String firstNameKey = "firstName";
    private static String lastNameKey = "lastName";
    private static String emailKey = "email";
    private static String mobileKey = "mobile";

    /**
     * Applies the page theme before writing the four prefill strings into the arguments bundle;
     * the type argument is used only as the theme.
     */
    public static CrmPersonalInfoFragment newInstance(String firstName, String lastName, String email, String mobile, int type) {
        CrmPersonalInfoFragment fragment = new CrmPersonalInfoFragment();
        fragment.setPageTheme(type);
        fragment.getArguments().putString(firstNameKey, firstName);
        fragment.getArguments().putString(lastNameKey, lastName);
        fragment.getArguments().putString(emailKey, email);
        fragment.getArguments().putString(mobileKey, mobile);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle();
        bindViews();
    }



    /**
     * Also switches the hosting activity's navigation mode, so the host must be a CrmActivity or
     * the cast throws.
     */
    private void setupTitle() {
        setActionBarTitleRes(R.string.crm_personal_info_title);
        ((CrmActivity) getActivity()).setNavigationMode(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.crm_personal_info_fragment, container, false);
        setRootView(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the inputs are already bound when loadMemberInfo triggers
        // the fill callbacks.
        initPresenter();
    }



    @Override
    public void onPause() {
        // The keyboard is dismissed whenever the page is paused, for example when the next
        // fragment is added on top.
        hideKeyboard();
        super.onPause();
    }

    private void bindViews() {
        lastNameInput = (EditText) findView(R.id.etMemberLastname);
        firstNameInput = (EditText) findView(R.id.etMemberFirstname);
        emailInput = (EditText) findView(R.id.etMemberEmail);
        mobileInput = (EditText) findView(R.id.etMemberMobile);
        confirmButton = (Button) findView(R.id.btnConfirm);
        // The listener is a field initialised at construction, so it already exists when bindViews
        // attaches it.
        confirmButton.setOnClickListener(confirmClickListener);
    }


    private void initPresenter() {
        presenter = new PersonalInfoPresenter(this);
        presenter.loadMemberInfo(getFirstName(), getLastName(), getEmail(), getMobile());
    }

    private String getFirstName() {
        // Returns an empty string when the key is missing or maps to null, so the presenter never
        // receives null prefill values.
        return getArguments().getString(firstNameKey, "");
    }

    private String getLastName() {
        return getArguments().getString(lastNameKey, "");
    }

    private String getEmail() {
        return getArguments().getString(emailKey, "");
    }

    private String getMobile() {
        return getArguments().getString(mobileKey, "");
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            // Arguments go last name first, matching fillNames; each value is trimmed, so a field
            // holding only spaces reaches the presenter as an empty string.
            presenter.submit(lastNameInput.getText().toString().trim(), firstNameInput.getText().toString().trim(),
                    emailInput.getText().toString().trim(), mobileInput.getText().toString().trim());
        }
    };


    private void hideKeyboard() {
        // Only the first focused input in this order is used, and its window token is enough to
        // close the keyboard for the window; if no input has focus, nothing happens.
        if (firstNameInput.isFocused()) {
            hideSoftInput(firstNameInput);
        } else if (lastNameInput.isFocused()) {
            hideSoftInput(lastNameInput);
        } else if (emailInput.isFocused()) {
            hideSoftInput(emailInput);
        } else if (mobileInput.isFocused()) {
            hideSoftInput(mobileInput);
        }
    }

    private void hideSoftInput(View v) {
        if (v == null) return;
        // Flag 0 requests a hide with no extra conditions.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    @Override
    public Resources getAppResources() {
        return getActivity().getResources();
    }

    @Override
    public void fillNames(String lastName, String firstName) {
        lastNameInput.setText(lastName);
        firstNameInput.setText(firstName);
    }

    @Override
    public void fillEmail(String email) {
        emailInput.setText(email);
    }

    @Override
    public void fillMobile(String mobile) {
        mobileInput.setText(mobile);
    }

    @Override
    public void setConfirmEnabled(boolean enable) {
        confirmButton.setEnabled(enable);
    }


    @Override
    public void onNamesSubmitted(String title, String message) {
        showAlert(title, message);
    }

    @Override
    public void startCommunicate(String lastName, String firstName, String email, String mobile) {
        // Opens a fresh general-issue thread with this page's theme, carrying the loading state
        // and the current action-bar title over to the navigator.
        CrmCommunicateFragment fragment = CrmCommunicateFragment.newIssueFragment(CRMIssueType.GeneralIssue.getTypeValue(), getPageTheme());
        fragment.setLoadingState(getLoadingState());
        FragmentNavigator.addFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
    }

    @Override
    public void showError(int errorCode, int subcode, Void data, String errorMessage) {
        // Both codes are boxed to Integer for the error-dialog helper.
        StringUtils.showErrorDialog(getActivity(), errorMessage, Integer.valueOf(errorCode), Integer.valueOf(subcode));
    }



}
