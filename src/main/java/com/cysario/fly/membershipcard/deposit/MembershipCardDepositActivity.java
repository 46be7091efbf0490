/*
 * Shows a two-tab page for a membership card's deposits, a rules tab and a history tab, filled
 * from data fetched for one group id. loadGroupPage requests that data through Retrofit and RxJava
 * on an I/O thread and handles the reply on the main thread. On success it stores the data, pushes
 * it into any tab fragment that already exists and then calls setupPager. createPageFragment
 * builds the fragments from the stored data, so the data has to be loaded before pages are
 * created.
 */
package com.cysario.fly.membershipcard.deposit;

import android.os.Bundle;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.membershipcard.MembershipCardTabActivity;
import com.cysario.fly.membershipcard.deposit.model.MembershipCardDepositDTO;
import com.teldebex.e7plife.R;

import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.CompositeDisposable;

public class MembershipCardDepositActivity extends MembershipCardTabActivity {
    /**
     * Set only by a successful load; createPageFragment dereferences it without a null check.
     */
    MembershipCardDepositDTO depositData;
    DepositRuleFragment ruleFragment;
    DepositHistoryFragment historyFragment;
    /**
     * Holds the running request so that onDestroy can dispose it and no callback reaches a
     * destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public ProgressFragment createPageFragment(int position) {
        // Position 0 is the rules tab and 1 the history tab, matching the two pages that
        // getPageCount reports.
        switch (position) {
            case 0:
                ruleFragment = DepositRuleFragment.newInstance(depositData.getDepositActiveContent(), getThemeResId());
                return ruleFragment;
            case 1:
                // Missing extras default to group 0 and not applied.
                int groupId = getIntent().getIntExtra("groupId", 0);
                boolean isApply = getIntent().getBooleanExtra("isapply", false);
                historyFragment = DepositHistoryFragment.newInstance(groupId, depositData, isApply, getThemeResId());
                return historyFragment;
            default:
                return null;
        }
    }

    @Override
    public String getTabTitle(int position) {
        switch (position) {
            case 0:
                return getString(R.string.deposit_rule);
            case 1:
                return getString(R.string.deposit_history);
            default:
                return "";
        }
    }

    @Override
    public void onPageChanged(int position) {
        // Sends a separate analytics event for each tab; any other position sends nothing.
        switch (position) {
            case 0:
                AnalyticsTracker.sendEventNoParams("寄杯明細頁", "切換寄杯活動");
                break;
            case 1:
                AnalyticsTracker.sendEventNoParams("寄杯明細頁", "切換我的寄杯");
                break;
        }
    }

    @Override
    public void loadGroupPage(int groupId) {
        // subscribeOn moves the request onto the I/O scheduler wherever it sits in the chain,
        // while observeOn delivers results on the main thread, where touching views is allowed.
        disposables.add(ServiceRegistry.getInstance()
                .membershipCardService
                .getMembershipCardDeposit(String.valueOf(groupId))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<MembershipCardDepositDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MembershipCardDepositDTO>> res) {
                        // Runs first on every outcome, before any of the branches below.
                        onCancel();
                        // An HTTP failure or an empty body shows a toast with -1000 as the code
                        // and the server's message when a body exists.
                        if (!res.isSuccessful() || res.body() == null) {
                            showToast(res.code(), -1000, res.body() != null ? res.body().getMessage() : null);
                            return;
                        }

                        // Both checks must pass before the data is used; otherwise the server's
                        // own code and message are shown.
                        if (res.body().isResponseOK() && res.body().isDataValid()) {
                            depositData = res.body().getData();

                            // Fragments that already exist get the new data and redraw; a fragment
                            // still null picks it up later through createPageFragment.
                            if (historyFragment != null) {
                                boolean isApply = getIntent().getBooleanExtra("isapply", false);
                                historyFragment.setDepositData(res
                                        .body()
                                        .getData(), isApply);
                                historyFragment.refreshList();
                            }

                            if (ruleFragment != null) {
                                ruleFragment.setActiveData(res.body().getData().getDepositActiveContent());
                                ruleFragment.fillDescriptions();

                            }

                            // Called after depositData is set, so that createPageFragment has data
                            // to build from.
                            setupPager();

                        } else {
                            showToast(res.code(), res.body().getCode(), res.body().getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        onCancel();
                        // Network or parsing failures have no HTTP response, so -1 stands in as
                        // the code.
                        showToast(-1, -1000, ex.getMessage());
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Cancels any request still in flight before the activity is torn down.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppView("寄杯明細頁");

    }

    @Override
    public int getPageCount() {
        return 2;
    }

    @Override
    public String getCurrentTabName() {
        return "寄杯";
    }

}
