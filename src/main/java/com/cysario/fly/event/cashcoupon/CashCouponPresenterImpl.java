/*
 * Runs the coupon page logic. It fetches the curation relay info (description and discount list)
 * and claims discount codes through Retrofit services, subscribing on the io scheduler and
 * delivering results to CashCouponView on the main thread. loadCurations stores curationType and
 * eventId, and a successful claim reuses them to refresh the list. Every request observer goes
 * into one CompositeDisposable, which onComplete clears before releasing both models. The other
 * methods pass activity inputs straight to view callbacks.
 */
package com.cysario.fly.event.cashcoupon;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.event.model.CancelableRequest;
import com.cysario.fly.event.model.CurationRelayInfoDTO;
import com.cysario.fly.event.model.CurationRelayRequest;
import com.cysario.fly.event.model.CurationResultDTO;
import com.cysario.fly.event.model.EventRequestManager;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class CashCouponPresenterImpl implements CashCouponPresenter {
    private CashCouponView view;
    private CancelableRequest discountModel;
    private EventRequestManager receiveModel;
    /**
     * Tracks each in-flight request so onComplete can cancel all of them at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private int curationType;
    private int eventId;

    public CashCouponPresenterImpl(CashCouponView view) {
        this.view = view;

        if (discountModel == null) {
            discountModel = new CurationRelayRequest();
        }
        if (receiveModel == null) {
            this.receiveModel = ModelFactory.createEventModel();
        }
    }

    /**
     * Sends category and value as strings. A network error or a rejected response is only logged,
     * so the screen keeps its current content. The description is shown only when non-empty, while
     * the discounts are shown whenever the body is OK and its data valid.
     */
    private void fetchCurationInfo(int category, int value) {
        DisposableSingleObserver<Response<WebApiCmdResponse<CurationRelayInfoDTO>>> observer = new DisposableSingleObserver<Response<WebApiCmdResponse<CurationRelayInfoDTO>>>() {
            @Override
            public void onError(Throwable e) {
                LogUtils.logAndRecordError(e.getMessage());
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<CurationRelayInfoDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isResponseOK() && response.body().isDataValid()) {
                        String description = response.body().getData().getmEventDescription();

                        if (!FlyTextUtils.isNullOrEmpty(description)) {
                            view.showDescription(description);
                        }

                        view.showDiscounts(response.body().getData().getCurationDiscountDTOs());
                    } else {
                        LogUtils.logAndRecordError(response.body().getMessage());
                    }
                } else {
                    LogUtils.logAndRecordError(response.message());
                }
            }
        };

        ServiceRegistry.getInstance().eventService.getCurationRelayPageInfo(Config.getOauthToken(),
                String.valueOf(category), String.valueOf(value))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        // Registered so that onComplete disposes it if the screen closes before the response
        // arrives.
        disposables.add(observer);
    }

    private void reloadCurationInfo(int category, int value) {
        fetchCurationInfo(category, value);
    }

    /**
     * Claims one discount. The outcome goes to the user as a toast, an error dialog or the login
     * screen, depending on the HTTP status, the body's code and, for code 1010, the result code
     * inside the data.
     */
    private void claimCoupon(String discountId) {
        DisposableSingleObserver<Response<WebApiCmdResponse<CurationResultDTO>>> observer = new DisposableSingleObserver<Response<WebApiCmdResponse<CurationResultDTO>>>() {
            @Override
            public void onError(Throwable e) {
                // show error message
                view.showErrorDialog(FlyTextUtils.withNetworkCode(e.getMessage(), null, null));
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<CurationResultDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isResponseOK()) {
                        if (response.body().isDataValid()) {
                            // A successful claim shows a toast and refetches the page so each
                            // coupon's button status is updated.
                            FlyApp.showToast(view.provideResources().getString(R.string.membercash_success_message));
                            reloadCurationInfo(curationType, eventId);
                        } else {
                            // show error message
                            view.showErrorDialog(FlyTextUtils.withNetworkCode(
                                    view.provideResources().getString(R.string.membercash_apifailed), response.code(),
                                    response.body().getCode()));
                        }
                    } else if (response.body().getCode() == 1010) {
                        // With valid data, result code 1 shows the sell-out message, 2 the receive
                        // message, and 3 the network message with both codes. Any other result
                        // code shows nothing.
                        if (response.body().isDataValid()) {
                            // show error message
                            switch (response.body().getData().getResultCode()) {
                                case 1:
                                    view.showErrorDialog(view.provideResources().getString(R.string.membercash_error_message_sellout));

                                    break;
                                case 2:
                                    view.showErrorDialog(view.provideResources().getString(R.string.membercash_error_message_receive));

                                    break;
                                case 3:
                                    view.showErrorDialog(FlyTextUtils.withNetworkCode(
                                            view.provideResources().getString(R.string.error_network_connect), response.code(),
                                            response.body().getCode()));

                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // show error message
                            view.showErrorDialog(FlyTextUtils.withNetworkCode(
                                    view.provideResources().getString(R.string.membercash_apifailed), response.code(),
                                    response.body().getCode()));
                        }
                    } else if (response.body().getCode() == 2010) {
                        // the server asks the user to log in first
                        view.openLogin();
                    } else {
                        // Any other body code shows the network-connect message tagged with the
                        // HTTP code and body code.
                        view.showErrorDialog(FlyTextUtils.withNetworkCode(
                                view.provideResources().getString(R.string.error_network_connect), response.code(),
                                response.body().getCode()));
                    }
                } else {
                    // An HTTP failure or empty body shows the HTTP message and code, with no body
                    // code.
                    view.showErrorDialog(FlyTextUtils.withNetworkCode(
                            response.message(), response.code(), null));
                }
            }
        };

        ServiceRegistry.getInstance().eventService.getCurationDiscountCode(Config.getOauthToken(),
                discountId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        disposables.add(observer);

    }

    @Override
    public void receiveCoupon(int discountId) {
        try {
            if (receiveModel != null) {
                claimCoupon(String.valueOf(discountId));
                // The analytics event is sent right after the request is subscribed, before its
                // outcome is known.
                AnalyticsTracker.sendEventWithParam("領取折價券", "點擊領取", "label", "" + discountId);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void loadCurations(int type, int eventId) {
        // These are stored before the fetch because a later successful claim reloads with them.
        // Until this runs, both are 0.
        this.curationType = type;
        this.eventId = eventId;
        fetchCurationInfo(curationType, eventId);
    }

    @Override
    public void showTopImage(String topImage) {
        view.loadTopImage(topImage);
    }

    @Override
    public void onCloseClicked() {
        // Closing skips any checks and goes straight to onBuyDone, which in the activity returns
        // the product and finishes.
        view.onBuyDone();
        try {
            AnalyticsTracker.sendEventNoParams("領取折價券", "點擊X");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onComplete() {
        // clear disposes every observer, so late responses never reach the view. The container can
        // still accept new observers afterwards.
        disposables.clear();
        if (discountModel != null) {
            discountModel.release();
        }

        if (receiveModel != null) {
            receiveModel.release();
        }
    }

    @Override
    public void setProduct(ProductSimpleDetailDTO product) {
        view.onProductLoaded(product);
    }

    @Override
    public void setRelatedCurations(ArrayList<RelatedCurationDTO> curations) {
        // A null or empty list skips the callback, so the related section and its description text
        // stay hidden.
        if (curations != null && !curations.isEmpty()) {
            view.showRelatedCurations(curations);
        }
    }
}
