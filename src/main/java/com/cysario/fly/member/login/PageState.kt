/*
 * Lists the pages and login methods the login flow can be in; every case is a singleton object
 * except PageConfirm.
 */
package com.cysario.fly.member.login

sealed class PageState {
    object PageLogin : PageState()
    object PageRegister : PageState()
    object PageForgetPassword : PageState()
    object PageMobileRegister : PageState()
    object PageSetPassword : PageState()
    object PageBindingAccount : PageState()
    object PageRegisterComplete : PageState()
    object LoginFacebook : PageState()
    object LoginLine : PageState()
    object LoginE7 : PageState()
    object LoginOption : PageState()
    object ForgotPassword : PageState()
    object LoginPez : PageState()
    object MobileRegister : PageState()
    /**
     * Mutable fields hold the account and its type for a confirmation page.
     */
    data class PageConfirm(var account: String?, var type: String?) : PageState()
}
