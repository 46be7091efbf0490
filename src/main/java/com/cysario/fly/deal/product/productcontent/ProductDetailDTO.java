/*
 * Holds one deal's detail as read from JSON by Gson, which fills the private fields by name;
 * SerializedName maps DiscountCodeUsed to canUseDiscountCode. The getters turn missing strings and
 * lists into empty values so callers can skip null checks. Prices are stored as doubles and
 * truncated to int when read. The end time stays as text and is parsed on each call. Two transform
 * methods copy the same getters into the DealDetail and ProductSimpleDetailDTO shapes used
 * elsewhere, and both call getId().toString(), so Bid must be set before either runs.
 */
package com.cysario.fly.deal.product.productcontent;

import android.annotation.SuppressLint;

import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.google.gson.annotations.SerializedName;
import com.teldebex.e7plife.module.api.deal.data.DealDetail;
import com.teldebex.e7plife.module.api.deal.data.PponStore;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class ProductDetailDTO implements Serializable {
	private static final long serialVersionUID = 6448216457521073600L;

    @SerializedName("DiscountCodeUsed")
    private boolean canUseDiscountCode;
    public boolean canUseDiscountCode() {
        return canUseDiscountCode;
    }
    
    private boolean IsFami;
    private boolean ShowExchangePrice;
    private double ExchangePrice;
    private String ShowUnit;
    /**
     * A negative count makes getSoldStatus return an empty string.
     */
    private int SoldNumShow;
    
    /** 商品BID */
    private UUID Bid;
    public UUID getId() {
        return Bid;
    }
    
    /** 商品名稱 */
    private String DealName;
    public String getName() {
        return DealName == null ? "" : DealName;
    }
    
    /** 產生細項(地點猜謎和) */
    private String CouponEventName;
    public String getSubScript() {
        return CouponEventName == null ? "" : CouponEventName;
    }
    
    private ArrayList<String> ImagePaths;
    public String getImageUri() {
        // Returns the first image path, or an empty string when the list is missing or empty.
        return ImagePaths == null || ImagePaths.size() == 0 ? "" : ImagePaths.get(0);
    }
    public ArrayList<String> getAllImageUri() {
        // When present, this returns the stored list itself, so a caller's changes alter this
        // object.
        return ImagePaths == null ? new ArrayList<String>() : ImagePaths;
    }
    
    public String getSoldStatus() {
        // String.replace is literal, so the placeholder is the two-character text backslash-d. For
        // example, a ShowUnit of "\d sold" with SoldNumShow 120 gives "120 sold".
        return ShowUnit == null || SoldNumShow < 0 ? "" : ShowUnit.replace("\\d", String.valueOf(SoldNumShow));
    }
    public int getPrice() {
        // The cast truncates toward zero, so a Price of 199.9 is reported as 199.
        return (int)Price;
    }
    public int getOriginalPrice() {
        return (int)OriPrice;
    }
    public String getDiscount() {
        return DiscountString == null ? "" : DiscountString;
    }
    /** 結檔時間 */
    private String DealEndTime;
	@SuppressLint("SimpleDateFormat")
	public Date getEndTime() {
	    // A new formatter per call keeps no shared state. The " +0800" suffix is stripped and the
	    // rest is parsed in the GMT+08:00 time zone. DealEndTime must be non-null, and a
	    // parse failure returns null.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
	    sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	    Date date = null;

	    try {
			// DealEndTime must be non-null here, or replace throws before parsing starts.
			date = sdf.parse(DealEndTime.replace(" +0800", ""));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return date;
    }
    
    private boolean SoldOut;
    public boolean isSoldOut() {
        return SoldOut;
    }
    
    /** 區域 */
    private String TravelPlace;
    public String getPlaceOfTravel() {
        return TravelPlace == null ? "" : TravelPlace;
    }
    private String DefaultActivityName;
    public String getDefaultActivityName() {
        return DefaultActivityName == null ? "" : DefaultActivityName;
    }
    
    /**
     * Integer codes that ProductDetailView turns into badge icons through DealTagEnum; unknown
     * codes show nothing.
     */
    private ArrayList<Integer> DealTags;
    public ArrayList<Integer> getDealTag() {
        return DealTags == null ? new ArrayList<Integer>() : DealTags;
    }
    
    /** 商品型態 */
    private boolean MultiDeal;
    public boolean isMultiDeal() {
        return MultiDeal;
    }
    /** 購物車選項 */
    private boolean ShoppingCart;
    public boolean isShoppingCart() {
        return ShoppingCart;
    }
    /** 我是否有加入美味收藏 */
    private boolean IsCollected;
    public boolean isCollected() {
        return IsCollected;
    }
    public boolean isFamilyMart() {
        return IsFami;
    }
    public boolean showExchangePrice() {
        return ShowExchangePrice;
    }
    public int getFamilyMartPrice() {
        // Truncated like the other prices. This is the price ProductDetailView shows for a
        // FamilyMart deal whose Price reads as 0.
        return (int)ExchangePrice;
    }
    
    /** 折扣顯示文字 */
    private String DiscountString;
    /** 商品簡介 */
    private String Introduction;
    public String getIntroduction() {
        return Introduction == null ? "" : Introduction;
    }
    /** 商品特色 */
    private ArrayList<String> IntroductionTags;
    public ArrayList<String> getIntroductionTags() {
        return IntroductionTags == null ? new ArrayList<String>() : IntroductionTags;
    }
    /** 使用說明  */
    private String Description;
    public String getDescription() {
        return Description == null ? "" : Description;
    }
    /** 備註說明  */
    private String Remark;
    public String getRemark() {
        return Remark == null ? "" : Remark;
    }
	/** 分店 */
    private ArrayList<PponStore> Availabilities;
    public ArrayList<PponStore> getStores() {
        // Like getAllImageUri, this returns the stored list itself when present.
        // ProductContentPagerAdapter uses its size to decide whether a Store tab exists.
        return Availabilities == null ? new ArrayList<PponStore>() : Availabilities;
    }
    
    private double Price;
    /** 原價 */
    private double OriPrice;

    
    /**
     * All values come through the null-safe getters, so the strings arrive empty rather than null.
     * The end time is copied as raw text, with an empty string when it is missing.
     */
    public DealDetail transformToDealDetail() {
        DealDetail dealDetail = new DealDetail();
        
        dealDetail.setBid(getId().toString());
        dealDetail.setDealName(getName());
        dealDetail.setCouponEventName(getSubScript());
        dealDetail.setIntroductionTag(getIntroductionTags());
        dealDetail.setIntroduction(getIntroduction());
        dealDetail.setDescription(getDescription());
        dealDetail.setRemark(getRemark());
        dealDetail.setAvailabilities(getStores());
        dealDetail.setMultiDeal(isMultiDeal());
        dealDetail.setShoppingCart(isShoppingCart());
        dealDetail.setDealEndTime(DealEndTime == null ? "" : DealEndTime);
        
        return dealDetail;
    }

    /** The deal as checkout (PayActivity, PayFreeActivity) reads it. */
    public ProductSimpleDetailDTO transformToSimpleDetail() {
        // The end time goes through getEndTime, so it arrives as a Date, or as null when the text
        // cannot be parsed. The first image is used for both the regular and the square image URL.
        ProductSimpleDetailDTO simple = new ProductSimpleDetailDTO();
        simple.setBid(getId().toString());
        simple.setProductName(getName());
        simple.setProductCouponEventName(getSubScript());
        simple.setProductEndTime(getEndTime());
        simple.setProductImgUrl(getImageUri());
        simple.setProductSquareImgUrl(getImageUri());
        simple.setProductIntroduction(getIntroduction());
        simple.setProductPrice(getPrice());
        simple.setProductOriginalPrice(getOriginalPrice());
        simple.setMultiDeal(isMultiDeal());
        simple.setSoldOut(isSoldOut());
        simple.setCollected(isCollected());
        return simple;
    }
}
