package com.cysario.fly.deal.receive.model;

/** Outcomes of asking for the card. */
public interface ReceiveActionListener {
    /** The member must first agree that the company receives the member's data. */
    void onShowCompanyInfo(String message);

    void onNoPermission(String message);

    void onGetSuccess();
}
