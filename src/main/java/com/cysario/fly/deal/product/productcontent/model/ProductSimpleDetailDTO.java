/*
 * Flat, Serializable holder of the fields a compact deal view needs: ids, names, prices, image
 * URLs, flags and end time. Unlike ProductDetailDTO it has no JSON key mapping and no
 * null-to-empty getters, so getters return exactly what was last set, with Java defaults of null,
 * 0 or false until then. The end time can be set either as a Date or as a string parsed by
 * DateUtility.
 */
package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.app.utility.DateUtility;

import java.io.Serializable;
import java.util.Date;

public class ProductSimpleDetailDTO implements Serializable {
    private String bid;
    private String DiscountString;
    private boolean isCollected;
    private boolean isMultiDeal;
    private String productName;
    /**
     * Holds a Date whichever setProductEndTime overload filled it.
     */
    private Date productEndTime;
    private int productBehaviorType;
    /**
     * The only field with an initializer: it reads as "" until set, but setPiinlifeRightContent
     * still stores null if given.
     */
    private String PiinlifeRightContent = "";
    /**
     * Prices are plain ints with no fallback value; unset they read as 0.
     */
    private int productPrice;
    private String productImgUrl;
    private int productOriginalPrice;
    private String remark;
    private String productSquareImgUrl;
    private String productCouponEventName;
    private String productIntroduction;
    private int productSoldNumShow;
    /**
     * Defaults to false, so an unset object reads as not sold out, the opposite of
     * ProductDetailDTO's fallback.
     */
    private boolean isSoldOut;

    /**
     * Returns null until setBid is called; nothing here checks the value.
     */
    public String getBid() {
        return bid;
    }

    public String getDiscountString() {
        return DiscountString;
    }

    public String getPiinlifeRightContent() {
        return PiinlifeRightContent;
    }

    public int getProductBehaviorType() {
        return productBehaviorType;
    }

    public String getProductCouponEventName() {
        return productCouponEventName;
    }

    public Date getProductEndTime() {
        return productEndTime;
    }

    public String getProductImgUrl() {
        return productImgUrl;
    }

    public String getProductIntroduction() {
        return productIntroduction;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public int getProductSoldNumShow() {
        return productSoldNumShow;
    }

    public String getProductSquareImgUrl() {
        return productSquareImgUrl;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public boolean isMultiDeal() {
        return isMultiDeal;
    }

    public boolean isSoldOut() {
        return isSoldOut;
    }

    public void setBid(final String bid) {
        this.bid = bid;
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public void setDiscountString(final String discountString) {
        DiscountString = discountString;
    }

    public void setMultiDeal(boolean multiDeal) {
        isMultiDeal = multiDeal;
    }

    public void setPiinlifeRightContent(String piinlifeRightContent) {
        PiinlifeRightContent = piinlifeRightContent;
    }

    public void setProductBehaviorType(int productBehaviorType) {
        this.productBehaviorType = productBehaviorType;
    }

    public void setProductCouponEventName(final String productCouponEventName) {
        this.productCouponEventName = productCouponEventName;
    }

    /**
     * Parses the text through DateUtility.parseDateTime and stores its result; a literal null
     * argument is ambiguous between the two overloads and needs a cast to compile.
     */
    public void setProductEndTime(final String productEndTime) {
        this.productEndTime = DateUtility.parseDateTime(productEndTime);
    }

    /**
     * Stores the given Date directly, so later changes to that Date object show through
     * getProductEndTime.
     */
    public void setProductEndTime(final Date productEndTime) {
        this.productEndTime = productEndTime;
    }

    public void setProductImgUrl(final String productImgUrl) {
        this.productImgUrl = productImgUrl;
    }

    public void setProductIntroduction(final String productIntroduction) {
        this.productIntroduction = productIntroduction;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(int productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductSoldNumShow(int productSoldNumShow) {
        this.productSoldNumShow = productSoldNumShow;
    }

    public void setProductSquareImgUrl(final String productSquareImgUrl) {
        this.productSquareImgUrl = productSquareImgUrl;
    }

    /**
     * Stores the remark as given, null included; getRemark does not replace null with "" as
     * ProductDetailDTO does.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSoldOut(boolean soldOut) {
        isSoldOut = soldOut;
    }
}
