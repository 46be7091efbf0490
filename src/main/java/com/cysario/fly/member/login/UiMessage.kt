/*
 * Describes UI messages: a loading indicator with text and cancel/show flags, or an error dialog
 * built from resource ids.
 */
package com.cysario.fly.member.login

sealed class UiMessage {
    data class LoadingMsg(
        var msgText: String,
        var cancelable: Boolean,
        var isShow: Boolean
    ) : UiMessage()

    data class ErrorMsg(
        var iconRes: Int,
        var titleRes: Int,
        var msgText: String?,
        var strOkId: Int
    ) : UiMessage()
}
