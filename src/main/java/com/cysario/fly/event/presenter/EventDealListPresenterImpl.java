/*
 * Loads an event's deal list page by page into a ProductListView. loadDeals resets the counters
 * when the event or category filter changes, then, unless a page is already in flight or every
 * deal is known loaded, asks the event service for the page starting at loadedCount. Responses
 * arrive on the Android main thread, update totalCount and loadedCount, and tell the view to
 * append deals, show empty or error, or whether more remain. cancel disposes the pending request
 * and releases the request manager.
 */
package com.cysario.fly.event.presenter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.event.EventApi;
import com.cysario.fly.event.model.EventRequestManager;
import com.cysario.fly.event.model.GetEventPromoDealListRequest;
import com.cysario.fly.event.view.ProductListView;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import retrofit2.Response;

public class EventDealListPresenterImpl implements DealListPresenter {

    private int eventId;
    private String category;
    private String subCategory;
    private ProductListView view;
    private EventRequestManager requests;
    /**
     * totalCount is the server's total for the current filter, 0 until known, and loadedCount the
     * deals appended so far.
     */
    private int totalCount = 0;
    private int loadedCount = 0;
    private boolean loading;
    private Disposable disposable;

    public EventDealListPresenterImpl(Fragment parentFragment) {
        // The fragment must implement ProductListView, or this cast throws ClassCastException.
        view = (ProductListView) parentFragment;
        requests = ModelFactory.createEventModel();
    }

    /**
     * event id、category、subcategory被更換的話要把狀態清掉
     *
     * @param eventId
     * @param category
     * @param subCategory
     */
    private void resetIfChanged(int eventId, String category, String subCategory) {
        if (eventId != this.eventId || !TextUtils.equals(category, this.category) || !TextUtils.equals(this.subCategory, subCategory)) {
            loadedCount = 0;
            totalCount = 0;
        }
        this.eventId = eventId;
        this.category = category;
        this.subCategory = subCategory;
    }

    /**
     * 查詢入口檔次
     */
    private void requestDeals(int eventId, String category, String subCategory, int type) {
        EventApi service = ServiceRegistry.getInstance().eventService;
        String token = Config.getOauthToken();
        GetEventPromoDealListRequest.Builder requestBuilder = new GetEventPromoDealListRequest.Builder();
        requestBuilder.setEventId(String.valueOf(eventId));
        // category and subCategory must be non-null here, because isEmpty is called on them.
        requestBuilder.setCategory(category.isEmpty() ? "" : category);
        requestBuilder.setSubCategory(subCategory.isEmpty() ? "" : subCategory);
        requestBuilder.setGetAll(false);
        requestBuilder.setType(String.valueOf(type));
        // The offset is the count already appended, e.g. after 10 of 25 the next page starts at
        // 10.
        requestBuilder.setStartIndex(loadedCount);
        disposable = service.getEventPromoDealList(token, requestBuilder.build())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<ProductListDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Clears the busy flag. The error view appears only when no deals have
                        // been appended yet.
                        loading = false;
                        if (view != null && loadedCount == 0) {
                            view.showError();
                        }
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<ProductListDTO>> t) {
                        try {
                            loading = false;
                            if(view == null)
                                return;

                            // A failed or invalid response shows empty when loadedCount equals
                            // totalCount, as on a failed first page with both 0, and otherwise
                            // stops paging, e.g. at 10 of 25.
                            if ((!t.isSuccessful())||
                                    t.body() == null ||
                                    !t.body().isResponseOK() ||
                                    !t.body().isDataValid() ) {
                                if (loadedCount == totalCount) {
                                    view.showEmpty();
                                } else {
                                    view.setHasMore(false);
                                }
                                return;
                            }

                            totalCount = t.body().getData().getTotalCount();
                            if (null != t.body().getData().getDealList()) {
                                loadedCount += t.body().getData().getDealList().size();
                                view.appendDeals(t.body().getData().getDealList());

                                // Example: with a total of 25 and pages of 10, loadedCount goes 10
                                // and 20 with more pending, then 25, where paging stops.
                                if (totalCount == 0) {
                                    view.showEmpty();
                                } else if (loadedCount >= totalCount) {
                                    view.setHasMore(false);
                                } else {
                                    view.setHasMore(true);
                                }
                                return;
                            }

                            if (loadedCount == totalCount) {
                                view.showEmpty();
                            } else {
                                view.setHasMore(false);
                            }

                        } catch (Exception ex) {
                            // Exceptions while handling the response, including from the view, are
                            // logged; only an empty list switches to the error view.
                            LogUtils.logException(ex);
                            if(view != null && loadedCount==0) {
                                    view.showError();
                            }
                        }
                    }
                });
    }

    @Override
    public void loadDeals(int eventId, String category, String subCategory, int type) {
        resetIfChanged(eventId, category, subCategory);
        // totalCount 0 never blocks, so an unknown total always allows a request; a known total
        // blocks once every deal is loaded.
        if (requests == null || (loadedCount >= totalCount && totalCount != 0) || loading) {
            return;
        }

        // Set before the asynchronous call so a second loadDeals during the round trip returns at
        // the guard.
        loading = true;
        view.setHasMore(true);
        requestDeals(eventId, category, subCategory, type);
    }

    @Override
    public void cancel() {

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            // Disposing stops both callbacks, so loading must be cleared here or later loads would
            // stay blocked.
            loading = false;
        }
        if (requests != null) {
            requests.release();
        }
    }

    @Override
    public void reloadDeals(int eventId, String category, String subCategory, int type) {
        // Zeroing the counters lets the guard pass even when everything was loaded; a page still
        // in flight blocks the reload.
        totalCount = 0;
        loadedCount = 0;
        loadDeals(eventId, category, subCategory, type);
    }
}
