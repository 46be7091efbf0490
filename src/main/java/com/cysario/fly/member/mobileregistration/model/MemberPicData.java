/*
 * Gson-mapped holder for the MemberPic field of an avatar upload reply, which
 * RegisterFormPresenter stores as the profile image path.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.google.gson.annotations.SerializedName;

public class MemberPicData {
    @SerializedName("MemberPic")
    private String memberPic;

    public String getMemberPic() {
        return memberPic;
    }
}
