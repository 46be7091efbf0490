/*
 * Gson-mapped wrapper for the apiRefundTypeList key, which holds a list of integers.
 */
package com.cysario.fly.order.refund.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiReturnTypeList implements Serializable {

    @SerializedName("apiRefundTypeList")
    private List<Integer> apiRefundTypeList;

    /**
     * Null when the key is missing from the JSON; the stored list is returned, not a copy.
     */
    public List<Integer> getApiRefundTypeList() {
        return apiRefundTypeList;
    }

    public void setApiRefundTypeList(List<Integer> apiRefundTypeList) {
        this.apiRefundTypeList = apiRefundTypeList;
    }
}
