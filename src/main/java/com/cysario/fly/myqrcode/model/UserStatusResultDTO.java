/*
 * Gson-mapped result of a user status check, which the success fragment receives as a serialized
 * argument. The presenter reads GroupId and TransType to choose the detail page, and shows
 * TransMessage as the description. The nested polling and transaction objects are Serializable
 * too, so the whole graph fits in a Bundle.
 */
package com.cysario.fly.myqrcode.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserStatusResultDTO implements Serializable {

    /**
     * Equal to 0. A group id of this value fails the positive check in onDetailClick and leads to
     * the group id error.
     */
    public static final int DEFAULT_GROUPID = 0;

    @SerializedName("GroupId")
    private int GroupId;

    /**
     * May be null when the JSON has no PollingUserData key.
     */
    @SerializedName("PollingUserData")
    private PollingUserDataDTO PollingUserData;

    @SerializedName("StoreName")
    private String StoreName;

    /**
     * The JSON key TransDataDTO binds to the field TransData.
     */
    @SerializedName("TransDataDTO")
    private TransDataDTO TransData;

    @SerializedName("TransMessage")
    private String TransMessage;

    @SerializedName("TransTitle")
    private String TransTitle;

    /**
     * In the presenter, 0 opens the offer page, 1 the deposit page and 2 the point page; any other
     * value does nothing.
     */
    @SerializedName("TransType")
    private int TransType;

    @SerializedName("UserServiceInfo")
    private String UserServiceInfo;

    public int getGroupId() {
        return GroupId;
    }

    public PollingUserDataDTO getPollingUserData() {
        return PollingUserData;
    }

    public String getStoreName() {
        return StoreName;
    }

    public TransDataDTO getTransData() {
        return TransData;
    }

    public String getTransMessage() {
        return TransMessage;
    }

    public String getTransTitle() {
        return TransTitle;
    }

    public int getTransType() {
        return TransType;
    }

    public String getUserServiceInfo() {
        return UserServiceInfo;
    }

    public void setGroupId(int groupId) {
        this.GroupId = groupId;
    }

    public void setPollingUserData(PollingUserDataDTO pollingUserData) {
        this.PollingUserData = pollingUserData;
    }

    public void setStoreName(String storeName) {
        this.StoreName = storeName;
    }

    public void setTransData(TransDataDTO transData) {
        this.TransData = transData;
    }

    public void setTransMessage(String transMessage) {
        this.TransMessage = transMessage;
    }

    public void setTransTitle(String transTitle) {
        this.TransTitle = transTitle;
    }

    public void setTransType(int transType) {
        this.TransType = transType;
    }

    public void setUserServiceInfo(String userServiceInfo) {
        this.UserServiceInfo = userServiceInfo;
    }
}
