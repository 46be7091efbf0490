/*
 * Describes one channel's settings: its type, display name, tag icon status, whether it is the
 * default, and four hierarchical lists of locations, classifications, sortings and acquisitions.
 */
package com.cysario.fly.common.channel;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.deal.channel.model.IHierarchicalNamedEntity;

import java.util.List;

public interface ChannelConfig {
    ChannelEnum getChannelType();
    List<? extends IHierarchicalNamedEntity> getLocations();
    List<? extends IHierarchicalNamedEntity> getClassifications();
    List<? extends IHierarchicalNamedEntity> getSortings();
    List<? extends IHierarchicalNamedEntity> getAcquisitions();
    boolean isDefault();
    String getShowName();

    int getTagIconStatus();
}
