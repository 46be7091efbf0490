package com.cysario.fly.deal.familymart.utility;

/** Told by ExplanationLayout when the store list has been toggled open (true) or shut (false). */
public interface OnRefreshListener {
    void onToggle(Boolean on);
}
