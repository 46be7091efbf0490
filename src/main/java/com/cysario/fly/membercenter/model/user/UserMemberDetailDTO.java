package com.cysario.fly.membercenter.model.user;

import com.cysario.fly.pay.model.PaymentUserData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Member profile. Copies must not share the address, which clone() and setAddress keep separate.
 */
public class UserMemberDetailDTO implements Serializable, Cloneable {
    private static final long serialVersionUID = -5219842891771297136L;

    @Expose
    @SerializedName("Address")
    private UserAddressDTO mAddress = new UserAddressDTO();

    @Expose
    @SerializedName("FirstName")
    private String mFirstName = "";

    @Expose
    @SerializedName("LastName")
    private String mLastName = "";

    @Expose
    @SerializedName("Mobile")
    private String mMobile = "";

    @Expose
    @SerializedName("PicUrl")
    private String mUserAvatar;

    @Expose
    @SerializedName("UserEmail")
    private String mUserEmail;

    /**
     * Create a object clone of this object. To implement the clone method in your class you should:<br>
     * <br>
     * Define your class as Implementing Cloneable interface.<br>
     * Define a public method clone.<br>
     * In your clone method first call super.clone.<br>
     * Call clone on all of your members which requires deep cloning (such as objects). In case the object should share the same instance of the
     * contained object do not call clone but assign by reference the requested field.
     *
     * @return a object clone of this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        UserMemberDetailDTO data = (UserMemberDetailDTO) super.clone();
        // Gives the copy its own address so edits to it do not reach the original. A null address
        // throws NullPointerException.
        data.mAddress = (UserAddressDTO) data.mAddress.clone();
        return data;
    }

    /**
     * Does not create a missing address, unlike getAddressObj.
     */
    public String getAddress() {
        return mAddress.getCompleteAddress();
    }

    public UserAddressDTO getAddressObj() {
        if (mAddress == null) {
            mAddress = new UserAddressDTO();
        }
        return mAddress;
    }

    public String getFirstName() {
        if (mFirstName == null) {
            return "";
        }
        return mFirstName;
    }

    public String getLastName() {
        if (mLastName == null) {
            return "";
        }
        return mLastName;
    }

    public String getMobile() {
        if (mMobile == null) {
            return "";
        }
        return mMobile;
    }

    /**
     * May return null; unlike the other getters it has no "" fallback.
     */
    public String getUserAvatarUrl() {
        return mUserAvatar;
    }

    public String getUserEmail() {
        if (mUserEmail == null) {
            return "";
        }
        return mUserEmail;
    }

    /**
     * Email and avatar are not compared. Only the argument's names and mobile are trimmed. The
     * argument's address goes through getAddressObj, so a null address there compares as an empty
     * one.
     */
    public Boolean isSame(UserMemberDetailDTO item) {
        Boolean result = mFirstName.equals(item.getFirstName().trim()) &&
                mLastName.equals(item.getLastName().trim()) &&
                mMobile.equals(item.getMobile().trim()) &&
                mAddress.isSame(item.getAddressObj());
        return result;
    }

    public void setAddress(UserAddressDTO address) {
        try {
            // Stores a copy, so the caller's later edits to the passed address do not change this
            // member. A null argument throws NullPointerException.
            mAddress = (UserAddressDTO) address.clone();
        } catch (CloneNotSupportedException e) {
            // On failure the previous address stays in place.
            e.printStackTrace();
        }
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public void setUserAvatarUrl(String avatar) {
        mUserAvatar = avatar;
    }

    public void setUserEmail(String userEmail) {
        mUserEmail = userEmail;
    }

    /**
     * Fills this member detail with sample values.
     */
    public UserMemberDetailDTO testData() {
        // Email and avatar are left as they were.
        mFirstName = "名字";
        mLastName = "姓";
        mAddress = new UserAddressDTO().testData();
        mMobile = "0912345678";

        return this;
    }

    public PaymentUserData toPaymentUserData() {
        PaymentUserData userData = new PaymentUserData();
        userData.setUserDataByMemberDetail(this);

        return userData;
    }
}
