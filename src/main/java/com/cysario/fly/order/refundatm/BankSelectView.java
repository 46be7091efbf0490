/*
 * Screen side of the bank picker: shows the bank list, one bank's branches, the chosen bank and
 * branch pair, and load or not-found errors.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.order.refund.model.BankDTO;

import java.util.List;

import com.cysario.fly.callback.ResultListener;

public interface BankSelectView extends ResultListener {
    void showBankList(List<BankDTO> bankList);

    void showBranchList(List<BankDTO> branchList);

    void showSelectedBank(BankDTO bank, BankDTO selectedBranch);

    void showLoadError();

    void showBankNotFound();

    void showBranchNotFound();
}
