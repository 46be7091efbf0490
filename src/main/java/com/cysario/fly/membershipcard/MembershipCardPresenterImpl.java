/*
 * Loads a region's and category's membership card groups for a MembershipCardView and turns view
 * events into screen actions. setArguments must run before loadGroupList, because the request
 * sends the stored region, category and sort ids. The result is kept in groupList for switchToMap,
 * which picks a map start point from it. showSortDialog builds a fixed sort list once, and
 * onComplete disposes the request and releases the three repositories made in the constructor.
 */
package com.cysario.fly.membershipcard;

import android.location.Location;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.app.utility.LocationUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.deal.channel.model.RFCardFilterData;
import com.cysario.fly.membershipcard.model.CancellableMembershipCardJob;
import com.cysario.fly.membershipcard.model.CancellableMembershipCardTask;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;
import com.cysario.fly.membershipcard.model.MembershipCardGroupListDTO;
import com.cysario.fly.myqrcode.model.CopyrightModel;
import com.cysario.fly.myqrcode.model.CopyrightModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MembershipCardPresenterImpl implements MembershipCardPresenter {
    /**
     * Created in the constructor and only released in onComplete.
     */
    private CancellableMembershipCardJob groupRepository;
    private CancellableMembershipCardTask storeRepository;
    private CopyrightModel copyrightRepository;

    private MembershipCardView view;
    private MembershipCardGroupListDTO groupList;//一般類別列表
    private int regionId;//地區編號
    private int categoryId;//類別編號
    /**
     * Caps how many groups switchToMap scans. switchToMap scans fewer when the list is shorter.
     * For example, a 4-group list scans 4 groups.
     */
    private int maxStores = 10;
    private int sortId;//排序編號
    private List<RFCardFilterData.RFCardSorting> sortList;
    private Disposable groupListDisposable;


    /**
     * The view is kept for every callback, including callbacks from a request still in flight.
     */
    public MembershipCardPresenterImpl(MembershipCardView view) {
        this.view = view;
        groupRepository = ModelFactory.createMembershipCardDetailModel();
        storeRepository = ModelFactory.createMembershipCardQuery();
        copyrightRepository = new CopyrightModelImpl();
    }

    @Override
    public void refreshAfterResult() {
        loadGroupList();
    }

    @Override
    public void loadGroupList(){
        // Called with false to open the progress dialog before the request starts.
        view.onResult("", false);
        // The last known location supplies the latitude and longitude fields.
        Location here = LocationUtility.getLastLocation();
        // All values go as strings: sortId becomes orderBy, getAll is true and startIndex is 0, so
        // the request asks for all items from the first index.
        groupListDisposable = ServiceRegistry.getInstance().membershipCardService
                .getMembershipCardGroupListV2(Integer.toString(regionId),
                        Integer.toString(categoryId),
                        Integer.toString(sortId),
                        Double.toString(here.getLatitude()),
                        Double.toString(here.getLongitude()),
                        Integer.toString(SystemUtility.getDensityBucket()),
                        "true",
                        "0")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<MembershipCardGroupListDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Closes the progress dialog opened by onResult, on failure as well as on
                        // success.
                        view.onCancel();
                        LogUtils.logException(e);
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MembershipCardGroupListDTO>> response) {
                        view.onCancel();
                        // A failed status, an empty body or an invalid command leaves groupList
                        // and the shown list unchanged, with no message.
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                            groupList = response.body().getData();
                            view.showGroups(groupList.getMembershipCardGroupDTOList());
                        }
                    }
                });
    }

    /**
     * 事件:切換用戶介面模式 地圖模式
     */
    @Override
    public void switchToMap() {
        // Does nothing until a load has succeeded.
        if (groupList == null) return;

        MembershipCardGroupDTO.Store anchor = null;
        // Example: with 15 groups, scanCount is 10.
        int scanCount = maxStores < groupList.getMembershipCardGroupDTOList().size() ? maxStores : groupList.getMembershipCardGroupDTOList().size();
        // 從前幾筆類別中找出第一個座標有效的店家
        for (int index = 0; anchor == null && index < scanCount; index++) {
            // Within a group, stores are checked in order, and the first with valid coordinates
            // ends both loops.
            for (MembershipCardGroupDTO.Store store : groupList.getMembershipCardGroupDTOList().get(index).getStores()) {
                if (LocationUtils.isValidCoordinate(store.getLatitude(), store.getLongitude())) {
                    anchor = store;
                    break;
                }
            }
        }
        // With no valid store in the scanned groups, the map opens at 0.0, 0.0.
        if (anchor == null) {
            view.openMap(categoryId, 0.0, 0.0);
        } else {
            view.openMap(categoryId, anchor.getLatitude(), anchor.getLongitude());
        }
        AnalyticsTracker.sendEventNoParams("一般類別列表頁", "切換地圖模式");
    }

    /**
     * 釋放相關資源
     */
    @Override
    public void onComplete() {
        // Disposing stops the list callbacks from reaching the view after the fragment is
        // destroyed.
        if (groupListDisposable != null) groupListDisposable.dispose();
        if (copyrightRepository != null) copyrightRepository.release();
        if (groupRepository != null) groupRepository.release();
        if (storeRepository != null) storeRepository.release();
    }

    @Override
    public void showSortDialog() {
        // Built on first use and then reused; the ids 5, 0 and 1 are the values setArguments and
        // loadGroupList carry as sortId.
        if (sortList == null) {
            sortList = new ArrayList<>();
            sortList.add(new RFCardFilterData.RFCardSorting(5, "最新上架"));
            sortList.add(new RFCardFilterData.RFCardSorting(0, "熱門推薦"));
            sortList.add(new RFCardFilterData.RFCardSorting(1, "由近到遠"));
        }
        // The current sortId is passed so that the dialog can preselect the matching option.
        view.showFilterDialog(sortList, sortId);
        AnalyticsTracker.sendEventNoParams("一般類別列表頁", "點擊篩選");

    }

    /**
     * 初始化fragment變數
     *
     * @param regionId      地區編號
     * @param categoryId    類別編號
     * @param defaultSortId 預設排序編號
     */
    @Override
    public void setArguments(int regionId, int categoryId, int defaultSortId) {
        this.regionId = regionId;
        this.categoryId = categoryId;

        try {
            // The value is stored as is; loadGroupList sends it as the orderBy field.
            sortId = Integer.valueOf(defaultSortId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
