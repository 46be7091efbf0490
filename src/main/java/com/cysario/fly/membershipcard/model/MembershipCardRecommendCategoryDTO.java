/*
 * Gson model of one recommend category: its id, name and default image, plus the cards listed
 * under it. Every field is bound to its JSON key by annotation.
 */
package com.cysario.fly.membershipcard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MembershipCardRecommendCategoryDTO implements Serializable {

    @SerializedName("DefaultImagePath")
    private String DefaultImagePath;

    @SerializedName("Id")
    private int Id;

    /**
     * Read from the same "MembershipCardList" key as MembershipCardGroupListDTO, but here the
     * elements are MembershipCardInfoDTO; the value is null when the key is absent.
     */
    @SerializedName("MembershipCardList")
    private List<MembershipCardInfoDTO> MembershipCardGroupList;

    @SerializedName("Name")
    private String Name;

    public String getDefaultImagePath() {
        return DefaultImagePath;
    }

    public int getId() {
        return Id;
    }

    public List<MembershipCardInfoDTO> getMembershipCardGroupList() {
        return MembershipCardGroupList;
    }

    public String getName() {
        return Name;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        DefaultImagePath = defaultImagePath;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setMembershipCardGroupList(List<MembershipCardInfoDTO> membershipCardGroupList) {
        MembershipCardGroupList = membershipCardGroupList;
    }

    public void setName(String name) {
        Name = name;
    }
}
