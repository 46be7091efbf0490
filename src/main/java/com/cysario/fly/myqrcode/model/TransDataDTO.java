/*
 * Gson-mapped transaction details: creation time, deposit menu name, price, remaining and total
 * amounts, seller name and user token. It is Serializable, so it can travel inside
 * UserStatusResultDTO through a Bundle.
 */
package com.cysario.fly.myqrcode.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransDataDTO implements Serializable {

    /**
     * CreatedTime is kept as the raw JSON string and is not parsed here.
     */
    @SerializedName("CreatedTime")
    private String CreatedTime;

    @SerializedName("DepositMenuName")
    private String DepositMenuName;

    /**
     * Price, RemainAmount and TotalAmount are ints, so a key missing from the JSON leaves its
     * field at 0.
     */
    @SerializedName("Price")
    private int Price;

    @SerializedName("RemainAmount")
    private int RemainAmount;

    @SerializedName("SellerName")
    private String SellerName;

    @SerializedName("TotalAmount")
    private int TotalAmount;

    /**
     * Kept as the raw JSON string.
     */
    @SerializedName("UserToken")
    private String UserToken;

    public String getCreatedTime() {
        return CreatedTime;
    }

    public String getDepositMenuName() {
        return DepositMenuName;
    }

    public int getPrice() {
        return Price;
    }

    public int getRemainAmount() {
        return RemainAmount;
    }

    public String getSellerName() {
        return SellerName;
    }

    public int getTotalAmount() {
        return TotalAmount;
    }

    public String getUserToken() {
        return UserToken;
    }

    public void setCreatedTime(String createdTime) {
        this.CreatedTime = createdTime;
    }

    public void setDepositMenuName(String depositMenuName) {
        this.DepositMenuName = depositMenuName;
    }

    public void setPrice(int price) {
        this.Price = price;
    }

    public void setRemainAmount(int remainAmount) {
        this.RemainAmount = remainAmount;
    }

    public void setSellerName(String sellerName) {
        this.SellerName = sellerName;
    }

    public void setTotalAmount(int totalAmount) {
        this.TotalAmount = totalAmount;
    }

    public void setUserToken(String userToken) {
        this.UserToken = userToken;
    }
}
