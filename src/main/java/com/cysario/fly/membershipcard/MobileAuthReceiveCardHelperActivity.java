/*
 * Runs one of two flows chosen by the proccess_type extra and reports the outcome through
 * setResult with a result_type code. Flow 111 makes sure the member is logged in with a fresh
 * ticket and a bound mobile number; flow 222 does the same and then applies for the membership
 * cards listed in group_id_array. Login and mobile binding run in other activities started for
 * result, and request codes 1 to 4 tell onActivityResult which flow to resume. Network calls run
 * on the IO scheduler with callbacks on the main thread, and API errors end the activity through
 * handleApiError.
 */
package com.cysario.fly.membershipcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.mobileauth.MobileAuthActivity;
import com.cysario.fly.myqrcode.model.CopyrightContentDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import org.json.JSONArray;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * 登入、手機驗證及領取熟客卡流程的中介頁
 */
public class MobileAuthReceiveCardHelperActivity extends FlyBaseActivity {

    /**
     * Used when flow 111 had to refresh a stale ticket: success continues to the mobile check,
     * failure goes through handleAuthResult.
     */
    private MemberManager.LoginResultListener mobileAuthCallback = new MemberManager.LoginResultListener() {
        @Override
        public void onSuccess3(final int statusCode, final LoginDTO loginDTO) {
            onCancel();
            goToMobileAuth();
        }

        @Override
        public void onError2(final int statusCode, final int logicCode, final String message) {
            handleAuthResult(statusCode, logicCode,message);
        }
    };

    /**
     * Starts mobile binding with request code 3 when the number is unbound. An already bound
     * member finishes at once with RESULT_OK and type 5, and any exception ends with
     * RESULT_CANCELED and type 2.
     */
    private void goToMobileAuth(){
        try {
            if (!MemberManager.getInstance().isMobileBound()) {
                startActivityForResult(new Intent(getActivity(), MobileAuthActivity.class), 3);
            } else {
                finishWithResult(Activity.RESULT_OK, 5);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            finishWithResult(Activity.RESULT_CANCELED, 2);
        }
    }

    /**
     * 跳出同意聲明前，先呼叫服務取得內容
     */
    private void checkCopyrightThenReceive(final int[] groupId) {
        // On a valid reply the dialog gets the same group ids, so accepting retries the same
        // application. A non-OK HTTP reply uses -1000 as the logic code, and a transport failure
        // uses status -1.
        ServiceRegistry.getInstance().membershipCardService.getMembershipCardAgreement(DefaultParams.create())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<CopyrightContentDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        handleApiError(-1, -1000, e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<CopyrightContentDTO>> response) {
                        onCancel();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                showCopyrightDialog(response.body().getData().getMatterContent(), groupId);
                            } else {
                                handleApiError(response.code(), response.body().getCode(), response.body().getMessage());
                            }
                        } else {
                            handleApiError(response.code(), -1000, response.message());
                        }
                    }
                });
    }

    private MobileAuthReceiveCardHelperActivity getActivity() {
        return this;
    }

    /**
     * Used when flow 222 had to refresh a stale ticket: success goes straight to the card
     * application.
     */
    private MemberManager.LoginResultListener receiveCardCallback = new MemberManager.LoginResultListener() {
        @Override
        public void onSuccess3(final int statusCode, final LoginDTO loginDTO) {
            onCancel();
            startReceiveCard();
        }

        @Override
        public void onError2(final int statusCode,final int logicCode, final String message) {
            handleAuthResult(statusCode,logicCode,message);
        }
    };

    private void startReceiveCard() {
        // 先建立會員卡相關的 model
        ModelFactory.createMembershipCardDetailModel();
        ModelFactory.createMyQrCodeStatusModel();
        ModelFactory.createMembershipCardQuery();
        int[] groupId = getIntent().getIntArrayExtra("group_id_array");
        // A missing group_id_array ends through onBackPressed, keeping the RESULT_CANCELED set in
        // onCreate.
        if (groupId == null) {
            LogUtils.logAndRecordError("[%s] no groupId to receive membership card", "MobileAuthHelperActivity");
            onBackPressed();
        } else {
            requestReceiveCards(groupId);
        }
    }

    /**
     * 以 result_type 帶回流程結果並結束
     */
    private void finishWithResult(int resultStatus, int resultType) {
        final Intent intent = new Intent();
        intent.putExtra("result_type", resultType);
        // The result is set before onBackPressed so the caller receives it. Types used: 1 no
        // ticket after login, 2 mobile still unbound or the check failed, 3 agreement declined, 4
        // API error, 5 mobile bound, 6 cards received.
        setResult(resultStatus, intent);
        onBackPressed();
    }

    private void handleApiError(int statusCode, int logicCode, String error) {
        onCancel();
        // Status 200 means the server answered but refused, so its message is shown with the
        // codes. Any other status, including -1 for a transport failure, gets the generic network
        // toast. Each call ends with RESULT_CANCELED and type 4.
        if (statusCode == 200) {
            showToast(FlyTextUtils.withNetworkCode(error, statusCode, logicCode));
        } else {
            Toast.makeText(getActivity(), R.string.fail_internet_try_later, Toast.LENGTH_SHORT).show();
        }
        finishWithResult(Activity.RESULT_CANCELED, 4);
    }

    private void handleAuthResult(int statusCode, int logicCode, String error) {
        try {
            // Reached from a failed ticket refresh; when the server answered with 200, the member
            // is logged out before the error is reported.
            if (statusCode == 200) {
                MemberManager.getInstance().logout();
            }
            handleApiError(statusCode,logicCode,error);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void requestReceiveCards(final int[] groupId) {
        // Example: ids {12, 34} are sent as the string [12,34].
        final JSONArray jsonArray = new JSONArray();
        for (final int id : groupId) {
            jsonArray.put(id);
        }

        ServiceRegistry.getInstance().membershipCardService.applyCardByGroupIdV2(jsonArray.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        handleApiError(-1, -1000, e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> response) {
                        onCancel();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK()) {
                                finishWithResult(Activity.RESULT_OK, 6);
                            } else {
                                // Code 1031 is handled like success. Code 5099 starts the
                                // agreement step, after which checkReceiveService resends this
                                // same request. Any other code ends as an API error.
                                if (response.body().getCode() == 1031) {
                                    onCancel();
                                    finishWithResult(Activity.RESULT_OK, 6);
                                } else if (response.body().getCode() == 5099) {
                                    // 需先同意聲明才能領取
                                    checkCopyrightThenReceive(groupId);
                                } else {
                                    handleApiError(response.code(), response.body().getCode(), response.body().getMessage());
                                }
                            }
                        } else {
                            handleApiError(response.code(), -1000, response.message());
                        }
                    }
                });
    }

    /**
     * Same checks as startMobileAuthFlow, but with request codes 2 and 4, receiveCardCallback for
     * a stale ticket, and the card application as the last step.
     */
    private void handleReceiveCardFlow() {
        try {
            if (!MemberManager.getInstance().hasMemberTicket()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2);
            } else if (!MemberManager.getInstance().isTicketFresh()) {
                onResult("", false);
                MemberManager.getInstance().refreshLogin(receiveCardCallback);
            } else if (!MemberManager.getInstance().isMobileBound()) {
                startActivityForResult(new Intent(getActivity(), MobileAuthActivity.class), 4);
            } else {
                startReceiveCard();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 同意聲明後通知服務，成功再重新送出領取會員卡
     */
    private void checkReceiveService(final int[] groupId) {
        ServiceRegistry.getInstance().membershipCardService.agreeMembershipCard("true")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                @Override
                public void onError(Throwable e) {
                    handleApiError(-1, -1000, e.getMessage());
                }

                @Override
                public void onSuccess(Response<WebServiceCmdResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if(response.body().isResponseOK()) {
                            // Success resends the original group ids; a further 5099 reply would
                            // run the agreement step again.
                            requestReceiveCards(groupId);
                        } else {
                            handleApiError(response.code(), response.body().getCode(), response.body().getMessage());
                        }
                    } else {
                        handleApiError(response.code(), -1000, response.message());
                    }
                }
            });
    }

    /**
     * Confirm records an analytics event and sends the agreement; cancel records another event and
     * finishes with RESULT_CANCELED and type 3. Confirm only fires once the dialog's checkbox is
     * ticked.
     */
    public void showCopyrightDialog(String content, final int[] groupId) {
        final CopyrightDialog dialog = new CopyrightDialog(getActivity(), R.style.dialog_theme);
        dialog.setContent(content);
        dialog.setConfirmListener(new CopyrightDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                AnalyticsTracker.sendEventNoParams("\u719f\u5ba2\u5361\u4f7f\u7528\u53ca\u6b0a\u76ca\u8aaa\u660e",
                        "\u9ede\u64ca\u78ba\u5b9a");
                checkReceiveService(groupId);
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnalyticsTracker.sendEventNoParams("\u719f\u5ba2\u5361\u4f7f\u7528\u53ca\u6b0a\u76ca\u8aaa\u660e",
                        "\u9ede\u64ca\u53d6\u6d88");
                finishWithResult(Activity.RESULT_CANCELED, 3);
            }
        });
        dialog.show();
    }

    public void startMobileAuthFlow() {
        try {
            // No ticket opens login with code 1, a stale ticket is refreshed with
            // mobileAuthCallback, and otherwise the mobile check runs at once.
            if (!MemberManager.getInstance().hasMemberTicket()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            } else if (!MemberManager.getInstance().isTicketFresh()) {
                onResult("", false);
                MemberManager.getInstance().refreshLogin(mobileAuthCallback);
            } else {
                goToMobileAuth();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Codes 1 and 2 come back from login: with a ticket the matching flow resumes, and
            // without one the switch breaks out to finish with RESULT_CANCELED and type 1. Codes 3
            // and 4 come back from mobile binding and decide from the bound state alone, not from
            // resultCode.
            switch (requestCode) {
                case 1:
                    if(MemberManager.getInstance().hasMemberTicket()) {
                        LogUtils.logObject("back from Login page > do moileauth check");
                        goToMobileAuth();
                        return;
                    }
                    break;
                case 2:
                    if(MemberManager.getInstance().hasMemberTicket()) {
                        LogUtils.logObject("back from Login page > do moileauth check");
                        handleReceiveCardFlow();
                        return;
                    }
                    break;
                case 3:
                    if (!MemberManager.getInstance().isMobileBound()) {
                        finishWithResult(Activity.RESULT_CANCELED, 2);
                    } else {
                        LogUtils.logObject("back from Login page > show qrcode page");
                        finishWithResult(Activity.RESULT_OK, 5);
                    }
                    return;
                case 4:
                    if (!MemberManager.getInstance().isMobileBound()) {
                        finishWithResult(Activity.RESULT_CANCELED, 2);
                    } else {
                        startReceiveCard();
                    }
                    return;
                // Unknown codes are only logged and the activity stays open.
                default:
                    LogUtils.logDebug("undefined request code [%d]", requestCode);
                    return;
            }
            finishWithResult(Activity.RESULT_CANCELED, 1);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.check_mobileauth_helper_fragment);
        // Default outcome if the activity ends before a flow sets one.
        setResult(Activity.RESULT_CANCELED);
        int proccessType = getIntent().getIntExtra("proccess_type", 0);
        // 111 runs the mobile-auth flow, and 222 runs the card flow, which needs group_id_array.
        // Any other value logs and leaves.
        switch (proccessType) {
            case 111:
                startMobileAuthFlow();
                break;
            case 222:
                if (getIntent().hasExtra("group_id_array")) {
                    handleReceiveCardFlow();
                } else {
                    LogUtils.logAndRecordError("[%s] no groupId to receive membership card", "MobileAuthHelperActivity");
                    onBackPressed();
                }
                break;
            default:
                LogUtils.logAndRecordError("[%s] KEY_PROCCESS_TYPE not set to REQUEST_TYPE_MOBILEAUTH or REQUEST_TYPE_RECEIVE_CARD",
                        "MobileAuthHelperActivity");
                onBackPressed();
        }
    }
}
