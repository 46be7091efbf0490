/*
 * Runs the two-step flow behind BindingAccountLoginActivity. First it logs in with the device id,
 * the account and the password. Then, if the login succeeds, it binds the external account stored
 * in the request, by PayEasy id and password or by a social token. Every network call runs on the
 * io scheduler and reports on the main thread, so each view call happens on the UI thread. A
 * failed step ends in one of the view's error methods. The wait state stays open through both
 * requests, because view.onCancel is not called after a successful login and is called by
 * whichever bind callback finishes.
 */
package com.cysario.fly.member.binding;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.fcm.FcmRegistrar;
import com.cysario.fly.member.binding.model.BindingRequestDTO;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.session.AccountApi;
import com.cysario.fly.session.MemberManager;

import retrofit2.Response;

public class BindingLoginPresenterImpl implements BindingLoginPresenter {
  private BindingLoginView view;
  /**
   * Comes from the "binding_data" extra. It is read only after a successful login, for the type
   * and the credentials of the bind step.
   */
  private BindingRequestDTO request;

  public BindingLoginPresenterImpl(BindingLoginView view, BindingRequestDTO request) {
    this.view = view;
    this.request = request;
  }

  /**
   * Receives request.getType() as sourceName. Only the exact string "Facebook" is sent as
   * Facebook, and any other value is sent as "Line".
   */
  private void bindSocial(String token, String sourceName) {
    AccountApi loginRequest = ServiceRegistry.getInstance().accountService;
    BindingRequestDTO.BindingRequestBuilder builder = new BindingRequestDTO.BindingRequestBuilder();
    builder.withToken(token);
    if (sourceName.equals("Facebook")) {
      builder.withType("Facebook");
    } else {
      builder.withType("Line");
    }

    loginRequest.bindExternalMember(builder.build())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
          @Override
          public void onError(Throwable e) {
            // Every outcome calls view.onCancel first, which pairs with the onResult call the
            // activity made before login.
            view.onCancel();
            view.showError(e.getMessage());
          }

          @Override
          public void onSuccess(Response<WebApiCmdResponse> response) {
            view.onCancel();

            // There are three outcomes. An HTTP failure or empty body shows the HTTP message. A
            // body that is not OK shows the server's message. An OK body enables FCM notices and
            // then reports success, which closes the binding flow.
            if (response.isSuccessful() && response.body() != null){
              if (response.body().isResponseOK()) {
                FcmRegistrar fcmRegistrar = new FcmRegistrar();
                fcmRegistrar.enableNotice();
                view.onBindingSuccess();
              } else {
                view.showError(response.body().getMessage());
              }
            } else {
              view.showError(response.message());
            }
          }
        });
  }

  /**
   * Handles the reply exactly as bindSocial does. Only the request differs: it sends the PayEasy
   * id and password instead of a token.
   */
  private void bindPayEasy(String eDecryptedId, String ePassword) {
    AccountApi loginRequest = ServiceRegistry.getInstance().accountService;
    BindingRequestDTO.BindingRequestBuilder builder = new BindingRequestDTO.BindingRequestBuilder();
    builder.withType("PayEasy");
    builder.withPezId(eDecryptedId);
    builder.withPezPassword(ePassword);

    loginRequest.bindExternalMember(builder.build())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
          @Override
          public void onError(Throwable e) {
            view.onCancel();
            view.showError(e.getMessage());
          }

          @Override
          public void onSuccess(Response<WebApiCmdResponse> response) {
            view.onCancel();

            if (response.isSuccessful() && response.body() != null) {
              if (response.body().isResponseOK()) {
                FcmRegistrar fcmRegistrar = new FcmRegistrar();
                fcmRegistrar.enableNotice();
                view.onBindingSuccess();
              } else {
                view.showError(response.body().getMessage());
              }
            } else {
              view.showError(response.message());
            }
          }
        });
  }

  @Override
  public void login(String mobileNumber, String password) {
    AccountApi mobileLoginRequest = ServiceRegistry.getInstance().accountService;
    // Identifies the device with SystemUtility.getDeviceId2 next to the account and the password.
    mobileLoginRequest.contactLogin(SystemUtility.getDeviceId2(FlyApp.getInstance()),
            mobileNumber, password)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
          @Override
          public void onError(Throwable e) {
            view.onCancel();
            view.showError(e.getMessage());
          }

          @Override
          public void onSuccess(Response<WebServiceCmdResponse<LoginDTO>> response) {
            // All four checks must pass before getData() is read. Otherwise the error shown is the
            // HTTP reason phrase, even when the server sent its own message in the body.
            if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()
                && response.body().isDataValid()) {
              // Stores the login data whenever the reply is valid, even when isLoginSuccess turns
              // out false below.
              MemberManager.getInstance().processLoginData(response.body().getData());
              view.showPasswordError("");

              // The success path skips view.onCancel here. The bind call that follows calls it, so
              // the wait state covers both requests.
              if (response.body().getData().isLoginSuccess()) {
                // Only the exact type "PayEasy" uses the PayEasy credentials, and every other type
                // goes through bindSocial with the token.
                if (request.getType().equals("PayEasy"))
                  bindPayEasy(request.getPezID(), request.getPezPassword());
                else
                  bindSocial(request.getToken(), request.getType());
              } else {
                // The reply type picks the view: 12 shows the inline password error and keeps the
                // screen open, 2 offers the forgot-password dialog, and any other value shows the
                // dialog that closes the flow.
                if (response.body().getData().replyType == 12) {
                  view.onCancel();
                  view.showPasswordError(response.body().getData().getReplyMessage());
                } else if (response.body().getData().replyType == 2) {
                  view.onCancel();
                  view.showErrorWithForgotOption(response.body().getData().getReplyMessage());
                } else {
                  view.onCancel();
                  view.showError(response.body().getData().getReplyMessage());
                }
              }
            } else {
              view.onCancel();
              view.showError(response.message());
            }
          }
        });
  }

  @Override
  public void onForgotPasswordClicked() {
    // Navigation is left to the view, which opens ForgotPasswordActivity.
    view.openForgotPassword();
  }

  /** Keeps no request to stop: each reply only calls back the view. */
  @Override
  public void onComplete() {
  }
}
