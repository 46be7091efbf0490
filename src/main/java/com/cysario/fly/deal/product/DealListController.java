/*
 * Fetches one deal by bid on an io thread and, on the main thread, sends it to every registered
 * ProductLoadCallback. The newer detail DTO returned by getPponDealByBid is turned into the older
 * flat ProductDetailDTO by flatten, which round-trips it through a Gson JSON tree. Callbacks live
 * in a CopyOnWriteArrayList, so one may register or unregister while a result is being delivered.
 */
package com.cysario.fly.deal.product;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.ProductDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Loads a deal for the older deal page (ProductFragment) from the deal-detail call and hands it,
 * as the flat ProductDetailDTO that page reads, to the registered callbacks.
 */
public class DealListController {

    private final String pageTitle;
    /**
     * Duplicate registration is ignored, and each delivery walks a snapshot of the list.
     */
    private final CopyOnWriteArrayList<ProductLoadCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * A null callback is accepted and simply not registered.
     */
    public DealListController(String pageTitle, ProductLoadCallback callback) {
        this.pageTitle = pageTitle;
        if (callback != null) registerCallback(callback);
    }

    public void registerCallback(ProductLoadCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void unregisterCallback(ProductLoadCallback callback) {
        callbacks.remove(callback);
    }

    public void loadProduct(String bid) {
        ProductDetailRequest request = new ProductDetailRequest();
        request.setBid(bid);
        request.setImageSize("1");
        ServiceRegistry.getInstance().dealService.getPponDealByBid(Config.getOauthToken(), request)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO>> value) {
                        // A successful answer whose body lacks valid data is reported with
                        // requestResult true, meaning the request itself completed. A thrown error
                        // is reported with false.
                        if (value.isSuccessful() && value.body() != null && value.body().isDataValid()) {
                            ProductDetailDTO product = flatten(value.body().getData());
                            for (ProductLoadCallback c : callbacks) c.onProductLoaded(product);
                        } else {
                            failed(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the error path logs, and it tags the message with the page title.
                        LogUtils.logAndRecordError(pageTitle + ": " + e.getMessage());
                        failed(false);
                    }
                });
    }

    private void failed(boolean requestResult) {
        for (ProductLoadCallback c : callbacks) c.onLoadFailed(null, false, requestResult);
    }

    /** The detail answer keeps the deal's list fields under DealListInfo; the older DTO reads them flat. */
    static ProductDetailDTO flatten(com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO detail) {
        Gson gson = new Gson();
        // Works on the JSON tree, so field names rather than Java types decide how values move
        // between the two DTOs.
        JsonObject json = gson.toJsonTree(detail).getAsJsonObject();
        // Removing DealListInfo keeps the nested object out of the flat DTO; its fields are copied
        // up to the top level next.
        JsonElement info = json.remove("DealListInfo");
        if (info != null && info.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : info.getAsJsonObject().entrySet()) {
                // A top-level field wins over a nested one of the same name; for example, a Title
                // present in both keeps the outer value.
                if (!json.has(e.getKey())) json.add(e.getKey(), e.getValue());
            }
            // Copies two fields under the names the flat DTO reads. Unlike the loop above, these
            // overwrite any top-level MultiDeal or SoldNumShow.
            if (info.getAsJsonObject().has("IsMultiDeal")) json.add("MultiDeal", info.getAsJsonObject().get("IsMultiDeal"));
            if (info.getAsJsonObject().has("SoldNum")) json.add("SoldNumShow", info.getAsJsonObject().get("SoldNum"));
            // Runs on the merged object, so it also picks up an OriginalPrice that came up from
            // DealListInfo.
            DealListLoader.addOriPrice(json);
        }
        // Gson leaves out JSON fields that have no counterpart in the flat DTO.
        return gson.fromJson(json, ProductDetailDTO.class);
    }
}
