/*
 * Validates the personal info form and sends it to the CRM service as an UpdateMemberInfoRequest,
 * reporting progress and outcome to a PersonalInfoView. submit checks the names, then the email,
 * then the mobile number, and stops with an alert at the first failure. Values that pass are
 * copied into one PendingMemberInfo, which reuses a single request object across submissions. The
 * submit button is disabled while the request runs, and every outcome calls onCancel and
 * re-enables it before showing the result. onComplete disposes the latest subscription so its
 * callbacks stop.
 */
package com.cysario.fly.crm.personalinfo;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.crm.model.UpdateMemberInfoRequest;
import com.teldebex.e7plife.R;

import retrofit2.Response;

public class PersonalInfoPresenterImpl implements PersonalInfoPresenter {

    private PersonalInfoView view;
    /**
     * One instance for the presenter's whole life. Each submit overwrites its fields, and the
     * success handler reads them back.
     */
    private PendingMemberInfo pendingInfo;
    /**
     * Holds only the most recent request's subscription, which onComplete disposes.
     */
    private io.reactivex.disposables.Disposable pending;

    PersonalInfoPresenterImpl(PersonalInfoView view) {
        this.view = view;
        this.pendingInfo = new PendingMemberInfo();
    }

    @Override
    public void submit(String lastName, String firstName, String email, String mobile) {
        // Expects non-null, already trimmed values, as the fragment passes them. An empty last
        // name or first name stops here with the name-format alert.
        if (lastName.length() == 0 || firstName.length() == 0) {

            String message = view.provideResources().getString(R.string.alert_msetting_member_format,
                    view.provideResources().getString(R.string.msetting_member_name));
            view.showAlert(view.provideResources().getString(R.string.alert_title_error), message);
            return;
        }

        if (email.length() == 0) {
            String message = view.provideResources().getString(R.string.alert_msetting_member_format,
                    view.provideResources().getString(R.string.msetting_member_email));
            view.showAlert(view.provideResources().getString(R.string.alert_title_error), message);
            return;
        }

        if (email.length() > 0) {
            if (!email.matches("^[a-zA-Z0-9_%+-][a-zA-Z0-9._%+-]+@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                view.showAlert(view.provideResources().getString(R.string.alert_title_error), view.provideResources().getString(R.string.mobile_register_finish_email_format_error));
                return;
            }
        }

        if (mobile.length() > 0) {
            // Checked only when non-empty, so the mobile number is optional. It must be 09
            // followed by exactly 8 digits: "0912345678" passes, while "091234567", with 9 digits
            // in all, fails.
            if (!mobile.matches("^09[0-9]{8}$")) {
                view.showAlert(view.provideResources().getString(R.string.alert_title_error), view.provideResources().getString(R.string.mobile_auth_enter_mobilenumber_error_format));
                return;
            }
        }

        pendingInfo.lastName = lastName;
        pendingInfo.firstName = firstName;
        pendingInfo.email = email;
        pendingInfo.mobile = mobile;
        pendingInfo.buildRequest();

        view.setSubmitEnabled(false);
        // onResult is called with an empty message before sending. Every outcome below is paired
        // with onCancel.
        view.onResult("", false);
        sendUpdateRequest(pendingInfo.getRequest());
    }

    private void sendUpdateRequest(UpdateMemberInfoRequest request) {
        pending = ServiceRegistry.getInstance().crmService.updateMemberInfo(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        // In every branch onCancel runs and the button is re-enabled first, so the
                        // form is usable again whatever the outcome.
                        view.onCancel();
                        view.setSubmitEnabled(true);
                        view.showError(-1000, -1000, null, e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK()) {
                                view.onCancel();
                                view.setSubmitEnabled(true);
                                // Passes the values stored at submit time, not the form's current
                                // text.
                                view.openIssueList(pendingInfo.firstName, pendingInfo.lastName, pendingInfo.email, pendingInfo.mobile);
                            } else {
                                view.onCancel();
                                view.setSubmitEnabled(true);
                                view.showError( response.code(), response.body().getCode(), null, response.body().getMessage());
                            }
                        } else {
                            view.onCancel();
                            view.setSubmitEnabled(true);
                            view.showError( response.code(), -1000, null, response.message());
                        }
                    }
                });
    }

    /** The fragment's view is gone: the request in flight no longer reports to it. */
    @Override
    public void onComplete() {
        // Null before the first submit. Disposing a request that has already finished has no
        // further effect.
        if (pending != null) {
            pending.dispose();
        }
    }

    @Override
    public void prefill(String firstName, String lastName, String email, String mobile) {
        this.view.setNames(lastName, firstName);
        this.view.setEmail(email);
        this.view.setMobile(mobile);
    }

    /**
     * An inner class holding the last validated values and the request built from them.
     */
    private class PendingMemberInfo {
        public UpdateMemberInfoRequest request = null;
        public String firstName = "";
        public String lastName = "";
        public String email = "";
        public String mobile = "";

        PendingMemberInfo() {
            this.request = new UpdateMemberInfoRequest();
        }

        public UpdateMemberInfoRequest getRequest() {
            return request;
        }

        /**
         * Copies the current fields into the same request object and returns it; submit then reads
         * it back through getRequest.
         */
        public UpdateMemberInfoRequest buildRequest() {
            request.setFirstName(firstName);
            request.setLastName(lastName);
            request.setEmail(email);
            request.setMobile(mobile);

            return request;
        }
    }
}
