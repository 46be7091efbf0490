/*
 * A serializable data holder for one membership card brand, which Gson fills from JSON: the
 * brand's name, info text, image and logo paths, group id and store count. It only stores values,
 * through plain getters and setters.
 */
package com.cysario.fly.membershipcard.brand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MembershipCardBrandDTO implements Serializable{
    /**
     * Each SerializedName key matches the JSON key exactly, including the leading capital letter.
     * Renaming a Java field leaves the wire name unchanged, but editing an annotation changes
     * which JSON key fills that field.
     */
    @SerializedName("BrandImagePath")
    private String BrandImagePath;

    @SerializedName("BrandInfo")
    private String BrandInfo;

    @SerializedName("BrandName")
    private String BrandName;

    /**
     * GroupId and StoreCount are primitives, so Gson leaves them at 0 when the key is absent from
     * the JSON.
     */
    @SerializedName("GroupId")
    private int GroupId;

    @SerializedName("LogoImagePath")
    private String LogoImagePath;

    @SerializedName("StoreCount")
    private int StoreCount;

    public String getBrandImagePath() {
        return BrandImagePath;
    }

    public String getBrandInfo() {
        return BrandInfo;
    }

    public String getBrandName() {
        return BrandName;
    }

    public int getGroupId() {
        return GroupId;
    }

    public String getLogoImagePath() {
        return LogoImagePath;
    }

    public int getStoreCount() {
        return StoreCount;
    }

    public void setBrandImagePath(String BrandImagePath) {
        this.BrandImagePath = BrandImagePath;
    }

    public void setBrandInfo(String BrandInfo) {
        this.BrandInfo = BrandInfo;
    }

    public void setBrandName(String BrandName) {
        this.BrandName = BrandName;
    }

    public void setGroupId(int GroupId) {
        this.GroupId = GroupId;
    }

    public void setLogoImagePath(String LogoImagePath) {
        this.LogoImagePath = LogoImagePath;
    }

    public void setStoreCount(int StoreCount) {
        this.StoreCount = StoreCount;
    }
}
