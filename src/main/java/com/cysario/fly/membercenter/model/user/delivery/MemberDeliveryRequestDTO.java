/*
 * Builds the member-delivery payload: contact name, mobile, address alias and a nested
 * DeliveryAddressDTO under the JSON key "address". setUsetDataDelivery fills every field from a
 * UserMemberDeliveryDTO. It routes the source's address object through
 * setAddressOfUserDataByUserAddress, which copies it into a fresh DeliveryAddressDTO and keeps
 * that copy only when the full address is present.
 */
package com.cysario.fly.membercenter.model.user.delivery;

import com.cysario.fly.membercenter.model.user.UserAddressDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberDeliveryRequestDTO implements Serializable {
    @SerializedName("addressAlias")
    String addressAlias;

    @SerializedName("contactName")
    String contactName;

    @SerializedName("address")
    DeliveryAddressDTO deliveryAddress;

    @SerializedName("mobile")
    String mobile;

    public String getAddressAlias() {
        return addressAlias;
    }

    public String getContactName() {
        return contactName;
    }

    public DeliveryAddressDTO getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getMobile() {
        return mobile;
    }

    public void setAddressAlias(String addressAlias) {
        this.addressAlias = addressAlias;
    }

    /**
     * Copies city, township, description and full address, but not the building GUID, so the new
     * address keeps the DeliveryAddressDTO default. When completeAddress is null or empty, the
     * address is set to null rather than sent partially. A null argument throws
     * NullPointerException at the first getter, before any field changes.
     */
    public void setAddressOfUserDataByUserAddress(UserAddressDTO address) {
        DeliveryAddressDTO deliveryAddress = new DeliveryAddressDTO();
        deliveryAddress.setCityId(address.getCityId());
        deliveryAddress.setTownshipId(address.getTownshipId());
        deliveryAddress.setAddressDesc(address.getAddressDesc());
        deliveryAddress.setCompleteAddress(address.getCompleteAddress());
        if (deliveryAddress.isDataCompleted()) {
            setDeliveryAddress(deliveryAddress);
        } else {
            setDeliveryAddress(null);
        }
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setDeliveryAddress(DeliveryAddressDTO deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Sets the address first, then alias, mobile and contact name. A null source, or a null
     * address object inside it, throws before any field changes.
     */
    public void setUsetDataDelivery(UserMemberDeliveryDTO source) {
        setAddressOfUserDataByUserAddress(source.getAddressObj());
        setAddressAlias(source.getAddressAlias());
        setMobile(source.getMobile());
        setContactName(source.getContactName());
    }


}
