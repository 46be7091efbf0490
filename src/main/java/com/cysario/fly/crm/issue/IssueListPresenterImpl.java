/*
 * Loads the issue list for one CRM issue type, and separately the current member's details, over
 * the network, and reports each result to an IssueListView. Both requests are subscribed on the io
 * scheduler and deliver their results on the Android main thread. Each response is sorted into
 * three cases: success, a failure reported by the server in the body, or an HTTP failure or empty
 * body. Member details are also split by isMemberComplete into complete and incomplete records
 * before they reach the view.
 */
package com.cysario.fly.crm.issue;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.IssueDataDTO;
import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.crm.model.NtfyValueCancellable;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class IssueListPresenterImpl implements IssueListPresenter {

    private IssueListView view;
    private CRMIssueType issueType;

    IssueListPresenterImpl(CRMIssueType type, NtfyValueCancellable cancellable, IssueListView view) {
        this.issueType = type;
        this.view = view;
    }

    private void requestIssues() {
        // The type is sent as its numeric value in string form.
        ServiceRegistry.getInstance().crmService.getIssueList(String.valueOf(issueType.getTypeValue()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<IssueDataDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // -1 is passed in place of an HTTP status and -1000 in place of a server
                        // code, since a thrown error carries neither.
                        view.showIssueError(-1, -1000, e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<IssueDataDTO>> response) {
                        List<IssueListItemDTO> issueList;
                        boolean hasNews;

                        // An OK body shows the list and the news flag. A body with a failed result
                        // reports its own code and message. An unsuccessful HTTP response, or one
                        // with no body, reports -1000 as the code.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK()) {

                                if (response.body().isDataValid()) {
                                    issueList = response.body().getData().getIssueList();
                                    // A valid response with no list still shows an empty list, so
                                    // showIssues never receives null from here.
                                    if (issueList == null) {
                                        issueList = new ArrayList<>();
                                    }
                                    hasNews = response.body().getData().isNews();
                                } else {
                                    // Invalid data is treated as an empty result with no news, not
                                    // as an error.
                                    issueList = new ArrayList<>();
                                    hasNews = false;
                                }
                                view.showIssues(issueList);
                                view.showNewsIndicator(hasNews);
                            } else {
                                view.showIssueError(response.code(), response.body().getCode(), response.body().getMessage());
                            }
                        } else {
                            view.showIssueError(response.code(), -1000, response.message());
                        }
                    }
                });
    }

    /**
     * True only when all three values are non-empty. For example, first name "A", last name "" and
     * any email gives false.
     */
    public boolean isMemberComplete(String firstName, String lastName, String email) {
        return !(FlyTextUtils.isNullOrEmpty(lastName) || FlyTextUtils.isNullOrEmpty(firstName) || FlyTextUtils.isNullOrEmpty(email));
    }

    @Override
    public void loadMemberInfo() {
        requestMemberDetail();
    }

    private void requestMemberDetail() {
        // observeOn is written before subscribeOn here. Results still arrive on the main thread,
        // because in RxJava subscribeOn sets where the source runs wherever it appears in the
        // chain.
        ServiceRegistry.getInstance().memberCenterService.getMemberDetail(DefaultParams.create())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<UserMemberDetailDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        view.showError(FlyTextUtils.withNetworkCode(e.getMessage(), -1, -1000));
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<UserMemberDetailDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                // Only a record with first name, last name and email all present
                                // counts as loaded. Otherwise the view still receives the record,
                                // through onMemberIncomplete.
                                if (isMemberComplete(response.body().getData().getFirstName(), response.body().getData().getLastName(), response.body().getData().getUserEmail())) {
                                    view.onMemberDetailLoaded(response.body().getData());
                                } else {
                                    view.onMemberIncomplete(response.body().getData());
                                }
                            } else {
                                // withNetworkCode combines the server's message with both the HTTP
                                // status and the server code.
                                view.showError(FlyTextUtils.withNetworkCode(response.body().getMessage(), response.code(), response.body().getCode()));
                            }
                        } else {
                            view.showError(FlyTextUtils.withNetworkCode(response.message(), response.code(), -1000));
                        }
                    }
                });
    }

    @Override
    public void loadIssues() {
        requestIssues();
    }

    @Override
    public void forwardIssueClick(int issueType, IssueListItemDTO item) {
        view.onIssueClicked(issueType, item);
    }
}
