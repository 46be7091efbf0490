/*
 * Serializable holder for a list of MembershipCardGroupDTO entries that Gson fills from the JSON
 * key "StoreInfoList"; the getter and setter hand the list in and out directly.
 */
package com.cysario.fly.membershipcard.brand.model;

import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MemberShipCardStoreInfoDTO implements Serializable {

    /**
     * The annotation fixes the JSON key, so renaming the field leaves the wire format unchanged.
     */
    @SerializedName("StoreInfoList")
    private List<MembershipCardGroupDTO> StoreInfoList;

    public List<MembershipCardGroupDTO> getStoreInfoList() {
        return StoreInfoList;
    }

    public void setStoreInfoList(List<MembershipCardGroupDTO> storeInfoList) {
        StoreInfoList = storeInfoList;
    }
}
