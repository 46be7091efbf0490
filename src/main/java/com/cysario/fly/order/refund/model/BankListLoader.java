/*
 * Presenter contract with the same shape as BankListCall: bank entries delivered as a BankDTO list
 * to its own callback type.
 */
package com.cysario.fly.order.refund.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

import java.util.List;

public interface BankListLoader extends Presenter<BankListLoader.BankListLoaderCallback> {

    interface BankListLoaderCallback extends LoadCallback<List<BankDTO>> {
    }
}
