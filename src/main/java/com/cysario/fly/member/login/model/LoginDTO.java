package com.cysario.fly.member.login.model;

import com.cysario.fly.session.AccountInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds the login reply as Gson maps it from the server keys, including tokens, a reply type and
 * message, and the signed-in member. getLoginResult turns the raw reply type into a LoginResult
 * once and caches it, and isLoginSuccess reads that cached result.
 */
public class LoginDTO {

    @SerializedName("AccessToken")
    public String accessToken;

    @SerializedName("AccessTokenExpiredSec")
    public int accessTokenExpiredSec;

    @SerializedName("ExtId")
    public String extId;

    @SerializedName("LoginTicket")
    public String loginTicket;

    @SerializedName("ReplyType")
    public Integer replyType;

    @SerializedName("ReplyMessage")
    public String replyMessage;

    @SerializedName("SignInMember")
    public UserInfo signInMember;

    /**
     * Lazy cache filled by getLoginResult; it has no key annotation because it is derived, not
     * read from the reply.
     */
    private LoginResult loginResult;

    /**
     * Exposes the member fields through AccountInfo. getPayeasyId maps to PezId,
     * getProfileImagePath to FbPic and getAccount to UserName.
     */
    public static class UserInfo implements AccountInfo, Serializable {
        @SerializedName("Id")
        public Integer Id;

        @SerializedName("UserName")
        public String UserName;

        @SerializedName("FirstName")
        public String FirstName;

        @SerializedName("LastName")
        public String LastName;

        @SerializedName("Mobile")
        public String Mobile;

        @SerializedName("MobileAuthNumber")
        public String MobileAuthNumber;

        @SerializedName("PezId")
        public String PezId;

        @SerializedName("FbId")
        public String Fbid;

        @SerializedName("FbPic")
        public String FbPic;

        @SerializedName("IsMobileAuthed")
        public Boolean isMobileAuthed;

        @SerializedName("UserEmail")
        public String UserEmail;

        @Override
        public String getAccount() {
            return UserName;
        }

        @Override
        public String getFbId() {
            return Fbid;
        }

        @Override
        public String getFirstName() {
            return FirstName;
        }

        @Override
        public Integer getId() {
            return Id;
        }

        @Override
        public String getLastName() {
            return LastName;
        }

        @Override
        public String getMobile() {
            return Mobile;
        }

        @Override
        public String getMobileAuthNumber() {
            return MobileAuthNumber;
        }

        @Override
        public String getPayeasyId() {
            return PezId;
        }

        @Override
        public String getProfileImagePath() {
            return FbPic;
        }

        @Override
        public String getUserEmail() {
            return UserEmail;
        }

        @Override
        public boolean isMobileAuthed() {
            // A missing IsMobileAuthed key leaves the field null, which counts as false here.
            return Boolean.TRUE.equals(isMobileAuthed);
        }

        public void setFbPic(String fbPic) {
            FbPic = fbPic;
        }

        public void setFbid(String fbid) {
            Fbid = fbid;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setId(Integer id) {
            Id = id;
        }

        public void setIsMobileAuthed(Boolean isMobileAuthed) {
            this.isMobileAuthed = isMobileAuthed;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setMobile(String mobile) {
            Mobile = mobile;
        }

        public void setMobileAuthNumber(String mobileAuthNumber) {
            MobileAuthNumber = mobileAuthNumber;
        }

        public void setPezId(String pezId) {
            PezId = pezId;
        }

        public void setUserEmail(String userEmail) {
            UserEmail = userEmail;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }
    }

    public String getAccessToken() {
        // Returns "" instead of null, so callers can use the token without a null check.
        return accessToken == null ? "" : accessToken;
    }

    public int getAccessTokenExpiredSec() {
        return accessTokenExpiredSec;
    }

    public LoginResult getLoginResult() {
        if (loginResult == null) {
            // replyType is unboxed for fromValue, so it must be set before the first call. A value
            // with no matching constant, such as 9, yields OtherError.
            loginResult = LoginResult.fromValue(replyType);
        }
        return loginResult;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public String getLoginTicket() {
        return loginTicket;
    }

    /**
     * Returns the member typed as AccountInfo, so callers do not depend on UserInfo's public
     * fields.
     */
    public AccountInfo getSignInMember() {
        return signInMember;
    }

    public boolean isLoginSuccess() {
        // True only when replyType is 0.
        return getLoginResult().isSuccess();
    }

    @Deprecated
    public boolean isMemberLinkNotExist() {
        // Gives the same answer as comparing getLoginResult() with MemberLinkNotExist, but returns
        // false instead of unboxing when replyType is null.
        return replyType != null && replyType == 3;
    }
}
