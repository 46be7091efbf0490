package com.teldebex.e7plife.enumeration;

/**
 * The old member service calls, by name: which login or registration a request stands for
 * (AccountLoginHelper.login, RegistExternal, RegistActivity).
 */
public class NetworkService {
    public enum MemberService {
        LoginByContact, LoginByPez, RegisterCity, RegisterExternalMember, RegisterNewMember
    }

    /** The old voucher-event calls (CouponServiceTask): collect or drop a favorite, use a voucher. */
    public enum CouponService {
        SetFavorite, UseCoupon
    }
}
