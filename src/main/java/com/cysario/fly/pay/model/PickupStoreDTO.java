/*
 * Gson-mapped pickup store record holding address, id, name and phone. Each getter returns "" in
 * place of null, so display code never sees null. isDataVaild decides whether the store can be
 * used: id, name and address must be non-empty, the phone may be missing, and the raw values are
 * logged at debug level first.
 */
package com.cysario.fly.pay.model;

import android.util.Log;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 取貨門市資料
 */
public class PickupStoreDTO implements Serializable {
    @SerializedName("StoreAddr")
    private String storeAddr;
    @SerializedName("StoreId")
    private String storeId;
    @SerializedName("StoreName")
    private String storeName;
    @SerializedName("StoreTel")
    private String storeTel;

    public String getStoreAddr() {
        if (storeAddr == null) return "";
        return storeAddr;
    }

    public String getStoreId() {
        if (storeId == null) return "";
        return storeId;
    }

    public String getStoreName() {
        if (storeName == null) return "";
        return storeName;
    }

    public String getStoreTel() {
        if (storeTel == null) return "";
        return storeTel;
    }

    public boolean isDataVaild() {
        Log.d("TEST", "setStoreBranch, storeId=[" + storeId + "] storeName=[" + storeName + "] storeAddr=[" + storeAddr + "]");

        // Reads the raw fields rather than the getters, so a null and an empty string both fail.
        // Only all three being non-empty returns true.
        return !FlyTextUtils.isNullOrEmpty(storeId) && !FlyTextUtils.isNullOrEmpty(storeName) && !FlyTextUtils.isNullOrEmpty(storeAddr);
    }

    public void setStoreAddr(String storeAddr) {
        this.storeAddr = storeAddr;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }
}
