/*
 * Gson-mapped, serializable holder for the login flag and two lists of card groups; both list
 * getters hand back a new empty list when the JSON lacked that field, so callers can iterate
 * without null checks.
 */
package com.cysario.fly.membershipcard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的熟客資料
 */
public class UserMembershipCardListDTO implements Serializable {

    private static final long serialVersionUID = -3986952987892531933L;

    @SerializedName("IsLogin")
    private Boolean isLogin;

    @SerializedName("PromoGroupList")
    private ArrayList<MembershipCardGroupDTO> promoGroupList;

    @SerializedName("UserCardList")
    private ArrayList<MembershipCardGroupDTO> userCardList;

    /**
     * When the field is null, the returned list is a fresh one, so adding to it does not change
     * this object.
     */
    public ArrayList<MembershipCardGroupDTO> getUserCardList() {
        return userCardList == null ? new ArrayList<>() : userCardList;
    }

    public ArrayList<MembershipCardGroupDTO> getPromoGroupList() {
        return promoGroupList == null ? new ArrayList<>() : promoGroupList;
    }

    /**
     * Returns null when the field was absent from the JSON, so unboxing the result into a boolean
     * would throw.
     */
    public Boolean isLogin() {
        return isLogin;
    }
}
