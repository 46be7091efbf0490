/*
 * Shown after registration, it displays the email passed in the arguments and lets the user ask
 * for the confirmation mail again. A tap disables the button and sends the request as an RxJava
 * Single on an io thread, with the result delivered on the main thread; the reply is mapped to a
 * message shown in a dialog. A RegistrationObservableImpl is created and registered for the
 * lifetime of the view, and onDestroyView disposes any pending request, unregisters, and drops the
 * model.
 */
package com.cysario.fly.member.registration;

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
import com.cysario.fly.member.registration.model.RegistrationReply;
import com.cysario.fly.member.registration.model.RegistrationObservable;
import com.cysario.fly.member.registration.model.RegistrationObservableImpl;
import com.cysario.fly.member.registration.model.SendConfirmMailResult;
import com.teldebex.e7plife.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class RegistrationConfirmingFragment extends BaseFragment implements
    RegistrationObservable.RegistrationObserver {

  /**
   * The same key is used to write the email in newInstance and to read it in getEmailArgument.
   */
  private static String emailArgKey = "com.cysario.fly.member.registration.ARG_EMAIL";

  private RegistrationObservable model;

  /**
   * Holds the in-flight send request, or null once the view has been destroyed.
   */
  private Disposable sendDisposable;

  public static RegistrationConfirmingFragment newInstance(String email, int pageTheme) {

    Bundle args = new Bundle();
    args.putString(emailArgKey, email);
    RegistrationConfirmingFragment fragment = new RegistrationConfirmingFragment();
    fragment.setArguments(args);
    fragment.setPageTheme(pageTheme);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.register_complete_fragment, container, false);
    setRootView(rootView);
    bindEmail();
    setupSendButton();
    // The model is created and registered for each new view, which pairs with the unregister in
    // onDestroyView.
    model = new RegistrationObservableImpl ();
    model.register(this);
    return rootView;
  }

  @Override
  public void onDestroyView () {
    super.onDestroyView ();
    if (sendDisposable != null) {
      // Disposing the request stops its callbacks from touching views that no longer exist.
      sendDisposable.dispose();
      sendDisposable = null;
    }
    model.unregister(this);
    model = null;
  }

  private void bindEmail() {
    TextView textView = (TextView) findCachedView(R.id.register_complete_email);
    textView.setText(getEmailArgument());

  }

  private void setupSendButton() {
    Button button = (Button) findCachedView(R.id.register_btn_send_confirmation_mail);
    button.setOnClickListener(new View.OnClickListener () {
      @Override
      public void onClick(View view) {
        onSendClicked();
      }
    });
  }

  private void onSendClicked() {
    // The button stays disabled while a request is in flight, so repeated taps send only one
    // request. handleSendResponse or the error callback enables it again.
    setSendButtonEnabled(false);
    sendConfirmMail();
  }

  private void setSendButtonEnabled(boolean enabled) {
    findCachedView(R.id.register_btn_send_confirmation_mail).setEnabled(enabled);
  }

  private String getEmailArgument() {
    String s = getArguments().getString(emailArgKey);
    // A missing email falls back to "", so both the label and the request then use an empty
    // string.
    if (s == null) {
      return "";
    }
    return s;
  }

  private void showResultDialog(String message, final boolean success) {

    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
    dialog.setTitle("註冊結果");
    dialog.setMessage(message);
    dialog.setIcon(android.R.drawable.ic_dialog_info);
    dialog.setCancelable(false);
    dialog.setPositiveButton(getActivity().getString(R.string.ok),
        new DialogInterface.OnClickListener () {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The success flag reaches this listener, but the button only closes the
            // non-cancelable dialog.
            if (success) {
            }
          }
        });
    dialog.show();
  }

  private void sendConfirmMail() {

    // subscribeOn runs the network call on the io scheduler, and observeOn moves the callbacks to
    // the main thread so they can touch views.
    sendDisposable = ServiceRegistry.getInstance().accountService.sendAccountConfirmMail(getEmailArgument())
        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<RegistrationReply>>>() {
      @Override
      public void onSuccess(Response<WebServiceCmdResponse<RegistrationReply>> responseRetrofitResponse) {
        handleSendResponse(responseRetrofitResponse);
      }

      @Override
      public void onError(Throwable e) {
        // The button is enabled again on failure as well, and the throwable's message is shown in
        // the dialog.
        setSendButtonEnabled(true);
        showResultDialog(e.getMessage(), false);
      }
    });

  }

  private void handleSendResponse(Response<WebServiceCmdResponse<RegistrationReply>> response) {
    // Re-enabling comes first, so every response path leaves the button usable again.
    setSendButtonEnabled(true);

    // There are three outcomes: HTTP success with a valid reply maps to a result message, a
    // server-rejected reply shows the server's message, and an HTTP failure shows the HTTP status
    // message.
    if(response.isSuccessful() && response.body() != null ) {
      String msg;
      boolean success = false;

      if(response.body().isResponseOK() && response.body().isDataValid()) {

        // A reply type of -1 becomes NoResponse without calling fromValue; any other value is
        // passed to fromValue.
        SendConfirmMailResult result = response.body().getData().getReplyType() == -1 ?
            SendConfirmMailResult.NoResponse :
            SendConfirmMailResult.fromValue(response.body().getData().getReplyType());

        switch (result) {
          case Success: {
            msg = "發送成功，請前往信箱確認。";
            success = true;
          }
          break;

          case EmailError:
            msg = "信箱格式錯誤，無法寄送到指定的信箱！";
            break;
          case NoMemberWithEmail:
          case MemberAuthInfoNotFound:
            msg = "查不到 Email！請重新註冊。";
            break;
          // An email that is already confirmed also counts as success, since no further mail is
          // needed.
          case EmailAlreadyConfirmed:
            msg = "信箱已認證，請用 DealHub 登入。";
            success = true;
            break;
          // Every other result, including NoResponse, falls through to this generic
          // cannot-reach-server message.
          default:
            msg = "無法聯繫 DealHub，請稍候再試！";
        }
      } else {
        msg = response.body().getMessage();
      }
      showResultDialog(msg, success);
    } else {
      showResultDialog(response.message(), false);
    }
  }
}
