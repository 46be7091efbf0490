/*
 * Holds two flags, selected and expanded, for one item; both start false, and reset returns them
 * to that state.
 */
package com.cysario.fly.deal;

public class FlagState {
    private boolean selected;                   //是否被選取
    private boolean expanded;                   //是否被展開(是否被顯示出來)

    public FlagState() {
        reset();
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void reset() {
        selected = false;
        expanded = false;
    }

    public void setSelected (boolean selected) {
        this.selected = selected;
    }
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Empty here; a subclass can override it to react to selection changes.
     */
    public void onFlagChanged(boolean selected){}
}
