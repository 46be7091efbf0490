/*
 * Presenter contract for loading return reasons, delivered to its callback as a list of
 * ReturnReasonDTO entries.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

import java.util.List;

public interface ReturnReasonCall extends Presenter<ReturnReasonCall.ReturnReasonCallback> {

    interface ReturnReasonCallback extends LoadCallback<List<ReturnReasonDTO>> {
    }
}
