package com.cysario.fly.history;

/**
 * Host callback from the adapter; visible is true while any row is checked.
 */
public interface HistoryActionListener {
    /**
     * Set delete footer visible
     */
    void setFooterVisible(boolean isVisible);
}
