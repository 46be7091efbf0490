/*
 * Runs the account registration form. It loads a city list into a spinner, collects the typed
 * address, password, confirmation and chosen city into a RegistrationForm, and submits it through
 * an ExternalAccountRegistrationClient. A new client is created with each view, and this fragment
 * adds itself as both area and region listener and removes itself in onDestroyView. Submitting
 * disables the send button. A result callback turns it back on and shows the message, while a
 * submitted callback stores the email in the default shared preferences and asks the host to show
 * the confirmation step.
 */
package com.cysario.fly.member.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.member.registration.model.AreaListListener2;
import com.cysario.fly.member.registration.model.ExternalAccountRegistration;
import com.cysario.fly.member.registration.model.ExternalAccountRegistrationClient;
import com.cysario.fly.member.registration.model.RegionListListener;
import com.cysario.fly.member.registration.model.RegistrationForm;
import com.teldebex.e7plife.R;

import java.util.List;

/**
 * 透過 {@link ExternalAccountRegistration} 註冊帳號。
 */
public class Register17AccountFragment extends BaseFragment implements AreaListListener2, RegionListListener {

    /**
     * 產生自身的新實例。
     */
    public static Register17AccountFragment newInstance() {
        return new Register17AccountFragment();
    }

    /**
     * The attaching activity, cast to RegisterHost; it is null from onDetach until the next
     * attach, so each use checks it first.
     */
    RegisterHost host;

    ExternalAccountRegistration registrationPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (RegisterHost) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.register_17account_fragment, container, false);
        setRootView(root);
        bindPrivacyButton();
        bindServicePolicyButton();
        bindSendButton();

        // Both listeners are added before fetchAreas so that any area result it delivers has a
        // receiver.
        registrationPresenter = new ExternalAccountRegistrationClient();
        registrationPresenter.addListener((AreaListListener2) this);
        registrationPresenter.addListener((RegionListListener) this);
        registrationPresenter.fetchAreas();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The casts choose which listener interface each call removes, matching the two calls that
        // added them.
        registrationPresenter.removeListener((AreaListListener2) this);
        registrationPresenter.removeListener((RegionListListener) this);
    }

    private void bindPrivacyButton() {
        Button privacyButton = (Button) findCachedView(R.id.register_btn_privacy_policy);
        privacyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                if (host != null) {
                    host.showPrivacyPolicy();
                }
            }
        });
    }

    private void bindServicePolicyButton() {
        Button serviceButton = (Button) findCachedView(R.id.register_btn_service_policy);
        serviceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                if (host != null) {
                    host.showTermsOfService();
                }
            }
        });
    }

    private void bindSendButton() {
        Button sendBtn = (Button) findCachedView(R.id.register_btn_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // 1. 先驗證
                // 2. 驗證成功，送出註冊並暫停按鈕
                // 3. 驗證失敗，則顯示原因
                RegistrationForm form = collectForm();
                if (form.isValid()) {
                    registrationPresenter.submit(form);
                    // The button stays disabled after a send; only onRegistrationResult turns it back
                    // on.
                    v.setEnabled(false);
                } else {
                    // An invalid form leaves the button enabled and only shows the form's own
                    // error text.
                    showResultDialog(form.getErrorMessage());
                }
            }
        });
    }

    final RegistrationForm collectForm() {
        Spinner regionCity = (Spinner) findCachedView(R.id.spn_regist_city);
        // This may be the placeholder entry at index 0, or null before any adapter is set;
        // RegistrationForm receives it unchanged.
        CityDTO selectedRegion = (CityDTO) regionCity.getSelectedItem();

        EditText addrField = (EditText) findCachedView(R.id.register_edtxt_account);
        // Each field is trimmed, so input made only of spaces becomes an empty string, and
        // passwords also lose leading and trailing spaces.
        String address = addrField.getText().toString().trim();
        EditText pwdField = (EditText) findCachedView(R.id.register_edtxt_password);
        String password = pwdField.getText().toString().trim();
        EditText confirmPwdField = (EditText) findCachedView(R.id.register_edtxt_confirm_password);
        String confirmPassword = confirmPwdField.getText().toString().trim();

        return new RegistrationForm(address, password, confirmPassword, selectedRegion);
    }

    @Override
    public void onAreasLoaded(List<CityDTO> cities) {
        // The callback list gains a placeholder first, so the spinner's first entry is never a
        // real city.
        cities = addDefaultCityOption(cities);
        ArrayAdapter<CityDTO> regionAdapter = new ArrayAdapter<CityDTO>(getActivity(),
                android.R.layout.simple_spinner_item, cities);
        Spinner regionCity = (Spinner) findCachedView(R.id.spn_regist_city);
        regionCity.setAdapter(regionAdapter);
    }

    private List<CityDTO> addDefaultCityOption(List<CityDTO> cities) {
        // Inserts into the given list itself rather than a copy, so that list must be mutable;
        // with cities [A, B] the result is [placeholder, A, B].
        cities.add(0, CityDTO.fromName("請選擇"));
        return cities;
    }

    /**
     * 隱藏鍵盤
     */
    private void hideKeyboard(View v) {
        if (v != null) {
            // Passing 0 as flags hides the soft keyboard without any extra condition.
            InputMethodManager inputManager = (InputMethodManager) FlyApp.getInstance().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    final void showResultDialog(String message) {
        // The dialog cannot be cancelled; the confirm button has no listener and only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("註冊結果");
        builder.setMessage(message);
        builder.setPositiveButton("確定", null);
        builder.show();
    }

    @Override
    public void onRegistrationSubmitted(String email) {
        // apply writes in the background; the email is stored under a fixed key before the host
        // moves on to confirmation.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString("PREFS_REGISTER_ACCOUNT_EMAIL", email).apply();
        if (host != null) {
            host.showConfirmation(email);
        }
    }

    @Override
    public void onRegistrationResult(String errorMsg) {
        // 註冊失敗時重新啟用送出按鈕
        Button sendBtn = (Button) findCachedView(R.id.register_btn_send);
        sendBtn.setEnabled(true);

        // The error text from the callback is shown unchanged, in the same dialog used for
        // validation errors.
        showResultDialog(errorMsg);
    }
}
