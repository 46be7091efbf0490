package com.teldebex.e7plife.enumeration;

public final class MemberConfig {

    /** Whether a member is logged in, as the old screens ask AccountLoginHelper. */
    public enum LoginStatus {
        NotYet, LoggedIn
    }
}
