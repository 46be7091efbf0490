/*
 * A Gson-mapped record of one viewed deal, with each field bound to a capitalized JSON key so that
 * ProductHistoryManager can store and read it back as a JSON string. The prices are held as
 * doubles but read back rounded to int. The setters for them take int, so prices set in code are
 * whole numbers, while prices decoded from JSON may carry fractions. The end time is kept as a
 * "yyyyMMdd HHmmss" string and becomes a Date only when getDealEndDate parses it.
 */
package com.cysario.fly.history.product;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ProductHistoryItem {
    @SerializedName("Bid")
    private UUID bid;

    @SerializedName("ImagePath")
    private String imagePath;

    @SerializedName("DealEndTime")
    private String dealEndTime;

    @SerializedName("DealName")
    private String dealName;

    @SerializedName("DiscountString")
    private String discountString;

    /**
     * Serialized as "Price". The getter rounds it, so 199.5 is returned as 200.
     */
    @SerializedName("Price")
    private double price;

    @SerializedName("OriPrice")
    private double originalPrice;

    @SerializedName("DiscountType")
    private int discountType;

    @SerializedName("BehaviorType")
    private int behaviorType;

    @SerializedName("IsMultiDeal")
    private boolean multiDeal;

    /**
     * A float that is returned as stored, unlike the two prices, which are rounded.
     */
    @SerializedName("DiscountPrice")
    private float discountPrice;

    public int getBehaviorType() {
        return behaviorType;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public String getDiscountString() {
        return discountString;
    }

    public int getDiscountType () {
        return discountType;
    }

    /**
     * Math.round on a double yields a long, which is narrowed to int here; for example 99.4
     * becomes 99 and 99.5 becomes 100.
     */
    public int getPrice() { return (int)Math.round(price); }

    // Parses the stored "yyyyMMdd HHmmss" end time; falls back to now when it cannot be parsed.
    @SuppressLint("SimpleDateFormat")
    public Date getDealEndDate() {
        try {
            // A new formatter is built on each call, so no SimpleDateFormat state is shared
            // between callers. The pattern matches the one ProductHistoryManager.formatDate
            // writes.
            return new SimpleDateFormat("yyyyMMdd HHmmss", Locale.getDefault()).parse(dealEndTime);
        } catch (ParseException ex) {
            ex.printStackTrace();
            // With this fallback, an unparsable end time makes the deal look as if it ends at the
            // moment of the call.
            return new Date();
        }
    }

    public UUID getBid() {
        return bid;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDealName() {
        return dealName;
    }

    public int getOriginalPrice() {
        return (int)Math.round(originalPrice);
    }

    public boolean isMultiDeal() {
        return multiDeal;
    }

    public void setBehaviorType(int behaviorType) {
        this.behaviorType = behaviorType;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setDiscountString(String discountString) {
        this.discountString = discountString;
    }

    public void setDiscountType(int discountType ) {
        this.discountType = discountType;
    }

    /**
     * The int widens to double, so an item built in code never carries a fractional price.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public void setDealEndTime(String dealEndTime) {
        this.dealEndTime = dealEndTime;
    }

    public void setBid(UUID bid) {
        this.bid = bid;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMultiDeal(boolean multiDeal) {
        this.multiDeal = multiDeal;
    }

    @Override
    public String toString () {
        // Uses the same key names as the JSON mapping, but leaves out DiscountString and
        // DiscountPrice.
        return "{Bid:" + bid
                + ", ImagePath:" + imagePath
                + ", DealEndTime:" + dealEndTime
                + ", DealName:" + dealName
                + ", Price:" + price
                + ", OriPrice:" + originalPrice
                + ", BehaviorType:" + behaviorType
                + ", DiscountType:" + discountType
                + ", IsMultiDeal:" + multiDeal
                + "}";
    }

    public void setDealName (String dealName) {
        this.dealName = dealName;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }
}
