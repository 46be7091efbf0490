/*
 * Runs the member sign-up screen. On creation it starts a RegisterTask for the city request;
 * `populateCitySpinner` fills the city spinner behind a placeholder entry. On submit it checks the
 * form and starts a second RegisterTask to register the member. `validateInput` writes cityCode,
 * email and password only for fields that pass, so those fields hold the last valid values. A
 * success or inactive-mail reply stores the email and moves on to RegistWaitingAuth. Other replies
 * and input errors show a dialog that cannot be cancelled. The two agreement buttons open
 * RegistPrivateActivity with a screen code.
 */
package com.cysario.fly.compatibility.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.ceres.utility.network.ApiClient;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.login.LoginNewActivity;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusEnum.AnywhereDoor;
import com.teldebex.e7plife.UranusEnum.RegisterReplyCode;
import com.teldebex.e7plife.data.store.EmailStore;
import com.teldebex.e7plife.enumeration.NetworkService.MemberService;
import com.cysario.fly.location.CityDTO;
import com.teldebex.e7plife.module.api.RegisterResponse;
import com.teldebex.e7plife.module.api.model.ApiReply;

import java.util.ArrayList;
import java.util.List;

public class RegistActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate. It is the Context for intents and EmailStore, including
     * inside the dialog's anonymous listener.
     */
    Context context;

    private Spinner citySpinner;
    private EditText accountInput, passwordInput, passwordRecheckInput;
    /**
     * Filled only by `validateInput` when a field passes; email is what `handleRegisterResponse`
     * saves after a successful reply.
     */
    String email, password;

    String cityCode;
    List<CityDTO> cityList = new ArrayList<CityDTO>();
    RegisterResponse registerResponse;

    ApiClient apiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        context = this;

        citySpinner = (Spinner) findViewById(R.id.spn_regist_city);
        accountInput = (EditText) findViewById(R.id.edt_regist_user_account);
        passwordInput = (EditText) findViewById(R.id.edt_regist_user_password);
        passwordRecheckInput = (EditText) findViewById(R.id.edt_regist_user_password_recheck);

        apiClient = new ApiClient();

        setupActionBar();

        // The task is given this activity twice and the MemberService value naming the request;
        // here it is the city request, issued before the user enters anything.
        new RegisterTask(this, this, MemberService.RegisterCity).execute();
    }

    // 設定ActionBar
    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("註冊");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Going back always opens LoginNewActivity first, then super runs the default back
        // handling.
        Intent mainIntent = new Intent(this, LoginNewActivity.class);
        this.startActivity(mainIntent);
        super.onBackPressed();
    }

    @SuppressWarnings("unused")
    public void onClick(View view) {
        Intent intent = new Intent();

        int id = view.getId();

        // 送出
        if (id == R.id.btn_regist_send) {
            // Registration is sent only when every check passes; otherwise `validateInput` has
            // already shown the error dialog.
            if (validateInput()) {
                // 執行註冊會員
                new RegisterTask(this, this, MemberService.RegisterNewMember).execute();
            }

        // 隱私權聲明
        } else if (id == R.id.btn_item_regist_privacy_private) {
            intent = new Intent(this, RegistPrivateActivity.class);
            // The extra tells RegistPrivateActivity which text to show; both buttons open the same
            // activity with different codes.
            intent.putExtra("anywhere_door", AnywhereDoor.RegistPrivate.getValue());
            this.startActivity(intent);

        // 服務條款
        } else if (id == R.id.btn_item_regist_privacy_service) {
            intent = new Intent(this, RegistPrivateActivity.class);
            intent.putExtra("anywhere_door", AnywhereDoor.RegistService.getValue());
            this.startActivity(intent);
        }
    }

    // 驗證欄位格式
    public Boolean validateInput() {
        // Every check runs even after a failure, so messages build up and one dialog lists all
        // problems.
        Boolean result = true;
        String alertMsg = "";

        // 驗證地區選單
        CityDTO city = (CityDTO) citySpinner.getSelectedItem();
        // The placeholder added by `populateCitySpinner` carries id -1, so leaving the spinner on
        // its first entry fails here; null covers a spinner with nothing selected.
        if (city == null || String.valueOf(city.getId()).equals("-1")) {
            alertMsg += "請選擇地區" + "\n";
            result = false;
        } else {
            cityCode = String.valueOf(city.getId());
        }

        // 驗證Mail為必填且須符合Mail格式
        String account = accountInput.getText().toString().trim();
        if (account.equals("")
                || !account.matches("^[a-zA-Z0-9_%+-][a-zA-Z0-9._%+-]+@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
            alertMsg += "請填寫正確E-mail" + "\n";
            result = false;
        } else {
            email = account;
        }

        // 驗證密碼為必填，密碼確認為必填且密碼必須與密碼確認相同
        if (passwordInput.getText().toString().trim().equals("")) {
            alertMsg += "請填寫密碼";
            result = false;
        } else {
            password = passwordInput.getText().toString().trim();
        }

        // An empty confirmation gets the same mismatch text as one that differs.
        if (passwordRecheckInput.getText().toString().trim().equals("")) {
            alertMsg += "確認密碼不符";
            result = false;
        } else if (!passwordRecheckInput.getText().toString().trim().equals(passwordInput.getText().toString().trim())) {
            alertMsg += "確認密碼不符";
            result = false;
        }

        if (!result) {
            showResultDialog(alertMsg, false);
        }

        return result;
    }

    /**
     * 顯示驗證結果
     *
     * @param alertMsg        顯示訊息
     * @param isLoginFinished 是否導向待認證頁面
     */
    public void showResultDialog(String alertMsg, final Boolean isLoginFinished) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        // The dialog cannot be cancelled, so the user must press OK to close it.
        dialog.setCancelable(false);
        dialog.setTitle("註冊結果");
        dialog.setMessage(alertMsg);
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every call in this file passes false, so OK only closes the dialog; true would
                // replace this screen with the waiting-for-confirmation page.
                if (isLoginFinished) {
                    // 不進到會員中心，到待認證頁面
                    Intent i = new Intent(context, RegistWaitingAuth.class);
                    startActivity(i);
                    finish();
                }
            }
        });
        dialog.show();
    }

    // 設定地區選單
    void populateCitySpinner(List<CityDTO> cityList) {
        try {
            // Placeholder first entry with id -1, the sentinel that `validateInput` rejects.
            CityDTO city = CityDTO.fromName("請選擇");
            city.setId(-1);

            List<CityDTO> finalCityList = new ArrayList<CityDTO>();
            finalCityList.add(city);
            finalCityList.addAll(cityList);

            ArrayAdapter<CityDTO> adapter = new ArrayAdapter<CityDTO>(this,
                    android.R.layout.simple_spinner_item, finalCityList);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The spinner is looked up again and made visible, so it shows whatever its starting
            // visibility in the layout.
            citySpinner = (Spinner) findViewById(R.id.spn_regist_city);
            citySpinner.setVisibility(View.VISIBLE);
            citySpinner.setAdapter(adapter);
            // Index 0 starts the user on the placeholder, forcing an explicit city choice.
            citySpinner.setSelection(0);

        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    // 處理註冊回傳結果
    void handleRegisterResponse(RegisterResponse response) {
        ApiReply reply = response.reply;
        // The numeric reply code is mapped to the enum that drives the switch.
        RegisterReplyCode replyCode = RegisterReplyCode.getKey(reply.code);

        switch (replyCode) {

            case RegisterSuccess:
            // An address that is registered but not yet activated is handled like a new
            // registration. The email is saved for RegistWaitingAuth to display, and this screen
            // is closed.
            case MailRegisterInactive:
                new EmailStore(context).storeEmail(email);
                startActivity(new Intent(context, RegistWaitingAuth.class));
                finish();
                break;

            default:
                // A message sent by the server is used first; only when it is null is the text
                // looked up from the reply code.
                String defaultMsg = (reply.message != null ? reply.message : RegisterReplyCode
                        .getMessage(this, replyCode));
                showResultDialog(defaultMsg, false);
                break;
        }
    }
}
