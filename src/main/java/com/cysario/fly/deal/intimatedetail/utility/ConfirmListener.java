package com.cysario.fly.deal.intimatedetail.utility;

/** The member confirmed IntimateInfoDialog. */
public interface ConfirmListener {
    void onConfirm();
}
