package com.cysario.fly.deal.intimatedetail.model;

/** Outcomes of asking for a group's card (IntimateApplyTask, IntimateGroupLoader). */
public interface IntimateResultListener {
    void onApplySuccess(String info);

    /** E.g. the member already holds the card. */
    void onShowMessage(String info);

    /** The member must first agree that the company receives the member's data. */
    void onApplyNeedInfo(String info);

    void onClaimFailed(String info);
}
