/*
 * Maps the numeric reply type of a login reply to named outcomes, with OtherError for anything
 * else.
 */
package com.cysario.fly.member.login.model;

public enum LoginResult {
    OtherError(-1),
    Success(0),
    AccountNotExists(1),
    AccountIsLockedOut(2),
    MemberLinkNotExist(3),
    TicketSignInError(4),
    RegisterError(5),
    EmailInactive(6),
    LinkErrorEmailExists(7); //註冊信箱但信箱之前已被註冊過。

    private int value;

    LoginResult(int value) {
        this.value = value;
    }

    private int getValue() {
        return value;
    }

    /**
     * Scans the constants in order. fromValue(3) gives MemberLinkNotExist; both -1 and any unknown
     * number such as 42 give OtherError.
     */
    public static LoginResult fromValue(int value) {
        for (LoginResult item : values()) {
            if (item.getValue() == value) {
                return item;
            }
        }

        return OtherError;
    }

    public boolean isSuccess() {
        // True only for Success, value 0.
        return this.equals(Success);
    }
}
