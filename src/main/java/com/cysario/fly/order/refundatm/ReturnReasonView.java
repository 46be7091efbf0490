/*
 * Screen contract: shows the return reason list and the submitted result, plus ResultListener
 * callbacks.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.order.refund.model.ReturnReasonDTO;

import java.util.ArrayList;

public interface ReturnReasonView extends com.cysario.fly.callback.ResultListener {

    void showReasons(ArrayList<ReturnReasonDTO> reasons);

    void showSubmitted(String oid, String content);

}
