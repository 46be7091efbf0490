/*
 * Gson-mapped record of one transaction: amount, date, description, item, price, store name and a
 * numeric type. Every field keeps its raw JSON form, with no parsing or cross-checking, and
 * missing keys leave 0 or null.
 */
package com.cysario.fly.membershipcard.detail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransHistoryDTO implements Serializable {
    /**
     * TransAmount and TransPrice are separate ints, and nothing here relates them, such as price
     * times amount.
     */
    @SerializedName("TransAmount")
    private int TransAmount;
    /**
     * Date kept as the raw JSON string.
     */
    @SerializedName("TransDate")
    private String TransDate;
    @SerializedName("TransDesc")
    private String TransDesc;
    @SerializedName("TransItem")
    private String TransItem;
    @SerializedName("TransPrice")
    private int TransPrice;
    @SerializedName("TransStoreName")
    private String TransStoreName;
    /**
     * Kept as a raw int. TransitionTypeEnum.getEnumByValue can map such a number: 1 gives
     * Exchange, and an unlisted value such as 7 gives Undefined.
     */
    @SerializedName("Type")
    private int Type;

    public int getTransAmount() {
        return TransAmount;
    }

    public String getTransDate() {
        return TransDate;
    }

    public String getTransDesc() {
        return TransDesc;
    }

    public String getTransItem() {
        return TransItem;
    }

    public int getTransPrice() {
        return TransPrice;
    }

    public String getTransStoreName() {
        return TransStoreName;
    }

    public int getType() {
        return Type;
    }

    public void setTransAmount(int transAmount) {
        TransAmount = transAmount;
    }

    public void setTransDate(String transDate) {
        TransDate = transDate;
    }

    public void setTransDesc(String transDesc) {
        TransDesc = transDesc;
    }

    public void setTransItem(String transItem) {
        TransItem = transItem;
    }

    public void setTransPrice(int transPrice) {
        TransPrice = transPrice;
    }

    public void setTransStoreName(String transStoreName) {
        TransStoreName = transStoreName;
    }

    public void setType(int type) {
        Type = type;
    }
}
