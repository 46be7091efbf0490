/*
 * Wraps one delivery choice for a deal: a maximum quantity, promo text and a delivery type code.
 * Gson fills the raw int from ProductDeliveryType. The getter turns that int into a
 * ProductDeliveryType on first use and caches it, and the setter refreshes the cache whenever the
 * int changes.
 */
package com.cysario.fly.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryOptionDTO implements Serializable{

    /**
     * Cached enum form of productDeliveryType; setProductDeliveryType keeps it in step with the
     * int.
     */
    private ProductDeliveryType deliveryType;

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public ProductDeliveryType getProductDeliveryType() {
        // After parsing, only the int from ProductDeliveryType is set, so the first call converts
        // it and later calls reuse the cached result.
        if(deliveryType ==null){
            deliveryType = ProductDeliveryType.getType(productDeliveryType);
        }
        return deliveryType;
    }

    public String getPromoTips() {
        return promoTips;
    }

    public void setMaxQuantity(int aMaxQuantity) {
        maxQuantity = aMaxQuantity;
    }

    public void setProductDeliveryType(int aProductDeliveryType) {
        productDeliveryType = aProductDeliveryType;
        deliveryType = ProductDeliveryType.getType(productDeliveryType);
    }

    public void setPromoTips(String aPromoTips) {
        promoTips = aPromoTips;
    }

    @SerializedName("MaxQuantity")
    private int maxQuantity;

    @SerializedName("ProductDeliveryType")
    private int productDeliveryType;

    @SerializedName("PromoTips")
    private String promoTips;
}
