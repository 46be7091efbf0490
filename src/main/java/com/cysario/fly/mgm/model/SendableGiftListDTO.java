/*
 * Holds one page of sendable gifts from the "GiftList" key, plus the "TotalCount" value from the
 * JSON.
 */
package com.cysario.fly.mgm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SendableGiftListDTO implements Serializable {

    /**
     * Null, not an empty list, when the JSON has no "GiftList" key.
     */
    @SerializedName("GiftList")
    private List<SendableGiftDTO> DataList;
    
    public List<SendableGiftDTO> getDataList() {
        return DataList;
    }
    public void setDataList(List<SendableGiftDTO> dataList) {
        this.DataList = dataList;
    }
    
    @SerializedName("TotalCount")
    private int TotalCount;
    public int getTotalCount() {
        return TotalCount;
    }
    public void setTotalCount(int value) {
        this.TotalCount = value;
    }
}
