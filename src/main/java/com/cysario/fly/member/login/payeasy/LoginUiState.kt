/*
 * Describes the states a login dialog can be in: input errors and account errors carry resource
 * ids, server errors carry text, and the loading state shows or hides a progress dialog. Each
 * class hand-writes value equality, hashing and toString, so two states with the same fields
 * compare equal.
 */
package com.cysario.fly.member.login.payeasy

sealed class LoginUiState {

    class InputEmptyState(
        val iconRes: Int,
        val titleRes: Int,
        val msgRes: Int,
        val okTextRes: Int
    ) : LoginUiState() {
        /**
         * The type check means an InputEmptyState never equals a WrongPasswordState even when all
         * four ids match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InputEmptyState) return false
            return iconRes == other.iconRes &&
                    titleRes == other.titleRes &&
                    msgRes == other.msgRes &&
                    okTextRes == other.okTextRes
        }

        /**
         * Combines fields with the factor 31; for ids 1, 2, 3, 4 this gives 33, then 1026, then
         * 31810.
         */
        override fun hashCode(): Int {
            var result = iconRes
            result = 31 * result + titleRes
            result = 31 * result + msgRes
            result = 31 * result + okTextRes
            return result
        }

        /**
         * The ok button id is printed under the label strOkId.
         */
        override fun toString(): String =
            "InputEmpty(iconRes=$iconRes, titleRes=$titleRes, msgRes=$msgRes, strOkId=$okTextRes)"
    }

    class WrongPasswordState(
        val iconRes: Int,
        val titleRes: Int,
        val msgRes: Int,
        val okTextRes: Int
    ) : LoginUiState() {
        /**
         * Delegates to the main constructor with every id set to 0.
         */
        protected constructor() : this(0, 0, 0, 0)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WrongPasswordState) return false
            return iconRes == other.iconRes &&
                    titleRes == other.titleRes &&
                    msgRes == other.msgRes &&
                    okTextRes == other.okTextRes
        }

        override fun hashCode(): Int {
            var result = iconRes
            result = 31 * result + titleRes
            result = 31 * result + msgRes
            result = 31 * result + okTextRes
            return result
        }

        override fun toString(): String =
            "WrongPassword(iconRes=$iconRes, titleRes=$titleRes, msgRes=$msgRes, strOkId=$okTextRes)"
    }

    class ErrorMsgState(
        val iconRes: Int,
        val titleRes: Int,
        val msgText: String?,
        val okTextRes: Int
    ) : LoginUiState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ErrorMsgState) return false
            return iconRes == other.iconRes &&
                    titleRes == other.titleRes &&
                    msgText == other.msgText &&
                    okTextRes == other.okTextRes
        }

        override fun hashCode(): Int {
            var result = iconRes
            result = 31 * result + titleRes
            // A null message adds 0, so it hashes like a string whose hash is 0.
            result = 31 * result + (msgText?.hashCode() ?: 0)
            result = 31 * result + okTextRes
            return result
        }

        override fun toString(): String =
            "ErrorMsg(iconRes=$iconRes, titleRes=$titleRes, msgText=$msgText, strOkId=$okTextRes)"
    }

    /**
     * isShow false dismisses the dialog; the view model posts it with empty text and both flags
     * false after each reply.
     */
    class LoadingMsgState(
        val msgText: String,
        val isCancelable: Boolean,
        val isShow: Boolean
    ) : LoginUiState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LoadingMsgState) return false
            return msgText == other.msgText &&
                    isCancelable == other.isCancelable &&
                    isShow == other.isShow
        }

        override fun hashCode(): Int {
            var result = msgText.hashCode()
            // Booleans enter the hash as 1 or 0.
            result = 31 * result + (if (isCancelable) 1 else 0)
            result = 31 * result + (if (isShow) 1 else 0)
            return result
        }

        override fun toString(): String =
            "LoadingMsg(msgText=$msgText, cancelable=$isCancelable, isShow=$isShow)"
    }
}
