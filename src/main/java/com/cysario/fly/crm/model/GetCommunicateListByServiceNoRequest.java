/*
 * Request body for fetching a conversation by service number: it extends the shared
 * BaseCdmvRequestDTO with a get-all flag, a page count and the service number, each written under
 * its lowercase JSON key.
 */
package com.cysario.fly.crm.model;

import com.cysario.fly.app.network.BaseCdmvRequestDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetCommunicateListByServiceNoRequest extends BaseCdmvRequestDTO implements Serializable {

    /**
     * Primitive boolean, so a flag that was never set is still serialized, as false.
     */
    @SerializedName("isGetAll")
    private boolean isGetAll;
    @SerializedName("pageCnt")
    private int pageCnt;
    @SerializedName("serviceNo")
    private String serviceNo;

    public int getPageCnt() {
        return pageCnt;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public boolean isGetAll() {
        return isGetAll;
    }

    public void setGetAll(boolean setGetAll) {
        this.isGetAll = setGetAll;
    }

    public void setPageCnt(int setPageCnt) {
        this.pageCnt = setPageCnt;
    }

    public void setServiceNo(String setServiceNo) {
        this.serviceNo = setServiceNo;
    }

}
