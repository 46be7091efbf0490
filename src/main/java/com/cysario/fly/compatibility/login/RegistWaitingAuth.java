/*
 * Shows the email that registration saved in EmailStore and lets the user ask for the confirmation
 * mail again. The resend call runs on an IO thread and delivers its result on the main thread. Its
 * subscription is held in a CompositeDisposable, which onDestroy disposes before closing the
 * store.
 */
package com.cysario.fly.compatibility.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.member.registration.model.RegistrationReply;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.data.store.EmailStore;
import com.teldebex.e7plife.activity.GenerationActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * 註冊認證頁面
 */
public class RegistWaitingAuth extends GenerationActivity {

	private TextView accountText;
	private EmailStore session;
	private String userName;
	/**
	 * Holds pending resend requests, so a reply that arrives after the screen is destroyed is
	 * dropped instead of opening a dialog.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_waiting_auth);
		session = new EmailStore(this);
		showUserAccount();
	}

	// 顯示註冊時的用戶帳號
	private void showUserAccount() {

		try {
			accountText = (TextView) findViewById(R.id.txt_regist_confirm_account);
			// userName is the address the resend request uses; it stays null if this lookup throws
			// first.
			userName = session.getEmail();
			accountText.setText(userName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		disposables.dispose();
		session.close();
		super.onDestroy();
	}

	// 按下重送認證Mail
	@SuppressWarnings("unused")
	public void onSendConfirmMail(View view) {
		final Context context = this;
		disposables.add(ServiceRegistry.getInstance().accountService.sendAccountConfirmMail(userName)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<RegistrationReply>>>() {
					@Override
					public void onSuccess(Response<WebServiceCmdResponse<RegistrationReply>> response) {
						// Success needs both a body and an OK flag. Otherwise the body's message
						// is shown, or the HTTP status message when there is no body.
						if (response.body() != null && response.body().isResponseOK()) {
							showResultDialog(context, "發送成功，請前往信箱確認。");
						} else {
							showResultDialog(context, response.body() == null ? response.message() : response.body().getMessage());
						}
					}

					@Override
					public void onError(Throwable e) {
						// Network failures are only logged, and no dialog appears.
						e.printStackTrace();
					}
				}));
	}

	public void showResultDialog(Context context, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle("寄送結果");
		dialog.setMessage(message);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setCancelable(false);
		// The button does nothing beyond closing the dialog, which is the only way to close it
		// since it cannot be cancelled.
		dialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.show();
	}
}
