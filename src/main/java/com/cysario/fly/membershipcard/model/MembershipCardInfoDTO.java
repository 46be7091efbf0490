/*
 * Gson model of one card as listed inside a recommend category. It shares its JSON keys with the
 * main fields of MembershipCardGroupDTO but has no image lists, and keeps Stores as untyped
 * objects. Every field is bound by its annotation, so the JSON key, not the field name, decides
 * what is parsed.
 */
package com.cysario.fly.membershipcard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MembershipCardInfoDTO implements Serializable {

    /**
     * Defaults to false when the JSON omits "IsApply".
     */
    @SerializedName("IsApply")
    private boolean IsApply;

    /**
     * The field and accessors are spelled AvailiableService while the JSON key is
     * AvailableService; the annotation keeps parsing tied to the key, so renaming the field
     * changes no parsing.
     */
    @SerializedName("AvailableService")
    private String AvailiableService;

    @SerializedName("BackgroundColor")
    private String BackgroundColor;

    @SerializedName("BackgroundImagePath")
    private String BackgroundImagePath;

    /**
     * Defaults to 0 when the JSON omits "GroupId".
     */
    @SerializedName("GroupId")
    private int GroupId;

    @SerializedName("IconImagePath")
    private String IconImagePath;

    @SerializedName("OfferDescription")
    private String OfferDescription;

    @SerializedName("SellerFullCardThumbnailPath")
    private String SellerFullCardThumbnailPath;

    @SerializedName("SellerName")
    private String SellerName;

    /**
     * Elements are whatever Gson builds for untyped JSON, such as maps for objects, not Store
     * instances; callers must cast or convert them.
     */
    @SerializedName("Stores")
    private List<Object> Stores;

    public String getAvailiableService() {
        return AvailiableService;
    }

    public String getBackgroundColor() {
        return BackgroundColor;
    }

    public String getBackgroundImagePath() {
        return BackgroundImagePath;
    }

    public int getGroupId() {
        return GroupId;
    }

    public String getIconImagePath() {
        return IconImagePath;
    }

    public String getOfferDescription() {
        return OfferDescription;
    }

    public String getSellerFullCardThumbnailPath() {
        return SellerFullCardThumbnailPath;
    }

    public String getSellerName() {
        return SellerName;
    }

    public List<Object> getStores() {
        return Stores;
    }

    public boolean isApply() {
        return IsApply;
    }

    public void setApply(boolean apply) {
        IsApply = apply;
    }

    public void setAvailiableService(String availiableService) {
        AvailiableService = availiableService;
    }

    public void setBackgroundColor(String backgroundColor) {
        BackgroundColor = backgroundColor;
    }

    public void setBackgroundImagePath(String backgroundImagePath) {
        BackgroundImagePath = backgroundImagePath;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public void setIconImagePath(String iconImagePath) {
        IconImagePath = iconImagePath;
    }

    public void setOfferDescription(String offerDescription) {
        OfferDescription = offerDescription;
    }

    public void setSellerFullCardThumbnailPath(String sellerFullCardThumbnailPath) {
        SellerFullCardThumbnailPath = sellerFullCardThumbnailPath;
    }

    public void setSellerName(String sellerName) {
        SellerName = sellerName;
    }

    public void setStores(List<Object> stores) {
        Stores = stores;
    }
}
