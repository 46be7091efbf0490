/*
 * Holds the region, category and sorting options of the RFCard channel behind the same
 * CouponRegion interface as the coupon channel, without a city lookup. The ChannelEnum constructor
 * loads one region, one category and the sortings only for RFCard. The list constructor takes
 * regions and categories and always builds the sortings itself. update swaps in another instance's
 * three lists and makes isDefault report false.
 */
package com.cysario.fly.deal.filter.model;

import com.cysario.fly.Acquisition;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.deal.filter.FilterOption;
import com.cysario.fly.deal.channel.model.RFCardFilterData.RFCardCategory;
import com.cysario.fly.deal.channel.model.RFCardFilterData.RFCardRegion;
import com.cysario.fly.deal.channel.model.RFCardFilterData.RFCardSorting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RFCardChannel implements CouponRegion, Serializable {
	private static final long serialVersionUID = 4241290303775418270L;
	
	protected int mId;
	protected String mName;
	protected int mType;
	private boolean isItemsDefault = true;
	
	private List<RFCardRegion> mRFCardRegions = new ArrayList<RFCardRegion>();
	private List<RFCardCategory> mRFCardCategories = new ArrayList<RFCardCategory>();
	private List<RFCardSorting> mRFCardSortings = new ArrayList<RFCardSorting>();
	
	public RFCardChannel(ChannelEnum type, boolean isTv) {
		
		// Any type other than RFCard leaves every list empty and mId at 0.
		if (!type.equals(ChannelEnum.None) && type.equals(ChannelEnum.RFCard)) {
			initDefaults();
		} 
	}
	
	/**
	 * mId stays 0 on this path, so getChannelEnum finds the constant whose id is 0, or None when
	 * there is none.
	 */
	public RFCardChannel(List<RFCardRegion> rfCardRegions, List<RFCardCategory> rfCardCategories) {
		mRFCardRegions = rfCardRegions;
		mRFCardCategories = rfCardCategories;
		
		initSortings();
	}

	@Override
	public boolean isDefault() {
		return isItemsDefault;
	}

	public int getId() {
		return mId;
	}
	
	/**
	 * Linear search of ChannelEnum by mId, with None when nothing matches.
	 */
	public ChannelEnum getChannelEnum() {
		ChannelEnum[] aces = ChannelEnum.values();	
		
		for (ChannelEnum ce : aces) {
			if (ce.getId() == mId) {
				return ce;
			}
		}
		
		return ChannelEnum.None;
	}
	
	private void initDefaults() {
		mId = 998;
		
		mRFCardRegions.add(new RFCardRegion(0, "離我最近"));
    	mRFCardCategories.add(new RFCardCategory(0, "全部", "全部"));
    	
    	initSortings();
	}
	
	/**
	 * Appends to the current list, so each constructor path calls it once; a second call would
	 * duplicate all three entries. Order is Newest, Hottest, Nearest, giving ids 2, 0, 1.
	 */
	private void initSortings() {
		mRFCardSortings.add(new RFCardSorting(RFCardSortingEnum.Newest.getId(), "最新優惠"));
    	mRFCardSortings.add(new RFCardSorting(RFCardSortingEnum.Hottest.getId(), "熱門關注"));
    	mRFCardSortings.add(new RFCardSorting(RFCardSortingEnum.Nearest.getId(), "由近到遠"));
	}
	
	@Override
	public ChannelEnum getChannelType() {
		return ChannelEnum.RFCard;
	}

	@Override
	public List<? extends FilterOption> getLocations() {
		return mRFCardRegions;
	}

	@Override
	public List<? extends FilterOption> getClassifications() {
		return mRFCardCategories;
	}

	@Override
	public List<? extends FilterOption> getSortings() {
		return mRFCardSortings;
	}

	@Override
	public List<? extends Acquisition> getAcquisitions() {
		return null;
	}

	@Override
	public void update(CouponRegion couponRegion) {
		// The sortings are replaced too, so the entries built by initSortings are dropped. The
		// casts are unchecked and a type mismatch surfaces only when elements are read.
		mRFCardRegions = (List<RFCardRegion>) couponRegion.getLocations();
    	mRFCardCategories = (List<RFCardCategory>) couponRegion.getClassifications();
    	mRFCardSortings = (List<RFCardSorting>) couponRegion.getSortings();
		
		isItemsDefault = false;
	}
	
	public enum RFCardSortingEnum {
		Hottest(0),
		Nearest(1),
		Newest(2)
		;
		
		private int mId;
		
		private RFCardSortingEnum(int id) {
			mId = id;
		}
		
		public int getId() {
			return mId;
		}
		
		/**
		 * Null and unknown ids both give Hottest; fromId(2) gives Newest, fromId(7) gives Hottest.
		 */
		public static RFCardSortingEnum fromId(Integer id) {
			
			if (id != null) {
				for (RFCardSortingEnum rfcse : RFCardSortingEnum.values()) {
					if (id == rfcse.getId()) {
						return rfcse;
					}
				}
				
				return Hottest;
			} else {
				return Hottest;
			}
		}
		
	}
}
