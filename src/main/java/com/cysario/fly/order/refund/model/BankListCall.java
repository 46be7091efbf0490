/*
 * Presenter contract for loading a bank list, delivered to its callback as a list of BankDTO
 * entries.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

import java.util.List;

public interface BankListCall extends Presenter<BankListCall.BankListCallback> {

    interface BankListCallback extends LoadCallback<List<BankDTO>> {
    }
}
