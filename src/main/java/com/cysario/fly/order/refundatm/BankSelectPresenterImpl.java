/*
 * Drives a two-level bank and branch picker on a BankSelectView: loadBankList shows the bank list
 * supplied at construction, and selectFirstLevel or selectBank look up a bank in that list by
 * number and then request its branches from the order service. Each request calls onResult("",
 * false) on the view before it starts and onCancel when it ends; it runs on the io scheduler and
 * delivers on the Android main thread. A first-level request shows all returned branches so the
 * user can pick one through selectBranch. selectBank instead searches the returned branches for a
 * branch number given up front and shows the bank and branch pair directly. selectedBank is shared
 * state written by both selection paths and read by selectBranch, and the public methods catch and
 * log their own exceptions rather than throwing them.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.refund.model.BankDTO;
import com.cysario.fly.order.refund.model.BankListCall;

import java.util.List;

import retrofit2.Response;

public class BankSelectPresenterImpl implements BankSelectPresenter {
    private BankSelectView view;
    private BankListCall bankModel;
    /**
     * Banks supplied at construction; loadBankList shows them as they are, and both selection
     * paths search them by bank number.
     */
    private List<BankDTO> bankList;
    /**
     * Bank from the last lookup: selectFirstLevel stores the result even when it is null,
     * selectBank stores only a bank it found, and selectBranch pairs it with the chosen branch.
     */
    private BankDTO selectedBank;
    private String bankNo = "";
    /**
     * Branch number from the last selectBank call, matched against the branches that come back.
     */
    private String branchNo = "";

    public BankSelectPresenterImpl(BankSelectView view, List<BankDTO> bankList, BankListCall bankModel) {
        this.view = view;
        this.bankList = bankList;
        this.bankModel = bankModel;
    }

    @Override
    public void selectFirstLevel(String bankNo) {
        try {
            // Analytics runs in its own try, so a tracking failure does not stop the branch
            // request below.
            AnalyticsTracker.sendEventNoParams("查詢銀行代碼", "選擇第一層");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // An unknown bankNo leaves selectedBank null, but the branch request below still goes
            // out for that number.
            selectedBank = findBankByNo(this.bankList, bankNo);
            view.onResult("", false);
            bankModel.setCallback(firstLevelCallback);
            fetchBankList(bankNo);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public boolean selectBank(String bankNo, String branchNo) {
        try {
            // Stored before the lookup, so these fields change even when the bank is not found and
            // false is returned.
            this.bankNo = bankNo;
            this.branchNo = branchNo;

            BankDTO theBank = findBankByNo(this.bankList, bankNo);
            if (theBank == null) {
                view.showBankNotFound();
                return false;
            }

            this.selectedBank = theBank;

            view.onResult("", false);
            bankModel.setCallback(secondLevelCallback);
            fetchBranchList(theBank.getBankNo());
            // True only means the bank was found and the request started; a missing branch is
            // reported later through showBranchNotFound.
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    @Override
    public void loadBankList() {
        try {
            // Shows the constructor list as it is; nothing is fetched here.
            view.showBankList(bankList);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void selectBranch(BankDTO selectedBank2) {
        try {
            AnalyticsTracker.sendEventNoParams("查詢銀行代碼", "選擇第二層");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // Pairs the bank stored by the previous selection with the branch the view passes in;
            // no request is made.
            view.showSelectedBank(this.selectedBank, selectedBank2);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Registered on bankModel by selectFirstLevel; on either outcome it calls onCancel first, then
     * shows the branch list or a load error.
     */
    BankListCall.BankListCallback firstLevelCallback = new BankListCall.BankListCallback() {
        @Override
        public void onSuccess(List<BankDTO> branchList) {
            try {
                view.onCancel();
                view.showBranchList(branchList);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onFailure() {
            try {
                view.onCancel();
                view.showLoadError();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Registered on bankModel by selectBank; unlike the observer in fetchBranchList, it reads the
     * branchNo and selectedBank fields when it runs, so a selectBank call made in between changes
     * which branch it looks for.
     */
    BankListCall.BankListCallback secondLevelCallback = new BankListCall.BankListCallback() {
        @Override
        public void onSuccess(List<BankDTO> branchList) {
            try {
                view.onCancel();

                BankDTO theBranch = findBranchByNo(branchList, branchNo);
                if (theBranch == null) {
                    view.showBranchNotFound();
                    return;
                }

                view.showSelectedBank(selectedBank, theBranch);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onFailure() {
            try {
                view.onCancel();
                view.showLoadError();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Fetches the branches of bankNo for the first level and shows all of them for the user to
     * pick.
     */
    private void fetchBankList(String bankNo) {
        ServiceRegistry.getInstance().orderService.getBankBranchList(bankNo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<BankDTO>>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<BankDTO>>> response) {
                        // onCancel comes first so the progress started by onResult ends on every
                        // outcome, including a rejected response.
                        view.onCancel();

                        // Any one of four failures ends here: non-2xx HTTP status, missing body,
                        // response not OK, or data not valid; for example, a 200 reply whose
                        // isResponseOK is false still shows a load error.
                        if (!response.isSuccessful() || response.body() == null || !response.body().isResponseOK() || !response.body().isDataValid()) {
                            view.showLoadError();
                            return;
                        }

                        view.showBranchList(response.body().getData());
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.onCancel();
                        view.showLoadError();
                    }
                });
    }

    private void fetchBranchList(String bankNo) {
        final String requestedBranchNo = branchNo;
        final BankDTO requestedBank = selectedBank;
        ServiceRegistry.getInstance().orderService.getBankBranchList(bankNo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<BankDTO>>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<BankDTO>>> response) {
                        view.onCancel();

                        if (!response.isSuccessful() || response.body() == null || !response.body().isResponseOK() || !response.body().isDataValid()) {
                            view.showLoadError();
                            return;
                        }

                        // Matched against the branch number and bank held when this request was
                        // made, so a later selectBank call does not change what is looked for.
                        BankDTO theBranch = findBranchByNo(response.body().getData(), requestedBranchNo);
                        if (theBranch == null) {
                            view.showBranchNotFound();
                            return;
                        }

                        view.showSelectedBank(requestedBank, theBranch);
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.onCancel();
                        view.showLoadError();
                    }
                });
    }

    /**
     * Linear scan returning the first branch whose number equals branchId; a null list, or an
     * element with a null branch number ahead of the match, throws inside the try and ends in
     * null.
     */
    private BankDTO findBranchByNo(List<BankDTO> branches, String branchId) {
        try {
            for (BankDTO b : branches) {
                if (b.getBranchNo().equals(branchId)) {
                    return b;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Same first-match scan, by bank number; null also results when the list could not be
     * searched.
     */
    private BankDTO findBankByNo(List<BankDTO> banks, String bankNo) {
        try {
            for (BankDTO b : banks) {
                if (b.getBankNo().equals(bankNo))
                    return b;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }
}
