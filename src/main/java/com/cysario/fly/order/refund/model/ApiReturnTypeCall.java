/*
 * Presenter contract for loading API refund types; results go to a callback typed as LoadCallback
 * of ApiReturnTypeList.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface ApiReturnTypeCall extends Presenter<ApiReturnTypeCall.ApiReturnTypeCallback> {

    interface ApiReturnTypeCallback extends LoadCallback<ApiReturnTypeList> {
    }
}
