/*
 * LoadingMsg shows or hides the progress dialog according to isShow; ErrorMsg holds the alert
 * text, and null shows nothing.
 */
package com.cysario.fly.member.login.forgotpassword

sealed class ForgotPasswordState {
    data class LoadingMsg(
        val msgText: String,
        val cancelable: Boolean,
        val isShow: Boolean,
    ) : ForgotPasswordState()

    data class ErrorMsg(val msgText: String?) : ForgotPasswordState()
}
