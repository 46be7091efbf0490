/*
 * View contract for a bank picker: it reports whether a bank is chosen, toggles a loading state
 * and renders a list of BankDTO entries.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.order.refund.model.BankDTO;

import java.util.List;

public interface BankSelectView2 extends ResultListener{
    boolean hasBankSelected();
    void showLoading();
    void hideLoading();
    void showBanks(List<BankDTO> bankList);
}
