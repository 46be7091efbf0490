/*
 * A screen where a member with a ticket enters a mobile number to start SMS authentication. Typing
 * ten characters validates the number and asks the server whether it is unbound. Pressing send
 * repeats that check and, on success, asks the server to send an auth code for the member's id. A
 * successful send stores the returned send count and shows a dialog that opens code entry and
 * closes this screen. Errors go through showError, and all requests share a CompositeDisposable
 * disposed in onDestroy.
 */
package com.cysario.fly.mobileauth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.mobileauth.model.MobileAuthPresenter;
import com.cysario.fly.mobileauth.model.MobileAuthTask;
import com.cysario.fly.mobileauth.model.SmsSendStatus;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import retrofit2.Response;

public class MobileAuthActivity extends FlyBaseToolbarActivity {

     private EditText mobileEditText;
     private LinearLayout limitLayout;
     private LinearLayout customerServiceLayout;
     private Button sendSmsButton;
     private TextView errorMessageView;
     private TextView blueTextButton;
     private TextView servicePhoneView;

     private MobileAuthTask authModel;
     private MobileAuthPresenter authCodeModel;

     /**
      * Count returned by the code request; handleSendCount stores it and the limit dialog forwards
      * it.
      */
     private int sendCount;

     /**
      * Set only when send is pressed, so code entry receives an empty string if the user never
      * pressed send.
      */
     private String mobileNumber = "";

     private String servicePhoneText = "";

     /**
      * Collects every in-flight request so that onDestroy can cancel them together.
      */
     private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

     /**
      * Both paths dismiss the progress dialog. A non-null status goes to handleSendCount, and a
      * failure becomes a message through showRpcError.
      */
     private MobileAuthPresenter.Listener authCallback = new MobileAuthPresenter.Listener() {

          @Override
          public void onSuccess(int i, SmsSendStatus result, String s, ResponseInfo showFlag) {
               dismissProgressDialog();
               if (result != null) {
                    handleSendCount(result.getSendCount());
               }
          }

          @Override
          public void onFailure(int i, int errorCode, Void v, String s) {
               dismissProgressDialog();
               showRpcError(errorCode, FlyTextUtils.getErrorMessage(MobileAuthActivity.this, s, i, errorCode));
          }
     };

     /**
      * Finds the views and attaches the send, enter-code, dial and text listeners; any failure is
      * logged.
      */
     private void bindViews() {
          try {
               errorMessageView = findView(R.id.enter_mobilenumber_error_msg);

               sendSmsButton = findView(R.id.enter_mobilenumber_sendsms);
               sendSmsButton.setOnClickListener(sendSmsClickListener);

               mobileEditText = findView(R.id.enter_mobilenumber_et_number);

               mobileEditText.addTextChangedListener(phoneTextWatcher);

               limitLayout = findView(R.id.ll_enter_mobilenumber_limit);
               blueTextButton = findView(R.id.enter_mobilenumber_blue_text_btn);
               blueTextButton.setOnClickListener(enterCodeClickListener);

               customerServiceLayout = findView(R.id.ll_enter_mobilenumber_customer_service_phone);

               servicePhoneView = findView(R.id.enter_mobilenumber_service_phone);

               // The combined text is underlined in full.
               servicePhoneText = getResources().getString(R.string.mobile_auth_enter_mobilenumber_call_customer)
                       + getResources().getString(R.string.mobile_register_authcode_customer_service_phone_text)
                       + " \n"
                       + getResources().getString(R.string.mobile_auth_enter_mobilenumber_call_customer_office_hour);

               servicePhoneView.setText(FlyTextUtils.underlineText(servicePhoneText, servicePhoneText));
               servicePhoneView.setOnClickListener(dialClickListener);
          } catch (Exception e) {
               LogUtils.logException(e);
          }
     }

     private void setupActionBar() {
          ActionBar actionBar = this.getSupportActionBar();
          if (actionBar != null) {
               actionBar.setDisplayHomeAsUpEnabled(true);
               actionBar.setTitle(getString(R.string.mobile_auth_actionbar_title_mobile));
          }
     }

     @Override
     public void initContent(ViewGroup container){

          // The mobile-number layout goes into the inner FrameLayout with id container, not
          // directly into the given group.
          FrameLayout innerContainer = container.findViewById(R.id.container);

          View layout = View.inflate(this, R.layout.mobileauth_enter_mobilenumber, null);

          innerContainer.addView(layout);
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          try {
               bindViews();
               setupActionBar();

               // Both models are created here and released in onDestroy.
               authModel = ModelFactory.createMobileAuthQueryModel();

               authCodeModel = ModelFactory.createMobileAuthModel();

               // Without a member ticket the screen closes at once. Otherwise ensureLogin runs,
               // and only its error path does anything, marking the token as refreshed.
               boolean hasLogin = MemberManager.getInstance().hasMemberTicket();
               if (!hasLogin) {
                    finish();
               } else {
                    MemberManager.getInstance().ensureLogin(new MemberManager.LoginCallback() {

                         @Override
                         public void onError2(int i, int errCode, String s) {
                              MemberManager.getInstance().markTokenRefreshed();
                         }

                         @Override
                         public void onSuccess3(int i, LoginDTO loginDTO) {

                         }

                         @Override
                         public void onLoggedIn() {

                         }

                    });
               }

          } catch (Exception e) {
               LogUtils.logException(e);
          }
     }

     @Override
     protected void onDestroy() {
          // Disposing first stops pending request callbacks from touching views after destruction;
          // a failed model release is logged so super.onDestroy still runs.
          disposables.dispose();
          try {
               authModel.release();
               authCodeModel.release();
          } catch (Exception e) {
               LogUtils.logException(e);
          }
          super.onDestroy();
     }

     private View.OnClickListener sendSmsClickListener = new View.OnClickListener() {

          @Override
          public void onClick(View v) {
               try {
                    // An empty field shows an error and sends nothing. Otherwise the check runs
                    // with needCheckStatus true, so a passing check also requests the code; the
                    // button stays disabled until a result re-enables it.
                    mobileNumber = mobileEditText.getText().toString();
                    if (mobileNumber.equals("")) {
                         showError(-1,  getString(R.string.alert_mobile_auth_phone_empty));
                    } else {
                         showProgressDialog("", false);
                         requestSms(mobileEditText.getText().toString(), true);
                         sendSmsButton.setEnabled(false);
                    }
               } catch (Exception e) {
                    LogUtils.logException(e);
               }
          }
     };

     private TextWatcher phoneTextWatcher = new TextWatcher() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
               try {
                    // Only exactly ten characters trigger a check: "0912345678" passes and
                    // requests the unbound check without sending a code, while "1912345678" shows
                    // the format error. Any other length clears errors, disables send and removes
                    // the check mark.
                    if (s.length() == 10) {
                         if (isValidMobile(s.toString())) {
                              // 發簡訊
                              MemberManager.getInstance();
                              requestSms(s.toString(), false);
                         } else {
                              showError(-1, getString(R.string.mobile_auth_enter_mobilenumber_error_format));
                         }
                    } else {
                         resetInputState();
                         sendSmsButton.setEnabled(false);
                         mobileEditText.setCompoundDrawables(null, null, null, null);
                    }
               } catch (Exception e) {
                    LogUtils.logException(e);
               }
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void afterTextChanged(Editable s) {
          }
     };

     private View.OnClickListener enterCodeClickListener = new View.OnClickListener() {

          @Override
          public void onClick(View v) {
               try {
                    Intent intent = new Intent(MobileAuthActivity.this, MobileAuthEnterCodeActivity.class);
                    Bundle bundle = new Bundle();
                    // Opens code entry with a fixed send count of 3 and the number captured at the
                    // last send press, then closes this screen.
                    bundle.putInt("key_send_count", 3);
                    bundle.putString("key_mobile_number", mobileNumber);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
               } catch (Exception e) {
                    LogUtils.logException(e);
               }
          }
     };

     private View.OnClickListener dialClickListener = new View.OnClickListener() {

          @Override
          public void onClick(View v) {
               try {
                    // Uses the same service-number string as the underlined text; ACTION_DIAL only
                    // fills in the dialer and does not place the call.
                    Uri uri = Uri.parse("tel:" + getString(R.string.mobile_register_authcode_customer_service_phone_text));
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
               } catch (Exception e) {
                    LogUtils.logException(e);
               }
          }
     };

     private boolean isValidMobile(String mobileNumber) {
          // Accepts exactly ten digits that begin with 09.
          String regex = "^09[0-9]{8}$";
          return mobileNumber.matches(regex);
     }

     /**
      * A null message changes nothing. Otherwise the message is shown, the field gets a red border
      * and loses its check mark, and code 2120 shows the customer-service panel, 2130 shows the
      * limit panel, and any other code hides both.
      */
     private void showError(int code, String message) {
          if (message != null) {
               try {
                    errorMessageView.setVisibility(View.VISIBLE);
                    errorMessageView.setText(message);
                    mobileEditText.setBackgroundResource(R.drawable.shape_corner_rent_white_with_red_line);
                    mobileEditText.setCompoundDrawables(null, null, null, null);
                    if (code == 2120) {
                         customerServiceLayout.setVisibility(View.VISIBLE);
                    } else {
                         customerServiceLayout.setVisibility(View.GONE);
                    }
                    if (code == 2130) {
                         limitLayout.setVisibility(View.VISIBLE);
                    } else {
                         limitLayout.setVisibility(View.GONE);
                    }
               } catch (Exception e) {
                    LogUtils.logException(e);
               }
          }
     }

     private void showSendLimitDialog() {
          try {
               AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
               // The dialog cannot be cancelled, so confirm is its only exit; it forwards the
               // stored send count and number to code entry and finishes this screen.
               alertBuilder.setTitle(getString(R.string.mobile_auth_enter_mobilenumber_dialog_title))
               .setMessage(getString(R.string.mobile_auth_enter_mobilenumber_dialog_message))
               .setCancelable(false)
               .setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                         Intent intent = new Intent(MobileAuthActivity.this, MobileAuthEnterCodeActivity.class);
                         Bundle bundle = new Bundle();
                         bundle.putInt("key_send_count", sendCount);
                         bundle.putString("key_mobile_number", mobileNumber);
                         intent.putExtras(bundle);
                         startActivity(intent);
                         finish();
                    }
               });

               alertBuilder.create().show();
          } catch (Exception e) {
               LogUtils.logException(e);
          }
     }

     /**
      * Hides the error text and both panels and restores the gray border; the button and check
      * mark are left to the caller.
      */
     private void resetInputState() {
          try {
               limitLayout.setVisibility(View.GONE);
               customerServiceLayout.setVisibility(View.GONE);
               errorMessageView.setVisibility(View.GONE);
               errorMessageView.setText("");
               mobileEditText.setBackgroundResource(R.drawable.shape_corner_rent_white_with_gray_line);
          } catch (Exception e) {
               LogUtils.logException(e);
          }
     }

     private void requestSms(String mobile, boolean needCheckStatus) {
          // The unbound check runs on the io scheduler and its result is delivered on the main
          // thread, where views are updated.
          disposables.add(ServiceRegistry.getInstance().mobileAuthService.checkMobileIsUnbind(mobile).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
               @Override
               public void onError(Throwable throwable) {
                    dismissProgressDialog();
                    onRpcFailure(-1, -1000, FlyTextUtils.getErrorMessage(MobileAuthActivity.this, throwable.getMessage(), -1, -1000));
               }

               @Override
               public void onSuccess(Response<WebApiCmdResponse> response) {
                    // A non-2xx reply or a missing body is reported with the HTTP code and a
                    // fallback error code of -1000.
                    if (!response.isSuccessful() || response.body() == null) {
                         dismissProgressDialog();
                         onRpcFailure(response.code(), -1000, FlyTextUtils.getErrorMessage(MobileAuthActivity.this, response.message(), response.code(), -1000));
                         return;
                    }

                    if (response.body() != null) {
                         if (response.body().isResponseOK()) {
                              // Success shows the check mark and enables send. With
                              // needCheckStatus, the code is then requested for mobileNumber, the
                              // value captured at the send press.
                              onSmsSent();
                              if (needCheckStatus) {
                                   checkAuthStatus(mobileNumber);
                              }
                         } else {
                              dismissProgressDialog();
                              // A business failure passes the server's own code, so showError can
                              // open the customer-service or limit panel.
                              onRpcFailure(response.code(), response.body().getCode(), FlyTextUtils.getErrorMessage(MobileAuthActivity.this, response.body().getMessage(), response.code(), response.body().getCode()));
                         }
                    }
               }
          }));
     }

     private void checkAuthStatus(String mobile) {
          // Requests the auth code for the current member id and number; every outcome first
          // dismisses the progress dialog.
          disposables.add(ServiceRegistry.getInstance().mobileAuthService.sendMobileAuthCode(Integer.toString(MemberManager.getInstance().getId()), mobile)
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                  .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<SmsSendStatus>>>() {
                       @Override
                       public void onError(Throwable throwable) {
                            dismissProgressDialog();
                            showRpcError(-1, FlyTextUtils.getErrorMessage(MobileAuthActivity.this, throwable.getMessage(), -1, -1000));
                       }

                       @Override
                       public void onSuccess(Response<WebApiCmdResponse<SmsSendStatus>> response) {
                            dismissProgressDialog();
                            if (!response.isSuccessful() || response.body() == null) {
                                 showRpcError(response.code(), FlyTextUtils.getErrorMessage(MobileAuthActivity.this, response.message(), response.code(), -1000));
                            } else if (response.body().isResponseOK() && response.body().isDataValid()) {
                                 handleSendCount(response.body().getData().getSendCount());
                            } else {
                                 showRpcError(response.body().getCode(), FlyTextUtils.getErrorMessage(MobileAuthActivity.this, response.body().getMessage(), response.code(), response.body().getCode()));
                            }
                       }
                  }));
     }

     /**
      * HTTP code 200 means the server replied but refused, so send stays disabled; transport
      * failures (code -1) and HTTP errors enable it again for a retry.
      */
     public void onRpcFailure(int code, Integer errorCode, String errorMessage) {
          try {
               hideInformation(FlyBaseActivity.InformationType.RpcFailed);
               showError(errorCode, errorMessage);
               sendSmsButton.setEnabled(code != 200);
          } catch (Exception e) {
               LogUtils.logException(e);
          }
     }

     /**
      * Send becomes enabled and a check icon, sized to its minimum dimensions, appears at the
      * right end of the field.
      */
     public void onSmsSent() {
          try {
               hideInformation(FlyBaseActivity.InformationType.RpcFailed);
               sendSmsButton.setEnabled(true);
               Drawable correctButton = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mobile_check, null);
               correctButton.setBounds(0, 0, correctButton.getMinimumWidth(), correctButton.getMinimumHeight());
               mobileEditText.setCompoundDrawables(null, null, correctButton, null);
          } catch (Exception e) {
               LogUtils.logException(e);
          }
     }

     /**
      * Unlike onRpcFailure, this always re-enables send.
      */
     public void showRpcError(Integer errorCode, String errorMessage) {
          try {
               hideInformation(FlyBaseActivity.InformationType.RpcFailed);
               showError(errorCode, errorMessage);
               sendSmsButton.setEnabled(true);
          } catch (Exception e) {
               LogUtils.logException(e);
          }
     }

     /**
      * Clears the error state, disables send and removes the check mark before the limit dialog
      * leads on to code entry.
      */
     public void handleSendCount(int count) {
          try {
               hideInformation(FlyBaseActivity.InformationType.RpcFailed);
               sendCount = count;
               resetInputState();
               sendSmsButton.setEnabled(false);
               mobileEditText.setCompoundDrawables(null, null, null, null);
               showSendLimitDialog();
          } catch (Exception e) {
               LogUtils.logException(e);
          }
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
          // The up button acts as back; other items go to the base class.
          switch (item.getItemId()) {
               case android.R.id.home:
                    super.onBackPressed();
                    return true;
               default:
                    return super.onOptionsItemSelected(item);
          }
     }
}
