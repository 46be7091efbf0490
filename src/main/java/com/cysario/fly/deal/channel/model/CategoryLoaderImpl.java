/*
 * Fetches the channel category tree from the deal service, caches it in default SharedPreferences,
 * hands the nodes to ChannelConfigManager and then tells the registered CategoryCallback how it
 * went. loadCategories asks the manager for the channel's current config and sends the request
 * only when there is none or the config reports itself as default. The request runs on the RxJava
 * io scheduler, and its result is handled on the Android main thread. setCallback must come before
 * loadCategories, because the path that skips the request calls the callback directly.
 */
package com.cysario.fly.deal.channel.model;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.common.channel.ChannelConfigManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Response;

public class CategoryLoaderImpl implements CategoryLoader {

    /**
     * Receiver of results; every network-result branch checks it for null before calling it.
     */
    private CategoryCallback callback;

    /**
     * Sends the current OAuth token and app version name; the outcome reaches the caller only
     * through callback.
     */
    private void requestCategories() {
        ServiceRegistry.getInstance().dealService
                .getChannelCategories(Config.getOauthToken(), SystemUtility.getVersionName())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<CategoryDTO>>>() {

                    @Override
                    public void onError(Throwable t) {
                        // Any transport error or exception from the Single ends up here and is
                        // reported as a bare failure, with no detail passed on.
                        if (CategoryLoaderImpl.this.callback != null)
                            CategoryLoaderImpl.this.callback.onFailure();
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<CategoryDTO>> categoriesResponse) {
                        // Success needs a successful HTTP status and a parsed body, and then the
                        // body's own OK flag and data validity check as well.
                        if (categoriesResponse.isSuccessful() && categoriesResponse.body() != null) {
                            if (categoriesResponse.body().isResponseOK() && categoriesResponse.body().isDataValid()) {
                                // Stays 0 when the body has no version or its value is not an
                                // integer: a value of "12" gives 12, while a non-numeric value is
                                // logged and leaves 0.
                                int versionNumber = 0;

                                try {
                                    if (categoriesResponse.body().getVersion() != null) {
                                        versionNumber = Integer.parseInt(categoriesResponse.body().getVersion().getValue());
                                    }

                                } catch (Exception ex) {
                                    LogUtils.logAndRecordMessage("versionNumber:" + categoriesResponse.body().getVersion().getValue());
                                    LogUtils.logException(ex);
                                }

                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
                                // Version stored by the last cache write, or 0 if nothing has been
                                // cached yet.
                                int cacheVersionNumber = preferences.getInt("CHANNEL_CATEGORY_VERSION", 0);
                                // Sorts the nodes in place by ascending Seq, so the cached JSON
                                // and the list given to ChannelConfigManager share that order;
                                // nodes with equal Seq keep their relative order because
                                // Collections.sort is stable.
                                Collections.sort(categoriesResponse.body().getData().getCategoryNodes(), new Comparator<ProductChannel>() {
                                    @Override
                                    public int compare(ProductChannel one, ProductChannel two) {
                                        int seq1 = one.getSeq();
                                        int seq2 = two.getSeq();
                                        if (seq1 > seq2)
                                            return 1;
                                        else if (seq1 < seq2)
                                            return -1;
                                        else
                                            return 0;
                                    }
                                });

                                // Rewrites the cache when it is empty or the version differs:
                                // cached 5 and received 6 rewrites, cached 6 and received 6 keeps
                                // the cache. A cached 0 always counts as empty, so it is rewritten
                                // every time.
                                if ((cacheVersionNumber == 0) || (cacheVersionNumber != versionNumber)) {
                                    Type type = new TypeToken<CategoryDTO>() {
                                    }.getType();
                                    String cacheData = SystemUtility.getGson().toJson(categoriesResponse.body().getData(), type);

                                    // Data and version go through one editor so they are stored
                                    // together; apply() persists without blocking.
                                    preferences
                                            .edit()
                                            .putString("CHANNEL_CATEGORY_DATA", cacheData)
                                            .putInt("CHANNEL_CATEGORY_VERSION", versionNumber)
                                            .apply();
                                }

                                // Refreshed on every valid response, even when the cached data was
                                // kept.
                                preferences.edit()
                                        .putLong("CHANNEL_CATEGORY_UPDATETIME", SystemUtility.getTimeInOneHour())
                                        .apply();
                                // The manager is updated before onSuccess, so a listener already
                                // finds the new nodes there.
                                ChannelConfigManager.getInstance().updateChannels(categoriesResponse.body().getData().getCategoryNodes());
                                if (CategoryLoaderImpl.this.callback != null)
                                    CategoryLoaderImpl.this.callback.onSuccess();
                            } else {
                                if (CategoryLoaderImpl.this.callback != null)
                                    CategoryLoaderImpl.this.callback.onFailure();
                            }
                        } else {
                            if (CategoryLoaderImpl.this.callback != null)
                                CategoryLoaderImpl.this.callback.onFailure();
                        }
                    }
                });
    }

    @Override
    @SuppressLint("NewApi")
    public void loadCategories(ChannelEnum ce) {

        // In the implementations shown, a ProductChannel is default once the clock passes its
        // renew time, and an RFCardChannel is default until update has been called on it.
        ChannelConfig config = ChannelConfigManager.getInstance().getChannelInfo(ce);
        if (config == null || config.isDefault()) {
            requestCategories();
        } else {
            // Config present and not default: success is reported at once, on the caller's thread,
            // with no request.
            callback.onSuccess();
        }
    }

    @Override
    public void setCallback(CategoryCallback callback) {
        this.callback = callback;
    }
}
