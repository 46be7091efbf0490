/*
 * Gson data holder for one conversation page: its category, order identifiers, name, image path,
 * status, modify time, total page count and the list of CommunicateItemDTO messages under
 * "Communicate". Values arrive from JSON through the annotated keys and are read back by getters;
 * setters only store what they are given.
 */
package com.cysario.fly.crm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommunicateListDTO implements Serializable {
    @SerializedName("CategoryId")
    private int categoryId;
    @SerializedName("CategoryName")
    private String categoryName;
    @SerializedName("Communicate")
    private List<CommunicateItemDTO> communicate;
    /**
     * Gson fills this from "IsGetBanner" by the annotation; the accessors are isGetBanner() and
     * setGetBanner(), the bean form for a boolean whose name starts with "is".
     */
    @SerializedName("IsGetBanner")
    private boolean isGetBanner;
    @SerializedName("MainImagePath")
    private String mainImagePath;
    @SerializedName("ModifyTime")
    private String modifyTime;
    @SerializedName("Name")
    private String name;
    @SerializedName("OrderGuid")
    private String orderGuid;
    @SerializedName("OrderId")
    private String orderId;
    /**
     * Primitive int, so an absent "Status" key reads as 0.
     */
    @SerializedName("Status")
    private int status;
    /**
     * The total page count is kept as a String, so paging code has to parse it to a number itself.
     */
    @SerializedName("TotalPage")
    private String totalPage;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<CommunicateItemDTO> getCommunicate() {
        return communicate;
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

    public int getStatus() {
        return status;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public boolean isGetBanner() {
        return isGetBanner;
    }

    public void setCategoryId(int setCategoryId) {
        this.categoryId = setCategoryId;
    }

    public void setCategoryName(String setCategoryName) {
        this.categoryName = setCategoryName;
    }

    public void setCommunicate(List<CommunicateItemDTO> information) {
        this.communicate = information;
    }

    public void setGetBanner(boolean setGetBanner) {
        this.isGetBanner = setGetBanner;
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

    public void setOrderGuid(String setOrderGuid) {
        this.orderGuid = setOrderGuid;
    }

    public void setOrderId(String setOrderId) {
        this.orderId = setOrderId;
    }

    public void setStatus(int Status) {
        this.status = Status;
    }

    public void setTotalPage(String setTotalPage) {
        this.totalPage = setTotalPage;
    }
}
