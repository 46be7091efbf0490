/*
 * Shows a membership card's point program as two tabs, the rules and the member's own point
 * history, on top of the tab activity. loadGroupPage fetches the group's point data off the main
 * thread, stores it in pointData, pushes it into whichever tab fragments already exist, asks them
 * to redraw and then calls setupPager. createPageFragment builds the fragments from pointData and
 * two intent extras, and keeps references to them so later loads update them in place. Pending
 * requests are held in a CompositeDisposable that is cleared in onDestroy.
 */
package com.cysario.fly.membershipcard.point;

import android.os.Bundle;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.membershipcard.MembershipCardTabActivity;
import com.cysario.fly.membershipcard.point.model.MembershipCardPointDTO;

import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

public class MembershipCardPointActivity extends MembershipCardTabActivity {

    MembershipCardPointHistoryFragment historyFragment;
    MembershipCardPointRuleFragment ruleFragment;
    MembershipCardPointDTO pointData;
    /**
     * Holds every load subscription so onDestroy can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public int getPageCount() {
        return 2;
    }

    @Override
    public ProgressFragment createPageFragment(int page) {
        // Reads pointData without a null check, so it must run only after a successful load has
        // set it. Page 0 is the rules tab and page 1 the history tab, matching getTabTitle.
        switch (page) {
            case 0:
                ruleFragment = MembershipCardPointRuleFragment.newInstance(pointData.getPointActiveContent(), getThemeResId());
                return ruleFragment;
            case 1:
                // Missing extras fall back to group 0 and not applied, which makes the history tab
                // show its empty view.
                int gid = getIntent().getIntExtra("groupId",0);
                boolean isApply = getIntent().getBooleanExtra("isapply", false);
                historyFragment = MembershipCardPointHistoryFragment.newInstance(gid, pointData, isApply, getThemeResId());
                return historyFragment;
        }

        // Any page index other than 0 or 1 gets no fragment.
        return null;
    }

    @Override
    public String getTabTitle(int page) {
        switch (page) {
            case 0:
                return "集點活動";
            case 1:
                return "我的集點";
        }

        return "";
    }

    @Override
    public String getCurrentTabName() {
        return "集點";
    }

    @Override
    public void onPageChanged(int page) {
        switch (page) {
            case 0:
                AnalyticsTracker.sendEventNoParams("集點明細頁", "切換集點規則");
                break;
            case 1:
                AnalyticsTracker.sendEventNoParams("集點明細頁", "切換我的集點");
                break;
        }
    }

    @Override
    public void loadGroupPage(int groupId) {
        // The request runs on an IO thread and the observer runs on the main thread, so the
        // fragment and pager calls below touch views on the UI thread.
        disposables.add(ServiceRegistry.getInstance().membershipCardService.getMembershipCardPoint(Integer.toString(groupId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<MembershipCardPointDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MembershipCardPointDTO>> response) {
                        // Three outcomes: an HTTP failure or empty body shows the HTTP message, a
                        // body that is not OK or has invalid data shows the server's message, and
                        // only a valid body updates the page.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {

                                pointData = response.body().getData();

                                // On the first load the fragments are still null, so only later
                                // loads reach these updates; setData alone does not redraw, hence
                                // the refresh call after each.
                                if (MembershipCardPointActivity.this.historyFragment != null){
                                    boolean isApply = getIntent().getBooleanExtra("isapply", false);
                                    historyFragment.setData(response.body().getData(), isApply);
                                    historyFragment.refreshHistory();
                                }

                                if (MembershipCardPointActivity.this.ruleFragment != null){
                                    ruleFragment.setData(response.body().getData().getPointActiveContent());
                                    ruleFragment.refreshRules();
                                }

                                // Runs after pointData is assigned, because createPageFragment
                                // dereferences it.
                                MembershipCardPointActivity.this.setupPager();
                            } else {
                                MembershipCardPointActivity.this.showToast(response.code(), -1000, response.body().getMessage());
                            }
                        } else {
                            MembershipCardPointActivity.this.showToast(response.code(), -1000, response.message());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error first cancels the progress state, then shows the
                        // exception message with -1 in place of an HTTP code.
                        MembershipCardPointActivity.this.onCancel();
                        MembershipCardPointActivity.this.showToast(-1, -1000, e.getMessage());
                    }
                }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppView("集點明細頁");
    }

    @Override
    public void onDestroy() {
        // Disposing here drops any pending response, so onSuccess cannot touch the fragments or
        // pager after the activity is gone.
        disposables.clear();
        super.onDestroy();
    }
}
