/*
 * A two-tab offer detail screen for a membership card brand. loadGroupPage requests the offer for
 * a brand in the background and stores the result in the offer field. It then pushes that result
 * into whichever of the rules and history fragments already exist and rebuilds the pager.
 * Fragments created later receive the stored offer through their newInstance arguments. Switching
 * tabs sends an analytics event, and the request is disposed in onDestroy.
 */
package com.cysario.fly.membershipcard.card;

import android.os.Bundle;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.membershipcard.MembershipCardTabActivity;
import com.cysario.fly.membershipcard.card.model.MembershipCardOfferDTO;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class MembershipCardOfferActivity extends MembershipCardTabActivity {
    /**
     * Both page fragments are kept so that a later load can push new data into them. Each stays
     * null until createPageFragment builds it, which is why loadGroupPage checks for null before
     * use.
     */
    private OfferHistoryFragment historyFragment;
    private OfferRuleFragment rulesFragment;
    /**
     * The offer from the latest successful load. It is handed to fragments created after that load
     * and replaced on every later success.
     */
    MembershipCardOfferDTO offer;
    /**
     * Holds the in-flight offer request so that onDestroy can dispose of it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public int getPageCount() {
        return 2;
    }

    @Override
    public String getCurrentTabName() {
        return "\u512a\u60e0";
    }

    @Override
    public ProgressFragment createPageFragment(int position) {
        // Position 0 builds the rules page and position 1 builds the history page, matching the
        // count of 2 returned by getPageCount. Any other position returns null.
        switch (position) {
            case 0:
                rulesFragment = OfferRuleFragment.newInstance(offer, getThemeResId());
                return rulesFragment;

            case 1:
                // The "isapply" extra from the launching intent defaults to false when absent. It
                // decides whether the history page shows the member's progress or only its empty
                // text.
                boolean isApply = this.getIntent().getBooleanExtra("isapply", false);
                historyFragment = OfferHistoryFragment.newInstance(offer, isApply, getThemeResId());
                return historyFragment;

            default:
                return null;
        }
    }

    @Override
    public String getTabTitle(int position) {
        switch(position) {
            case 0:
                return "\u512a\u60e0\u5167\u5bb9";
            case 1:
                return "\u6211\u7684\u512a\u60e0";
        }
        return "";

    }

    @Override
    public void onPageChanged(int position) {
        String label;
        // Only positions 0 and 1 log an event. Any other position returns before AnalyticsTracker
        // is called.
        switch(position) {
            case 0:
                label = "\u5207\u63db\u512a\u60e0\u5167\u5bb9";
                break;
            case 1:
                label = "\u5207\u63db\u6211\u7684\u512a\u60e0";
                break;
            default:
                return;
        }
        AnalyticsTracker.sendEventNoParams("\u512a\u60e0\u660e\u7d30\u9801", label);
    }

    @Override
    public void loadGroupPage(int brandId) {
        // The brand id is sent as its decimal string. subscribeOn moves the network call to the io
        // scheduler, and observeOn delivers onSuccess and onError on the main thread, so the
        // callbacks can touch fragment views directly.
        disposables.add(ServiceRegistry.getInstance()
                .membershipCardService
                .getMembershipCardOffer(String.valueOf(brandId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<MembershipCardOfferDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MembershipCardOfferDTO>> webServiceCmdResponse) {
                        // onCancel runs first in both the success path and the error path, before
                        // any data or toast is handled.
                        onCancel();
                         if (webServiceCmdResponse.isSuccessful() && webServiceCmdResponse.body() != null) {
                             // Both the HTTP status and the body's own OK and data checks must
                             // pass. Otherwise the server's code and message go to showToast.
                             if (webServiceCmdResponse.body().isResponseOK() && webServiceCmdResponse.body().isDataValid()) {
                                 // Once the offer is stored, each existing fragment gets the new
                                 // data and redraws before setupPager runs. The return that
                                 // follows skips the error toast.
                                 offer = webServiceCmdResponse.body().getData();

                                 if (historyFragment != null) {
                                     boolean isApply = MembershipCardOfferActivity.this.getIntent().getBooleanExtra("isapply", false);
                                     historyFragment.setOfferData(webServiceCmdResponse.body().getData(), isApply);
                                     historyFragment.refreshHistory();
                                 }
                                 if (rulesFragment != null) {
                                     rulesFragment.setOfferData(webServiceCmdResponse.body().getData());
                                     rulesFragment.refreshRules();
                                 }
                                 setupPager();
                                 return;
                             }
                             showToast(webServiceCmdResponse.code(), webServiceCmdResponse.body().getCode(), webServiceCmdResponse.body().getMessage());
                         } else {
                             // an unsuccessful response usually carries no body
                             showToast(webServiceCmdResponse.code(), -1000,
                                     webServiceCmdResponse.body() != null ? webServiceCmdResponse.body().getMessage() : null);
                         }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onCancel();
                        // A thrown error carries no HTTP response, so -1 and -1000 are passed as
                        // the codes, together with the exception's message.
                        showToast(-1, -1000, e.getMessage());
                    }
                }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppView("\u512a\u60e0\u660e\u7d30\u9801");
    }

    @Override
    public void onDestroy() {
        // clear disposes the pending request, so its callbacks cannot reach the fragments or the
        // pager after the activity is destroyed.
        disposables.clear();
        super.onDestroy();
    }
}
