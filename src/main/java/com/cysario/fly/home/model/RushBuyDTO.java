/*
 * Gson-mapped, serializable data for a rush-buy listing: a banner image path, the deals to show,
 * and start and end times kept as strings. RushBuyActivity receives it as a serializable Intent
 * extra and passes it to RushBuyAdapter. The adapter shows the banner, lists the deals and counts
 * down to the end time.
 */
package com.cysario.fly.home.model;

import com.cysario.fly.deal.product.model.ProductDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RushBuyDTO implements Serializable {

    /**
     * BannerImagePath : 快閃 Banner 圖檔位置。
     * EndTime : 活動結束時間。
     * StartTime : 活動開始時間。
     */

    @SerializedName("BannerImagePath")
    String bannerImagePath;
    /**
     * RushBuyActivity closes at once when this is null or empty. RushBuyAdapter uses this list
     * itself as its rows.
     */
    @SerializedName("DealList")
    List<ProductDTO> dealList;
    /**
     * RushBuyAdapter parses this with DateUtility.parseDateTime. If parsing fails, the expiry
     * becomes 0 and no countdown runs.
     */
    @SerializedName("EndTime")
    String endTime;
    @SerializedName("StartTime")
    String startTime;

    public String getBannerImagePath() {
        return bannerImagePath;
    }

    public List<ProductDTO> getDealList() {
        return dealList;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setBannerImagePath(String bannerImagePath) {
        this.bannerImagePath = bannerImagePath;
    }

    public void setDealList(List<ProductDTO> dealList) {
        this.dealList = dealList;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
