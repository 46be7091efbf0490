/*
 * Presenter contract for loading RFCard filter data, with a callback that receives
 * RFCardFilterData results.
 */
package com.cysario.fly.deal.channel.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface RFCardLoader extends Presenter<RFCardLoader.RFCardCallback> {

    interface RFCardCallback extends LoadCallback<RFCardFilterData> {
    }
}
