/*
 * Runs the QR-code screen's network flow and its retry logic on the thread that creates it. A
 * login refresh leads to a user-token request. Once the token arrives, the QR code is shown and
 * the user status is polled. Each poll result picks the next step: polling again after one second,
 * showing completion, fetching the membership agreement, or refreshing the token. Network calls
 * run on the io scheduler and report back on the main thread. Repeated failures end in the view's
 * retry button. onComplete stops everything, and the presenter cannot be restarted after that.
 */
package com.cysario.fly.myqrcode;

import android.os.Handler;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.myqrcode.model.CopyrightContentDTO;
import com.cysario.fly.myqrcode.model.CopyrightModel;
import com.cysario.fly.myqrcode.model.TokenModel;
import com.cysario.fly.myqrcode.model.TransModel;
import com.cysario.fly.myqrcode.model.UserStatusModel;
import com.cysario.fly.myqrcode.model.UserStatusResultDTO;
import com.cysario.fly.myqrcode.model.UserTokenResultDTO;
import com.cysario.fly.session.MemberManager;

import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.CompositeDisposable;

public class MyQrCodePresenterImpl implements MyQrCodePresenter {

    private MyQrCodeView view;
    /**
     * -1 means no group, and it is sent to the server as an empty string.
     */
    private int groupId = -1;
    /**
     * Counts consecutive failed polls, and is reset by a Start or Waiting result or when the limit
     * is reached.
     */
    private int pollRetryCount = 0;
    private int refreshRetryCount = 0;
    /**
     * Set only by onComplete. Both runnables check it, because a refreshTokenTask that is already
     * posted is not removed there.
     */
    boolean stopped = false;

    /**
     * Stays null until a token request succeeds, and is cleared again by server codes 1100, 1110
     * and 1120, which makes the next startPolling refresh the token instead of polling.
     */
    private UserTokenResultDTO userToken;
    private int userCardId;
    /**
     * It is bound to the looper of the thread that constructs the presenter. onComplete sets it to
     * null, so later schedule calls do nothing.
     */
    private Handler handler;
    /**
     * Every network subscription is added here, so onComplete can dispose all in-flight requests
     * at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final Runnable refreshTokenTask = new Runnable() {
        @Override
        public void run() {
            if(!stopped)
                refreshLoginToken();
        }
    };

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (!stopped)
                startPolling();
        }
    };

    public MyQrCodePresenterImpl(MyQrCodeView view,
                                 int groupId,
                                 TransModel transModel,
                                 TokenModel tokenModel,
                                 CopyrightModel copyrightModel,
                                 UserStatusModel userStatusModel) {
        this.view = view;
        this.groupId = groupId;

        // A Handler built without arguments needs a looper on the current thread, so the presenter
        // has to be built on a looper thread such as the main thread.
        handler = new Handler();
    }

    private void cancelPoll() {
        if (handler!=null)
            handler.removeCallbacks(pollTask);
    }

    /**
     * Each poll is delayed by 1000 ms, which gives about one status request per second while the
     * server reports Start or Waiting.
     */
    private void schedulePoll() {
        LogUtils.logObject("一秒後 Polling");
        if (handler!=null)
            handler.postDelayed(pollTask, 1000);
    }

    private void scheduleRefreshToken() {
        LogUtils.logObject("一秒後刷新token");
        if (handler!=null)
            handler.postDelayed(refreshTokenTask, 1000);
    }

    private void fetchCopyright() {
        // The agreement request uses default parameters. observeOn makes both callbacks run on the
        // main thread, and subscribeOn moves the request itself onto the io scheduler.
        disposables.add(ServiceRegistry.getInstance()
                .membershipCardService
                .getMembershipCardAgreement(DefaultParams.create())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<CopyrightContentDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showRetryButton();
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<CopyrightContentDTO>> response) {
                        // onCancel runs on both outcomes. The dialog is shown only for a fully
                        // valid response; otherwise the retry button is shown.
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isResponseOK()
                                && response.body().isDataValid()) {
                            view.showCopyrightDialog(response.body().getData().getMatterContent());
                        } else {
                            view.showRetryButton();
                        }

                    }
                }));
    }

    /**
     * The view receives onResult first, and fetchCopyright then calls onCancel on every outcome.
     */
    private void showAgreement() {
                view.onResult("", false);
                fetchCopyright();

    }

    /**
     * Any posted poll is removed first, so no poll with the old token runs during the refresh.
     * Both the fresh-login and the already-logged-in callbacks go on to request a user token.
     */
    private void refreshLoginToken() {
        view.onResult("", false);
        cancelPoll();
        LogUtils.logObject("刷新token");
        MemberManager.getInstance().refreshLogin(new MemberManager.LoginCallback() {
            @Override
            public void onSuccess3(int statusCode, LoginDTO data) {
                fetchUserToken();
            }

            @Override
            public void onError2(int action, int statusCode, String message) {
                view.onCancel();
                view.showRetryButton();
            }

            @Override
            public void onLoggedIn() {
                fetchUserToken();
            }
        });
    }

    private void fetchUserToken() {
        // For example, a group id of 5 is sent as "5", while -1 becomes null here and then an
        // empty string in requestUserToken.
        final String groupIdStr = groupId!=-1 ? Integer.toString(groupId) : null;
        requestUserToken(groupIdStr);
    }

    private void requestUserToken(String groupIdStr) {

        disposables.add(ServiceRegistry.getInstance()
                .myQrCodeService
                .getUserToken(groupIdStr == null ? "" : groupIdStr)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<UserTokenResultDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showRetryButton();
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<UserTokenResultDTO>> response) {
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isResponseOK() && response.body().isDataValid()) {
                            // The token is saved before startPolling runs, because startPolling
                            // reads it and would otherwise refresh again.
                            userToken = response.body().getData();
                            view.showQrCode(response.body().getData().getCardQRCodeUrl(),
                                    response.body().getData().getCardQRCodeImage());
                            // The first poll runs at once rather than after the one-second delay.
                            startPolling();
                        }else {
                            view.showRetryButton();
                        }
                    }
                }));
    }


    private void pollUserStatus(String token) {
        disposables.add(ServiceRegistry.getInstance()
                .myQrCodeService
                .pollUserStatus(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<UserStatusResultDTO>>>() {

                    @Override
                    public void onError(Throwable e) {
                        retryPoll();
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<UserStatusResultDTO>> response) {
                        try {
                            // Data validity is checked before the response status, so an invalid
                            // body is simply retried, while a valid but non-OK body is examined
                            // for its error code.
                            if (response.isSuccessful() && response.body() != null
                                   && response.body().isDataValid()) {
                                if (response.body().isResponseOK()){

                                     // The action of the polled user data selects the next step.
                                     // Only Start, Waiting and an unknown action keep the polling
                                     // loop going by themselves.
                                     switch (response.body().getData().getPollingUserData().getAction()){
                                         case Start:

                                             LogUtils.logObject("開始, 間隔一秒刷新");
                                             view.showStoreStatus(response.body().getData().getStoreName(),
                                                     response.body().getData().getUserServiceInfo());
                                             pollRetryCount = 0;
                                             schedulePoll();
                                             break;

                                         case Waiting:

                                             LogUtils.logObject("等待中, 間隔一秒刷新"); //不停止 progress
                                             pollRetryCount = 0;
                                             schedulePoll();
                                             break;

                                         case Complete:

                                             LogUtils.logObject("寄杯使用完成");
                                             // No poll is scheduled, so polling ends here, and the
                                             // view moves to the success page with the current
                                             // token.
                                             view.showPaymentComplete(response.body().getData(), userToken.getToken());
                                             userCardId = response.body().getData().getPollingUserData().getUserCardId();
                                             break;

                                         // Polling stops here. It resumes after
                                         // acceptMembership succeeds or through the retry button.
                                         case Agree:

                                             LogUtils.logObject("顯示同意條款");
                                             showAgreement();
                                             break;

                                         // A failed transaction and an expired token are handled
                                         // alike. refreshLoginToken removes any posted poll, and a
                                         // successful refresh restarts polling with the new token.
                                         case TransactionFail:
                                         case TokenExpired:

                                             LogUtils.logObject("交易失敗 或 token 到期");
                                             refreshLoginToken();
                                             break;

                                         default:

                                             LogUtils.logObject("未定義的狀態");
                                             retryPoll();
                                             break;

                                     }
                                }else {
                                    //Response Ok 失敗的狀況
                                    int code = response.body().getCode();
                                    // After these codes the retried startPolling finds no token
                                    // and goes to retryRefresh, so the next attempt fetches a new
                                    // token instead of polling.
                                    if (code == 1100 || code == 1110 || code == 1120) {
                                        userToken = null;
                                    }
                                    retryPoll();
                                }

                            }else{
                                retryPoll();
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }));

    }

    private void startPolling() {

        // A missing token goes through the limited token-refresh retries rather than a poll.
        if (userToken==null) {
            LogUtils.logObject("no token data, refresh token");
            retryRefresh();
        }
        else {
            LogUtils.logObject("開始輪詢");
            pollUserStatus(userToken.getToken());
        }
    }

    private void retryPoll() {

        // The post-increment allows 5 scheduled retries. On the 6th failure the retry button shows
        // and the count resets. A successful Start or Waiting poll also resets it.
        if (pollRetryCount++ < 5) {
            schedulePoll();
        }
        else {
            pollRetryCount = 0;
            view.showRetryButton();
        }
    }

    private void retryRefresh() {

        // The same limit of 5 scheduled retries applies to token refreshes, and this count is
        // reset only at the limit.
        if (refreshRetryCount++ < 5) {
            scheduleRefreshToken();
        }
        else {
            refreshRetryCount = 0;
            view.showRetryButton();
        }
    }

    /**
     * When the card is accepted, polling resumes after one second. Any failure shows the retry
     * button instead.
     */
    private void acceptMembershipCard(String token) {
        disposables.add(ServiceRegistry.getInstance()
                .myQrCodeService
                .acceptMemberShipCard(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showRetryButton();
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> response) {
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isResponseOK()) {
                            schedulePoll();
                        } else {
                            view.showRetryButton();
                        }
                    }
                }));

    }


    @Override
    public void acceptMembership() {
        try
        {
            view.onResult("", false);
            acceptMembershipCard(userToken.getToken());
        }
        catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void retryPolling() {
        view.hideMask();
        if (handler!=null)
            handler.post(pollTask);
    }

    @Override
    public void onDialogCancel() {
        view.goBack();
    }

    @Override
    public void onComplete() {

        stopped = true;
        if (handler!=null)
            cancelPoll();

        handler = null;
        disposables.clear();
    }

    @Override
    public void refreshToken() {
        refreshLoginToken();
    }
}
