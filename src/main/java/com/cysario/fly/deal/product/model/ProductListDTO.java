/*
 * Gson-mapped response holding a product list under DealList and a count under TotalCount; each is
 * left null or zero when its key is absent.
 */
package com.cysario.fly.deal.product.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductListDTO implements Serializable {

    @SerializedName("DealList")
    private ArrayList<ProductDTO> dealList;
    @SerializedName("TotalCount")
    private int TotalCount;

    public ArrayList<ProductDTO> getDealList() {
        // May return null.
        return dealList;
    }

    public void setDealList(ArrayList<ProductDTO> dealList) {
        this.dealList = dealList;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

}
