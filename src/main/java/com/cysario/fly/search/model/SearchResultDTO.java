/*
 * Search response mapped by Gson, carrying a result flag, a result count and the matched products
 * from HasResult, ResultCount and DealList.
 */
package com.cysario.fly.search.model;

import com.cysario.fly.deal.product.model.ProductDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchResultDTO implements Serializable {

    @SerializedName("HasResult")
    boolean hasResult;

    @SerializedName("ResultCount")
    int count;

    @SerializedName("DealList")
    List<ProductDTO> products;

    public int getCount() {
        return count;
    }

    /**
     * Null when DealList is absent from the JSON.
     */
    public List<ProductDTO> getProducts() {
        return products;
    }

    public boolean hasResult() {
        return hasResult;
    }
}
