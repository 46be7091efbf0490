/*
 * Drives a deal detail screen. showTitle takes a deal id and starts the detail, recommended-list
 * and combo-plan requests, plus a second recommendation list with the new UI, on an IO thread.
 * Each response turns into calls on the ProductContentView2 on the main thread. The detail
 * response also fills the cached simple detail, tab list and single plan that later click handlers
 * read by index, so those handlers only log an exception until it arrives. The detail and
 * recommended-list callbacks meet through the detailLoaded and listLoaded flags, so whichever
 * finishes second shows the combined list, and onComplete releases the stored requests and drops
 * the view.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.deal.product.productcontent.model.Cancelable;
import com.cysario.fly.deal.product.productcontent.model.ComboDealDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailCancelable;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailMenuTabDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailRequest;
import com.cysario.fly.deal.product.productcontent.model.ProductListCancelable;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductTabDTO;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.history.product.ProductHistoryItem;
import com.cysario.fly.history.product.ProductHistoryManager;
import com.cysario.fly.pay.model.SubProductDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

/**
 * Most entry points wrap their work in try blocks that only log, so a failure leaves the screen as
 * it was instead of propagating.
 */
public class ProductContentPresenterImpl implements ProductContentView {

    private ProductContentView2 view;
    /**
     * These hold the detail request and the two recommendation requests so onComplete can release
     * them; model only receives the listener.
     */
    private ProductDetailCancelable detailStore;
    private ProductListCancelable listStore;
    private Cancelable model;
    /**
     * Built or overwritten by buildSimpleDetail, or replaced by showProductDetail, and passed to
     * the plan, tab and share calls, so it is null until one of those runs.
     */
    private ProductSimpleDetailDTO productSimpleDetail;
    /**
     * The plans offered for purchase: either a one-element list made from the detail for a single
     * deal or the combo list, and whichever of those two callbacks runs last sets it.
     */
    private List<SubProductDTO> subProductList;
    /**
     * Created lazily by getSubProduct; showTitle stamps its id before any request, and the detail
     * response fills in the rest.
     */
    private SubProductDTO subProduct;
    /**
     * Read by index in setRelatedCount and setTabIndex respectively; each is null until its
     * request succeeds.
     */
    private ProductListDTO recommendedList;
    private ProductListDTO guessLikeList;
    /**
     * Rebuilt in place on each detail load; the view receives this same list instance, and
     * setSelectedIndex reads titles from it by position.
     */
    private ArrayList<ProductTabDTO> productTabs = new ArrayList<>();

    private ProductHistoryManager historyManager;
    /**
     * Filled from historyManager only when isNewUI; otherwise it stays empty and setSortOrder
     * finds nothing at any index.
     */
    private List<ProductHistoryItem> historyList = new ArrayList<>();
    /**
     * Kept from the last detail that had a non-empty curation list, stays null if none did, and is
     * handed back to the view by showRelatedCuration.
     */
    private ArrayList<RelatedCurationDTO> relatedCurations;

    /**
     * soldOut and detailLoaded are set by the detail callback and listLoaded by the recommended
     * callback; together they let whichever arrives second call showDealListWithStatus.
     */
    private boolean soldOut = false;
    private boolean detailLoaded = false;
    private boolean listLoaded = false;
    /**
     * Chooses the description URL variant and decides whether the second recommendation list and
     * browsing history load.
     */
    private boolean isNewUI;

    public ProductContentPresenterImpl(ProductContentView2 view, ProductDetailCancelable productDetailModel, ProductListCancelable productListModel, Cancelable productContentModel, boolean isNewUI) {
        // The whole setup sits in one try: if addListener throws, historyManager stays null and
        // isNewUI stays false.
        try {
            this.view = view;
            this.detailStore = productDetailModel;
            this.listStore = productListModel;
            this.model = productContentModel;
            productContentModel.addListener(modelCallback);
            this.historyManager = new ProductHistoryManager();
            this.isNewUI = isNewUI;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Lazily creates the single plan so showTitle can set its id before the detail response fills
     * the rest.
     */
    private SubProductDTO getSubProduct() {
        if (subProduct == null) {
            subProduct = new SubProductDTO();
        }
        return subProduct;
    }

    private void loadProductDetail(String bid) {
        final String bId = bid;
        ProductDetailRequest request = new ProductDetailRequest();
        request.setBid(bId);
        request.setImageSize("1");
        // The request runs on the IO scheduler and its callback on the Android main thread; the
        // returned disposable goes to detailStore so it can be released later.
        detailStore.setTask(ServiceRegistry.getInstance().dealService.getPponDealByBid(Config.getOauthToken(), request).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ProductDetailDTO>>>() {
            @Override
            public void onSuccess(Response<WebApiCmdResponse<ProductDetailDTO>> value) {
                try {
                    // Only a successful HTTP status with a body whose data is valid gets rendered;
                    // a failed status, missing body or invalid data ends in onCancel plus
                    // showLoadFailed, as does onError while the view exists.
                    if (value.isSuccessful() && value.body() != null) {
                        if (value.body().isDataValid()) {
                            ProductDetailDTO detailDTO = value.body().getData();
                            // Tabs and simple detail are built before anything is shown, because
                            // showSimpleDetail and showProductTabs below read the fields these
                            // fill.
                            buildProductTabs(detailDTO);
                            buildSimpleDetail(detailDTO);
                            // A multi-plan deal gets its plans from loadComboDeals instead; a
                            // single deal becomes a one-plan list that reuses the object whose id
                            // showTitle set.
                            if (!detailDTO.isMultiDeal()) {
                                SubProductDTO subProductDTO = getSubProduct();
                                subProductDTO.setName(detailDTO.getName());
                                subProductDTO.setSoldNum(detailDTO.getDealListInfo().getSoldNumShow());
                                subProductDTO.setOriginalPrice(detailDTO.getOriginalPrice());
                                subProductDTO.setPrice(detailDTO.getDealListInfo().getDisplayPrice());
                                // The average-price flag is true only when the delivery type
                                // equals 2, and the average itself is fixed at 0.0 here.
                                subProductDTO.setShowAveragePrice(detailDTO.getDealListInfo().getDeliveryType() == 2);
                                subProductDTO.setAveragePrice(0.0);
                                subProductDTO.setDiscountString(detailDTO.getDealListInfo().getDiscount());
                                subProductDTO.setDealEndTime(detailDTO.getEndTime());
                                subProductDTO.setHasOption(detailDTO.isShoppingCart());
                                subProductDTO.setSoldOut(detailDTO.isSoldOut());
                                subProductDTO.setPiinlifeRightContent(detailDTO.getPiinlifeRightContent());
                                subProductDTO.setFreightAmount(detailDTO.getDealListInfo().getFreightAmount());
                                subProductDTO.setEnableShipByIsp(detailDTO.getDealListInfo().enableShipByIsp());
                                subProductDTO.setCouponDescription(detailDTO.getCouponDescription());
                                List<SubProductDTO> singleList = new ArrayList<>();
                                singleList.add(subProductDTO);
                                subProductList = singleList;
                                view.showSubProducts(subProductList);
                            }
                            view.onCancel();
                            view.showProductDetail(detailDTO);
                            // relatedCurations is only replaced by a non-empty list, so the first
                            // argument below is always true.
                            if (detailDTO.getRelatedCurationDTOs() != null && !detailDTO.getRelatedCurationDTOs().isEmpty()) {
                                relatedCurations = detailDTO.getRelatedCurationDTOs();
                                view.showRelatedCurationList(!detailDTO.getRelatedCurationDTOs().isEmpty(), detailDTO.getRelatedCurationDTOs());
                            }
                            view.showTopBanner(detailDTO.getTopBanner());
                            view.showRelatedDeals(detailDTO.getRelatedDeals());
                            view.showSimpleDetail(productSimpleDetail);
                            view.showProductTabs(productTabs);
                            view.showProductSpec(detailDTO.getProductSpec());
                            view.showRelatedTags(detailDTO.getRelatedTags());
                            // Example: if the recommended list already arrived, listLoaded is true
                            // and the combined list is drawn now with this deal's sold-out flag;
                            // otherwise the recommended callback draws it when it lands.
                            soldOut = detailDTO.isSoldOut();
                            detailLoaded = true;
                            if (listLoaded) {
                                view.showDealListWithStatus(recommendedList, soldOut);
                            }
                            // Records the view in browsing history with a fresh manager, after
                            // everything is rendered.
                            new ProductHistoryManager().recordProductView(detailDTO);
                        } else {
                            if(value.body().getCode() == 1140){
                                view.onCancel();
                                view.showLoadFailed();
                            } else{
                                view.onCancel();
                                view.showLoadFailed();
                            }
                        }
                    } else {
                        view.onCancel();
                        view.showLoadFailed();
                    }
                } catch (Exception ex) {
                    // An exception while rendering is only logged: no failure screen is shown, and
                    // detailLoaded stays false if it threw before being set.
                    LogUtils.logAndRecordError(ex.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // onError can arrive after onComplete cleared the view, which this check covers.
                if (view != null) {
                    view.onCancel();
                    view.showLoadFailed();
                }
                LogUtils.logAndRecordError(e.getMessage());
            }
        }));
    }

    private void loadGuessLikeList(String bid) {
        // Same call as loadRecommendedList but with "1" as the third argument, and its disposable
        // fills listStore's second slot; failures are only logged, so that section simply stays
        // empty.
        listStore.setSecondTask(ServiceRegistry.getInstance().dealService.getRecommendDeals(Config.getOauthToken(), bid, String.valueOf(1)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ProductListDTO>>>() {
            @Override
            public void onSuccess(Response<WebApiCmdResponse<ProductListDTO>> value) {
                try {
                    if (value.isSuccessful() && value.body() != null) {
                        if (value.body().isDataValid()) {
                            guessLikeList = value.body().getData();
                            view.showGuessLikeList(guessLikeList);
                        } else {
                            LogUtils.logAndRecordError(value.body().getMessage());
                        }
                    } else {
                        LogUtils.logAndRecordError(value.message());
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logAndRecordError(e.getMessage());
            }
        }));
    }

    private void loadRecommendedList(String bid) {
        // Third argument "0"; the disposable fills listStore's first slot.
        listStore.setFirstTask(ServiceRegistry.getInstance().dealService.getRecommendDeals(Config.getOauthToken(), bid, String.valueOf(0)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ProductListDTO>>>() {
            @Override
            public void onSuccess(Response<WebApiCmdResponse<ProductListDTO>> value) {
                try {
                    if (value.isSuccessful() && value.body() != null) {
                        if (value.body().isDataValid()) {
                            recommendedList = value.body().getData();
                            view.showRecommendedList(recommendedList);
                            // Draws the combined list only when the detail already arrived;
                            // listLoaded is set after this check, so otherwise the detail callback
                            // does it.
                            if (detailLoaded) {
                                view.showDealListWithStatus(recommendedList, soldOut);
                            }
                            listLoaded = true;
                        } else {
                            LogUtils.logAndRecordError(value.body().getMessage());
                        }
                    } else {
                        LogUtils.logAndRecordError(value.message());
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logAndRecordError(e.getMessage());
            }
        }));
    }

    private void loadComboDeals(String bid) {
        // Unlike the other requests, this one returns a WebServiceCmdResponse and sends no OAuth
        // token.
        ServiceRegistry.getInstance().dealService.getComboDeals(bid).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<ComboDealDTO>>>() {
            @Override
            public void onError(Throwable e) {
                LogUtils.logAndRecordError(e.getMessage());
            }

            @Override
            public void onSuccess(Response<WebServiceCmdResponse<ComboDealDTO>> value) {
                try {
                    if (value.isSuccessful() && value.body() != null) {
                        if (value.body().isDataValid()) {
                            // An empty combo list leaves subProductList as it was, so a single
                            // deal keeps its one-plan list; a null combo list throws and is
                            // logged.
                            if (value.body().getData().getComboDeals().size() > 0) {
                                subProductList = value.body().getData().getComboDeals();
                                view.showSubProducts(subProductList);
                            }
                        } else {
                            LogUtils.logAndRecordError(value.body().getMessage());
                        }
                    } else {
                        LogUtils.logAndRecordError(value.message());
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
    }

    @Override
    public void setRelatedCount(int index) {
        try {
            // index is a position in the recommended deal list. A null list or an out-of-range index is logged
            // and opens nothing. The inner try keeps a tracking failure from blocking navigation.
            ProductDTO product = recommendedList.getDealList().get(index);
            try {
                String eventAction = String.format("檔次內頁(%s)", BehaviorTypeEnum.getTrackingNameById(product.getBehaviorType()));
                AnalyticsTracker.sendEventWithParam(eventAction, "點擊推薦檔次", "bid", product.getId() + "");
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
            view.openRecommendedDeal(product);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showRelatedPage(int i) {
        try {
            // i indexes subProductList; an out-of-range index or a list not loaded yet throws and
            // is logged.
            SubProductDTO subProductDTO = subProductList.get(i);
            // Plans that are sold out or whose end time has passed open nothing and send no event.
            if (subProductDTO.isSoldOut()
                    || (Calendar.getInstance().getTime().after(subProductDTO.getDealEndTime()))) {
                return;
            }

            if (subProductList.isEmpty()) {
                return;
            }
            // The event reports the chosen plan's average price next to the first and last plans';
            // for a one-plan list all three come from the same plan.
            SubProductDTO firstDTO = subProductList.get(0);
            SubProductDTO lastDTO = subProductList.get(subProductList.size() - 1);
            AnalyticsTracker.sendEventWithPairs("17檔次-選擇方案", "選擇", "name", subProductDTO.getName(), "select_index", i + "", "count", subProductList.size() + "", "avg_price_select", subProductDTO.getAveragePrice() + "", "avg_price_first", firstDTO.getAveragePrice() + "", "avg_price_last", lastDTO.getAveragePrice() + "");

            // Routing order: non-empty right content opens the piinlife flow even at a price of 0;
            // otherwise price 0 opens the free flow and any other price the purchase flow.
            // Example: price 0 with empty right content goes to openFreeDeal.
            if (!FlyTextUtils.isNullOrEmpty(subProductDTO.getPiinlifeRightContent())) {
                view.openPiinlifeDeal(productSimpleDetail, subProductDTO);
            }else if(subProductDTO.getPrice() == 0){
                view.openFreeDeal(productSimpleDetail, subProductDTO);
            } else {
                view.openPurchaseDeal(productSimpleDetail, subProductDTO);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void setSelectedIndex(int tabIndex) {
        // Tracking and navigation have separate try blocks, so a failed event, say from a null
        // productSimpleDetail, still lets the tab open.
        try {
            String eventAction = String.format("檔次內頁(%s)", BehaviorTypeEnum.getTrackingNameById(productSimpleDetail.getProductBehaviorType()));
            // tabIndex must match the order buildProductTabs used: menu or description tabs first,
            // then the store list, then the introduction.
            String eventLabel = String.format("點擊項目(%s)", productTabs.get(tabIndex).getTitle());
            AnalyticsTracker.sendEventNoParams(eventAction, eventLabel);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }

        try {
            view.openProductTab(tabIndex, productTabs, productSimpleDetail);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    protected void buildSimpleDetail(ProductDetailDTO detailDTO) {
        // Reuses the existing object, so an instance handed in by showProductDetail is overwritten
        // field by field rather than replaced.
        if (productSimpleDetail == null) {
            productSimpleDetail = new ProductSimpleDetailDTO();
        }
        productSimpleDetail.setRemark(detailDTO.getRemark());
        // bid comes from the deal-list info id, not from the request; a null id throws here and
        // aborts the rest of the success callback.
        productSimpleDetail.setBid(detailDTO.getDealListInfo().getId().toString());
        productSimpleDetail.setProductName(detailDTO.getName());
        productSimpleDetail.setProductImgUrl(detailDTO.getImageUri());
        productSimpleDetail.setProductSquareImgUrl(detailDTO.getDealListInfo().getSquareImagePath());
        productSimpleDetail.setProductPrice(detailDTO.getPrice());
        productSimpleDetail.setProductOriginalPrice(detailDTO.getOriginalPrice());
        productSimpleDetail.setProductSoldNumShow(detailDTO.getDealListInfo().getSoldNumShow());
        productSimpleDetail.setProductBehaviorType(detailDTO.getDealListInfo().getBehaviorType());
        productSimpleDetail.setProductEndTime(detailDTO.getEndTime());
        productSimpleDetail.setProductIntroduction(detailDTO.getIntroduction());
        productSimpleDetail.setProductCouponEventName(detailDTO.getCouponEventName());
        productSimpleDetail.setPiinlifeRightContent(detailDTO.getPiinlifeRightContent());
        productSimpleDetail.setDiscountString(detailDTO.getDiscount());
        productSimpleDetail.setMultiDeal(detailDTO.isMultiDeal());
        productSimpleDetail.setSoldOut(detailDTO.isSoldOut());
        productSimpleDetail.setCollected(detailDTO.isCollected());
    }

    protected void buildProductTabs(ProductDetailDTO detailDTO) {
        try {
            // Clearing first makes a repeated load rebuild rather than append; an exception
            // part-way leaves only the tabs added so far.
            productTabs.clear();
            // Piin deals get one web tab per server menu tab, none if that list is null; other
            // deals get a single description tab whose URL depends on isNewUI.
            if (detailDTO.getDealListInfo().getBehaviorType() == BehaviorTypeEnum.Piin.getTypeId()) {
                ArrayList<ProductDetailMenuTabDTO> piinMenuTabs = detailDTO.getPiinlifeMenuTabs();
                if (piinMenuTabs != null) {
                    for (ProductDetailMenuTabDTO menuTabDTO : piinMenuTabs) {
                        ProductTabDTO productTabDTO = new ProductTabDTO();
                        productTabDTO.setUrl(menuTabDTO.getUrl());
                        productTabDTO.setTitle(menuTabDTO.getTitle());
                        productTabDTO.setTabType(TabsTypeEnum.WebView);
                        productTabs.add(productTabDTO);
                    }
                }
            } else {
                if (FlyTextUtils.isNullOrEmpty(detailDTO.getDescription(isNewUI))) {
                    LogUtils.logAndRecordError("一般檔次未傳詳細說明網址");
                } else {
                    ProductTabDTO productTabDTO = new ProductTabDTO();
                    productTabDTO.setUrl(detailDTO.getDescription(isNewUI));
                    productTabDTO.setTitle(view.getResources2().getString(R.string.deal_tab2));
                    productTabDTO.setTabType(TabsTypeEnum.WebView);
                    productTabs.add(productTabDTO);
                }
            }
            // The store tab and the introduction tab are appended after the first group whenever
            // their data exists.
            if (FlyTextUtils.isListEmpty(detailDTO.getAvailabilities())) {
                LogUtils.logAndRecordError("無店家資訊");
            } else {
                ProductTabDTO storeListTab = new ProductTabDTO();
                storeListTab.setStoreList(detailDTO.getAvailabilities());
                storeListTab.setTitle(view.getResources2().getString(R.string.deal_tab3));
                storeListTab.setTabType(TabsTypeEnum.StoreList);
                productTabs.add(storeListTab);
            }
            if (FlyTextUtils.isNullOrEmpty(detailDTO.getIntroduction())) {
                LogUtils.logAndRecordError("無權益說明");
            } else {
                ProductTabDTO introductionTab = new ProductTabDTO();
                introductionTab.setUrl(detailDTO.getIntroduction());
                introductionTab.setTitle(view.getResources2().getString(R.string.deal_tab4));
                introductionTab.setTabType(TabsTypeEnum.WebViewWithTag);
                // Cloning the tag list keeps the no-cash tag added below out of the DTO's own
                // list; a null tag list throws here, and the catch keeps the tabs built before it.
                introductionTab.setTagList((ArrayList<String>) detailDTO.getIntroductionTags().clone());
                if (!detailDTO.isCanUseDiscountCode()) {
                    String cashLimitTag = view.getResources2().getString(R.string.deal_tagnocash);
                    introductionTab.getTagList().add(cashLimitTag);
                }
                productTabs.add(introductionTab);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Registered with the content model in the constructor; it overrides nothing.
     */
    private Cancelable.Listener modelCallback = new Cancelable.Listener() {
    };

    @Override

    public void showRelatedCuration(RelatedCurationDTO relatedCurationDTO) {
        try {
            // Does nothing until a simple detail exists; the relatedCurations passed along is the
            // cached list from the last detail that had curations.
            if (productSimpleDetail != null) {
                view.showRelatedCurations(productSimpleDetail.getProductImgUrl(), productSimpleDetail, relatedCurationDTO.getType(), relatedCurationDTO.getEventId(), relatedCurations);
                String eventAction = String.format("檔次內頁(%s)", BehaviorTypeEnum.getTrackingNameById(productSimpleDetail.getProductBehaviorType()));
                AnalyticsTracker.sendEventWithParam(eventAction, "點擊領取折價券", "label", String.valueOf(relatedCurationDTO.getEventId()));
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void setTabIndex(int index) {
        try {
            // index points into the second recommendation list, which only loads when isNewUI;
            // otherwise guessLikeList is null and the call is only logged.
            ProductDTO product = guessLikeList.getDealList().get(index);
            try {
                String eventAction = String.format("檔次內頁(%s)", BehaviorTypeEnum.getTrackingNameById(product.getBehaviorType()));
                AnalyticsTracker.sendEventWithParam(eventAction, "點擊猜你喜歡", "bid", product.getId() + "");
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
            view.openGuessLikeDeal(product);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showProductDetail(ProductSimpleDetailDTO productSimpleDetailDTO) {
        // Replaces the cached simple detail; a later detail response writes its fields into this
        // same object.
        productSimpleDetail = productSimpleDetailDTO;
        view.showSimpleDetail(productSimpleDetailDTO);
    }

    @Override
    public void onComplete() {
        // Only the two stores are cancelled here (the detail and both list requests). The view is
        // cleared afterwards, and the combo request's callback, if it arrives later, reaches a
        // null view.
        try {
            listStore.release();
            detailStore.release();
            view = null;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void hideLoading() {
        try {
            // The share event is sent before sharing, each in its own try, so missing detail
            // fields skip tracking but still reach shareProduct.
            HashMap<String, String> trackingParams = new HashMap<>();
            trackingParams.put("bid", productSimpleDetail.getBid());
            trackingParams.put("price", productSimpleDetail.getProductPrice() + "");
            trackingParams.put("name", productSimpleDetail.getProductName());
            trackingParams.put("sold", productSimpleDetail.getProductSoldNumShow() + "");
            trackingParams.put("original_price", productSimpleDetail.getProductOriginalPrice() + "");
            trackingParams.put("is_colected", productSimpleDetail.isCollected() + "");
            String eventAction = String.format("檔次內頁(%s)", BehaviorTypeEnum.getTrackingNameById(productSimpleDetail.getProductBehaviorType()));

            AnalyticsTracker.sendEventWithMap(eventAction, "點擊分享", trackingParams);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }

        try {
            view.shareProduct(productSimpleDetail);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }


    }

    @Override
    public void setSortOrder(int index) {
        try {
            // index points into historyList, which holds items only after showTitle ran with
            // isNewUI.
            ProductHistoryItem product = historyList.get(index);
            try {
                String eventAction = String.format("檔次內頁(%s)", BehaviorTypeEnum.getTrackingNameById(product.getBehaviorType()));
                AnalyticsTracker.sendEventWithParam(eventAction, "點擊瀏覽足跡", "bid", product.getBid() + "");
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
            view.openBrowsingHistory(product);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showPage(int i) {
        try{
            // If building the parameters throws, the catch falls through and shareVia still runs
            // for any id.
            HashMap<String, String> trackingParams = new HashMap<>();
            trackingParams.put("bid", productSimpleDetail.getBid());
            trackingParams.put("price", productSimpleDetail.getProductPrice() + "");
            trackingParams.put("name", productSimpleDetail.getProductName());
            trackingParams.put("sold", productSimpleDetail.getProductSoldNumShow() + "");
            trackingParams.put("original_price", productSimpleDetail.getProductOriginalPrice() + "");
            trackingParams.put("is_colected", productSimpleDetail.isCollected() + "");

            switch (i) {
                case R.id.share_link:
                    trackingParams.put("share_type", "link");
                    break;
                case R.id.share_mail:
                    trackingParams.put("share_type", "email");
                    break;
                case R.id.share_fb:
                    trackingParams.put("share_type", "facebook");
                    break;
                case R.id.share_line:
                    trackingParams.put("share_type", "line");
                    break;
                case R.id.share_wechat:
                    trackingParams.put("share_type", "wechat");
                    break;
                case R.id.share_sms:
                    trackingParams.put("share_type", "sms");
                    break;
                // An id outside these six returns from the method, skipping both the event and
                // shareVia.
                default:
                    return;
            }
            String eventAction = String.format("檔次內頁(%s)", BehaviorTypeEnum.getTrackingNameById(productSimpleDetail.getProductBehaviorType()));
            AnalyticsTracker.sendEventWithMap(eventAction, "選擇分享方式", trackingParams);
        }catch (Exception e){
            LogUtils.logException(e);
        }
        view.shareVia(i);
    }

    @Override
    public void showTitle(String bid) {
        try {
            // When offline, only the failure screen is shown and no request starts.
            if(!SystemUtility.isNetworkConnected()){
                view.showLoadFailed();
                return;
            }

            // onResult is signalled before any request starts.
            view.onResult("", false);
            // bid must be a UUID string; otherwise fromString throws before any request starts,
            // and the catch only logs it.
            getSubProduct().setId(UUID.fromString(bid));
            // The requests run concurrently and their callbacks can land in any order, which is
            // why the loaded flags and the shared plan list exist.
            loadProductDetail(bid);
            loadRecommendedList(bid);
            loadComboDeals(bid);
            LogUtils.logAndRecordError("onShowPageData isNewUI = " + isNewUI);
            // The second recommendation list and browsing history load only for the new UI;
            // history is read on the calling thread and shown right away.
            if (isNewUI) {
                loadGuessLikeList(bid);
                historyList = historyManager.loadHistory();
                LogUtils.logAndRecordError("TAG", "loadHistoryProductDTOList");
                view.showBrowsingHistory(historyList);
            }

        }catch (Exception ex){
            LogUtils.logException(ex);
        }

    }
}
