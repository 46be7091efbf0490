/*
 * Holds one filter state: a channel, location ids, classification ids, a sort id and acquisition
 * ids, and is Serializable. equals compares all fields. equalsPartial always compares the channel
 * and compares each other field only when its flag is set. hashCode folds the same values in the
 * same order, so equal selections hash alike.
 */
package com.cysario.fly.deal.filter;

import com.cysario.fly.ChannelEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterSelections implements Serializable {

	private static final long serialVersionUID = 8744908227453103390L;
	private final ChannelEnum mChannel;
	private final ArrayList<Integer> mLocationIds;
	private final ArrayList<Integer> mClassificationIds;
	private final Integer mSortId;
	private final ArrayList<Integer> mAcquisitionIds;

	/**
	 * Copies each list, so later changes to the caller's lists do not reach this object. A null
	 * list makes the ArrayList constructor throw NullPointerException.
	 */
	public FilterSelections(ChannelEnum channel, 
		List<Integer> locationIds,
		List<Integer> tentacleIds,
		Integer sortId,
		List<Integer> acquisitionIds) {
		mChannel = channel;
		mLocationIds = new ArrayList<>(locationIds);
		mClassificationIds = new ArrayList<>(tentacleIds);
		mSortId = sortId;
		mAcquisitionIds = new ArrayList<>(acquisitionIds);
	}
	
	/**
	 * Unlike the other constructor, shares the source's list instances, so a change made through
	 * either object's getters shows in both.
	 */
	public FilterSelections(FilterSelections selection) {
		mChannel = selection.getChannel();
		mLocationIds = selection.getLocationIds();
		mClassificationIds = selection.getClassificationIds();
		mSortId = selection.getSortId();
		mAcquisitionIds = selection.getAcquisitionIds();
	}

	public ChannelEnum getChannel() {
		return mChannel;
	}

	public ArrayList<Integer> getLocationIds() {
		return mLocationIds;
	}

	public ArrayList<Integer> getClassificationIds() {
		return mClassificationIds;
	}

	public Integer getSortId() {
		return mSortId;
	}

	public ArrayList<Integer> getAcquisitionIds() {
		return mAcquisitionIds;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof FilterSelections))
			return false;

		FilterSelections s = (FilterSelections) obj;
		return matchesChannel(s.getChannel()) && 
				matchesSort(s.getSortId()) &&
				matchesLocations(s.getLocationIds()) && 
				matchesClassifications(s.getClassificationIds()) && 
				matchesAcquisitions(s.getAcquisitionIds());
	}

	/**
	 * The channel always has to match. Example: with only cSorting true, two Coupon selections
	 * that have the same sort id are equal even if their locations differ.
	 */
	public boolean equalsPartial(FilterSelections s, boolean cLocations,
			boolean cClassifications, boolean cSorting, boolean cAcquisitions) {
		return matchesChannel(s.getChannel()) &&
				(!cLocations || (matchesLocations(s.getLocationIds()))) &&
				(!cClassifications || (matchesClassifications(s.getClassificationIds()))) &&
				(!cSorting || (matchesSort(s.getSortId()))) &&
				(!cAcquisitions || (matchesAcquisitions(s.getAcquisitionIds())));
	}

	private boolean matchesChannel(ChannelEnum cmpChannel) {
		return mChannel == cmpChannel;
	}

	private boolean matchesSort(Integer cmpSortId){
		// Null-safe: two null sort ids match, and a null never matches a number.
		return mSortId == null ? cmpSortId == null : mSortId.equals(cmpSortId);
	}

	private boolean matchesLocations(ArrayList<Integer> cmpList) {
		return listsEqual(mLocationIds, cmpList);
	}

	private boolean matchesClassifications(ArrayList<Integer> cmpList) {
		return listsEqual(mClassificationIds, cmpList);
	}

	private boolean matchesAcquisitions(ArrayList<Integer> cmpList) {
		return listsEqual(mAcquisitionIds, cmpList);
	}

	/**
	 * Order-sensitive and null-safe per element: [1, 2] does not match [2, 1].
	 */
	private boolean listsEqual(ArrayList<Integer> thisList,
			ArrayList<Integer> cmpList) {
		if (thisList.size() != cmpList.size())
			return false;
		for (int i = 0; i < thisList.size(); i++) {
			Integer thisId = thisList.get(i);
			Integer cmpId = cmpList.get(i);
			if (thisId == null ? cmpId != null : !thisId.equals(cmpId))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Starts at 527 plus the channel id, then folds each id in order. Example: a channel id c
		// with locations [3] and nothing else gives 31 * (527 + c) + 3, then 31 times that for the
		// sort step. Unboxing in the loops throws NullPointerException on a null element, though
		// listsEqual accepts nulls.
		int result = 17 * 31;
		result += mChannel.getId();
		for(int i : mLocationIds){
			result = 31 * result + i;
		}
		for(int i : mClassificationIds){
			result = 31 * result + i;
		}
		result = 31 * result + (mSortId != null ? (int)mSortId : 0);
		for(int i : mAcquisitionIds){
			result = 31 * result + i;
		}
		return result;
	}
}
