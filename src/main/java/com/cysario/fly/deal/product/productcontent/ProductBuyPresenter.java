/*
 * Drives the buy bar. bindProduct sets the bar from the product's sold-out and end-time state,
 * onBuyClicked records analytics and picks which purchase screen the view opens, and
 * onFavoriteClicked adds the product to favorites or removes it. A favorite change first makes
 * sure the member is logged in through MemberManager. One of two login callbacks then sends the
 * Retrofit request on an IO thread, and the reply is handled on the main thread. The view and the
 * product are shared state: bindProduct must run before any click, and onComplete drops the view
 * so that late replies leave the bar untouched.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.TrackingPurchase;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.favorite.deal.FavoriteDealListener;
import com.cysario.fly.favorite.deal.FavoriteDealView;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.util.Calendar;

import retrofit2.Response;

public class ProductBuyPresenter implements Runnable2 {
    private ProductBuyView view;
    /**
     * Set by bindProduct and shared by every click and callback. The favorite replies flip its
     * collected flag, and that flag decides which way the next toggle goes.
     */
    private ProductSimpleDetailDTO productDetail;

    public ProductBuyPresenter(ProductBuyView v, FavoriteDealListener favoriteDealListener, FavoriteDealView favoriteDealView) {
        try {
            view = v;
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    /**
     * Used when the product is already collected. A fresh login and an existing session both send
     * the remove request. The bid is wrapped as a one-item list string, so bid 123 becomes
     * ['123'].
     */
    private MemberManager.LoginCallback removeFavoriteCallback = new MemberManager.LoginCallback() {
        @Override
        public void onSuccess3(int typeId, LoginDTO mmLoginDTO) {
            removeFavorite("['" + productDetail.getBid() + "']");
        }

        @Override
        public void onError2(int statusCode, int errorId, String errorMsg) {
            handleFailure(statusCode, errorId);
        }

        @Override
        public void onLoggedIn() {
            removeFavorite("['" + productDetail.getBid() + "']");
        }
    };

    /**
     * Used for a product that is not yet collected. Either login path adds it using the plain bid.
     */
    private MemberManager.LoginCallback addFavoriteCallback = new MemberManager.LoginCallback() {
        @Override
        public void onSuccess3(int typeId, LoginDTO mmLoginDTO) {
            addFavorite(productDetail.getBid());
        }

        @Override
        public void onError2(int statusCode, int errorId, String errorMsg) {
            handleFailure(statusCode, errorId);
        }

        @Override
        public void onLoggedIn() {
            addFavorite(productDetail.getBid());
        }
    };

    /**
     * Ends the pending favorite state by closing the progress dialog and re-enabling the button. A
     * non-200 status then shows the network error with both codes, while status 200 sends the user
     * to login instead.
     */
    private void handleFailure(int statusCode, int errorId) {
        try{
            view.onCancel();
            view.setFavoriteEnabled(true);

            if (statusCode != 200) {
                String errorMessage = FlyTextUtils.withNetworkCode(FlyTextUtils.getResourceString(R.string.fail_internet_try_later), statusCode, errorId);
                view.showToast(errorMessage);
            } else {
                view.openLogin();
            }
        }catch (Exception ex){
            LogUtils.logObject(ex);
        }
    }

    /**
     * Records the CHOOSE checkout step with quantity 1 at the original price. FamilyMart products
     * log under their own event name and action, and every other type logs under the general deal
     * event.
     */
    private void trackPurchase(ProductSimpleDetailDTO productDetail1){
        try{
            if (productDetail1.getProductBehaviorType() == BehaviorTypeEnum.FamilyMart.getTypeId()) {
                AnalyticsTracker.sendEventWithPairs("全家憑證-事件","索取",
                        "bid", productDetail1.getBid(),
                        "price", productDetail1.getProductPrice()+"",
                        "name",  productDetail1.getProductName(),
                        "sold", productDetail1.getProductSoldNumShow()+"",
                        "original_price", productDetail1.getProductOriginalPrice()+"",
                        "is_colected", productDetail1.isCollected()+"");

                AnalyticsTracker.savePurchaseInfo(productDetail1.getProductName(), productDetail1.getBid(), 1, productDetail1.getProductOriginalPrice(), TrackingPurchase.CheckoutStep.CHOOSE);
            }else {
                AnalyticsTracker.sendEventWithPairs("17檔次-事件", "購買",
                        "bid", productDetail1.getBid(),
                        "price", productDetail1.getProductPrice()+"",
                        "name", productDetail1.getProductName(),
                        "sold", productDetail1.getProductSoldNumShow()+"",
                        "original_price", productDetail1.getProductOriginalPrice()+"",
                        "is_colected", productDetail1.isCollected()+"");

                AnalyticsTracker.savePurchaseInfo(productDetail1.getProductName(), productDetail1.getBid(), 1, productDetail1.getProductOriginalPrice(), TrackingPurchase.CheckoutStep.CHOOSE);
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    /**
     * Analytics and routing sit in separate try blocks, so a tracking failure still lets the
     * purchase screen open.
     */
    public void onBuyClicked(boolean isFromTab){
        try {
            String actionType = "點擊購買";
            String trackLabel = isFromTab ? String.format("檔次Tab頁(%s)", BehaviorTypeEnum.getTrackingNameById(productDetail.getProductBehaviorType())) :
                                            String.format("檔次內頁(%s)", BehaviorTypeEnum.getTrackingNameById(productDetail.getProductBehaviorType()));

            AnalyticsTracker.sendEventWithParam(trackLabel, actionType,"bid",productDetail.getBid()+"");
        }catch (Exception ex){
            LogUtils.logException(ex);
        }

        try {
            // track the checkout step before opening the purchase page
            trackPurchase(productDetail);

            // The checks run in a fixed order and the first match wins. For example, a multi-deal
            // priced at 0 still goes to sub-products, and a ShinKong product that has Piinlife
            // right content opens the plan detail.
            if (productDetail.isMultiDeal()) {
                view.openSubProducts(productDetail);
            } else if (FlyTextUtils.isNullOrEmpty(productDetail.getPiinlifeRightContent()) == false) {
                view.openPlanDetail(productDetail);
            } else if(productDetail.getProductBehaviorType() == BehaviorTypeEnum.ShinKong.getTypeId()) {
                view.openShinkong(productDetail);
            } else if(productDetail.getProductPrice() == 0) {
                view.openFreePay(productDetail);
            } else {
                view.openPay(productDetail);
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    public void onFavoriteClicked(boolean isFromTab){
        try {
            String actionType = "點擊收藏";
            String trackLabel = isFromTab ? String.format("檔次Tab頁(%s)", BehaviorTypeEnum.getTrackingNameById(productDetail.getProductBehaviorType())) :
                    String.format("檔次內頁(%s)", BehaviorTypeEnum.getTrackingNameById(productDetail.getProductBehaviorType()));

            AnalyticsTracker.sendEventWithParam(trackLabel, actionType, "bid", productDetail.getBid()+"");
            AnalyticsTracker.addToWishlist(productDetail.getProductName(), productDetail.getBid(), productDetail.getProductPrice());
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
        // Without a member ticket, only the login screen opens and no request is sent. Otherwise
        // the progress dialog shows and the button stays disabled until a reply or a failure
        // restores it.
        try {
            MemberManager memberManager = MemberManager.getInstance();
            if (memberManager.hasMemberTicket()==false) {
                view.openLogin();
            } else {
                view.onResult("", false);
                view.setFavoriteEnabled(false);
                // The current collected flag picks the direction: true removes the product and
                // false adds it.
                MemberManager.LoginCallback loginCallback = (productDetail.isCollected()) ? removeFavoriteCallback : addFavoriteCallback;
                memberManager.ensureLogin(loginCallback);
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    /**
     * The bar is gone: request callbacks that arrive later find no view and do nothing.
     */
    @Override
    public void onComplete() {
        view = null;
    }

    /**
     * Stores the product for later clicks, then sets up the bar. Sold out takes precedence over an
     * end time that has already passed. Only a product that is in stock and still open gets
     * showPurchaseControls, with its collected state.
     */
    public void bindProduct(ProductSimpleDetailDTO productSimpleDetailDTO){
        try {
            productDetail = productSimpleDetailDTO;
            if (productSimpleDetailDTO.isSoldOut()) {
                view.showSoldOut();
            } else if (Calendar.getInstance().getTime().after(productSimpleDetailDTO.getProductEndTime())) {
                view.showTimesUp();
            } else {
                view.showPurchaseControls(productSimpleDetailDTO.isCollected());
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    /**
     * Sends setCollectDeal on an IO thread and handles the reply on the main thread, where views
     * may be touched. Success requires a 2xx response, a body and isResponseOK, and then the
     * product is marked collected. A server refusal shows the error with the HTTP code and the
     * body code, and any other failure shows a plain failure toast.
     */
    private void addFavorite(String bid){
        ServiceRegistry.getInstance().favoriteService.setCollectDeal(bid,"true","true")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (view!=null){
                            view.onCancel();
                            view.setFavoriteEnabled(true);
                            view.showToast(FlyTextUtils.withNetworkCode("收藏失敗", null, null));
                        }else {
                            LogUtils.logAndRecordError(throwable.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse> webServiceCmdResponseResponse) {
                        if (view!=null){
                            view.onCancel();
                            view.setFavoriteEnabled(true);

                            if(webServiceCmdResponseResponse.isSuccessful()&&webServiceCmdResponseResponse.body()!=null){
                                if(webServiceCmdResponseResponse.body().isResponseOK()){

                                    productDetail.setCollected(true);
                                    view.showFavoriteAdded(productDetail.getProductName());

                                }else {
                                    view.showErrorMessage(
                                            FlyTextUtils.withNetworkCode(
                                                    FlyTextUtils.getResourceString(R.string.fail_internet_try_later),
                                                    webServiceCmdResponseResponse.code(),
                                                    webServiceCmdResponseResponse.body().getCode()));

                                }
                            }else {

                                view.showToast(FlyTextUtils.withNetworkCode("收藏失敗", null, null));

                            }
                        }
                    }
                });
    }

    /**
     * Mirrors addFavorite for removal; the bid arrives already wrapped by the callback. On success
     * the product is marked not collected. A refusal goes to showCancelFailed with both codes, and
     * a non-2xx or empty reply shows the network error with only the HTTP code.
     */
    private void removeFavorite(String bid){
        ServiceRegistry.getInstance().favoriteService.removeCollectDeal(bid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (view!=null){
                            view.onCancel();
                            view.setFavoriteEnabled(true);
                            view.showToast(FlyTextUtils.withNetworkCode(FlyTextUtils.getResourceString(R.string.fail_internet_try_later), null, null));
                        }
                        // Logged whether or not the view is still attached.
                        LogUtils.logAndRecordError(throwable.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse> webServiceCmdResponseResponse) {
                        if (view!=null){
                            view.onCancel();
                            view.setFavoriteEnabled(true);

                            if(webServiceCmdResponseResponse.isSuccessful()&&webServiceCmdResponseResponse.body()!=null){
                                if(webServiceCmdResponseResponse.body().isResponseOK()){

                                    productDetail.setCollected(false);
                                    view.showFavoriteRemoved();

                                }else {

                                    view.showCancelFailed(
                                            FlyTextUtils.withNetworkCode("取消失敗",
                                                    webServiceCmdResponseResponse.code(),
                                                    webServiceCmdResponseResponse.body().getCode()));
                                }
                            }else {

                                view.showToast(FlyTextUtils.withNetworkCode(
                                        FlyTextUtils.getResourceString(R.string.fail_internet_try_later),
                                        webServiceCmdResponseResponse.code(),null));
                            }
                        }
                    }
                });
    }
}
