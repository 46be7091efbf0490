/*
 * Maps numeric login result codes to named outcomes, with Success as the only successful one.
 */
package com.cysario.fly.member.authentication;

public enum LoginResult {

    OtherError(-1),

    Success(0),

    AccountNotExists(1),

    AccountIsLockedOut(2),

    MemberLinkNotExist(3),

    TicketSignInError(4),

    RegisterError(5),

    EmailInactive(6),

    LinkErrorEmailExists(7),

    ;

    private int value;

    LoginResult(int value) {
        this.value = value;
    }

    private int getValue() {
        return value;
    }

    /**
     * Scans the constants in order, so any code not listed, such as 42, maps to OtherError just as
     * -1 does.
     */
    public static LoginResult fromValue(int value) {
        for (LoginResult result : LoginResult.values()) {
            if (result.getValue() == value) {
                return result;
            }
        }

        return OtherError;
    }

    public boolean isSuccess() {
        return this.equals(Success);
    }

}
