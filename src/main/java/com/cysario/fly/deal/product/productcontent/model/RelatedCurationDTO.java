/*
 * Holds one related curation entry mapped from JSON by Gson annotations: a type code, an event id,
 * a deal count and two image URLs, with plain getters and setters. Missing keys leave ints at 0
 * and strings null, and no getter substitutes a default.
 */
package com.cysario.fly.deal.product.productcontent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RelatedCurationDTO implements Serializable {

    /**
     * Type is a raw int; nothing here checks or names its values.
     */
    @SerializedName("Type")
    private int type;

    @SerializedName("EventId")
    private int eventId;

    @SerializedName("RelatedCurationImageUrl")
    private String relatedCurationImageUrl;

    /**
     * A count as sent in the JSON, not derived from any list held here.
     */
    @SerializedName("RelatedDealCount")
    private int relatedDealCount;

    @SerializedName("ToRelayPageImageUrl")
    private String toRelayPageImageUrl;

    public int getEventId() {
        return eventId;
    }

    public String getRelatedCurationImageUrl() {
        return relatedCurationImageUrl;
    }

    public int getRelatedDealCount() {
        return relatedDealCount;
    }

    public String getToRelayPageImageUrl() {
        return toRelayPageImageUrl;
    }

    public int getType() {
        return type;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setRelatedCurationImageUrl(String relatedCurationImageUrl) {
        this.relatedCurationImageUrl = relatedCurationImageUrl;
    }

    public void setRelatedDealCount(int relatedDealCount) {
        this.relatedDealCount = relatedDealCount;
    }

    public void setToRelayPageImageUrl(String toRelayPageImageUrl) {
        this.toRelayPageImageUrl = toRelayPageImageUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
