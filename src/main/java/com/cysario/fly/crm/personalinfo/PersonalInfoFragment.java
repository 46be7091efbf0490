/*
 * Shows an editable form for a member's last name, first name, email and mobile number, prefilled
 * from the fragment arguments, and submits it through PersonalInfoPresenterImpl. Views are bound
 * in onViewCreated, the presenter is created and fills the fields in onActivityCreated, and it is
 * released in onDestroyView. The confirm button hides the keyboard and passes trimmed text to the
 * presenter, which validates it and calls back through the PersonalInfoView methods. After a
 * successful update, a CommunicateFragment for a new general issue is added on top of this screen.
 */
package com.cysario.fly.crm.personalinfo;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.communicate.CommunicateFragment;
import com.cysario.fly.crm.model.CRMIssueType;
import com.teldebex.e7plife.R;

/**
 * 個人資訊
 */
public class PersonalInfoFragment
        extends ProgressFragment
        implements PersonalInfoView {

    /**
     * Keys under which newInstance stores the prefill values and the get…Arg methods read them
     * back.
     */
    private static String firstNameKey = "firstName";
    private static String lastNameKey = "lastName";
    private static String emailKey = "email";
    private static String mobileKey = "mobile";

    private PersonalInfoPresenter presenter;

    private EditText lastNameInput;
    private EditText firstNameInput;
    private EditText emailInput;
    private EditText mobileInput;

    private Button confirmButton;

    private void bindViews() {
        lastNameInput = (EditText) findCachedView(R.id.etMemberLastname);
        firstNameInput = (EditText) findCachedView(R.id.etMemberFirstname);
        emailInput = (EditText) findCachedView(R.id.etMemberEmail);
        mobileInput = (EditText) findCachedView(R.id.etMemberMobile);

        confirmButton = (Button) findCachedView(R.id.btnConfirm);
        confirmButton.setOnClickListener(confirmClickListener);
    }

    public static PersonalInfoFragment newInstance(String firstName, String lastName, String email, String mobile, int pageTheme) {

        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setPageTheme(pageTheme);
        // Written into the bundle returned by getArguments. Each value is read back later with ""
        // as the default when absent.
        fragment.getArguments().putString(firstNameKey, firstName);
        fragment.getArguments().putString(lastNameKey, lastName);
        fragment.getArguments().putString(emailKey, email);
        fragment.getArguments().putString(mobileKey, mobile);

        return fragment;
    }

    private void initPresenter() {
        this.presenter = new PersonalInfoPresenterImpl(this);
        this.presenter.prefill(getFirstNameArg(), getLastNameArg(), getEmailArg(), getMobileArg());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.crm_personal_info_fragment, container, false);
        setRootView(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupToolbar casts the activity to CrmActivity, so this fragment must be hosted by that
        // activity.
        setupToolbar();
        bindViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated has bound the inputs; the order matters because prefill writes
        // straight into those fields.
        initPresenter();
    }

    @Override
    public void onDestroyView() {
        // The presenter goes with this view: a request still in flight no longer calls back.
        presenter.onComplete();
        super.onDestroyView();
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboardForFocusedInput();
            // Trimming here means whitespace-only input reaches the presenter as empty and fails
            // its checks. Note that the order is last name first, then first name.
            presenter.submit(
                    lastNameInput.getText().toString().trim(),
                    firstNameInput.getText().toString().trim(),
                    emailInput.getText().toString().trim(),
                    mobileInput.getText().toString().trim());
        }
    };

    /**
     * At most one field holds focus, so the first match found is the focused one. With no field
     * focused, the keyboard is left as is.
     */
    private void hideKeyboardForFocusedInput() {
        EditText focusedInput = null;

        if (firstNameInput.isFocused()) {
            focusedInput = firstNameInput;
        } else if (lastNameInput.isFocused()) {
            focusedInput = lastNameInput;
        } else if (emailInput.isFocused()) {
            focusedInput = emailInput;
        } else if (mobileInput.isFocused()) {
            focusedInput = mobileInput;
        } else {
            return;
        }

        hideSoftInput(focusedInput);
    }

    private void hideSoftInput(View focusedChild) {
        if (focusedChild == null) return;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusedChild.getWindowToken(), 0);
    }

    private String getEmailArg() {
        // An absent key gives an empty string, so the presenter's prefill always receives a value.
        return getArguments().getString(emailKey, "");
    }

    private String getFirstNameArg() {
        return getArguments().getString(firstNameKey, "");
    }

    private String getLastNameArg() {
        return getArguments().getString(lastNameKey, "");
    }

    private String getMobileArg() {
        return getArguments().getString(mobileKey, "");
    }

    private void setupToolbar() {
        setActionBarTitleRes(R.string.crm_personal_info_title);
        ((CrmActivity)getActivity()).setToolbarMode(1);
    }

    @Override
    public void setNames(String lastName, String firstName) {
        this.lastNameInput.setText(lastName);
        this.firstNameInput.setText(firstName);
    }

    @Override
    public void setEmail(String email) {
        this.emailInput.setText(email);
    }

    @Override
    public void setMobile(String mobile) {
        this.mobileInput.setText(mobile);
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        this.confirmButton.setEnabled(enabled);
    }

    @Override
    public void showError(int httpCode, int code, Void data,  String message) {
        // FlyTextUtils builds the displayed text from the message and both codes; the alert title
        // is left empty.
        showAlert("", FlyTextUtils.getErrorMessage(getActivity(), message, httpCode, code));
    }

    @Override
    public void showAlert(String title, String message) {
        showTitledAlert(title, message);
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the fragment leaves the screen.
        hideKeyboardForFocusedInput();
        super.onPause();
    }

    @Override
    public void openIssueList(String firstName, String lastName, String email, String mobile) {
        // The new screen is created for the general issue type with this page's theme, and it
        // takes this fragment's pending count.
        ProgressFragment progressFragment = CommunicateFragment.createNewIssue( CRMIssueType.GeneralIssue.getTypeValue(), getPageTheme());

        progressFragment.setPendingCount(getPendingCount());
        FragmentUtils.addFragment(getActivity(), getPendingCount(), progressFragment, getActionBarTitle());
    }

    @Override
    public Resources provideResources() {
        // Lets the presenter read localized strings for its alerts.
        return getActivity().getResources();
    }
}
