/*
 * Gson data holder for one issue in a list: its content, name, image path, modify time, the
 * related order by GUID and by id, its own and its parent service number, and a new-message flag.
 * Each field is mapped from its capitalised JSON key and reached through plain getters and
 * setters.
 */
package com.cysario.fly.crm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IssueListItemDTO implements Serializable {
    @SerializedName("Content")
    private String content;
    @SerializedName("MainImagePath")
    private String mainImagePath;
    @SerializedName("ModifyTime")
    private String modifyTime;
    @SerializedName("Name")
    private String name;
    /**
     * Unlike the other fields this one is package-private, so classes in this package can read or
     * set it directly without the accessors; a missing key leaves it false.
     */
    @SerializedName("NewMessage")
    boolean newMessage;
    @SerializedName("OrderGuid")
    private String orderGuid;
    /**
     * OrderId and OrderGuid are independent strings; either is null when its key is absent.
     */
    @SerializedName("OrderId")
    private String orderId;
    /**
     * A separate string from serviceNo; nothing in this class checks or links the two values.
     */
    @SerializedName("ParentServiceNo")
    private String parentServiceNo;
    @SerializedName("ServiceNo")
    private String serviceNo;

    public String getContent() {
        return content;
    }

    public String getMainImagePath() {
        return mainImagePath;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getName() {
        return name;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getParentServiceNo() {
        return parentServiceNo;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setContent(String setContent) {
        this.content = setContent;
    }

    public void setMainImagePath(String setMainImagePath) {
        this.mainImagePath = setMainImagePath;
    }

    public void setModifyTime(String setModifyTime) {
        this.modifyTime = setModifyTime;
    }

    public void setName(String setName) {
        this.name = setName;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public void setOrderGuid(String setOrderGuid) {
        this.orderGuid = setOrderGuid;
    }

    public void setOrderId(String setOrderId) {
        this.orderId = setOrderId;
    }

    public void setParentServiceNo(String setParentServiceNo) {
        this.parentServiceNo = setParentServiceNo;
    }

    public void setServiceNo(String setServiceNo) {
        this.serviceNo = setServiceNo;
    }
}
