/*
 * Gson-mapped, Serializable description of one curation: identity, type, title, share link,
 * description, image URLs, a discount flag, a total count and a list of EventCategoryDTO trees.
 * Accessors store and return references as given, with no copying. The two test methods fill an
 * instance with fixed sample values, including a generated category tree whose depth depends on
 * the level argument.
 */
package com.cysario.fly.event.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 策展資訊
 */
public class EventInfoDTO implements Serializable {
    /*
    策展大類名稱
     */
    @SerializedName("Title")
    private String mTitle;
    /*
    策展的分享url
     */
    @SerializedName("ShareUrl")
    private String mShareUrl;
    /*
     策展點選後的內容描述
     */
    @SerializedName("EventDescription")
    private String mEventDescription;
    /*
     * 策展大雷用的圖片
     */
    @SerializedName("RelayImageUrl")
    private String relayImageUrl;
    /*
    策展Id
     */
    @SerializedName("EventId")
    private int mEventId;
    /*
     策展類型
     */
    @SerializedName("Type")
    private int mType;
    /*
     策展分類
     */
    @SerializedName("Categories")
    List<EventCategoryDTO> Categories;
    /*
    是否有可用折扣
     */
    @SerializedName("HasAvailableDiscount")
    private boolean mhasAvailableDiscount;
    /*
    策展頂部圖片
     */
    @SerializedName("BannerImageUrl")
    private String mBannerImageUrl;
    /*
    策展內容圖片
     */
    @SerializedName("ContentImageUrl")
    private String mContentImageUrl;
    /*
    總數
     */
    @SerializedName("TotalCount")
    private int mTotalCount;

    public String getBannerImageUrl() {
        return mBannerImageUrl;
    }

    public List<EventCategoryDTO> getCategories() {
        return Categories;
    }

    public String getContentImageUrl() {
        return mContentImageUrl;
    }

    public String getEventDescription() {
        return mEventDescription;
    }

    public int getEventId() {
        return mEventId;
    }

    public String getRelayImageUrl() {
        return relayImageUrl;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getType() {
        return mType;
    }

    public boolean hasAvailableDiscount() {
        return mhasAvailableDiscount;
    }


    /**
     * Treats a null list and an empty list alike, returning false for both.
     */
    public boolean hasCategories() {
        return Categories != null && Categories.size() > 0;
    }


    public void setBannerImageUrl(String mBannerImageUrl) {
        this.mBannerImageUrl = mBannerImageUrl;
    }

    public void setCategories(List<EventCategoryDTO> categories) {
        Categories = categories;
    }

    public void setContentImageUrl(String mContentImageUrl) {
        this.mContentImageUrl = mContentImageUrl;
    }

    public void setEventDescription(String mEventDescription) {
        this.mEventDescription = mEventDescription;
    }

    public void setEventId(int mEventId) {
        this.mEventId = mEventId;
    }

    public void setRelayImageUrl(String relayImageUrl) {
        this.relayImageUrl = relayImageUrl;
    }

    public void setShareUrl(String mShareUrl) {
        this.mShareUrl = mShareUrl;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setTotalCount(int mTotalCount) {
        this.mTotalCount = mTotalCount;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public void sethasAvailableDiscount(boolean mhasAvailableDiscount) {
        this.mhasAvailableDiscount = mhasAvailableDiscount;
    }

    /**
     * 建立測試資料用
     */
    public void test() {
        // Same as test(0, 0): type 0 and the two-level sample tree.
        test(0, 0);
    }

    /**
     * 建立測試資料用
     *
     * @param type  策展類別
     * @param level 子策展層次數
     */
    public void test(int type, int level) {
        // Overwrites identity, type, title, content image and description on every call; fields
        // not set here, such as the share URL, banner image, discount flag and total count, keep
        // their previous values.
        mEventId = 1234;
        mType = type;
        // Type 1 picks the first sample title, any other type the second.
        mTitle = type == 1 ? "策展子分類標題" : "Event標題";
        mContentImageUrl = "http://cdn.example/media/Event/130_EventPromoAppMainImage.png";

        mEventDescription = "這邊就是活動辦法裡面的Html Code";

        int catCount = 5;
        // Level 2 or higher leaves Categories untouched; level 1 builds five flat categories;
        // level 0 also gives the even-numbered ones children. Example at level 0: category 2 gets
        // key "2.Main2" and children "2.1subCat1" through "2.5subCat5".
        if (level < 2) {
            // A new list replaces any earlier one, so repeated calls do not accumulate categories.
            Categories = new ArrayList<>();
            for (int i = 1; i <= catCount; i++) {
                String catKey = i + ".";
                EventCategoryDTO category = new EventCategoryDTO();
                // Only the key is set; sample categories keep a null title.
                category.setKey(i + ".Main" + i);

                if (level < 1) {
                    // Only categories 2 and 4 of the five get sub-categories; 1, 3 and 5 stay
                    // leaves.
                    if (i % 2 == 0) {
                        List<EventCategoryDTO> list = new ArrayList<>();
                        for (int j = 1; j <= catCount; j++) {
                            EventCategoryDTO subCategory = new EventCategoryDTO();
                            subCategory.setKey(catKey + j + "subCat" + j);
                            list.add(subCategory);
                        }

                        category.setSubCategories(list);
                    }

                    boolean hasSubCat = category.hasSubCategories();
                }
                // Every top-level category is added, with or without children, so the list holds
                // five entries after this loop.
                Categories.add(category);
            }
        }

    }


}
