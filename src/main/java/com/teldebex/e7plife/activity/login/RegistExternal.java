/*
 * Screen that completes sign-up for an account coming from an external login by collecting an
 * email and a city. On create it reads the sign type, external id and any Facebook email from the
 * intent, prefills the email box and starts a MemberServiceTask for the city list. The send button
 * runs submitRegistration, which validates the city choice and the email, then starts the
 * RegisterExternalMember task only if both pass. handleRegisterReply stores the account when the
 * reply allows it and reports the outcome through showResultDialog. The screen closes itself
 * whenever onResume finds a logged-in session.
 */
package com.teldebex.e7plife.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.teldebex.e7plife.R;
import com.cysario.ceres.utility.network.ApiClient;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.compatibility.login.RegistPrivateActivity;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.member.login.model.LoginDTO;
import com.teldebex.e7plife.UranusEnum.AnywhereDoor;
import com.teldebex.e7plife.UranusEnum.LoginReplyCode;
import com.teldebex.e7plife.activity.GenerationActivity;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.data.store.EmailStore;
import com.teldebex.e7plife.enumeration.NetworkService;

import java.util.ArrayList;
import java.util.List;

public class RegistExternal extends GenerationActivity {

    // Network Variables
    ApiClient apiClient;

    // Login Session Checker
    private AccountLoginHelper sessionChecker;

    // Mail address for Registration
    String email;
    // Location String for Registration
    String cityId;

    // Verification Parameters
    String session;
    int signType;
    String externalId;

    // Cities
    List<CityDTO> cities = new ArrayList<CityDTO>();

    // Layout Elements
    private Spinner citySpinner;
    private EditText emailInput;
    private String[] cityNames;
    private String facebookMail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_external);

        sessionChecker = new AccountLoginHelper(this);

        this.initFromIntent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers returning to this screen after a login completed elsewhere: the registration form
        // is no longer needed, so it closes.
        if (sessionChecker.isLoggedIn()) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back reports RESULT_CANCELED to the caller; the super call still performs the
                // normal Back handling afterwards.
                setResult(RESULT_CANCELED);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initFromIntent() {
        Bundle extras = getIntent().getExtras();

        // Any failure here is only logged, so later code can find citySpinner, emailInput or
        // apiClient still null.
        try {
            if (extras != null) {
                // The saved ticket id defaults to an empty string when nothing is stored; it is
                // read only when the intent has extras.
                session = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("PREFS_MEMBER_TICKET_ID", "");

                // getInt returns 0 when sign_type is missing.
                signType = extras.getInt("sign_type");
                externalId = extras.getString("ext_id");
                facebookMail = extras.getString("facebook_mail");
            }

            citySpinner = (Spinner) findViewById(R.id.spn_regist_external_city);
            emailInput = (EditText) findViewById(R.id.edt_regist_external_account);

            // Set user's mail account
            if (facebookMail != null) {
                emailInput.setText(facebookMail);
            }

            apiClient = new ApiClient();

            MemberServiceTask registerCity = new MemberServiceTask(this, this, NetworkService.MemberService.RegisterCity);
            registerCity.execute();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void submitRegistration() {
        // Validation errors are collected into one newline-separated message, so the user sees
        // every problem in a single dialog.
        email = emailInput.getText().toString();

        StringBuilder builder = new StringBuilder();
        // 判斷地區是否選擇
        if (citySpinner.getSelectedItemPosition() == 0) {
            builder.append("請選擇地區").append("\n");
        } else {
            // Starts at "0" as a not-found marker; the loop has no break, so the last city whose
            // name matches wins. For example, with cities [{id 5, "Taipei"}] and "Taipei"
            // selected, cityId becomes "5".
            cityId = "0";

            for (CityDTO item : cities) {
                if (item.getName().equals(citySpinner.getSelectedItem().toString())) {
                    cityId = String.valueOf(item.getId());
                }
            }

            if (cityId.equals("0")) {
                builder.append("請選擇地區").append("\n");
            }
        }

        // This is only a loose check: any non-empty text containing "@" passes.
        if (email.equals("")) {
            builder.append("請填寫E-mail").append("\n");
        } else if (!email.contains("@")) {
            builder.append("請填寫正確E-mail").append("\n");
        }

        if (!(builder.length() == 0)) {
            showResultDialog(builder.toString(), false);
        } else {
            // Registration is sent only when no validation message was collected.
            MemberServiceTask register = new MemberServiceTask(this, this, NetworkService.MemberService.RegisterExternalMember);
            register.execute();
        }
    }

    void handleRegisterReply(LoginDTO loginReply) {
        // A null replyType is passed on as -1 rather than being unboxed, which would throw.
        LoginReplyCode code = LoginReplyCode.getKey(loginReply.replyType == null ? -1 : loginReply.replyType);

        switch (code) {
            // Success and EmailInactive both save the account and close the screen once the user
            // confirms the result dialog.
            case Success:
            case EmailInactive:
                EmailStore store = new EmailStore(this);
                // The display name joins last name and first name with no separator, so "Wang" and
                // "Ming" become "WangMing".
                store.saveAccount(email, loginReply.loginTicket, String.valueOf(loginReply.signInMember.getId()),
                        loginReply.signInMember.UserName,
                        loginReply.signInMember.getLastName() + loginReply.signInMember.getFirstName());

                showResultDialog(
                        LoginReplyCode.getMessage(this, code),
                        true);
                break;
            default:
                showResultDialog(
                        LoginReplyCode.getMessage(this, code),
                        false);
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the OK button is the only way out; finishOnClose decides
     * whether that also finishes the activity.
     */
    public void showResultDialog(String msg, final Boolean finishOnClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setTitle("註冊結果");
        builder.setMessage(msg);
        builder.setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (finishOnClose) {
                            finish();
                        }
                    }
                });
        builder.show();
    }

    void populateCitySpinner(List<CityDTO> cityItems) {
        // One extra slot holds the "請選擇" placeholder, so index i of the array shows
        // cityItems.get(i - 1). For example, three cities give a four-entry array.
        cityNames = new String[cityItems.size() + 1];

        try {
            cityNames[0] = "請選擇";
            for (int i = 1; i <= cityItems.size(); i++) {
                cityNames[i] = cityItems.get(i - 1).getName();
            }

            ArrayAdapter<String> city_adapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item, cityNames);
            city_adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Looked up again so the spinner is found even if initFromIntent failed before binding
            // it.
            citySpinner = (Spinner) findViewById(R.id.spn_regist_external_city);
            citySpinner.setVisibility(View.VISIBLE);
            citySpinner.setAdapter(city_adapter);
            citySpinner.setSelection(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Routes clicks by view id: both privacy buttons open RegistPrivateActivity and differ only in
     * the anywhere_door value, and the send button starts validation.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.btn_item_regist_privacy_private) {
            intent = new Intent(this, RegistPrivateActivity.class);
            intent.putExtra("anywhere_door",
                    AnywhereDoor.RegistPrivate.getValue());
            startActivity(intent);
        } else if (id == R.id.btn_item_regist_privacy_service) {
            intent = new Intent(this, RegistPrivateActivity.class);
            intent.putExtra("anywhere_door",
                    AnywhereDoor.RegistService.getValue());
            startActivity(intent);
        } else if (id == R.id.btn_regist_external_send) {
            submitRegistration();
        }
    }
}
