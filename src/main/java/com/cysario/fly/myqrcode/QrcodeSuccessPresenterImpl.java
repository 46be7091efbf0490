/*
 * Drives the success screen. start() shows the stored transaction message, then asks for
 * recommended curations using the current OAuth token and the transaction token. The request runs
 * on an IO thread and reports on the main thread. It is kept as a Disposable so that onComplete
 * can cancel it. onDetailClick picks a membership card page from the transaction type, but only
 * when the group id is positive.
 */
package com.cysario.fly.myqrcode;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.myqrcode.model.PollingModel;
import com.cysario.fly.myqrcode.model.UserStatusResultDTO;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;

public class QrcodeSuccessPresenterImpl implements QrcodeSuccessPresenter {

    QrcodeSuccessView view;
    UserStatusResultDTO data;
    String token;
    /**
     * Set by loadCurations. Disposing it stops a late response from calling into a view that no
     * longer exists.
     */
    private Disposable curationDisposable;

    public QrcodeSuccessPresenterImpl(QrcodeSuccessView view, UserStatusResultDTO data, PollingModel model, String token) {
        this.view = view;
        this.data = data;
        this.token = token;
    }

    private void loadCurations(String token) {
        // subscribeOn(io) moves the network call off the main thread wherever it sits in the
        // chain. observeOn(mainThread) makes onSuccess run where views can be changed.
        curationDisposable = ServiceRegistry.getInstance().myQrCodeService.getRecommendCurations(Config.getOauthToken(), token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<List<EventInfoDTO>>>>() {
            @Override
            public void onSuccess(Response<WebApiCmdResponse<List<EventInfoDTO>>> responseObj) {
                // All four checks must pass: an HTTP success code, a non-null body, the body's own
                // OK flag and its data-validity flag. If any check fails, nothing is shown.
                if (responseObj.isSuccessful() && responseObj.body() != null && responseObj.body().isResponseOK() && responseObj.body().isDataValid()) {
                    List<EventInfoDTO> list = responseObj.body().getData();
                    ArrayList<RelatedCurationDTO> aCurationlist = new ArrayList<>();
                    // Maps each event to one curation in server order. For example, two events
                    // give a list of two, and an empty list still reaches the view, which keeps
                    // the subtitle hidden.
                    for (EventInfoDTO item: list) {
                        RelatedCurationDTO tempItem = new RelatedCurationDTO();
                        tempItem.setEventId(item.getEventId());
                        tempItem.setRelatedCurationImageUrl(item.getBannerImageUrl());
                        tempItem.setRelatedDealCount(item.getTotalCount());
                        tempItem.setToRelayPageImageUrl(item.getRelayImageUrl());
                        tempItem.setType(item.getType());
                        aCurationlist.add(tempItem);
                    }
                    view.showCuration(aCurationlist);
                }
            }
            @Override
            public void onError(Throwable e) {}
        });
    }

    @Override
    public void onComplete() {
        // Null if start() never ran. In RxJava, disposing a request that has already finished does
        // nothing.
        if (curationDisposable != null) {
            curationDisposable.dispose();
        }
    }

    @Override
    public void start() {
        // The description is set before the request starts, so it shows before any network result
        // arrives.
        view.showDescription(data.getTransMessage());
        loadCurations(token);
    }

    @Override
    public void onHomeClick() {
        view.goHome();
    }

    @Override
    public void onDetailClick() {
        // 根據不同的交易對應的頁面
        if (data.getGroupId() > 0) {
            // Example: groupId 12 with transType 1 opens the deposit page for group 12. transType
            // 5 matches no case and does nothing. groupId 0 goes to the error branch.
            switch (data.getTransType()) {
                case 0:
                    view.openOfferPage(data.getGroupId());
                    break;
                case 1:
                    view.openDepositPage(data.getGroupId());
                    break;
                case 2:
                    view.openPointPage(data.getGroupId());
                    break;
            }
        } else {
            view.showGroupIdError(data.getGroupId());
        }
    }
}
