/*
 * Shows the address a newly registered member used and lets them ask the account service to resend
 * the confirmation mail. The address travels in the fragment arguments set by newInstance, and
 * getEmail reads it back for both the display and the request. A send disables the button until
 * the reply arrives, then enables it again and shows a dialog. The dialog text comes from the HTTP
 * status, the response envelope or the reply type. onCreateView registers this fragment with a new
 * RegistrationObservableImpl, and onDestroyView unregisters it and disposes any pending send.
 */
package com.cysario.fly.location.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.member.registration.model.RegistrationObservable;
import com.cysario.fly.member.registration.model.RegistrationObservableImpl;
import com.cysario.fly.member.registration.model.RegistrationReply;
import com.cysario.fly.member.registration.model.SendConfirmMailResult;
import com.teldebex.e7plife.R;

import retrofit2.Response;

/**
 * 註冊完成
 */
public class RegisterCompleteFragment
        extends BaseFragment
        implements RegistrationObservable.RegistrationObserver {
    /**
     * Bundle key shared by newInstance, which writes it, and getEmail, which reads it.
     */
    private static String emailArgKey = "com.cysario.fly.member.registration.ARG_EMAIL";
    private RegistrationObservable registrationModel;
    private io.reactivex.disposables.Disposable sendConfirmMailDisposable;

    private String getEmail() {
        String email = getArguments().getString(emailArgKey);
        // A missing value becomes an empty string, so neither the TextView nor the request gets
        // null.
        return email == null ? "" : email;
    }

    private void showEmail() {
        TextView emailText = (TextView) findCachedView(R.id.register_complete_email);
        emailText.setText(getEmail());
    }

    private void bindSendButton() {
        Button btn = (Button) findCachedView(R.id.register_btn_send_confirmation_mail);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterCompleteFragment.this.onSendButtonClicked();
            }
        });
    }

    /**
     * Use this factory so the arguments carry the e-mail; the theme is set on the instance, not
     * stored in the bundle.
     */
    public static RegisterCompleteFragment newInstance(String email, int flyPageTheme) {
        Bundle bundle = new Bundle();
        bundle.putString(emailArgKey, email);
        RegisterCompleteFragment thisFragment = new RegisterCompleteFragment();
        thisFragment.setArguments(bundle);
        thisFragment.setPageTheme(flyPageTheme);
        return thisFragment;
    }

    private void setSendButtonEnabled(boolean isEnabled) {
        View btn = findCachedView(R.id.register_btn_send_confirmation_mail);
        btn.setEnabled(isEnabled);
    }

    private void showResultDialog(String resultMsg, boolean fillMemberInfo) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("註冊結果");
        alert.setMessage(resultMsg);
        alert.setIcon(android.R.drawable.ic_dialog_info);
        // Not cancelable, so only the OK button closes the dialog. Its listener is empty because a
        // positive button dismisses the dialog by default.
        alert.setCancelable(false);
        alert.setPositiveButton(getActivity().getString(R.string.ok), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    private void onSendButtonClicked() {
        // Disabled first so repeated taps cannot start several sends; both result callbacks enable
        // it again.
        setSendButtonEnabled(false);
        sendConfirmMail();
    }

    private void sendConfirmMail() {
        // The disposable is kept so onDestroyView can drop a reply still in flight, since both
        // callbacks touch views.
        sendConfirmMailDisposable = ServiceRegistry.getInstance()
                .accountService
                .sendAccountConfirmMail(getEmail())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<RegistrationReply>>>() {
                    @Override
                    public void onError(Throwable e) {
                        setSendButtonEnabled(true);
                        showResultDialog(e.getMessage(), false);
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<RegistrationReply>> n) {
                        setSendButtonEnabled(true);
                        String replyMsg = "";
                        boolean fillMemberInfo = false;
                        // Checked in this order: an HTTP failure or empty body shows the HTTP
                        // status message, a body that is not OK or has invalid data shows the
                        // server's message, and only then is the reply type read.
                        if (!n.isSuccessful() || n.body() == null) {
                            replyMsg = n.message();
                        } else if (!n.body().isResponseOK() || !n.body().isDataValid()) {
                            replyMsg = n.body().getMessage();
                        } else {
                            // A reply type of -1 maps straight to NoResponse without calling
                            // fromValue; a result not listed below gets the same message as
                            // NoResponse.
                            switch (n.body().getData().getReplyType() == -1 ? SendConfirmMailResult.NoResponse : SendConfirmMailResult.fromValue(n.body().getData().getReplyType())) {
                                case Success:
                                    replyMsg = "發送成功，請前往信箱確認。";
                                    // fillMemberInfo is set only here and for
                                    // EmailAlreadyConfirmed.
                                    fillMemberInfo = true;
                                    break;
                                case NoMemberWithEmail:
                                case MemberAuthInfoNotFound:
                                    replyMsg = "查不到 Email！請重新註冊。";
                                    break;
                                case EmailAlreadyConfirmed:
                                    replyMsg = "信箱已認證，請用 DealHub 登入。";
                                    fillMemberInfo = true;
                                    break;
                                case EmailError:
                                    replyMsg = "信箱格式錯誤，無法寄送到指定的信箱！";
                                    break;
                                case NoResponse:
                                default:
                                    replyMsg = "無法聯繫 DealHub，請稍候再試！";
                                    break;
                            }
                        }
                        showResultDialog(replyMsg, fillMemberInfo);
                    }

                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_complete_fragment, container, false);
        setRootView(rootView);
        showEmail();
        bindSendButton();
        // The observer is added here and removed in onDestroyView.
        registrationModel = new RegistrationObservableImpl();
        registrationModel.register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        registrationModel.unregister(this);
        registrationModel = null;
        // Disposing means a reply that arrives after the view is destroyed never runs its
        // callbacks.
        if (sendConfirmMailDisposable != null) {
            sendConfirmMailDisposable.dispose();
            sendConfirmMailDisposable = null;
        }
    }
}
