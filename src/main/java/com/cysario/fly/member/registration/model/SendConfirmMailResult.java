/*
 * Maps integer result codes for sending a confirmation mail to named outcomes.
 */
package com.cysario.fly.member.registration.model;

public enum SendConfirmMailResult {
    NoResponse(-1),
    Success(0),
    EmailError(1),
    NoMemberWithEmail(2),
    MemberAuthInfoNotFound(3),
    EmailAlreadyConfirmed(4);

    SendConfirmMailResult(int val) {
        this.val = val;
    }

    private int val;

    /**
     * Scans every constant for a matching code, so an unknown code such as 9 falls back to
     * NoResponse.
     */
    public static SendConfirmMailResult fromValue(int val) {
        SendConfirmMailResult[] values = values();
        for (SendConfirmMailResult value : values) {
            if (value.val == val) {
                return value;
            }
        }
        return NoResponse;
    }

    public String getMessage() {

        switch (this) {

        }
        return "";
    }
}
