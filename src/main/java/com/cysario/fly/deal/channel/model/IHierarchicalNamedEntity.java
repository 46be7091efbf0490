/*
 * Shape of a filter tree node: an id, a full name and a short name, and child nodes guarded by
 * hasNextLevel.
 */
package com.cysario.fly.deal.channel.model;

import java.io.Serializable;
import java.util.List;

public interface IHierarchicalNamedEntity extends Serializable {
    int getId();

    String getName();

    List<? extends IHierarchicalNamedEntity> getNextLevel();

    String getShortName();

    boolean hasNextLevel();
}
