package com.cysario.fly.deal.product;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.deal.filter.FilterSelections;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Loads the deals of a channel for the filter selections (PponDealSynopsesGetList, all at once)
 * and hands them to its listeners.
 */
public class DealListLoader {
    private final List<ProductListCallback> listeners = new ArrayList<>();

    /** pageTitle: the page the list belongs to. */
    public DealListLoader(String pageTitle, ProductListCallback listener) {
        addListener(listener);
    }

    public void addListener(ProductListCallback listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ProductListCallback listener) {
        listeners.remove(listener);
    }

    /** The server keeps no cache for this list, so a forced refresh is the same request. */
    public void load(FilterSelections filter, boolean forceRefresh) {
        request(filter).subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<JsonObject>>>() {
            @Override
            public void onSuccess(Response<WebApiCmdResponse<JsonObject>> response) {
                List<ProductDTO> deals = readDeals(response, new TypeToken<List<ProductDTO>>() {}.getType());
                for (ProductListCallback l : new ArrayList<>(listeners)) {
                    if (deals != null) l.showDeals(deals);
                    else l.onLoadFailed();
                }
            }

            @Override
            public void onError(Throwable e) {
                for (ProductListCallback l : new ArrayList<>(listeners)) l.onLoadFailed();
            }
        });
    }

    /**
     * The deal-list request for the selections, answered on the main thread: first location as
     * area, the last of several locations merged with the categories.
     */
    public static Single<Response<WebApiCmdResponse<JsonObject>>> request(FilterSelections filter) {
        List<Integer> locations = filter.getLocationIds();
        List<Object> categories = new ArrayList<>();
        if (locations.size() > 1) categories.add(locations.get(locations.size() - 1));
        categories.addAll(filter.getClassificationIds());
        return ServiceRegistry.getInstance().dealService.getDealSynopsesJson(
                Config.getOauthToken(),
                String.valueOf(filter.getChannel().getId()),
                String.valueOf(locations.isEmpty() ? 0 : locations.get(0)),
                new JSONArray(categories).toString(),
                String.valueOf(filter.getSortId()),
                new JSONArray(filter.getAcquisitionIds()).toString(),
                "true",
                "0").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The answer's DealList read as rowType, empty when it has none; null for a failed answer. */
    public static <T> List<T> readDeals(Response<WebApiCmdResponse<JsonObject>> response, Type rowType) {
        if (!response.isSuccessful() || response.body() == null || !response.body().isResponseOK()
                || !response.body().isDataValid()) {
            return null;
        }
        JsonElement list = response.body().getData().get("DealList");
        if (list != null && list.isJsonArray()) for (JsonElement row : list.getAsJsonArray()) addOriPrice(row.getAsJsonObject());
        List<T> rows = SystemUtility.getGson().fromJson(list, rowType);
        return rows != null ? rows : new ArrayList<T>();
    }

    /** The older deal rows (FamilyMartProductDTO, the flat ProductDetailDTO) read the server's OriginalPrice as OriPrice. */
    static void addOriPrice(JsonObject deal) {
        if (deal.has("OriginalPrice")) deal.add("OriPrice", deal.get("OriginalPrice"));
    }
}
