/*
 * Request body for fetching a conversation by order GUID: it extends the shared BaseCdmvRequestDTO
 * with a get-all flag, the order GUID and a page count, each written under its lowercase JSON key.
 */
package com.cysario.fly.crm.model;

import com.cysario.fly.app.network.BaseCdmvRequestDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetCommunicateListByOrderGuidRequest extends BaseCdmvRequestDTO implements Serializable {

    @SerializedName("isGetAll")
    private boolean isGetAll;
    @SerializedName("orderGuid")
    private String orderGuid;
    /**
     * Primitive int, so a page count that was never set is still serialized, as 0.
     */
    @SerializedName("pageCnt")
    private int pageCnt;

    public String getOrderGuid() {
        return orderGuid;
    }

    public int getPageCnt() {
        return pageCnt;
    }

    public boolean isGetAll() {
        return isGetAll;
    }

    public void setGetAll(boolean setGetAll) {
        this.isGetAll = setGetAll;
    }

    public void setOrderGuid(String setOrderGuid) {
        this.orderGuid = setOrderGuid;
    }

    public void setPageCnt(int setPageCnt) {
        this.pageCnt = setPageCnt;
    }
}
