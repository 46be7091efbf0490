/*
 * ChannelConfig for the RFCard channel that holds region, category and sorting filter lists as
 * Serializable state. The enum constructor leaves empty lists, or, for ChannelEnum.RFCard, a
 * built-in default set with id 998, one region, one category and the three sortings. The list
 * constructor takes server lists and adds the sortings. isDefault stays true until update copies
 * in another config's lists.
 */
package com.cysario.fly.deal.channel.model;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.common.channel.ChannelConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RFCardChannel implements Serializable, ChannelConfig {
    /**
     * Fixed so that serialized instances stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = 4241290303775418270L;
    protected int mId;
    protected String mName;
    protected int mType;
    private List<RFCardFilterData.RFCardRegion> mRFCardRegions;
    private List<RFCardFilterData.RFCardCategory> mRFCardCategories;
    private List<RFCardFilterData.RFCardSorting> mRFCardSortings;
    /**
     * Cleared only in update; both constructors leave it true, so a channel built from server
     * lists still counts as default.
     */
    private boolean isItemsDefault = true;


    public RFCardChannel(ChannelEnum channelEnum, boolean isDefault) {
        mRFCardRegions = new ArrayList<>();
        mRFCardCategories = new ArrayList<>();
        mRFCardSortings = new ArrayList<>();
        // None keeps the three empty lists, and so does any channel other than RFCard, which also
        // keeps id 0.
        if (channelEnum.equals(ChannelEnum.None)) {
            return;
        } else if(channelEnum.equals(ChannelEnum.RFCard)) {
            initDefaults();
        }
    }

    public RFCardChannel(List<RFCardFilterData.RFCardRegion> mRFCardRegions, List<RFCardFilterData.RFCardCategory> mRFCardCategories) {
        this.mRFCardRegions = mRFCardRegions;
        this.mRFCardCategories = mRFCardCategories;
        this.mRFCardSortings = new ArrayList<>();

        addSortings();
    }

    /**
     * Replaces the lists the constructor just created with new ones holding the default entries.
     */
    private void initDefaults() {
        mId = 998;
        mRFCardRegions = new ArrayList<>();
        mRFCardCategories = new ArrayList<>();
        mRFCardSortings = new ArrayList<>();
        mRFCardRegions.add(new RFCardFilterData.RFCardRegion(0, "離我最近"));
        mRFCardCategories.add(new RFCardFilterData.RFCardCategory(0, "全部", "全部"));

        addSortings();
    }

    /**
     * Appends, so each call adds three more entries, with ids 0, 1 and 2 taken from
     * RFCardSortingEnum.
     */
    private void addSortings() {
        mRFCardSortings.add(new RFCardFilterData.RFCardSorting(RFCardChannel.RFCardSortingEnum.Hottest.getId(), "熱門關注"));
        mRFCardSortings.add(new RFCardFilterData.RFCardSorting(RFCardChannel.RFCardSortingEnum.Nearest.getId(), "由近到遠"));
        mRFCardSortings.add(new RFCardFilterData.RFCardSorting(RFCardChannel.RFCardSortingEnum.Newest.getId(), "最新優惠"));
    }

    @Override
    public List<? extends IHierarchicalNamedEntity> getAcquisitions() {
        return null;
    }

    /**
     * Finds the enum entry whose id equals mId, or None if none matches; unlike getChannelType,
     * the result depends on mId.
     */
    public ChannelEnum getChannelEnum() {
        for (ChannelEnum channelEnum : ChannelEnum.values()) {
            if (channelEnum.getId() == mId) {
                return channelEnum;
            }
        }
        return ChannelEnum.None;
    }

    @Override
    public ChannelEnum getChannelType() {
        return ChannelEnum.RFCard;
    }

    @Override
    public List<? extends IHierarchicalNamedEntity> getClassifications() {
        return mRFCardCategories;
    }

    public int getId() {
        return mId;
    }

    public int getIndex() {
        return 5;
    }

    @Override
    public List<? extends IHierarchicalNamedEntity> getLocations() {
        return mRFCardRegions;
    }

    @Override
    public String getShowName() {
        return "熟客17來";
    }

    @Override
    public List<? extends IHierarchicalNamedEntity> getSortings() {
        return mRFCardSortings;
    }

    @Override
    public int getTagIconStatus() {
        return -1;
    }

    @Override
    public boolean isDefault() {
        return isItemsDefault;
    }

    public void update(ChannelConfig channelConfig) {
        // The casts are unchecked, so the given config's lists are stored by reference whatever
        // their element types.
        mRFCardRegions = (List<RFCardFilterData.RFCardRegion>) channelConfig.getLocations();
        mRFCardCategories = (List<RFCardFilterData.RFCardCategory>) channelConfig.getClassifications();
        mRFCardSortings = (List<RFCardFilterData.RFCardSorting>) channelConfig.getSortings();
        isItemsDefault = false;
    }

    public enum RFCardSortingEnum {
        Hottest(0),
        Nearest(1),
        Newest(2),
        ;

        private int mId;

        RFCardSortingEnum(int id) {
            this.mId = id;
        }

        /**
         * Null or an unknown id falls back to Hottest: 2 gives Newest, and 7 gives Hottest.
         */
        public static RFCardSortingEnum fromId(Integer id) {
            if (id == null) {
                return RFCardSortingEnum.Hottest;
            }

            for (RFCardSortingEnum filterEnum : RFCardSortingEnum.values()) {
                if (id == filterEnum.getId()) {
                    return filterEnum;
                }
            }
            return RFCardSortingEnum.Hottest;
        }

        public int getId() {
            return mId;
        }
    }
}
