/*
 * Assembles a save-member-detail request body: a Builder collects email, names, mobile and
 * address, and build() hands the builder to the constructor, which copies each value into a
 * Gson-mapped field. No setters exist, so only the address object, reachable through
 * getAddressObj, can change after building.
 */
package com.cysario.fly.membercenter.model.user;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSaveMemberDetailRequestDTO extends DefaultParams implements Serializable {
    @Expose
    @SerializedName("Address")
    private UserAddressDTO mAddress ;

    @Expose
    @SerializedName("FirstName")
    private String mFirstName ;

    @Expose
    @SerializedName("LastName")
    private String mLastName ;

    @Expose
    @SerializedName("Mobile")
    private String mMobile ;

    @Expose
    @SerializedName("UserEmail")
    private String mUserEmail ;

    public UserSaveMemberDetailRequestDTO(Builder builder) {
        mUserEmail = builder.userEmail ;
        mFirstName = builder.firstName ;
        mLastName = builder.lastName ;
        mMobile = builder.mobile ;
        // Keeps the builder's address reference rather than a copy, so later edits to that object
        // show up in the request.
        mAddress = builder.address ;
    }

    public String getAddress() {
        return mAddress.getCompleteAddress();
    }

    public UserAddressDTO getAddressObj() {
        // Reached only when null was passed to address(), since the builder default is never null.
        if (mAddress == null) {
            mAddress = new UserAddressDTO();
        }
        return mAddress;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public String getmLastName() {
        return mLastName;
    }

    public String getmMobile() {
        return mMobile;
    }

    public String getmUserEmail() {
        return mUserEmail;
    }

    public static class Builder {
        /**
         * These defaults give an unset builder empty strings and a fresh address instead of nulls,
         * but passing null to a builder method replaces them.
         */
        private UserAddressDTO address = new UserAddressDTO();
        private String firstName = "";
        private String lastName = "";
        private String mobile = "";
        private String userEmail = "";

        /**
         * Each call makes a new request from the current values, so several requests from one
         * builder share a single address object.
         */
        public UserSaveMemberDetailRequestDTO build() {
            return new UserSaveMemberDetailRequestDTO(this) ;
        }

        public Builder address(UserAddressDTO address) {
            this.address = address;
            return this;
        }

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder mobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder userEmail(String userEmail) {
            this.userEmail = userEmail;
            return this;
        }
    }
}
