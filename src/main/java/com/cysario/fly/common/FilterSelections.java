/*
 * Holds one channel's filter choices: a channel, a sort id and three ordered id lists for
 * locations, classifications and acquisitions, and compares them in full or in part. The
 * constructor copies the lists it is given, but the getters and list setters share the live lists,
 * so later changes to them change what equals and hashCode report. clone gives the copy its own
 * lists so it can be edited apart from the original.
 */
package com.cysario.fly.common;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.utility.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterSelections implements Serializable, Cloneable {
    private static final long serialVersionUID = 8744908227453103390L;

    private ChannelEnum mChannel;
    private ArrayList<Integer> mLocationIds;
    private ArrayList<Integer> mClassificationIds;
    private ArrayList<Integer> mAcquisitionIds;
    private Integer mSortId;

    /**
     * Writes four log lines; each list becomes its ids each followed by a comma, so [3, 7] logs as
     * 3,7, and an empty list logs nothing after the equals sign.
     */
    public void LogAll() {
        StringBuilder sb = new StringBuilder();
        for (Integer i : mLocationIds) {
            sb.append(i.intValue());
            sb.append(",");
        }
        LogUtils.logObject("adapter Location=" + sb.toString());
        sb = new StringBuilder();
        for (Integer i : mClassificationIds) {
            sb.append(i.intValue());
            sb.append(",");
        }
        LogUtils.logObject("adapter Classification=" + sb.toString());

        sb = new StringBuilder();
        for (Integer i : mAcquisitionIds) {
            sb.append(i.intValue());
            sb.append(",");
        }
        LogUtils.logObject("adapter AcquisitionIds=" + sb.toString());

        LogUtils.logObject("adapter sort=" + mSortId);
    }

    /**
     * Copies each list so later changes to the caller's lists don't reach this object; a null list
     * becomes empty and a null sort id becomes 0, so mSortId is never null after construction.
     */
    public FilterSelections(ChannelEnum channel, List<Integer> location_ids, List<Integer> classification_ids, Integer sort_id, List<Integer> acquisition_ids) {
        super();
        mChannel = channel;
        mLocationIds = location_ids == null ? new ArrayList<Integer>() : new ArrayList<Integer>(location_ids);
        mClassificationIds = classification_ids == null ? new ArrayList<Integer>() : new ArrayList<Integer>(classification_ids);
        mSortId = (sort_id == null) ? 0 : sort_id;
        mAcquisitionIds = acquisition_ids == null ? new ArrayList<Integer>() : new ArrayList<Integer>(acquisition_ids);
    }

    /**
     * Elements are compared by index, so [1, 2] and [2, 1] differ; a null element matches only
     * another null.
     */
    private boolean isSameIds(ArrayList<Integer> origin, ArrayList<Integer> compare) {
        if (origin.size() != compare.size()) {
            return false;
        }
        for (int i = 0; i < origin.size(); i++) {
            Integer originId = origin.get(i);
            if (originId == null ? compare.get(i) != null : !originId.equals(compare.get(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean isAcquisitionMatch(ArrayList<Integer> compare) {
        return isSameIds(mAcquisitionIds, compare);
    }

    private boolean isChannelMatch(ChannelEnum compare) {
        return mChannel == compare;
    }

    private boolean isClassificationMatch(ArrayList<Integer> compare) {
        return isSameIds(mClassificationIds, compare);
    }

    private boolean isLocationMatch(ArrayList<Integer> compare) {
        return isSameIds(mLocationIds, compare);
    }


    /**
     * mSortId cannot be null through the shown constructor or setter, so this is false only when
     * compare is null or a different value.
     */
    private boolean isSortMatch(Integer compare) {
        return mSortId.equals(compare);
    }

    /**
     * Folds the channel id, then every location, classification, sort and acquisition value in
     * that order with the 17/31 scheme. Lists are joined without separators, so location [1] with
     * no classifications hashes like no locations with classification [1]; equals still tells them
     * apart. Equal objects walk the same values, so they get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + mChannel.getId();
        for (int value_l : mLocationIds) {
            result = 31 * result + value_l;
        }
        for (int value_c : mClassificationIds) {
            result = 31 * result + value_c;
        }
        result = 31 * result + (mSortId != null ? mSortId : 0);
        for (int value_a : mAcquisitionIds) {
            result = 31 * result + value_a;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if ( o == this ) return true;
        if ( !(o instanceof FilterSelections )) return false;

        FilterSelections otherObject = (FilterSelections)o;
        return ( isChannelMatch(otherObject.getChannel())
                && isSortMatch(otherObject.getSortId())
                && isLocationMatch(otherObject.getLocationIds())
                && isClassificationMatch(otherObject.getClassificationIds())
                && isAcquisitionMatch(otherObject.getAcquisitionIds())
        );
    }

    /**
     * The channel is always compared; each false flag skips its part, so with matchSort false two
     * selections that differ only in sort id still match.
     */
    public boolean equalsPartial(FilterSelections otherObject, boolean matchLocations, boolean matchClassification, boolean matchSort, boolean matchAcquisition) {
        return ( isChannelMatch(otherObject.getChannel())
                && (!matchLocations || isLocationMatch(otherObject.getLocationIds()))
                && (!matchClassification || isClassificationMatch(otherObject.getClassificationIds()))
                && (!matchSort || isSortMatch(otherObject.getSortId()))
                && (!matchAcquisition || isAcquisitionMatch(otherObject.getAcquisitionIds()))
        );
    }

    /**
     * Returns the stored list itself, not a copy; the other list getters do the same.
     */
    public ArrayList<Integer> getAcquisitionIds() {
        return mAcquisitionIds;
    }

    public ChannelEnum getChannel() {
        return mChannel;
    }

    public ArrayList<Integer> getClassificationIds() {
        return mClassificationIds;
    }

    public ArrayList<Integer> getLocationIds() {
        return mLocationIds;
    }

    public Integer getSortId() {
        return mSortId;
    }

    /**
     * Stores the given reference without copying, as the other list setters also do.
     */
    public void setAcquisitionData(ArrayList<Integer> value) {
        mAcquisitionIds = value;
    }

    public void setChannel(ChannelEnum channel) {
        mChannel = channel;
    }

    public void setClassificationData(ArrayList<Integer> classificationData) {
        mClassificationIds = classificationData;
    }
    
    /**
     * Replaces the classifications with the single given id, clearing the current list in place,
     * so a caller still holding it from getClassificationIds sees the change.
     */
    public void setClassificatoin(int classificatioData) {
        if (null == mClassificationIds) {
            mClassificationIds = new ArrayList<Integer>();
        } else {
            mClassificationIds.clear();
        }
        
        mClassificationIds.add(classificatioData);
    }

    public void setLocationData(ArrayList<Integer> locationData) {
        mLocationIds = locationData;
    }

    public void setSortId(int sortId) {
        mSortId = sortId;
    }

    /**
     * super.clone copies only the field references, so each list is swapped for its own ArrayList
     * copy; CloneNotSupportedException cannot arise because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            FilterSelections object = (FilterSelections)super.clone();
            object.setClassificationData((ArrayList<Integer>) mClassificationIds.clone());
            object.setLocationData((ArrayList<Integer>) mLocationIds.clone());
            object.setAcquisitionData((ArrayList<Integer>) mAcquisitionIds.clone());
            object.setChannel(mChannel);
            object.setSortId(mSortId);
            return object;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
