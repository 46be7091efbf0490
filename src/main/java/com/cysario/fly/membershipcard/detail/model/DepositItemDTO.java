/*
 * Gson-mapped deposit item: one menu entry with its created date, remaining and total amounts, a
 * new flag and the transactions behind it. It only has plain getters and setters and derives or
 * validates nothing, so RemainAmount is never checked against TotalAmount.
 */
package com.cysario.fly.membershipcard.detail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DepositItemDTO implements Serializable {
    /**
     * Kept as the raw JSON string; no date parsing happens here.
     */
    @SerializedName("CreatedDate")
    private String CreatedDate;
    @SerializedName("MenuId")
    private int MenuId;
    @SerializedName("MenuName")
    private String MenuName;
    @SerializedName("RemainAmount")
    private int RemainAmount;
    /**
     * The JSON key IsNew maps here, and the accessors are isNew and setNew.
     */
    @SerializedName("IsNew")
    private boolean isNew;
    @SerializedName("TotalAmount")
    private int TotalAmount;
    /**
     * Null when the JSON has no TransHistory; each item is a TransHistoryDTO record.
     */
    @SerializedName("TransHistory")
    private List<TransHistoryDTO> TransHistory;

    public String getCreatedDate() {
        return CreatedDate;
    }

    public int getMenuId() {
        return MenuId;
    }

    public String getMenuName() {
        return MenuName;
    }

    public int getRemainAmount() {
        return RemainAmount;
    }

    public int getTotalAmount() {
        return TotalAmount;
    }

    public List<TransHistoryDTO> getTransHistory() {
        return TransHistory;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setCreatedDate(String value) {
        this.CreatedDate = value;
    }

    public void setMenuId(int value) {
        this.MenuId = value;
    }

    public void setMenuName(String value) {
        this.MenuName = value;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setRemainAmount(int value) {
        this.RemainAmount = value;
    }

    public void setTotalAmount(int value) {
        this.TotalAmount = value;
    }

    public void setTransHistory(List<TransHistoryDTO> value) {
        this.TransHistory = value;
    }
}
