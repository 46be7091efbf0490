package com.teldebex.e7plife.enumeration;

/** Whether a member is logged in, as the old screens ask AccountLoginHelper. */
public enum MemberConfig$LoginStatus {
    NotYet, LoggedIn
}
