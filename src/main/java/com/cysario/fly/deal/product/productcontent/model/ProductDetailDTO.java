/*
 * Holds a deal's full detail as mapped from JSON keys by Gson's SerializedName, and wraps the
 * nested ProductDTO so callers can read name, prices, discount, end time and sold-out state
 * through one object. Many getters turn a null field into an empty list or empty string and store
 * it back, so later calls return that same instance, and a caller that adds to a returned list
 * changes this object. Methods that read the nested ProductDTO either fall back to a fixed value
 * when it is null or, as getEndTime, isMultiDeal and setMultiDeal do, require it to be set.
 */
package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.oldprojectcode.PponStore;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商品詳細資訊
 */
public class ProductDetailDTO implements Serializable {
    /**
     * Changing this value makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 6448216457521073600L;

    @SerializedName("Availabilities")
    private ArrayList<PponStore> availabilities;

    @SerializedName("CanUseDiscountCode")
    private boolean canUseDiscountCode;

    /**
     * Capitalized unlike the other fields; the JSON key comes from the annotation, so the field
     * name does not affect parsing.
     */
    @SerializedName("CityName")
    private String CityName;

    @SerializedName("CouponDescription")
    private String couponDescription;

    @SerializedName("CouponEventName")
    private String couponEventName;

    /**
     * Nested list-level deal data that the name, price, discount, end time, multi-deal and
     * sold-out methods below delegate to.
     */
    @SerializedName("DealListInfo")
    private ProductDTO dealListInfo;

    @SerializedName("Description")
    private String description;

    @SerializedName("DetailDescription")
    private String detailDescription;

    @SerializedName("ImagePaths")
    private ArrayList<String> imagePaths;

    @SerializedName("Introduction")
    private String introduction;

    @SerializedName("IntroductionTags")
    private ArrayList<String> introductionTags;

    @SerializedName("IsCollected")
    private boolean isCollected;

    @SerializedName("RelatedCurations")
    private ArrayList<RelatedCurationDTO> relatedCurationDTOs;

    @SerializedName("PiinlifeMenuTabs")
    private ArrayList<ProductDetailMenuTabDTO> PiinlifeMenuTabs;

    @SerializedName("PiinlifeRightContent")
    private String PiinlifeRightContent;

    @SerializedName("ProductSpec")
    private String productSpec;

    @SerializedName("RelatedDeals")
    private List<RelatedDealDTO> relatedDeals;

    @SerializedName("RelatedTags")
    private ArrayList<String> relatedTags;

    @SerializedName("Remark")
    private String remark;

    @SerializedName("TopBanner")
    private String topBanner;

    @SerializedName("IsShoppingCart")
    private boolean shoppingCart;

    public ArrayList<PponStore> getAvailabilities() {
        // The field is null when the key is missing from the JSON, so the empty list is created on
        // first read and kept for later calls.
        if (this.availabilities == null) {
            this.availabilities = new ArrayList<>();
        }
        return this.availabilities;
    }

    /**
     * @return the isShoppingCart
     */
    public boolean isShoppingCart() {
        return shoppingCart;
    }

    public String getCityName() {
        return CityName;
    }

    /**
     * @return the couponDescription
     */
    public String getCouponDescription() {
        return couponDescription;
    }

    /**
     * @return the couponEventName
     */
    public String getCouponEventName() {
        return couponEventName;
    }

    /**
     * @return the dealListInfo
     */
    public ProductDTO getDealListInfo() {
        return dealListInfo;
    }

    /**
     * With isRawData true this returns the detail description instead of the description; either
     * way a null field becomes "" and is stored back.
     */
    public String getDescription(boolean isRawData) {
        if (isRawData) return getDetailDescription();
        if (description == null) description = "";
        return this.description;
    }

    public String getDetailDescription() {
        if (detailDescription == null) detailDescription = "";
        return this.detailDescription;
    }

    /**
     * Returns "" when no deal info is attached, otherwise whatever ProductDTO reports.
     */
    public String getDiscount() {
        ProductDTO pdto = getDealListInfo();
        if (pdto == null) return "";
        return pdto.getDiscount();
    }

    /**
     * No null fallback: calling this before dealListInfo is set throws NullPointerException, as
     * the throws clause declares.
     */
    public Date getEndTime() throws NullPointerException {
        return getDealListInfo().getEndTime();
    }

    public ArrayList<String> getImagePaths() {
        if (imagePaths == null)
            imagePaths = new ArrayList<>();
        return imagePaths;
    }

    /**
     * Picks the first image path, so a list of a.jpg then b.jpg gives a.jpg; an empty or missing
     * list gives null rather than "".
     */
    public String getImageUri() {
        ArrayList<String> imagePaths = getImagePaths();
        if (imagePaths.size() == 0) return null;
        return imagePaths.get(0);
    }

    /**
     * @return the introduction
     */
    public String getIntroduction() {
        return introduction;
    }

    /**
     * @return the introductionTags
     */
    public ArrayList<String> getIntroductionTags() {
        if (introductionTags == null)
            introductionTags = new ArrayList<>();
        return introductionTags;
    }

    /**
     * Returns "" without deal info; otherwise returns ProductDTO's name unchanged.
     */
    public String getName() {
        ProductDTO pdto = getDealListInfo();
        if (pdto == null) return "";
        return pdto.getName();
    }

    /**
     * Without deal info this returns 99999 rather than 0; getPrice uses the same fallback.
     */
    public int getOriginalPrice() {
        ProductDTO pdto = getDealListInfo();
        if (pdto == null) return 99999;
        return pdto.getOriginalPrice();
    }

    public ArrayList<ProductDetailMenuTabDTO> getPiinlifeMenuTabs() {
        if (PiinlifeMenuTabs == null)
            PiinlifeMenuTabs = new ArrayList<>();
        return this.PiinlifeMenuTabs;
    }

    public String getPiinlifeRightContent() {
        // Turns null into "" and stores it, so this never returns null.
        if (PiinlifeRightContent == null) PiinlifeRightContent = "";
        return PiinlifeRightContent;
    }

    public int getPrice() {
        ProductDTO pdto = getDealListInfo();
        if (pdto == null) return 99999;
        return pdto.getPrice();
    }

    /**
     * @return the productSpec
     */
    public String getProductSpec() {
        if (productSpec == null) productSpec = "";
        return productSpec;
    }

    /**
     * @return the relatedCurationDTOs
     */
    public ArrayList<RelatedCurationDTO> getRelatedCurationDTOs() {
        // Same lazy empty list as the other list getters, so the returned list is live.
        if (relatedCurationDTOs == null) relatedCurationDTOs = new ArrayList<>();
        return relatedCurationDTOs;
    }

    /**
     * Unlike most list getters, there is no empty-list fallback: this may return null when the key
     * was absent.
     */
    public List<RelatedDealDTO> getRelatedDeals() {
        return this.relatedDeals;
    }

    /**
     * Same as getRelatedDeals: may return null.
     */
    public ArrayList<String> getRelatedTags() {
        return this.relatedTags;
    }

    public String getRemark() {
        if (remark == null) remark = "";
        return this.remark;
    }

    /**
     * @return the topBanner
     */
    public String getTopBanner() {
        return topBanner;
    }

    public boolean isCanUseDiscountCode() {
        return canUseDiscountCode;
    }

    /**
     * @return the isCollected
     */
    public boolean isCollected() {
        return isCollected;
    }

    /**
     * Needs dealListInfo set; there is no null check here, unlike isSoldOut.
     */
    public boolean isMultiDeal() {
        return getDealListInfo().getIsMultiDeal();
    }

    /**
     * Missing deal info counts as sold out.
     */
    public boolean isSoldOut() {
        ProductDTO pdto = getDealListInfo();
        if (pdto == null) return true;
        return pdto.isSoldOut();
    }

    /**
     * A null argument is stored as an empty list, keeping getAvailabilities' result non-null.
     */
    public void setAvailabilities(ArrayList<PponStore> pponStores) {
        if (pponStores == null)
            pponStores = new ArrayList<>();
        this.availabilities = pponStores;
    }

    public void setCanUseDiscountCode(final boolean canUseDiscountCode) {
        this.canUseDiscountCode = canUseDiscountCode;
    }

    public void setCityName(String cityName) {
        this.CityName = cityName;
    }

    /**
     * @param couponDescription the couponDescription to set
     */
    public void setCouponDescription(final String couponDescription) {
        this.couponDescription = couponDescription;
    }

    /**
     * @param couponEventName the couponEventName to set
     */
    public void setCouponEventName(final String couponEventName) {
        this.couponEventName = couponEventName;
    }

    /**
     * @param dealListInfo the dealListInfo to set
     */
    public void setDealListInfo(final ProductDTO dealListInfo) {
        this.dealListInfo = dealListInfo;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    public void setDetailDescription(String detailDescription) {
        this.detailDescription = detailDescription;
    }

    /**
     * Stores null as given; getImagePaths replaces it with an empty list on the next read.
     */
    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    /**
     * @param introduction the introduction to set
     */
    public void setIntroduction(final String introduction) {
        this.introduction = introduction;
    }

    /**
     * Null becomes an empty list here, as in setAvailabilities.
     */
    public void setIntroductionTags(ArrayList<String> introductionTags) {
        if (introductionTags == null)
            introductionTags = new ArrayList<>();
        this.introductionTags = introductionTags;
    }

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    /**
     * Writes into the nested ProductDTO rather than this object, so dealListInfo must be set first
     * and the change shows through getDealListInfo.
     */
    public void setMultiDeal(boolean isMultiDeal) {
        getDealListInfo().setIsMultiDeal(isMultiDeal);
    }

    /**
     * Stores null as given; getPiinlifeMenuTabs creates an empty list on the next read.
     */
    public void setPiinlifeMenuTabs(ArrayList<ProductDetailMenuTabDTO> piinlifeMenuTabs) {
        PiinlifeMenuTabs = piinlifeMenuTabs;
    }

    public void setPiinlifeRightContent(String piinlifeRightContent) {
        PiinlifeRightContent = piinlifeRightContent;
    }

    /**
     * @param productSpec the productSpec to set
     */
    public void setProductSpec(final String productSpec) {
        this.productSpec = productSpec;
    }

    /**
     * @param relatedCurationDTOs the relatedCurationDTOs to set
     */
    public void setRelatedCurationDTOs(final ArrayList<RelatedCurationDTO> relatedCurationDTOs) {
        this.relatedCurationDTOs = relatedCurationDTOs;
    }

    /**
     * Accepts only an ArrayList although the field and getter use List.
     */
    public void setRelatedDeals(ArrayList<RelatedDealDTO> relatedDeals) {
        this.relatedDeals = relatedDeals;
    }

    public void setRelatedTags(ArrayList<String> relatedTags) {
        this.relatedTags = relatedTags;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShoppingCart(boolean shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    /**
     * @param topBanner the topBanner to set
     */
    public void setTopBanner(final String topBanner) {
        this.topBanner = topBanner;
    }
}
