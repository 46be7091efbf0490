/*
 * Mutable holder behind AccountInfo. A new instance has id -1 and null strings. After reset, id is
 * -1, strings are empty and mobileAuthed is false. Only the fbId, first name, last name and
 * profile image getters turn null into "". The other string getters return null before reset or
 * after a null is set.
 */
package com.cysario.fly.session;

public class AccountInfoImpl implements AccountInfo {

    /**
     * Starts at -1 and goes back to -1 on reset. Because the type is Integer, setId and
     * setCoreInfo can also store null.
     */
    private Integer id = -1;
    private String account;
    private String mobile;
    private String payeasyId;
    private String firstName;
    private String lastName;
    private String userEmail;
    private String profileImagePath;
    private String fbId;
    private String mobileAuthNumber;
    private boolean mobileAuthed;

    /**
     * Sets every string to "" rather than null, so each getter returns "" afterwards.
     */
    public void reset() {
        this.id = -1;
        this.account = "";
        this.mobile = "";
        this.payeasyId = "";
        this.firstName = "";
        this.lastName = "";
        this.userEmail = "";
        this.profileImagePath = "";
        this.fbId = "";
        this.mobileAuthNumber = "";
        this.mobileAuthed = false;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMobileAuthed(boolean mobileAuthed) {
        this.mobileAuthed = mobileAuthed;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAccount() {
        return account;
    }

    public String getFbId() {
        return (fbId == null) ? "" : fbId;
    }

    public String getFirstName() {
        return (this.firstName == null) ? "" : this.firstName;
    }

    public Integer getId() {
        return id;
    }

    public String getLastName() {
        return (this.lastName == null) ? "" : this.lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileAuthNumber() {
        return mobileAuthNumber;
    }

    public String getPayeasyId() {
        return payeasyId;
    }

    public String getProfileImagePath() {
        return (this.profileImagePath == null) ? "" : this.profileImagePath;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Sets the four identity fields together. Names, email, image, Facebook id and the mobile-auth
     * fields keep their current values.
     */
    public void setCoreInfo(Integer id, String account, String mobile, String payeasyId) {
        this.id = id;
        this.account = account;
        this.mobile = mobile;
        this.payeasyId = payeasyId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public boolean isMobileAuthed() {
        return this.mobileAuthed;
    }

    public void setMobileAuthNumber(String mobileAuthNumber) {
        this.mobileAuthNumber = mobileAuthNumber;
    }

    public void setProfileImagePath(String profileImagePath) {
        this.profileImagePath = profileImagePath;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
