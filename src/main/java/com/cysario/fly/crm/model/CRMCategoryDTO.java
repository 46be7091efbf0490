/*
 * Gson-mapped wrapper holding the list of category items read from the JSON key "Category", stored
 * and returned exactly as given.
 */
package com.cysario.fly.crm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CRMCategoryDTO implements Serializable {
    @SerializedName("Category")
    List<CategoryListItemDTO> category;

    public List<CategoryListItemDTO> getCategory() {
        return category;
    }

    public void setCategory(List<CategoryListItemDTO> category) {
        this.category = category;
    }
}
