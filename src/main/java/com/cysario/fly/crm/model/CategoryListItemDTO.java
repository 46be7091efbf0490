package com.cysario.fly.crm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One question category of CRMCategoryDTO: its id (sent back as categoryId of a new issue) and the
 * name shown in the picker.
 */
public class CategoryListItemDTO implements Serializable {
    @SerializedName("ParentId")
    private int parentId;
    @SerializedName("ParentName")
    private String parentName;

    public int getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }
}
