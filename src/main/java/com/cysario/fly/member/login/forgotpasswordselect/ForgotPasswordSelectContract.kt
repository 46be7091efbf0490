/*
 * Shared vocabulary between the forgot-password selection screen and its view model: integer codes
 * for the selected recovery option, plus sealed event and message types the view model emits so
 * the view can branch exhaustively on them.
 */
package com.cysario.fly.member.login.forgotpasswordselect

interface ForgotPasswordSelectContract {

    companion object {
        /**
         * Stored in selectedOption; 0 means nothing is selected.
         */
        const val EMAIL_CHECKED = 11
        const val PHONE_CHECKED = 12
    }

    data class OptionEnable(val isEmailEnable: Boolean, val isPhoneEnable: Boolean)

    sealed class AuthCodeEvent {
        object ShowEmailAuthCode : AuthCodeEvent()
        data class ShowMobileAuthCode(val mobileNumber: String?, val sendCount: Int) : AuthCodeEvent()
    }

    sealed class SelectionEvent {
        object NoSelection : SelectionEvent()
        object EmailSelection : SelectionEvent()
        object PhoneSelection : SelectionEvent()
    }

    sealed class UiMessage {
        data class LoadingMsg(val msgText: String, val cancelable: Boolean, val isShow: Boolean) : UiMessage()
        data class ErrorMsg(val titleText: String?, val msgText: String?) : UiMessage()
        data class SendEmailLink(val email: String?) : UiMessage()
        object Success : UiMessage()
    }
}
