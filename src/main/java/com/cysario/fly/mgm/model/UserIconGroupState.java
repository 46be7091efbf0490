/*
 * Pairs a UserIconGroupView with the number of icons it should show, so both travel together as
 * one value.
 */
package com.cysario.fly.mgm.model;

import com.cysario.fly.mgm.widget.UserIconGroupView;

public class UserIconGroupState {
    private UserIconGroupView groupView;
    private int iconCount;
    
    /**
     * Goes through the setters, so any rule later added to them also applies at construction.
     */
    public UserIconGroupState(UserIconGroupView userListView, int iconCount) {
        this.setGroupView(userListView);
        this.setIconCount(iconCount);
    }

    public UserIconGroupView getGroupView() {
        return groupView;
    }

    public int getIconCount() {
        return iconCount;
    }

    public void setGroupView(UserIconGroupView groupView) {
        this.groupView = groupView;
    }

    public void setIconCount(int iconCount) {
        this.iconCount = iconCount;
    }
}
