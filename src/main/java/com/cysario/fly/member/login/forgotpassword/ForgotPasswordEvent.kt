/*
 * One-shot commands from the view model to the activity: dialing, clearing the input, toggling the
 * confirm button and opening the select page.
 */
package com.cysario.fly.member.login.forgotpassword

sealed class ForgotPasswordEvent {
    object DialCustomerServiceEvent : ForgotPasswordEvent()
    object ClearInputEvent : ForgotPasswordEvent()
    data class EnableConfirmBtn(val enable: Boolean) : ForgotPasswordEvent()
    data class ShowSelectPage (
        val userInputAccount: String?,
        val isEmailAccount: Boolean,
        val emailAccount: String?,
        val isMobileAccount: Boolean,
        val mobileAccount: String?,
    )
        : ForgotPasswordEvent()
}
