package com.cysario.fly.myrfcard;

/** Hears whether any card of the list is checked for removal (true shows the delete footer). */
public interface FilterResultListener {
    void onFilterResult(boolean visible);
}
