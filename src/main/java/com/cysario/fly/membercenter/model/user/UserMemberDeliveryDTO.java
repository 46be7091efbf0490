/*
 * Holds one delivery entry (id, contact name, mobile, alias and a nested address) as a
 * serializable record that Gson maps by each field's SerializedName key, counting only @Expose
 * fields when Gson is built to require them. The text getters return an empty string in place of
 * null. The two converters each create a request or payment holder and pass this whole object to
 * it to be read.
 */
package com.cysario.fly.membercenter.model.user;

import com.cysario.fly.membercenter.model.user.delivery.MemberDeliveryRequestDTO;
import com.cysario.fly.pay.model.PaymentUserData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserMemberDeliveryDTO implements Serializable {
    private static final long serialVersionUID = -1330655756081984616L;

    @Expose
    @SerializedName("Address")
    private UserAddressDTO mAddress;

    @Expose
    @SerializedName("AddressAlias")
    private String mAddressAlias;

    @Expose
    @SerializedName("ContactName")
    private String mContactName;

    /**
     * Starts at 0, so getDeliveryId returns a non-null value before any JSON or setter fills it.
     */
    @Expose
    @SerializedName("DeliveryId")
    private Integer mDeliveryId = 0;

    @Expose
    @SerializedName("Mobile")
    private String mMobile;

    public String getAddress() {
        return mAddress.getCompleteAddress();
    }

    /**
     * Returns "" for a null alias but leaves the field itself null, so the null-to-empty mapping
     * happens on every read.
     */
    public String getAddressAlias() {
        if (mAddressAlias == null) {
            return "";
        }
        return mAddressAlias;
    }

    /**
     * Creates and stores an empty address on first access, so later calls return that same
     * instance and callers can fill it in place.
     */
    public UserAddressDTO getAddressObj() {
        if (mAddress == null) {
            mAddress = new UserAddressDTO();
        }
        return mAddress;
    }

    public String getContactName() {
        if (mContactName == null) {
            return "";
        }
        return mContactName;
    }

    public Integer getDeliveryId() {
        return mDeliveryId;
    }

    public String getMobile() {
        if (mMobile == null) {
            return "";
        }
        return mMobile;
    }

    public void setAddress(UserAddressDTO address) {
        mAddress = address;
    }

    public void setAddressAlias(String addressAlias) {
        mAddressAlias = addressAlias;
    }

    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    public void setDeliveryId(int deliveryId) {
        mDeliveryId = deliveryId;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    /**
     * Fills this delivery with sample values.
     */
    public UserMemberDeliveryDTO testData() {
        mDeliveryId = 123456;
        // Builds a fresh sample address of its own instead of keeping the current one.
        mAddress = new UserAddressDTO().testData();
        mAddressAlias = "姓名字";
        mContactName = "姓名字";
        mMobile = "0912345678";

        return this;
    }

    public MemberDeliveryRequestDTO toMemberDeliveryRequestDTO() {
        MemberDeliveryRequestDTO MemberDetail = new MemberDeliveryRequestDTO();
        MemberDetail.setUsetDataDelivery(this);

        return MemberDetail;
    }

    public PaymentUserData toPaymentUserData() {
        PaymentUserData userData = new PaymentUserData();
        userData.setUserDataByDelivery(this);

        return userData;
    }

}
