/*
 * Drives the forgot-password screen where the user picks email or phone recovery and submits.
 * initialize fills the observable fields, the toggle methods keep selectedOption at EMAIL_CHECKED,
 * PHONE_CHECKED or 0, and onSendClicked branches on that value into one of two account-service
 * requests. Each request disables the button and shows a non-cancelable loading message, then on
 * the main thread hides it, re-enables the button and posts a success message or an ErrorMsg to
 * messageEvent. The phone path also stores the returned send count and mobile number, which
 * showMobileAuthCode later reads.
 */
package com.cysario.fly.member.login.forgotpasswordselect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cysario.fly.app.network.retrofit.ServiceRegistry
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse
import com.cysario.fly.app.utility.AnalyticsTracker
import com.cysario.fly.app.utility.FlyTextUtils
import com.cysario.fly.common2.SingleEventLiveData
import com.cysario.fly.member.login.forgotpasswordselect.ForgotPasswordSelectContract.Companion.EMAIL_CHECKED
import com.cysario.fly.member.login.forgotpasswordselect.ForgotPasswordSelectContract.Companion.PHONE_CHECKED
import com.cysario.fly.member.mobileregistration.model.SmsSendResult
import com.teldebex.e7plife.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class ForgotPasswordSelectViewModel : ViewModel(), ForgotPasswordSelectContract {

    /**
     * Event streams the view observes; the MutableLiveData fields below hold screen state, and
     * account is the identifier sent to both requests.
     */
    val selectionEvent = SingleEventLiveData<ForgotPasswordSelectContract.SelectionEvent>()
    val buttonEnabled = SingleEventLiveData<Boolean>()
    val optionEnable = SingleEventLiveData<ForgotPasswordSelectContract.OptionEnable>()
    val authCodeEvent = SingleEventLiveData<ForgotPasswordSelectContract.AuthCodeEvent>()
    val messageEvent = SingleEventLiveData<ForgotPasswordSelectContract.UiMessage>()

    val account = MutableLiveData<String>()
    val email = MutableLiveData<String>()
    val emailEnabled = MutableLiveData<Boolean>()
    val phone = MutableLiveData<String>()
    val phoneEnabled = MutableLiveData<Boolean>()
    val selectedOption = MutableLiveData<Int>()
    /**
     * Unset until a phone request returns data; showMobileAuthCode depends on it.
     */
    val sendCount = MutableLiveData<Int>()

    /**
     * Holds both request subscriptions so onCleared can dispose any still in flight.
     */
    private val disposables = CompositeDisposable()

    /**
     * Null email or phone text falls back to a placeholder resource string, so the fields always
     * show something; the enable flags are also published together as one OptionEnable event.
     */
    fun initialize(uid: String?, mailEnable: Boolean, emailText: String?, phoneEnable: Boolean, phoneText: String?) {
        account.value = uid
        email.value = emailText ?: FlyTextUtils.getResourceString(R.string.login_forgot_pw_select_email)
        emailEnabled.value = mailEnable
        phone.value = phoneText ?: FlyTextUtils.getResourceString(R.string.login_forgot_pw_select_phone)
        phoneEnabled.value = phoneEnable

        optionEnable.value = ForgotPasswordSelectContract.OptionEnable(mailEnable, phoneEnable)
    }

    fun onSendClicked() {
        // A null or 0 selection, as after initialize or after toggling an option off, reaches the
        // else branch and only reports an error.
        when (selectedOption.value) {
            PHONE_CHECKED -> {
                // Both valid branches log the same analytics event with label value "true"; the
                // else branch logs "false".
                AnalyticsTracker.sendEventWithParam(
                    "忘記密碼",
                    "點擊送出",
                    "label",
                    "true"
                )
                requestPhoneVerification()
            }
            EMAIL_CHECKED -> {
                AnalyticsTracker.sendEventWithParam(
                    "忘記密碼",
                    "點擊送出",
                    "label",
                    "true"
                )
                requestEmailVerification()
            }
            else -> {
                AnalyticsTracker.sendEventWithParam(
                    "忘記密碼",
                    "點擊送出",
                    "label",
                    "false"
                )
                messageEvent.value = ForgotPasswordSelectContract.UiMessage.ErrorMsg(
                    FlyTextUtils.getResourceString(R.string.error), "NO Select Email or Phone"
                )
            }
        }
    }

    fun toggleEmailSelection() {
        // Taps on a disabled option are ignored; otherwise a tap selects email, replacing any
        // phone selection, or deselects it if already selected. Example: PHONE_CHECKED followed by
        // this call gives EMAIL_CHECKED.
        if (emailEnabled.value == true) {
            if (selectedOption.value != EMAIL_CHECKED) {
                selectedOption.value = EMAIL_CHECKED
                selectionEvent.value = ForgotPasswordSelectContract.SelectionEvent.EmailSelection
            } else {
                selectedOption.value = 0
                selectionEvent.value = ForgotPasswordSelectContract.SelectionEvent.NoSelection
            }
        }
    }

    fun togglePhoneSelection() {
        // Mirror of toggleEmailSelection for phone, with the same one-at-a-time rule.
        if (phoneEnabled.value == true) {
            if (selectedOption.value != PHONE_CHECKED) {
                selectedOption.value = PHONE_CHECKED
                selectionEvent.value = ForgotPasswordSelectContract.SelectionEvent.PhoneSelection
            } else {
                selectedOption.value = 0
                selectionEvent.value = ForgotPasswordSelectContract.SelectionEvent.NoSelection
            }
        }
    }

    fun showAuthCodeInput() {
        authCodeEvent.value = ForgotPasswordSelectContract.AuthCodeEvent.ShowEmailAuthCode
    }

    /**
     * account.value here is the mobile number stored by requestPhoneVerification when data came
     * back, not necessarily the uid from initialize; sendCount must already be set, or the !!
     * throws NullPointerException.
     */
    fun showMobileAuthCode() {
        authCodeEvent.value =
            ForgotPasswordSelectContract.AuthCodeEvent.ShowMobileAuthCode(account.value, sendCount.value!!)
    }

    private fun requestEmailVerification() {
        // Disabling the button first blocks a second submit while this request is pending.
        buttonEnabled.value = false
        messageEvent.value = ForgotPasswordSelectContract.UiMessage.LoadingMsg(
            FlyTextUtils.getResourceString(R.string.api_plz_wait),
            cancelable = false,
            isShow = true
        )

        // subscribeOn moves the network call to the io scheduler regardless of its place in the
        // chain, and observeOn delivers both callbacks on the main thread, where setting LiveData
        // values is required.
        disposables.add(ServiceRegistry.getInstance().accountService
            .forgotPassword(account.value)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<Response<WebApiCmdResponse<*>>>() {
                override fun onSuccess(response: Response<WebApiCmdResponse<*>>) {
                    // The loading message is hidden before the outcome is posted, so the view sees
                    // the dismissal first.
                    messageEvent.value = ForgotPasswordSelectContract.UiMessage.LoadingMsg("", false, false)
                    buttonEnabled.value = true
                    // A body that is present but not OK reports the server message with both HTTP
                    // and body codes; a null body, as for an HTTP error response, falls back to
                    // the HTTP status message with no body code.
                    response.body()?.let {
                        if (it.isResponseOK) {
                            // Carries the displayed email text, which may be the placeholder
                            // string if initialize got none.
                            messageEvent.value = ForgotPasswordSelectContract.UiMessage.SendEmailLink(email.value)
                        } else {
                            messageEvent.value = ForgotPasswordSelectContract.UiMessage.ErrorMsg(
                                FlyTextUtils.getResourceString(R.string.error),
                                FlyTextUtils.withNetworkCode(it.message, response.code(), it.code)
                            )
                        }
                    } ?: kotlin.run {
                        messageEvent.value = ForgotPasswordSelectContract.UiMessage.ErrorMsg(
                            FlyTextUtils.getResourceString(R.string.error),
                            FlyTextUtils.withNetworkCode(response.message(), response.code(), null)
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    buttonEnabled.value = true
                    // Transport failures such as no connection arrive here instead of onSuccess;
                    // the error text is the exception message, which may be null.
                    messageEvent.value = ForgotPasswordSelectContract.UiMessage.LoadingMsg("", false, false)
                    messageEvent.value =
                        ForgotPasswordSelectContract.UiMessage.ErrorMsg(FlyTextUtils.getResourceString(R.string.error), e.message)
                }
            }))
    }

    private fun requestPhoneVerification() {
        buttonEnabled.value = false
        messageEvent.value = ForgotPasswordSelectContract.UiMessage.LoadingMsg(
            FlyTextUtils.getResourceString(R.string.api_plz_wait),
            cancelable = false,
            isShow = true
        )

        disposables.add(ServiceRegistry.getInstance().accountService
            .sendMobileForgotPasswordAuthCode(account.value)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<Response<WebApiCmdResponse<SmsSendResult>>>() {
                override fun onSuccess(response: Response<WebApiCmdResponse<SmsSendResult>>) {
                    messageEvent.value = ForgotPasswordSelectContract.UiMessage.LoadingMsg("", false, false)
                    buttonEnabled.value = true
                    // data is applied before isResponseOK is checked, so even a rejected response
                    // can update sendCount and overwrite account with the returned mobile number.
                    response.body()?.let {
                        it.data?.let { it1 ->
                            sendCount.value = it1.sendCount
                            account.value = it1.mobile
                        }
                        if (it.isResponseOK) {
                            // Success carries no payload; the send count and mobile number are
                            // read later from sendCount and account.
                            messageEvent.value = ForgotPasswordSelectContract.UiMessage.Success
                        } else {
                            messageEvent.value = ForgotPasswordSelectContract.UiMessage.ErrorMsg(
                                FlyTextUtils.getResourceString(R.string.error),
                                FlyTextUtils.withNetworkCode(it.message, response.code(), it.code)
                            )
                        }
                    } ?: kotlin.run {
                        messageEvent.value = ForgotPasswordSelectContract.UiMessage.ErrorMsg(
                            FlyTextUtils.getResourceString(R.string.error),
                            FlyTextUtils.withNetworkCode(response.message(), response.code(), null)
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    buttonEnabled.value = true
                    messageEvent.value = ForgotPasswordSelectContract.UiMessage.LoadingMsg("", false, false)
                    messageEvent.value =
                        ForgotPasswordSelectContract.UiMessage.ErrorMsg(FlyTextUtils.getResourceString(R.string.error), e.message)
                }
            }))
    }

    override fun onCleared() {
        // clear disposes pending requests so their callbacks cannot post to this ViewModel after
        // it is cleared.
        disposables.clear()
        super.onCleared()
    }
}
