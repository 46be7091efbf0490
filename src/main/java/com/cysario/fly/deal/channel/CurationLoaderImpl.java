/*
 * Fetches the curation list for a channel and area and caches it under the "curationData" key of
 * TempDataStore. The request runs on the io scheduler and its result arrives on the main thread. A
 * request error or a rejected response calls ChannelView2.onCurationsFailed. onComplete ends the
 * cycle: it releases the event model, disposes the pending request and removes the cached list.
 */
package com.cysario.fly.deal.channel;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.TempDataStore;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.event.model.EventRequestManager;
import com.cysario.fly.event.model.GetCurationsByChannelRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class CurationLoaderImpl implements CurationLoader {
    private List<EventInfoDTO> curations;
    private ChannelView2 view;
    private EventRequestManager api;
    /**
     * Holds the latest request's subscription so onComplete can dispose it.
     */
    private io.reactivex.disposables.Disposable curationRequest;

    CurationLoaderImpl(ChannelView2 view) {
        this.view = view;
        api = ModelFactory.createEventModel();
    }

    @Override
    public void onComplete() {
        if (api != null) {
            api.release();
        }
        if (curationRequest != null) {
            curationRequest.dispose();
            curationRequest = null;
        }
        TempDataStore.removeTempData("curationData");
    }

    @Override
    public void loadCurations(int channelId, int locationId) {
        requestCurations(channelId, locationId);
    }

    private void requestCurations(int channelId, int locationId) {
        GetCurationsByChannelRequest reqApi = new GetCurationsByChannelRequest();
        // A request goes out only if at least one id is positive. Example: channel 3 with location
        // 0 sends only the channel id, while 0 and 0 send nothing and produce no callback.
        boolean enable = false;

        if (channelId > 0) {
            reqApi.setChannelId(String.valueOf(channelId));
            enable = true;
        }

        if (locationId > 0) {
            reqApi.setAreaId(String.valueOf(locationId));
            enable = true;
        }

        if (enable) {
            curationRequest = ServiceRegistry.getInstance().eventService.getCurationsByChannel(Config.getOauthToken(),
                    reqApi)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<EventInfoDTO>>>>() {

                        @Override
                        public void onError(Throwable e) {
                            view.onCurationsFailed();
                        }

                        @Override
                        public void onSuccess(Response<WebApiCmdResponse<List<EventInfoDTO>>> response) {
                            try {
                                // A failed HTTP status, a missing body, a body not marked OK or
                                // data judged invalid all count as failure.
                                if (!response.isSuccessful() || response.body() == null || !response.body().isResponseOK() || !response.body().isDataValid()) {
                                    view.onCurationsFailed();
                                } else {
                                    // An empty list is cached as null; exceptions here are only
                                    // logged and never reach the view.
                                    curations = (response.body().getData().size() == 0 ?
                                            null : (ArrayList<EventInfoDTO>) response.body().getData());
                                    TempDataStore.putTempData("curationData", curations);
                                }
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                    });
        }
    }
}
