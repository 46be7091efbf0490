/*
 * Holds the PayEasy login screen's state and performs the login request for PayEasyLoginFragment,
 * which observes its live data fields. login checks that both inputs are filled; performLogin then
 * calls the account service on an IO thread and handles the reply on the main thread. Every reply
 * first closes the progress dialog. Each outcome is reported through one event field: a dialog
 * state for empty input or a rejected login, a toast message for errors or empty replies, the
 * source name on success, or a page state when the member link does not exist.
 */
package com.cysario.fly.member.login.payeasy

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
import com.cysario.fly.session.MemberManager
import com.teldebex.e7plife.R
import retrofit2.Response

class PayEasyLoginViewModel(application: Application) : AndroidViewModel(application) {
    val dialogState = SingleEventLiveData<LoginUiState>()
    val errorMessage = SingleEventLiveData<String>()
    val passwordVisible = SingleEventLiveData<Boolean>()
    val loading = SingleEventLiveData<Boolean>()
    val loginSource = SingleEventLiveData<String>()
    val linkNotExistEvent = SingleEventLiveData<PageState>()

    /**
     * Both start as empty strings from init, and clearAccount resets the account value.
     */
    private val accountText: MutableLiveData<String> = MutableLiveData()
    private val passwordText: MutableLiveData<String> = MutableLiveData()

    private var context: Context? = null
    /**
     * Turns string ids into toast text; when it is null, the failure toast is skipped.
     */
    private var stringResolver: ResourceProvider? = null

    init {
        context = application.applicationContext
        stringResolver = context?.let { ResourceProvider(it) }
        accountText.setValue("")
        passwordText.setValue("")
    }

    fun clearAccount() {
        accountText.setValue("")
    }

    fun togglePasswordVisible() {
        // A value that was never set counts as hidden, so the first toggle makes the password
        // visible.
        val isVisible = passwordVisible.value == true
        passwordVisible.setValue(!isVisible)
    }

    fun login(account: String?, password:String?) {
        try {
            // Null and empty strings both count as missing, but a password of only spaces passes.
            if (account != null && password != null && account != "" && password != "") {
                AnalyticsTracker.sendEventWithParam("PayEasy", "點擊登入", "label", "true")
                // Posting false here makes the fragment hide the keyboard before the request
                // starts.
                loading.setValue(false)
                performLogin(account, password)
            } else {
                AnalyticsTracker.sendEventWithParam("PayEasy", "點擊登入", "label", "false")
                // This state's OK button makes the fragment select the first empty field.
                dialogState.setValue(LoginUiState.InputEmptyState(android.R.drawable.ic_dialog_alert, R.string.login_error_title, R.string.login_input_error, R.string.ok))
            }
        } catch (ex: Exception) {
            LogUtils.logException(ex)
        }
    }

    private fun performLogin(account: String, password: String) {
        val device = SystemUtility.getDeviceId2(FlyApp.getInstance())
        // subscribeOn moves the network call to an IO thread, and observeOn delivers the callbacks
        // on the main thread, so the setValue calls below run there.
        ServiceRegistry.getInstance().accountService.payeasyLogin(device, account, password)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(object : io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
                override fun onSuccess(response: Response<WebServiceCmdResponse<LoginDTO>>) {
                    dialogState.setValue(LoginUiState.LoadingMsgState("", isShow = false, isCancelable = false))
                    val result = response.body()?.getData()
                    if (result != null) {
                        // Login data is handed to MemberManager before the result is checked, so
                        // this also happens for failed logins.
                        MemberManager.getInstance().processLoginData(result)
                        if (result.isLoginSuccess) {
                            FcmRegistrar().enableNotice()
                            loginSource.setValue("PayEasy")
                        } else {
                            if (result.loginResult == LoginResult.MemberLinkNotExist) {
                                // A missing member link leads to a confirm page that carries the
                                // typed account and the "PayEasy" source, not to an error dialog.
                                linkNotExistEvent.setValue(PageState.PageConfirm(account,"PayEasy"))
                            } else {
                                dialogState.setValue(LoginUiState.ErrorMsgState(android.R.drawable.ic_dialog_alert, R.string.login_error_title, result.replyMessage, R.string.dialog_ok_confirm))
                            }
                        }
                    } else {
                        // A missing body or missing data is shown as the generic login-failure
                        // toast.
                        stringResolver?.let {
                            errorMessage.setValue(it.getString(R.string.api_login_failed))
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // Any error from the request takes the same path: the progress dialog is
                    // closed and the generic failure toast is shown.
                    dialogState.setValue(LoginUiState.LoadingMsgState("", isShow = false, isCancelable = false))
                    stringResolver?.let {
                        errorMessage.setValue(it.getString(R.string.api_login_failed))
                    }
                }
            })
    }
}
