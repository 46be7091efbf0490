/*
 * Callbacks the refund confirmation presenter uses to show its result, failure reason, request
 * error or ATM data.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.order.refund.model.RefundAtmDTO;

public interface ConfirmRefundView extends ResultListener {

    void showCreditNoteNotice(boolean canClaim);

    void fillAtmInfo(RefundAtmDTO atmDto);

    void showRequestError();

    void showFailedReason(String reason);
}
