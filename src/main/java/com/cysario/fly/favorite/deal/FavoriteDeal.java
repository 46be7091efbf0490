/*
 * Holds one favorite deal as Gson reads it from JSON, with each field bound to a capitalized wire
 * key through @SerializedName. The price getters turn the stored doubles into whole numbers. The
 * deal end time stays a raw string until getDealEndDate parses it through DateUtility on each
 * call.
 */
package com.cysario.fly.favorite.deal;

import com.cysario.fly.app.utility.DateUtility;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class FavoriteDeal {


    @SerializedName("Bid")
    private UUID bid;

    @SerializedName("ImagePath")
    private String imagePath;

    @SerializedName("DealName")
    private String dealName;

    @SerializedName("OriPrice")
    private double oriPrice;

    @SerializedName("Price")
    private double price;

    @SerializedName("DealEndTime")
    private String dealEndTime;

    @SerializedName("ExchangePrice")
    private double exchangePrice;

    @SerializedName("AppNotice")
    private boolean appNotice;

    @SerializedName("ShowExchangePrice")
    private boolean showExchangePrice;

    @SerializedName("DisplayPrice")
    private double displayPrice;

    @SerializedName("DiscountString")
    private String discountString;

    @SerializedName("DiscountDisplayType")
    private int discountDisplayType;

    /**
     * Gson uses this no-arg constructor, so any key missing from the JSON leaves its field at the
     * Java default: null, 0 or false.
     */
    public FavoriteDeal() {
    }

    public String getDiscountString() {
        return discountString;
    }

    /**
     * Math.round rounds half up before the int cast, so 1299.5 gives 1300 and -0.5 gives 0.
     * getOriPrice and getPrice round the same way.
     */
    public int getDisplayPrice() {
        return (int)Math.round(displayPrice);
    }

    public int getDiscountDisplayType() {
        return discountDisplayType;
    }

    public Date getDealEndDate() {
        return DateUtility.parseDateTime(dealEndTime);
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

    public int getOriPrice() {
        return (int) Math.round(oriPrice);
    }

    public int getPrice() {
        return (int) Math.round(price);
    }

    public boolean isAppNotice() {
        return appNotice;
    }
}
