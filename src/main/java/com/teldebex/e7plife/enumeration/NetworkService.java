package com.teldebex.e7plife.enumeration;

/**
 * The old member service calls, by name: which login or registration a request stands for
 * (AccountLoginHelper.login, RegistExternal, RegistActivity).
 */
public class NetworkService {
    public enum MemberService {
        LoginByContact, LoginByPez, RegisterCity, RegisterExternalMember, RegisterNewMember
    }
}
