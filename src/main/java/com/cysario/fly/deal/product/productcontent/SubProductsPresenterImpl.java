/*
 * Loads a product's combo deals and decides what happens when the user picks one. loadSubProducts
 * shows progress through the view and fetches the deals off the main thread. The result returns on
 * the main thread, either as a cached list or as an error dialog. The cached list and the product
 * stored by setProductDetail are later used by onSubProductSelected for analytics and to route the
 * pick. onComplete disposes the request and cancels the model passed to the constructor.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.model.Cancelable;
import com.cysario.fly.deal.product.productcontent.model.ComboDealDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.pay.model.SubProductDTO;

import java.util.Calendar;
import java.util.List;

import retrofit2.Response;

public class SubProductsPresenterImpl implements SubProductsPresenter {
    SubProductSelectView view;
    private List<SubProductDTO> subProducts;
    Cancelable cancelable;
    private ProductSimpleDetailDTO productDetail;
    private io.reactivex.disposables.Disposable comboDealsDisposable;
    /**
     * Has no overrides; it is only the object the constructor registers with the cancelable.
     */
    private Cancelable.Listener listener = new Cancelable.Listener() {

    };


    public SubProductsPresenterImpl(SubProductSelectView view, Cancelable cancelable) {
        this.view = view;
        this.cancelable = cancelable;
        this.cancelable.addListener(this.listener);
    }

    private void loadComboDeals(String bid) {
        // The request runs on the io scheduler and its callbacks run on the Android main thread.
        // The Disposable is kept so that onComplete can stop it.
        comboDealsDisposable = ServiceRegistry.getInstance().dealService.getComboDeals(bid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<ComboDealDTO>>>() {

            @Override
            public void onError(Throwable throwable) {
                // Both outcomes first dismiss the progress dialog before showing anything else.
                view.onCancel();
                view.showEmpty();
            }

            @Override
            public void onSuccess(Response<WebServiceCmdResponse<ComboDealDTO>> response) {
                view.onCancel();
                // All four checks must pass. The list is cached because onSubProductSelected reads
                // its first and last entries and its size.
                if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                    subProducts = response.body().getData().getComboDeals();
                    view.showSubProducts(subProducts);
                } else {
                    view.showEmpty();
                }
            }
        });
    }

    @Override
    public void setProductDetail(ProductSimpleDetailDTO productDetail) {
        this.productDetail = productDetail;
        view.showProductDetail(this.productDetail);
    }

    @Override
    public void loadSubProducts(String bid) {
        try{
            // This shows the progress dialog before the request starts; the fragment ignores both
            // arguments.
            view.onResult("", false);
            loadComboDeals( bid );
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onComplete() {
        if (comboDealsDisposable != null) {
            comboDealsDisposable.dispose();
        }
        // The Cancelable model supplied at construction is cancelled together with the request.
        cancelable.cancel();
    }


    @Override
    public void onSubProductSelected(int position, SubProductDTO subProduct) {

        // A sold-out row, or one whose deal end time is already past, does nothing: no analytics
        // event and no navigation.
        if(subProduct.isSoldOut() || Calendar.getInstance().getTime().after( subProduct.getDealEndTime())){
            return;
        }else{
            try {
                // An empty cached list returns here, before routing. Any exception thrown in this
                // block is only logged, and routing below still runs.
                if( subProducts.isEmpty() ) return;
                SubProductDTO currSubProduct = subProduct;
                SubProductDTO firstSubProduct = subProducts.get(0);
                SubProductDTO endSubProduct = subProducts.get(subProducts.size()-1);

                long firstAvgPrice = firstSubProduct.getAveragePrice();
                long lastAvgPrice = endSubProduct.getAveragePrice();

                AnalyticsTracker.sendEventWithPairs("17檔次-選擇方案","選擇",
                        "name", currSubProduct.getName(),
                        "select_index", ""+ position,
                        "count", "" + subProducts.size(),
                        "avg_price_select", "" + currSubProduct.getAveragePrice(),
                        "avg_price_first", "" + firstAvgPrice,
                        "avg_price_last", "" + lastAvgPrice
                );
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }


            // Right-side content takes priority over price. A zero-price row with that content
            // goes to showPlanPay. The same row without it goes to showPlanFree. Any other price
            // goes to showPlanShinkong.
            if (!FlyTextUtils.isNullOrEmpty(subProduct.getPiinlifeRightContent())) {
                view.showPlanPay(productDetail, subProduct);
            } else if (subProduct.getPrice() == 0 ) {
                view.showPlanFree(productDetail, subProduct);
            } else {
                view.showPlanShinkong(productDetail, subProduct);
            }
        }




    }
}
