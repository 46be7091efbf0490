/*
 * Request parameters for one deal's detail: adds bid and imageSize to the inherited DefaultParams,
 * serialized under those keys. Only setters exist; the values are read through serialization.
 */
package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductDetailRequest extends DefaultParams implements Serializable {

    @SerializedName("bid")
    private String bid;

    @SerializedName(value = "imageSize")
    private String imageSize;

    public void setBid(final String bid) {
        this.bid = bid;
    }

    public void setImageSize(final String imageSize) {
        this.imageSize = imageSize;
    }
}
