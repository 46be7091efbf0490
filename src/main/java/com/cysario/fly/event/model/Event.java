/*
 * Gson-mapped event summary with public fields; its type is derived on demand from TemplateType,
 * so changing TemplateType changes what getType returns.
 */
package com.cysario.fly.event.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Event implements Serializable {

    /**
     * Fixed so Java serialization keeps reading stored instances after the class changes.
     */
    private static final long serialVersionUID = 1026189294563618533L;
    @SerializedName("EventId")
    public int Id;
    @SerializedName("EventTitle")
    public String Title;
    @SerializedName("PromoBannerImage")
    public String BannerImageUrl;
    @SerializedName("Description")
    public String Description;
    @SerializedName("TemplateType")
    public int TemplateType;

    /** Product or coupon event, from its template type. */
    public EventType getType() {
        return EventType.fromTemplateType(TemplateType);
    }
}
