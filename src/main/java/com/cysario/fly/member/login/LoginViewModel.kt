/*
 * Holds login state for LoginController. The emit methods post PageState events that the
 * controller turns into navigation, while the Facebook and Line methods call the account service
 * and report through four LiveData streams. A reply is handled on the main thread: it hides the
 * loading indicator, stores the data in MemberManager and then posts success, a binding
 * confirmation or an error dialog. A failed request or an empty body becomes an api_login_failed
 * message on errorLiveData, which the controller shows as a toast.
 */
package com.cysario.fly.member.login

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.cysario.fly.app.FlyApp
import com.cysario.fly.app.network.retrofit.ServiceRegistry
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse
import com.cysario.fly.app.utility.LogUtils
import com.cysario.fly.app.utility.SystemUtility
import com.cysario.fly.common2.ResourceProvider
import com.cysario.fly.common2.SingleEventLiveData
import com.cysario.fly.fcm.FcmRegistrar
import com.cysario.fly.member.login.model.LoginDTO
import com.cysario.fly.session.MemberManager
import com.teldebex.e7plife.R
import retrofit2.Response

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Null only if the application context is null; then failed requests post no error message at
     * all.
     */
    private val resourceHelper: ResourceProvider?
    private val applicationContext: Context?

    val stateLiveData = SingleEventLiveData<UiMessage>()
    val errorLiveData = SingleEventLiveData<String>()
    /**
     * Holds the login type; this class posts only "Facebook" and "Line".
     */
    val loginSuccessLiveData = SingleEventLiveData<String>()
    /**
     * Navigation requests; each emit method sets exactly one PageState.
     */
    val eventLiveData = SingleEventLiveData<PageState>()

    init {
        applicationContext = application.applicationContext
        resourceHelper = applicationContext?.run { ResourceProvider(this) }
    }

    fun emitForgotPassword() {
        eventLiveData.setValue(PageState.ForgotPassword)
    }

    // 首頁登入模式
    fun emitMainLogin() {
        eventLiveData.setValue(PageState.LoginOption)
    }

    // 手機註冊
    fun emitMobileRegister() {
        eventLiveData.setValue(PageState.MobileRegister)
    }

    // 登入 17life
    fun emitLoginByE7() {
        LogUtils.logAndRecordError("loginByE7")
        eventLiveData.setValue(PageState.LoginE7)
    }

    // 登入Facebook
    fun emitFacebookLogin() {
        eventLiveData.setValue(PageState.LoginFacebook)
    }

    // 登入Line
    fun emitLineLogin() {
        eventLiveData.setValue(PageState.LoginLine)
    }

    // 登入 PayEasy
    fun emitPezLogin() {
        eventLiveData.setValue(PageState.LoginPez)
    }

    fun postLoginSuccess(type: String) {
        loginSuccessLiveData.setValue(type)
    }

    fun loginWithFacebook(oauthToken: String) {
        // The device id from SystemUtility is sent with the token in each login request.
        val deviceId = SystemUtility.getDeviceId2(FlyApp.getInstance())

        // The request runs on the io scheduler and the observer on the main thread whatever the
        // order of subscribeOn and observeOn, so every setValue below happens on the main thread.
        ServiceRegistry
            .getInstance()
            .accountService
            .fbLogin(deviceId, oauthToken)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(object :
                io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
                override fun onError(e: Throwable) {
                    // Hides the loading indicator first, so the controller calls activity.onCancel
                    // before showing the error toast.
                    stateLiveData.setValue(UiMessage.LoadingMsg("", false, false))
                    resourceHelper?.also {
                        errorLiveData.setValue(it.getString(R.string.api_login_failed))
                    }
                }

                override fun onSuccess(response: Response<WebServiceCmdResponse<LoginDTO>>) {
                    stateLiveData.setValue(UiMessage.LoadingMsg("", false, false))

                    // processLoginData runs before the branch, so MemberManager holds the reply
                    // even when the outcome is a binding prompt or an error.
                    response
                        .body()
                        ?.data
                        ?.also { loginData ->
                            MemberManager.getInstance()
                                .processLoginData(loginData)

                            // Checked in order, so isLoginSuccess wins if both flags are set; any
                            // other reply shows its replyMessage in a dialog.
                            when {
                                loginData.isLoginSuccess -> {
                                    // Notifications are enabled only after a successful login.
                                    FcmRegistrar().enableNotice()
                                    postLoginSuccess("Facebook")
                                }
                                loginData.isMemberLinkNotExist -> {
                                    // The Facebook token itself becomes the PageConfirm account,
                                    // which the controller hands to BindingCheckActivity.
                                    eventLiveData.setValue(PageState.PageConfirm(oauthToken, "Facebook"))
                                }
                                else -> {
                                    stateLiveData.setValue(
                                        UiMessage.ErrorMsg(
                                            android.R.drawable.ic_dialog_alert,
                                            R.string.login_error_title,
                                            loginData.replyMessage,
                                            R.string.dialog_ok_confirm
                                        )
                                    )
                                }
                            }
                        }
                        ?: resourceHelper?.also {
                            // Reached when the body or its data is null.
                            errorLiveData.setValue(it.getString(R.string.api_login_failed))
                        }


                }
            })
    }

    /**
     * Same flow as loginWithFacebook with "Line" as the type; the token is the Line access token
     * read in LoginController.onActivityResult.
     */
    fun loginWithLine(oauthToken: String) {
        val deviceId = SystemUtility.getDeviceId2(FlyApp.getInstance())

        ServiceRegistry
            .getInstance()
            .accountService
            .lineLogin(deviceId, oauthToken)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object :
                io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
                override fun onError(e: Throwable) {
                    stateLiveData.setValue(UiMessage.LoadingMsg("", false, false))
                    resourceHelper?.also {
                        errorLiveData.setValue(it.getString(R.string.api_login_failed))
                    }
                }

                override fun onSuccess(response: Response<WebServiceCmdResponse<LoginDTO>>) {
                    stateLiveData.setValue(UiMessage.LoadingMsg("", false, false))

                    response
                        .body()
                        ?.data
                        ?.also { loginData ->
                            MemberManager
                                .getInstance()
                                .processLoginData(loginData)

                            when {
                                loginData.isLoginSuccess -> {
                                    FcmRegistrar().enableNotice()
                                    postLoginSuccess("Line")
                                }
                                loginData.isMemberLinkNotExist -> {
                                    eventLiveData.setValue(PageState.PageConfirm(oauthToken, "Line"))
                                }
                                else -> {
                                    stateLiveData.setValue(
                                        UiMessage.ErrorMsg(
                                            android.R.drawable.ic_dialog_alert,
                                            R.string.login_error_title,
                                            loginData.replyMessage,
                                            R.string.dialog_ok_confirm
                                        )
                                    )
                                }
                            }
                        }
                    ?: resourceHelper?.also {
                    errorLiveData.setValue(it.getString(R.string.api_login_failed))
                }
                }
            })
    }
}
