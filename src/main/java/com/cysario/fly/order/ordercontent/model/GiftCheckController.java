/*
 * Presenter contract whose bound listener gets a Boolean result through LoadCallback.
 */
package com.cysario.fly.order.ordercontent.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface GiftCheckController extends Presenter<GiftCheckController.GiftCheckListener> {

    interface GiftCheckListener extends LoadCallback<Boolean> { }

}
