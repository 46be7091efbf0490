package com.cysario.fly.deal;

/**
 * One load cycle of a deal-list page: the list and its header each report when loaded; the
 * cycle is complete when both have.
 */
public class DealLoadState {
    private boolean listLoaded;
    private boolean headerLoaded;

    public void start() {
        reset();
    }

    public void setListLoaded() {
        listLoaded = true;
    }

    public void setHeaderLoaded() {
        headerLoaded = true;
    }

    public boolean isCompleted() {
        return listLoaded && headerLoaded;
    }

    public void reset() {
        listLoaded = false;
        headerLoaded = false;
    }
}
