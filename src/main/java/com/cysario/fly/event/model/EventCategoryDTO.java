/*
 * Gson-mapped category node that may nest child categories of the same type, forming a tree of any
 * depth; each node exposes a key, a title and its children.
 */
package com.cysario.fly.event.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 策展的所屬類別（可含子類別）
 */
public class EventCategoryDTO implements Serializable {
    @SerializedName("Key")
    String Key;
    @SerializedName("Title")
    String Title;
    @SerializedName("SubCategories")
    List<EventCategoryDTO> SubCategories;


    public String getKey() {
        return Key;
    }

    public List<EventCategoryDTO> getSubCategories() {
        return SubCategories;
    }

    public String getTitle() {
        return Title;
    }


    /**
     * False for both a null and an empty child list, so callers need no separate null check.
     */
    public boolean hasSubCategories() {
        return SubCategories != null && SubCategories.size() > 0;
    }

    public void setKey(String key) {
        Key = key;
    }

    public void setSubCategories(List<EventCategoryDTO> subCategories) {
        SubCategories = subCategories;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
