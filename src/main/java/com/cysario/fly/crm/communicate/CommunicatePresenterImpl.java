/*
 * Holds the state gathered across several asynchronous calls and reports results back to a
 * CrmIssueView. Member detail arrives first and supplies name, email and mobile, then the view's
 * showProgress starts a conversation load by service number or order GUID. Categories are fetched
 * on demand, and a selection or a service-number load fills categoryId. The build methods copy
 * whatever these fields hold at call time. All callbacks run on the Android main thread, and
 * retryCount is shared by the three retrying fetches.
 */
package com.cysario.fly.crm.communicate;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.crm.model.CRMCategoryDTO;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.CategoryListItemDTO;
import com.cysario.fly.crm.model.CommunicateListDTO;
import com.cysario.fly.crm.model.CreateIssueRequest;
import com.cysario.fly.crm.model.CreateOrderIssueRequest;
import com.cysario.fly.crm.model.GetCommunicateListByOrderGuidRequest;
import com.cysario.fly.crm.model.GetCommunicateListByServiceNoRequest;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;

import java.util.List;

import retrofit2.Response;

public class CommunicatePresenterImpl implements CommunicatePresenter {
    /**
     * Receives every success, error and enable callback; it is never null-checked.
     */
    private CrmIssueView view;
    /**
     * 0 until a service-number load returns one or the user selects a category; the last writer
     * wins.
     */
    private int categoryId;
    private String categoryName;
    /**
     * Filled only from a member-detail response that passes isUserInfoValid.
     */
    private String name;
    private String email;
    private String mobile;
    private String orderGuid;
    private String serviceNo;
    /**
     * Caps automatic retries after HTTP 401 at one for each failing sequence. Example: first 401
     * with count 0 sets it to 1 and reloads; a second 401 sees 1, resets to 0 and shows the error.
     */
    private int retryCount;

    public CommunicatePresenterImpl(CrmIssueView view, CRMIssueType type) {
        this.view = view;
    }

    /**
     * Passes the literal string "null" for general issues and "1" for all other types.
     */
    private void fetchCategories(CRMIssueType type) {
        ServiceRegistry.getInstance().crmService
                .getCategoryList(type == CRMIssueType.GeneralIssue ? "null" : "1")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<CRMCategoryDTO>>>() {
                    // Transport failures disable submit and show the throwable's message through
                    // the shared error formatter.
                    @Override
                    public void onError(Throwable e) {
                        view.setSubmitEnabled(false);
                        String message = FlyTextUtils.getErrorMessage(
                                view.getHostContext(), e.getMessage(), null,
                                null);
                        view.showError(message);
                    }

                    @Override
                    public void onSuccess(
                            Response<WebApiCmdResponse<CRMCategoryDTO>> response) {
                        // Three outcomes: a valid envelope shows categories; an HTTP success with
                        // a not-OK or invalid body shows the server's message and code; an HTTP
                        // failure or missing body shows the status line. This fetch has no 401
                        // retry.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK()
                                    && response.body().isDataValid()) {
                                view.setSubmitEnabled(true);
                                CRMIssueType requestedType = type;
                                CRMIssueType generalType = CRMIssueType.GeneralIssue;
                                List<CategoryListItemDTO> categories = response
                                        .body().getData().getCategory();
                                view.showCategories(categories);
                            } else {
                                view.setSubmitEnabled(false);
                                String errorMessage = FlyTextUtils
                                        .getErrorMessage(view.getHostContext(),
                                                response.body().getMessage(),
                                                response.code(), response
                                                        .body().getCode());
                                view.showError(errorMessage);
                            }
                        } else {
                            view.setSubmitEnabled(false);
                            String message = FlyTextUtils.getErrorMessage(
                                    view.getHostContext(), response.message(),
                                    response.code(), null);
                            view.showError(message);
                        }
                    }
                });
    }

    /**
     * Loads the whole conversation for an order in one page.
     */
    private void fetchCommunicateByOrderGuid(
            GetCommunicateListByOrderGuidRequest request) {
        ServiceRegistry.getInstance().crmService
                .getCommunicateListByOrderGuid(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<CommunicateListDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        retryCount = 0;
                        // onCancel is called before any result handling, on both the error and the
                        // success path.
                        view.onCancel();
                        view.setSubmitEnabled(false);
                        String message = FlyTextUtils.getErrorMessage(
                                view.getHostContext(), e.getMessage(), null,
                                null);
                        view.showError(message);
                    }

                    @Override
                    public void onSuccess(
                            Response<WebApiCmdResponse<CommunicateListDTO>> response) {
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK()
                                    && response.body().isDataValid()) {
                                // Get Ticket Image Banner
                                if (response.body().getData().isGetBanner()) {
                                    orderGuid = response.body().getData().getOrderGuid();
                                    view.showTicketDetails(
                                            response.body().getData().getMainImagePath(),
                                            response.body().getData().getName(),
                                            response.body().getData().getOrderId());
                                }
                                // An empty or null conversation skips showCommunicateList, so the
                                // list keeps its previous contents.
                                if (response.body().getData().getCommunicate() != null &&
                                        response.body().getData().getCommunicate().size() > 0) {
                                    view.showCommunicateList(response.body().getData().getCommunicate());
                                }

                                retryCount = 0;
                                // 切view
                                view.setSubmitEnabled(true);
                                view.hideProgress();
                                // A status equal to 4 makes the view set reachedEnd, so the next
                                // reply asks for a category first.
                                if (response.body().getData().getStatus() == 4) {
                                    view.clearInput();
                                }

                            } else {
                                retryCount = 0;
                                view.setSubmitEnabled(false);
                                String errorMessage = FlyTextUtils.getErrorMessage(
                                                view.getHostContext(), response.body().getMessage(),
                                                response.code(),
                                                response.body().getCode());
                                view.showError(errorMessage);
                            }

                        } else {
                            // Retries use the orderGuid field, which was set by setOrderGuid or by
                            // an earlier banner response.
                            if (response.code() == 401 && retryCount <= 0) {
                                retryCount += 1;
                                loadByOrderGuid(orderGuid);

                            } else {
                                retryCount = 0;
                                view.setSubmitEnabled(false);
                                String message = FlyTextUtils.getErrorMessage(
                                        view.getHostContext(), response.message(),
                                        response.code(), null);
                                view.showError(message);
                            }

                        }
                    }
                });
    }

    /**
     * Same flow as the order-GUID load, except that it also records the ticket's category and
     * returns no banner.
     */
    private void fetchCommunicateByServiceNo(
            GetCommunicateListByServiceNoRequest request) {
        ServiceRegistry.getInstance().crmService
                .getCommunicateListByServiceNo(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<CommunicateListDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        retryCount = 0;
                        view.onCancel();
                        view.setSubmitEnabled(false);
                        String message = FlyTextUtils.getErrorMessage(
                                view.getHostContext(), e.getMessage(), null,
                                null);
                        view.showError(message);
                    }

                    @Override
                    public void onSuccess(
                            Response<WebApiCmdResponse<CommunicateListDTO>> response) {
                        view.onCancel();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK()
                                    && response.body().isDataValid()) {
                                // 切view
                                view.hideProgress();
                                retryCount = 0;
                                // get CategoryId;
                                categoryId = response.body().getData().getCategoryId();

                                categoryName = response.body().getData().getCategoryName();
                                if (response.body().getData().getCommunicate() != null &&
                                        response.body().getData().getCommunicate().size() > 0) {
                                    view.showCommunicateList(response.body().getData().getCommunicate());
                                }
                                view.setSubmitEnabled(true);
                                view.hideProgress();
                                if (response.body().getData().getStatus() == 4) {
                                    view.clearInput();
                                }


                            } else {
                                retryCount = 0;
                                view.setSubmitEnabled(false);
                                String errorMessage = FlyTextUtils.getErrorMessage(
                                        view.getHostContext(), response.body().getMessage(),
                                        response.code(),
                                        response.body().getCode());
                                view.showError(errorMessage);
                            }

                        } else {
                            if (response.code() == 401 && retryCount <= 0) {
                                retryCount += 1;
                                // loadByServiceNo writes serviceNo itself, so the retry reuses the
                                // value from the original call.
                                loadByServiceNo(serviceNo);

                            } else {
                                retryCount = 0;
                                view.setSubmitEnabled(false);
                                String message = FlyTextUtils.getErrorMessage(
                                        view.getHostContext(), response.message(),
                                        response.code(), null);
                                view.showError(message);
                            }

                        }
                    }
                });
    }

    /**
     * First network step after the presenter is created; only a valid result moves the screen on
     * to its conversation load.
     */
    private void fetchUserInfo() {
        ServiceRegistry.getInstance().memberCenterService
                .getMemberDetail(DefaultParams.create())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<UserMemberDetailDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        retryCount = 0;
                        String message = FlyTextUtils.getErrorMessage(
                                view.getHostContext(), e.getMessage(), null,
                                null);
                        view.showError(message);
                    }

                    @Override
                    public void onSuccess(
                            Response<WebApiCmdResponse<UserMemberDetailDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK()
                                    && response.body().isDataValid()) {

                                retryCount = 0;
                                // Get User Info
                                // name = lastName+FirstName
                                if (isUserInfoValid(response.body().getData()
                                                .getFirstName(),
                                        response.body().getData().getLastName(),
                                        response.body().getData().getUserEmail())) {
                                    // The parts are joined without a separator, last name first;
                                    // for example, last "L" and first "F" give "LF".
                                    name = (response.body().getData()
                                            .getLastName() + response.body()
                                            .getData().getFirstName());
                                    email = response.body().getData()
                                            .getUserEmail();
                                    mobile = response.body().getData()
                                            .getMobile();

                                    // init
                                    view.showProgress();

                                } else {
                                    // Incomplete profile data ends the page through the view's
                                    // error dialog.
                                    view.showError("請確認您的姓名及Email資料是否正確!!!");
                                }

                            } else {
                                retryCount = 0;
                                String errorMessage = FlyTextUtils.getErrorMessage(
                                        view.getHostContext(), response.body().getMessage(),
                                        response.code(),
                                        response.body().getCode());
                                view.showError(errorMessage);
                            }

                        } else {
                            if (response.code() == 401 && retryCount <= 0) {
                                retryCount += 1;
                                // Retries the whole member-detail fetch once on HTTP 401.
                                loadUserInfo();

                            } else {
                                retryCount = 0;
                                String message = FlyTextUtils.getErrorMessage(
                                        view.getHostContext(), response.message(),
                                        response.code(), null);
                                view.showError(message);
                            }

                        }
                    }
                });
    }

    /**
     * True only when all three values are non-null and non-empty.
     */
    public boolean isUserInfoValid(String firstName, String lastName,
                                   String email) {
        if (!FlyTextUtils.isNullOrEmpty(lastName)
                && !FlyTextUtils.isNullOrEmpty(firstName)
                && !FlyTextUtils.isNullOrEmpty(email)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void requestCategories(CRMIssueType type) {
        fetchCategories(type);
    }

    @Override
    public void selectCategory(CategoryListItemDTO selectedCategory) {
        // Stores the parent id as the category, which overrides any id taken from a loaded ticket.
        categoryId = selectedCategory.getParentId();
        selectedCategory.getParentName();
    }

    @Override
    public void loadByServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
        GetCommunicateListByServiceNoRequest request = new GetCommunicateListByServiceNoRequest();
        request.setServiceNo(serviceNo);
        // Requests all entries with a page count of 1, so one response holds the full history.
        request.setGetAll(true);
        request.setPageCnt(1);

        fetchCommunicateByServiceNo(request);
    }

    @Override
    public void loadByOrderGuid(String orderGuid) {
        GetCommunicateListByOrderGuidRequest request = new GetCommunicateListByOrderGuidRequest();
        request.setOrderGuid(orderGuid);
        request.setGetAll(true);
        request.setPageCnt(1);

        fetchCommunicateByOrderGuid(request);
    }

    @Override
    public void loadUserInfo() {
        fetchUserInfo();
    }

    /**
     * Copies the current fields at call time. The image is always an empty string, and the service
     * number is an empty string for a new general issue.
     */
    @Override
    public CreateIssueRequest buildIssueRequest() {
        CreateIssueRequest request = new CreateIssueRequest();
        request.setCategoryId(categoryId);
        request.setMobile(mobile);
        request.setName(name);
        request.setEmail(email);
        request.setImage("");
        request.setServiceNo(serviceNo);
        return request;
    }

    @Override
    public CreateOrderIssueRequest buildOrderIssueRequest() {
        // The order GUID may have been replaced by a banner response since setOrderGuid ran.
        CreateOrderIssueRequest request = new CreateOrderIssueRequest();
        request.setCategoryId(categoryId);
        request.setMobile(mobile);
        request.setName(name);
        request.setEmail(email);
        request.setImage("");
        request.setOrderGuid(orderGuid);
        return request;
    }

    @Override
    public void setServiceNo(String serviceNo) {
        // Called by the view before any load so that the first 401 retry has a value.
        this.serviceNo = serviceNo;
    }

    @Override
    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

}
