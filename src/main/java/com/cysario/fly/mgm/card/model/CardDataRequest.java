/*
 * Presenter contract for card data requests, bound to a callback that receives
 * NetCodeDataMessageResponse loads.
 */
package com.cysario.fly.mgm.card.model;

import com.cysario.fly.app.network.NetCodeDataMessageResponse;
import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface CardDataRequest extends Presenter<CardDataRequest.Callback> {
    interface Callback extends LoadCallback<NetCodeDataMessageResponse> {
    }
}
