package com.cysario.fly.crm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A count of unread notices of one category (NtfyValueType name, e.g. "Service" for customer
 * service replies).
 */
public class NtfyValueItemDTO implements Serializable {
    @SerializedName("Category")
    private String category;
    @SerializedName("Count")
    private int count;

    public String getCategory() {
        return category;
    }

    public int getCount() {
        return count;
    }
}
