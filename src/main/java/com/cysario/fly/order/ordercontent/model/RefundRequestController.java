/*
 * Presenter contract whose bound listener is a LoadCallback delivering a RefundRequestDTO.
 */
package com.cysario.fly.order.ordercontent.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface RefundRequestController extends Presenter<RefundRequestController.RefundRequestListener> {

    interface RefundRequestListener extends LoadCallback<RefundRequestDTO> { }

}
