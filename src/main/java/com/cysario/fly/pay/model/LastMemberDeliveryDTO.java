/*
 * Records the member's previous delivery choice: a delivery id, a raw delivery type code, and
 * pickup-store details under two keys, FamilyStoreInfo and SevenStoreInfo. The delivery type int
 * is converted to ProductDeliveryType lazily and cached, and the setter keeps the cache current.
 * The validity checks hand off to PickupStoreDTO.isDataVaild only after ruling out a missing
 * store.
 */
package com.cysario.fly.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LastMemberDeliveryDTO implements Serializable{

    /**
     * Cached result of ProductDeliveryType.getType for productDeliveryType; it is filled lazily or
     * by the setter.
     */
    private ProductDeliveryType deliveryType;

    public int getDeliveryId() {
        return deliveryId;
    }

    public PickupStoreDTO getFamilyStoreInfo() {
        return familyStoreInfo;
    }

    public ProductDeliveryType getProductDeliveryType() {

        // Converts only on the first call after parsing; later calls return the cached value.
        if(deliveryType == null)
            deliveryType = ProductDeliveryType.getType(productDeliveryType);
        return deliveryType;
    }

    public PickupStoreDTO getSevenStoreInfo() {
        return sevenStoreInfo;
    }

    public boolean isFamilyStoreDataVaild() {
        // The null check comes first, so a reply without FamilyStoreInfo yields false and
        // isDataVaild is never called on null.
        return (familyStoreInfo!=null && familyStoreInfo.isDataVaild());
    }

    public boolean isSevenStoreDataVaild() {
        return (sevenStoreInfo!=null && sevenStoreInfo.isDataVaild());
    }

    public void setDeliveryId(int aDeliveryId) {
        deliveryId = aDeliveryId;
    }

    public void setFamilyStoreInfo(PickupStoreDTO aFamilyStoreInfo) {
        familyStoreInfo = aFamilyStoreInfo;
    }

    public void setProductDeliveryType(int aProductDeliveryType) {
        productDeliveryType = aProductDeliveryType;
        // Recomputes the cache right away so the getter never returns the type for the old code.
        deliveryType = ProductDeliveryType.getType(productDeliveryType);
    }

    public void setSevenStoreInfo(PickupStoreDTO aSevenStoreInfo) {
        sevenStoreInfo = aSevenStoreInfo;
    }

    @SerializedName("DeliveryId")
    private int deliveryId;

    @SerializedName("FamilyStoreInfo")
    private PickupStoreDTO familyStoreInfo;

    @SerializedName("ProductDeliveryType")
    private int productDeliveryType;

    @SerializedName("SevenStoreInfo")
    private PickupStoreDTO sevenStoreInfo;
}
