/*
 * Bank picker actions: list banks, open one bank's branches, pick a branch, or select a bank and
 * branch number directly.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.order.refund.model.BankDTO;

import com.cysario.fly.callback.Runnable2;

public interface BankSelectPresenter extends Runnable2 {
    void loadBankList();

    void selectFirstLevel(String bankNo);

    boolean selectBank(String bankNo, String branchNo);

    void selectBranch(BankDTO bankDTO);
}
