/*
 * Turns view actions into events and states on two SingleEventLiveData streams that the activity
 * observes. submitAccount shows the loading state and asks the account service for forgot-password
 * options. It then hides loading and emits either ShowSelectPage, carrying the email and mobile
 * flags and display values, or an ErrorMsg.
 */
package com.cysario.fly.member.login.forgotpassword

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.cysario.fly.app.network.retrofit.ServiceRegistry
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse
import com.cysario.fly.common2.ResourceProvider
import com.cysario.fly.common2.SingleEventLiveData
import com.cysario.fly.member.login.model.LoginChannelDTO
import com.teldebex.e7plife.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ForgotPasswordViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null only when the application context is null; both failure paths below emit their error
     * only when this is non-null.
     */
    private var repository: ResourceProvider? = application.applicationContext?.let {
        ResourceProvider(
            it
        )
    }
    private val uiState = SingleEventLiveData<ForgotPasswordState>()
    private val events = SingleEventLiveData<ForgotPasswordEvent>()

    fun getUiState(): SingleEventLiveData<ForgotPasswordState> = uiState
    fun getEvents(): SingleEventLiveData<ForgotPasswordEvent> = events

    fun onCustomerServiceClick() {
        events.setValue(ForgotPasswordEvent.DialCustomerServiceEvent)
    }

    fun onClearClick() {
        events.setValue(ForgotPasswordEvent.ClearInputEvent)
    }

    fun onAccountChanged(account: String?) {
        // A null account disables the confirm button; any string, including an empty one, enables
        // it.
        if (account != null) {
            events.setValue(ForgotPasswordEvent.EnableConfirmBtn(true))
        }
        else {
            events.setValue(ForgotPasswordEvent.EnableConfirmBtn(false))
        }
    }

    fun submitAccount(account: String?) {
        if (account != null) {
            // Shows a non-cancelable progress dialog with an empty message before the request
            // starts.
            uiState.setValue(ForgotPasswordState.LoadingMsg("", false, true))

            // The request runs on an io thread and the result comes back on the main thread, where
            // the LiveData values are set.
            ServiceRegistry.getInstance().accountService.getMemberForgotPasswordOptions(account)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<LoginChannelDTO>>>() {
                    override fun onSuccess(response: Response<WebApiCmdResponse<LoginChannelDTO>>) {
                        // Loading is hidden first in both callbacks, so it is gone before any
                        // navigation or error alert appears.
                        uiState.setValue(ForgotPasswordState.LoadingMsg("", false, false))
                        response.body()?.let {
                            // Both checks must pass and data must be non-null to move on;
                            // otherwise the body's message becomes the error text.
                            if (it.isResponseOK() && it.isDataValid) {
                                it.data?.let {
                                    events.setValue(ForgotPasswordEvent.ShowSelectPage(
                                        account,
                                        it.isEmailEnabled,
                                        it.emailDisplay,
                                        it.isMobileEnabled,
                                        it.mobileDisplay
                                    ));
                                } ?: run {
                                    uiState.setValue(ForgotPasswordState.ErrorMsg(it.message))
                                }
                            }
                            else {
                                uiState.setValue(ForgotPasswordState.ErrorMsg(it.message))
                            }
                        } ?: run {
                            // With no parsed body, for example on an HTTP error status, the HTTP
                            // status message is shown instead.
                            repository?.let {
                                uiState.setValue(ForgotPasswordState.ErrorMsg(response.message()))
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        uiState.setValue(ForgotPasswordState.LoadingMsg("", false, false))
                        // A transport or parsing failure shows the localized api_login_failed text
                        // instead of the exception's message.
                        repository?.let {
                            uiState.setValue(ForgotPasswordState.ErrorMsg(it.getString(R.string.api_login_failed)))
                        }
                    }

                })
        }
    }
}
