/*
 * Gson wrapper for a list response: the card groups under "MembershipCardList" and a count under
 * "TotalCount". MembershipCardMapFragment reads the list from it in its success callback.
 */
package com.cysario.fly.membershipcard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MembershipCardGroupListDTO implements Serializable {

    /**
     * Null when the JSON lacks the key; onGroupsLoaded returns early on a null list.
     */
    @SerializedName("MembershipCardList")
    private List<MembershipCardGroupDTO> membershipCardGroupDTOList;

    @SerializedName("TotalCount")
    private int totalCount;

    public List<MembershipCardGroupDTO> getMembershipCardGroupDTOList() {
        return membershipCardGroupDTOList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setMembershipCardGroupDTOList(List<MembershipCardGroupDTO> membershipCardGroupDTOList) {
        this.membershipCardGroupDTOList = membershipCardGroupDTOList;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
