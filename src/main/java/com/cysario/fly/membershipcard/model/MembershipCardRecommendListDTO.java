/*
 * Top-level Gson model of the recommend response: the categories under "CategoryList", each
 * holding its own list of cards.
 */
package com.cysario.fly.membershipcard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MembershipCardRecommendListDTO implements Serializable {

    @SerializedName("CategoryList")
    private List<MembershipCardRecommendCategoryDTO> CategoryList;

    public List<MembershipCardRecommendCategoryDTO> getCategoryList() {
        return CategoryList;
    }

    public void setCategoryList(List<MembershipCardRecommendCategoryDTO> categoryList) {
        CategoryList = categoryList;
    }
}
