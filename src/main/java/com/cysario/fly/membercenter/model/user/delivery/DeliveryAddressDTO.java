/*
 * Holds a delivery address for Gson serialization: city and township ids, a free-text description
 * and the full address text, plus a building GUID that has a fixed default until it is set.
 * Completeness is judged only by the full address text.
 */
package com.cysario.fly.membercenter.model.user.delivery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryAddressDTO implements Serializable {
    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly as well as through the accessors.
     */
    @SerializedName("buildingGuid")
    String buildingGuid = "00000000-0000-0000-0000-000000000000";

    @SerializedName("addressDesc")
    String addressDesc;

    @SerializedName("cityId")
    int cityId;

    @SerializedName("completeAddress")
    String completeAddress;

    @SerializedName("townshipId")
    int townshipId;

    public String getAddressDesc() {
        return addressDesc;
    }

    public String getBuildingGuid() {
        return buildingGuid;
    }


    public int getCityId() {
        return cityId;
    }

    public String getCompleteAddress() {
        return completeAddress;
    }

    public int getTownshipId() {
        return townshipId;
    }

    /**
     * Returns true only when completeAddress is non-null and non-empty. City and township ids are
     * not checked, so ids of 0 still count as complete.
     */
    public boolean isDataCompleted() {
        return (completeAddress != null)
                && (!completeAddress.equals(""));
    }

    public void setAddressDesc(String addressDesc) {
        this.addressDesc = addressDesc;
    }

    public void setBuildingGuid(String buildingGuid) {
        this.buildingGuid = buildingGuid;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCompleteAddress(String completeAddress) {
        this.completeAddress = completeAddress;
    }

    public void setTownshipId(int townshipId) {
        this.townshipId = townshipId;
    }

}
