/*
 * Gson-mapped payload for the RFCard channel: a region list and a category list, each wrapped with
 * version info, plus recommended membership cards. toChannel builds an RFCardChannel from the two
 * lists. The nested region, category and sorting types are the filter entries that channel holds,
 * and each implements IHierarchicalNamedEntity and FilterOption. Only categories can nest
 * children, through SubList.
 */
package com.cysario.fly.deal.channel.model;

import com.cysario.fly.deal.filter.FilterOption;
import com.cysario.fly.membershipcard.model.MembershipCardRecommendListDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RFCardFilterData {

    @SerializedName("Region")
    private RegionWrapper region;

    @SerializedName("Category")
    private CategoryWrapper category;

    /** The membership card home's recommended cards by category. */
    @SerializedName("Recommend")
    private MembershipCardRecommendListDTO recommend;

    public MembershipCardRecommendListDTO getRecommend() {
        return recommend;
    }

    /**
     * Needs both Region and Category in the parsed JSON, because a missing wrapper leaves its
     * field null and dereferencing it throws. The lists are passed by reference, and the channel
     * constructor adds the sortings.
     */
    public RFCardChannel toChannel() {
        return new RFCardChannel(this.region.getRegions(), this.category.getCategories());
    }

    public static class RegionWrapper {
        @SerializedName("Version")
        private VersionInfo version;

        @SerializedName("RegionList")
        private List<RFCardRegion> regionList;

        public List<RFCardRegion> getRegions() {
            return regionList;
        }
    }

    public static class CategoryWrapper {
        @SerializedName("Version")
        private VersionInfo version;

        @SerializedName("CategoryList")
        private List<RFCardCategory> categoryList;

        public List<RFCardCategory> getCategories() {
            return categoryList;
        }
    }

    /**
     * Version data parsed alongside each list; version is 0 when the field is absent.
     */
    public static class VersionInfo {
        @SerializedName("Item")
        private String item;

        @SerializedName("Version")
        private int version = 0;
    }

    /**
     * Flat region entry whose short name is its full name.
     */
    public static class RFCardRegion implements IHierarchicalNamedEntity, FilterOption {

        @SerializedName("Id")
        private int id;

        @SerializedName("Name")
        private String name;

        public RFCardRegion(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * Throws instead of returning an empty list, so callers must check hasNextLevel first, and
         * for regions it is always false.
         */
        @Override
        public List<RFCardCategory> getNextLevel() {
            throw new RuntimeException("RFCardCategory has no next level!");
        }

        @Override
        public String getShortName() {
            return name;
        }

        @Override
        public boolean hasNextLevel() {
            return false;
        }
    }

    /**
     * Category entry that can nest subcategories of the same type through SubList.
     */
    public static class RFCardCategory implements IHierarchicalNamedEntity, FilterOption {

        @SerializedName("Id")
        private int id;

        @SerializedName("Name")
        private String name;

        @SerializedName("ShortName")
        private String shortName;

        @SerializedName("SubList")
        private List<RFCardCategory> subList;

        public RFCardCategory(int id, String name, String shortName) {
            this.id = id;
            this.name = name;
            this.shortName = shortName;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * Null when SubList is absent; hasNextLevel treats null and empty the same way.
         */
        @Override
        public List<RFCardCategory> getNextLevel() {
            return subList;
        }

        @Override
        public String getShortName() {
            return shortName;
        }

        @Override
        public boolean hasNextLevel() {
            return (subList != null) && !subList.isEmpty();
        }
    }

    /**
     * Sorting entry mapped from the JSON fields Value and Text; like regions, it has no children.
     */
    public static class RFCardSorting implements IHierarchicalNamedEntity, FilterOption {

        @SerializedName("Value")
        private int mId;

        @SerializedName("Text")
        private String mName;

        public RFCardSorting(int id, String name) {
            this.mId = id;
            this.mName = name;
        }

        @Override
        public int getId() {
            return mId;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public List<? extends IHierarchicalNamedEntity> getNextLevel() {
            throw new RuntimeException("RFCardSorting has no next level!");
        }

        @Override
        public String getShortName() {
            return getName();
        }

        @Override
        public boolean hasNextLevel() {
            return false;
        }
    }
}
