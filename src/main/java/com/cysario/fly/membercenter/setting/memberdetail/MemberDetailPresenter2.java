/*
 * Drives the member-detail edit screen through MemberDetailView. loadDetail fetches the details on
 * an IO thread and hands the fields to the view on the main thread. saveMemberDetail checks the
 * form, builds a save request and closes the screen with the server's stored details. Each request
 * shows progress with onResult before it starts and closes it with onCancel when it ends, and the
 * avatar methods only forward to view actions. onComplete must be called when the screen goes
 * away: it disposes the request in flight and drops the view, and every callback returns early
 * once the view is null.
 */
package com.cysario.fly.membercenter.setting.memberdetail;

import android.graphics.Bitmap;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.membercenter.model.user.UserAddressDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;
import com.cysario.fly.membercenter.model.user.UserSaveMemberDetailRequestDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Loads the member's details into MemberDetailEditActivity and saves the edited form
 * (GetMemberDetailData / SaveMemberDetailData). The avatar choice runs through the view: the
 * avatar button asks first (camera or gallery), then the camera captures or the picker picks.
 */
public class MemberDetailPresenter2 implements MemberDetailPresenter {
    /**
     * Null after onComplete; every callback checks it before touching the screen.
     */
    private MemberDetailView view;
    /**
     * Fixed at construction; showDetail uses it to hide the avatar.
     */
    private final boolean isFromCheckout;
    /**
     * Holds only the most recently started request, so a save replaces the handle of an earlier
     * load.
     */
    private Disposable pending;

    public MemberDetailPresenter2(MemberDetailView view, boolean isFromCheckout) {
        this.view = view;
        this.isFromCheckout = isFromCheckout;
    }

    @Override
    public void loadDetail() {
        // Progress is shown with an empty message and is not cancelable, before the call is
        // subscribed.
        view.onResult("", false);
        pending = ServiceRegistry.getInstance().memberCenterService.getMemberDetail(DefaultParams.create())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<UserMemberDetailDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<UserMemberDetailDTO>> response) {
                        if (view == null) {
                            return;
                        }
                        view.onCancel();
                        // Details are shown only when the HTTP call succeeded, a body was parsed,
                        // the server reported OK and the data checked valid; every other case ends
                        // in the error alert.
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()
                                && response.body().isDataValid()) {
                            showDetail(response.body().getData());
                        } else {
                            // The alert text is the server's message when a body came back,
                            // otherwise the HTTP status message.
                            view.showAlert(view.provideResources().getString(R.string.alert_title_error),
                                    response.body() != null ? response.body().getMessage() : response.message());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        view.onCancel();
                        view.showAlert(view.provideResources().getString(R.string.alert_title_error), e.getMessage());
                    }
                });
    }

    private void showDetail(UserMemberDetailDTO detail) {
        view.setName(detail.getLastName(), detail.getFirstName());
        view.setEmailAndMobile(detail.getUserEmail(), detail.getMobile());
        // The address is optional; without one, the address fields keep whatever they showed
        // before.
        UserAddressDTO address = detail.getAddressObj();
        if (address != null) {
            view.setAddress(address.getCityName(), address.getTownshipName(), address.getAddressDesc());
        }
        // A buyer editing at checkout sees no avatar.
        view.showAvatar(detail.getUserAvatarUrl(), !isFromCheckout && MemberManager.getInstance().hasMemberTicket());
    }

    /**
     * Name and mobile are required. The avatar bitmap goes with the member's picture, which this
     * service does not take; only the text fields are sent.
     */
    @Override
    public void saveMemberDetail(Bitmap avatarBitmap, String lastName, String firstName, String email, String mobileAuth,
                                 String city, String town, String address) {
        // Checks run in order and stop at the first failure: both name parts, then the mobile.
        // Email and address may be empty.
        if (FlyTextUtils.isNullOrEmpty(lastName) || FlyTextUtils.isNullOrEmpty(firstName)) {
            view.showAlert(view.provideResources().getString(R.string.alert_title_error),
                    view.provideResources().getString(R.string.alert_receiver_name_empty));
            return;
        }
        if (FlyTextUtils.isNullOrEmpty(mobileAuth)) {
            view.showAlert(view.provideResources().getString(R.string.alert_title_error),
                    view.provideResources().getString(R.string.alert_receiver_mobile_empty));
            return;
        }
        // The city, town and address text are packed into one address object, which the builder
        // attaches to the request beside the name, email and mobile.
        UserAddressDTO addressDTO = new UserAddressDTO();
        addressDTO.update(city, town, address);
        UserSaveMemberDetailRequestDTO request = new UserSaveMemberDetailRequestDTO.Builder()
                .lastName(lastName).firstName(firstName).userEmail(email).mobile(mobileAuth).address(addressDTO).build();
        // setSaving(false) is called before the request, and setSaving(true) comes back in both
        // callbacks, so the view gets the pair once for each save.
        view.setSaving(false);
        view.onResult("", false);
        pending = ServiceRegistry.getInstance().memberCenterService.saveMemberDetailData(request)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<UserMemberDetailDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<UserMemberDetailDTO>> response) {
                        if (view == null) {
                            return;
                        }
                        view.onCancel();
                        view.setSaving(true);
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()
                                && response.body().isDataValid()) {
                            // On success the screen closes with the details the server returned,
                            // not the values typed into the form.
                            view.finishWithResult(response.body().getData());
                        } else {
                            view.showAlert(view.provideResources().getString(R.string.alert_title_error),
                                    response.body() != null ? response.body().getMessage() : response.message());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        view.onCancel();
                        view.setSaving(true);
                        view.showAlert(view.provideResources().getString(R.string.alert_title_error), e.getMessage());
                    }
                });
    }

    /** The camera option of the avatar choice: the view's capture. */
    @Override
    public void openCamera() {
        view.openGallery();
    }

    /** The avatar button: the camera / gallery choice. */
    @Override
    public void openGallery() {
        view.confirmLeave();
    }

    /** The gallery option of the avatar choice: the view's picker. */
    @Override
    public void pickFromGallery() {
        view.openCamera();
    }

    @Override
    public void onComplete() {
        // Disposing stops a response still in flight from reaching the callbacks; pending is null
        // if no request was ever started.
        if (pending != null) {
            pending.dispose();
        }
        // Clearing the view makes any callback already on its way return early instead of touching
        // a closed screen.
        view = null;
    }
}
