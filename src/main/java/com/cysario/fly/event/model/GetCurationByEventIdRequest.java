/*
 * Request body for a curation lookup: the type and event ID, serialized by Gson as "type" and
 * "eventId", beside the fields it inherits from DefaultParams.
 */
package com.cysario.fly.event.model;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 依活動類型與活動Id查詢策展
 */
public class GetCurationByEventIdRequest extends DefaultParams implements Serializable {
    @SerializedName("type")
    private String type;
    @SerializedName("eventId")
    private String eventId;

    public GetCurationByEventIdRequest(String type, String eventId) {
        this.type = type;
        this.eventId = eventId;
    }
}
