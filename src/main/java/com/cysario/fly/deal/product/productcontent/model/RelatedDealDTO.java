/*
 * Holds a related deal's id and name under the JSON keys Bid and DealName; it is the element type
 * of ProductDetailDTO's relatedDeals list and stores values as given.
 */
package com.cysario.fly.deal.product.productcontent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RelatedDealDTO implements Serializable {

    @SerializedName("Bid")
    private String bid;

    @SerializedName("DealName")
    private String dealName;

    public String getBid() {
        return bid;
    }

    public String getDealName() {
        return dealName;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setDealName(String dealName) {
        this.dealName = dealName;
    }
}
