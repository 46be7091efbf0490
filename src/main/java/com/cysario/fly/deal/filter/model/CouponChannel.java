/*
 * Holds the filter options for the coupon channel: regions, categories and sortings, plus a map
 * from city name to region id. The ChannelEnum constructor fills them through initDefaults only
 * when the type is Coupon, while the list constructor stores the caller's lists as given. update
 * replaces all three lists with those of another CouponRegion, adds each region's cities to the
 * city map and makes isDefault report false. findBelongingRegion resolves a city through that map,
 * so it finds only cities recorded by initDefaults or update.
 */
package com.cysario.fly.deal.filter.model;

import com.cysario.fly.Acquisition;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.deal.filter.FilterCategory;
import com.cysario.fly.deal.filter.FilterOption;
import com.cysario.fly.deal.filter.FilterRegion;
import com.cysario.fly.deal.filter.FilterSorting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class CouponChannel implements CouponRegion, Serializable {
private static final long serialVersionUID = -7587752475422976416L;
	
	protected int mId;
	protected String mName;
	protected int mType;
	/**
	 * Starts true and is cleared only by update; neither constructor changes it.
	 */
	private boolean isItemsDefault = true;
	
	/**
	 * City name to region id, filled by initDefaults and update and read by findBelongingRegion.
	 */
	HashMap<String, Integer> mCityRegionLookup = new HashMap<String, Integer>();
	
	private List<FilterRegion> mCouponRegions = new ArrayList<FilterRegion>();
	private List<FilterCategory> mCouponCategories = new ArrayList<FilterCategory>();
	private List<FilterSorting> mCouponSortings = new ArrayList<FilterSorting>();
	
	public CouponChannel(ChannelEnum type, boolean isTv) {
		
		// Only Coupon loads defaults; any other type leaves all three lists empty and mId at 0.
		if (!type.equals(ChannelEnum.None) && type.equals(ChannelEnum.Coupon)) {
			initDefaults();
		} 
	}
	
	public CouponChannel(ArrayList<FilterRegion> couponRegions,
							ArrayList<FilterCategory> couponCategories,
							ArrayList<FilterSorting> couponSortings) {
		mCouponRegions = couponRegions;
		mCouponCategories = couponCategories;
		mCouponSortings = couponSortings;
	}

	@Override
	public boolean isDefault() {
		return isItemsDefault;
	}

	public int getId() {
		return mId;
	}
	
	/**
	 * Linear search of ChannelEnum by id; when no constant carries mId the result is None.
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
	
	/**
	 * Rewrites id and name in place on every region whose id matches, so several matches all
	 * change. The city map is not touched and keeps the ids it already holds.
	 */
	public void updateRegion(int oldRegionId, FilterRegion newRegion) {
		
		for (FilterRegion filterRegion : mCouponRegions) {
			if (filterRegion.getId() == oldRegionId) {
				filterRegion.setId(newRegion.id);
				filterRegion.setName(newRegion.name);
			}
		}
		
	}
	
	/**
	 * Two lookups: city name to id through the map, then the first region in the list with that
	 * id. A null city, an unmapped city or an id with no region gives null. After initDefaults,
	 * "台北市" maps to 199 and returns the default region.
	 */
	public FilterRegion findBelongingRegion(String cityName) {
		FilterRegion result = null;
		
		if (cityName != null) {
			Integer belongingId = mCityRegionLookup.get(cityName);
			
			if (belongingId != null) {
				for (FilterRegion region : mCouponRegions) {
					if (region.getId() == belongingId) {
						result = region;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	private void initDefaults() {
		mId = 999;
		
		FilterRegion mainRegion = new FilterRegion(199, "台北");
		
		ArrayList<FilterCategory> mainCityCategories = new ArrayList<FilterCategory>();
		mainCityCategories.add(new FilterCategory(-1, "全部類別", "全部"));
		mainRegion.setCategories(mainCityCategories);
		
    	mCouponRegions.add(mainRegion);
    	
    	mCouponCategories.add(new FilterCategory(-1, "全部類別", "全部"));
    	
    	mCityRegionLookup.put("台北市", 199);
    	
    	// Added in the order Newest, Hottest, Nearest, so the list holds ids 2, 0, 1 rather than
    	// the enum's declared order.
    	mCouponSortings.add(new FilterSorting(CouponSortingEnum.Newest.getId(), "最新優惠"));
    	mCouponSortings.add(new FilterSorting(CouponSortingEnum.Hottest.getId(), "熱門關注"));
    	mCouponSortings.add(new FilterSorting(CouponSortingEnum.Nearest.getId(), "離我最近"));
	}
	
	@Override
	public ChannelEnum getChannelType() {
		return ChannelEnum.Coupon;
	}

	@Override
	public List<? extends FilterOption> getLocations() {
		return mCouponRegions;
	}

	@Override
	public List<? extends FilterOption> getClassifications() {
		return mCouponCategories;
	}

	@Override
	public List<? extends FilterOption> getSortings() {
		return mCouponSortings;
	}

	@Override
	public List<? extends Acquisition> getAcquisitions() {
		return null;
	}

	@Override
	public void update(CouponRegion couponRegion) {
		// The casts are unchecked, so if the other instance holds different element types the
		// error appears only later, as a ClassCastException when elements are read.
		mCouponRegions = (List<FilterRegion>) couponRegion.getLocations();
    	mCouponCategories = (List<FilterCategory>) couponRegion.getClassifications();
    	mCouponSortings = (List<FilterSorting>) couponRegion.getSortings();
		
		// Regions with null cities are skipped. A city listed under two regions ends up mapped to
		// the later one.
		for (FilterRegion region : mCouponRegions) {
			Collection<String> cities = region.getCities();
			
			if (cities != null) {
				for (String city : cities) {
					mCityRegionLookup.put(city, region.getId());
				}
			}
		}
		
		isItemsDefault = false;
	}
	
	public enum CouponSortingEnum {
		Hottest(0),
		Nearest(1),
		Newest(2)
		;
		
		private int mId;
		
		private CouponSortingEnum(int id) {
			mId = id;
		}
		
		public int getId() {
			return mId;
		}
		
		/**
		 * Both a null id and an id no constant carries fall back to Hottest; for example fromId(1)
		 * gives Nearest and fromId(5) gives Hottest.
		 */
		public static CouponSortingEnum fromId(Integer id) {
			
			if (id != null) {
				for (CouponSortingEnum cse : CouponSortingEnum.values()) {
					if (id == cse.getId()) {
						return cse;
					}
				}
				
				return Hottest;
			} else {
				return Hottest;
			}
		}
		
	}
}
