/*
 * Drives a login dialog by validating the typed account and password, calling the account service,
 * and reporting each outcome through observable fields that a view observes. The login method
 * checks input first and posts an error state at once; only valid input shows a loading state and
 * starts performLogin. The network reply then hides the loading state and posts a navigation
 * target, an inactive-email event, an error dialog state or a toast. Pending requests are held in
 * one composite and dropped in onCleared.
 */
package com.cysario.fly.member.login.dialog

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.cysario.fly.app.FlyApp
import com.cysario.fly.app.network.retrofit.ServiceRegistry
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse
import com.cysario.fly.app.utility.AnalyticsTracker
import com.cysario.fly.app.utility.LogUtils
import com.cysario.fly.app.utility.SystemUtility
import com.cysario.fly.common2.ResourceProvider
import com.cysario.fly.common2.SingleEventLiveData
import com.cysario.fly.fcm.FcmRegistrar
import com.cysario.fly.member.login.PageState
import com.cysario.fly.member.login.model.LoginDTO
import com.cysario.fly.member.login.model.LoginResult
import com.cysario.fly.member.login.payeasy.LoginUiState
import com.cysario.fly.session.MemberManager
import com.teldebex.e7plife.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class AccountLoginViewModel(application: Application) : AndroidViewModel(application) {

    val loginState = SingleEventLiveData<LoginUiState>()
    val toastMessage = SingleEventLiveData<String>()
    val passwordVisible = SingleEventLiveData<Boolean>()
    val loading = SingleEventLiveData<Boolean>()
    val navigationTarget = SingleEventLiveData<String>()
    val emailInactiveEvent = SingleEventLiveData<PageState>()

    /**
     * Both inputs start as empty strings from init, so observers never see null before the user
     * types.
     */
    val email = MutableLiveData<String>()
    val password = MutableLiveData<String>()

    /**
     * The application context is used only to build stringResolver; every message that needs it is
     * skipped while it is null.
     */
    private var context: Context? = application.applicationContext
    private var stringResolver: ResourceProvider? = null

    private val disposables = CompositeDisposable()

    init {
        stringResolver = context?.let { ResourceProvider(it) }
        email.setValue("")
        password.setValue("")
    }

    fun clearEmail() {
        email.setValue("")
    }

    /**
     * Must run on the main thread because it calls setValue; any exception is logged and
     * swallowed, so a failure posts nothing.
     */
    fun login(account: String?, pwd: String?) {
        try {
            val state = if (account.isNullOrEmpty() || pwd.isNullOrEmpty()) {
                AnalyticsTracker.sendEventWithParam("登入", "點擊登入", "label", "false")
                // Null or empty input never reaches the format checks or the network.
                LoginUiState.InputEmptyState(
                    android.R.drawable.ic_dialog_alert,
                    R.string.login_error_title,
                    R.string.login_input_error,
                    R.string.ok
                )
            } else if (!Regex("^[a-zA-Z0-9_%+-][a-zA-Z0-9._%+-]+@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\." +
                        "[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]\$").matches(account) &&
                !Regex("^09[0-9]{8}$").matches(account)
            ) {
                // The account must be an e-mail address or a mobile number starting with 09
                AnalyticsTracker.sendEventWithParam("登入", "點擊登入", "label", "false")
                // This state reports a badly formed account, not a password the server rejected.
                LoginUiState.WrongPasswordState(
                    android.R.drawable.ic_dialog_alert,
                    R.string.login_error_title,
                    R.string.login_wrong_account,
                    R.string.dialog_ok_confirm
                )
            } else {
                AnalyticsTracker.sendEventWithParam("登入", "點擊登入", "label", "true")
                loading.setValue(false)
                // Shows a loading dialog that the user cannot cancel.
                stringResolver?.let { loginState.setValue(LoginUiState.LoadingMsgState(it.getString(R.string.api_plz_wait), false, true)) }
                // Both values are non-null here because the first branch caught null input; the
                // return skips posting a state at the end.
                performLogin(account!!, pwd!!)
                return
            }
            loginState.setValue(state)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    private fun performLogin(account: String, pwd: String) {
        val serviceRegistry = ServiceRegistry.getInstance()
        val service = serviceRegistry.accountService
        val deviceId = SystemUtility.getDeviceId2(FlyApp.getInstance())

        // The request runs on the io scheduler and delivers to the main thread, so the callbacks
        // may call setValue directly.
        disposables.add(service.contactLogin(deviceId, account, pwd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
                override fun onError(e: Throwable) {
                    // Hides the loading dialog, mirroring the state posted by login.
                    loginState.setValue(LoginUiState.LoadingMsgState("", false, false))
                    stringResolver?.let { toastMessage.setValue(it.getString(R.string.api_login_failed)) }
                }

                override fun onSuccess(response: Response<WebServiceCmdResponse<LoginDTO>>) {
                    loginState.setValue(LoginUiState.LoadingMsgState("", false, false))
                    // Retrofit gives a null body for non-2xx responses, so an HTTP error falls
                    // through to the failure toast below.
                    val responseBody = response.body()
                    val loginData = responseBody?.data
                    if (loginData != null) {
                        // Login data goes to the member manager before the result is checked, so
                        // it sees failed replies too.
                        MemberManager.getInstance().processLoginData(loginData)
                        if (loginData.isLoginSuccess) {
                            FcmRegistrar().enableNotice()
                            // Only this branch turns on notices and posts a navigation target.
                            navigateTo("17life")
                        } else if (LoginResult.EmailInactive == loginData.loginResult) {
                            // The account typed by the user is carried into the confirm page
                            // state.
                            emailInactiveEvent.setValue(PageState.PageConfirm(account, "17life"))
                        } else {
                            // Any other result shows the server's own reply text in an error
                            // dialog.
                            loginState.setValue(
                                LoginUiState.ErrorMsgState(
                                    android.R.drawable.ic_dialog_alert,
                                    R.string.login_error_title,
                                    loginData.replyMessage,
                                    R.string.dialog_ok_confirm
                                )
                            )
                        }
                    } else {
                        stringResolver?.let { toastMessage.setValue(it.getString(R.string.api_login_failed)) }
                    }
                }
            }))
    }

    fun navigateTo(target: String) {
        navigationTarget.setValue(target)
    }

    override fun onCleared() {
        // Disposes an in-flight login so its callbacks do not fire after the view model is gone.
        disposables.clear()
        super.onCleared()
    }

    fun togglePasswordVisibility() {
        // An unset value counts as hidden, so the first toggle makes the password visible.
        val currentVisible = passwordVisible.value == true
        passwordVisible.setValue(!currentVisible)
    }
}
