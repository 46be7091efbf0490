package com.cysario.fly.deal.familymart.model;

import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.deal.filter.FilterSelections;
import com.cysario.fly.deal.product.DealListLoader;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import io.reactivex.observers.DisposableSingleObserver;
import retrofit2.Response;

/**
 * Loads the FamilyMart channel's deals through the deal-list request, each row read as a
 * FamilyMartProductDTO.
 */
public class FamilyMartProductLoader implements FamilyMartRequest {
    private FamilyMartDataListener listener;

    /** pageTitle: the page the list belongs to. */
    public FamilyMartProductLoader(String pageTitle, FamilyMartDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void setListener(FamilyMartDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeListener(FamilyMartDataListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    /** The server keeps no cache for this list, so a forced refresh is the same request. */
    @Override
    public void load(FilterSelections selections, boolean forceRefresh) {
        DealListLoader.request(selections).subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<JsonObject>>>() {
            @Override
            public void onSuccess(Response<WebApiCmdResponse<JsonObject>> response) {
                List<FamilyMartProductDTO> products = DealListLoader.readDeals(response,
                        new TypeToken<List<FamilyMartProductDTO>>() {}.getType());
                if (listener == null) return;
                if (products != null) listener.showProducts(products);
                else listener.onLoadFailed();
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) listener.onLoadFailed();
            }
        });
    }
}
