/*
 * Fills the request object it was given with the message text and a Base64 copy of the image. It
 * sends the general or order request through crmService, with the call run on an io thread and the
 * result handled on the main thread. When both text and image are empty, nothing is sent and the
 * view is not called. Otherwise the view gets onResult before the call and onCancel in every
 * outcome. A failed transport, HTTP status, empty body or rejected body each becomes an error
 * message shown through the view.
 */
package com.cysario.fly.crm.communicate;

import android.net.Uri;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FileUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.CreateIssueRequest;
import com.cysario.fly.crm.model.CreateOrderIssueRequest;

import io.reactivex.observers.DisposableSingleObserver;

import retrofit2.Response;

public class CrmMessageSender implements CrmMessageSubmitter {
    CrmMessageView view;
    CRMIssueType issueType;
    /**
     * Only the request matching issueType is read, so the other may be null.
     */
    CreateIssueRequest generalRequest;
    CreateOrderIssueRequest orderRequest;

    public CrmMessageSender(CrmMessageView view,
                            CRMIssueType type,
                            CreateIssueRequest issueRequest,
                            CreateOrderIssueRequest orderRequest) {
        this.view = view;
        this.issueType = type;
        this.generalRequest = issueRequest;
        this.orderRequest = orderRequest;
    }

    @Override
    public void submitMessage(String message, Uri imageUri) {
        // A null URI gives "" instead of a Base64 string. For example, message "" with no image
        // leaves both empty, and the method returns without any call.
        String imageBase64 = imageUri == null ? "" : FileUtils.uriToBase64(imageUri);
        if (imageBase64.isEmpty() && message.isEmpty()) {
            // do nothing
        } else {
            // Called once per submit that gets past the empty check, even when issueType matches
            // neither branch below and nothing is sent.
            view.onResult("", false);

            if (issueType == CRMIssueType.GeneralIssue) {
                // The request passed in at construction is changed in place, and its content and
                // image are overwritten on each submit.
                generalRequest.setContent(message);
                generalRequest.setImage(imageBase64);
                sendGeneralIssue(generalRequest);
            } else if (issueType == CRMIssueType.OrderIssue) {
                orderRequest.setContent(message);
                orderRequest.setImage(imageBase64);
                sendOrderIssue(orderRequest);
            }
        }
    }

    private void sendGeneralIssue(CreateIssueRequest request) {
        // The returned disposable isn't kept, so the request runs to completion regardless of the
        // screen.
        ServiceRegistry.getInstance().crmService.createIssue(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<Object>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A transport failure has no HTTP or body code, so both codes passed are
                        // null.
                        view.onCancel();
                        view.showError(FlyTextUtils.getErrorMessage(view.getHostContext(), e.getMessage(), null, null));
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<Object>> templateResponse) {
                        view.onCancel();
                        if (templateResponse.isSuccessful() && templateResponse.body() != null) {
                            // A general issue also counts invalid data as a failure; a successful
                            // reply shows nothing more.
                            if (!templateResponse.body().isResponseOK() || !templateResponse.body().isDataValid()) {
                                // 其他錯誤，顯示錯誤訊息對話框
                                view.showError(FlyTextUtils.getErrorMessage(view.getHostContext(), templateResponse.body().getMessage(), templateResponse.code(), templateResponse.body().getCode()));
                            }

                        } else {
                            // HTTP failure or a missing body: the HTTP status message and code are
                            // used, with no body code.
                            view.showError(FlyTextUtils.getErrorMessage(view.getHostContext(), templateResponse.message(), templateResponse.code(), null));
                        }
                    }
                });
    }

    private void sendOrderIssue(CreateOrderIssueRequest request) {
        ServiceRegistry.getInstance().crmService.createOrderIssue(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        view.onCancel();
                        view.showError(FlyTextUtils.getErrorMessage(view.getHostContext(),e.getMessage(),null,null));
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> templateResponse) {
                        view.onCancel();
                        if (templateResponse.isSuccessful() && templateResponse.body() != null) {
                            // The order branch checks only isResponseOK and, on success, calls
                            // onCancel a second time.
                            if (templateResponse.body().isResponseOK()) {
                                view.onCancel();
                            } else {
                                view.showError(FlyTextUtils.getErrorMessage(view.getHostContext(), templateResponse.body().getMessage(), templateResponse.code(), templateResponse.body().getCode()));
                            }

                        } else {
                            view.showError(FlyTextUtils.getErrorMessage(view.getHostContext(),templateResponse.message(),templateResponse.code(),null));
                        }
                    }
                });
    }
}
