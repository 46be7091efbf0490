/*
 * Drives the home screen. It fetches each section (event banners, paged products, random
 * paragraphs, rush-buy lists, event news, hot tags, curation buttons) through ServiceRegistry with
 * RxJava and passes each valid result to the HomeView, which is the Context cast to that
 * interface. Every request subscribes on the io scheduler and delivers on the main thread, and its
 * subscription joins one CompositeDisposable. The injected request models are only null-checked,
 * to gate the public refresh methods, and released in onDestroy; none of them issues a request
 * here. loadAll must run first, since it creates the FlagState that the event and channel
 * callbacks read and write.
 */
package com.cysario.fly.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.AppPrefs;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.common.channel.ChannelConfigManager;
import com.cysario.fly.dataversion.model.AppConfigDTO;
import com.cysario.fly.deal.FlagState;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.fcm.FcmPreferences;
import com.cysario.fly.fcm.FcmRegisterService;
import com.cysario.fly.home.view.HomeView;
import com.cysario.fly.home.model.CurationEntryRequest;
import com.cysario.fly.home.model.EventNewsDTO;
import com.cysario.fly.home.model.EventNewsListRequest;
import com.cysario.fly.home.model.EventNewsRequest;
import com.cysario.fly.home.model.EventNewsTaskImpl;
import com.cysario.fly.home.model.HotTagsDTO;
import com.cysario.fly.home.model.HotTagsRequest;
import com.cysario.fly.home.model.ProductListRequest;
import com.cysario.fly.home.model.RandomParagraphDTO;
import com.cysario.fly.home.model.RandomParagraphRequest;
import com.cysario.fly.home.model.RushBuyDTO;

import java.util.List;

import retrofit2.Response;

public class HomePresenter {
    /**
     * Null when the context passed to the constructor does not implement HomeView.
     */
    private HomeView view;

    /**
     * Each model below is only null-checked, to decide whether a refresh method runs, and released
     * in onDestroy; the requests themselves all go through ServiceRegistry.
     */
    private ProductListRequest productListModel;
    private CurationEntryRequest channelModel;
    private HotTagsRequest hotTagsModel;
    private RandomParagraphRequest paragraphModel;
    private EventNewsListRequest rushBuyModel;
    private EventNewsTaskImpl curationModel;
    private EventNewsRequest eventNewsModel;

    private Context context;
    /**
     * Created lazily by loadAll. Its expanded flag records whether the event list loaded, so
     * loadAll skips reloading it; its selected flag is flipped by the channel config callback.
     */
    private FlagState dataFlags;
    /**
     * Every request's subscription, disposed in onDestroy so that no answer reaches the view
     * after the screen is gone.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * True from the moment loadMoreProducts starts a page until that request succeeds or fails, so
     * no second page request starts in between.
     */
    private boolean loading;

    /**
     * Paging state. totalCount is the server total from the latest page; loadedCount is the number
     * of products received so far and is also sent as the offset of the next page. Both start at
     * 0, which loadMoreProducts treats as nothing loaded yet.
     */
    private int totalCount = 0;
    private int loadedCount = 0;

    /**
     * Channel config callback that alternates. A non-empty result while selected is false sets
     * selected and shows the items; the next non-empty result only clears selected, so the one
     * after that shows again. Null or empty results change nothing. It reads dataFlags, which
     * loadAll creates.
     */
    private ChannelConfigManager.LoadCallback listener = new ChannelConfigManager.LoadCallback() {
        @Override
        public void onLoaded(List<ChannelConfig> results, boolean fromWeb) {
            try {
                if (view != null) {
                    if (results != null && results.size() > 0) {

                        if (!dataFlags.getSelected()) {
                            dataFlags.setSelected(true);
                            view.showRecommendItems(results);
                        } else {

                            dataFlags.setSelected(false);
                        }
                    }
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Stores the models as given, any of which may be null, and casts context to HomeView; a
     * failed cast is logged and leaves view null instead of throwing.
     */
    public HomePresenter(Context context, ProductListRequest productListModel,
                         CurationEntryRequest channelModel, HotTagsRequest hotTagsModel,
                         RandomParagraphRequest paragraphModel,
                         EventNewsRequest eventNewsModel,
                         EventNewsListRequest rushBuyModel, EventNewsTaskImpl curationModel) {

        this.context = context;

        try {
            this.view = (HomeView) context;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        ModelFactory.createEventModel();

        this.productListModel = productListModel;
        this.channelModel = channelModel;
        this.hotTagsModel = hotTagsModel;
        this.paragraphModel = paragraphModel;
        this.eventNewsModel = eventNewsModel;
        this.rushBuyModel = rushBuyModel;
        this.curationModel = curationModel;
    }

    /**
     * Fetches the event list and hands the same list to both the banner and the list view.
     * expanded becomes true only on a valid answer with a view present and false on every failure,
     * so loadAll fetches again only after a failure.
     */
    private void loadEvents() {
        disposables.add(ServiceRegistry.getInstance().eventService.getMainPageCurations(Config.getOauthToken(), DefaultParams.create())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<EventInfoDTO>>>>() {
                    @Override
                    public void onError(Throwable e) {
                        dataFlags.setExpanded(false);
                        view.showNetworkError();
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<EventInfoDTO>>> response) {
                        // A result is used only when HTTP succeeded with a body and that body
                        // reports OK with valid data; every other load method applies the same two
                        // checks.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {

                                if (view != null) {
                                    dataFlags.setExpanded(true);
                                    view.setEventBanners(response.body().getData());
                                    view.setEventList(response.body().getData());
                                }
                            } else {
                                dataFlags.setExpanded(false);
                                view.showNetworkError();
                            }
                        } else {
                            dataFlags.setExpanded(false);
                            view.showNetworkError();
                        }
                    }
                }));
    }

    /**
     * Requests one page of products starting at loadedCount, sending the channel id and the flag
     * as strings. The caller sets loading to true first; both callbacks clear it before anything
     * else.
     */
    private void loadProducts(int channelId, boolean isInstore) {
        disposables.add(ServiceRegistry.getInstance().homeService.getDefaultDealSynopses(Config.getOauthToken(), String.valueOf(channelId), isInstore == true ? "true" : "false",
                String.valueOf(loadedCount))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ProductListDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            setLoading(false);

                            if (view != null) {
                                // Only a failure of the first page shows the load error; a later
                                // page that fails only gets onCancel, so products already shown
                                // stay.
                                if (loadedCount == 0) {
                                    view.showProductLoadError();
                                }
                                view.onCancel();
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                            LogUtils.logAndRecordError(e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ProductListDTO>> response) {

                        try {
                            setLoading(false);
                            if (response.isSuccessful() && response.body() != null) {
                                if (response.body().isResponseOK() && response.body().isDataValid()) {

                                    if (view != null) {
                                        dataFlags.onFlagChanged(true);
                                        if (response.body().getData() != null) {
                                            // Example: total 45, pages of 20. After the third page
                                            // loadedCount is 45, and 45 >= 45 sends true to
                                            // onResult. From then on loadMoreProducts no longer
                                            // requests, because 45 < 45 fails and totalCount is
                                            // not 0.
                                            totalCount = response.body().getData().getTotalCount();

                                            if (response.body().getData().getDealList() != null) {
                                                loadedCount += response.body().getData().getDealList().size();
                                                view.appendProducts(response.body().getData().getDealList());
                                            }

                                            // A total of 0 shows the empty state instead of
                                            // calling onResult; because totalCount stays 0,
                                            // loadMoreProducts still lets another request through.
                                            if (totalCount == 0) {
                                                view.showEmptyState();
                                            } else {
                                                if (loadedCount >= totalCount) {
                                                    view.onResult("", true);
                                                }
                                            }
                                        }

                                        // Runs for every valid answer while a view exists, whether
                                        // or not data or a deal list came back.
                                        view.onCancel();
                                    }
                                } else {
                                    LogUtils.logAndRecordError(response.body().getMessage());
                                }
                            } else {

                                LogUtils.logAndRecordError(response.message());
                            }
                        } catch (Exception ex) {
                            LogUtils.logAndRecordError(ex.getMessage());
                        }
                    }
                }));

    }

    /**
     * First set of paragraphs. It passes "false" to the endpoint that loadRandomParagraphsMore
     * calls with "true", and it shows the list only when both the data and its paragraph list are
     * non-null.
     */
    private void loadRandomParagraphsFirst() {

        disposables.add(ServiceRegistry.getInstance().homeService.getRandomParagraph(
                Config.getOauthToken(), "false")

                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RandomParagraphDTO>>>() {
                    @Override
                    public void onError(Throwable e) {

                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<RandomParagraphDTO>> response) {

                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {

                                if (response.body().getData() != null && response.body().getData().getAppRandomParagraph() != null) {
                                    view.showRandomParagraphsList(response.body().getData().getAppRandomParagraph());

                                }
                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                }));

    }

    /**
     * Same endpoint with "true"; the result goes to showRandomParagraphs rather than
     * showRandomParagraphsList.
     */
    private void loadRandomParagraphsMore() {

        disposables.add(ServiceRegistry.getInstance().homeService.getRandomParagraph(
                Config.getOauthToken(), "true")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RandomParagraphDTO>>>() {
                    @Override
                    public void onError(Throwable e) {

                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<RandomParagraphDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {

                                view.showRandomParagraphs(response.body().getData().getAppRandomParagraph());
                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                }));

    }

    /**
     * Fetches hot deals with DefaultParams and no token and shows them through showRushBuyNow.
     * loadRushBuyNext makes the identical request and differs only in the view method it calls.
     */
    private void loadRushBuy() {

        disposables.add(ServiceRegistry.getInstance().homeService.getChannel24HHotDeals(DefaultParams.create())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RushBuyDTO>>>() {
                    @Override
                    public void onError(Throwable e) {

                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<RushBuyDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {

                                view.showRushBuyNow(response.body().getData());
                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                }));

    }

    /**
     * Fetches one event news item and uses the id and times stored in AppPrefs to decide whether
     * to show it.
     */
    private void loadEventNews() {
        disposables.add(ServiceRegistry.getInstance().homeService.getEventNews(Config.getOauthToken(), DefaultParams.create())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<EventNewsDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<EventNewsDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {

                                AppPrefs appPrefs = new AppPrefs(context);
                                int id = response.body().getData().getId();
                                // Multiplying by the long literal 1000L turns the quiet period
                                // into milliseconds, computed as a long.
                                long time = response.body().getData().getQuietSeconds() * 1000L;
                                int idRec = appPrefs.getHomeEventId();
                                long timeRec = appPrefs.getHomeEventTime();
                                long oneDayTimeRec = appPrefs.getHomeEventOneDayTime();

                                Log.d("TAG", "id = " + id);
                                Log.d("TAG", "idRec = " + idRec);
                                Log.d("TAG", "timeRec = " + timeRec);
                                Log.d("TAG", "oneDayTimeRec = " + oneDayTimeRec);
                                Log.d("TAG", "time = " + time);

                                // A new id is stored and shown at once. timeRec becomes now plus
                                // the quiet period, and oneDayTimeRec becomes now plus 86,400,000
                                // ms (24 hours). Later answers with the same id keep these stored
                                // times and do not reset them.
                                if (idRec != id) {
                                    appPrefs.setHomeEventId(id);
                                    appPrefs.setHomeEventTime(System.currentTimeMillis() + time);
                                    appPrefs.setHomeEventOneDayTime(System.currentTimeMillis() + (1000 * 60 * 60 * 24));
                                } else {
                                    // For a known id, the item shows only when now is after
                                    // oneDayTimeRec and not after timeRec. Example: quietSeconds
                                    // 172800 gives 48 hours, so the same id shows again only
                                    // between 24 and 48 hours after it was first seen. With a
                                    // quiet period of one day or less, that window is empty.
                                    long currentTime = System.currentTimeMillis();
                                    Log.d("TAG", "currentTime = " + currentTime);
                                    if (currentTime > timeRec) {
                                        return;
                                    }

                                    if (currentTime <= oneDayTimeRec) {
                                        return;
                                    }
                                }

                                view.showEventNews(response.body().getData());

                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                }));

    }

    /**
     * isInstore is sent as "true" or "false" and then picks the target: true goes to
     * showHotTagsTop, false to showHotTagsBottom.
     */
    private void loadHotTags(final boolean isInstore) {

        disposables.add(ServiceRegistry.getInstance().homeService.getHotTags(
                Config.getOauthToken(), isInstore == true ? "true" : "false")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<HotTagsDTO>>>>() {
                    @Override
                    public void onError(Throwable e) {

                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<HotTagsDTO>>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {

                                if (isInstore) {

                                    view.showHotTagsTop(response.body().getData());
                                } else {

                                    view.showHotTagsBottom(response.body().getData());
                                }
                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                }));
    }

    /**
     * Fetches the curation entry buttons. loadAll calls this every time, while it skips events
     * once they have loaded and skips the channel listener while selected is set.
     */
    private void loadCurationButtons() {
        disposables.add(ServiceRegistry.getInstance().homeService.getCurationEntryInfo(Config.getOauthToken(), DefaultParams.create())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<AppConfigDTO.CurationEntryButtonInfoDTO>>>>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<AppConfigDTO.CurationEntryButtonInfoDTO>>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {

                                view.showCurationButtons(response.body().getData());
                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                }));
    }

    private void loadRushBuyNext() {

        disposables.add(ServiceRegistry.getInstance().homeService.getChannel24HHotDeals(DefaultParams.create())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RushBuyDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<RushBuyDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                view.showRushBuyNext(response.body().getData());
                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                }));

    }

    /**
     * Both rush-buy list variants call getRushBuy: "true" here feeds showRushBuyEndingSoon, and
     * "false" in loadRushBuyUpcoming feeds showRushBuyUpcoming.
     */
    private void loadRushBuyEnding() {

        disposables.add(ServiceRegistry.getInstance().homeService.getRushBuy(Config.getOauthToken(), "true")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RushBuyDTO>>>() {
                    @Override
                    public void onError(Throwable e) {

                        LogUtils.logAndRecordError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<RushBuyDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {

                                view.showRushBuyEndingSoon(response.body().getData());
                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                }));

    }

    private void loadRushBuyUpcoming() {

        disposables.add(ServiceRegistry.getInstance().homeService.getRushBuy(Config.getOauthToken(), "false")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<RushBuyDTO>>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<RushBuyDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {

                                view.showRushBuyUpcoming(response.body().getData());
                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                }));

    }

    /**
     * Delegates to FcmPreferences.hasBeenSet; checkFcmPermission shows the prompt only when this
     * returns false.
     */
    private boolean isFcmRegistered() {
        return FcmPreferences.hasBeenSet();
    }

    public void refreshEvents() {

        loadEvents();
    }

    /**
     * Starts a channel config load that reports to listener. loadAll calls this only while
     * selected is false.
     */
    public void registerListener() {
        ChannelConfigManager.getInstance().load(listener, true);
    }

    /**
     * Requests the next page unless one is already in flight or productListModel is null. It
     * proceeds while loadedCount < totalCount or totalCount is 0, which covers the first call,
     * when both are 0. onResult gets false before the request is sent.
     */
    public void loadMoreProducts() {
        if (!isLoading() && productListModel != null) {
            if (loadedCount < totalCount || totalCount == 0) {
                view.onResult("", false);

                SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
                // The channel id comes from default shared preferences under
                // CHANNEL_INSTORE_LOCATION_ID, and is 94 when that key is unset. The in-store flag
                // is always false on this path.
                int location_id = _prefs.getInt("CHANNEL_INSTORE_LOCATION_ID", 94);
                // Set before the request so that a repeat call made during it stops at the
                // isLoading check.
                setLoading(true);
                loadProducts(location_id, false);
            }
        }
    }

    /**
     * Gated on eventNewsModel. Whether the item actually shows still depends on the times stored
     * by loadEventNews.
     */
    public void refreshEventNews() {
        if (eventNewsModel != null) {
            loadEventNews();
        }
    }

    public void refreshHotTags(final boolean isInstore) {

        if (hotTagsModel != null) {

            loadHotTags(isInstore);
        }
    }

    /**
     * Gated on paragraphModel: append loads more paragraphs, otherwise the first set is loaded.
     */
    public void refreshRandomParagraphs(boolean append) {

        if (paragraphModel != null) {

            if (append) {

                loadRandomParagraphsMore();
            } else {

                loadRandomParagraphsFirst();
            }
        }
    }

    /**
     * Gated on rushBuyModel: true loads the ending-soon list, false the upcoming list.
     */
    public void refreshRushBuy(boolean isEnding) {
        if (rushBuyModel != null) {
            if (isEnding) {
                loadRushBuyEnding();
            } else {
                loadRushBuyUpcoming();
            }
        }
    }

    public void dismissLoading() {

        view.hideProgress();
    }

    /**
     * Goes through refreshRushBuy(true), so it runs only when rushBuyModel is set.
     */
    public void refreshRushBuyEnding() {
        refreshRushBuy(true);
    }

    /**
     * Starts FcmRegisterService only when enabling; the preference is stored in both cases.
     */
    public void setFcmEnabled(boolean enabled) {
        if (enabled) {
            Intent intent = new Intent(context, FcmRegisterService.class);
            context.startService(intent);
        }

        FcmPreferences.setFcmEnabled(enabled);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Shows the notification prompt only when no FCM preference has been set yet.
     */
    public void checkFcmPermission() {

        if (!isFcmRegistered()) {
            view.showNotificationPrompt();
        }
    }

    /**
     * Creates dataFlags on the first call. It then reloads events only if they have not loaded
     * successfully, starts the channel listener only while selected is false, and always reloads
     * the curation buttons. Any exception is logged rather than thrown.
     */
    public void loadAll() {
        try {
            if (dataFlags == null) {
                dataFlags = new FlagState();
            }


            if (!dataFlags.getExpanded()) {
                refreshEvents();
            }


            if (!dataFlags.getSelected()) {
                registerListener();
            }
            loadCurationButtons();

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Goes through refreshRushBuyList(true), so it needs curationModel and loads through
     * loadRushBuyNext.
     */
    public void reloadRushBuy() {
        refreshRushBuyList(true);
    }

    /**
     * The view is told about the click first. The analytics calls follow inside a try, so an
     * exception from tracking is logged and does not reach the caller. The position is sent as a
     * string label and the event id as the banner id.
     */
    public void onBannerItemClicked(EventInfoDTO product, int position) {
        view.onBannerClicked(product);

        try {
            AnalyticsTracker.sendEventWithParam("\u9996\u9801",
                    "\u9ede\u64ca\u8f2a\u64adBanner", "label", String.valueOf(position));

            AnalyticsTracker.trackBannerClick(Integer.toString(product.getEventId()));
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void onHeaderSearch() {
        view.onSearchClicked();
    }

    public void onHeaderCollapsed() {
        view.hideHeader();
    }

    /**
     * Records the channel name, then sends one fixed analytics event for each channel listed in
     * the switch; a channel not listed gets only the name tracking. The view is notified last, for
     * every channel.
     */
    public void onChannelSelected(ChannelEnum channel) {
        AnalyticsTracker.trackChannelView(channel.getName());

        switch (channel) {
            case Immediate:
                AnalyticsTracker.sendEventNoParams("\u9996\u9801",
                        "\u5373\u8cb7\u5373\u7528");
                break;
            case Curation:
                AnalyticsTracker.sendEventNoParams("\u9996\u9801",
                        "\u4e3b\u984c\u6d3b\u52d5");
                break;
            case InStore:
                AnalyticsTracker.sendEventNoParams("\u9996\u9801",
                        "\u7f8e\u98df");
                break;
            case Travel:
                AnalyticsTracker.sendEventNoParams("\u9996\u9801",
                        "\u65c5\u904a");
                break;
            case RFCard:
                AnalyticsTracker.sendEventNoParams("\u9996\u9801",
                        "\u719f\u5ba217\u4f86");
                break;
            case Delivery:
                AnalyticsTracker.sendEventNoParams("\u9996\u9801",
                        "\u5b85\u914d");
                break;
            case Spa:
                AnalyticsTracker.sendEventNoParams("\u9996\u9801",
                        "\u73a9\u7f8e\u4f11\u9592");
                break;
            case PCHome:
                AnalyticsTracker.sendEventNoParams("\u9996\u9801",
                        "24H");
                break;
            case FamilyMart:
                AnalyticsTracker.sendEventNoParams("\u9996\u9801",
                        "\u5168\u5bb6");
                break;
        }

        view.onChannelSelected(channel);
    }

    /**
     * A null product is ignored and does not reach the view.
     */
    public void onProductSelected(ProductDTO product) {
        if (product != null) {
            view.onProductClicked(product);
        }
    }

    /**
     * onCancel runs first, then the pending requests are disposed, and releaseResources last.
     * Each model is released only if it was supplied.
     */
    public void onDestroy() {
        view.onCancel();
        // clear, unlike dispose, leaves the container usable, so any request added after this
        // point is still tracked instead of being disposed at once.
        disposables.clear();

        if (productListModel != null) {
            productListModel.release();
        }

        if (hotTagsModel != null) {
            hotTagsModel.release();
        }

        if (paragraphModel != null) {
            paragraphModel.release();
        }

        if (rushBuyModel != null) {
            rushBuyModel.release();
        }

        if (curationModel != null) {
            curationModel.release();
        }

        if (eventNewsModel != null) {
            eventNewsModel.release();
        }

        if (channelModel != null) {
            channelModel.release();
        }

        view.releaseResources();
    }

    /**
     * Gated on curationModel rather than rushBuyModel. isFast picks loadRushBuyNext, otherwise
     * loadRushBuy; both call the same endpoint and differ only in the view method.
     */
    public void refreshRushBuyList(boolean isFast) {
        if (curationModel != null) {
            if (isFast) {
                loadRushBuyNext();
            } else {
                loadRushBuy();
            }
        }
    }
}
