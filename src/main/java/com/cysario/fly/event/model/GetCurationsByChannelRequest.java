/*
 * Request parameters for curations by channel and area, adding a channelId and an areaId, both
 * strings, to the DefaultParams fields; values are set only through the setters.
 */
package com.cysario.fly.event.model;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 依頻道與地域Id查詢策展
 */
public class GetCurationsByChannelRequest extends DefaultParams implements Serializable {


    /**
     * channelId 母分類
     */
    @SerializedName("channelId")
    private String channelId;
    @SerializedName("areaId")
    private String areaId;

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
