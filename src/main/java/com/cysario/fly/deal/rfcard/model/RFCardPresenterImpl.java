/*
 * Loads card groups for two callers: loadGroups uses the member's last location and the filter's
 * choices, and loadStores uses a map point and one classification. Both go through load, which
 * first cancels any load under way. The server's groups are converted to RFCardGroupDTO and stored
 * as lastGroups; then, only while the page fragment is added, they are sent to both the group view
 * and the result listener. Failures reach the same two receivers under the same condition. resume
 * re-sends lastGroups to the result listener only, and unregister detaches either receiver by
 * identity.
 */
package com.cysario.fly.deal.rfcard.model;

import androidx.fragment.app.Fragment;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.deal.filter.FilterSelections;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;
import com.cysario.fly.membershipcard.model.MembershipCardGroupListDTO;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Loads the card groups from the server's card group list (MembershipCardGroupListV2), whose
 * groups carry the fields RFCardGroupDTO reads, and hands them to the page while it is added.
 */
public class RFCardPresenterImpl implements RFCardPresenter {
    private final Fragment page;
    private RFCardGroupView groupView;
    private RFCardResultListener resultListener;
    /**
     * The load under way, so that a new load or cancel can dispose of it.
     */
    private Disposable loading;
    /**
     * Kept even when the page is not added, so resume can still hand over the groups later.
     */
    private List<RFCardGroupDTO> lastGroups;

    public RFCardPresenterImpl(Fragment page) {
        this.page = page;
    }

    @Override
    public void setGroupView(RFCardGroupView view) {
        groupView = view;
    }

    @Override
    public void setResultListener(RFCardResultListener listener) {
        resultListener = listener;
    }

    @Override
    public void loadGroups(FilterSelections selections) {
        // Searches around the last known location rather than a map point.
        LatLng here = new LatLng(LocationUtility.getLastLocation().getLatitude(), LocationUtility.getLastLocation().getLongitude());
        // Only the first location id and the first classification id are sent; a null sort id
        // becomes 0.
        load(first(selections.getLocationIds()), first(selections.getClassificationIds()),
                selections.getSortId() == null ? 0 : selections.getSortId(), here);
    }

    @Override
    public void loadStores(int classificationId, LatLng center) {
        // A map load sends region 0 and order 0 and searches around the given center.
        load(0, classificationId, 0, center);
    }

    private static int first(List<Integer> ids) {
        // A null or empty list, or a null first entry, gives 0: [5, 8] gives 5, and [] gives 0.
        return ids == null || ids.isEmpty() || ids.get(0) == null ? 0 : ids.get(0);
    }

    private void load(int regionId, int category, int orderBy, LatLng at) {
        // Disposing of the earlier request means its response can no longer replace the newer
        // results.
        cancel();
        // Every parameter is sent as a string, including the density bucket and the two fixed
        // flags.
        loading = ServiceRegistry.getInstance().membershipCardService
                .getMembershipCardGroupListV2(Integer.toString(regionId), Integer.toString(category), Integer.toString(orderBy),
                        Double.toString(at.latitude), Double.toString(at.longitude),
                        Integer.toString(SystemUtility.getDensityBucket()), "true", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<MembershipCardGroupListDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MembershipCardGroupListDTO>> response) {
                        WebServiceCmdResponse<MembershipCardGroupListDTO> body = response.body();
                        // Fails on an HTTP error, a missing body, a result that is not OK, or data
                        // the body marks invalid. The message comes from the body when there is
                        // one, otherwise from the HTTP reason phrase.
                        if (!response.isSuccessful() || body == null || !body.isResponseOK() || !body.isDataValid()) {
                            failed(body != null ? body.getMessage() : response.message());
                            return;
                        }
                        // The Gson round trip copies each group field by field through JSON names,
                        // so RFCardGroupDTO gets only the fields whose names match.
                        Gson gson = new Gson();
                        List<RFCardGroupDTO> groups = new ArrayList<>();
                        for (MembershipCardGroupDTO group : body.getData().getMembershipCardGroupDTOList()) {
                            groups.add(gson.fromJson(gson.toJsonTree(group), RFCardGroupDTO.class));
                        }
                        // Stored before the page check, so resume can deliver results that arrived
                        // while the page was away.
                        lastGroups = groups;
                        // A page that is not added gets no callback at all.
                        if (!page.isAdded()) {
                            return;
                        }
                        if (groupView != null) {
                            groupView.onGroupsLoaded(groups);
                        }
                        if (resultListener != null) {
                            resultListener.onGroupsReceived(groups);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Passes the exception's message along as it is, which may be null.
                        failed(e.getMessage());
                    }
                });
    }

    private void failed(String message) {
        // A failure that comes while the page is not added is dropped, and no receiver hears of
        // it.
        if (!page.isAdded()) {
            return;
        }
        if (groupView != null) {
            groupView.onLoadFailed();
        }
        if (resultListener != null) {
            resultListener.onError(message);
        }
    }

    @Override
    public void resume() {
        // Re-sends only to the result listener, and only once a load has succeeded.
        if (lastGroups != null && resultListener != null) {
            resultListener.onGroupsReceived(lastGroups);
        }
    }

    @Override
    public void cancel() {
        // Cleared after disposing, so a second cancel does nothing.
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
    }

    @Override
    public void unregister(Object owner) {
        // Compared by identity: one owner registered as both view and listener is cleared from
        // both.
        if (groupView == owner) {
            groupView = null;
        }
        if (resultListener == owner) {
            resultListener = null;
        }
    }
}
