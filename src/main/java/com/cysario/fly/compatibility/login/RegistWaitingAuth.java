package com.cysario.fly.compatibility.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysario.ceres.utility.network.WebServiceClient;
import com.google.gson.Gson;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusEnum;
import com.teldebex.e7plife.data.store.EmailStore;
import com.teldebex.e7plife.activity.GenerationActivity;
import com.teldebex.e7plife.enumeration.NetworkService.MemberService;
import com.teldebex.e7plife.module.api.ApiEndpoints;
import com.teldebex.e7plife.module.api.LoginResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 註冊認證頁面
 */
public class RegistWaitingAuth extends GenerationActivity {

	private TextView accountText;
	private EmailStore session;
	private String userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_waiting_auth);
		// Closed in onDestroy.
		session = new EmailStore(this);
		showUserAccount();
	}

	// 顯示註冊時的用戶帳號
	private void showUserAccount() {

		try {
			accountText = (TextView) findViewById(R.id.txt_regist_confirm_account);
			// This is the email RegistActivity stored before opening this screen.
			userName = session.getEmail();
			accountText.setText(userName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		session.close();
		super.onDestroy();
	}

	// 按下重送認證Mail
	@SuppressWarnings("unused")
	public void onSendConfirmMail(View view) {
		// Any failure, including network or parsing errors, is only printed, and no dialog is
		// shown.
		try {
			WebServiceClient client = new WebServiceClient();
			String host = ApiEndpoints.getHost();
			String url = ApiEndpoints.getServicePath(MemberService.RegisterSendConfirmMail);
			client.configure(true).setUrl(host, new String[]{url});

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("userId", "YOUR_API_USER_ID");
			// The confirmation mail is resent to this stored address.
			args.put("userName", userName);
			String jsonResponse = client.request(args);

			// Removes a literal {"d":null} fragment before Gson parses the body into
			// LoginResponse.
			jsonResponse = jsonResponse.replace("{\"d\":null}", "");
			LoginResponse response = new Gson().fromJson(jsonResponse,
					LoginResponse.class);
			if (UranusEnum.ApiReturnCode.getKey(response.code)
					.equals(UranusEnum.ApiReturnCode.Success)) {
				showResultDialog(this, "發送成功，請前往信箱確認。");
			} else {
				showResultDialog(this, response.getMessage());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showResultDialog(Context context, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle("寄送結果");
		dialog.setMessage(message);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setCancelable(false);
		dialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.show();
	}
}
